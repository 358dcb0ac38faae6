package cz.syvedor.pruvodce;

import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import server.ContentServer;

/**
 * The device's part in the tests, and the data they share: the app's databases folder with no
 * poi.db yet, a mounted external storage that stays in one place for the whole run (osmdroid reads
 * its maps folder once per process), a Czech phone in Prague's time zone.
 */
final class Device {

	static final String DB = "/data/data/cz.syvedor.pruvodce/databases/poi.db";
	static final File STORAGE = new File(System.getProperty("java.io.tmpdir"), "pruvodce-sdcard");
	static final File WEB = new File(System.getProperty("java.io.tmpdir"), "pruvodce-web");
	private static ContentServer server;

	static void prepare() {
		File db = new File(DB);
		db.getParentFile().mkdirs();
		db.delete();
		delete(STORAGE);
		STORAGE.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Locale.setDefault(new Locale("cs", "CZ"));
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Prague"));
	}

	static main start() {
		return Robolectric.buildActivity(main.class).setup().get();
	}

	static File data(String path) {
		return new File(STORAGE, "mtp_data/" + path);
	}

	/**
	 * Fills poi.db: tourist categories 9 (on by default) and 50 (off by default) under parent 2,
	 * Zámek (9) and Muzeum (50) in Opava's centre, Kostel (9) 20 m from Zámek, Rozhledna (9) far
	 * away; Zámek has a season with opening hours (one day closing at 23:30) and all three kinds of contacts.
	 */
	static void pois() {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(DB, null, 0);
		db.execSQL("INSERT INTO categories VALUES (2, 0, 'Turistika', 'Tourism', '', ''), (9, 2, 'Hrady', 'Castles', '', ''),"
				+ " (50, 2, 'Muzea', 'Museums', '', '')");
		poi(db, 1, 9, "Zámek", 49.938, 17.902);
		poi(db, 2, 50, "Muzeum", 49.939, 17.903);
		poi(db, 3, 9, "Kostel", 49.93818, 17.902);
		poi(db, 4, 9, "Rozhledna", 50.2, 18.2);
		db.execSQL("INSERT INTO seasons VALUES (7, 1, 1711922400, 1727647200, 'Jen léto', '', '', '')");
		db.execSQL("INSERT INTO opening_hours VALUES (7, 1, 9 * 3600, 17 * 3600 + 30 * 60), (7, 5, 20 * 3600, 23 * 3600 + 30 * 60)");
		db.execSQL("INSERT INTO contacts VALUES (1, 1, '553 123 456', '', '', '', ''), (1, 2, '603 111 222', 'Pokladna', '', '', ''),"
				+ " (1, 4, 'zamek@opava.example', '', '', '', ''), (1, 5, 'zamek.opava.example', '', '', '', '')");
		db.close();
	}

	private static void poi(SQLiteDatabase db, int id, int cat, String title, double lat, double lon) {
		ContentValues v = new ContentValues();
		v.put("event_id", id);
		v.put("cat_id", cat);
		v.put("title_cs", title);
		v.put("perex_cs", "Popis " + title);
		v.put("street", id == 1 ? "Masarykova 1" : "");
		v.put("city_name", "Opava");
		v.put("psc", "746 01");
		v.put("address_note", "");
		v.put("gps_lat", lat);
		v.put("gps_long", lon);
		db.insert("poi", null, v);
	}

	/** Writes a zip of the given entries: name, then its bytes. */
	static void zip(File file, Object... entries) throws IOException {
		file.getParentFile().mkdirs();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			for (int i = 0; i < entries.length; i += 2) {
				out.putNextEntry(new ZipEntry((String) entries[i]));
				out.write(entries[i + 1] instanceof String ? ((String) entries[i + 1]).getBytes("UTF-8") : (byte[]) entries[i + 1]);
			}
		}
	}

	/** A small real PNG. */
	static byte[] png() throws IOException {
		return Files.readAllBytes(new File("src/main/res/drawable/plus.png").toPath());
	}

	/** Tells StatFs how many GB the storage has free. */
	static void freeSpace(double gigabytes) {
		int blocks = (int) (gigabytes * 1024 * 1024 * 1024 / 4096);
		ShadowStatFs.registerStats(STORAGE, blocks, blocks, blocks);
	}

	/**
	 * Starts the content server stand-in over an empty WEB folder and points the app's addresses
	 * at it through the JVM's proxy settings.
	 */
	static void web() throws IOException {
		delete(WEB);
		WEB.mkdirs();
		if (server == null) server = new ContentServer(WEB, 0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	/**
	 * Points the app's addresses at a server that serves the WEB folder as the stand-in does, but
	 * drops the connection halfway through each zip, as a network that fails mid-download.
	 */
	static void dropZipsHalfway() throws IOException {
		ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread server = new Thread(() -> {
			while (true) try (Socket s = socket.accept()) {
				BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream()));
				URI uri = URI.create(request.readLine().split(" ")[1]);
				while (!request.readLine().isEmpty());
				byte[] body = Files.readAllBytes(new File(WEB, uri.getHost() + uri.getPath()).toPath());
				boolean drop = uri.getPath().endsWith(".zip");
				OutputStream out = s.getOutputStream();
				out.write(("HTTP/1.1 200 OK\r\nConnection: close\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes());
				out.write(body, 0, drop ? body.length / 2 : body.length);
				out.flush();
				Thread.sleep(100);
				if (drop) s.setSoLinger(true, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		server.setDaemon(true);
		server.start();
		System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
	}

	/** Puts a file on the web: its address without http://, then its text or bytes. */
	static void put(String address, Object content) throws IOException {
		File file = new File(WEB, address);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content instanceof String ? ((String) content).getBytes("UTF-8") : (byte[]) content);
	}

	/** Runs the main looper until the condition holds, while the app's threads work. */
	static void await(BooleanSupplier condition) {
		for (int i = 0; i < 500; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
		fail("timed out");
	}

	static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) for (File c : children) delete(c);
		f.delete();
	}
}
