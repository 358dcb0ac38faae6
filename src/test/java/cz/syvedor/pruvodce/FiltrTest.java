/*
 * Checks that the event filter writes its check boxes to ActionsSetUpIds and that the list then
 * drops the categories that were switched off. The list is opened from a saved akce.xml, without
 * the download question. One box is switched off and the filter is closed with Back. The test then
 * checks the stored ids and the reopened list.
 */
package cz.syvedor.pruvodce;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.ListAdapter;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FiltrTest {

	@Test
	public void backStoresEachBoxForItsIdsAndTheListLeavesOutSwitchedOffCategories() throws Exception {
		Device.prepare();
		main start = Device.start();
		Device.web();
		ActionsTest.events();
		Device.data("").mkdirs();
		Files.copy(Device.WEB.toPath().resolve(ActionsTest.AKCE), Device.data("akce.xml").toPath());
		// With showed true, Akce goes straight to the list without asking about a download.
		ActionsActivity.showed = true;
		// Cleared so that the list is read again from the saved file and not from static data left
		// by another test.
		ActionShowActivity.actionsTexts = null;
		start.findViewById(R.id.ButtonAkce).performClick();
		ActionsActivity actions = Robolectric.buildActivity(ActionsActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
		ActionShowActivity list = Robolectric.buildActivity(ActionShowActivity.class, shadowOf(actions).getNextStartedActivity()).setup().get();
		// The three Czech events of the feed are listed.
		assertEquals(3, list.getListView().getAdapter().getCount());
		SharedPreferences ids = start.getSharedPreferences("ActionsSetUpIds", 0);
		// Stored before the filter opens, so its box chkNab starts unchecked.
		ids.edit().putBoolean("13", false).commit();

		shadowOf(list).clickMenuItem(R.id.filtr);
		// Opening the filter finishes the list, which the filter later starts again.
		assertTrue(list.isFinishing());
		Filtr filtr = Robolectric.buildActivity(Filtr.class, shadowOf(list).getNextStartedActivity()).setup().get();
		assertFalse(((CheckBox) filtr.findViewById(R.id.chkNab)).isChecked());
		assertTrue(((CheckBox) filtr.findViewById(R.id.chkSpo)).isChecked());
		((CheckBox) filtr.findViewById(R.id.chkSpo)).setChecked(false);
		filtr.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		assertTrue(filtr.isFinishing());
		// One box covers several ids: unchecking chkSpo stores false for 18, 31 and 15.
		assertFalse(ids.getBoolean("18", true) || ids.getBoolean("31", true) || ids.getBoolean("15", true));
		// Ids of boxes left checked stay true.
		assertTrue(ids.getBoolean("32", false) && ids.getBoolean("17", false) && ids.getBoolean("12", false));
		ActionShowActivity reopened = Robolectric.buildActivity(ActionShowActivity.class, shadowOf(filtr).getNextStartedActivity()).setup().get();
		ListAdapter events = reopened.getListView().getAdapter();
		// běh is gone from the reopened list once chkSpo is off.
		assertEquals(2, events.getCount());
		assertTrue(events.getItem(0).toString().startsWith("Koncert") && events.getItem(1).toString().startsWith("Ples"));
	}
}
