package com.first.screen.util;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public class AnimationUtils {

	/**
	 * A full turn about the view's centre at constant speed; a repeat count of -1 repeats for ever.
	 */
	public static RotateAnimation initRotateAnimation(boolean clockwise, long duration,
			boolean fillAfter, int repeatCount) {
		// Pivot at half the view's own width and height, so it spins about its centre.
		RotateAnimation rotate = new RotateAnimation(0f, clockwise ? 360f : -360f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setInterpolator(new LinearInterpolator());
		rotate.setDuration(duration);
		// With fillAfter the view keeps its last angle after the end instead of snapping back.
		rotate.setFillAfter(fillAfter);
		rotate.setRepeatCount(repeatCount);
		return rotate;
	}
}
