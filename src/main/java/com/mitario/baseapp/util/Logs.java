package com.mitario.baseapp.util;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;

/**
 * Logcat output. Analytics events (clicks, screens) have no outside service here: they are logged.
 */
public class Logs {

    private static final String TAG = "baseapp";
    private static final String TAG_SERVER = "baseapp_server";
    private static final String TAG_EVENT = "baseapp_event";

    /**
     * Several parts are joined with a space.
     */
    public static void logMsg(String... msg) {
        StringBuilder text = new StringBuilder();
        if (msg != null) {
            for (String part : msg) {
                text.append(text.length() > 0 ? " " : "").append(part);
            }
        }
        Log.d(TAG, text.toString());
    }

    public static void logMsg(ArrayList<Integer> msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logMsg(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logE(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    /**
     * Errors of server requests.
     */
    public static void logServer(String msg) {
        Log.e(TAG_SERVER, String.valueOf(msg));
    }

    public static void logException(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }

    public static void pushClickedEvents(String category, String action, String label, String value) {
        Log.i(TAG_EVENT, "click " + category + " | " + action + " | " + label + " | " + value);
    }

    /**
     * started is true when the screen is opened and false when it is left.
     */
    public static void pushScreenEvent(Activity activity, String screenName, boolean started) {
        Log.i(TAG_EVENT, "screen " + screenName + (started ? " start" : " end")
                + (activity == null ? "" : " | " + activity.getClass().getSimpleName()));
    }
}
