/*
 * Downloads the events XML from the URL given to execute into a temporary file under
 * ActionsActivity.data_loc and, once it is fully copied, renames it to akce.xml, which
 * ActionShowActivity parses. While bytes arrive it pushes a percentage to the static
 * ActionsActivity.mProgressDialog. When it finishes, on success or failure, it opens
 * ActionShowActivity with a reload flag, dismisses that dialog and finishes the Activity that
 * started it.
 */
package cz.syvedor.pruvodce;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

public class ActionDownloadTask extends AsyncTask<String, Integer, String> {

	private Context ctx;
	String TAG = "TAG";
	/**
	 * Set to "fail" by either catch in doInBackground and read on the UI thread in onPostExecute
	 * to decide whether to show the connection toast.
	 */
	String status = "pass";
	public ActionDownloadTask(Context context) {
		ctx = context;
	}
	
	@Override
	protected String doInBackground(String... sUrl) {
		try {
			URL url = new URL(sUrl[0]);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setDoOutput(true);
			connection.connect();
			int lengthOfFile = connection.getContentLength();
			String PATH = ActionsActivity.data_loc;
			File targetDir = new File(PATH);
			targetDir.mkdirs();
			// The saved events stay until the whole new file has arrived.
			File partFile = new File(PATH, "akce.part");
			if (partFile.exists()) partFile.delete();
			InputStream input = new BufferedInputStream(url.openStream());
			OutputStream output = new FileOutputStream(partFile);
			byte data[] = new byte[2048];
			long total = 0;
			int count;
			while ((count = input.read(data)) != -1) {
				total += count;
				// Percentage of the reported content length, e.g. 1024 of 4096 bytes gives
				// 1024*100/4096 = 25.
				publishProgress((int) (total * 100 / lengthOfFile));
				output.write(data, 0, count);
			}
			output.flush();
			output.close();
			input.close();
			connection.disconnect();
			// The file is renamed only after the streams are closed, so the name the list screen
			// reads never points at a half-written download.
			partFile.renameTo(new File(PATH, "akce.xml"));
		} catch (UnknownHostException ex) {
			ex.printStackTrace();
			status = "fail";
		} catch (Exception e) {
			e.printStackTrace();
			status = "fail";
		}
		
		return null;
	}

	@Override
	public void onProgressUpdate(Integer... progress) {
		ActionsActivity.mProgressDialog.setProgress(progress[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// A failure still opens the list, which then shows whatever akce.xml is already on disk.
		if (status.equals("fail")){
			status="pass";
			Toast.makeText(ctx, ctx.getResources().getString(R.string.noValidConnection), Toast.LENGTH_LONG).show();
		}
		Intent intent = new Intent(ctx, ActionShowActivity.class);
		// The reload extra makes ActionShowActivity drop its cached static lists and parse the
		// file again.
		intent.putExtra("reload", true);
		ctx.startActivity(intent);
		ActionsActivity.mProgressDialog.dismiss();
		((Activity) ctx).finish();
	}

}
