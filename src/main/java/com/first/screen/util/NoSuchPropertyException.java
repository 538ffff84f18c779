/*
 * An unchecked exception that carries only a message, so callers need not declare it.
 */
package com.first.screen.util;

public class NoSuchPropertyException extends RuntimeException {

	private static final long serialVersionUID = 3100039989954687267L;

	public NoSuchPropertyException(String desc) {
		super(desc);
	}

}
