/*
 * Maps an animation's elapsed fraction onto a quintic easing curve. The type given to the
 * constructor picks the curve, and getInterpolation dispatches each call to one of three private
 * curve functions.
 */
package com.first.screen.interpolator;

import android.view.animation.Interpolator;

public class QuintInterpolator implements Interpolator {
	// 淡入淡出方式(进入，退出，淡入在淡出)
	private EasingType.Type type = null;

	/**
	 * 根据type构造输出
	 * 
	 * @param type
	 */
	public QuintInterpolator(EasingType.Type type) {
		this.type = type;
	}

	/**
	 * 获取插入值
	 */
	@Override
	public float getInterpolation(float input) {
		// Any type other than IN, OUT or INOUT, including null, falls through to the final return
		// and yields 0 for every input, so the animation stays at its start.
		if (type == EasingType.Type.IN) {
			return in(input);
		} else if (type == EasingType.Type.OUT) {
			return out(input);
		} else if (type == EasingType.Type.INOUT) {
			return inout(input);
		}
		return 0.0f;
	}

	/**
	 * 进入动画
	 * 
	 * @param t
	 * @return
	 */
	private float in(float t) {
		return t * t * t * t * t;
	}

	/**
	 * 退出动画
	 * 
	 * @param t
	 * @return
	 */
	private float out(float t) {
		// Mirrors the IN curve by shifting t down by one and adding one back, which gives a fast
		// start and a slow finish. For example, t=0.5 gives (-0.5)^5+1 ≈ 0.969.
		return (t - 1.0f) * (t - 1.0f) * (t - 1.0f) * (t - 1.0f) * (t - 1.0f) + 1.0f;
	}

	/**
	 * 淡入淡出动画
	 * 
	 * @param t
	 * @return
	 */
	private float inout(float t) {
		// The input is doubled first. The first half uses 0.5·t^5, and the second half subtracts 2
		// and adds 2 back, so the halves meet at 0.5. Example: input 0.75 becomes t=1.5, then
		// t=-0.5, giving 0.5·(-0.03125+2) ≈ 0.984.
		return ((t *= 2.0f) < 1) ? 0.5f * t * t * t * t * t : 0.5f * ((t -= 2.0f) * t * t * t * t + 2.0f);
	}

}
