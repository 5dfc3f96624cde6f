/*
 * Renders one planner result as a clickable list row with three lines. The first holds the
 * departure and arrival times and the total duration. The second holds the first departure stop
 * and the last arrival stop. The third holds a line badge or a walking icon for each route part.
 * While the row is built, Queries.getLineByCode runs once for every part that has a line name.
 * Clicking stores the row's position in the shared view state and then starts the route detail
 * view.
 */
package com.priroria.components;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priroria.Core;
import com.priroria.R;
import com.priroria.ViewStateHandler;
import com.priroria.db.Queries;
import com.priroria.db.results.LineDirectionResult;
import com.priroria.json.PlannerRoute;
import com.priroria.util.Utils;

public class FoundRoutesRow extends LinearLayout implements View.OnClickListener {

	private Context context;
	/**
	 * The caller's position for this route; onClick copies it into lastState().plannerRoutePos.
	 */
	private int pos;
	
	public FoundRoutesRow(Context ctx, PlannerRoute route, int position) {
		super(ctx);
		context = ctx;
		pos = position;
		
		int paddingTopBottom = Math.round(Core.getDipValue(ctx, 4));

		this.setOrientation(VERTICAL);
		this.setPadding(0, paddingTopBottom, 0, paddingTopBottom);
		this.setBackgroundResource(R.drawable.listitem);
		this.setFocusable(true);
		
		int paddingLeftRight;
		
		LinearLayout topLine = new LinearLayout(ctx);
		topLine.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		paddingLeftRight = Math.round(Core.getDipValue(ctx, 4));
		
		TextView startTime = new TextView(ctx);
		startTime.setText(Utils.formatMinute(route.departureTime));
		Core.formatLargeText(startTime, ctx, true, Color.BLACK);
		startTime.setPadding(paddingLeftRight, 0, paddingLeftRight, 0);
		startTime.setTag("start_time");
		topLine.addView(startTime);
		
		TextView delimiter = new TextView(ctx);
		delimiter.setText("- ");
		Core.formatMediumText(delimiter, context, false, Color.BLACK);
		delimiter.setPadding(paddingLeftRight, 0, paddingLeftRight, 0);
		topLine.addView(delimiter);
		
		TextView endTime = new TextView(ctx);
		endTime.setText(Utils.formatMinute(route.arrivalTime));
		Core.formatMediumText(endTime, context, false, Color.BLACK);
		endTime.setPadding(paddingLeftRight, 0, paddingLeftRight, 0);
		endTime.setTag("end_time");
		topLine.addView(endTime);
		
		TextView duration = new TextView(ctx);
		duration.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		// Zero parts are dropped. For example, 1 h 0 min shows "1 h ", 0 h 25 min shows "25 min",
		// and 0 h 0 min leaves the text empty.
		duration.setText(
				(route.hours > 0 ? (route.hours + " h ") : "") + 
				(route.minutes > 0 ? (route.minutes + " min") : "")
				);
		
		Core.formatMediumText(duration, context, true, Color.BLACK);
		duration.setGravity(Gravity.RIGHT);
		duration.setPadding(0, 0, Math.round(Core.getDipValue(ctx, 25)), 0);
		topLine.addView(duration);

		addView(topLine);
		
		TextView chain = new TextView(ctx);
		// routeParts must hold at least one part, or get(0) throws. The no-break space after the
		// arrow keeps the arrow on the same line as the arrival stop name.
		chain.setText(route.routeParts.get(0).departureStopName + " \u2192\u00a0" + route.routeParts.get(route.routeParts.size() - 1).arrivalStopName);
		chain.setTextColor(Color.DKGRAY);
		chain.setPadding(paddingLeftRight, 0, paddingLeftRight, 0);
		addView(chain);
		
		LinearLayout bottomLine = new LinearLayout(ctx);		
		
		bottomLine.setPadding(paddingLeftRight, 0, paddingLeftRight, 0);

		// A part with a line name is a ride and is drawn as a LinkNumber badge. A part with a null
		// line name is drawn as the walk icon. For example, the parts walk, ride, walk give icon,
		// badge, icon, in route order.
		for (int loop = 0; loop < route.routeParts.size(); loop++) {
			String lineName = route.routeParts.get(loop).lineName;

			if (lineName != null) {
				LineDirectionResult lr = Queries.getLineByCode(ctx, lineName);
				LinkNumber ln = new LinkNumber(ctx, lr);
				bottomLine.addView(ln);
			} else {
				ImageView separator = createSeparator(ctx, paddingLeftRight);
				bottomLine.addView(separator);
			}
		}

		addView(bottomLine);
		
		setOnClickListener(this);
	}

	/**
	 * Builds the walk icon that stands for a part with no line name. It fills the bottom line's
	 * height and uses the same side padding as the rest of the row.
	 */
	private ImageView createSeparator(Context c, int paddingLeftRight) {
		ImageView separator = new ImageView(context);
		separator.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
		separator.setImageDrawable(c.getResources().getDrawable(R.drawable.walk));
		separator.setPadding(paddingLeftRight, 0, paddingLeftRight, 0);
		return separator;
	}

	@Override
	public void onClick(View v) {
		// remember position of route detail and display route detail
		ViewStateHandler.lastState().plannerRoutePos = pos;
		// plannerRoutePos is written first, so lastState already holds the chosen position when
		// the detail view is started.
		ViewStateHandler.startRouteDetail(context);
	}
}
