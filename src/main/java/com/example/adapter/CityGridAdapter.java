/*
 * Fills a station grid from a list of TimeModel items, showing each item's Deptime and painting
 * the cell whose position equals the stored index. The constructor takes the first selection, and
 * setIndex moves it later. Each cell keeps a ViewHolder in its tag, so a recycled cell is rebound
 * without another findViewById.
 */
package com.example.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.model.TimeModel;
import com.example.newjowinway.R;

import java.util.ArrayList;

/**
 * Station grid of the carpool start/end picker. Each TimeModel carries a station code in L_id and
 * its name in Deptime; the selected cell is shown in orange.
 */
public class CityGridAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<TimeModel> lists;
	/**
	 * Position of the highlighted cell, compared with each position in getView; a value outside
	 * 0..size-1 highlights no cell.
	 */
	private int index;

	public CityGridAdapter(Context context, ArrayList<TimeModel> lists, int selected) {
		this.context = context;
		// The caller's list is kept by reference, so changes to it show once the grid redraws.
		this.lists = lists;
		this.index = selected;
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
		ViewHolder holder;
		// Inflation and the view lookup happen only when the grid offers no recycled cell.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.city_grid_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) view.findViewById(R.id.city_grid_item_name);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.name.setText(lists.get(position).getDeptime());
		// Both branches set background and text colour, because a recycled cell would otherwise
		// keep the colours of the position it showed before.
		if (position == index) {
			holder.name.setBackgroundColor(context.getResources().getColor(R.color.txt_orange));
			holder.name.setTextColor(Color.WHITE);
		} else {
			holder.name.setBackgroundColor(Color.WHITE);
			holder.name.setTextColor(Color.BLACK);
		}
		return view;
	}

	/**
	 * Marks the selected cell and redraws the grid.
	 */
	public void setIndex(int index) {
		this.index = index;
		// notifyDataSetChanged makes the grid call getView again, which repaints the old and new
		// selected cells.
		notifyDataSetChanged();
	}

	private static class ViewHolder {
		public TextView name;
	}
}
