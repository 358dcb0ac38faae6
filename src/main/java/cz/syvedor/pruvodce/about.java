/*
 * Shows a static info screen with no title bar. Each section's heading and body text are filled
 * from string resources, with headings in bold Verdana and body text in regular Verdana. Both
 * faces are loaded from the assets in onCreate and kept in fields for the activity's life.
 */
package cz.syvedor.pruvodce;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

public class about extends Activity {
	
	/**
	 * type is the regular face for body text and type2 the bold face for headings; both are set in
	 * onCreate before any view uses them.
	 */
	Typeface type; Typeface type2; 
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar must be dropped before setContentView, because Android rejects window
        // features requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.about);
        type = Typeface.createFromAsset(getAssets(), "fonts/verdana.ttf");
	    type2 = Typeface.createFromAsset(getAssets(), "fonts/verdanab.ttf");
	    
	    // Rozbalit nadpisy
	    TextView pn = (TextView) findViewById(R.id.podminky_nadpis);
	    pn.setTypeface(type2);
	    // Text is set in code from resources, so what appears follows the string values for the
	    // device's current locale.
	    pn.setText(getResources().getString(R.string.podminky_nadpis));
	    
	    // Rozbalit text podminky
	    TextView pt = (TextView) findViewById(R.id.podminky_vyvoje);
	    pt.setTypeface(type);
	    pt.setText(getResources().getString(R.string.podminky_vyvoje));
	    
	    // Rozbalit text zahrnuje uzemi
	    TextView zu = (TextView) findViewById(R.id.zahrnuje_uzemi);
	    zu.setTypeface(type);
	    zu.setText(getResources().getString(R.string.zahrnuje_uzemi));
	    
	    // Rozbalit text realizace
	    TextView re = (TextView) findViewById(R.id.realizace);
	    re.setTypeface(type);
	    re.setText(getResources().getString(R.string.realizace));
	    
	    // Rozbalit nadpis manual
	    TextView pn2 = (TextView) findViewById(R.id.prirucka_nadpis);
	    pn2.setTypeface(type2);
	    pn2.setText(getResources().getString(R.string.manual_nadpis));
	    
	    // Rozbalit text manual 
	    TextView pt2 = (TextView) findViewById(R.id.prirucka_text);
	    pt2.setTypeface(type);
	    pt2.setText(getResources().getString(R.string.manual_text));
	    
	    // Rozbalit nadpisy one
	    TextView pn3 = (TextView) findViewById(R.id.prvni_nadpis);
	    pn3.setTypeface(type2);
	    pn3.setText(getResources().getString(R.string.nadpis_one));
	    
	    // Rozbalit texty one
	    TextView pt3 = (TextView) findViewById(R.id.prvni_text);
	    pt3.setTypeface(type);
	    pt3.setText(getResources().getString(R.string.text_one));
	    
	    // Rozbalit nadpis two
	    TextView pn4 = (TextView) findViewById(R.id.druhy_nadpis);
	    pn4.setTypeface(type2);
	    pn4.setText(getResources().getString(R.string.nadpis_two));
	    
	    // Rozbalit text two 
	    TextView pt4 = (TextView) findViewById(R.id.druhy_text);
	    pt4.setTypeface(type);
	    pt4.setText(getResources().getString(R.string.text_two));
	    
	    // Rozbalit nadpis three
	    TextView pn5 = (TextView) findViewById(R.id.treti_nadpis);
	    pn5.setTypeface(type2);
	    pn5.setText(getResources().getString(R.string.nadpis_three));
	    
	    // Rozbalit text three
	    TextView pt5 = (TextView) findViewById(R.id.treti_text);
	    pt5.setTypeface(type);
	    pt5.setText(getResources().getString(R.string.text_three));
	    
	    // Rozbalit nadpis dodatek
	    TextView pn6 = (TextView) findViewById(R.id.dodatek_nadpis);
	    pn6.setTypeface(type2);
	    pn6.setText(getResources().getString(R.string.dodatek));
	    
	    // Rozbalit text dodatek
	    TextView pt6 = (TextView) findViewById(R.id.dodatek_text);
	    pt6.setTypeface(type);
	    pt6.setText(getResources().getString(R.string.dodatek_text));
	}
}
