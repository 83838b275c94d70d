/*
 * Binds SchoolModel items to single-text rows showing getSchool_name. It recycles rows through a
 * ViewHolder tag, so findViewById runs once per inflated row.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.model.SchoolModel;
import com.example.newjowinway.R;

import java.util.List;

/**
 * School search results, one school name per row.
 */
public class SchoolAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Kept by reference; getCount and getItem read it directly.
	 */
	private List<SchoolModel> lists;

	public SchoolAdapter(Context context, List<SchoolModel> lists) {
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
		ViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.school_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) view.findViewById(R.id.school_item_name);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// The name is set on every call, so a recycled row never shows a previous school.
		holder.name.setText(lists.get(position).getSchool_name());
		return view;
	}

	private static class ViewHolder {
		public TextView name;
	}
}
