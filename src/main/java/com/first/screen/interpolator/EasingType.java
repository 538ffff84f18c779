package com.first.screen.interpolator;

/**
 * Which end of an easing curve moves slowly: the start (IN), the end (OUT) or both (INOUT).
 */
public class EasingType {
	/**
	 * The interpolators compare with ==, so a null type matches none of these.
	 */
	public enum Type {
		IN, OUT, INOUT
	}
}
