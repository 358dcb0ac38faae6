/*
 * Lists the points of interest whose ids arrive as the "pois" intent extra, showing each title as
 * enlarged HTML text. The Poi records and the list texts are built in the same loop, so a list
 * position indexes the matching record. Tapping a row starts PoiDisplay with that record's
 * event_id and closes this list.
 */
package cz.syvedor.pruvodce;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Pro zobrazeni, vyber a nasledny vypis Poi z poskytnutych data z prostredi, ktere je odeslalo
 */
public class PoiSelection extends ListActivity {
	private ArrayList<Integer> poiIds;
	List<Spanned> texts=new LinkedList<Spanned>();
	Typeface type,type2;
	Locale locale=Locale.getDefault();
	String setLoc;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 	//hide the title bar
		setContentView(R.layout.clean_activity_list);

		// The bold face is used for the heading.
		type=Typeface.createFromAsset(this.getAssets(), "fonts/verdanab.ttf");
		type2=Typeface.createFromAsset(this.getAssets(), "fonts/verdana.ttf");
		TextView nadpis=(TextView) findViewById(R.id.nadpis);
		nadpis.setTypeface(type);

		poiIds = (ArrayList<Integer>) this.getIntent().getExtras().get("pois");
		final LinkedList<Poi> pois = new LinkedList<Poi>();
		Poi.open();
		Poi add;
		for (Integer poiId : poiIds) {
			add=Poi.getById(poiId);
			// Added in the same order as texts, which the click handler relies on to map a
			// position to its record.
			pois.add(add);
			texts.add(Html.fromHtml("<big>"+add.title_cs+"</big>"));
		}
		Poi.close();

		final ListView lv = getListView();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(PoiSelection.this, PoiDisplay.class);
				// The key "poi" matches the one PoiDisplay reads in onCreate.
				intent.putExtra("poi", pois.get(position).event_id);
				// Finishing this list means Back from the detail screen skips past it.
				finish();
				startActivity(intent);
			}
		});
		ArrayAdapter<Spanned> aAdapter=new ArrayAdapter<Spanned>(this,
				R.layout.actions_one_item_black,texts);
		setListAdapter(aAdapter);
	}
}
