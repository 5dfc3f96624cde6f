/*
 * Shows one stop as a clickable list row: the stop name on a top line, a favorite mark after it
 * when the stop is a favorite, and a grey second line with getMunicipalityAndPOI() when that is
 * not null. setStopResult lets a list reuse the row for another StopResult and keeps the view tree
 * in step with the new result. A click reads ViewStateHandler.lastState() at that moment and opens
 * the planner, the stop's lines or a timetable.
 */
package com.priroria.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priroria.Core;
import com.priroria.Logger;
import com.priroria.R;
import com.priroria.ViewStateHandler;
import com.priroria.db.results.StopResult;

public class StopsRow extends LinearLayout implements View.OnClickListener {
	private StopResult stopResult;
	private Context context;
	/**
	 * Holds the name at index 0 and, only for favorites, the mark at index 1; setStopResult reads
	 * its child count to tell which case it is in.
	 */
	private LinearLayout top;
	/**
	 * Null whenever the current result has no municipality and POI text; setStopResult creates or
	 * removes it to match.
	 */
	private TextView alternativeName;
	private TextView pickupPointName;

	public StopsRow(final Context context, final StopResult stopResult) {
		super(context);

		this.stopResult = stopResult;
		this.context = context;

		final int paddingTopBottom = Math.round(Core.getDipValue(context, 4));

		setPadding(paddingTopBottom, paddingTopBottom, paddingTopBottom, paddingTopBottom);
		setOrientation(VERTICAL);
		setBackgroundResource(R.drawable.listitem);
		setFocusable(true);
		
		top = new LinearLayout(context);
		pickupPointName = new TextView(context);
		pickupPointName.setEllipsize(TextUtils.TruncateAt.END);
		pickupPointName.setSingleLine();
		Core.formatLargeText(pickupPointName, context, false, Color.BLACK);
		pickupPointName.setText(stopResult.name);
		
		top.addView(pickupPointName);
		
		if (stopResult.favorite) {
			ImageView iw = new ImageView(context);
        	Drawable dr = context.getResources().getDrawable(R.drawable.favorite_mark);
        	iw.setImageDrawable(dr);
        	top.addView(iw);
		}
	
		addView(top);

		if (stopResult.getMunicipalityAndPOI() != null) {
			alternativeName = new TextView(context);
			alternativeName.setEllipsize(TextUtils.TruncateAt.END);
			alternativeName.setSingleLine();
			Core.formatMediumText(alternativeName, context, false, Color.BLACK);
			alternativeName.setText(stopResult.getMunicipalityAndPOI());
			// Set after formatMediumText, so grey is the colour that stays.
			alternativeName.setTextColor(Color.GRAY);
			addView(alternativeName);
		}
		this.setOnClickListener(this);
	}
	/**
	 * Rebinds the row to another result without rebuilding it. The favorite mark and the grey
	 * second line are added or removed to match the new result.
	 */
	public void setStopResult(final StopResult stopResult){
		this.stopResult = stopResult;
		pickupPointName.setText(stopResult.name);
		Logger.d("IMHD", "SR is favorite ?? "+stopResult.favorite+" "+top.getChildCount());
		if(stopResult.favorite) {
			Logger.d("IMHD", "SR is favorite " + top.getChildCount());
			// A count of 1 means only the name is present; adding the mark only then keeps
			// repeated calls for a favorite from stacking two marks.
			if(top.getChildCount() == 1){
				ImageView iw = new ImageView(context);
	        	Drawable dr = context.getResources().getDrawable(R.drawable.favorite_mark);
	        	iw.setImageDrawable(dr);
	        	top.addView(iw);
			}
		}	
		else{ //not a favorite
			if(top.getChildCount() == 2){
				top.removeViewAt(1);
			}
		}
		if (stopResult.getMunicipalityAndPOI() != null) {
			if(alternativeName == null){	
				alternativeName = new TextView(context);
				alternativeName.setEllipsize(TextUtils.TruncateAt.END);
				alternativeName.setSingleLine();
				Core.formatMediumText(alternativeName, context, false, Color.BLACK);
				alternativeName.setTextColor(Color.GRAY);
				// addView appends, and top is the only other child, so the grey line lands below
				// the name.
				addView(alternativeName);
			}
			alternativeName.setText(stopResult.getMunicipalityAndPOI());
		} else if (alternativeName != null) {
			removeView(alternativeName);
			alternativeName = null;
		}
	}
	public void onClick(final View view) {
		// Planner selection is checked first, so it wins even when a line direction is also set in
		// the state.
		if (ViewStateHandler.lastState().chooseStopForPlannerRequested) {
			ViewStateHandler.startPlanner(context, stopResult.stopId, stopResult.name, false);
		} else if (ViewStateHandler.lastState().lineDirectionId == null) {
			ViewStateHandler.startLinks(context, stopResult.stopId);
		} else {
			// A terminus gets a toast instead of a timetable; any other stop opens the timetable
			// for the stored line direction.
			if (stopResult.terminus) {
				Toast.makeText(context, context.getResources().getString(R.string.no_timetable_for_final_stop), Toast.LENGTH_SHORT).show();
			} else {
				ViewStateHandler.startTimetable(context, ViewStateHandler.lastState().lineDirectionId, stopResult.stopId);
			}
		}
	}
}
