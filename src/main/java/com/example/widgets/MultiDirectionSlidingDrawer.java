/*
 * Shows or hides all children together and keeps the open state in a flag. onFinishInflate applies
 * the flag once the inflated children exist, so a drawer starts with them hidden.
 */
package com.example.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A vertical container for a panel that slides open: its children stay hidden until open(),
 * close() hides them again.
 */
public class MultiDirectionSlidingDrawer extends LinearLayout {
	private boolean opened = false;

	public MultiDirectionSlidingDrawer(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		showContent(opened);
	}

	public void open() {
		opened = true;
		showContent(true);
	}

	public void close() {
		opened = false;
		showContent(false);
	}

	public void toggle() {
		if (opened) {
			close();
		} else {
			open();
		}
	}

	/**
	 * Children added after inflation keep their own visibility until the next open() or close()
	 * call.
	 */
	private void showContent(boolean show) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}
}
