/*
 * An AlertDialog whose window background is made transparent during construction, so only the
 * content placed in it shows.
 */
package cz.syvedor.pruvodce;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

public class MyAlertDialog extends AlertDialog {
	public MyAlertDialog(Context context, int theme) {
		super(context, theme);   
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

	}
}
