/*
 * Static helpers for a number-draw app: parsing, joining and sorting comma-separated ball strings,
 * counting, summing and averaging numbers, choosing locale and help file, reaching preferences,
 * starting home-screen and email intents, and loading JSON from raw resources into game settings
 * and draw results. Draw results go through getGamesFromTextAndPopulateDb, which parses one
 * resource per game, drops draws not later than the first stored row's date and saves the rest in
 * batches through DbOpenHelper; parseUpdateFile runs it for official games on a background thread
 * and then broadcasts a finish event. Game settings come from a preference or raw JSON via
 * getGamesSettingsFromText and are merged into stored rows by saveToDbSettings, which then
 * refreshes the list cached by MainApplication. The class's own only field is the lazily compiled
 * digit pattern shared by every isNumeric call.
 */
package com.mitario.baseapp.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mitario.baseapp.R;
import com.mitario.baseapp.api.AppSettings;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GameStatsItem;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.api.JsonParser;
import com.mitario.baseapp.api.LottoDrawing;
import com.mitario.baseapp.api.requests.LottoByCountry;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.DrawerFragmentActivity;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyActivity;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * All members are static, so callers use the methods without creating an instance.
 */
public class UtilityFn {

    public static Boolean isNotEmptyString(String seg) {
        // Null and "" give false; a whitespace-only string such as " " counts as non-empty because
        // nothing is trimmed.
        return seg != null && seg.length() > 0;
    }

    public static boolean isNewApp(Context context) {
        // Decides by a substring test on a string resource, so any value containing "new" anywhere
        // counts, not only an exact match.
        return context.getResources().getString(R.string.new_or_old).contains("new");
    }

    /**
     * @param limba - param used for setting proper help file language
     */
    public static int getIdHelp(String limba) {
        int idHelp = R.raw.help_en;
        // A null or unrecognised name keeps the help_en default; the comparison ignores case, so
        // "HELP_RO" also selects help_ro.
        if (limba == null) {
            //do nothing
        } else if (limba.equalsIgnoreCase("help_en")) {
            idHelp = R.raw.help_en;
        } else if (limba.equalsIgnoreCase("help_ro")) {
            idHelp = R.raw.help_ro;
        }
        return idHelp;
    }

