/*
 * Settings screen for the "SettingsPreference" store that the map screen reads: GPS following
 * ("gps"), sound ("music"), music-stream volume ("volume") and proximity alert radius
 * ("targeting"). onCreate restores every control from the store, writing true for a missing
 * checkbox key, and then attaches listeners that commit each change at once through one shared
 * editor. The volume slider also sets the system music-stream volume directly. One button opens
 * the data manager, and the other opens the POI category picker only when "dataVersionPreference"
 * records installed data.
 */
package cz.syvedor.pruvodce;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

public class nastaveni extends Activity implements View.OnClickListener {
	
	private AudioManager audioManager;
	/**
	 * One editor from onCreate is reused by every listener; each put is followed by its own
	 * commit.
	 */
	SharedPreferences.Editor editor;
	TextView title;
	Typeface type;
	Typeface type2;
	TextView upozornovaniText;
	
	/**
	 * Public so the map screen opens the same store.
	 */
	public static final String PREFS_NAME="SettingsPreference";
	private static final String PREF_GPS="gps";
	private static final String PREF_SOUND="music";
	private static final String PREF_VOLUME="volume";
	private static final String PREF_TARGETING="targeting";
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		//Title font
        super.onCreate(savedInstanceState);
        type = Typeface.createFromAsset(getAssets(), "fonts/verdanab.ttf");
        type2 = Typeface.createFromAsset(getAssets(), "fonts/verdana.ttf");
        
