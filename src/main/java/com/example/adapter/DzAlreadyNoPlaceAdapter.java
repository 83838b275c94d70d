/*
 * Binds RouteModel items to the same three-field row used for RouteDetailModel results: start, end
 * and price come from getStart, getEnd and getPrice. Rows are recycled, with their TextViews
 * cached in a ViewHolder tag.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.model.RouteModel;
import com.example.newjowinway.R;

import java.util.List;

/**
 * Same rows as DzAlreadyAdapter, but fed by RouteModel start, end and price (routes listed with no
 * start point).
 */
public class DzAlreadyNoPlaceAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference from the caller; the adapter never changes it.
	 */
	private List<RouteModel> lists;

	public DzAlreadyNoPlaceAdapter(Context context, List<RouteModel> lists) {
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
		RouteModel entity = lists.get(position);
		ViewHolder holder;
		if (view == null) {
			// Same layout and view ids as DzAlreadyAdapter; only the model getters differ.
			view = LayoutInflater.from(context).inflate(R.layout.item_dz_result_already, null);
			holder = new ViewHolder();
			holder.start = (TextView) view.findViewById(R.id.item_dz_result_tv_start);
			holder.end = (TextView) view.findViewById(R.id.item_dz_result_tv_end);
			holder.price = (TextView) view.findViewById(R.id.item_dz_result_tv_price);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Every field is rewritten on each bind, which keeps recycled rows from showing another
		// route's data.
		holder.start.setText(entity.getStart());
		holder.end.setText(entity.getEnd());
		holder.price.setText(entity.getPrice());
		return view;
	}

	private static class ViewHolder {
		public TextView start;
		public TextView end;
		public TextView price;
	}
}
