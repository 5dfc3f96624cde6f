/*
 * Builds the favourite-links screen as one vertical stack: title, border, favourites picker,
 * border, then either a list of LineDirectionResult rows or an EmptyList message, and finally the
 * menu with a closing border. Everything is built once in the constructor from the
 * favoriteLinksListData carried by the given ViewData.
 */
package com.priroria.views;

import android.content.Context;
import android.graphics.Color;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.priroria.Core;
import com.priroria.R;
import com.priroria.ViewData;
import com.priroria.adapter.FavoriteLinksAdapter;
import com.priroria.components.CustomTitle;
import com.priroria.components.FavoritesPicker;
import com.priroria.components.Menu;
import com.priroria.db.results.LineDirectionResult;

public class FavoriteLinksView extends LinearLayout {

	public FavoriteLinksView(Context context, ViewData favoriteLinksViewData) {
		super(context);
		
		this.setBackgroundColor(context.getResources().getColor(R.color.view_background));
		this.setOrientation(LinearLayout.VERTICAL);
		
		// TITLE
		CustomTitle title = new CustomTitle(context, favoriteLinksViewData);
		this.addView(title);
		this.addView(Core.getBottomBorder(context, Color.BLACK));
		
		// PICKER
		FavoritesPicker picker = new FavoritesPicker(context);
		this.addView(picker);
		
		this.addView(Core.getBottomBorder(context, Color.BLACK));
		
		// LIST
		if (favoriteLinksViewData.favoriteLinksListData.size() > 0) {
			ListView listView = new ImhdListView(context);

			ArrayAdapter<LineDirectionResult> listAdapter = new FavoriteLinksAdapter(context, R.layout.list_item, favoriteLinksViewData.favoriteLinksListData);
			listView.setAdapter(listAdapter);
			this.addView(listView);
		} else {
			EmptyList text = new EmptyList(context, context.getResources().getString(R.string.no_favorite_links));
			// Weight 0.995 with wrap-content height lets the message stretch into spare vertical
			// space, as ImhdListView's own weight does when the list is shown.
			text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 0.995f));
			this.addView(text);
		}
		
		// MENU
		Menu menu = new Menu(context);
		this.addView(menu);
		this.addView(Core.getBottomBorder(context, Color.BLACK));
	}

}
