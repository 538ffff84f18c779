/*
 * AdMob interstitial provider. It loads one InterstitialAd for the unit id from config, shows it
 * on request and immediately requests the next one. When no ad is ready it hands off to
 * AdController.showInterstitial. InterstitialListener translates AdMob callbacks into the caller's
 * IAdHandler.
 */
package com.landavo.ads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.landavo.LandaVoUtil;
import com.risesdk.interfaces.IAdHandler;

class AdMobAdProvider extends AdProvider {

    private AdMobAdProvider() {}

    /**
     * Static, and empty until init reads it from config.
     */
    private static String adUnitId = "";
    private InterstitialAd interstitialAd;

    /**
     * A missing or one-character id still returns true, but the provider stays unloaded and
     * finishInit is skipped. Only an exception sets enabled to false and returns false.
     */
    @Override
    public boolean init(Context context) {
        if (super.init(context)) {
            try {
                this.appContext = context.getApplicationContext();
                adUnitId = LandaVoUtil.getString("admob_interstitial_id", "");
                if (adUnitId.length() > 1) {
                    loadAd(null);
                    enabled = true;
                    available = true;
                    finishInit();
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            enabled = false;
        }
        return false;
    }

    /**
     * Creates the ad lazily and replaces its listener only when a handler is given. It skips the
     * request while one is loading, so repeated calls do not stack loads.
     */
    @Override
    protected void loadAd(IAdHandler handler) {
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(appContext);
            interstitialAd.setAdUnitId(adUnitId);
        }
        if (handler != null) interstitialAd.setAdListener(new InterstitialListener(handler));
        if (!interstitialAd.isLoading()) {
            AdRequest.Builder builder = new AdRequest.Builder();
            interstitialAd.loadAd(builder.build());
        }
    }

    /**
     * A shown ad is dropped, and the following loadAd builds a fresh instance that carries this
     * handler. Callbacks for the ad just shown therefore go to the listener attached earlier. A
     * new load is requested whether or not anything showed.
     */
    private boolean showLoadedAd(IAdHandler handler) {
        boolean didShow = false;
        if (interstitialAd != null) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
                interstitialAd = null;
                didShow = true;
            }
        }
        loadAd(handler);
        return didShow;
    }

    @Override
    public void showAd(IAdHandler handler) {
        super.showAd(handler);
        if (!showLoadedAd(handler)) {
            AdController.getInstance().showInterstitial(handler);
        }
    }

    @Override
    public boolean isLoaded() {
        // False before the first load and right after a show, until a new ad arrives.
        return interstitialAd == null ? false : interstitialAd.isLoaded();
    }

    class InterstitialListener extends AdListener {

        public InterstitialListener(IAdHandler handler) {
            this.handler = handler;
        }

        private IAdHandler handler = null;

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            if (handler != null) {
                handler.onHide();
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            if (handler != null) {
                handler.onFailed(errorCode);
            }
            // Clearing the handler drops any later callbacks from this listener, so a failed load
            // reports only once.
            handler = null;
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            if (handler != null) {
                handler.onLoaded();
            }
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            if (handler != null) {
                handler.onShow();
            }
        }
    }

    private static final AdMobAdProvider INSTANCE = new AdMobAdProvider();
    public static AdMobAdProvider getInstance() {
        return INSTANCE;
    }
}
