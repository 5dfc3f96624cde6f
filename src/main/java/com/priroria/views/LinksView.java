/*
 * Builds a vertical screen of lines: a title, a border, an optional filter box, a list backed by a
 * LinesAdapter over data.linksListData, then the menu and a closing border. The filter box is
 * created only when the last view state has no stopId. Typing into it feeds the adapter's filter
 * through filterTextWatcher, and requestSearch shows or hides it along with the soft keyboard.
 */
package com.priroria.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.priroria.Core;
import com.priroria.R;
import com.priroria.ViewData;
import com.priroria.ViewStateHandler;
import com.priroria.adapter.LinesAdapter;
import com.priroria.components.CustomTitle;
import com.priroria.components.Menu;

public class LinksView extends LinearLayout {
	/**
	 * Stays null whenever a stopId is set, and requestSearch checks for that null before touching
	 * it.
	 */
	private EditText filterText = null;
	private LinesAdapter adapter = null;
	private Activity activityRef;

	public LinksView(Activity inputActivity, final ViewData data) {
		super(inputActivity);
		activityRef = inputActivity;

		setBackgroundColor(inputActivity.getResources().getColor(R.color.view_background));
		setOrientation(VERTICAL);

		addView(new CustomTitle(inputActivity, data));
		addView(Core.getBottomBorder(inputActivity, Color.BLACK));

		ListView listView = new ImhdListView(inputActivity);

		// The adapter must be set before the watcher can fire, because afterTextChanged calls
		// straight into it.
		adapter = new LinesAdapter(inputActivity, R.layout.list_item, data.linksListData);
		listView.setAdapter(adapter);
		
		// Views are stacked in the order they are added, so the filter box sits between the title
		// border and the list.
		if (ViewStateHandler.lastState().stopId == null) {
			// filterTextWatcher is a field initializer, so it is already set when the constructor
			// body runs.
			filterText = Core.createEditText(inputActivity, filterTextWatcher);
			LinearLayout editBox = new LinearLayout(inputActivity);
			editBox.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			editBox.setBackgroundDrawable(Core.getGradientDrawable(inputActivity));
			editBox.addView(filterText);
			addView(editBox);
		}
		
		addView(listView);

		addView(new Menu(inputActivity));
		addView(Core.getBottomBorder(inputActivity, Color.BLACK));
	}

	/**
	 * Toggles the filter box and the soft keyboard together. The filter box exists only when the
	 * view was built with no stopId; for a stop's lines this does nothing.
	 */
	public void requestSearch() {
		if (filterText == null)
			return;
		// GONE rather than INVISIBLE lets the list take back the box's height, and hiding the
		// keyboard needs the box's window token.
		if (filterText.getVisibility() == VISIBLE) {
			filterText.setVisibility(GONE);
			InputMethodManager imm = (InputMethodManager) activityRef.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(filterText.getWindowToken(), 0);
		} else {
			filterText.setVisibility(VISIBLE);
			filterText.requestFocus();
			InputMethodManager imm = (InputMethodManager) activityRef.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(filterText, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	private TextWatcher filterTextWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {
			// The whole current text is passed on each change, so clearing the box filters with an
			// empty sequence.
			adapter.getFilter().filter(s);
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}
	};
}
