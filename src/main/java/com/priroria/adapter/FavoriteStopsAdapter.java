package com.priroria.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.priroria.components.FavoriteStopsRow;
import com.priroria.db.results.FavStopResult;

import java.util.List;

/**
 * One FavoriteStopsRow per item. The row has no setter, so each is made for its item.
 */
public class FavoriteStopsAdapter extends ArrayAdapter<FavStopResult> {

	public FavoriteStopsAdapter(Context context, int textViewResourceId, List<FavStopResult> items) {
		super(context, textViewResourceId, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return new FavoriteStopsRow(getContext(), getItem(position));
	}
}
