/*
 * Builds the advanced route-planner form inside a scroll view: a header, a plan-route button, date
 * and time buttons and seven labeled spinners, followed by the menu. ViewStateHandler.lastState()
 * is the shared store for every setting. The spinners restore their positions from it and save all
 * seven on any selection. The date and time are reset to the current clock on construction, then
 * changed through picker dialogs that onCreateDialog seeds from the store and whose callbacks
 * write back and call updateDisplay.
 */
package com.priroria.views;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.priroria.Core;
import com.priroria.R;
import com.priroria.TabButton;
import com.priroria.ViewData;
import com.priroria.ViewStateHandler;
import com.priroria.activities.PlannerTaskActivity;
import com.priroria.components.CustomTitle;
import com.priroria.components.Menu;
import com.priroria.util.Utils;

import java.util.Calendar;

public class PlannerAdvancedView extends LinearLayout {
	private Activity activityRef;
	/**
	 * Kept as fields so the shared selection listener can read every spinner, not just the one
	 * that changed.
	 */
	private Spinner spinner1, spinner2, spinner3, spinner4, spinner5, spinner6, spinner7;
	private Button mPickDate;
	private Button mPickTime;
	private TextView mDateDisplay;
	private TextView mTimeDisplay;

	/**
	 * The two ids the pick buttons pass to showDialog and onCreateDialog switches on; they must
	 * stay distinct.
	 */
	static final int DATE_DIALOG_ID = 0;
	static final int TIME_DIALOG_ID = 1;

