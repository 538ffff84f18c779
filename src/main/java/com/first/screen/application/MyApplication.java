/*
 * Keeps process-wide state in static fields and initializes libraries when the process starts. The
 * recommended-app list is replaced by setRecommendApps or shrunk by removeRecommendApps. Each
 * change is pushed to every registered listener, which receives the live list itself rather than a
 * copy. A separate list of originals is kept alongside it, and its setter sends no notification.
 * onCreate stores the application as the static context before it starts storage, the image
 * loader, a background lookup task and the SDK.
 */
package com.first.screen.application;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.first.screen.entity.RecommendApp;
import com.first.screen.task.SystemCaculatorRetrieveAsyncTask;
import com.first.screen.util.LogUtil;
import com.first.screen.util.StorageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.risesdk.main.RiseSdk;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 应用的Applicaton
 */
public class MyApplication extends Application {
    
    private static final String TAG = MyApplication.class.getSimpleName();
    
    public static Context APPLICATION_CONTEXT = null;
    
    /**
     * The same list object is returned by getRecommendApps and passed to listeners, so holders see
     * later clears and additions in place.
     */
    private static List<RecommendApp> mRecommendApps = new ArrayList<RecommendApp>();
    
    /**
     * Listeners are held until unregistered. Registering one twice adds two entries, so it is
     * notified twice, and each unregister removes only one entry.
     */
    private static List<OnRecommendAppListener> appListeners = new ArrayList<>();
    
    private static List<RecommendApp> mOriginalRecommendApps = new ArrayList<RecommendApp>();

    public static void registerOnRecommendAppListener(OnRecommendAppListener listener) {
        appListeners.add(listener);
    }

    public static void unregisterOnRecommendAppListener(OnRecommendAppListener listener) {
        appListeners.remove(listener);
    }

    /**
     * Clearing and refilling keeps the same list instance. A null argument leaves the list empty
     * and still notifies.
     */
    public static void setRecommendApps(List<RecommendApp> appList) {
        mRecommendApps.clear();
        if (appList != null)
            mRecommendApps.addAll(appList);
        notifyAppsNewData();
    }

    /**
     * Listeners are notified even when no equal element was found and nothing was removed.
     */
    public static boolean removeRecommendApps(RecommendApp app) {
        boolean removed = mRecommendApps.remove(app);
        notifyAppsNewData();
        return removed;
    }

    /**
     * Listeners must not register or unregister from inside onNewData, because changing the list
     * during this loop makes the ArrayList iterator throw ConcurrentModificationException.
     */
    private static void notifyAppsNewData() {
        for (OnRecommendAppListener listener : appListeners) {
        	LogUtil.d(TAG, "OnRecommendAppListener--->onNewData:" + listener);
            listener.onNewData(mRecommendApps);
        }
    }

    public static List<RecommendApp> getRecommendApps() {
        return mRecommendApps;
    }

    public interface OnRecommendAppListener {
        public void onNewData(List<RecommendApp> appList);
    }
    
    public static List<RecommendApp> getOriginalRecommendApps() {
        return mOriginalRecommendApps;
    }

    /**
     * The array's elements are copied into the kept list, and a null argument just empties it.
     */
    public static void setOriginalRecommendApps(RecommendApp[] appList) {
        mOriginalRecommendApps.clear();
        if (appList != null) {
            mOriginalRecommendApps.addAll(Arrays.asList(appList));
        }
    }
    
    /**
     * 用来处理context的handler列表
     */
    public static HashMap<String, SoftReference<Handler>>  mHandlers = new HashMap<>();
    
    @Override
    public void onCreate() {
        super.onCreate();
        
        LogUtil.closeLogging();
        
        // Assigned before the initializations below, so anything they start that reads this field
        // finds it set.
        APPLICATION_CONTEXT = this;
        
        //初始化数据库
        StorageUtil.initDB(this);
        
        //初始化universal-image-loader
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
        // The loader must be initialized this way before any image is loaded through
        // ImageLoader.getInstance().
        ImageLoader.getInstance().init(config);
        
        //查找系统计算器应用
        new SystemCaculatorRetrieveAsyncTask(this).execute();
        
        RiseSdk.load(this);
		
    }

}
