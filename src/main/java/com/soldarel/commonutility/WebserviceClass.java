/*
 * Sends form-encoded POST requests to the server, parses each reply as JSON and checks whether it
 * succeeded. Each call method first checks the network, builds its own HttpClient, adds the
 * request parameters, logs a readable URL through a generateQueryString variant, executes the
 * request, shuts the client down, then parses the body. callWebservice and
 * callWebserviceforAppSyncing also run successCheck and return null unless "result" is 1. The
 * background variant records failures in serverError and exceptionError. The sync and background
 * variants set the static isInternetOn flag, which every instance shares.
 */
package com.soldarel.commonutility;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class WebserviceClass 
{
	/**
	 * Set to true only by callWebserviceFromBackground, on a ClientProtocolException or
	 * IOException respectively; nothing here resets them, so a reused instance keeps a flag set by
	 * an earlier call.
	 */
	public boolean serverError = false;
	public boolean exceptionError = false;
	ProgressDialog progressBar;

	/**
	 * Whole seconds after which a null reply body triggers the time-out alert; a request of 180999
	 * ms divides to 180 and does not exceed it.
	 */
	static private  long TIME_OUT_IN_SECONDS = 180;
	
	
	
	public static boolean isInternetOn=false;

	/**
	 * Calls the webservice for the given action and returns the response as a JSONObject.
	 */
	public JSONObject callWebservice(Activity mActivity,String action,List<NameValuePair> list_nameValuePairs)
    {
		JSONObject final_object=null;
		if(!CommonUtility.isNetworkAvailable(mActivity)){
			CommonUtility.connectivityError(mActivity);
		}
		else
		{
			//Set Connection Time Out
			HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established.
			int timeoutConnection = 3000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			Date requestStartTime = new Date();
			// Set the default socket timeout (SO_TIMEOUT) 
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 5000;
			// Connecting gives up after 3 s and each wait for data after 5 s; such time-outs are
			// IOExceptions and make the method return null.
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpPost httppost = new HttpPost(CommonUtility.getWebserviceUrl(mActivity,action));

			String jString = null;
			try
			{
				//append auth detail in key value pair
				list_nameValuePairs.add(new BasicNameValuePair("userid", CommonUtility.getUserId(mActivity)));
				// Both pairs go into the caller's own list, so passing the same list again appends
				// a second userid and authcode.
				list_nameValuePairs.add(new BasicNameValuePair("authcode", CommonUtility.getAuthCode(mActivity)));

				httppost.setEntity(new UrlEncodedFormEntity(list_nameValuePairs));

				// Only logs the URL for debugging and does not affect the request.
				generateQueryString(mActivity,list_nameValuePairs, action);

				//Create a response handler
				ResponseHandler<String> responseHandler = new BasicResponseHandler();

				// BasicResponseHandler returns the body for 2xx replies and throws
				// HttpResponseException, a ClientProtocolException, for status 300 and above, so
				// error statuses take the first catch and return null.
				jString = httpclient.execute(httppost, responseHandler);
				Date requestEndTime = new Date();

				long timeOfRequest = (requestEndTime.getTime() - requestStartTime.getTime())/1000;
				// Example: a null body after 181000 ms gives 181 > 180 and shows the alert; the
				// method still ends up returning null.
				if(jString==null && timeOfRequest > TIME_OUT_IN_SECONDS)
					CommonUtility.showAlert(mActivity, "Message", "Connection Time Out Please try again");

				Log.d(TAG, "jString "+jString);
			}
			catch (ClientProtocolException e) {
				Log.d(TAG, "ClientProtocolException");
				e.printStackTrace();
				return null;

			} catch (IOException e) {
				e.printStackTrace();
				Log.d(TAG,"IOException "+e);

				return null;
			}
			finally
			{
				httpclient.getConnectionManager().shutdown();
			}

			try 
			{
				final_object =new JSONObject(jString);
				
				// mActivity is typed Activity here, so the Activity overload is bound, which
				// alerts with the server's message when result is not 1.
				if(successCheck(mActivity,final_object))
					return final_object;
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return null;
    }

	static String TAG="Crm";
	
	
	/**
	 * Same flow as callWebservice, but with a 6 s connection time-out, the URL from
	 * getWebserviceUrlforApp, no reply logging and no connectivity alert when offline.
	 */
	public JSONObject callWebserviceforAppSyncing(Context mActivity,String action,List<NameValuePair> list_nameValuePairs)
    {
			JSONObject final_object=null;
			
			if(!CommonUtility.isNetworkAvailable(mActivity))
			{
				isInternetOn=false;
			}
			else
			{
				isInternetOn=true;
				//Set Connection Time Out
				HttpParams httpParameters = new BasicHttpParams();
				// Set the timeout in milliseconds until a connection is established.
				int timeoutConnection = 6000;
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
				Date requestStartTime = new Date();
				// Set the default socket timeout (SO_TIMEOUT) 
				// in milliseconds which is the timeout for waiting for data.
				int timeoutSocket = 5000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

				HttpClient httpclient = new DefaultHttpClient(httpParameters);
				HttpPost httppost = new HttpPost(CommonUtility.getWebserviceUrlforApp(mActivity,action));

				String jString = null;
				try
				{
					//append auth detail in key value pair
					list_nameValuePairs.add(new BasicNameValuePair("userid", CommonUtility.getUserId(mActivity)));
					list_nameValuePairs.add(new BasicNameValuePair("authcode", CommonUtility.getAuthCode(mActivity)));

					httppost.setEntity(new UrlEncodedFormEntity(list_nameValuePairs));

					generateQueryStringforApp(mActivity,list_nameValuePairs, action);

					//Create a response handler
					ResponseHandler<String> responseHandler = new BasicResponseHandler();

					jString = httpclient.execute(httppost, responseHandler);
					
					Date requestEndTime = new Date();

					long timeOfRequest = (requestEndTime.getTime() - requestStartTime.getTime())/1000;
					if(jString==null && timeOfRequest > TIME_OUT_IN_SECONDS)
						CommonUtility.showAlert((Activity) mActivity, "Message", "Connection Time Out Please try again");
				}
				catch (ClientProtocolException e) {
					Log.d(TAG, "ClientProtocolException");
					e.printStackTrace();
					return null;

				} catch (IOException e) {
					e.printStackTrace();
					Log.d(TAG,"IOException "+e);

					return null;
				}
				finally
				{
					httpclient.getConnectionManager().shutdown();
				}

				try 
				{
					final_object =new JSONObject(jString);
					
					// Because mActivity is typed Context, the Context overload is bound, which
					// only tests result == 1 and shows no alert.
					if(successCheck(mActivity,final_object))
						return final_object;
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			return null;
    }
	
	
	/**
	 * Uses the client's default time-outs, adds no userid or authcode, skips successCheck and
	 * returns any parsed object whatever its result.
	 */
	public JSONObject callWebserviceFromBackground(Context mActivity,String action,List<NameValuePair> list_nameValuePairs)
    {
			JSONObject final_object=null;
			// Stored first because generateQueryString(Context, List) reads this field instead of
			// taking the action as an argument.
			this.action=action;
			if(!CommonUtility.isNetworkAvailable(mActivity))
			{
				isInternetOn=false;
			}
			else
			{
				isInternetOn=true;

				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(CommonUtility.getWebserviceUrl(mActivity,action));

				String jString = null;
				try
				{
					httppost.setEntity(new UrlEncodedFormEntity(list_nameValuePairs));

					generateQueryString(mActivity,list_nameValuePairs);

					//Create a response handler
					ResponseHandler<String> responseHandler = new BasicResponseHandler();

					jString = httpclient.execute(httppost, responseHandler);

					Log.d("webservice", "jString "+jString);
				}
				catch (ClientProtocolException e) {
					Log.d(TAG, "ClientProtocolException");
					e.printStackTrace();
					serverError = true;
					return null;

				} catch (IOException e) {
					e.printStackTrace();
					Log.d(TAG,"IOException "+e);
					exceptionError = true;
					return null;
				}
				finally
				{
					httpclient.getConnectionManager().shutdown();
				}

				try 
				{
					final_object =new JSONObject(jString);
					
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			return final_object;
    }

	/**
	 * A single JSONObject under str is wrapped in a one-element array and an array is returned as
	 * is; a missing key, a null jObject or a value of another type yields null.
	 */
	public JSONArray getDataArray(JSONObject jObject,String str)
    {
        try
        {
            if(jObject.has(str))
            {
                if(jObject.get(str) instanceof JSONObject)
                {
                    JSONArray array=new JSONArray();
                    array.put(jObject.getJSONObject(str));
                    return array;
                }
                else{
                    return jObject.getJSONArray(str);
                }
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the JSONObject under str, or null if it is missing or not an object; if either
     * argument is null the lookup is skipped and jObject itself is returned.
     */
    public JSONObject getDataObject(JSONObject jObject,String str)
    {
        if(jObject!=null && str!=null)
        {
            try
            {
                if(jObject.has(str))
                {
                    if(jObject.get(str) instanceof JSONObject)
                        return (JSONObject)jObject.get(str);
                }

            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }
        return jObject;
    }
	/**
	 * Returns true only for result 1; otherwise it shows the reply's message if there is one. A
	 * missing or unreadable result is caught and gives false, while a null object shows a network
	 * alert and finishes the activity.
	 */
	public  boolean successCheck(Activity mActivity,JSONObject jsonObj)
	{
	  	if(jsonObj!=null)
	  	{
		  	try 
		  	{
		  		int result=jsonObj.getInt("result");
		  		if(result==1)
		  		{
		  			return true;
		  		}
				else
				{
					if(jsonObj.has("message"))
					{
						String msg=jsonObj.getString("message");
						// show the alert on the top-level parent activity
						while(mActivity.getParent()!=null)
				        {
				        	mActivity=mActivity.getParent(); 
				        }
						CommonUtility.showAlert(mActivity, "Alert Message",msg);
					}
				}
			} 
		  	catch (Exception e)
			{
				e.printStackTrace();
			}
	  	}
	  	else
	  	{    
	  		CommonUtility.showAlert(mActivity, "Alert Message", "Network Communication occur, Please try again");
	  		
	  		mActivity.finish();
	  	}
		return false;	
  	}

	String action;
	
	
	//..Generate Query to get webservice Url
		public void generateQueryString(Activity mActivity,List<NameValuePair> list_nameValuePairs, String action)
		{
				String getURL=CommonUtility.getWebserviceUrl(mActivity,action);
				getURL=getURL+"?";
				for (NameValuePair getURLParam : list_nameValuePairs) 
				{
					// Example: pairs a=1 and authcode=x log as url?a=1&authcode=***& with a
					// trailing ampersand.
					String value="authcode".equals(getURLParam.getName()) ? "***" : getURLParam.getValue();
					getURL=getURL+getURLParam.getName()+"="+value+"&";
				}
				Log.d("webservice Url",getURL);
		}
		
		
		public void generateQueryStringforApp(Context mActivity,List<NameValuePair> list_nameValuePairs, String action)
		{
				String getURL=CommonUtility.getWebserviceUrlforApp(mActivity,action);
				getURL=getURL+"?";
				for (NameValuePair getURLParam : list_nameValuePairs) 
				{
					String value="authcode".equals(getURLParam.getName()) ? "***" : getURLParam.getValue();
					getURL=getURL+getURLParam.getName()+"="+value+"&";
				}
				Log.d("webservice Url",getURL);
		}
		
		public void generateQueryString(Context mActivity,List<NameValuePair> list_nameValuePairs)
		{
				String getURL=CommonUtility.getWebserviceUrl(mActivity,action);
				getURL=getURL+"?";
				for (NameValuePair getURLParam : list_nameValuePairs) 
				{
					getURL=getURL+getURLParam.getName()+"="+getURLParam.getValue()+"&";
				}
				Log.d("webservice",getURL);
		}
		
		/**
		 * Counterpart of the Activity overload without any alert or activity change: false for
		 * null, a missing result or any value other than 1.
		 */
		public boolean successCheck(Context _ctx,JSONObject jsonObj)
		{
		  	if(jsonObj!=null)
		  	{
			  	try 
			  	{
			  		int result=jsonObj.getInt("result");
			  		if(result==1)
			  		{
			  			return true;
			  		}
				} 
			  	catch (Exception e)
				{
					e.printStackTrace();
				}
		  	}
			return false;	
	  	}
}
