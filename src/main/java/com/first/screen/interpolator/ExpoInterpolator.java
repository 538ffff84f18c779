package com.first.screen.interpolator;

import android.view.animation.Interpolator;

/**
 * Exponential easing chosen by type; a null type makes every input map to 0.
 */
public class ExpoInterpolator implements Interpolator {

	private EasingType.Type type = null;

	public ExpoInterpolator(EasingType.Type type) {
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
		// Explicit 0, since 2^(10·(0−1)) is about 0.001, not 0.
		return (t == 0) ? 0.0f : (float) Math.pow(2, 10 * (t - 1));
	}

	private float out(float t) {
		// Likewise 1 is returned exactly; 1 − 2^-10 would stop short of it.
		return (t == 1) ? 1.0f : (float) (-Math.pow(2, -10 * t) + 1);
	}

	private float inout(float t) {
		// Both ends are pinned exactly, as in in() and out().
		if (t == 0) {
			return 0.0f;
		}
		if (t == 1) {
			return 1.0f;
		}
		// t is doubled, so each half runs one exponential; 0.5 maps to exactly 0.5.
		return ((t *= 2.0f) < 1) ? (float) (0.5 * Math.pow(2, 10 * (t - 1)))
				: (float) (0.5 * (-Math.pow(2, -10 * (t - 1)) + 2));
	}
}
