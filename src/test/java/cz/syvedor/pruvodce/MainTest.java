package cz.syvedor.pruvodce;

import static org.junit.Assert.*;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Before
	public void device() {
		Device.prepare();
	}

	@Test
	public void startInstallsDatabaseAndSeedsSelectionAndMapaOpensDataManager() {
		main activity = Robolectric.buildActivity(main.class).setup().get();

		assertTrue(new File(Device.DB).isFile());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "mtp_data/readme.txt").isFile());
		SharedPreferences poi = activity.getSharedPreferences("POISelectionPreference", 0);
		assertTrue(poi.getBoolean("9", false) && poi.getBoolean("38", false) && poi.getBoolean("98", false));
		assertFalse(poi.contains("39"));

		activity.findViewById(R.id.ButtonMapa).performClick();
		Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(SpravceDat.class.getName(), next.getComponent().getClassName());
		assertEquals("main", next.getStringExtra("source"));
	}
}
