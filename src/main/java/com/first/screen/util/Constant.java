/*
 * Shared string keys, broadcast actions, Handler message codes, folder names and preference keys
 * used across the app. It also holds the public downloads directory path, which is resolved once
 * when the class initialises.
 */
package com.first.screen.util;

import android.annotation.SuppressLint;
import android.os.Environment;

import java.io.File;

public class Constant {

	public static final String ACTION_GO_TO_PASSWORD_PAGE = "com.first.screen.ACTION_GO_TO_PASSWORD_PAGE";
	public static final String ACTION_CLOSE_SCREEN_LOCK = "com.first.screen.ACTION_CLOSE_SCREEN_LOCK";
	
	public static final String EXTRA_KEY_ADD_SHORTCUT_OF_APP = "extra_key_add_shortcut_of_app";
	public static final String EXTRA_KEY_ARGUMENTS_FOR_SCREEN_CLOSED = "extra_key_arguments_for_screen_closed";
	public static final String KEY_FLAG_ACTION_AFTER_CLOSE_SCREEN = "key_flag_action_after_close_screen";
	
	public static final int FLAG_ACTION_GO_TO_SETTING = 1;
	public static final int FLAG_ACTION_GO_TO_GOOGLE_PLAY = 2;
	
	//移动网络状态变化
	public static final String ACTION_MOBILE_NETWORK_STATE_CHANGE = "com.first.screen.ACTION_MOBILE_NETWORK_STATE_CHANGE";
	public static final String EXTRA_KEY_MOBILE_NETWORK_ENABLE = "extra_key_mobile_network_enable";
	
	// 通知
	public static final int NOTIFICATION_ID_DRAGBALL = 0x01;

	/**
	 * GeneralReceiver puts 1 under this key when it launches MainActivity after boot.
	 */
	public final static String KEY_FLAG = "key_flag";

	public static final String KEY_REQUEST_WEB_URL = "key_request_web_url";
	public static final String KEY_DOWNLOAD_URL = "key_download_url";
	public static final String KEY_SAVE_PATH = "key_save_path";
	
	//广播
	public final static int FLAG_SCREEN_BROADCAST = 1;
	public final static String ACTION_START_WEB_BROWSER = "com.first.screen.ACTION_START_WEB_BROWSER";
	public final static String EXTRA_KEY_WEB_BROWSE_ARGUMENTS = "extra_key_web_browse_arguments";
	/**
	 * Two prefixes for building a store link from a package id: one uses the market scheme and the
	 * other the web page form.
	 */
	public final static String PREFIX_GOOGLE_MARKET1 = "market://details?id=";
	public final static String PREFIX_GOOGLE_MARKET2 = "https://play.google.com/store/apps/details?id=";
	
	/**
	 * Evaluated once during class initialisation. The trailing separator lets callers append a
	 * file name directly.
	 */
	@SuppressLint("NewApi")
	public static final String DOWNLOAD_FILE_SAVE_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator;
	
	/** 文件夹-壁纸 */
	public static final String WALLPAPER_FOLDER = "wallpaper";
	
	/**
	 * Holds the same value as WALLPAPER_FOLDER, so either name yields the same folder.
	 */
	public static final String FOLDER_WALLPAPER = "wallpaper";
	public static final String FOLDER_APP = "app";
	public static final String SUFFIX_APK = ".apk";
	
	/**
	 * Message codes 1 through 9 are all distinct, so one Handler can switch on them.
	 */
	public static final int MSG_EXIT = 1;//退出
	public static final int MSG_ON_DOWNLOAD_START = 2;//下载开始
	public static final int MSG_ON_DOWNLOADING = 3;//下载中
	public static final int MSG_ON_DOWNLOAD_FINISH = 4;//下载结束
	public static final int MSG_ON_DOWNLOAD_PAUSE = 5;//下载暂停
	public static final int MSG_ON_DOWNLOAD_CANCEL = 6;//下载中断
	public static final int MSG_ON_DOWNLOAD_ERROR = 7;//下载异常
	public static final int MSG_CHANGE_SCREEN_WALLPAPER = 8;//改变壁纸
	public static final int MSG_UPDATE_DOWNLOAD_PROGRESS = 9;//下载进度更新
	
	
	public static final String PREF_KEY_WALLPAPER_CURRENT = "pref_key_wallpaper_current";
	/**
	 * SystemCaculatorRetrieveAsyncTask writes the found calculator package name here, or removes
	 * the key when none is found.
	 */
	public static final String PREF_KEY_SYSTEM_CACULATOR = "pref_key_system_caculator";
	public static final String PREF_KEY_NERVER_USE_BEFORE = "pref_key_nerver_use_before";
	public static final String PREF_KEY_APP_LIST = "pref_key_app_list";
	public static final String PREF_KEY_APP_LIST_VERSION = "pref_key_app_list_version";
	
	public static final String SHARED_PREFERENCE_SHORTCUT_APPS = "shared_preference_shortcut_apps";
	
	/** 是否屏蔽网络图片 */
	public static final String PREF_KEY_BLOCK_NETWORK_IMAGE = "pref_key_block_network_image";
	
	/** 图片地址版本号 */
	public static final String PREF_KEY_IMAGE_URLS_VERSION = "pref_key_image_urls_version";
}
