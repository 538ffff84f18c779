/*
 * Placeholder shown when the recommended-app list is empty. At construction it inflates its layout
 * and reads "pref_key_app_list" from the default SharedPreferences. If that value is missing or
 * empty, the text tells whether to wait for a network or that there is no data.
 */
package com.first.screen.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.first.screen.util.LogUtil;
import com.nortatec.screenlock.HotAirBalloonHD.R;

public class EmptyViewOfRecommendApp extends LinearLayout {
    
    private static final String TAG = EmptyViewOfRecommendApp.class.getSimpleName();
    
    private SharedPreferences mDefaultSP = null;
    
    private ConnectivityManager mConnectivityManager = null;
    
    private TextView mEmptyText = null;

    public EmptyViewOfRecommendApp(Context context) {
        super(context);
        init(context);
    }
    
    public EmptyViewOfRecommendApp(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    private void init(Context context){
        LogUtil.d(TAG, "init()");
        
        inflate(context, R.layout.empty_recommend_apps, this);
        
        mEmptyText = (TextView)findViewById(R.id.empty_text);
        
        mDefaultSP = PreferenceManager.getDefaultSharedPreferences(context);
        
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        
        // Read only once, at construction; later preference or network changes do not update the
        // text.
        String appListJson = mDefaultSP.getString("pref_key_app_list", null);
        
        LogUtil.d(TAG, "appListJson:"+appListJson);
        
        NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo ();
        
        // With a non-empty list the text keeps whatever the layout defines. Otherwise, no active
        // network gives the wait-for-network message, and any active network gives the
        // data-is-empty message.
        if(null == appListJson || appListJson.equals("")){
            if(networkInfo == null){
                LogUtil.d(TAG, getVisibility()+"");
                mEmptyText.setText(R.string.wait_for_network_connect);
            }else{
                LogUtil.d(TAG, getVisibility()+"");
                mEmptyText.setText(R.string.data_is_empty);
            }
        }
        
        
        
    }

}
