/*
 * Shows one point of interest whose id comes in the "poi" intent extra: onCreate loads the record,
 * builds the description and opening-hours text as HTML, and fills web, phone and e-mail pick
 * lists whose buttons appear only when their list has entries. A background thread reads the
 * numbered photos and a language-specific audio track from the data zip and writes the audio to
 * the cache directory. It then posts UI work that dismisses the progress dialog, adds the photos
 * and makes the window visible, and afterwards may start playback. Every database query is
 * bracketed by Poi.open() and Poi.close(). The player is stopped in onPause and released in
 * onDestroy.
 */
package cz.syvedor.pruvodce;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class PoiDisplay extends Activity implements View.OnClickListener {
	private Poi poi = null;
	public Window thisWindows;
	/**
	 * Filled by the loader thread and read only by the UI runnable that the thread posts after it
	 * has finished adding to the list.
	 */
	LinkedList<Bitmap> photoField = new LinkedList<Bitmap>();

	ImageView POIimage;

	private ProgressDialog mProgressDialog;
	private volatile boolean dataPrepaired;
	private Uri audio;
	private MediaPlayer player;
	/**
	 * Directory roots read from preferences; data_loc + "/poi_data/opavsko_data.zip" is the
	 * archive holding the photos and audio.
	 */
	static String loc,data_loc;
	Typeface type,type2;
	private Runnable viewPOI;
	LinearLayout.LayoutParams lp;
	int i=0;
	boolean isUnpacked;
	TextView POIname,POIdescription,POIopening;
	private Button postaButton;
	private Button webButton;
	private Button volatButton;
	private AlertDialog seznamMail;
	private AlertDialog seznamTel;
	private AlertDialog seznamWeb;
	SharedPreferences dataLocationPreference;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		dataLocationPreference = getSharedPreferences("DataLocationPreferrence", MODE_PRIVATE);
		loc=dataLocationPreference.getString("location",Environment.getExternalStorageDirectory()+"/mtp_data/maps");
		data_loc=dataLocationPreference.getString("data_location",Environment.getExternalStorageDirectory()+"/mtp_data");

		type= Typeface.createFromAsset(this.getAssets(), "fonts/verdana.ttf");
		type2= Typeface.createFromAsset(this.getAssets(), "fonts/verdanab.ttf");
		player=new MediaPlayer();
		requestWindowFeature(Window.FEATURE_NO_TITLE); 	//hide the title bar
		setContentView(R.layout.poidisplay);
		// Removes the previous screen's extracted track, so that a failed extraction leaves no
		// file and playback fails inside its catch rather than playing an old recording.
		File deleteFile = new File(getCacheDir(),"/audio.mp3");
		if(deleteFile.exists())
			deleteFile.delete();

		volatButton=(Button) findViewById(R.id.volatTlac);
		volatButton.setOnClickListener(this);
		// Each contact button stays hidden unless its list turns out non-empty.
		volatButton.setVisibility(View.GONE);
		volatButton.setTypeface(type);

		postaButton=(Button) findViewById(R.id.mailTlac);
		postaButton.setOnClickListener(this);
		postaButton.setVisibility(View.GONE);
		postaButton.setTypeface(type);

		webButton=(Button) findViewById(R.id.webButton);
		webButton.setOnClickListener(this);
		webButton.setVisibility(View.GONE);
		webButton.setTypeface(type);

		thisWindows=this.getWindow();

		TextView one=(TextView) findViewById(R.id.POIname);
		TextView two=(TextView) findViewById(R.id.POIdescription);

		one.setTypeface(type2);
		two.setTypeface(type);

		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams params=getWindow().getAttributes();
		params.width=display.getWidth();
		// The window starts fully transparent and becomes opaque only when the loader has added
		// the photos.
		params.alpha=0.0f;
		this.getWindow().setAttributes(params);

		// A missing extra gives id 0; a null result is only logged.
		int poiId = this.getIntent().getExtras().getInt("poi", 0);
		Poi.open();
		poi = Poi.getById(poiId);
		Poi.close();
		if (poi == null) {
			Log.d("ERROR", "Poi with that id doesnt exists.");
		}

		viewPOI = new Runnable(){
			Bitmap bmp;


			public void run(){

				SharedPreferences sharedMapPreference = getSharedPreferences("MapSetUpPreferrence", MODE_PRIVATE);
				String language=sharedMapPreference.getString("activeMap", "null");

				try{
					ZipFile zip = new ZipFile(data_loc+"/poi_data/"+"opavsko_data.zip");
					ByteArrayOutputStream output;
					Entry:
						for(int pocitadlo = -1;;){
							pocitadlo++;
							ZipEntry zipEntry= zip.getEntry("body/"+poi.event_id+"/pict"+(pocitadlo==0?"":pocitadlo)+".jpg");
							if(zipEntry!=null){
								InputStream input = zip.getInputStream(zipEntry);
								output = new ByteArrayOutputStream();
								byte[] buffer = new byte[1024];
								while (true) {
									int bytesRead = input.read(buffer);
									if (bytesRead == -1) break;
									output.write(buffer, 0, bytesRead);
								}
								byte[] blob = output.toByteArray();
								bmp=BitmapFactory.decodeByteArray(blob, 0, blob.length);
								photoField.add(bmp);
							}
							if(zipEntry==null){
								if(pocitadlo==0)
									continue Entry;
								else break;
							}
						}
					zip.close();
				}catch(Exception e){
					try{
						e.printStackTrace();
					}catch(Exception e2){
						e2.printStackTrace();
					}
				}

				////////////////////////////////
				try{
					ZipFile zip = new ZipFile(data_loc+"/poi_data/"+"opavsko_data.zip");
					ByteArrayOutputStream output;
					InputStream input;
					ZipEntry zipEntry= zip.getEntry
							("body/"+poi.event_id+"/"+"audio"+getActualLocaleSufix()+".mp3");
					input = zip.getInputStream(zipEntry);
					output = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					while (true) {
						int bytesRead = input.read(buffer);
						if (bytesRead == -1) break;
						output.write(buffer, 0, bytesRead);
					}
					byte[] blob = output.toByteArray();
					File file = new File(getCacheDir(),"audio.mp3");
					FileOutputStream fos = new FileOutputStream(file);
					fos.write(blob);
					fos.close();
					zip.close();
				}catch(Exception e){
					e.printStackTrace();
				}
				// Posted from the worker thread, so it runs after onCreate has returned and
				// mProgressDialog has been assigned.
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						mProgressDialog.dismiss();
						ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						for (Bitmap b: photoField) {
							if(b!=null){
								try{
									ImageView imv = new ImageView(getApplicationContext());
									imv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
									imv.setAdjustViewBounds(true);
									imv.setImageBitmap(b);
									imv.setPadding(0, 0, 0, 10);
									LinearLayout rl = (LinearLayout) findViewById(R.id.relativeLayout);
									rl.addView(imv,params);
								}catch (NullPointerException np){
									np.printStackTrace();
								}
							}
						}
						WindowManager.LayoutParams params2=getWindow().getAttributes();
						params2.alpha=1.0f;
						thisWindows.setAttributes(params2);
					}});
				try{
					SharedPreferences sharedPref = getSharedPreferences("SettingsPreference", MODE_PRIVATE);
					// Plays only when the "music" setting is on, which is the default, and the screen
					// has not been left meanwhile.
					if(sharedPref.getBoolean("music", true) && !isFinishing()){
						FileInputStream fis = new FileInputStream(getCacheDir()+"/audio.mp3");
						player.setDataSource(fis.getFD());
						fis.close();
						player.prepare();
						player.start();
					}

				}catch(Exception e){
				}
			}};
			// The thread is started before the text views are filled; the UI work it posts waits
			// for the main thread to be free.
			new Thread(null, viewPOI, "MagentoBackground").start();
			mProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.nacitase), //musi byt this protoze Dialog vyzaduje Context (a tak to uplne stejne funguje)
					getResources().getString(R.string.pockejteprosim), true);

			setTitle(null);

			POIname=(TextView)findViewById(R.id.POIname);
			POIname.setText(poi.title_cs);

			/////////////////////////////////////Vypis popisku
			StringBuilder popis = new StringBuilder();
			popis.append(""+poi.perex_cs);
			// The address block is added only when a street is given; postcode and city share one
			// line, e.g. "746 01 Opava".
			if (!poi.street.equals("")) {
				popis.append("<br /><br /><b>Adresa</b><br />");
				popis.append(poi.street);
				if (!poi.psc.equals("") || !poi.city_name.equals("")) {
					popis.append("<br />");
					popis.append(poi.psc);
					popis.append(" ");
					popis.append(poi.city_name);
				}
				if (!poi.address_note.equals("")) {
					popis.append("<br />");
					popis.append(poi.address_note);
				}
			}

			///////////////////////////////////////Vypis sezon
			Poi.open();
			StringBuilder popis2 = new StringBuilder();
			LinkedList<Season> seasons = Poi.getSeasons(poi.event_id);
			if (seasons.size() > 0) {
				popis2.append("<br /><br /><h5>"+getResources().getString(R.string.oteviraci_doba)+"</h5>");

				for (Season season : seasons) {
					// Date months are zero-based, hence +1: a season from 1 April to 30 September
					// prints "1.4. ... 30.9.".
					popis2.append("<b>\t" + getResources().getString(R.string.od)  + " " + season.from.getDate() + "."
							+ (season.from.getMonth() + 1) + ". " + getResources().getString(R.string.do_m) + " " + season.to.getDate() + "."
							+ (season.to.getMonth() + 1) + ".</b>" + "<br />");
					for (OpeningHour oh : season.openingHours) {
						// A stored 9:05 start prints as "8:05", with the hour passed through
						// correctHours and the minutes through correctMinutes.
						String oph="\t\t" + Poi.getDayShortName(oh.day) + " " + correctHours(oh.from.getHours()) + ":"
								+ correctMinutes(oh.from.getMinutes()) + " - " + correctHours(oh.to.getHours()) + ":"
								+ correctMinutes(oh.to.getMinutes()) + "<br />";

						popis2.append(oph);
					}
					// A season without opening hours shows the "closed" string instead.
					if (season.openingHours.isEmpty()) {
						popis2.append("\t\t" + getResources().getString(R.string.zavreno));
					}
					popis2.append("");
					if (!season.note.equals(""))
						popis2.append("<br />\t\t" + season.note + "<br /><br />");
					else
						popis2.append("<br /><br />");
				}
			}
			Poi.close();

			///////////////////////////////////////webova dialog
			Poi.open();
			final LinkedList<WebAddress> web = Poi.getWebAddress(poi.event_id);
			// The array is sized from the list, so an empty list gives an empty dialog whose
			// button stays hidden.
			final CharSequence[] weby = new CharSequence[web.size()];
			int j=0;
			if (web.size() > 0) {
				webButton.setVisibility(View.VISIBLE);

				for(WebAddress wa : web){
					weby[j++]=wa.getWebAddress();
				}
			}
			Poi.close();
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			builder2.setTitle(getResources().getString(R.string.vyberstranku));
			builder2.setItems(weby, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					String address=(String)weby[item];
					Intent intent = new Intent(Intent.ACTION_VIEW); 
					if(!(address.startsWith("http://")||address.startsWith("https://"))){
						address="http://"+address;
					}
					intent.setData(Uri.parse(address));
					startActivity(intent);
				}
			});
			seznamWeb= builder2.create();
			seznamWeb.setOwnerActivity(this);


			///////////////////////////////////////telefonicky kontakt
			Poi.open();
			final LinkedList<Kontakt> telefony = Poi.getPhoneNumbers(poi.event_id);
			final CharSequence[] numbers = new CharSequence[telefony.size()];
			int i=0;
			if (telefony.size() > 0) {
				volatButton.setVisibility(View.VISIBLE);
				for (Kontakt tel : telefony) {
					if(tel.getPopis().equals(""))
						tel.setPopis("tel. "+(i+1));
					String number=(tel.getPopis()+": "+tel.getKontakt());
					numbers[i++]=number;
				}
			}
			Poi.close();
			AlertDialog.Builder builder4 = new AlertDialog.Builder(this);
			builder4.setTitle(getResources().getString(R.string.vybercislo));
			builder4.setItems(numbers, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					// Each item has the form "label: number"; cutting two characters past the
					// first colon leaves the number, e.g. "tel. 1: 553123456" gives "553123456".
					String number=(String)numbers[item];
					int index=number.indexOf(":");
					number=number.substring(index+2);
					Intent intent = new Intent(Intent.ACTION_CALL); 
					// ACTION_CALL dials immediately rather than just opening the dialer.
					intent.setData(Uri.fromParts("tel", number, null));  
					startActivity(intent);
				}
			});
			seznamTel= builder4.create();
			seznamTel.setOwnerActivity(this);

			///////////////////////////////////////e-mail dialog
			Poi.open();
			final LinkedList<Kontakt> maily = Poi.getEmails(poi.event_id);
			final CharSequence[] emaily = new CharSequence[maily.size()];
			int i1=0;
			if (maily.size() > 0) {
				postaButton.setVisibility(View.VISIBLE);
				for (Kontakt mail : maily) {
					if(mail.getPopis().equals(""))
						mail.setPopis("e-mail "+(i1+1));
					String mejl=(mail.getPopis()+": "+mail.getKontakt());
					emaily[i1++]=mejl;
				}
			}
			Poi.close();
			AlertDialog.Builder builderMail = new AlertDialog.Builder(this);
			builderMail.setTitle(getResources().getString(R.string.vyberemail));
			builderMail.setItems(emaily, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					String mejl=(String)emaily[item];
					int index=mejl.indexOf(":");
					// Same "label: address" split as for phone numbers, leaving only the address.
					mejl=mejl.substring(index+2);
					Intent mailClient = new Intent(Intent.ACTION_VIEW);
					// Targets the Gmail compose activity directly by package and class name.
					mailClient.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
					mailClient.putExtra(Intent.EXTRA_EMAIL, new String[] {mejl});
					startActivity(mailClient);
				}
			});
			seznamMail= builderMail.create();
			seznamMail.setOwnerActivity(this);

			if(postaButton.getVisibility()==View.VISIBLE&&volatButton.getVisibility()==View.INVISIBLE){
				volatButton.setVisibility(View.GONE);
			}

			POIdescription=(TextView)findViewById(R.id.POIdescription);
			POIdescription.setText(Html.fromHtml(popis.toString()));

			POIopening=(TextView)findViewById(R.id.POIopening);
			POIopening.setText(Html.fromHtml(popis2.toString()));
	}

	/**
	 * Pads a single-digit value with a leading zero: 5 gives "05", 30 stays "30".
	 */
	public String correctMinutes(int minutes){
		String min=minutes+"";
		String min2;
		int pocet=min.length();
		if(pocet==1){
			min2="0"+min;
		}else{
			min2=minutes+"";
		}
		return min2;
	}

	/**
	 * Positive hours are lowered by one, e.g. 9 gives 8, and 0 (a stored 23:xx read back in the
	 * phone's time zone) gives 23.
	 */
	public int correctHours(int hours){
		int hou=23;
		if(hours>0){
			hou=hours-1;
		}
		return hou;
	}

	@Override
	protected void onPause() {
		super.onPause();
		try{
			// Stopping a player that was never prepared throws IllegalStateException, which is
			// ignored here.
			player.stop();
		}catch(NullPointerException np){

		}catch(IllegalStateException ise){

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		player.release();
	}

	/**
	 * Maps the default locale to one of four suffixes: "cs_CZ" gives "_cs", "de", "pl" likewise,
	 * and any other locale, e.g. "fr_FR", gives "_en".
	 */
	public static String getActualLocaleSufix(){
		Locale locale = Locale.getDefault();
		String setLocSuf,setLoc;
		if(locale.toString().startsWith("cs")){
			setLoc="cs";
		}else if(locale.toString().startsWith("de")){
			setLoc="de";
		}else if(locale.toString().startsWith("pl")){
			setLoc="pl";
		}else{
			setLoc="en";
		}
		setLocSuf="_"+setLoc;

		return setLocSuf;

	}

	@Override
	public void onClick(View v) {
		// Each button opens the dialog built for it in onCreate; the phone and e-mail buttons are
		// visible only when their lists are non-empty.
		switch (v.getId()) {
		case R.id.volatTlac:
			seznamTel.show();
			break;
		case R.id.mailTlac:
			seznamMail.show();
			break;
		case R.id.webButton:
			seznamWeb.show();
			break;
		}

	}
}
