/*
 * Screen that shows the installed versions of the map archive and the POI data archive and lets
 * the user download newer ones. onCreate warns when free storage is low, then runs
 * refreshInstalledMaps on a background thread, which reads versions from the installed zips into
 * shared preferences and unpacks the POI database and icons. It then posts returnRes to the UI
 * thread to show the versions. Each button opens a confirmation dialog; on Yes a worker thread
 * compares the web version file with the stored version and, if newer, the UI thread deletes old
 * files and starts a download task.
 */
package cz.syvedor.pruvodce;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SpravceDat extends Activity implements View.OnClickListener {

	/*
	 * Aktivita "spravce dat" - stahování a aktualizace map a dat POI.
	 * Aktualizace se řídí porovnáním verze na webu s nainstalovanou verzí map a dat.
	 * */

	private ProgressDialog loadingDialog = null; // dialog zobrazovaný během načítání
	/**
	 * Filled in refreshInstalledMaps; the new list is created each time the POI archive is
	 * rescanned.
	 */
	private ArrayList<mapObject> mo = null; // array map

	/**
	 * Assigned in returnRes, which writes the activeMap flag into it.
	 */
	public static SharedPreferences mapPreference; // uložená preference map
	SharedPreferences dataLocationPreference;
	static ProgressDialog mProgressDialog;
	public static SharedPreferences dataVersionPreference;
	public static SharedPreferences mapVersionPreference;

	public static SharedPreferences dataDownloadedPreference;

	SQLiteDatabase db;

	/**
	 * Map directory, read in onCreate from DataLocationPreferrence or defaulted to mtp_data/maps
	 * on external storage; refreshInstalledMaps and the map dialog build archive paths from it.
	 */
	static String loc; // location path
	Boolean noMap = false;
	TextView title;

	/**
	 * Root data directory; POI archives live in its poi_data subfolder and extracted icons in
	 * poi_category.
	 */
	static String data_loc;
	static Runnable viewTasks;

	// Definování minimální volné paměti v GB pro stáhnutí všech dat, pouze dat a pouze map
	float dostupnaPamet;
	/**
	 * Free-space thresholds in GB, compared with dostupnaPamet in onCreate: limit1 when nothing is
	 * installed, limit2 when only data is missing, limit3 when only maps are missing.
	 */
	float limit1 = 0.80f;
	float limit2 = 0.60f;
	float limit3 = 0.20f;

	Typeface type;
	Typeface type2;


	/*URL souboru s aktuální verzí*/
	String downloadDataPath = "http://mobile.pruvodce.example/opavsko/data/opavsko_data.zip";
	/**
	 * Archive addresses handed to the download tasks; checking_xml is the version file read by
	 * both kontrola_verze_dat and kontrola_verze_map.
	 */
	String downloadMapPath = "http://mobile.pruvodce.example/opavsko/mapy/opavsko.zip";
	String checking_xml = "http://mobile.pruvodce.example/opavsko/xml/version_check.xml";
	private final Activity me = this;

	// zobrazí nainstalované verze map a dat a zavře dialog načítání
	private Runnable returnRes = new Runnable() {

		@Override
		public void run() {
			// Preferences are fetched again here because refreshInstalledMaps has just committed
			// new values to them on the background thread.
			mapPreference = getSharedPreferences("MapSetUpPreferrence", MODE_PRIVATE);
			dataVersionPreference = getSharedPreferences("dataVersionPreference", MODE_PRIVATE);	
			mapVersionPreference = getSharedPreferences("mapVersionPreference", MODE_PRIVATE);

			TextView poiTW = (TextView)findViewById(R.id.poi_textview);
			// "Nenainstalováno" is the marker refreshInstalledMaps stores when an archive can't be
			// read, so it also serves as the default for a missing key.
			if(dataVersionPreference.getString("opavsko_data", "Nenainstalováno").equals("Nenainstalováno"))poiTW.setText(getResources().getString(R.string.aktualizujte_data));
			else poiTW.setText(getResources().getString(R.string.spravce_poi_fin) + ": "+dataVersionPreference.getString("opavsko_data", "Nenainstalováno"));

			TextView mapaTW = (TextView)findViewById(R.id.mapa_textview);
			if(mapVersionPreference.getString("opavsko_mapy", "Nenainstalováno").equals("Nenainstalováno")){
				mapaTW.setText(getResources().getString(R.string.aktualizujte_mapy));
				// With no map installed the activeMap flag is set to the string "null", not a Java
				// null.
				mapPreference.edit().putString("activeMap", "null").commit();
			}
			else {mapaTW.setText(getResources().getString(R.string.spravce_mapa_fin) + ": "+mapVersionPreference.getString("opavsko_mapy", "Nenainstalováno"));
			mapPreference.edit().putString("activeMap", "aktivni").commit();
			}


			// loadingDialog is assigned in onCreate after the worker thread starts. This runnable
			// is posted to the UI thread, so it only runs after onCreate has returned and the
			// field is set.
			loadingDialog.dismiss();


		}

	};

	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);   
		type	= 	Typeface.createFromAsset(getAssets(), "fonts/verdanab.ttf");
		type2	= 	Typeface.createFromAsset(getAssets(), "fonts/verdana.ttf");



		// A window feature must be requested before setContentView, and the custom title layout
		// can only be set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.spravce); //nastavení layoutu "správce"
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.galileo_title);

		dataDownloadedPreference = getSharedPreferences("DataDownloadedPreferences", MODE_PRIVATE);

		title	=	(TextView)findViewById(R.id.title);
		title.setText(R.string.Nadpis_Spravce); //text titulku je nastaven v řetězcových zdrojích
		title.setTypeface(type);



		dataLocationPreference = getSharedPreferences("DataLocationPreferrence", MODE_PRIVATE);
		// Both paths fall back to folders under external storage when no location has been saved.
		loc = dataLocationPreference.getString("location", Environment.getExternalStorageDirectory() + "/mtp_data/maps");
		data_loc = dataLocationPreference.getString("data_location", Environment.getExternalStorageDirectory() + "/mtp_data");

		try {
			// zjistim si disk do aktualni root directory pluginu
			String loc_tmp = loc.substring(0, loc.lastIndexOf("/"));
			loc_tmp = loc_tmp.substring(0, loc_tmp.lastIndexOf("/"));


			File external = new File(loc_tmp); // zjisti cestu k external
			StatFs stat = new StatFs(external.getPath());
			long blockSize = stat.getBlockSize();
			// The multiplication is done in long because blockSize is long. Example: 500000 free
			// blocks of 4096 bytes is 2048000000 bytes, divided by 1048576 gives 1953.125 MB, and
			// divided by 1024 gives about 1.91 GB.
			dostupnaPamet = (float) (stat.getAvailableBlocks() * blockSize / 1048576.0 / 1024); // volna pamet na karte v GB

			dataVersionPreference = getSharedPreferences("dataVersionPreference", MODE_PRIVATE);
			mapVersionPreference = getSharedPreferences("mapVersionPreference", MODE_PRIVATE);

			// The checks are tried in order and at most one alert is shown. With 0.5 GB free and
			// nothing installed, the first check fires with 950. With the same space, maps
			// installed and data missing, the second fires with 800.
			if(dostupnaPamet < limit1 && dataVersionPreference.getString("opavsko_data", "Nenainstalováno").equals("Nenainstalováno") && mapVersionPreference.getString("opavsko_mapy", "Nenainstalováno").equals("Nenainstalováno"))alertMessageNotEnoughMemory(950);
			else if(dostupnaPamet < limit2 && dataVersionPreference.getString("opavsko_data", "Nenainstalováno").equals("Nenainstalováno"))alertMessageNotEnoughMemory(800);
			else if(dostupnaPamet < limit3 && mapVersionPreference.getString("opavsko_mapy", "Nenainstalováno").equals("Nenainstalováno"))alertMessageNotEnoughMemory(150);

		}
		catch(IllegalArgumentException e)//when no available path
		{
		}
		catch(Exception a)//when no available path
		{
		}			

		Button b = (Button)findViewById(R.id.aktualizace_map);
		b.setTypeface(type2);

		b.setOnClickListener(this);

		Button c = (Button)findViewById(R.id.aktualizace_poi_a_dat);
		c.setTypeface(type2);
		c.setOnClickListener(this);

		TextView mt = (TextView)findViewById(R.id.mapa_textview);
		mt.setTypeface(type);

		TextView pt = (TextView)findViewById(R.id.poi_textview);
		pt.setTypeface(type);


		// Kept in a static field; runs the archive scan off the UI thread because it reads and
		// unpacks zip files.
		viewTasks = new Runnable() {
			public void run() {
				refreshInstalledMaps();
			}
		};
		Thread thread =  new Thread(null, viewTasks, "MagentoBackground");
		thread.start();
		// The dialog is shown after the thread starts. returnRes closes it once the scan ends.
		loadingDialog = ProgressDialog.show(SpravceDat.this, getResources().getString(R.string.nacitase)  , "", true);
		loadingDialog.setMessage(SpravceDat.getActualLocaleText());
		loadingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	}

	//*****************ALERTY******************************************************************

	/* Upozorňovací dialog dle velikosti zbývající pameti, parametr je definován v metodě onCreate() a předán sem jako parametr
	 * tj. konkrétní velikost dané hodnoty	 
	 */
	private void alertMessageNotEnoughMemory(int memoryLack){	
		// The dialog can't be cancelled, and its only button finishes the activity, so the user
		// can't stay on this screen when space is short.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.notEnoughMemory) + " " + memoryLack + " MB" )

		.setCancelable(false)
		.setPositiveButton(getResources().getString(R.string.zavrit), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id){
				finish();

			}
		});	
		AlertDialog alert = builder.create();
		alert.show();
	}


	//** DOWNLOAD_POI_DATA *************************************************************************/

	public void writeToDatabase(byte[] database) throws IOException {
		// Replaces the whole file at DB_PATH + DB_NAME with the given bytes. A missing directory
		// (FileNotFoundException) is only logged; other IOExceptions from write or close reach the
		// caller.
		try {

			String path = DB_PATH + DB_NAME;

			FileOutputStream outputStream = new FileOutputStream(path);
			outputStream.write(database);
			outputStream.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

	}

	private static final String DB_PATH = "/data/data/cz.syvedor.pruvodce/databases/";
	private static final String DB_NAME = "poi.db";

	//----------------------------------------------------------------------------------------------------------------
	/* Načte verze nainstalovaných map a dat z info.xml v zip souborech,
	   zkopíruje poi.db do databáze a ikony kategorií do poi_category
	 */

	@SuppressWarnings("null")
	void refreshInstalledMaps()
	{
		// Stays null in this method.
		mapObject actual=null;

		SharedPreferences mapVersionPreference = getSharedPreferences("mapVersionPreference",MODE_PRIVATE);
		File aktual_opavsko = new File(loc+"/opavsko.zip");
		// lastModified returns 0 when the file doesn't exist, which is also the default for the
		// stored modification time.
		long opavsko_aktual_modified = aktual_opavsko.lastModified();


		// The map info is read when no version is stored yet (the getString call returns the
		// "none" default) or, in the next branch, when the stored modification time differs from
		// the zip's current one.
		if(mapVersionPreference.getString("opavsko_mapy", "none") == "none") {
			try {		
				ZipFile opavsko = new ZipFile(loc+"/opavsko.zip");
				File opavsko_file = new File(loc+"/opavsko.zip");
				long opavsko_modified = opavsko_file.lastModified();

				// The map zip must hold a_info/info.xml; if the entry or file is missing, the
				// outer catch marks maps as "Nenainstalováno".
				ZipEntry entry = opavsko.getEntry("a_info/info.xml");
				InputStream is = opavsko.getInputStream(entry);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int read_bytes = 0;
				while((read_bytes = is.read(buffer)) != -1) {
					bos.write(buffer, 0, read_bytes);
				}
				byte[] info = bos.toByteArray();
				opavsko.close();
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser xpp = factory.newPullParser();
				ByteArrayInputStream bais = new ByteArrayInputStream (info);
				// The info.xml inside the archive is decoded as windows-1250, whereas the web
				// version file is read as UTF-8.
				xpp.setInput(bais, "windows-1250");
				int eventType = xpp.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) 
				{


					if(eventType == XmlPullParser.START_DOCUMENT) {

					}

					else if(eventType == XmlPullParser.START_TAG)
					{


						try
						{                       

							if (xpp.getName().equals("verze")) {
								eventType = xpp.next();
								if(eventType == XmlPullParser.TEXT)
								{  
									// The version text and the zip's timestamp are stored
									// together, so an unchanged file is not parsed again on the
									// next start.
									mapVersionPreference.edit().putString("opavsko_mapy", xpp.getText()).commit();
									mapVersionPreference.edit().putLong("opavsko_mapy_modified", opavsko_modified).commit();
								}

							}
						}catch (NullPointerException e) {

							e.printStackTrace();
						}


					}
					eventType = xpp.next();
				}


			} catch (Exception e) {
				e.printStackTrace();
				mapVersionPreference.edit().putString("opavsko_mapy", "Nenainstalováno").commit();
			}

		}
		else if(mapVersionPreference.getLong("opavsko_mapy_modified", 0) != opavsko_aktual_modified){
			try {		
				ZipFile opavsko = new ZipFile(loc+"/opavsko.zip");
				File opavsko_file = new File(loc+"/opavsko.zip");
				long opavsko_modified = opavsko_file.lastModified();

				ZipEntry entry = opavsko.getEntry("a_info/info.xml");
				InputStream is = opavsko.getInputStream(entry);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int read_bytes = 0;
				while((read_bytes = is.read(buffer)) != -1) {
					bos.write(buffer, 0, read_bytes);
				}
				byte[] info = bos.toByteArray();
				opavsko.close();
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser xpp = factory.newPullParser();
				ByteArrayInputStream bais = new ByteArrayInputStream (info);
				xpp.setInput(bais, "windows-1250");
				int eventType = xpp.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) 
				{


					if(eventType == XmlPullParser.START_DOCUMENT) {

					}

					else if(eventType == XmlPullParser.START_TAG)
					{


						try
						{                       

							if (xpp.getName().equals("verze")) {
								eventType = xpp.next();
								if(eventType == XmlPullParser.TEXT)
								{  
									mapVersionPreference.edit().putString("opavsko_mapy", xpp.getText()).commit();
									mapVersionPreference.edit().putLong("opavsko_mapy_modified", opavsko_modified).commit();
								}

							}
						}catch (NullPointerException e) {

							e.printStackTrace();
						}


					}
					eventType = xpp.next();
				}


			} catch (Exception e) {
				e.printStackTrace();
				mapVersionPreference.edit().putString("opavsko_mapy", "Nenainstalováno").commit();
			}

		}


		SharedPreferences dataVersionPreference2 = getSharedPreferences("dataVersionPreference",MODE_PRIVATE);
		File aktual_opavsko_data = new File(data_loc+"/poi_data");
		long opavsko_aktual_data_modified = aktual_opavsko_data.lastModified();
		// Data is rescanned when no version is stored or when the poi_data directory's time
		// differs from the stored value. That stored value is taken from the zip file itself
		// further down.
		if(dataVersionPreference2.getString("opavsko_data", "none") == "none" || dataVersionPreference2.getLong("opavsko_data_modified", 0) != opavsko_aktual_data_modified){
			try {	
				mo = new ArrayList<mapObject>();
				// listFiles gives null when poi_data is not a directory; iterating it then throws,
				// and the outer catch marks data as not installed.
				File[] dataFiles = new File(data_loc+"/poi_data").listFiles();  

				for (File f : dataFiles) 
				{   
					if(f.isFile()) 
					{

						// Only the file named opavsko_data.zip is processed; other files in the
						// folder are ignored.
						if(f.getName().equals("opavsko_data.zip")){

							SharedPreferences centerPreference = getSharedPreferences("centerPreference", MODE_PRIVATE);
							SharedPreferences dataVersionPreference = getSharedPreferences("dataVersionPreference", MODE_PRIVATE);
							long opavsko_data_modified = f.lastModified();

							try {

								ZipFile opavsko_data = new ZipFile(data_loc+"/poi_data/opavsko_data.zip");
								ZipEntry entry = opavsko_data.getEntry("a_info/info.xml");
								InputStream is = opavsko_data.getInputStream(entry);
								ByteArrayOutputStream bos = new ByteArrayOutputStream();
								byte[] buffer = new byte[1024];
								int read_bytes = 0;
								while((read_bytes = is.read(buffer)) != -1) {
									bos.write(buffer, 0, read_bytes);
								}

								byte[] info = bos.toByteArray();
								XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
								factory.setNamespaceAware(true);
								XmlPullParser xpp = factory.newPullParser();
								ByteArrayInputStream bais = new ByteArrayInputStream (info);
								xpp.setInput(bais, "windows-1250");
								int eventType = xpp.getEventType();
								while (eventType != XmlPullParser.END_DOCUMENT) 
								{


									if(eventType == XmlPullParser.START_DOCUMENT) {

									}

									else if(eventType == XmlPullParser.START_TAG)
									{


										try
										{                       

											if (xpp.getName().equals("nazev")) {
												eventType = xpp.next();
												if(eventType == XmlPullParser.TEXT){
													actual.setMapName(xpp.getText()); 
													actual.setMapFileName("opavsko_data");
												}

											}
											if (xpp.getName().equals("verze")) {
												eventType = xpp.next();
												if(eventType == XmlPullParser.TEXT){
													dataVersionPreference.edit().putString("opavsko_data", xpp.getText()).commit();
													dataVersionPreference.edit().putLong("opavsko_data_modified", opavsko_data_modified).commit();
												}

											}
											// parseFloat throws NumberFormatException on bad text.
											// That isn't a NullPointerException, so it reaches the
											// catch at the end and marks data as
											// "Nenainstalováno".
											if (xpp.getName().equals("center_lat")) {
												eventType = xpp.next();
												if(eventType == XmlPullParser.TEXT)  centerPreference.edit().putFloat("center_lat", Float.parseFloat(xpp.getText())).commit();

											}
											if (xpp.getName().equals("center_long")) {
												eventType = xpp.next();
												if(eventType == XmlPullParser.TEXT)  centerPreference.edit().putFloat("center_long", Float.parseFloat(xpp.getText())).commit();

											}

										}catch (NullPointerException e) {
											e.printStackTrace();
										}


									}
									eventType = xpp.next();
								}
								// zkopirovat poi do databaze 
								ZipEntry entry2 = opavsko_data.getEntry("a_info/poi.db");
								InputStream is2 = opavsko_data.getInputStream(entry2);
								ByteArrayOutputStream bos2 = new ByteArrayOutputStream();
								byte[] buffer2 = new byte[1024];

								while((read_bytes = is2.read(buffer2)) != -1) {
									bos2.write(buffer2, 0, read_bytes);
								}

								byte[] pom = bos2.toByteArray();
								opavsko_data.close();

								try {
									writeToDatabase(pom);
								}

								catch (Exception e) {
									e.printStackTrace();

								}

								// podle hustoty displeje vyberu adresar s ikonami kategorii
								int display_mode = getResources().getDisplayMetrics().densityDpi;
								String kategorie_adresar;

								switch(display_mode) 
								{
								case DisplayMetrics.DENSITY_HIGH:
									kategorie_adresar="kategorieHIG";
									break;
								case DisplayMetrics.DENSITY_LOW:
									kategorie_adresar="kategorieLOW";
									break;
								case DisplayMetrics.DENSITY_MEDIUM:
									kategorie_adresar="kategorieMID";
									break;
								default:
									kategorie_adresar="kategorieHIG";
								}


								// zkopiruju si obrazky v adresarich poi_category/...
								InputStream ins_pkg = new FileInputStream(data_loc+"/poi_data/opavsko_data.zip");
								ZipInputStream zip_pkg = new ZipInputStream(ins_pkg);
								ZipEntry ze = null;
								while ((ze = zip_pkg.getNextEntry()) != null) {
									// Matches entries such as "kategorieMID/7/vypis/icon.png": the
									// density folder, a numeric category id, then a PNG under
									// vypis.
									if(ze.getName().matches(kategorie_adresar+"/[0-9]+/vypis/.+[.]png"))
									{

										String idecko = ze.getName().substring(0, ze.getName().indexOf("/vypis"));
										File dir2 = new File(data_loc+"/poi_category/");
										dir2.mkdirs();
										// Each folder name is 12 characters, so substring(13)
										// skips it and the slash. "kategorieMID/7" yields "7" and
										// the icon is saved as poi_category/7.png. Several PNGs
										// under one id all write to the same file, and the last
										// one read remains.
										File file = new File(data_loc+"/poi_category/"+idecko.substring(13)+".png");
										file.createNewFile();


										ByteArrayOutputStream bos3 = new ByteArrayOutputStream();
										byte[] buffer3 = new byte[1024];
										int read_bytes4=0;
										// On a ZipInputStream, read returns -1 at the end of the
										// current entry, so only this icon's bytes are copied.
										while((read_bytes4 = zip_pkg.read(buffer3)) != -1) 
										{
											bos3.write(buffer3, 0, read_bytes4);
										}
										byte[] ikonka = bos3.toByteArray();
										FileOutputStream fos2 = new FileOutputStream(file);
										fos2.write(ikonka); 
										fos2.close();

									}
								}
								zip_pkg.close();



							} catch (Exception e) {
								e.printStackTrace();
								dataVersionPreference.edit().putString("opavsko_data", "Nenainstalováno").commit();
							}
						}

					}
				}
			}catch (Exception e) {
				dataVersionPreference2.edit().putString("opavsko_data", "Nenainstalováno").commit();
			}
		}
		// Posted in every case, even after failures, so the loading dialog is always closed and
		// the labels show the stored state.
		runOnUiThread(returnRes);

	}



	//----------------------------------------------------------------------------------------------------------------



	//DIALOGY

	/*	 Dialog s nabídkou aktualizace dat POI podle verze na webu
	 */
	private void confirmInternetConnectionData() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.internet_pozadavek2))
		.setPositiveButton(getResources().getString(R.string.ano), new DialogInterface.OnClickListener() 
		{
			public void onClick(final DialogInterface dialog, final int id) 
			{

				// The version check goes over the network on its own thread; the UI thread acts on its result.
				new Thread(new Runnable() { public void run() {
				try {

					/*	Vyvolání metody kontroly aktuální verze navigace			*/
					final boolean je_aktualizace = kontrola_verze_dat();
					runOnUiThread(new Runnable() { public void run() {
					if(je_aktualizace==true)//je aktualizace
					{
						/* Smazaní uložených POI souborů */

						try{
							// Only plain files are removed; delete on a non-empty subdirectory
							// fails and leaves it in place.
							File data_location = new File(data_loc+"/poi_data/");   
							if(data_location.isDirectory())
							{
								String[] children = data_location.list();
								for (int i = 0; i < children.length; i++)
								{
									new File(data_location, children[i]).delete();
								}
							}
						}

						catch(Exception e){
							e.printStackTrace();
						}


						/*	Nastavení progressu stahování	*/
						mProgressDialog = new ProgressDialog(SpravceDat.this);
						mProgressDialog.setTitle(getResources().getString(R.string.nalezena_aktualizace)); 
						mProgressDialog.setMessage(getResources().getString(R.string.stahovani_aktualizace));
						mProgressDialog.setIndeterminate(false);
						mProgressDialog.setCancelable(false);
						mProgressDialog.setMax(100);
						mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

						final DownloadPOIAndDataTask downloadFile = new DownloadPOIAndDataTask(SpravceDat.this);
						downloadFile.execute(downloadDataPath);
						mProgressDialog.show();
					}
					else
					{
						// No newer version: the confirmation is closed and a toast says there is
						// nothing to update.
						dialog.cancel();
						Toast.makeText(getApplicationContext(), 
								getResources().getString(R.string.zadne_aktualizace), 
								Toast.LENGTH_LONG).show();
					}
					}});
				} catch (IOException e) {
					// If the version file can't be fetched or parsed, the exception is only
					// logged. No download starts and no message is shown.
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				}
				}}).start();

			}
		})	        		

		.setNegativeButton(getResources().getString(R.string.ne), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		final AlertDialog alert = builder.create();
		alert.show();
	}






	/* 
	 *    Zobrazení dialogu pro aktualizace mapy
	 *   	nastavení progressu atd.
	 *   	vyvolání metod pro porovnaní aktuálni verze
	 */
	private void confirmInternetConnectionMaps() {

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.internet_pozadavek))
		.setPositiveButton(getResources().getString(R.string.ano), new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				// The version check goes over the network on its own thread; the UI thread acts on its result.
				new Thread(new Runnable() { public void run() {
				try {
					final boolean je_aktualizace = kontrola_verze_map();
					runOnUiThread(new Runnable() { public void run() {
					if(je_aktualizace==true)//je aktualizace
					{
						try{
							// Both the finished archive and any leftover partial file are removed
							// before a new map download starts.
							File soubor_mapy = new File(loc+"/opavsko.zip");      
							if(soubor_mapy.isFile()){
								soubor_mapy.delete();		
							}
							soubor_mapy = new File(loc+"/opavsko.part");      
							if(soubor_mapy.isFile()){
								soubor_mapy.delete();		
							}

						}

						catch(Exception e){
						}
						/*	stažení dané aktualizace, zobrazení progressbaru a nastavení velikosti dle stahovaného souboru*/

						mProgressDialog = new ProgressDialog(SpravceDat.this);
						mProgressDialog.setTitle(getResources().getString(R.string.nalezena_aktualizace)); 
						mProgressDialog.setMessage(getResources().getString(R.string.stahovani_aktualizace));
						mProgressDialog.setIndeterminate(false);
						mProgressDialog.setMax(100);
						mProgressDialog.setCancelable(false);
						mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

						// Started with this activity and the map archive address, after the old
						// map files are gone.
						final DownloadMapTask downloadFile = new DownloadMapTask(SpravceDat.this);

						downloadFile.execute(downloadMapPath);
						mProgressDialog.show();
					}
					else
					{
						dialog.cancel();
						Toast.makeText(getApplicationContext(), 
								getResources().getString(R.string.zadne_aktualizace), 
								Toast.LENGTH_LONG).show();
					}
					}});
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				}
				}}).start();

			}
		})
		.setNegativeButton(getResources().getString(R.string.ne), new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				dialog.cancel();
			}
		});
		final AlertDialog alert = builder.create();
		alert.show();
	}


	public void onResume() {
		super.onResume();

	}




	/**
	 * Klik na tlačítko provede aktualizaci. 
	 */	
	@Override
	public void onClick(final View view) {
		// Each of the two update buttons opens its own confirmation dialog. Other view ids are
		// ignored.
		switch (view.getId()) 
		{                                  

		/* Instrukce pri kliku na HLAVNÍ tlacitka A,B*/
		case R.id.aktualizace_map:	
			/*	Kontrola verze z webu			*/
			confirmInternetConnectionMaps();
			break;

		case R.id.aktualizace_poi_a_dat:
			confirmInternetConnectionData();
			break;
		}
	}


	/*	 Metoda kontroly aktuální verze POI souborů 	 */
	public boolean kontrola_verze_dat() throws IOException, XmlPullParserException{
		String versionText;      
		// The starting values make the method return true when the web file has no data_version
		// tag, because 1 > 0.
		float verze_z_webu=1;
		float verze_nainstalovana=0;
		String myVersion;
		String tagName;

		SharedPreferences dataVersionPreference = getSharedPreferences("dataVersionPreference", MODE_PRIVATE);

		/*	Stažení xml souboru z daného webu s aktuální verzí POI				*/
		URL u = new URL(checking_xml);
		InputStream is1 = u.openStream();

		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xpp = factory.newPullParser();
		xpp.setInput(is1, "UTF-8");

		/*	Čtení daného souboru - zkoumaný parametr <data_version>		*/
		int eventType = xpp.getEventType();
		while (eventType !=XmlPullParser.END_DOCUMENT)
		{
			try {
				/* zde se provádí kontrola datové verze na webu, tj. aktuální verze 
				 * - čtené hodnoty se porovnávají v posledním if bloku
				 */
				if (eventType==XmlPullParser.START_DOCUMENT) {

				}
				else if(eventType==XmlPullParser.START_TAG)
				{                       
					tagName=xpp.getName();
					if (tagName.equals("data_version")) {
						eventType=xpp.next();
						if(eventType==XmlPullParser.TEXT)
						{   
							versionText=xpp.getText();
							// An absent key gives "0", and the not-installed marker also counts as
							// 0. Example: web "1.2", stored "1.1" gives true; stored "1.2" gives
							// false.
							myVersion = dataVersionPreference.getString("opavsko_data", "0");
							verze_z_webu = Float.parseFloat(versionText);

							if(myVersion.equals("Nenainstalováno"))verze_nainstalovana = 0;
							else verze_nainstalovana = Float.parseFloat(myVersion);

							// Leaves the while loop at the first data_version value, so later tags
							// aren't read and the stream is closed straight away.
							break;
						}
					}
				}    
			}catch (NullPointerException e) {
				e.printStackTrace();
			}
			eventType=xpp.next();  

		}	
		is1.close();

		/* testovací využití logátek */
		Log.d("POROVNANI_DAP", "na webu je: "+verze_z_webu+" a lokálně je: "+verze_nainstalovana);
		if(verze_z_webu>verze_nainstalovana){
			Log.d("WEB_DATA","bude se tahat z webu");
			return true;
		}
		else{	
			Log.d("WEB2_DATA","nebude se tahat z webu");
			return false;

		}        	

	}




	/*	 Metoda kontroly aktuální verze MAPY	 */
	public boolean kontrola_verze_map() throws IOException, XmlPullParserException{
		String versionText;      
		// Same defaults as the data check: with no map_version tag the result is true.
		float verze_z_webu_map=1;
		float verze_nainstalovana_map=0;
		String myVersion;
		String tagName;

		SharedPreferences mapVersionPreference = getSharedPreferences("mapVersionPreference",MODE_PRIVATE);

		URL u = new URL(checking_xml);
		InputStream is1 = u.openStream();

		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xpp = factory.newPullParser();
		xpp.setInput(is1, "UTF-8");

		int eventType = xpp.getEventType();
		while (eventType !=XmlPullParser.END_DOCUMENT)
		{
			try {
				/* zde se provádí kontrola datové verze na webu, tj. aktuální verze
				 * - čtené hodnoty se porovnávají v posledním if bloku 
				 * */

				if (eventType==XmlPullParser.START_DOCUMENT) {

				}
				else if(eventType==XmlPullParser.START_TAG)
				{                       
					tagName=xpp.getName();
					// There is no break here, so parsing runs to the end of the document and the
					// last map_version tag found decides the result.
					if (tagName.equals("map_version")) {
						eventType=xpp.next();
						if(eventType==XmlPullParser.TEXT)
						{   
							versionText=xpp.getText();
							myVersion = mapVersionPreference.getString("opavsko_mapy", "0");
							verze_z_webu_map = Float.parseFloat(versionText);
							if(myVersion.equals("Nenainstalováno"))verze_nainstalovana_map = 0;
							else verze_nainstalovana_map = Float.parseFloat(myVersion);

						}
					}
				}    
			}catch (NullPointerException e) {
				e.printStackTrace();
			}
			eventType=xpp.next();  

		}	
		is1.close();


		/* testovací využití logátek */
		Log.d("POROVNANI_MAP", "na webu je: "+verze_z_webu_map+" a lokálně je: "+verze_nainstalovana_map);
		// A strict comparison: equal versions mean no download.
		if(verze_z_webu_map>verze_nainstalovana_map){
			Log.d("WEB_MAPY","bude se tahat z webu");
			return true;
		}
		else{	
			Log.d("WEB_MAPY","nebude se tahat z webu");
			return false;

		}        	

	}

	// Text dialogu načítání podle jazyka, který má uživatel nastavený v systému.
	public static String getActualLocaleText()
	{
		String text="Loading, please wait. This operation may take several minutes";
		final Locale locale=Locale.getDefault();
		// Locale.toString starts with the language code, for example "cs_CZ" or "de_AT". Any
		// language other than Czech, German or Polish gets the English text.
		if(locale.toString().startsWith("cs"))
		{
			text="Načítám, prosím počkejte. Tato akce může trvat i několik minut";
		}
		else if(locale.toString().startsWith("de"))
		{
			text="Lade, bitte warten. Dieser Vorgang kann einige Minuten dauern";
		}
		else if(locale.toString().startsWith("pl"))
		{
			text="Ładowanie, proszę czekać. Operacja ta może potrwać kilka minut";
		}
		return text;
	}

}
