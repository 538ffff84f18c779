/*
 * Hosts the lock screen's main content: it starts two frame animations and turns vertical swipes
 * across the whole fragment view into actions. A downward swipe of more than 100 pixels that
 * starts below y = 100 does one of two things. If the drawer is open it broadcasts
 * ACTION_CLOSE_DRAWER; otherwise it asks ScreenService to download a screen wallpaper. An upward
 * swipe of more than 100 pixels broadcasts ACTION_OPEN_DRAWER while the drawer is closed. The
 * static isOpen and mSliding flags are written by MainFrameFragment's drawer listeners, so this
 * class only reads the drawer state. Tapping the slide-down image starts the same wallpaper
 * download.
 */
package com.first.screen.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.first.screen.interpolator.BounceInterpolator;
import com.first.screen.interpolator.EasingType;
import com.first.screen.interpolator.ExpoInterpolator;
import com.first.screen.service.ScreenService;
import com.nortatec.screenlock.HotAirBalloonHD.R;

public class MainFragment extends Fragment implements View.OnClickListener {

    /**
     * Its drawable must be an AnimationDrawable, because onActivityCreated casts it; it is also
     * the click target that triggers the wallpaper download.
     */
    private ImageView mView_SlideDown = null;
    private ImageView mView_SlideToUnlock = null;
    /**
     * Only the start and end points of a gesture are kept: downY is taken on ACTION_DOWN and
     * compared with nowY on ACTION_UP, and the moves in between are ignored.
     */
    private float downY;
    private float nowY;
    public static boolean mSliding = false;
    /**
     * Set to true and false by MainFrameFragment's drawer open and close listeners; the swipe
     * handler uses it to choose which action to send.
     */
    public static boolean isOpen = false;
    public static boolean mLocking = true;
    static final int NORMAL = 0;
    static final int CHANGE = 1;
    /**
     * Read once in onActivityCreated from key_vibrate_feedback, defaulting to true, so a later
     * change to the preference takes effect only when the fragment is created again.
     */
    boolean mEnableVibrate = true;
    private SharedPreferences mDefaultSP = null;
    final BounceInterpolator mBounceInterpolator = new BounceInterpolator(
            EasingType.Type.OUT);
    final ExpoInterpolator mExpoInterpolator = new ExpoInterpolator(
            EasingType.Type.OUT);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.main, container, false);

        return rootview;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mView_SlideToUnlock = (ImageView) view.findViewById(R.id.slide_to_unlock);
        mView_SlideDown = (ImageView) view.findViewById(R.id.slide_down_view);

        // Gives the slide-down image a tap path to the wallpaper download, alongside the swipe
        // gesture.
        mView_SlideDown.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mDefaultSP = PreferenceManager.getDefaultSharedPreferences(getActivity());

        mEnableVibrate = mDefaultSP.getBoolean("key_vibrate_feedback", true);

        // Both casts throw ClassCastException if the layout's image drawables are not frame
        // animations. They run here because onViewCreated has already assigned both image fields.
        AnimationDrawable animationDrawable = (AnimationDrawable)mView_SlideToUnlock.getDrawable();/*动画*/

        AnimationDrawable animationDrawable2 = (AnimationDrawable)mView_SlideDown.getDrawable();/*动画*/

        animationDrawable.start();//开始播放动画
        animationDrawable2.start();//开始动画
        // Declared final so the anonymous touch listener below can capture it for the vibration
        // feedback.
        final Vibrator mVibrator = (Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE);
          /*滑动*/
        getView().setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.e("tga", "刚刚进入touch");

                // Only down and up are handled, so the direction and length come from the two
                // endpoints alone.
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Log.e("tga", "进入touch_down");
                    downY = event.getY();
                    Log.e("tga", "downY is " + downY);
                    break;
                case MotionEvent.ACTION_UP:
                    Log.e("tga", "进入touch_up");
                    nowY = event.getY();
                    Log.e("tag", "nowY is" + nowY);
                    Log.e("tag", "在up时的downY" + downY);
                    Log.e("tag", "nowY - downY" + (nowY - downY));

                  // Downward-swipe test, for example: downY = 150 and nowY = 300 give a difference
                  // of 150, which is over 100, moves downward and starts below 100, so the action
                  // runs. With downY = 50 and the same nowY, the swipe is rejected because it
                  // starts too near the top.
                  if (Math.abs(nowY-downY)>100 && nowY > downY
                          && downY > 100){
                    Log.e("tga", "进入位移计算");

                        if (mEnableVibrate)
                        {
                            Log.e("tga", "进入功能实现");
                            Log.e("tga","application"+isOpen);
                            // Vibrates for 50 milliseconds as touch feedback, before either branch
                            // below runs.
                            mVibrator.vibrate(50);
                        }
                        // An open drawer is closed by broadcast; a closed one leads to the
                        // wallpaper download request instead.
                        if(isOpen) {
                             Log.e("slide close","running");
                             getActivity().sendBroadcast(new Intent().setAction("ACTION_CLOSE_DRAWER"));
                        }else {
                             getActivity().startService(new Intent(getActivity(), ScreenService.class).setAction("com.nortatec.screenlock.HotAirBalloonHD.ScreenService.ACTION_DOWNLOAD_SCREEN_WALLPAPER"));
                        }
                } else if (Math.abs(nowY-downY)>100 && nowY < downY) {
                        // Upward-swipe case, for example downY = 400 and nowY = 250, a difference
                        // of 150. This case has no start-position threshold, and it vibrates even
                        // when the drawer is already open.
                        if (mEnableVibrate)
                        {
                            mVibrator.vibrate(50);
                        }
                        if (!isOpen)
                        {
                             Log.e("slide close","running");
                        	 getActivity().sendBroadcast(new Intent().setAction("ACTION_OPEN_DRAWER"));
                        }
                }

                    break;
                default:
                    break;
                }
                // Returning true on ACTION_DOWN is what keeps the rest of the gesture, including
                // ACTION_UP, coming to this listener.
                return true;
            }
        });
    }
  @Override
  public void onClick(View v) {

    // Sends the same action a downward swipe sends when the drawer is closed, but without
    // vibration and without checking isOpen.
    getActivity().startService(new Intent(getActivity(), ScreenService.class).setAction("com.nortatec.screenlock.HotAirBalloonHD.ScreenService.ACTION_DOWNLOAD_SCREEN_WALLPAPER"));
  }
}
