package com.example.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line TextView whose text scrolls as a marquee without having the focus.
 */
public class ScrollFocusTextView extends TextView {

	public ScrollFocusTextView(Context context) {
		super(context);
		init();
	}

	public ScrollFocusTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ScrollFocusTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// A marquee works only on single-line text.
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// -1 repeats the marquee without end.
		setMarqueeRepeatLimit(-1);
	}

	/** A marquee only runs in a focused view. */
	@Override
	public boolean isFocused() {
		// Always true, so the text scrolls whichever view really has the focus.
		return true;
	}
}
