/*
 * Builds a confirm dialog from an inflated layout whose title, message and buttons start hidden;
 * each setter fills one part and makes it visible. builder() must run before any setter or show(),
 * since it looks up the views and creates the Dialog that all of them use. Each button's wrapper
 * runs the caller's listener, if there is one, and then dismisses the dialog.
 */
package com.example.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.example.newjowinway.R;

/**
 * A confirm dialog with its own builder chain:
 * new AlertDialog(context).builder().setTitle(..).setMsg(..).setPositiveButton(..)
 * .setNegativeButton(..).show(). Only the parts that were set are shown; each button runs its
 * listener and then closes the dialog.
 */
public class AlertDialog {
	private final Context context;
	private Dialog dialog;
	private TextView txt_title;
	private TextView txt_msg;
	private Button btn_neg;
	private Button btn_pos;
	private View line;

	public AlertDialog(Context context) {
		this.context = context;
	}

	public AlertDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.widget_alert_dialog, null);
		txt_title = (TextView) view.findViewById(R.id.widget_alert_title);
		txt_msg = (TextView) view.findViewById(R.id.widget_alert_msg);
		btn_neg = (Button) view.findViewById(R.id.widget_alert_neg);
		btn_pos = (Button) view.findViewById(R.id.widget_alert_pos);
		line = view.findViewById(R.id.widget_alert_line);

		dialog = new Dialog(context);
		// The no-title feature has to be requested before setContentView, because Android refuses
		// a feature request once the content is set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		// A transparent window background lets only the layout's own background show.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// 85% of the screen width.
		window.setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.85),
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		return this;
	}

	public AlertDialog setTitle(String title) {
		txt_title.setText(title);
		txt_title.setVisibility(View.VISIBLE);
		return this;
	}

	public AlertDialog setMsg(String msg) {
		txt_msg.setText(msg);
		txt_msg.setVisibility(View.VISIBLE);
		return this;
	}

	public AlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
		btn_pos.setText(text);
		btn_pos.setVisibility(View.VISIBLE);
		btn_pos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null listener is allowed; the click then only closes the dialog.
				if (listener != null) {
					listener.onClick(v);
				}
				dialog.dismiss();
			}
		});
		return this;
	}

	public AlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
		btn_neg.setText(text);
		btn_neg.setVisibility(View.VISIBLE);
		btn_neg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				dialog.dismiss();
			}
		});
		return this;
	}

	public void show() {
		// The divider is made visible only when both buttons were set; otherwise its visibility is
		// not changed here.
		if (btn_pos.getVisibility() == View.VISIBLE && btn_neg.getVisibility() == View.VISIBLE) {
			line.setVisibility(View.VISIBLE);
		}
		dialog.show();
	}
}
