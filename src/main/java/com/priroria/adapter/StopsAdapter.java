/*
 * Filters a list of stops by the start of the name, or by whatever matchPoiWithPrefix accepts, and
 * shows the matches as StopsRow views. allItems stays the full list. Each filter result replaces
 * displayedItems, which drives getCount and getView.
 */
package com.priroria.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.priroria.Core;
import com.priroria.components.StopsRow;
import com.priroria.db.results.StopResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Used for search and filter stops.
 *
 */
public class StopsAdapter extends ArrayAdapter<StopResult> {

	private Context context;
	private List<StopResult> allItems;
	private List<StopResult> displayedItems;
	/**
	 * Built on the first getFilter call and reused for every later query.
	 */
	private Filter filter;

	public StopsAdapter(Context context, int textViewResourceId, List<StopResult> items) {
		super(context, textViewResourceId, items);
		this.context = context;
		this.allItems = items;
		this.displayedItems = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is created only when none is recycled; a recycled StopsRow is rebound to the
		// item at this position.
		if (convertView == null) {
			convertView = new StopsRow(context, displayedItems.get(position));
		}

		((StopsRow) convertView).setStopResult(displayedItems.get(position));

		return convertView;
	}

	@Override
	public Filter getFilter() {
		if(filter == null){
			filter = new StopsFilter();
		}
		return filter;
	}

	@Override
	public int getCount() {
		return displayedItems.size();
	}

	private class StopsFilter extends Filter{

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();
			ArrayList<StopResult> filteredStops = new ArrayList<StopResult>();

			// Cycle through all entries
			for (StopResult item:allItems) {

				if(prefix.length()>0) {
					item.name.toLowerCase().charAt(0);
					prefix.toString().toLowerCase().charAt(0);
				}

				// The typed text is upper-cased and then passed through Core.stripAccents, so it
				// is compared in the same form as the stop's upper-cased noAccentName;
				// matchPoiWithPrefix gets this same prepared text.
				String upperCase = prefix.toString().toUpperCase();
				upperCase = Core.stripAccents(upperCase);
				boolean prefixMatch = item.noAccentName.toUpperCase().startsWith(upperCase);

				// An empty prefix keeps every stop, since any string starts with the empty string.
				if (prefixMatch || item.matchPoiWithPrefix(upperCase)) {
					filteredStops.add(item);
				}

			}

			results.values = filteredStops;
			results.count = filteredStops.size();

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			displayedItems = (ArrayList<StopResult>) results.values;
			if (results.count>0) {
				notifyDataSetChanged();
			}
			else {
				notifyDataSetInvalidated();
			}
		}
	}
}
