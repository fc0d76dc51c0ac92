package com.soldarel.commonutility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.soldarel.gsevennews.R;

/**
 * Network state, alerts, the webservice URLs (string resources) and the global strings kept in
 * the app's default SharedPreferences (userid, authcode, device_token).
 */
public class CommonUtility 
{
	public static boolean isNetworkAvailable(Context _ctx)
	{
		ConnectivityManager connectivityManager=(ConnectivityManager)_ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo=connectivityManager.getActiveNetworkInfo();
		return networkInfo!=null && networkInfo.isConnected();
	}

	public static void connectivityError(Activity mActivity)
	{
		showAlert(mActivity, "Message", "No internet connection, please check your network and try again");
	}

	public static String getWebserviceUrl(Context _ctx,String action)
	{
		return _ctx.getString(R.string.webservice_url)+action;
	}

	public static String getWebserviceUrlforApp(Context _ctx,String action)
	{
		return _ctx.getString(R.string.app_url)+action;
	}

	public static String getUserId(Context _ctx)
	{
		return PreferenceManager.getDefaultSharedPreferences(_ctx).getString("userid", "");
	}

	public static String getAuthCode(Context _ctx)
	{
		return PreferenceManager.getDefaultSharedPreferences(_ctx).getString("authcode", "");
	}

	/**
	 * Runs on the UI thread, so a webservice call made in the background can show it too.
	 */
	public static void showAlert(final Activity mActivity,final String title,final String message)
	{
		mActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				new AlertDialog.Builder(mActivity)
					.setTitle(title)
					.setMessage(message)
					.setPositiveButton("OK", null)
					.show();
			}
		});
	}

	public static void setGlobalString(Context _ctx,String key,String value)
	{
		SharedPreferences.Editor editor=PreferenceManager.getDefaultSharedPreferences(_ctx).edit();
		editor.putString(key, value);
		editor.commit();
	}
}
