/*
 * Shows an offline map whose point-of-interest markers are loaded for the visible area and
 * filtered by the categories enabled in "POISelectionPreference". Zoom, scroll and in-range GPS
 * fixes set the static redrawFlag. A Timer started in onResume checks the flag every 500 ms,
 * clears it and posts task to the UI thread, which either recentres on lastLocation or calls
 * setOverlays to rebuild all overlays. Marker taps only record POI ids in poiClicked; the next
 * onTouchEvent opens one detail screen or a selection screen and empties the list. Zoom level and
 * centre are kept in "centerPreference" for the next onCreate, and the "gps" setting shared with
 * nastaveni switches location following on and off.
 */
package cz.syvedor.pruvodce;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.ItemizedOverlay;
import org.osmdroid.views.overlay.MyLocationOverlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.ScaleBarOverlay;
import org.osmdroid.views.util.constants.MapViewConstants;

/**
 * Map screen with offline tiles, POI markers, the user position and a scale bar. POI overlays are
 * rebuilt on a 500 ms timer, once the screen opens and after a zoom, scroll or location change has
 * set redrawFlag.
 */
public class mapa extends Activity implements MapViewConstants, LocationListener, View.OnClickListener {
	
	// Objects
	
	private ItemizedOverlay<OverlayItem> mPoiOverlay;
	private ResourceProxy mResourceProxy;
	private MapView mapView;
	private MyLocationOverlay mMyLocationOverlay;
	private ScaleBarOverlay mScaleBarOverlay;
	private MapController mapController;
	private LocationManager manager;
	private Location lastLocation = null;
	/**
	 * Ids of POIs already opened automatically by proximity; ids are only added, so a POI is
	 * auto-opened at most once for the life of this screen instance.
	 */
	private LinkedList<Integer> itemsViewed = new LinkedList<Integer>();
	/**
	 * POI ids gathered from marker taps; onTouchEvent reads the list and clears it after every
	 * touch event.
	 */
	private LinkedList<Integer> poiClicked = new LinkedList<Integer>();
	/**
	 * Created anew in each onResume and cancelled in onPause, because a cancelled Timer cannot be
	 * scheduled again.
	 */
	private Timer mapOverlayRedraw;
	/**
	 * Posted from the timer thread through runOnUiThread, so the map controller and overlays are
	 * only changed on the UI thread.
	 */
	private Runnable task;
	ImageButton ButtonCrosshairs;
	TextView title;
	Typeface type;
	private SharedPreferences settings;
	SharedPreferences centerPreference;
	private SharedPreferences settingsTypes;
	
	// Flags
	
	public static volatile boolean redrawFlag = true;
	/**
	 * When true, and a fix is known with following on, task recentres on the fix instead of
	 * rebuilding overlays.
	 */
	public static volatile boolean setToLastLocationFlag = false;
	public static Map<String,?> idsMap = null;
	
	// Zoom values
	
	public final int ZOOM_MAX = 16;
	public final int ZOOM_MIN = 11;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Title font
        super.onCreate(savedInstanceState);
        // Bold font applied to the custom title text below.
        type = Typeface.createFromAsset(getAssets(), "fonts/verdanab.ttf");
        
