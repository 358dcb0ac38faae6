/*
 * Fills rows for maps offered for download. Each row is coloured by comparing the offered version
 * with the version stored under the map's name in the availiableMaps preferences. The stored value
 * is a string parsed as a double, and a missing entry counts as not yet downloaded.
 */
package cz.syvedor.pruvodce;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class downloadMapsAdapter extends ArrayAdapter<desiredMapObject> {

	private ArrayList<desiredMapObject> items;
	private Context ctx;


	public downloadMapsAdapter(Context context, int textViewResourceId,ArrayList<desiredMapObject> items) {
			super(context, textViewResourceId, items);
			this.items = items;
			this.ctx = context;
	 }
	
	public View getView(int position, View convertView, ViewGroup parent) {
		View w = convertView;
		if (w == null){
			LayoutInflater wi = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			w = wi.inflate(R.layout.row_two, null);
		}
		desiredMapObject dmo = items.get(position);
		if (dmo != null)
		{
			TextView one = (TextView) w.findViewById(R.id.nazev_mapy);
			TextView two = (TextView) w.findViewById(R.id.popis_mapy);
			TextView three = (TextView) w.findViewById(R.id.velikost_mapy);
			
			if (one != null) one.setText("" + dmo.getName());
			if (two != null) two.setText("" + dmo.getDesc());
			if (three != null) three.setText("Velikost: " + dmo.getSize() + "MB");
		}		
   		// Preferences are read on each bind, so a newly stored version shows as soon as the list
   		// redraws.
   		SharedPreferences availableMapsWithVersions = ctx.getSharedPreferences("availiableMaps", Context.MODE_PRIVATE);
   		String temp_version = availableMapsWithVersions.getString(dmo.getName(), null);
   		
			// zluta = novejsi verze, cervena = aktualni, zelena = nestazena
			if(temp_version != null){
				// Example: a stored "1.0" with offered version 1.2 gives yellow, while a stored
				// "1.2" or "1.3" gives red. A stored string that is not a number makes parseDouble
				// throw NumberFormatException.
				Double temp_double_version = Double.parseDouble(temp_version);
				
				if(temp_double_version < dmo.getVersion()){
					w.setBackgroundColor(Color.YELLOW);
				}else{
					w.setBackgroundColor(Color.RED);
				}
			}else{
				// Every branch sets a colour, which stops a recycled row from keeping the previous
				// map's colour.
				w.setBackgroundColor(Color.GREEN);
			}
	    return w;		
    }
}
