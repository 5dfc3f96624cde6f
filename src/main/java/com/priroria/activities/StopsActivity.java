/*
 * Shows a list of stops: all stops sorted by name, or, when the last view state carries a line
 * direction, that line's stops in the order the query returns them. The data and title are built
 * once in onCreate. The detail flag set there later decides whether Back finishes the activity or
 * sends the whole task to the background.
 */
package com.priroria.activities;

import android.os.Bundle;

import com.priroria.Core;
import com.priroria.R;
import com.priroria.ViewData;
import com.priroria.ViewStateHandler;
import com.priroria.db.Queries;
import com.priroria.db.results.StopResult;
import com.priroria.views.StopsView;

import java.util.Collections;
import java.util.Comparator;

public class StopsActivity extends GenericActivity {

	StopsView stopsView;
	/**
	 * True when a line direction was set at creation; onBackPressed reads it after getViewData has
	 * run.
	 */
	private boolean detail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		stopsView = new StopsView(this, getViewData());
		setContentView(stopsView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Hides Core's loading dialog each time the activity comes back to the foreground.
		Core.dismissLoadingDialog();
	}

	private ViewData getViewData() {
		ViewData viewData = new ViewData();

		if (ViewStateHandler.lastState().lineDirectionId == null) {
			viewData.title = getString(R.string.stops);
			detail = false;
		}
		else {
			viewData.title = Queries.getLineCodeByCachedLineDirectionId(this)+" » "+Queries.getLineTerminusByCachedLineDirectionId(this);
			detail = true;
		}
		viewData.stopsListData = Queries.getStops(this);

		if (!detail) {
			Collections.sort(viewData.stopsListData, new Comparator<StopResult>() {

				@Override
				public int compare(StopResult s1, StopResult s2) {

					// Names with no accents are compared case-insensitively as they are;
					// otherwise both go through Core.stripAccents first. Both ways give the order
					// of the names without accents, so the order holds for any three names.
					if (s1.name.equals(s1.noAccentName) && s2.name.equals(s2.noAccentName))
						return s1.name.compareToIgnoreCase(s2.name);
					else
						return Core.stripAccents(s1.name).compareToIgnoreCase(Core.stripAccents(s2.name));
				}
			});
		}

		return viewData;
	}
	
	@Override
	public boolean onSearchRequested() {
		stopsView.requestSearch();
		return super.onSearchRequested();
	}
	
	@Override
	public void onBackPressed() {
		// With the plain stop list open and no stop being picked for the planner, Back keeps the
		// task alive in the background instead of finishing the activity.
		if ((!detail) && (!ViewStateHandler.lastState().chooseStopForPlannerRequested))
			moveTaskToBack(true);
		else 
			super.onBackPressed();
	}
}
