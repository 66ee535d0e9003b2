// Stand-in for Amazon device messaging (a device service, not served). Registering makes an id, keeps it on
// the device and hands it to the app as the device does: a registration broadcast to the app's receiver.
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class ADM
{
    static final String ACTION_REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.amazon.device.messaging.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_ERROR = "error";

    private final Context context;
    private final SharedPreferences device;

    public ADM(Context context)
    {
        this.context = context;
        this.device = context.getSharedPreferences("com.amazon.device.messaging", Context.MODE_PRIVATE);
    }

    public String getRegistrationId()
    {
        return device.getString(EXTRA_REGISTRATION_ID, null);
    }

    public void startRegister()
    {
        String registrationId = "amzn1.adm-registration." + UUID.randomUUID();
        device.edit().putString(EXTRA_REGISTRATION_ID, registrationId).commit();
        Intent registration = new Intent(ACTION_REGISTRATION);
        registration.setPackage(context.getPackageName());
        registration.putExtra(EXTRA_REGISTRATION_ID, registrationId);
        context.sendBroadcast(registration);
    }
}
