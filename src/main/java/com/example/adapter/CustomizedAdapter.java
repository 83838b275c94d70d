/*
 * Binds a list of CustomizedModel entries to list rows that show start, end, price, time, a type
 * label and a pay button. getView inflates a fresh row on every call and ignores convertView, so
 * every field is written from the entry each time. The pay button shows only when the entry's line
 * state is "2". Tapping it opens one of two time-and-place screens, chosen by the entry's dz
 * style, and passes the city, the line id and further extras.
 */
package com.example.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.model.CustomizedModel;
import com.example.newjowinway.DzTimeAndPlaceActivity;
import com.example.newjowinway.R;
import com.example.newjowinway.XcDzTimeAndPlaceActivity;

import java.util.List;

public class CustomizedAdapter extends BaseAdapter{
	private Context context;
	private List<CustomizedModel> lists;
	
	public CustomizedAdapter(Context context,List<CustomizedModel> lists){
		this.context=context;
		this.lists=lists;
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
		final CustomizedModel entity=lists.get(position);
		// Inflating with a null parent means the item root's layout params are not resolved
		// against the list; a new view per call also means no earlier row's state can carry over.
		View view=LayoutInflater.from(context).inflate(R.layout.yao_minewddz_item, null);
		ViewHolder holder=new ViewHolder();
		holder.start=(TextView)view.findViewById(R.id.yao_minewddz_tv_start);
		holder.end=(TextView)view.findViewById(R.id.yao_minewddz_tv_endstation);
		holder.price=(TextView)view.findViewById(R.id.yao_minewddz_tv_price);
		holder.time=(TextView)view.findViewById(R.id.yao_minewddz_tv_time);
		holder.type=(TextView)view.findViewById(R.id.yao_minewddz_tv_type);
		
		holder.pay=(TextView)view.findViewById(R.id.yao_minewddz_pay);
		view.setTag(holder);
		// getLinestate() must be non-null because equals is called on it; "2" shows the button,
		// and any other value hides it explicitly.
		if(entity.getLinestate().equals("2")){
			holder.pay.setVisibility(View.VISIBLE);
			holder.pay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Style "dzgj" opens DzTimeAndPlaceActivity with dz "dzgj"; any other style
					// opens XcDzTimeAndPlaceActivity with dz "dzxc" plus the school id and, as
					// school_name, the entry's end station.
					if(entity.getDz_style().equals("dzgj")){
						Intent it=new Intent(context,DzTimeAndPlaceActivity.class);
						it.putExtra("icon", "mineWddd");
						it.putExtra("city", entity.getCityID());
						it.putExtra("id", entity.getLineid());
						it.putExtra("dz", "dzgj");
						context.startActivity(it);
					}else{
						Intent it=new Intent(context,XcDzTimeAndPlaceActivity.class);
						it.putExtra("icon", "mineWddd");
						it.putExtra("city", entity.getCityID());
						it.putExtra("id", entity.getLineid());
						it.putExtra("dz", "dzxc");
						it.putExtra("school_id",entity.getSchool_id());
						it.putExtra("school_name", entity.getEndStation());
						context.startActivity(it);
					}
				 
				}
			});
		}else{
			holder.pay.setVisibility(View.GONE);
		}
		holder.start.setText(entity.getStartStation());
		holder.end.setText(entity.getEndStation());
		holder.price.setText(entity.getPrice());
		holder.time.setText(entity.getTime());
		// Type "1" shows 我的发起; "2" and every other value, including null (because the literal is
		// on the left of equals), show 已报名.
		if("1".equals(entity.getType())){
			//我的发起
			holder.type.setText("我的发起");
		}else if("2".equals(entity.getType())){
			holder.type.setText("已报名");
		}else{
			holder.type.setText("已报名");
		}
		
		return view;
	}
	
	private static class ViewHolder{
		public TextView start;
		public TextView end;
		public TextView price;
		public TextView time;
		public TextView type;
		public TextView pay;
	}

}
