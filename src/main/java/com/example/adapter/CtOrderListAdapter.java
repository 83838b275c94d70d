/*
 * Shows each long-distance OrderModel as a row with its stations, departure time, date, bus number
 * and a status label. A new row is inflated on every getView call, so no state from another order
 * can carry over.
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

/**
 * 
 * @Description:我的订单长途订单适配器
 */
public class CtOrderListAdapter extends BaseAdapter {

	private Context context;
	private List<OrderModel> lists;
	
	public CtOrderListAdapter(Context context, List<OrderModel> lists){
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
		final OrderModel entity = lists.get(position);
		
		final View view=LayoutInflater.from(context).inflate(R.layout.item_mine_order_changtu, null);
		ViewHolder holder = new ViewHolder();

		holder.start_station = (TextView) view.findViewById(R.id.mine_order_ct_item_tv_start_station);
		holder.end_station = (TextView) view.findViewById(R.id.mine_order_ct_item_tv_end_station);

		holder.start_time = (TextView) view.findViewById(R.id.mine_order_ct_item_tv_start_time);
		holder.end_time = (TextView) view.findViewById(R.id.mine_order_ct_item_tv_end_time);
		
		holder.date = (TextView) view.findViewById(R.id.mine_order_ct_item_tv_date);
		holder.bus_number = (TextView) view.findViewById(R.id.mine_order_ct_item_tv_bus_number);
		
		holder.fgCancel = (TextView) view.findViewById(R.id.mine_order_ct_item_tv_show_canceled);
		
		
		// The holder is set as the tag and read straight back; the lookups above have already
		// filled it.
		view.setTag(holder);
		
		
		holder = (ViewHolder)view.getTag();
		holder.start_station.setText(entity.getStartStation());
		holder.end_station.setText(entity.getEndStation());
		
		holder.start_time.setText("出发时间" + entity.getStartTime());
		// Only the departure time is shown, prefixed with 出发时间; the end-time view is hidden on
		// every row.
		holder.end_time.setVisibility(View.GONE);
		
		holder.date.setText(entity.getDate());
		holder.bus_number.setText(entity.getTrainNumber());
		
		// A status containing 已取消 gets the black2 background, and getFg must be non-null. Other
		// statuses keep the layout's default background, which holds because each row is freshly
		// inflated.
		if(entity.getFg().contains("已取消")){
			holder.fgCancel.setBackgroundColor(context.getResources().getColor(R.color.black2));
		}
		holder.fgCancel.setText(entity.getFg());
		return view;
	}
	
	private static class ViewHolder{
		public TextView start_station;//出发地
		public TextView end_station;//到达地
		
		public TextView start_time;//起始时间
		public TextView end_time;//结束时间
		
		public TextView price;//价格
		public TextView date;//日期
		
		public TextView bus_number;//车次
		
		public TextView fgCancel;
		
	}
}
