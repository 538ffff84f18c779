/*
 * Tracks this app's audio focus in one of three states and forwards platform focus changes to a
 * MusicFocusable callback. Callers use tryToGetAudioFocus and giveUpAudioFocus, which reach
 * AudioManager only when the tracked state must change. onAudioFocusChange updates the state when
 * the system grants or takes focus. Below API 8 the state starts as Focused and never changes.
 */
package com.first.screen.util;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

/**
 * 音频焦点帮助类
 *
 */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {

   /** 没有焦点，不能播放音频 */
   public static final int NoFocusNoDuck = 0;
   /** 没有焦点，可以降低音量播放音频 */
   public static final int NoFocusCanDuck = 1;
   /** 有焦点 */
   public static final int Focused = 2;
   
   AudioManager mAM;//声音管理器
   MusicFocusable mFocusable;//当前音频窗口
   /**
    * Holds one of NoFocusNoDuck, NoFocusCanDuck or Focused.
    */
   private int mAudioFocus = NoFocusNoDuck;

   public AudioFocusHelper(Context ctx, MusicFocusable focusable) {
       if (Build.VERSION.SDK_INT >= 8) {
           mAM = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
           mFocusable = focusable;
       } else {
           // API 8以下没有音频焦点，直接视为已获得焦点
           mAudioFocus = Focused;
       }
   }

   //是否请求到焦点
   public boolean requestFocus() {
       // Requests long-lived focus for the music stream, and only a GRANTED result counts as
       // success. Call it only on API 8 or later, where mAM is set.
       return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
           mAM.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
   }

   //是否放弃焦点
   public boolean abandonFocus() {
       return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == 
               mAM.abandonAudioFocus(this);
   }
   
   //放弃焦点
   public void giveUpAudioFocus() {
       // The SDK check runs before abandonFocus, so mAM is never touched on older platforms where
       // it stays null.
       if (mAudioFocus == Focused 
               && Build.VERSION.SDK_INT >= 8 && abandonFocus())
           mAudioFocus = NoFocusNoDuck;
   }

   public void tryToGetAudioFocus() {
       // A new request is still made from the NoFocusCanDuck state, since that state is not
       // Focused.
       if (mAudioFocus != Focused
               && Build.VERSION.SDK_INT >= 8 && requestFocus())
           mAudioFocus = Focused;
   }

   @Override
   public void onAudioFocusChange(int focusChange) {//音频焦点改变
       // With no focusable, including on platforms below API 8, changes are ignored and the state
       // is left as it was.
       if (mFocusable != null) {
           switch (focusChange) {
               case AudioManager.AUDIOFOCUS_GAIN:
                   mAudioFocus = Focused;
                   mFocusable.onGainedAudioFocus();
                   break;
               // A ducking loss is reported to the focusable as a plain loss; only getAudioFocus
               // tells it apart.
               case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                   mAudioFocus = NoFocusCanDuck;
                   mFocusable.onLostAudioFocus();
                   break;
               case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                   mAudioFocus = NoFocusNoDuck;
                   mFocusable.onLostAudioFocus();
                   break;
               case AudioManager.AUDIOFOCUS_LOSS:
                   mAudioFocus = NoFocusNoDuck;
                   mFocusable.onLostAudioFocus();
                   break;
           }
       }

   }

   public int getAudioFocus() {
       return mAudioFocus;
   }

   //音频播放接口
   public interface MusicFocusable {
       /**
        * Signals that audio focus was gained.
        */
       void onGainedAudioFocus();

       /**
        * Signals that audio focus was lost.
        */
       void onLostAudioFocus();
   }

}
