/*
 * Plain Dialog subclass that adds nothing beyond the base constructor taking a context.
 */
package com.first.screen.service;

import android.app.Dialog;
import android.content.Context;

public class MyAlertDialog extends Dialog {
	
	public MyAlertDialog(Context context) {
		super(context);
	}

}
