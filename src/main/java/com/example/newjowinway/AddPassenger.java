/*
 * Collects either a student record or a passenger record from one form and sends it to the server
 * as a GET query string. The intent extra "icon" picks the mode once in initView. With "xsxx", the
 * student section is shown, and submit sends the student fields with school_id and city. Otherwise
 * the passenger section is shown, and submit validates the phone and ID card before addPasInfor
 * sends them. Picking ticket type 3 reveals a row that fetches the user's passengers. The handler
 * then shows a picker whose choice lands in attendPassengerID and goes out with the new passenger.
 */
package com.example.newjowinway;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.model.PassengerModel;
import com.example.utils.AnalyJson;
import com.example.utils.Helper;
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

public class AddPassenger extends FinalActivity {

	/**
	 * FinalActivity binds these fields from the given layout ids. initView runs only after
	 * setContentView in onCreate, so the views are usable there.
	 */
	@ViewInject(id = R.id.head_back)
	private TextView back;
	@ViewInject(id = R.id.head_text)
	private TextView title;
	@ViewInject(id = R.id.add_layout_stu)
	private LinearLayout add_layout_stu;
	@ViewInject(id = R.id.add_layout_pas)
	private LinearLayout add_layout_pas;
	@ViewInject(id = R.id.addpass_stu_name)
	private EditText addpass_stu_name;
	@ViewInject(id = R.id.addpass_stu_jhr_name)
	private EditText addpass_stu_jhr_name;
	@ViewInject(id = R.id.addpass_stu_jhr_name1)
	private EditText addpass_stu_jhr_name1;
	@ViewInject(id = R.id.addpass_stu_jhr_telep)
	private EditText addpass_stu_jhr_telep;
	@ViewInject(id = R.id.addpass_stu_jhr_telep1)
	private EditText addpass_stu_jhr_telep1;
	@ViewInject(id = R.id.cxxq_school_student_sex)
	private RadioGroup cxxq_school_student_sex;
	@ViewInject(id = R.id.cxqu_school_year)
	private TextView cxqu_school_year;
	@ViewInject(id = R.id.cxqu_school_class)
	private EditText cxqu_school_class;
	@ViewInject(id = R.id.student_girl)
	private RadioButton student_girl;
	@ViewInject(id = R.id.student_boy)
	private RadioButton student_boy;
	
	
	@ViewInject(id = R.id.addpass_name)
	private EditText passenger_name;
	@ViewInject(id = R.id.addpass_id)
	private EditText addpass_id;
	@ViewInject(id = R.id.addpass_telep)
	private EditText addpass_telep;
	@ViewInject(id = R.id.addpass_type)
	private TextView addpass_type;
	@ViewInject(id = R.id.attend_layout)
	private LinearLayout attend_layout;
	@ViewInject(id = R.id.attend_adult_name)
	private TextView attend_adult_name;

	/**
	 * Empty means no accompanying adult. It is set by the handler's picker, cleared when a type
	 * other than 3 is confirmed, and sent as adultPassengerID.
	 */
	private String attendPassengerID = "";
	private Myshared myshared = null;
	/**
	 * icon holds the mode read from the intent, and only the exact value "xsxx" selects student
	 * mode.
	 */
	private String username, nameStr, idStr, telepStr, icon = "";
	/**
	 * A 1-based index into R.array.passtype, set by the type dialog. It stays 0 until the user
	 * picks a type. Type 1 skips the child-age check, and type 3 asks for an accompanying adult.
	 */
	private int passTypeInt;
	private String version = "";
	private String school_id="";
	private boolean checkTelep;
	private String checkID;
	/**
	 * Of these, only student_sex_str starts as ""; the others stay null until getStuValue runs.
	 * The sex value stays "" until a radio button is checked, which makes getStuValue fail.
	 */
	private String stu_name,stu_sex,jhr_name,jhr_telep,stu_grade,stu_class,jhr_name1,jhr_telep1,student_sex_str = "";
	
