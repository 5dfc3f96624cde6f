/*
 * Shows the timetable for the cached line direction and stop, and rebuilds the whole view once a
 * minute so the time to the next departure stays current. A java.util.Timer fires on its own
 * thread and posts each refresh through a Handler to the thread that created the activity. onPause
 * cancels the timer. onResume then rebuilds the view at once and starts a fresh timer whose first
 * tick comes a minute later.
 */
package com.priroria.activities;

import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.priroria.Core;
import com.priroria.R;
import com.priroria.ViewData;
import com.priroria.db.Queries;
import com.priroria.views.TimetableView;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class TimetableActivity extends GenericActivity {

	final Handler handler = new Handler();
	Timer t = new Timer();
	TimerTask scanTask;
	Calendar nextDeparture = Calendar.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		scanTask = new TimerTask() {

			@Override
			public void run() {
				// Posted through the handler because setContentView has to run on the UI thread,
				// not on the Timer's thread.
				handler.post(new Runnable() {

					@Override
					public void run() {
						showInfoToast();
					}
				});

			}
		};
		t.schedule(scanTask, 0, 60000);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (t==null) {
			showInfoToast();
			// A new Timer with a new task, since neither can be scheduled again once cancelled.
			t = new Timer();
			t.schedule(new TimerTask() {
				@Override
				public void run() {
					scanTask.run();
				}
			}, 60000, 60000);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A cancelled Timer cannot be scheduled again, so it is set to null. onResume checks for
		// null to rebuild the view once and start a new timer.
		if (t!=null) {
			t.cancel();
			t = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (t!=null) {
			t.cancel();
			t = null;
		}
	}

	private ViewData getViewData() {
		ViewData viewData = new ViewData();

		viewData.title = Queries.getLineCodeByCachedLineDirectionId(this)+" | "+Queries.getStopsNameByCachedId(this)+" » "+Queries.getLineTerminusByCachedLineDirectionId(this);
		viewData.timetableResult = Queries.getTimetableResult(this);
		return viewData;
	}

	private void showInfoToast() {
		TimetableView timetableView = new TimetableView(this, getViewData());
		// With a shifted date the new view is shown without filling in the countdown text.
		if (Core.dateShift != 0)
			setContentView(timetableView);
		else {
			nextDeparture = Calendar.getInstance();
			nextDeparture.add(Calendar.MINUTE, timetableView.getNextDeparture());

			// Minutes between now and the next departure, worked out from whole seconds; a
			// departure 75 minutes away gives about 4500 seconds and a diff of 75.
			int diff = Math.abs((int)(Calendar.getInstance().getTimeInMillis()/1000-nextDeparture.getTimeInMillis()/1000)/60);

			// A diff of 75 becomes "1 hr 15 min", while 45 stays "45 min".
			String result = diff / 60 < 1 ? diff + " min" : diff / 60 + " hr " + diff % 60 + " min";

			result = getApplicationContext().getResources().getString(R.string.departure_in) + " " + result;
			if (diff == 0) {
				result = getApplicationContext().getResources().getString(R.string.departure) + ": " + getApplicationContext().getResources().getString(R.string.now);
			}

			TextView textView = (TextView) timetableView.findViewWithTag("departure");
			if (textView != null) textView.setText(result);

			setContentView(timetableView);
		} 
	}
}
