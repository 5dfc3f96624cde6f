/*
 * Builds one list row for a ride leg of a route: a LinkNumber made from the LineDirectionResult
 * sits on the left, and a vertical column on the right stacks the label, then a departure time
 * with its place, then an arrival time with its place. All views are built once in the constructor
 * from the given strings. The row keeps no fields, so showing other values means building a new
 * row.
 */
package com.priroria.components;

import android.app.Activity;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priroria.Core;
import com.priroria.R;
import com.priroria.db.results.LineDirectionResult;

public class RouteDetailRow extends LinearLayout{

	public RouteDetailRow(Activity activityRef, String label, String departureTime, String departurePlace, String arrivalTime, String arrivalPlace, LineDirectionResult lr) {
		super(activityRef);
		
		// The dip value is rounded to an int because setPadding takes whole pixels; lwPadding
		// below is rounded the same way.
		int paddingTopBottom = Math.round(Core.getDipValue(activityRef, 8));
		
		setPadding(0, paddingTopBottom, 0, paddingTopBottom);
		setBackgroundResource(R.drawable.listitem);
		setFocusable(true);
		
		LinearLayout leftWrapper = new LinearLayout(activityRef);
		// line number wrapper - left side
		int lwPadding = Math.round(Core.getDipValue(activityRef, 5));
		leftWrapper.setPadding(lwPadding, 0, lwPadding, lwPadding);
		leftWrapper.addView(new LinkNumber(activityRef, lr));
		addView(leftWrapper);
		
		LinearLayout rightWrapper = new LinearLayout(activityRef);
		// FILL_PARENT lets the text column take all the width left after the line number wrapper.
		rightWrapper.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		rightWrapper.setOrientation(LinearLayout.VERTICAL);
		rightWrapper.setPadding(lwPadding, lwPadding, 0, 0);
		
		TextView description = new TextView(activityRef);
		description.setPadding(0, 0, 0, lwPadding);
		description.setText(label);
		rightWrapper.addView(description);
		
		//departureTime
		LinearLayout arrivalLine = new LinearLayout(activityRef);
		
		TextView departureTimeTw = new TextView(activityRef);
		Core.formatLargeText(departureTimeTw, activityRef, true, Color.BLACK);
		departureTimeTw.setText(departureTime);
		// The first horizontal line holds the departure pair and the second the arrival pair. In
		// each, the time comes first and the place follows with lwPadding on its left.
		arrivalLine.addView(departureTimeTw);
		
		TextView departurePlaceTw = new TextView(activityRef);
		Core.formatMediumText(departurePlaceTw, activityRef, false, Color.BLACK);
		departurePlaceTw.setPadding(lwPadding, 0, 0, 0);
		departurePlaceTw.setText(departurePlace);
		arrivalLine.addView(departurePlaceTw);
		rightWrapper.addView(arrivalLine);
		
		//arrivalTime
		LinearLayout departureLine = new LinearLayout(activityRef);
		
		TextView arrivalTimeTw = new TextView(activityRef);
		Core.formatLargeText(arrivalTimeTw, activityRef, true, Color.BLACK);
		arrivalTimeTw.setText(arrivalTime);
		departureLine.addView(arrivalTimeTw);
		
		TextView arrivalPlaceTw = new TextView(activityRef);
		Core.formatMediumText(arrivalPlaceTw, activityRef, false, Color.BLACK);
		arrivalPlaceTw.setPadding(lwPadding, 0, 0, 0);
		arrivalPlaceTw.setText(arrivalPlace);
		departureLine.addView(arrivalPlaceTw);
		rightWrapper.addView(departureLine);
		
		addView(rightWrapper);
		
	}
}
