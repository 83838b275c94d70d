/*
 * Shows saved coach lines as rows of text joined from each CommonLineModel's start and end.
 * getView inflates a row only when none is recycled and keeps the TextView in a ViewHolder tag for
 * reuse.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.model.CommonLineModel;
import com.example.newjowinway.R;

import java.util.ArrayList;

/**
 * Recently searched coach lines, one "start — end" row each.
 */
public class CommonLineAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<CommonLineModel> lists;

	public CommonLineAdapter(Context context, ArrayList<CommonLineModel> lists) {
		this.context = context;
		this.lists = lists;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// The item is read before the view is prepared; a position outside the list throws here.
		CommonLineModel entity = lists.get(position);
		ViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.common_line_item, null);
			holder = new ViewHolder();
			holder.line = (TextView) view.findViewById(R.id.common_line_item_line);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// String concatenation turns a null start or end into the text "null" rather than failing.
		holder.line.setText(entity.getStart() + " — " + entity.getEnd());
		return view;
	}

	private static class ViewHolder {
		public TextView line;
	}
}