        // Window
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
        setContentView(R.layout.mapa);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.galileo_title);
        
        // Title
        title = (TextView) findViewById(R.id.title);
		title.setText(R.string.Nadpis_Mapa);
		title.setTypeface(type);
		
        mapView = (MapView) findViewById(R.id.mapview);
    	
        // The hardware volume keys then change the music stream, the same stream that the volume
        // slider in nastaveni sets.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    	
    	// Settings
    	
        settings = this.getSharedPreferences(nastaveni.PREFS_NAME, MODE_PRIVATE);
        settingsTypes = this.getSharedPreferences("POISelectionPreference", MODE_PRIVATE);
        
        // Map settings 		
    	
        mapView.setUseDataConnection(false);
        mapView.setTileSource(TileSourceFactory.MAPNIK);
    	
        mapView.setBuiltInZoomControls(false);
    	
        mapView.setMultiTouchControls(true);
        
        // Buttons
        
        ImageButton ButtonSettings = (ImageButton) findViewById(R.id.ButtonSettings);
		ButtonSettings.setOnClickListener(this);
    	
		final ImageButton ButtonPlus = (ImageButton) findViewById(R.id.ButtonPlus);
		ButtonPlus.setOnClickListener(this);
		
		final ImageButton ButtonMinus = (ImageButton) findViewById(R.id.ButtonMinus);
		ButtonMinus.setOnClickListener(this);
    	
    	// Tracking location overlay 	
    	
		mMyLocationOverlay = new MyLocationOverlay(this, mapView);
		// The overlay's own position updates need at least 5 m of movement and 5000 ms between
		// fixes.
		mMyLocationOverlay.setLocationUpdateMinDistance(5);
		mMyLocationOverlay.setLocationUpdateMinTime(5000);
		mMyLocationOverlay.setDrawAccuracyEnabled(true);
        mMyLocationOverlay.enableMyLocation();
        mMyLocationOverlay.enableCompass();
        mMyLocationOverlay.setEnabled(true);
    	
        mScaleBarOverlay = new ScaleBarOverlay(this);
        mScaleBarOverlay.setMetric();
        // The scale bar shows from zoom 8 up, so at every level this screen allows.
        mScaleBarOverlay.setMinZoom(8);
        mScaleBarOverlay.enableScaleBar();
        mScaleBarOverlay.setEnabled(true);
		
    	// Starting position of map
       
        centerPreference = getSharedPreferences("centerPreference", MODE_PRIVATE);
        mapController = mapView.getController();
    	// With no stored level the map starts at ZOOM_MIN, 11.
    	mapController.setZoom(centerPreference.getInt("last_zoom", ZOOM_MIN));
    	    	
	    // Each coordinate falls back twice: "last_lat", saved on Back, then "center_lat", then the
	    // literal 49.907017; longitude likewise through "last_lon", "center_long" and 17.901420.
	    mapView.getController().setCenter(new GeoPoint(centerPreference.getFloat("last_lat", centerPreference.getFloat("center_lat", 49.907017f)), 
	    		centerPreference.getFloat("last_lon", centerPreference.getFloat("center_long", 17.901420f))));
	    
    	// Initialize
    	
    	manager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
    	
    	// Map events
    	
    	MapListener mapListener = new MapListener() {
			
			@Override
			public boolean onZoom(ZoomEvent arg0) {
				
				// Both buttons are reset first and then only the one at a reached limit is greyed;
				// at 16 plus is disabled and the finger-zoom toast shown, at 11 minus is disabled,
				// and at 13 both stay enabled.
				ButtonPlus.setBackgroundResource(R.drawable.plus);
	        	ButtonMinus.setBackgroundResource(R.drawable.minus);
				ButtonPlus.setEnabled(true);
				ButtonMinus.setEnabled(true);
				if (arg0.getZoomLevel() < ZOOM_MIN) {
					mapController.setZoom(ZOOM_MIN);
				}
				else {
					if (arg0.getZoomLevel() > ZOOM_MAX) {
						mapController.setZoom(ZOOM_MAX);
					}
					else {
						if (arg0.getZoomLevel() == ZOOM_MAX) {
				    		ButtonPlus.setEnabled(false);
				        	ButtonPlus.setBackgroundResource(R.drawable.plus_gray);

							Toast.makeText(getApplicationContext(), R.string.fingerZoom, Toast.LENGTH_LONG).show();
				    	}
				    	else {
				    		if (arg0.getZoomLevel() == ZOOM_MIN) {
				    			ButtonMinus.setEnabled(false);	
					        	ButtonMinus.setBackgroundResource(R.drawable.minus_gray);
				    		}
				    	}
					}
				}
					
				// While following is on, every zoom recentres on the last fix rather than keeping
				// the zoom focus.
				if (lastLocation != null && isGpsOn()) {
					mapController.setCenter(new GeoPoint(lastLocation.getLatitude(), lastLocation.getLongitude()));
				}
				
				// The level the map ends at, after any reset to a limit, is stored on every zoom so
				// the next onCreate starts at it.
				centerPreference.edit().putInt("last_zoom", mapView.getZoomLevel()).commit();
				
				redrawFlag = true;
				return true;
			}
			
			@Override
			public boolean onScroll(ScrollEvent arg0) {
				// A scroll only marks the visible POIs as stale; the rebuild waits for the next
				// timer tick, so many scroll events within 500 ms cause one rebuild.
				redrawFlag = true;
				return true;
			}
		};
    	mapView.setMapListener(mapListener);
    	// The start zoom was set before the listener existed; this greys the button of a limit.
    	mapListener.onZoom(new ZoomEvent(mapView, mapView.getZoomLevel()));
    	
    	mResourceProxy = new DefaultResourceProxyImpl(getApplicationContext());
    	gestureListener = new MarkerGestureListener();
    	// Each new map screen builds its overlays on the first timer tick, also when an earlier one
    	// had already cleared the shared flag.
    	redrawFlag = true;
    	task = new Runnable() {
			
			@Override
			public void run() {
				// The flag check comes first, so while setToLastLocationFlag is false every tick
				// that runs task rebuilds the overlays.
				if (setToLastLocationFlag && lastLocation != null && isGpsOn()) {
					mapController.setCenter(new GeoPoint(lastLocation.getLatitude(), lastLocation.getLongitude()));
				} else {
					setOverlays();
				}
			}
		};
		
    	ButtonCrosshairs = (ImageButton) findViewById(R.id.ButtonCrosshairs);
		ButtonCrosshairs.setOnClickListener(this);
	
		SharedPreferences pref = getSharedPreferences(nastaveni.PREFS_NAME, MODE_PRIVATE);
		// The crosshair shows grey while following is off; here a missing "gps" counts as off.
		if( !pref.getBoolean("gps", false) ) {
			ButtonCrosshairs.setBackgroundDrawable(getResources().getDrawable(R.drawable.crosshairs_grey));
		}
		else {
			ButtonCrosshairs.setBackgroundDrawable(getResources().getDrawable(R.drawable.crosshairs));
        }
    }
    
    /**************************************************************************************************
     * 
     * Sets all overlays (user location, POIs, scale)
     * 
     **************************************************************************************************/
    
    private void setOverlays() {
    	// Clearing first makes each rebuild replace the previous POI overlay; location and scale
    	// overlays are added again at the end, after the markers.
    	mapView.getOverlays().clear();
		// Below ZOOM_MIN only the location and scale overlays are shown.
		if (mapView.getZoomLevel() >= ZOOM_MIN) {
						
			final ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
			
			try {
				Poi.open();
			
				// Loads only POIs inside the current bounding box whose category id is in
				// getTypesFilter.
				PoiList pois = Poi.getInRectangle(mapView.getBoundingBox(), getTypesFilter());
				
				if (lastLocation != null && isGpsOn()) {
					// Alert radius from the settings, which label it in metres, with the 500 that
					// the settings screen shows when unset.
					Poi closest = pois.getClosestPoi(new GeoPoint(lastLocation), settings.getInt("targeting", 500));
					// A null result means no POI lies within the radius; the itemsViewed check
					// stops later rebuilds from opening the same POI again.
					if (closest != null && !itemsViewed.contains(closest.event_id)) {
						itemsViewed.add(closest.event_id);
						
						// Display POI
					
						startActivityPoiDisplay(closest.event_id);
					}
				}
			
				PoiOverlay currentPoint;
				
				for (Poi poi : pois) {
					// PoiOverlay carries event_id so MarkerGestureListener can get the POI id back
					// from a tapped item.
					currentPoint = new PoiOverlay(poi.title_cs, "", poi.getLocation(), poi.event_id);
					currentPoint.setMarker(TypesUtyls.getTypeIcon64(getApplicationContext(), poi.cat_id, true));
					currentPoint.setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);
					items.add(currentPoint);
				}
				
				Poi.close();
				
			} catch (FileNotFoundException e) {
				// On FileNotFoundException the trace is printed and the POI overlay is still added
				// with the items built so far, possibly none.
				e.printStackTrace();
			}
            
	        // Taps on these markers go to gestureListener, which must already exist; onCreate
	        // creates it before the timer can call this method.
	        mPoiOverlay = new ItemizedIconOverlay<OverlayItem>(items, gestureListener, mResourceProxy);
	        
	        mapView.getOverlays().add(this.mPoiOverlay);
        }
        
        // Location and scale overlays are added at every zoom level, also below ZOOM_MIN when no
        // POI overlay exists.
        mapView.getOverlays().add(this.mMyLocationOverlay);
        mapView.getOverlays().add(this.mScaleBarOverlay);
        mapView.invalidate();
    }
    
    /**************************************************************************************************
     * 
     * Starts activity PoiDisplay with given things
     * 
     * @param id - ID of POI
     * 
     **************************************************************************************************/
    
    private void startActivityPoiDisplay(int id) {
    	Intent intent = new Intent(this, PoiDisplay.class);
		intent.putExtra("poi", id);
		startActivity(intent);
		
    }
    
    /**************************************************************************************************
     * 
     * Listener for touch event
     * 
     **************************************************************************************************/
    
    @Override
    public boolean onTouchEvent(MotionEvent e) {
    	// Two or more collected ids open PoiSelection with the whole list; exactly one opens its
    	// detail screen directly; none opens nothing.
    	if (poiClicked.size() > 1) {
    		Intent intent = new Intent(this, PoiSelection.class);
    		// Copied into an ArrayList, a Serializable list, so it can go into the intent extra.
    		intent.putExtra("pois", new ArrayList<Integer>(poiClicked));
    		startActivity(intent);
    	}
    	else {
    		if (poiClicked.size() == 1) {
    			startActivityPoiDisplay(poiClicked.get(0));
    		}
    	}
    	
    	// Cleared in every case, so ids from one touch never carry into the next.
    	poiClicked.clear();
    	return super.onTouchEvent(e);
    }
    
    /**************************************************************************************************
     * 
     * Listener for resume of activity: set GPS update
     * 
     **************************************************************************************************/
    
    @Override
    protected void onResume() {
    	// GPS fixes reach onLocationChanged at most every 10000 ms and after at least 1 m of
    	// movement.
    	manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 1.0f, this);
    	// The location overlay's GPS and compass listen only while the map is shown.
    	mMyLocationOverlay.enableMyLocation();
    	mMyLocationOverlay.enableCompass();
    	mapOverlayRedraw = new Timer();
    	
		mapOverlayRedraw.schedule(new TimerTask() {
			
			@Override
			public void run() {
				// The flag is checked and cleared here and only then is the rebuild posted, so a
				// flag set during a rebuild schedules one more on a later tick.
				if (redrawFlag) {
					redrawFlag = false;
					runOnUiThread(task);
				}
			}
			
		}, 500, 500);
		super.onResume();
    }
    
    /**************************************************************************************************
     * 
     * Listener for pause of activity: unset GPS update
     * 
     **************************************************************************************************/
    
    @Override
    protected void onPause() {
    	// Undoes each listener and the timer started in onResume, so nothing runs while the map is
    	// hidden.
    	manager.removeUpdates(this);
    	mMyLocationOverlay.disableMyLocation();
    	mMyLocationOverlay.disableCompass();
    	mapOverlayRedraw.cancel();
		super.onPause();
    }
    
    /**************************************************************************************************
     * 
     * Listener for location changed: sets actual position
     * 
     **************************************************************************************************/
    
	@Override
	public void onLocationChanged(Location location) {
		// Kept whether or not following is on; every use of lastLocation in this class also checks
		// isGpsOn.
		lastLocation = location;
		
		if( isGpsOn() ) {
			// Inside longitude 17.415118 to 18.297014 and latitude 49.724008 to 50.296742 the map
			// recentres and redraws; a fix at longitude 18.5 falls outside, so following is
			// switched off in the shared "gps" setting and later fixes only update lastLocation.
			if (location.getLongitude() >= 17.415118 && location.getLongitude() <= 18.297014 &&
					location.getLatitude() <= 50.296742 && location.getLatitude() >= 49.724008) {
				
				GeoPoint lastPoint = new GeoPoint(location.getLatitude(), location.getLongitude());
				
				redrawFlag = true;
				mapController.setCenter(lastPoint);
			} else {
				ButtonCrosshairs.setBackgroundDrawable(getResources().getDrawable(R.drawable.crosshairs_grey));
		    	settings.edit().putBoolean("gps", false).commit();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.GPS_sledovani_mimo_vypnuto), Toast.LENGTH_LONG).show();
			}
		}
		
	}

	/**************************************************************************************************
     * 
     * Listener for provider change and other things
     * 
     **************************************************************************************************/
	
	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
	
	/**************************************************************************************************
     * 
     * Gesture listener for POI markers
     * 
     **************************************************************************************************/
	
	private class MarkerGestureListener implements ItemizedIconOverlay.OnItemGestureListener<OverlayItem> {

        @Override
        public boolean onItemSingleTapUp(final int index, final OverlayItem item) {
        	// The cast holds because setOverlays builds every item of this overlay as a
        	// PoiOverlay.
        	PoiOverlay marker = (PoiOverlay) item;
        	poiClicked.add(marker.getId());
            // Returning false leaves the tap unhandled, so the overlay goes on to other markers
            // under the same finger and poiClicked can collect several ids.
            return false;
        }

        @Override
        public boolean onItemLongPress(final int index, final OverlayItem item) {
            return false;
        }
    }
	
	/**
	 * Created in onCreate and passed to each new POI overlay in setOverlays.
	 */
	private ItemizedIconOverlay.OnItemGestureListener<OverlayItem> gestureListener;

	/**************************************************************************************************
     * 
     * Action listener for buttons
     * 
     **************************************************************************************************/
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.ButtonSettings:
			Intent intent = new Intent(this, nastaveni.class);
			startActivity(intent);
			break;
		case R.id.ButtonMinus:
			// Zoom limits and button states are handled in onZoom.
			mapController.zoomOut();
			break;
		case R.id.ButtonPlus:
			mapController.zoomIn();
			break;
		case R.id.ButtonCrosshairs:
			SharedPreferences pref = getSharedPreferences(nastaveni.PREFS_NAME, MODE_PRIVATE);
			// Toggles the same "gps" key that isGpsOn reads, so the change applies from the next
			// fix, zoom or overlay rebuild.
			if( pref.getBoolean("gps", false) ) {
				ButtonCrosshairs.setBackgroundDrawable(getResources().getDrawable(R.drawable.crosshairs_grey));
		    	pref.edit().putBoolean("gps", false).commit();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.GPS_sledovani_vypnuto), Toast.LENGTH_SHORT).show();
			}
			else {
				ButtonCrosshairs.setBackgroundDrawable(getResources().getDrawable(R.drawable.crosshairs));
				pref.edit().putBoolean("gps", true).commit();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.GPS_sledovani_zapnuto), Toast.LENGTH_SHORT).show();
			}
			
			break;			
		}
	}
	
	public boolean isSoundOn() {
		// Missing key counts as off here.
		return settings.getBoolean("music", false);
	}
	
	public boolean isGpsOn() {
		return settings.getBoolean("gps", false);
	}
	
	private List<Integer> getTypesFilter() {
		List<Integer> ret = new LinkedList<Integer>();
		// Each key in "POISelectionPreference" is read as a decimal category id and kept when its
		// value is true; a key that is not a number makes Integer.valueOf throw
		// NumberFormatException.
		for(String typeId : settingsTypes.getAll().keySet()) {
			if(settingsTypes.getBoolean(typeId, false)) {
				ret.add(Integer.valueOf(typeId, 10));
			}
		}
		
		return ret;
	}
	
	/**************************************************************************************************
     * 
     * Action listener for stop
     * 
     **************************************************************************************************/
	
	@Override
	protected void onStop() {
		super.onStop();
		// Clean map tile cache
		MapTileProviderBase mapTileProvider = this.mapView.getTileProvider();
		// The in-memory tile cache is dropped whenever the screen stops; tiles are read from
		// storage again when it returns.
		mapTileProvider.clearTileCache();
	}
	
	/**************************************************************************************************
     * 
     * Action listener for keypress
     * 
     **************************************************************************************************/
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode) {
			case android.view.KeyEvent.KEYCODE_BACK:
				// getLongitudeE6 is in millionths of a degree, so dividing by 1E6 gives degrees,
				// e.g. 17901420 becomes 17.90142.
				float actuallon = (float) (mapView.getMapCenter().getLongitudeE6() / 1E6);
				float actuallat = (float) (mapView.getMapCenter().getLatitudeE6() / 1E6);
				
				// Store map center for the next start
				if (actuallon >= 17.415118 && actuallon <= 18.297014 &&
				actuallat <= 50.296742 && actuallat >= 49.724008) {
				centerPreference.edit().putFloat("last_lat", actuallat).commit();
					centerPreference.edit().putFloat("last_lon", actuallon).commit();
				} else
				{
				centerPreference.edit().putFloat("last_lat", 49.807020f).commit();
				centerPreference.edit().putFloat("last_lon", 17.901420f).commit();
				}

				// The screen is finished here, so Back needs no default handling.
				finish();
				break;
			default: break;
		}
		// Only Back is handled here; the other keys, such as volume, get the default handling.
		return keyCode == android.view.KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
}
