package com.first.screen.animation;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a value from its start to its end over a duration, one frame at a time on the main thread,
 * and tells its listeners after every frame.
 */
public class ValueAnimator {

	/**
	 * 16 ms between frames, about 60 a second.
	 */
	private static final long FRAME_DELAY = 16;

	public interface AnimatorUpdateListener {
		void onAnimationUpdate(ValueAnimator animation);
	}

	/**
	 * Frames always run on the main looper, whichever thread calls start().
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<AnimatorUpdateListener> mUpdateListeners = new ArrayList<AnimatorUpdateListener>();
	private final TypeEvaluator<Number> mEvaluator = new FloatEvaluator();
	private final float[] mValues;
	private long mDuration = 300;
	private long mStartTime;
	protected Object mAnimatedValue;

	ValueAnimator(float... values) {
		mValues = values;
	}

	public ValueAnimator setDuration(long duration) {
		mDuration = duration;
		return this;
	}

	public void addUpdateListener(AnimatorUpdateListener listener) {
		mUpdateListeners.add(listener);
	}

	public void start() {
		mStartTime = SystemClock.uptimeMillis();
		// The first frame runs once the post is handled, with a fraction near 0.
		mHandler.post(mFrame);
	}

	/**
	 * Sets the animated value for the fraction of the duration that has passed.
	 */
	protected void animateValue(float fraction) {
		// Only the first and last values count; any between them are not used.
		mAnimatedValue = mEvaluator.evaluate(fraction, mValues[0], mValues[mValues.length - 1]);
	}

	private final Runnable mFrame = new Runnable() {
		@Override
		public void run() {
			long elapsed = SystemClock.uptimeMillis() - mStartTime;
			// Capped at 1 so the last frame lands on the end value; a zero or negative duration
			// jumps there at once. Example: 150 ms into 300 gives 0.5.
			float fraction = mDuration > 0 ? Math.min(1f, (float) elapsed / mDuration) : 1f;
			animateValue(fraction);
			for (AnimatorUpdateListener listener : mUpdateListeners) {
				listener.onAnimationUpdate(ValueAnimator.this);
			}
			// Listeners hear the frame with fraction 1 before the frames stop.
			if (fraction < 1f) {
				mHandler.postDelayed(this, FRAME_DELAY);
			}
		}
	};
}
