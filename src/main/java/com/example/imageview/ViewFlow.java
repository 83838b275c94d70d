/*
 * Shows exactly one adapter page as its only child and caches built pages by position in a
 * SparseArray. setSelection is the single path for changing pages: it clamps the position, builds
 * or reuses the page, trims the cache to mSideBuffer pages on each side counting around the end,
 * swaps the child and notifies the FlowIndicator. The auto-flow runnable calls setSelection on the
 * main looper and reposts itself, and window attach and detach stop and restart that chain.
 */
package com.example.imageview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * Shows one page of its adapter at a time and, once startAutoFlowTimer is called, moves to the
 * next page (after the last, back to the first) every time span. A FlowIndicator is told of
 * each switch.
 */
public class ViewFlow extends AdapterView<Adapter> {
	private Adapter mAdapter;
	/**
	 * INVALID_POSITION (-1) until an adapter with at least one item selects page 0.
	 */
	private int mCurrentPosition = INVALID_POSITION;
	/** Pages kept built on each side of the current one. */
	private int mSideBuffer = 2;
	private long mTimeSpan = 3000;
	private boolean mAutoFlow = false;
	private FlowIndicator mIndicator;
	/**
	 * Built pages keyed by adapter position; the current page always has distance 0, so it stays
	 * in the cache while the cache is trimmed.
	 */
	private final SparseArray<View> mPages = new SparseArray<View>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private final Runnable mFlipper = new Runnable() {
		@Override
		public void run() {
			if (mAutoFlow && mAdapter != null && mAdapter.getCount() > 0) {
				// The modulo wraps the last page to the first: with 4 pages, position 3 goes to 0.
				setSelection((mCurrentPosition + 1) % mAdapter.getCount());
				// Reposting from inside the runnable keeps the chain going until mAutoFlow is
				// false or the adapter is empty.
				mHandler.postDelayed(this, mTimeSpan);
			}
		}
	};

	/**
	 * Called when the shown page changes.
	 */
	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	public ViewFlow(Context context) {
		super(context);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	/** A null adapter empties the view. */
	@Override
	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		// Cached pages came from the old adapter, so they are dropped before any page is shown.
		mPages.clear();
		removeAllViewsInLayout();
		mCurrentPosition = INVALID_POSITION;
		if (mAdapter != null && mAdapter.getCount() > 0) {
			// setSelection(0) also notifies the indicator, so it resets to the first dot.
			setSelection(0);
		} else {
			requestLayout();
			invalidate();
		}
	}

	public void setmSideBuffer(int sideBuffer) {
		mSideBuffer = sideBuffer;
	}

	public void setTimeSpan(long timeSpan) {
		mTimeSpan = timeSpan;
	}

	public void startAutoFlowTimer() {
		mAutoFlow = true;
		// Removing any pending post first keeps repeated calls from running two chains that would
		// double the speed.
		mHandler.removeCallbacks(mFlipper);
		mHandler.postDelayed(mFlipper, mTimeSpan);
	}

	public void stopAutoFlowTimer() {
		mAutoFlow = false;
		mHandler.removeCallbacks(mFlipper);
	}

	public void setFlowIndicator(FlowIndicator indicator) {
		mIndicator = indicator;
		// The indicator is told of this ViewFlow at once, so it reads the current position and
		// count right away; a null indicator throws here.
		mIndicator.setViewFlow(this);
	}

	@Override
	public View getSelectedView() {
		// The current page is always cached, so this returns the shown page once a selection
		// exists.
		return mCurrentPosition == INVALID_POSITION ? null : mPages.get(mCurrentPosition);
	}

	@Override
	public int getSelectedItemPosition() {
		return mCurrentPosition;
	}

	@Override
	public void setSelection(int position) {
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}
		int count = mAdapter.getCount();
		// Out-of-range positions are clamped rather than rejected: with 5 pages, 7 becomes 4 and
		// -1 becomes 0.
		position = Math.max(0, Math.min(position, count - 1));
		mCurrentPosition = position;

		View page = mPages.get(position);
		if (page == null) {
			// Pages are built only on first visit; neighbours are not built ahead, only kept once
			// they have been shown.
			page = mAdapter.getView(position, null, this);
			mPages.put(position, page);
		}
		// Drop built pages farther than the side buffer from the current one.
		for (int i = mPages.size() - 1; i >= 0; i--) {
			int key = mPages.keyAt(i);
			// Distance counts around the ends: with 10 pages at position 0, page 9 is 1 away and
			// is kept with buffer 2, while page 5 is 5 away and is dropped.
			int distance = Math.min(Math.abs(key - position), count - Math.abs(key - position));
			if (distance > mSideBuffer) {
				mPages.removeAt(i);
			}
		}

		// Only the chosen page is attached; cached pages stay built but have no parent.
		removeAllViewsInLayout();
		LayoutParams params = page.getLayoutParams();
		if (params == null) {
			params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
		addViewInLayout(page, 0, params, true);
		requestLayout();
		invalidate();

		if (mIndicator != null) {
			// The indicator is notified after the page is attached, so it can redraw with the new
			// position.
			mIndicator.onSwitched(page, position);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		int height = 0;
		if (getChildCount() > 0) {
			View child = getChildAt(0);
			// Unless the width is unspecified, the page is forced to the full offered width; the
			// height spec is passed through as given.
			int childWidthSpec = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
					? widthMeasureSpec
					: MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
			child.measure(childWidthSpec, heightMeasureSpec);
			width = child.getMeasuredWidth();
			height = child.getMeasuredHeight();
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (getChildCount() > 0) {
			// The single child fills the whole view, measured in its own coordinates from 0,0.
			getChildAt(0).layout(0, 0, right - left, bottom - top);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Only the pending post is removed; mAutoFlow stays set so that onAttachedToWindow can
		// start the timer again.
		mHandler.removeCallbacks(mFlipper);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mAutoFlow) {
			// Re-attaching restarts the timer, so the next flip comes one full span later.
			startAutoFlowTimer();
		}
	}
}
