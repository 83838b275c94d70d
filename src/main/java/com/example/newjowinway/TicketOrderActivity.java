/*
 * Shows a chosen coach ticket, lets the user build a passenger list and choose child tickets,
 * insurance units and a coupon, keeps a running total on screen, and submits the order. initView
 * reads the ticket model and travel date from the launching intent, derives adult and child fares,
 * and asks the server whether insurance is offered. Each picker screen answers through
 * onActivityResult under its own request code, updates shared fields such as adapter,
 * insuranceAmount, discount, cardID and discountID, and then setDiscount recomputes the total
 * text. getAdultAndChildCount tallies passengers by type for setDiscount, the price popup and
 * getOrdersStr. buyTicket checks the agreement box and the passenger list, sends the getOrdersStr
 * parameters and opens the payment screen on success.
 */
package com.example.newjowinway;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.adapter.PassengerAdapter;
import com.example.model.PassengerModel;
import com.example.model.TicketBookModel;
import com.example.utils.AnalyJson;
import com.example.utils.Helper;
import com.example.utils.Myshared;
import com.example.utils.StringUrl;
import com.example.utils.StringUtil;
import com.example.utils.ToastUtil;
import com.example.widgets.MyCustomProgressDialog;

import it.sauronsoftware.base64.Base64;

