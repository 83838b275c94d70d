package com.example.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.newjowinway.R;

import java.util.List;

/**
 * Choices of a filter pop-up (start station, end station, departure period); the chosen row is
 * shown in orange.
 */
public class MyAdapterRight extends BaseAdapter {
	private Context context;
	private List<String> lists;
	/**
	 * -1 means no choice yet, so every row starts black.
	 */
	private int index = -1;

	public MyAdapterRight(Context context, List<String> lists) {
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
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.my_adapter_right_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) view.findViewById(R.id.my_adapter_right_item_name);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// The list holds plain strings, shown as they are, and getItem returns the same String.
		holder.name.setText(lists.get(position));
		// Both branches set the color because recycled rows would otherwise keep the highlight.
		if (position == index) {
			holder.name.setTextColor(context.getResources().getColor(R.color.txt_orange));
		} else {
			holder.name.setTextColor(Color.BLACK);
		}
		return view;
	}

	/**
	 * Marks the chosen row and redraws the list; -1 marks none.
	 */
	public void setIndex(int index) {
		// Any index that matches no position, -1 or one past the end, leaves every row black.
		this.index = index;
		notifyDataSetChanged();
	}

	private static class ViewHolder {
		public TextView name;
	}
}
