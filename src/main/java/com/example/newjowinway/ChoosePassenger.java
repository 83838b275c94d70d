/*
 * Lets the user pick travellers, a ticket collector or a chartered-bus student from lists loaded
 * over HTTP, then returns the choice to the calling screen through setResult. The "icon" extra
 * sets the mode. In "ck" mode saved passengers load into person_listView, where several can be
 * checked and ticket rules apply. In "qpr" mode adult passengers load into qpr_listView, and in
 * "xsxx" mode student records load into that same qpr_listView. Each loader appends parsed rows to
 * a field list that backs its adapter, and getCk, getQpr and getXs map checked row positions back
 * to those lists by index. Coming back from AddPassenger triggers onRestart, which clears the
 * current mode's list and loads it again.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.adapter.ChoosePassAdapter;
import com.example.adapter.QprAdapter;
import com.example.model.PassengerModel;
import com.example.utils.AnalyJson;
import com.example.utils.Myshared;
import com.example.utils.StringUrl;
import com.example.utils.StringUtil;
import com.example.utils.ToastUtil;
import com.example.widgets.MyCustomProgressDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择乘客页面
 */
public class ChoosePassenger extends FinalActivity implements View.OnClickListener {
	@ViewInject(id = R.id.icon_nodate)
	private ImageView noDate_img;// 数据为空时显示的图片
	@ViewInject(id = R.id.back)
	private TextView back;
	@ViewInject(id = R.id.title)
	private TextView title;
	@ViewInject(id = R.id.add)
	private TextView add;
	@ViewInject(id = R.id.person_listView)
	private ListView person_listView;

	@ViewInject(id = R.id.addperson)
	private RelativeLayout addPerson;

	/**
	 * Shared by the "qpr" and "xsxx" modes; in each mode only this list or person_listView is made
	 * visible and given an adapter.
	 */
	@ViewInject(id = R.id.qpr_listView)
	// 取票人listView
	private ListView qpr_listView;
	@ViewInject(id = R.id.textView1)
	private TextView textView1;
	@ViewInject(id = R.id.choosepass_child_icon)
	private TextView choosepass_child_icon;// 儿童票提示
	/**
	 * xcAdapter and qprAdapter both feed qpr_listView, so getQpr and getXs read rows from
	 * whichever adapter the current mode installed.
	 */
	private QprAdapter xcAdapter;// 包车adapter
	private String city;// 包车专用
	private String school_id;// 包车专用
	private QprAdapter qprAdapter;// 取票人adapter
	private String username;
	private Intent intent;

	/**
	 * These backing lists are filled by the HTTP callbacks and are never replaced, so adapters
	 * built on them see later clears and reloads through notifyDataSetChanged.
	 */
	private List<PassengerModel> passengerList = new ArrayList<PassengerModel>();
	private List<PassengerModel> qprList = new ArrayList<PassengerModel>();// 取票人
	private List<PassengerModel> xcList = new ArrayList<PassengerModel>();//包车
	private ChoosePassAdapter adapter;

