/*
 * Creates a title-less dialog that shows the progress layout on a transparent window and is not
 * closed by a touch outside it; createDialog is only a shortcut for the constructor.
 */
package com.example.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.example.newjowinway.R;

/**
 * A loading dialog: a spinner with a short text.
 */
public class MyCustomProgressDialog extends Dialog {

	public MyCustomProgressDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.widget_progress_dialog);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Back can still cancel it, since only outside touches are turned off.
		setCanceledOnTouchOutside(false);
	}

	public static MyCustomProgressDialog createDialog(Context context) {
		return new MyCustomProgressDialog(context);
	}
}
