/*
 * Robolectric tests that drive the map screen through its real views rather than through its
 * classes. Each test reaches the map a different way: menu item 4, a timetable's title button, or
 * the planner's stops list. It then finds the MapView in the window and turns a latitude and
 * longitude into pixels with the map's projection. Raw down and up events sent to that pixel hit a
 * marker. Results are read from the first overlay's size, from the view tagged "bubble", from the
 * zoom scale and from the state the planner receives. The helpers keep no state; AddressBook's
 * static list is shared between tests, so the address test empties it first.
 */
package com.priroria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ZoomControls;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.priroria.activities.FavoriteLinksActivity;
import com.priroria.activities.FoundRoutesActivity;
import com.priroria.activities.ImhdMapActivity;
import com.priroria.activities.LinksActivity;
import com.priroria.activities.PlannerActivity;
import com.priroria.activities.StopsActivity;
import com.priroria.activities.TimetableActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** J18 and J19: the stops on the map, and a place picked on the map for the planner. */
@Config(shadows = AddressBook.class)
public class MapTest extends AppRun {

	/**
	 * Returns the first MapView that the shared first() helper finds under the activity's decor
	 * view; every test here opens a screen that has one.
	 */
	private static MapView map(Activity a) {
		return first(a.getWindow().getDecorView(), MapView.class);
	}

