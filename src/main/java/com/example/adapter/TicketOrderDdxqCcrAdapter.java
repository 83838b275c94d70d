/*
 * Binds passenger rows, each a Map of strings, to three TextViews read by the keys "name",
 * "idCard" and "insStr". Rows are inflated only when none is recycled, and the views are cached in
 * a ViewHolder tag.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.newjowinway.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * Passengers of a coach order on its detail page. Each row is a map with the keys "name",
 * "idCard" (or "儿童") and "insStr" (insurance text).
 */
public class TicketOrderDdxqCcrAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Each map is one passenger; the adapter only reads the maps and never changes them.
	 */
	private ArrayList<Map<String, String>> lists;

	public TicketOrderDdxqCcrAdapter(Context context, ArrayList<Map<String, String>> lists) {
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
		Map<String, String> map = lists.get(position);
		ViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.ticket_ddxq_ccr_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) view.findViewById(R.id.ticket_ddxq_ccr_item_name);
			holder.idCard = (TextView) view.findViewById(R.id.ticket_ddxq_ccr_item_idcard);
			holder.ins = (TextView) view.findViewById(R.id.ticket_ddxq_ccr_item_ins);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// A key missing from the map yields null from Map.get, and that null is handed to setText
		// as is.
		holder.name.setText(map.get("name"));
		holder.idCard.setText(map.get("idCard"));
		// The insurance text is shown exactly as the caller built it; this adapter does no
		// formatting.
		holder.ins.setText(map.get("insStr"));
		return view;
	}

	private static class ViewHolder {
		public TextView name;
		public TextView idCard;
		public TextView ins;
	}
}