	private String city;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView installs the layout.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.ticketorder_addpassenger);
		initView();
	}

	private void initView() {
		myshared = new Myshared(AddPassenger.this);
		icon = super.getIntent().getStringExtra("icon");
		version = StringUtil.getCurentVersion(AddPassenger.this);
		// The mode chosen here decides which half of the layout is visible and which listeners are
		// attached; the hidden half gets no listeners.
		if (icon.equals("xsxx")) {
			this.school_id = super.getIntent().getStringExtra("school_id");
			this.city = super.getIntent().getStringExtra("city");
			this.add_layout_stu.setVisibility(View.VISIBLE);
			this.add_layout_pas.setVisibility(View.GONE);
			title.setText("添加学生");
			this.cxqu_school_year.setOnClickListener(new SchoolYearListener());
			this.cxxq_school_student_sex.setOnCheckedChangeListener(new SexGroupListener());
		}else {
			title.setText("添加乘客");
			addpass_type.setOnClickListener(new PassTypeListener());
		}

		// The user id comes from shared preferences, defaulting to "", and is sent as username
		// with every request.
		username = myshared.getString("userid", "");

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	private class SchoolYearListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// With current year Y, the list runs from Y-6 up to Y+2 in ascending order, nine
			// entries in all. Index 6 is the current year.
			int year = Calendar.getInstance().get(Calendar.YEAR);
			String yearStr = String.valueOf(year);
			String year6 = String.valueOf(year-6);
			String year5 = String.valueOf(year-5);
			final String year4 = String.valueOf(year-4);
			final String year3 = String.valueOf(year-3);
			final String year2 = String.valueOf(year-2);
			final String year1 = String.valueOf(year-1);
			final String year11 = String.valueOf(year+1);
			final String year22 = String.valueOf(year+2);
			final String[] itemStrings = {year6,year5,year4,year3,year2,year1,yearStr,year11,year22};
			new AlertDialog.Builder(AddPassenger.this).setTitle("入学年份").setItems(itemStrings, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which indexes the same array shown in the dialog, so the tapped label is
					// copied straight into the field.
					cxqu_school_year.setText(itemStrings[which]);
				}
			}).create().show();
			
		}
	}
	private class SexGroupListener implements RadioGroup.OnCheckedChangeListener{
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Girl maps to "0" and boy to "1". Any other id leaves the previous value unchanged.
			if(checkedId==student_girl.getId()){
				student_sex_str = "0";
			}else if(checkedId==student_boy.getId()){
				student_sex_str = "1";
			}
		}
	}

	/**
	 * Only trims the three passenger fields; all checks on them happen in submit.
	 */
	private void getValue() {
		nameStr = passenger_name.getText().toString().trim();
		idStr = addpass_id.getText().toString().trim();
		telepStr = addpass_telep.getText().toString().trim();
	}
	/**
	 * Returns true only when all eight values are non-empty after trimming. A missing radio choice
	 * counts as empty because student_sex_str stays "".
	 */
	private boolean getStuValue() {
		stu_name = addpass_stu_name.getText().toString().trim();
		stu_sex = student_sex_str;
		jhr_name = addpass_stu_jhr_name.getText().toString().trim();
		jhr_telep = addpass_stu_jhr_telep.getText().toString().trim();
		jhr_name1 = addpass_stu_jhr_name1.getText().toString().trim();
		jhr_telep1 = addpass_stu_jhr_telep1.getText().toString().trim();
		stu_grade = cxqu_school_year.getText().toString().trim();
		stu_class = cxqu_school_class.getText().toString().trim();
		if(!stu_name.equals("")&&!stu_sex.equals("")&&!jhr_name.equals("")&&!jhr_telep.equals("")&&!stu_grade.equals("")&&!stu_class.equals("")&&!jhr_name1.equals("")&&!jhr_telep1.equals("")) {
			return true;
		}else {
			return false;
		}
	}

	/**
	 * The connection is checked first, and nothing is read or sent offline. The branch then
	 * follows the mode fixed in initView.
	 */
	public void submit(View view) {
		if (!Helper.checkConnection(getApplicationContext())) {
			ToastUtil.show(getApplicationContext(), "网络连接失败!");
		} else {
			if (icon.equals("xsxx")) {
				if (getStuValue()) {
					// Only the first guardian phone is checked with isPhone; the second must
					// merely be non-empty.
					checkTelep = StringUtil.isPhone(jhr_telep);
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
						
						params.put("s_name", stu_name);
						params.put("s_sex", stu_sex);
						params.put("school_id", school_id);
						
						params.put("s_grade", stu_grade);
						params.put("s_class", stu_class);
						params.put("contactname", jhr_name);
						params.put("contacttel", jhr_telep);
						params.put("contactname2", jhr_name1);
						params.put("contacttel2", jhr_telep1);
						
						params.put("cityID", city);
						
						// The parameters are appended to the endpoint as a query string and sent
						// with GET.
						fh.get(StringUrl.xc_studentdetailupdate + "?"
								+ params.toString(),
								new AjaxCallBack<Object>() {
		
									@Override
									public void onFailure(Throwable error,
											int errorNo, String strMsg) {
									}
		
									@Override
									public void onSuccess(Object response) {
										String jsonStr = response.toString();
										String Code = AnalyJson.getStringResult(
												jsonStr, "Code");
										// Success needs Code "0000" and returnvalue "0"; the
										// screen then closes. Any other returnvalue shows a
										// failure toast, and any other Code shows a
										// connection-error toast.
										if (Code.equals("0000")) {
											String returnvalue = AnalyJson
													.getStringResult(jsonStr,
															"returnvalue");
											if (returnvalue.equals("0")) {
												ToastUtil.show(
														getApplicationContext(),
														"添加成功");
												finish();
											} else {
												ToastUtil.show(
														getApplicationContext(),
														"添加失败");
											}
										} else {
											ToastUtil.show(
													getApplicationContext(),
													"网络连接异常");
										}
									}
		
								});
					}else {
						ToastUtil.show(getApplicationContext(), "请输入合法的手机号");
					}
				}else {
					ToastUtil.show(getApplicationContext(), "请完善学生信息");
				}
			}else {
				getValue();
				checkTelep = StringUtil.isPhone(telepStr);
				try {
					boolean adult = true;
					// An uppercase X check character is lowered to x before validation, so the
					// lowered form is also what addPasInfor sends.
					if(idStr.contains("X")){
						idStr = idStr.replace("X", "x");
					}
					// birth year sits at positions 6..10 of the ID number
					if (passTypeInt != 1 && idStr.length() >= 10 && idStr.substring(6, 10).matches("\\d{4}")) {
						adult = StringUtil.IsAdult(Integer.parseInt(idStr.substring(6, 10)));
					}
					// IDCardValidate returns a message. Only the exact valid-ID text counts as
					// valid; any other message is shown to the user as the error.
					checkID = StringUtil.IDCardValidate(idStr);
					if (checkTelep) {
						if (checkID.equals("合法的身份证号")) {
							// Type 1 is added directly. Every other type is added only when the
							// ID's birth year makes the holder a non-adult.
							if (passTypeInt == 1) {
								addPasInfor();
							} else {
								if (!adult) {
									addPasInfor();
								} else {
									ToastUtil.show(getApplicationContext(), "请输入合法儿童身份证号");
								}
							}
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
	}

	/**
	 * Reads nameStr, idStr, telepStr and passTypeInt as submit left them, so it must run only
	 * after getValue and the checks there. The credentials type and passenger type are fixed
	 * values.
	 */
	private void addPasInfor() {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "POST");
		params.put("v", version);
		params.put("refid", "123");
		params.put("secretkey", "123");

		params.put("username", username);
		params.put("PassengerName", nameStr);
		params.put("CredentialsType", "1");
		params.put("CredentialsNo", idStr);
		params.put("TicketType", passTypeInt + "");
		params.put("PassengerPhone", telepStr);
		params.put("isdefaultgetticket", "0");
		params.put("PassengerType", "04");
		params.put("minorities", "汉");
		params.put("adultPassengerID", attendPassengerID);

		fh.get(StringUrl.Passengers + "?" + params.toString(),
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object response) {
						String jsonStr = response.toString();
						String Code = AnalyJson.getStringResult(jsonStr, "Code");
						if (Code.equals("0000")) {
							String resultValue = AnalyJson.getStringResult(jsonStr,
									"Table");
							// A Table value of "0" means added, and "3" means the ID number is
							// already registered. Anything else is a failure. A non-"0000" Code
							// shows the server's Msg instead.
							if (resultValue.equals("0")) {
								ToastUtil.show(getApplicationContext(), "添加成功");
								finish();
							} else if (resultValue.equals("3")) {
								ToastUtil.show(getApplicationContext(), "当前身份证号已添加过，请勿重复使用");
							} else {
								ToastUtil.show(getApplicationContext(), "添加失败");
							}
						} else {
							String RetMsg = AnalyJson.getStringResult(jsonStr,
									"Msg");
							ToastUtil.show(getApplicationContext(), RetMsg);
						}

					}
				});
	}

	private class PassTypeListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(
					AddPassenger.this);
			builder.setIcon(R.mipmap.ticketbook_pas);
			builder.setTitle("请选择旅客类型");
			builder.setSingleChoiceItems(R.array.passtype, 100,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							String passType = getResources().getStringArray(R.array.passtype)[whichButton];
							addpass_type.setText(passType);
							// whichButton is 0-based while passTypeInt is 1-based, so tapping the
							// third entry gives 3.
							passTypeInt = whichButton + 1;
						}
					});
			builder.setPositiveButton("确  定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// type 3 needs an accompanying adult passenger
							if (passTypeInt == 3) {
								attend_layout.setVisibility(View.VISIBLE);
								attend_layout
										.setOnClickListener(new GetAttendPasListener());
							} else {
								attendPassengerID = "";
								attend_layout.setVisibility(View.GONE);
							}
						}
					});
			builder.create().show();
		}
	}

	private class GetAttendPasListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Requests the user's passenger list with PassengerType "04" to offer candidate
			// accompanying adults.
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
						public void onFailure(Throwable error, int errorNo,
								String strMsg) {
							ToastUtil.show(AddPassenger.this, "网络链接失败");
						}

						@Override
						public void onSuccess(Object response) {
							String Code = AnalyJson.getStringResult(response
									.toString(), "Code");
							String returnvalue = AnalyJson.getStringResult(
									response.toString(), "returnvalue");
							// Both Code "0000" and returnvalue "0" are needed; otherwise the
							// server's Msg is shown.
							if (Code.equals("0000") && returnvalue.equals("0")) {
								List<JSONObject> passList = AnalyJson
										.getJsonList(response.toString(), "Table");
								final List<PassengerModel> pl = new ArrayList<PassengerModel>();
								// An empty Table asks the user to add an adult first. A non-empty
								// Table that filters down to nothing still reaches the handler
								// with empty arrays.
								if (!passList.isEmpty()) {
									for (int i = 0; i < passList.size(); i++) {
										// A row with a missing key or a non-numeric TicketType
										// throws and is silently skipped, so it never appears in
										// the picker.
										try {
											String PassengerID = passList.get(i).get(
													"PassengerID").toString();
											String PassengerName = passList.get(i)
													.get("PassengerName").toString();
											String CredentialsNo = passList.get(i).get(
													"CredentialsNo").toString();
											String PassengerPhone = passList.get(i)
													.get("PassengerPhone").toString();
											String isdefaultgetticket = passList.get(
													i).get("isdefaultgetticket").toString();
											int TicketType = Integer.parseInt(passList.get(i)
														.get("TicketType").toString());
											
											
											String attendID = passList.get(i).getString("adultPassengerID");
											String minorities = passList.get(i).getString("minorities");
											String attendName = passList.get(i).getString("adultName");
											String attendCID = passList.get(i).getString("adultCredentialsNo");

											// Only ticket-type-1 passengers with an empty
											// adultPassengerID are kept as candidates.
											if (TicketType==1 && attendID.equals("")) {
												PassengerModel pm = new PassengerModel(
														"", PassengerName,
														CredentialsNo,
														PassengerPhone, 0, TicketType,
														0, PassengerID);
												pm.setAttendID(attendID);
												pm.setAttendName(attendName);
												pm.setAttendCID(attendCID);
												pl.add(pm);
											}
										} catch (Exception e) {
										}
									}
									// These are parallel arrays: index i holds a "name(ID number)"
									// label and that passenger's PassengerID key.
									String[] pas_Items = new String[pl.size()];
									String[] pas_Items_ID = new String[pl.size()];
									for (int i = 0; i < pl.size(); i++) {
										pas_Items[i] = pl.get(i).getPassName() + "("+ pl.get(i).getPassId() + ")";
										pas_Items_ID[i] = pl.get(i).getPassengerIDKey();
									}
									Bundle bundle = new Bundle();
									bundle.putStringArray("pas_item", pas_Items);
									bundle.putStringArray("pas_item_id",pas_Items_ID);
									Message msg = new Message();
									msg.setData(bundle);
									// The handler field was created on the main thread with the
									// activity, so the picker dialog is built in its
									// handleMessage.
									handler.sendMessage(msg);
								} else {
									ToastUtil.show(getApplicationContext(),
											"请先添加成人乘客");
								}
							} else {
								String RetMsg = AnalyJson.getStringResult(response
										.toString(), "Msg");
								ToastUtil.show(getApplicationContext(), RetMsg);
							}
						}
					});
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final String[] pas_Items = msg.getData().getStringArray("pas_item");
			final String[] pas_Items_ID = msg.getData().getStringArray("pas_item_id");
			AlertDialog.Builder builder = new AlertDialog.Builder(AddPassenger.this);
			builder.setTitle("请选择同行成人");
			// With no candidates, only an explanatory message is shown, with no list or confirm
			// button.
			if (pas_Items.length == 0) {
				builder.setMessage("当前没有可选择的陪同成人，可新添加成人旅客或是在修改成人旅客信息中解除乘客与免票儿童的关系");
			} else {
				// A tap stores the chosen PassengerID and label at once; the confirm button only
				// dismisses the dialog.
				builder.setSingleChoiceItems(pas_Items, 1000,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								attendPassengerID = pas_Items_ID[which];
								attend_adult_name.setText(pas_Items[which]);
							}
						});
				builder.setPositiveButton("确  定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
			}
			builder.create().show();
		}
	};
}
