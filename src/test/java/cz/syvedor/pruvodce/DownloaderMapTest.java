/*
 * Tests the map catalogue screen against the local web folder. The first test serves no catalogue
 * and expects the loading spinner to close over an empty list. The second serves a catalogue with
 * two maps and one map archive. It checks a row and the details dialog, then cancels one download
 * with Back and completes another. The completed download should land in the maps folder and open
 * the data manager with the new map version.
 */
package cz.syvedor.pruvodce;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DownloaderMapTest {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Before
	public void freshAppAndServer() throws Exception {
		Device.prepare();
		Device.start();
		Device.web();
		// Reports 4 GB free to the StatFs shadow before each test.
		Device.freeSpace(4);
	}

	@Test
	public void withoutTheListTheSpinnerClosesOnAnEmptyCatalogue() {
		// No available_maps.xml is on the web here, so loading the catalogue can only fail.
		DownloaderMap catalogue = Robolectric.buildActivity(DownloaderMap.class).setup().get();
		Dialog spinner = ShadowDialog.getLatestDialog();
		Device.await(() -> !spinner.isShowing());
		assertEquals(0, catalogue.getListView().getAdapter().getCount());
	}

	@Test
	public void catalogueListsTheMapsAndDownloadsTheChosenOneIntoTheMapsFolder() throws Exception {
		// Only opavsko.zip is put on the web below, so only the first map can actually be
		// downloaded.
		Device.put("downloads.example/xml/available_maps.xml", "<mapset>\n<map>\n<name>Opavsko</name>\n<desc>Opava a okolí</desc>\n"
				+ "<size>120.5</size>\n<version>3</version>\n<map_dl>http://mobile.pruvodce.example/opavsko/mapy/opavsko.zip</map_dl>\n"
				+ "</map>\n<map>\n<name>Hlučínsko</name>\n<desc>Hlučín</desc>\n<size>80</size>\n<version>1</version>\n"
				+ "<map_dl>http://mobile.pruvodce.example/opavsko/mapy/hlucinsko.zip</map_dl>\n</map>\n</mapset>");
		// The archive carries version "3", which the data manager shows at the end.
		Device.put(SpravceDatTest.SERVER + "mapy/opavsko.zip", SpravceDatTest.mapZip("3"));

		DownloaderMap catalogue = Robolectric.buildActivity(DownloaderMap.class).setup().get();
		ListView list = catalogue.getListView();
		// The catalogue loads asynchronously, so the test waits until both maps are listed.
		Device.await(() -> list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Hlučínsko", text(row, R.id.nazev_mapy));
		// The size is a double, so 80 is shown as "80.0".
		assertEquals("Velikost: 80.0MB", text(row, R.id.velikost_mapy));
		// The test expects this row's background to be plain green.
		assertEquals(Color.GREEN, ((ColorDrawable) row.getBackground()).getColor());

		shadowOf(list).performItemClick(0);
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("Opavsko", text(dialog, R.id.lineone));
		assertEquals("Opava a okolí", text(dialog, R.id.linetwo));
		// The dialog repeats the size as a download amount, with a space before "MB", unlike the
		// row.
		assertEquals("Ke stažení: 120.5 MB", text(dialog, R.id.linethree));
		// As in a process where the data manager has not opened yet, Back cancels a download.
		SpravceDat.mapVersionPreference = null;
		dialog.findViewById(R.id.downloadMap).performClick();
		// Back on the progress dialog cancels the download, and the data manager is expected to
		// open anyway.
		SpravceDat.mProgressDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Device.await(() -> shadowOf(catalogue).peekNextStartedActivity() != null);
		assertEquals(SpravceDat.class.getName(), shadowOf(catalogue).getNextStartedActivity().getComponent().getClassName());

		// The same dialog is used again, this time to let the download finish.
		dialog.findViewById(R.id.downloadMap).performClick();

		Device.await(() -> shadowOf(catalogue).peekNextStartedActivity() != null);
		// The archive is saved under the map's file name in the maps folder.
		assertTrue(Device.data("maps/opavsko.zip").isFile());
		SpravceDat manager = SpravceDatTest.open(shadowOf(catalogue).getNextStartedActivity());
		assertEquals("Verze map: 3", SpravceDatTest.text(manager, R.id.mapa_textview));
	}
}
