/*
 * Turns OrderModel orders into rows that show start and end stations, start time, date, bus number
 * and a status text. getView inflates a new row on each call and fills each TextView from the
 * order. It then darkens the status background when the status text contains 已取消. The adapter
 * keeps no state besides the context and the order list.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.model.OrderModel;
import com.example.newjowinway.R;

import java.util.List;

public class DzOrderListAdapter extends BaseAdapter {
	private Context context;
	private List<OrderModel> lists;

	public DzOrderListAdapter(Context context, List<OrderModel> lists) {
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
		final OrderModel entity = lists.get(position);
		// A new row per call matters because the dark status background below is only ever set,
		// never cleared, so it cannot carry over to another order.
		View holderView = LayoutInflater.from(context).inflate(R.layout.item_mine_order_dingzhi, null);
		ViewHolder holder = new ViewHolder();
		holder.start_station = (TextView) holderView.findViewById(R.id.mine_order_dz_item_tv_start_station);
		holder.end_station = (TextView) holderView.findViewById(R.id.mine_order_dz_item_tv_end_station);
		holder.start_time = (TextView) holderView.findViewById(R.id.mine_order_dz_item_tv_start_time);
		holder.date = (TextView) holderView.findViewById(R.id.mine_order_dz_item_tv_date);
		holder.bus_number = (TextView) holderView.findViewById(R.id.mine_order_dz_item_tv_tv_bus_number);
		holder.fg = (TextView) holderView.findViewById(R.id.mine_order_dz_fg);
		// The holder is stored in the tag and read straight back, so the same object is used
		// either way.
		holderView.setTag(holder);
		holder = (ViewHolder) holderView.getTag();
		holder.start_station.setText(entity.getStartStation());
		holder.end_station.setText(entity.getEndStation());
		holder.date.setText(entity.getDate());
		holder.bus_number.setText(entity.getTrainNumber());
		holder.fg.setText(entity.getFg());
		// getStartTime must not be null because equals is called on it; an empty time is written
		// as empty text.
		if (entity.getStartTime().equals("")) {
			holder.start_time.setText("");
		} else {
			holder.start_time.setText(entity.getStartTime());
		}

		// contains rather than equals, so any status text that includes 已取消 gets the black2
		// background; getFg must be non-null here as well.
		if (entity.getFg().contains("已取消")) {
			holder.fg.setBackgroundColor(context.getResources().getColor(R.color.black2));
		}
		return holderView;
	}

	private static class ViewHolder {
		public TextView start_station;
		public TextView end_station;
		public TextView start_time;
		public TextView date;
		public TextView bus_number;
		public TextView fg;
	}

}
