package com.dordevia.kogtest;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.amazon.device.messaging.ADM;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * All state is static and shared. Init must run before registration because both helpers use the
 * activity context.
 */
public class UE3JavaRemoteNotifications 
{
	/**
	 * This class implements support for push notifications including
	 * GCM - Google backed Push notifications (used for all non Kindle powered devices)
	 * ADM - Amazon Device Messaging. Used for all Kindle powered devices
	 * 
	 */
	
	public static UE3JavaRemoteNotifications Instance = new UE3JavaRemoteNotifications();
	private static Context mApplicationContext;
	private static Context mActivityContext;
	private static AsyncTask<Void, Void, Void> mRegisterTask;

	
	private static String ServerURL = "";
	/* GCM */
	// This is the sender ID that was generated from the Google Developers Console
	private static String SenderID = "";
	
	private static RemoteMessagingInterface mRegistrationHelper = null;
	
	private static String DeviceToken;
	
	/**
	 * Must be called before RegisterForPushNotifications and before any helper method runs.
	 */
	public static void Init(Context InContext,  Context InActivityContext)
	{
		mApplicationContext = InContext;
		mActivityContext = InActivityContext;
	}
	
	/**
	 * Register the app for GCM or ADM depending on whether this is an Amazon device or not.
	 * 
	 * 
	 * @param Sender - this is game specific and only used for GCM
	 * @param URL - this is game specific and is where we fire the requests to our server with a unique token
	 */
	public void RegisterForPushNotifications(String Sender, String URL)
	{
		ServerURL = URL;
		// The manufacturer alone picks the service. Amazon devices never use GCM, even if the GCM
		// library is present.
		if (Build.MANUFACTURER.toLowerCase().equals("amazon")) 
		{
		    Logger.LogOut("PushNotificationHelper::AmazonADM");
		    //Only register for a messaging service if there is a library available on the client
		    //This is needed as the undefined symbol crashes the application's dalvik vm on execution
		    boolean ADMAvailable = false;
		    try
		    {
		    	// Probing by name avoids loading the ADM class when the library is not in the APK.
		    	Class.forName("com.amazon.device.messaging.ADM");
		    	ADMAvailable = true;
		    } 
		    catch (ClassNotFoundException e) 
		    {
		    	//APK doesn't link to this library.
		    }
		    
		    if(ADMAvailable)
		    {
		    	try
		    	{
		    		// On failure the helper field keeps its earlier value, which is null on a
		    		// first call.
		    		mRegistrationHelper = new ADMHelper();
		    	}
		    	catch(Exception e)
		    	{
		    		Logger.LogOut("Error: Could not initialize ADM service");
		    		Logger.ReportException("Exception: ", e);
		    	}
		    }
		    
		  } 
		  else 
		  {
			  SenderID = Sender;
			  Logger.LogOut("PushNotificationHelper::GoogleGCM");
			  try
			  {
				  mRegistrationHelper = new GCMHelper();
			  }
			  catch(Exception e)
			  {
				  Logger.LogOut("Error: Could not initialize GCM service");
				  Logger.ReportException("Exception: ", e);
			  }
		  }
		  
		  // If no helper exists, the exception thrown here is only logged, and registration does
		  // not happen.
		  try
		  {
			  mRegistrationHelper.init();
			  mRegistrationHelper.preRegistration();
		  }
		  catch(Exception e)
		  {
			  Logger.LogOut("Error occurred while initializing push notifications");
		  }
	}
	
	
	public static boolean IsGCMAvailable()
	{
		//Only register for a messaging service if there is a library available on the client
	    //This is needed as the undefined symbol crashes the application's dalvik vm on execution
		boolean GCMAvailable = false;
		if (!Build.MANUFACTURER.toLowerCase().equals("amazon")) 
		{
	    	try
	    	{
	    		Class.forName("com.google.android.gms.gcm.GoogleCloudMessaging");
	    		GCMAvailable = true;
	    	} 
	    	catch (ClassNotFoundException e) 
	    	{
	    		//APK doesn't link to this library.
	    	}
	    }
		return GCMAvailable;
	}

	
	public static boolean IsADMAvailable()
	{
		//Only register for a messaging service if there is a library available on the client
	    //This is needed as the undefined symbol crashes the application's dalvik vm on execution
		boolean ADMAvailable = false;
		if (Build.MANUFACTURER.toLowerCase().equals("amazon")) 
		{
	    	try
	    	{
	    		Class.forName("com.amazon.device.messaging.ADM");
	    		ADMAvailable = true;
	    	} 
	    	catch (ClassNotFoundException e) 
	    	{
	    		//APK doesn't link to this library.
	    	}
	    }
		return ADMAvailable;
	}
	
