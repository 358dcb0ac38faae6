/*
 * Shows one checkbox per tourist category from TypesUtyls.getTouristCategories(), in ascending id
 * order, and keeps each box in step with a boolean in the private preferences file PREFS_NAME,
 * keyed by the category id as a string. A category with no stored key is written as true on first
 * display, so categories start out selected. Each toggle commits the new value at once and sets
 * mapa.redrawFlag. Any exception while building the table prints its trace and closes the
 * activity.
 */
package cz.syvedor.pruvodce;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/***********************
 * Třída reprezentující aktivitu zvolení typů POI, které se mají zobrazovat, a uložení výběru do konfigurace
 * aplikace
 */
public class vyberinfrastruktury extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vyberinfrastruktury);		
		type = Typeface.createFromAsset(getAssets(),"fonts/verdanab.ttf");
		type2 = Typeface.createFromAsset(getAssets(),"fonts/verdana.ttf");
		TableLayout tb = (TableLayout) findViewById(R.id.t2);
		TextView text = (TextView) findViewById(R.id.nadpis);
		text.setTypeface(type2);

		try{
			// založení seznamu turistických kategorií
			final LinkedList<Integer> ids = new LinkedList<Integer>(TypesUtyls.getTouristCategories().keySet());
			// The key set of the category map has no order of its own, so sorting fixes the row
			// order, e.g. ids 3, 1, 7 become rows 1, 3, 7.
			Collections.sort(ids);
				
			// vygenerování tabulky turistických kategorií
			for (final Iterator<Integer> catIterator = ids.iterator(); catIterator.hasNext();) {
				final int catId = catIterator.next();
					
				TableLayout.LayoutParams params = new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 0, 0, 0);
				TableRow tr2 = new TableRow(this);
				tr2.setPadding(10, 0, 20, 0);
				tb.addView(tr2, params);
									
				final CheckBox chk = new CheckBox(this);
				chk.setButtonDrawable(R.drawable.checkbox_selector);
				chk.setTypeface(type);
				chk.setTextSize(14);
				chk.setTextColor(getResources().getColor(R.color.black));
				// The editor field is replaced on every row, so the listeners use the last row's
				// editor; every editor here comes from the same preferences file, so each write
				// still lands under its own key.
				SharedPreferences pref = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
				editor = pref.edit();
					
				// A stored value wins; otherwise the default true is saved at once, e.g. a new
				// category 5 gets "5" = true and shows checked.
				boolean value = true;
				if (pref.contains(String.valueOf(catId)))
					value = pref.getBoolean(String.valueOf(catId), true);
				else
					editor.putBoolean(String.valueOf(catId), true).commit();
					
				chk.setChecked(value);
				chk.setClickable(true);
				final int iFinal = catId;
				chk.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
						
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						try{
							// The value is committed on each toggle, so the choice survives even
							// if the activity is closed without Back.
							editor.putBoolean(String.valueOf(iFinal), chk.isChecked()).commit();
							mapa.redrawFlag = true;
						}catch(Exception e)
						{
							e.printStackTrace();
						}
					}
						
				});
					
				chk.setText("  " + TypesUtyls.getTouristTypeText(getApplicationContext(), catId));
				tr2.addView(chk);
			}
		}catch (Exception e) {
			e.printStackTrace();
			finish();
		}
		
		Window w= getWindow();
		w.getDecorView().getBottom();
    } 
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		
	    // Only Back is handled here, by closing the activity; the other keys get the default
	    // handling.
	    switch(keyCode) 
	    { 
	    	case KeyEvent.KEYCODE_BACK: 
	    		finish(); 	    	         	            	 
	            	 
	    }
	
	    // Back returns true to consume the event after finish(); every other key falls through to
	    // the default handling.
	    return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event); 

	}


	/**
	 * Matches the name used by vyberkategorii, so both screens read and write the same keys.
	 */
	public static final String PREFS_NAME = "POISelectionPreference";
	public static Map<String,?> idsMap = null;
	SharedPreferences.Editor editor;
	Typeface type;
	Typeface type2;
}
