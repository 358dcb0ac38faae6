/*
 * Lets the user switch groups of numbered boolean keys in the ActionsSetUpIds preferences on or
 * off through eight checkboxes. Each box starts from the first key of its group, which defaults to
 * checked. Pressing back writes every box into all keys of its group and sets control to "ano". It
 * then finishes this screen and starts ActionShowActivity with reload set to true.
 */
package cz.syvedor.pruvodce;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.CheckBox;

public class Filtr extends Activity {

	CheckBox chkKom;
	CheckBox chkKul;
	CheckBox chkNab;
	CheckBox chkObc;
	CheckBox chkPol;
	CheckBox chkSpo;
	CheckBox chkVzd;
	CheckBox chkZaj;

	SharedPreferences ActionsSetUpIds;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.filtr);
		ActionsSetUpIds = getSharedPreferences("ActionsSetUpIds",MODE_PRIVATE);

		chkKom = (CheckBox) this.findViewById(R.id.chkKom);
		chkKul = (CheckBox) this.findViewById(R.id.chkKul);
		chkNab = (CheckBox) this.findViewById(R.id.chkNab);
		chkObc = (CheckBox) this.findViewById(R.id.chkObc);
		chkPol = (CheckBox) this.findViewById(R.id.chkPol);
		chkSpo = (CheckBox) this.findViewById(R.id.chkSpo);
		chkVzd = (CheckBox) this.findViewById(R.id.chkVzd);
		chkZaj = (CheckBox) this.findViewById(R.id.chkZaj);

		// Only the first key of each group is read, for example 2 for the group 2–12; the writers
		// below set the whole group to the same value, which keeps the groups consistent.
		chkKom.setChecked(ActionsSetUpIds.getBoolean("1", true));
		chkKul.setChecked(ActionsSetUpIds.getBoolean("2", true));
		chkNab.setChecked(ActionsSetUpIds.getBoolean("13", true));
		chkObc.setChecked(ActionsSetUpIds.getBoolean("16", true));
		chkPol.setChecked(ActionsSetUpIds.getBoolean("17", true));
		chkSpo.setChecked(ActionsSetUpIds.getBoolean("18", true));
		chkVzd.setChecked(ActionsSetUpIds.getBoolean("32", true));
		chkZaj.setChecked(ActionsSetUpIds.getBoolean("33", true));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		switch (keyCode){
		case KeyEvent.KEYCODE_BACK:
			// Back is the only key that saves; the preferences are fetched again before the eight
			// group writers run.
			ActionsSetUpIds = getSharedPreferences("ActionsSetUpIds",MODE_PRIVATE);
			vyresitKomerci(ActionsSetUpIds);
			vyresitKulturu(ActionsSetUpIds);
			vyresitNabozenstvi(ActionsSetUpIds);
			vyresitObcany(ActionsSetUpIds);
			vyresitPolitiku(ActionsSetUpIds);
			vyresitSport(ActionsSetUpIds);
			vyresitVzdelavani(ActionsSetUpIds);
			vyresitZajmy(ActionsSetUpIds);
			
			// The screen closes and ActionShowActivity is started explicitly, with the reload
			// extra set to true.
			finish();
			Intent intent = new Intent(this,ActionShowActivity.class);
			intent.putExtra("reload", true);
			startActivity(intent);
			
			break;
		}

		// Back is always reported as handled, so the default back handling never runs on top of
		// the explicit finish above.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	private void vyresitZajmy(SharedPreferences shp) {
		shp.edit().putBoolean("33", chkZaj.isChecked()).commit();
		// control is set to "ano" on every back press, whatever the boxes hold.
		shp.edit().putString("control", "ano").commit();
	}

	private void vyresitVzdelavani(SharedPreferences shp) {
		shp.edit().putBoolean("32", chkVzd.isChecked()).commit();
	}

	private void vyresitSport(SharedPreferences shp) {
		// One box covers keys 18 through 31, fourteen keys, each committed separately.
		for (int i = 18; i < 32; i++){
			shp.edit().putBoolean("" + i, chkSpo.isChecked()).commit();
		}
	}

	private void vyresitPolitiku(SharedPreferences shp) {
		shp.edit().putBoolean("17", chkPol.isChecked()).commit();
	}

	private void vyresitObcany(SharedPreferences shp) {
		shp.edit().putBoolean("16", chkObc.isChecked()).commit();
	}

	private void vyresitNabozenstvi(SharedPreferences shp) {
		// This box covers keys 13, 14 and 15.
		for (int i = 13; i < 16; i++){
			shp.edit().putBoolean("" + i, chkNab.isChecked()).commit();
		}
	}

	private void vyresitKulturu(SharedPreferences shp) {
		// This box covers keys 2 through 12, eleven keys in all.
		for (int i = 2; i < 13; i++){
			shp.edit().putBoolean("" + i, chkKul.isChecked()).commit();
		}
	}

	private void vyresitKomerci(SharedPreferences shp) {
		shp.edit().putBoolean("1", chkKom.isChecked()).commit();
	}
}
