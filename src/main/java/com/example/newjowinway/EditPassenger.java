/*
 * Edits one saved passenger passed in the launching Intent, in one of two forms chosen by the
 * "icon" extra: "xc" shows the school-bus student form, and any other value shows the ticket
 * passenger form. initView fills the visible form from the PassengerModel and wires its listeners.
 * submit reads the fields back, validates the phone (and, for ticket passengers, the ID number),
 * sends everything as the query string of a FinalHttp GET, and finishes the activity once the
 * response reports success. For a free-ticket child, GetAttendPasListener fetches the user's
 * passengers, keeps only adults with no linked child, and hands them through handler to a choice
 * dialog that stores the picked adult's id in attendPassengerID, which submit then sends.
 */
package com.example.newjowinway;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.model.PassengerModel;
import com.example.utils.AnalyJson;
import com.example.utils.Myshared;
import com.example.utils.StringUrl;
import com.example.utils.StringUtil;
import com.example.utils.ToastUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * The ViewInject fields are filled by FinalActivity from the layout set in onCreate, so they can
 * only be used after setContentView, which is why initView runs after it.
 */
public class EditPassenger extends FinalActivity implements View.OnClickListener {

	@ViewInject(id = R.id.head_text)
	private TextView title;
	@ViewInject(id = R.id.head_back)
	private TextView back;
	@ViewInject(id = R.id.editpass_name)
	private EditText passName;
	@ViewInject(id = R.id.editpass_id)
	private EditText passID;
	@ViewInject(id = R.id.editpass_telep)
	private EditText passTelep;
	@ViewInject(id = R.id.edit_deletname)
	private ImageView deletName;
	@ViewInject(id = R.id.edit_deletid)
	private ImageView deletID;
	@ViewInject(id = R.id.edit_delettelep)
	private ImageView deletTelep;
	@ViewInject(id = R.id.edit_pass_type)
	private TextView edit_pass_type;

	@ViewInject(id = R.id.edit_stu_name)
	private EditText edit_stu_name;
	@ViewInject(id = R.id.cxxq_school_student_sex)
	private RadioGroup cxxq_school_student_sex;
	@ViewInject(id = R.id.student_boy)
	private RadioButton student_boy;
	@ViewInject(id = R.id.student_girl)
	private RadioButton student_girl;
	@ViewInject(id = R.id.edit_stu_jhr_name)
	private EditText edit_stu_jhr_name;
	@ViewInject(id = R.id.edit_jhr_telep)
	private EditText edit_jhr_telep;
	@ViewInject(id = R.id.edit_stu_jhr_name2)
	private EditText edit_stu_jhr_name2;
	@ViewInject(id = R.id.edit_jhr_telep2)
	private EditText edit_jhr_telep2;
	@ViewInject(id = R.id.edit_jhr_deletname)
	private ImageView edit_jhr_deletname;
	@ViewInject(id = R.id.edit_jhr_delettelep)
	private ImageView edit_jhr_delettelep;
	@ViewInject(id = R.id.edit_jhr_deletname2)
	private ImageView edit_jhr_deletname2;
	@ViewInject(id = R.id.edit_jhr_delettelep2)
	private ImageView edit_jhr_delettelep2;

	@ViewInject(id = R.id.cxqu_school_year)
	private TextView cxqu_school_year;
	@ViewInject(id = R.id.cxqu_school_class)
	private EditText cxqu_school_class;

	@ViewInject(id = R.id.edit_ticket_layout)
	private LinearLayout edit_ticket_layout;// 票的修改页面
	@ViewInject(id = R.id.edit_xc_layout)
	private LinearLayout edit_xc_layout;// 校车的修改页面



	@ViewInject(id = R.id.edit_adult_attendchile)
	private TextView edit_adult_attendchile;// 成人带免票儿童
	@ViewInject(id = R.id.edit_adult_attendchile_layout)
	private LinearLayout edit_adult_attendchile_layout;// 成人带免票儿童LinearLayout
	@ViewInject(id = R.id.edit_deletattend_child)
	private ImageView edit_deletattend_child;//删除已有的同行儿童
	@ViewInject(id = R.id.edit_attend_layout)
	private LinearLayout edit_attend_layout;// 儿童旅客伴随成人的选择
	@ViewInject(id = R.id.edit_attend_adult_name)
	private TextView edit_attend_adult_name;// 儿童旅客伴随成人的选择


