package com.first.screen.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Key-value store over the default SharedPreferences, so values written by the settings screen
 * are read here too. putDB stages a value; saveDB commits what was staged.
 */
public class StorageUtil {

	private static SharedPreferences mPreferences = null;
	private static SharedPreferences.Editor mEditor = null;

	public static void initDB(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// A different preferences object drops the staged edits; the same one keeps them.
		if (preferences != mPreferences) {
			mPreferences = preferences;
			mEditor = null;
		}
	}

	public static boolean getDB(String key, boolean defValue) {
		// initDB must have run first; mPreferences is null until then.
		return mPreferences.getBoolean(key, defValue);
	}

	public static int getDB(String key, int defValue) {
		return mPreferences.getInt(key, defValue);
	}

	public static void putDB(String key, boolean value) {
		editor().putBoolean(key, value);
	}

	public static void putDB(String key, int value) {
		editor().putInt(key, value);
	}

	public static void saveDB() {
		if (mEditor != null) {
			// commit writes synchronously; the next putDB starts a new editor.
			mEditor.commit();
			mEditor = null;
		}
	}

	private static SharedPreferences.Editor editor() {
		// One editor is shared by every put until saveDB.
		if (mEditor == null) {
			mEditor = mPreferences.edit();
		}
		return mEditor;
	}
}
