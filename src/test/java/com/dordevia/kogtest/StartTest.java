/*
 * Launches the game and checks what start-up leaves: a SurfaceView first in the content view, the
 * Amazon store as store support, and the Facebook, Twitter, server connection and notification
 * helpers set.
 */
package com.dordevia.kogtest;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.SurfaceView;
import android.view.ViewGroup;

import org.junit.Test;

public class StartTest extends GameTest
{
    @Test
    public void launchShowsTheGameViewAndSetsUpEveryPart()
    {
        launch();

        ViewGroup content = app.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof SurfaceView);
        assertTrue(UE3JavaStore.StoreSupport instanceof UE3JavaAmazonStore);
        assertNotNull(UE3JavaFacebook.FacebookSupport);
        assertNotNull(UE3JavaTwitter.TwitterInstance);
        assertNotNull(UE3JavaServerConnection.ServerConnection);
        assertNotNull(UE3JavaAppNotifications.AppNotification);
        // Start-up must also have made the native server-connection init call.
        assertTrue(engine().contains("NativeCallback_InitServerConnection()"));
    }
}
