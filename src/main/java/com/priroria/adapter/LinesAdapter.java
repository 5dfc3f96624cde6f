/*
 * Adapts a list of line directions to LinksRow views and filters them by the start of the line
 * code. allItems keeps the full list unchanged. The filter replaces displayedItems, which getCount
 * and getView read, so each new filter text starts again from every line.
 */
package com.priroria.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.priroria.components.LinksRow;
import com.priroria.db.results.LineDirectionResult;

import java.util.ArrayList;
import java.util.List;

public class LinesAdapter extends ArrayAdapter<LineDirectionResult> {

	private Activity context;
	private List<LineDirectionResult> allItems;
	private List<LineDirectionResult> displayedItems;
	private Filter filter;

	public LinesAdapter(Activity context, int textViewResourceId, List<LineDirectionResult> items) {
		super(context, textViewResourceId, items);
		this.context = context;
		this.allItems = items;
		this.displayedItems = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null) {
			// A recycled row is rebound below, so a new LinksRow is built only when there is none
			// to reuse.
			convertView = new LinksRow(context, displayedItems.get(position));
		}

		view = convertView;
		((LinksRow)view).setLineDirection(displayedItems.get(position));

		return view;
	}

	@Override
	public Filter getFilter() {
		if(filter == null){
			filter = new LinesFilter();
		}
		return filter;
	}

	@Override
	public int getCount() {
		return displayedItems.size();
	}

	/**
	 * As with Android's Filter, performFiltering runs on a worker thread and publishResults on the
	 * UI thread; only publishResults touches adapter state.
	 */
	private class LinesFilter extends Filter{

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			ArrayList<LineDirectionResult> filteredLines = new ArrayList<LineDirectionResult>();

			// Cycle through all entries
			for (LineDirectionResult item:allItems) {

				// Keep the entry if its code starts with the entered text
				if(item.code.toUpperCase().startsWith(constraint.toString().toUpperCase())){
					filteredLines.add(item);
				}
			}

			results.values = filteredLines;
			results.count = filteredLines.size();

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {

			displayedItems = (ArrayList<LineDirectionResult>) results.values;

			// An empty result invalidates the list instead of reporting a change.
			if (results.count>0) {
				notifyDataSetChanged();
			}
			else {
				notifyDataSetInvalidated();
			}
		}

	}
}
