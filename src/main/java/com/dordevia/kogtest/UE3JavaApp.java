/*
 * Hosts the game: the native library is loaded when the class loads, a SurfaceView becomes the
 * content, and onCreate builds each support object into its static slot and calls its Init with
 * this activity. Later lifecycle callbacks (start, stop, save state, activity results, destroy)
 * are forwarded to those static objects, so they rely on onCreate having filled them. The store
 * object is created only for one packaging type, which is why store calls test for null while the
 * Facebook and Twitter calls do not.
 */
package com.dordevia.kogtest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceView;

/**
 * The game's activity. The engine's native code renders into the game view, reaches the support
 * objects through their static instances and is answered through the NativeCallback methods.
 */
public class UE3JavaApp extends Activity
{
	/** Highest performance level the settings offer, set by the engine (2, or 3) */
	public static int MaxPerformanceLevel = 2;

	/** The view the engine renders into */
	private SurfaceView mGameView;

	static
	{
		// Runs once when the class is first loaded, before any native method can be called;
		// without it the native declarations below would fail with UnsatisfiedLinkError.
		System.loadLibrary("UnrealEngine3");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mGameView = new SurfaceView(this);
		setContentView(mGameView);

		// Only this packaging type makes onCreate create a store, which is why the store calls in
		// onActivityResult and onDestroy test StoreSupport for null.
		if (UE3JavaBuildSettings.PACKAGING == UE3JavaBuildSettings.PackageType.AMAZON)
		{
			UE3JavaStore.StoreSupport = new UE3JavaAmazonStore();
			UE3JavaStore.StoreSupport.Init(this);
		}

		UE3JavaFacebook.FacebookSupport = new UE3JavaFacebook();
		UE3JavaFacebook.FacebookSupport.Init(this);
		// Receives the same Bundle that OnAppSaveInstanceState was given when it was saved, or
		// null on a fresh start.
		UE3JavaFacebook.FacebookSupport.OnAppCreate(savedInstanceState);

		UE3JavaTwitter.TwitterInstance = new UE3JavaTwitter();
		UE3JavaTwitter.TwitterInstance.Init(this);

		UE3JavaServerConnection.ServerConnection = new UE3JavaServerConnection();
		UE3JavaServerConnection.ServerConnection.Init(this, this);

		// Remote notifications use a static Init and the application context rather than an
		// instance, unlike the helpers around them.
		UE3JavaRemoteNotifications.Init(getApplicationContext(), this);

		UE3JavaAppNotifications.AppNotification = new UE3JavaAppNotifications();
		UE3JavaAppNotifications.AppNotification.Init(getApplicationContext(), this);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		UE3JavaFacebook.FacebookSupport.OnAppStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		UE3JavaFacebook.FacebookSupport.OnAppStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		UE3JavaFacebook.FacebookSupport.OnAppSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (UE3JavaStore.StoreSupport != null)
		{
			UE3JavaStore.StoreSupport.OnAppActivityResult(requestCode, resultCode, data);
		}
		UE3JavaFacebook.FacebookSupport.OnAppActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy()
	{
		// Store shutdown and Twitter DeInit run before super.onDestroy(), while the activity is
		// still alive.
		if (UE3JavaStore.StoreSupport != null)
		{
			UE3JavaStore.StoreSupport.onDestroy();
		}
		UE3JavaTwitter.TwitterInstance.DeInit();
		super.onDestroy();
	}

	/**
	 * Puts the game view back in front, e.g. after the Twitter login page.
	 */
	public void RefreshView()
	{
		// Reuses the view kept from onCreate rather than making a new one.
		setContentView(mGameView);
	}

	/**
	 * Called by the engine to open the settings screen.
	 */
	public void ShowPreferences()
	{
		startActivity(new Intent(this, UE3JavaPreferences.class));
	}

	// Implemented by the engine
	public native void NativeCallback_InitServerConnection();
	public native void NativeCallback_BlackNetResponse(String Response);
	public native void NativeCallback_WWWResponse(String Response, long RefWWW);
	public native void NativeCallback_ProcessProductList(int NumProducts, String[] ProductIds, String[] ProductNames, String[] ProductDescriptions, String[] ProductPrices);
	public native void NativeCallback_PurchaseComplete(boolean bSuccess, String ProductId, String ReceiptData);
	public static native void NativeCallback_FBSaveUserInfo(String UserId, String UserName, String AccessToken);
	public static native void NativeCallback_FBAuthorizationDone();
	public static native void NativeCallback_FBSaveFriendsList(String[] Ids, String[] Names);
	public static native void NativeCallback_FBGraphResponse(String Response, boolean bSuccess);
	public static native void NativeCallback_TwitterAuthDone(boolean bSuccess);
	public static native void NativeCallback_RemoteNotificationsRegistrationDone(boolean bSuccess, String Token);
	public static native void NativeCallback_RemoteNotificationReceived(String Message, String[] Keys, String[] Values);
	public static native void NativeCallback_UpdatePerformanceSettings(int PerformanceLevel, float ResolutionScale);
}
