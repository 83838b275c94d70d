/*
 * Binds NewsModel items to rows showing the notice title from getNewtitle and its time from
 * getNewtime. A row is inflated only when no recycled view is passed in, and its two TextViews
 * stay in a ViewHolder tag.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.model.NewsModel;
import com.example.newjowinway.R;

import java.util.ArrayList;

/**
 * Service notices: title and publication time.
 */
public class NewsAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Stored by reference, so the adapter shows whatever the caller's list holds at redraw time.
	 */
	private ArrayList<NewsModel> lists;

	public NewsAdapter(Context context, ArrayList<NewsModel> lists) {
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
		// The item is fetched before the view is prepared; an out-of-range position throws here.
		NewsModel entity = lists.get(position);
		ViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.news_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) view.findViewById(R.id.news_item_title);
			holder.time = (TextView) view.findViewById(R.id.news_item_time);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Both fields are set on every bind, which clears values left in a recycled row.
		holder.title.setText(entity.getNewtitle());
		holder.time.setText(entity.getNewtime());
		return view;
	}

	private static class ViewHolder {
		public TextView title;
		public TextView time;
	}
}
