/*
 * Draws one favorite line as a clickable row, with the line number on the left. On the right are
 * its terminus and, when GPS is enabled, the nearest stop with a distance. A click opens the
 * timetable at that nearest stop when Core.gpsLocation holds a fix; otherwise it calls
 * ViewStateHandler.startStops for the line direction.
 */
package com.priroria.components;

import android.content.Context;
import android.graphics.Color;
import android.location.LocationManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priroria.Core;
import com.priroria.R;
import com.priroria.ViewStateHandler;
import com.priroria.db.Queries;
import com.priroria.db.results.LineDirectionResult;

public class FavoriteLinksRow extends LinearLayout implements View.OnClickListener {

	private LineDirectionResult line;
	private Context context;

	public FavoriteLinksRow(Context context, LineDirectionResult lineResult) {
		super(context);

		this.line = lineResult;
		this.context = context;
		
		int paddingTopBottom = Math.round(Core.getDipValue(context, 4));
		
		setOrientation(HORIZONTAL);
		setPadding(0, paddingTopBottom, 0, paddingTopBottom);
		setBackgroundResource(R.drawable.listitem);
		setFocusable(true);
		
		LinearLayout left;
		LinkNumber ln;
		LinearLayout right;
		TextView linkNameTextView;
		
		left = new LinearLayout(context);
		left.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		left.setOrientation(VERTICAL);
		left.setGravity(Gravity.CENTER);
		// Line number badge; its layout params are replaced once the right column exists.
		ln = new LinkNumber(context, lineResult);
		left.addView(ln);

		addView(left);
		
		right = new LinearLayout(context);
		right.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		right.setOrientation(VERTICAL);
		right.setGravity(Gravity.CENTER);

		linkNameTextView = new TextView(context);
		linkNameTextView.setEllipsize(TextUtils.TruncateAt.END);
		linkNameTextView.setSingleLine();
		Core.formatLargeText(linkNameTextView, context, false, Color.BLACK);
		linkNameTextView.setText("» "+lineResult.lastStop);
		right.addView(linkNameTextView);
		
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// The nearest-stop text is added only if the GPS provider is enabled when the row is
		// built.
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			TextView linkDescTextView = new TextView(context);
			linkDescTextView.setEllipsize(TextUtils.TruncateAt.END);
			linkDescTextView.setSingleLine();
			Core.formatMediumText(linkDescTextView, context, false, Color.GRAY);
			
			String distance = "";
			// A distance above 1000 is shown divided by 1000 in km, unless it reaches
			// Core.MAX_WALK_DISTANCE, which leaves it blank. From 1 to 1000 it is shown in metres,
			// so exactly 1000 gives "1000 m". Zero or less shows the stop name alone.
			if (lineResult.distance>1000) {
				if(lineResult.distance>=Core.MAX_WALK_DISTANCE)
					distance="";
				else
					distance = " - <b>"+String.valueOf(lineResult.distance/1000)+"</b> km";
			} else if (lineResult.distance>0) {
				distance = " - <b>"+String.valueOf(lineResult.distance)+"</b> m";
			} 
			 
			// The <b> tags around the number are handed to Core.getStyledText together with the
			// stop name.
			linkDescTextView.setText(Core.getStyledText(lineResult.nearestStop+distance));
			
			right.addView(linkDescTextView);
		}
		
		addView(right);
		
		// The right column was given a MATCH_PARENT height, so the badge keeps its own width and
		// takes the row's full height.
		ln.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, right.getLayoutParams().height));
		
		setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		if (Core.gpsLocation!=null) {
			// The line direction and stop id are written into the last view state before the
			// timetable starts, matching the ids passed to it.
			ViewStateHandler.lastState().lineDirectionId = line.lineDirectionId;
			ViewStateHandler.lastState().stopId = String.valueOf(Queries.getStopId(context, line.nearestStop));
			ViewStateHandler.startTimetable(context,
					line.lineDirectionId,
					String.valueOf(Queries.getStopId(context, line.nearestStop))
			);
		}
		else ViewStateHandler.startStops(context, line.lineDirectionId);
	}
}
