/*
 * Shows MineDiscount coupons as rows of price, type, date range and status text, with the row
 * background chosen by status. getView inflates a new row on each call, which means the background
 * is picked fresh for every coupon. youhui2 is used when the status is exactly 已使用, and youhui1 in
 * every other case.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.model.MineDiscount;
import com.example.newjowinway.R;

import java.util.List;

public class MainDiscountAdapter extends BaseAdapter {
	private Context context;
	private List<MineDiscount> list;

	/**
	 * Leaves context and list null, so getCount, getItem and getView only work after the
	 * two-argument constructor.
	 */
	public MainDiscountAdapter() {

	}

	public MainDiscountAdapter(Context context, List<MineDiscount> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MineDiscount entity = list.get(position);
		View view = LayoutInflater.from(context).inflate(R.layout.personal_discount_list_item, null);
		ViewHolder holder = new ViewHolder();
		holder.personal_discount_price = (TextView) view.findViewById(R.id.personal_discount_price);
		holder.personal_discount_dis = (TextView) view.findViewById(R.id.personal_discount_dis);
		holder.personal_discount_time = (TextView) view.findViewById(R.id.personal_discount_time);
		holder.personal_discount_status = (TextView) view.findViewById(R.id.personal_discount_status);
		holder.discount_back = (LinearLayout) view.findViewById(R.id.discount_back);
		// The holder is put into the tag and read straight back; the view is never reused, so the
		// tag only mirrors the local holder.
		view.setTag(holder);
		holder = (ViewHolder) view.getTag();
		holder.personal_discount_price.setText(entity.getHongBaoPrice());
		holder.personal_discount_dis.setText(entity.getHongBaoType());
		holder.personal_discount_time.setText(entity.getHongBaoRiQiFanWei());
		holder.personal_discount_status.setText(entity.getHongBaoStatus());
		// getHongBaoStatus must be non-null because equals is called on it; only an exact match of
		// 已使用 gets youhui2, and any other text gets youhui1.
		if (entity.getHongBaoStatus().equals("已使用")) {
			holder.discount_back.setBackgroundResource(R.mipmap.youhui2);
		} else {
			holder.discount_back.setBackgroundResource(R.mipmap.youhui1);
		}

		return view;
	}

	private static class ViewHolder {
		public TextView personal_discount_price;
		public TextView personal_discount_dis;
		public TextView personal_discount_time;
		public TextView personal_discount_status;
		public LinearLayout discount_back;
	}
}
