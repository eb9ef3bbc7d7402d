package com.mitario.baseapp.util;

import android.content.Context;
import android.util.Log;

import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.drawer.MainApplication;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Text helpers: string resources without an activity, JSON values, ball lists, file names and the
 * update log.
 */
public class TextUtil {

    /** The update log, in the app's files folder. It is started anew once it passes LOG_MAX_BYTES. */
    private static final String LOG_FILE = "update_log.txt";
    private static final long LOG_MAX_BYTES = 256 * 1024;

    public static String getString(int resId) {
        return MainApplication.getAppContext().getString(resId);
    }

    /**
     * The value as a JSON string literal: quoted, with quotes and backslashes escaped; null gives
     * the literal null.
     */
    public static String getValue(String value) {
        if (value == null) return "null";
        StringBuilder sb = new StringBuilder("\"");
        for (char c : value.toCharArray()) {
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default: sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    /**
     * As getValue(String); with trim the surrounding blanks of the value are dropped first.
     */
    public static String getValue(String value, boolean trim) {
        return getValue(trim && value != null ? value.trim() : value);
    }

    /**
     * Comma separated numbers in ascending order, written without leading zeros: "12,05,,3"
     * gives "3,5,12". Parts that are not numbers are left out.
     */
    public static String putBallsInOrder(String balls) {
        ArrayList<Integer> numbers = new ArrayList<>();
        if (balls != null) {
            for (String part : balls.split(",")) {
                try {
                    numbers.add(Integer.parseInt(part.trim()));
                } catch (NumberFormatException e) {
                    // not a number: skipped
                }
            }
        }
        Collections.sort(numbers);
        StringBuilder sb = new StringBuilder();
        for (Integer n : numbers) {
            sb.append(sb.length() > 0 ? "," : "").append(n);
        }
        return sb.toString();
    }

    /**
     * A file name made from a source name or address: every character other than a letter, digit,
     * '.', '-' or '_' becomes '_'.
     */
    public static String getFile(String sourceName) {
        return String.valueOf(sourceName).replaceAll("[^A-Za-z0-9._-]", "_");
    }

    /**
     * The results as a JSON array of their toString() forms.
     */
    public static String getStringFromArray(ArrayList<GamesResultsNY> results) {
        StringBuilder sb = new StringBuilder("[");
        if (results != null) {
            for (GamesResultsNY result : results) {
                sb.append(sb.length() > 1 ? ",\n" : "").append(result);
            }
        }
        return sb.append("]").toString();
    }

    public static void saveLogUpdateLottery(String msg) {
        saveLogUpdateLottery("UPDATE", msg);
    }

    /**
     * Appends a time-stamped line to the update log and writes it to logcat.
     */
    public static synchronized void saveLogUpdateLottery(String tag, String msg) {
        String line = TimeUtil.getDateTimeAsString(System.currentTimeMillis()) + " " + tag + ": " + msg;
        Log.i("baseapp_update", line);
        Context context = MainApplication.getAppContext();
        if (context == null) return;
        File file = new File(context.getFilesDir(), LOG_FILE);
        try (FileWriter writer = new FileWriter(file, file.length() < LOG_MAX_BYTES)) {
            writer.write(line + "\n");
        } catch (Exception e) {
            Log.e("baseapp_update", "update log not written", e);
        }
    }
}
