/*
 * Feeds a seven-column grid of DateInfo day cells for the order-filling screen. getView picks a
 * text colour for each cell from its month, today and work-day flags. It then paints any day found
 * in the list given to setSelectedList with the selected background. setDate must be called with
 * the shown year and month before a cell can read 今天, and notifyDataSetChanged is needed after
 * either setter for the grid to redraw.
 */
package com.example.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.model.DateInfo;
import com.example.newjowinway.DzOrderFillActivity;
import com.example.newjowinway.R;
import com.example.utils.DataUtils;
import com.example.utils.TimeUtils;

import java.util.List;

/**
 * 类功能描述 :   日历网格的适配器
 */
public class CalendarAdapter extends BaseAdapter {
	private List<DateInfo> list = null;
	private List<DateInfo> selectedList = null;
	private Context context = null;
	private int selectedPosition = -1;

	/**
	 * Year and month of the page being shown, set only by setDate; the -1 start matches no real
	 * year, so no cell reads as today until setDate runs.
	 */
	private int year = -1;
	private int month = -1;

	/**
	 * Current year and month, read once in the constructor, so they stay fixed for the adapter's
	 * life.
	 */
	private int thisYear = -1;
	private int thisMonth = -1;
	
	DzOrderFillActivity activity;

	public CalendarAdapter(DzOrderFillActivity activity, List<DateInfo> list) {
		this.context = activity;
		this.list = list;
		this.activity = activity;
		
		thisYear = TimeUtils.getCurrentYear();
		thisMonth = TimeUtils.getCurrentMonth(); 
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
	public List<DateInfo> getList() {
		return list;
	}

	/**设置已选择的日期*/
	public void setSelectedList(List<DateInfo> list) {
		this.selectedList = list;
	}
	/**更新修改日期*/
	public void setDate(int year,int month){
		this.year = year;
		this.month = month;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final DateInfo entity = list.get(position);
		ViewHolder viewHolder = null;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.gridview_item, null);
			viewHolder.date = (TextView) convertView
					.findViewById(R.id.item_date);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		/**
		 * 给每个网格的日期设置值！
		 */
		viewHolder.date.setText(""+entity.getDate());
		
		/**
		 * 显示今天的日期 
		 */
		if(!entity.isThisMonth()){
			convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
			viewHolder.date.setBackgroundColor(context.getResources().getColor(R.color.white));
			viewHolder.date.setTextColor(Color.rgb(210, 210, 210));
		}else if(entity.isThisDay() && thisMonth==month && thisYear==year){
			viewHolder.date.setTextColor(context.getResources().getColor(R.color.txt_orange));
				viewHolder.date.setText("今天");
				viewHolder.date.setBackgroundColor(context.getResources().getColor(R.color.white));
				convertView.setBackgroundColor(context.getResources().getColor(R.color.white));	
			
		}else if(entity.isWork()){
			convertView.setBackgroundColor(context.getResources().getColor(R.color.white));	
			viewHolder.date.setBackgroundColor(context.getResources().getColor(R.color.white));
			viewHolder.date.setTextColor(context.getResources().getColor(R.color.black2));	
		}else{
			convertView.setBackgroundColor(context.getResources().getColor(R.color.white));	
			viewHolder.date.setBackgroundColor(context.getResources().getColor(R.color.white));
			viewHolder.date.setTextColor(Color.rgb(210, 210, 210));
		}
		/**
		 * 显示已经选择的日期 
		 */
		if (selectedList != null &&selectedList.size()!=0) {
				for (int i = 0; i < selectedList.size(); i++) {
					final DateInfo date = selectedList.get(i);
					if (entity.isThisMonth() && date.getDate() == entity.getDate() 
							&& date.getMonth() == entity.getMonth() 
							&& date.getYear() == entity.getYear()) {
						viewHolder.date.setTextColor(context.getResources().getColor(R.color.white));
						viewHolder.date.setBackgroundResource(R.mipmap.dzcalendar_back);
						convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
					}
				}
		}
		// Cells are one seventh of the screen width wide and one ninth tall, by integer division:
		// a 1080-pixel screen gives 154 by 120 pixels.
		convertView.setLayoutParams(new AbsListView.LayoutParams(DataUtils.getScreenWidth(activity) / 7, DataUtils.getScreenWidth(activity)/9));
		return convertView;
	}

	private class ViewHolder {
		TextView date;
	}


}
