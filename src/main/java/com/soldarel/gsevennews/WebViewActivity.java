package com.soldarel.gsevennews;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.google.android.gcm.GCMRegistrar;

/**
 * The launcher screen: shows the site and asks GCM for a registration id, which reaches
 * GCMIntentService.onRegistered.
 */
public class WebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(getString(R.string.site_url));

		GCMRegistrar.register(this, GCMIntentService.SENDER_ID);
	}
}
