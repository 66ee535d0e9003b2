package com.dordevia.kogtest;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.List;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/** Game interface magic */
public class UE3JavaTwitter
{
	/** Reference to the activity */
	private UE3JavaApp mGameActivity;

	/** Number of account associated with device, currently always zero, might be useful else where */
	private int NumAccounts = 0;

	/** Our one and only instance */
	public static UE3JavaTwitter TwitterInstance;
	
	/** Twitter Access */
	private String OAuthConsumerKey = "";
	private String OAuthConsumerSecret = "";
	private String OAuthCallbackUrl = "recliner://callback";
	
	/** Logged-in twitter user name */
	private String UserName = "";
	private String UserID = "";
	
	/** Twitter authorization support */
	Twitter TwitterSupport = null;
	
	/** Twitter access token */
	AccessToken Token = null;
	
	/**
	* Init function to associate the calling UE3JavaApp
	* @param InActivity Reference to the activity that we do a lot of calls through
	*/
	public void Init(UE3JavaApp InActivity)
	{
		mGameActivity = InActivity;
	}
	
	/**
	* Authorize walled accounts to use with caller.
	* @return True if authorization was started
	*/
	public boolean AuthorizeAccounts(String ConsumerKey, String ConsumerSecret )
	{
		boolean Status = false;
		// Auth only starts while no user ID is stored, so a call after a successful login returns
		// false and keeps the old keys.
		if( UserID == "" )
		{
			// Save incoming information so it can be used later
			OAuthConsumerKey = ConsumerKey;
			OAuthConsumerSecret = ConsumerSecret;
			Status = true;
		Logger.LogOut( "Starting twitter auth");
		GetOAuthToken();
		}
		
		return Status;
	}

	/**
	* Called to close out the interface
	*/
	public void DeInit()
	{
		mGameActivity = null;
	}

	/**
	* Query to see how many accounts are associated with a game. Currently only support in platform is Android
	* @return number of accounts associated with the device
	*/
	public int GetNumAccounts()
	{
		return NumAccounts;
	}

  /**
   * Initiate composition dialog
   */
  public void Tweet( String tweet )
  {
    // Try to filter to twitter so there isn't a scary number of clients listed on the dialog
    Intent share = FindTwitterClient();
    if( share == null )
    {
        share = new Intent(android.content.Intent.ACTION_SEND);
    }
    share.setType("text/plain");
    share.putExtra(android.content.Intent.EXTRA_TEXT, tweet);

    mGameActivity.startActivity(Intent.createChooser(share, "Share via"));
  }

  /**
   * Initiate composition dialog with image
   */
  public void TweetImage( String tweet,String ImageFile )
  {
    // Try to filter to twitter so there isn't a scary number of clients listed on the dialog
    Intent share = FindTwitterClient();
    if( share == null )
    {
        share = new Intent(android.content.Intent.ACTION_SEND);
    }

    Uri uri = Uri.parse("file://" + ImageFile);

    // Wildcard type so clients that accept images as well as text appear.
    share.setType("*/*");
    share.putExtra(android.content.Intent.EXTRA_TEXT, tweet);
	share.putExtra(Intent.EXTRA_STREAM, uri);
    mGameActivity.startActivity(Intent.createChooser(share, "Share via"));

  }
	
	/**
	* Retrieve the name of a twitter account that has been pre-authorized
	* @return username of account found, otherwise empty
	*/
	public String GetAccountName()
	{
		return UserName;
	}

	/**
	* Retrieve the id of an account that has been pre-authorized
	* @return id of account found, otherwise empty
	*/
	public String GetAccountId()
	{
		return UserID;
	}

	public Intent FindTwitterClient() 
	{
		String[] TwitterClientList = {"com.twitter.android","com.twidroid","com.handmark.tweetcaster","com.thedeck.android"};
		int NumPredefinedClients = TwitterClientList.length;

		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		final PackageManager pm = mGameActivity.getPackageManager();
		List<ResolveInfo> matches = pm.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);

