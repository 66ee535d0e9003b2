package com.dordevia.kogtest;

import android.app.ActivityManager;
import android.content.Intent;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;

/**
 * A service to handle incoming Amazon ADM messages.
 */
public class UE3JavaADMService extends ADMMessageHandlerBase
{

    /**
     * BroadcastReceiver intent which will be called when Amazon ADM detects a push message
     */
    public static class ADMReceiver extends ADMMessageReceiver
    {
        /**
         * Creates a new ADMReceiver to listen for ADM intents
         */
        public ADMReceiver()
        {
            super(UE3JavaADMService.class);
        }
    }

    /**
     * Handle registration errors
     */
    @Override
    protected void onRegistrationError(String InError)
    {
        Logger.LogOut("ADMService::onRegisteredError - " + InError);
        UE3JavaApp.NativeCallback_RemoteNotificationsRegistrationDone(false, "");
    }

    /**
     * Registration to ADM successful
     */
    @Override
    protected void onRegistered(String InRegistrationID)
    {
        Logger.LogOut("ADMService::onRegistered - " + InRegistrationID);

        UE3JavaRemoteNotifications.Register(getApplicationContext(), InRegistrationID);
    }

    /**
     * Handle un-registration
     */
    @Override
    protected void onUnregistered(String InRegistrationID)
    {
        Logger.LogOut("ADMService::onUnregistered - " + InRegistrationID);
    }

    /**
     * The message received service
     */
    public UE3JavaADMService()
    {
        super(UE3JavaADMService.class.getName());
    }

    /**
     * The message received service, named by the given class name
     */
    public UE3JavaADMService(String InClassName)
    {
        super(InClassName);
    }

    /**
     * Handles a message received from ADM.
     */
    @Override
    protected void onMessage(Intent InIntent)
    {
        Logger.LogOut("ADMService::Message");

        ActivityManager.RunningAppProcessInfo AppProcess = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(AppProcess);

        // Determine whether the app is currently running in the background or the foreground.
        boolean bIsAppRunning = AppProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;

        UE3JavaRemoteNotifications.OnMessageReceived(getApplicationContext(), InIntent.getExtras(), bIsAppRunning);
    }
}
