/*
 * Start screen that shows a spinner dialog for up to five seconds, paints the default wallpaper
 * behind the layout, starts ScreenService and slides in a button bar. StorageUtil is initialised
 * before the lock-screen flag is read, and the flag is read again in onResume so a change saved in
 * SettingActivity under the same key is picked up. The wallpaper button opens SettingActivity and
 * sets MainFragment.mLocking so that Back there simply closes it. The lock button turns the lock
 * screen on if needed, asks ScreenService to register its screen receiver, opens MainActivity and
 * finishes this screen.
 */
package com.first.screen.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.first.screen.fragment.MainFragment;
import com.first.screen.service.ScreenService;
import com.first.screen.util.StorageUtil;
import com.first.screen.util.WallPaperHelper;
import com.nortatec.screenlock.HotAirBalloonHD.R;
import com.risesdk.main.RiseSdk;

public class StartActivity extends Activity implements View.OnClickListener{

	private LinearLayout galleryLinearLayout;
	private Button btn_screen_lock, btn_set_wallpaper;
	private HorizontalScrollView scrollView;
	private ProgressDialog progressDlg;
	private FrameLayout similar_to_dialog;
	/**
	 * Same action and broadcast names as the constants in SettingActivity.
	 */
	public static final String ENABLE = "enable";
	public static final String LOCKSCREENBROADCAST = "lockscreenbroadcast";
	/**
	 * Cached value of key_lockscreen_enable, defaulting to true when the key is unset.
	 */
	private boolean mEnableEnableLock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RiseSdk.Instance().onCreate(this); // 启动sdk
		// The dialog appears before the layout is set and closes itself after 5000 ms.
		showProgressDlg();

        StorageUtil.initDB(this);

		setContentView(R.layout.wall_main);
		ViewGroup vg = (ViewGroup) findViewById(R.id.bg);
		ImageView bg = new ImageView(this);
		// The wallpaper goes into a new ImageView added to the bg container, so it sits behind the
		// rest of the layout.
		bg.setImageBitmap(WallPaperHelper.getDefaultWallPaper(this));
		vg.addView(bg);
		startService(new Intent(this, ScreenService.class));
		
		scrollView = (HorizontalScrollView) findViewById(R.id.scrollView);
		galleryLinearLayout = (LinearLayout) findViewById(R.id.galleryLinearLayout);
		btn_screen_lock = (Button) findViewById(R.id.btn_screen_lock);
		btn_set_wallpaper = (Button) findViewById(R.id.btn_set_wallpaper);
		similar_to_dialog = (FrameLayout) findViewById(R.id.similar_to_dialog);
		
		//给后面按钮添加点击事件
		btn_screen_lock.setOnClickListener(this);
		btn_set_wallpaper.setOnClickListener(this);
		
		//滑动显示按钮栏
		scrollView.setVisibility(View.GONE);
		scrollView.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.horizontalscrolview_translate);
		scrollView.startAnimation(animation);
		
		mEnableEnableLock = StorageUtil.getDB("key_lockscreen_enable", true);

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume because the flag may have changed while another screen was in
		// front.
		mEnableEnableLock = StorageUtil.getDB("key_lockscreen_enable", true);
		btn_screen_lock.setOnClickListener(this);
		btn_set_wallpaper.setOnClickListener(this);
		RiseSdk.Instance().showBanner("MB", "rect", null); 
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.setClass(this, ScreenService.class);
		intent.setAction(ENABLE);
		// An ad is requested on every click, before the view id is checked.
		RiseSdk.Instance().showAd("pause"); // 跳出广告
		switch (v.getId()) {
		case R.id.btn_set_wallpaper:
			startActivity(new Intent(this, SettingActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			// Makes SettingActivity.onBackPressed just finish instead of reopening MainActivity.
			MainFragment.mLocking=true;
			break;
			
		case R.id.btn_screen_lock: //这里设置成直接可锁屏
			//判断是否开启，如果没开启锁屏就开启
			if (!mEnableEnableLock) {
				MainFragment.mLocking = false;
				StorageUtil.putDB("key_lockscreen_enable", true);
				StorageUtil.saveDB();
				startService(new Intent(this, ScreenService.class).setAction("com.nortatec.screenlock.HotAirBalloonHD.ScreenService.ACTION_REGISTER_SCREEN_RECEIVER"));
				startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			} else {
				startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
			// This screen closes on both lock-button paths once MainActivity has been started.
			finish();
			break;
			
		default:
			break;
		}
	}

	private void showProgressDlg() {

		// Reuses the dialog if one already exists, so repeated calls do not create another.
		if (progressDlg == null){
            progressDlg = new ProgressDialog(this);
        }
		progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDlg.setIndeterminate(true);//设置进度条是否以明显进度显示
		progressDlg.setCancelable(false);//设置是否可以取消
		progressDlg.setMessage("Please wait...");
		progressDlg.show();
		// 5秒后自动关闭进度框
		new Handler().postDelayed(new Runnable(){

			public void run(){
				// Cancels only if the dialog is still on screen, so one already closed elsewhere
				// is left alone.
				if (progressDlg.isShowing()){
					progressDlg.cancel();
				}
			}

		}
		, 5000);
	}


}
