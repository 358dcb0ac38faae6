/*
 * Reads points of interest and their seasons, opening hours, contacts and categories from a SQLite
 * file at a fixed app data path, and turns rows into Poi objects or into Season, OpeningHour,
 * Kontakt and WebAddress objects. A caller opens the shared static connection with open() before
 * any query and releases it with close(). Every static query uses that one handle. Localized text
 * columns are picked by appending the suffix from getActualLocaleSufix() to names like title or
 * perex, and the default locale is read at call time. getById and getInRectangle share one column
 * order that fillFromCursor reads by index.
 */
package cz.syvedor.pruvodce;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.sql.Time;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;

public final class Poi {

	/**
	 * Shared by all static queries. It is null until open() and again after close(), so a query
	 * run outside that window fails with a NullPointerException.
	 */
	private static SQLiteDatabase db;
	public static Map<String,?> idsMap=null;
	public static final String COL_DESC = "perex_cs";
	public static final String COL_ID = "event_id";
	public static final String COL_LATITUDE = "gps_lat";
	public static final String COL_LONGITUDE = "gps_long";
	public static final String COL_NAME = "title_cs";
	public static final String COL_OPEN = "open";
	public static final String COL_TYPE = "cat_id";
	public static final String DATABASE_NAME = "poi.db";
	public static final String TABLE_NAME = "poi";
	private static final String DB_PATH = "/data/data/cz.syvedor.pruvodce/databases/";


	private static final String MODE_PRIVATE = null;
	static String filtering;
	public int event_id;
	public int cat_id;
	public String title_cs;
	public String title_en;
	public String title_de;
	public String title_pl;
	public String perex_cs;
	public String perex_en;
	public String perex_de;
	public String perex_pl;
	/**
	 * Built in fillFromCursor from gps_lat and gps_long, and returned by getLocation(); it stays
	 * null for a Poi not filled from a cursor.
	 */
	private GeoPoint pozition;
	public double gps_lat;
	public double gps_long;
	public String street;
	public String city_name;
	public String psc;
	public String address_note;

	private static String lngDb;
	private static String lng;

	/**
	 * Reopens only when no handle exists or the last one was closed, so repeated calls share one
	 * connection. OPEN_READWRITE does not create the file, so a missing poi.db throws
	 * SQLiteException.
	 */
	public static void open() throws SQLiteException {
		if ((db==null) || (!db.isOpen())) {
			db = SQLiteDatabase.openDatabase (DB_PATH+DATABASE_NAME, null, SQLiteDatabase.OPEN_READWRITE);
		}
	}

	/**
	 * Nulling the handle after closing lets the next open() create a fresh connection instead of
	 * reusing a closed one.
	 */
	public static void close() {
		if (db!=null) {
			db.close();
			db = null;
		}

	}
	/**
	 * Runs one extra opening_hours query per season row, so a call costs one query plus one per
	 * season. Stored values are seconds and are multiplied by 1000 for Date's milliseconds; for
	 * example, valid_from 86400 becomes 86,400,000 ms, one day after the epoch.
	 */
	public static LinkedList<Season> getSeasons(int event_id) {
		LinkedList<Season> ret = new LinkedList<Season>();
		Cursor c2,c = db.rawQuery ("SELECT season_id,valid_from,valid_to,note"+getActualLocaleSufix()+
				" FROM seasons WHERE event_id = "+event_id+
				" ORDER BY valid_from",null);

		while (c.moveToNext()) {
			Season s = new Season();
			s.from = new Date(c.getLong(1)*1000);
			s.to = new Date(c.getLong(2)*1000);
			s.note = c.getString(3);
			s.openingHours = new LinkedList<OpeningHour>();
			ret.add(s);
			c2 = db.rawQuery("SELECT day_number,time_from,time_to"+
					" FROM opening_hours WHERE season_id = "+c.getInt(0)+
					" ORDER BY day_number",null);
			while (c2.moveToNext()) {
				OpeningHour oh = new OpeningHour();
				oh.day= c2.getInt(0);
				// The multiplication is int arithmetic; a time of day up to 86400 s gives at most
				// 86,400,000 ms, well within int range.
				oh.from = new Time(c2.getInt(1)*1000);
				oh.to = new Time(c2.getInt(2)*1000);
				s.openingHours.add(oh);
			}
			c2.close();
		}
		c.close();
		return ret;
	}


