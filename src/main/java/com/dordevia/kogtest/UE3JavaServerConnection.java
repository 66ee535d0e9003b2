/*
 * Sends HTTP requests off the UI thread and hands each reply to native code through callbacks on
 * the activity stored by Init. BlackNetRequest issues a GET through HttpGetter and reports the
 * body, or "NETERROR" on failure or an empty body, once the task finishes on the UI thread.
 * WWWRequestGET and WWWRequestPOST send the request and a reference number through WWWTask, which
 * reports the body from its background thread. Each task builds its own HTTP client with 30-second
 * timeouts and shuts it down when done.
 */
package com.dordevia.kogtest;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class UE3JavaServerConnection {

	/**
	 * Every task reads this static field, so Init must run before any request; otherwise the
	 * callbacks throw a NullPointerException.
	 */
	private static UE3JavaApp AppActivity = null;
	public static UE3JavaServerConnection ServerConnection = null;

	UE3JavaServerConnection()
	{}
	public void Init(UE3JavaApp Activity, Context context)
	{
		AppActivity = Activity;
		AppActivity.NativeCallback_InitServerConnection();
	}
	
	
	public void BlackNetRequest(String url, String query)
	{
		HttpGetter GetterAsync = new HttpGetter();
		// The query is appended exactly as given, with no separator or encoding added.
		GetterAsync.execute(url+query);
	}
	
	
	public void WWWRequestGET(String url, long refWWW)
	{
		HttpGet HttpMethod = new HttpGet(url);
		
		WWWTask GetterAsync = new WWWTask();
		// The varargs call boxes refWWW to a Long, which WWWTask casts back and returns with the
		// response.
		GetterAsync.execute(refWWW,HttpMethod);
	}
	
	public void WWWRequestPOST(String url, String[] Arguments, String[] ArgumentValues, long refWWW)
	{
		//Arguments are sent in the query string
		String FullURL = url + "?";
		// Values are URL-encoded as UTF-8 but names are not, and ArgumentValues needs at least as
		// many entries as Arguments. For example, url "/a" with name "n" and value "x y" gives
		// "/a?&n=x+y", with a leading "&" after the "?".
		for(int i = 0; i < Arguments.length; i++)
		{
			try {
			FullURL = FullURL + "&" + Arguments[i] +"=" + URLEncoder.encode(ArgumentValues[i], "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// The arguments travel only in the URL, so this POST has no body.
		HttpPost HttpMethod = new HttpPost(FullURL);
		
		WWWTask GetterAsync = new WWWTask();
		GetterAsync.execute(refWWW,HttpMethod);
		
	}
	//Reads the stream line by line, ending each line with "\n", and closes it; a failed read throws
	private static String convertStreamToString(InputStream is) throws IOException {
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	    StringBuilder sb = new StringBuilder();
	    String line;
	    try {
	        while ((line = reader.readLine()) != null) {
	            // Each line, including the last, gets "\n", so a body of "ok" returns "ok\n" and
	            // "\r\n" endings become "\n".
	            sb.append(line + "\n");
	        }
	    } catch (IOException e) {
	        e.printStackTrace();
	        throw e;
	    } finally {
	        try {
	            is.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	    return sb.toString();
	}
	

	
	private class HttpGetter extends AsyncTask<String,String,String>
	{
		@Override
		protected String doInBackground(String... params) {
			 HttpParams httpParams = new BasicHttpParams();
			 // A connection or read that passes 30 seconds throws, and the catch below turns it
			 // into "NETERROR".
			 HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
			 HttpConnectionParams.setSoTimeout(httpParams, 30000);
			 HttpClient httpclient = new DefaultHttpClient(httpParams);

			 	String result = "";
				Logger.LogOut("BlackNet: Getting http: " + params[0]);
				try{
					HttpGet HttpMethod = new HttpGet(params[0]);
					
					HttpResponse Response = httpclient.execute(HttpMethod);

					HttpEntity Entity = Response.getEntity();
					
					if(Entity != null)
					{  
					    InputStream instream = Entity.getContent();
					    result= convertStreamToString(instream);

					    // now you have the string representation of the HTTP response
					    instream.close();
					   
					    //An empty response is reported as an error
					    if(result.isEmpty())
					    	result = "NETERROR";
					}
					else
					{
						 result = "NETERROR";
					}
				}
				catch(Exception e)
				{
					Logger.LogOut("BlackNet: Async task exeption: " + e);
					result = "NETERROR";
				}
				finally
				{
					// Runs whether the request succeeded or failed, releasing this task's own
					// client.
					httpclient.getConnectionManager().shutdown();
				}
				return result;
		}
		
		@Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // onPostExecute runs on the UI thread, so BlackNet replies reach native code there,
            // unlike WWWTask replies.
            AppActivity.NativeCallback_BlackNetResponse(result);
        }
    }
	
	private class WWWTask extends AsyncTask<Object,Void,String>
	{
		@Override
		protected String doInBackground(Object... params) {
			 String result = "";
			 HttpClient httpclient= null;
			 Long RefWWW = null;
			 	try{
			 		RefWWW = (Long)params[0];
			 		
			 		HttpUriRequest HttpMethod = (HttpUriRequest)params[1];
			 		
			 		HttpParams httpParams = new BasicHttpParams();
			 	    HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
			 	    HttpConnectionParams.setSoTimeout(httpParams, 30000);
			 		httpclient = new DefaultHttpClient(httpParams);
					Logger.LogOut("WWW: Getting http: " + HttpMethod.getMethod() + " " + HttpMethod.getURI());
					HttpResponse Response = httpclient.execute(HttpMethod);

					HttpEntity Entity = Response.getEntity();
					
					// A response with no entity answers an empty body.
					if(Entity != null)
					{  
					    InputStream instream = Entity.getContent();
					    result= convertStreamToString(instream);

					    // now you have the string representation of the HTTP response
					    instream.close();
					}
					// This is called inside doInBackground, so native code gets WWW replies on the
					// background thread. A reply with no entity arrives as an empty string.
					AppActivity.NativeCallback_WWWResponse(result,RefWWW);
				}
				catch(Exception e)
				{
					//Report an empty response to native code when the request fails
					Logger.LogOut("WWW: Async task exeption: " + e);
					e.printStackTrace();
					// A failed request also reports an empty string, so native code cannot tell it
					// from an empty body by the text alone.
					AppActivity.NativeCallback_WWWResponse("",RefWWW);
				}
				finally
				{
					if (httpclient != null)
					{
						httpclient.getConnectionManager().shutdown();
					}
				}
				return null;
		}

    }
}
