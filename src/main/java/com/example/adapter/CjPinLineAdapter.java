/*
 * Binds each CjkcPinLine route to a row showing its line name, start, via stops, end, price and
 * run time.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.model.CjkcPinLine;
import com.example.newjowinway.R;

import java.util.List;

/**
 * 
 * @Description:拼车
 */
public class CjPinLineAdapter extends BaseAdapter {

	private Context context;
	private List<CjkcPinLine> lists;
	
	public CjPinLineAdapter(Context context, List<CjkcPinLine> lists){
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
		View view = convertView;
		CjkcPinLine model = lists.get(position);
		// A recycled row is reused as it is; only a missing row is inflated.
		if(convertView == null){
			view=LayoutInflater.from(context).inflate(R.layout.cj_pinline_adapter, null);
		}
		// The holder is rebuilt and every view is looked up again on each call, since the holder
		// is never stored as the row's tag.
		ViewHolder holder = new ViewHolder();
		holder.lineName = (TextView) view.findViewById(R.id.cj_pinline_ada_linename);
		holder.startName = (TextView) view.findViewById(R.id.cj_pinline_ada_start);
		holder.endName = (TextView) view.findViewById(R.id.cj_pinline_ada_end);
		holder.passName = (TextView) view.findViewById(R.id.cj_pinline_ada_pass);
		holder.price = (TextView) view.findViewById(R.id.cj_pinline_ada_price);
		holder.runTime = (TextView) view.findViewById(R.id.cj_pinline_ada_runtime);
		// submmit is looked up, but nothing is set on it here, so it shows whatever the layout
		// gives it.
		holder.submmit = (TextView) view.findViewById(R.id.cj_pinline_ada_submit);
		holder.lineName.setText(model.getLineName());
		holder.startName.setText(model.getStartName());
		holder.passName.setText(model.getTuJing());
		holder.endName.setText(model.getEndName());
		holder.price.setText(model.getPrice());
		holder.runTime.setText(model.getRunTime());
		return view;
	}
	private static class ViewHolder{
		private TextView lineName;
		private TextView startName;
		private TextView passName;
		private TextView endName;
		private TextView price;
		private TextView runTime;
		private TextView submmit;
	}
}
