/*
 * Builds the detail screen for the planner route picked in ViewStateHandler.lastState(): a red
 * summary header, then one row per route part with a light gray border after each, then two large
 * buttons, all inside a white ScrollView placed between a title and a Menu. While the parts are
 * laid out, a bullet list of the trip is collected. That list becomes the description of a
 * calendar event offered by the second button. The first button passes control back to
 * ViewStateHandler.startPlanner. Part times are minutes of the day, so they are subtracted for
 * durations and split with /60 and %60 for clock times.
 */
package com.priroria.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.priroria.Core;
import com.priroria.Core.Colors;
import com.priroria.R;
import com.priroria.TabButton;
import com.priroria.ViewData;
import com.priroria.ViewStateHandler;
import com.priroria.components.CustomTitle;
import com.priroria.components.Menu;
import com.priroria.components.RouteDetailRow;
import com.priroria.components.RouteDetailWalkRow;
import com.priroria.db.Queries;
import com.priroria.db.results.LineDirectionResult;
import com.priroria.json.PlannerRoute;
import com.priroria.json.PlannerRoutePart;
import com.priroria.util.Utils;

import java.util.Calendar;
import java.util.Date;

public class RouteDetailView extends LinearLayout {

	public RouteDetailView(final Activity activityRef, ViewData viewData) {
		super(activityRef);
		setBackgroundColor(activityRef.getResources().getColor(R.color.view_background));
		
		setOrientation(LinearLayout.VERTICAL);
		
		addView(new CustomTitle(activityRef, viewData));
		addView(Core.getBottomBorder(activityRef, Color.BLACK));

		ScrollView sw = Core.createScrollView(activityRef);
		sw.setBackgroundColor(Color.WHITE);

		LinearLayout ll = new LinearLayout(activityRef);
		ll.setBackgroundColor(Color.WHITE);
		ll.setOrientation(LinearLayout.VERTICAL);
		
		// The shown route is the entry of plannerRoutes at plannerRoutePos, both read from the
		// last saved view state.
		final PlannerRoute route = ViewStateHandler.lastState().plannerRoutes.get(ViewStateHandler.lastState().plannerRoutePos);
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		// Turns the current clock time into minutes since midnight, the same unit as
		// route.departureTime; 14:35 gives 35 + 14 * 60 = 875.
		int minuteOfDay = cal.get(Calendar.MINUTE) + cal.get(Calendar.HOUR_OF_DAY) * 60;
		
		int padding = Math.round(Core.getDipValue(activityRef, 12));
		
		{
			TextView header = new TextView(activityRef);
			header.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			header.setPadding(0, padding, 0, padding);
			header.setBackgroundColor(activityRef.getResources().getColor(R.color.light_red));
			header.setTextColor(Color.RED);
			header.setGravity(Gravity.CENTER);
			// Renders bold values through getStyledText. The hours part is left out when
			// route.hours is 0, so 0 h 25 min reads "25 min" and 1 h 5 min reads "1 h 5 min".
			header.setText(
					Core.getStyledText(
							activityRef.getResources().getString(R.string.departure_in) + " <b>" + Utils.getFormattedTimeDelta(route.departureTime, minuteOfDay) + "</b>, " +
							activityRef.getResources().getString(R.string.total) + " <b>" + (route.hours > 0 ? route.hours + " h " : "") + route.minutes + " min" + "</b>"
					)
			);
			
			ll.addView(header);
		}
		
		// Each part appends one bullet line ending in "\n". The finished text is copied into the
		// final description below for the calendar button.
		String calendarEventDescription = "";
		
		for (PlannerRoutePart part : route.routeParts) {
			if(part.pedestrian) {
				// A walk part's duration is the difference of its minute-of-day times; arriving at
				// 610 after leaving at 602 gives "8 min".
				int timeTravel = part.arrivalTime - part.departureTime;
				
				String label = timeTravel + " min : " + part.departureStopName + " \u2192 " + part.arrivalStopName;
				
				ll.addView( new RouteDetailWalkRow(activityRef, label) );
				
				calendarEventDescription +=
					"\u2022 " + activityRef.getResources().getString(R.string.by_walk) + " " + (part.arrivalTime - part.departureTime) + " min"
						  + " : " + part.departureStopName + " \u2192 " + part.arrivalStopName + "\n";

			} else {
				int timeTravel = part.arrivalTime - part.departureTime;

				String topLabel = activityRef.getResources().getString(R.string.direction) + " " + part.linkDirection + ", "
						 		  + activityRef.getResources().getString(R.string.travel) + " " + timeTravel + " min";
				
				String departureTime = Utils.formatMinute(part.departureTime);
				String arrivalTime = Utils.formatMinute(part.arrivalTime);
				
				// Looks up the line by the part's lineName and hands the result to RouteDetailRow
				// together with the formatted times and stop names.
				LineDirectionResult lr = Queries.getLineByCode(activityRef, part.lineName);
				
				ll.addView(new RouteDetailRow(activityRef, topLabel, departureTime, part.departureStopName, arrivalTime, part.arrivalStopName, lr));
				
				calendarEventDescription +=
					"\u2022 " + activityRef.getResources().getString(R.string.link) + " " + part.lineName + ": " + departureTime + " "
						  + part.departureStopName + " \u2192 " + arrivalTime + " " + part.arrivalStopName + "\n";
				
			}
			

			// The separator follows every part, walking or riding, including the last one.
			ll.addView(Core.getBottomBorder(activityRef, Color.LTGRAY));
		}
		
		// The same margin params object is passed to both buttons, so they share 10 dip side
		// margins and 7 dip top and bottom margins.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		int topBottomPadding = Math.round(Core.getDipValue(activityRef, 7));
		int leftRightPadding = Math.round(Core.getDipValue(activityRef, 10));
		params.setMargins(leftRightPadding, topBottomPadding, leftRightPadding, topBottomPadding);
		
		TabButton planBack = Core.createLargeButton(activityRef, R.string.button_plan_route_back);
		
		planBack.setNormalState(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, 
                new int[] { Colors.base_top,Colors.base_bottom }));
		
