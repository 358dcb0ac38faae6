package cz.syvedor.pruvodce;

import java.io.File;

/** The device's part in the tests: the app's own databases folder, with no poi.db yet. */
final class Device {

	static final String DB = "/data/data/cz.syvedor.pruvodce/databases/poi.db";

	static void prepare() {
		File db = new File(DB);
		db.getParentFile().mkdirs();
		db.delete();
	}
}
