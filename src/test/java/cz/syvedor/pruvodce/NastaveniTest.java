/*
 * Drives the settings screen (nastaveni) the way a user would and checks each control against the
 * shared preferences file named by nastaveni.PREFS_NAME. The @Before method clicks the settings
 * button on the start screen and builds nastaveni from the intent that click started. One test
 * covers both toggles, the volume and radius sliders and the data-manager button. The other checks
 * that the POI-type button shows a toast while the data version is missing or reads
 * Nenainstalováno, and opens the type choice once a version is stored.
 */
package cz.syvedor.pruvodce;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NastaveniTest {

	private main start;
	private nastaveni settings;
	private SharedPreferences stored;

	@Before
	public void openSettings() {
		Device.prepare();
		start = Device.start();
		start.findViewById(R.id.ButtonNastaveni).performClick();
		// Because the activity is built from the started intent, it gets exactly the extras and
		// component that main sent.
		settings = Robolectric.buildActivity(nastaveni.class, shadowOf(start).getNextStartedActivity()).setup().get();
		stored = start.getSharedPreferences(nastaveni.PREFS_NAME, 0);
	}

	@Test
	public void settingsAreStoredAtOnceAndApplied() {
		// Both switches begin on, so one click each must turn them off. The default values are
		// picked so that a missing key fails each assertion.
		assertTrue(stored.getBoolean("gps", false) && stored.getBoolean("music", false));
		((CheckBox) settings.findViewById(R.id.CheckBoxGPS)).performClick();
		((CheckBox) settings.findViewById(R.id.CheckBoxSound)).performClick();
		assertFalse(stored.getBoolean("gps", true) || stored.getBoolean("music", true));

		((SeekBar) settings.findViewById(R.id.hlasitost)).setProgress(3);
		assertEquals(3, stored.getInt("volume", 0));
		// Volume is checked in two places, the stored "volume" key and the music stream of
		// AudioManager, so the slider must apply the level as well as save it.
		assertEquals(3, ((AudioManager) settings.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));

		SeekBar radius = settings.findViewById(R.id.upozornovani);
		TextView label = settings.findViewById(R.id.textUpozorneni);
		assertEquals(1000, radius.getMax());
		assertEquals("Upozornit na místo do: 500 m", label.getText().toString());
		// At first the radius slider reaches 1000 and its label shows 500 m. The label and the
		// "targeting" key then follow the raw progress, so 250 reads back as 250 m and 250.
		radius.setProgress(250);
		assertEquals("Upozornit na místo do: 250 m", label.getText().toString());
		assertEquals(250, stored.getInt("targeting", 0));

		settings.findViewById(R.id.ButtonSpravce).performClick();
		assertEquals(SpravceDat.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void poiTypesOpenOnlyWithInstalledData() {
		settings.findViewById(R.id.ButtonPOITypes).performClick();
		assertEquals(settings.getString(R.string.dataCheck), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(settings).getNextStartedActivity());
		SharedPreferences data = start.getSharedPreferences("dataVersionPreference", 0);
		data.edit().putString("opavsko_data", "Nenainstalováno").commit();
		settings.findViewById(R.id.ButtonPOITypes).performClick();
		assertEquals(2, ShadowToast.shownToastCount());
		assertNull(shadowOf(settings).getNextStartedActivity());

		data.edit().putString("opavsko_data", "2.5").commit();
		settings.findViewById(R.id.ButtonPOITypes).performClick();
		assertEquals(vyberinfrastruktury.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}
}
