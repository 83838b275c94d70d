/*
 * Binds RouteDetailModel items to a four-field row: line name, start station (getQdzmc), end
 * station (getZdzmc) and price. A row is inflated only when none is recycled, and its four
 * TextViews are cached in a ViewHolder tag.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.model.RouteDetailModel;
import com.example.newjowinway.R;

import java.util.List;

/**
 * Read-only rows for school-bus routes already opened, found from a start point: line name, start
 * station, end station (the school) and price. Same row layout as XcDzAlreadyNoPlaceAdapter.
 */
public class DzXcAlreadyAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Kept by reference; the list's size drives getCount directly.
	 */
	private List<RouteDetailModel> lists;

	public DzXcAlreadyAdapter(Context context, List<RouteDetailModel> lists) {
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
		RouteDetailModel entity = lists.get(position);
		ViewHolder holder;
		if (view == null) {
			// This layout reuses the start, end and price view ids of item_dz_result_already and
			// adds a line-name view.
			view = LayoutInflater.from(context).inflate(R.layout.item_dz_xc_result_already, null);
			holder = new ViewHolder();
			holder.start = (TextView) view.findViewById(R.id.item_dz_result_tv_start);
			holder.end = (TextView) view.findViewById(R.id.item_dz_result_tv_end);
			holder.price = (TextView) view.findViewById(R.id.item_dz_result_tv_price);
			holder.linename = (TextView) view.findViewById(R.id.item_dz_result_tv_linename);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// All four fields are rewritten on each bind, so no text from an earlier route survives in
		// a recycled row.
		holder.linename.setText(entity.getLinename());
		holder.start.setText(entity.getQdzmc());
		holder.end.setText(entity.getZdzmc());
		holder.price.setText(entity.getPrice());
		return view;
	}

	private static class ViewHolder {
		public TextView start;
		public TextView end;
		public TextView price;
		public TextView linename;
	}
}