	/**
	 * Contact types 1 and 2 are both returned as phone entries, with the localized ext_name as the
	 * description.
	 */
	public static LinkedList<Kontakt> getPhoneNumbers(int eventId) {
		LinkedList<Kontakt> ret = new LinkedList<Kontakt>();
		Cursor c = db.rawQuery (
				"SELECT contact, ext_name"+getActualLocaleSufix()+
				" FROM contacts WHERE event_id = "+eventId+" and (contact_type=1 or contact_type=2)",null);

		while (c.moveToNext()) {
			Kontakt k = new Kontakt();
			k.setKontakt(c.getString(0));
			k.setPopis(c.getString(1));
			ret.add(k);

		}
		c.close();
		return ret;
	}

	/**
	 * Only the contact column is stored on each WebAddress; the localized ext_name is selected but
	 * not read.
	 */
	public static LinkedList<WebAddress> getWebAddress(int eventId) {
		LinkedList<WebAddress> ret = new LinkedList<WebAddress>();
		Cursor c = db.rawQuery (
				"SELECT contact, ext_name"+getActualLocaleSufix()+
				" FROM contacts WHERE event_id = "+eventId+" and contact_type=5",null);

		while (c.moveToNext()) {
			WebAddress w = new WebAddress();
			w.setWebAddress(c.getString(0));
			Log.d("WADDRESS",c.getString(0));
			ret.add(w);

		}
		c.close();
		return ret;
	}

	public static LinkedList<Kontakt> getEmails(int event_id) {
		LinkedList<Kontakt> ret = new LinkedList<Kontakt>();
		Cursor c = db.rawQuery (
				"SELECT contact, ext_name"+getActualLocaleSufix()+
				" FROM contacts WHERE event_id = "+event_id+" and contact_type=4",null);

		while (c.moveToNext()) {
			Kontakt k = new Kontakt();
			k.setKontakt(c.getString(0));
			k.setPopis(c.getString(1));
			ret.add(k);

		}
		c.close();
		return ret;
	}

	/**
	 * In every branch 1 is Monday through 7 Sunday, and any other value gives an empty string. The
	 * language comes from the same suffix used for database columns, so an unmatched locale gets
	 * English.
	 */
	public static String getDayShortName(int day) {
		String s;
		if (getActualLocaleSufix().equals("_cs")) {
			switch (day) {
			case 1: s="Po"; break;
			case 2: s="Út"; break;
			case 3: s="St"; break;
			case 4: s="Čt"; break;
			case 5: s="Pá"; break;
			case 6: s="So"; break;
			case 7: s="Ne"; break;
			default:
				s = "";
			}
		} else if (getActualLocaleSufix().equals("_de")) {
			switch (day) {
			case 1: s="Mo"; break;
			case 2: s="Di"; break;
			case 3: s="Mi"; break;
			case 4: s="Do"; break;
			case 5: s="Fr"; break;
			case 6: s="Sa"; break;
			case 7: s="So"; break;
			default:
				s = "";
			}
		} else if (getActualLocaleSufix().equals("_pl")) {
			switch (day) {
			case 1: s="Po"; break;
			case 2: s="Wt"; break;
			case 3: s="Śr"; break;
			case 4: s="Cz"; break;
			case 5: s="Pi"; break;
			case 6: s="So"; break;
			case 7: s="Ni"; break;
			default:
				s = "";
			}
		} else {
			switch (day) {
			case 1: s="Mo"; break;
			case 2: s="Tu"; break;
			case 3: s="We"; break;
			case 4: s="Th"; break;
			case 5: s="Fr"; break;
			case 6: s="Sa"; break;
			case 7: s="Su"; break;
			default:
				s = "";
			}
		}
		return s;
	}

