/*
 * Opens the About screen the way a user does, by clicking the start screen's button, and checks
 * that each heading and text view is shown with its expected string.
 */
package cz.syvedor.pruvodce;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	@Test
	public void aboutShowsEveryHeadingAndText() {
		Device.prepare();
		main start = Device.start();
		start.findViewById(R.id.ButtonAbout).performClick();
		// Replaying the intent that the click started means the test also covers the start
		// screen's navigation, not only the About layout.
		about screen = Robolectric.buildActivity(about.class, shadowOf(start).getNextStartedActivity()).setup().get();
		// Each pair is a view id and the string it must show; the names need not match, as
		// prirucka_nadpis shows manual_nadpis.
		int[][] shown = {{R.id.podminky_nadpis, R.string.podminky_nadpis}, {R.id.podminky_vyvoje, R.string.podminky_vyvoje},
				{R.id.zahrnuje_uzemi, R.string.zahrnuje_uzemi}, {R.id.realizace, R.string.realizace},
				{R.id.prirucka_nadpis, R.string.manual_nadpis}, {R.id.prirucka_text, R.string.manual_text},
				{R.id.prvni_nadpis, R.string.nadpis_one}, {R.id.prvni_text, R.string.text_one},
				{R.id.druhy_nadpis, R.string.nadpis_two}, {R.id.druhy_text, R.string.text_two},
				{R.id.treti_nadpis, R.string.nadpis_three}, {R.id.treti_text, R.string.text_three},
				{R.id.dodatek_nadpis, R.string.dodatek}, {R.id.dodatek_text, R.string.dodatek_text}};
		for (int[] pair : shown) {
			TextView view = screen.findViewById(pair[0]);
			// isShown is true only when the view and every ancestor are visible, so a hidden
			// section fails here.
			assertTrue(view.isShown());
			assertEquals(screen.getString(pair[1]), view.getText().toString());
		}
	}
}
