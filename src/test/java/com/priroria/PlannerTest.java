/*
 * Drives the planner end to end on region "ba": ends are picked through the stops list and a plan
 * is run. The results are checked in FoundRoutesActivity rows and in the state
 * ViewStateHandler.lastState() keeps, including the request URL and the parsed routes. The helpers
 * build on each other. planner() downloads the region, opens the planner and stores the favourites
 * screen for later menu taps. pick() goes to the stops list and back for one end, and advanced()
 * uses both before setting the date, time and option spinners. Checks on toasts reset ShadowToast
 * first, so the text read always comes from the tap just made.
 */
package com.priroria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.priroria.activities.FavoriteLinksActivity;
import com.priroria.activities.FavoriteRoutesActivity;
import com.priroria.activities.FoundRoutesActivity;
import com.priroria.activities.PlannerActivity;
import com.priroria.activities.PlannerAdvancedActivity;
import com.priroria.activities.RouteDetailActivity;
import com.priroria.activities.StopsActivity;
import com.priroria.components.FoundRoutesRow;
import com.priroria.db.Queries;
import com.priroria.json.PlannerRoute;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J13 to J17: the planner, its options, the found routes, the favourite routes and a route's detail. */
public class PlannerTest extends AppRun {

	/**
	 * Set by planner(); tests use it later to reach the saved routes.
	 */
	private FavoriteLinksActivity favourites;

	private PlannerActivity planner() {
		favourites = downloadRegion("ba");
		menu(favourites, 3);
		return next(PlannerActivity.class);
	}

	/** Picks a stop in the stops list for the end with that label. */
	private PlannerActivity pick(PlannerActivity planner, int end, String stop) {
		// The end's label is tapped by its text, which opens the stops list for that end.
		tap(planner, string(end));
		tap(next(StopsActivity.class), stop);
		return next(PlannerActivity.class);
	}

	private String toast() {
		// Polls until some toast has been shown and returns its text.
		return waitFor(new Callable<String>() {
			public String call() {
				return ShadowToast.getTextOfLatestToast();
			}
		});
	}

	private String toastAfterTapping(Activity a, int button) {
		// Without the reset, a toast from an earlier tap would satisfy the wait at once.
		ShadowToast.reset();
		tap(a, string(button));
		return toast();
	}

