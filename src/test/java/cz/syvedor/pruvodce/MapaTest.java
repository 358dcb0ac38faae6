/*
 * Tests the map screen against installed data: poi.db with four POIs, an icon for category 9, an
 * archive with one tile, an active map and a stored centre on Zámek at zoom 16. The tests cover
 * markers and what taps open, the zoom limits of 11 and 16 and how the last zoom is stored, and
 * the crosshairs tracking. They also cover location and compass on pause, the alert that opens the
 * nearest POI, and the centre stored on Back. Each test opens the map through the start screen's
 * Mapa button and pauses it afterwards.
 */
package cz.syvedor.pruvodce;

import static org.junit.Assert.*;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.MyLocationOverlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapaTest {

	private main start;
	private ActivityController<mapa> controller;
	private mapa map;
	private MapView view;
	private SharedPreferences settings;

	@Before
	public void installedDataAndMap() throws Exception {
		Device.prepare();
		start = Device.start();
		Device.pois();
		Device.data("poi_category").mkdirs();
		Files.write(Device.data("poi_category/9.png").toPath(), Device.png());
		Device.zip(Device.data("maps/opavsko.zip"), "Mapnik/12/2251/1387.png", Device.png());
		// With an active map stored, Mapa opens the map directly instead of the data manager.
		start.getSharedPreferences("MapSetUpPreferrence", 0).edit().putString("activeMap", "aktivni").commit();
		start.getSharedPreferences("centerPreference", 0).edit().putFloat("center_lat", 49.938f)
				.putFloat("center_long", 17.902f).putInt("last_zoom", 16).commit();
		settings = start.getSharedPreferences(nastaveni.PREFS_NAME, 0);
	}

	private void open() {
		start.findViewById(R.id.ButtonMapa).performClick();
		Intent intent = shadowOf(start).getNextStartedActivity();
		assertEquals(mapa.class.getName(), intent.getComponent().getClassName());
		controller = Robolectric.buildActivity(mapa.class, intent).setup();
		map = controller.get();
		view = map.findViewById(R.id.mapview);
		// The overlays are added asynchronously; the tests expect three, with markers first and
		// the location overlay second.
		Device.await(() -> view.getOverlays().size() == 3);
	}

	@After
	public void stopTimer() {
		// Pausing the map after each test that opened it stops its location and compass, as
		// leavingTheMapStopsItsLocationAndCompassUntilItReturns checks.
		if (controller != null) controller.pause();
	}

	private ItemizedIconOverlay<?> markers() {
		return (ItemizedIconOverlay<?>) view.getOverlays().get(0);
	}

	/** Taps the map dy pixels below its centre, after a drawing pass has placed the markers. */
	private Intent tap(int dy) {
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// The point is taken in window coordinates, dy pixels below the map's centre, which is
		// Zámek's position.
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f + dy;
		long now = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// The down and up events 50 ms apart at the same point form a single tap.
		map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Returns null if the tap started no activity.
		return shadowOf(map).getNextStartedActivity();
	}

	private static Location fix(double lat, double lon) {
		Location l = new Location("gps");
		l.setLatitude(lat);
		l.setLongitude(lon);
		return l;
	}

	@Test
	public void mapShowsArchiveTilesAndEnabledMarkersAndTapsOpenThem() {
		open();
		ItemizedIconOverlay<?> markers = markers();
		// Only Zámek and Kostel are shown: Muzeum's category 50 is off by default, and Rozhledna
		// is far outside the area.
		assertEquals(2, markers.size());
		assertEquals("Zámek", markers.getItem(0).getTitle());
		assertEquals("Kostel", markers.getItem(1).getTitle());

		MapTile tile = new MapTile(12, 2251, 1387);
		// The first request queues the tile from the zip, and the next requests return it once it
		// has loaded.
		view.getTileProvider().getMapTile(tile);
		Device.await(() -> view.getTileProvider().getMapTile(tile) != null);

		// Kostel is 20 m north of Zámek, about 13 px at zoom 16, so a tap 25 px south of the
		// centre hits only Zámek and opens its details.
		Intent one = tap(25);
		assertEquals(PoiDisplay.class.getName(), one.getComponent().getClassName());
		assertEquals(1, one.getIntExtra("poi", 0));
		// At the centre both markers overlap, so the map offers a choice of both POIs.
		Intent several = tap(0);
		assertEquals(PoiSelection.class.getName(), several.getComponent().getClassName());
		assertEquals(2, ((java.util.List<?>) several.getSerializableExtra("pois")).size());
	}

	@Test
	public void zoomButtonsAreGreyedAtTheLimits() {
		open();
		View plus = map.findViewById(R.id.ButtonPlus), minus = map.findViewById(R.id.ButtonMinus);
		view.getController().setZoom(15);
		assertTrue(plus.isEnabled() && minus.isEnabled());
		plus.performClick();
		// Calls the view's private onAnimationEnd directly, which ends the zoom animation that the
		// test environment does not run to its end.
		ReflectionHelpers.callInstanceMethod(view, "onAnimationEnd");
		assertEquals(16, view.getZoomLevel());
		assertFalse(plus.isEnabled());
		// At zoom 16, the upper limit, the plus button is disabled, greyed and a toast about
		// finger zoom appears.
		assertEquals(R.drawable.plus_gray, shadowOf(plus.getBackground()).getCreatedFromResId());
		assertEquals(map.getString(R.string.fingerZoom), ShadowToast.getTextOfLatestToast());

		view.getController().setZoom(11);
		assertFalse(minus.isEnabled());
		assertTrue(plus.isEnabled());
		assertEquals(R.drawable.minus_gray, shadowOf(minus.getBackground()).getCreatedFromResId());
		// 11 is the lower limit, so asking for 9 leaves the map at 11.
		view.getController().setZoom(9);
		assertEquals(11, view.getZoomLevel());
	}

	@Test
	public void zoomPastALimitIsStoredAtTheLimitAndTheMapOpensWithThatButtonGreyed() {
		SharedPreferences centre = start.getSharedPreferences("centerPreference", 0);
		centre.edit().remove("last_zoom").commit();
		open();
		View minus = map.findViewById(R.id.ButtonMinus);
		// Without a stored zoom, the map opens at the lower limit of 11 with minus already greyed.
		assertEquals(11, view.getZoomLevel());
		assertFalse(minus.isEnabled());
		assertEquals(R.drawable.minus_gray, shadowOf(minus.getBackground()).getCreatedFromResId());
		view.getController().zoomOut();
		ReflectionHelpers.callInstanceMethod(view, "onAnimationEnd");
		// Zooming out past the limit stores 11, not 10.
		assertEquals(11, centre.getInt("last_zoom", 0));

		view.getController().setZoom(16);
		view.getController().zoomIn();
		ReflectionHelpers.callInstanceMethod(view, "onAnimationEnd");
		// The same holds at the top: zooming in past 16 stores 16.
		assertEquals(16, centre.getInt("last_zoom", 0));
		controller.pause();
		open();
		// Reopening uses the stored zoom, and the limit state of the buttons is set when the map
		// opens.
		assertEquals(16, view.getZoomLevel());
		assertFalse(map.findViewById(R.id.ButtonPlus).isEnabled());
		assertEquals(2, markers().size());
	}

	@Test
	public void crosshairsToggleTrackingThatFollowsFixesInsideTheAreaOnly() {
		open();
		View crosshairs = map.findViewById(R.id.ButtonCrosshairs);
		crosshairs.performClick();
		// Tracking is kept in the settings as "gps".
		assertTrue(settings.getBoolean("gps", false));
		assertEquals(R.drawable.crosshairs, shadowOf(crosshairs.getBackground()).getCreatedFromResId());
		assertEquals(map.getString(R.string.GPS_sledovani_zapnuto), ShadowToast.getTextOfLatestToast());

		// A fix inside the area moves the map's centre to it.
		map.onLocationChanged(fix(49.95, 17.95));
		assertEquals(49.95, view.getMapCenter().getLatitudeE6() / 1E6, 0.001);
		assertEquals(17.95, view.getMapCenter().getLongitudeE6() / 1E6, 0.001);

		// A fix far outside the area turns tracking off, greys the button and leaves the centre
		// where it was.
		map.onLocationChanged(fix(49.0, 16.5));
		assertFalse(settings.getBoolean("gps", true));
		assertEquals(R.drawable.crosshairs_grey, shadowOf(crosshairs.getBackground()).getCreatedFromResId());
		assertEquals(map.getString(R.string.GPS_sledovani_mimo_vypnuto), ShadowToast.getTextOfLatestToast());
		assertEquals(49.95, view.getMapCenter().getLatitudeE6() / 1E6, 0.001);

		crosshairs.performClick();
		// Two clicks switch tracking on and then off, which shows the "switched off" toast.
		crosshairs.performClick();
		assertFalse(settings.getBoolean("gps", true));
		assertEquals(map.getString(R.string.GPS_sledovani_vypnuto), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leavingTheMapStopsItsLocationAndCompassUntilItReturns() {
		open();
		MyLocationOverlay me = (MyLocationOverlay) view.getOverlays().get(1);
		assertTrue(me.isMyLocationEnabled() && me.isCompassEnabled());
		controller.pause();
		// Pausing turns off both location and compass, and resuming turns them on again.
		assertFalse(me.isMyLocationEnabled() || me.isCompassEnabled());
		controller.resume();
		assertTrue(me.isMyLocationEnabled() && me.isCompassEnabled());
	}

	@Test
	public void nearestPoiWithinTheDefaultAlertRadiusOpensOnce() {
		settings.edit().putBoolean("gps", true).commit();
		open();
		// This fix is about 150 m south of Zámek and about 170 m from Kostel, so with the default
		// alert radius Zámek, the nearer one, is opened.
		map.onLocationChanged(fix(49.93665, 17.902));
		Device.await(() -> shadowOf(map).peekNextStartedActivity() != null);
		assertEquals(1, shadowOf(map).getNextStartedActivity().getIntExtra("poi", 0));

		view.getController().setZoom(15);
		// A zoom change redraws the markers; the test waits for the redraw and checks that no
		// second alert opens.
		view.getController().setZoom(16);
		Device.await(() -> !mapa.redrawFlag);
		Device.await(() -> markers().size() == 2);
		assertNull(shadowOf(map).getNextStartedActivity());
	}

	@Test
	public void noPoiOpensOutsideTheAlertRadius() {
		// Sets targeting to 30, a smaller radius than the default.
		settings.edit().putBoolean("gps", true).putInt("targeting", 30).commit();
		open();
		// Here Kostel is about 47 m away and Zámek about 67 m, so with targeting 30 neither is
		// opened.
		map.onLocationChanged(fix(49.9386, 17.902));
		Device.await(() -> !mapa.redrawFlag);
		Device.await(() -> markers().size() == 2);
		assertNull(shadowOf(map).getNextStartedActivity());
	}

	@Test
	public void backStoresTheCentreInsideTheAreaAndTheSettingsButtonOpensSettings() {
		open();
		map.findViewById(R.id.ButtonSettings).performClick();
		assertEquals(nastaveni.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());

		SharedPreferences centre = map.getSharedPreferences("centerPreference", 0);
		// Volume keys are passed on to the system.
		assertFalse(map.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
		map.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(map.isFinishing());
		// Back stores the current centre, still Zámek's position, as the last centre.
		assertEquals(49.938, centre.getFloat("last_lat", 0), 0.001);
		assertEquals(17.902, centre.getFloat("last_lon", 0), 0.001);

		view.getController().setCenter(new org.osmdroid.util.GeoPoint(48.0, 15.0));
		map.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// With the centre outside the area, Back stores 49.80702, 17.90142 instead of the map's
		// centre.
		assertEquals(49.80702, centre.getFloat("last_lat", 0), 0.0001);
		assertEquals(17.90142, centre.getFloat("last_lon", 0), 0.0001);
	}
}
