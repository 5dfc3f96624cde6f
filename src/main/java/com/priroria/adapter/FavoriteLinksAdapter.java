package com.priroria.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.priroria.components.FavoriteLinksRow;
import com.priroria.db.results.LineDirectionResult;

import java.util.List;

/**
 * One FavoriteLinksRow per item. The row has no setter, so each is made for its item.
 */
public class FavoriteLinksAdapter extends ArrayAdapter<LineDirectionResult> {

	public FavoriteLinksAdapter(Context context, int textViewResourceId, List<LineDirectionResult> items) {
		super(context, textViewResourceId, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return new FavoriteLinksRow(getContext(), getItem(position));
	}
}
