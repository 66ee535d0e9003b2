// Stand-in for the Facebook SDK (a sign-in service). Opening with login UI starts LoginActivity for a
// result; its result opens the session (granting what was asked) or fails it.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Session
{
    public interface StatusCallback
    {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class NewPermissionsRequest
    {
        private final List<String> permissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions)
        {
            this.permissions = permissions;
        }
    }

    static final int LOGIN_REQUEST_CODE = 64206;

    private static Session activeSession;

    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private final List<String> requestedPermissions;
    private final List<String> permissions = new ArrayList<String>();
    private SessionState state;
    private String accessToken;

    private Session(List<String> requestedPermissions)
    {
        this.requestedPermissions = new ArrayList<String>(requestedPermissions);
    }

    public static Session getActiveSession()
    {
        return activeSession;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions, StatusCallback callback)
    {
        Session session = new Session(permissions);
        activeSession = session;
        session.addCallback(callback);
        session.setState(SessionState.OPENING, null);
        // Without login UI the session is still returned, left OPENING; the SDK instead opens it
        // from a cached token or returns null.
        if (allowLoginUI)
        {
            activity.startActivityForResult(new Intent(activity, LoginActivity.class), LOGIN_REQUEST_CODE);
        }
        return session;
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
        if (requestCode != LOGIN_REQUEST_CODE || state != SessionState.OPENING)
        {
            return false;
        }
        if (resultCode == Activity.RESULT_OK)
        {
            accessToken = UUID.randomUUID().toString().replace("-", "");
            permissions.addAll(requestedPermissions);
            setState(SessionState.OPENED, null);
        }
        else
        {
            setState(SessionState.CLOSED_LOGIN_FAILED, new Exception("Log in attempt aborted."));
        }
        return true;
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request)
    {
        // Grants the permissions at once, with no login screen and in any session state; the SDK
        // asks the user through a login activity.
        for (String permission : request.permissions)
        {
            if (!permissions.contains(permission))
            {
                permissions.add(permission);
            }
        }
        setState(SessionState.OPENED_TOKEN_UPDATED, null);
    }

    public void closeAndClearTokenInformation()
    {
        accessToken = null;
        permissions.clear();
        setState(SessionState.CLOSED, null);
    }

    public boolean isOpened()
    {
        return state.isOpened();
    }

    public String getAccessToken()
    {
        return accessToken;
    }

    public List<String> getPermissions()
    {
        return new ArrayList<String>(permissions);
    }

    public void addCallback(StatusCallback callback)
    {
        if (!callbacks.contains(callback))
        {
            callbacks.add(callback);
        }
    }

    public void removeCallback(StatusCallback callback)
    {
        callbacks.remove(callback);
    }

    private void setState(SessionState newState, Exception exception)
    {
        state = newState;
        for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks))
        {
            callback.call(this, newState, exception);
        }
    }
}
