/*
 * Shows RouteModel routes in the same row layout as the route-detail list: start, end and a
 * sign-up count, with one position highlighted. The highlighted index is kept in a field set by
 * setpostion and is compared with each drawn position to choose orange or gray text and the
 * matching thumb image. Row views are reused, and their child lookups are cached in a ViewHolder
 * stored in the tag.
 */
package com.example.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.model.RouteModel;
import com.example.newjowinway.R;

import java.util.List;

public class DzNoNoPlaceAdapter extends BaseAdapter{
	private Context context;
	private List<RouteModel> lists;
	/**
	 * -1 so that no row starts highlighted.
	 */
	private int postion=-1;
	
	public DzNoNoPlaceAdapter(Context context,List<RouteModel> lists){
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

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final RouteModel entity = lists.get(position);
		 ViewHolder holder;
			// Only a freshly inflated row needs its child views looked up; reused rows read the
			// holder back from the tag.
			if(view==null){
				view=LayoutInflater.from(context).inflate(R.layout.item_dz_result_no, null);
				holder=new ViewHolder();
				holder.start=(TextView)view.findViewById(R.id.item_dz_result_no_tv_start);
				holder.end=(TextView)view.findViewById(R.id.item_dz_result_no_tv_end);
				holder.person=(TextView)view.findViewById(R.id.item_dz_result_no_tv_person);
				holder.iv=(ImageView)view.findViewById(R.id.item_dz_result_no_iv);
				view.setTag(holder);
			}else{
				holder=(ViewHolder)view.getTag();
			}
			
			holder.start.setText(entity.getStart());
			holder.end.setText(entity.getEnd());
			// Both branches set the color and the image, so a reused row drops any earlier
			// highlight.
			if(position==postion){
				holder.person.setTextColor(context.getResources().getColor(R.color.txt_orange));
				holder.iv.setImageResource(R.mipmap.dz_result_thumb_p);
			}else{
				holder.person.setTextColor(context.getResources().getColor(R.color.txt_gray));
				holder.iv.setImageResource(R.mipmap.dz_result_thumb_n);
			}
			
			// The text "null" shows 0 sign-ups, while "5" shows "5人报名开通"; a real null does not
			// throw here and is printed as "null人报名开通".
			if("null".equals(entity.getPersons())){
				holder.person.setText("0人报名开通");
			}else{
				holder.person.setText(entity.getPersons()+"人报名开通");
			}
		 return view;
	}
	
	/**
	 * Takes effect only when the rows are drawn again.
	 */
	public void setpostion(int pos){
		this.postion=pos;
	}
	
	private static class ViewHolder{
		public TextView start;
		public TextView end;
		public TextView person;
		public ImageView iv;
	}

}
