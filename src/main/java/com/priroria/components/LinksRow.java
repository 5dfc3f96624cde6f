/*
 * Shows one line direction as a list row: a LinkNumber badge on the left, the direction's last
 * stop in the middle, and a favourite mark on the right when the direction is a favourite. A
 * direction that is not enabled gets gray text and no click listener. A click opens the stop list
 * for the direction when lastState holds no stop id, and otherwise opens the timetable for that
 * direction and stop. setLineDirection swaps in another direction in place.
 */
package com.priroria.components;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priroria.Core;
import com.priroria.R;
import com.priroria.ViewStateHandler;
import com.priroria.db.results.LineDirectionResult;

public class LinksRow extends LinearLayout implements View.OnClickListener {

	private LinearLayout left;
	/**
	 * Null while no favourite mark is shown. setLineDirection checks it so it never adds a second
	 * mark or removes one that is not there.
	 */
	private LinearLayout right;
	private Activity context;
	private LinkNumber ln;
	/**
	 * onClick reads this field, so after setLineDirection a click acts on the new direction.
	 */
	private LineDirectionResult line;
	private TextView linkNameTextView;
	
	public LinksRow(Activity activityRef, LineDirectionResult line) {
		super(activityRef);
		this.line = line;
		context = activityRef;
		
		int paddingTopBottom = Math.round(Core.getDipValue(activityRef, 4));

		this.setPadding(0, paddingTopBottom, 0, paddingTopBottom);
		this.setBackgroundResource(R.drawable.listitem);
		this.setFocusable(true);

		left = new LinearLayout(activityRef);		
		left.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
		left.setOrientation(VERTICAL);
		left.setGravity(Gravity.CENTER);

		ln = new LinkNumber(activityRef, line);			
		left.addView(ln);
		addView(left);

		LinearLayout middle = new LinearLayout(activityRef);
		middle.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
		middle.setOrientation(VERTICAL);
		middle.setGravity(Gravity.CENTER);

		linkNameTextView = new TextView(activityRef);
		linkNameTextView.setEllipsize(TextUtils.TruncateAt.END);
		linkNameTextView.setSingleLine();
		Core.formatLargeText(linkNameTextView, activityRef, false, Color.BLACK);
		linkNameTextView.setText(line.lastStop);
		if (!line.enabled)
			linkNameTextView.setTextColor(Color.GRAY);
		else
			setOnClickListener(this);
		middle.addView(linkNameTextView);

		addView(middle);		
		if (line.favorite)
			addFavoriteView();
	}

	/**
	 * The new badge goes into the same left container, so it keeps its place at the start of the
	 * row. The name gains a fixed prefix character and a space, which the constructor does not
	 * add.
	 */
	public void setLineDirection(LineDirectionResult ldr) {
		left.removeView(ln);

		line = ldr;
		ln = new LinkNumber(context, ldr);			
		left.addView(ln);

		linkNameTextView.setText("" + ((char)0xBB) + " " + ldr.lastStop + "");

		if (ldr.favorite) {
			if (right == null)
				addFavoriteView();
		} else {
			if (right != null) {
				// right is reset to null after removal, so a later favourite direction adds the
				// mark again.
				removeView(right);
				right = null;
			}
		}
	}

	/**
	 * Appends the mark as the last child, after the middle text, so it sits at the right end of
	 * the row.
	 */
	private void addFavoriteView() {
		right = new LinearLayout(context);
		right.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
		right.setOrientation(VERTICAL);
		right.setGravity(Gravity.CENTER);

		ImageView iw = new ImageView(context);
		iw.setImageDrawable(context.getResources().getDrawable(R.drawable.favorite_mark));

		right.addView(iw);
		addView(right);
	}

	@Override
	public void onClick(View v) {

		// specified line code but not stop id -> display line code detail
		if (ViewStateHandler.lastState().stopId == null)
			ViewStateHandler.startStops(context, line.lineDirectionId);
		else
			// specified line code and stop id -> display time table
			ViewStateHandler.startTimetable(context, line.lineDirectionId, ViewStateHandler.lastState().stopId);
	}
}