        //Content and header
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
        setContentView(R.layout.nastaveni);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.galileo_title);
        
        //Title set up
        title = (TextView) findViewById(R.id.title);
		title.setText(R.string.Nadpis_Nastaveni);
		title.setTypeface(type);
		
		//Set up Volume label
		TextView upozornovaniHlasitost = (TextView) findViewById(R.id.textHlasitost);
		upozornovaniHlasitost.setTypeface(type);
      
        View ButtonPOITypes = findViewById(R.id.ButtonPOITypes);
        ButtonPOITypes.setOnClickListener(this);
        
        Button poiTypesButton = (Button)findViewById(R.id.ButtonPOITypes);
        poiTypesButton.setTypeface(type2);
        Button spravceBtn = (Button)findViewById(R.id.ButtonSpravce);
        spravceBtn.setTypeface(type2);
        //Set up Categories label
		TextView kat = (TextView) findViewById(R.id.vyberKategoriiString);
		kat.setTypeface(type);
		
      //Settings on start
      SharedPreferences preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
      editor = preferences.edit();
      
      //Sound manager
      audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE); 
      
     //GPS monitoring
			  final CheckBox GPS = (CheckBox) findViewById(R.id.CheckBoxGPS);
			  GPS.setTypeface(type);
			  // Restore preferences
			  if (preferences.contains(PREF_GPS)) {
				  GPS.setChecked(preferences.getBoolean(PREF_GPS, false));
				  editor.putBoolean(PREF_GPS, GPS.isChecked()).commit();
			  } 
			  else
			  {
				  GPS.setChecked(true);
				  editor.putBoolean(PREF_GPS, GPS.isChecked()).commit();
			  }
			  
			  // Attached after setChecked, so restoring the box above does not fire a write.
			  GPS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			     public void onCheckedChanged(CompoundButton buttonView,
			         boolean isChecked) {
			    	 editor.putBoolean(PREF_GPS, GPS.isChecked()).commit();
			     }
			  });
			  
			//Sounds preferences
			  final CheckBox sound = (CheckBox) findViewById(R.id.CheckBoxSound);
			  sound.setTypeface(type);
			  // Restore preferences
			  if (preferences.contains(PREF_SOUND)) {
				  sound.setChecked(preferences.getBoolean(PREF_SOUND, false));
				  editor.putBoolean(PREF_SOUND, sound.isChecked()).commit();
			  } 
			  else
			  {
				  sound.setChecked(true);
				  editor.putBoolean(PREF_SOUND, sound.isChecked()).commit();
			  }
			  
			 sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			     public void onCheckedChanged(CompoundButton buttonView,
			         boolean isChecked) {
			    	 editor.putBoolean(PREF_SOUND, sound.isChecked()).commit();
			     }
			  });
			 
			 final SeekBar hlasitost = (SeekBar) findViewById(R.id.hlasitost);
			 // Slider range runs from 0 to the device's maximum music-stream volume.
			 hlasitost.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
			 final AudioManager audio =(AudioManager) getSystemService(Context.AUDIO_SERVICE);
			 // The stored volume, or the stream maximum when none is stored, is applied to the
			 // system stream each time this screen opens, replacing any level set meanwhile with
			 // the hardware keys.
			 audio.setStreamVolume(AudioManager.STREAM_MUSIC, preferences.getInt(PREF_VOLUME, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)), 0);
			 hlasitost.setProgress(preferences.getInt(PREF_VOLUME, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)));
			 hlasitost.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
     			
     			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			          // Runs on every step of a drag, so the stored and system volume follow the
			          // slider continuously.
			          editor.putInt(PREF_VOLUME, hlasitost.getProgress()).commit();
     				  final AudioManager audio =(AudioManager) getSystemService(Context.AUDIO_SERVICE);
					  audio.setStreamVolume(AudioManager.STREAM_MUSIC, hlasitost.getProgress(), 0);
			  	  }
			  	  public void onStartTrackingTouch(SeekBar seekBar) {}
			  	  public void onStopTrackingTouch(SeekBar seekBar) {}
			  });
			 
			//GPS Targeting
	    	final SeekBar upozornovani = (SeekBar) findViewById(R.id.upozornovani);
	    	// Radius slider from 0 to 1000 with 500 as default, the same default the map screen
	    	// uses when reading "targeting".
	    	upozornovani.setMax(1000);
	    	upozornovani.setProgress(preferences.getInt(PREF_TARGETING, 500));
    		upozornovaniText = (TextView) findViewById(R.id.textUpozorneni); 
    		upozornovaniText.setTypeface(type);
    		upozornovaniText.setText(getResources().getString(R.string.nastaveni_upozornovani) + ": " + upozornovani.getProgress() + " m");
			upozornovani.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
     			
     			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
     				// Label and stored value change on every progress step, not only when the drag
     				// ends.
     				upozornovaniText.setText(getResources().getString(R.string.nastaveni_upozornovani) + ": " + upozornovani.getProgress() + " m");
     				editor.putInt(PREF_TARGETING, upozornovani.getProgress()).commit();
			  	  }
			  	  public void onStartTrackingTouch(SeekBar seekBar) {}
			  	  public void onStopTrackingTouch(SeekBar seekBar) {}
			  });
			
        View spravce_button = findViewById(R.id.ButtonSpravce);
        spravce_button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.ButtonSpravce:
        	Intent spravceIntent = new Intent(this,SpravceDat.class);
			startActivity(spravceIntent);

        	break;
        case R.id.ButtonPOITypes:
        	// Only read here; the "opavsko_data" entry is written elsewhere.
        	SharedPreferences dataVersionPreference = getSharedPreferences("dataVersionPreference", MODE_PRIVATE);
        	
        	// The type selection opens only when "opavsko_data" exists, is longer than one
        	// character and differs from "Nenainstalováno"; otherwise the toast appears.
        	if(dataVersionPreference.contains("opavsko_data") &&
	        		(dataVersionPreference.getString("opavsko_data", "a").length()>1) &&
	        		(!dataVersionPreference.getString("opavsko_data", "a").equals("Nenainstalováno"))) {
	
	        		Intent intent = new Intent(this,vyberinfrastruktury.class);
	
	        		startActivity(intent);
        	}
        	else
        	{
    			Toast.makeText(getApplicationContext(), R.string.dataCheck, Toast.LENGTH_SHORT).show();
        	}
        	break;
		}
	}
}
