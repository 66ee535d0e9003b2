// Stand-in for the game engine (native code, not rebuilt): under Robolectric it implements UE3JavaApp's
// NativeCallback methods, printing each call with its arguments and keeping the calls in order.
package com.dordevia.kogtest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@Implements(UE3JavaApp.class)
public class ShadowUE3JavaApp extends ShadowActivity
{
    /** What the engine was told, in order, e.g. "NativeCallback_TwitterAuthDone(true)" */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Only records the call, where the engine would act on it. Arrays print element by element, so
     * told("X", 2, new String[] {"a", "b"}) adds "X(2, [a, b])".
     */
    private static void told(String name, Object... args)
    {
        StringBuilder call = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++)
        {
            call.append(i > 0 ? ", " : "").append(args[i] instanceof Object[] ? Arrays.toString((Object[]) args[i]) : String.valueOf(args[i]));
        }
        String line = call.append(')').toString();
        System.out.println("engine: " + line);
        calls.add(line);
    }

    @Implementation
    protected void NativeCallback_InitServerConnection() { told("NativeCallback_InitServerConnection"); }

    @Implementation
    protected void NativeCallback_BlackNetResponse(String response) { told("NativeCallback_BlackNetResponse", response); }

    @Implementation
    protected void NativeCallback_WWWResponse(String response, long refWWW) { told("NativeCallback_WWWResponse", response, refWWW); }

    @Implementation
    protected void NativeCallback_ProcessProductList(int count, String[] ids, String[] names, String[] descriptions, String[] prices)
    {
        told("NativeCallback_ProcessProductList", count, ids, names, descriptions, prices);
    }

    @Implementation
    protected void NativeCallback_PurchaseComplete(boolean success, String productId, String receipt)
    {
        told("NativeCallback_PurchaseComplete", success, productId, receipt);
    }

    @Implementation
    protected static void NativeCallback_FBSaveUserInfo(String id, String name, String token) { told("NativeCallback_FBSaveUserInfo", id, name, token); }

    @Implementation
    protected static void NativeCallback_FBAuthorizationDone() { told("NativeCallback_FBAuthorizationDone"); }

    @Implementation
    protected static void NativeCallback_FBSaveFriendsList(String[] ids, String[] names) { told("NativeCallback_FBSaveFriendsList", ids, names); }

    @Implementation
    protected static void NativeCallback_FBGraphResponse(String response, boolean success) { told("NativeCallback_FBGraphResponse", response, success); }

    @Implementation
    protected static void NativeCallback_TwitterAuthDone(boolean success) { told("NativeCallback_TwitterAuthDone", success); }

    @Implementation
    protected static void NativeCallback_RemoteNotificationsRegistrationDone(boolean success, String token)
    {
        told("NativeCallback_RemoteNotificationsRegistrationDone", success, token);
    }

    @Implementation
    protected static void NativeCallback_RemoteNotificationReceived(String message, String[] keys, String[] values)
    {
        told("NativeCallback_RemoteNotificationReceived", message, keys, values);
    }

    @Implementation
    protected static void NativeCallback_UpdatePerformanceSettings(int level, float scale) { told("NativeCallback_UpdatePerformanceSettings", level, scale); }
}
