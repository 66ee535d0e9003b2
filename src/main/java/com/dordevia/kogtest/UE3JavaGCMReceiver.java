package com.dordevia.kogtest;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.List;

public class UE3JavaGCMReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context paramContext, Intent paramIntent) 
    {
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(paramContext);
        String messageType = gcm.getMessageType(paramIntent);
        if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) 
        {         
            ActivityManager Manager = (ActivityManager) paramContext.getSystemService(Context.ACTIVITY_SERVICE);
            List< ActivityManager.RunningTaskInfo > Task = Manager.getRunningTasks(1);
            ComponentName ActivityInfo = Task.get(0).topActivity;
        
            // Determine whether the app is currently running in the background or the foreground.
            String AppName = paramContext.getPackageName();
            boolean bIsAppRunning = ActivityInfo.getPackageName().equalsIgnoreCase(AppName);
            UE3JavaRemoteNotifications.OnMessageReceived(paramContext, paramIntent.getExtras(), bIsAppRunning);
        } else
        {
            Logger.LogOut("Error occurred: " + paramIntent.getExtras().toString());
        }

        setResultCode(Activity.RESULT_OK);
    }
}
