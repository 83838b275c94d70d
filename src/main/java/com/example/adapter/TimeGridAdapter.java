/*
 * Shows departure times as grid cells. Type 0 is a collapsed view of at most four cells; type 1
 * shows every entry. The cell at postion gets a blue background and white text, and all others get
 * gray with dark text. Both setType and setPostion only store values, which take effect the next
 * time cells are drawn.
 */
package com.example.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.model.TimeModel;
import com.example.newjowinway.R;
import com.example.utils.TimeUtils;

import java.util.List;

public class TimeGridAdapter extends BaseAdapter {
	private Context context;
	private List<TimeModel> lists;
	/**
	 * Highlighted cell index; the default 0 marks the first cell.
	 */
	private int postion = 0;
	private int type = 0;

	public TimeGridAdapter(Context context, List<TimeModel> lists) {
		super();
		this.context = context;
		this.lists = lists;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public int getCount() {
		int count = -1;
		// Example: 6 times with type 0 gives 4 cells, and 3 times gives 3.
		if (type == 0) {
			if (lists.size() <= 4) {
				count = lists.size();
			} else {
				count = 4;
			}
		} else if (type == 1) {
			count = lists.size();
		}
		return count;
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
		View view;
		TimeModel entity = lists.get(position);
		ViewHolder holder;

		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_d_time,
					null);
			holder = new ViewHolder();

			holder.time = (TextView) view.findViewById(R.id.item_d_time);
			holder.ll_time = (LinearLayout) view
					.findViewById(R.id.item_d_time_ll);

			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		// Both branches set the background and text colour, so a recycled cell never keeps an old
		// highlight.
		if (position == postion) {
			holder.ll_time.setBackgroundResource(R.drawable.bg_dtime_biue);
			holder.time.setTextColor(Color.WHITE);
		} else {
			holder.ll_time.setBackgroundResource(R.drawable.bg_dtime_gray);
			holder.time.setTextColor(0xFF222222);
		}

		if (type == 0) {
			// With four or more entries, the fourth cell shows the "more times" label instead of a
			// time. Example: 4 entries show three times plus that label.
			if (lists.size() < 4) {
				// Deptime is passed through TimeUtils.getOKTime before display.
				holder.time.setText(TimeUtils.getOKTime(entity.getDeptime()));
			} else {
				if (position == 3) {
					holder.time.setText("更多时间");
				} else {
					holder.time.setText(TimeUtils.getOKTime(entity.getDeptime()));
				}
			}
		} else if (type == 1) {
			holder.time.setText(TimeUtils.getOKTime(entity.getDeptime()));
		}

		return view;
	}

	public void setPostion(int pos) {
		postion = pos;
	}

	private static class ViewHolder {
		TextView time;
		LinearLayout ll_time;
	}

}