    public static String loadJSONFromAsset(Resources resources, int fileId) {
        String json = null;
        try {

            InputStream is = resources.openRawResource(fileId);
            // Sizes the buffer from available() and fills it with a single read call, then decodes
            // the bytes as UTF-8.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    public static void sendLoc(String target) {
        try {
            // Builds one analytics event from the system locale, the stored countKey, the time
            // since installTime and the user's games; for two user games with extra data a and b
            // the last field is "2_a_b_", since every item is followed by "_".
            String limba = Resources.getSystem().getConfiguration().locale.toString();
            String loc = PrefUtils.loadFromPrefs("countKey", "_");


            String locJocuri = "";
            for (GameSettings gameItem : MainApplication.getUserGamesSets()) {
                locJocuri += gameItem.getExtraData() + "_";
            }
            Long timpCurent = System.currentTimeMillis();
            // When installTime was never saved it defaults to the current time, so the elapsed
            // time comes out close to zero.
            Long installTime = PrefUtils.loadFromPrefsLong("installTime", System.currentTimeMillis());

            Logs.pushClickedEvents(target,
                    "d:" + limba + "L:" + loc, "LOCTN" + TimeUtil.getTimeFromMilsec(timpCurent - installTime),
                    "" + MainApplication.getUserGamesSets().size() + "_" + locJocuri);
        } catch (Exception ex) {
            // Any exception while gathering the data is handed to Logs.logException instead of
            // propagating to the caller.
            Logs.logException(ex);
        }
    }

    /**
     * Sets the default language of the app
     *
     * @param context activity context
     */
    public static void setLimba(Context context) {
        // Falls back to the system locale string, for example "en_US", when no defaultLimba has
        // been saved.
        String limba = PrefUtils.loadFromPrefs("defaultLimba", Resources.getSystem().getConfiguration().locale.toString());
        String justLang = limba;
        // Keeps only the first two characters, so "en_US" becomes "en"; strings of two characters
        // or fewer pass through unchanged.
        if (limba != null && limba.length() > 2) {
            justLang = limba.substring(0, 2);//get just 2 chars in lang code
        }
        logE("limba: " + limba + " just lang:" + justLang);
        Locale locale = new Locale(justLang);
        Locale.setDefault(locale);
        // A fresh Configuration carrying only the locale is applied to the context's resources,
        // together with its current display metrics.
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        // The two-letter code is saved back, so later calls read "en" directly and skip the
        // truncation.
        PrefUtils.saveToPrefs("defaultLimba", justLang);
    }

    public static String join(ArrayList<String> s, String delimiter) {
        String result = "";
        // Counts elements already written so the delimiter goes after every element except the
        // last; ["a","b","c"] with "-" gives "a-b-c" and an empty list gives "".
        int i = 0;
        for (String string : s) {
            result += string;
            i++;
            if (i < s.size()) {
                result += delimiter;
            }
        }

        return result;
    }


    public static String joinInts(ArrayList<Integer> s, String delimiter) {
        String result = "";
        // Same counting scheme as join; each Integer is appended through string concatenation, so
        // a null element shows up as "null".
        int i = 0;
        for (Integer value : s) {
            result += value;
            i++;
            if (i < s.size()) {
                result += delimiter;
            }
        }

        return result;
    }

    /**
     * Compiled on the first isNumeric call and reused afterwards; Pattern objects are immutable,
     * so one instance serves every caller.
     */
    private static Pattern pattern;


    public static boolean isNumeric(String str) {
        // Null and empty strings return false before the pattern is touched.
        if (TextUtils.isEmpty(str)) {
            return false;
        } else {
            if (pattern == null) {
                pattern = Pattern.compile("[0-9]+");
            }
            // Only one or more ASCII digits match, so "-5", "+5", " 5" and "1.0" all return false.
            return pattern.matcher(str).matches();
        }
    }

    /**
     * Returns the maxLength-long window whose next repeat, searched from one character after the
     * window's start, begins earliest; "abcabc" with 2 gives "ab" (repeat found at index 2). A
     * repeat that starts exactly one character later (index 0) is not counted. Null, maxLength of
     * 0 or less, or a string not longer than maxLength give "".
     */
    public static String findFirstStringPair(int maxLength, String str) {
        String maxSubStringPair = "";
        if (str != null && maxLength > 0 && str.length() > maxLength) {
            int recordIndex = str.length();
            // The final window is not tried; after it fewer than maxLength characters remain, so
            // no repeat could be found anyway.
            for (int start = 0; start < str.length() - maxLength; start++) {
                //maxLength
                int end = start + maxLength;
                String lineSubString = str.substring(start, end);
                int index = str.substring(start + 1).indexOf(lineSubString);
                // recordIndex starts at the string length, so the first window with a qualifying
                // repeat always sets it; later windows win only with a strictly earlier repeat.
                if (index > 0 && start + index < recordIndex) {
                    recordIndex = start + index;
                    maxSubStringPair = str.substring(start, end);
                }
            }
        }
        return maxSubStringPair;
    }

    /**
     * analog clock angle = | 30h + 0.5m - (6m )/| degrees
     *
     * @param h hours
     * @param m minutes
     * @return angle in degrees
     */
    public static String analogClockAngles(int h, int m) {
        // Only hours 0 to 11 and minutes 0 to 59 are accepted; anything else returns "" instead of
        // throwing.
        if (h < 0 || h > 11 || m < 0 || m > 59) {
            return "";
        }
        // The hour hand moves 30 degrees per hour plus 0.5 per minute and the minute hand 6 per
        // minute; for 3:30 that is |90 + 15 - 180| = 75.
        Float angle = Math.abs(h * 30 + 0.5f * m - (6f * m));
        // A fractional part selects one-decimal output, for example 2:15 gives |60 + 7.5 - 90| =
        // 22.5, while whole angles print as integers.
        boolean isFloat = (angle % 1) > 0;
        if (isFloat) {
            // Angles above 180 are folded to the smaller side: 0:55 gives |27.5 - 330| = 302.5,
            // shown as 57.5. The format uses the default locale, so the decimal mark may be a
            // comma.
            return String.format("%.1f", angle > 180 ? 360 - angle : angle);
        } else {
            int wholeAngle = angle.intValue();
            // Same folding for whole angles: 0:50 gives |25 - 300| = 275, shown as 85.
            return String.format("%d", wholeAngle > 180 ? 360 - wholeAngle : wholeAngle);
        }
    }

    public static Integer getStringAsInt(String str) {
        // Uses 0 as the default when nothing parses.
        return getStringAsInt(str, 0);
    }

    public static String removeAllNonDigits(String str) {
        String response = "";
        // Keeps digits in order but returns as soon as two have been collected, so "a1b2c3" gives
        // "12", "7x" gives "7" and "abc" gives "".
        for (int i = 0; i < str.length(); i++) {
            if (UtilityFn.isNumeric("" + str.charAt(i))) {
                response += "" + str.charAt(i);
            }
            if (response.length() == 2) {
                return response;
            }
        }
        return response;
    }

    public static Integer getStringAsInt(String str, Integer numarDefault) {
        Integer ret = numarDefault;
        try {
            if (str != null) {
                str = str.trim();
                // Pure digit strings parse directly; "12345678901" is all digits but overflows
                // int, so parseInt throws and the default comes back through the finally.
                if (UtilityFn.isNumeric(str)) {
                    ret = Integer.parseInt(str);
                } else {
                    // Otherwise only the first two digits found are used: " 1-5" trims to "1-5"
                    // and becomes 15, while "abc" becomes "" and keeps the default.
                    str = removeAllNonDigits(str);
                    if (UtilityFn.isNumeric(str)) {
                        ret = Integer.parseInt(str);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Returning from finally discards any exception, so the result is numarDefault unless
            // a parse succeeded; a null numarDefault is returned as null.
            return ret;
        }
    }

    public static int getColorFromStr(String str, Integer numarDefault) {
        Integer ret = numarDefault;
        try {
            if (str != null) {
                // Accepts a signed decimal integer such as "-5"; any other form, a hex string
                // included, fails parseInt and leaves numarDefault.
                ret = Integer.parseInt(str);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The Integer is unboxed to int on return, so numarDefault must not be null whenever
            // str is null or fails to parse.
            return ret;
        }
    }

    public static Long getStringAsLong(String str) {
        Long ret = 0L;
        try {
            // Only unsigned digit strings are parsed; null, "-3" and other text give 0, and a
            // digit string too long for a long also gives 0 because the finally returns ret.
            if (UtilityFn.isNumeric(str)) {
                ret = Long.parseLong(str);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return ret;
        }
    }

    public static String joinStr(String[] arr, String delimiter) {
        // Starting from the first element puts the delimiter only between items: {"1","2"} with ",
        // " gives "1, 2", and an empty array gives "".
        if (arr.length > 0) {
            String s = arr[0];
            for (int i = 1; i < arr.length; i++) {
                s += delimiter + arr[i];
            }
            return s;
        } else {
            return "";
        }

    }

    public static ArrayList<String> createBallArray(String ballStr, String delimiter, int maxBall) {
        List<String> asList = new ArrayList<>();
        if (ballStr == null) {
            return new ArrayList<>();
        } else if (ballStr.contains(",")) {
            ballStr = ballStr.replaceAll(" ", "");
            asList = Arrays.asList(ballStr.split(delimiter));
        } else {
            asList = Arrays.asList(ballStr.split(delimiter));
        }


        // A maxBall of 0 means no limit: every split piece is taken.
        if (maxBall == 0) {
            maxBall = asList.size();
        }
        ArrayList<String> arrList = new ArrayList();
        int i = 0;
        while (i < maxBall && asList.size() > i) {
            // A piece such as "5+2" becomes two entries, "5" and "+2", so the result can be longer
            // than maxBall; "5+" splits into one part and adds nothing. maxBall counts pieces
            // read, not entries produced.
            if (asList.get(i) != null && asList.get(i).contains("+")) {
                String[] splitPlus = asList.get(i).split("\\+");
                if (splitPlus.length > 1)
                    arrList.add(splitPlus[0].trim());
                if (splitPlus.length > 1)
                    arrList.add("+" + splitPlus[1].trim());
            } else
                arrList.add(asList.get(i).trim());
            i++;
        }
        return arrList;
    }

    public static ArrayList<String> createArray(String numere) {
        // Keeps only values whose parsed integer is below 100, splitting on commas after the
        // normalisation done in getArrayWithMaxBall.
        return getArrayWithMaxBall(numere, ",", 100);

    }

    public static ArrayList<String> createArrayFromDB(ArrayList<LottoDrawing> dbValues, int maxVals, String whatField) {
        // Zero or a count beyond the list size means every drawing is read.
        if (maxVals == 0 || maxVals > dbValues.size()) {
            maxVals = dbValues.size();
        }
        ArrayList<String> records = new ArrayList();

        for (int i = 0; i < maxVals; i++) {
            if (whatField.equals("balls")) {
                records.add(dbValues.get(i).getBalls());
            } else if (whatField.equals("games")) {
                records.add(dbValues.get(i).getGameName());
            } else if (whatField.equals("date")) {
                records.add(String.valueOf(dbValues.get(i).getDate()));
            } else {
                // An unrecognised whatField gives null rather than an empty list, though only when
                // there is at least one drawing; with an empty dbValues the loop never runs and an
                // empty list returns.
                records = null;
                break;
            }
        }
        return records;
    }

    public static ArrayList<String> getArrayWithMaxBall(String ballStr, String delimiter, int maxBall) {
        List<String> asList = new ArrayList<>();
        if (ballStr == null || ballStr.length() < 1) {
            return new ArrayList<>();
        } else {
            // Spaces become commas and one pass turns pairs of commas into one, so "1, 2" becomes
            // "1,2"; a run of three commas, as from "1,  2", still leaves an empty piece.
            asList = Arrays.asList(ballStr.replace(" ", ",").replace(",,", ",").split(delimiter));
        }

        ArrayList<String> arrList = new ArrayList();
        for (int i = 0; i < asList.size(); i++) {
            // The limit is strict and the original untrimmed piece is kept; pieces that do not
            // parse count as 0, so with any positive maxBall they are kept, empty pieces included.
            if (getStringAsInt(asList.get(i).trim()) < maxBall) {
                arrList.add(asList.get(i));
            }
        }

        return arrList;
    }

    public static ArrayList<Integer> getArrayOfBalls(String ballStr, String delimiter, int maxBall) {
        List<String> asList = new ArrayList<>();
        if (ballStr == null || ballStr.length() < 1) {
            return new ArrayList<>();
        } else {
            // Unlike getArrayWithMaxBall, spaces are not turned into commas before splitting.
            asList = Arrays.asList(ballStr.split(delimiter));
        }
        ArrayList<Integer> arrList = new ArrayList();
        for (int i = 0; i < asList.size(); i++) {
            Integer currStr = getStringAsInt(asList.get(i).trim());
            // The limit here is inclusive: with maxBall 49 the value 49 stays. Pieces that do not
            // parse become 0 and are kept.
            if (currStr <= maxBall) {
                arrList.add(currStr);
            }
        }
        return arrList;
    }

    /**
     * Returns the first value of arr1, in arr1 order, that also occurs in arr2; [3,7] against
     * [7,3] gives 3. A null or empty list on either side, or no common value, gives -1.
     */
    public static Integer getMatchArrayContainsBalls(ArrayList<Integer> arr1, ArrayList<Integer> arr2) {
        Integer ret = -1;
        if (arr1 != null && arr1.size() >= 1 && arr2 != null && arr2.size() >= 1) {
            for (Integer ballArr1 : arr1) {
                for (Integer ballArr2 : arr2) {
                    if (ballArr1.equals(ballArr2)) {
                        return ballArr2;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Compares each value with those seen before it using equals; [4,9,4] returns true at the
     * third item, and null or empty input returns false.
     */
    public static boolean hasDuplicateBalls(ArrayList<Integer> ballsToCheck) {
        ArrayList<Integer> tmpBalls = new ArrayList<>();
        if (ballsToCheck != null && ballsToCheck.size() >= 1) {
            for (Integer currBall : ballsToCheck) {
                if (tmpBalls.contains(currBall)) {
                    return true;
                } else {
                    tmpBalls.add(currBall);
                }
            }
        }
        return false;
    }

    /**
     * changes the ArrayList items to readable date
     *
     * @param inputArray input array with Longs as strings to be converted to readable date format
     * @return the array with dates in a readble format
     */
    public static ArrayList<String> dateArrayChng(ArrayList<String> inputArray) {

        ArrayList<String> dates = new ArrayList<String>();
        for (int i = 0; i < inputArray.size(); i++) {
            String dateStr = "";
            // Entries that already contain ":" or "§" are taken as formatted text and copied
            // unchanged.
            if (inputArray.get(i).contains(":") || inputArray.get(i).contains("§")) {
                dateStr = inputArray.get(i);
            } else {
                // Every other entry must be a long of epoch milliseconds; a non-numeric entry
                // throws NumberFormatException out of the method.
                long date = Long.parseLong(inputArray.get(i));
                // %tF %tR formats the same value twice as yyyy-MM-dd and 24-hour HH:mm in the
                // default time zone.
                dateStr = String.format("%tF %tR", date, date);
            }
            dates.add(dateStr);
        }

        return dates;
    }

    public static String joinArr(ArrayList<Integer> arrItems, String joinChar, int noBalls) {
        String ret = "";
        if (arrItems == null || arrItems.size() < 1) {
            return ret;
        }

        ret = String.valueOf(arrItems.get(0));
        // A noBalls of 0 joins the whole list; otherwise exactly the first noBalls items are
        // joined, so it must not exceed the list size. [1,2,3] with "-" and 2 gives "1-2".
        if (noBalls == 0) {
            noBalls = arrItems.size();
        }
        for (int i = 1; i < noBalls; ++i) {
            ret += joinChar + String.valueOf(arrItems.get(i));
        }
        return ret;
    }

    /**
     * Returns true when any element equals aCauta and false for an empty array.
     */
    public static boolean cautaByte(int[] bytes, int aCauta) {
        boolean ret = false;
        for (int byteCrt : bytes) {
            if (byteCrt == aCauta) {
                ret = true;
            }

        }
        return ret;
    }

    /*
     * Search in a string given as: 21,22,24,23,15,11,17,19,18,3,6,1,2,14,13 ..
     */
    public static boolean searchInString(String linie, String nr) {
        // Matches whole comma-separated tokens after trimming both sides, so "3" is found in "13,
        // 3" but not in "13,23".
        String[] items = linie.split(",");
        for (int i = 0; i < items.length; ++i) {
            if (items[i].trim().equals(nr.trim())) {
                return true;
            }

        }
        return false;
    }

    /**
     * Same trimmed token match as the String overload, for a list that is already split.
     */
    public static boolean searchInString(String[] linie, String nr) {

        for (int i = 0; i < linie.length; ++i) {
            if (linie[i].trim().equals(nr.trim())) {
                return true;
            }

        }
        return false;
    }

    public static String removeItemFromArray(Context context, String str, String nr) {
        int numar = 0;
        String trimisaString = "";
        Boolean wasGood = true;
        // nr must be an integer string or parseInt throws; going through String.valueOf turns "07"
        // into "7" for the message.
        numar = Integer.parseInt(nr);
        trimisaString = String.valueOf(numar);
        String[] ballsArray = str.split(",");
        // Only a str made solely of commas splits into zero elements, since "".split(",") yields
        // one empty element; in that case str returns unchanged after the toast.
        if (ballsArray.length <= 0) {
            Toast.makeText(context, String.format(context.getResources().getString(R.string.mesaj15), trimisaString), Toast.LENGTH_LONG)
                    .show();
        } else {
            String stringRet = "";
            for (int i = 0; i < ballsArray.length; ++i) {
                // Each element is parsed as a float and truncated, so "7.0" equals 7; an empty
                // element throws NumberFormatException.
                int numarCurent = (int) Float.parseFloat(ballsArray[i]);
                // Every element equal to numar is dropped, duplicates too, and each match shows
                // its own toast.
                if (numarCurent == numar) {
                    wasGood = false;
                    Toast.makeText(context, String.format(context.getResources().getString(R.string.mesaj17), nr), Toast.LENGTH_LONG)
                            .show();
                } else {
                    if (stringRet == "") {
                        stringRet = String.valueOf(numarCurent);
                    } else {
                        stringRet += "," + String.valueOf(numarCurent);
                    }
                }
            }
            // The mesaj15 toast appears only when no element matched.
            if (wasGood) {
                Toast.makeText(context, String.format(context.getResources().getString(R.string.mesaj15), trimisaString), Toast.LENGTH_LONG).show();
            }
            // Remaining numbers keep their order and are rewritten as plain ints: removing "7"
            // from "3.0,7,9" gives "3,9".
            str = stringRet;
        }
        return str;
    }

    /**
     * When nr is already in existaDeja or in str, a toast says so and str comes back unchanged
     * (sorted). Otherwise nr is appended and the list is sorted. An empty str returns nr unsorted.
     * Matches against str are exact string comparisons, without trimming.
     */
    public static String addItemToStringArray(Context context, String str, String nr, String existaDeja) {
        Boolean wasGood = true;
        // existaDeja is checked first, with trimmed comparison; a hit skips the str check entirely
        // and str is only sorted.
        if (searchInString(existaDeja.split(","), nr)) {
            Toast.makeText(context, String.format(context.getString(R.string.mesaj13), nr), Toast.LENGTH_LONG).show();
        } else {
            String[] ballsArray = str.split(",");
            // The length test catches "", which split turns into one empty element rather than
            // none.
            if (str.length() <= 0 || ballsArray.length <= 0) {
                return nr;
            }
            for (int i = 0; i < ballsArray.length; ++i) {
                if (nr.equals(ballsArray[i])) {
                    wasGood = false;
                    Toast.makeText(context, String.format(context.getString(R.string.mesaj14), nr), Toast.LENGTH_LONG)
                            .show();
                }
            }
            if (wasGood) {
                str += "," + nr;
            }
        }

        // sortStr re-parses every element, so the order is numeric: adding "5" to "10,2" gives
        // "2,5,10".
        return sortStr(str);
    }

    public static String sortStr(String str) {
        String[] ballsArray;
        if (str == null) {
            ballsArray = new String[0];
        } else {
            // Same space and double-comma normalisation as getArrayWithMaxBall before splitting.
            ballsArray = str.replace(" ", ",").replace(",,", ",").split(",");
        }
        // Null and "" both return "".
        if (str != null && str.length() > 0) {
            int[] ballsInt = new int[ballsArray.length];
            for (int i = 0; i < ballsArray.length; ++i) {
                // Elements that do not parse become 0 and sort to the front while the element
                // count stays the same, so "b,2" gives "0,2".
                ballsInt[i] = getStringAsInt(ballsArray[i]);
            }
            Arrays.sort(ballsInt);
            str = "";
            for (int i = 0; i < ballsArray.length; ++i) {
                str += (i > 0 ? "," : "") + ballsInt[i];
            }
            return str;
        } else {
            return "";
        }
    }

    /**
     * Both views must carry a non-null tag, each holding a comma-separated list, because
     * afterTextChanged reads them with toString on every edit.
     */
    public static TextWatcher ballEditTextWatcher(final ImageView addOrRemove, final View arrayOfBalls) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String tagBalls = addOrRemove.getTag().toString();
                Log.d("ballString", s.toString());
                Log.d("ballString", "array:" + arrayOfBalls);
                // Text found in addOrRemove's own tag list shows the minus icon; this test runs
                // first, so it wins over the arrayOfBalls check.
                if (s.toString().length() > 0 && searchInString(tagBalls, s.toString())) {
                    addOrRemove.setVisibility(View.VISIBLE);
                    addOrRemove.setImageResource(R.drawable.ic_minus);
                } else {
                    // An empty field hides the icon.
                    if (s.toString().length() < 1) {
                        addOrRemove.setVisibility(View.GONE);
                    } else if (searchInString(arrayOfBalls.getTag().toString(), s.toString())) {
                        addOrRemove.setVisibility(View.GONE);
                    } else {
                        addOrRemove.setVisibility(View.VISIBLE);
                        addOrRemove.setImageResource(R.drawable.ic_plus);
                    }
                }
            }
        };
    }

    /**
     * minimum of the array, skipping the first item when it is 0
     */
    public static int minim(int[] values) {
        int start = 0;
        // values must have at least one element, since values[0] is read without a check.
        if (values[0] == 0) {
            start = 1;
        }
        int min = Integer.MAX_VALUE;
        for (int i = start; i < values.length; i++) {
            if (min > values[i]) {
                min = values[i];
            }
        }
        // If only a leading 0 is present, nothing is scanned and Integer.MAX_VALUE is returned.
        return min;
    }

    public static int minim(List<GameStatsItem> statsItems) {
        // An empty list yields Integer.MAX_VALUE, unlike getMinBalls, which maps that value to 0.
        int min = Integer.MAX_VALUE;
        for (GameStatsItem statsItem : statsItems) {
            if (min > statsItem.getNumber_of_draws()) {
                min = statsItem.getNumber_of_draws();
            }
        }
        return min;
    }

    public static int maxim(int[] values) {
        // Starting at 0 means an empty or all-negative array returns 0.
        int max = 0;
        for (int i = 0; i < values.length; i++) {
            if (max < values[i]) {
                max = values[i];
            }
        }
        return max;
    }

    public static int maxim(List<GameStatsItem> statsItems) {
        // Same zero floor as maxim(int[]): an empty list or only negative draw counts give 0.
        int max = 0;
        for (GameStatsItem statsItem : statsItems) {
            if (max < statsItem.getNumber_of_draws()) {
                max = statsItem.getNumber_of_draws();
            }
        }
        return max;
    }

    public static int maxInt(List<Integer> values) {
        // Zero floor again: an empty list or only negative values give 0.
        int max = 0;
        for (Integer value : values) {
            if (max < value) {
                max = value;
            }
        }
        return max;
    }

    public static void goToHomeScreen(Activity activity) {
        // Sends the device to the launcher without finishing the calling activity.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public static void logMsg(String... msg) {
        // These overloads forward unchanged to the matching Logs methods.
        Logs.logMsg(msg);
    }

    public static void logMsg(ArrayList<Integer> msg) {
        Logs.logMsg(msg);
    }

    public static void logMsg(String tag, String msg) {
        Logs.logMsg(tag, msg);
    }

    public static void logE(String msg) {
        Logs.logE(msg);
    }

    /**
     * extracts date as string from a string containing date and time
     *
     * @param strDate the string containing date and time
     *                if not using the '-' date separator
     * @return only the date part: yyyy-MM-dd
     */
    public static String getDateFromDateTime(String strDate) {
        if (strDate == null) {
            return null;
        } else if (strDate.contains("T")) {
            return strDate.split("T")[0];
        } else if (strDate.contains(" ")) {
            return strDate.split(" ")[0];
        } else {//return back the param
            return strDate;
        }
    }

    public static ArrayList<String> getArrayList(int status, int max) {
        ArrayList<String> array = new ArrayList<>();
        // Inclusive range as strings: (3, 5) gives ["3","4","5"], and a status above max gives an
        // empty list.
        for (int i = status; i <= max; i++) {
            array.add(String.valueOf(i));
        }
        return array;
    }

    /**
     * @param string first number in the series and next number(second number) is always one more that first
     * @param max    last number
     * @return the sum of earn number based on input parameters param
     */
    public static int sumOfNumbersBeforeValue(String string, Integer max) {
        int sum = 0;
        if (string == null || string.length() < 1) {
            return 0;
        }
        // The string must be an integer literal or parseInt throws.
        Integer start = Integer.parseInt(string);
        // Sums the last start numbers ending at max: for "3" and 10, i runs from 8 to 10 and the
        // sum is 27; a start of 0 or less leaves the loop empty and gives 0.
        for (int i = max - start + 1; i <= max; i++) {
            sum += i;
        }
        return sum;
    }

    public static int getSumOFBalls(ArrayList<String> seruri) {
        int suma = 0;
        for (String numar : seruri) {
            try {
                // Entries that fail parseInt, null among them, are skipped after their stack trace
                // is printed.
                suma += Integer.parseInt(numar);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return suma;
    }

    /**
     * // Split by space, comma, dot, plus, tilde, new line and ®, parse into array
     *
     * @param result input string with numbers
     * @return array list with numbers
     */
    public static ArrayList<Integer> getAllItemsSplitted(String result) {
        if (result == null) {
            return new ArrayList<>();
        }
        // Every separator becomes a comma so a single split handles them all; consecutive
        // separators leave empty pieces, which the length check below skips.
        result = result.replace("~", ",").replace("®", ",").replace("\n", ",").replace("+", ",").replace(" ", ","). //
                replace(".", ",");
        ArrayList<Integer> myList = new ArrayList<>();
        String[] splitStr = result.split(",");
        for (int contor = 0; contor < splitStr.length; contor++) {
            if (splitStr[contor] != null && splitStr[contor].length() > 0) {
                try {
                    // Only pure digit pieces are added, so "-3" and "x" are dropped; digit strings
                    // beyond int range make parseInt throw and are skipped through the catch.
                    if (isNumeric(splitStr[contor]))
                        myList.add(Integer.parseInt(splitStr[contor]));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return myList;
    }

    /**
     * sorts result array into separate array based on the ball's value no condition applied here
     *
     * @param myList array list with results
     * @return int array with number of appearances for every number from array list
     */
    public static int[] getStats(ArrayList<Integer> myList) {
        ArrayList<Integer> listaSort = new ArrayList<>();
        int min = 1;
        int max = 1;
        for (Integer var : myList) {
            // Values outside 0 to 149 are ignored, so the counts array has at most 150 slots.
            if (var < 0 || var >= 150) {
                continue;
            }
            listaSort.add(var);
            if (min >= var) {
                min = var;
            }
            if (max > var) {
                continue;
            }
            max = var;
        }
        // Index i holds how often i appeared: [2,5,2] gives length 6 with counts[2] = 2 and
        // counts[5] = 1. With no accepted values max stays 1 and the result is [0,0].
        int[] counts = new int[max + 1];
        for (int contor = 0; contor < listaSort.size(); contor++) {
            counts[listaSort.get(contor)]++;
        }
        return counts;
    }

    public static String getAvgOfBallsStr(ArrayList<Integer> balls, ArrayList<Integer> balls2) {
        float avg = getAvgOfBalls(balls);
        if (balls2 != null) {
            // With balls2 the average covers both lists together, not the mean of two averages:
            // [1,3] and [5] give 9 / 3 = 3.00.
            avg = (getSumOfBalls(balls) + getSumOfBalls(balls2)) * 1f / (balls.size() + balls2.size());
        }
        // Formatted with the default locale, so the decimal mark may be a comma; an empty balls
        // list alone gives 0/0 = NaN, printed as "NaN".
        return String.format("%.2f", avg);
    }

    public static float getAvgOfBalls(ArrayList<Integer> balls) {
        // Float division, so an empty list returns NaN instead of throwing.
        return getSumOfBalls(balls) * 1f / (balls.size());
    }

    public static Integer getSumOfBalls(String ballStr) {
        // Parsing through getAllItemsSplitted accepts all of its separators: "1 2+3" sums to 6.
        ArrayList<Integer> balls = getAllItemsSplitted(ballStr);
        return getSumOfBalls(balls);
    }

    public static Integer getSumOfBalls(ArrayList<Integer> balls) {
        int ret = 0;
        for (Integer num : balls) {
            ret += num;
        }
        return ret;
    }

    public static int getOddBalls(ArrayList<Integer> myList) {
        // Starts the count at 0.
        return getOddBalls(myList, 0);
    }

    public static int getOddBalls(ArrayList<Integer> myList, int par) {
        for (Integer num : myList) {
            // In Java, num % 2 is -1 for negative odd numbers, so only positive odd values are
            // counted; par is the starting count.
            if ((num % 2) == 1) {
                par++;
            }
        }
        return par;
    }

    public static String getBallsAsStr(ArrayList<Integer> balls) {
        String ret = "";
        if (balls != null && balls.size() > 0) {
            for (Integer bal : balls) {
                // The comma is added only once ret is non-empty, so [4,7] gives "4,7" and null or
                // empty gives "".
                ret += (ret.length() < 1 ? "" : ",") + bal;
            }
        }
        return ret;
    }

    public static int getEvenBalls(ArrayList<Integer> myList) {
        return getEvenBalls(myList, 0);
    }

    public static int getEvenBalls(ArrayList<Integer> myList, int par) {
        for (Integer num : myList) {
            // Zero and negative even numbers count as even, since their remainder is 0.
            if ((num % 2) == 0) {
                par++;
            }
        }
        return par;
    }

    public static int getMinBalls(ArrayList<Integer> myList) {
        return getMinBalls(myList, Integer.MAX_VALUE);
    }

    public static int getMinBalls(ArrayList<Integer> myList, int min) {
        for (Integer num : myList) {
            if (num < min) {
                min = num;
            }
        }

        // Integer.MAX_VALUE is mapped to 0, so an empty list with the default start returns 0
        // rather than the sentinel.
        return min == Integer.MAX_VALUE ? 0 : min;
    }

    public static int getMaxBalls(ArrayList<Integer> myList) {
        return getMaxBalls(myList, 0);
    }

    /**
     * max acts as a floor: with the default 0, a list of only negatives returns 0.
     */
    public static int getMaxBalls(ArrayList<Integer> myList, int max) {
        for (Integer num : myList) {
            if (num > max) {
                max = num;
            }
        }
        return max;
    }


    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // Connected means an active network exists and reports isConnected.
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while querying reports the network as available rather than
            // unavailable.
            return true;
        }
    }

    public static SharedPreferences getFilePreferences(String file) {
        // Passes mode 0 to the two-argument overload.
        return getFilePreferences(file, 0);
    }

    public static SharedPreferences getFilePreferences(String file, int privateOrNot) {
        // Files come from the application context, so this works without an activity.
        return MainApplication.getAppContext().
                getSharedPreferences(file, privateOrNot);
    }


    public static void parseUpdateFile(final MyActivity activity, final Long durationParam) {
        // Runs on a plain background thread so the caller returns at once; the activity is held
        // until the loop finishes.
        Thread thread = new Thread() {
            @Override
            public void run() {
                // One try covers the whole loop, so an exception in one game's import stops the
                // remaining games and the broadcast.
                try {
                    for (GameSettings gs : MainApplication.getAllGamesSets()) {
                        // Only games flagged official are imported.
                        if (gs.isOfficialGame()) {
                            Long timeStart = System.currentTimeMillis();
                            UtilityFn.getGamesFromTextAndPopulateDb(activity.getResources(), gs);
                            Long duration = System.currentTimeMillis() - timeStart;
                            UtilityFn.logMsg("finish update for game:" + gs.getGameName() + " time:" + System.currentTimeMillis() + " duration:" + duration);
                        }
                    }
                    logMsg("Information updated");
                    // durationParam is a start timestamp from the caller, so the logged total
                    // includes any time spent before this thread began.
                    Long durationTotal = System.currentTimeMillis() - durationParam;
                    UtilityFn.logMsg("durationTotal:" + durationTotal);
                    try {
                        // A failed broadcast is only printed; the imported data is already stored
                        // by then.
                        Intent intentDrawer = new Intent(DrawerFragmentActivity.ACTION_DRAWER);
                        intentDrawer.putExtra("EVENT_FINISH_UPDATE", -1);
                        intentDrawer.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        activity.sendBroadcast(intentDrawer);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };

        thread.start();

    }

    public static void getGamesFromTextAndPopulateDb(Resources resources, GameSettings gs) {
        // The game's extra data names a static field looked up by reflection; an unknown name
        // gives -1 and the game is skipped.
        int resId = UtilityFn.getResId(gs.getExtraData(), R.raw.class);
        if (resId < 0) return;
        String gameResultStr = UtilityFn.loadJSONFromAsset(resources, resId);
        Long timeStart = System.currentTimeMillis();
        GamesResultsNY[] gameArray = {};
        try {
            // A parse IOException leaves the empty array, so the method logs and returns at the
            // length check below.
            gameArray = JsonParser.parseObjectArray(gameResultStr, GamesResultsNY[].class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The first returned stored row's draw date becomes the cutoff; with no stored rows it
        // stays null.
        ArrayList<GamesResultsNY> dbValues = DbOpenHelper.getGamesResultsFromDB(gs.getGameId(), null, 1);

        Long lastDate = null;
        if (dbValues != null && dbValues.size() > 0) {
            if (dbValues.get(0).getDrawDateLong() != null)
                lastDate = dbValues.get(0).getDrawDateLong();
        }

        UtilityFn.logMsg("Game:" + gs.getGameName() + " -parseDuration:" + (System.currentTimeMillis() - timeStart));

        if (gameArray == null || gameArray.length < 1) {
            UtilityFn.logMsg("There are no results for game");
            return;
        }
        Long timeAfterPurge = System.currentTimeMillis();
        // A single writable handle from the DatabaseManager singleton is shared by every batch
        // below.
        SQLiteDatabase db = DbOpenHelper.DatabaseManager.getInstance().openDatabaseWR();
        String serie = "";
        boolean serieGoala = true;
        for (int i = 0; i < gameArray.length; i++) {
            GamesResultsNY crt = gameArray[i];
            if (crt != null) {
                Long currDateLong = crt.getDrawDateLong();
                // Only draws strictly later than the cutoff are saved, so a re-run over the same
                // file stores nothing new; with a null cutoff every draw is saved.
                if (lastDate == null || lastDate < currDateLong) {
                    crt.setGame_name(gs.getGameName());
                    crt.setSettingsId(gs.getGameId());
                    // For one specific game name with more than five space-separated numbers, the
                    // sixth goes to the mega ball field and the last three characters are cut from
                    // the winning numbers, which drops that number together with its space only
                    // when it has two digits.
                    if ("Power Ball".equals(gs.getGameName()) && crt.getWinning_numbers().split(" ").length > 5) {
                        crt.setMega_ball(crt.getWinning_numbers().split(" ")[5]);
                        crt.setWinning_numbers(crt.getWinning_numbers().substring(0, crt.getWinning_numbers().length() - 3));
                    }
                    // Rows are flushed when i % 90 == 89 or i is the last index, and that entry
                    // also passed the date filter. For 200 entries that means i = 89, 179 and
                    // 199. Rows still buffered after the loop are saved there. Each save gets one
                    // comma-joined string of getStringForDb() rows, and serieGoala decides whether
                    // a ", " separator goes before the next row.
                    serie += (serieGoala ? "" : ", ") + crt.getStringForDb();

                    // save in batches of 90 records and at the end of the array
                    if (i % 90 <= 88 && i <= gameArray.length - 2) {
                        // More rows will follow in this batch, so the next one is preceded by a
                        // separator.
                        serieGoala = false;
                    } else {
                        // Flushing resets serie and serieGoala so the next batch starts without a
                        // leading separator.
                        DbOpenHelper.saveToDbGameFromServer(db, serie);
                        serieGoala = true;
                        serie = "";
                    }
                }
            }
        }
        if (serie.length() > 0)
            DbOpenHelper.saveToDbGameFromServer(db, serie);
        Long timeAfterSave = System.currentTimeMillis() - timeAfterPurge;
        UtilityFn.logMsg("timeAfterSave:" + timeAfterSave);

    }

    public static boolean isJsonObj(String jsonString) {
        try {
            Gson gson = new Gson();
            // Accepts any JSON value Gson can read as Object, arrays and bare primitives included;
            // only a JsonSyntaxException gives false.
            gson.fromJson(jsonString, Object.class);
            return true;
        } catch (JsonSyntaxException ex) {
            return false;
        }
    }


    public static GameSettings[] getGamesSettingsFromText() {
        // Uses the application context's resources, so no activity is needed.
        return getGamesSettingsFromText(MainApplication.getAppContext().getResources());
    }


    public static GameSettings[] getGamesSettingsFromText(Resources resources) {
        // A saved GAME_SETTINGS preference overrides the raw file; the raw file is still read on
        // every call because it is evaluated as the default argument.
        String jsonString = PrefUtils.loadFromPrefs("GAME_SETTINGS", UtilityFn.loadJSONFromAsset(resources, R.raw.games_settings));
        Gson gson = new Gson();
        Logs.logMsg("" + jsonString);
        GameSettings[] gameArray = gson.fromJson(jsonString, GameSettings[].class);
        Logs.logMsg("game settings size: " + gameArray.length);
        if (gameArray.length > 0) {
            // Only the first entry is logged in detail.
            Logs.logMsg("game settings " + gameArray[0].toLogs());
        }

        Logs.logMsg("game settings size: " + gameArray.length);
        return gameArray;
    }


    public static void getGamesSettingsFromTextAndPopulateDb(Resources resources) {
        // Loads then merges through saveToDbSettings, which also refreshes the cached game list.
        GameSettings[] gameArray = getGamesSettingsFromText(resources);
        saveToDbSettings(gameArray);
    }

    public static LottoByCountry[] getGamesByCountry(Resources resources) {
        // Reads only the raw country_games file, with no preference override.
        String jsonString = UtilityFn.loadJSONFromAsset(resources, R.raw.country_games);
        Gson gson = new Gson();
        Logs.logMsg("" + jsonString);
        LottoByCountry[] gameArray = gson.fromJson(jsonString, LottoByCountry[].class);
        Logs.logMsg("game settings size: " + gameArray.length);
        if (gameArray.length > 0) {
            Logs.logMsg("game settings " + gameArray[0].toString());
        }
        Logs.logMsg("game settings size: " + gameArray.length);
        return gameArray;
    }

    public static AppSettings getAppSettings(Resources resources) {
        // Reads the raw version resource directly, unlike getAppSettingsPrefs, which parses the
        // saved APP_SETTINGS preference.
        String jsonString = UtilityFn.loadJSONFromAsset(resources, R.raw.version);
        Gson gson = new Gson();
        Logs.logMsg("" + jsonString);
        AppSettings appSettings = gson.fromJson(jsonString, AppSettings.class);
        Logs.logMsg("App settings size: " + appSettings);

        return appSettings;
    }

    public static AppSettings getAppSettingsPrefs() {
        String jsonString = PrefUtils.loadFromPrefs("APP_SETTINGS","");
        Gson gson = new Gson();
        AppSettings appSettings = gson.fromJson(jsonString, AppSettings.class);
        Logs.logMsg("App settings size: " + appSettings);

        return appSettings;
    }

    public static void saveToDbSettings(GameSettings[] gameArray) {
        // Stored settings are read first; with none stored, every incoming entry goes to
        // addGameSettings without validation or matching.
        ArrayList<GameSettings> allGames = DbOpenHelper.getGamesSettingsFromDB(null, false, null);
        Logs.logMsg("gameSet size: " + (gameArray == null ? "null" : gameArray.length));
        if (allGames != null && allGames.size() > 0 && gameArray != null) {
            for (GameSettings addGameSet : gameArray) {
                // Entries without a ball count or max ball are skipped and logged.
                if (addGameSet != null && addGameSet.getBallsToExtract() != null && addGameSet.getMaxBall() != null) {
                    // Missing extra data is built as country plus "_" plus game name, for example
                    // "AA" and "Pick" give "AA_Pick", and this key drives the matching below.
                    if (addGameSet.getExtraData() == null || addGameSet.getExtraData().length() < 1) {
                        addGameSet.setExtraData(addGameSet.getCountry() + "_" + addGameSet.getGameName());
                    }
                    if (addGameSet.getJackPotDate() != null) {
                        Long jackPot = TimeUtil.getDateAsLongDashes(addGameSet.getJackPotDate());
                        addGameSet.setJackPotDateLong(jackPot);
                    }

                    boolean exists = false;
                    for (GameSettings gameSettFromDb : allGames) {
                        // Only official stored games are candidates, matched case-insensitively on
                        // trimmed extra data; the stored game id is copied onto the incoming entry
                        // so updates hit the same row.
                        if (gameSettFromDb != null && gameSettFromDb.isOfficialGame() && gameSettFromDb.getExtraData() != null && addGameSet.getExtraData() != null
                                && gameSettFromDb.getExtraData().toLowerCase().trim().equals(addGameSet.getExtraData().toLowerCase().trim())

                                ) {
                            addGameSet.setGameId(gameSettFromDb.getGameId());
                            exists = true;
                            if (!addGameSet.equals(gameSettFromDb)) {

                                // Balls to extract, bonus balls and game days are kept from the
                                // stored row, so the incoming settings cannot change them for an
                                // existing game.
                                addGameSet.setBallsToExtract(gameSettFromDb.getBallsToExtract());
                                addGameSet.setBonusBallsToGet(gameSettFromDb.getBonusBallsToGet());
                                addGameSet.setGameDays(gameSettFromDb.getGameDays());

                                DbOpenHelper.setValuesGameSettings(addGameSet, false);
                                // RSS settings are written separately, only when hasRssUpdated
                                // reports a change against the stored row.
                                if (addGameSet.hasRssUpdated(gameSettFromDb)) {
                                    DbOpenHelper.setSettingsRSS(addGameSet);
                                }
                            } else {
                                Logs.logE("No need to update, games are the same for " + addGameSet.getGameName());
                            }
                        }
                    }
                    if (!exists) {
                        // Entries with no stored match are inserted as new games.
                        DbOpenHelper.addGameSettings(addGameSet);
                    }
                } else {
                    Logs.logMsg("game_Skipped not correct settings: ", addGameSet.toString());
                }
            }
        } else {
            if (gameArray != null && gameArray.length > 0) {
                for (GameSettings addGameSet : gameArray) {
                    DbOpenHelper.addGameSettings(addGameSet);
                }
            }
        }

        //refresh the games list stored in static field
        MainApplication.getAllGamesSets(true);

        // Notifications go out only when the option is on, the drawer activity is not in the
        // foreground, and games were already stored, so a first install announces nothing.
        if (NotificationsUtil.isNotifyForNewGames() && !DrawerFragmentActivity.isOnForeground() && allGames.size() > 0) {
            for (GameSettings aGame : MainApplication.getAllGamesSets()) {
                try {
                    // A game counts as new when the user has not chosen it and its dateCreated,
                    // parsed as epoch milliseconds, lies within the last 300000 ms; a non-numeric
                    // dateCreated is caught and reported as an error event.
                    if (!aGame.isUseByUser() && Long.parseLong(aGame.getDateCreated()) > System.currentTimeMillis() - 300000) {
                        NotificationsUtil.createTextNotification(null,
                                "New game", "Game " + aGame.getGameNameCountry() + " was added to the app.", aGame);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logs.pushClickedEvents("Error", "NOTIF", "UPDATE_SETS", aGame.getExtraData());
                }
            }
        }
    }

    public static void startActivityForEmail(Activity activity, Intent intent, int resourceId) {
        // setFlags replaces any flags already on the intent with NEW_TASK alone.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            // When no app handles the intent, the resourceId text is shown as a toast instead of
            // the exception escaping.
            Toast.makeText(activity, resourceId, Toast.LENGTH_SHORT).show();
        }
    }

    public static void email(Context context, String emailTo, String subject, String body) {
        // The body is appended only when a subject is present.
        StringBuilder str = new StringBuilder("mailto:" + Uri.encode(emailTo));

        if (subject != null) {
            // Each part is URI-encoded so spaces, ampersands and question marks in the subject or
            // body cannot break the mailto query.
            str.append("?subject=" + Uri.encode(subject));
            if (body != null) {
                str.append("&body=" + Uri.encode(body));
            }
        }
        String uri = str.toString();
        // ACTION_SENDTO with a mailto URI limits the handlers to apps registered for mailto.
        Intent send = new Intent(Intent.ACTION_SENDTO);
        send.setData(Uri.parse(uri));
        try {
            context.startActivity(send);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, R.string.mesaj10, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * @return the resource id of the given class
     */
    public static int getResId(String variableName, Class<?> c) {
        try {
            Field idField = c.getDeclaredField(variableName);
            // For a static field getInt ignores its argument, so passing the Field itself works; a
            // missing or non-static field lands in the catch and gives -1.
            return idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * @param crtDate gets the date from the input string no matter the format: contains DOTS or no "-"
     * @return gets the date
     */
    public static Long getDate_Long(String crtDate) {
        Long ret;
        if (crtDate == null) {
            // A null input yields the current time.
            ret = System.currentTimeMillis();
        } else if (crtDate.indexOf("-") < 3) {
            ret = TimeUtil.getDateLongFromStringDots(crtDate);        //parse only from Dots
        } else if (crtDate.length() < 12) {
            ret = TimeUtil.getDateAsLongDashes(crtDate);
        } else {
            ret = TimeUtil.getDateLongFromString(crtDate);
        }
        return ret;
    }

    /**
     * get list with objects and the item id to search for
     *
     * @param list         list with objects of type GameSettings
     * @param gameId       item to return position from array
     * @return the position of the first matching item in the list, or 0
     */
    public static int getIdFromList(ArrayList<GameSettings> list, int gameId) {
        for (int i = 0; i < list.size(); i++) {
            // Comparing through Integer.valueOf(gameId).equals tolerates items whose getGameId()
            // is null; a miss returns 0, the same as a match at position 0.
            if (Integer.valueOf(gameId).equals(list.get(i).getGameId())) {
                return i;
            }
        }

        return 0;
    }

    /**
     * get list with objects and the item id to search for
     *
     * @param arrayList list with objects of type GameSettings
     * @param gameId    item to return item from array
     * @return the first matching item from the list, or null
     */
    public static GameSettings getSettingsFromList(ArrayList<GameSettings> arrayList, int gameId) {
        for (int i = 0; i < arrayList.size(); i++) {
            // getGameId() is dereferenced on every item checked, so those items must have a
            // non-null id.
            if (arrayList.get(i).getGameId().equals(gameId)) {
                return arrayList.get(i);
            }
        }

        return null;
    }

    /**
     * checks if a service is already running in background
     *
     * @param serviceClass class to check for running
     * @return true if service is running ot false if not
     */
    public static boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) MainApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service; recent Android releases list only the
        // caller's own services, which is all this check compares against.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                logMsg("service is running for " + serviceClass.getName());
                return true;
            }
        }
        return false;
    }

    /**
     * @return true if array contains the given int
     */
    public static boolean searchInt(ArrayList<String> arr, int val) {
        for (String item : arr) {
            // Empty strings are skipped; other items that do not parse become 0, so searching for
            // 0 matches them.
            if (!item.equals("") && getStringAsInt(item.trim()) == val) {
                return true;
            }
        }
        return false;
    }

    public static int getMatchingBalls(String arrString, String lastDraw) {
        ArrayList<Integer> balls = UtilityFn.getAllItemsSplitted(arrString);
        ArrayList<Integer> lastDrawBalls = UtilityFn.getAllItemsSplitted(lastDraw);
        int contor = 0;
        // Counts matching pairs, not distinct balls: duplicates on either side count more than
        // once, so "5,5" against "5" gives 2.
        for (Integer ball : balls) {
            for (Integer drawnBall : lastDrawBalls) {
                if (ball.equals(drawnBall)) {
                    contor++;
                }
            }
        }
        return contor;
    }

    public static void setText(TextView ballsTxt, String string) {
        // A null view or null text leaves the view unchanged.
        if (ballsTxt != null && string != null)
            ballsTxt.setText(string);
    }

    public static void runAsyncTask(final Listeners.OnFinishAsync onFinishAsync) {
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                // The callback runs on the AsyncTask background thread; a null callback yields a
                // fixed message instead of throwing.
                if (onFinishAsync != null) {
                    Logs.logMsg("run the onFinishAsync task in the background");
                    return onFinishAsync.onFinishAsync();
                } else {
                    return "interface was null";
                }
            }

            @Override
            protected void onPostExecute(String response) {
                // The returned string is logged and shown as a toast on the main thread, only in
                // debug builds.
                if (MainApplication.isDebug()) {
                    Logs.logMsg("response from Async task: " + response);
                    Toast.makeText(MainApplication.getAppContext(), "Async:" + response, Toast.LENGTH_SHORT).show();
                }
            }

        }.execute();
    }

    /**
     * Loop form of max(max + 1) / 2: 4 gives 10, and 0 or a negative value gives 0.
     */
    public static int sumOfFirstN(int max) {
        int sum = 0;
        for (int i = 1; i <= max; i++) {
            sum += i;
        }
        return sum;
    }

    public static int getCounter() {
        // Always returns the constant 10.
        return 10;
    }
}
