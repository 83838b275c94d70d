/*
 * Lets the user choose between zero and two child tickets with plus and minus buttons, then
 * returns the count to the caller with result code 22. Each click runs jia or jian to update the
 * counter and button images, after which onClick shows the new count.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.example.utils.ToastUtil;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ChildActivity extends FinalActivity implements OnClickListener {

	/**
	 * These fields are filled in by FinalActivity from their ids when the layout is set, so
	 * initView must run after setContentView.
	 */
	@ViewInject(id = R.id.child_jia)
	private Button jia;
	@ViewInject(id = R.id.child_jian)
	private Button jian;
	@ViewInject(id = R.id.child_count)
	private TextView count;
	@ViewInject(id = R.id.child_submit)
	private Button submit;
	@ViewInject(id = R.id.head_text)
	private TextView title;
	@ViewInject(id = R.id.head_back)
	private TextView back;

	private int childCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The title bar can only be removed before the content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.ticket_child);

		initView();
	}

	private void initView() {
		jia.setOnClickListener(this);
		jian.setOnClickListener(this);
		back.setOnClickListener(this);
		submit.setOnClickListener(this);

		title.setText("儿童票");
		count.setText("0");
	}

	private void jia() {

		// At the limit of 2 the count does not change. The plus button turns grey and a toast
		// explains the cap.
		if (childCount == 2) {

			jian.setBackgroundResource(R.mipmap.jianyellow);
			jia.setBackgroundResource(R.mipmap.jiagrey);
			ToastUtil.show(this, "最多只能购买2张儿童票");
		} else {

			jia.setBackgroundResource(R.mipmap.jia);
			childCount++;
		}
	}

	private void jian() {

		// At 0 the count stays put and both buttons show their normal images, so it never goes
		// negative.
		if (childCount == 0) {

			jia.setBackgroundResource(R.mipmap.jia);
			jian.setBackgroundResource(R.mipmap.jian);
		} else {

			jian.setBackgroundResource(R.mipmap.jianyellow);
			childCount--;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.child_jia:
			this.jia();
			count.setText(String.valueOf(childCount));
			break;
		case R.id.child_jian:
			this.jian();
			count.setText(String.valueOf(childCount));
			break;
		// Back closes the screen without setting a result, so the caller receives no count.
		case R.id.head_back:
			this.finish();
			break;
		case R.id.child_submit:

			Intent intent = new Intent();
			intent.putExtra("childCount", childCount);
			ChildActivity.this.setResult(22, intent);
			finish();
			break;
		}
	}
}