	/**
	 * Needs RegisterForPushNotifications to have set a helper first. A new id that the engine took
	 * is also sent to the game's server; this blocks, so call it off the UI thread.
	 */
	public static boolean Register(Context context, String regId)
	{
		boolean bRegistered = mRegistrationHelper.register(context, regId);
		if (bRegistered)
		{
			SendRegistrationMessage(ServerURL + regId);
		}
		return bRegistered;
	}
	
	/**
	 * Blocking request on the calling thread. The response is ignored and failures are only
	 * logged.
	 */
	private static void SendRegistrationMessage(String UrlWithParams)
	{
		try 
		{
			Logger.LogOut("Sending PN registration message: " + UrlWithParams);
			//send the request
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
			HttpConnectionParams.setSoTimeout(httpParams, 30000);
			HttpClient client = new DefaultHttpClient(httpParams);
			HttpGet request = new HttpGet(UrlWithParams);
			client.execute(request);
		} 
		catch (Exception e) 
		{  
			Logger.ReportException("Exception occurred registering for push notifications: ", e);
		}
	}
	
	/*
	 * Handles receiving a message. If the app is running the message is passed to native code,
	 * otherwise it is shown in the device tray.
	 * 
	 */
	
	public static void OnMessageReceived(Context context, Bundle Message, boolean isAppRunning) 
	{
		// While the app runs, the message goes to native code as parallel Keys and Values arrays.
		// The "Message" entry is sent separately and is also included in the arrays.
		if(isAppRunning)
		{
			String MessageText = "";
			
			//The message typed pass is optional so we default to ""
		    if(Message.getString("Message") != null)
		    {
		    	MessageText = Message.getString("Message");
		    }
		    
		    
		    
		    //Grab all the keys and values but don't unpack message
		    String[] Keys = new String[Message.keySet().size()];
		    Message.keySet().toArray(Keys);
		    
		    String[] Values = new String[Keys.length];
		    for(int i = 0; i < Keys.length; i++)
		    {
		    	// Bundle.getString gives null for values that are not strings, so Values can
		    	// contain nulls.
		    	Values[i] = Message.getString(Keys[i]);
		    }
		    
		    
			//Callback to native code to handle the event and trigger a delegate if it is listening to this event
			UE3JavaApp.NativeCallback_RemoteNotificationReceived(MessageText, Keys, Values);
		}
		else
		{
			try 
			{ 
				//Copy the message so it can be attached to the launch intent
			    Bundle notificationInfo = new Bundle(Message);
			   
				//Setup the android notification manager
			    NotificationManager notificationManager = (NotificationManager)context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		        NotificationCompat.Builder builder =
		                        new NotificationCompat.Builder(context)
		                        .setSmallIcon(R.drawable.icon)
		                        .setContentTitle(notificationInfo.getString("Title"))
		                        .setContentText(notificationInfo.getString("Message"));
		        // Creates an explicit intent for an Activity in your app - a reference to ourself.
		        final Intent actionIntent = new Intent(context, UE3JavaApp.class);   
		        //Put the data from the raw notification pushed by the server inside out intent
		        actionIntent.putExtra("PushNotificationLaunch", notificationInfo);
		        
		        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		        // Adds the back stack for the Intent (but not the Intent itself)
		        stackBuilder.addParentStack(UE3JavaApp.class);
		        // Adds the Intent that starts the Activity to the top of the stack
		        stackBuilder.addNextIntent(actionIntent);
		        // A request code of its own per notification, so each keeps its own extras.
		        PendingIntent resultPendingIntent =
		                        stackBuilder.getPendingIntent(
		                                        (int)System.currentTimeMillis(),
		                                        PendingIntent.FLAG_UPDATE_CURRENT);
		        builder.setContentIntent(resultPendingIntent);
		        //Auto cancel the notification when it is tapped and the intent above is fired
		        builder.setAutoCancel(true);
		        
		        //Use the current time as the notification id
		        int id = (int)System.currentTimeMillis();
		        // The id is the current time truncated to int, so each notification normally gets
		        // its own tray entry instead of replacing the last one.
		        notificationManager.notify(id, builder.build());
			} 
			catch (Exception e) 
			{	
				Logger.ReportException("Error processing RemoteMessage. ", e);
			}
		}
	}
	/*
	 * Returns the OS specific token from the object registered to handle this. If no object is registered then return an empty string.
	 * 
	 */
	public static String GetPushNotificationsToken()
	{
		// Returns an empty string when no service was set up.
		return (mRegistrationHelper != null) ? mRegistrationHelper.getPushNotificationsToken() : "";
	}
	//////////////////////////////////////////////////////////////////////////////
	//GCM implementation.
	
	
	protected interface RemoteMessagingInterface 
	{
		public void init();
		public void preRegistration();
		public boolean register(final Context context, final String regId); 
		public String getPushNotificationsToken();
	}

