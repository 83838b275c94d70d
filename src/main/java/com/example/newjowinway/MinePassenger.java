/*
 * Shows the signed-in user's saved people in one list screen, in a mode picked by the "icon"
 * intent extra: "bus" loads frequent passengers and allows deleting by long press, and "dz" loads
 * student records. Both loaders send a GET with the same account parameters plus the username from
 * shared preferences. Each parses the "Table" array, appends one PassengerModel per row to
 * passengerList and binds a new ChoosePassAdapter over that list. passengerList is the single
 * shared store: onRestart clears it and reloads, and a successful delete removes a row from it.
 * The add row opens AddPassenger with a mode extra that matches the current screen.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.adapter.ChoosePassAdapter;
import com.example.model.PassengerModel;
import com.example.utils.AnalyJson;
import com.example.utils.Myshared;
import com.example.utils.StringUrl;
import com.example.utils.StringUtil;
import com.example.utils.ToastUtil;
import com.example.widgets.AlertDialog;
import com.example.widgets.MyCustomProgressDialog;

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

public class MinePassenger extends FinalActivity implements View.OnClickListener {

	@ViewInject(id = R.id.back) private TextView back;
	@ViewInject(id = R.id.title) private TextView title;
	@ViewInject(id = R.id.add) private TextView add;
	@ViewInject(id = R.id.icon_nodate) private ImageView noDate_img;
	@ViewInject(id = R.id.person_listView)  private ListView  person_listView;
	@ViewInject(id = R.id.addperson)  private RelativeLayout  addPerson;

	/**
	 * Backing list for the adapter: the loaders append to it, onRestart clears it and deletes
	 * remove from it. Every adapter is built over this same instance, so notifyDataSetChanged
	 * shows each change.
	 */
	private List<PassengerModel> passengerList = new ArrayList<PassengerModel>();
	private ChoosePassAdapter adapter;
	/**
	 * Screen mode from the intent. init, onRestart and onClick call equals on it, so the caller
	 * must supply the "icon" extra or those calls throw.
	 */
	private String icon;

	private String username = "";
	private Myshared myshared=null;
	private MyCustomProgressDialog progress;
	private String version="";

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.choosepass);
		init();
	}

	private void init(){
		icon=super.getIntent().getStringExtra("icon");
		version=StringUtil.getCurentVersion(this);
		myshared= new Myshared(this);
		// If no "userid" is stored this is the empty string, and requests still send it as the
		// username.
		username=myshared.getString("userid", "");
		person_listView.setVisibility(View.VISIBLE);
		add.setVisibility(View.GONE);

		back.setOnClickListener(this);
		addPerson.setOnClickListener(this);

		// Any mode other than "bus" or "dz" sends no request, leaves the list empty and registers
		// no long-click handler.
		if (icon.equals("bus")) {
			title.setText("常用旅客");
			initListView();

			// Long-press delete is registered only in passenger mode. Student rows cannot be
			// deleted here.
			person_listView.setOnItemLongClickListener(new DeletPassenger());
		}else if(icon.equals("dz")){

			title.setText("常用学生信息");
			initStudentList();
		}
	}
	//删除乘客信息
	private void deletPassenger(final int position){
		// The server's method is named in the "method" parameter, but the request itself goes out
		// as an HTTP GET. A failed request does nothing, so the row stays in the list.
		FinalHttp fh = new FinalHttp();
		final AjaxParams params = new AjaxParams();
		params.put("meraccount","123");
		params.put("method", "DELETE");
		params.put("v", version);
		params.put("refid","123");
		params.put("secretkey","123");
		params.put("username", username);
		// The position must still index passengerList when this runs; the row is taken before the
		// request, so the row removed on success is the one deleted on the server.
		final PassengerModel deleted = passengerList.get(position);
		params.put("PassengerID", deleted.getPassengerIDKey());
		fh.get(StringUrl.Passengers+"?"   +   params.toString(), new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo,
					String strMsg) {}
			@Override
			public void onSuccess(Object t) {
				String Code=AnalyJson.getStringResult(t.toString(), "Code");
				// "0000" is the only code treated as success. Any other code shows the server's
				// "Msg" text and leaves the list as it was.
				if (Code.equals("0000")) {

					// Removing the captured row, not its position, stays right when another
					// delete or a reload in onRestart changed the list in between.
					passengerList.remove(deleted);
					adapter.notifyDataSetChanged();
				}else {
					String msg=AnalyJson.getStringResult(t.toString(), "Msg");
					ToastUtil.show(getApplicationContext(), msg);
				}
			}

		});
	}
	//长按删除乘客信息	
	private class DeletPassenger 	implements AdapterView.OnItemLongClickListener{

		/**
		 * The position is fixed when the long press happens. The delete runs only if the positive
		 * button is tapped, and the negative button just closes the dialog. Returning false leaves
		 * the long press unconsumed.
		 */
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			new AlertDialog(MinePassenger.this).builder().
			setTitle("删除常用乘客").setMsg("确定删除吗？").
			setPositiveButton("确定", 
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deletPassenger(position);
					
				}
			}).
			setNegativeButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			}).show();
			return false;
		}

	} 

	//按乘客类型排序
	private List<PassengerModel> sortPassList(List<PassengerModel> list){
		List<PassengerModel> sortList=new ArrayList<PassengerModel>();
			// Sorts the given list in place by getType in ascending order. For example, types 3,
			// 1, 2 become 1, 2, 3.
			Collections.sort(list, new Comparator<PassengerModel>() {

				public int compare(PassengerModel lhs, PassengerModel rhs) {
					int one = lhs.getType();
					int two = rhs.getType();
					return one - two;
				}
			});

	
		return sortList;
	}
	/**
	 * Loads frequent passengers with a progress dialog. The dialog is shown when the request
	 * starts and dismissed on either success or failure.
	 */
	private void initListView() {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount","123");
		params.put("method", "GET");
		params.put("v", version);
		params.put("refid","123");
		params.put("secretkey","123");
		params.put("username", username);
		params.put("PassengerType", "04");
		fh.get(StringUrl.Passengers+"?"  +   params.toString(), new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				if (progress!=null) {
					progress.dismiss();
					progress=null;
				}
			}
			@Override
			public void onStart() {
				// The dialog is kept in a field so both callbacks can reach it. Setting it back to
				// null keeps the second callback from dismissing it again.
				progress=MyCustomProgressDialog.createDialog(MinePassenger.this);
				progress.show();
			}
			@Override
			public void onSuccess(Object t) {
				
				if (progress!=null) {
					progress.dismiss();
					progress=null;
				}
				String Code=AnalyJson.getStringResult(t.toString(), "Code");
				if (Code.equals("0000")) {
					List<JSONObject> o = AnalyJson.getJsonList(t.toString(), "Table");
					// An empty "Table" shows a hint toast and keeps the adapter that is already
					// set. After a restart this leaves the cleared list on screen.
					if (!o.isEmpty()) {
						for (int i = 0; i < o.size(); i++) {
							try {
								// JSONObject.get throws JSONException for a missing key. Such a
								// row is skipped and the loop goes on to the next one.
								String PassengerID=o.get(i).get("PassengerID").toString();
								String PassengerName=o.get(i).get("PassengerName").toString();
								String CredentialsNo=o.get(i).get("CredentialsNo").toString();
								String PassengerPhone=o.get(i).get("PassengerPhone").toString();
								// The value is thrown away, but a row without this key still
								// throws and is skipped.
								o.get(i).get("isdefaultgetticket").toString();
								int TicketType=Integer.parseInt(o.get(i).get("TicketType").toString());
								String attendID=o.get(i).getString("adultPassengerID");
								String minorities=o.get(i).getString("minorities");
								String attendName=o.get(i).getString("adultName");
								String attendCID=o.get(i).getString("adultCredentialsNo");
								PassengerModel pm = new PassengerModel("", PassengerName, CredentialsNo, PassengerPhone, 1f, TicketType, 0, PassengerID);
								pm.setAttendID(attendID);
								pm.setAttendName(attendName);
								pm.setAttendCID(attendCID);
								pm.setBlingIcon(1);
								passengerList.add(pm);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						// A new adapter is created on every successful load, always over the same
						// passengerList.
						adapter = new ChoosePassAdapter(MinePassenger.this,	passengerList);
						adapter.setIndex(1);
						adapter.setIcon("h");
						adapter.setDateFrom(2);
						person_listView.setAdapter(adapter);
					} else {
						ToastUtil.show(getApplicationContext(), "您还没有添加过乘客，可在添加常用人中添加");
					}

				}else {
					String msg=AnalyJson.getStringResult(t.toString(), "Msg");
					ToastUtil.show(getApplicationContext(), msg);
				}
			}

		});
	}
	//获取学生信息
	private void initStudentList(){
		String city=new Myshared(this).getString("city","青岛");
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount","123");
		params.put("method", "GETPAYING");
		params.put("v", version);
		params.put("refid","123");
		params.put("secretkey","123");
		params.put("username", username);
		fh.get(StringUrl.mineStudentMan+"?"   +   params.toString(), new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
			@Override
			public void onSuccess(Object t) {
				List<JSONObject> o = AnalyJson.getJsonList(t.toString(), "Table");
				if (!o.isEmpty()) {
					for (int i = 0; i < o.size(); i++) {
						try {
							String s_id=o.get(i).get("s_id").toString();
							String s_name=o.get(i).get("s_name").toString();
							String s_sex=o.get(i).get("s_sex").toString();
							String contactname1=o.get(i).get("contactname1").toString();
							String contacttel1=o.get(i).get("contacttel1").toString();
							String contactname2=o.get(i).get("contactname2").toString();
							String contacttel2=o.get(i).get("contacttel2").toString();
							String s_grade=o.get(i).get("s_grade").toString();
							String s_class=o.get(i).get("s_class").toString();
							String cityID=o.get(i).get("cityid").toString();
							float balance=Float.parseFloat(o.get(i).get("balance").toString());
							// Only "1" maps to the first label. Any other value, such as "0" or
							// "", maps to the second one.
							if (s_sex.equals("1")) {
								s_sex="男";
							}else {
								s_sex="女";
							}
							// Only the first contact goes into the constructor. The second
							// contact's name and phone are set afterwards.
							PassengerModel p = new PassengerModel(s_id, s_name, s_sex, contacttel1, 1f, 1, 0, contactname1);
							p.setContactname2(contactname2);
							p.setContacttel2(contacttel2);
							p.setS_class(s_class);
							p.setS_grade(s_grade);
							p.setCity(cityID);
							/*代表能选择绑定按钮*/
							p.setBlingIcon(1);
							passengerList.add(p);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					adapter = new ChoosePassAdapter(MinePassenger.this,
							passengerList);
					adapter.setIcon("h");
					adapter.setIndex(2);
					adapter.setDateFrom(2);
					person_listView.setAdapter(adapter);
				}else {
					ToastUtil.show(getApplicationContext(), "您还没有添加过学生信息，可在添加学生中添加");
				}

			}

		});
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		if (icon.equals("bus")) {
			passengerList.clear();
			initListView();
		}else if(icon.equals("dz")){

			passengerList.clear();
			initStudentList();
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.addperson:
			if (icon.equals("bus")) {
				intent.setClass(this, AddPassenger.class);
				intent.putExtra("icon", "ck");
			}else if(icon.equals("dz")){
				// Student mode passes the stored city to AddPassenger and uses a fixed default
				// city name when none is saved.
				String city=new Myshared(this).getString("city","青岛");
				intent.setClass(this, AddPassenger.class);
				intent.putExtra("icon", "xsxx");
				intent.putExtra("city", city);
				intent.putExtra("school_id", "mine");
			}
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
