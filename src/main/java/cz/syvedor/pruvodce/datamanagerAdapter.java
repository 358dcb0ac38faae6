/*
 * Fills list rows for map entries, each showing a name, its contents and a size and POI line. A
 * row shows the entry's own image, or a cross drawable when the entry has none. Rows are recycled
 * through convertView, so the texts and image are set again on each bind.
 */
package cz.syvedor.pruvodce;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class datamanagerAdapter  extends ArrayAdapter<mapObject> {

	private ArrayList<mapObject> items;
	private Context ctx;
	String rememberName = "";

	public datamanagerAdapter(Context context, int textViewResourceId,ArrayList<mapObject> items) {
			super(context, textViewResourceId, items);
			this.items = items;
			this.ctx = context;
	 }

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A row is inflated only when no recycled view is given. Passing null as parent means the
		// row layout's root layout params are not applied.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.row, null);
		}
		mapObject mo = items.get(position);
		if (mo != null) {
			ImageView imv = (ImageView) v.findViewById(R.id.selected);
			TextView one = (TextView) v.findViewById(R.id.nazev_mapy);
			TextView two = (TextView) v.findViewById(R.id.obsah_mapy);
			TextView three = (TextView) v.findViewById(R.id.velikost_mapy);
			
			if (one != null) one.setText("" + mo.getMapName());
			if (two != null) two.setText("" + mo.getMapContains());
			if (three != null) three.setText("Velikost: " + mo.getMapSize() + "MB" + "     POI: " + mo.getMapContainsPoi());
			// The else branch is needed because a recycled row may still show a previous entry's
			// image.
			if (imv != null && mo.getImage() != null) {
				imv.setImageDrawable(mo.getImage());
			}
			else if (imv != null) {
				imv.setImageDrawable(v.getResources().getDrawable(R.drawable.cross));
			}

		}
		return v;
}


}
