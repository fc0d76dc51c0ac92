package com.soldarel.gsevennews;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.google.android.gcm.GCMBaseIntentService;

/**
 * The app's start, with Robolectric as Android and the GCM stand-in as GCM: it opens WebViewActivity,
 * delivers the registration id and one message, and prints what came of them. Left out of the plain
 * test run; run it by name: mvn test -Dtest=Start -Dtitle=... -Dmessage=...
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		ShadowLog.stream = System.out;
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Application app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");

		WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
		WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		System.out.println("site loaded: " + shadowOf(webView).getLastLoadedUrl());

		Intent registration = shadowOf(app).getNextStartedService();
		GCMIntentService service = Robolectric.buildService(GCMIntentService.class, registration).create().get();
		service.onHandleIntent(registration);
		ShadowLooper.idleMainLooper();
		System.out.println("registration id: " + registration.getStringExtra("registration_id"));
		String deviceToken = PreferenceManager.getDefaultSharedPreferences(app).getString("device_token", null);
		System.out.println(deviceToken == null ? "device_token: none (the back end refused it or did not answer)" : "device_token saved: " + deviceToken);

		service.onHandleIntent(new Intent(GCMBaseIntentService.ACTION_RECEIVE)
				.putExtra("title", System.getProperty("title", "GSevenNews"))
				.putExtra("message", System.getProperty("message", "A new story")));
		for (Notification notification : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			System.out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
			System.out.println("tapping it opens: " + shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		}
	}
}
