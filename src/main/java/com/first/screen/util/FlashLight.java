/*
 * Switches the camera flash on and off as a torch, with mIsWork recording whether the light is
 * meant to be on. On most devices turnOn opens the camera and sets torch mode directly. On Samsung
 * devices it adds a 1x1 system overlay SurfaceView instead, and the surface callbacks then open
 * the camera, attach the preview, set torch mode and start the preview. turnOff undoes either
 * path, releases the camera and broadcasts the new state.
 */
package com.first.screen.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Build;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import java.io.IOException;

public class FlashLight implements SurfaceHolder.Callback {
	private static final String TAG = FlashLight.class.getSimpleName();
	
	/**
	 * Both action names are built from this class's fully qualified name.
	 */
	public static final String ACTION_FLASHLIHGT_ON = FlashLight.class.getName() + ".ACTION_FLASHLIHGT_ON";
	public static final String ACTION_FLASHLIHGT_OFF = FlashLight.class.getName() + ".ACTION_FLASHLIHGT_OFF";
	
	private boolean mIsWork = false;
	private Camera mCamera = null;
	
	private Context mContext = null;
	private SurfaceView mPreview = null;
	private WindowManager mWM = null;
	private WindowManager.LayoutParams mLayoutParams = null;
	
	public FlashLight(Context context) {
	    mContext = context;
	    initSurfaceViewForFlashLight();
	}
	
	private void initSurfaceViewForFlashLight() {
		mPreview = new SurfaceView(mContext);  
		// The view is sized 1x1 pixel so the preview takes up almost no screen space.
		mPreview.setLayoutParams(new ViewGroup.LayoutParams(1, 1));  
		mPreview.setVisibility(View.VISIBLE);  
		mPreview.getHolder().addCallback(this);
		mPreview.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		// 1x1的悬浮窗口，用于承载相机预览
		mLayoutParams = new WindowManager.LayoutParams() ; 
		// The overlay is added through WindowManager as a system alert window. FLAG_NOT_FOCUSABLE
		// and FLAG_NOT_TOUCH_MODAL stop it from taking key focus or touches meant for windows
		// outside it.
		mLayoutParams.type = LayoutParams.TYPE_SYSTEM_ALERT ; 
		mLayoutParams.format = PixelFormat.TRANSLUCENT; 
		mLayoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL; 
		mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP ; 
		mLayoutParams.width = 1 ; 
		mLayoutParams.height = 1; 
		mLayoutParams.x = 1 ; 
		mLayoutParams.y = 1 ; 
		mWM = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE); 
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		LogUtil.i(TAG, "surfaceCreated");
		// A camera that is already open is reused; otherwise Camera.open() opens the default
		// back-facing camera.
		if (mCamera == null) {
			mCamera = Camera.open();
		}
		try {
			// PUSH方式
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS); 
			mCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
			// If attaching the preview fails, the camera is released and torch mode is never set.
			if (mCamera != null) {
				mCamera.release();
				mCamera = null;
			}
			return;
		}
		// Torch mode is applied before startPreview.
		Camera.Parameters params = mCamera.getParameters();
		params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		mCamera.setParameters(params);
		
		mCamera.startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		LogUtil.i(TAG, "surfaceChanged");
		try {
			// PUSH方式
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS); 
			// Re-attaches the same holder after a size or format change.
			mCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
			if (mCamera != null) {
				mCamera.release();
				mCamera = null;
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The camera is not released here; turnOff does that.
		LogUtil.i(TAG, "surfaceDestroyed");
	}

	public boolean isWorking() {
		return mIsWork;
	}

	public void toggle() {
		if(mIsWork) {
			turnOff();
		} else {
			turnOn();
		}
	}

	/**
	 * 打开闪光灯
	 */
	public void turnOn() {
		// Calls made while the light is already on do nothing.
		if (!mIsWork) {
			// 判断设备是否支持闪光灯功能
			if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
				LogUtil.i(TAG,"\u00fb\ufffd\ufffd\ufffd\u04b5\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
				return;
			}
			// Set before opening the camera, and cleared again if that throws.
			mIsWork = true;
			try {
				if(Build.MANUFACTURER.equalsIgnoreCase("Samsung")) {
					LogUtil.d(TAG, "Samsung\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
					// This only adds the overlay; the camera is opened later in surfaceCreated,
					// once the surface exists.
					mWM.addView(mPreview, mLayoutParams); 
				} else {
					mCamera = Camera.open();
					Camera.Parameters params = mCamera.getParameters();
					params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					mCamera.setParameters(params);
				}
				// The broadcast is sent only when nothing threw. On failure mIsWork goes back to
				// false and nothing is broadcast.
				mContext.sendBroadcast(new Intent(ACTION_FLASHLIHGT_ON));
			} catch (Exception e) {
				e.printStackTrace();
				mIsWork = false;
			}
		}
	}

	/**
	 * 关闭闪光灯
	 */
	public void turnOff() {
		if (mIsWork) {
			// 判断设备是否支持闪光灯功能
			if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
				LogUtil.i(TAG,"\u00fb\ufffd\ufffd\ufffd\u04b5\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
				return;
			}
			// Cleared before the camera work, so it stays false even if a later step throws.
			mIsWork = false;
			try {
				if(Build.MANUFACTURER.equalsIgnoreCase("Samsung")) {
					// On Samsung devices the overlay is removed and the preview stopped first.
					// Both paths then switch the flash off and release the camera.
					mWM.removeView(mPreview);
					mCamera.stopPreview();
				}
				Camera.Parameters params = mCamera.getParameters();
				params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				mCamera.setParameters(params);
				mCamera.release();
				mCamera = null;
				// OFF is broadcast only when every earlier step succeeded.
				mContext.sendBroadcast(new Intent(ACTION_FLASHLIHGT_OFF));
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
