/*
 * Shows one RSS item as a clickable row with its title in medium text and up to four gray lines of
 * its description. A tap opens the item's link with an ACTION_VIEW intent, which goes to whatever
 * activity handles that URI.
 */
package com.priroria.components;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priroria.Core;
import com.priroria.R;

import nl.matshofman.saxrssreader.RssItem;

public class NewsListRow extends LinearLayout implements View.OnClickListener {

	private RssItem rssItem;
	private Activity activityRef;

	public NewsListRow(Activity activityRef, RssItem rssItem) {
		super(activityRef);
		this.activityRef = activityRef;
		this.rssItem = rssItem;

		int padding = Math.round(Core.getDipValue(activityRef, 8));

		this.setPadding(padding, padding, padding, padding);
		this.setBackgroundResource(R.drawable.listitem);
		this.setFocusable(true);

		LinearLayout textWrapper = new LinearLayout(activityRef);
		textWrapper.setOrientation(LinearLayout.VERTICAL);
		
		TextView title = new TextView(activityRef);
		Core.formatMediumText(title, activityRef, true, Color.BLACK);
		title.setText(rssItem.getTitle());
		
		textWrapper.addView(title);
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		TextView perex = new TextView(activityRef);
		perex.setLayoutParams(lp);
		perex.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		perex.setSingleLine(false);
		// Caps the description at four lines, however long the feed text is.
		perex.setMaxLines(4);
		perex.setTextColor(Color.GRAY);
		perex.setText(rssItem.getDescription());
		
		textWrapper.addView(perex);
		addView(textWrapper);

		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// Uri.parse does not check the link. If no installed activity handles the resulting URI,
		// startActivity throws ActivityNotFoundException.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(rssItem.getLink()));
		activityRef.startActivity(browserIntent);
	}
}
