/*
 * Builds the favourite-stops screen as one vertical stack: title, border, favourites picker,
 * border, then either a FavStopResult list or an EmptyList message, and finally the menu and a
 * closing border. It takes an Activity rather than a plain Context but only uses it as a Context
 * here, and it builds everything once from favStopsListData.
 */
package com.priroria.views;

import android.app.Activity;
import android.graphics.Color;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.priroria.Core;
import com.priroria.R;
import com.priroria.ViewData;
import com.priroria.adapter.FavoriteStopsAdapter;
import com.priroria.components.CustomTitle;
import com.priroria.components.FavoritesPicker;
import com.priroria.components.Menu;
import com.priroria.db.results.FavStopResult;

public class FavoriteStopsView extends LinearLayout {

	public FavoriteStopsView(Activity activity, ViewData favoriteStopsViewData) {
		super(activity);
		
		this.setBackgroundColor(activity.getResources().getColor(R.color.view_background));
		this.setOrientation(LinearLayout.VERTICAL);
		
		// TITLE
		CustomTitle title = new CustomTitle(activity, favoriteStopsViewData);
		this.addView(title);
		this.addView(Core.getBottomBorder(activity, Color.BLACK));
		
		// PICKER
		FavoritesPicker picker = new FavoritesPicker(activity);
		this.addView(picker);
		
		this.addView(Core.getBottomBorder(activity, Color.BLACK));
		
		// LIST
		if (favoriteStopsViewData.favStopsListData.size() > 0) {
			ListView listView = new ImhdListView(activity);
			
			ArrayAdapter<FavStopResult> listAdapter = new FavoriteStopsAdapter(activity, R.layout.list_item, favoriteStopsViewData.favStopsListData);
			listView.setAdapter(listAdapter);
			this.addView(listView);
		} else {
			EmptyList text = new EmptyList(activity, activity.getResources().getString(R.string.no_favorite_stops));
			// A weighted wrap-content height lets the message fill spare vertical space, so the
			// menu is pushed down just as it is when a list is shown.
			text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 0.995f));
			this.addView(text);
		}
		
		// MENU
		Menu menu = new Menu(activity);
		this.addView(menu);
		this.addView(Core.getBottomBorder(activity, Color.BLACK));
	}

}
