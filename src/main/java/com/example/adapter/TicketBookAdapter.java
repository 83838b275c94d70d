/*
 * Binds ticket rows: number, departure time, start and end stops, the real price, and an
 * availability text. It also shows the list price with a strike-through. The list price and its
 * symbol are hidden when the two price strings are equal.
 */
package com.example.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.model.TicketBookModel;
import com.example.newjowinway.R;

import java.util.List;

public class TicketBookAdapter extends BaseAdapter {
	private Context context;
	private List<TicketBookModel> list;

	public TicketBookAdapter(Context context, List<TicketBookModel> list) {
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

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View view;
		final TicketBookModel ticket = list.get(position);

		final ViewHolder holder;
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.ticket_listview_item, null);
			holder = new ViewHolder();

			holder.ticket_cc = (TextView) view.findViewById(R.id.ticket_cc);
			holder.ticket_starttime = (TextView) view
					.findViewById(R.id.ticket_starttime);
			holder.ticket_startname = (TextView) view
					.findViewById(R.id.ticket_startname);
			holder.ticket_endname = (TextView) view
					.findViewById(R.id.ticket_endname);
			holder.ticket_price = (TextView) view
					.findViewById(R.id.ticket_price);
			holder.ticket_normalpric = (TextView) view
					.findViewById(R.id.ticket_normalpric);
			holder.ticket_yp = (TextView) view.findViewById(R.id.ticket_yp);
			holder.ticket_normalpric_symbol = (TextView) view
					.findViewById(R.id.ticket_normalpric_symbol);

			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		// A binding error, such as a null getPrice at the equals call, is printed, and the row is
		// returned as filled so far.
		try {
			// Adds strike-through to the paint flags already set, such as anti-aliasing.
			holder.ticket_normalpric.getPaint().setFlags(holder.ticket_normalpric.getPaint().getFlags()
					| Paint.STRIKE_THRU_TEXT_FLAG);// 中划线
			
			
			// Model strings are shown as given, with no formatting.
			holder.ticket_cc.setText(ticket.getCc());
			holder.ticket_starttime.setText(ticket.getStart_time());
			holder.ticket_startname.setText(ticket.getStart());
			holder.ticket_endname.setText(ticket.getEnd());
			
			holder.ticket_price.setText(ticket.getTrue_price());

			holder.ticket_normalpric.setText(ticket.getPrice());
			holder.ticket_yp.setText(ticket.getHasTicket());
			
			// This is a plain String comparison, so "50" and "50.0" count as different and the
			// struck-out price stays visible.
			if(ticket.getPrice().equals(ticket.getTrue_price())){
				holder.ticket_normalpric.setVisibility(View.GONE);
				holder.ticket_normalpric_symbol.setVisibility(View.GONE);
			} else {
				// Set back to VISIBLE because a recycled row may have been hidden for an earlier
				// ticket.
				holder.ticket_normalpric.setVisibility(View.VISIBLE);
				holder.ticket_normalpric_symbol.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;
	}

	/**
	 * Caches the child views found once at inflation, so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		private TextView ticket_cc;
		private TextView ticket_starttime;
		private TextView ticket_startname;
		private TextView ticket_endname;
		private TextView ticket_price;
		private TextView ticket_normalpric;
		private TextView ticket_normalpric_symbol;
		private TextView ticket_yp;
	}

}
