/*
 * Drives the Facebook login end to end under Robolectric. authorize() starts the SDK's
 * LoginActivity, stops the game, completes that screen or backs out of it, restarts the game and
 * delivers the screen's result through onActivityResult. The tests then read the engine calls
 * recorded by the shadow app. After sign-in they expect user info, the friends list and an
 * authorization-done call. Graph requests are expected to return JSON or an empty failure, and
 * nothing should reach the engine once the user is not authorized.
 */
package com.dordevia.kogtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.facebook.LoginActivity;
import com.facebook.Session;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FacebookTest extends GameTest
{
    /** Authorize, then the user signs in on the login screen, or backs out of it. */
    private void authorize(boolean signIn)
    {
        launch();
        UE3JavaFacebook.FacebookSupport.Authorize("app-id");
        Intent login = shadowOf(app).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Stopping the game before the login screen is built follows the device's order, so
        // OnAppStop and later OnAppStart reach the Facebook helper.
        controller.pause().stop();

        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        if (signIn)
        {
            ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0).performClick();
        }
        else
        {
            screen.onBackPressed();
        }
        controller.start().resume();
        // Hands the login screen's result code and data back to the game, whose onActivityResult
        // forwards them to the Facebook helper.
        shadowOf(app).receiveResult(login, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    @Test
    public void loginGivesTheUserAndTheFriendsList() throws Exception
    {
        authorize(true);

        assertEquals("NativeCallback_FBSaveFriendsList([100002, 100003], [Charles Babbage, Mary Somerville])",
            awaitCall("NativeCallback_FBSaveFriendsList"));
        String token = Session.getActiveSession().getAccessToken();
        // Save-user-info is expected twice, once with the first name and once with the full name,
        // both times with the session's access token.
        assertTrue(engine().contains("NativeCallback_FBSaveUserInfo(100001, Ada, " + token + ")"));
        assertTrue(engine().contains("NativeCallback_FBSaveUserInfo(100001, Ada Lovelace, " + token + ")"));
        assertTrue(engine().contains("NativeCallback_FBAuthorizationDone()"));
        assertTrue(UE3JavaFacebook.FacebookSupport.IsAuthorized());

        ShadowUE3JavaApp.calls.clear();
        UE3JavaFacebook.FacebookSupport.OpenDialog("feed", new String[0]);
        // Waits and drains the looper to show that opening a dialog sends nothing to the engine.
        Thread.sleep(200);
        idle();
        assertTrue(engine().isEmpty());
    }

    @Test
    public void graphRequestsAnswerTheObjectOrFail() throws Exception
    {
        authorize(true);

        UE3JavaFacebook.FacebookSupport.SendGraphRequest("me", new String[] {"fields"}, new String[] {"id,name"});
        assertEquals("NativeCallback_FBGraphResponse({\"id\":\"100001\",\"name\":\"Ada Lovelace\",\"first_name\":\"Ada\"}, true)",
            awaitCall("NativeCallback_FBGraphResponse"));

        ShadowUE3JavaApp.calls.clear();
        UE3JavaFacebook.FacebookSupport.SendGraphRequest("me/no_such_edge", new String[0], new String[0]);
        // An unknown graph path is expected to report failure with an empty response.
        assertEquals("NativeCallback_FBGraphResponse(, false)", awaitCall("NativeCallback_FBGraphResponse"));
    }

    @Test
    public void cancelledOrDisconnectedIsNotAuthorized() throws Exception
    {
        authorize(false);
        assertFalse(UE3JavaFacebook.FacebookSupport.IsAuthorized());

        authorize(true);
        awaitCall("NativeCallback_FBSaveFriendsList");
        UE3JavaFacebook.FacebookSupport.Disconnect();
        assertFalse(UE3JavaFacebook.FacebookSupport.IsAuthorized());

        ShadowUE3JavaApp.calls.clear();
        // After Disconnect, a graph request should produce no engine call at all, not even a
        // failure.
        UE3JavaFacebook.FacebookSupport.SendGraphRequest("me", new String[0], new String[0]);
        Thread.sleep(200);
        idle();
        assertTrue(engine().isEmpty());
    }
}
