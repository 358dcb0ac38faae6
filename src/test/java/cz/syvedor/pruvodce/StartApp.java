/*
 * Resolves the app's launcher activity through the package manager, builds it with the launch
 * intent and prints what its screen shows: the activity class name, every visible text view and
 * the message of a showing AlertDialog. The window's views are walked depth first from the decor
 * view, and each text is tagged with its simple class name.
 */
package cz.syvedor.pruvodce;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app the way Android's launcher does and prints the texts on its screen. Not a test:
 * run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The parent folder of Device.DB is created before the activity starts.
		new File(Device.DB).getParentFile().mkdirs();
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		// resolveActivity matches the same MAIN and LAUNCHER filter that the launcher uses, so
		// whichever activity the manifest marks gets started.
		ActivityInfo info = context.getPackageManager().resolveActivity(launch, 0).activityInfo;
		Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), launch)
				.setup().get();
		System.out.println("== " + info.name);
		print(activity.getWindow().getDecorView());
		if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()) {
			System.out.println("[dialog] " + ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText());
		}
	}

	/**
	 * Visibility is checked only on the view itself, and every group is descended into. A visible
	 * text view inside a hidden group therefore still prints.
	 */
	private static void print(View view) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
