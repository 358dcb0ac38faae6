/*
 * Shows a checkbox for each tourist category except id 2, labelled by TypesUtyls.getTypeText, and
 * stores each choice as a boolean in the preferences file PREFS_NAME under the category id as a
 * string. Missing keys are saved as true when the row is built, so unset categories appear
 * checked. A toggle commits the new value and sets mapa.redrawFlag. Because the ids and the file
 * name match vyberinfrastruktury, a change on either screen shows on the other. Any exception
 * while building the rows closes the activity.
 */
package cz.syvedor.pruvodce;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;

/***********************
 * Třída reprezentující aktivitu zvolení typů POI, které se mají zobrazovat, a uložení výběru do konfigurace
 * aplikace
 */
public class vyberkategorii extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vyberkategorii);
        
    	type = Typeface.createFromAsset(getAssets(),"fonts/verdana.ttf");
		TableLayout tb = (TableLayout) findViewById(R.id.tl);
		
        try{
			// založení seznamu turistických kategorií
			final LinkedList<Integer> ids = new LinkedList<Integer>(TypesUtyls.getTouristCategories().keySet());
			// Sorting gives the rows ascending id order whatever order the map's key set has.
			Collections.sort(ids);
			
			// vygenerování tabulky kategorií (kromě kategorie 2)
			for (final Iterator<Integer> catIterator = ids.iterator(); catIterator.hasNext();) {
				final int catId = catIterator.next();
				// Id 2 gets no row here, so its stored value is neither created nor changed by
				// this screen.
				if(catId != 2){
					TableLayout.LayoutParams params = new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					params.setMargins(0, 0, 0, 0);
					TableRow tr2 = new TableRow(this);
					tb.addView(tr2, params);
						
					final CheckBox chk = new CheckBox(this);
					chk.setButtonDrawable(R.drawable.checkbox_selector);
					chk.setTypeface(type);
					SharedPreferences pref = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
					// Each row replaces the shared editor; the listeners use whichever one was
					// stored last, all of them tied to the same file.
					editor = pref.edit();
				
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
									editor.putBoolean(String.valueOf(iFinal), chk.isChecked()).commit();
									mapa.redrawFlag = true;
								}catch(Exception e)
								{
									e.printStackTrace();
								}
							}
							
						});
						
						chk.setText("  " + TypesUtyls.getTypeText(getApplicationContext(), catId));
						tr2.addView(chk);
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
				finish();
			}
			
    } 

	public static final String PREFS_NAME = "POISelectionPreference";
	SharedPreferences.Editor editor;
	Typeface type;
}
