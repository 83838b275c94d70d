/*
 * Shows a list of PlaceModel stops, each row with a name, an address, a time and a check icon, and
 * one position marked as chosen. The chosen index and a reference time live in fields that callers
 * change through setPostion and setTime, and getView reads both for each row it draws. The stored
 * reference time is passed through TimeUtils.getOKTime. Each row's time comes from
 * TimeUtils.getPreTime, unless the reference time is "00:00". The icon field is only stored and
 * returned here.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.model.PlaceModel;
import com.example.newjowinway.R;
import com.example.utils.TimeUtils;

import java.util.List;

public class DStartPlaceAdapter extends BaseAdapter {
	private Context context;
	private List<PlaceModel> lists;
	/**
	 * Index of the checked row; it starts at 0, so the first stop is checked until setPostion
	 * changes it.
	 */
	private int pos=0;
	/**
	 * getView calls equals on this, so it has to be set through the three-argument constructor or
	 * setTime before any row is drawn.
	 */
	private String time;
	private String icon="a";

	public DStartPlaceAdapter(Context context, List<PlaceModel> lists) {
		this.context = context;
		this.lists = lists;
	}
	
	public DStartPlaceAdapter(Context context, List<PlaceModel> lists,String time) {
		this.context = context;
		this.lists = lists;
		this.time = TimeUtils.getOKTime(time);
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
	
	public void setPostion(int pos){
		this.pos=pos;
	}
	
	public void setTime(String time){
		this.time = TimeUtils.getOKTime(time);
	}
	
	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final PlaceModel entity = lists.get(position);
		 ViewHolder holder;
			// Only a new row is inflated and has its child views looked up; a recycled row brings
			// its holder back in its tag.
			if(view==null){
				view=LayoutInflater.from(context).inflate(R.layout.item_d_place, null);
				holder=new ViewHolder();
				holder.place=(TextView)view.findViewById(R.id.item_d_place_tv_place);
				holder.time=(TextView)view.findViewById(R.id.item_d_place_tv_time);
				holder.iv=(ImageView)view.findViewById(R.id.item_d_place_iv);
				holder.address = (TextView)view.findViewById(R.id.item_d_place_tv_address);
				view.setTag(holder);
			}else{
				holder=(ViewHolder)view.getTag();
			}
			
			holder.place.setText(entity.getPlace());
			try{
				// The literal text "null" and a missing address (whose equals call throws and is
				// caught) both show as an empty address.
				if(entity.getAddress().equals("null")){
					holder.address.setText("");
				}else{
					holder.address.setText(entity.getAddress());
				}
			}catch(Exception e){
				holder.address.setText("");
			}
			// When the normalized reference time is "00:00", the row shows its raw runtime;
			// otherwise the reference time and the runtime both go to getPreTime.
			if(time.equals("00:00")){
				holder.time.setText(entity.getRuntime());
			}else{
				holder.time.setText(TimeUtils.getPreTime(time, entity.getRuntime()));
			}
			
			// Both icon branches are set on every call, because a recycled row may still show the
			// other state.
			if(position==pos){
				holder.iv.setImageResource(R.mipmap.bg_d_place_checkbox_p);
			}else{
				holder.iv.setImageResource(R.mipmap.bg_d_place_checkbox_n);
			}
			
		 return view;
	}
	
	
	private static class ViewHolder{
		public TextView place;
		public TextView time;
		public ImageView iv;
		public TextView address;
	}

}
