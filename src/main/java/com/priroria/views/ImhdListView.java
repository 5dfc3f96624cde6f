/*
 * Sets up a ListView with the view background, 1-pixel dividers, fast scrolling, text filtering
 * and a fill-width, weighted layout.
 */
package com.priroria.views;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.priroria.R;

public class ImhdListView extends ListView {

	public ImhdListView(Context context) {
		super(context);
		
		this.setFadingEdgeLength(15);
		this.setHorizontalFadingEdgeEnabled(true);
		this.setSmoothScrollbarEnabled(true);
		this.setTextFilterEnabled(true);
		this.setBackgroundColor(context.getResources().getColor(R.color.view_background));
		// Using the background colour for the cache hint and getSolidColor keeps scrolling and the
		// fading edges drawn in that colour.
		this.setCacheColorHint(context.getResources().getColor(R.color.view_background));
		this.setDividerHeight(1);
		this.setFastScrollEnabled(true);
		this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 0.9975f));
		
	}

	@Override
	public int getSolidColor() {
		return getContext().getResources().getColor(R.color.view_background);
	}
}
