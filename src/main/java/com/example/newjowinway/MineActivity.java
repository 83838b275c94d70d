/*
 * Shows the personal centre: the stored user id or a not-logged-in label, and rows for orders,
 * custom bus, school bus, coupons, passengers, addresses, feedback, personal info and the about
 * screen. initView creates the Myshared store and registers this activity as listener for every
 * row. onResume and onRestart reload the id, so the label and the username field follow a login
 * made elsewhere. Every row except the about row checks username in onClick and sends a user with
 * an empty id to LoginActivity instead.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.utils.Myshared;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class MineActivity extends FinalActivity implements OnClickListener {
	@ViewInject(id = R.id.mine_username)
	private TextView mine_username;
	@ViewInject(id = R.id.mine_feedback_rl)
	private RelativeLayout yjfk;

	@ViewInject(id = R.id.mine_about_newjoun_rl)
	private RelativeLayout about;
	@ViewInject(id = R.id.mine_person_inf)
	private ImageView personInf;
	@ViewInject(id = R.id.mine_custom_bus_rl)
	private RelativeLayout custom_bus;
	@ViewInject(id = R.id.mine_custom_school_bus_rl)
	private RelativeLayout custom_school_bus;
	@ViewInject(id = R.id.mine_order_rl)
	private RelativeLayout order;
	@ViewInject(id = R.id.mine_red_encelope_rl)
	private RelativeLayout hongbao;
	@ViewInject(id = R.id.mine_common_passenger_rl)
	private RelativeLayout passenger;
	@ViewInject(id = R.id.mine_common_student_rl)
	private RelativeLayout student;
	/**
	 * Created in initView and reused by onResume and onRestart, which therefore rely on onCreate
	 * having run first.
	 */
	private Myshared myshared = null;
	/**
	 * Holds the stored userid; an empty string means no login, and onClick reads it to choose
	 * between LoginActivity and the target screen.
	 */
	private String username;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_mine);
		initView();
	}

	/**
	 * @Description: 初始化数据
	 */
	private void initView() {
		myshared = new Myshared(this);
		// The default is an empty string, which the check below and every check in onClick treat
		// as logged out.
		username = myshared.getString("userid", "");
		if (username.equals("")) {
			mine_username.setText("未登录");
		} else {
			mine_username.setText(username);
		}
		hongbao.setOnClickListener(this);
		yjfk.setOnClickListener(this);
		custom_bus.setOnClickListener(this);
		custom_school_bus.setOnClickListener(this);
		order.setOnClickListener(this);
		about.setOnClickListener(this);
		personInf.setOnClickListener(this);
		passenger.setOnClickListener(this);
		student.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// Re-read on each resume so that returning from LoginActivity shows the new id without
		// recreating the activity.
		username = myshared.getString("userid", "");
		if (username.equals("")) {
			mine_username.setText("未登录");
		} else {
			mine_username.setText(username);
		}
		super.onResume();
	}
	@Override
	public void onPause() {
	    super.onPause();
	}
	@Override
	protected void onRestart() {
		// On a return from the stopped state onRestart runs before onResume, so the label is
		// refreshed twice with the same value.
		username = myshared.getString("userid", "");
		if (username.equals("")) {
			mine_username.setText("未登录");
		} else {
			mine_username.setText(username);
		}
		super.onRestart();
	}
	@Override
	public void onClick(View arg0) {
		Intent intent = new Intent();
		switch (arg0.getId()) {
		case R.id.mine_person_inf: 
			if (username.equals("")) {
				intent.setClass(this, LoginActivity.class);
			}else{
				intent.setClass(this, MinePersonalInfActivity.class);
				// The personal info screen receives the id as the username extra.
				intent.putExtra("username", username);
			}
			startActivity(intent);
			break;
		case R.id.mine_order_rl: // 我的订单
			if (username.equals("")) {
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			}else{
				intent.setClass(this, MineOrderListActivity.class);
				startActivity(intent);
			}
			break;
		// Custom bus and custom school bus open the same activity and differ only in the icon
		// extra, bus or xc.
		case R.id.mine_custom_bus_rl:// 定制专车
			if (username.equals("")) {
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			}else{
				intent.setClass(this, MineWddzActivity.class);
				intent.putExtra("icon", "bus");
				startActivity(intent);
			}
			break;
		case R.id.mine_custom_school_bus_rl:// 定制校车
			if (username.equals("")) {
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			}else{
				intent.setClass(this, MineWddzActivity.class);
				intent.putExtra("icon", "xc");
				startActivity(intent);
			}
			break;
		case R.id.mine_red_encelope_rl:// 我的优惠劵
			if (username.equals("")) {
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			}else{
				intent.setClass(this, MineDiscountActivity.class);
				// MineDiscountActivity reads this username extra and sends it with its coupon
				// request.
				intent.putExtra("username", username);
				startActivity(intent);
			}
			break;
		// Passengers and frequent addresses both open MinePassenger and differ only in the icon
		// extra, bus or dz.
		case R.id.mine_common_passenger_rl: // 我的乘车人
			if (username.equals("")) {
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			}else{
				intent.setClass(this, MinePassenger.class);
				intent.putExtra("icon", "bus");
				startActivity(intent);
			}
			break;
		case R.id.mine_common_student_rl: // 常去地址
			if (username.equals("")) {
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			}else{
				intent.setClass(this, MinePassenger.class);
				intent.putExtra("icon", "dz");
				startActivity(intent);
			}
			break;
		case R.id.mine_feedback_rl:// 我的意见反馈
			if (username.equals("")) {
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			}else{
				intent.setClass(this, MineYjfkActivity.class);
				intent.putExtra("username", username);
				startActivity(intent);
			}
			break;
		// The about screen is the only row opened without a login check.
		case R.id.mine_about_newjoun_rl:// 关于交运行
			intent.setClass(this, MineAboutJowinActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