    protected class GCMHelper implements RemoteMessagingInterface
    {
    	public static final String PROPERTY_REG_ID = "GCM_registration_id";
    	    private static final String PROPERTY_APP_VERSION = "appVersion";
    	    private static final String PROPERTY_ON_SERVER_EXPIRATION_TIME ="GCM_onServerExpirationTimeMs";
    	    /**
    	     * Computed in int arithmetic: 1000 * 3600 * 24 * 7 = 604,800,000, which is below
    	     * Integer.MAX_VALUE. Multipliers much larger than this would need a long literal.
    	     */
    	    public static final long REGISTRATION_EXPIRY_TIME_MS = 1000 * 3600 * 24 * 7; //one week in ms
		public void init()
		{
			
		}
		/**
		 * A function called before trying to register with gcm. 
		 * Registration with gcm is an blocking operation so we should always do this inside an AsyncTask.
		 * After registration has been done, we call UE3 to handle the token and save it in a preference.
		 */
		public void preRegistration()
		{
			// Registration runs only when no usable id is stored. A changed app version or an
			// expired id also leads here.
			if (getRegistrationId(mActivityContext) == "") 
				{
				   // gcm.register blocks on the network, so it must run off the UI thread.
				   new AsyncTask<Void,Void,String>()
				   {
				      @Override
				      protected String doInBackground(Void... nothing)
				      {
				         String msg = "";
				         try 
				         {
				            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(mActivityContext);
				            String regid = gcm.register(SenderID);
				            // Runs on the background thread, so the native callback in register and
				            // the message to the server are also made from that thread.
				            Register(mActivityContext, regid);
				         } 
				         catch (Exception e) 
				         {
				            Logger.ReportException("Error :", e);
				            UE3JavaApp.NativeCallback_RemoteNotificationsRegistrationDone(false, "");
				         }
				         return msg;
				      }
				      @Override
				      protected void onPostExecute(String msg)
				      {
				         Logger.LogOut(msg);
				      }
				   }.execute(null, null, null);
				}
		}
		
	
		 /**
	     * Stores the registration ID received from the GCM servers in the application's
	     * shared preferences and in native config.
	     */
		public boolean register(Context context, String registrationID) 
	    {
	        // Stores the id together with the app version and an expiry one week ahead;
	        // getRegistrationId checks all three.
	        final SharedPreferences prefs = getGCMPreferences(context);
	        int appVersion = getAppVersion(context);

	        //Store in android prefs
	        SharedPreferences.Editor editor = prefs.edit();
	        editor.putString(PROPERTY_REG_ID, registrationID);
	        editor.putInt(PROPERTY_APP_VERSION, appVersion);

	        long expirationTime =
	            System.currentTimeMillis() + REGISTRATION_EXPIRY_TIME_MS;
	        editor.putLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, expirationTime);

	        editor.commit();
	        Logger.LogOut("Saved in prefs");
	        //Store in UE3 config
	        UE3JavaApp.NativeCallback_RemoteNotificationsRegistrationDone(true, registrationID);
		
