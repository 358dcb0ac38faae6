/*
 * Checks the POI-type choice screens against "POISelectionPreference", where each type id is a
 * boolean key, and checks that the map draws markers only for the types left on. Setup prepares
 * the app and installs the test POIs. box() returns the check box in column 0 of a given table
 * row. The second test opens the same choice under vyberkategorii.
 */
package cz.syvedor.pruvodce;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PoiTypesTest {

	private SharedPreferences selection;

	@Before
	public void installedData() throws Exception {
		Device.prepare();
		selection = Device.start().getSharedPreferences("POISelectionPreference", 0);
		Device.pois();
	}

	private static CheckBox box(Activity screen, int table, int row) {
		return (CheckBox) ((TableRow) ((TableLayout) screen.findViewById(table)).getChildAt(row)).getChildAt(0);
	}

	@Test
	public void aToggledTypeIsStoredAndTheMapShowsOnlyTheChosenTypes() throws Exception {
		// Type 50 is stored as off before the screen opens, so the museums box must start
		// unchecked while the castles box (type 9) starts checked.
		selection.edit().putBoolean("50", false).commit();
		vyberinfrastruktury choice = Robolectric.buildActivity(vyberinfrastruktury.class).setup().get();
		assertEquals(2, ((TableLayout) choice.findViewById(R.id.t2)).getChildCount());
		assertEquals("  Hrady", box(choice, R.id.t2, 0).getText().toString());
		assertEquals(Color.BLACK, box(choice, R.id.t2, 0).getCurrentTextColor());
		assertEquals(Color.BLACK, ((TextView) choice.findViewById(R.id.nadpis)).getCurrentTextColor());
		View screen = ((ViewGroup) choice.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(Color.WHITE, ((ColorDrawable) screen.getBackground()).getColor());
		assertTrue(box(choice, R.id.t2, 0).isChecked());
		assertEquals("  Muzea", box(choice, R.id.t2, 1).getText().toString());
		assertFalse(box(choice, R.id.t2, 1).isChecked());

		// One click on each box flips both values. Type 9 becomes false and type 50 true, written
		// straight away with no save step.
		box(choice, R.id.t2, 0).performClick();
		box(choice, R.id.t2, 1).performClick();
		assertFalse(selection.getBoolean("9", true));
		assertTrue(selection.getBoolean("50", false));

		Device.data("poi_category").mkdirs();
		// Type 50 needs a category icon under poi_category, written here before the map opens.
		Files.write(Device.data("poi_category/50.png").toPath(), Device.png());
		ActivityController<mapa> controller = Robolectric.buildActivity(mapa.class).setup();
		MapView view = controller.get().findViewById(R.id.mapview);
		// The await expects three overlays. The first is the marker overlay, which holds only the
		// museum because castles are now off.
		Device.await(() -> view.getOverlays().size() == 3);
		ItemizedIconOverlay<?> markers = (ItemizedIconOverlay<?>) view.getOverlays().get(0);
		assertEquals(1, markers.size());
		assertEquals("Muzeum", markers.getItem(0).getTitle());
		controller.pause();
	}

	@Test
	public void theChoiceUnderItsOtherNameOpensTooAndStoresNewTypesAsOn() {
		// Type 50 has no stored value in this test, yet its box shows checked and the key then
		// reads true.
		vyberkategorii choice = Robolectric.buildActivity(vyberkategorii.class).setup().get();
		assertEquals(2, ((TableLayout) choice.findViewById(R.id.tl)).getChildCount());
		assertTrue(box(choice, R.id.tl, 1).isChecked());
		assertTrue(selection.getBoolean("50", false));
	}
}
