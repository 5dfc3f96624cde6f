package com.priroria.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.priroria.components.FavoriteRoutesRow;
import com.priroria.db.results.FavRouteResult;

import java.util.List;

/**
 * One FavoriteRoutesRow per item. The row has no setter, so each is made for its item.
 */
public class FavoriteRoutesAdapter extends ArrayAdapter<FavRouteResult> {

	public FavoriteRoutesAdapter(Context context, int textViewResourceId, List<FavRouteResult> items) {
		super(context, textViewResourceId, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return new FavoriteRoutesRow(getContext(), getItem(position));
	}
}
