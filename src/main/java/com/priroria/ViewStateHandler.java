/*
 * Keeps an app-wide back stack of ViewState entries and starts the activity that matches the top
 * one. Most start methods push a copy of the top entry with duplicateLastState, change some fields
 * on it, then pass its activity class to Core.startActivity. handleBackPress pops the top and
 * starts the activity of the entry now on top. The stack is static: the class initializer fills it
 * with one default entry, and reinitialize returns it to that state. startSms and
 * startPrepaidTicketReminder open other apps through implicit intents and leave the stack
 * unchanged.
 */
package com.priroria;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.DatePicker;

import com.priroria.activities.FavoriteLinksActivity;
import com.priroria.activities.FavoriteRoutesActivity;
import com.priroria.activities.FavoriteStopsActivity;
import com.priroria.activities.FoundRoutesActivity;
import com.priroria.activities.ImhdMapActivity;
import com.priroria.activities.LinksActivity;
import com.priroria.activities.NewsListActivity;
import com.priroria.activities.PlannerActivity;
import com.priroria.activities.PlannerAdvancedActivity;
import com.priroria.activities.RegionActivity;
import com.priroria.activities.RouteDetailActivity;
import com.priroria.activities.StopsActivity;
import com.priroria.activities.TimetableActivity;
import com.priroria.db.results.StopResult;
import com.priroria.json.PlannerParser;
import com.priroria.json.PlannerRoute;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

public class ViewStateHandler {

	/**
	 * Never empty: reinitialize always leaves one entry and handleBackPress never removes the last
	 * one, so getLast in lastState cannot fail.
	 */
	private final static LinkedList<ViewState> states;
	
	static {
		states = new LinkedList<ViewState>();
		reinitialize();
	}
	
	public static void reinitialize() {
		states.clear();
		states.add(new ViewState());
	}
	
	/**
	 * True only when an entry lies below the top. After one start call the size is 2 and this
	 * returns true; after one back press the size is 1 and it returns false.
	 */
	public static boolean allowBackPress() {
		return states.size() > 1;
	}
	
	public static ViewState lastState() {
		return states.getLast();
	}

	/**
	 * The copy is appended, so from here on lastState() returns the same object as vs. That is why
	 * callers can write through either one.
	 */
	private static ViewState duplicateLastState() {
		ViewState vs = lastState().getCopy();
		states.addLast(vs);
		
		return vs;
	}

	/**
	 * With only the root entry left, nothing is popped and no activity is started.
	 */
	public static void handleBackPress(Context context) {
		if (states.size() > 1) {
			states.removeLast();
			Core.startActivity(context, lastState().activityClass);
		}
	}

	public static void startFavoriteLinks(Context context) {
		ViewState vs = duplicateLastState();

		Core.showLoadingDialog(context);
		// The three favorites screens all use menu 0 and differ only in submenu 0, 1 or 2. Each
		// clears the stop and line carried over from the previous entry.
		vs.menuIndex = 0;
		vs.subMenuIndex = 0;
		vs.activityClass = FavoriteLinksActivity.class;
		vs.stopId = null;
		vs.lineDirectionId = null;

		Core.startActivity(context, lastState().activityClass);
	}

	public static void startFavoriteStops(Context context) {
		Logger.d("IMHD", "states size before = " + states.size());
		ViewState vs = duplicateLastState();

		Core.showLoadingDialog(context);
		Logger.d("IMHD", "states size after = " + states.size());
		vs.menuIndex = 0;
		vs.subMenuIndex = 1;
		vs.activityClass = FavoriteStopsActivity.class;
		vs.stopId = null;
		vs.lineDirectionId = null;

		Core.startActivity(context, lastState().activityClass);
	}

	public static void startFavoriteRoutes(Context context) {
		ViewState vs = duplicateLastState();

		Core.showLoadingDialog(context);
		vs.menuIndex = 0;
		vs.subMenuIndex = 2;
		vs.activityClass = FavoriteRoutesActivity.class;
		vs.stopId = null;
		vs.lineDirectionId = null;

		Core.startActivity(context, lastState().activityClass);
	}