		// The outer loop walks the preferred list, so list order sets priority. The first
		// installed package whose name starts with an entry wins.
		for (int j = 0; j < NumPredefinedClients; j++) 
		{
			for (final ResolveInfo info : matches) 
			{
				if (info.activityInfo.packageName != null && info.activityInfo.packageName.startsWith(TwitterClientList[j])) 
				{
					shareIntent.setPackage(info.activityInfo.packageName);
					return shareIntent;
				}
			}
		}
		// With no preferred client installed, callers fall back to a plain ACTION_SEND chooser.
		return null;
	}


  	/**
	* Gets a request token from Twitter. Iniaties the Twitter dialog:
	* http://api.twitter.com/oauth/authenticate?oauth_token=
	*/
	protected void GetOAuthToken()
	{
		try
		{
			new RequestTokenHandler().execute();
		}
		catch( Exception e )
		{
			Logger.LogOut( "Exception occurred: "+e.getMessage() );
			e.printStackTrace();
		}
	}
	
	protected class RequestTokenHandler extends AsyncTask<Void, Void, Void>
	{
		private boolean Status = false;
		/** Set from the UI thread once the callback URL is caught */
		private volatile boolean waitForAuth = true;
		private String OAuthToken = "";
		private String OAuthVerifier = "";
		
		/**
		 * Lengthy operation to send HTTP data, executed outside of the GUI thread
		 */
		protected Void doInBackground(Void... Params)
		{
			try
			{
				Logger.LogOut( "Twitter: Starting task." );

				TwitterSupport = new TwitterFactory().getInstance();
				Logger.LogOut( "Twitter: Starting task 1." );
				TwitterSupport.setOAuthConsumer( OAuthConsumerKey, OAuthConsumerSecret );
				Logger.LogOut( "Twitter: Starting task 2." );
				// This is a network call, which is why the token setup runs in doInBackground and
				// not on the UI thread.
				final RequestToken requestToken = TwitterSupport.getOAuthRequestToken( OAuthCallbackUrl );
				Logger.LogOut( "Twitter: Starting task 3." );

				mGameActivity.runOnUiThread( new Runnable()
				{
					public void run()
					{
						final WebView webview = new WebView( mGameActivity );

						Logger.LogOut("Twitter: Starting runnable.");
						// Replaces the game view with the login page until RefreshView brings the
						// game back.
						mGameActivity.setContentView( webview );
						webview.setWebViewClient( new WebViewClient()
						{
							@Override
							public boolean shouldOverrideUrlLoading(WebView view, String url)
							{
								Logger.LogOut("Twitter: Catch url: "+url);
								boolean ret = true;
								if (url.startsWith(OAuthCallbackUrl))
								{
									try
									{
										Uri uri = Uri.parse(url);
										Logger.LogOut("Twitter:Url parameters: "+uri.getEncodedQuery());

										OAuthToken = uri.getQueryParameter("oauth_token");
										OAuthVerifier = uri.getQueryParameter("oauth_verifier");
									}
									catch( Exception e )
									{
										Logger.LogOut( "WebView Exception occurred: "+e.getMessage() );
										e.printStackTrace();
										Logger.LogOut( "Twitter auth failed" );
									}
									// Bring game back up in front and release the waiting task
									mGameActivity.RefreshView();
									waitForAuth = false;
								}
								else if (url.contains("authorize"))
								{
									// Returning false lets the WebView load authorize URLs itself.
									ret = false;
								}
								return ret;
							}
						});
						webview.getSettings().setSavePassword(false);
						Logger.LogOut( "Authentication URL: "+requestToken.getAuthenticationURL() );
						webview.loadUrl( requestToken.getAuthenticationURL() );
					}
				});
				
				Logger.LogOut("Twitter:Waiting");
				// Spins this background thread until the WebView client clears waitForAuth on the
				// UI thread. The field is volatile so that write is seen here, and it is only
				// cleared once the callback URL is caught.
				while( waitForAuth ) {}
				Logger.LogOut("Twitter:Complete");
				// Uses the verifier taken from the callback URL. If that URL had no oauth_verifier
				// parameter, this value is null.
				Token = TwitterSupport.getOAuthAccessToken( requestToken, OAuthVerifier );
        UserID = String.valueOf( TwitterSupport.getId() );
        UserName = TwitterSupport.getScreenName();

				Status = true;
			}
			catch( Exception e )
			{
				Logger.ReportException( "RequestTokenHandler Exception occurred: ", e );
			}
						
			return null;
		}
		
		/**
		 * When lengthy operation completes return to GUI thread and call into game to report completion
		 */
		protected void onPostExecute( Void Result )
		{
			// Runs on the UI thread. Status stays false if any step above threw.
			UE3JavaApp.NativeCallback_TwitterAuthDone( Status );		
		}
	}
}
