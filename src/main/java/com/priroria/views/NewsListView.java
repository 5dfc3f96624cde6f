/*
 * Builds a vertical news screen: a title and border, a middle section and the menu. When rssList
 * is present, the middle is a scroll view with one NewsListRow per item, each followed by a light
 * border. When rssList is null, the middle is an EmptyList placeholder whose text depends on
 * whether the device is online.
 */
package com.priroria.views;

import android.app.Activity;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.priroria.Core;
import com.priroria.Logger;
import com.priroria.R;
import com.priroria.ViewData;
import com.priroria.components.CustomTitle;
import com.priroria.components.Menu;
import com.priroria.components.NewsListRow;

import java.util.List;

import nl.matshofman.saxrssreader.RssItem;

public class NewsListView extends LinearLayout {

	public NewsListView(Activity inputActivity, final ViewData data, List<RssItem> rssList, boolean allowRefresh) {
		super(inputActivity);

		setBackgroundColor(inputActivity.getResources().getColor(R.color.view_background));
		setOrientation(VERTICAL);
		addView(new CustomTitle(inputActivity, data));
		addView(Core.getBottomBorder(inputActivity, Color.BLACK));

		LinearLayout main = new LinearLayout(inputActivity);

		// A non-null but empty list still takes this branch and shows an empty scroll area, not
		// the placeholder.
		if (rssList != null) {
			ScrollView scrollView = Core.createScrollView(inputActivity);

			main.setOrientation(VERTICAL);
			main.setBackgroundColor(Color.GRAY);

			// An exception while building rows is logged and ends the loop, and the rows added
			// before it stay on screen.
			try {
				for (RssItem rssItem : rssList) {
					main.addView(new NewsListRow(inputActivity, rssItem));
					main.addView(Core.getBottomBorder(inputActivity, 0xffcccccc));
					Logger.d("IMHD", rssItem.getTitle());
				}
			} catch (Exception e) {
				Logger.d("IMHD", "error in RSS: " + e.getMessage());
			}

			scrollView.addView(main);
			addView(scrollView);
		} else {
			EmptyList noResults;
			String noConn = inputActivity.getResources().getString(R.string.no_connection);
			// Online shows an empty placeholder text; offline shows the no-connection message.
			if (Core.isOnline(inputActivity))
				noResults = new EmptyList(inputActivity, "");
			else
				noResults = new EmptyList(inputActivity, noConn);

			// The weight lets the placeholder take the leftover height, which pushes the menu to
			// the bottom.
			noResults.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,
					0.995f));
			addView(noResults);
		}
		addView(new Menu(inputActivity));
	}

}
