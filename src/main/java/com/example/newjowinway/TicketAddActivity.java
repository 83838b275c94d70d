/*
 * Shows the passenger-choice layout and, when the add row is tapped, opens AddPassenger for a
 * result with request code 1; the onActivityResult override has an empty body, so nothing is done
 * with a returned result.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class TicketAddActivity extends FinalActivity implements View.OnClickListener {

	@ViewInject(id = R.id.person_listView)
	private ListView person_listView;

	@ViewInject(id = R.id.addperson)
	private RelativeLayout addPerson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
		super.setContentView(R.layout.choosepass);
		// The click listener can be attached only after setContentView, because the injected views
		// are bound when the layout is inflated.
		addPerson.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.addperson:
			intent.setClass(this, AddPassenger.class);
			// Request code 1 identifies results coming back from AddPassenger.
			startActivityForResult(intent, 1);
			break;
		}
	}

}
