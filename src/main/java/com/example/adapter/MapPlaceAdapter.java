/*
 * Lists PlaceModel stops by name, one new row per getView call, and hides the ll view on the last
 * row only.
 */
package com.example.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.model.PlaceModel;
import com.example.newjowinway.R;

import java.util.List;

public class MapPlaceAdapter extends BaseAdapter {
	private Context context;
	private List<PlaceModel> lists;

	public MapPlaceAdapter(Context context, List<PlaceModel> lists) {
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
		final PlaceModel entity = lists.get(position);
		View view = LayoutInflater.from(context).inflate(R.layout.d_item_map_place, null);
		ViewHolder holder = new ViewHolder();
		holder.place = (TextView) view.findViewById(R.id.d_item_map_place_place);
		holder.ll = (LinearLayout) view.findViewById(R.id.d_item_map_place_ll);
		view.setTag(holder);
		holder = (ViewHolder) view.getTag();
		holder.place.setText(entity.getPlace());
		// Only the last position hides ll; each call inflates a new row, so the other rows always
		// keep it visible. With 4 places, position 3 is the one hidden.
		if (position == lists.size() - 1) {
			Log.i("www", "gone");
			holder.ll.setVisibility(View.GONE);
		}
		return view;
	}

	private static class ViewHolder {
		public TextView place;
		public LinearLayout ll;

	}
}
