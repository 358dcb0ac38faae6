/*
 * Shows the events parsed from akce.xml as a list, keeping only those whose ID is enabled in the
 * "ActionsSetUpIds" preferences and whose language matches the device locale. The sort mode is
 * stored as "item" in the "clickedPosition" preferences: 0 keeps file order, 1 sorts by name,
 * ignoring case, and 2 sorts by distance from the last position saved by onLocationChanged. Parsed
 * results live in the static lists actions and actionsTexts, so a new instance reuses them until
 * they are set to null, which the reload extra does. Choosing a sort mode saves it and restarts
 * the activity with reload so the file is parsed again in the new order. GPS updates are requested
 * in onResume and removed in onPause.
 */
package cz.syvedor.pruvodce;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ActionShowActivity extends ListActivity implements LocationListener {

	/**
	 * Collects matching events for sort modes 1 and 2 before they are copied into actions in
	 * sorted order.
	 */
	List<Action> actionsTemp = null;
	SharedPreferences ActionsSetUpIds = null;
	Map<String, ? > idsMap = null;
	Comparator<String> alphCompare;
	
	/**
	 * Maps each event name to a counter; the case-insensitive comparator keeps the names in
	 * alphabetical order.
	 */
	SortedMap<String, Integer> alphOrder;
	/**
	 * Maps a padded distance key to the event's index in actionsTemp, written as a string.
	 */
	SortedMap<String, String> distanceOrder;
	Typeface type, type2;
	TextView title;
	int zpracujValue = 0;
	/**
	 * Kept in the same order as actions, so a list position indexes both lists.
	 */
	static List<Spanned> actionsTexts = null;
	static List<Action> actions = null;
	String distance;
	/**
	 * ID of the Action element being parsed, taken from its second attribute.
	 */
	String zpracID = null;
	ListView lv;
	int actionID;
	LocationManager manager;
	/**
	 * Set only by onLocationChanged in this instance and required before distance sorting is
	 * offered.
	 */
	private Location lastLocation = null;
	Location targetLocation = new Location("target");

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		type = Typeface.createFromAsset(getAssets(), "fonts/verdanab.ttf");
		type2 = Typeface.createFromAsset(getAssets(), "fonts/verdana.ttf");
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.clean_list_activity);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.galileo_title);
        title = (TextView)findViewById(R.id.title);
        title.setText(R.string.Nadpis_Actions);
        title.setTypeface(type);
        // On first run the "control" key is absent, so IDs "1" to "33" are stored as enabled and
        // "control" becomes "ano", which stops this from running again.
        SharedPreferences ActionsSetUpIds = getSharedPreferences("ActionsSetUpIds", MODE_PRIVATE);
        if (ActionsSetUpIds.getString("control","ne").equals("ne")){
        	for (int i = 1; i < 34; i++)
        		ActionsSetUpIds.edit().putBoolean(i + "", true).commit();
        	ActionsSetUpIds.edit().putString("control", "ano").commit();
        }
        alphCompare = new Comparator<String>() {
			@Override
			public int compare(String s1, String s2) {
				return s1.compareToIgnoreCase(s2);
			}
		};
        alphOrder = new TreeMap<String, Integer>(alphCompare);
        distanceOrder = new TreeMap<String, String>(alphCompare);
        
        manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    
		// Snapshot of the filter flags, keyed by event ID, that is checked when each Action
		// element ends.
		idsMap = getSharedPreferences("ActionsSetUpIds", MODE_PRIVATE).getAll();
		
		if (getIntent().getBooleanExtra("reload", false))
			actionsTexts = null;
		
		lv = getListView(); 

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Valid because actionsTexts was built from actions in the same order.
				Action a = actions.get(position);

				final Dialog dialog = new Dialog(ActionShowActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.custom_action_dialog);
				TextView nadpis = (TextView) dialog.findViewById(R.id.action_nadpis);
				TextView text = (TextView)dialog.findViewById(R.id.action_text);
				nadpis.setText(Html.fromHtml("<h1>" + asHtmlText(a.getDescriptionName()) + "</h1>"));
				nadpis.setTypeface(type2);
				String konani = ActionShowActivity.this.getString(R.string.konani);
				String od_s = ActionShowActivity.this.getString(R.string.od_s);
				String do_s = ActionShowActivity.this.getString(R.string.do_s);
				// The annotation goes into Html.fromHtml unescaped, so its markup is rendered; the
				// other fields are escaped, and the phone and web lines appear only when those
				// fields are not empty.
				text.setText (Html.fromHtml(
						a.getDescriptionAnnotation() 
						+ "<p>"
						+ asHtmlText(a.getSubjectName())
						+ "<br />"
						+ asHtmlText(a.getSubjectAddress())
						+ "<br />" 
						+ (!a.getSubjectPhone().equals("") ? 
						"Telefon: " + asHtmlText(a.getSubjectPhone()) + "<br />" : "")
						+ (!a.getSubjectWww().equals("") ? 
							"Web: " + asHtmlText(a.getSubjectWww()) + "<br />" : "")
						+ "</p>"
						+ "<h2>" + konani + "</h2>" 
						+ od_s + " " + a.getBegin().toLocaleString()
						+ "<br />"
						+ do_s + " " + a.getEnd().toLocaleString()
				));
				text.setTypeface(type);
				
				dialog.show();
				
			}

		});
		prepareActions();
		// The adapter wraps the static list itself, so it shows whatever prepareActions left
		// there, including the lists an earlier instance built.
		setListAdapter(new ArrayAdapter<Spanned>(this, R.layout.actions_one_item, actionsTexts));

	}
	
	private void prepareActions () {		
		lv.invalidate();
		// The file is parsed only when the cache is empty; otherwise the lists from an earlier
		// instance are kept as they are.
		if (actionsTexts == null) {
			actionsTexts = new LinkedList<Spanned>();
			actions = new LinkedList<Action>();
			actionsTemp  = new LinkedList<Action>();
			try {
				File dataFile = new File(ActionsActivity.data_loc + "/akce.xml");
				if (dataFile.canRead()) {
					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					factory.setNamespaceAware(true);
					XmlPullParser xpp = factory.newPullParser();
					InputStream is = new FileInputStream(dataFile);
					xpp.setInput(is, "UTF-8");
					int eventType = xpp.getEventType();
					// Placeholder object so fields seen before the first Action tag have a target.
					Action a = new Action();
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

					while (eventType != XmlPullParser.END_DOCUMENT) {
						if (eventType == XmlPullParser.START_TAG && xpp.getName().equals("Action")) {
							zpracID=xpp.getAttributeValue(1);
							a = new Action();
						}
						// Each leaf element works the same way: step to the next event and store
						// its value only if it is text; an empty element yields END_TAG and leaves
						// the field unset.
						if (eventType == XmlPullParser.START_TAG && xpp.getName().equals("DateBegin")) {
							eventType = xpp.next();
							if (eventType == XmlPullParser.TEXT)
								a.setBegin(formatter.parse(xpp.getText()));
						}
						if (eventType == XmlPullParser.START_TAG && xpp.getName().equals("DateEnd")) {
							eventType = xpp.next();
							if (eventType == XmlPullParser.TEXT)
								a.setEnd(formatter.parse(xpp.getText()));
						}
						if (eventType == XmlPullParser.START_TAG && xpp.getName().equals("LONG")) {
							eventType = xpp.next();
							if (eventType == XmlPullParser.TEXT)
								a.setLon(Float.parseFloat(xpp.getText()));
						}
						if (eventType == XmlPullParser.START_TAG && xpp.getName().equals("LAT")) {
							eventType = xpp.next();
							if (eventType == XmlPullParser.TEXT)
								a.setLat(Float.parseFloat(xpp.getText()));
						}
						// Reading inside a loop until the closing Subject tag sends Name here to
						// the subject name, while Name inside Description sets the description
						// name.
						if (eventType == XmlPullParser.START_TAG && xpp.getName().equals("Subject")) {
							while (!(eventType == XmlPullParser.END_TAG && xpp.getName().equals("Subject"))) {
								eventType = xpp.next();
								if (eventType == XmlPullParser.START_TAG && xpp.getName().equals("Name")) {
									eventType = xpp.next();
									if (eventType == XmlPullParser.TEXT)
										a.setSubjectName(xpp.getText());
								}
								if (eventType == XmlPullParser.START_TAG && xpp.getName().equals("Address")) {
									eventType = xpp.next();
									if (eventType == XmlPullParser.TEXT)
										a.setSubjectAddress(xpp.getText());
								}
								if (eventType == XmlPullParser.START_TAG && xpp.getName().equals("Phone")) {
									eventType = xpp.next();
									if (eventType == XmlPullParser.TEXT)
										a.setSubjectPhone(xpp.getText());
								}
								if (eventType == XmlPullParser.START_TAG && xpp.getName().equals("Www")) {
									eventType = xpp.next();
									if (eventType == XmlPullParser.TEXT)
										a.setSubjectWww(xpp.getText());
								}
							}
						}
						if (eventType == XmlPullParser.START_TAG && xpp.getName().equals("Description")) {
							while (!(eventType == XmlPullParser.END_TAG && xpp.getName().equals("Description"))) {
								eventType = xpp.next();
								if (eventType == XmlPullParser.START_TAG && xpp.getName().equals("Language")) {
									eventType = xpp.next();
									if (eventType == XmlPullParser.TEXT)
										a.setLanguage(Integer.parseInt(xpp.getText()));
								}
								if (eventType == XmlPullParser.START_TAG && xpp.getName().equals("Name")) {
									eventType = xpp.next();
									if (eventType == XmlPullParser.TEXT)
										a.setDescriptionName(xpp.getText());
								}
								if (eventType == XmlPullParser.START_TAG && xpp.getName().equals("Annotation")) {
									eventType = xpp.next();
									if (eventType == XmlPullParser.TEXT)
										a.setDescriptionAnnotation(xpp.getText());
									
								}
							}
						}
						// An ID with no stored flag makes the lookup throw inside this try, so
						// that event is skipped rather than ending the parse.
						if (eventType == XmlPullParser.END_TAG && xpp.getName().equals("Action")) {
							try {
								if (idsMap.get(zpracID).equals(true)) {
									zpracujAkce(a);
								}
							} catch (Exception ex) { ex.printStackTrace(); }
						}
						eventType = xpp.next();
					}
					is.close();
					SharedPreferences clickedPosition=getSharedPreferences("clickedPosition", MODE_PRIVATE);
					// Walks the names in case-insensitive order and appends every temp event with
					// that name, so events sharing a name, which share one map key, appear
					// together.
					if (((clickedPosition.getInt("item", 0) == 1))) {

						Iterator<String> iterator = alphOrder.keySet().iterator();
						while (iterator.hasNext()) {
							Object a1 = iterator.next();
							for (Action b : actionsTemp) {
								if (b.getDescriptionName().equalsIgnoreCase(a1.toString())) {
									actions.add(b);
								}
							}
						}
						alphOrder.clear();
						actionsTemp.clear();
						// The counter goes back to zero, so the next parse numbers from the start.
						zpracujValue = 0;
					} else if ((clickedPosition.getInt("item", 0) == 2)) {
						Iterator<String> iterator = distanceOrder.keySet().iterator();
						while( iterator.hasNext() ){
							Object a1 = iterator.next();
							for (Action b : actionsTemp) {
								if (distanceOrder.get(a1).equals(String.valueOf(actionsTemp.indexOf(b)))) {
									actions.add(b);
								}
							}
						}
						distanceOrder.clear();
						actionsTemp.clear();
					}
					String start = getString(R.string.start);
					// Mode 2 adds the distance cut down to one decimal, e.g. 2.57 km is shown as
					// 2.5 km.
					if ((clickedPosition.getInt("item", 0) == 2)) {
						for (Action a1 : actions) {
							actionsTexts.add(Html.fromHtml("<h1 color='#FFFFFF'>" + asHtmlText(a1.getDescriptionName()) + " (" + new BigDecimal(String.valueOf(a1.getDistanceTo())).setScale(1, RoundingMode.DOWN).toPlainString() + " km)</h1>" +
									"<h3 color='#FFFFFF'><b>" + start + " " + "</b></h3> " + a1.getBegin().toLocaleString()));

						}
					} else {
						for (Action a1 : actions) {
							actionsTexts.add(Html.fromHtml("<h1 color='#FFFFFF'>" + asHtmlText(a1.getDescriptionName()) + "</h1>" +
									"<b>" + start + " " + "</b>" + a1.getBegin().toLocaleString()));
									
						}
					}
				}
			} catch (Exception ex) {
				// Any read or parse error leaves the list partly filled, shows a toast and closes
				// the screen.
				Toast.makeText(ActionShowActivity.this, R.string.error_actions_fail, Toast.LENGTH_LONG).show();
				ex.printStackTrace();
				finish();
			}
		}
	}
		
	public void zpracujAkce (Action a) {

		// Called once for each enabled event; it routes the event by the stored sort mode.
		SharedPreferences clickedPosition=getSharedPreferences("clickedPosition", MODE_PRIVATE);
		int prepinac = clickedPosition.getInt("item", 0);
		
		// Mode 0 keeps file order by adding straight to the final list.
		if (prepinac == 0 && a.getLanguage() == getActualLanguageId()) {
			actions.add(a);
		}
		
		if (prepinac== 1 && a.getLanguage() == getActualLanguageId()) {
			actionsTemp.add(a);
			alphOrder.put(a.getDescriptionName(), zpracujValue);
			zpracujValue++;
		}
		
		if (prepinac == 2) {
			// Mode 2 calculates distance for every event, whatever its language, but adds only
			// events in the current language.
			targetLocation.setLatitude(a.getLat());
			targetLocation.setLongitude(a.getLon());
			// Coordinates saved by onLocationChanged; the "0.0" defaults fail the check below, so
			// without a saved fix no events are added.
			String myLocA = clickedPosition.getString("loc_lat", "0.0");
			String myLocB = clickedPosition.getString("loc_long", "0.0");
			Location myLocation = new Location("myLocation");
			myLocation.setLatitude(Double.parseDouble(myLocA));
			myLocation.setLongitude(Double.parseDouble(myLocB));
			if(myLocation.getLatitude() > 0.0 && myLocation.getLongitude() > 0.0) {
				// Distance in km, e.g. 12.3456 km with counter 4 becomes the key "00000012.346 4".
				double dist_d = haversine_formula(myLocation, targetLocation);
				a.setDistanceTo(dist_d);
				// Kilometres padded to a fixed width sort as text in numeric order; the counter keeps
				// events at one place apart.
				distance = String.format(Locale.US, "%012.3f %d", dist_d, zpracujValue++);
				if (a.getLanguage() == getActualLanguageId()) {
					// The size before the add equals the index the event is about to take.
					distanceOrder.put(distance, String.valueOf(actionsTemp.size()));
					actionsTemp.add(a);
				}
			}
		}
	}
	
	 /*
     * The haversine formula  is an equation important in navigation, giving great-circle distances between two points on a sphere from their longitudes and latitudes.
     */
    public double haversine_formula(Location start, Location end) {
	 // Inputs are in degrees and converted below.
	 double lat1 = start.getLatitude();
	 double lat2 = end.getLatitude();
	 double lon1 = start.getLongitude();
	 double lon2 = end.getLongitude();
	 
	 // The radius is in kilometres, so the result is in kilometres.
	 final double R = 6371; // Radius of the earth
	  double dLat = Math.toRadians(lat2 - lat1);
	  double dLon = Math.toRadians(lon2 - lon1);
	  lat1 = Math.toRadians(lat1);
	  lat2 = Math.toRadians(lat2);
	  lon1 = Math.toRadians(lon1);
	  lon2 = Math.toRadians(lon2);
	  // Haversine formula 
	  double a = Math.sin(dLat/2) * Math.sin(dLat/2) + 
			     Math.cos(lat1) * Math.cos(lat2) * 
			     Math.sin(dLon/2) * Math.sin(dLon/2); 
	  // c is the central angle in radians; one degree of latitude apart gives about 6371*0.01745 =
	  // 111.2 km.
	  double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a)); 
	  return R * c;
    
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Asks for GPS fixes at most every 60 seconds and after 1 metre of movement; onPause
		// removes them.
		manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 1, this);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Closes this list and opens the filter screen.
			case R.id.filtr:
				Intent intent = new Intent(this, Filtr.class);
				finish();
				startActivity(intent);
				lv.invalidateViews();
				lv.invalidate();
				break;
			case R.id.razeni:
				final String optionDef = ActionShowActivity.this.getString(R.string.option_def);
				final String optionAbe = ActionShowActivity.this.getString(R.string.option_abe);
				final String optionVzd = ActionShowActivity.this.getString(R.string.option_vzd);
				final CharSequence[] items = {optionDef, optionAbe, optionVzd };
				final SharedPreferences clickedPosition=getSharedPreferences("clickedPosition", MODE_PRIVATE);
				AlertDialog.Builder builder = new AlertDialog.Builder(ActionShowActivity.this);
				builder.setTitle(R.string.razeni);
				// The dialog opens with the stored mode selected.
				builder.setSingleChoiceItems(items, clickedPosition.getInt("item", 0), new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int item) {
				    	if (item == 2) {
				    		// Distance sorting needs a fix received by this instance, not only
				    		// coordinates saved earlier.
				    		if(lastLocation == null) {
				    			Toast.makeText(getApplicationContext(), R.string.GPS_not_there, Toast.LENGTH_LONG).show();
				    			dialog.cancel();
				    			return;
				    		}
				    		else {
				    		// Saving the mode and restarting with reload rebuilds the lists in the
				    		// new order.
				    		clickedPosition.edit().putInt("item", item).commit();					    		
				    		dialog.cancel();
	    					final Intent intent = new Intent(getApplicationContext(), ActionShowActivity.class);
	    					intent.putExtra("reload", true);
	    					ActionShowActivity.this.finish();
	    					startActivity(intent);
				    		}
				    	}
				    	else { 	clickedPosition.edit().putInt("item", item).commit();					    		
				    			dialog.cancel();
    							final Intent intent = new Intent(getApplicationContext(), ActionShowActivity.class);
    							intent.putExtra("reload", true);
    							ActionShowActivity.this.finish();
    							startActivity(intent);
				    	}
				    }
				});
				AlertDialog alert = builder.create();
				alert.show();				
				break;
			default:
				break;
		}
		return true;
	}

	@Override
	public void onLocationChanged(Location location) {
		// Only fixes with latitude and longitude above 1 are kept, which also meets the above-zero
		// check in zpracujAkce.
		if (location.getLatitude()>1 && location.getLongitude()>1) {
			lastLocation = location;
            SharedPreferences clickedPosition=getSharedPreferences("clickedPosition", MODE_PRIVATE);
			// Stored as text because zpracujAkce reads them with getString and parses them back to
			// doubles.
			clickedPosition.edit().putString("loc_lat", String.valueOf(location.getLatitude())).commit();
			clickedPosition.edit().putString("loc_long", String.valueOf(location.getLongitude())).commit();
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}
	
	@Override
    protected void onPause() {
            manager.removeUpdates(ActionShowActivity.this);
            super.onPause();
    }

	private static String asHtmlText(String s) {
		// String.valueOf turns null into the text "null" before it is escaped.
		return TextUtils.htmlEncode(String.valueOf(s));
	}

	public int getActualLanguageId() {
		// Maps the locale prefix to the Language value in the XML, e.g. "de_DE" gives 3 and any
		// locale not listed gives 2.
		Locale locale = Locale.getDefault();
		int returnId;
		if (locale.toString().startsWith("pl"))
			returnId = 9;
		else if(locale.toString().startsWith("de"))
			returnId = 3;
		else if (locale.toString().startsWith("cs"))
			returnId = 1;
		else
			returnId = 2;
		return returnId;
	}
	
}
