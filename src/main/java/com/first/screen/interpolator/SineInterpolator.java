/*
 * Maps an animation's elapsed fraction onto a sine-based easing curve chosen by the constructor's
 * type, with the same three-way dispatch and zero fallback as the quintic variant.
 */
package com.first.screen.interpolator;

import android.view.animation.Interpolator;

public class SineInterpolator implements Interpolator {
	
	//淡入淡出方式(进入，退出，淡入在淡出)
	private EasingType.Type type = null;
	
	/**
	 * 获取插入值
	 */
	@Override
	public float getInterpolation(float input) {
		if(type == EasingType.Type.IN) {
			return in(input);
		} else if(type == EasingType.Type.OUT) {
			return out(input);
		} else if(type == EasingType.Type.INOUT){
			return inout(input);
		}
		// A null or unrecognised type returns 0 for every input.
		return 0.0f;
	}
	
	public SineInterpolator(EasingType.Type type) {
		this.type = type;
	}
	
	/**
	 * 动画进入
	 * @param t
	 * @return
	 */
	private float in(float t) {
		// Uses a quarter cosine wave shifted up so the motion starts slowly. Input 0.5 gives 1 -
		// cos(π/4) ≈ 0.293.
		return (float)(-Math.cos(t * (Math.PI / 2)) + 1.0);
	}
	
	/**
	 * 动画退出
	 * @param t
	 * @return
	 */
	private float out(float t) {
		return (float)Math.sin(t * (Math.PI / 2));
	}
	
	/**
	 * 淡入淡出动画
	 * @param t
	 * @return
	 */
	private float inout(float t) {
		// Uses a half cosine wave scaled into 0..1. Input 0.25 gives -0.5·(cos(π/4)-1) ≈ 0.146,
		// and input 0.5 gives exactly 0.5.
		return (float)(-0.5 * (Math.cos(Math.PI * t) - 1));
	}

}
