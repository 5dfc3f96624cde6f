/*
 * Shows the route detail screen by placing a RouteDetailView, titled from
 * R.string.title_route_detail, as the content when the activity is created.
 */
package com.priroria.activities;

import android.os.Bundle;

import com.priroria.R;
import com.priroria.ViewData;
import com.priroria.views.RouteDetailView;

public class RouteDetailActivity extends GenericActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		RouteDetailView v = new RouteDetailView(this, getViewData());
		setContentView(v);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The ViewData carries only the screen title.
	 */
	private ViewData getViewData() {
		ViewData d = new ViewData();
		d.title = getString(R.string.title_route_detail);
		return d;
	}

}