	// the callback received when the user "sets" the date in the dialog
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		// monthOfYear is stored zero-based, the same as Calendar.MONTH, and updateDisplay adds one
		// only for display.
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			ViewStateHandler.lastState().plannerYear = year;
			ViewStateHandler.lastState().plannerMonth = monthOfYear;
			ViewStateHandler.lastState().plannerDay = dayOfMonth;
			updateDisplay();
		}
	};

	/**
	 * Writes the stored date and time onto the two buttons as day, month plus one and year, then
	 * hour:minute; a stored plannerMonth of 2 shows as pad(3). Both buttons must exist before this
	 * is called.
	 */
	private void updateDisplay() {
		mPickDate.setText(new StringBuilder()
		// Month is 0 based so add 1
				.append(Utils.pad(ViewStateHandler.lastState().plannerDay)).append(". ")
				.append(Utils.pad(ViewStateHandler.lastState().plannerMonth + 1)).append(". ")
				.append(ViewStateHandler.lastState().plannerYear).append(" "));
		mPickTime.setText(new StringBuilder().append(Utils.pad(ViewStateHandler.lastState().plannerHour)).append(":")
				.append(Utils.pad(ViewStateHandler.lastState().plannerMinute)));
	}

	// the callback received when the user "sets" the time in the dialog
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		// hourOfDay runs 0 to 23 because the dialog is built in 24-hour mode.
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			ViewStateHandler.lastState().plannerHour = hourOfDay;
			ViewStateHandler.lastState().plannerMinute = minute;
			updateDisplay();
		}
	};

	public PlannerAdvancedView(final Activity inputActivity, final ViewData data) {
		super(inputActivity);
		activityRef = inputActivity;
		setBackgroundColor(inputActivity.getResources().getColor(R.color.view_background));
		setOrientation(VERTICAL);
		addView(new CustomTitle(inputActivity, data));
		addView(Core.getBottomBorder(inputActivity, Color.BLACK));

		ScrollView scrollView = Core.createScrollView(inputActivity);
		scrollView.setBackgroundColor(Color.WHITE);

		LinearLayout wrapper = new LinearLayout(inputActivity);
		wrapper.setOrientation(VERTICAL);
		// Converts 10 and 16 dip to pixels, and the cast drops any fraction.
		int smallPadPx10 = (int) Core.getDipValue(inputActivity, 10);
		int largePadPx16 = (int) Core.getDipValue(inputActivity, 16);
		wrapper.setPadding(smallPadPx10, 0, smallPadPx10, 0);

		TextView adv_head = new TextView(inputActivity);
		Core.formatMediumText(adv_head, inputActivity, true, 0xff333333);
		adv_head.setText(R.string.planner_advanced_header);
		adv_head.setPadding(0, largePadPx16, 0, smallPadPx10);
		wrapper.addView(adv_head);

		LayoutParams param = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		param.setMargins(0, 0, 0, 0);

		TabButton find = Core.createLargeButton(inputActivity, R.string.button_plan_route);
		// Only the normal state uses a two-colour gradient; selected, focused, pressed and
		// disabled all use the single selected colour.
		final GradientDrawable baseState = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
				Core.Colors.base_top, Core.Colors.base_bottom });
		final GradientDrawable selectedState = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
				Core.Colors.selected, Core.Colors.selected });
		final GradientDrawable focusedState = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
				Core.Colors.selected, Core.Colors.selected });
		final GradientDrawable pressedState = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
				Core.Colors.selected, Core.Colors.selected });
		final GradientDrawable disabledState = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
				Core.Colors.selected, Core.Colors.selected });
		find.setNormalState(baseState);
		find.setSelectedState(selectedState);
		find.setFocusedState(focusedState);
		find.setPressedState(pressedState);
		find.setDisabledState(disabledState);
		wrapper.addView(find);

		// The hosting activity must be a PlannerTaskActivity, or the cast fails when the button is
		// clicked.
		find.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// When offline, a toast is shown and no request is made.
				if (!Core.isOnline(inputActivity))
					Toast.makeText(inputActivity.getApplicationContext(), R.string.offline, Toast.LENGTH_SHORT).show();
				else if (Core.getGpsLocation(inputActivity).getLatitude() == 0.0
					&& Core.getGpsLocation(inputActivity).getLongitude() == 0.0) {
					// Without a fix, the request goes ahead only when both the from and to
					// location ids are set; otherwise the no-GPS toast is shown.
					if (ViewStateHandler.lastState().plannerFromLocationId == null || ViewStateHandler.lastState().plannerToLocationId == null)
						Toast.makeText(inputActivity.getApplicationContext(), R.string.no_gps, Toast.LENGTH_SHORT).show();
					else
						((PlannerTaskActivity) inputActivity).makeServerRequest();
				} else
					((PlannerTaskActivity) inputActivity).makeServerRequest();
			}
		});

		// One listener serves all seven spinners and saves every position on each change, so the
		// stored state always matches the whole form.
		android.widget.AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				ViewStateHandler.lastState().plannerSpinner1 = spinner1.getSelectedItemPosition();
				ViewStateHandler.lastState().plannerSpinner2 = spinner2.getSelectedItemPosition();
				ViewStateHandler.lastState().plannerSpinner3 = spinner3.getSelectedItemPosition();
				ViewStateHandler.lastState().plannerSpinner4 = spinner4.getSelectedItemPosition();
				ViewStateHandler.lastState().plannerSpinner5 = spinner5.getSelectedItemPosition();
				ViewStateHandler.lastState().plannerSpinner6 = spinner6.getSelectedItemPosition();
				ViewStateHandler.lastState().plannerSpinner7 = spinner7.getSelectedItemPosition();
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		};

		spinner1 = Core.createSimpleSpinner(inputActivity, R.array.spinner1, R.string.searched_times);
		// Each spinner is restored from the store before the listener is attached, so the saved
		// choice survives rebuilding the view.
		spinner1.setSelection(ViewStateHandler.lastState().plannerSpinner1);
		spinner1.setOnItemSelectedListener(listener);

		spinner2 = Core.createSimpleSpinner(inputActivity, R.array.spinner2, R.string.low_floor);
		spinner2.setSelection(ViewStateHandler.lastState().plannerSpinner2);
		spinner2.setOnItemSelectedListener(listener);

		// Uses the same option array as spinner2, so the two offer the same choices.
		spinner3 = Core.createSimpleSpinner(inputActivity, R.array.spinner2, R.string.bicycle_transport);
		spinner3.setSelection(ViewStateHandler.lastState().plannerSpinner3);
		spinner3.setOnItemSelectedListener(listener);

		spinner4 = Core.createSimpleSpinner(inputActivity, R.array.spinner4, R.string.minimum_time_transfer);
		spinner4.setSelection(ViewStateHandler.lastState().plannerSpinner4);
		spinner4.setOnItemSelectedListener(listener);

		spinner5 = Core.createSimpleSpinner(inputActivity, R.array.spinner5, R.string.transfers_count);
		spinner5.setSelection(ViewStateHandler.lastState().plannerSpinner5);
		spinner5.setOnItemSelectedListener(listener);

		spinner6 = Core.createSimpleSpinner(inputActivity, R.array.spinner6, R.string.walk_speed);
		spinner6.setSelection(ViewStateHandler.lastState().plannerSpinner6);
		spinner6.setOnItemSelectedListener(listener);

		spinner7 = Core.createSimpleSpinner(inputActivity, R.array.spinner7, R.string.pedestrian_movement);
		spinner7.setSelection(ViewStateHandler.lastState().plannerSpinner7);
		spinner7.setOnItemSelectedListener(listener);

		// Each label uses the same string as the prompt of the spinner placed under it.
		TextView lab1 = Core.createTextView(inputActivity, inputActivity.getResources()
				.getString(R.string.searched_times), Color.BLACK, android.R.style.TextAppearance_Small);

		TextView lab2 = Core.createTextView(inputActivity, inputActivity.getResources()
				.getString(R.string.low_floor), Color.BLACK, android.R.style.TextAppearance_Small);
		TextView lab3 = Core.createTextView(inputActivity, inputActivity.getResources()
				.getString(R.string.bicycle_transport), Color.BLACK, android.R.style.TextAppearance_Small);
		TextView lab4 = Core.createTextView(inputActivity, inputActivity.getResources()
				.getString(R.string.minimum_time_transfer), Color.BLACK, android.R.style.TextAppearance_Small);
		TextView lab5 = Core.createTextView(inputActivity, inputActivity.getResources()
				.getString(R.string.transfers_count), Color.BLACK, android.R.style.TextAppearance_Small);
		TextView lab6 = Core.createTextView(inputActivity, inputActivity.getResources()
				.getString(R.string.walk_speed), Color.BLACK, android.R.style.TextAppearance_Small);
		TextView lab7 = Core.createTextView(inputActivity, inputActivity.getResources()
				.getString(R.string.pedestrian_movement), Color.BLACK, android.R.style.TextAppearance_Small);

		// These captions stay fixed; the chosen values appear on mPickDate and mPickTime through
		// updateDisplay.
		mDateDisplay = Core.createTextView(inputActivity, "", Color.BLACK, android.R.style.TextAppearance_Medium);
		mDateDisplay.setText(R.string.pick_date);
		mPickDate = new Button(inputActivity);
		mTimeDisplay = Core.createTextView(inputActivity, "", Color.BLACK, android.R.style.TextAppearance_Medium);
		mTimeDisplay.setText(R.string.pick_time);
		mPickTime = new Button(inputActivity);
		// The order of addView sets the order on screen: date caption and button, time caption and
		// button, then the label and spinner pairs.
		wrapper.addView(mDateDisplay);
		wrapper.addView(mPickDate);
		wrapper.addView(mTimeDisplay);
		wrapper.addView(mPickTime);

		wrapper.addView(lab1);
		wrapper.addView(spinner1);

		wrapper.addView(lab2);
		wrapper.addView(spinner2);

		wrapper.addView(lab3);
		wrapper.addView(spinner3);

		wrapper.addView(lab4);
		wrapper.addView(spinner4);

		wrapper.addView(lab5);
		wrapper.addView(spinner5);

		wrapper.addView(lab6);
		wrapper.addView(spinner6);

		wrapper.addView(lab7);
		wrapper.addView(spinner7);

		mPickDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				inputActivity.showDialog(DATE_DIALOG_ID);
			}
		});

		// Unlike the spinners, date and time are not restored: each construction overwrites them
		// with the current clock before the first display.
		final Calendar c = Calendar.getInstance();
		ViewStateHandler.lastState().plannerYear = c.get(Calendar.YEAR);
		ViewStateHandler.lastState().plannerMonth = c.get(Calendar.MONTH);
		ViewStateHandler.lastState().plannerDay = c.get(Calendar.DAY_OF_MONTH);
		ViewStateHandler.lastState().plannerHour = c.get(Calendar.HOUR_OF_DAY);
		ViewStateHandler.lastState().plannerMinute = c.get(Calendar.MINUTE);

		// display the current date
		updateDisplay();

		// add a click listener to the button
		mPickTime.setOnClickListener(new View.OnClickListener() {
			// Activity.showDialog asks the activity, not this view, to create the dialog, so the
			// id reaches onCreateDialog here only if the activity passes it on.
			public void onClick(View v) {
				inputActivity.showDialog(TIME_DIALOG_ID);
			}
		});

		// The scroll view holds the whole form, so the menu below it stays fixed while the form
		// scrolls.
		scrollView.addView(wrapper);

		addView(scrollView);
		addView(new Menu(inputActivity));
		addView(Core.getBottomBorder(inputActivity, Color.BLACK));
	}

	/**
	 * Each call builds a new dialog that starts from the values now in the store, so a reopened
	 * picker shows the last choice.
	 */
	public Dialog onCreateDialog(int id) {
		switch (id) {
			case DATE_DIALOG_ID:
				return new DatePickerDialog(activityRef, mDateSetListener,
					ViewStateHandler.lastState().plannerYear,
					ViewStateHandler.lastState().plannerMonth,
					ViewStateHandler.lastState().plannerDay);
			case TIME_DIALOG_ID:
				return new TimePickerDialog(activityRef, mTimeSetListener,
					ViewStateHandler.lastState().plannerHour,
					ViewStateHandler.lastState().plannerMinute, true);
		}
		// Any id other than the two known ones returns null.
		return null;
	}
}
