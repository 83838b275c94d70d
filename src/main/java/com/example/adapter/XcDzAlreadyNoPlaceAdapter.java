/*
 * Binds route rows showing the line name, start, end and price, with no selection state. Each row
 * is filled straight from its model on every bind.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.model.SchoolRouteModel;
import com.example.newjowinway.R;

import java.util.List;

public class XcDzAlreadyNoPlaceAdapter extends BaseAdapter {
	private Context context;
	private List<SchoolRouteModel> lists;

	/**
	 * Takes a raw List and assigns it without a check. An element that is not a SchoolRouteModel
	 * fails with ClassCastException only when getView reads it.
	 */
	public XcDzAlreadyNoPlaceAdapter(Context context, List lists) {
		super();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		SchoolRouteModel entity = lists.get(position);
		ViewHolder holder;

		// Inflates a row and caches its four TextViews in the tag once; recycled rows reuse them.
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_dz_xc_result_already, null);
			holder = new ViewHolder();

			holder.start = (TextView) view
					.findViewById(R.id.item_dz_result_tv_start);
			holder.end = (TextView) view
					.findViewById(R.id.item_dz_result_tv_end);
			holder.price = (TextView) view
					.findViewById(R.id.item_dz_result_tv_price);
			holder.linename = (TextView) view
					.findViewById(R.id.item_dz_result_tv_linename);

			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		holder.linename.setText(entity.getLinename());
		holder.start.setText(entity.getStart());
		holder.end.setText(entity.getEnd());
		// Price is shown exactly as the model's string.
		holder.price.setText(entity.getPrice());

		return view;
	}

	private static class ViewHolder {
		TextView start;
		TextView end;
		TextView linename;
		TextView price;
	}

}
