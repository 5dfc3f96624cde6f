/*
 * Builds a list row for a walking leg: a walk icon on the left, stretched to the row's height, and
 * a dark grey label filling the rest. Everything is set in the constructor, and the row has no
 * fields, so it cannot be rebound to another label.
 */
package com.priroria.components;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priroria.Core;
import com.priroria.R;

public class RouteDetailWalkRow extends LinearLayout{

	public RouteDetailWalkRow(Activity activityRef, String label) {
		super(activityRef);
		
		int paddingTopBottom = Math.round(Core.getDipValue(activityRef, 4));
		
		setPadding(0, paddingTopBottom, 0, paddingTopBottom);
		setBackgroundResource(R.drawable.listitem);
		setFocusable(true);
		
		ImageView iw = new ImageView(activityRef);
		// FILL_PARENT height with WRAP_CONTENT width keeps the icon as tall as the label while
		// taking only the width it needs.
		iw.setLayoutParams(new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,android.widget.LinearLayout.LayoutParams.FILL_PARENT));
        Drawable dr = activityRef.getResources().getDrawable(R.drawable.walk);
        iw.setImageDrawable(dr);
        int iwTopBottomPad = Math.round(Core.getDipValue(activityRef, 8));
        iw.setPadding(iwTopBottomPad, 0, iwTopBottomPad, 0);
        addView(iw);
        
        TextView tw = new TextView(activityRef);
        tw.setLayoutParams(new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.FILL_PARENT,android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));
    
        int twLeftRightPad = Math.round(Core.getDipValue(activityRef, 8));
       
        // The label reuses the icon's 8-dip value as its top and bottom padding, so both paddings
        // change together if that value changes.
        tw.setPadding(twLeftRightPad, iwTopBottomPad, twLeftRightPad, iwTopBottomPad);
        Core.formatMediumText(tw, activityRef, false, Color.DKGRAY);
        tw.setText(label);
        addView(tw);
	}
}