	        return true;

	    }
		
	    private String getRegistrationId(Context context) 
	    {
	        final SharedPreferences prefs = getGCMPreferences(context);
	        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
	        if (registrationId.length() == 0) 
	        {
	            Logger.LogOut("Registration not found.");
	            return "";
	        }
	        // check if app was updated or the registration expired; if so the registration id is cleared
	        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
	        int currentVersion = getAppVersion(context);
	        if (registeredVersion != currentVersion || isRegistrationExpired()) 
	        {
	            Logger.LogOut("App version changed or registration expired.");
	            return "";
	        }
	        return registrationId;
	    }

	    
	    private SharedPreferences getGCMPreferences(Context context) 
	    {
	        // The preference file is named after the activity class, not the package.
	        return context.getSharedPreferences(UE3JavaApp.class.getSimpleName(),
	                Context.MODE_PRIVATE);
	    }

	    
	    private int getAppVersion(Context context) 
	    {
	    	// Returns 0 if the package lookup fails.
	    	   try 
	    	   {
	    	      PackageInfo packageInfo = context.getPackageManager()
	    	    		  .getPackageInfo(context.getPackageName(), 0);
	    	      return packageInfo.versionCode;
	    	   } 
	    	   catch (Exception e) 
	    	   {
	    		   Logger.ReportException("Could not get package name: ", e);
	    	   }
	    	return 0;
	    }
	    
	    private boolean isRegistrationExpired() 
	    {
	    	SharedPreferences prefs = getGCMPreferences(mActivityContext);
	       long expirationTime =
	           prefs.getLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, -1 /* default */);
	       return System.currentTimeMillis() > expirationTime;
	    }

		
		public String getPushNotificationsToken()
		{
			return getRegistrationId(mActivityContext);
		}
    }
    
    protected class ADMHelper implements RemoteMessagingInterface
    {
    		//This manages the messaging to and from the amazon service
    		private ADM mAdm = null;
    		
    		public void init()
    		{
    			// Safe to call more than once because ADM is created only once. If creation fails,
    			// mAdm stays null and preRegistration does nothing.
    			if(mAdm == null)
    			{
    				Logger.LogOut("ADMHelper::init()");
    				try
    				{
        				mAdm = new ADM(mActivityContext);
        			}
        			catch(Exception e)
    				{
    					Logger.ReportException("ADMHelper::init() - ", e);
    				}
    			}
    			Logger.LogOut("ADMHelper::init() done");
    		}
		/**
		 * Kick off registration, or pass on the existing registration id
		 */
		public void preRegistration()
		{
			
			
			if(mAdm != null)
			{
				// startRegister does not return the id; this method only starts registration.
				if (mAdm.getRegistrationId() == null) 
				{
					Logger.LogOut("ADMHelper::preRegistration()");
	                //Register if not already registered
					mAdm.startRegister();
					Logger.LogOut("ADMHelper::preRegistration() done");
				}
				else
				{
					// Already registered, so the existing id goes straight to native code.
					register(mActivityContext, mAdm.getRegistrationId());
				}
			}
		}
		
		
		 /**
	     * Passes the registration ID received from the ADM servers to native config.
	     */
		public boolean register(Context context, String registrationID) 
	    {
			Logger.LogOut("ADMHelper::register()");
			boolean success = true;
			try
			{
		        //Store in native config.
		        UE3JavaApp.NativeCallback_RemoteNotificationsRegistrationDone(true, registrationID);
		        Logger.LogOut("ADMHelper::register() done");
	        }
	        catch(Exception e)
	        {
	        	Logger.ReportException("ADMHelper::register - ", e);
	        	// Native code is told of the failure with an empty id.
	        	UE3JavaApp.NativeCallback_RemoteNotificationsRegistrationDone(false, "");
	        	Logger.LogOut("ADMHelper::register() failed");
	        	success = false;
	        }
			return success; 
	    }

		
		public String getPushNotificationsToken()
		{
			return (mAdm != null && mAdm.getRegistrationId() != null) ? mAdm.getRegistrationId() : "";
		}
    }
}