	 /**
	  * Scratch list of checked positions, refilled on each getCk call and read only there.
	  */
	 List<Integer> listItemID = new ArrayList<Integer>(); 
	/**
	 * Mode key taken from the launching intent: "ck", "qpr" or "xsxx". onCreate overwrites this
	 * default, so a missing extra leaves it null and the later equals calls throw.
	 */
	private String icon = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.choosepass);

		intent = super.getIntent();
		icon = intent.getStringExtra("icon");
		  // Read before initView because every request sends it as the "v" parameter.
		  version = StringUtil.getCurentVersion(this);
		if (icon.equals("xsxx")) {
			school_id = intent.getStringExtra("school_id");
		}else if (icon.equals("ck")) {
			// price defaults to 0 when absent and is used to build every parsed passenger row. The
			// child price is read under the key "chilePrice", which the sender must match.
			price = intent.getFloatExtra("price", 0);
			childPrice = intent.getFloatExtra("chilePrice", 0);
			hasChildticket = intent.getStringExtra("hasChildticket");
			// Both flags are compared to "0" and "1". In "ck" mode initView and onClick call
			// equals on them, so the caller must supply both extras.
			mpetflag=intent.getStringExtra("mpetflag");
		}
		initView(icon);
	}

	private float price;
	private float childPrice;
	private String hasChildticket;
	private String mpetflag="";//是否免票 0不免票 1免票
	/**
	 * Builds the preferences helper and reads the logged-in user id before any request, since
	 * every loader sends username; a missing id becomes an empty string.
	 */
	private void initView(String icon) {myshared=new Myshared(this);
	username=myshared.getString("userid", "");
		if (icon.equals("ck")) {
			title.setText("选择旅客");
			person_listView.setVisibility(View.VISIBLE);
			String sMsg="";
			// The notice depends on the flag pair. With both flags "0" it says neither kind of
			// child ticket is available. With hasChildticket "1" and mpetflag "0" it warns only
			// about free child tickets. With both flags "1" it stays hidden.
			if((hasChildticket.equals("0"))&&(mpetflag.equals("0"))){//是否能购买儿童票
				 sMsg = "该车次暂不能购买儿童票,免票儿童票";
				choosepass_child_icon.setVisibility(View.VISIBLE);
				choosepass_child_icon.setText(sMsg);
			} else if((hasChildticket.equals("1"))&&(mpetflag.equals("0"))){
			  sMsg="该车次暂不能购买免票儿童票";
				choosepass_child_icon.setVisibility(View.VISIBLE);
				choosepass_child_icon.setText(sMsg);
			}else if((hasChildticket.equals("0"))&&(mpetflag.equals("1"))){
			
				choosepass_child_icon.setVisibility(View.VISIBLE);
				choosepass_child_icon.setText(sMsg);
			}
			initListView();
		} else if (icon.equals("qpr")) {
			title.setText("添加取票人");
			qpr_listView.setVisibility(View.VISIBLE);
			initQprListView();
		} else if (icon.equals("xsxx")) {// 学生选择
			title.setText("选择学生信息");
			city = getIntent().getStringExtra("city");
			textView1.setText("添加学生信息");
			qpr_listView.setVisibility(View.VISIBLE);
			initXsxxListView();
		}

		// Listeners are attached in every mode; onClick checks icon itself to decide what each
		// button does.
		back.setOnClickListener(this);
		add.setOnClickListener(this);
		addPerson.setOnClickListener(this);
	}

	private MyCustomProgressDialog progress;
	private String version = "";
	private Myshared myshared = null;

	private void initListView() {// 常客

		// Loads the user's saved passengers and keeps those whose ticket type this train allows.
		// It then installs a ChoosePassAdapter over passengerList that lets several rows be
		// checked.
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();

		// Sent as a GET with all parameters joined into a query string after "?". initQprListView
		// sends the same parameter set, including PassengerType "04".
		params.put("meraccount", "123");

		params.put("method", "GET");
		params.put("v", version);
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("username", username);
		params.put("PassengerType", "04");
		fh.get(StringUrl.Passengers + "?" + params.toString(),
				new AjaxCallBack<Object>() {
					// A failed request only closes the spinner; the list stays as it was and the
					// user sees no message.
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						if (progress != null) {
							progress.dismiss();
							progress = null;
						}

					}

					@Override
					public void onStart() {
						// progress is a shared field, so onSuccess and onFailure close whichever
						// dialog was created last.
						progress = MyCustomProgressDialog
								.createDialog(ChoosePassenger.this);
						progress.show();
					}

					@Override
					public void onSuccess(Object t) {
						if (progress != null) {
							progress.dismiss();
							progress = null;
						}
						// Only Code "0000" counts as success; any other code shows the server's
						// Msg text.
						if (AnalyJson.getStringResult(t.toString(), "Code")
								.equals("0000")) {
							List<JSONObject> o = AnalyJson.getJsonList(
									t.toString(), "Table");
							if (!o.isEmpty()) {
								for (int i = 0; i < o.size(); i++) {
									try {
										String PassengerID = o.get(i)
												.get("PassengerID").toString();
										String PassengerName = o.get(i)
												.get("PassengerName").toString();
										String CredentialsNo = o.get(i)
												.get("CredentialsNo").toString();
										String PassengerPhone = o.get(i)
												.get("PassengerPhone")
												.toString();
										// The value is read and discarded. With org.json a missing
										// key throws JSONException, so a row lacking this key or
										// "minorities" is skipped by the catch below.
										o.get(i)
												.get("isdefaultgetticket")
												.toString();
										int TicketType = Integer.parseInt(o
												.get(i).get("TicketType")
												.toString());
										String attendID = o.get(i).getString(
												"adultPassengerID");
										o.get(i).getString(
												"minorities");
										String attendName = o.get(i).getString(
												"adultName");
										String attendCID = o.get(i).getString(
												"adultCredentialsNo");

										
										// Every row is built with the price passed in by the
										// caller.
										PassengerModel pm = new PassengerModel(
												"", PassengerName, CredentialsNo,
												PassengerPhone, price,
												TicketType, 0, PassengerID);
										
										pm.setAttendID(attendID);
										pm.setAttendName(attendName);
										pm.setAttendCID(attendCID);
										// Type 1 rows are always kept. Type 3 rows are kept only
										// when mpetflag is "1", and type 2 rows only when
										// hasChildticket is "1"; any other type is dropped.
										// Example: with hasChildticket "0" and mpetflag "1", a
										// paid child row is dropped and a free child row is
										// listed.
										if (TicketType == 1) {
											pm.setBlingIcon(1);
											passengerList.add(pm);
										}
//										******************成人票 数据获得完毕**************
											else if (TicketType == 3) // 免费的儿童票
										{
											pm.setBlingIcon(0);
											if (mpetflag.equals("1")) {//0不免票 1免票
												passengerList.add(pm);
											} else if (mpetflag.equals("0")) { //不显示

											}
										} else if (TicketType == 2) // 不免费的儿童票
										{
											pm.setBlingIcon(1);
											
											if (hasChildticket.equals("1")) {
//												 0 不能购买儿童票
//												 1可购买不免票的票
												
												
												passengerList.add(pm);
											} else if (hasChildticket
													.equals("0")) { //不显示

											}
										}// ******************儿**童票数据获得完毕********************
                                   
									} catch (Exception e) {
										// Catching Exception also covers a non-numeric TicketType,
										// so one bad row is skipped without losing the rest.
										e.printStackTrace();
									}
								}
								// The adapter is built only after all rows are parsed, so its
								// checked positions line up with passengerList indexes, which
								// getCk relies on.
								adapter = new ChoosePassAdapter(
										ChoosePassenger.this, passengerList);
								adapter.setIndex(1);
								adapter.setDateFrom(1);
								person_listView.setAdapter(adapter);
								 
								
							} else {
								// On an empty Table the adapter is left unchanged, so after
								// onRestart's clear the list stays empty.
								ToastUtil
										.show(getApplicationContext(), "您还没有添加过乘客，可在添加常用人中添加");
							}
						} else {
							String msg = AnalyJson.getStringResult(
									t.toString(), "Msg");
							ToastUtil.show(getApplicationContext(), msg);
						}

					}
				});

	}

	private List<PassengerModel> sortPassList(List<PassengerModel> list) {
		List<PassengerModel> sortList = new ArrayList<PassengerModel>();
		Collections.sort(list, new Comparator() {
			public int compare(Object o1, Object o2) {
				int one = ((PassengerModel) o1).getType();
				int two = ((PassengerModel) o2).getType();
				return one - two;
			}
		});
		return sortList;
	}

	/**
	 * Sends the same request as initListView but keeps only adult (type 1) rows as
	 * ticket-collector candidates, shown in qpr_listView through a QprAdapter tagged "ticket".
	 */
	private void initQprListView() {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();

		params.put("meraccount", "123");

		params.put("method", "GET");
		params.put("v", version);
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("username", username);
		params.put("PassengerType", "04");
		fh.get(StringUrl.Passengers + "?" + params.toString(),
				new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						if (progress != null) {
							progress.dismiss();
							progress = null;
						}
					}

					@Override
					public void onStart() {
						progress = MyCustomProgressDialog
								.createDialog(ChoosePassenger.this);
						progress.show();
					}

					@Override
					public void onSuccess(Object t) {
						if (progress != null) {
							progress.dismiss();
							progress = null;
						}
						if (AnalyJson.getStringResult(t.toString(), "Code")
								.equals("0000")) {
							String returnValue = AnalyJson.getStringResult(
									t.toString(), "returnvalue");
							// Besides Code "0000", returnvalue must be "0"; otherwise the same
							// add-passenger hint as for an empty Table is shown.
							if (returnValue.equals("0")) {
								List<JSONObject> o = AnalyJson.getJsonList(
										t.toString(), "Table");
								if (!o.isEmpty()) {
									for (int i = 0; i < o.size(); i++) {
										try {
											String PassengerID = o.get(i)
													.get("PassengerID")
													.toString();
											String PassengerName = o.get(i)
													.get("PassengerName")
													.toString();
											String CredentialsNo = o.get(i)
													.get("CredentialsNo")
													.toString();
											String PassengerPhone = o.get(i)
													.get("PassengerPhone")
													.toString();
											// As in initListView, these reads only require the
											// keys to be present; a row missing one is skipped.
											o.get(i)
													.get("isdefaultgetticket")
													.toString();
											int TicketType = Integer
													.parseInt(o.get(i)
															.get("TicketType")
															.toString());

											String attendID = o.get(i)
													.getString(
															"adultPassengerID");
											o.get(i)
													.getString("minorities");
											String attendName = o.get(i)
													.getString("adultName");
											String attendCID = o.get(i)
													.getString(
															"adultCredentialsNo");

											if (TicketType == 1) {
												// 以下是成人票
												PassengerModel pm = new PassengerModel(
														"", PassengerName,
														CredentialsNo,
														PassengerPhone, price,
														TicketType, 0,
														PassengerID);
												pm.setAttendID(attendID);
												pm.setAttendName(attendName);
												pm.setAttendCID(attendCID);

												qprList.add(pm);
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									qprAdapter = new QprAdapter(
											ChoosePassenger.this, qprList);
									qprAdapter.setIcon("ticket");
									qpr_listView.setAdapter(qprAdapter);
								} else {
									ToastUtil.show(getApplicationContext(),
											"您还没有添加过乘客，可在添加常用人中添加");
								}
							} else {
								ToastUtil.show(getApplicationContext(),
										"您还没有添加过乘客，可在添加常用人中添加");
							}
						} else {
							// A non-success Code shows a fixed network message here instead of the
							// server's Msg.
							ToastUtil
									.show(getApplicationContext(), "网络连接异常");
						}

					}
				});
	}

	/*
	 * 包车学生信息获取
	 */
	private void initXsxxListView() {
		// Fetches the user's students for the city passed in the intent, using method "GETPAYING".
		// Unlike the other loaders it shows no progress dialog and does not check Code.
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();

		params.put("meraccount", "123");

		params.put("method", "GETPAYING");
		params.put("v", version);
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("username",username);
		params.put("cityID", city);
		fh.get(StringUrl.xc_get_studentdetail + "?" + params.toString(),
				new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {

						super.onFailure(t, errorNo, strMsg);
					}

					@Override
					public void onSuccess(Object t) {
						List<JSONObject> o = AnalyJson.getJsonList(
								t.toString(), "Table");
						if (!o.isEmpty()) {
							for (int i = 0; i < o.size(); i++) {
								try {
									String s_id = o.get(i).get("s_id")
											.toString();
									String s_name = o.get(i).get("s_name")
											.toString();
									String s_sex = o.get(i).get("s_sex")
											.toString();
									String contactname1 = o.get(i)
											.get("contactname1").toString();
									String contacttel1 = o.get(i)
											.get("contacttel1").toString();
									String contactname2 = o.get(i)
											.get("contactname2").toString();
									String contacttel2 = o.get(i)
											.get("contacttel2").toString();
									String s_grade = o.get(i).get("s_grade")
											.toString();
									String s_class = o.get(i).get("s_class")
											.toString();
									float balance = Float.parseFloat(o.get(i)
											.get("balance").toString());

									// The server sends sex as a code: "1" becomes 男 and every
									// other value becomes 女.
									if (s_sex.equals("1")) {
										s_sex = "男";
									} else {
										s_sex = "女";
									}
									// The constructor slots hold student fields: sex third, first
									// contact phone fourth, balance as the amount and first
									// contact name last. Readers of xcList must use these
									// positions.
									PassengerModel p = new PassengerModel(
											s_id, s_name, s_sex, contacttel1,
											balance, 0, 0, contactname1);
									p.setContactname2(contactname2);
									p.setContacttel2(contacttel2);
									p.setS_class(s_class);
									p.setS_grade(s_grade);
									xcList.add(p);

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							// The adapter gets the same city that was sent in the request, along
							// with the "xc" tag.
							xcAdapter = new QprAdapter(ChoosePassenger.this,
									xcList);
							xcAdapter.setCity(city);
							xcAdapter.setIcon("xc");
							qpr_listView.setAdapter(xcAdapter);
						} else {
							ToastUtil.show(getApplicationContext(), "您还没有添加过乘客，可在添加常用人中添加");
						}
					}
				});
	}

	@Override
	public void onClick(View arg0) {
		// Used by the add and addperson branches; the back branch builds its own intent.
		Intent intent = new Intent();
		switch (arg0.getId()) {
		// Back returns result 22 in every mode: index 2 with the chosen students when getXs finds
		// a checked row, otherwise index 1. In "ck" and "qpr" modes xcList is empty, so getXs
		// returns nothing and index 1 is sent.
		case R.id.back:
			Intent intent1 = new Intent();
			if (getXs().isEmpty()) {
				intent1.putExtra("index", 1);
			} else {
				intent1.putExtra("index", 2);
				intent1.putExtra("qpr", (Serializable) getXs());
			}
			setResult(22, intent1);
			finish();
			break;

		case R.id.add:
			if (icon.equals("ck")) {
				if (getCk().isEmpty()) {
					ToastUtil.show(ChoosePassenger.this, "请选择乘客");
				} else {
					// Counts the selected passengers by ticket type: 1 adult, 2 paid child, 3 free
					// child. Other types are not counted.
					int adultCount = 0;// 购买票的成人数量
					int childCount = 0;// 购买儿童票的数量

					int freeChildCount = 0;// 购买免费儿童票的数量

					List<PassengerModel> list = getCk();
					for (int i = 0; i < list.size(); i++) {
						int pasType = list.get(i).getType();
						switch (pasType) {
						case 1:
							adultCount++;
							break;
						case 2:
							childCount++;
							break;
						case 3:
							freeChildCount++;
							break;
						default:
							;
							break;
						}
					}
					// The rules are checked in this order; the first one that fails shows its
					// toast and keeps the screen open. Example: 1 adult and 3 paid children with
					// hasChildticket "1" fails the two-child limit. 0 adults and 1 free child with
					// mpetflag "1" passes the child rules, then fails the one-adult minimum.
					if (adultCount > 3) {
						ToastUtil.show(ChoosePassenger.this, "每单最多购买3张成人票");
					}
					else if (hasChildticket.equals("0") && childCount > 0) {
						ToastUtil.show(ChoosePassenger.this, "该车次暂时不能购买儿童票");
					} else if (hasChildticket.equals("1") && childCount > 2) {
						ToastUtil.show(ChoosePassenger.this, "每单最多购买2张儿童票");
					} else if (mpetflag.equals("0") && freeChildCount > 0) {
						ToastUtil
								.show(ChoosePassenger.this, "该车次暂时不能购买免票儿童票");
					} else if (mpetflag.equals("1") && freeChildCount > 3) {
						ToastUtil.show(ChoosePassenger.this, "每单最多购买3张免票儿童票");
					} else if (adultCount < 1) {
						ToastUtil.show(ChoosePassenger.this, "每单至少应有1张成人票");
					} else {
						// The selection is returned with result code 20 only when every rule
						// passes.
						intent.putExtra("passenger", (Serializable) list);

						setResult(20, intent);
						finish();
					}

				}
			} else if (icon.equals("qpr")) {
				// Result code 21 carries the checked collectors under the key "qpr".
				if (getQpr().isEmpty()) {
					ToastUtil.show(ChoosePassenger.this, "请选择取票人");
				} else {
					intent.putExtra("qpr", (Serializable) getQpr());
					setResult(21, intent);
					finish();
				}
			} else if (icon.equals("xsxx")) {
				// Student mode returns result 22 even when nothing is checked; the list is then
				// empty.
				intent.putExtra("qpr", (Serializable) getXs());
				setResult(22, intent);
				finish();
			}
			break;
		case R.id.addperson:
			// Student mode also passes city and school_id to AddPassenger. New entries appear
			// after onRestart reloads the list.
			if (icon.equals("xsxx")) {
				intent.setClass(ChoosePassenger.this, AddPassenger.class);
				intent.putExtra("icon", icon);
				intent.putExtra("city", city);
				intent.putExtra("school_id", school_id);
				startActivity(intent);
			} else {
				intent.setClass(ChoosePassenger.this, AddPassenger.class);
				intent.putExtra("icon", icon);
				startActivity(intent);
			}
			break;
		default:

			break;
		}

	}

	/**
	 * Clearing the list before reloading matters because the loaders append to it; without the
	 * clear, every row would appear twice after returning to this screen.
	 */
	@Override
	protected void onRestart() {

		super.onRestart();
		if (icon.equals("xsxx")) {
			xcList.clear();
			if (xcAdapter != null) {
				xcAdapter.notifyDataSetChanged();
			}
			initXsxxListView();
		} else if (icon.equals("ck")) {
			passengerList.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			initListView();
		} else if (icon.equals("qpr")) {
			qprList.clear();
			if (qprAdapter != null) {
				qprAdapter.notifyDataSetChanged();
			}
			initQprListView();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of the back key is handled. Student and collector modes set result
		// 22 and finish, while "ck" sets no result. super.onKeyDown still runs afterwards for
		// every key.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) { // 响应返回键按下事件
			Intent intent = new Intent();
			if (icon.equals("xsxx")) {
				intent.putExtra("index", 1);
				setResult(22, intent);
				finish();
			} else if (icon.equals("qpr")) {

				// Here the chosen collectors go under "qpr" with result code 22, not the 21 used
				// by the add button.
				intent.putExtra("qpr", (Serializable) getQpr());
				setResult(22, intent);
				finish();
			}

		}
		return super.onKeyDown(keyCode, event);

	}

	/*
	 * 获取选择的取票人
	 */
	private List<PassengerModel> getQpr() {
		// Builds each row view afresh, with no recycled view, and reads its radio button. The
		// reported state is therefore whatever the adapter binds when it creates a view.
		List<PassengerModel> list = new ArrayList<PassengerModel>();
		for (int i = 0; i < qpr_listView.getCount(); i++) {
			// Row i of the adapter is matched to qprList.get(i), so the adapter's rows and qprList
			// must stay in the same order and be the same length.
			RadioButton rdoBtn = (RadioButton) qpr_listView.getAdapter().getView(i, null, qpr_listView)
					.findViewById(R.id.radioButton);
			if (rdoBtn.isChecked()) {
				list.add(qprList.get(i));
			}
		}
		return list;
	}

	/*
	 * 获取选择的学生信息
	 */
	private List<PassengerModel> getXs() {
		// Uses the same position scan as getQpr but indexes into xcList. The emptiness check
		// avoids reading xcList in collector mode, where the rows come from qprList.
		List<PassengerModel> list = new ArrayList<PassengerModel>();
		for (int i = 0; i < qpr_listView.getCount(); i++) {
			RadioButton rdoBtn = (RadioButton) qpr_listView.getAdapter().getView(i, null, qpr_listView)
					.findViewById(R.id.radioButton);
			if (rdoBtn.isChecked() && (!xcList.isEmpty())) {
				list.add(xcList.get(i));
			}
		}
		return list;

	}

	/*
	 * 获取选择的乘客
	 */
	private List<PassengerModel> getCk() {
		// listItemID is a field reused across calls, so it is cleared first.
		listItemID.clear();
		List<PassengerModel> list = new ArrayList<PassengerModel>();
		// ********保存用户选中的Item数据ID********
		for (int i = 0; adapter != null && i < adapter.mChecked.size(); i++) {
			// A null adapter gives an empty result, for example before the passenger request
			// finishes. Example: mChecked [true, false, true] keeps positions 0 and 2, and
			// passengerList entries 0 and 2 are returned in that order.
			if (adapter.mChecked.get(i)) {
				listItemID.add(i);
			}
		}if(listItemID.size()!=0){
		for (int i = 0; i < listItemID.size(); i++) {
			list.add(passengerList.get(listItemID.get(i)));
		}}
		return list;
	}

}
