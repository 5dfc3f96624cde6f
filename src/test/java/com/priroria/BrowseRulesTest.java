/*
 * Checks rules that the browsing tests depend on, without opening a screen. It covers how lines
 * order by time of day and how a timetable groups departures into hour rows. It also covers how a
 * stop's second text line is joined, and how the navigation state stack answers back presses and
 * planner swaps.
 */
package com.priroria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import com.priroria.activities.FavoriteLinksActivity;
import com.priroria.activities.LinksActivity;
import com.priroria.db.results.LineDirectionResult;
import com.priroria.db.results.StopResult;
import com.priroria.db.results.TimetableResult;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

/** The rules that the browsing jobs rest on. */
public class BrowseRulesTest extends AppRun {

	/**
	 * Only code and type are set; every other field keeps its default.
	 */
	private static LineDirectionResult line(String code, String type) {
		LineDirectionResult l = new LineDirectionResult();
		l.code = code;
		l.type = type;
		return l;
	}

	@Test
	public void linesCompareByNumberAndNightLinesLeadAtNight() {
		localTime(12, 0);
		// At noon the leading number decides and a letter suffix is ignored, so 10 and 10A compare
		// equal and 9A comes before 10A.
		assertTrue(line("9", "a").compareTo(line("10", "a")) < 0);
		assertTrue(line("10A", "a").compareTo(line("9", "a")) > 0);
		assertEquals(0, line("10", "a").compareTo(line("10A", "a")));
		assertTrue(line("9A", "a").compareTo(line("10A", "a")) < 0);
		// At noon a line of type n sorts after one of type e, and X1 still sorts after N33.
		assertTrue(line("N33", "n").compareTo(line("4", "e")) > 0);
		assertTrue(line("X1", "a").compareTo(line("N33", "n")) > 0);
		localTime(23, 30);
		// At 23:30 that pair reverses, so night lines lead, and among them the number still
		// decides: N1 before N33.
		assertTrue(line("N33", "n").compareTo(line("4", "e")) < 0);
		assertTrue(line("4", "e").compareTo(line("N1", "n")) > 0);
		assertTrue(line("N1", "n").compareTo(line("N33", "n")) < 0);
	}

	@Test
	public void timetableRowsHoldEachHoursDeparturesAndMarkTheNextTwo() {
		localTime(10, 2);
		// Departures are minutes of the day with a note: 300 is 5:00, 602 is 10:02 (the current
		// time), 615 is 10:15 and 1380 is 23:00.
		TimetableResult t = new TimetableResult(Arrays.asList(new Pair<Integer, String>(300, ""), new Pair<Integer, String>(305, "d"),
				new Pair<Integer, String>(602, ""), new Pair<Integer, String>(610, ""), new Pair<Integer, String>(615, "d"),
				new Pair<Integer, String>(1380, "")), new HashSet<String>(), "e");
		// The departure at 10:02 itself gets no star, so only later minutes count as next: 10:10
		// and 10:15 are starred, and 15 keeps its d. The width 4 is the longest row, an hour label
		// plus three minutes.
		assertEquals("[[05, 00, 05d], [10, 02, *10, *15d], [23, 00]]", t.hours.toString());
		assertEquals(4, t.getWidth());
		assertEquals(0, new TimetableResult(Arrays.<Pair<Integer, String>>asList(), new HashSet<String>(), "e").hours.size());
	}

	@Test
	public void aStopsSecondLineJoinsItsMunicipalityAndPois() {
		StopResult s = new StopResult();
		assertNull(s.getMunicipalityAndPOI());
		// An empty entry is not dropped: with no comment, the pois give "; Tržnica".
		s.pois.addAll(Arrays.asList("", "Tržnica"));
		assertEquals("; Tržnica", s.getMunicipalityAndPOI());
		s.comment = "Nové Mesto";
		s.pois.addAll(Arrays.asList("null", "Pošta"));
		// The text "null" is skipped as a poi, and as the comment below, where with no pois the
		// result is null again.
		assertEquals("Nové Mesto; Tržnica; Pošta", s.getMunicipalityAndPOI());
		s.comment = "null";
		s.pois.clear();
		assertNull(s.getMunicipalityAndPOI());
	}

	@Test
	public void theBackStackReturnsToTheScreenBeforeAndKeepsItsBase() {
		FavoriteLinksActivity favourites = downloadRegion("ba");
		// On the base screen the first back press restarts favourites and forbids further back
		// presses; the second starts nothing.
		ViewStateHandler.handleBackPress(favourites);
		assertEquals(FavoriteLinksActivity.class.getName(), nextIntent().getComponent().getClassName());
		assertFalse(ViewStateHandler.allowBackPress());
		ViewStateHandler.handleBackPress(favourites);
		assertNull(nextIntent());

		ViewStateHandler.startLinks(favourites, "3");
		ViewStateHandler.lastState().plannerSpinner7 = 1;
		// A new stops state carries the planner spinner of the state before it but not its stop
		// id, while the links state keeps the "3" it was given.
		ViewStateHandler.startStops(favourites, "11");
		assertEquals(1, ViewStateHandler.lastState().plannerSpinner7);
		assertEquals(null, ViewStateHandler.lastState().stopId);
		ViewStateHandler.handleBackPress(favourites);
		assertEquals(LinksActivity.class.getName(), nextIntent().getComponent().getClassName());
		assertEquals("3", ViewStateHandler.lastState().stopId);
		ViewStateHandler.handleBackPress(favourites);
		assertEquals(FavoriteLinksActivity.class.getName(), nextIntent().getComponent().getClassName());
		assertFalse(ViewStateHandler.allowBackPress());
	}

	@Test
	public void planningBackSwapsTheEndsOnlyInTheNewScreen() {
		FavoriteLinksActivity favourites = downloadRegion("ba");
		ViewStateHandler.lastState().plannerClickedItem = 0;
		// Clicked item 0 sets the start and item 1 the destination, so the third call, which only
		// swaps, turns 1 → 6 into 6 → 1.
		ViewStateHandler.startPlanner(favourites, "1", "Hlavná stanica", false);
		ViewStateHandler.lastState().plannerClickedItem = 1;
		ViewStateHandler.startPlanner(favourites, "6", "Aupark", false);
		ViewStateHandler.startPlanner(favourites, null, null, true);
		assertEquals("6 Aupark 1 Hlavná stanica", ViewStateHandler.lastState().plannerFromLocationId + " " + ViewStateHandler.lastState().plannerFromLocationName
				+ " " + ViewStateHandler.lastState().plannerToLocationId + " " + ViewStateHandler.lastState().plannerToLocationName);
		// Back shows the state from before the swap, whose start is still 1.
		ViewStateHandler.handleBackPress(favourites);
		assertEquals("1", ViewStateHandler.lastState().plannerFromLocationId);
		// A new planner with no swap starts with both ends empty.
		ViewStateHandler.startPlanner(favourites, null, null, false);
		assertNull(ViewStateHandler.lastState().plannerFromLocationId);
		assertNull(ViewStateHandler.lastState().plannerToLocationName);
	}
}
