/*
 * Fills its parent with a white box showing one centred grey message, for screens whose list has
 * no rows. The favourites views replace its layout params with their own.
 */
package com.priroria.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priroria.Core;

public class EmptyList extends LinearLayout {

	public EmptyList(Context context, String emptyListMessage) {
		super(context);
		
		LinearLayout.LayoutParams layoutP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		
		this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 0.9975f));
		
		this.setLayoutParams(layoutP);
		this.setBackgroundColor(Color.WHITE);
		
		TextView text = new TextView(context);
		text.setText(emptyListMessage);
		text.setLayoutParams(layoutP);
		
		text.setGravity(Gravity.CENTER);
		// The typeface and colour set right after this call take precedence over whatever
		// formatMediumText applies, which leaves plain grey text.
		Core.formatMediumText(text, context, true, Color.BLACK);
		text.setTypeface(null, Typeface.NORMAL);
		text.setTextColor(Color.GRAY);
		
		this.addView(text);
	}

}
