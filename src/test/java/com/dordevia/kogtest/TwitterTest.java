/*
 * Tests Twitter login and sharing. Login runs against a local OAuth server: the game screen turns
 * into a WebView on its authenticate page, the test signs in over HTTP, and handing the callback
 * URL to the WebView client ends the login and brings the SurfaceView back. Sharing starts an
 * ACTION_SEND intent, aimed at a Twitter client only when one resolves.
 */
package com.dordevia.kogtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;

public class TwitterTest extends GameTest
{
    private View gameScreen()
    {
        // The game's screen is the content view's first child: a SurfaceView, or a WebView during
        // login.
        return ((ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Starts the login and signs the screen name in on the page the WebView loads; returns the callback URL. */
    private String signInThroughWebView(String screenName) throws Exception
    {
        String authenticate = TwitterOAuthServer.start();
        launch();
        assertTrue(UE3JavaTwitter.TwitterInstance.AuthorizeAccounts("consumer-key", "consumer-secret"));
        waitFor(() -> gameScreen() instanceof WebView);
        String page = shadowOf((WebView) gameScreen()).getLastLoadedUrl();
        // start() returns the authenticate URL, which the WebView must have loaded with a request
        // token.
        assertTrue(page.startsWith(authenticate + "?oauth_token="));
        HttpURLConnection signIn = (HttpURLConnection) new URL(page + "&screen_name=" + screenName).openConnection();
        // Redirects are not followed, so the 302's Location, the callback URL, can be read.
        signIn.setInstanceFollowRedirects(false);
        assertEquals(302, signIn.getResponseCode());
        return signIn.getHeaderField("Location");
    }

    private void followCallback(String callbackUrl)
    {
        WebView webView = (WebView) gameScreen();
        String authorize = shadowOf(webView).getLastLoadedUrl().replace("/oauth/authenticate", "/oauth/authorize");
        // The authorize page must load inside the WebView, while the callback URL must be caught
        // by the client.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, authorize));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, callbackUrl));
    }

    @Test
    public void loginThroughTheWebViewGivesTheAccount() throws Exception
    {
        String callback = signInThroughWebView("steam_fan");
        assertTrue(callback.startsWith("recliner://callback?oauth_token="));
        followCallback(callback);

        assertEquals("NativeCallback_TwitterAuthDone(true)", awaitCall("NativeCallback_TwitterAuthDone"));
        assertTrue(gameScreen() instanceof SurfaceView);
        assertEquals("steam_fan", UE3JavaTwitter.TwitterInstance.GetAccountName());
        assertTrue(Long.parseLong(UE3JavaTwitter.TwitterInstance.GetAccountId()) > 0);
        // Once an account is signed in, a second authorization is refused.
        assertFalse(UE3JavaTwitter.TwitterInstance.AuthorizeAccounts("other-key", "other-secret"));
    }

    @Test
    public void wrongVerifierIsRefused() throws Exception
    {
        String callback = signInThroughWebView("steam_fan");
        // Only the verifier is changed, so the refusal below rests on it alone.
        followCallback(callback.replaceAll("oauth_verifier=[^&]*", "oauth_verifier=forged"));

        assertEquals("NativeCallback_TwitterAuthDone(false)", awaitCall("NativeCallback_TwitterAuthDone"));
        assertTrue(gameScreen() instanceof SurfaceView);
        // A failed login leaves the account id as an empty string rather than null.
        assertEquals("", UE3JavaTwitter.TwitterInstance.GetAccountId());
    }

    @Test
    public void tweetsGoToAnInstalledTwitterClientElseToAnyShareTarget()
    {
        launch();
        assertEquals(0, UE3JavaTwitter.TwitterInstance.GetNumAccounts());

        UE3JavaTwitter.TwitterInstance.Tweet("Lap record!");
        // The started intent carries the send intent in EXTRA_INTENT, as a chooser does.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // With no Twitter client installed the send intent names no package, so any share target
        // can take it.
        assertNull(share.getPackage());
        assertEquals("Lap record!", share.getStringExtra(Intent.EXTRA_TEXT));

        ResolveInfo twitterClient = new ResolveInfo();
        twitterClient.activityInfo = new ActivityInfo();
        twitterClient.activityInfo.packageName = "com.twitter.android";
        twitterClient.activityInfo.name = "com.twitter.android.PostActivity";
        // Makes the package manager resolve plain-text sends to a Twitter client, so the next
        // share is aimed at it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), twitterClient);

        UE3JavaTwitter.TwitterInstance.TweetImage("Photo finish", "/sdcard/finish.png");
        share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.twitter.android", share.getPackage());
        assertEquals("Photo finish", share.getStringExtra(Intent.EXTRA_TEXT));
        // The image path goes out as a file URI in EXTRA_STREAM.
        assertEquals(Uri.parse("file:///sdcard/finish.png"), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
