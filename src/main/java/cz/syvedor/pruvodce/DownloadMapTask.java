/*
 * Downloads one map archive on a background thread while a shared progress dialog shows the
 * percent done, writing the bytes into opavsko.part under SpravceDat.loc. The constructor hooks
 * the dialog's cancel, back-key and dismiss events so that each one stops the copy loop and
 * cancels the task, so SpravceDat.mProgressDialog must exist before construction. A run that ends
 * without an exception renames the part file to opavsko.zip; a cancelled run deletes it and marks
 * the map as not installed. Both paths finish the hosting activity and start SpravceDat again.
 */
package cz.syvedor.pruvodce;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.KeyEvent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadMapTask extends AsyncTask<String, Integer, String>  {

	/**
	 * Each stop path clears this flag, and the copy loop tests it after every read, so a stop
	 * takes effect within one 1 KB chunk.
	 */
	private boolean running = true;

	int prog;
	private Context ctx;
	String TAG = "TAG";
	int i = 0;

	public DownloadMapTask(Context context){
		this.ctx = context;
		DialogInterface.OnCancelListener ocl =  new DialogInterface.OnCancelListener(){
			public void onCancel(DialogInterface dialog) {
				running = false;
				DownloadMapTask.this.cancel(true);
			}
		};
		SpravceDat.mProgressDialog.setOnCancelListener(ocl);
		DialogInterface.OnKeyListener dkl = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// The listener returns true for every key, so the dialog consumes all of them;
				// only back stops the download.
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					running=false;
					DownloadMapTask.this.cancel(true);
					break;
				}
				return true;
			}};
			SpravceDat.mProgressDialog.setOnKeyListener(dkl);
			SpravceDat.mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					running = false;
					DownloadMapTask.this.cancel(true);
				}
			});
	}
	
	/**
	 * AsyncTask calls this instead of onPostExecute once cancel(true) has run, so a stopped
	 * download never reaches the rename and its partial file is deleted here.
	 */
	@Override
	protected void onCancelled(){
		running = false;
		String PATH = SpravceDat.loc + "/";
		File partFile = new File(PATH, "opavsko.part");
		partFile.delete();
		SpravceDat.mapVersionPreference.edit().putString("opavsko_mapy", "Nenainstalováno").commit();
		((Activity) ctx).finish();
		Intent intent = new Intent(ctx, SpravceDat.class);
		ctx.startActivity(intent);
	}

	@Override
	protected String doInBackground(String... urls) {
		try {
			URL url = new URL(urls[0]);


			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setDoOutput(true);
			connection.connect();
			
			// The percentage uses this Content-Length from the first connection, while the bytes
			// come from a second stream opened by url.openStream() below.
			int lengthOfFile = connection.getContentLength();

			String PATH = SpravceDat.loc + "/";
			File targetDir = new File(PATH);
			targetDir.mkdirs();
			File partFile = new File(PATH, "opavsko.part");

			InputStream input = new BufferedInputStream(url.openStream());
			OutputStream output = new FileOutputStream(partFile);

			byte data[] = new byte[1024];

			long total = 0;
			int count;
			// The single & evaluates both sides, so a chunk is read before running is tested; when
			// running is false that chunk is dropped and the loop ends. total is a long so
			// total*100 stays exact; with 1024000 of 2048000 bytes read the progress is
			// 1024000*100/2048000 = 50.
			while (((count = input.read(data)) != -1)&running) { 
                total += count; 
                publishProgress((int)(total*100/lengthOfFile));
				output.write(data, 0, count);
			}
			i++;

			output.flush();
			output.close();
			input.close();
		} catch (Exception e) {
			e.printStackTrace();
			return "fail";
		}
		// A null result tells onPostExecute the copy finished; any exception returns "fail"
		// instead.
		return null;
	}

	/**
	 * This runs on the UI thread; the value is already a 0–100 percentage, matching the dialog
	 * maximum of 100 set by DownloaderMap.
	 */
	@Override
	public void onProgressUpdate(Integer... args){
		SpravceDat.mProgressDialog.setProgress(args[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		try{   
			
			String PATH = SpravceDat.loc + "/";
			File partFile = new File(PATH, "opavsko.part");
			File zipFile = new File(PATH, "opavsko.zip");
			// Only a download that ended without an error replaces the map.
			if (result == null) partFile.renameTo(zipFile);
		}catch(Exception e){}
		((Activity) ctx).finish();
		Intent intent = new Intent(ctx, SpravceDat.class);
		ctx.startActivity(intent);
		// The dialog is dismissed only after the restart intent is sent, and the dismiss listener
		// set in the constructor also fires here.
		SpravceDat.mProgressDialog.dismiss();
	}
}
