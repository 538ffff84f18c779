package com.first.screen.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nortatec.screenlock.HotAirBalloonHD.R;

/**
 * Shows the page at key_request_web_url of its latest arguments inside the lock screen.
 */
public class WebBrowseFragment extends Fragment {

	private WebView mWebView = null;
	private Bundle mArguments = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.web_browse, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mWebView = (WebView) view.findViewById(R.id.webview);
		// Links open in this view rather than in another app.
		mWebView.setWebViewClient(new WebViewClient());
		loadUrl();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// With no view, a later notifyArgumentsChanged only stores its arguments for the next
		// view.
		mWebView = null;
	}

	/**
	 * The page loads now if the view exists, else once it is created.
	 */
	public void notifyArgumentsChanged(Bundle arguments) {
		mArguments = arguments;
		loadUrl();
	}

	/**
	 * Needs both a view and arguments; a missing key loads nothing and leaves the current page.
	 */
	private void loadUrl() {
		if (mWebView != null && mArguments != null) {
			String url = mArguments.getString("key_request_web_url");
			if (url != null) {
				mWebView.loadUrl(url);
			}
		}
	}
}
