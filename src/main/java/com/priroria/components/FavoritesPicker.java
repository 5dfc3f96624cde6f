/*
 * Builds a horizontally scrollable strip of three sub-menu buttons for favorite links, stops and
 * routes, held in a single-row table with a gradient background. Each button is disabled while
 * ViewStateHandler.lastState().subMenuIndex names its own sub-menu. Clicking an enabled button
 * asks ViewStateHandler to start the matching favorites view. Button states are read only once, in
 * the constructor, so the picker shows the state that was current when it was built.
 */
package com.priroria.components;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.priroria.Core;
import com.priroria.R;
import com.priroria.ViewStateHandler;

public class FavoritesPicker extends TableLayout implements View.OnClickListener {

	private Button favoriteLinksHeader;
	private Button favoriteStopsHeader;
	private Button favoriteRoutesHeader;
	
	private Context context;
	
	public FavoritesPicker(Context context) {
		super(context);
		this.context = context;
		
		setBackgroundDrawable(Core.getGradientDrawable(context));
		setStretchAllColumns(true);
		
		// A layout weight only takes effect when the parent is a LinearLayout. There, 0.0025 gives
		// this strip a very small share of the leftover space.
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0.0025f));
		
		int marginTopBottom = Math.round(Core.getDipValue(context, 6));
		int marginLeftRight = Math.round(Core.getDipValue(context, 3));
		setPadding(marginLeftRight, 0, marginLeftRight, 0);
		
		favoriteLinksHeader = Core.createSubMenuButton(context, R.drawable.fav_links, R.string.links);
		favoriteStopsHeader = Core.createSubMenuButton(context, R.drawable.fav_stops, R.string.stops);
		favoriteRoutesHeader = Core.createSubMenuButton(context, R.drawable.fav_routes, R.string.routes);
		
		final HorizontalScrollView hsw = new HorizontalScrollView(context);
		hsw.setHorizontalScrollBarEnabled(false);
		
		// The buttons go in at child indexes 0, 1 and 2, the same numbers used for subMenuIndex in
		// onClick and invalidateButtonStates.
		TableRow tr = new TableRow(context);	
		TableRow.LayoutParams lp = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(marginLeftRight, marginTopBottom, marginLeftRight, marginTopBottom);
		
		tr.addView(favoriteLinksHeader, 0, lp);
		tr.addView(favoriteStopsHeader, 1, lp);
		tr.addView(favoriteRoutesHeader, 2, lp);
		
		hsw.addView(tr);
		
		favoriteLinksHeader.setOnClickListener(this);
		favoriteStopsHeader.setOnClickListener(this);
		favoriteRoutesHeader.setOnClickListener(this);
		
		// This must run after the three buttons are assigned, because it dereferences each of
		// them.
		invalidateButtonStates();
		
		addView(hsw);
	}

	@Override
	public void onClick(View v) {
		if (v == favoriteLinksHeader) {
			// Clicking the sub-menu already shown does nothing, so the same view is not started a
			// second time.
			if (ViewStateHandler.lastState().subMenuIndex != 0) {
				ViewStateHandler.startFavoriteLinks(context);
			}
		} else if (v == favoriteStopsHeader) {
			if (ViewStateHandler.lastState().subMenuIndex != 1) {
				ViewStateHandler.startFavoriteStops(context);
			}
		} else if (v == favoriteRoutesHeader) {
			if (ViewStateHandler.lastState().subMenuIndex != 2) {
				ViewStateHandler.startFavoriteRoutes(context);
			}
		}
	}

	/**
	 * Index 0 is links, 1 is stops and 2 is routes. For example, subMenuIndex 1 disables only the
	 * stops button, and any value outside 0 to 2 leaves all three enabled.
	 */
	private void invalidateButtonStates() {
		favoriteLinksHeader.setEnabled(ViewStateHandler.lastState().subMenuIndex != 0);
		favoriteStopsHeader.setEnabled(ViewStateHandler.lastState().subMenuIndex != 1);
		favoriteRoutesHeader.setEnabled(ViewStateHandler.lastState().subMenuIndex != 2);
	}
}