	/**
	 * Depth-first collection in child order; a matching view is added but its own children are not
	 * searched.
	 */
	private static <T extends View> List<T> all(View v, Class<T> type, List<T> out) {
		if (type.isInstance(v)) {
			out.add(type.cast(v));
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				all(((ViewGroup) v).getChildAt(i), type, out);
			}
		}
		return out;
	}

	private static List<FoundRoutesRow> rows(Activity found) {
		return all(found.getWindow().getDecorView(), FoundRoutesRow.class, new ArrayList<FoundRoutesRow>());
	}

	private static String url() {
		// The URL stored by the most recent planning request.
		return ViewStateHandler.lastState().routeURL;
	}

	/** The advanced planner set to tomorrow 10:00 with the spinners at these positions. */
	private PlannerAdvancedActivity advanced(int... spinners) {
		PlannerActivity planner = pick(pick(planner(), R.string.planner_from, "Hlavná stanica"), R.string.planner_to, "Šafárikovo námestie");
		tap(planner, string(R.string.planner_advanced_settings));
		PlannerAdvancedActivity advanced = next(PlannerAdvancedActivity.class);
		// One day ahead at 10:00, so the request is neither in the past nor too far ahead.
		setDate(advanced, 1, 10);
		List<Spinner> list = all(advanced.getWindow().getDecorView(), Spinner.class, new ArrayList<Spinner>());
		// Spinners are set in view-tree order. idle() after each lets its selection be handled
		// before the next one changes.
		for (int i = 0; i < spinners.length; i++) {
			list.get(i).setSelection(spinners[i]);
			idle();
		}
		return advanced;
	}

	/**
	 * Dialog 0 is the date picker and dialog 1 the time picker. daysOn may be negative or large,
	 * because Calendar.add carries over into month and year.
	 */
	private void setDate(PlannerAdvancedActivity advanced, int daysOn, int hour) {
		Calendar c = Calendar.getInstance();
		advanced.showDialog(0);
		c.add(Calendar.DATE, daysOn);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		tap(date.getButton(AlertDialog.BUTTON_POSITIVE));
		advanced.showDialog(1);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// The minutes are always 0, so setDate(advanced, 1, 10) means tomorrow at 10:00.
		time.updateTime(hour, 0);
		tap(time.getButton(AlertDialog.BUTTON_POSITIVE));
	}

	@Test
	public void planningBetweenTwoPickedStopsOpensTheFoundRoutes() {
		PlannerActivity planner = pick(pick(planner(), R.string.planner_from, "Hlavná stanica"), R.string.planner_to, "Šafárikovo námestie");
		List<String> shown = texts(planner);
		assertTrue(shown.toString(), shown.contains("Hlavná stanica") && shown.contains("Šafárikovo námestie"));
		tap(planner, string(R.string.button_plan_route));
		FoundRoutesActivity found = next(FoundRoutesActivity.class);
		// The first search gives five rows.
		assertEquals(5, rows(found).size());
		// The header joins the ends with an arrow and a non-breaking space.
		assertTrue(texts(found).contains("Hlavná stanica \u2192\u00a0Šafárikovo námestie"));
		// The two picked stops appear as z1 and z7 with the default options. No time was set, so
		// the date stays CURRENTTIME.
		assertTrue(url(), url().matches(".*op=rp.*&str=z1&dst=z7&date=CURRENTTIME&sign=\\w+&odpr=0&nizkopodlazne=false"
				+ "&bicykle=false&mnp=2&np=5&rch=1&ptyp=0"));
	}

	@Test
	public void theCurrentLocationIsSentAsCoordinatesAndWrongEndsAreRefused() {
		gpsFix(48.1466, 17.1072);
		PlannerActivity planner = planner();
		// Before any end is picked, planning is refused with the same-location message.
		assertEquals(string(R.string.same_location), toastAfterTapping(planner, R.string.button_plan_route));

		planner = pick(planner, R.string.planner_to, "Aupark");
		tap(planner, string(R.string.button_plan_route));
		final FoundRoutesActivity found = next(FoundRoutesActivity.class);
		// Starting from the fix is kept in the URL as CURRENTLOCATION, not as the fix's
		// coordinates.
		assertTrue(url().contains("&str=CURRENTLOCATION&dst=z6&"));
		PlannerRoute first = ViewStateHandler.lastState().plannerRoutes.get(0);
		// The first route begins with a walk from the fix.
		assertTrue(first.routeParts.get(0).pedestrian);
		// later departures are planned from the fix too
		ShadowToast.reset();
		tap(found, string(R.string.next_departure));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(found).size() > 5;
			}
		});
		// A null toast means the request for later departures raised no error.
		assertEquals(null, ShadowToast.getTextOfLatestToast());

		online(false);
		assertEquals(string(R.string.offline), toastAfterTapping(planner, R.string.button_plan_route));
		online(true);
		// A fix far from the region's stops, with Core.gpsLocation cleared, gives the wrong-input
		// message.
		gpsFix(48.2082, 16.3738);
		Core.gpsLocation = null;
		assertEquals(string(R.string.wrong_input), toastAfterTapping(planner, R.string.button_plan_route));
	}

	@Test
	public void noConnectionGivesTheServersTextAndNoFixGivesNoGps() {
		PlannerActivity planner = pick(pick(planner(), R.string.planner_from, "Dúbravka, Pri kríži"), R.string.planner_to, "Trnavské mýto");
		// For these two stops the server's own error text is shown as the toast.
		assertEquals("No connection was found.", toastAfterTapping(planner, R.string.button_plan_route));

		// The app is started again through the region's run button; this test gives no fix, so
		// planning from the current place reports no GPS.
		tapRegionButton(launch(), "ba", string(R.string.run));
		menu(next(FavoriteLinksActivity.class), 3);
		planner = pick(next(PlannerActivity.class), R.string.planner_to, "Aupark");
		assertEquals(string(R.string.no_gps), toastAfterTapping(planner, R.string.button_plan_route));
	}

	@Test
	public void theAdvancedOptionsAndTheTimeReachTheRequest() {
		// The seven spinner positions end up as the seven trailing URL parameters checked next.
		PlannerAdvancedActivity advanced = advanced(1, 0, 0, 7, 2, 2, 1);
		tap(advanced, string(R.string.button_plan_route));
		FoundRoutesActivity found = next(FoundRoutesActivity.class);
		assertTrue(url(), url().endsWith("&odpr=1&nizkopodlazne=true&bicykle=true&mnp=30&np=2&rch=2&ptyp=1"));
		List<PlannerRoute> routes = ViewStateHandler.lastState().plannerRoutes;
		// 10:00 is 600 in minutes of the day; the last route must arrive by then.
		assertTrue(routes.get(routes.size() - 1).arrivalTime <= 600);
		for (PlannerRoute r : routes) {
			assertEquals("[1]", r.usedLines.toString());
		}

		// Yesterday gives the time-in-past message, and forty days ahead the time-in-future
		// message.
		setDate(advanced, -1, 10);
		assertEquals(string(R.string.time_past), toastAfterTapping(advanced, R.string.button_plan_route));
		setDate(advanced, 40, 10);
		assertEquals(string(R.string.time_future), toastAfterTapping(advanced, R.string.button_plan_route));
	}

	@Test
	public void foundRoutesGrowBothWaysAndTheStarKeepsTheRoute() {
		tap(advanced(0, 1, 1, 2, 5, 1, 1), string(R.string.button_plan_route));
		FoundRoutesActivity found = next(FoundRoutesActivity.class);
		List<FoundRoutesRow> before = rows(found);
		assertEquals(5, before.size());
		PlannerRoute firstFound = ViewStateHandler.lastState().plannerRoutes.get(0);
		tap(found, string(R.string.next_departure));
		List<FoundRoutesRow> more = waitFor(new Callable<List<FoundRoutesRow>>() {
			public List<FoundRoutesRow> call() {
				List<FoundRoutesRow> r = rows(found);
				return r.size() > 5 ? r : null;
			}
		});
		assertEquals(10, more.size());
		// Later departures are added after the first five rows, which stay the same row objects.
		assertEquals(before, more.subList(0, 5));
		assertTrue(url(), url().endsWith("&ptyp=1"));

		tap(found, string(R.string.previous_departure));
		List<FoundRoutesRow> earlier = waitFor(new Callable<List<FoundRoutesRow>>() {
			public List<FoundRoutesRow> call() {
				List<FoundRoutesRow> r = rows(found);
				return r.size() > 10 ? r : null;
			}
		});
		// Earlier departures go before the rest, so the first five now sit five from the end of
		// the ten; with 15 rows that is indices 5 to 9.
		assertEquals(before, earlier.subList(earlier.size() - 10, earlier.size() - 5));

		TabButton star = titleButton(found);
		// The star saves the route as a favourite and a second tap removes it; the database count
		// follows each tap.
		tap(star);
		assertTrue(star.isSelected());
		assertEquals(1, Queries.getFavoriteRoutes(app).size());
		tap(star);
		assertFalse(star.isSelected());
		assertEquals(0, Queries.getFavoriteRoutes(app).size());

		// a row found first still opens its own route
		tap(before.get(0));
		next(RouteDetailActivity.class);
		assertSame(firstFound, ViewStateHandler.lastState().plannerRoutes.get(ViewStateHandler.lastState().plannerRoutePos));
	}

	@Test
	public void aFavouriteRouteIsPlannedAgainFromHereAndNow() throws Exception {
		gpsFix(48.1466, 17.1072);
		tap(pick(planner(), R.string.planner_to, "Aupark"), string(R.string.button_plan_route));
		tap(titleButton(next(FoundRoutesActivity.class)));
		tap(favourites, string(R.string.routes));
		FavoriteRoutesActivity saved = next(FavoriteRoutesActivity.class);
		// The saved route shows its destination and a start labelled as the current location.
		assertTrue(texts(saved).contains("Aupark"));
		assertTrue(texts(saved).contains(string(R.string.planner_from) + ": " + string(R.string.from_current_location)));
		tap(saved, "Aupark");
		FoundRoutesActivity again = next(FoundRoutesActivity.class);
		// Opening it plans again, and the first part is again a walk from the fix.
		assertTrue(ViewStateHandler.lastState().plannerRoutes.get(0).routeParts.get(0).pedestrian);

		// A port that was bound and then closed refuses connections, so planning this saved route
		// fails with the connection-error toast.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		Queries.insertFavoriteRoute(app, "http://127.0.0.1:" + closed.getLocalPort()
				+ "/ba/api/sk/cp-mob-app?op=rp&key=k&str=z1&dst=z7&date=CURRENTTIME&sign=s");
		// Menu item 0 on the found routes screen opens the favourite routes.
		menu(again, 0);
		saved = next(FavoriteRoutesActivity.class);
		ShadowToast.reset();
		tap(saved, "Šafárikovo námestie");
		assertEquals(string(R.string.connection_error), toast());
	}

	@Test
	public void aRoutesDetailListsItsLegsPlansBackAndGoesToTheCalendar() {
		gpsFix(48.1466, 17.1072);
		tap(pick(planner(), R.string.planner_to, "Aupark"), string(R.string.button_plan_route));
		FoundRoutesActivity found = next(FoundRoutesActivity.class);
		tap(rows(found).get(0));
		RouteDetailActivity detail = next(RouteDetailActivity.class);
		PlannerRoute route = ViewStateHandler.lastState().plannerRoutes.get(0);
		List<String> shown = texts(detail);
		// Walking minutes are the first part's arrival minus its departure; a part from 598 to 600
		// reads "2 min : Start → " followed by the next stop's name.
		String walk = (route.routeParts.get(0).arrivalTime - route.routeParts.get(0).departureTime) + " min : Start \u2192 "
				+ route.routeParts.get(1).departureStopName;
		assertTrue(shown.toString(), shown.contains(walk));
		assertTrue(shown.contains(string(R.string.direction) + " " + route.routeParts.get(1).linkDirection + ", " + string(R.string.travel) + " "
				+ (route.routeParts.get(1).arrivalTime - route.routeParts.get(1).departureTime) + " min"));

		tap(detail, string(R.string.button_add_calendar_event));
		Intent event = nextIntent();
		assertEquals(Intent.ACTION_EDIT, event.getAction());
		assertEquals("vnd.android.cursor.item/event", event.getType());
		assertTrue(event.getStringExtra("title").startsWith(string(R.string.by_walk) + " " + string(R.string.from) + " Start "));
		assertTrue(event.getStringExtra("description").contains(string(R.string.link) + " " + route.routeParts.get(1).lineName + ": "));
		// The calendar event lasts exactly one hour, 3,600,000 ms.
		assertEquals(3600000L, event.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0) - event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));

		tap(detail, string(R.string.button_plan_route_back));
		PlannerActivity back = next(PlannerActivity.class);
		// Planning back makes the route's destination the start and leaves the destination unset.
		assertEquals("6", ViewStateHandler.lastState().plannerFromLocationId);
		assertEquals(null, ViewStateHandler.lastState().plannerToLocationId);
		assertTrue(texts(back).contains("Aupark"));
	}
}
