/*
 * Covers push notifications through both messaging paths, GCM and ADM, under Robolectric, with a
 * LocalServer standing in for the game's server. Registration is expected to reach the engine
 * through the registration-done callback and to be sent to the server as a GET of the given URL
 * plus the id. For GCM the id is also stored in the UE3JavaApp preferences, so a repeat
 * registration does nothing. On the ADM path the receiver starts UE3JavaADMService, which
 * runStartedADMService then creates and runs by hand. Incoming messages go to the engine when the
 * process looks foreground, and to the notification tray otherwise.
 */
package com.dordevia.kogtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowBuild;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;

public class PushNotificationsTest extends GameTest
{
    private static final String REGISTERED = "NativeCallback_RemoteNotificationsRegistrationDone";

    /** Launches the game; the messaging services of the device hold the permission to send to it. */
    private void launchWithMessaging()
    {
        launch();
        // Comes after launch(), because app is only set there.
        shadowOf(app.getApplication()).grantPermissions("com.google.android.c2dm.permission.SEND", "com.amazon.device.messaging.permission.SEND");
    }

    /** Sets the game's process in front, with no task listed, or behind, with only its own task listed. */
    private void inFront(boolean front)
    {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        process.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, UE3JavaApp.class);
        ShadowActivityManager shadow = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        shadow.setProcesses(Collections.singletonList(process));
        shadow.setTasks(front ? Collections.<ActivityManager.RunningTaskInfo>emptyList() : Collections.singletonList(task));
    }

    /** Runs the service that the ADM receiver started, as Android does. */
    private void runStartedADMService()
    {
        idle();
        Intent started = shadowOf(app.getApplication()).getNextStartedService();
        assertEquals(UE3JavaADMService.class.getName(), started.getComponent().getClassName());
        // create() followed by startCommand(0, 1) runs the service once, as for a single start
        // request with start id 1.
        Robolectric.buildService(UE3JavaADMService.class, started).create().startCommand(0, 1);
    }

    private String registrationId(String line)
    {
        // Cuts the callback name with "(true, " off the front and the closing ")" off the end; a
        // line ending "(true, X)" gives "X".
        return line.substring((REGISTERED + "(true, ").length(), line.length() - 1);
    }

    @Test
    public void gcmRegistrationIsSentToTheServerAndStored() throws Exception
    {
        try (LocalServer server = new LocalServer("ok"))
        {
            launchWithMessaging();
            assertTrue(UE3JavaRemoteNotifications.IsGCMAvailable());
            assertFalse(UE3JavaRemoteNotifications.IsADMAvailable());

            // An empty sender id is expected to fail at once with (false, ) and no server request;
            // the later check that only one request arrived depends on this.
            UE3JavaRemoteNotifications.Instance.RegisterForPushNotifications("", server.url("/push?token="));
            assertEquals(REGISTERED + "(false, )", awaitCall(REGISTERED));
            ShadowUE3JavaApp.calls.clear();

            UE3JavaRemoteNotifications.Instance.RegisterForPushNotifications("sender-1", server.url("/push?token="));
            String id = registrationId(awaitCall(REGISTERED));
            // The server receives a GET of the given URL with the id appended to it.
            waitFor(() -> server.requests.contains("GET /push?token=" + id));
            assertEquals(id, UE3JavaRemoteNotifications.GetPushNotificationsToken());
            SharedPreferences stored = app.getSharedPreferences("UE3JavaApp", Context.MODE_PRIVATE);
            assertEquals(id, stored.getString("GCM_registration_id", ""));
            // The id is stored with an app version of 1 and an expiry time that lies in the
            // future.
            assertEquals(1, stored.getInt("appVersion", 0));
            assertTrue(stored.getLong("GCM_onServerExpirationTimeMs", 0) > System.currentTimeMillis());

            // A second registration with the same sender is expected to reuse the stored id,
            // giving no new callback and no second server request.
            UE3JavaRemoteNotifications.Instance.RegisterForPushNotifications("sender-1", server.url("/push?token="));
            Thread.sleep(200);
            idle();
            assertEquals(1, engine().stream().filter(call -> call.startsWith(REGISTERED)).count());
            assertEquals(1, server.requests.size());
        }
    }

    @Test
    public void aStalledServerDoesNotHoldUpLaterRequests() throws Exception
    {
        // stalled is a bound socket that is never accepted from, so a request to it connects but
        // never gets an answer.
        try (ServerSocket stalled = new ServerSocket(0, 50, InetAddress.getLoopbackAddress()); LocalServer server = new LocalServer("ok"))
        {
            launchWithMessaging();
            UE3JavaRemoteNotifications.Instance.RegisterForPushNotifications("sender-1", "http://127.0.0.1:" + stalled.getLocalPort() + "/push?token=");
            awaitCall(REGISTERED);
            UE3JavaServerConnection.ServerConnection.BlackNetRequest(server.url("/blacknet"), "");
            // The BlackNet request must still be answered within 40 s while the upload to the
            // stalled socket hangs.
            waitFor(40, () -> engine().contains("NativeCallback_BlackNetResponse(ok\n)"));
        }
    }

    @Test
    public void admRegistrationReachesTheEngineAndTheServerAndErrorsAreTold() throws Exception
    {
        // This manufacturer value makes IsADMAvailable return true in this test.
        ShadowBuild.setManufacturer("Amazon");
        try (LocalServer server = new LocalServer("ok"))
        {
            launchWithMessaging();
            assertTrue(UE3JavaRemoteNotifications.IsADMAvailable());

            UE3JavaRemoteNotifications.Instance.RegisterForPushNotifications("", server.url("/push?token="));
            runStartedADMService();
            String id = registrationId(awaitCall(REGISTERED));
            waitFor(() -> server.requests.contains("GET /push?token=" + id));
            assertEquals(id, UE3JavaRemoteNotifications.GetPushNotificationsToken());

            ShadowUE3JavaApp.calls.clear();
            UE3JavaRemoteNotifications.Instance.RegisterForPushNotifications("", server.url("/push?token="));
            // Unlike GCM, a repeat ADM registration is expected to report the same id again, yet
            // the server request count below stays at 1.
            assertEquals(REGISTERED + "(true, " + id + ")", awaitCall(REGISTERED));

            ShadowUE3JavaApp.calls.clear();
            // A registration broadcast that carries an error extra is expected to give (false, )
            // without contacting the server.
            app.sendBroadcast(new Intent("com.amazon.device.messaging.intent.REGISTRATION")
                .setPackage(app.getPackageName()).putExtra("error", "SERVICE_NOT_AVAILABLE"));
            runStartedADMService();
            assertEquals(REGISTERED + "(false, )", awaitCall(REGISTERED));
            assertEquals(1, server.requests.size());
        }
    }

    @Test
    public void messagesGoToTheEngineInFrontElseToTheTray() throws Exception
    {
        launchWithMessaging();
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
            .putExtra("Title", "Race night").putExtra("Message", "Your rival set a lap record").putExtra("Track", "Brass Canyon");
        Intent adm = new Intent("com.amazon.device.messaging.intent.RECEIVE").setPackage(app.getPackageName())
            .putExtra("Title", "Garage").putExtra("Message", "New parts arrived");

        inFront(true);
        // GCM messages arrive as ordered broadcasts. The Message extra becomes the first argument,
        // and the other extras, such as Track, go into the key and value arrays.
        app.sendOrderedBroadcast(gcm, null);
        String received = awaitCall("NativeCallback_RemoteNotificationReceived");
        assertTrue(received, received.startsWith("NativeCallback_RemoteNotificationReceived(Your rival set a lap record, ["));
        assertTrue(received, received.contains("Track") && received.contains("Brass Canyon"));
        app.sendBroadcast(adm);
        runStartedADMService();
        // ADM messages are handled in the started service, so the service must run before the
        // engine sees them.
        waitFor(() -> engine().stream().anyMatch(call -> call.startsWith("NativeCallback_RemoteNotificationReceived(New parts arrived, [")));

        inFront(false);
        NotificationManager tray = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        app.sendOrderedBroadcast(gcm, null);
        idle();
        Notification notification = shadowOf(tray).getAllNotifications().get(0);
        assertEquals("Race night", shadowOf(notification).getContentTitle().toString());
        assertEquals("Your rival set a lap record", shadowOf(notification).getContentText().toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(UE3JavaApp.class.getName(), opens.getComponent().getClassName());
        // The message's extras travel in the tray entry's launch intent under
        // PushNotificationLaunch.
        assertEquals("Brass Canyon", opens.getBundleExtra("PushNotificationLaunch").getString("Track"));

        app.sendBroadcast(adm);
        runStartedADMService();
        waitFor(() -> shadowOf(tray).getAllNotifications().size() == 2);
        // Posting the second tray entry must not overwrite the first entry's launch intent, so its
        // Track extra is still there.
        assertEquals("Brass Canyon", shadowOf(notification.contentIntent).getSavedIntent().getBundleExtra("PushNotificationLaunch").getString("Track"));
        assertTrue(shadowOf(tray).getAllNotifications().stream().anyMatch(n -> "New parts arrived".equals(shadowOf(n).getContentText().toString())));
        // Only the two messages received in front reached the engine; the two received behind went
        // only to the tray.
        assertEquals(2, engine().stream().filter(call -> call.startsWith("NativeCallback_RemoteNotificationReceived")).count());
    }
}
