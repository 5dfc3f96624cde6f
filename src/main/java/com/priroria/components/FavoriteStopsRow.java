/*
 * Shows one favorite stop as a vertical row: its name as a header, then up to two serving lines.
 * Each line shows its terminus and a time followed by "min.". Clicking the row passes the stop id
 * to ViewStateHandler.startLinks.
 */
package com.priroria.components;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.priroria.Core;
import com.priroria.R;
import com.priroria.ViewStateHandler;
import com.priroria.db.results.FavStopResult;

public class FavoriteStopsRow extends LinearLayout implements View.OnClickListener {
	
	private FavStopResult favStopResult;
	private Context context;
	
	public FavoriteStopsRow(Context c, FavStopResult favStopResult) {
		super(c);
		
		this.favStopResult = favStopResult;
		context = c;
		int paddingTopBottom = Math.round(Core.getDipValue(c, 4));
		
		setOrientation(LinearLayout.VERTICAL);
		setPadding(0, paddingTopBottom, 0, paddingTopBottom);
		setBackgroundResource(R.drawable.listitem);
		setFocusable(true);
	    
		addView(
			Core.getListHeader(c, favStopResult.name, Color.BLACK, android.R.style.TextAppearance_Large)
		);
				
		// A line is shown only when its code is set, and line1 and line2 themselves must not be
		// null; a time1 of 5, for example, ends the text with "5 min.".
		if (favStopResult.line1.code != null) {
			LinearLayout lineLinLay = new LinearLayout(c);
			
			// Each line gets its own horizontal row: the number badge on the left, then a
			// full-width column that centers the text.
			lineLinLay.addView(new LinkNumber(c, favStopResult.line1));
			addView(lineLinLay);
			
			String text = favStopResult.line1.lastStop+" "+c.getResources().getString(R.string.in)+" "+favStopResult.time1+" min.";
			
			LinearLayout right = new LinearLayout(c);
			right.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			right.setOrientation(LinearLayout.VERTICAL);
			right.setGravity(Gravity.CENTER);
			right.addView(Core.createTextView(c, text, Color.GRAY, android.R.style.TextAppearance_Medium));
			
			lineLinLay.addView(right);
		}
		
		// Same layout as line1, built from line2 and time2.
		if (favStopResult.line2.code != null) {
			LinearLayout lineLinLay = new LinearLayout(c);
			
			lineLinLay.addView(new LinkNumber(c, favStopResult.line2));
			addView(lineLinLay);
			
			String text = favStopResult.line2.lastStop+" "+c.getResources().getString(R.string.in)+" "+favStopResult.time2+" min.";
			
			LinearLayout right = new LinearLayout(c);
			right.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			right.setOrientation(LinearLayout.VERTICAL);
			right.setGravity(Gravity.CENTER);
			right.addView(Core.createTextView(c, text, Color.GRAY, android.R.style.TextAppearance_Medium));
			
			lineLinLay.addView(right);
		}
		
		setOnClickListener(this);
	}
	
	@Override
	public void onClick(View arg0) {
		ViewStateHandler.startLinks(context, favStopResult.stopId);
	}
}
