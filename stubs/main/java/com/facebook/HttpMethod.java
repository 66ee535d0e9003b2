// Stand-in for the Facebook SDK (a sign-in service): the HTTP method of a graph request.
package com.facebook;

public enum HttpMethod
{
    GET
}
