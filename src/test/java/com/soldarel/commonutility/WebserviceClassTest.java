package com.soldarel.commonutility;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import com.soldarel.gsevennews.R;

@RunWith(RobolectricTestRunner.class)
public class WebserviceClassTest {

	MockWebServer server = new MockWebServer();
	Context context = RuntimeEnvironment.getApplication();
	WebserviceClass webserviceClass = new WebserviceClass();

	@Before
	public void setUp() throws Exception {
		server.start(Uri.parse(context.getString(R.string.webservice_url)).getPort());
		CommonUtility.setGlobalString(context, "userid", "7");
		CommonUtility.setGlobalString(context, "authcode", "secret");
	}

	@After
	public void tearDown() throws Exception {
		server.shutdown();
	}

	static List<NameValuePair> pairs() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("newsid", "42"));
		return list;
	}

	static String alertMessage() {
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void callWebserviceSendsPairsWithLoginAndReturnsAcceptedReply() throws Exception {
		server.enqueue(new MockResponse().setBody("{\"result\":1,\"news\":\"g7\"}"));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		JSONObject reply = webserviceClass.callWebservice(activity, "getnews", pairs());

		assertEquals("g7", reply.getString("news"));
		RecordedRequest request = server.takeRequest();
		assertEquals("POST", request.getMethod());
		assertEquals("/webservice/getnews", request.getPath());
		assertEquals("newsid=42&userid=7&authcode=secret", request.getBody().readUtf8());
	}

	@Test
	public void callWebserviceShowsRefusalOnTopLevelActivity() {
		server.enqueue(new MockResponse().setBody("{\"result\":0,\"message\":\"Session expired\"}"));
		Activity parent = Robolectric.buildActivity(Activity.class).setup().get();
		Activity child = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(child).setParent(parent);

		assertNull(webserviceClass.callWebservice(child, "getnews", pairs()));
		assertEquals("Session expired", alertMessage());
		assertSame(parent, ((ContextWrapper) ShadowAlertDialog.getLatestAlertDialog().getContext()).getBaseContext());
	}

	@Test
	public void offlineCallsSendNothing() {
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		WebserviceClass.isInternetOn = true;

		assertNull(webserviceClass.callWebservice(activity, "getnews", pairs()));
		assertTrue(alertMessage().contains("No internet connection"));
		assertNull(webserviceClass.callWebserviceforAppSyncing(context, "sync", pairs()));
		assertFalse(WebserviceClass.isInternetOn);
		assertEquals(0, server.getRequestCount());
	}

	@Test
	public void appSyncingCallUsesAppUrl() throws Exception {
		server.enqueue(new MockResponse().setBody("{\"result\":1}"));

		assertEquals(1, webserviceClass.callWebserviceforAppSyncing(context, "sync", pairs()).getInt("result"));
		assertTrue(WebserviceClass.isInternetOn);
		assertEquals("/app/sync", server.takeRequest().getPath());
	}

	@Test
	public void backgroundCallSendsPairsAloneAndReturnsAnyResult() throws Exception {
		server.enqueue(new MockResponse().setBody("{\"result\":0,\"message\":\"no\"}"));

		assertEquals("no", webserviceClass.callWebserviceFromBackground(context, "registerapp", pairs()).getString("message"));
		assertEquals("newsid=42", server.takeRequest().getBody().readUtf8());
	}

	@Test
	public void backgroundHttpErrorSetsServerError() {
		server.enqueue(new MockResponse().setResponseCode(500));

		assertNull(webserviceClass.callWebserviceFromBackground(context, "registerapp", pairs()));
		assertTrue(webserviceClass.serverError);
		assertFalse(webserviceClass.exceptionError);
	}

	@Test
	public void readingReply() throws Exception {
		JSONObject reply = new JSONObject("{\"item\":{\"id\":1},\"items\":[1,2]}");

		assertEquals(1, webserviceClass.getDataArray(reply, "item").getJSONObject(0).getInt("id"));
		assertEquals(2, webserviceClass.getDataArray(reply, "items").length());
		assertNull(webserviceClass.getDataObject(reply, "missing"));
	}
}