	public static void startLinks(Context context, String pickupPointId) {
		ViewState vs = duplicateLastState();
		Core.showLoadingDialog(context);

		vs.activityClass = LinksActivity.class;
		vs.stopId = pickupPointId;
		// A given stop selects menu 2 and no stop selects menu 1. startStops maps its line
		// argument the other way round.
		vs.menuIndex = pickupPointId == null ? 1 : 2;
		vs.lineDirectionId = null;

		Core.startActivity(context, lastState().activityClass);
	}

	public static void startStops(Context context, String lineId) {
		ViewState vs = duplicateLastState();
		Core.showLoadingDialog(context);

		vs.activityClass = StopsActivity.class;
		vs.stopId = null;
		vs.lineDirectionId = lineId;
		vs.menuIndex = lineId == null ? 2 : 1;

		Core.startActivity(context, lastState().activityClass);
	}

	/**
	 * pickupPointId is always stored in stopId. It fills a planner endpoint only when swap is
	 * false.
	 */
	public static void startPlanner(Context context, String pickupPointId, String pickupPointName, boolean swap) {
		ViewState vs = duplicateLastState();

		vs.menuIndex = 3;
		vs.activityClass = PlannerActivity.class;
		vs.stopId = pickupPointId;
		vs.chooseStopForPlannerRequested = false;

		// Swapping exchanges both the ids and the names of the two endpoints, so each id stays
		// paired with its name.
		if (swap) {
			String s = lastState().plannerFromLocationId;
			lastState().plannerFromLocationId = lastState().plannerToLocationId;
			lastState().plannerToLocationId = s;

			s = lastState().plannerFromLocationName;
			lastState().plannerFromLocationName = lastState().plannerToLocationName;
			lastState().plannerToLocationName = s;
		} else {
			// Without swap, a null stop clears both endpoints. Otherwise plannerClickedItem picks
			// the end: for example, item 1 with stop X writes X into the to fields and leaves the
			// from fields as copied.
			if (pickupPointId == null) {
				lastState().plannerFromLocationId = null;
				lastState().plannerFromLocationName = null;
				lastState().plannerToLocationId = null;
				lastState().plannerToLocationName = null;
			} else if (lastState().plannerClickedItem == 0) {
				lastState().plannerFromLocationId = pickupPointId;
				lastState().plannerFromLocationName = pickupPointName;
			} else {
				lastState().plannerToLocationId = pickupPointId;
				lastState().plannerToLocationName = pickupPointName;
			}
		}

		Core.startActivity(context, lastState().activityClass);
	}

	/**
	 * Only the menu and activity change. The planner fields of the previous entry carry over
	 * unchanged.
	 */
	public static void startPlannerAdvanced(Context context) {
		ViewState vs = duplicateLastState();

		vs.menuIndex = 3;
		vs.activityClass = PlannerAdvancedActivity.class;

		Core.startActivity(context, lastState().activityClass);
	}

	public static void startFoundRoutes(Context context, String result) throws JSONException {
		// Parsed before the entry is pushed, so a reply that cannot be parsed leaves the stack alone.
		List<PlannerRoute> routes = PlannerParser.parsePlanner(result);
		ViewState vs = duplicateLastState();

		vs.menuIndex = 3;
		// Replaces the list that getCopy filled with the newly parsed routes.
		vs.plannerRoutes = routes;
		vs.activityClass = FoundRoutesActivity.class;

		Core.startActivity(context, lastState().activityClass);
	}

	/**
	 * The loading dialog is shown before the new activity is started, as in the other stop and
	 * line screens.
	 */
	public static void startImhdMap(Context context, StopResult stopResult) {
		ViewState vs = duplicateLastState();
		Core.showLoadingDialog(context);
		if (stopResult != null) {
			lastState().latitude = stopResult.latitude;
			lastState().longitude = stopResult.longitude;
			lastState().ttStopName = stopResult.name;
			// ttStopId comes from the stopId copied from the previous entry, not from stopResult.
			lastState().ttStopId = lastState().stopId;
		} else {
			// When stopResult is null, the coordinates reset to 0 and the name to empty, but
			// ttStopId keeps the value copied from the previous entry.
			lastState().latitude = 0;
			lastState().longitude = 0;
			lastState().ttStopName = "";
		}

		vs.activityClass = ImhdMapActivity.class;

		Core.startActivity(context, lastState().activityClass);
	}

