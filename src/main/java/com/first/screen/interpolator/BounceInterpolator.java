package com.first.screen.interpolator;

import android.view.animation.Interpolator;

/**
 * Bouncing easing chosen by type; a null type makes every input map to 0.
 */
public class BounceInterpolator implements Interpolator {

	private EasingType.Type type = null;

	public BounceInterpolator(EasingType.Type type) {
		this.type = type;
	}

	@Override
	public float getInterpolation(float input) {
		if (type == EasingType.Type.IN) {
			return in(input);
		} else if (type == EasingType.Type.OUT) {
			return out(input);
		} else if (type == EasingType.Type.INOUT) {
			return inout(input);
		}
		return 0.0f;
	}

	private float in(float t) {
		// The bounce mirrored about both axes, so the bounces come at the start.
		return 1.0f - out(1.0f - t);
	}

	/**
	 * Four falling parabolas, each bounce lower than the last: 0 maps to 0 and 1 maps to 1.
	 */
	private float out(float t) {
		if (t < (1 / 2.75f)) {
			return 7.5625f * t * t;
		} else if (t < (2 / 2.75f)) {
			return 7.5625f * (t -= (1.5f / 2.75f)) * t + 0.75f;
		} else if (t < (2.5f / 2.75f)) {
			return 7.5625f * (t -= (2.25f / 2.75f)) * t + 0.9375f;
		}
		// Example: out(1) is 7.5625 × (1 − 2.625/2.75)² + 0.984375 = 0.015625 + 0.984375 = 1.
		return 7.5625f * (t -= (2.625f / 2.75f)) * t + 0.984375f;
	}

	private float inout(float t) {
		// Each half runs its curve at double speed and half height; 0.5 maps to 0.5 from either
		// side.
		return t < 0.5f ? in(t * 2.0f) * 0.5f : out(t * 2.0f - 1.0f) * 0.5f + 0.5f;
	}
}
