// Stand-in for the Facebook SDK (a sign-in service): the states a session goes through.
package com.facebook;

public enum SessionState
{
    OPENING, OPENED, OPENED_TOKEN_UPDATED, CLOSED_LOGIN_FAILED, CLOSED;

    public boolean isOpened()
    {
        return this == OPENED || this == OPENED_TOKEN_UPDATED;
    }
}
