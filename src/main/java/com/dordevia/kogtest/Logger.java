/*
 * Writes debug messages, and error messages with an exception's stack trace, to android.util.Log
 * under one fixed tag.
 */
package com.dordevia.kogtest;

import android.util.Log;

/**
 * Log output of the Java layer.
 */
public class Logger
{
	private static final String TAG = "UE3";

	public static void LogOut(String Message)
	{
		Log.d(TAG, Message);
	}

	public static void ReportException(String Message, Exception e)
	{
		Log.e(TAG, Message, e);
	}
}
