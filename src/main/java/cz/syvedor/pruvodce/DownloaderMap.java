/*
 * Lists the maps offered by a remote XML catalogue and lets the user download one. onCreate starts
 * a background thread that fetches the catalogue and parses it into desiredMapObject entries, then
 * posts returnRes to the UI thread to fill the adapter and close the loading spinner. Tapping a
 * row opens a detail dialog. Its download button prepares the shared SpravceDat progress dialog,
 * preferences and folder, then starts a DownloadMapTask with that map's map_dl address, and the
 * task's result finishes this activity and opens SpravceDat.
 */
package cz.syvedor.pruvodce;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class DownloaderMap extends ListActivity {
	private ProgressDialog loadingDialog = null;
	String destXML = "http://downloads.example/xml/available_maps.xml";
	/**
	 * Once a download starts, this holds the same dialog instance as SpravceDat.mProgressDialog.
	 */
	static ProgressDialog mProgressDialog; 
	private ArrayList<desiredMapObject> myMaps;
	private downloadMapsAdapter dm_adapter; 
	XmlPullParser xpp;
	desiredMapObject actual;
	private ArrayList<desiredMapObject> dmo = null;
	public static boolean newDownloadedMap = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.downloader);
		dmo = new ArrayList<desiredMapObject>();
		// The adapter keeps this first list. showAvailableMaps later points dmo at a new list, so
		// entries reach the screen only through returnRes copying them in with add().
		this.dm_adapter = new downloadMapsAdapter(this, R.layout.row_two, dmo); 
		setListAdapter(this.dm_adapter);
		viewTasks = new Runnable(){  
			public void run() {  
				try { 
					showAvailableMaps();
				} catch (IOException e) {
					e.printStackTrace();
					// Without the list the spinner still closes, over an empty catalogue.
					runOnUiThread(returnRes);
				}
			} 
		};
		// The network fetch and parsing stay off the UI thread, and the results come back through
		// runOnUiThread.
		Thread thread = new Thread( null, viewTasks, "MagentoBackground");  
		thread.start();  
		loadingDialog = ProgressDialog.show(this, "Prosím čekejte...",  
				"Kontrola dostupných map ...", true); 
	}

	private Runnable returnRes = new Runnable() {  
		public void run() {    
			if(dmo != null && dmo.size() > 0){  
				dm_adapter.notifyDataSetChanged();  
				for(int i=0;i<dmo.size();i++)      
					dm_adapter.add(dmo.get(i));  
			}  
			// Both the parse path and the IOException path reach this, which closes the spinner
			// shown in onCreate.
			loadingDialog.dismiss();  
			dm_adapter.notifyDataSetChanged();
		}  
	};

	void showAvailableMaps() throws IOException{
		// A new list is created for each parse; see the adapter note in onCreate.
		dmo = new ArrayList<desiredMapObject>();
		Log.d("AVAIL", "available maps");
		URL u = new URL(destXML);
		InputStream input = u.openStream();
		try {
			XmlPullParserFactory factory;
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			xpp = factory.newPullParser();
			xpp.setInput(input,"UTF-8");
			int event = xpp.getEventType();
			while (event!=XmlPullParser.END_DOCUMENT)
			{
				switch(event)
				{
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					// Each matching check calls next(). Once the parser sits on a text event,
					// getName() returns null and the following check throws, so the catch ends the
					// chain for this tag. For example, <size>12.5</size> moves to the text, calls
					// setSize(12.5), the null name stops the checks, and the loop's next() then
					// reaches the closing tag.
					try{
						if(xpp.getName().equals("mapset")){
							event = xpp.next();
						}
						// A new entry is created only when the token right after <map> is a text
						// event.
						if(xpp.getName().equals("map")){
							event = xpp.next();
							if(event==XmlPullParser.TEXT){
								actual = new desiredMapObject();
							}
						}
						if(xpp.getName().startsWith("/map")){
							event = xpp.next();
						}
						if(xpp.getName().equals("name")){
							event = xpp.next();
							if(event==XmlPullParser.TEXT){
								actual.setName(xpp.getText());
							}
						}
						if(xpp.getName().equals("desc")){
							event = xpp.next();
							if(event==XmlPullParser.TEXT){
								actual.setDesc(xpp.getText());
							}
						}
						if(xpp.getName().equals("size")){
							event = xpp.next();
							if(event==XmlPullParser.TEXT){
								actual.setSize(Double.parseDouble(xpp.getText()));
							}
						}
						if(xpp.getName().equals("version")){
							event = xpp.next();
							if(event==XmlPullParser.TEXT){
								actual.setVersion(Double.parseDouble(xpp.getText()));
							}
						}
						if(xpp.getName().equals("map_dl")){
							event = xpp.next();
							if(event==XmlPullParser.TEXT){
								actual.setMap_dl(xpp.getText());
							}
						}
					}catch(NullPointerException npe){
						npe.printStackTrace();
					}

					break;
				case XmlPullParser.TEXT:
					break;
				case XmlPullParser.END_TAG:
					// The filled entry joins the list when its closing map tag arrives.
					if(xpp.getName().equals("map")){
						dmo.add(actual);
					}
					break;
				}
				event = xpp.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		input.close();
		runOnUiThread(returnRes);

	}

	protected void onListItemClick(ListView l, View v, int position, long id) {
		desiredMapObject item = (desiredMapObject) l.getItemAtPosition(position);        
		showAvailableDetails(item, l, position);

	}

	private Runnable viewTasks;

	/**
	 * The dmo parameter is the tapped map and hides the list field of the same name.
	 */
	void showAvailableDetails(desiredMapObject dmo, ListView l, int position){
		LayoutInflater li = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = li.inflate(R.layout.custom_dialog_two,null);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);
		final AlertDialog alertDialog = builder.create();  

		TextView l1 = (TextView)layout.findViewById(R.id.lineone);
		TextView l2 = (TextView)layout.findViewById(R.id.linetwo);
		TextView l3 = (TextView)layout.findViewById(R.id.linethree);

		Button select = (Button) layout.findViewById(R.id.downloadMap);
		Button cancel = (Button) layout.findViewById(R.id.closeWindowButton);

		l1.setText(dmo.getName());
		l2.setText(dmo.getDesc());
		l3.setText("Ke stažení: " +dmo.getSize() + " MB");
		select.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();
				// DownloadMapTask reports to the data manager's dialog, saves into its maps folder and,
				// when cancelled, resets its map version.
				mProgressDialog = SpravceDat.mProgressDialog = new ProgressDialog(DownloaderMap.this);
				SpravceDat.loc = main.loc;
				SpravceDat.mapVersionPreference = getSharedPreferences("mapVersionPreference", MODE_PRIVATE);
				mProgressDialog.setTitle("Stahování");
				mProgressDialog.setMessage("Stahování mapových podkladů...");
				mProgressDialog.setIndeterminate(false);
				// A maximum of 100 matches the 0–100 percentage the task publishes.
				mProgressDialog.setMax(100);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				DownloadMapTask downloadFile = new DownloadMapTask(DownloaderMap.this);  
				downloadFile.execute(dmo.getMap_dl());
				mProgressDialog.show();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		alertDialog.show();
	}
}
