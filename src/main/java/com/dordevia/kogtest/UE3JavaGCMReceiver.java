/*
 * Receives Google Cloud Messaging broadcasts. It forwards data messages to
 * UE3JavaRemoteNotifications along with a flag telling whether the app is in the foreground, and
 * only logs other message types.
 */
package com.dordevia.kogtest;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class UE3JavaGCMReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent) 
    {
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
        String messageType = gcm.getMessageType(intent);
        if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) 
        {         
            ActivityManager.RunningAppProcessInfo AppProcess = new ActivityManager.RunningAppProcessInfo();
            // getMyMemoryState fills in the info for this process. Only IMPORTANCE_FOREGROUND
            // counts as running, so any lower importance is reported as not running.
            ActivityManager.getMyMemoryState(AppProcess);
        
            // Determine whether the app is currently running in the background or the foreground.
            boolean bIsAppRunning = AppProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            UE3JavaRemoteNotifications.OnMessageReceived(context, intent.getExtras(), bIsAppRunning);
        } else
        {
            Logger.LogOut("Error occurred: " + intent.getExtras().toString());
        }

        // The result code is set on every path, including the logged-error one.
        setResultCode(Activity.RESULT_OK);
    }
}
