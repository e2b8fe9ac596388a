/*
 * Stand-in for the Flurry analytics service, which no registry here serves. It keeps the session
 * state and writes each event to the log when logging is enabled; it sends nothing anywhere.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {

    private static final String TAG = "FlurryAgent";
    private static String apiKey;
    private static boolean logEnabled;
    private static int sessions;

    /**
     * The context is ignored and the key only stored, unlike Flurry, whose init also starts the
     * agent.
     */
    public static void init(Context context, String key) {
        apiKey = key;
    }

    public static void onStartSession(Context context, String key) {
        apiKey = key;
        sessions++;
    }

    public static void onEndSession(Context context) {
        if (sessions > 0) {
            sessions--;
        }
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    public static void logEvent(String eventName, Map<String, String> parameters) {
        if (logEnabled) {
            Log.i(TAG, apiKey + ": " + eventName + (parameters == null ? "" : " " + parameters));
        }
    }
}
