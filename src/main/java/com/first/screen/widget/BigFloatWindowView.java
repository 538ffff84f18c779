/*
 * Floating panel that shows a main content view with lock-screen, home and two favorite buttons,
 * and can swap that content for shortcut sub-panels. Clicks either launch activities (the lock
 * activity, the home screen) or swap the main content for one of the two shortcut panels and back
 * again. The back key, a tap on the root container, the home button and smoothDismiss all start
 * mOutAnim on the root. onAnimationEnd then hides the view and posts mRemoveSelf, which calls
 * FloatWindowManager.removeBigWindow. Long-pressing a favorite button opens a system settings
 * screen instead.
 */
package com.first.screen.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.first.screen.activity.LockActivity;
import com.first.screen.util.FloatWindowManager;
import com.first.screen.util.LogUtil;
import com.nortatec.screenlock.HotAirBalloonHD.R;

public class BigFloatWindowView extends FrameLayout implements View.OnClickListener, View.OnLongClickListener, Animation.AnimationListener {

    private static final String TAG = BigFloatWindowView.class.getSimpleName();

    /**
     * Static, so other code can read them without an instance; each new instance overwrites them
     * with the main content's layout width and height, which are pixel sizes only when the layout
     * fixes them, otherwise the negative MATCH_PARENT or WRAP_CONTENT constants.
     */
    public static int viewWidth;
    public static int viewHeight;
 
    private Context mContext = null;

    private ImageView mView_FavoriteSetting = null;
    private ImageView mView_LockScreen = null;
    private ImageView mView_FavoriteApp = null;
    private ImageView mView_Home = null;

    private ViewGroup mView_Root = null;

    private View mView_FavoriteAppView = null;
    private View mView_FavoriteSettingView = null;
    private View mView_MainView = null;
    

    /**
     * Shared by both shortcut panels when they are added to the root: they wrap their content and
     * are centered in the container.
     */
    private FrameLayout.LayoutParams mLayoutParams = null;


    private Animation mOutAnim = null;

    /**
     * Bound to the main looper, so the removal posted from onAnimationEnd runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private Runnable mRemoveSelf = new Runnable() {

        @Override
        public void run() {
            FloatWindowManager.removeBigWindow(mContext);
        }
    };

    public BigFloatWindowView(Context context) {
        super(context);
        mContext = context;
        // Focus lets this view receive key events, which onKeyDown needs in order to catch the
        // back key.
        setFocusable(true);
        setFocusableInTouchMode(true);

        mLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

        inflate(context, R.layout.float_window_big_main, this);

        mView_Root = (ViewGroup) findViewById(R.id.big_window_main_container);

        
        mView_FavoriteSetting = (ImageView) findViewById(R.id.float_main_favorite_setting);

        // Both shortcut panels are built once here but stay detached until a favorite button is
        // clicked; their back buttons are wired below so each panel can be taken down again.
        mView_FavoriteSettingView = new ShortcutSettingView(getContext());

        mView_FavoriteAppView = new ShortcutAppView(getContext());

        
        mView_FavoriteApp = (ImageView) findViewById(R.id.float_main_favorite_app);
        mView_LockScreen = (ImageView) findViewById(R.id.float_main_lock_screen);
        mView_Home = (ImageView) findViewById(R.id.float_main_home);

        mView_MainView = findViewById(R.id.big_window_main_content);

        viewWidth = mView_MainView.getLayoutParams().width;
        viewHeight = mView_MainView.getLayoutParams().height;

        // A tap on the container that no child consumes dismisses the panel through the out
        // animation.
        mView_Root.setOnClickListener(this);

        mView_FavoriteSetting.setOnClickListener(this);
        mView_FavoriteApp.setOnClickListener(this);
        mView_FavoriteSettingView.findViewById(R.id.shortcut_setting_back).setOnClickListener(this);
        mView_FavoriteAppView.findViewById(R.id.shortcut_app_back).setOnClickListener(this);

        mView_Home.setOnClickListener(this);
        mView_LockScreen.setOnClickListener(this);


        // These long clicks return true, so the matching short click does not also fire.
        mView_FavoriteApp.setOnLongClickListener(this);
        mView_FavoriteSetting.setOnLongClickListener(this);

        
        // Plays as the children are first laid out, giving the entrance effect; the exit is the
        // separate mOutAnim.
        setLayoutAnimation(AnimationUtils.loadLayoutAnimation(getContext(),
                R.anim.layoutanim_float_window_transition_in));

        mOutAnim = AnimationUtils.loadAnimation(getContext(),
                R.anim.translate_out_to_bottom);
        mOutAnim.setAnimationListener(this);

    }

    @Override
    protected void onAttachedToWindow() {
        LogUtil.i(TAG, "onAttachedToWindow");
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        LogUtil.i(TAG, "onDetachedFromWindow");
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                
                // Consumes back instead of passing it on; the actual removal waits for mOutAnim to
                // finish in onAnimationEnd.
                mView_Root.startAnimation(mOutAnim);
                return true;

            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onLongClick(View v) {

        switch (v.getId()) {
            case R.id.float_main_favorite_setting:
                getContext().startActivity(new Intent(Settings.ACTION_SETTINGS)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
                
            case R.id.float_main_favorite_app:
                getContext().startActivity(new Intent(Settings.ACTION_APPLICATION_SETTINGS)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;

            default:
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.big_window_main_container:
                mView_Root.startAnimation(mOutAnim);
                break;
            case R.id.float_main_lock_screen:
                getContext().startActivity(new Intent(getContext(), LockActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            case R.id.float_main_favorite_setting:
                // Hides the main content and shows a shortcut panel in its place; the panel's back
                // button reverses both steps in the shortcut_setting_back and shortcut_app_back
                // cases.
                mView_MainView.setVisibility(View.GONE);
                mView_Root.addView(mView_FavoriteSettingView, mLayoutParams);
                break;
            case R.id.float_main_favorite_app:
                mView_MainView.setVisibility(View.GONE);
                mView_Root.addView(mView_FavoriteAppView, mLayoutParams);
                break;
            case R.id.float_main_home:
                getContext()
                        .startActivity(
                                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                // Home is launched first, then the panel animates out and removes itself, so it
                // does not stay over the home screen.
                mView_Root.startAnimation(mOutAnim);

                break;
                
            case R.id.shortcut_setting_back:
                mView_Root.removeView(mView_FavoriteSettingView);
                mView_MainView.setVisibility(View.VISIBLE);
                break;
                
            case R.id.shortcut_app_back:
                mView_Root.removeView(mView_FavoriteAppView);
                mView_MainView.setVisibility(View.VISIBLE);
                break;
                
            default:
                break;
        }

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Only the exit animation leads to removal.
        if (animation == mOutAnim) {
            // Hide now, then remove the window once the animation has finished
            setVisibility(View.INVISIBLE);
            // Posting, even with 10 ms, makes the removal run after this callback has returned
            // rather than inside animation dispatch.
            mHandler.postDelayed(mRemoveSelf, 10l);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Lets outside code close the panel by the same path as the back key: animation first, removal
     * when it ends.
     */
    public void smoothDismiss(){
        mView_Root.startAnimation(mOutAnim);
    }
    
}