	/**
	 * The record being edited, taken from the "passitem" extra. In ticket mode its
	 * getPassengerIDKey value is sent as PassengerID, which tells the server which record to
	 * update.
	 */
	private PassengerModel passenger;
	private String passNameStr;
	private String passIdStr;
	private String passTelepStr = "";
	private boolean checkTelep;
	private String checkID;
	/**
	 * Read from shared preferences under "userid" and sent as "username" on every request; it
	 * stays "" if nothing is stored.
	 */
	private String username = "";
	private Myshared myshared = null;
	/**
	 * Selects the form mode. initView calls equals on it directly, so the launching Intent must
	 * supply it.
	 */
	private String icon = "";
	/**
	 * Ticket type copied from the passenger (1 adult, 2 child, 3 free-ticket child) and sent as
	 * TicketType. The type dialog only rewrites the label, so this value stays as loaded.
	 */
	private int passTypeInt;
	private String attendPassengerID = "";
	private String version = "";
	private String s_id;//校车旅客id


	private String s_school_id;
	private String jhr_name;
	private String jhr_telep;
	private String jhr_name2;
	private String jhr_telep2;

	private String stu_name;
	private String stu_sex;
	private String s_grade;
	private String s_class;
	/**
	 * "1" for boy and "0" for girl. It is set in initView and by SexGroupListener, and getStuValue
	 * copies it into stu_sex.
	 */
	private String student_sex_str;
	/**
	 * Taken from the "city" extra in school-bus mode only and sent as cityID.
	 */
	private String city;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before any content is added, so this
		// call must stay ahead of setContentView.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.yao_edit_passenger);
		Intent intent = super.getIntent();