	/**
	 * Builds one event whose down time and event time are both now, with no meta state. It goes
	 * through the map's normal dispatch, so its overlays handle it as a real touch. The event is
	 * recycled afterwards because obtain() takes it from a pool.
	 */
	private static void touch(MapView map, int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		map.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A tap just above the point, where a stop's marker stands. */
	private static void tapAbove(MapView map, double latitude, double longitude) {
		// GeoPoint takes whole microdegrees, so degrees are multiplied by 1e6 and truncated;
		// 48.1462 becomes 48146200. A null second argument lets the projection create the Point
		// itself.
		Point p = map.getProjection().toPixels(new GeoPoint((int) (latitude * 1e6), (int) (longitude * 1e6)), null);
		// Four pixels up lands on the marker's body, which is drawn above its anchor; a down and
		// an up at the same spot count as one tap.
		touch(map, MotionEvent.ACTION_DOWN, p.x, p.y - 4);
		touch(map, MotionEvent.ACTION_UP, p.x, p.y - 4);
		// idle() runs before returning, so the work the tap starts, such as adding a bubble, is
		// done before the caller looks.
		idle();
	}

	private static View bubble(MapView map) {
		// The bubble is looked up by tag anywhere under the map; the assertion fails the test at
		// once when no tap opened one.
		View b = map.findViewWithTag("bubble");
		assertTrue(b != null);
		return b;
	}

	/** Metres on the map between the screen's left edge and a point 100 pixels to its right. */
	private static int scale(MapView map) {
		// Both points share row 0, so the result measures horizontal scale only; one zoom step
		// should roughly double or halve it.
		GeoPoint a = map.getProjection().fromPixels(0, 0);
		GeoPoint b = map.getProjection().fromPixels(100, 0);
		// Microdegrees are turned back into degrees before the distance is taken.
		return Core.getDistance(a.getLatitudeE6() / 1e6, a.getLongitudeE6() / 1e6, b.getLatitudeE6() / 1e6, b.getLongitudeE6() / 1e6);
	}

	@Test
	public void theMapShowsYouAndTheStopsNearbyWhoseBubbleOpensTheirLines() {
		// The fix is given before the screens open, so the map has a position to show and stops to
		// pick near it.
		gpsFix(48.1466, 17.1072);
		FavoriteLinksActivity favourites = downloadRegion("ba");
		menu(favourites, 4);
		ImhdMapActivity screen = next(ImhdMapActivity.class);
		MapView map = map(screen);
		// you, and every stop but the one in Dúbravka, 5.7 km away
		assertEquals(10, ((ItemizedOverlay<?>) map.getOverlays().get(0)).size());
		// however often the app asks for the position, one listener follows the fixes
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Only GPS-provider listeners are counted, so repeated position requests must reuse or
		// replace one listener, not add more.
		assertEquals(1, shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());

		// These coordinates are where the Poštová stop's marker is expected; its bubble shows the
		// stop's name and a row for each of its four lines.
		tapAbove(map, 48.1462, 17.1070);
		View bubble = bubble(map);
		assertEquals("[Poštová]", texts(bubble).toString());
		assertEquals(4, ((ViewGroup) bubble.findViewById(R.id.balloon_links_list)).getChildCount());
		// The disclosure arrow in the bubble opens that stop's lines.
		tap(bubble.findViewById(R.id.balloon_disclosure));
		assertEquals("Poštová", texts(next(LinksActivity.class)).get(0));

		// Children 0 and 1 of ZoomControls are its two buttons. The test does not rely on which
		// one zooms in, so it later compares with max and min.
		ZoomControls zoom = first(screen.getWindow().getDecorView(), ZoomControls.class);
		int before = scale(map);
		tap(zoom.getChildAt(0));
		int one = scale(map);
		// The opposite button should undo the first step, returning to the starting scale within 1
		// metre.
		tap(zoom.getChildAt(1));
		assertEquals(before, scale(map), 1);
		// A second tap on the same button goes one step past the start in the other direction.
		tap(zoom.getChildAt(1));
		int other = scale(map);
		// one button halves the metres that a pixel covers, the other doubles them
		assertEquals(before * 2, Math.max(one, other), 2);
		assertEquals(before / 2, Math.min(one, other), 2);
	}

	@Test
	public void aTimetablesStopIsShownAloneAndItsArrowOpensItsLines() {
		// Menu item 2 opens the stops list, and "Most SNP" opens its lines.
		menu(downloadRegion("ba"), 2);
		tap(next(StopsActivity.class), "Most SNP");
		// The list's adapter builds a fresh view for row 0, and tapping it opens that line's
		// timetable.
		tap(first(next(LinksActivity.class).getWindow().getDecorView(), android.widget.ListView.class).getAdapter().getView(0, null, null));
		tap(titleButton(next(TimetableActivity.class)));
		MapView map = map(next(ImhdMapActivity.class));
		// Only the timetable's stop is in the overlay; this test gives no GPS fix.
		assertEquals(1, ((ItemizedOverlay<?>) map.getOverlays().get(0)).size());
		// Most SNP's marker is expected at this point.
		tapAbove(map, 48.14, 17.1045);
		tap(bubble(map).findViewById(R.id.balloon_disclosure));
		assertEquals("Most SNP", texts(next(LinksActivity.class)).get(0));
	}

	@Test
	public void anAddressOrAPointPickedOnTheMapBecomesAPlannerEnd() {
		// The address list is static and would otherwise hold entries from earlier tests.
		AddressBook.addresses.clear();
		// Adds six addresses 0.0002° apart going north, e.g. i=1 at 48.1462 and i=6 at 48.1472,
		// all on longitude 17.1060.
		for (int i = 1; i <= 6; i++) {
			AddressBook.add("Obchodná " + i, 48.1460 + i * 0.0002, 17.1060);
		}
		AddressBook.add("Obchodná, Wien", 48.2082, 16.3738);
		// This entry sits at Core.BA_LTD and Core.BA_LNG, which is what the later pick on the
		// second map resolves to.
		AddressBook.add("Kollárovo námestie", Core.BA_LTD, Core.BA_LNG);
		menu(downloadRegion("ba"), 3);
		tap(next(PlannerActivity.class), string(R.string.planner_from));
		tap(first(next(StopsActivity.class).getWindow().getDecorView(), Button.class));
		ImhdMapActivity screen = next(ImhdMapActivity.class);
		final MapView map = map(screen);
		final AutoCompleteTextView search = first(screen.getWindow().getDecorView(), AutoCompleteTextView.class);
		// typed on before the first search is done: only the last one's addresses show
		search.setText("obch");
		search.setText("obchodná");
		// finishTasks() lets both pending searches complete before the map's children are counted.
		finishTasks();
		assertEquals(5, map.getChildCount());
		// The field's list of suggestions holds the addresses found.
		((android.widget.ArrayAdapter<?>) search.getAdapter()).getFilter().filter("obchodná");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return search.getAdapter().getCount() == 5;
			}
		});
		// The marker is the parent of the "Obchodná 1" text; its last child is tapped to choose
		// that address as the start.
		ViewGroup marker = (ViewGroup) find(map, "Obchodná 1").getParent();
		tap(marker.getChildAt(marker.getChildCount() - 1));
		PlannerActivity planner = next(PlannerActivity.class);
		assertTrue(texts(planner).contains("Obchodná 1"));
		assertEquals("3", ViewStateHandler.lastState().plannerFromLocationId);

		tap(planner, string(R.string.planner_to));
		tap(first(next(StopsActivity.class).getWindow().getDecorView(), Button.class));
		final MapView pick = map(next(ImhdMapActivity.class));
		// The second map opens only to pick a point; the tap lands just above its centre.
		GeoPoint centre = pick.getMapCenter();
		tapAbove(pick, centre.getLatitudeE6() / 1e6, centre.getLongitudeE6() / 1e6);
		// The label appears only after the picked point has been looked up, so the test polls for
		// it.
		View label = waitFor(new Callable<View>() {
			public View call() {
				return pick.findViewWithTag("bubble");
			}
		});
		assertEquals("[Kollárovo námestie\n]", texts(label).toString());
		tap(label);
		planner = next(PlannerActivity.class);
		String stops = ViewStateHandler.lastState().plannerToLocationId;
		// The destination becomes four comma-separated pairs of two numbers joined by "-".
		assertTrue(stops, stops.matches("\\d+-\\d+(,\\d+-\\d+){3}"));
		int metres = 0;
		// The loop checks that the second number of each pair never decreases, e.g. 80, 150, 150,
		// 400 passes but 150, 80 fails.
		for (String stop : stops.split(",")) {
			int m = Integer.parseInt(stop.split("-")[1]);
			assertTrue(stops, m >= metres);
			metres = m;
		}
		// The start keeps the address tapped earlier; only the destination takes the picked
		// point's name.
		assertNotEquals("Kollárovo námestie", ViewStateHandler.lastState().plannerFromLocationName);
		assertEquals("Kollárovo námestie", ViewStateHandler.lastState().plannerToLocationName);
		tap(planner, string(R.string.button_plan_route));
		next(FoundRoutesActivity.class);
	}
}
