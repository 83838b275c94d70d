/*
 * Draws one circle per adapter item of the linked ViewFlow in a centred row. ViewFlow calls
 * setViewFlow when the indicator is attached and onSwitched after each page change, which sets the
 * filled dot. Sizes are fixed in dp and turned into pixels by screen density, so the dots look the
 * same size across screens.
 */
package com.example.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot per page of a ViewFlow: the current page's dot filled, the others as rings.
 */
public class CircleFlowIndicator extends View implements FlowIndicator {
	private ViewFlow viewFlow;
	private int current = 0;
	/**
	 * 4 dp in pixels; with density 2 this is 8 px, so a dot is 16 px across.
	 */
	private final float radius;
	private final float spacing;
	private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleFlowIndicator(Context context) {
		this(context, null);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		radius = 4 * density;
		// With density 2 the gap is 12 px; three dots then span 3*16 + 2*12 = 72 px.
		spacing = 6 * density;
		activePaint.setStyle(Paint.Style.FILL);
		activePaint.setColor(Color.WHITE);
		inactivePaint.setStyle(Paint.Style.STROKE);
		inactivePaint.setStrokeWidth(density);
		inactivePaint.setColor(Color.WHITE);
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		viewFlow = view;
		// Before an adapter is set the ViewFlow reports INVALID_POSITION (-1), which is clamped to
		// 0 here.
		current = Math.max(0, view.getSelectedItemPosition());
		// requestLayout is needed as well as invalidate, because the dot count and so the measured
		// width can change with the new ViewFlow.
		requestLayout();
		invalidate();
	}

	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
		invalidate();
	}

	@Override
	public void onSwitched(View view, int position) {
		current = position;
		invalidate();
	}

	private int getCount() {
		// With no ViewFlow or no adapter the count is 0; measuring then gives only padding plus 2
		// px, and nothing is drawn.
		if (viewFlow == null || viewFlow.getAdapter() == null) {
			return 0;
		}
		return viewFlow.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius
				+ Math.max(0, count - 1) * spacing + 2);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 2);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		float dotsWidth = count * 2 * radius + (count - 1) * spacing;
		// Centres the row inside the padding: a 100 px wide view with no padding and 72 px of dots
		// starts at 14.
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - dotsWidth) / 2;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			// Each dot sits one diameter plus one gap after the previous one; with the numbers
			// above the centres are 22, 50 and 78.
			float cx = left + radius + i * (2 * radius + spacing);
			// A ring's stroke is centred on its path, so shrinking the radius by half the stroke
			// width (8 - 1 = 7 at density 2) makes its outer edge line up with a filled dot.
			canvas.drawCircle(cx, cy, i == current ? radius : radius - inactivePaint.getStrokeWidth() / 2,
					i == current ? activePaint : inactivePaint);
		}
	}
}
