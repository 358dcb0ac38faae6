/*
 * Uses the same download flow as the map task, but for the data archive: bytes go to
 * opavsko_data.part under SpravceDat.data_loc/poi_data, and progress goes to
 * SpravceDat.mProgressDialog. The dialog's cancel, back-key and dismiss listeners stop the copy
 * loop and cancel the task. A run that ends without an exception sets the Downloaded flag and
 * renames the part file to opavsko_data.zip. A cancelled run deletes the part file and stores
 * "Nenainstalováno" as the data version, and both paths finish the hosting activity and start
 * SpravceDat.
 */
package cz.syvedor.pruvodce;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.KeyEvent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadPOIAndDataTask extends AsyncTask<String, Integer, String>  {

	/**
	 * Each stop path clears this flag, and the copy loop checks it after every read.
	 */
	private boolean running = true;

	int prog;
	private Context ctx;
	String TAG = "TAG";

	public DownloadPOIAndDataTask(Context context){
		this.ctx = context;
		DialogInterface.OnCancelListener ocl =  new DialogInterface.OnCancelListener(){
			public void onCancel(DialogInterface dialog) {
				running = false;
				DownloadPOIAndDataTask.this.cancel(true);
			}
		};
		SpravceDat.mProgressDialog.setOnCancelListener(ocl);
		DialogInterface.OnKeyListener dkl = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// The listener returns true for every key, so the dialog swallows all keys while
				// only back cancels.
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					running=false;
					DownloadPOIAndDataTask.this.cancel(true);
					break;
				}
				return true;
			}};
			SpravceDat.mProgressDialog.setOnKeyListener(dkl);
			SpravceDat.mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					running = false;
					DownloadPOIAndDataTask.this.cancel(true);
				}
			});
	}
	
	/**
	 * After cancellation this runs in place of onPostExecute, so neither the Downloaded flag nor
	 * the rename happens for a stopped run. The path here ends in a slash and the one in
	 * doInBackground does not; File(parent, child) resolves both to the same file.
	 */
	@Override
	protected void onCancelled(){
		running = false;
		String PATH = SpravceDat.data_loc + "/poi_data/";
		File partFile = new File(PATH, "opavsko_data.part");
		partFile.delete();
		SpravceDat.dataVersionPreference.edit().putString("opavsko_data", "Nenainstalováno").commit();
		((Activity) ctx).finish();
		Intent intent = new Intent(ctx, SpravceDat.class);
		ctx.startActivity(intent);
	}

	@Override
	protected String doInBackground(String... urls) {
		Log.d("DO", "dělat");
		try {
			URL url = new URL(urls[0]);


			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setDoOutput(true);
			connection.connect();
			// This is the Content-Length of the first connection; the data itself arrives through
			// a second stream from url.openStream().
			int lengthOfFile = connection.getContentLength();


			String PATH = SpravceDat.data_loc + "/poi_data";
			File targetDir = new File(PATH);
			targetDir.mkdirs();
			Log.d(TAG, PATH+"");
			File partFile = new File(PATH, "opavsko_data.part");

			InputStream input = new BufferedInputStream(url.openStream());
			OutputStream output = new FileOutputStream(partFile);

			byte data[] = new byte[1024];

			long total = 0;
			int count;
			// Both sides of & are evaluated, so a read still happens after running turns false,
			// and that last chunk is discarded. Because total is a long, 300 of 1200 bytes gives
			// 300*100/1200 = 25.
			while (((count = input.read(data)) != -1)&running) { 
                total += count; 
                publishProgress((int)(total*100/lengthOfFile));
				output.write(data, 0, count);
			}

			output.flush();
			output.close();
			input.close();
		} catch (Exception e) {
			e.printStackTrace();
			return "fail";
		}
		// A null result means success to onPostExecute; an exception yields "fail".
		return null;
	}

	@Override
	public void onProgressUpdate(Integer... args){
		SpravceDat.mProgressDialog.setProgress(args[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Here the dialog is dismissed before the result is handled, so its dismiss listener fires
		// first.
		SpravceDat.mProgressDialog.dismiss();
		// Only a download that ended without an error counts and replaces the data.
		if (result == null) SpravceDat.dataDownloadedPreference.edit().putBoolean("Downloaded", true ).commit();
		try{   
			
			String PATH = SpravceDat.data_loc + "/poi_data";
			File partFile = new File(PATH, "opavsko_data.part");
			File zipFile = new File(PATH, "opavsko_data.zip");
			if (result == null) partFile.renameTo(zipFile);
		}catch(Exception e){}
		((Activity) ctx).finish();
		Intent intent = new Intent(ctx, SpravceDat.class);
		ctx.startActivity(intent);
	}
}
