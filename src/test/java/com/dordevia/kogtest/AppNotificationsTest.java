/*
 * Checks local notifications from UE3JavaAppNotifications against Robolectric's shadow alarm and
 * notification managers: a scheduled alarm is fired by hand, and the resulting tray entry and its
 * launch intent are inspected. CancelAllNotifications is expected to clear every pending alarm.
 * Each test calls launch() first, because the static AppNotification instance is created in the
 * activity's onCreate.
 */
package com.dordevia.kogtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

public class AppNotificationsTest extends GameTest
{
    private AlarmManager alarms()
    {
        return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    @Test
    public void aScheduledNotificationFiresIntoTheTrayAndOpensTheGame() throws Exception
    {
        launch();
        long now = System.currentTimeMillis();
        UE3JavaAppNotifications.ScheduleNotification(app, R.drawable.icon, "Title", "Message", new String[] {"race", "7"}, 60);

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).getScheduledAlarms().get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The last argument, 60, is read as seconds: the trigger must be about now + 60000 ms,
        // with 5 s of slack for a slow run.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - now - 60000) < 5000);
        shadowOf(alarms()).fireAlarm(alarm);
        // idle() runs anything the fired alarm left on the main looper before the tray is read.
        idle();

        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Title", shadowOf(notification).getContentTitle().toString());
        assertEquals("Message", shadowOf(notification).getContentText().toString());
        assertEquals(R.drawable.icon, notification.getSmallIcon().getResId());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(UE3JavaApp.class.getName(), opens.getComponent().getClassName());
        // The key and param array comes back whole under KeysAndParams inside the
        // NotificationLaunch bundle; index 1 is "7".
        assertEquals("7", opens.getBundleExtra("NotificationLaunch").getStringArray("KeysAndParams")[1]);
    }

    @Test
    public void cancelAllRemovesTheScheduledAlarms() throws Exception
    {
        launch();
        UE3JavaAppNotifications.ScheduleNotification(app, R.drawable.icon, "First", "Come back", new String[0], 60);
        // Sleeps 5 ms between the two schedules so they are not made in the same millisecond.
        Thread.sleep(5);
        UE3JavaAppNotifications.ScheduleNotification(app, R.drawable.icon, "Second", "Your car is ready", new String[0], 3600);
        assertEquals(2, shadowOf(alarms()).getScheduledAlarms().size());

        UE3JavaAppNotifications.AppNotification.CancelAllNotifications();
        assertTrue(shadowOf(alarms()).getScheduledAlarms().isEmpty());
    }
}
