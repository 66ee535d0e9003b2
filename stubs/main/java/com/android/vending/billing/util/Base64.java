// Stand-in for the Play billing sample's Base64 utility (not served): hands on to java.util.Base64.
package com.android.vending.billing.util;

public class Base64
{
    public static String encode(byte[] source)
    {
        return java.util.Base64.getEncoder().encodeToString(source);
    }

    public static byte[] decode(String source)
    {
        return java.util.Base64.getDecoder().decode(source);
    }
}
