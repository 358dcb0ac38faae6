/*
 * Opens the POI detail screen for POIs from the prepared test data and checks its texts, the
 * picture row, audio playback and the contact pickers. Before each test, the setup writes a data
 * zip holding two pictures and an audio file for POI 1 and an audio file for POI 2. It also gives
 * every media source a duration through ShadowMediaPlayer. The open helper returns only after the
 * window alpha reaches 1.0. The last test switches the "music" preference off and opens a POI that
 * has no contacts.
 */
package cz.syvedor.pruvodce;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PoiDisplayTest {

	@Before
	public void installedData() throws Exception {
		Device.prepare();
		Device.start();
		Device.pois();
		Device.zip(Device.data("poi_data/opavsko_data.zip"), "body/1/pict.jpg", Device.png(), "body/1/pict1.jpg", Device.png(),
				"body/1/audio_cs.mp3", "mp3", "body/2/audio_cs.mp3", "mp3");
		// Every source gets a 1000 ms duration and zero preparation delay, so the shadow player
		// can prepare and start without real audio.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	private PoiDisplay open(int poi) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PoiDisplay.class).putExtra("poi", poi);
		PoiDisplay display = Robolectric.buildActivity(PoiDisplay.class, intent).setup().get();
		// Checks must not run until the window alpha reaches 1.0; the await holds them back until
		// then.
		Device.await(() -> display.getWindow().getAttributes().alpha == 1.0f);
		return display;
	}

	private static String text(PoiDisplay display, int id) {
		return ((TextView) display.findViewById(id)).getText().toString();
	}

	private static MediaPlayer player(PoiDisplay display) {
		// "player" is a private field read by reflection, so renaming it in PoiDisplay breaks
		// these tests at run time rather than at compile time.
		return ReflectionHelpers.getField(display, "player");
	}

	/** Clicks a contact button, then the picker's item, and returns the intent that it starts. */
	private static Intent pick(PoiDisplay display, int button, int item) {
		display.findViewById(button).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		return shadowOf(display).getNextStartedActivity();
	}

	@Test
	public void detailShowsTextHoursPicturesPlaysAudioAndContactsStartTheirIntents() {
		PoiDisplay display = open(1);
		assertEquals("Zámek", text(display, R.id.POIname));
		assertEquals("Popis Zámek\n\nAdresa\nMasarykova 1\n746 01 Opava", text(display, R.id.POIdescription).trim());
		assertEquals("Otevírací doba\n\n\tod 1.4. do 30.9.\n\t\tPo 9:00 - 17:30\n\t\tPá 20:00 - 23:30\n\n\t\tJen léto", text(display, R.id.POIopening).trim());
		assertEquals(2, ((LinearLayout) display.findViewById(R.id.relativeLayout)).getChildCount());
		// With the music setting left as prepared, POI 1's audio starts with no click.
		Device.await(() -> player(display).isPlaying());

		// Item 1 of the phone picker yields ACTION_CALL, and the spaces in the number appear as
		// %20 in the tel URI.
		Intent call = pick(display, R.id.volatTlac, 1);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:603%20111%20222", call.getData().toString());
		AlertDialog phones = (AlertDialog) ShadowDialog.getLatestDialog();
		// Entries in the picker carry a numbered label such as "tel. 1:", while the intent carries
		// only the number.
		assertEquals("tel. 1: 553 123 456", phones.getListView().getAdapter().getItem(0).toString());

		Intent mail = pick(display, R.id.mailTlac, 0);
		assertArrayEquals(new String[] {"zamek@opava.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		Intent web = pick(display, R.id.webButton, 0);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://zamek.opava.example", web.getDataString());
	}

	@Test
	public void leavingBeforeTheAudioIsExtractedPlaysNothing() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PoiDisplay.class).putExtra("poi", 1);
		ActivityController<PoiDisplay> controller;
		// While the main queue is held, the worker waits at its hand-over to the UI thread, before
		// it reaches the audio; Back comes first.
		synchronized (Looper.getMainLooper().getQueue()) {
			// Setup runs create, start and resume inside the lock. Finish and the
			// pause-stop-destroy chain then play Back before the worker can reach the main queue.
			controller = Robolectric.buildActivity(PoiDisplay.class, intent).setup();
			controller.get().finish();
			controller.pause().stop().destroy();
		}
		// The worker thread is found by its name. Joining it lets it finish its audio step before
		// the assertion, so a late start would show up.
		for (Thread worker : Thread.getAllStackTraces().keySet()) {
			if (worker.getName().equals("MagentoBackground")) worker.join();
		}
		assertFalse(player(controller.get()).isPlaying());
	}

	@Test
	public void poiWithoutContactsHidesTheirButtonsAndSoundOffPlaysNothing() {
		// Music is switched off before opening. POI 2 does have an audio file in the zip, yet the
		// player must stay silent.
		RuntimeEnvironment.getApplication().getSharedPreferences("SettingsPreference", 0).edit().putBoolean("music", false).commit();
		PoiDisplay display = open(2);
		assertEquals("Muzeum", text(display, R.id.POIname));
		assertEquals("Popis Muzeum", text(display, R.id.POIdescription).trim());
		// POI 2 has no opening hours, so that field stays empty, with no heading at all.
		assertEquals("", text(display, R.id.POIopening));
		for (int button : new int[] {R.id.volatTlac, R.id.mailTlac, R.id.webButton}) {
			assertEquals(View.GONE, display.findViewById(button).getVisibility());
		}
		assertFalse(player(display).isPlaying());
	}
}
