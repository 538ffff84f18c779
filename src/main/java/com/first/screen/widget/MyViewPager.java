/*
 * A ViewPager whose page-change scrolls can run slower or faster. At construction it swaps the
 * pager's private scroller for one that multiplies every requested duration by a factor, which
 * setScrollDurationFactor changes.
 */
package com.first.screen.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A ViewPager whose smooth-scroll duration can be scaled.
 */
public class MyViewPager extends ViewPager {

	private DurationScroller mScroller = null;

	public MyViewPager(Context context) {
		super(context);
		initScroller();
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScroller();
	}

	/**
	 * The pager's own scroller is replaced by one that scales every scroll duration.
	 */
	private void initScroller() {
		try {
			// Reflection reads ViewPager's private static interpolator so the new scroller eases
			// the same way. If either field lookup fails, the error is printed and the stock
			// scroller stays in place.
			Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
			interpolator.setAccessible(true);
			mScroller = new DurationScroller(getContext(), (Interpolator) interpolator.get(null));
			Field scroller = ViewPager.class.getDeclaredField("mScroller");
			scroller.setAccessible(true);
			scroller.set(this, mScroller);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setScrollDurationFactor(double factor) {
		mScroller.mFactor = factor;
	}

	private static class DurationScroller extends Scroller {

		private double mFactor = 1;

		public DurationScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			// For example, a 600 ms scroll with a factor of 2.5 runs for 1500 ms, and the product
			// is truncated to an int.
			super.startScroll(startX, startY, dx, dy, (int) (duration * mFactor));
		}
	}
}
