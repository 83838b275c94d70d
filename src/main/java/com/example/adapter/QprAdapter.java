/*
 * Lists passengers with a radio button and an edit icon, and keeps single-choice state in states,
 * keyed by the row position as a string. Clicking a radio clears every stored flag, records this
 * row's checked state and redraws, so every other row binds as unchecked. The edit icon opens
 * EditPassenger with the row's passenger cast to Serializable, plus icon. City is added as well
 * when icon is "xc". icon is set through setIcon before any edit click, since the click compares
 * it with "xc".
 */
package com.example.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.model.PassengerModel;
import com.example.newjowinway.EditPassenger;
import com.example.newjowinway.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class QprAdapter extends BaseAdapter {
	private Context context;
	private List<PassengerModel> list;
	private String icon;
	private String city;

	/**
	 * A missing key counts the same as false; getView stores false for it the first time the row
	 * binds.
	 */
	HashMap<String, Boolean> states = new HashMap<String, Boolean>();

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public QprAdapter(Context context, List<PassengerModel> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final View view;
		final PassengerModel o = list.get(position);

		final ViewHolder holder;
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(R.layout.chooseqpr_item,
					null);
			holder = new ViewHolder();

			holder.edit = (ImageView) view.findViewById(R.id.imageView1);
			holder.qpr_name = (TextView) view.findViewById(R.id.qprname);
			holder.qpr_id = (TextView) view.findViewById(R.id.qprid);

			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		
		// The radio is looked up on every bind, not only at inflation, and then stored in the
		// holder.
		final RadioButton radioBut = (RadioButton) view.findViewById(R.id.radioButton);
		
		holder.radio = radioBut;

		try {
			String name = o.getPassName();
			String pasid = o.getPassId();

			holder.radio.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Every known key is reset to false first, so at most one position can stay
					// true. Example: {"2":true}, then clicking row 5 gives {"2":false,"5":true}.
					for (String key : states.keySet()) {
						states.put(key, false);
					}
					states.put(String.valueOf(position), radioBut.isChecked());
					notifyDataSetChanged();
				}
			});
			// Recycled rows keep the old check mark, so each bind sets the checked state
			// explicitly from the map.
			if (states.get(String.valueOf(position)) == null
					|| states.get(String.valueOf(position)) == false) {
				states.put(String.valueOf(position), false);
				holder.radio.setChecked(false);
			} else {
				holder.radio.setChecked(true);
			}
			holder.qpr_name.setText(name);
			holder.qpr_id.setText(pasid);

			holder.edit.setOnClickListener(new EditListener(position));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;
	}

	private static class ViewHolder {
		RadioButton radio;
		TextView qpr_name;
		TextView qpr_id;
		ImageView edit;
	}

	class EditListener implements View.OnClickListener {
		/**
		 * Captured per bind, so the edit click opens the passenger at this row's position in the
		 * list when clicked.
		 */
		private int position;

		public EditListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (icon.equals("xc")) {
				Intent intent = new Intent(context, EditPassenger.class);
				intent.putExtra("passitem", (Serializable) list.get(position));
				intent.putExtra("icon", icon);
				intent.putExtra("city", city);

				context.startActivity(intent);
			} else {
				Intent intent = new Intent(context, EditPassenger.class);
				intent.putExtra("passitem", (Serializable) list.get(position));
				intent.putExtra("icon", icon);

				context.startActivity(intent);
			}
		}
	}
}
