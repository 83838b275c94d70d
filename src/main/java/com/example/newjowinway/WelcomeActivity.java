package com.example.newjowinway;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

/**
 * First-launch welcome page (SplashActivity opens it once and records ISFIRSTLOGIN). "立即体验"
 * leads on to the splash page, as every later launch does, and closes this page.
 */
public class WelcomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.welcome);
		Button start = (Button) findViewById(R.id.welcome_start);
		start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(WelcomeActivity.this, FontActivity.class));
				// finish() removes this page from the back stack, so Back from the splash page
				// does not come back here.
				finish();
			}
		});
	}
}
