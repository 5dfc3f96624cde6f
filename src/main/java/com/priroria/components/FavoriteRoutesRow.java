/*
 * Shows one saved planner route as a two-line row, with the destination on top and the origin
 * below, and runs its request again on click.
 */
package com.priroria.components;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priroria.Core;
import com.priroria.R;
import com.priroria.activities.PlannerTaskActivity;
import com.priroria.db.results.FavRouteResult;

public class FavoriteRoutesRow extends LinearLayout implements View.OnClickListener {
	
		private FavRouteResult route;
		private Context context;

		public FavoriteRoutesRow(Context context, FavRouteResult route) {
			super(context);
    
			this.route = route;
			this.context = context;
			
			int padding = Math.round(Core.getDipValue(context, 4));
			setOrientation(VERTICAL);
			setPadding(padding, padding, padding, padding);
			setBackgroundResource(R.drawable.listitem);
			setFocusable(true);
			
			TextView destTextView = new TextView(context);
			destTextView.setEllipsize(TextUtils.TruncateAt.END);
			destTextView.setSingleLine();
			Core.formatLargeText(destTextView, context, false, Color.BLACK);
			// A null destination name is shown as the current-position text; the origin line below
			// does the same for a null origin.
			destTextView.setText(route.destStopName!=null ? route.destStopName : context.getResources().getString(R.string.actual_position));
			addView(destTextView);

			TextView linkDescTextView = new TextView(context);
			linkDescTextView.setEllipsize(TextUtils.TruncateAt.END);
			linkDescTextView.setSingleLine();
			Core.formatMediumText(linkDescTextView, context, false, Color.GRAY);
			linkDescTextView.setText(context.getResources().getString(R.string.planner_from)+": "+(route.srcStopName!=null ? route.srcStopName : context.getResources().getString(R.string.actual_position)));
			addView(linkDescTextView);
	    
			setOnClickListener(this);
		}

		@Override
		public void onClick(View arg0) {
			// The row must be created with a PlannerTaskActivity as its context, or this cast
			// throws ClassCastException; the stored route URL goes to its makeServerRequest.
			PlannerTaskActivity plannerTaskActivity = (PlannerTaskActivity)context;
			plannerTaskActivity.makeServerRequest(route.url);
		}		
}
