/*
 * Schedules local notifications as wall-clock alarms and shows them when they fire.
 * ScheduleNotification packs the title, message and key/parameter strings into a bundle on a
 * broadcast intent, sets an RTC_WAKEUP alarm, and records the alarm's request code in private
 * shared preferences. When the alarm fires, NotificationsReceiver passes the intent to onReceive,
 * which posts an auto-cancelling notification whose tap opens UE3JavaApp with the same bundle.
 * CancelAllNotifications walks the recorded request codes to cancel pending alarms, so it depends
 * on that record and on Init having set the application context.
 */
package com.dordevia.kogtest;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import java.util.Calendar;

public class UE3JavaAppNotifications
{
    public static class NotificationsReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            UE3JavaAppNotifications.onReceive(context, intent);
        }
    }
    
    /**
     * Static, yet set only by the instance method Init. CancelAllNotifications uses it, so Init
     * must be called first.
     */
    private static Context mApplicationContext = null;
    private static Context mActivityContext = null;
    
    public static UE3JavaAppNotifications AppNotification = null;
    
    /**
     * Resolved by name at schedule time. The target class must be the one CancelAllNotifications
     * builds its intent for, or the cancel will not match the alarm.
     */
    public static String BroadcastReceiverName = NotificationsReceiver.class.getName();
    public static String MessageSchedulerAction = "com.epicgames.EpicCitadel.NOTIFY";
    
    public void Init(Context InContext, Context InActivityContext)
    {
       mApplicationContext = InContext;
       mActivityContext = InActivityContext;
    }
    
    public static void ScheduleNotification(Context context, int Icon, String Title, String Message, String[] KeysAndParams, int SecondsOffset)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());            
        // For example, a SecondsOffset of 60 sets the alarm for one minute after now; zero or a
        // negative value gives a time at or before now.
        calendar.add(Calendar.SECOND, SecondsOffset);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The low 32 bits of the current time become the request code, which separates this
        // alarm's PendingIntent from earlier ones. Two calls in the same millisecond share a code,
        // so with FLAG_UPDATE_CURRENT the second replaces the first one's extras and alarm.
        int currentMillis = (int)System.currentTimeMillis();
        try 
        {
            Class<?> receiverClass = Class.forName(BroadcastReceiverName);        
            Intent intent = new Intent(context, receiverClass);
            intent.setAction(MessageSchedulerAction);
            Bundle bundle = new Bundle();
            bundle.putString("Title", Title);
            bundle.putString("Message", Message);
            bundle.putStringArray("KeysAndParams", KeysAndParams);
            intent.putExtra("NotificationInfo", bundle);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, currentMillis, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    
            am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);            
            // Remember the request code so CancelAllNotifications can match this alarm
            context.getSharedPreferences(UE3JavaAppNotifications.class.getSimpleName(), Context.MODE_PRIVATE).edit().putLong(Integer.toString(currentMillis), calendar.getTimeInMillis()).commit();
        } catch (Exception e)
        {
            // Any failure, including the receiver class not being found, is only logged. No alarm
            // or record exists if the failure happens before am.set.
            Logger.ReportException("Error occurred while scheduling notification. ", e);            
        }
    }
    
    public void CancelAllNotifications()
    {
        // Matches what ScheduleNotification set: the receiver, its action and each request code
        Intent intent = new Intent(mApplicationContext, NotificationsReceiver.class);
        intent.setAction(MessageSchedulerAction);
        AlarmManager alarmManager = (AlarmManager)mApplicationContext.getSystemService(Context.ALARM_SERVICE);
        SharedPreferences scheduled = mApplicationContext.getSharedPreferences(UE3JavaAppNotifications.class.getSimpleName(), Context.MODE_PRIVATE);
        // Each key is a request code stored as a decimal string; for example, the key -123456 is
        // parsed back to request code -123456. Extras are not part of PendingIntent matching, so
        // this intent without them still finds the scheduled alarm.
        for (String requestCode : scheduled.getAll().keySet())
        {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mApplicationContext, Integer.parseInt(requestCode), intent, 0);
            alarmManager.cancel(pendingIntent);
        }
        // The records are cleared after cancelling, so a second call finds nothing to cancel.
        scheduled.edit().clear().commit();
    }
    
    public static void onReceive(Context context, Intent intent) 
    {
        String action = intent.getAction();
        // Intents with any other action are ignored.
        if (action.equals(MessageSchedulerAction)) 
        {
            // Get the Bundle you put in to get title and message            
            Bundle NotificationInfo = intent.getBundleExtra("NotificationInfo");          
            NotificationManager notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.icon)
                    .setContentTitle(NotificationInfo.getString("Title"))
                    .setContentText(NotificationInfo.getString("Message"));
        
            Intent notificationIntent = new Intent(context, UE3JavaApp.class);
            // A tap passes the whole original bundle to the activity under the NotificationLaunch
            // extra.
            notificationIntent.putExtra("NotificationLaunch", NotificationInfo);            
            
            // Build up the back stack for this Notification
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addParentStack(UE3JavaApp.class);
                    
            // Adds the Intent to the top of the
            // stack.
            stackBuilder.addNextIntent(notificationIntent);
            
            // Creates the PendingIntent that will start the full app if the Notification is clicked
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent((int)System.currentTimeMillis(), PendingIntent.FLAG_UPDATE_CURRENT);
        
            // Sets the PendingIntent into the Notification
            builder.setContentIntent(resultPendingIntent);
        
            // Dismiss Notification on click
            builder.setAutoCancel(true);        
        
            // Using the current time as the notification ID keeps each posted notification
            // separate instead of replacing the previous one.
            int currentMillis = (int)System.currentTimeMillis();
        
            // Creates the Notification
            notificationManager.notify(currentMillis, builder.build());
        }
    }
}
