/*
 * Checks the POI picker: it lists the titles of the ids given in its "pois" extra, in that order,
 * and a click on a row starts the detail screen for that id and finishes the picker.
 */
package cz.syvedor.pruvodce;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PoiSelectionTest {

	@Test
	public void selectionListsTheTitlesAndAClickOpensThatPoi() {
		Device.prepare();
		Device.start();
		Device.pois();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PoiSelection.class)
				.putExtra("pois", new ArrayList<Integer>(Arrays.asList(1, 3)));
		PoiSelection selection = Robolectric.buildActivity(PoiSelection.class, intent).setup().get();
		ListView list = selection.getListView();
		assertEquals("Zámek", list.getAdapter().getItem(0).toString());
		assertEquals("Kostel", list.getAdapter().getItem(1).toString());

		shadowOf(list).performItemClick(1);
		Intent next = shadowOf(selection).getNextStartedActivity();
		assertEquals(PoiDisplay.class.getName(), next.getComponent().getClassName());
		assertEquals(3, next.getIntExtra("poi", 0));
		// The picker finishes itself after handing on the choice, so Back leads past it.
		assertTrue(selection.isFinishing());
	}
}
