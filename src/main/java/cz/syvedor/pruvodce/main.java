/*
 * Start-up screen of the app: on creation it picks where map and data files live on external
 * storage and saves that choice. It also copies the bundled POI database out of assets when
 * needed, restores the saved music volume, seeds default POI selections, creates the data folder
 * and wires five menu buttons. The chosen paths go into static fields (OSMDROID_PATH,
 * TILE_PATH_BASE, loc, data_loc), and createDataDirectory reads data_loc, so onCreate must set
 * them before calling it. Both exit routes save the current music volume that onCreate restores
 * next time and clear static state held by ActionsActivity and ActionShowActivity.
 */
package cz.syvedor.pruvodce;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public class main extends Activity implements View.OnClickListener, LocationListener{

	private static final String TAG="test";
	public static Map<String, ?> idsMap = null;
	Context context;
	private LocationManager manager;
	Typeface type,type2; 
	public final static String DB_NAME = "poi.db";
	/**
	 * Absolute path of the app's private database folder; createNewDatabase opens the POI file
	 * here and writes it here directly.
	 */
	private static final String DB_PATH = "/data/data/cz.syvedor.pruvodce/databases/";
	SQLiteDatabase db;
	SharedPreferences mapPreference;
	public static File OSMDROID_PATH;
	SharedPreferences dataLocationPreference;
	static String loc;
	public static File TILE_PATH_BASE;
	String locationHelper;
	public static String MTP_DATA_PATH;
	static String data_loc;

	String storageLoc,storageLocSubstring;
	private SharedPreferences.Editor editor;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// nastaveni a kontrola ulozistka

		mapPreference = getSharedPreferences("MapSetUpPreferrence", MODE_PRIVATE);
		dataLocationPreference = getSharedPreferences("DataLocationPreferrence", MODE_PRIVATE);

		// "nic" is the default that means no location has been saved yet, so storage is probed
		// only then; later runs reuse the stored path.
		locationHelper = dataLocationPreference.getString("location", "nic");
		if(locationHelper.equals("nic")){

			storageLoc = Environment.getExternalStorageDirectory()+"";
			// Strips the last path segment to get the parent of primary external storage, e.g.
			// /storage/sdcard0 gives /storage, so that a sibling extSdCard folder can be checked.
			storageLocSubstring = storageLoc.substring(0, storageLoc.lastIndexOf("/"));

			File extSdDir = new File(storageLocSubstring+"/extSdCard");

			if (extSdDir.exists() && extSdDir.isDirectory())
			{
				OSMDROID_PATH = new File(storageLocSubstring+"/extSdCard", "mtp_data/maps");
				// In each branch both keys are written together, so location (the maps folder) and
				// data_location (its parent mtp_data) point into the same tree.
				dataLocationPreference.edit().putString("location", storageLocSubstring+"/extSdCard/mtp_data/maps").commit();
				dataLocationPreference.edit().putString("data_location", storageLocSubstring+"/extSdCard/mtp_data").commit();
			}
			else {

				// Second probe is an external_sd folder inside primary storage; if neither folder
				// exists, mtp_data goes directly under primary storage.
				extSdDir = new File(Environment.getExternalStorageDirectory()+"/external_sd");
				if (extSdDir.exists() && extSdDir.isDirectory())
				{
					OSMDROID_PATH = new File(Environment.getExternalStorageDirectory(), "external_sd/mtp_data/maps");
					dataLocationPreference.edit().putString("location", Environment.getExternalStorageDirectory()+"/external_sd/mtp_data/maps").commit();
					dataLocationPreference.edit().putString("data_location", Environment.getExternalStorageDirectory()+"/external_sd/mtp_data").commit();
				}
				else{OSMDROID_PATH = new File(Environment.getExternalStorageDirectory(), "mtp_data/maps");
				dataLocationPreference.edit().putString("location", Environment.getExternalStorageDirectory()+"/mtp_data/maps").commit();
				dataLocationPreference.edit().putString("data_location", Environment.getExternalStorageDirectory()+"/mtp_data").commit();
				}
			}


		}
		else{ OSMDROID_PATH = new File(dataLocationPreference.getString("location", Environment.getExternalStorageDirectory()+"/mtp_data/maps"));

		}

		// Map tiles live in a tiles subfolder of the maps folder.
		TILE_PATH_BASE = new File(OSMDROID_PATH , "tiles");


		// Read back from preferences so that loc and data_loc match what was just stored or saved
		// on an earlier run; the defaults apply only if a key is absent.
		loc = dataLocationPreference.getString("location", Environment.getExternalStorageDirectory()+"/mtp_data/maps");
		data_loc = dataLocationPreference.getString("data_location", Environment.getExternalStorageDirectory()+"/mtp_data");

		type = Typeface.createFromAsset(getAssets(), "fonts/verdana.ttf");
		type2 = Typeface.createFromAsset(getAssets(), "fonts/verdanab.ttf");

		// kopije databaze z assets do aplikace jako .db

		createNewDatabase();
		// Hardware volume keys on this screen then change the music stream, the same stream whose
		// level is restored below and saved on exit.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		SharedPreferences settingsPref = getSharedPreferences("SettingsPreference", MODE_PRIVATE);
		editor = settingsPref.edit();
		AudioManager audio = (AudioManager) getSystemService( Context.AUDIO_SERVICE );
		// Restores the volume saved at the last exit; with no saved value the stream is set to its
		// maximum.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC,settingsPref.getInt("volume",audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)), 0);

		SharedPreferences poiPref = getSharedPreferences("POISelectionPreference", MODE_PRIVATE);
		// Key "9" shows that the defaults were already written; when it is absent, POI ids 9 to 38
		// and eight further ids are all switched on.
		if(!poiPref.contains("9")){
			for(int p=9; p<39; p++){
				poiPref.edit().putBoolean(p+"", true).commit();
			}
			poiPref.edit().putBoolean(82+"", true).commit();
			poiPref.edit().putBoolean(83+"", true).commit();
			poiPref.edit().putBoolean(86+"", true).commit();
			poiPref.edit().putBoolean(90+"", true).commit();
			poiPref.edit().putBoolean(91+"", true).commit();
			poiPref.edit().putBoolean(92+"", true).commit();
			poiPref.edit().putBoolean(97+"", true).commit();
			poiPref.edit().putBoolean(98+"", true).commit();

		}

		// Must run after data_loc is set above, because it builds the folder from that path.
		createDataDirectory();

		// tlacitka
		View mapa_button = findViewById(R.id.ButtonMapa);
		mapa_button.setOnClickListener(this);
		View akce_button = findViewById(R.id.ButtonAkce);
		akce_button.setOnClickListener(this);
		View nastaveni_button = findViewById(R.id.ButtonNastaveni);
		nastaveni_button.setOnClickListener(this);
		View about_button = findViewById(R.id.ButtonAbout);
		about_button.setOnClickListener(this);
		View exit_button = findViewById(R.id.ButtonExit);
		exit_button.setOnClickListener(this);

		// The same views are looked up again as Button so that the regular font loaded into type
		// can be applied.
		Button mapaBtn = (Button) findViewById(R.id.ButtonMapa);
		mapaBtn.setTypeface(type);
		Button akceBtn = (Button) findViewById(R.id.ButtonAkce);
		akceBtn.setTypeface(type);
		Button nastaveniBtn = (Button) findViewById(R.id.ButtonNastaveni);
		nastaveniBtn.setTypeface(type);
		Button aboutBtn = (Button) findViewById(R.id.ButtonAbout);
		aboutBtn.setTypeface(type);
		Button exitBtn = (Button) findViewById(R.id.ButtonExit);
		exitBtn.setTypeface(type);
		// overeni zapnuti GPS
		manager=(LocationManager)getSystemService(Context.LOCATION_SERVICE);

		// If the GPS provider is off, the user is offered the system location settings screen.
		if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER )){
			alertMessageNoGps();

		}

	}

	@Override
	public void onClick(View v) {

		switch(v.getId()){
		case R.id.ButtonMapa:
			// While no active map is stored (the string "null" is the default), the user is sent
			// to SpravceDat, tagged with source "main", instead of to the map.
			if(mapPreference.getString("activeMap", "null").equals("null")){
				Intent intent = new Intent(this, SpravceDat.class);
				intent.putExtra("source", "main");
				startActivity(intent);
			}
			else{
				Intent intent2 = new Intent(this, mapa.class);
				startActivity(intent2);
			}
			break;
		case R.id.ButtonAkce:
			Intent intent2 = new Intent(this, ActionsActivity.class);
			startActivity(intent2);
			break;
		case R.id.ButtonNastaveni:
			Intent intent4 = new Intent(this, nastaveni.class);
			startActivity(intent4);
			break;
		case R.id.ButtonAbout:
			Intent intent5 = new Intent(this, about.class);
			startActivity(intent5);
			break;
		case R.id.ButtonExit:
			// Saves the current music volume for the next onCreate and resets the static state in
			// ActionsActivity and ActionShowActivity before closing, matching the confirmed Back
			// dialog.
			SharedPreferences settingsPref = getSharedPreferences("SettingsPreference", MODE_PRIVATE);
			AudioManager audioManager = (AudioManager) getSystemService( Context.AUDIO_SERVICE );
			settingsPref.edit().putInt("volume", audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)).commit();
			ActionsActivity.showed=false;
			ActionShowActivity.actionsTexts=null;
			finish(); 
			break;
		case R.id.ButtonSpravce:
			Intent intent = new Intent(this, SpravceDat.class);
			startActivity(intent);
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			exitWhenArrow();
			break;
		}
		// Only Back is consumed here; the other keys, such as volume, get the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Back asks for confirmation; Yes does the same volume save and static reset as the Exit
	 * button, and No only dismisses the dialog.
	 */
	private void exitWhenArrow(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(this.getResources().getString(R.string.opravdu_ukoncit))
		.setPositiveButton(this.getResources().getString(R.string.ano), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				ActionsActivity.showed=false;
				ActionShowActivity.actionsTexts=null;
				SharedPreferences settingsPref = getSharedPreferences("SettingsPreference", MODE_PRIVATE);
				AudioManager audioManager = (AudioManager) getSystemService( Context.AUDIO_SERVICE );
				settingsPref.edit().putInt("volume", audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)).commit();
				main.this.finish();
			}
		})
		.setNegativeButton(this.getResources().getString(R.string.ne), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}



	private void alertMessageNoGps() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancellable, so the user must answer; Yes opens the system location source settings.
		builder.setMessage(this.getResources().getString(R.string.GPS_vypnuta))
		.setCancelable(false)
		.setPositiveButton(this.getResources().getString(R.string.ano), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(myIntent);
			}
		})
		.setNegativeButton(this.getResources().getString(R.string.ne), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * The LocationListener callbacks are empty, so location events cause no action on this screen.
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}






	/**
	 * Vytvoření databáze POI v adresáři aplikace
	 */

	public void createNewDatabase()
	{
		// Opening read-only doubles as an existence check: a missing or unreadable file throws and
		// starts the copy from assets.
		try {
			db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			// Creating and closing an empty database first makes sure the databases folder exists
			// before the raw copy overwrites the file.
			openOrCreateDatabase(DB_NAME, SQLiteDatabase.CREATE_IF_NECESSARY,null).close();    		
			try {        
				InputStream myInput = getApplicationContext().getAssets().open(DB_NAME);
				OutputStream myOutput = new FileOutputStream(DB_PATH + DB_NAME);

				byte[] buffer = new byte[1024];
				int length;
				// Copies in 1 KB chunks until read reports the end of the stream.
				while ((length = myInput.read(buffer))>0){
					myOutput.write(buffer, 0, length);
				}

				//Close the streams
				myOutput.flush();
				myOutput.close();
				myInput.close();

				// Reopening checks that the copied file is a readable database; a failure here
				// also lands in the catch below.
				db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READONLY);

			} catch (Exception copyError) {
				// On any copy failure the partial database is deleted, so the next start tries the
				// copy again, and the activity closes after a toast.
				getApplicationContext().deleteDatabase(DB_NAME);
				copyError.printStackTrace();
				Toast.makeText(getApplicationContext(), "Nepodařilo se nainstalovat aplikaci", Toast.LENGTH_LONG).show();
				finish();
			}
		}
		finally {
			// The handle is only used to test for or create the file, so it is closed in every
			// case; db stays null if no open succeeded.
			if (db != null) {
				db.close();
			}
		}
	}

	void createDataDirectory(){
		//data directory

		File data_directory = new File(data_loc, "/");
		// mkdirs also builds any missing parent folders.
		if (!data_directory.exists()) {
			// have the object build the directory structure, if needed.
			data_directory.mkdirs();
		}
		File hereSave = new File(data_loc,"/readme.txt");
		// The readme is written only when no file of that name exists; write errors are printed
		// and otherwise ignored.
		if(!hereSave.isFile()){

			try{
				FileWriter readmeWriter = new FileWriter(data_loc+"/readme.txt");
				readmeWriter.write("Do této složky patří ZIP soubory s daty --- \n\nTen folder zawiera pliki ZIP z danymi --- \n\nThis folder includes ZIP files with data --- \n\nDieser Ordner enthält ZIP-Dateien mit Daten");
				readmeWriter.flush();
				readmeWriter.close();
			}
			catch(Exception e){e.printStackTrace();}
		}

	}

}
