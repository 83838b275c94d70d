/*
 * Lists RouteDetailModel routes with a line name above the start and end station names and a
 * sign-up count, and optionally highlights one row. The highlighted index is set through
 * setpostion and checked against each position in getView, which switches the text color and the
 * thumb image. Rows are recycled, and the child views are cached in a ViewHolder held in the row's
 * tag.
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

import com.example.model.RouteDetailModel;
import com.example.newjowinway.R;

import java.util.List;

public class DzXcNoAlreadyAdapter extends BaseAdapter{
	private Context context;
	private List<RouteDetailModel> lists;
	/**
	 * -1 matches no position, so nothing is highlighted until setpostion runs.
	 */
	private int postion=-1;
	
	public DzXcNoAlreadyAdapter(Context context,List<RouteDetailModel> lists){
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
		final RouteDetailModel entity = lists.get(position);
		 ViewHolder holder;
			if(view==null){
				// This layout carries the extra line-name view; the other view ids are the same
				// ones the plain route rows use.
				view=LayoutInflater.from(context).inflate(R.layout.item_dz_xc_result_no, null);
				holder=new ViewHolder();
				holder.start=(TextView)view.findViewById(R.id.item_dz_result_no_tv_start);
				holder.end=(TextView)view.findViewById(R.id.item_dz_result_no_tv_end);
				holder.person=(TextView)view.findViewById(R.id.item_dz_result_no_tv_person);
				holder.iv=(ImageView)view.findViewById(R.id.item_dz_result_no_iv);
				holder.linename=(TextView)view.findViewById(R.id.item_dz_result_no_tv_linename);
				view.setTag(holder);
			}else{
				holder=(ViewHolder)view.getTag();
			}
			holder.linename.setText(entity.getLinename());
			holder.start.setText(entity.getQdzmc());
			holder.end.setText(entity.getZdzmc());
			// Color and image are written in both branches so that recycled rows never keep a
			// stale highlight.
			if(position==postion){
				holder.person.setTextColor(context.getResources().getColor(R.color.txt_orange));
				holder.iv.setImageResource(R.mipmap.dz_result_thumb_p);
			}else{
				holder.person.setTextColor(context.getResources().getColor(R.color.txt_gray));
				holder.iv.setImageResource(R.mipmap.dz_result_thumb_n);
			}
			
			// A seat count of the text "null" shows as 0; "8" shows as "8人报名开通".
			if("null".equals(entity.getYzmseats())){
				holder.person.setText("0人报名开通");
			}else{
				holder.person.setText(entity.getYzmseats()+"人报名开通");
			}
		 return view;
	}
	
	/**
	 * The change shows the next time rows are drawn.
	 */
	public void setpostion(int pos){
		this.postion=pos;
	}
	
	private static class ViewHolder{
		public TextView start;
		public TextView end;
		public ImageView iv;
		public TextView linename;
		public TextView person;
	}

}
