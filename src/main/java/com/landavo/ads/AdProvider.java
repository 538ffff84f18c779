package com.landavo.ads;

import android.content.Context;

import com.landavo.LandaVoUtil;
import com.risesdk.interfaces.IAdHandler;
import com.risesdk.interfaces.IFinishHandler;

/**
 * Base of the ad providers that AdController chooses among. A provider tells its finish handler
 * once it is ready to show ads.
 */
public abstract class AdProvider {

	protected Context appContext = null;
	protected boolean enabled = false;
	protected boolean available = false;
	private String name = null;
	private IFinishHandler finishHandler = null;

	/**
	 * True only on the first call with a context.
	 */
	public boolean init(Context context) {
		if (appContext == null && context != null) {
			// Only the application context is kept, so a provider never holds an activity.
			appContext = context.getApplicationContext();
			return true;
		}
		return false;
	}

	public AdProvider setName(String name) {
		this.name = name;
		return this;
	}

	public String getName() {
		return name;
	}

	public void setFinishHandler(IFinishHandler handler) {
		finishHandler = handler;
	}

	protected void finishInit() {
		if (finishHandler != null) {
			// Nobody is told if no handler was set before the provider finishes.
			finishHandler.onFinish(appContext, name);
		}
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isLoaded() {
		// The base never reports an ad loaded; providers that load ads override this.
		return false;
	}

	public boolean canShowInService() {
		// available starts false and only subclasses set it.
		return available;
	}

	public void showAd(IAdHandler handler) {
		LandaVoUtil.log(name + " showAd");
	}

	protected abstract void loadAd(IAdHandler handler);

	public void onStart() {
	}

	public void onPause() {
	}

	public void onResume(Context context) {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}
}
