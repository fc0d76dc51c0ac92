package com.soldarel.gsevennews;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.google.android.gcm.GCMBaseIntentService;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	@Test
	public void startLoadsSiteAndRegistersWithGcm() {
		WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();

		WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(activity.getString(R.string.site_url), shadowOf(webView).getLastLoadedUrl());
		Intent registration = shadowOf(activity).getNextStartedService();
		assertEquals(GCMBaseIntentService.ACTION_REGISTRATION, registration.getAction());
		assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());
		assertNotNull(registration.getStringExtra("registration_id"));
	}
}
