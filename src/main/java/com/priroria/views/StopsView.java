/*
 * Lists stops from viewData.stopsListData through a StopsAdapter, or shows an EmptyList message
 * when there are none. When the last state has no lineDirectionId, a filter box is placed above
 * the list, and each edit is passed to the adapter's filter through filterTextWatcher. While a
 * stop is being chosen for the planner and the device is online, a map button shares the filter
 * row. requestSearch toggles the filter box and relies on filterText staying null whenever that
 * box was not built.
 */
package com.priroria.views;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.priroria.Core;
import com.priroria.R;
import com.priroria.ViewData;
import com.priroria.ViewStateHandler;
import com.priroria.adapter.StopsAdapter;
import com.priroria.components.CustomTitle;
import com.priroria.components.Menu;

public class StopsView extends LinearLayout {
	/**
	 * Stays null unless the filter row is built; requestSearch uses that as its signal to do
	 * nothing.
	 */
	private EditText filterText =null;
    private StopsAdapter adapter = null;
    
    /**
     * The watcher reads the adapter field on every edit, so it relies on the adapter being
     * assigned before the edit text exists, as the constructor does.
     */
    private TextWatcher filterTextWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            adapter.getFilter().filter(s);
        }

        public void beforeTextChanged(CharSequence s, int start,
                int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                int before, int count) {
        }
    };
	
	public StopsView(final Context context, ViewData viewData) {
		super(context);
		setBackgroundColor(context.getResources().getColor(R.color.view_background));
		
		setOrientation(LinearLayout.VERTICAL);

		addView(new CustomTitle(context,viewData));
		addView(Core.getBottomBorder(context, Color.BLACK));
		
		
		
		// Neither the list nor the filter is built for an empty list, so filterText and adapter
		// stay null.
		if (viewData.stopsListData.size() > 0) {
			
			ListView lv = new ImhdListView(context);
			
			adapter = new StopsAdapter(context, R.layout.list_item, viewData.stopsListData); 
			lv.setAdapter(adapter);
			
			// The filter row is only built when no line direction is set in the last state.
			if (ViewStateHandler.lastState().lineDirectionId == null ) {
				filterText = Core.createEditText(context, filterTextWatcher);
				
				LinearLayout ll = new LinearLayout(context);
				ll.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT));
				ll.setBackgroundDrawable(Core.getGradientDrawable(context));
				
				ll.addView(filterText);
							
				if ( ViewStateHandler.lastState().chooseStopForPlannerRequested && Core.isOnline(context) ) {
					// The weights 93 and 7 split the row width between the filter box and the map
					// button.
					filterText.setLayoutParams(new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT,
							93.0f));
					
					
					Button mapOpenBtn = new Button(context);
					mapOpenBtn.setLayoutParams(new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT,
							7.0f));
					mapOpenBtn.setBackgroundResource(R.drawable.map);
					mapOpenBtn.setPadding(5, 0, 5, 0);
					
					
					// Opens the map through ViewStateHandler, then sets
					// chooseStopForPlannerRequested to true on the last state.
					mapOpenBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							ViewStateHandler.startImhdMap(context, null);
							ViewStateHandler.lastState().chooseStopForPlannerRequested = true;
						}
					});
					
					ll.addView(mapOpenBtn);
				}
				
				
				

				addView(ll);
			}
			
			addView(lv);
		} else {
			addView(new EmptyList(context, context.getResources().getString(R.string.no_stops)));
		}
		
		addView(new Menu(context));
		
		addView(Core.getBottomBorder(context, Color.BLACK));
	}
	
	/**
	 * Shows or hides the filter box. Without one, as for a line direction's stops or an empty
	 * list, it does nothing.
	 */
	public void requestSearch() {
		if (filterText == null)
			return;
		if (filterText.getVisibility() == VISIBLE) {
			filterText.setVisibility(GONE);
		} else {
			// Showing the box also gives it focus, so typing starts filtering at once.
			filterText.setVisibility(VISIBLE);
			filterText.requestFocus();
		}

	}
}
