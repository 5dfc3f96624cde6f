/*
 * Builds the title bar: a large title text and, depending on the hosting activity, at most one
 * button on the right. StopsActivity with a line direction, LinksActivity with a stop, and
 * FoundRoutesActivity get a favorite star whose selected state mirrors the favorites stored
 * through Queries. TimetableActivity gets a map button instead. Which favorite the star reads or
 * toggles is chosen by testing the host's class against the ids kept in
 * ViewStateHandler.lastState().
 */
package com.priroria.components;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priroria.Core;
import com.priroria.R;
import com.priroria.TabButton;
import com.priroria.ViewData;
import com.priroria.ViewStateHandler;
import com.priroria.activities.FoundRoutesActivity;
import com.priroria.activities.LinksActivity;
import com.priroria.activities.StopsActivity;
import com.priroria.activities.TimetableActivity;
import com.priroria.db.Queries;
import com.priroria.db.results.StopResult;

public class CustomTitle extends RelativeLayout {

	private TextView textView_title;
	private TabButton favoritesToggleButton;
	/**
	 * The hosting activity; its class picks which favorite the star reads and toggles.
	 */
	private Context context;

	public CustomTitle(Context context, ViewData viewData) {
		super(context);
		this.context = context;

		setBackgroundDrawable(Core.getGradientDrawable(context));
		setGravity(Gravity.CENTER_VERTICAL);

		// 7 and 6 dip, converted to whole pixels by Core.getDipValue and rounding.
		int paddingTopBottom = Math.round(Core.getDipValue(context, 7));
		int paddingLeftRight = Math.round(Core.getDipValue(context, 6));

		textView_title = new TextView(context);
		textView_title.setTextAppearance(context, android.R.style.TextAppearance_Large);
		textView_title.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);
		textView_title.setText(viewData.title);
		textView_title.setEllipsize(TextUtils.TruncateAt.END);
		textView_title.setShadowLayer(1, 0, -1, Color.BLACK);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT
				);
		lp.setMargins(0, 0, 30, 0);
		textView_title.setLayoutParams(lp);
		addView(textView_title);

		// The favorite check comes first, so a host that passed both checks would get only the
		// star. displayMapButton accepts only TimetableActivity, which none of
		// displayFavoriteButton's cases names.
		if (displayFavoriteButton(context)) {
			addFavoriteButton(R.drawable.fav_star);
		}
		else if (displayMapButton(context)) {
			addMapButton(R.drawable.fav_map, context);
		}
	}

	private void addFavoriteButton(int resourceId) {

		View delimiter = new View(context);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT
				);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlp.addRule(RelativeLayout.CENTER_VERTICAL);
		rlp.addRule(RelativeLayout.RIGHT_OF, delimiter.getId());
		rlp.setMargins(0, 0, Math.round(Core.getDipValue(context, 5)), 0);

		favoritesToggleButton = Core.createTitleButton(context, resourceId);
		favoritesToggleButton.setBorderWidth(0);
		// Has to follow the assignment just above, since it writes the selected state into
		// favoritesToggleButton.
		invalidateFavoriteToggleButton();

		RelativeLayout.LayoutParams delimiterRule = new RelativeLayout.LayoutParams(2, 70);
		delimiterRule.addRule(RelativeLayout.LEFT_OF, favoritesToggleButton.getId());
		delimiterRule.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		delimiter.setPadding(0, 0, 1000, 0);
		delimiter.setBackgroundColor(Core.Colors.selected);

		favoritesToggleButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String lineDirectionId;
				// In LinksActivity the star toggles the cached stop under "stops". In
				// StopsActivity it toggles, under "lines", the line id looked up from the cached
				// line direction. In FoundRoutesActivity it deletes the route URL if it is stored
				// and inserts it otherwise.
				if (context instanceof LinksActivity) {
					Queries.toggleFavorite(context, "stops", ViewStateHandler.lastState().stopId);
				}
				else if (context instanceof StopsActivity) {
					lineDirectionId = Queries.getLineIdByCachedLineDirectionId(context);
					Queries.toggleFavorite(context, "lines", lineDirectionId);
				}
				else if (context instanceof FoundRoutesActivity) {
					boolean routeIsFavorite = Queries.isFavoriteRoute(context, ViewStateHandler.lastState().routeURL);
					if(routeIsFavorite)
						Queries.deleteFavoriteRoute(context, ViewStateHandler.lastState().routeURL);
					else
						Queries.insertFavoriteRoute(context, ViewStateHandler.lastState().routeURL);
				}
				// Re-reads the stored state, so the star shows what the database now holds rather
				// than a flipped flag.
				invalidateFavoriteToggleButton();
			}
		});

		addView(favoritesToggleButton, rlp);
	}

	private void addMapButton(int resourceId, final Context context) {
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT
				);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlp.addRule(RelativeLayout.CENTER_VERTICAL);
		rlp.setMargins(0, 0, Math.round(Core.getDipValue(context, 5)), 0);

		TabButton b = Core.createTitleButton(context, resourceId);
		b.setBorderWidth(0);
		b.setSelected(false);

		OnClickListener clickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The stop is looked up again on each click, using whatever stop id is cached at
				// that moment.
				StopResult stopResult = Queries.getStopsDetailsByCachedId(context);
				ViewStateHandler.startImhdMap(context, stopResult);
			}
		};
		b.setOnClickListener(clickListener);
		StopResult stopResult = Queries.getStopsDetailsByCachedId(context);
		// The button is added only when both coordinates are nonzero, so a stop without a position
		// gets no map button.
		if (stopResult.longitude != 0 && stopResult.latitude != 0){
			addView(b, rlp);
		}
	}

	private boolean displayFavoriteButton(Context activity) {
		// True for StopsActivity only when a line direction is cached, for LinksActivity only when
		// a stop id is cached, and always for FoundRoutesActivity.
		return (ViewStateHandler.lastState().lineDirectionId!=null && activity instanceof StopsActivity)
				|| (ViewStateHandler.lastState().stopId!=null && activity instanceof LinksActivity)
				|| (activity instanceof FoundRoutesActivity);
	}

	private boolean displayMapButton(Context activity) {
		return (activity instanceof TimetableActivity);
	}

	private void invalidateFavoriteToggleButton() {
		// Stays false for any other host, which leaves the star unselected.
		boolean favored = false;
		if (context instanceof LinksActivity) {
			favored = Queries.isFavorite(context, "stops", ViewStateHandler.lastState().stopId);
		}
		else if (context instanceof StopsActivity) {
			String lineDirectionId = Queries.getLineIdByCachedLineDirectionId(context);
			favored = Queries.isFavorite(context, "lines", lineDirectionId);
		}else if (context instanceof FoundRoutesActivity) {
			favored = Queries.isFavoriteRoute(context, ViewStateHandler.lastState().routeURL);
		}
		favoritesToggleButton.setSelected(favored);
	}
}
