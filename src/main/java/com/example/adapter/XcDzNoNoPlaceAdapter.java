/*
 * Binds route rows with a sign-up count. The row whose index equals postion is drawn as selected,
 * with orange count text and the pressed thumbnail. All other rows get gray text and the normal
 * thumbnail.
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

import com.example.model.SchoolRouteModel;
import com.example.newjowinway.R;

import java.util.List;

public class XcDzNoNoPlaceAdapter extends BaseAdapter {
	private Context context;
	private List<SchoolRouteModel> lists;
	/**
	 * -1 matches no position, so no row looks selected until setpostion is called.
	 */
	private int postion = -1;

	public XcDzNoNoPlaceAdapter(Context context, List<SchoolRouteModel> lists) {
		super();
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

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		SchoolRouteModel entity = lists.get(position);
		ViewHolder holder;

		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_dz_xc_result_no, null);
			holder = new ViewHolder();

			holder.start = (TextView) view
					.findViewById(R.id.item_dz_result_no_tv_start);
			holder.end = (TextView) view
					.findViewById(R.id.item_dz_result_no_tv_end);
			holder.person = (TextView) view
					.findViewById(R.id.item_dz_result_no_tv_person);
			holder.iv = (ImageView) view.findViewById(R.id.item_dz_result_no_iv);
			holder.linename = (TextView) view.findViewById(R.id.item_dz_result_no_tv_linename);

			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		holder.start.setText(entity.getStart());
		holder.end.setText(entity.getEnd());
		
		holder.linename.setText(entity.getLinename());
		
		// Both branches set colour and image, so a recycled row never keeps another row's
		// selection.
		if (position == postion) {
			holder.person.setTextColor(context.getResources().getColor(
					R.color.txt_orange));
			holder.iv.setImageResource(R.mipmap.dz_result_thumb_p);
		} else {
			holder.person.setTextColor(context.getResources().getColor(
					R.color.txt_gray));
			holder.iv.setImageResource(R.mipmap.dz_result_thumb_n);
		}
		// The literal text "null" shows a count of 0. Example: persons "12" shows "12" followed by
		// the sign-up label.
		if ("null".equals(entity.getPersons())) {
			holder.person.setText("0人报名开通");
		} else {
			holder.person.setText(entity.getPersons() + "人报名开通");
		}

		return view;
	}

	/**
	 * Only stores the index; rows change when they are next drawn.
	 */
	public void setpostion(int pos) {
		postion = pos;
	}

	private static class ViewHolder {
		TextView linename;
		TextView start;
		TextView end;
		TextView person;
		ImageView iv;
	}

}
