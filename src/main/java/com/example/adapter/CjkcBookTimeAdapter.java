/*
 * Fills a grid of departure times from CjkcPinTimeModel items, showing each Deptime and painting
 * the chosen cell orange with white text. No cell is chosen until setIndex is called. Each cell
 * caches its TextView in a ViewHolder tag so that recycled cells skip the lookup.
 */
package com.example.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.model.CjkcPinTimeModel;
import com.example.newjowinway.R;

import java.util.ArrayList;

/**
 * Departure-time grid of a carpool line; the chosen time is shown in orange.
 */
public class CjkcBookTimeAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<CjkcPinTimeModel> lists;
	/**
	 * Starts at -1, which no position equals, so the grid first draws with every cell white.
	 */
	private int index = -1;

	public CjkcBookTimeAdapter(Context context, ArrayList<CjkcPinTimeModel> lists) {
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
		ViewHolder holder;
		// A new cell is inflated only when no recycled view is passed in; otherwise its holder is
		// read back from the tag.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.cjkc_book_time_item, null);
			holder = new ViewHolder();
			holder.time = (TextView) view.findViewById(R.id.cjkc_book_time_item_time);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.time.setText(lists.get(position).getDeptime());
		// Both branches reset both colours, so a recycled cell that once showed the chosen time
		// does not stay orange.
		if (position == index) {
			holder.time.setBackgroundColor(context.getResources().getColor(R.color.txt_orange));
			holder.time.setTextColor(Color.WHITE);
		} else {
			holder.time.setBackgroundColor(Color.WHITE);
			holder.time.setTextColor(Color.BLACK);
		}
		return view;
	}

	/**
	 * Marks the chosen time and redraws the grid; -1 marks none.
	 */
	public void setIndex(int index) {
		this.index = index;
		// The redraw makes getView run again for the visible cells, which moves the highlight.
		notifyDataSetChanged();
	}

	private static class ViewHolder {
		public TextView time;
	}
}
