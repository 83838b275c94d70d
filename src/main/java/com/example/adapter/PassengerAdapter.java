/*
 * Feeds a ListView with one row per passenger: the name with a suffix for its type, plus the id.
 * When icon is 0, each row's delete image opens a confirmation dialog. Confirming removes that
 * passenger and subtracts its fare from the number shown in totalPriceTextView. The insurance
 * price is also subtracted when hasIns is not "0", and the result goes into both totalPrice and
 * the TextView. The delete path reads totalPriceTextView, hasIns, insPrice and the fares, so they
 * are set through the setters before a delete is confirmed.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.model.PassengerModel;
import com.example.newjowinway.R;
import com.example.utils.StringUtil;
import com.example.widgets.AlertDialog;

import java.util.List;

public class PassengerAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Public and shared with the caller: deletions remove entries from this same list object.
	 */
	public List<PassengerModel> list;

	private float price;
	private float totalPrice;
	/**
	 * Kept as text and parsed with Float.parseFloat only when a delete is confirmed and hasIns is
	 * not "0".
	 */
	private String insPrice;
	/**
	 * 0 enables the delete image on every row; any other value hides it.
	 */
	private int icon;
	private float adultPrice;
	private float childPrice;
	/**
	 * "0" means fares are subtracted without insurance; any other value also subtracts insPrice.
	 */
	private String hasIns;

	private ListView listView;

	private TextView totalPriceTextView;

	public PassengerAdapter() {
		super();
	}

	public PassengerAdapter(Context context, List<PassengerModel> list) {
		super();
		this.context = context;
		this.list = list;
	}

	public PassengerAdapter(Context context, List<PassengerModel> list,
			ListView listView) {
		super();
		this.context = context;
		this.list = list;
		this.listView = listView;
	}

	public float getAdultPrice() {
		return adultPrice;
	}

	public void setAdultPrice(float adultPrice) {
		this.adultPrice = adultPrice;
	}

	public float getChildPrice() {
		return childPrice;
	}

	public void setChildPrice(float childPrice) {
		this.childPrice = childPrice;
	}

	public String getHasIns() {
		return hasIns;
	}

	public void setHasIns(String hasIns) {
		this.hasIns = hasIns;
	}

	public String getInsPrice() {
		return insPrice;
	}

	public void setInsPrice(String insPrice) {
		this.insPrice = insPrice;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public TextView getTotalPriceTextView() {
		return totalPriceTextView;
	}

	public void setTotalPriceTextView(TextView totalPriceTextView) {
		this.totalPriceTextView = totalPriceTextView;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public float getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(float totalPrice) {
		this.totalPrice = totalPrice;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final View view;

		final PassengerModel passenger = list.get(position);

		final ViewHolder holder;
		// A null convertView means a fresh row: inflate it and cache its child views in a
		// ViewHolder tag. Otherwise the recycled row's tag is reused, which skips repeated
		// findViewById calls.
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.ticket_passenger, null);
			holder = new ViewHolder();

			holder.delet = (ImageView) view.findViewById(R.id.delet);
			holder.passenger_name = (TextView) view
					.findViewById(R.id.passenger_name);
			holder.passenger_id = (TextView) view
					.findViewById(R.id.passenger_id);
			holder.passenger_dis = (TextView) view
					.findViewById(R.id.passenger_dis);

			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		try {
			String name = passenger.getPassName();
			String pasid = passenger.getPassId();
			int passIntType = passenger.getType();

			// Type 1 adds the adult suffix, 2 the child suffix and 3 the free-child suffix. Any
			// other value shows the bare name.
			switch (passIntType) {
			case 1:
				holder.passenger_name.setText(name + "(成人)");
				break;
			case 2:
				holder.passenger_name.setText(name + "(儿童)");
				break;
			case 3:
				holder.passenger_name.setText(name + "(免票儿童)");
				break;
			default:
				holder.passenger_name.setText(name);
				break;
			}
			holder.passenger_id.setText(pasid);

			if (icon == 0) {
				holder.delet.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new AlertDialog(context).builder().setTitle("提示")
								.setMsg("确定删除该乘客信息？")
								.setPositiveButton("确定", new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// position is captured when the row is bound and is only
										// read again when the user confirms, so the type is looked
										// up at that moment.
										if (list.get(position).getType() == 1) {
											// hasAdult counts this adult too, so true means at
											// least one other adult stays after removal. Example:
											// shown total 200, adultPrice 80, hasIns "1", insPrice
											// "20" gives 200 - 80 - 20 = 100.
											boolean hasOtherAdult = hasAdult();
											if (hasOtherAdult) {
												float nowPrice = Float
														.parseFloat(totalPriceTextView
																.getText()
																.toString());
												if (hasIns.equals("0")) {
													// 不含保险
													totalPrice = nowPrice
															- adultPrice;
												} else {
													// 含保险
													totalPrice = nowPrice
															- adultPrice
															- Float.parseFloat(insPrice);
												}

												// The total is worked out before the row is removed,
												// because position would point at a different passenger
												// after removal.
												list.remove(position);
												notifyDataSetChanged();
												totalPriceTextView.setText(String
														.valueOf(totalPrice));

											} else {
												// Removing the only adult drops every passenger,
												// children included, and blanks the total rather
												// than showing a number.
												list.clear();

												notifyDataSetChanged();
												totalPriceTextView.setText("");
											}
										} else if (list.get(position).getType() == 2) {
											// Child rows subtract childPrice, plus insPrice when
											// insured. Example: 100 shown, childPrice 40, hasIns
											// "0" gives 60.
											float nowPrice = Float
													.parseFloat(totalPriceTextView
															.getText()
															.toString());
											if (hasIns.equals("0")) {
												// 不含保险
												totalPrice = nowPrice
														- childPrice;
											} else {
												// 含保险
												totalPrice = nowPrice
														- childPrice
														- Float.parseFloat(insPrice);
											}

											list.remove(position);
											notifyDataSetChanged();
											totalPriceTextView.setText(String
													.valueOf(totalPrice));
										} else if (list.get(position).getType() == 3) {
											float nowPrice = Float
													.parseFloat(totalPriceTextView
															.getText()
															.toString());
											// A free child has no fare, so with hasIns "0" the
											// total is unchanged and only the row goes away.
											if (hasIns.equals("0")) {
												// 不含保险
												totalPrice = nowPrice;
											} else {
												// 含保险
												totalPrice = nowPrice
														- Float.parseFloat(insPrice);
											}

											list.remove(position);
											notifyDataSetChanged();
											totalPriceTextView.setText(String
													.valueOf(totalPrice));
										}

										// Runs after every branch, even when the type matched none
										// and nothing was removed. It uses the ListView from the
										// three-argument constructor.
										StringUtil
												.setListViewHeight(listView,
														context);
									}
								}).setNegativeButton("取消", new View.OnClickListener() {
									@Override
									public void onClick(View v) {

									}
								}).show();
					}
				});
			} else {
				// Rows are recycled, so the delete image is hidden on each bind while icon is
				// non-zero.
				holder.delet.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			// Only binding errors land here; the click handlers run later, outside this try.
			e.printStackTrace();
		}

		return view;
	}

	private static class ViewHolder {
		ImageView delet;
		TextView passenger_name;
		TextView passenger_id;
		TextView passenger_dis;
	}

	// True when the list holds more than one adult passenger
	private boolean hasAdult() {
		boolean result = false;

		int adultCount = 0;
		for (int i = 0; i < list.size(); i++) {
			int type = list.get(i).getType();
			if (type == 1) {
				adultCount++;
			}

			// Once a second adult is seen the result stays true, though the loop still scans to
			// the end.
			if (adultCount > 1) {
				result = true;
			}
		}

		return result;
	}
}
