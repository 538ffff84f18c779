/*
 * Drives one float property of any object. ofFloat turns the property name into a setter name and
 * looks that public setter up by reflection once. On each frame the base class computes the value,
 * which is then passed to that setter.
 */
package com.first.screen.animation;

import com.first.screen.util.NoSuchPropertyException;

import java.lang.reflect.Method;

/**
 * Animates a float property of a target through its setter: "xInScreen" is set with
 * setXInScreen(float) on every frame.
 */
public class ObjectAnimator extends ValueAnimator {

	private final Object mTarget;
	private final Method mSetter;

	private ObjectAnimator(Object target, Method setter, float... values) {
		super(values);
		mTarget = target;
		mSetter = setter;
	}

	public static ObjectAnimator ofFloat(Object target, String propertyName, float... values) {
		// Only the first letter is upper-cased, so "xInScreen" becomes "setXInScreen", and an
		// empty name throws at charAt(0).
		String setterName = "set" + Character.toUpperCase(propertyName.charAt(0)) + propertyName.substring(1);
		try {
			// getMethod finds only public methods, inherited ones included, and a missing one is
			// rethrown as NoSuchPropertyException.
			return new ObjectAnimator(target, target.getClass().getMethod(setterName, float.class), values);
		} catch (NoSuchMethodException e) {
			throw new NoSuchPropertyException(target.getClass().getName() + " has no " + setterName + "(float)");
		}
	}

	@Override
	protected void animateValue(float fraction) {
		// The base class runs first because it sets mAnimatedValue, which the setter then
		// receives.
		super.animateValue(fraction);
		try {
			mSetter.invoke(mTarget, mAnimatedValue);
		} catch (Exception e) {
			// A failing setter is logged, and the animation goes on.
			e.printStackTrace();
		}
	}
}
