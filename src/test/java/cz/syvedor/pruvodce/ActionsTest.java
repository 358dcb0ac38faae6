/*
 * Robolectric tests for the events feature. Each test serves akce.xml from the local web folder,
 * opens Akce from the start screen, answers the download question and reads the list screen that
 * follows. The tests check which events are listed for a Czech phone, what the detail dialog
 * shows, and the default, alphabetical and distance orders. They also check the fallback to the
 * saved file and the category settings when a download fails. ActionsActivity.showed is static, so
 * it is reset before each test to make the question appear again.
 */
package cz.syvedor.pruvodce;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActionsTest {

	static final String AKCE = "mobile.download.example/opavsko/xml/akce.xml";

	private main start;

	@Before
	public void freshApp() throws Exception {
		Device.prepare();
		start = Device.start();
		Device.web();
		// With showed false, opening Akce asks whether to download, which openAndAnswer answers.
		ActionsActivity.showed = false;
		events();
	}

	/** Puts akce.xml on the web: Czech events of categories 5, 20 (at one place) and 3 and an English one. */
	static void events() throws Exception {
		// Koncert is the only event with a phone number, so the detail dialog's phone line can be
		// checked against an event that has none.
		Device.put(AKCE, "<Actions>\n" + action(5, 1, "Koncert", 49.93, 18.0, "553 000 111") + action(20, 1, "běh", 49.93, 18.0, "")
				+ action(5, 2, "Concert", 49.93, 18.0, "") + action(3, 1, "Ples", 49.945, 17.905, "") + "</Actions>");
	}

	/**
	 * Builds one Action element with fixed dates; the id repeats the name, and LONG comes before
	 * LAT.
	 */
	private static String action(int category, int language, String name, double lat, double lon, String phone) {
		return "<Action id=\"" + name + "\" category=\"" + category + "\">\n<DateBegin>2026-12-20T19:00:00</DateBegin>\n"
				+ "<DateEnd>2026-12-20T21:00:00</DateEnd>\n<LONG>" + lon + "</LONG>\n<LAT>" + lat + "</LAT>\n<Subject>\n"
				+ "<Name>Pořadatel " + name + "</Name>\n<Address>Opava</Address>\n<Phone>" + phone + "</Phone>\n<Www></Www>\n"
				+ "</Subject>\n<Description>\n<Language>" + language + "</Language>\n<Name>" + name + "</Name>\n"
				+ "<Annotation>O akci " + name + "</Annotation>\n</Description>\n</Action>\n";
	}

	/** Opens Akce from the start screen, answers the download question and returns the list screen. */
	private ActionShowActivity openAndAnswer(int button) {
		start.findViewById(R.id.ButtonAkce).performClick();
		// The download question appears while this activity is set up, so the latest dialog below
		// is that question.
		ActionsActivity actions = Robolectric.buildActivity(ActionsActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		// The download runs off the main thread, so the test polls the looper until the list
		// screen is started.
		Device.await(() -> shadowOf(actions).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(ActionShowActivity.class, shadowOf(actions).getNextStartedActivity()).setup().get();
	}

	private static List<String> names(ActionShowActivity list) {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = list.getListView().getAdapter();
		// Each row begins with the event name, followed by more lines, so only the first line is
		// kept; in distance order the name carries its distance, such as "Ples (0.6 km)".
		for (int i = 0; i < adapter.getCount(); i++) names.add(adapter.getItem(i).toString().split("\n")[0]);
		return names;
	}

	/** Chooses a sort order in the menu and returns the list that it reopens, if any. */
	private static ActionShowActivity sort(ActionShowActivity list, int order) {
		shadowOf(list).clickMenuItem(R.id.razeni);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(order);
		Intent reopened = shadowOf(list).getNextStartedActivity();
		// Null means the choice started no new list, as happens with the distance order before any
		// location fix.
		return reopened == null ? null : Robolectric.buildActivity(ActionShowActivity.class, reopened).setup().get();
	}

	@Test
	public void acceptedDownloadListsTheEventsOfThePhonesLanguageAndARowShowsItsDetails() throws Exception {
		ActionShowActivity list = openAndAnswer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(Device.data("akce.xml").isFile());
		// The English "Concert" is left out because Device.prepare gives the phone a Czech locale;
		// the default order keeps the feed's order.
		assertEquals(List.of("Koncert", "běh", "Ples"), names(list));

		shadowOf(list.getListView()).performItemClick(0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Koncert", ((TextView) dialog.findViewById(R.id.action_nadpis)).getText().toString().trim());
		String text = ((TextView) dialog.findViewById(R.id.action_text)).getText().toString();
		// Expected layout: the annotation, a blank line, the organiser's name, address and phone,
		// then the dates section; an empty Www adds no "Web:" line.
		assertTrue(text, text.startsWith("O akci Koncert\n\nPořadatel Koncert\nOpava\nTelefon: 553 000 111\n\nKonání\n\nOd "));
		assertFalse(text.contains("Web:"));
	}

	@Test
	public void sortOrdersAreDefaultAlphabeticalAndByDistanceOnlyWithAFix() throws Exception {
		// Adds a lowercase "ples" at Koncert's spot, so that the sorts have to order two names
		// that differ only in case, and three events that are equally far away.
		Device.put(AKCE, Files.readString(Device.WEB.toPath().resolve(AKCE)).replace("</Actions>", action(3, 1, "ples", 49.93, 18.0, "") + "</Actions>"));
		ActionShowActivity list = sort(openAndAnswer(DialogInterface.BUTTON_POSITIVE), 1);
		// Case is ignored except on a tie, where the capitalised "Ples" comes before "ples".
		assertEquals(List.of("běh", "Koncert", "Ples", "ples"), names(list));

		assertNull(sort(list, 2));
		// The toast comes through the main looper, so the test polls until it appears.
		Device.await(() -> list.getString(R.string.GPS_not_there).equals(ShadowToast.getTextOfLatestToast()));

		// This fix is close to Ples at 49.945, 17.905 and about 7 km from the three events at
		// 49.93, 18.0.
		Location fix = new Location("gps");
		fix.setLatitude(49.94);
		fix.setLongitude(17.90);
		list.onLocationChanged(fix);
		ActionShowActivity byDistance = sort(list, 2);
		// The three events at 7.2 km keep the feed's order, not the alphabetical order the list
		// showed before.
		assertEquals(List.of("Ples (0.6 km)", "Koncert (7.2 km)", "běh (7.2 km)", "ples (7.2 km)"), names(byDistance));
		assertEquals(List.of("Koncert", "běh", "Ples", "ples"), names(sort(byDistance, 0)));
	}

	@Test
	public void failedDownloadToastsAndListsTheSavedEventsOfTheEnabledCategories() throws Exception {
		// Saves a copy of the feed and category settings: with "control" set, 3 and 5 are on and
		// 20 is off, so běh is expected to be left out.
		Device.data("").mkdirs();
		Files.copy(Device.WEB.toPath().resolve(AKCE), Device.data("akce.xml").toPath());
		start.getSharedPreferences("ActionsSetUpIds", 0).edit().putString("control", "ano").putBoolean("3", true)
				.putBoolean("5", true).putBoolean("20", false).commit();
		String web = System.getProperty("http.proxyPort");
		// Port 1 makes the proxy connection fail; the real port is kept so that it can be restored
		// below.
		System.setProperty("http.proxyPort", "1");
		ActionShowActivity list = openAndAnswer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(list.getString(R.string.noValidConnection), ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("Koncert", "Ples"), names(list));

		// The server answers, but without the file.
		System.setProperty("http.proxyPort", web);
		// The proxy now answers, but the file is gone, so this download fails in a second way.
		Files.delete(Device.WEB.toPath().resolve(AKCE));
		ActionsActivity.showed = false;
		// Both are reset so that the second pass asks again and its toast is not confused with the
		// first one.
		ShadowToast.reset();
		list = openAndAnswer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(list.getString(R.string.noValidConnection), ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("Koncert", "Ples"), names(list));
	}
}