	public static void startSms(Context context) {
		// The copy is not pushed: nothing from this app is shown for it, the SMS app is opened
		// through an implicit intent, and back from it returns to the screen shown now. The ticket
		// type number is passed as the address extra.
		ViewState vs = lastState().getCopy();
		vs.activityClass = null;

		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setType("vnd.android-dir/mms-sms");
		String message = Integer.toString(lastState().ticketType);
		i.putExtra("address", message);
		i.putExtra("sms_body", "");
		context.startActivity(i);
	}

	/**
	 * Opens a date picker set to today. On the chosen date it asks a calendar app to create an
	 * all-day event titled from R.string.reminder_title, with a daily repeat rule.
	 */
	public static void startPrepaidTicketReminder(final Context context) {
		
		DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
            	
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                        int dayOfMonth) {
                        
                    Calendar cal = Calendar.getInstance();
                    // DatePicker and Calendar both count months from 0, so monthOfYear is passed
                    // on unchanged. The time of day stays at the current time, because only the
                    // date fields are set.
                    cal.set(Calendar.MONTH, monthOfYear);
                    cal.set(Calendar.YEAR, year);
                    cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    // add carries across month and year boundaries. For example, a chosen 3 March
                    // becomes 26 or 27 February, depending on the year.
                    cal.add(Calendar.DAY_OF_YEAR, -5);

            		Intent intent = new Intent(Intent.ACTION_EDIT);
            		intent.setType("vnd.android.cursor.item/event");
            		intent.putExtra("beginTime", cal.getTimeInMillis());
            		intent.putExtra("endTime",
                                cal.getTimeInMillis()+5*24*3600*1000);
            		intent.putExtra("allDay", true);
            		intent.putExtra("title", context.getResources().getString(R.string.reminder_title));
            		intent.putExtra("rrule", "FREQ=DAILY");
            		context.startActivity(intent);
            }
        };

        Calendar c = Calendar.getInstance();
        DatePickerDialog dialog = 
                        new DatePickerDialog(context,
                                mDateSetListener,
                                c.get(Calendar.YEAR),
                                c.get(Calendar.MONTH),
                                c.get(Calendar.DAY_OF_MONTH));
        dialog.setTitle(R.string.reminder_alert_title);
        dialog.show();
	}
	
	/**
	 * The news list and the region screen use menu indices 6 and 7, and change nothing else on the
	 * copy.
	 */
	public static void startNewsList(Context context) {
		ViewState vs = duplicateLastState();

		vs.menuIndex = 6;
		vs.activityClass = NewsListActivity.class;

		Core.startActivity(context, lastState().activityClass);
	}
	
	public static void startRegion(Context context) {
		ViewState vs = duplicateLastState();

		vs.menuIndex = 7;
		vs.activityClass = RegionActivity.class;

		Core.startActivity(context, lastState().activityClass);
	}
	
	/**
	 * Only the activity changes, so the detail screen sees the planner routes and plannerRoutePos
	 * carried over from the found-routes entry.
	 */
	public static void startRouteDetail(Context context) {
		ViewState vs = duplicateLastState();

		vs.activityClass = RouteDetailActivity.class;

		Core.startActivity(context, lastState().activityClass);		
	}
	
	/**
	 * The timetable entry stores both the stop and the line direction. Unlike the favorites
	 * screens, it leaves menuIndex as copied.
	 */
	public static void startTimetable(Context context, String routeLabelId, String stopId) {
		ViewState vs = duplicateLastState();
		
		vs.activityClass = TimetableActivity.class;
		vs.stopId = stopId;
		vs.lineDirectionId = routeLabelId;
		
		Core.startActivity(context, lastState().activityClass);
	}

	/**
	 * Logs the entries from the bottom of the stack (the root) to the top.
	 */
	public static void print() {
		Logger.d("IMHD", "-------- states ----------- " + states.size());
		for (ViewState vs : states)
			Logger.d("IMHD", vs.toString());
		Logger.d("IMHD", "---------------------------");
	}
}
