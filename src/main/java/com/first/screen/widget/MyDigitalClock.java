/*
 * Digital clock that redraws every second with a large time line followed by a smaller month, day
 * and weekday line. Attaching to a window starts a self-rescheduling ticker and registers an
 * observer on system settings. Detaching stops the ticker through mTickerStopped and unregisters
 * the observer. The observer only refreshes mFormat, so a 12/24-hour switch shows up on the next
 * tick.
 */
package com.first.screen.widget;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.widget.DigitalClock;

import com.nortatec.screenlock.HotAirBalloonHD.R;

import java.util.Calendar;

public class MyDigitalClock extends DigitalClock{
    Calendar mCalendar;
    /**
     * 12-hour pattern ends in a space plus the two-letter AM/PM marker; the ticker relies on these
     * last three characters.
     */
    private final static String m12 = "h:mm aa";
    private final static String m24 = "k:mm";
    String mFormat;
    private FormatChangeObserver mFormatChangeObserver;
    private Handler mHandler;
    private Runnable mTicker;
    private boolean mTickerStopped = false;
    private Context mContext = null;

    public MyDigitalClock(Context context) {
        super(context);
        initClock(context);
    }
    public MyDigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClock(context);
    }
    private void initClock(Context context) {
        mContext = context;
        // Kept across both constructors and reused on every tick; each tick resets its time with
        // setTimeInMillis.
        if (mCalendar == null) {
            mCalendar = Calendar.getInstance();
        }
        mFormatChangeObserver = new FormatChangeObserver();
        setFormat();
    }
    protected void onAttachedToWindow() {
        // Reset here because a detach sets it true, and the new ticker would stop on its first run
        // otherwise.
        mTickerStopped = false;
        super.onAttachedToWindow();
        // Watched only while attached, so a removed clock is not kept alive by the resolver.
        getContext().getContentResolver().registerContentObserver(
                  Settings.System.CONTENT_URI, true, mFormatChangeObserver);
        setFormat();
        // Created here on the thread doing the attach, normally the UI thread, so ticks run where
        // setText is allowed.
        mHandler = new Handler();
        mTicker = new Runnable() {
            StringBuilder stringbuilder = new StringBuilder();
            public void run() {
                if (mTickerStopped)
                    return;
                mCalendar.setTimeInMillis(System.currentTimeMillis());
                stringbuilder.setLength(0);
                String hourminite = DateFormat.format(mFormat, mCalendar).toString();
                stringbuilder.append(hourminite);
                // Calendar.MONTH counts from zero, hence the +1: March 7 gives "\n3" + month
                // string + "7" + day string, and the weekday string is appended directly after it.
                String mongthday = "\n"+(mCalendar.get(Calendar.MONTH) + 1)+mContext.getString(R.string.month)+mCalendar.get(Calendar.DAY_OF_MONTH)+mContext.getString(R.string.day);
                stringbuilder.append(mongthday);
                String weekday = getDayOfWeekString(mCalendar);
                stringbuilder.append(weekday);
                SpannableString sp = new SpannableString(stringbuilder.toString());
                // The time keeps the full text size; everything after it is drawn at 40 percent,
                // for example 100 px time and 40 px date.
                sp.setSpan(new AbsoluteSizeSpan((int)getTextSize()), 0, hourminite.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sp.setSpan(new AbsoluteSizeSpan((int)(getTextSize()*0.4f)), hourminite.length(), stringbuilder.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if(!get24HourMode()){
                    // Shrinks the last three characters of the 12-hour time to the small size:
                    // "3:05 PM" has length 7, so indexes 4 to 7 cover " PM".
                    sp.setSpan(new AbsoluteSizeSpan((int)(getTextSize()*0.4f)), hourminite.length()-3, hourminite.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                setText(sp);
                invalidate();
                // Schedule the next tick at the start of the next second
                long now = SystemClock.uptimeMillis();
                // Rounds up to the next whole second of uptime: now = 12345 gives 12345 + (1000 -
                // 345) = 13000.
                long next = now + (1000 - now % 1000);
                mHandler.postAtTime(mTicker, next);
            }
        };
        // First run draws at once; each run then posts the next one until mTickerStopped is set.
        mTicker.run();
    }
    private String getDayOfWeekString(Calendar calendar){
        String result = null;
        // Calendar.DAY_OF_WEEK yields values from SUNDAY through SATURDAY, so one of the seven
        // cases always matches and the default leaves null.
        switch(calendar.get(Calendar.DAY_OF_WEEK)){
            case Calendar.MONDAY:
                result = mContext.getString(R.string.monday);
                break;
            case Calendar.TUESDAY:
                result = mContext.getString(R.string.tuesday);
                break;
            case Calendar.WEDNESDAY:
                result = mContext.getString(R.string.wednesday);
                break;
            case Calendar.THURSDAY:
                result = mContext.getString(R.string.thursday);
                break;
            case Calendar.FRIDAY:
                result = mContext.getString(R.string.friday);
                break;
            case Calendar.SATURDAY:
                result = mContext.getString(R.string.saturday);
                break;
            case Calendar.SUNDAY:
                result = mContext.getString(R.string.sunday);
                break;
            default:
                break;
        }
        return result;
    }
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A tick already posted still runs once, sees this flag and returns without rescheduling,
        // which ends the chain.
        mTickerStopped = true;
        getContext().getContentResolver().unregisterContentObserver(mFormatChangeObserver);
    }
    /**
    * Pulls 12/24 mode from system settings
    */
    private boolean get24HourMode() {
        return android.text.format.DateFormat.is24HourFormat(getContext());
    }
    private void setFormat() {
        if (get24HourMode()) {
            mFormat = m24;
        } else {
            mFormat = m12;
        }
    }
    /**
     * Registered on all of Settings.System with descendants, so any system setting change
     * recomputes mFormat, not only the time format.
     */
    private class FormatChangeObserver extends ContentObserver {
        public FormatChangeObserver() {
            // The Handler is built on the constructing thread, so onChange is delivered on that
            // thread's looper.
            super(new Handler());
        }
        @Override
        public void onChange(boolean selfChange) {
            setFormat();
        }
    }
    
}
