// Stand-in for the Facebook SDK (a sign-in service): why a graph request failed.
package com.facebook;

public class FacebookRequestError
{
    private final String errorMessage;

    FacebookRequestError(String errorMessage)
    {
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString()
    {
        return "{FacebookRequestError: " + errorMessage + "}";
    }
}
