package com.soldarel.gsevennews;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;

import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.google.android.gcm.GCMBaseIntentService;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

	MockWebServer server = new MockWebServer();
	Context context = RuntimeEnvironment.getApplication();
	GCMIntentService service = Robolectric.buildService(GCMIntentService.class).create().get();

	@Before
	public void setUp() throws Exception {
		server.start(Uri.parse(context.getString(R.string.webservice_url)).getPort());
		// RegisterDevice's background call runs in execute(); its onPostExecute waits for the main looper
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() throws Exception {
		server.shutdown();
	}

	String register(String registrationId) {
		service.onHandleIntent(new Intent(GCMBaseIntentService.ACTION_REGISTRATION).putExtra("registration_id", registrationId));
		ShadowLooper.idleMainLooper();
		return PreferenceManager.getDefaultSharedPreferences(context).getString("device_token", null);
	}

	@Test
	public void registrationSavesDeviceTokenOnlyWhenAccepted() throws Exception {
		// set by Android on a device
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		server.enqueue(new MockResponse().setBody("{\"result\":0,\"message\":\"unknown device\"}"));
		server.enqueue(new MockResponse().setBody("{\"result\":1}"));

		assertNull(register("refused-id"));
		RecordedRequest request = server.takeRequest();
		assertEquals("/webservice/registerapp", request.getPath());
		assertEquals("gcm_device_id=refused-id&device_id=a1b2c3", request.getBody().readUtf8());

		assertEquals("accepted-id", register("accepted-id"));
	}

	@Test
	public void messagePostsNotificationOpeningWebView() {
		service.onHandleIntent(new Intent(GCMBaseIntentService.ACTION_RECEIVE).putExtra("message", "Summit opens").putExtra("title", "G7"));

		List<Notification> notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, notifications.size());
		Notification notification = notifications.get(0);
		assertEquals("G7", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Summit opens", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.drawable.ic_launcher, notification.icon);
		assertEquals(WebViewActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