		initView(intent);

	}

	private void initView(Intent intent) {
		myshared = new Myshared(EditPassenger.this);
		username = myshared.getString("userid", "");
		// Sent as the "v" parameter on every request this screen makes.
		version = StringUtil.getCurentVersion(EditPassenger.this);
		icon = intent.getStringExtra("icon");

		if (icon.equals("xc")) {
			passenger = (PassengerModel) intent.getSerializableExtra("passitem");
			city = intent.getStringExtra("city");
			edit_ticket_layout.setVisibility(View.GONE);
			edit_xc_layout.setVisibility(View.VISIBLE);

			edit_stu_name.setText(passenger.getPassName());
			// In school-bus mode the first guardian's name comes from getPassengerIDKey and the
			// guardian's phone from getPassTelep, so the model carries the student's contacts
			// under those getters.
			edit_stu_jhr_name.setText(passenger.getPassengerIDKey());
			edit_jhr_telep.setText(passenger.getPassTelep());
			edit_stu_jhr_name2.setText(passenger.getContactname2());
			edit_jhr_telep2.setText(passenger.getContacttel2());
			cxqu_school_year.setText(passenger.getS_grade());
			cxqu_school_class.setText(passenger.getS_class());
			s_id = passenger.getId();

			// Sex is read from getPassId and compared with "男". Any other value, including "",
			// checks the girl button and sets "0".
			if (passenger.getPassId().equals("男")) {
				student_boy.setChecked(true);
				student_sex_str = "1";
			} else {
				student_girl.setChecked(true);
				student_sex_str = "0";
			}
			// The listener is attached after the initial setChecked, so the starting value is set
			// by hand just above rather than through SexGroupListener.
			cxxq_school_student_sex
					.setOnCheckedChangeListener(new SexGroupListener());
			edit_jhr_deletname.setOnClickListener(this);
			edit_jhr_delettelep.setOnClickListener(this);
			edit_jhr_deletname2.setOnClickListener(this);
			edit_jhr_delettelep2.setOnClickListener(this);
			cxqu_school_year.setOnClickListener(new SchoolYearListener());
		} else {
			passenger = (PassengerModel) intent.getSerializableExtra("passitem");
			passName.setText(passenger.getPassName());

			passID.setText(passenger.getPassId());

			passTelep.setText(passenger.getPassTelep());
			// Only types 1, 2 and 3 change the layout. Any other type shows no type label and
			// keeps attendPassengerID at "".
			int pasType = passenger.getType();
			passTypeInt = pasType;
			if (pasType == 1) {
				edit_pass_type.setText("成人");
				// An adult with a linked free-ticket child shows that child as "name(credential)"
				// together with a delete button.
				if (!passenger.getAttendName().equals("")) {// 当成人同行人不为空的时候页面显示
					edit_adult_attendchile_layout.setVisibility(View.VISIBLE);
					edit_adult_attendchile.setText(passenger.getAttendName()
							+ "(" + passenger.getAttendCID() + ")");
					edit_deletattend_child.setOnClickListener(EditPassenger.this);
					// attendPassengerID holds the id of the linked passenger and is sent as
					// adultPassengerID on submit; clearing it to "" is what unbinds on the server.
					attendPassengerID = passenger.getAttendID();
				}
			} else if (pasType == 2) {
				edit_pass_type.setText("儿童");
			} else if (pasType == 3) {
				edit_pass_type.setText("免票儿童");
				// Tapping this row loads the adults that can accompany the child.
				edit_attend_layout.setVisibility(View.VISIBLE);
				edit_attend_layout
						.setOnClickListener(new GetAttendPasListener());

				if (passenger.getAttendName().equals("")) {// 没有陪同成人时显示提示
					edit_attend_adult_name.setHint("请选择陪同的成人旅客");
				} else {
					edit_attend_adult_name.setText(passenger.getAttendName()
							+ "(" + passenger.getAttendCID() + ")");
				}
				// For a free-ticket child attendPassengerID keeps the current adult's id even when the
				// name is empty, so submitting without a new choice keeps the existing link.
				attendPassengerID = passenger.getAttendID();
			}
			deletName.setOnClickListener(this);
			deletID.setOnClickListener(this);
			deletTelep.setOnClickListener(this);
			edit_pass_type.setOnClickListener(this);
		}
		// The back button is wired in both modes; the field-clearing buttons above are wired only
		// for the form that is shown.
		back.setOnClickListener(this);
	}

	/**
	 * Takes a snapshot of the ticket form; submit must call it before validating, because the
	 * checks read these fields rather than the views.
	 */
	private void getValue() {
		passNameStr = passName.getText().toString();
		passIdStr = passID.getText().toString();
		passTelepStr = passTelep.getText().toString();
	}

	/**
	 * Only the class text is trimmed. The grade comes from the year picker label, so it is either
	 * the loaded value or a chosen year.
	 */
	private void getStuValue() {
		stu_name = edit_stu_name.getText().toString();
		stu_sex = student_sex_str;

		jhr_name = edit_stu_jhr_name.getText().toString();
		jhr_telep = edit_jhr_telep.getText().toString();
		jhr_name2 = edit_stu_jhr_name2.getText().toString();
		jhr_telep2 = edit_jhr_telep2.getText().toString();
		s_grade = cxqu_school_year.getText().toString();
		s_class = cxqu_school_class.getText().toString().trim();
	}

	/**
	 * 提交乘客信息
	 * 
	 * @param view
	 */
	public void submit(View view) {
		// School-bus branch: it validates only the first guardian phone, and the second guardian's
		// name and phone are sent exactly as typed.
		if (icon.equals("xc")) {// 乘客是校车旅客
			getStuValue();

			checkTelep = StringUtil.isPhone(jhr_telep);
			/**
			 * 修改校车旅客信息
			 */
			if (checkTelep) {
				FinalHttp fh = new FinalHttp();
				AjaxParams params = new AjaxParams();
				params.put("meraccount", "123");
				params.put("method", "123");
				params.put("v", version);
				params.put("refid", "123");
				params.put("timestamp", "123");
				params.put("secretkey", "123");
				params.put("username", username);
				params.put("s_name", stu_name);// 学生姓名
				params.put("s_sex", stu_sex);// 学生性别
				params.put("school_id", "dd");// 学校id
				params.put("s_grade", s_grade);// 年级
				params.put("s_class", s_class);// 班级
				params.put("contactname", jhr_name);
				params.put("contacttel", jhr_telep);
				params.put("contactname2", jhr_name2);
				params.put("contacttel2", jhr_telep2);
				params.put("s_id", s_id);
				params.put("cityID", city);
				// AjaxParams.toString renders the parameters as a query string, so all values
				// travel in the GET URL.
				fh.get(StringUrl.xc_studentdetailupdate + "?"
						+ params.toString(), new AjaxCallBack<Object>() {

					// A network failure in this branch shows nothing, and the user stays on the
					// form.
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
					}

					@Override
					public void onSuccess(Object t) {
						String jsonStr = t.toString();
						String code = AnalyJson.getStringResult(jsonStr,
								"Code");
						// Success needs both Code "0000" and returnvalue "0". Code "0000" with
						// returnvalue "1" shows the failure toast, and any other Code shows the
						// connection message.
						if (code.equals("0000")) {// 接口成功访问

							String returnvalue = AnalyJson.getStringResult(
									jsonStr, "returnvalue");
							if (returnvalue.equals("0")) {
								ToastUtil.show(getApplicationContext(), "修改成功");
								finish();
							} else {
								ToastUtil.show(getApplicationContext(), "添加失败");
							}
						} else {
							ToastUtil.show(getApplicationContext(), "网络连接异常");
						}
					}
				});
			} else {
				ToastUtil.show(getApplicationContext(), "请输入合法的手机号");
			}
		} else {// 乘客是机票旅客
			getValue();
			// The phone is checked before the ID. An entry with a bad phone and a bad ID shows
			// only the phone message.
			checkTelep = StringUtil.isPhone(passTelepStr);
			try {
				// IDCardValidate returns a message string, and it may throw ParseException, which
				// the catch below prints without showing anything to the user.
				checkID = StringUtil.IDCardValidate(passIdStr);
				if (checkTelep) {
					// Only this exact result counts as valid. Any other string returned by
					// IDCardValidate is shown to the user as the error at the toast below.
					if (checkID.equals("合法的身份证号")) {
				
						FinalHttp fh = new FinalHttp();
						AjaxParams params = new AjaxParams();
						params.put("meraccount", "123");
						params.put("method", "SET");
						params.put("v", version);
						params.put("refid", "123");
						params.put("secretkey", "123");
						params.put("username", username);
						params.put("PassengerID", passenger.getPassengerIDKey());//旅客的passengerid   标志唯一的旅客
						params.put("PassengerName", passNameStr);//旅客的姓名
						params.put("CredentialsType", "1");//旅客的证件类型  1表示身份证号
						params.put("CredentialsNo", passIdStr);//旅客的身份证号
						params.put("TicketType", passTypeInt + "");//旅客的类型    1成人   2儿童   3免票儿童
						params.put("PassengerPhone", passTelepStr);// 旅客的手机号
						params.put("isdefaultgetticket", "0");
						params.put("PassengerType", "04");
						params.put("minorities", "汉");//旅客的民族
						params.put("adultPassengerID", attendPassengerID);// 成人的passengerid
						fh.get(StringUrl.Passengers + "?" + params.toString(),
								new AjaxCallBack<Object>() {

									@Override
									public void onFailure(Throwable t,
											int errorNo, String strMsg) {
										ToastUtil.show(getApplicationContext(), "网络连接异常");
									}

									@Override
									public void onStart() {
										super.onStart();

									}

									@Override
									public void onSuccess(Object t) {
										String jsonStr = t.toString();
										String code = AnalyJson.getStringResult(
												jsonStr, "Code");
										// Unlike the school-bus branch, this response carries its
										// result in "Table", and any failure shows the server's
										// "Msg" text.
										if (code.equals("0000")) {// 接口成功访问

											String returnvalue = AnalyJson
													.getStringResult(jsonStr,
															"Table");
											if (returnvalue.equals("0")) {
												ToastUtil.show(
														getApplicationContext(),
														"修改成功");
												finish();
											} else {
												String msg = AnalyJson
														.getStringResult(
																jsonStr, "Msg");
												ToastUtil.show(
														getApplicationContext(),
														msg);
											}
										} else {
											String msg = AnalyJson
													.getStringResult(jsonStr,
															"Msg");
											ToastUtil.show(
													getApplicationContext(),
													msg);
										}

									}
								});
					} else {
						ToastUtil.show(getApplicationContext(), checkID);
					}
				} else {
					ToastUtil.show(getApplicationContext(), "请输入合法的手机号");
				}
			} catch (ParseException e) {
				
				e.printStackTrace();
			}

		}

	}

	/**
	 * 修改乘客类型
	 */
	private void showTypeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(EditPassenger.this);
		builder.setIcon(R.mipmap.ticketbook_pas);
		builder.setTitle("请选择旅客类型");
		final String pasType = edit_pass_type.getText().toString();
		builder.setSingleChoiceItems(new String[] { pasType }, 100,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				edit_pass_type.setText(pasType);

			}
		});
		builder.create().show();
	}

	/**
	 * Shared handler for every view registered with this. Each clear button empties only its own
	 * field, and ids that are not listed fall through with no effect.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.head_back:
			finish();
			break;
		case R.id.edit_deletname:
			passName.setText("");
			break;
		case R.id.edit_deletid:
			passID.setText("");
			break;
		case R.id.edit_delettelep:
			passTelep.setText("");
			break;
		case R.id.edit_pass_type:
			showTypeDialog();

			break;
		case R.id.edit_deletattend_child:
			AlertDialog.Builder builder = new AlertDialog.Builder(EditPassenger.this);
			builder.setTitle("提示");
			// Unbinding is only local until submit: the dialog clears attendPassengerID, and the server
			// sees the change only when the form is sent.
			builder.setMessage("提交修改后将解除该成人与该免票儿童的绑定！");
			// Because the dialog cannot be cancelled, its only exit is the button, which always
			// clears the link locally.
			builder.setCancelable(false);
			builder.setPositiveButton("知道了！",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only the text is cleared. The row stays visible, and the empty
							// attendPassengerID is what submit sends.
							edit_adult_attendchile.setText("");
							attendPassengerID = "";
							dialog.cancel();
						}
					});

			builder.create().show();
			break;

		case R.id.edit_jhr_deletname:
			edit_stu_jhr_name.setText("");
			break;
		case R.id.edit_jhr_delettelep:
			edit_jhr_telep.setText("");
			break;
		case R.id.edit_jhr_deletname2:
			edit_stu_jhr_name2.setText("");
			break;
		case R.id.edit_jhr_delettelep2:
			edit_jhr_telep2.setText("");
			break;
		}
	}

	/**
	 * Sends method "GET" with PassengerType "04" to the same Passengers endpoint that submit uses
	 * with "SET", in order to list the user's saved passengers.
	 */
	private class GetAttendPasListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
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
				public void onFailure(Throwable t,
						int errorNo, String strMsg) {
					ToastUtil.show(EditPassenger.this, "网络链接失败");
				}

						@Override
						public void onSuccess(Object t) {
							String code = AnalyJson.getStringResult(
									t.toString(), "Code");
							String returnValue = AnalyJson
									.getStringResult(t.toString(),
											"returnvalue");
							// The list is parsed only when both Code "0000" and returnvalue "0"
							// arrive; otherwise the server's Msg is shown.
							if (code.equals("0000") && returnValue.equals("0")) {
								List<JSONObject> jsonList = AnalyJson
										.getJsonList(t.toString(), "Table");
								List<PassengerModel> passengerlist = new ArrayList<PassengerModel>();
								// An empty table asks the user to add an adult first. A non-empty
								// table with no eligible adult still reaches the handler, but with
								// zero-length arrays.
								if (!jsonList.isEmpty()) {
									for (int i = 0; i < jsonList.size(); i++) {
										// Each row is parsed inside its own try. A row missing any
										// key read below, or with a non-numeric TicketType, throws
										// and is skipped without notice.
										try {
											String PassengerID = jsonList
													.get(i)
													.get("PassengerID")
													.toString();
											String PassengerName = jsonList
													.get(i)
													.get("PassengerName")
													.toString();
											String CredentialsNo = jsonList
													.get(i)
													.get("CredentialsNo")
													.toString();
											String PassengerPhone = jsonList
													.get(i)
													.get("PassengerPhone")
													.toString();
											// The value is discarded, but JSONObject.get still
											// throws when the key is absent, so rows lacking
											// isdefaultgetticket are dropped by the catch.
											jsonList
													.get(i)
													.get("isdefaultgetticket")
													.toString();
											int TicketType = Integer
													.parseInt(jsonList
															.get(i)
															.get("TicketType")
															.toString());

											String attendID = jsonList.get(i)
													.getString("adultPassengerID");
											// The result is unused, but getString still requires
											// the "minorities" key, so a row without it is
											// skipped.
											jsonList
													.get(i).getString(
															"minorities");
											String attendName = jsonList
													.get(i).getString(
															"adultName");
											String attendCID = jsonList.get(i)
													.getString(
															"adultCredentialsNo");

											// Only adults with no linked child are offered. For
											// example, type 1 with adultPassengerID "" is kept,
											// type 1 with a non-empty id is dropped, and type 2 or
											// 3 is always dropped.
											if (TicketType == 1
													&& attendID.equals("")) {// 只有尚未陪同儿童的成人才可选
												PassengerModel pm = new PassengerModel(
														"", PassengerName,
														CredentialsNo,
														PassengerPhone, 0.0F,
														TicketType, 0,
														PassengerID);
												pm.setAttendID(attendID);
												pm.setAttendName(attendName);
												pm.setAttendCID(attendCID);// 成人的证件号
												passengerlist.add(pm);
											}
										} catch (Exception e) {
										}
									}
									// These are parallel arrays: index y holds the label
									// "name(getPassId())" and the matching passenger id, so the
									// dialog's chosen index maps directly to the id to store.
									String[] pas_Items = new String[passengerlist
											.size()];
									String[] pas_Items_ID = new String[passengerlist
											.size()];
									for (int y = 0; y < passengerlist.size(); y++) {
										pas_Items[y] = passengerlist.get(y)
												.getPassName()
												+ "("
												+ passengerlist.get(y)
														.getPassId() + ")";
										pas_Items_ID[y] = passengerlist.get(y)
												.getPassengerIDKey();
									}
									Bundle bundle = new Bundle();
									bundle.putStringArray("pas_item", pas_Items);
									bundle.putStringArray("pas_item_id",
											pas_Items_ID);
									// The arrays travel to handler in a Bundle. handler was
									// created with the activity, so the dialog is built on the
									// main looper.
									Message msg = new Message();
									msg.setData(bundle);
									handler.sendMessage(msg);
								} else {
									ToastUtil.show(getApplicationContext(),
											"请先添加成人乘客");
								}
							} else {
								String msg = AnalyJson.getStringResult(
										t.toString(), "Msg");
								ToastUtil.show(getApplicationContext(), msg);
							}

						}
					});
		}
	}

	/**
	 * Builds the adult picker from the two arrays sent by GetAttendPasListener; the arrays must be
	 * the same length for the index lookup to hold.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final String[] pas_Items = msg.getData().getStringArray("pas_item");// 成人旅客
			final String[] pas_Items_ID = msg.getData().getStringArray(
					"pas_item_id");// 成人旅客
			AlertDialog.Builder builder = new AlertDialog.Builder(
					EditPassenger.this);
			builder.setTitle("请选择同行成人");
			// With zero eligible adults, the dialog shows an explanation instead of a list.
			if (pas_Items.length == 0) {
				builder.setMessage("当前没有可选择的陪同成人，可新添加成人旅客或是在修改成人旅客信息中解除乘客与免票儿童的关系");
			} else {
				// Tapping an item immediately stores its id and label. The positive button adds
				// nothing, so dismissing the dialog after a tap keeps the choice.
				builder.setSingleChoiceItems(pas_Items, 1000,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								attendPassengerID = pas_Items_ID[which];
								edit_attend_adult_name
										.setText(pas_Items[which]);
							}
						});
			}
			builder.setPositiveButton("确  定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			builder.create().show();
		}
	};

	/**
	 * With a current year Y, the picker offers nine entry years in ascending order, Y-6 through
	 * Y+2.
	 */
	private class SchoolYearListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			String y = String.valueOf((year));
			String y6 = String.valueOf((year - 6));
			String y5 = String.valueOf((year - 5));
			String y4 = String.valueOf((year - 4));
			String y3 = String.valueOf((year - 3));
			String y2 = String.valueOf((year - 2));
			String y1 = String.valueOf((year - 1));
			String y7 = String.valueOf((year + 1));
			String y8 = String.valueOf((year + 2));
			final String years[] = { y6, y5, y4, y3, y2, y1, y, y7, y8 };
			new AlertDialog.Builder(EditPassenger.this)
					.setTitle("入学年份")
					.setItems(years,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The chosen year string becomes the label, and getStuValue
									// sends that label as s_grade.
									cxqu_school_year
											.setText(years[which]);
								}
							}).create().show();
		}
	}

	// 性别选择监听器
	private class SexGroupListener implements RadioGroup.OnCheckedChangeListener {

		/**
		 * A checked id that matches neither button leaves student_sex_str unchanged.
		 */
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId == student_girl.getId()) {

				student_sex_str = "0";
			} else if (checkedId == student_boy.getId()) {
				student_sex_str = "1";
			}
		}
	}

}
