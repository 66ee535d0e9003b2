// Stand-in for Amazon device messaging (a device service, not served): the app's handler service, which
// turns the device's registration and message intents into the calls below.
package com.amazon.device.messaging;

import android.app.IntentService;
import android.content.Intent;

public abstract class ADMMessageHandlerBase extends IntentService
{
    protected ADMMessageHandlerBase(String className)
    {
        super(className);
    }

    @Override
    protected final void onHandleIntent(Intent intent)
    {
        if (ADM.ACTION_RECEIVE.equals(intent.getAction()))
        {
            onMessage(intent);
        }
        else if (intent.hasExtra(ADM.EXTRA_ERROR))
        {
            onRegistrationError(intent.getStringExtra(ADM.EXTRA_ERROR));
        }
        else if (intent.hasExtra(ADM.EXTRA_REGISTRATION_ID))
        {
            onRegistered(intent.getStringExtra(ADM.EXTRA_REGISTRATION_ID));
        }
    }

    protected abstract void onMessage(Intent intent);

    protected abstract void onRegistrationError(String error);

    protected abstract void onRegistered(String registrationId);

    protected abstract void onUnregistered(String registrationId);
}
