/*
 * Entry screen for events: it reads the map and data storage paths from preferences into static
 * fields that the download task and list screen read. Only while the static flag is false does it
 * ask whether to download the events file; yes starts ActionDownloadTask behind a progress dialog,
 * and no opens the list and resets the flag. When the flag is already set, it goes straight to the
 * list and finishes.
 */
package cz.syvedor.pruvodce;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;
import android.widget.TextView;

public class ActionsActivity extends Activity {
	
	/**
	 * Static so ActionDownloadTask can update and dismiss it.
	 */
	static ProgressDialog mProgressDialog;

	/**
	 * Process-wide flag; the "yes" path never clears it, so the question is not asked again while
	 * the process lives.
	 */
	static boolean showed = false;

	Typeface type;
	TextView title;
	static String loc;
	/**
	 * Directory where the download is written and where the list reads akce.xml.
	 */
	static String data_loc;
	SharedPreferences dataLocationPreference;
	String downloadActionPath = "http://mobile.download.example/opavsko/xml/akce.xml";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = Typeface.createFromAsset(getAssets(), "fonts/verdanab.ttf");

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	    setContentView(R.layout.clean_activity);
	    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.galileo_title);
	    title = (TextView)findViewById(R.id.title);
	    title.setText(R.string.Nadpis_Actions);
	    title.setTypeface(type);
	    
		dataLocationPreference = getSharedPreferences("DataLocationPreferrence", MODE_PRIVATE);
		loc = dataLocationPreference.getString("location", Environment.getExternalStorageDirectory() + "/mtp_data/maps");
		data_loc = dataLocationPreference.getString("data_location", Environment.getExternalStorageDirectory() + "/mtp_data");
		
		if (!showed) {
			showed = true;
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getResources().getString(R.string.nacteni))
	       	.setPositiveButton(getResources().getString(R.string.ano), new DialogInterface.OnClickListener() {
	       		public void onClick(DialogInterface dialog, int id) {
	        		startDownloadTask();
	        	}
	       	})
	       	.setNegativeButton(getResources().getString(R.string.ne), new DialogInterface.OnClickListener() {
	           	public void onClick(DialogInterface dialog, int id) {
	           		final Intent intent = new Intent(getApplicationContext(), ActionShowActivity.class);
	           		startActivity(intent);
	           		showed = false;
	           		dialog.cancel();
	           		ActionsActivity.this.finish();
	           	}
	       	});
			final AlertDialog alert = builder.create();
			alert.show();
		} else {
			final Intent intent = new Intent(getApplicationContext(), ActionShowActivity.class);
			startActivity(intent);
			finish();
		}
		
	}
	
	/**
	 * The dialog is created before the task starts so onProgressUpdate has a target; progress
	 * updates run on the UI thread after this method returns, so showing it last is enough, and a
	 * maximum of 100 matches the task's percentages.
	 */
	private void startDownloadTask() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle(getResources().getString(R.string.nalezena_aktualizace));
        mProgressDialog.setMessage(getResources().getString(R.string.stahovani_aktualizace));
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setMax(100);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        ActionDownloadTask downloadFile = new ActionDownloadTask(this);
        downloadFile.execute(downloadActionPath);
        mProgressDialog.show();
	}

}
