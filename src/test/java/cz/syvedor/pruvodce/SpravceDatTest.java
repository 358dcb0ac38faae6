/*
 * Tests the data manager SpravceDat, which compares installed data and map versions with the
 * server's version_check.xml and downloads newer zips. Served files live under Device.WEB, laid
 * out by host and path beneath SERVER, and are written by Device.put and Device.zip before the
 * manager opens. open waits until the map version text is filled in. update clicks an update
 * button, confirms the dialog, waits for a started activity, checks that the manager is finishing,
 * and reopens it from that intent, so later assertions see the state after installation. The cases
 * cover a data update, a map update, dropped downloads, equal versions and short storage.
 */
package cz.syvedor.pruvodce;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SpravceDatTest {

	/**
	 * Every served path begins with this host and folder.
	 */
	static final String SERVER = "mobile.pruvodce.example/opavsko/";

	private main start;

	@Before
	public void freshAppAndServer() throws Exception {
		Device.prepare();
		start = Device.start();
		Device.web();
		// Four GB are free before each test; the storage test changes this per case.
		Device.freeSpace(4);
	}

	static void versions(String data, String map) throws Exception {
		// For example, versions("2.5", "1") advertises data 2.5 and map 1.
		Device.put(SERVER + "xml/version_check.xml", "<versions>\n<data_version>" + data
				+ "</data_version>\n<map_version>" + map + "</map_version>\n</versions>");
	}

	static byte[] mapZip(String version) throws Exception {
		File zip = new File(Device.WEB, "map.zip");
		// The zip keeps its version in a_info/info.xml under <verze> and adds one tile, so the
		// installed map can report its version afterwards.
		Device.zip(zip, "a_info/info.xml", "<info>\n<verze>" + version + "</verze>\n</info>", "Mapnik/12/2251/1387.png", Device.png());
		return Files.readAllBytes(zip.toPath());
	}

	/** Opens the data manager from an intent and waits until it shows the installed versions. */
	static SpravceDat open(Intent intent) {
		SpravceDat manager = Robolectric.buildActivity(SpravceDat.class, intent).setup().get();
		Device.await(() -> text(manager, R.id.mapa_textview).length() > 0);
		return manager;
	}

	static String text(SpravceDat manager, int id) {
		return ((TextView) manager.findViewById(id)).getText().toString();
	}

	/** Clicks an update button, confirms, and waits for the download to reopen the manager. */
	static SpravceDat update(SpravceDat manager, int button) {
		manager.findViewById(button).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Peek rather than get, so the intent stays queued for the getNextStartedActivity call
		// below.
		Device.await(() -> shadowOf(manager).peekNextStartedActivity() != null);
		assertTrue(manager.isFinishing());
		return open(shadowOf(manager).getNextStartedActivity());
	}

	private SpravceDat openFromMapa() {
		start.findViewById(R.id.ButtonMapa).performClick();
		return open(shadowOf(start).getNextStartedActivity());
	}

	@Test
	public void newerDataIsDownloadedAndInstalled() throws Exception {
		Device.pois();
		File pois = new File(Device.WEB, "poi.db");
		Files.copy(new File(Device.DB).toPath(), pois.toPath());
		// The test POI database moves to the server's poi.db and the device copy is reset from the
		// bundled assets. After that, the title Zámek can only come from the downloaded zip.
		Files.copy(new File("src/main/assets/poi.db").toPath(), new File(Device.DB).toPath(), StandardCopyOption.REPLACE_EXISTING);
		versions("2.5", "1");
		File zip = new File(Device.WEB, SERVER + "data/opavsko_data.zip");
		Device.zip(zip, "a_info/info.xml", "<info>\n<nazev>Opavsko</nazev>\n<verze>2.5</verze>\n<center_lat>49.94</center_lat>\n"
				+ "<center_long>17.9</center_long>\n</info>", "a_info/poi.db", Files.readAllBytes(pois.toPath()),
				"kategorieMID/9/vypis/hrad.png", Device.png());

		SpravceDat manager = openFromMapa();
		assertEquals(manager.getString(R.string.aktualizujte_data), text(manager, R.id.poi_textview));
		assertEquals(manager.getString(R.string.aktualizujte_mapy), text(manager, R.id.mapa_textview));
		// Before any map has been installed, activeMap holds the string "null".
		assertEquals("null", manager.getSharedPreferences("MapSetUpPreferrence", 0).getString("activeMap", ""));

		manager = update(manager, R.id.aktualizace_poi_a_dat);
		assertEquals("Verze dat: 2.5", text(manager, R.id.poi_textview));
		// The icon kategorieMID/9/vypis/hrad.png is installed as poi_category/9.png, and
		// center_lat 49.94 from info.xml ends up in centerPreference.
		assertTrue(Device.data("poi_category/9.png").isFile());
		assertEquals(49.94f, manager.getSharedPreferences("centerPreference", 0).getFloat("center_lat", 0), 0.0001);
		Poi.open();
		assertEquals("Zámek", Poi.getById(1).title_cs);
		Poi.close();
	}

	@Test
	public void newerMapIsDownloadedAndMapaThenOpensTheMap() throws Exception {
		versions("1", "3");
		Device.put(SERVER + "mapy/opavsko.zip", mapZip("3"));
		SpravceDat manager = update(openFromMapa(), R.id.aktualizace_map);
		assertEquals("Verze map: 3", text(manager, R.id.mapa_textview));
		assertTrue(Device.data("maps/opavsko.zip").isFile());

		start.findViewById(R.id.ButtonMapa).performClick();
		// Once the map is installed, the start screen's map button opens mapa itself instead of
		// the data manager.
		assertEquals(mapa.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aDownloadThatDropsHalfwayInstallsNothing() throws Exception {
		versions("2", "3");
		Device.put(SERVER + "mapy/opavsko.zip", mapZip("3"));
		Device.zip(new File(Device.WEB, SERVER + "data/opavsko_data.zip"), "a_info/info.xml", "<info>\n<verze>2</verze>\n</info>");
		// Every zip transfer is cut halfway. Neither zip may remain, and both texts must still ask
		// for an update.
		Device.dropZipsHalfway();
		SpravceDat manager = update(openFromMapa(), R.id.aktualizace_map);
		assertFalse(Device.data("maps/opavsko.zip").exists());
		assertEquals(manager.getString(R.string.aktualizujte_mapy), text(manager, R.id.mapa_textview));
		manager = update(manager, R.id.aktualizace_poi_a_dat);
		assertFalse(Device.data("poi_data/opavsko_data.zip").exists());
		assertEquals(manager.getString(R.string.aktualizujte_data), text(manager, R.id.poi_textview));
	}

	@Test
	public void anEqualVersionIsNoUpdateAndTheChecksLeaveTheUiThreadFree() throws Exception {
		Device.zip(Device.data("maps/opavsko.zip"), "a_info/info.xml", "<info>\n<verze>3</verze>\n</info>");
		// The server's map version 3 equals the installed zip, and the data version is 0. Neither
		// button is expected to find an update.
		versions("0", "3");
		ProxySelector web = ProxySelector.getDefault();
		List<Boolean> onUiThread = new CopyOnWriteArrayList<Boolean>();
		// URL connections consult the default ProxySelector on the thread that opens them, so each
		// entry records whether a request ran on the main looper.
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				onUiThread.add(Looper.myLooper() == Looper.getMainLooper());
				return web.select(uri);
			}

			public void connectFailed(URI uri, SocketAddress address, IOException e) {
				web.connectFailed(uri, address, e);
			}
		});
		try {
			SpravceDat manager = openFromMapa();
			assertEquals("Verze map: 3", text(manager, R.id.mapa_textview));
			for (int button : new int[] {R.id.aktualizace_map, R.id.aktualizace_poi_a_dat}) {
				ShadowToast.reset();
				manager.findViewById(button).performClick();
				((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				Device.await(() -> manager.getString(R.string.zadne_aktualizace).equals(ShadowToast.getTextOfLatestToast()));
			}
			assertNull(shadowOf(manager).getNextStartedActivity());
			// Exactly two lookups are recorded, and both ran off the main looper.
			assertEquals(List.of(false, false), onUiThread);
		} finally {
			// Restored in finally so that later tests in the same JVM use the normal selector.
			ProxySelector.setDefault(web);
		}
	}

	@Test
	public void shortStorageWarnsAndItsButtonClosesTheManager() {
		// free GB, installed data and map versions, the space the warning asks for
		Object[][] cases = {{0.7, null, null, "950 MB"}, {0.5, null, "3", "800 MB"}, {0.1, "2", null, "150 MB"}};
		for (Object[] c : cases) {
			Device.freeSpace((Double) c[0]);
			start.getSharedPreferences("dataVersionPreference", 0).edit().putString("opavsko_data", (String) c[1]).commit();
			start.getSharedPreferences("mapVersionPreference", 0).edit().putString("opavsko_mapy", (String) c[2]).commit();
			SpravceDat manager = Robolectric.buildActivity(SpravceDat.class).setup().get();
			AlertDialog warning = (AlertDialog) ShadowDialog.getShownDialogs().stream()
					.filter(d -> d instanceof AlertDialog && !(d instanceof android.app.ProgressDialog)).reduce((x, y) -> y).get();
			assertEquals(manager.getString(R.string.notEnoughMemory) + " " + c[3], shadowOf(warning).getMessage().toString());
			warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Device.await(manager::isFinishing);
			// Reset so that the next case searches only its own dialogs.
			ShadowDialog.reset();
		}
	}
}
