/*
 * Tests the region's news screen and the SMS ticket dialog, both reached from favourites menu item
 * 5 after region "ba" is downloaded. When telephony() has been called first, that same item shows
 * the tickets dialog instead of the news. tickets() stores the favourites screen in a field, so a
 * test can come back to it after leaving the app for the SMS app. Rows of a dialog are compared as
 * their adapters' strings, in order, through items().
 */
package com.priroria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.widget.ListView;

import com.priroria.activities.FavoriteLinksActivity;
import com.priroria.activities.NewsListActivity;
import com.priroria.activities.StopsActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J20 and J21: the region's news, and the SMS tickets with the season ticket reminder. */
public class NewsSmsTest extends AppRun {

	/**
	 * Reads each adapter item's toString() in list order, so the result can be compared with a
	 * list of expected labels.
	 */
	private static List<String> items(AlertDialog d) {
		ListView list = d.getListView();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(list.getAdapter().getItem(i).toString());
		}
		return out;
	}

	@Test
	public void newsListsTheFeedsItemsAndOpensTheirLinksOnline() {
		FavoriteLinksActivity favourites = downloadRegion("ba");
		// Going offline before opening the news gives the no-connection text instead of a feed.
		online(false);
		menu(favourites, 5);
		assertTrue(texts(next(NewsListActivity.class)).contains(string(R.string.no_connection)));

		online(true);
		menu(favourites, 5);
		final NewsListActivity news = next(NewsListActivity.class);
		// Returns null until the feed's title appears, so waitFor keeps polling while the feed
		// loads.
		List<String> shown = waitFor(new Callable<List<String>>() {
			public List<String> call() {
				List<String> t = texts(news);
				return t.contains("Nový cestovný poriadok") ? t : null;
			}
		});
		assertTrue(shown.containsAll(Arrays.asList("Výluka električiek na Račianskej", "Počas víkendu električky linky 4 premávajú odklonom.",
				"Zmena cien cestovného")));
		// Tapping an item sends an ACTION_VIEW intent for that item's link.
		tap(news, "Zmena cien cestovného");
		Intent open = nextIntent();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://news.example/ba/spravy/cestovne", open.getDataString());
	}

	/**
	 * Set by tickets() and used again after the SMS app was opened, to return to the same screen.
	 */
	private FavoriteLinksActivity favourites;

	/** The tickets offered from the favourites screen that opens straight after the region's first download. */
	private AlertDialog tickets() {
		// telephony() is called before the menu is opened; with it, menu item 5 leads to the
		// tickets dialog.
		telephony();
		favourites = downloadRegion("ba");
		menu(favourites, 5);
		return dialog();
	}

	@Test
	public void aTicketOpensTheSmsAppToItsNumber() throws Exception {
		AlertDialog tickets = tickets();
		assertEquals(Arrays.asList("70 minute ticket", "24 hour ticket", string(R.string.reminder_ticket)), items(tickets));
		// Position 1 is the 24-hour ticket; the view argument is null because only the position
		// and id are needed.
		tickets.getListView().performItemClick(null, 1, 1);
		idle();
		Intent sms = nextIntent();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		// The ticket's number travels in the "address" extra of the SMS intent.
		assertEquals("1124", sms.getStringExtra("address"));

		// back in the app, a screen opened now returns to the favourites
		ViewStateHandler.startStops(favourites, "1");
		// Back from a screen opened after the SMS app leads to the favourites screen, seen as the
		// next started intent.
		next(StopsActivity.class).onBackPressed();
		assertEquals(FavoriteLinksActivity.class.getName(), nextIntent().getComponent().getClassName());

		// the tickets are fetched without holding the screen; with no answer the stored ones are offered
		whileTheServerHangs(new Runnable() {
			public void run() {
				menu(favourites, 5);
			}
		});
		assertEquals(Arrays.asList("70 minute ticket", "24 hour ticket", string(R.string.reminder_ticket)), items(dialog()));
	}

	@Test
	public void theTicketsFollowTheRegionAndTheLanguage() {
		// The default locale set to Slovak gives the ticket labels in Slovak.
		Locale.setDefault(new Locale("sk", "SK"));
		try {
			assertEquals(Arrays.asList("Lístok na 70 minút", "Lístok na 24 hodín", string(R.string.reminder_ticket)), items(tickets()));
		} finally {
			// Restored in finally, so later tests in the same JVM see English labels even if an
			// assertion fails.
			Locale.setDefault(Locale.US);
		}
	}

	@Test
	public void theReminderStartsADailyEventFiveDaysBeforeThePickedDay() {
		AlertDialog tickets = tickets();
		// Position 2 is the season ticket reminder, which opens a date picker.
		tickets.getListView().performItemClick(null, 2, 2);
		idle();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(2027, Calendar.MARCH, 3);
		tap(date.getButton(AlertDialog.BUTTON_POSITIVE));
		Intent event = nextIntent();
		assertEquals(Intent.ACTION_EDIT, event.getAction());
		assertEquals("vnd.android.cursor.item/event", event.getType());
		Calendar begin = Calendar.getInstance();
		begin.setTimeInMillis(event.getLongExtra("beginTime", 0));
		// The expected begin is five days back from the picked day, which crosses into the
		// previous month.
		assertEquals("2027-02-26", String.format("%tF", begin));
		// Five days in milliseconds: 5 × 24 × 3,600,000 = 432,000,000.
		assertEquals(5 * 24 * 3600000L, event.getLongExtra("endTime", 0) - begin.getTimeInMillis());
		assertEquals("FREQ=DAILY", event.getStringExtra("rrule"));
		assertEquals(string(R.string.reminder_title), event.getStringExtra("title"));
		assertTrue(event.getBooleanExtra("allDay", false));
	}
}