import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketOrderActivity extends FinalActivity implements
		View.OnClickListener {
	/**
	 * Built again by initPopWindow each time the summary is opened, so it shows the counts and
	 * coupon current at that moment.
	 */
	private PopupWindow popLeft;

	@ViewInject(id = R.id.ticket_end)
	private LinearLayout ticketOrderLayout;

	@ViewInject(id = R.id.ticketorder_daapas)
	private ImageView ticketorder_daapas;

	@ViewInject(id = R.id.head_back)
	private TextView head_back;

	@ViewInject(id = R.id.head_text)
	private TextView head_text;

	@ViewInject(id = R.id.passenger_listView)
	private ListView passenger_listView;

	@ViewInject(id = R.id.qpr_listView)
	private ListView displayQpr_listView;

	@ViewInject(id = R.id.ticketorder_totalprice)
	private TextView ticketorder_totalprice;

	@ViewInject(id = R.id.ticket_checkbox_lkxz)
	private CheckBox ticket_checkbox_lkxz;

	@ViewInject(id = R.id.ticket_order_fill_lkxz)
	private TextView ticket_order_fill_lkxz;// 阅读并同意《旅客须知》
	@ViewInject(id = R.id.ticketorder_price)
	private TextView ticketorder_price;
	@ViewInject(id = R.id.ticketorder_des)
	private TextView ticketorder_des;
	@ViewInject(id = R.id.ticketorder_cc)
	private TextView ticketorder_cc;
	@ViewInject(id = R.id.ticketorder_time)
	private TextView ticketorder_time;
	@ViewInject(id = R.id.ticketorder_date)
	private TextView ticketorder_date;
	@ViewInject(id = R.id.ticketorder_start)
	private TextView ticketorder_start;
	@ViewInject(id = R.id.ticket_youhui)
	private TextView ticket_youhui;
	@ViewInject(id = R.id.ticket_hbyh)
	private LinearLayout hbyh;
	@ViewInject(id = R.id.tic_order_ins_checkbox)
	private CheckBox tic_order_ins_checkbox;
	@ViewInject(id = R.id.tic_order_con_ins)
	private TextView tic_order_con_ins;

	/**
	 * Passenger list that drives every price computation; stays null until the first passenger
	 * pick (request 10) is accepted.
	 */
	private PassengerAdapter adapter;
	/**
	 * Ticket-collector list; set to the first chosen passenger after request 10 and shown only
	 * after request 11 returns.
	 */
	private PassengerAdapter qprAdapter;

	/**
	 * Adult fare, parsed from the model's true price at the end of initView.
	 */
	private float price = 0;
	/**
	 * Child fare: the intent's etpj value, or half the adult fare when etpj is empty.
	 */
	private float childPrice;
	/**
	 * Insurance price per unit per passenger; stays "0" unless checkInsurance reports that
	 * insurance can be bought.
	 */
	private String InsurancePrice = "0";
	private String time;
	/**
	 * Ticket being ordered, read from the "item" extra; supplies stations, city, train number and
	 * times.
	 */
	private TicketBookModel model;
	private String cityID;
	private String cc;
	private Myshared myshared = null;
	private String username = "";
	private MyCustomProgressDialog progress;
	/**
	 * Empty means no coupon; a value below 1.0 is a rate (0.8 shows as 8.0折), any other value is
	 * an amount taken off.
	 */
	private String discount = "";
	/**
	 * The coupon answer fills either cardID or discountID with the card number and sets the other
	 * to "empty"; both are sent with the order.
	 */
	private String cardID = "empty";
	/**
	 * 保险数量
	 */
	private String insuranceAmount = "0";
	private String version = "";

	/**
	 * These three flags come from the insurance query and are null until it answers; the last two
	 * are passed on to the passenger picker.
	 */
	private String hasInsurance;
	private String hasChildticket;// 查询随大人子票信息
	private String mpetflag;// 带宝宝标示

	/**
	 * Checked when a passenger pick returns; a pick with more adults than this is rejected whole.
	 */
	private int maxAdultTickets = 3;// 每单最多成人票数
	private String discountID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before any content view is set, or Android throws, so it
		// stays ahead of setContentView.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.setContentView(R.layout.ticket_orderconfirm);
		// 绑定xml中的ioc注解解析

		initView();
	}

	/**
	 * 打车险是否可以购买
	 */
	private void checkInsurance(String cityID, String stationID) {
		// Runs asynchronously, so its answer can arrive after the user has already picked
		// passengers.
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", version);
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("cityID", cityID);
		params.put("stationID", stationID);
		params.put("cc", cc);
		params.put("price", model.getTrue_price());

		// The parameters are appended as a query string and sent by GET.
		fh.get(StringUrl.Insurancestrategy + "?" + params.toString(),
				new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						String resultCode = AnalyJson.getStringResult(t.toString(), "Code");
						if (resultCode.equals("0000")) {
							List<JSONObject> l = AnalyJson.getJsonList(t.toString(), "Table");
							if (!l.isEmpty()) {
								try {
									// Only the first row of the "Table" array is read.
									hasInsurance = l.get(0).get("hasInsurance").toString();
									hasChildticket = l.get(0).get("hasChildticket").toString();
									mpetflag = l.get(0).get("mpetflag").toString();
									// When insurance is unavailable the checkbox and count label
									// are hidden and insuranceAmount stays "0", so totals leave
									// insurance out.
									if (hasInsurance.equals("0")) {// 0 不可购买
										tic_order_con_ins.setVisibility(View.GONE);
										tic_order_ins_checkbox.setVisibility(View.GONE);
									} else {// 1 可购买--》默认购买1
										// When insurance is available one unit per passenger is
										// assumed and the unit price is stored, before any total
										// is computed.
										insuranceAmount = "1";
										InsurancePrice = l.get(0).getString("InsurancePrice");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						} else {
							// Any code other than "0000" only shows a toast; a transport failure
							// shows nothing.
							ToastUtil.show(getApplicationContext(), "网络连接异常");
						}

					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);

					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 10 returns the chosen passengers. A new adapter is set up with the total view,
		// fares and insurance flag; the flag is forced to "0" while no insurance units are chosen.
		if (requestCode == 10 && resultCode == 20) {
			// choose passenger
			List<PassengerModel> list_chooseModels = (List<PassengerModel>) data.getSerializableExtra("passenger");
			PassengerAdapter adapter = new PassengerAdapter(this, list_chooseModels, passenger_listView);
			adapter.setIcon(0);
			adapter.setTotalPriceTextView(ticketorder_totalprice);
			adapter.setHasIns(insuranceAmount.equals("0") ? "0" : hasInsurance);
			adapter.setInsPrice(InsurancePrice);
			adapter.setAdultPrice(price);
			adapter.setChildPrice(childPrice);
			// 判断每单最多购买3张成人票
			if (getAdultAndChildCount(adapter).get("adult") > maxAdultTickets) {
				// The rejected pick is dropped and the previous adapter stays on screen.
				ToastUtil.show(TicketOrderActivity.this, "每单做多购买"+maxAdultTickets+"张成人票");
			} else {
				this.adapter = adapter;
				passenger_listView.setVisibility(View.VISIBLE);
				passenger_listView.setAdapter(adapter);
				StringUtil.setListViewHeight(passenger_listView, TicketOrderActivity.this);
				setDiscount();
				// 选择取票人 默认代取人集合
				List<PassengerModel> list = new ArrayList<PassengerModel>();
				// The returned list must not be empty, because its first passenger becomes the
				// default collector.
				list.add(list_chooseModels.get(0));
				qprAdapter = new PassengerAdapter(TicketOrderActivity.this, list, displayQpr_listView);
			}
		} else if (requestCode == 11 && resultCode == 21) {
			// choose 取票人
			List<PassengerModel> list = (List<PassengerModel>) data
					.getSerializableExtra("qpr");
			// Request 11 returns the chosen collector list; its first entry is marked as the
			// default collector.
			qprAdapter = new PassengerAdapter(TicketOrderActivity.this,
					list, displayQpr_listView);
			qprAdapter.setIcon(1);
			displayQpr_listView.setVisibility(View.VISIBLE);
			displayQpr_listView.setAdapter(qprAdapter);
			StringUtil.setListViewHeight(displayQpr_listView,
					TicketOrderActivity.this);
			list.get(0).setIsdefaultgetticket(1);

		} else if (requestCode == 12 && resultCode == 22) {
			// choose购买儿童票数
			int chosenChildCount = data.getIntExtra("childCount", 0);
			// Child tickets are counted by the child-ticket label in the name, not by type, and
			// capped at two per order.
			int childcount = 0;
			int adultCount = getAdultAndChildCount(adapter).get("adult");
			for (int i = 0; i < adapter.list.size(); i++) {
				if (adapter.list.get(i).getPassName().contains("儿童票")) {
					childcount += 1;
				}
			}
			if (childcount == 0) {
				// With none yet, one entry per requested child is added; for example a count of 2
				// adds two type-2 entries with ids P1 and P2 at childPrice.
				for (int j = 0; j < chosenChildCount; j++) {
					PassengerModel p = new PassengerModel("", "儿童票" + (j + 1), "", "", childPrice, 2, 0,
							"P" + (j + 1));
					adapter.list.add(p);
				}
			} else if (childcount == 1) {
				// With one already, exactly one more (number 2) is added, whatever count was asked
				// for.
				PassengerModel p = new PassengerModel("", "儿童票" + 2, "", "", childPrice, 2, 0, "P" + 2);
				adapter.list.add(p);
			} else if (childcount == 2) {
				ToastUtil.show(this, "每单最多购买2张儿童票");
			}
			passenger_listView.setAdapter(adapter);
			StringUtil.setListViewHeight(passenger_listView, this);
			setDiscount();
		} else if (requestCode == 13 && resultCode == 23) {
			// 保险数量
			insuranceAmount = data.getStringExtra("InsuranceAmount");
			setDiscount();
		} else if (resultCode == RESULT_OK) {

			// Contact pick: reads the display name and id from the first row of the returned
			// contact URI, then queries the phone rows for that contact id.
			ContentResolver contentResolver = getContentResolver();
			Uri contactData = data.getData();
			Cursor cursor = managedQuery(contactData, null, null, null, null);
			cursor.moveToFirst();
			String username = cursor
					.getString(cursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
			String contactId = cursor.getString(cursor
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
			Cursor phone = contentResolver.query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = "
							+ contactId, null, null);

			while (phone.moveToNext()) {
				String usernumber = phone
						.getString(phone
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			}
		}else if (requestCode == 14 && resultCode == 24) {
			// Request 14 returns the coupon. cardTypeID "0000" is an amount off: with 2 adults at
			// 50, 1 child at 25 and no insurance, a discount of 10 gives 125 - 10 = 115.
			Map<String, String> map = (Map<String, String>) data.getSerializableExtra("youhui");
			if (!map.isEmpty()) {
				String cardTypeID = map.get("cardTypeID");
				discount = map.get("discountParameter");
				int child = getAdultAndChildCount(adapter).get("child");
				int adult = getAdultAndChildCount(adapter).get("adult");
				// 保险
				float ins = (child + adult) * Integer.parseInt(insuranceAmount) * Float.parseFloat(InsurancePrice);
				float price1 = adult * price + child * childPrice;
				if (cardTypeID.equals("0000")) {
					price1 = price1 - Float.parseFloat(discount) + ins;
					ticket_youhui.setText(discount);
					ticketorder_totalprice.setText(String.valueOf(price1));
					discountID = map.get("discountcardno");
					cardID = "empty";
				} else {
					// Otherwise the discount is a rate: 0.8 shows as 8.0折 and gives 0.8 × 125 =
					// 100 here.
					ticket_youhui.setText((Float.parseFloat(discount) * 10) + "折");
					ticketorder_totalprice.setText(String.valueOf(Float.parseFloat(
							discount) * price1 + ins));
					cardID = map.get("discountcardno");
					discountID = "empty";
				}
				// setDiscount then rewrites the total by its own rule; for the 0.8 example only
				// one adult fare is discounted, giving 40 + 50 + 25 = 115.
				setDiscount();
			}
		}
	}

	/**
	 * 设置优惠价格
	 */
	private void setDiscount() {
		// An empty map means there is no adapter or it has no passengers; every caller that
		// unboxes a count needs a non-empty adapter.
		if (getAdultAndChildCount(adapter).isEmpty()) {
            ToastUtil.show(getApplicationContext(), "请选择乘客");
        } else {
			int adult = getAdultAndChildCount(adapter).get("adult");
			int child = getAdultAndChildCount(adapter).get("child");
			int attendChild = getAdultAndChildCount(adapter).get("attendChild");
			// 票价+儿童票
			float price1 = adult * price + child * childPrice + attendChild * 0;
			// 保险
			float ins = (child + adult + attendChild) * Integer.parseInt(insuranceAmount) * Float.parseFloat(InsurancePrice);
			// 优惠
			if (discount != "") {
				// 随大人 类型的优惠
				if (Float.parseFloat(discount) < 1.0f) {
					// With a single adult the rate applies to the whole fare, children included:
					// (50 + 25) × 0.8 = 60. With more adults it applies to one adult fare only.
					if (adult == 1) {
						Float price2 = price1 * Float.parseFloat(discount) + ins;
						ticketorder_totalprice.setText(String.valueOf(price2));
					} else {
						Float price2 = price * Float.parseFloat(discount) + (adult - 1) * price + child * childPrice + ins;
						ticketorder_totalprice.setText(String.valueOf(price2));
					}
				} else {// 全部减免类型的优惠
					// A coupon larger than the fare is refused. The discount is reset to "" and the
					// coupon dropped, so later recomputes, the popup and the order show no discount.
					if (price1 < Float.parseFloat(discount)) {
						ToastUtil.show(TicketOrderActivity.this, "订单金额小于优惠券金额，优惠券暂不可用");
						discount = "";
						discountID = "empty";
						Float price2 = price1 + ins;
						ticketorder_totalprice.setText(String.valueOf(price2));
					} else {
						// For example a fare of 75 with a coupon of 10 and no insurance shows 65.
						Float price2 = price1 - Float.parseFloat(discount) + ins;
						ticketorder_totalprice.setText(String.valueOf(price2));
					}
				}
			} else {
				// With no coupon the total is fares plus insurance.
				ticketorder_totalprice.setText(String.valueOf(price1 + ins));
			}
		}
	}

	private void initView() {
		Intent i = super.getIntent();
		// Reads the ticket model, the travel date string and the optional child fare from the
		// launching intent.
		model = (TicketBookModel) i.getSerializableExtra("item");
		time = i.getStringExtra("time");
		String etpj = i.getStringExtra("etpj");
		version = StringUtil.getCurentVersion(this);
		cityID = this.model.getCityID();
		cc = this.model.getCc();

		checkInsurance(this.model.getCityID(), this.model.getStartbm());// 打车险是否可以购买
		myshared = new Myshared(this);
		// The stored user id is sent as "username" with the coupon picker and with the order.
		username = myshared.getString("userid", "");
		Log.i("www", "TickOrder:username=" + username);
		head_text.setText(R.string.ticket_order_title);
		ticketorder_cc.setText(this.model.getCc() + "车次");
		ticketorder_price.setText(this.model.getTrue_price());
		ticketorder_start.setText(this.model.getStart());
		ticketorder_des.setText(this.model.getEnd());
		ticketorder_time.setText(this.model.getStart_time());
		ticketorder_date.setText(time);
		head_back.setOnClickListener(this);
		ticketorder_daapas.setOnClickListener(this);
		ticketOrderLayout.setOnClickListener(this);
		hbyh.setOnClickListener(this);// 红包与优惠券
		tic_order_con_ins.setOnClickListener(this);// 保险数量
		findViewById(R.id.ticket_child).setOnClickListener(this);// 儿童票
		ticket_order_fill_lkxz.setOnClickListener(this);// 阅读并同意《旅客须知》
		// Ticking sets one unit per passenger and unticking sets none, overriding any count chosen
		// in the insurance picker, then the total is recomputed.
		tic_order_ins_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					insuranceAmount = "1";
					if (adapter != null) {
						adapter.setHasIns("1");
					}
					setDiscount();
				} else {
					insuranceAmount = "0";
					if (adapter != null) {
						adapter.setHasIns("0");
					}
					setDiscount();
				}
			}
		});
		// The model's true price must parse as a float, or a NumberFormatException stops the
		// screen from opening.
		price = Float.parseFloat(this.model.getTrue_price());
		if ("".equals(etpj)) {
			// 已经规定儿童票=成人票的价格/2
			DecimalFormat ddf1 = new DecimalFormat("#0.00");//保留两位小数
			// The half fare is rounded to two decimals: a fare of 45 gives "22.50", which parses
			// back to 22.5.
			childPrice = Float.parseFloat(ddf1.format(price / 2f));
		} else {
			childPrice = Float.parseFloat(etpj);
		}
	}

	/**
	 * 获取成人、儿童及陪同儿童票数
	 */
	private Map<String, Integer> getAdultAndChildCount(PassengerAdapter adapter) {
		Map<String, Integer> map = new HashMap<String, Integer>();
		int adult = 0;// 成人数
		int child = 0;// 儿童数
		int attendChild = 0;// 陪同儿童数
		if (adapter != null && !adapter.isEmpty()) {
			for (int i = 0; i < adapter.list.size(); i++) {
				if (adapter.list.get(i).getType() == 2) {
					child += 1;
				} else if (adapter.list.get(i).getType() == 1) {
					adult += 1;
				} else if (adapter.list.get(i).getType() == 3) {
					attendChild += 1;
				}
			}
			map.put("child", child);
			map.put("adult", adult);
			map.put("attendChild", attendChild);
			return map;
		}
		return map;
	}

	@Override
	public void onClick(View view) {
		// One Intent is shared by every case; only the cases that start a screen fill it.
		Intent i = new Intent();
		switch (view.getId()) {
			case R.id.head_back:
				finish();
				break;
			case R.id.ticket_end:
				// The price summary opens only once passengers exist, anchored to the bottom with
				// a 100-pixel offset.
				if (adapter != null && !adapter.isEmpty()) {
					getPopLeft();
					popLeft.showAtLocation(ticketOrderLayout, Gravity.BOTTOM,
							0, 100);
				}

				break;
			case R.id.ticketorder_daapas:
				i.setClass(this, ChoosePassenger.class);
				i.putExtra("icon", "ck");
				i.putExtra("price", price);
				// The fare is sent under the key "chilePrice" as spelled, so the picker must read
				// that exact key.
				i.putExtra("chilePrice", childPrice);
				i.putExtra("hasChildticket", hasChildticket);
				i.putExtra("mpetflag", mpetflag);
				startActivityForResult(i, 10);
				break;

			case R.id.ticket_order_fill_lkxz:
				Intent intentDD = new Intent(TicketOrderActivity.this, AllXzActivity.class);
				intentDD.putExtra("icon", 3);
				startActivity(intentDD);
				break;
			// When the box is ticked there is no break: control falls into the next case, which
			// sends the insurance label to InsuranceActivity under request 13.
			case R.id.tic_order_con_ins:
				if (!tic_order_ins_checkbox.isChecked()) {// 未勾选购买时不选份数
					break;
				}
			case R.id.ticket_child:
				// Both pickers' answers are read against the chosen passengers.
				if (adapter == null || adapter.isEmpty()) {
					ToastUtil.show(getApplicationContext(), "请先添加乘客");
				} else if (view.getId() == R.id.ticket_child) {
					i.setClass(this, ChildActivity.class);
					startActivityForResult(i, 12);
				} else {
					i.setClass(this, InsuranceActivity.class);
					i.putExtra("passCount", adapter.list.size());
					i.putExtra("insPrice", InsurancePrice);
					startActivityForResult(i, 13);
				}
				break;
			case R.id.ticket_hbyh:// 红包与优惠
				// The coupon picker opens only when the total text is neither "0" nor empty, so
				// setDiscount must have shown a total first.
				String orderPrice = ticketorder_totalprice.getText().toString();
				if (!orderPrice.equals("0") && orderPrice != null && !orderPrice.isEmpty()) {
					i.setClass(TicketOrderActivity.this, TicketOrderYouhui.class);
					i.putExtra("username", username);
					i.putExtra("cityID", cityID);
					i.putExtra("cc", cc);
					i.putExtra("ServiceTypeID", "04");
					i.putExtra("orderPrice", orderPrice);
					i.putExtra("type", "ticket");
					startActivityForResult(i, 14);
				}else{
					ToastUtil.show(getApplicationContext(), "请先添加乘客");//先添加乘客，再选择优惠券
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Rebuilds the popup on every call, so its figures follow the latest state.
	 */
	private void getPopLeft() {
		initPopWindow();
	}

	/**
	 * 0.7 dims the screen while the popup is open; every dismiss path sets it back to 1.
	 */
	private void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	/**
	 * Inflates the price summary and fills only the rows that apply; the adapter must hold
	 * passengers, since the counts are unboxed.
	 */
	private void initPopWindow() {
		View vPopWindow = this.getLayoutInflater().inflate(
				R.layout.ticket_order_popleft, null, false);
		vPopWindow.setFocusable(true); // 这个很重要
		vPopWindow.setFocusableInTouchMode(true);

		popLeft = new PopupWindow(vPopWindow, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT, true);

		// Making the popup focusable lets the back key reach the key listener set below.
		popLeft.setFocusable(true); // 这个很重要

		int child = getAdultAndChildCount(adapter).get("child");
		int adult = getAdultAndChildCount(adapter).get("adult");
		int attendChild = getAdultAndChildCount(adapter).get("attendChild");
		TextView chenRenTextView = (TextView) vPopWindow
				.findViewById(R.id.ticketpopwindow_crTextView);
		TextView childTextView = (TextView) vPopWindow
				.findViewById(R.id.ticketpopwindow_childTextView);
		TextView attendChildTextView = (TextView) vPopWindow
				.findViewById(R.id.ticketpopwindow_attendchildTextView);
		TextView insuranceTextView = (TextView) vPopWindow
				.findViewById(R.id.ticketpopwindow_insuranceTextView);
		TextView discountTextView = (TextView) vPopWindow
				.findViewById(R.id.ticketpopwindow_discountTextView);

		LinearLayout childLayout = (LinearLayout) vPopWindow
				.findViewById(R.id.ticketpopwindow_child);
		LinearLayout attendChildLayout = (LinearLayout) vPopWindow
				.findViewById(R.id.ticketpopwindow_attend_child);
		LinearLayout insuranceLayout = (LinearLayout) vPopWindow
				.findViewById(R.id.ticketpopwindow_insurance);
		LinearLayout discountLayout = (LinearLayout) vPopWindow
				.findViewById(R.id.ticketpopwindow_discount);

		if (child != 0) {
			childLayout.setVisibility(View.VISIBLE);
			childTextView.setText(childPrice + "元 × " + child + "人");
		}
		if (attendChild != 0) {
			attendChildLayout.setVisibility(View.VISIBLE);
			attendChildTextView.setText(attendChild + " 人");
		}
		// The adult line follows setDiscount's rule; with 2 adults at 50 and rate 0.8 it reads
		// 50.0元 × 1 人 ×8.0折+50.0元× 1人.
		if (discount != "") {
			if (Float.parseFloat(discount) < 1.0f) {
				if (adult == 1) {
					chenRenTextView.setText(price + "元 × " + adult + "人 ×"
							+ (Float.parseFloat(discount) * 10) + "折");
				} else {
					chenRenTextView.setText(price + "元 × 1 人 ×"
							+ (Float.parseFloat(discount) * 10) + "折+" + price
							+ "元× " + (adult - 1) + "人");
				}
			} else {
				chenRenTextView.setText(price + "元 × " + adult + "人 -"
						+ discount + "优惠");
			}
		} else {
			chenRenTextView.setText(price + "元 × " + adult + "人");
		}
		// The insurance row shows whenever the unit count string is not empty, so a count of "0"
		// still shows a total of 0.0.
		if (insuranceAmount != "") {
			insuranceLayout.setVisibility(View.VISIBLE);
			int insUnits = Integer.parseInt(insuranceAmount);
			float insUnitPrice = Float.parseFloat(InsurancePrice);
			// For example 1 unit at a price of 2 for 3 passengers gives 6.0.
			float insprice = insUnits * insUnitPrice * (adult + child + attendChild);
			int allPass = adult + child + attendChild;
			insuranceTextView.setText("(" + InsurancePrice + "元/人 × " + allPass + "人) 共计" + insprice + "元");
		}
		if (discount != "") {
			discountLayout.setVisibility(View.VISIBLE);
			if (Float.parseFloat(discount) < 1.0f) {
				discountTextView
						.setText((Float.parseFloat(discount) * 10) + "折");
			} else {
				discountTextView.setText(discount);
			}
		}

		backgroundAlpha(0.7f);
		popLeft.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});

		vPopWindow.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					popLeft.dismiss();
					backgroundAlpha(1f);
					return true;
				} else {
					return false;
				}
			}
		});
		// Any touch on the popup dismisses it; returning false lets the touch carry on to the
		// view.
		vPopWindow.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popLeft != null && popLeft.isShowing()) {
					popLeft.dismiss();
					backgroundAlpha(1f);
				}
				return false;
			}
		});
	}

	/**
	 * Builds the order request; the adapter must be non-empty, since counts are unboxed and the
	 * first passenger is read.
	 */
	private AjaxParams getOrdersStr() {
		int child = getAdultAndChildCount(adapter).get("child");
		int adult = getAdultAndChildCount(adapter).get("adult");
		int attendChild = getAdultAndChildCount(adapter).get("attendChild");
		int amount = child + adult + attendChild;
		// The collector's id number, phone and name come from the first entry of the passenger
		// list.
		String credentialsNo = adapter.list.get(0).getPassId();
		String getticketElectronicNo = adapter.list.get(0).getPassTelep();
		String getticketName = adapter.list.get(0).getPassName();
		String passengerStr = "";

		// Each passenger id is wrapped as {"PassengerID":"..."} followed by a comma, so two
		// passengers give two objects joined and ended by commas.
		for (int j = 0; j < adapter.list.size(); j++) {
			String pass = "{\"PassengerID\":\""
					+ adapter.list.get(j).getPassengerIDKey() + "\"},";
			passengerStr += pass;
		}
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "POST");
		params.put("v", version);
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("timestamp", "585624");
		params.put("username", username);
		// The date passed in through the intent is reformatted by StringUtil before being sent as
		// rq.
		String rq = StringUtil.timeFormat(time);
		params.put("rq", rq);
		params.put("cc", cc);
		params.put("cityID", cityID);
		params.put("skzbm", this.model.getStartbm());
		this.model.getEndbm();
		params.put("zdzbm", this.model.getEndbm());
		params.put("amount", String.valueOf(amount));
		params.put("getticketCredentialsType", "1");
		params.put("getticketCredentialsNo", credentialsNo);
		params.put("getticketElectronicNo", getticketElectronicNo);
		// nextInt(900000) gives 0 to 899999, so the pickup password is always six digits, from
		// 100000 to 999999.
		params.put("getticketpassword", String.valueOf(100000 + new SecureRandom().nextInt(900000)));
		params.put("getticketname", getticketName);
		params.put("ofg", "T");
		// The card number and card type are sent as "empty"; the coupon choice travels in
		// discountID and cardID.
		params.put("discountcardno", "empty");
		params.put("discountID", discountID);
		params.put("cardTypeID", "empty");
		params.put("cardID", cardID);
		params.put("startcity", this.model.getStart());
		params.put("endcity", this.model.getEnd());
		params.put("childamount", String.valueOf(child));
		params.put("adultamount", String.valueOf(adult));

		// InsuranceCount is the passenger count; InsuranceAmount is the units per passenger.
		params.put("InsuranceCount", String.valueOf(amount));
		params.put("InsuranceAmount", insuranceAmount);
		String passStr = "\"Passengers\":[" + passengerStr + "]";
		Log.i("www", "旅客信息：" + passengerStr);
		// The passenger JSON fragment is Base64-encoded before being sent as one parameter.
		String base64String = Base64.encode(passStr);
		params.put("Passenger", base64String);
		params.put("InsurancePrice", InsurancePrice);
		return params;
	}

	public void buyTicket(View v) {
		// When Helper.filter() returns true nothing is sent and only a toast appears.
		if (Helper.filter()) {// 多次点击
			ToastUtil.show(TicketOrderActivity.this, "网络连接异常");
		} else if (ticket_checkbox_lkxz.isChecked()) {
			if (adapter != null && !adapter.isEmpty()) {
				final int child = getAdultAndChildCount(adapter).get("child");
				final int adult = getAdultAndChildCount(adapter).get("adult");
				final int attendChild = getAdultAndChildCount(adapter).get("attendChild");
				final int amount = child + adult + attendChild;
				FinalHttp fh = new FinalHttp();
				// One retry and a 120-second timeout for the order request.
				fh.configRequestExecutionRetryCount(1);
				fh.configTimeout(1000 * 120);
				// getOrdersStr runs again for the real request, so the logged URL carries a
				// different random pickup password from the one sent.
				Log.i("www", StringUrl.TicketOrderBuy + "?"
						+ getOrdersStr().toString());
				fh.get(StringUrl.TicketOrderBuy + "?" + getOrdersStr().toString(),
						new AjaxCallBack<Object>() {

							@Override
							public void onFailure(Throwable t, int errorNo, String strMsg) {
								ToastUtil.show(TicketOrderActivity.this, "抢座失败了");
								if (progress != null) {
									progress.dismiss();
									progress = null;
								}

							}

							@Override
							public void onStart() {
								// The progress dialog opens when the request starts and is closed
								// and nulled in both the success and failure callbacks.
								progress = MyCustomProgressDialog.createDialog(TicketOrderActivity.this);
								progress.show();
							}

							@Override
							public void onSuccess(Object t) {
								if (progress != null) {
									progress.dismiss();
									progress = null;
								}
								String returnvalue = AnalyJson.getStringResult(t.toString(), "returnvalue");
								String resultCode = AnalyJson.getStringResult(t.toString(), "Code");
								if (resultCode.equals("0000")) {
									// returnvalue holds two parts split at the first "|"; the
									// order counts as placed only when both are "0", as in "0|0".
									String xx = returnvalue.substring(0, returnvalue.indexOf("|"));
									String yy = returnvalue.substring(returnvalue.indexOf("|") + 1, returnvalue.length());
									if (xx.equals("0") && yy.equals("0")) {
										String zje = AnalyJson.getStringResult(t.toString(), "zje");
										String orderID = AnalyJson.getStringResult(t.toString(), "ddh");
										String paytype = AnalyJson.getStringResult(t.toString(), "paytype");
										ToastUtil.show(TicketOrderActivity.this, "抢座成功");
										// The server's total (zje) is passed as both zje and
										// price; the ticket time joins the date, the departure
										// time and ":00".
										Intent i = new Intent(TicketOrderActivity.this, PayActivity.class);
										i.putExtra("start", model.getStart());
										i.putExtra("end", model.getEnd());
										i.putExtra("zje", zje);
										i.putExtra("orderID", orderID);
										i.putExtra("price", zje);
										i.putExtra("ticketTime", time + model.getStart_time() + ":00");
										i.putExtra("ticketCount", amount + "");
										i.putExtra("icon", "ticket");
										i.putExtra("paytype", paytype);
										startActivity(i);
									} else {
										ToastUtil.show(TicketOrderActivity.this, "抢座失败");
									}
								} else {
									// Any code other than "0000" shows the server's own message.
									String resultMessage = AnalyJson.getStringResult(t.toString(), "Msg");
									ToastUtil.show(TicketOrderActivity.this, resultMessage);
								}
							}
						});
			} else {
				ToastUtil.show(getApplicationContext(), "请选择乘客");
			}

		} else {
			ToastUtil.show(getApplicationContext(), "请阅读并同意旅客须知");
		}
	}

}
