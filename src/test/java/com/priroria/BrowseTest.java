/*
 * Drives the app from a downloaded region through its screens as a user would. Each test starts
 * from favourites, opens lists through the foot menu, taps rows and title buttons, and then reads
 * the next started screen's texts. The helpers read the first ListView and EditText of a screen
 * and build rows straight from its adapter. They also wait with waitFor wherever the app filters
 * or loads on background threads. Some tests set the local time first, because line order and
 * marked departures depend on the clock.
 */
package com.priroria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.priroria.activities.FavoriteLinksActivity;
import com.priroria.activities.FavoriteRoutesActivity;
import com.priroria.activities.FavoriteStopsActivity;
import com.priroria.activities.ImhdMapActivity;
import com.priroria.activities.LinksActivity;
import com.priroria.activities.NewsListActivity;
import com.priroria.activities.PlannerActivity;
import com.priroria.activities.RegionActivity;
import com.priroria.activities.StopsActivity;
import com.priroria.activities.TimetableActivity;
import com.priroria.db.Queries;
import com.priroria.db.results.LineDirectionResult;
import com.priroria.db.results.StopResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J5 to J12: lines, stops, timetables, favourites and the navigation between them. */
public class BrowseTest extends AppRun {

	/**
	 * Lists the item behind each row: a line's code, or otherwise the item is cast to a stop and
	 * its name is taken.
	 */
	private static List<String> codes(Activity a) {
		ListView list = first(a.getWindow().getDecorView(), ListView.class);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			out.add(item instanceof LineDirectionResult ? ((LineDirectionResult) item).code : ((StopResult) item).name);
		}
		return out;
	}

	/**
	 * Filtering finishes off the main thread, so this waits until the row count matches instead of
	 * reading the list at once.
	 */
	private static void filter(Activity a, String text, final int expectedRows) {
		final ListView list = first(a.getWindow().getDecorView(), ListView.class);
		first(a.getWindow().getDecorView(), EditText.class).setText(text);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == expectedRows;
			}
		});
	}

	private static View row(Activity a, int position) {
		ListView list = first(a.getWindow().getDecorView(), ListView.class);
		// Passing null as the recycled view builds a fresh row for that position.
		return list.getAdapter().getView(position, null, list);
	}

	private String timetableBar(final TimetableActivity t) {
		// The countdown bar, tagged "departure", appears only once the timetable has loaded, so
		// this waits for it.
		return waitFor(new Callable<String>() {
			public String call() {
				TextView bar = (TextView) t.getWindow().getDecorView().findViewWithTag("departure");
				return bar == null ? null : bar.getText().toString();
			}
		});
	}

	@Test
	public void linesAreSortedFilteredAndOpenTheirStops() {
		localTime(12, 0);
		FavoriteLinksActivity favourites = downloadRegion("ba");
		menu(favourites, 1);
		LinksActivity lines = next(LinksActivity.class);
		// Each line appears twice, once per direction, and at noon N33 comes last.
		assertEquals(Arrays.asList("1", "1", "4", "4", "9", "9", "31", "31", "N33", "N33"), codes(lines));

		filter(lines, "3", 2);
		assertEquals(Arrays.asList("» Aupark", "» Dúbravka, Pri kríži"), texts(first(lines.getWindow().getDecorView(), ListView.class)));
		EditText box = first(lines.getWindow().getDecorView(), EditText.class);
		// The search key toggles the filter box: the first press hides it, the second shows it
		// again.
		lines.onSearchRequested();
		assertEquals(View.GONE, box.getVisibility());
		lines.onSearchRequested();
		assertEquals(View.VISIBLE, box.getVisibility());

		tap(row(lines, 0));
		StopsActivity stops = next(StopsActivity.class);
		// Stops are listed in travel order towards Aupark, not by name.
		assertEquals(Arrays.asList("Dúbravka, Pri kríži", "Hlavná stanica", "Poštová", "Šafárikovo námestie", "Aupark"), codes(stops));
		assertEquals("31 » Aupark", texts(stops).get(0));

		// At 1:00 the same list puts N33 first.
		localTime(1, 0);
		menu(stops, 1);
		assertEquals(Arrays.asList("N33", "N33", "1", "1", "4", "4", "9", "9", "31", "31"), codes(next(LinksActivity.class)));
	}

	@Test
	public void stopsAreSortedByNameFilteredWithoutAccentsAndOpenTheirLines() {
		menu(downloadRegion("ba"), 2);
		StopsActivity stops = next(StopsActivity.class);
		// Names sort with accented letters as their base letters, so Šafárikovo falls between
		// Račianske and Trnavské.
		assertEquals(Arrays.asList("Aupark", "Dúbravka, Pri kríži", "Hlavná stanica", "Most SNP", "Námestie SNP", "Poštová",
				"Račianske mýto", "Šafárikovo námestie", "Trnavské mýto", "Zochova"), codes(stops));
		assertTrue(texts(stops).contains("Staré Mesto; Obchodný dom Tesco"));

		ListView list = first(stops.getWindow().getDecorView(), ListView.class);
		filter(stops, "saf", 1);
		// "saf" matches Šafárikovo without its accent, and the row's second line shows the
		// municipality alone.
		assertEquals(Arrays.asList("Šafárikovo námestie", "Staré Mesto"), texts(list));
		// "trz" matches only through the place of interest Tržnica on the second line, so
		// filtering searches that line too.
		filter(stops, "trz", 1);
		assertEquals(Arrays.asList("Trnavské mýto", "Nové Mesto; Tržnica"), texts(list));

		tap(row(stops, 0));
		LinksActivity lines = next(LinksActivity.class);
		assertEquals("Trnavské mýto", texts(lines).get(0));
	}

	@Test
	public void accentsAnywhereInANameSortAsTheirLettersAndARowShowsOnlyItsOwnStop() {
		FavoriteLinksActivity favourites = downloadRegion("ba");
		// a stop with no municipality and no place of interest
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("imhd_ba.s3db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		// Added straight to the downloaded database so the stops screen reads it on its next
		// query.
		db.execSQL("INSERT INTO stops (id, name, latitude, longitude) VALUES (?, ?, ?, ?)", new Object[] {11, "Postupimská", "48.16", "17.12"});
		db.close();
		menu(favourites, 2);
		StopsActivity stops = next(StopsActivity.class);
		List<String> names = codes(stops);
		// Comparing Pošt with Post letter by letter gives "postova" before "postupimska", so the
		// new stop sorts right after Poštová.
		assertEquals(names.indexOf("Poštová") + 1, names.indexOf("Postupimská"));

		ListView list = first(stops.getWindow().getDecorView(), ListView.class);
		View row = row(stops, names.indexOf("Poštová"));
		assertEquals(Arrays.asList("Poštová", "Staré Mesto; Obchodný dom Tesco"), texts(row));
		// Reusing Poštová's row for a stop with no second line must leave no stale text behind.
		list.getAdapter().getView(names.indexOf("Postupimská"), row, list);
		assertEquals(Arrays.asList("Postupimská"), texts(row));
	}

	@Test
	public void theStarKeepsAStopAndItsLinesOpenTheTimetable() {
		menu(downloadRegion("ba"), 2);
		tap(next(StopsActivity.class), "Poštová");
		LinksActivity lines = next(LinksActivity.class);
		assertEquals("Poštová", texts(lines).get(0));
		// A stop's lines show both directions of each line that calls there, sorted by number.
		assertEquals(Arrays.asList("1", "1", "4", "4", "31", "31", "N33", "N33"), codes(lines));
		// a stop's lines have no filter box for the search key to toggle
		lines.onSearchRequested();

		TabButton star = titleButton(lines);
		assertFalse(star.isSelected());
		tap(star);
		assertTrue(star.isSelected());
		// The star stores stop 3 in the stops favourites, and a second tap removes it.
		assertTrue(Queries.isFavorite(app, "stops", "3"));
		tap(star);
		assertFalse(star.isSelected());
		assertFalse(Queries.isFavorite(app, "stops", "3"));

		tap(row(lines, 0));
		TimetableActivity timetable = next(TimetableActivity.class);
		// A stop's line opens that line's timetable at the stop, titled with line, stop and last
		// stop.
		assertEquals("1 | Poštová » Šafárikovo námestie", texts(timetable).get(0));
	}

	@Test
	public void aDirectionsStopsKeepTheLineAndTheLastStopHasNoTimetable() {
		menu(downloadRegion("ba"), 1);
		tap(row(next(LinksActivity.class), 2));
		StopsActivity stops = next(StopsActivity.class);
		assertEquals("4 » Aupark", texts(stops).get(0));
		assertEquals(Arrays.asList("Trnavské mýto", "Račianske mýto", "Poštová", "Zochova", "Most SNP", "Aupark"), codes(stops));
		stops.onSearchRequested();

		tap(titleButton(stops));
		assertTrue(titleButton(stops).isSelected());
		// The star on a direction stores line id 2 in the lines favourites.
		assertTrue(Queries.isFavorite(app, "lines", "2"));

		tap(stops, "Aupark");
		// The final stop of a direction shows a toast and starts no screen.
		assertEquals(string(R.string.no_timetable_for_final_stop), ShadowToast.getTextOfLatestToast());
		assertNull(nextIntent());
		tap(stops, "Poštová");
		assertEquals("4 | Poštová » Aupark", texts(next(TimetableActivity.class)).get(0));
	}

	private static View rowOf(Activity a, String code, String lastStop) {
		ListView list = first(a.getWindow().getDecorView(), ListView.class);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			LineDirectionResult line = (LineDirectionResult) list.getAdapter().getItem(i);
			// A line is matched by its code and last stop, because each code has two directions.
			if (line.code.equals(code) && line.lastStop.equals(lastStop)) {
				return list.getAdapter().getView(i, null, list);
			}
		}
		throw new AssertionError(code + " » " + lastStop);
	}

	/** The arrows beside the date that the timetable shows, shifted by that many days from today. */
	private static View[] arrows(Activity timetable, int shift) {
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.add(java.util.Calendar.DATE, shift);
		// Calendar months count from 0, hence the + 1. The date is shown as day.month.year without
		// padding, for example 5.3.2024.
		String date = c.get(java.util.Calendar.DATE) + "." + (c.get(java.util.Calendar.MONTH) + 1) + "." + c.get(java.util.Calendar.YEAR);
		android.view.ViewGroup bar = (android.view.ViewGroup) find(timetable.getWindow().getDecorView(), date).getParent();
		// The date sits between the arrows: child 0 steps back a day, child 2 steps forward.
		return new View[] {bar.getChildAt(0), bar.getChildAt(2)};
	}

	@Test
	public void theTimetableMarksTheNextDeparturesAndCountsDownToThem() throws Exception {
		localTime(10, 2);
		menu(downloadRegion("ba"), 2);
		tap(next(StopsActivity.class), "Poštová");
		tap(rowOf(next(LinksActivity.class), "4", "Aupark"));
		TimetableActivity timetable = next(TimetableActivity.class);
		// Line 4 leaves Poštová every 12 minutes from 4:58, so 10:10 and 10:22 come next; trips
		// from 22:10 on go to the depot. The countdown drops the part of a minute, so a departure
		// eight minutes on shows 8 or, a millisecond later, 7.
		String bar = timetableBar(timetable);
		// The pattern accepts 7 or 8, because the countdown may cross a minute between the
		// screen's reading and this one.
		assertTrue(bar, bar.matches(string(R.string.departure_in) + " [78] min"));
		List<String> shown = texts(timetable);
		// The hour row for 10 must come after earlier rows, hence > 0 rather than >= 0.
		assertTrue(shown.toString(), java.util.Collections.indexOfSubList(shown, Arrays.asList("58", "10", "10", "22", "34", "46", "58", "11")) > 0);
		// Rows start at the first departure's hour, 04, so no empty 03 row is shown.
		assertTrue(shown.contains("04") && shown.contains("23") && !shown.contains("03"));
		assertTrue(shown.contains("10d") && shown.contains("d - spoj pokračuje do vozovne"));
		assertNotNull(titleButton(timetable));
		// Today is the first day shown, so the back arrow is hidden.
		assertEquals(View.INVISIBLE, arrows(timetable, 0)[0].getVisibility());

		// back on the screen, the countdown goes on each minute
		leaveAndReturn(timetable);
		java.lang.reflect.Field timer = TimetableActivity.class.getDeclaredField("t");
		timer.setAccessible(true);
		// After the screen resumes, its field t again holds a value.
		assertNotNull(timer.get(timetable));
	}

	@Test
	public void theDayArrowsGoFromTodayToAWeekOnAndFollowTheCalendar() {
		menu(downloadRegion("ba"), 2);
		tap(next(StopsActivity.class), "Račianske mýto");
		tap(rowOf(next(LinksActivity.class), "9", "Trnavské mýto"));
		TimetableActivity timetable = next(TimetableActivity.class);
		// Each arrow tap starts a new timetable screen for the next day.
		tap(arrows(timetable, 0)[1]);
		tap(arrows(next(TimetableActivity.class), 1)[1]);
		// The calendar gives line 9 a timetable of its own in two days, with no trips.
		assertTrue(texts(next(TimetableActivity.class)).contains(string(R.string.no_timetable)));

		menu(timetable, 2);
		// Leaving through the menu sets the day shift back to today.
		assertEquals(0, Core.dateShift);
		tap(next(StopsActivity.class), "Račianske mýto");
		tap(rowOf(next(LinksActivity.class), "4", "Aupark"));
		timetable = next(TimetableActivity.class);
		for (int day = 0; day < 7; day++) {
			// Only the first day hides the back arrow.
			assertEquals(day == 0 ? View.INVISIBLE : View.VISIBLE, arrows(timetable, day)[0].getVisibility());
			tap(arrows(timetable, day)[1]);
			timetable = next(TimetableActivity.class);
			if (day + 1 == 2) {
				// and line 4 its holiday timetable, every 30 minutes from 6:04
				List<String> shown = texts(timetable);
				assertTrue(shown.toString(), java.util.Collections.indexOfSubList(shown, Arrays.asList("06", "04", "34", "07", "04")) > 0);
				// No countdown bar is shown for a day other than today.
				assertNull(timetable.getWindow().getDecorView().findViewWithTag("departure"));
			}
		}
		// A week on is the last day offered, so the forward arrow is hidden there, and stepping
		// back lands on a shift of 6.
		assertEquals(View.INVISIBLE, arrows(timetable, 7)[1].getVisibility());
		tap(arrows(timetable, 7)[0]);
		next(TimetableActivity.class);
		assertEquals(6, Core.dateShift);
	}

	@Test
	public void favouriteLinesShowTheNearestStopAndOpenItsTimetableWithAFix() {
		FavoriteLinksActivity favourites = downloadRegion("ba");
		// Set directly in the database; reopening favourites through the menu reloads the list.
		Queries.toggleFavorite(app, "lines", "1");
		menu(favourites, 0);
		favourites = next(FavoriteLinksActivity.class);
		assertTrue(texts(favourites).containsAll(Arrays.asList("» Šafárikovo námestie", "» Hlavná stanica")));
		tap(favourites, "» Šafárikovo námestie");
		// Without a location fix, a favourite direction opens its stops.
		assertEquals("1 » Šafárikovo námestie", texts(next(StopsActivity.class)).get(0));

		gpsFix(48.1466, 17.1072);
		// Reads the fix just set on the location manager, so the next favourites screen can
		// measure distances.
		Core.getGpsLocation(favourites);
		menu(favourites, 0);
		favourites = next(FavoriteLinksActivity.class);
		List<String> shown = texts(favourites);
		String nearest = shown.get(shown.indexOf("» Šafárikovo námestie") + 1);
		// The nearest stop is shown under the direction with a two-digit distance in metres.
		assertTrue(nearest, nearest.matches("Poštová - \\d{2} m"));
		tap(favourites, "» Šafárikovo námestie");
		// With a fix, the same row opens the timetable at that nearest stop.
		assertEquals("1 | Poštová » Šafárikovo námestie", texts(next(TimetableActivity.class)).get(0));
	}

	@Test
	public void favouriteStopsShowTheirNextTwoDepartures() {
		localTime(10, 2);
		FavoriteLinksActivity favourites = downloadRegion("ba");
		Queries.toggleFavorite(app, "stops", "3");
		tap(favourites, string(R.string.stops));
		FavoriteStopsActivity stops = next(FavoriteStopsActivity.class);
		// At 10:02 the favourite stop lists each direction with its wait in minutes.
		assertTrue(texts(stops).toString(), texts(stops).containsAll(Arrays.asList("Poštová",
				"Hlavná stanica " + string(R.string.in) + " 3 min.", "Šafárikovo námestie " + string(R.string.in) + " 4 min.")));
		tap(stops, "Poštová");
		assertEquals("Poštová", texts(next(LinksActivity.class)).get(0));

		tap(stops, string(R.string.routes));
		// With no routes stored, the routes tab shows its empty message.
		assertTrue(texts(next(FavoriteRoutesActivity.class)).contains(string(R.string.no_favorite_routes)));
	}

	@Test
	public void theMenuOpensEachScreenAndBackReturnsOrLeaves() {
		Activity screen = downloadRegion("ba");
		Class<?>[] screens = {LinksActivity.class, StopsActivity.class, PlannerActivity.class,
				NewsListActivity.class, RegionActivity.class, FavoriteLinksActivity.class};
		// Foot menu buttons by position: 1 lines, 2 stops, 3 planner, 5 news, 6 regions, 0
		// favourites; button 4 opens the map.
		int[] buttons = {1, 2, 3, 5, 6, 0};
		for (int i = 0; i < screens.length; i++) {
			menu(screen, buttons[i]);
			screen = next(screens[i].asSubclass(Activity.class));
			screen.onBackPressed();
			// Back on a screen opened from the menu starts nothing and leaves the screen open.
			assertNull(screens[i].getSimpleName(), nextIntent());
			assertFalse(screens[i].getSimpleName(), screen.isFinishing());
		}
		menu(screen, 4);
		next(ImhdMapActivity.class);
		menu(screen, 1);
		tap(row(next(LinksActivity.class), 0));
		StopsActivity detail = next(StopsActivity.class);
		detail.onBackPressed();
		// A screen reached from a list finishes on back, and the list it came from is started
		// again.
		assertTrue(detail.isFinishing());
		next(LinksActivity.class);
	}
}