	/**
	 * Keyed by cat_id and limited to direct children of category 2.
	 */
	public static HashMap<Integer, String> getTouristCategories() {
		HashMap<Integer, String> ret2 = new HashMap<Integer, String>();
		Cursor c = db.rawQuery (
				"SELECT cat_id,cat_name"+getActualLocaleSufix()+" FROM categories WHERE parent_cat_id = 2",null);
		while (c.moveToNext()) {
			ret2.put(c.getInt(0), c.getString(1));
		}
		c.close();
		return ret2;
	}
	public static HashMap<Integer, String> getRootCategories() {
		HashMap<Integer, String> ret = new HashMap<Integer, String>();
		Cursor c = db.rawQuery (
				"SELECT cat_id,cat_name"+getActualLocaleSufix()+
				" FROM categories WHERE parent_cat_id = 0 ",null);
		while (c.moveToNext()) {
			ret.put(c.getInt(0), c.getString(1));
		}
		c.close();
		return ret;
	}


	/**
	 * If several rows match, the last one read wins; no match returns null.
	 */
	public static String getCategoryName(int catId) {
		Cursor c = db.rawQuery ("SELECT cat_name"+getActualLocaleSufix()+" FROM categories WHERE cat_id = "+catId,null);
		String ret = null;
		while (c.moveToNext()) {
			ret = c.getString(0);
		}
		c.close();
		return ret;
	}

	/**
	 * The id is a bound parameter; the method returns null when no row matches.
	 */
	public static Poi getById (int id) {
		Cursor c = db.rawQuery ("SELECT event_id,cat_id,title"+getActualLocaleSufix()+",perex"+getActualLocaleSufix()
				+",street,city_name,psc,address_note,gps_lat,gps_long FROM " 
				+TABLE_NAME+" WHERE event_id = ?",new String[]{String.valueOf(id)});
		Poi ret = null;
		if (c.moveToFirst()) {
			ret = new Poi();
			fillFromCursor(ret,c);
		}
		c.close();
		return ret;
	}
	/**
	 * The array is sized from getCount() before reading, so each row fills one slot in query
	 * order.
	 */
	public static int[] getRootCategoryIds()
	{
		int [] IDfield;
		Cursor c2 = db.rawQuery("SELECT cat_id FROM categories",null);
		IDfield = new int [c2.getCount()];
		int p = 0;
		while(c2.moveToNext()) {
			Log.d("Poi","a "+c2.getInt(0));
			IDfield[p] = c2.getInt(0);
			p++;
		}
		c2.close();
		return IDfield;
	}




	/**
	 * Indexes 0 to 9 follow the SELECT lists in getById and getInRectangle, so changing either
	 * column list means changing these indexes. Title and perex for the current locale land in the
	 * _cs fields whatever the language. Carriage returns are stripped, and a NULL title or perex
	 * makes replace throw NullPointerException.
	 */
	private static void fillFromCursor(Poi poi, Cursor c) {
		poi.event_id = c.getInt(0);
		poi.cat_id = c.getInt(1);
		poi.title_cs = c.getString(2).replace("\r", "");
		poi.perex_cs = c.getString(3).replace("\r", "");
		poi.street = c.getString(4);
		poi.city_name = c.getString(5);
		poi.psc = c.getString(6);
		poi.address_note = c.getString(7);
		poi.gps_lat = c.getDouble(8);
		poi.gps_long = c.getDouble(9);
		poi.pozition = new GeoPoint(poi.gps_lat, poi.gps_long);
	}

	/**
	 * Converts microdegrees to degrees; for example, 50087000 / 1E6 gives 50.087.
	 */
	public static PoiList getInRectangle (
			BoundingBoxE6 boundingBox,
			List<Integer> filterCategories
	) {
		return getInRectangle (
				boundingBox.getLatSouthE6() / 1E6,
				boundingBox.getLatNorthE6() / 1E6,
				boundingBox.getLonWestE6() / 1E6,
				boundingBox.getLonEastE6() / 1E6,
				filterCategories
				);
	}

