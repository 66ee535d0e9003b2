// Stand-in for Amazon device messaging (a device service, not served): the app's receiver for the device's
// broadcasts, which hands each one to the app's message handler service.
package com.amazon.device.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ADMMessageReceiver extends BroadcastReceiver
{
    private final Class<?> serviceClass;

    public ADMMessageReceiver(Class<?> serviceClass)
    {
        this.serviceClass = serviceClass;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Intent service = new Intent(intent);
        service.setClass(context, serviceClass);
        context.startService(service);
    }
}
