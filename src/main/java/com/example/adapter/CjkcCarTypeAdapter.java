/*
 * Binds each CjkcCarType to a row showing its type name and price, for the route vehicle model
 * list.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.model.CjkcCarType;
import com.example.newjowinway.R;

import java.util.List;

//班线车辆型号适配器
public class CjkcCarTypeAdapter extends BaseAdapter {

	private Context context;
	private List<CjkcCarType> list;
	
	public CjkcCarTypeAdapter(Context context,List<CjkcCarType> list){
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
		View view = convertView;
		ViewHolder holder = null;
		CjkcCarType entity = list.get(position);
		// Views are looked up only when a row is first inflated; the holder is stored as the tag,
		// so a recycled row reuses them.
		if(convertView == null){
			view = LayoutInflater.from(context).inflate(R.layout.cjkc_car_type_listview_item, null);
			holder = new ViewHolder();
			holder.carType = (TextView) view.findViewById(R.id.cjkc_cartype_carname);
			holder.carPrice = (TextView) view.findViewById(R.id.cjkc_cartype_carprice);
			view.setTag(holder);
		}else{
			holder = (ViewHolder)view.getTag();
		}
		// Both texts are set on every call, so a recycled row never keeps the previous type's
		// values.
		holder.carType.setText(entity.getCarType());
		holder.carPrice.setText(entity.getCarTypePrice());
		return view;
	}

	private static class ViewHolder{
		public TextView carType;
		public TextView carPrice;
	}
}