	public static PoiList getInRectangle (
			double latitudeMin,
			double latitudeMax,
			double longitudeMin,
			double longitudeMax,
			List<Integer> filterCategories
	) {

		// A null list means no category restriction; for example, [3, 7] yields " AND cat_id IN
		// (3,7)".
		StringBuilder filterCondition = new StringBuilder();
		if (filterCategories != null) {
			filterCondition.append(" AND cat_id IN (");
			int i = 0;
			for (Integer type : filterCategories) {
				if (i != 0) {filterCondition.append(",");};
				filterCondition.append(type);
				i++;
			}
			filterCondition.append(")");
		}
		Cursor c = db.rawQuery (
				"SELECT event_id,cat_id,title"+getActualLocaleSufix()+",perex"+getActualLocaleSufix()
				+",street,city_name,psc,address_note,gps_lat,gps_long FROM " +
				TABLE_NAME+" WHERE gps_lat BETWEEN ? AND ? AND gps_long BETWEEN ? AND ?"+
				filterCondition.toString()+
				filterCondition.toString()
				,new String[]{String.valueOf(latitudeMin),String.valueOf(latitudeMax),String.valueOf(longitudeMin),String.valueOf(longitudeMax)});
		// The four bounds are bound as strings, and BETWEEN includes both ends, so points on the
		// box edge are returned.
		PoiList ret = new PoiList();
		while (c.moveToNext()) {
			Poi poi = new Poi();
			fillFromCursor(poi, c);
			ret.add(poi);
		}
		c.close();
		return ret;
	}

	/**
	 * Appends the direct children of the listed categories to the same list, growing the caller's
	 * list in place. Each call descends only one level.
	 */
	private static void getSubcategories(LinkedList<Integer> catIds) {
		StringBuilder filterCondition = new StringBuilder();
		int i = 0;
		for (Integer type : catIds) {
			if (i != 0) filterCondition.append(",");
			filterCondition.append(type);
			i++;
		}
		Cursor c = db.rawQuery (
				"SELECT cat_id FROM categories WHERE parent_cat_id IN (" + filterCondition.toString()+ ")"
				,null);
		while (c.moveToNext()) {
			catIds.add(c.getInt(0));
		}
		c.close();
	}

	/**
	 * Matches the start of Locale.toString(), so "cs_CZ" gives "_cs". Any locale other than Czech,
	 * German or Polish gives "_en". The result is joined to column names, so the tables need
	 * columns for all four suffixes.
	 */
	public static String getActualLocaleSufix() {
		Locale locale = Locale.getDefault();
		String setLoc;

		if (locale.toString().startsWith("cs")) {
			setLoc = "cs";
		} else if (locale.toString().startsWith("de")) {
			setLoc = "de";
		} else if (locale.toString().startsWith("pl")) {
			setLoc = "pl";    	
		} else {
			setLoc = "en";
		}

		return "_"+setLoc;
	}
	/**
	 * Loads pict.jpg from a folder named by event_id; any exception while loading leaves the
	 * method returning null.
	 */
	public BitmapDrawable getImage()
	{
		BitmapDrawable drawable=null;
		File file = new File("/sdcard/tip/body/"+event_id+"/pict.jpg");
		try{
			drawable = new BitmapDrawable(file.getAbsolutePath());
		}catch(Exception e)
		{
		}
		return drawable;
	}

	public GeoPoint getLocation()
	{
		return pozition;
	}

	/**
	 * Returns a file Uri only when audio.mp3 in the event's folder is readable; otherwise returns
	 * null.
	 */
	public Uri getAudioCommentPath()
	{
		File file = new File("/sdcard/tip/body/"+event_id+"/audio.mp3");
		if(file.canRead()){
			return Uri.fromFile(file);
		}
		else return null;
	}
}
