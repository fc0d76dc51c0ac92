/*
 * Handles push messaging events. A new registration id is posted, together with the device's
 * ANDROID_ID, to the server's registerapp action on a background task. Only if the reply's result
 * is 1 is the id stored as the global string device_token. Each incoming message becomes a system
 * notification whose tap opens WebViewActivity, while the unregistration and error callbacks do
 * nothing.
 */
package com.soldarel.gsevennews;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import com.soldarel.commonutility.CommonUtility;
import com.soldarel.commonutility.WebserviceClass;
import com.google.android.gcm.GCMBaseIntentService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";

	/**
	 * The GCM sender the launcher registers with; this service is created for the same one.
	 */
	static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	public GCMIntentService() {
		super(SENDER_ID);
	}
 
	@Override
	protected void onRegistered(Context _ctx, String registrationId) {
		Log.d("push","in GCMIntentService "+registrationId);
		
		// Skipped when the id is null or empty or there is no network; this class never retries
		// the registration later.
		if(registrationId!=null && !registrationId.equals("") && CommonUtility.isNetworkAvailable(_ctx)){
			new RegisterDevice(_ctx,registrationId).execute();
		}
	} 
	
	public class RegisterDevice extends AsyncTask<Void, JSONObject, JSONObject>
    {
    	Context _ctx;
    	WebserviceClass webserviceClass;
    	List<NameValuePair> nameValuePairs;
    	String _deviceRegistrationId;
    	/**
    	 * Builds both form pairs on the calling thread; doInBackground then sends them through
    	 * callWebserviceFromBackground, which adds no auth pairs.
    	 */
    	private RegisterDevice(Context _context,String _deviceRegistrationId)
    	{
    		_ctx=_context;
    		this._deviceRegistrationId=_deviceRegistrationId;
    		
    		webserviceClass = new WebserviceClass();
    		nameValuePairs = new ArrayList<NameValuePair>();
    		nameValuePairs.clear();
    		nameValuePairs.add(new BasicNameValuePair("gcm_device_id", _deviceRegistrationId));
    		nameValuePairs.add(new BasicNameValuePair("device_id", Settings.Secure.getString(_ctx.getContentResolver(),Settings.Secure.ANDROID_ID)));
		}
    	
    	@Override
        protected void onPreExecute() {
    		super.onPreExecute();
                
    	}
    	
    	@Override
    	protected JSONObject doInBackground(Void... vParam)
    	{
    		// Runs off the main thread; null comes back when offline, on a failed request or on an
    		// unparsable reply.
    		return webserviceClass.callWebserviceFromBackground(_ctx, "registerapp", nameValuePairs);
		}
    	
    	@Override
    	protected void onPostExecute(JSONObject jsonObj) {
    		super.onPostExecute(jsonObj);
    		if(jsonObj!=null)
	      	{
    			
    			// The Context overload of successCheck is bound, so a failed registration only
    			// logs and shows no alert.
    			if(webserviceClass.successCheck(_ctx, jsonObj)){
    				CommonUtility.setGlobalString(_ctx, "device_token", _deviceRegistrationId);
					Log.d("push","registered device id - "+_deviceRegistrationId);
    			}else{
    				Log.d("push","device not registered");
    			}
	      	}
    		
    	}
	

 }
	
	
	/* (non-Javadoc)
	 * @see com.google.android.gcm.GCMBaseIntentService#onUnregistered(android.content.Context, java.lang.String)
	 */
	@Override
	protected void onUnregistered(Context _ctx, String registrationId) {
		 
	}

	/**
	 * Method called on receiving a new message.
	 * 
	 * @param context
	 * @param intent
	 */
	@Override
	@SuppressWarnings("deprecation")
	protected void onMessage(Context context, Intent intent) {
		String message="";
		String title="";
		
		// Without a message extra, title and body both stay empty strings, yet a notification is
		// still posted.
		if (intent.getStringExtra("message") != null)
		{
			message = intent.getStringExtra("message");
			title = intent.getStringExtra("title");
			String msgType = "0";
			
			Log.d("Crm", "property id "+msgType);
		}
		
		generateNotification(context, message,title,intent);
	}

	/**
	 * Method called on registration error.
	 * 
	 * @param context
	 * @param errorId
	 */
	@Override
	protected void onError(Context context, String errorId) {
	}

	/**
	 * Issues a notification to inform the user that server has sent a message. 
	 * 
	 * @param message
	 */
	@SuppressWarnings("deprecation")
	private static void generateNotification(Context context, String message,String title,Intent intent) {
		
		
		int icon = R.drawable.ic_launcher;
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager)
				context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Notification notification = new Notification(icon, message, when);		

		Intent notificationIntent = new Intent(context, WebViewActivity.class);
		// set intent so it does not start a new activity
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 with no flags means every notification shares one PendingIntent for
		// WebViewActivity.
		PendingIntent contentIntent =
				PendingIntent.getActivity(context, 0, notificationIntent, 0);
		notification.setLatestEventInfo(context, title, message, contentIntent);
		// The notification is removed once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		
		// Play default notification sound
		notification.defaults |= Notification.DEFAULT_SOUND;
		
		// Vibrate if vibrate is enabled
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.number = 0;
		notification.iconLevel=0;
		Calendar cal = Calendar.getInstance();
		// The id is the current time in milliseconds truncated to int, so each message normally
		// gets its own id and appears as a separate notification instead of replacing the last
		// one.
		notificationManager.notify((int)cal.getTimeInMillis(), notification);           
		
	}

}
