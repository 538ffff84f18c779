/*
 * Singleton that routes ad requests to four fixed network providers and to cross-promotion
 * screens. init wires each provider's finish callback so the provider joins loadedProviders, and
 * also readyProviders when it can show from a service. showPlacement and showAdByName resolve a
 * mode string to a provider or a cross screen, while showInService picks a random ready provider.
 * The shows run inside Runnables handed to RiseSdk.post. currentProvider records the last provider
 * asked to show, so findBackupProvider can offer a different loaded one when that provider has
 * nothing to show.
 */
package com.landavo.ads;

import android.content.Context;

import com.landavo.AnalyticsTracker;
import com.landavo.LandaVoUtil;
import com.risesdk.interfaces.IAdHandler;
import com.risesdk.interfaces.IFinishHandler;
import com.risesdk.main.RiseSdk;
import com.risesdk.utils.CommonUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public final class AdController {
    /**
     * Only its length sizes providers. init assigns the same four names in the same order, and
     * findBackupProvider scans in that order, so earlier slots win as backup.
     */
    private static final String[] providerNames = new String[] {"admob", "facebook", "facebooknative", "unity"};
    private static final AdProvider[] providers = new AdProvider[providerNames.length];
    /**
     * Appended from provider finish callbacks in the order they finish. findProvider falls back to
     * its first entry.
     */
    private final static ArrayList<AdProvider> loadedProviders = new ArrayList<>();
    /**
     * The loaded providers that report canShowInService; nextProvider draws from this list.
     */
    private final static ArrayList<AdProvider> readyProviders = new ArrayList<>();
    private Context appContext;
    /**
     * Static, so the no-repeat rule in nextProvider spans every call.
     */
    private static AdProvider lastProvider = null;

    /**
     * Runs only once: after appContext is set, later calls return false. On the first call
     * onDestroy does nothing, because no provider has finished loading. Each provider's init
     * receives the caller's context, not the application context.
     */
    public boolean init(Context context) {
        if (this.appContext == null && context != null) {
            onDestroy();
            this.appContext = context.getApplicationContext();
            providers[0] = AdMobAdProvider.getInstance().setName("admob");
            providers[1] = FacebookAdProvider.getInstance().setName("facebook");
            providers[2] = FacebookNativeAdProvider.getInstance().setName("facebooknative");
            providers[3] = UnityAdProvider.getInstance().setName("unity");
            for (final AdProvider provider : providers) {
                // Appends each time it is invoked, so a provider that finishes twice is listed
                // twice.
                provider.setFinishHandler(new IFinishHandler() {

                    @Override
                    public void onFinish(Context context, String arg1) {
                        loadedProviders.add(provider);
                        if (provider.canShowInService()) {
                            readyProviders.add(provider);
                        }
                    }
                });
                provider.init(context);
            }
            onStart();
            return true;
        }
        return false;
    }

    /**
     * Returns the loaded provider with this name, otherwise the first loaded provider. An
     * unmatched name such as admobnative or solo therefore still shows some network. Returns null
     * only when nothing has loaded.
     */
    private AdProvider findProvider(String name) {
        int providersCount = loadedProviders.size();
        if (providersCount > 0) {
            for (int i = 0; i < providersCount; i ++) {
                AdProvider provider = loadedProviders.get(i);
                if (provider.getName().equals(name)) {
                    return provider;
                }
            }
            return loadedProviders.get(0);
        } else {
            return null;
        }
    }

    /**
     * With two or more ready providers it draws again until the pick differs from the previous
     * one; for example, ready [admob, unity] after admob always yields unity. With one ready
     * provider it repeats that provider. With none it returns null and also resets lastProvider.
     */
    private AdProvider nextProvider() {
        int count = readyProviders.size();
        AdProvider provider = null;
        if (count > 1) {
            // pick a provider other than the one shown last time
            do {
                provider = readyProviders.get((int) (Math.random() * count));
            } while (lastProvider == provider);
        } else if (count > 0) {
            provider = readyProviders.get(0);
        }
        lastProvider = provider;
        return lastProvider;
    }

    private AdProvider currentProvider;
    /**
     * Returns the first provider in slot order that has an ad loaded and is not currentProvider,
     * or null.
     */
    private AdProvider findBackupProvider() {
        if (providers.length > 1) {
            for (final AdProvider provider : providers) {
                if (provider != currentProvider && provider.isLoaded()) {
                    return provider;
                }
            }
        }
        return null;
    }

    /**
     * Fallback used when a provider has nothing to show, for example from AdMobAdProvider.showAd.
     * It shows another loaded network if there is one, otherwise the cross-promotion screen.
     */
    public void showInterstitial(final IAdHandler handler) {
        if (hasLoadedProviders()) {
            AdProvider backupProvider = findBackupProvider();
            if (backupProvider != null) {
                LandaVoUtil.log("switch interstitial to " + backupProvider.getName());
                showAdByName(backupProvider.getName(), handler);
                return;
            }
        }
        CrossAdManager.getInstance().showCross(handler);
    }

    /**
     * Looks up the config JSON for mode and opens its url. Returns false when either the JSON or
     * the url is missing.
     */
    public boolean openConfigUrl(String mode) {
        JSONObject obj = LandaVoUtil.getJson(mode, null);
        if (obj != null) {
            String url = obj.optString("url", null);
            if (url != null) {
                CommonUtil.GoToUrl(url);
                return true;
            }
        }
        return false;
    }

    public void showInService(final IAdHandler handler) {
        RiseSdk.post(new Runnable() {

            @Override
            public void run() {
                IAdHandler subHandler = new IAdHandler() {

                    @Override
                    public void onShow(Object... objs) {
                        if (handler != null) handler.onShow(objs);
                    }

                    @Override
                    public void onHide(Object... objs) {
                        if (handler != null) handler.onHide(objs);
                    }

                    @Override
                    public void onFailed(Object... objs) {
                        if (handler != null) handler.onFailed(objs);
                        // After the caller is notified, a failed service ad triggers an AdMob ad
                        // with no handler, so that ad's callbacks only produce analytics events.
                        showAdByName("admob", null);
                    }

                    @Override
                    public void onClick(Object... objs) {
                        if (handler != null) handler.onClick(objs);
                    }

                    @Override
                    public void onLoaded(Object... objs) {
                        if (handler != null) handler.onLoaded(objs);
                    }
                };

                // If no provider is ready, nothing is shown and the handler gets no callback.
                AdProvider backupProvider = nextProvider();
                if (backupProvider != null) {
                    LandaVoUtil.log(backupProvider.getName() + " show in service");
                    backupProvider.showAd(subHandler);
                }
            }
        });
    }

    /**
     * The mode comes from config for each position, defaulting to admob. The exit position always
     * shows the cross exit screen, whatever the mode. Exceptions are logged and dropped.
     */
    public void showPlacement(IAdHandler handler, String positionStr) {
        try {
            String mode = LandaVoUtil.getAdMode(positionStr, "admob");
            LandaVoUtil.log("show interstitial [" + positionStr + "]: mode = " + mode);
            if (positionStr.equals("exit")) {
                CrossAdManager.getInstance().showExit(handler);
                AnalyticsTracker.getInstance().sendEvent("exit", "cross", 0L);
            } else {
                showAdWithPosition(positionStr, mode, handler);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showAdByName(String mode, IAdHandler handler) {
        showAdWithPosition(null, mode, handler);
    }

    public void showAdWithPosition(final String position, final String mode, final IAdHandler handler) {
        RiseSdk.post(new Runnable() {

            @Override
            public void run() {
                try {
                    AdProvider pr = null;
                    // A null mode makes this string switch throw NullPointerException. The catch
                    // below logs it, so nothing is shown.
                    switch (mode) {
                        case "no":
                            LandaVoUtil.log(mode + " ad disabled!");
                            return;
                        case "cross":
                            CrossAdManager.getInstance().showCross(handler);
                            return;
                        case "msgbox":
                            CrossAdManager.getInstance().showMessageBox(handler);
                            return;
                        case "list":
                            AnalyticsTracker.getInstance().showList(false);
                            return;
                        case "listad":
                            AnalyticsTracker.getInstance().showList(true);
                            return;
                        // Named network modes use findProvider, which may substitute the first
                        // loaded provider. Any other string goes to findBackupProvider.
                        case "admob":
                        case "facebook":
                        case "facebooknative":
                        case "admobnative":
                        case "unity":
                        case "solo":
                            pr = findProvider(mode);
                            break;
                        default:
                            pr = findBackupProvider();
                            break;
                    }
                    if (pr != null) {
                        // Recorded before showing, so if this provider falls back through
                        // showInterstitial, findBackupProvider skips it.
                        currentProvider = pr;
                        currentProvider.showAd(new ProviderHandler(pr.getName(), handler));
                        AnalyticsTracker.getInstance().sendDetailedEvent("ad", pr.getName(), "start_show", 0L);
                        if (position != null) AnalyticsTracker.getInstance().sendDetailedEvent("ad_pos", position, pr.getName(), 0L);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Forwards each callback to the caller's handler when there is one, then logs an ad event
     * tagged with the provider name.
     */
    class ProviderHandler implements IAdHandler {

        public ProviderHandler(String providerName, IAdHandler handler) {
            this.providerName = providerName;
            this.handler = handler;
        }

        private String providerName;
        private IAdHandler handler;

        @Override
        public void onShow(Object... args) {
            if (handler != null) handler.onShow(args);
            AnalyticsTracker.getInstance().sendDetailedEvent("ad", providerName, "show", 0L);
        }

        @Override
        public void onHide(Object... args) {
            if (handler != null) handler.onHide(args);
            AnalyticsTracker.getInstance().sendDetailedEvent("ad", providerName, "hide", 0L);
        }

        @Override
        public void onFailed(Object... args) {
            if (handler != null) handler.onFailed(args);
            AnalyticsTracker.getInstance().sendDetailedEvent("ad", providerName, "fail", 0L);
        }

        @Override
        public void onClick(Object... args) {
            if (handler != null) handler.onClick(args);
            AnalyticsTracker.getInstance().sendDetailedEvent("ad", providerName, "click", 0L);
        }

        @Override
        public void onLoaded(Object... args) {
            if (handler != null) handler.onLoaded(args);
            AnalyticsTracker.getInstance().sendDetailedEvent("ad", providerName, "loaded", 0L);
        }
    }

    /**
     * True once any provider's finish callback has run. The lifecycle methods below do nothing
     * before that.
     */
    public boolean hasLoadedProviders() {
        return loadedProviders.size() > 0;
    }

    /**
     * Like the other lifecycle forwards, it skips empty slots and providers that report themselves
     * disabled.
     */
    public void onStart() {
        if (hasLoadedProviders()) {
            LandaVoUtil.log("Interstitial onStart");
            for (AdProvider provider : providers) {
                if (provider != null && provider.isEnabled()) {
                    provider.onStart();
                }
            }
        }
    }

    public void onPause() {
        if (hasLoadedProviders()) {
            LandaVoUtil.log("Interstitial onPause");
            for (AdProvider provider : providers) {
                if (provider != null && provider.isEnabled()) {
                    provider.onPause();
                }
            }
        }
    }

    public void onResume(Context context) {
        if (hasLoadedProviders()) {
            LandaVoUtil.log("Interstitial onResume");
            for (AdProvider provider : providers) {
                if (provider != null && provider.isEnabled()) {
                    provider.onResume(context);
                }
            }
        }
    }

    public void onStop() {
        if (hasLoadedProviders()) {
            LandaVoUtil.log("Interstitial onStop");
            for (AdProvider provider : providers) {
                if (provider != null && provider.isEnabled()) {
                    provider.onStop();
                }
            }
        }
    }

    public void onAppCreate() {
    }

    public void onDestroy() {
        if (hasLoadedProviders()) {
            for (AdProvider provider : providers) {
                if (provider != null && provider.isEnabled()) {
                    provider.onDestroy();
                }
            }
        }
    }

    private AdController() {}

    private static final AdController INSTANCE = new AdController();
    public static AdController getInstance() {
        return INSTANCE;
    }
}
