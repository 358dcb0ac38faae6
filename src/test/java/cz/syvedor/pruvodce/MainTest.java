/*
 * Tests the start screen. The first test checks that the first launch installs poi.db and
 * readme.txt and seeds the POI selection, and that the Mapa button opens the data manager. The
 * second switches GPS off and expects a prompt. It then checks the exit question on Back, that the
 * music volume is saved on exit and that the next start restores it.
 */
package cz.syvedor.pruvodce;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Environment;
import android.view.KeyEvent;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Before
	public void device() {
		Device.prepare();
	}

	@Test
	public void startInstallsDatabaseAndSeedsSelectionAndMapaOpensDataManager() {
		// Device.prepare deleted poi.db, so this start has to install it.
		main activity = Robolectric.buildActivity(main.class).setup().get();

		assertTrue(new File(Device.DB).isFile());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "mtp_data/readme.txt").isFile());
		SharedPreferences poi = activity.getSharedPreferences("POISelectionPreference", 0);
		// The selection starts with some categories on, such as 9, 38 and 98, while 39 is not
		// stored at all.
		assertTrue(poi.getBoolean("9", false) && poi.getBoolean("38", false) && poi.getBoolean("98", false));
		assertFalse(poi.contains("39"));

		// No active map is stored yet, unlike in MapaTest, so Mapa is expected to open the data
		// manager.
		activity.findViewById(R.id.ButtonMapa).performClick();
		Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(SpravceDat.class.getName(), next.getComponent().getClassName());
		// The manager is told which screen opened it.
		assertEquals("main", next.getStringExtra("source"));
	}

	@Test
	public void gpsOffIsPromptedAndBackAsksBeforeAnExitThatSavesTheVolume() {
		LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Shadows.shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		main activity = Robolectric.buildActivity(main.class).setup().get();
		// Setup has to show the GPS prompt as an alert with this message.
		assertEquals(activity.getString(R.string.GPS_vypnuta), Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
		// Back only asks; the activity keeps running until the answer.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.opravdu_ukoncit), Shadows.shadowOf(exit).getMessage());
		assertFalse(activity.isFinishing());
		// Volume keys are not consumed, so the system still handles them.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The exit finishes the activity asynchronously, so the test polls.
		Device.await(activity::isFinishing);
		// The music volume of 4 is saved at exit.
		assertEquals(4, activity.getSharedPreferences("SettingsPreference", 0).getInt("volume", 0));

		// The volume is changed after exit, so the next start must restore the saved 4.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
		Device.start();
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}
}