		planBack.setSelectedState(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, 
                new int[] { Colors.selected,Colors.selected }));
		
		planBack.setFocusedState(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, 
                new int[] { Colors.selected,Colors.selected }));
		
		planBack.setPressedState(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, 
                new int[] { Colors.selected,Colors.selected }));
		
		planBack.setDisabledState(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, 
                new int[] { Colors.selected,Colors.selected }));
		
		ll.addView(planBack, params);
		
		
		TabButton addCalendarEvent = Core.createLargeButton(activityRef, R.string.button_add_calendar_event);
		
		addCalendarEvent.setNormalState(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, 
                new int[] { Color.parseColor("#A9A9A9"), Color.parseColor("#7F7F7F") }));
		
		addCalendarEvent.setSelectedState(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, 
                new int[] { Colors.selected,Colors.selected }));
		
		addCalendarEvent.setFocusedState(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, 
                new int[] { Colors.selected,Colors.selected }));
		
		addCalendarEvent.setPressedState(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, 
                new int[] { Colors.selected,Colors.selected }));
		
		addCalendarEvent.setDisabledState(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, 
                new int[] { Colors.selected,Colors.selected }));
		
		ll.addView(addCalendarEvent, params);
		
		// calendarEventDescription is reassigned in the loop, so the anonymous listener can only
		// capture this final copy of its last value.
		final String description = calendarEventDescription; 
		
		planBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewStateHandler.startPlanner(activityRef, null, null, true);
			}
		});
		
		
		
		addCalendarEvent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                // Start time and stop come from the first part and the end stop from the last, so
                // routeParts must hold at least one part; get(0) on an empty list throws.
                String startTime = Utils.formatMinute(route.routeParts.get(0).departureTime);
                String startStop = route.routeParts.get(0).departureStopName;
                String endStop = route.routeParts.get(route.routeParts.size() - 1).arrivalStopName;

                String startLine;

                // The title opens with the first part's line label, or with the walking label when
                // the trip starts on foot.
                if (!route.routeParts.get(0).pedestrian) {
                    startLine = activityRef.getResources().getString(R.string.link) + " " + route.routeParts.get(0).lineName;
                } else {
                    startLine = activityRef.getResources().getString(R.string.by_walk);
                }

                // Keeps today's date and current seconds from getInstance and overwrites only the
                // hour and minute; departureTime 485 gives 485/60 = 8 and 485%60 = 5, so 08:05.
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.HOUR_OF_DAY, route.routeParts.get(0).departureTime/60);
                cal.set(Calendar.MINUTE, route.routeParts.get(0).departureTime%60);

                // ACTION_EDIT with the calendar event item type asks a calendar app to open its
                // event editor with these extras filled in.
                Intent intent = new Intent(Intent.ACTION_EDIT);
                intent.setType("vnd.android.cursor.item/event");
                intent.putExtra(Events.TITLE, startLine + " " + activityRef.getResources().getString(R.string.from) + " " + startStop + " " + activityRef.getResources().getString(R.string.to) + " " + endStop + " " + activityRef.getResources().getString(R.string.at) + " " + startTime);
                intent.putExtra(Events.DESCRIPTION, description);

                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, cal.getTimeInMillis());
                // The event always lasts one hour: 60 * 60 * 1000 = 3,600,000 ms after the start.
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, cal.getTimeInMillis() + 60 * 60 * 1000);

                activityRef.startActivity(intent);
			}
		});
		
		
		
		// The scroll area is added after the title and border, so the Menu and the bottom border
		// stay below the scrolled content.
		sw.addView(ll);
		
		addView(sw);
		
		addView(new Menu(activityRef));
		
		addView(Core.getBottomBorder(activityRef, Color.BLACK));

	}

}
