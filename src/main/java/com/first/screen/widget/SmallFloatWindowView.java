/*
 * Draggable floating ball in its own window. Touches move the window through WindowManager, and a
 * tap swaps the ball for the big floating window. A press held in place past 600 ms starts
 * ScreenService with a foreground action and removes the ball. Releasing after a drag can animate
 * the ball to the nearest screen edge. onTouchEvent records finger points in screen space,
 * updateViewPosition turns them into mParams offsets, and getProperAnim animates one coordinate
 * while onAnimationUpdate moves the window each frame. setParams must run before the first touch,
 * because every move writes into mParams.
 */
package com.first.screen.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;

import com.first.screen.animation.ObjectAnimator;
import com.first.screen.animation.ValueAnimator;
import com.first.screen.fragment.MainFrameFragment;
import com.first.screen.service.ScreenService;
import com.first.screen.util.FloatWindowManager;
import com.first.screen.util.LogUtil;
import com.nortatec.screenlock.HotAirBalloonHD.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class SmallFloatWindowView extends LinearLayout implements ValueAnimator.AnimatorUpdateListener, SharedPreferences.OnSharedPreferenceChangeListener{
	private static final String TAG = SmallFloatWindowView.class.getSimpleName();
    
    /**
     * Message id for the long-press timer. Its delivery only raises mLongClickPerformed; the
     * long-press work itself waits for a later move event.
     */
    private static final int MSG_LONG_CLICK = 1;
    
	/**
     * 小悬浮窗的宽度
     */
    public static int viewWidth;

    /**
     * 小悬浮窗的高度
     */
    public static int viewHeight;

    /**
     * 系统状态栏的高度
     */
    private static int statusBarHeight;

    /**
     * 手指按下屏幕时的横坐标。
     */
    private float xDownInScreen;

    /**
     * 手指按下屏幕时的纵坐标。
     */
    private float yDownInScreen;
    
    /**
     * 屏幕宽度
     */
    private int screenWidth;
    
    /**
     * 屏幕高度
     */
    private int screenHeight;

    /**
     * 手指移动时的横坐标。
     */
    private float xInScreen;
    
    /**
     * 手指移动时的纵坐标。
     */
    private float yInScreen;

    /**
     * 手指按下时，在view中的x坐标
     */
    private float xInView;
    
    /**
     * 手指按下时，在view中的y坐标
     */
    private float yInView;
    
    /**
     * Null until setParams is called. updateViewPosition writes x and y straight into it and
     * passes it to updateViewLayout.
     */
    private WindowManager.LayoutParams mParams;
    
    private WindowManager mWindowManager;
    
    private SlidingDrawer mSlidingDrawer;
    
    /**
     * Whether releasing after a drag snaps the ball to an edge. It is read from key_attach_to_edge
     * (default true) in the constructor and refreshed by onSharedPreferenceChanged.
     */
    private boolean attachToEdge = true;
    
    private ImageView ball = null;
    
    private Context mContext = null;
    
    /**
     * Set by the handler 600 ms after a press and cleared on each new press. ACTION_MOVE checks it
     * to detect a held press.
     */
    private boolean mLongClickPerformed = false;
    
    private Vibrator mVibrator = null;
    
    public MainFrameFragment mFragment;
    
    private Handler mHandler = new MyHandler(this);
    
    private static class MyHandler extends Handler{
		WeakReference<SmallFloatWindowView> mRef;
		SmallFloatWindowView mView;
    	public MyHandler(SmallFloatWindowView view){
    		mRef = new WeakReference<SmallFloatWindowView>(view);
    		mView = mRef.get();
    	}
    	
    	@Override
    	public void handleMessage(Message msg){
    		switch (msg.what) {
			case MSG_LONG_CLICK:
				mView.mLongClickPerformed = true;
				break;

			default:
				break;
			}
    	}
    }
    
    /**
     * Copies the ball's declared layout size into the static viewWidth and viewHeight, which are
     * shared by all instances. It reads the display size only once, so screenWidth and
     * screenHeight, the snap targets, do not follow later size changes.
     */
    public SmallFloatWindowView(Context context) {
        super(context);
        mContext = context;
        mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater.from(context).inflate(R.layout.float_window_small, this);
        ball = (ImageView)findViewById(R.id.dragball);
        viewWidth = ball.getLayoutParams().width;
        viewHeight = ball.getLayoutParams().height;
        DisplayMetrics dm = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
        attachToEdge = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("key_attach_to_edge", true);
    }

    @Override
    protected void onAttachedToWindow(){
    	super.onAttachedToWindow();
    	// Registered here and removed on detach, so snap setting changes are applied only while
    	// the view is in a window.
    	PreferenceManager.getDefaultSharedPreferences(getContext()).registerOnSharedPreferenceChangeListener(this);
    }
    
    @Override
    protected void onDetachedFromWindow(){
    	super.onDetachedFromWindow();
    	PreferenceManager.getDefaultSharedPreferences(getContext()).unregisterOnSharedPreferenceChangeListener(this);
    }
    /**
     * 设置悬浮窗的参数。
     */
    public void setParams(WindowManager.LayoutParams params) {
        mParams = params;
    }
    
    @SuppressLint("ClickableViewAccessibility")
	@Override
    public boolean onTouchEvent(MotionEvent event) {
    	LogUtil.i(TAG, "onSmallFloatTouchEvent : " + event.toString());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            	// Cleared so that a flag left from an earlier press cannot trigger a long press
            	// now.
            	mLongClickPerformed = false;
                // 手指按下时记录必要数据,纵坐标的值都需要减去状态栏高度
                xInView = event.getX();
                yInView = event.getY();
                xDownInScreen = event.getRawX();
                yDownInScreen = event.getRawY() - getStatusBarHeight();
                // The current point starts equal to the down point, so a release with no move in
                // between counts as a tap.
                xInScreen = event.getRawX();
                yInScreen = event.getRawY() - getStatusBarHeight();
                ball.setImageResource(R.drawable.dragball_pressed);
                // A release removes the pending message, so the 600 ms counts from this press.
                if (!mHandler.hasMessages(MSG_LONG_CLICK)){
                	mHandler.sendEmptyMessageDelayed(MSG_LONG_CLICK, 600);
                }
                break;
           case MotionEvent.ACTION_UP:
        	   mHandler.removeMessages(MSG_LONG_CLICK);
        	   ball.setImageResource(R.drawable.dragball_normal);
        	   // Uses exact float equality. A move that shifted the finger even one pixel turns
        	   // the release into a drag, which snaps when enabled, instead of opening the big
        	   // window.
        	   if(xDownInScreen == xInScreen && yDownInScreen == yInScreen){
        		   openBigWindow();
        	   } else {
	        	   if (attachToEdge){
	        		   ObjectAnimator anim = getProperAnim();
	        		   anim.start();
	        	   }
        	   }
        	   break;
            case MotionEvent.ACTION_MOVE:
            	xInScreen = event.getRawX();
            	yInScreen = event.getRawY() - getStatusBarHeight();
            	updateViewPosition();
            	// A long press needs both the 600 ms flag and a move event at exactly the down
            	// point. A finger held so still that it produces no move events never reaches this
            	// branch.
            	if (mLongClickPerformed 
            			&& xDownInScreen == xInScreen
            			&& yInScreen == yDownInScreen){
            		// 长点击事件这里触发
            		mContext.startService(new Intent(mContext, ScreenService.class).setAction("com.nortatec.screenlock.HotAirBalloonHD.ScreenService.ACTION_STAY_FOREGROUND_FOR_DRAGBALL"));
            		mVibrator.vibrate(60);
            		FloatWindowManager.removeSmallWindow(mContext);
            	}
            	break;
        }
        return super.onTouchEvent(event);
    }
    
    /**
     * Picks the quadrant of the finger, then the nearer of that quadrant's two edges, and animates
     * only that coordinate to 0 or the full screen size. Example on a 1080x1920 screen: a release
     * at (100, 300) is top-left and 100 < 300, so x runs from 100 to 0. A release at (1000, 1700)
     * is bottom-right and 80 < 220, so x runs from 1000 to 1080. Every branch assigns, so the
     * result is never null.
     */
    private ObjectAnimator getProperAnim() {
    	ObjectAnimator edgeAnim = null;
    
    	// 计算：如果左上角，则x,y都是0；如果左下角，则x是0，y是屏幕高度 ... ...
    	if (xInScreen < screenWidth / 2) {
    		// 在左
    		if (yInScreen < screenHeight / 2) {
    			// 左上
    			if (xInScreen < yInScreen) {
    				// 在左
    				edgeAnim = ObjectAnimator.ofFloat(this, "xInScreen", xInScreen, 0);
    			} else {
    				// 在上
    				edgeAnim = ObjectAnimator.ofFloat(this, "yInScreen", yInScreen, 0);
    			}
    		} else {
    			// 左下
    			if (xInScreen < (screenHeight - yInScreen)) {
    				// 在左
    				edgeAnim = ObjectAnimator.ofFloat(this, "xInScreen", xInScreen, 0);
    			} else {
    				// 在下
    				edgeAnim = ObjectAnimator.ofFloat(this, "yInScreen", yInScreen, screenHeight);
    			}
    		}
    	} else {
    		// 在右
    		if (yInScreen < screenHeight / 2) {
    			// 右上
    			if ((screenWidth - xInScreen) < yInScreen) {
    				// 在右
    				edgeAnim = ObjectAnimator.ofFloat(this, "xInScreen", xInScreen, screenWidth);
    			} else {
    				// 在上
    				edgeAnim = ObjectAnimator.ofFloat(this, "yInScreen", yInScreen, 0);
    			}
    		} else {
    			// 右下
    			if ((screenWidth - xInScreen) < (screenHeight - yInScreen)) {
    				// 在右
    				edgeAnim = ObjectAnimator.ofFloat(this, "xInScreen", xInScreen, screenWidth);
    			} else {
    				// 在下
    				edgeAnim = ObjectAnimator.ofFloat(this, "yInScreen", yInScreen, screenHeight);
    			}
    		}
    	}
    	edgeAnim.setDuration(250);
    	// Each animation frame calls onAnimationUpdate, which repositions the window from the
    	// animated field.
    	edgeAnim.addUpdateListener(this);
    	return edgeAnim;
    }
    
    /**
     * Subtracts the press offset inside the view from the finger's screen point to get the
     * window's top-left. After a snap to x = 0, the window x becomes minus xInView, which puts the
     * touched spot on the screen edge.
     */
    private void updateViewPosition() {
    	mParams.x = (int) (xInScreen - xInView);
        mParams.y = (int) (yInScreen - yInView);
        mWindowManager.updateViewLayout(SmallFloatWindowView.this, mParams);
    }

    /**
     * 打开大悬浮窗，同时关闭小悬浮窗。
     */
    private void openBigWindow() {
        FloatWindowManager.createBigWindow(getContext());
        FloatWindowManager.removeSmallWindow(getContext());
    }

    /**
     * 用于获取状态栏的高度。
     *
     * @return 返回状态栏高度的像素值。
     */
    private int getStatusBarHeight() {
        // Zero means the height has not been looked up yet. It is read once by reflection on the
        // internal dimen class and cached in a static shared by all instances. If the lookup
        // throws, it stays 0, is retried on every later call, and y coordinates go uncorrected.
        if (statusBarHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = (Integer) field.get(o);
                statusBarHeight = getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		updateViewPosition();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Turning snapping on also snaps the ball at once, using the last finger point recorded by
		// onTouchEvent.
		if (key.equals("key_attach_to_edge")) {
			attachToEdge = sharedPreferences.getBoolean("key_attach_to_edge", true);
			if (attachToEdge) {
				getProperAnim().start();
			}
		}
	}

	/**
	 * These accessors pair with the xInScreen and yInScreen property names that getProperAnim
	 * animates. The setters only store the value; onAnimationUpdate then moves the window.
	 */
	public float getXInScreen() {
		return xInScreen;
	}

	public void setXInScreen(float xInScreen) {
		this.xInScreen = xInScreen;
	}

	public float getYInScreen() {
		return yInScreen;
	}

	public void setYInScreen(float yInScreen) {
		this.yInScreen = yInScreen;
	}
}
