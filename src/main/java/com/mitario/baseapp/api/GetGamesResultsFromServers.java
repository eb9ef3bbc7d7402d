/*
 * Downloads lottery data from remote JSON and page endpoints and stores it in SQLite and shared
 * prefs: draw results, game and app settings, the user's country, jackpots, deleted results, news
 * and help pages. Most public methods check the network first, then run a SimpleServerRequestTask
 * whose doInBackground makes synchronous ServerAPIClient requests and whose callbacks hand a
 * ResponseOrError to the listener. Result updates pass through getGamesRSS (with getStructure)
 * into getGamesHistory, which drops draws already in the DB, and then into saveAllToDb, which
 * writes batches and raises notifications. A per-game "time" pref throttles both result paths, and
 * the instance field structure caches RSS structures between calls on the same object. Country
 * detection combines the locale, the app settings from getAppSettings and an IP lookup, then
 * subscribes to messaging topics and enables the country's games.
 */
package com.mitario.baseapp.api;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessaging;
import com.mitario.baseapp.R;
import com.mitario.baseapp.api.requests.LottoByCountry;
import com.mitario.baseapp.api.requests.ResponseOrError;
import com.mitario.baseapp.api.requests.ServerAPIClient;
import com.mitario.baseapp.api.requests.SimpleServerRequestTask;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.DrawerFragmentActivity;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.services.ResultsThreadUtil;
import com.mitario.baseapp.util.Constants;
import com.mitario.baseapp.util.FileUtil;
import com.mitario.baseapp.util.Listeners;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.NotificationsUtil;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.TextUtil;
import com.mitario.baseapp.util.TimeUtil;
import com.mitario.baseapp.util.UpdateUtil;
import com.mitario.baseapp.util.UtilityFn;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class GetGamesResultsFromServers {

    /**
     * Prefix joined to short keys to form request addresses. Settings values that already contain
     * "http" are used as they are instead, as in getGamesDataDrive, checkJackpotsGames,
     * getStructure and getGamesHistory.
     */
    private static String BEGIN_ADDRESS ="https://goo.gl/";
    /**
     * Debug-build address of the app settings, read only by checkJackpotsGames and getStructure;
     * the other debug paths build theirs from BEGIN_ADDRESS plus a fixed key.
     */
    private static String VERSION_ADDRESS = "https://app-links.example/dt1o";

    private static final String MESSAGING_SCOPE = "https://www.googleapis.com/auth/firebase.messaging";
    private static final String[] SCOPES = { MESSAGING_SCOPE };

    /**
     * Cache of RSS parsing structures keyed by RSS id, filled by getStructure on a miss. It lives
     * per instance, so each new GetGamesResultsFromServers starts empty and downloads the
     * structure list again.
     */
    private HashMap<String, RssStructure> structure = new HashMap<>();

    /**
     * Updates one game's results: it saves new games from the game's RSS feeds, then asks the
     * game's web address for draws after a chosen date and saves those not yet in the DB. The
     * listener receives the server response, an empty response on request error, or null when
     * offline or throttled.
     */
    public void getGamesNyData(final GameSettings gameSetting, boolean fullDownload, final Listeners.OnDataReceived onDataReceived) {

        // A non-empty string from isNetworkAvailable stops the call before any work; the listener
        // then gets null, the same value as in the throttle case below.
        if (MainApplication.isNetworkAvailable().length() > 0) {
            if (onDataReceived != null)
                onDataReceived.onInfoUpdated(null);
            return;
        }

        // A query-style string of browser-like header values, sent as the request body through
        // addRequest_synchronous_custom; only the text is assembled here.
        StringBuilder bodyPost = new StringBuilder();
        bodyPost.append("?user_agent=Mozilla/58.0.2 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/64.0.1490.80 Safari/537.36");
        bodyPost.append("&accept=text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
        bodyPost.append("&dnt=1");
        bodyPost.append("&host=data.ny.gov");
        bodyPost.append("&accept_encoding=gzip, deflate");

        UtilityFn.logMsg("bodyBuilder: " + bodyPost.toString() + " ");

        // Time of the last attempt for this game, written in the finally block of doInBackground
        // whether the fetch worked or threw; 0 when the game was never checked.
        long lastCheck = PrefUtils.loadFromPrefsLong("time" + gameSetting.getExtraData(), 0L);

        // A check is skipped when the last one is later than now minus THIRTY_MIN_MS plus one
        // second. Example: with lastCheck ten minutes ago, lastCheck exceeds checkIn as long as
        // THIRTY_MIN_MS is over ten minutes and one second, so the method returns and the debug
        // log shows lastCheck minus checkIn as the time left.
        long checkIn = System.currentTimeMillis() - TimeUtil.THIRTY_MIN_MS + 1000;
        if (lastCheck > checkIn){
            if (onDataReceived != null)onDataReceived.onInfoUpdated(null);

            if (MainApplication.isDebug()) {
                Logs.logMsg("we checked in the past six minutes the game:" + gameSetting.getGameNameCountry());
                Logs.logE("time left:" + (lastCheck - checkIn) + "ms");
            }
            return;
        }


        // Background request: doInBackground runs the whole fetch and returns a ResponseOrError,
        // which reaches the listener through processSuccessResponse or errorAction.
        new SimpleServerRequestTask(null) {

            @Override
            protected void processSuccessResponse(final ResponseOrError<?> response) {
                if (onDataReceived != null)onDataReceived.onInfoUpdated(response);
            }

            @Override
            protected ResponseOrError<?> doInBackground() {

                ResponseOrError<GamesResultsNY[]> bodyResponse;
                try {

                    // Reads the stored results for the game (null second argument); only their
                    // count matters. With rows present the RSS feeds are fetched and merged by
                    // getGamesHistory; with none the empty list is passed instead, so
                    // getGamesHistory, which also gets no drive array, returns an empty list at
                    // once and a first load comes only from the server request below.
                    ArrayList<GamesResultsNY> results = DbOpenHelper.getGamesResultsFromDB(gameSetting.getGameId(),null);

                    /** get the new games from RSS and add it into db**/
                    ArrayList<GamesResultsNY> RSSGames = getGamesHistory(gameSetting, fullDownload, null, (results.size()>0)?getGamesRSS(gameSetting):results);


                    ServerAPIClient webClient = new ServerAPIClient();
                    HashMap<String, String> headers = new HashMap<String, String>();

                    // The filter rewrites the JSON text before it is parsed into GamesResultsNY:
                    // both "cash_ball" and "bonus" keys become "mega_ball", so games that name
                    // their extra ball differently fill the same field. A null body is passed
                    // through unchanged.
                    webClient.setJsonStreamFilter(new ServerAPIClient.JsonStreamFilter() {
                        @Override
                        public String applyFilterSuccessData(String jsonStr) {
                            if (jsonStr == null) return jsonStr;

                            jsonStr = jsonStr.replaceAll("\"cash_ball\"","\"mega_ball\"");
                            jsonStr = jsonStr.replaceAll("\"bonus\"","\"mega_ball\"");

                            return jsonStr;
                        }
                    });

                    // The where clause asks the server only for draws after one date.
                    // getGamesHistory returns its list sorted by draw date ascending, so RSSGames
                    // index 0 is the oldest new RSS draw, and draws after it that were already
                    // saved are dropped by key further down.
                    String addressAllJsons = gameSetting.getWebAddress();
                    if (addressAllJsons != null && addressAllJsons.length() > 0) {
                        String strDate = "";
                        if (RSSGames != null && RSSGames.size() > 0) {
                            strDate = TimeUtil.getDateAsStringDashes(RSSGames.get(0).getDrawDateLong());
                        } else {
                            // With no new RSS games the date comes from the row
                            // getGamesResultsFromDB returns first with a limit of 1; with no
                            // stored row either, strDate stays empty, no where clause is added and
                            // the full list is requested.
                            ArrayList<GamesResultsNY> firstOne = DbOpenHelper.getGamesResultsFromDB(gameSetting.getGameId(),1);
                            if (firstOne != null & firstOne.size() > 0){
                                strDate = TimeUtil.getDateAsStringDashes(firstOne.get(0).getDrawDateLong());
                                String key = firstOne.get(0).getKey();
                                UtilityFn.logMsg("gameName:" + firstOne.get(0).getGame_name() + " key:" + key);
                            }

                        }
                        addressAllJsons += (strDate.length() > 0)?"?$where=draw_date>'" + strDate+"'":"";
                    }

                    // RSS games are saved before the server request so that the DB map read below
                    // already holds them and the same draws coming from the server are skipped by
                    // key.
                    saveAllToDb(null, RSSGames, gameSetting);
                    bodyResponse = webClient.addRequest_synchronous_custom(ServerAPIClient.GET, addressAllJsons, bodyPost.toString(), GamesResultsNY[].class, headers, addressAllJsons);


                    ArrayList<GamesResultsNY> filteredList = new ArrayList();

                    // Key map of the game's stored results, read after the RSS save; only server
                    // draws whose keys are absent from it are kept.
                    HashMap<String, GamesResultsNY> resHM = DbOpenHelper.getGamesResultsMap(gameSetting.getGameId(),null,true, null);

                    //adding the games fetched from the server that are not in the DB yet
                    Boolean hasRes = bodyResponse != null && bodyResponse.getResponse() != null && bodyResponse.getResponse().length > 0;
                    if (hasRes) {
                        // Walks the server array from last to first, so filteredList is built in
                        // reverse server order; saveAllToDb does not sort, but tracks the latest
                        // draw date on its own.
                        for (int i = bodyResponse.getResponse().length-1; i >= 0; i--) {
                            GamesResultsNY res = bodyResponse.getResponse()[i];
                            // Every draw gets a date from getDate_Long here; draws kept as new get
                            // it replaced by TimeUtil.getLongFromStringDate a few lines down, so
                            // stored rows carry that parser's value.
                            res.setDrawDateLong(UtilityFn.getDate_Long(res.getDraw_date()));

                            // For pwr_bl the sixth number is the extra ball: "01 02 03 04 05 06"
                            // (stored as "1,2,3,4,5,6") gives mega ball "6" and numbers
                            // "1,2,3,4,5". Fewer than six numbers throw and end in the catch below.
                            if (gameSetting.getExtraData().equals("pwr_bl")) {
                                String[] balls = res.getWinning_numbers().split(",");
                                res.setMega_ball(balls[5]);
                                res.setWinning_numbers(res.getWinning_numbers().substring(0, res.getWinning_numbers().lastIndexOf(',')));
                            }

                            // Draws are matched by getKey; a null or empty map means nothing is
                            // stored yet and every draw is kept with the game name, date and
                            // settings id filled in.
                            String key = res.getKey();
                            if (resHM == null || resHM.size() < 1 || !resHM.containsKey(key)) {
                                res.setGame_name(gameSetting.getGameName());
                                res.setDrawDateLong(TimeUtil.getLongFromStringDate(res.getDraw_date()));
                                res.setSettingsId(gameSetting.getGameId());
                                filteredList.add(res);
                            }
                        }
                    }

                    // Second save, holding only the server draws whose keys were missing; an empty
                    // list makes saveAllToDb write nothing and raise no notification.
                    saveAllToDb(null, filteredList, gameSetting);

                    // Log-only summary: the array length and the draw date of the last array
                    // element, which the loop above handled first.
                    String sizeResult = " ";
                    Boolean hasResults = bodyResponse.getResponse() != null && bodyResponse.getResponse().length > 0;
                    if (hasResults)
                        sizeResult = String.valueOf(bodyResponse.getResponse().length);
                    String latestDate = " latest date: " + ((hasResults) ? bodyResponse.getResponse()[bodyResponse.getResponse().length - 1].getDraw_date() : "null");
                    Logs.logMsg("results size:" + sizeResult + latestDate);

                } catch (Exception e) {
                    // Any thrown error, including the pwr_bl split, ends here with an empty
                    // ResponseOrError and an analytics event carrying the game's extraData.
                    e.printStackTrace();
                    Logs.pushClickedEvents("GMnyUpd", "Error", "UPDATING" + gameSetting.getExtraData(), e.getMessage());
                    bodyResponse = new ResponseOrError<>(null, null);
                } finally {
                    // Stamping the time in finally means failed attempts are throttled too; the
                    // next try for this game waits the same window as after a success.
                    PrefUtils.saveToPrefsLong("time" + gameSetting.getExtraData(), System.currentTimeMillis());
                }
                return bodyResponse;
            }

            // errorAction hands the listener an empty ResponseOrError rather than null, so the
            // listener can tell a failed request from the offline or throttled case.
            @Override
            protected void errorAction(ResponseOrError<?> response) {
                Logs.logServer("error download gameUpdate:" + response);

                if (onDataReceived != null) onDataReceived.onInfoUpdated(new ResponseOrError<AppSettings>(null, null));
            }
        }.execute();


    }

    /**
     * Fetches the app settings JSON as AppSettings and passes the parsed response to the listener;
     * debug builds read a fixed key, release builds the key stored in the ver_file string
     * resource.
     */
    public static void getVersionApp(final Listeners.OnDataReceived onDataReceived) {
        if (MainApplication.isNetworkAvailable().length() > 0) {
            if (onDataReceived != null)
                onDataReceived.onInfoUpdated(null);
            return;
        }

        StringBuilder bodyBuilder = new StringBuilder();


        new SimpleServerRequestTask(null) {

            @Override
            protected void processSuccessResponse(final ResponseOrError<?> response) {
                if (onDataReceived != null)onDataReceived.onInfoUpdated(response);
            }

            @Override
            protected ResponseOrError<?> doInBackground() {

                ResponseOrError<AppSettings> bodyResponse;
                try {
                    ServerAPIClient webClient = new ServerAPIClient();
                    HashMap<String, String> headers = new HashMap<String, String>();
                    // The address is BEGIN_ADDRESS plus the key, the same rule updateAppSettings
                    // and updateCountryAndSaveIt use for this file.
                    String address =  BEGIN_ADDRESS + ((MainApplication.isDebug())?"s4Nl6g":MainApplication.getAppContext().getString(R.string.ver_file));

                    UtilityFn.logMsg("address:" + address);
                    bodyResponse = webClient.addRequest_synchronous_custom(ServerAPIClient.GET, address, bodyBuilder.toString(), AppSettings.class, headers, null);

                } catch (Exception e) {
                    e.printStackTrace();
                    Logs.logServer(e.getMessage());
                    // Exceptions are logged and replaced by an empty ResponseOrError, which is
                    // what the task hands on in place of a parsed answer.
                    bodyResponse = new ResponseOrError<>(null, null);
                }
                return bodyResponse;
            }

            @Override
            protected void errorAction(ResponseOrError<?> response) {
                Logs.logServer("error download gameUpdate:" + response);

                if (onDataReceived != null) onDataReceived.onInfoUpdated(new ResponseOrError<AppSettings>(null, null));
            }
        }.execute();


    }

    /**
     * Finds the user's country and enables the games listed for it. The country comes from the
     * device locale, kept when the app settings list it, otherwise from an IP lookup; the method
     * then subscribes to country topics and, through setGamesByCountry, marks that country's games
     * as used.
     */
    public static void getCountry(final Activity activity, final Listeners.OnDataReceived onDataReceived) {
        if (MainApplication.isNetworkAvailable().length() > 0) {
            if (onDataReceived != null)
                onDataReceived.onInfoUpdated(null);
            return;
        }

        StringBuilder bodyBuilder = new StringBuilder();


        new SimpleServerRequestTask(null) {

            @Override
            protected void processSuccessResponse(final ResponseOrError<?> response) {
                if (onDataReceived != null)onDataReceived.onInfoUpdated(response);
            }

            @Override
            protected ResponseOrError<?> doInBackground() {


                ServerAPIClient webClient = new ServerAPIClient();
                HashMap<String, String> headers = new HashMap<String, String>();
                ResponseOrError<CountryIpApi> bodyResponse;

                // Set true when the locale country is in the app settings' location list, which
                // skips the IP lookup; it is overwritten later by setGamesByCountry's result
                // either way.
                boolean setGamesComplete = false;


                String countryStr = "";

                // The locale country is taken in this order: getCountry when it has two letters;
                // else characters 3 to 5 of toString when it has an underscore and over four
                // characters, e.g. "en_GB" gives "GB"; else the whole toString when it is two
                // characters. Otherwise countryStr stays empty.
                final android.content.res.Configuration conf = MainApplication.getAppContext().getResources().getConfiguration();
                Locale mLocale = conf.locale;
                if (mLocale != null && mLocale.toString() != null && mLocale.toString().length() > 0) {

                    if (mLocale.getCountry() != null && mLocale.getCountry().length() == 2)
                        countryStr = mLocale.getCountry();
                    else if (mLocale.toString().contains("_") && mLocale.toString().length() > 4)
                        countryStr = mLocale.toString().substring(3, 5);
                    else if (mLocale.toString().length() == 2)
                        countryStr = mLocale.toString();

                }

                /** if the app settings list the user's country, skip the IP lookup*/
                AppSettings appSettings = getAppSettings();
                // getAppSettings refreshes from the server at most once a day and otherwise reads
                // prefs. The match is a case-insensitive substring test, so "GB" matches any list
                // text containing it; an empty countryStr matches any non-empty list, since
                // contains("") is true.
                String locations = appSettings.getLocation();
                Logs.logMsg("location:" + locations + " countryStr.toUpperCase()");
                if (!TextUtils.isEmpty(locations) && locations.toUpperCase().contains(countryStr.toUpperCase())) {
                    PrefUtils.saveToPrefs("COUNTRY_USER", countryStr);
                    Logs.logMsg("country found: " +countryStr.toUpperCase());
                    setGamesComplete = true;
                }



                // The IP lookup runs only when the location list did not match. For a US answer
                // with a region the country becomes "USA - " plus the region upper-cased, e.g.
                // region "ny" gives "USA - NY"; any other code is used upper-cased. A thrown error
                // returns an empty response at once, skipping the topic subscriptions and game
                // setup.
                if (!setGamesComplete)
                 try {
                    String address =  "http://ip-api.com/json" ;

                    UtilityFn.logMsg("address:" + address);
                    bodyResponse = webClient.addRequest_synchronous_custom(ServerAPIClient.GET, address, bodyBuilder.toString(), CountryIpApi.class, headers, null);
                    if (bodyResponse != null && bodyResponse.getResponse() != null) {

                        CountryIpApi country = bodyResponse.getResponse();
                        Logs.logMsg("country OBJ:" + country.toString());
                        if (country.getCountryCode() != null) {
                            if (country.getRegion() != null && country.getCountryCode().equalsIgnoreCase("US"))
                                countryStr = "USA - " + country.getRegion().toUpperCase();
                            else countryStr = country.getCountryCode().toUpperCase();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logs.logServer(e.getMessage());
                    bodyResponse = new ResponseOrError<>(null, null);
                    return bodyResponse;
                }

                // The topic is cntr_ plus the upper-cased country with every non-alphanumeric char
                // removed: "USA - NY" gives "cntr_USANY", "GB" gives "cntr_GB". US users also join
                // the shared CNTR_USA topic. The prefix stays lower case in the subscribed name;
                // only the log upper-cases it.
                String topic = "cntr_"+countryStr.toUpperCase().replaceAll("[^0-9a-zA-Z]", "");
                // Saved before subscribing, so the chosen country is kept even when no games are
                // found for it.
                PrefUtils.saveToPrefs("countKey", countryStr);
                Logs.logMsg("Subsribe to:" + topic.toUpperCase());
                if (topic.startsWith("cntr_USA")) {
                    Logs.logMsg("Subsribe to:cntr_USA");
                    FirebaseMessaging.getInstance().subscribeToTopic("CNTR_USA");
                }
                FirebaseMessaging.getInstance().subscribeToTopic(topic);


                /**we should get the games by country now*/

                String addressGames;

                // Source of the country-to-games list: a default short link when the settings give
                // none, the settings value itself when it holds a full http address, else
                // BEGIN_ADDRESS plus the value.
                if (TextUtils.isEmpty(appSettings.getCountry()))    addressGames = "https://app-links.example/cGJ1";
                else if (appSettings.getCountry().contains("http"))    addressGames = appSettings.getCountry();
                else addressGames = BEGIN_ADDRESS + appSettings.getCountry();


                try {
                    UtilityFn.logMsg("address games Countries:" + addressGames);
                    // A null answer or any exception falls back to the list built from the app
                    // resources by UtilityFn.getGamesByCountry, so the game setup still runs when
                    // this server fails.
                    ResponseOrError<LottoByCountry[]> bodyResponseGames = webClient.addRequest_synchronous_custom(ServerAPIClient.GET, addressGames, bodyBuilder.toString(), LottoByCountry[].class, headers, null);

                    if (bodyResponseGames != null && bodyResponseGames.getResponse() != null)
                        setGamesComplete = setGamesByCountry(bodyResponseGames.getResponse(), countryStr);

                    else
                        setGamesComplete = setGamesByCountry(UtilityFn.getGamesByCountry(MainApplication.getAppContext().getResources()), countryStr);
                }catch (Exception e) {
                    e.printStackTrace();
                setGamesComplete = setGamesByCountry(UtilityFn.getGamesByCountry(MainApplication.getAppContext().getResources()), countryStr);
                }

                // The response carries null when games were set and the country string when none
                // matched, so the listener sees a country only when it still needs handling.
                return new ResponseOrError<String>((setGamesComplete) ? null : countryStr, null);
            }

            @Override
            protected void errorAction(ResponseOrError<?> response) {
                Logs.logServer("error getting the country:" + response);

                if (onDataReceived != null) onDataReceived.onInfoUpdated(new ResponseOrError<AppSettings>(null, null));
            }
        }.execute();


    }



    /**
     * Finds the first entry whose abbreviation equals mylocation exactly, case included, so "USA -
     * NY" must be stored as written. For each game id that entry lists, every local game set whose
     * extraData matches ignoring case is marked in use, set to receive updates and subscribed to
     * its extraData topic. Returns true only when at least one game matched.
     */
    private static boolean setGamesByCountry(LottoByCountry[] fromServer, String mylocation) {

        boolean setGamesComplete = false;

        int totalgSize = (MainApplication.getAllGamesSets(true) != null)?MainApplication.getAllGamesSets().size():0;

        // Entries with an empty abbreviation are skipped, and the loop stops at the first matching
        // country, so a later entry with the same abbreviation is never read.
        for (LottoByCountry country : fromServer) {
            if (TextUtils.isEmpty(country.getAbrev())) continue;

            if (country.getAbrev().equals(mylocation)) {
                for (String gameUpdated :country.getGamesToCheck()) {
                    for (GameSettings gamesSetting :MainApplication.getAllGamesSets()) {
                        if (gameUpdated.equalsIgnoreCase(gamesSetting.getExtraData())) {
                            setGamesComplete = true;

                            DbOpenHelper.updateGameInUseByUser(gamesSetting.getGameId(), true);
                            DbOpenHelper.updateGameSetReceiveUpdates(gamesSetting.getGameId(), true);
                            FirebaseMessaging.getInstance().subscribeToTopic(gamesSetting.getExtraData());

                        }
                    }

                }
                break;
            }
        }

        return setGamesComplete;
    }

    /**
     * Like getCountry but without the game setup: resolves the country from the locale, keeps it
     * when the freshly fetched app settings list it, otherwise scrapes it with
     * getCountryFromAppSet, saves it to COUNTRY_USER and returns it to the listener.
     */
    public static void updateCountryAndSaveIt(final Listeners.OnDataReceived onDataReceived) {
        if (MainApplication.isNetworkAvailable().length() > 0) {
            if (onDataReceived != null)
                onDataReceived.onInfoUpdated(null);
            return;
        }

        new SimpleServerRequestTask(null) {

            @Override
            protected void processSuccessResponse(final ResponseOrError<?> response) {
                if (onDataReceived != null)onDataReceived.onInfoUpdated(response);
            }

            @Override
            protected ResponseOrError<?> doInBackground() {

                ServerAPIClient webClient = new ServerAPIClient();
                HashMap<String, String> headers = new HashMap<String, String>();

                String countryStr = "";

                // Same locale rules as getCountry: a two-letter getCountry first, then characters
                // 3 to 5 of an underscored toString, then a two-char toString.
                final android.content.res.Configuration conf = MainApplication.getAppContext().getResources().getConfiguration();
                Locale mLocale = conf.locale;
                if (mLocale != null && mLocale.toString() != null && mLocale.toString().length() > 0) {

                    if (mLocale.getCountry() != null && mLocale.getCountry().length() == 2)
                        countryStr = mLocale.getCountry();
                    else if (mLocale.toString().contains("_") && mLocale.toString().length() > 4)
                        countryStr = mLocale.toString().substring(3, 5);
                    else if (mLocale.toString().length() == 2)
                        countryStr = mLocale.toString();

                }

                // Fetches the app settings directly instead of through getAppSettings, so every
                // call makes the request. The match below upper-cases only the country, so the
                // location list must hold upper-case codes to match.
                String address = BEGIN_ADDRESS + ((MainApplication.isDebug())?"s4Nl6g":MainApplication.getAppContext().getString(R.string.ver_file));
                ResponseOrError<AppSettings> appSettingsRes = webClient.addRequest_synchronous_custom(ServerAPIClient.GET, address, "", AppSettings.class, headers, null);
                Logs.logMsg(appSettingsRes.toString());

                /** if the app settings list the user's country, we keep it*/
                boolean countryFound = false;
                if (appSettingsRes.isValid()) {
                    String locations = appSettingsRes.getResponse().getLocation();
                    if (!TextUtils.isEmpty(locations) && locations.contains(countryStr.toUpperCase())) {
                        PrefUtils.saveToPrefs("COUNTRY_USER", countryStr);
                        countryFound = true;
                    }
                }

                // getCountryFromAppSet returns an empty Country on failure, whose status is not
                // "success", so countryStr keeps the locale value and is returned without being
                // saved; a null Country ends with "no country found!" as the response.
                if (!countryFound) {
                    Country country = getCountryFromAppSet(appSettingsRes.getResponse());
                    if (country == null)
                        return new ResponseOrError<String>("no country found!", null);

                    try {
                        if (country.getStatus() != null && country.getStatus().equals("success")) {
                            Logs.logMsg("country OBJ:" + country.toString());
                            if (country.getCountryCode() != null) {
                                // Same mapping as getCountry: a US code with a region becomes "USA
                                // - REGION", any other code is upper-cased; COUNTRY_USER is saved
                                // only when a code is present.
                                if (country.getRegion() != null && country.getCountryCode().equalsIgnoreCase("US"))
                                    countryStr = "USA - " + country.getRegion().toUpperCase();
                                else countryStr = country.getCountryCode().toUpperCase();
                                PrefUtils.saveToPrefs("COUNTRY_USER", countryStr);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logs.logServer(e.getMessage());
                        return new ResponseOrError<>(null, null);
                    }
                }

                return new ResponseOrError<String>(countryStr, null);
            }

            @Override
            protected void errorAction(ResponseOrError<?> response) {
                Logs.logServer("error getting the country:" + response);

                if (onDataReceived != null) onDataReceived.onInfoUpdated(new ResponseOrError<AppSettings>(null, null));
            }
        }.execute();


    }

    /**
     * Scrapes the country from the page at the settings' countryUrl. The filter does not treat the
     * page as JSON; it runs the settings' regex patterns on it, using group 1 of each, and returns
     * a CountryIpApi's toString, which ServerAPIClient then parses into a Country. On any
     * exception an empty Country is returned.
     */
    public static Country getCountryFromAppSet(final AppSettings appSettings) {
        try {
            // Browser-like header values sent as the body text, built the same way as in
            // getGamesNyData.
            StringBuilder bodyPost = new StringBuilder();
            bodyPost.append("?user_agent=Mozilla/5.0 (Windows NT 6.3; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/74.0.3729.169 Safari/537.36");
            bodyPost.append("&accept=text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3");
            bodyPost.append("&accept-encoding =gzip, deflate, br");
            bodyPost.append("&dnt=1");
            bodyPost.append("&accept_encoding=gzip, deflate");

            ServerAPIClient webClient = new ServerAPIClient();
            HashMap<String, String> headers = new HashMap<String, String>();

            /** the page is parsed with the app settings patterns and turned into a country json*/
            webClient.setJsonStreamFilter(new ServerAPIClient.JsonStreamFilter() {
                @Override
                public String applyFilterSuccessData(String jsonStr) {
                    Logs.logMsg("original:" + jsonStr);
                    CountryIpApi country = new CountryIpApi();

                    // A match fills countryCode and country with the same group 1 text, e.g. a
                    // matched "US" sets both to "US" and the status to "success".
                    Matcher matcherAbr = Pattern.compile(appSettings.getCountryAbr()).matcher(jsonStr);
                    String location = "";
                    String retStr = "";
                    if (matcherAbr.find()) {
                        System.out.println(matcherAbr.group(1));
                        retStr = "{\"cntrAbr\":\"" + matcherAbr.group(1) + "\",";
                        country.setCountryCode(matcherAbr.group(1));
                        country.setCountry(matcherAbr.group(1));
                        // updateCountryAndSaveIt keeps only a "success" answer
                        country.setStatus("success");
                    }

                    // Without a region pattern the result holds only the abbreviation fields and
                    // the city pattern is not read either.
                    if (TextUtils.isEmpty(appSettings.getCountryRegion())) {
                        Logs.logMsg("the parser Region is empty:");
                        return country.toString();
                    }

                    // Region and city patterns run independently over the whole page; retStr and
                    // location are built for the log only and do not reach the returned object.
                    Matcher matcherRegion = Pattern.compile(appSettings.getCountryRegion()).matcher(jsonStr);
                    if (matcherRegion.find()) {
                        System.out.println(matcherRegion.group(1));
                        Logs.logMsg("retStr:" + retStr + "{\"region\":\"" + matcherRegion.group(1));
                        String abr = matcherAbr.group(1);
                        if (matcherRegion.group(1).length() > 0)
                            location = " - " + matcherRegion.group(1);
                        location = abr + location;
                        country.setRegion(matcherRegion.group(1));
                    }

                    Matcher matcherCity = Pattern.compile(appSettings.getCountryCity()).matcher(jsonStr);
                    if (matcherCity.find()) {
                        System.out.println(matcherCity.group(1));
                        Logs.logMsg("retStr:" + location + "{\"city\":\"" + matcherCity.group(1));
                        country.setCity(matcherCity.group(1));
                    }

                    Logs.logMsg("cntr: " + country.toString());
                    return country.toString();
                }
            });

            // The last argument repeats the country URL, as getGamesNyData does with its address;
            // the filter above runs on the success body before it is parsed into Country.
            ResponseOrError<Country> bodyResponse = webClient.addRequest_synchronous_custom(ServerAPIClient.GET, appSettings.getCountryUrl(), bodyPost.toString(), Country.class, headers, appSettings.getCountryUrl());
            return bodyResponse.getResponse();
        } catch (Exception e) {
            e.printStackTrace();
            return new Country();
        }
    }

    /**
     * Returns "ABR - REGION", or just "ABR" when the region group is empty; for example, US and NY
     * give "US - NY". Returns "" when the abbreviation or region pattern is empty, the page is
     * empty, or the abbreviation or the region does not match. The page comes through fetchStringURL's cache, with
     * countryType as the HTTP method.
     */
    public static String getCountryFromLink(AppSettings appSettings) {
        String text = fetchStringURL(appSettings.getCountryUrl(), appSettings.getCountryType());
        String location = "";

        if (TextUtils.isEmpty(appSettings.getCountryAbr())) {
            Logs.logMsg("the parser ABREV is empty:");
            return "";
        }
        if (TextUtils.isEmpty(text)) {
            Logs.logMsg("the text is EMPTY!");
            return "";
        }

        // retStr stays non-empty only when the abbreviation matched; the region step requires it,
        // which is how an unmatched abbreviation leads to "".
        Matcher matcherAbr = Pattern.compile(appSettings.getCountryAbr()).matcher(text);
        String retStr;
        if (matcherAbr.find()) {
            System.out.println(matcherAbr.group(1));
            retStr = "{\"cntrAbr\":\"";
            String allGroups = "";
            // Loops over every group only to build retStr and allGroups for the log; the returned
            // location uses group 1 alone.
            for (int i = 1; i <= matcherAbr.groupCount(); i++) {
                retStr = retStr + matcherAbr.group(i);
                allGroups = allGroups + ((allGroups.length() > 0 && !matcherAbr.group(i).contains(",")) ? "," : "") + matcherAbr.group(i);
            }
            retStr = retStr + "\",";
        } else {
            retStr = "";
        }

        if (TextUtils.isEmpty(appSettings.getCountryRegion())) {
            Logs.logMsg("the parser Region is empty:");
            return "";
        }

        Matcher matcherRegion = Pattern.compile(appSettings.getCountryRegion()).matcher(text);
        if (retStr.length() > 0 && matcherRegion.find()) {
            System.out.println(matcherRegion.group(1));
            String regionStr = retStr + "{\"region\":\"";
            String allGroups = "";
            for (int i = 1; i <= matcherRegion.groupCount(); i++) {
                regionStr = regionStr + matcherRegion.group(i);
                allGroups = allGroups + ((allGroups.length() > 0 && !matcherRegion.group(i).contains(",")) ? "," : "") + matcherRegion.group(i);
            }
            Logs.logMsg("retStr:" + regionStr);
            String abr = matcherAbr.group(1);
            // An empty region group leaves only the abbreviation, e.g. abbreviation "GB" with
            // region "" gives "GB".
            if (matcherRegion.group(1).length() > 0)
                location = " - " + matcherRegion.group(1);
            location = abr + location;
        }
        return location;
    }


    /**
     * Posts a message to a messaging topic through the send endpoint on its own one-thread
     * executor. The JSON holds to as "/topics/" plus the given topic, content_available true, the
     * given priority and body as data. The listener is called only when offline; a sent or failed
     * post shows only in the logs.
     */
    public static void sendNotification(final String to, final String priority, final JSONObject body, final Listeners.OnDataReceived onDataReceived) {

        if (MainApplication.isNetworkAvailable().length() > 0) {
            if (onDataReceived != null)onDataReceived.onInfoUpdated(null);
            return;
        }

        // shutdown right after execute lets the queued task run to the end and then releases the
        // thread; the "UPDATED" result of the FutureTask is not read.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        FutureTask<String> future =
                new FutureTask<>(new Callable<String>() {
                    @Override
                    public String call(){

                            try {
                                ServerAPIClient webClient = new ServerAPIClient();
                                HashMap<String, String> postHeaders = new HashMap<String, String>();
                                postHeaders.put("Content-Type", "application/json");
                                // The Authorization header is the stored server_key pref as
                                // written, with nothing added here; an absent pref sends an empty
                                // value.
                                String serverKey = PrefUtils.loadFromPrefs("server_key","");
                                postHeaders.put("Authorization", serverKey);
                                ResponseOrError<NotifResponse> bodyResponse;

                                String address =  "https://fcm.googleapis.com/fcm/send" ;
                                UtilityFn.logMsg("address:" + address);

                                JSONObject jsonBody = new JSONObject();
                                jsonBody.put("to", "/topics/" + to);
                                jsonBody.put("content_available", true);
                                jsonBody.put("priority", priority);
                                jsonBody.put("data", body);

                                bodyResponse = webClient.addRequest_synchronous_custom(ServerAPIClient.POST, address, jsonBody.toString(), NotifResponse.class, postHeaders, null);

                                // Reads message_id from the parsed response; a missing response
                                // throws, which the catch below only logs.
                                TextUtil.saveLogUpdateLottery("NotfSent:" + String.valueOf(body), "Notif sent:" + bodyResponse.getResponse().getMessage_id());
                            } catch (Exception e) {
                                e.printStackTrace();
                                Logs.logServer(e.getMessage());
                            }
                            return "UPDATED";
                    }
                });
        executor.execute(future);
        executor.shutdown();


    }

    /**
     * Updates one game from its drive-style JSON list (GameDrive[]) plus its RSS feeds:
     * getGamesHistory merges both against the DB, saveAllToDb stores the new rows, and the
     * listener gets the list of saved games.
     */
    public void getGamesDataDrive(final GameSettings gameSetting, boolean fullDownload, final Listeners.OnDataReceived onDataReceived) {

        if (MainApplication.isNetworkAvailable().length() > 0) {
            if (onDataReceived != null)onDataReceived.onInfoUpdated(null);
            return;
        }

        // Shares the per-game "time" pref with getGamesNyData, so a run of either method resets
        // the throttle for the other.
        long lastCheck = PrefUtils.loadFromPrefsLong("time" + gameSetting.getExtraData(), 0L);

        long checkIn = System.currentTimeMillis() - TimeUtil.THIRTY_MIN_MS+ 1000;
        if (lastCheck > checkIn){
            // Unlike getGamesNyData, the throttled case reports an empty ResponseOrError, not
            // null.
            if (onDataReceived != null)onDataReceived.onInfoUpdated(new ResponseOrError<AppSettings>(null, null));

            if (MainApplication.isDebug()) {
                Logs.logE("we checked in the past six minutes the game:" + gameSetting.getGameName() + " - " + gameSetting.getCountry());
                Logs.logE("time left:"+ ((lastCheck - checkIn)));
            }

            return;
        }


        new SimpleServerRequestTask(null) {

            @Override
            protected void processSuccessResponse(final ResponseOrError<?> response) {
                if (onDataReceived != null)onDataReceived.onInfoUpdated(response);
            }

            @Override
            protected ResponseOrError<?> doInBackground() {

                try {
                    ServerAPIClient webClient = new ServerAPIClient();
                    HashMap<String, String> postHeaders = new HashMap<>();

                    // A web address holding "http" is used as it is; anything else is a short key
                    // under BEGIN_ADDRESS.
                    String address =  ((gameSetting.getWebAddress().contains("http"))?"":BEGIN_ADDRESS) +gameSetting.getWebAddress();

                    UtilityFn.logMsg("address:" + address);
                    ResponseOrError<GameDrive[]> bodyResponse = webClient.addRequest_synchronous_custom(ServerAPIClient.GET, address, "", GameDrive[].class, postHeaders, null);

                    // Debug builds set the game's "latest" pref to the first element's date
                    // without comparing, while getGamesHistory only raises it.
                    if (MainApplication.isDebug() && bodyResponse.getResponse() != null && bodyResponse.getResponse().length >0) {
                        GameDrive newGame = bodyResponse.getResponse()[0];

                        PrefUtils.saveToPrefsLong(gameSetting.getExtraData()+ "latest", TimeUtil.getLongFromStringDate(newGame.getDate()));
                    }

                    // getGamesRSS runs on every call here, unlike getGamesNyData, which leaves it
                    // out for a game with an empty DB.
                    ArrayList<GamesResultsNY> pairedBalls = getGamesHistory(gameSetting, fullDownload, bodyResponse.getResponse(), getGamesRSS(gameSetting));


                    String sizeResult = " ";
                    Boolean hasRes = bodyResponse.getResponse() != null && bodyResponse.getResponse().length > 0;
                    if (hasRes)
                        sizeResult = String.valueOf(bodyResponse.getResponse().length);
                    String latestDate = " latest date: " + ((hasRes) ? bodyResponse.getResponse()[bodyResponse.getResponse().length - 1].getDate() : "null");
                    if (MainApplication.isDebug())
                        UtilityFn.logMsg("results size:" + sizeResult + latestDate);

                    // Saved before returning, so the list the listener gets is already in the DB;
                    // the finally block still stamps the throttle time after the return value is
                    // built.
                    saveAllToDb(null, pairedBalls, gameSetting);
                    return new ResponseOrError<>(pairedBalls, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logs.logServer("ERROR for GAME:" + gameSetting.getGameName() + "\n" + e.getMessage()) ;
                    Logs.pushClickedEvents("GMdrUpd", "Error", "UPDATING" + gameSetting.getExtraData(), e.getMessage());
                    TextUtil.saveLogUpdateLottery("Error", gameSetting.getExtraData() + e.getMessage());
                    return new ResponseOrError<>(null, null);
                } finally {
                    PrefUtils.saveToPrefsLong("time" + gameSetting.getExtraData(), System.currentTimeMillis());
                }
            }

            @Override
            protected void errorAction(ResponseOrError<?> response) {
                Logs.logServer("error download gameUpdate:" + response);

                if (onDataReceived != null) onDataReceived.onInfoUpdated(new ResponseOrError<AppSettings>(null, null));
            }
        }.execute();


    }

    /**
     * Downloads a list of results marked wrong and deletes each from the DB through
     * updateDeletedGames; LAST_CHECK_DEL is stamped only when the list is non-empty. No throttle
     * is applied here.
     */
    public void checkDeletedGames(final Listeners.OnDataReceived onDataReceived){
        /**check if we have to update Deleted Games */
        if (MainApplication.isNetworkAvailable().length() > 0) {
            if (onDataReceived != null)onDataReceived.onInfoUpdated(null);
            return;
        }

        StringBuilder bodyPost = new StringBuilder();

         new SimpleServerRequestTask(null) {

            // Short key under BEGIN_ADDRESS for the deleted-games list; it also labels the error
            // event.
            String key = "vpLiv1";

            @Override
            protected void processSuccessResponse(final ResponseOrError<?> response) {
                if (onDataReceived != null) {
                    onDataReceived.onInfoUpdated(response);
                }
            }

            @Override
            protected ResponseOrError<?> doInBackground() {
                try {
                    ServerAPIClient webClient = new ServerAPIClient();
                    HashMap<String, String> headers = new HashMap<>();

                    String address = BEGIN_ADDRESS + key;
                    UtilityFn.logMsg("address:" + address);
                    ResponseOrError<GameDrive[]> bodyResponse = webClient.addRequest_synchronous_custom(ServerAPIClient.GET, address, bodyPost.toString(), GameDrive[].class, headers, null);

                    /**we have to see if we have to delete some games*/

                    Boolean hasRes = bodyResponse.getResponse() != null && bodyResponse.getResponse().length > 0;

                    if (hasRes) {
                        updateDeletedGames(bodyResponse.getResponse());
                        PrefUtils.saveToPrefsLong("LAST_CHECK_DEL", System.currentTimeMillis());
                    }

                    if (MainApplication.isDebug()) {
                        String sizeResult = " ";

                        if (hasRes)
                            sizeResult = String.valueOf(bodyResponse.getResponse().length);
                        String latestDate = " latest date: " + ((hasRes) ? bodyResponse.getResponse()[bodyResponse.getResponse().length - 1].getDate() : "null");
                        UtilityFn.logMsg("results size:" + sizeResult + latestDate);
                    }

                    // The raw response goes to the listener after the deletions are done.
                    return bodyResponse;
                } catch (Exception e) {
                    e.printStackTrace();
                    Logs.logServer(e.getMessage());
                    Logs.pushClickedEvents("GMdelChk", "Error", "UPDATE_DEL_" + key, e.getMessage());

                }
                return new ResponseOrError<>(null, null);
            }
            @Override
            protected void errorAction(ResponseOrError<?> response) {
                Logs.logServer("error download gameUpdate:" + response);
                if (onDataReceived != null) {
                    onDataReceived.onInfoUpdated(new ResponseOrError<AppSettings>(null, null));
                }
            }
        }.execute();


    }


    /**
     * Refreshes jackpot amounts and dates in the game settings. Calls are throttled to one per
     * minute through LAST_CHECK_JACKPOT, which is stamped only after a non-empty answer, so an
     * empty or failed answer allows a retry on the next call.
     */
    public static void checkJackpotsGames(final Listeners.OnDataReceived onDataReceived) {

        // Called first for its side effect; the returned sets are not used here.
        MainApplication.getAllGamesSets(true);

        long lastCheck = PrefUtils.loadFromPrefsLong("LAST_CHECK_JACKPOT", 0L);
        long checkIn = System.currentTimeMillis() - 60000L;
        // The throttle return comes before the network check and calls no listener, so callers get
        // no callback at all in that case; e.g. a call 30 s after a stamped check returns here.
        if (lastCheck > checkIn){
            Logs.logMsg("JACKPOT: too soon to check the jackpot again!!!!!!");
            return;
        }

        if (MainApplication.isNetworkAvailable().length() > 0) {
            if (onDataReceived != null)onDataReceived.onInfoUpdated(null);
            return;
        }

        StringBuilder bodyBuilder = new StringBuilder();
        new SimpleServerRequestTask(null) {

            String key = "wFoJEJ";

            @Override
            protected void processSuccessResponse(final ResponseOrError<?> response) {
                if (onDataReceived != null) {
                    onDataReceived.onInfoUpdated(response);
                }
            }

            @Override
            protected ResponseOrError<?> doInBackground() {

                try {
                    ServerAPIClient webClient = new ServerAPIClient();
                    HashMap<String, String> headers = new HashMap<>();

                    // The jackpot list address comes from the app settings' jackpot field when
                    // present (a full http value as is, else under BEGIN_ADDRESS); otherwise the
                    // fixed key is used.
                    String version = (MainApplication.isDebug())?VERSION_ADDRESS: BEGIN_ADDRESS + MainApplication.getAppContext().getString(R.string.ver_file);
                    ResponseOrError<AppSettings> appSettingsRes = webClient.addRequest_synchronous_custom(ServerAPIClient.GET, version, bodyBuilder.toString(), AppSettings.class, headers, null);

                    String address = BEGIN_ADDRESS + key;

                    if (appSettingsRes != null && appSettingsRes.getResponse() != null && appSettingsRes.getResponse().getJackpot() != null && appSettingsRes.getResponse().getJackpot().length() > 0 )
                        address = ((appSettingsRes.getResponse().getJackpot().contains("http"))?"":BEGIN_ADDRESS) + appSettingsRes.getResponse().getJackpot();

                    UtilityFn.logMsg("address:" + address);
                    ResponseOrError<GameSettings[]> bodyResponse = webClient.addRequest_synchronous_custom(ServerAPIClient.GET, address, bodyBuilder.toString(), GameSettings[].class, headers, null);

                    Boolean hasRes = bodyResponse.getResponse() != null && bodyResponse.getResponse().length > 0;

                    if (hasRes) {
                        // Each returned GameSettings carries extraData, jackpot and jackpot date;
                        // updateJackpotSetsGames applies only newer dates.
                        updateJackpotSetsGames(bodyResponse.getResponse());
                        PrefUtils.saveToPrefsLong("LAST_CHECK_JACKPOT", System.currentTimeMillis());
                    }

                    if (MainApplication.isDebug()) {
                        UtilityFn.logMsg("JACKPOTS size:" + (((hasRes)?bodyResponse.getResponse().length:" 0")));
                    }

                    return bodyResponse;
                } catch (Exception e) {
                    e.printStackTrace();
                    Logs.logServer(e.getMessage());
                    Logs.pushClickedEvents("ChkJkpGM", "Error", "UPDATE_JACKPOT_" + key, e.getMessage());

                }
                return new ResponseOrError<>(null, null);
            }
            @Override
            protected void errorAction(ResponseOrError<?> response) {
                Logs.logServer("error download gameUpdate:" + response);
                if (onDataReceived != null) {
                    onDataReceived.onInfoUpdated(new ResponseOrError<AppSettings>(null, null));
                }
            }
        }.execute();


    }

    /**
     * Collects new games from the game's RSS feeds with LottoXML, after loading each feed's
     * parsing structure. Returns an empty list for a missing rssId or one containing "Parse", and
     * null when an exception occurs or the RSS link is empty.
     */
    private ArrayList<GamesResultsNY> getGamesRSS(GameSettings gameSettings){
        ArrayList<GamesResultsNY> newGamesDB = new ArrayList<GamesResultsNY>();

        try {

            /** fetch games via RSS and get also the structure of the site*/

            if (gameSettings.getRssId() != null && !gameSettings.getRssId().contains("Parse")) {
                if (gameSettings.getRssLink() != null && gameSettings.getRssLink().length() > 0 &&
                        gameSettings.getExtraData().equals(gameSettings.getExtraData())) {

                    // Several feeds are stored as "|"-separated parallel lists of ids, links and
                    // names, and only as many feeds as the shortest list are read. Example: ids
                    // "a|b", links "x|y|z" and names "n1|n2" read two feeds, a with x and n1, then
                    // b with y and n2.
                    if (gameSettings.getRssLink().contains("|")) {
                        String[] rssIdS = gameSettings.getRssId().split("\\|");
                        String[] rssLinks = gameSettings.getRssLink().split("\\|");
                        String[] rssNames = gameSettings.getRssName().split("\\|");

                        int length = Math.min(Math.min(rssIdS.length, rssNames.length), rssLinks.length);

                        for (int i = 0; i < length; i++) {

                            // setStructure and setRssNameById change the shared GameSettings
                            // before each fetch, so fetchXML reads the current feed's values, and
                            // the last feed's values stay set afterwards.
                            gameSettings.setStructure(getStructure(rssIdS[i]));
                            gameSettings.setRssNameById(rssNames[i]);

                            ArrayList<GamesResultsNY> newGamesList = new LottoXML(rssLinks[i]).fetchXML(gameSettings);

                            newGamesDB.addAll(newGamesList);
                        }
                    } else {
                        gameSettings.setStructure(getStructure(gameSettings.getRssId()));

                        ArrayList<GamesResultsNY> newGamesList = new LottoXML(gameSettings.getRssLink()).fetchXML(gameSettings);
                        newGamesDB.addAll(newGamesList);
                    }
                    return newGamesDB;
                }
            } else return newGamesDB;
        }catch (Exception e) {
            e.printStackTrace();
            Logs.logException(e);
        }
        return null;
    }


    /**
     * Returns the RSS parsing structure for an id, from the instance cache when present. On a miss
     * it reads the app settings to find the feed-list address (the settings feed value, as is or
     * under BEGIN_ADDRESS, else a fixed key), downloads every RssDetails entry into the cache and
     * returns the requested one, or null when absent. An id missing from the server list costs
     * both requests on every call.
     */
    public RssStructure getStructure(String rssID){
        if (structure.containsKey(rssID))
            return structure.get(rssID);

        ServerAPIClient webClient = new ServerAPIClient();
        String address = BEGIN_ADDRESS + "dXwPYv";
        HashMap<String, String> postHeaders = new HashMap<String, String>();
        ResponseOrError<RssDetails[]>  bodyResponse;

            ResponseOrError<AppSettings> bodyResponseApp;

            String versionAddress = ((MainApplication.isDebug())?VERSION_ADDRESS: BEGIN_ADDRESS + MainApplication.getAppContext().getString(R.string.ver_file));

            bodyResponseApp = webClient.addRequest_synchronous_custom(ServerAPIClient.GET, versionAddress, "", AppSettings.class, postHeaders, null);
            if (bodyResponseApp != null && bodyResponseApp.getResponse() != null && bodyResponseApp.getResponse().getFeed() != null && bodyResponseApp.getResponse().getFeed().length()>0)
                address = (bodyResponseApp.getResponse().getFeed().contains("http") ?"":BEGIN_ADDRESS) + bodyResponseApp.getResponse().getFeed();

            // All entries are cached, not just the requested one, so other ids from the same list
            // are served later without a request.
            bodyResponse = webClient.addRequest_synchronous_custom(ServerAPIClient.GET, address, "", RssDetails[].class, new HashMap<String, String>(), null);

            if (bodyResponse.isValid()) {
                for (RssDetails details :bodyResponse.getResponse()){
                    structure.put(details.getId(),details.getStructure());
                }
            }

            return (structure.containsKey(rssID))?structure.get(rssID):null;
    }

    /**
     * Builds the list of draws to save for one game: drive entries and RSS games not already in
     * the DB, plus, in full history mode, the game's history file. Returns them with empty winning
     * numbers dropped and sorted by draw date ascending, or an empty list when there is nothing
     * new.
     */
    public static ArrayList<GamesResultsNY> getGamesHistory(final GameSettings gameSetting, boolean fullUpdate, final GameDrive[] allBalls, final ArrayList<GamesResultsNY> gamesFromRSS) {



        if ((allBalls == null || allBalls.length < 1) &&
                (gamesFromRSS == null || gamesFromRSS.size()<1))
        {
            Logs.logMsg("******* NOTHING TO UPDATE ******* GAME:"+gameSetting.getGameName());
            return new ArrayList<>();
        }

        // Full history mode is forced by fullUpdate, or chosen when the game is used or
        // FileUtil.hasSpace is true and the game still has both a history and the hasStats flag.
        // The flag is cleared after a non-empty history answer, so without fullUpdate this runs
        // until one download succeeds.
        boolean eligibleToSaveToExtPrim = gameSetting.isUseByUser() || FileUtil.hasSpace();

        boolean fullHistoryMode = fullUpdate || (eligibleToSaveToExtPrim && gameSetting.hasHistory() && gameSetting.hasStats());

        /** we check 30 days back**/
        Long lastTimeCheck = null;

        // The DB comparison window starts 30 days (2,592,000,000 ms) before the last drive entry's
        // date; RSS games can only move it earlier. Example: with the window starting at W, an RSS
        // draw dated 10 days before W moves the start to that draw minus 30 days, while a draw
        // after W leaves it unchanged.
        if (allBalls != null && allBalls.length > 0)
            lastTimeCheck = UtilityFn.getDate_Long(allBalls[allBalls.length - 1].getDate()) - 2592000000L;

        if (gamesFromRSS != null && gamesFromRSS.size() > 0) {

            // With no drive entries the window starts 30 days before the first RSS game and is
            // then pushed back by older ones in the same way.
            if (lastTimeCheck == null)
                lastTimeCheck = gamesFromRSS.get(0).getDrawDateLong() - 2592000000L;

            for (GamesResultsNY gameNew :gamesFromRSS){
                if (gameNew.getDrawDateLong() != null)
                if (lastTimeCheck > gameNew.getDrawDateLong()) {
                    lastTimeCheck = gameNew.getDrawDateLong() - 2592000000L;
                }
            }
        }


        //wee keep our DB up to date


        HashMap<String, GamesResultsNY> resHM = DbOpenHelper.getGamesResultsMap(gameSetting.getGameId(), (fullHistoryMode) ? null : lastTimeCheck,  true, null);

        //adding the games fetched from the server that are not in the DB yet

        HashMap<String, GamesResultsNY> newGamesToAdd = getBallsArray(gameSetting, allBalls, resHM);

        // resHM is read with lastTimeCheck as its bound, or null in full history mode, and
        // getBallsArray skips its keys. RSS games are merged after the drive entries, so on the
        // same key the RSS object replaces the drive one.
        if (gamesFromRSS != null && gamesFromRSS.size() > 0) {
            newGamesToAdd.putAll(getBallsArray(gameSetting, gamesFromRSS, resHM));
        }


        // The history download adds only keys found in neither the DB map nor the new games; any
        // error is logged and the games already collected are still returned.
        if (fullHistoryMode) {

            try {
                StringBuilder bodyPost = new StringBuilder();

                /** get the new Way to fetch games*/
                ServerAPIClient webClient = new ServerAPIClient();
                HashMap<String, String> postHeaders = new HashMap<String, String>();
                ResponseOrError<GameDrive[]> bodyResponse;

                // Same address rule as elsewhere: a value with "http" is used as is, else it is a
                // short key under BEGIN_ADDRESS.
                String address = ((gameSetting.getHistory().contains("http"))?"":BEGIN_ADDRESS) + gameSetting.getHistory();

                bodyResponse = webClient.addRequest_synchronous_custom(ServerAPIClient.GET, address, bodyPost.toString(), GameDrive[].class, postHeaders, null);

                if (bodyResponse != null && bodyResponse.getResponse() != null && bodyResponse.getResponse().length > 0) {

                    GameDrive[] updatedArray = bodyResponse.getResponse();

                    for (int i=0; i< updatedArray.length; i++){

                        GameDrive newGame = updatedArray[i];
                        //We add it only if does not exist yet
                        if (!resHM.containsKey(newGame.getKey()) && !newGamesToAdd.containsKey((newGame.getKey()))) {
                            GamesResultsNY gameR = new GamesResultsNY(updatedArray[i]);
                            gameR.setGame_name(gameSetting.getGameName());
                            if (gameR.getDrawDateLong() == null) gameR.setDrawDateLong(TimeUtil.getLongFromStringDate(updatedArray[i].getDate()));
                            gameR.setSettingsId(gameSetting.getGameId());
                            newGamesToAdd.put(newGame.getKey(), gameR);
                        }
                    }

                    /**makes sure in the future we will not fetch this again*/
                    gameSetting.setHasStats(false);
                    // Cleared in memory and in the DB after any non-empty history answer, so later
                    // runs use the 30-day window unless fullUpdate is passed.
                    DbOpenHelper.updateGameSetsHasStats(gameSetting.getGameId(), false);



                    // The first history entry's date raises the game's "latest" pref only when it
                    // is later than the stored value; a missing pref reads as 0, so the first
                    // answer always sets it.
                    GamesResultsNY res = new GamesResultsNY(bodyResponse.getResponse()[0]);
                    if (res.getDrawDateLong() == null)
                        res.setDrawDateLong(TimeUtil.getLongFromStringDate(bodyResponse.getResponse()[0].getDate()));

                    /**keeping the information about the last update*/
                    if (PrefUtils.loadFromPrefsLong(gameSetting.getExtraData() + "latest", 0L)<res.getDrawDateLong()) {
                        PrefUtils.saveToPrefsLong(gameSetting.getExtraData() + "latest", res.getDrawDateLong());
                    }


                }

            } catch (Exception e) {

                Logs.logException(e);
                Logs.pushClickedEvents("GMhist", "Error", "DECODE_" + gameSetting.getExtraData(), e.getMessage());
                e.printStackTrace();
            }
        }
        else
            Logs.logMsg("Nothing to update from history");


        if (newGamesToAdd == null || newGamesToAdd.size() < 1) {
            return new ArrayList<>();
        }

        ArrayList<GamesResultsNY> allGames = new ArrayList<>();
        for (String key : newGamesToAdd.keySet()) {


            // Draws whose winning numbers are null or empty are dropped before sorting, so they
            // never reach saveAllToDb.
            if (TextUtils.isEmpty(newGamesToAdd.get(key).getWinning_numbers()))  continue;
            allGames.add(newGamesToAdd.get(key));
        }

        UtilityFn.logMsg("allGames size" + allGames.size());


        /***sort by date**/
        Collections.sort(allGames, new Comparator<GamesResultsNY>() {
            @Override
            public int compare(GamesResultsNY item1, GamesResultsNY item2) {

                // Ascending by draw date; when either date is null the pair compares as equal, so
                // such rows have no fixed place in the order.
                Long date2 = (item2.getDrawDateLong());
                Long date1 = (item1.getDrawDateLong());
                if (date1 != null && date2 != null)
                    return date1.compareTo(date2);
                else return 0;
            }
        });

        return allGames;

    }

    /**
     * Turns drive entries into new GamesResultsNY rows keyed by getKey, skipping keys present in
     * backUP and entries flagged deleted; each row gets the game name, the settings id and a
     * parsed draw date when it has none. backUP must not be null, since containsKey is called on
     * it for every entry.
     */
    public static HashMap<String, GamesResultsNY> getBallsArray(GameSettings gameSetting, GameDrive[] recievedGames, HashMap<String, GamesResultsNY> backUP) {
        HashMap<String, GamesResultsNY> newGamesToAdd = new HashMap<String, GamesResultsNY>();

        if (recievedGames != null && recievedGames.length > 0) {


            for (GameDrive game : recievedGames) {
                if (backUP.containsKey(game.getKey()) || game.isDeleted()) continue;

                GamesResultsNY gameR = new GamesResultsNY(game);
                gameR.setGame_name(gameSetting.getGameName());
                if (gameR.getDrawDateLong() == null)
                    gameR.setDrawDateLong(TimeUtil.getLongFromStringDate(game.getDate()));
                gameR.setSettingsId(gameSetting.getGameId());
                newGamesToAdd.put(game.getKey(), gameR);
            }
        }

        return newGamesToAdd;
    }


    /**
     * Same filter for games that already are GamesResultsNY, such as RSS results, but these are
     * changed in place and put into the map as the same objects. When the game's structure has an
     * ignore value, games for which hasIgnore is true are skipped too; with no structure or no
     * ignore value every new key passes.
     */
    public static HashMap<String, GamesResultsNY> getBallsArray(GameSettings gameSetting, ArrayList<GamesResultsNY> recievedGames, HashMap<String, GamesResultsNY> backUP) {
        HashMap<String, GamesResultsNY> newGamesToAdd = new HashMap<String, GamesResultsNY>();

        if (recievedGames != null && recievedGames.size() > 0) {
            for (GamesResultsNY game : recievedGames) {
                if (!backUP.containsKey(game.getKey()) && ((gameSetting.getStructure()==null || gameSetting.getStructure().getIgnore() == null) || (!game.hasIgnore(gameSetting.getStructure().getIgnore())))) {
                    game.setGame_name(gameSetting.getGameName());
                    if (game.getDrawDateLong() == null)
                        game.setDrawDateLong(TimeUtil.getLongFromStringDate(game.getDraw_date()));
                    game.setSettingsId(gameSetting.getGameId());
                    newGamesToAdd.put(game.getKey(), game);
                }
            }
        }

        return newGamesToAdd;
    }

    /**
     * Deletes each listed result through DbOpenHelper.delGameWrong; null or empty input does
     * nothing.
     */
    public static void updateDeletedGames(GameDrive[] deletedGamesArray) {
        if (deletedGamesArray != null && deletedGamesArray.length > 0){
            for (GameDrive wrongGame :deletedGamesArray){
                DbOpenHelper.delGameWrong(wrongGame);
            }
        }
    }

    /**
     * Applies server jackpots to the local game sets with the same extraData. Entries without a
     * jackpot or a jackpot date are skipped. A set is updated when the server date is later than
     * its stored one, or when it has no stored date; any exception from that comparison or the
     * write is caught and printed only in debug builds.
     */
    public static void updateJackpotSetsGames(GameSettings[] jackpotGames) {
        if (jackpotGames != null && jackpotGames.length > 0){
            for (GameSettings gameSet :jackpotGames){
                if (gameSet.getJackPot() == null || gameSet.getJackPot().length() <1 ||
                    gameSet.getJackPotDate() == null || gameSet.getJackPotDate().length() <1) continue;

                for (GameSettings gamesSetting :MainApplication.getAllGamesSets()) {
                    if (gamesSetting.getExtraData() == null || !gamesSetting.getExtraData().equals(gameSet.getExtraData())) continue;
                    try {
                        Long serverJackpotDate = TimeUtil.getLongFromStringDate(gameSet.getJackPotDate());
                        boolean isNew = ((serverJackpotDate != null && gamesSetting.getJackPotDateLong() == null) || gamesSetting.getJackPotDateLong()<serverJackpotDate);
                        if (isNew)
                            DbOpenHelper.setSettingsJackpot(gameSet.getExtraData(),gameSet.getJackPot(),TimeUtil.getLongFromStringDate(gameSet.getJackPotDate()));
                    }catch (Exception e){
                        if (MainApplication.isDebug())e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Writes results to the DB in batched statements and, when any row came in, notifies the user
     * and starts the match check. Takes a list (rows used as given) and an array (rows filled with
     * game name, settings id and update time, empty-number rows skipped); either may be null.
     */
    public static void saveAllToDb(GamesResultsNY[] bodyResponse, ArrayList<GamesResultsNY> bodyResponseNY, GameSettings gameSettings){
        GamesResultsNY lastGame = null;

        // One writable handle from the shared DatabaseManager serves every batch of both inputs.
        SQLiteDatabase db = DbOpenHelper.DatabaseManager.getInstance().openDatabaseWR();

        int totalLogs = 0;
        StringBuilder ballsFromRssXML = new StringBuilder();
        boolean first = true;
        if (bodyResponseNY != null && bodyResponseNY.size() > 0) {
            totalLogs = bodyResponseNY.size();
            for (int m = 0; m < bodyResponseNY.size(); m++) {
                // extra_data is stamped with the current millis on every row before it is written.
                bodyResponseNY.get(m).setExtra_data(String.valueOf(System.currentTimeMillis()));
                if (bodyResponseNY.get(m).getDrawDateLong() == null)
                    bodyResponseNY.get(m).setDrawDateLong(TimeUtil.getLongFromStringDate(bodyResponseNY.get(m).getDraw_date()));
                ballsFromRssXML.append((first ? "" : ", ") + bodyResponseNY.get(m).getStringForDb());
                first = false;
                // the rows are saved in batches of 90 and at the end of the list
                if (((m % 90) > 88) || (m > bodyResponseNY.size() - 2)) {
                    // A flush happens when m % 90 is 89 or m is the last index. Example: 200 rows
                    // flush at m = 89, 179 and 199, giving statements of 90, 90 and 20 rows joined
                    // with ", ".
                    DbOpenHelper.saveToDbGameFromServer(db, ballsFromRssXML.toString());
                    first = true;
                    ballsFromRssXML = new StringBuilder();
                }

                // lastGame follows the latest draw date across both inputs; it is the draw shown
                // in the notification and passed to the single-result notification.
                if (lastGame == null || lastGame.getDrawDateLong() < bodyResponseNY.get(m).getDrawDateLong()) {
                    lastGame = bodyResponseNY.get(m);
                }
            }
        }

        if (bodyResponse != null && bodyResponse.length > 0) {
            // totalLogs counts every array element, including ones skipped below for empty
            // numbers.
            totalLogs = totalLogs + bodyResponse.length;
            for (int m = 0; m < bodyResponse.length; m++) {
                GamesResultsNY res = bodyResponse[m];

                if (TextUtils.isEmpty(res.getWinning_numbers())) {
                    Logs.logMsg("ERROR: wrong game data:" + res);
                    continue;
                }
                res.setGame_name(gameSettings.getGameName());
                res.setSettingsId(gameSettings.getGameId());
                res.setExtra_data(String.valueOf(System.currentTimeMillis()));
                if (res.getDrawDateLong() == null)
                    res.setDrawDateLong(TimeUtil.getLongFromStringDate(res.getDraw_date()));
                res.setDate_updated(String.valueOf(System.currentTimeMillis()));

                ballsFromRssXML.append((first ? "" : ", ") + res.getStringForDb());
                first = false;

                // Same 90-row batching as the list loop; the buffer and the separator flag are
                // reset after every flush.
                if (((m % 90) > 88) || (m > bodyResponse.length - 2)) {
                    DbOpenHelper.saveToDbGameFromServer(db, ballsFromRssXML.toString());
                    first = true;
                    ballsFromRssXML = new StringBuilder();
                }

                // An array row is copied into a new GamesResultsNY for lastGame, while the list
                // loop keeps a reference to its row.
                if (lastGame == null || lastGame.getDrawDateLong() < res.getDrawDateLong())
                    lastGame = new GamesResultsNY(res);
            }
            // rows still buffered when the last rows were skipped for empty numbers
            if (!first)
                DbOpenHelper.saveToDbGameFromServer(db, ballsFromRssXML.toString());

        }


        // Everything below runs only when an input was non-empty; the match-check thread started
        // at the end gets only the list input, not the array.
        if (totalLogs>0){

            /** we set the notification if any */
            if (NotificationsUtil.isNotifyForNewResults() || gameSettings.getReceiveUpdates())
            {
                // Debug builds also log the update, keep a comma list of updated games in
                // LIST_OF_GAMES, send the single-result notification when the latest draw is
                // within DAY_INTERVAL of now, and store the count under extraData plus "UPDATED".
                if (MainApplication.isDebug()) {
                    TextUtil.saveLogUpdateLottery(gameSettings.getGameName() + "-"+gameSettings.getCountry() + "-" + totalLogs, " UPDATED_DRAW");
                    String list= PrefUtils.loadFromPrefs("LIST_OF_GAMES", "");
                    if (!list.contains(gameSettings.getExtraData()))
                        PrefUtils.saveToPrefs("LIST_OF_GAMES", list + ((list.length()>0)?",":"") + gameSettings.getExtraData());
                    else TextUtil.saveLogUpdateLottery(gameSettings.getExtraData() + " is duplicate in the list", " UPDATED_DRAW");

                    //only if is the last result of one day
                    if (lastGame.getDrawDateLong() > System.currentTimeMillis()- Constants.DAY_INTERVAL)
                        NotificationsUtil.sendNotifGameResultIfWasNotSent(gameSettings.getExtraData(), lastGame);

                    PrefUtils.saveToPrefsInt(gameSettings.getExtraData() + "UPDATED", totalLogs);
                     }


                // In the foreground an ACTION_DRAWER broadcast carries the game's extraData under
                // GAME_UPDATEd and Show=false; in the background a text notification is built from
                // the new_results_msg format with the game name and, when known, the latest draw's
                // balls.
                if (DrawerFragmentActivity.isAppInForeground()) {
                    //if application is in foreground
                    Logs.logE("App in FOREGROUND");
                    Intent intent = new Intent(DrawerFragmentActivity.ACTION_DRAWER);
                    intent.putExtra("GAME_UPDATEd", gameSettings.getExtraData());
                    intent.putExtra("Show", false);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    MainApplication.getAppContext().sendBroadcast(intent);

                } else {
                    Logs.logE("App in BACKGROUND");

                    String gameDraw = String.format(MainApplication.getAppContext().getString(R.string.new_results_msg), gameSettings.getGameNameCountry());

                    if (lastGame != null) {
                        gameDraw += "\n" + lastGame.getBallsDisplay();
                    }

                    // title, content desc, summary, type big text.
                    NotificationsUtil.createTextNotification(null, MainApplication.getAppContext().getString(R.string.new_results), gameDraw, gameSettings);
                }


                /**Starting the service to check if we have any match*/
                ResultsThreadUtil.startCheckForBallsMatchThread(MainApplication.getAppContext(), gameSettings, bodyResponseNY);
            }


            final android.content.res.Configuration conf = MainApplication.getAppContext().getResources().getConfiguration();
            Locale local = conf.locale;

            // The event label is extraData plus t/f flags for receive-enabled and used-by-user,
            // e.g. "abc_t_f" for a game abc that receives updates but is not used; the value is
            // the locale plus the row count.
            String gName = gameSettings.getExtraData() + "_" + ((gameSettings.isReceiveEnabled()) ? "t" : "f") + "_" + ((gameSettings.isUseByUser()) ? "t" : "f");
            Logs.pushClickedEvents("SVgmDB", "GAME_UPDATEd_SRV", gName, local.toString() + "_" + totalLogs);


            // The TimerChecker result is only logged in debug builds.
            TimerChecker checker = UpdateUtil.itNeedsUpdate(gameSettings);
            if (MainApplication.isDebug())
                Logs.logMsg(gameSettings.getExtraData() + " itNeedsUpdate: " + ((checker == null)?"nothing":checker.toString()));

        }
    }

    /**have to refresh the updates*/
    public static void getGamesSetsDrive(final Listeners.OnDataReceived onDataReceived) {

        // Refreshes the game settings in the background through updateSettings and passes its
        // result on; the jackpot refresh is started right after execute returns, with no listener,
        // and keeps its own one-minute throttle.
        try {
            if (MainApplication.isNetworkAvailable().length() > 0) {
                if (onDataReceived != null) onDataReceived.onInfoUpdated(null);
                return;
            }

            new SimpleServerRequestTask(null) {

                @Override
                protected void processSuccessResponse(final ResponseOrError<?> response) {
                    if (onDataReceived != null) {
                        onDataReceived.onInfoUpdated(response);
                    }
                }

                @Override
                protected ResponseOrError<?> doInBackground() {
                    return updateSettings();

                }

                @Override
                protected void errorAction(ResponseOrError<?> response) {
                    Logs.logServer("error download gameUpdate:" + response);
                    if (onDataReceived != null) {
                        onDataReceived.onInfoUpdated(new ResponseOrError<AppSettings>(null, null));
                    }
                }
            }.execute();

            GetGamesResultsFromServers.checkJackpotsGames(null);
        } catch (Exception e) {
            e.printStackTrace();
            Logs.pushClickedEvents("GMsetDr", "Error", "UPDATING_GameSettingsFile", e.getMessage());
            Logs.logException(e);
        }

    }


    /**
     * Downloads the game settings list, stores it in the DB and stamps GAME_SETTINGS_LAST_TIME. An
     * empty answer or any exception loads the settings bundled in the app resources instead and
     * returns those; on success the raw server response is returned.
     */
    public static ResponseOrError<?>  updateSettings() {
        ResponseOrError<GameSettings[]> bodyResponse = null;

        try {
            ServerAPIClient webClient = new ServerAPIClient();
            // The filter keeps a copy of the raw JSON in the GAME_SETTINGS pref when
            // UtilityFn.isJsonObj accepts it and passes the text on unchanged.
            webClient.setJsonStreamFilter(new ServerAPIClient.JsonStreamFilter() {
                @Override
                public String applyFilterSuccessData(String jsonStr) {
                    if (UtilityFn.isJsonObj(jsonStr))
                        PrefUtils.saveToPrefs("GAME_SETTINGS", jsonStr);
                    return jsonStr;
                }
            });
            HashMap<String, String> postHeaders = new HashMap<String, String>();
            String address = BEGIN_ADDRESS + ((MainApplication.isDebug())?"vf2AI4": MainApplication.getAppContext().getResources().getString(R.string.settings_file));
            Logs.logE("Address Settings Games" + address);
            bodyResponse = webClient.addRequest_synchronous_custom(ServerAPIClient.GET, address, "", GameSettings[].class, postHeaders, null);


            Boolean hasSettings = bodyResponse != null && bodyResponse.getResponse() != null && bodyResponse.getResponse().length > 0;
            String sizeResult = (hasSettings) ? bodyResponse.getResponse().length+"" : " 0";
            UtilityFn.logMsg("results size:" + sizeResult);

            if (!hasSettings) {
                UtilityFn.getGamesSettingsFromTextAndPopulateDb(MainApplication.getAppContext().getResources());
                // This path returns the sets from MainApplication after the bundled text was
                // written to the DB, while the exception path returns the parsed bundled text
                // directly.
                return new ResponseOrError<>(MainApplication.getAllGamesSets(false), null);
            }


            UtilityFn.saveToDbSettings(bodyResponse.getResponse());

            PrefUtils.saveToPrefsLong("GAME_SETTINGS_LAST_TIME", System.currentTimeMillis());

        } catch (Exception e) {
            e.printStackTrace();
            Logs.logMsg("error getting settings:"+ e.getMessage());
            UtilityFn.getGamesSettingsFromTextAndPopulateDb(MainApplication.getAppContext().getResources());

            return new ResponseOrError<>(UtilityFn.getGamesSettingsFromText(), null);
        }


        return bodyResponse;
    }

    /**
     * Downloads the app settings, copies the raw JSON to APP_SETTINGS and stamps
     * APP_SETTINGS_LAST_TIME after any request that did not throw, so getAppSettings waits a day
     * even after an invalid answer. Returns null only when an exception occurs.
     */
    public static ResponseOrError<AppSettings> updateAppSettings() {
        ResponseOrError<AppSettings> bodyResponse = null;

        try {
            ServerAPIClient webClient = new ServerAPIClient();
            webClient.setJsonStreamFilter(new ServerAPIClient.JsonStreamFilter() {
                @Override
                public String applyFilterSuccessData(String jsonStr) {

                    if (UtilityFn.isJsonObj(jsonStr))
                        PrefUtils.saveToPrefs("APP_SETTINGS", jsonStr);
                    return jsonStr;
                }
            });
            HashMap<String, String> postHeaders = new HashMap<String, String>();
            String address = BEGIN_ADDRESS + ((MainApplication.isDebug())?"s4Nl6g":MainApplication.getAppContext().getString(R.string.ver_file));

            bodyResponse = webClient.addRequest_synchronous_custom(ServerAPIClient.GET, address, "", AppSettings.class, postHeaders, null);


            Logs.logMsg("AP_SETTS from server: " + bodyResponse.toString());
            PrefUtils.saveToPrefsLong("APP_SETTINGS_LAST_TIME", System.currentTimeMillis());

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }


        return bodyResponse;
    }

    /**
     * Refreshes from the server when the last fetch is over 24 h old (DAY_INTERVAL). A missing time
     * defaults to 1, so the first call always refreshes. A failed or invalid refresh falls back to
     * the copy kept in prefs.
     */
    private static AppSettings getAppSettings() {
        if (PrefUtils.loadFromPrefsLong("APP_SETTINGS_LAST_TIME", 1L) < System.currentTimeMillis() - Constants.DAY_INTERVAL)
        {
            ResponseOrError<AppSettings> appSettingsRes = updateAppSettings();
            if (appSettingsRes != null && appSettingsRes.isValid())
                return appSettingsRes.response;
        }
        return UtilityFn.getAppSettingsPrefs();
    }

    /**
     * Downloads news items, stores them sorted in MainApplication and as JSON in the NEWS_SAVED
     * pref, and passes the raw response on; an empty address selects a default one. It then starts
     * the jackpot refresh, as getGamesSetsDrive does.
     */
    public static void getNewsDrive(final String address, final Listeners.OnDataReceived onDataReceived) {

        try {
            if (MainApplication.isNetworkAvailable().length() > 0) {
                if (onDataReceived != null) onDataReceived.onInfoUpdated(null);
                return;
            }
            new SimpleServerRequestTask(null) {

                @Override
                protected void processSuccessResponse(final ResponseOrError<?> response) {
                    if (onDataReceived != null) {
                        onDataReceived.onInfoUpdated(response);
                    }
                }

                @Override
                protected ResponseOrError<?> doInBackground() {
                    ServerAPIClient webClient = new ServerAPIClient();
                    HashMap<String, String> postHeaders = new HashMap<String, String>();

                    String addr = (TextUtils.isEmpty(address))? "https://app-links.example/UVv4" :address;

                    ResponseOrError<News[]> bodyResponse = null;
                    Logs.logE("Address News:" + addr);
                    bodyResponse = webClient.addRequest_synchronous_custom(ServerAPIClient.GET, addr, "", News[].class, postHeaders, null);

                    Boolean hasNewsFromOnLine = bodyResponse != null && bodyResponse.getResponse() != null && bodyResponse.getResponse().length > 0;
                    String sizeResult = (hasNewsFromOnLine) ? bodyResponse.getResponse().length + "" : " 0";
                    UtilityFn.logMsg("results size:" + sizeResult);



                    if (bodyResponse != null && bodyResponse.isValid()) {
                        ArrayList<News> allNews = new ArrayList<>();
                        // The JSON array text is built in server order before sorting; the ",\n"
                        // separator is left out while the text is only "[", e.g. two items give
                        // "[a,\nb]".
                        String jsNews = "[";

                        for (News news : bodyResponse.response) {
                            allNews.add(news);
                            Logs.logMsg("Add news:"+ news.toString());

                            jsNews = jsNews + ((jsNews.length()<2) ? "":",\n") + news.toJson();

                        }
                        jsNews += "]";

                        // Newest first by comparing the date strings as text, so the order follows
                        // time only when dates are written with the largest unit first; a null
                        // date makes the pair equal.
                        Collections.sort(allNews, new Comparator<News>() {
                            @Override
                            public int compare(News item1, News item2) {

                                String date2 = (item2.getDate());

                                String date1 = (item1.getDate());
                                if (date1 != null && date2 != null)
                                    return date2.compareTo(date1);
                                else return 0;
                            }
                        });

                        MainApplication.setNews(allNews);
                        PrefUtils.saveToPrefs("NEWS_SAVED", jsNews);
                    }

                    return bodyResponse;
                }

                @Override
                protected void errorAction(ResponseOrError<?> response) {
                    Logs.logServer("error download gameNews:" + response);
                    if (onDataReceived != null) {
                        onDataReceived.onInfoUpdated(new ResponseOrError<AppSettings>(null, null));
                    }
                }
            }.execute();

            GetGamesResultsFromServers.checkJackpotsGames(null);
        } catch (Exception e) {
            e.printStackTrace();
            Logs.pushClickedEvents("GMnewsDr", "Error", "UPDATING_NewsFile", e.getMessage());
            Logs.logException(e);
        }

    }

    /**
     * Loads the game's RSS structure into its settings and then fetches the raw page of its RSS
     * link through fetchGameURL, returning the text to the listener.
     */
    public void getGamesSetsAddStructure(final GameSettings gameSettings, final Listeners.OnDataReceived onDataReceived) {

        try {


            if (MainApplication.isNetworkAvailable().length() > 0) {
                if (onDataReceived != null) onDataReceived.onInfoUpdated(null);
                return;
            }

            new SimpleServerRequestTask(null) {

                @Override
                protected void processSuccessResponse(final ResponseOrError<?> response) {
                    if (onDataReceived != null) {
                        onDataReceived.onInfoUpdated(response);
                    }
                }

                @Override
                protected ResponseOrError<?> doInBackground() {

                    gameSettings.setStructure(getStructure(gameSettings.getRssId()));

                    String text = fetchGameURL(gameSettings);

                    return new ResponseOrError<String>(text, null);

                }

                @Override
                protected void errorAction(ResponseOrError<?> response) {
                    Logs.logServer("error download gameUpdate:" + response);
                    if (onDataReceived != null) {
                        onDataReceived.onInfoUpdated(new ResponseOrError<AppSettings>(null, null));
                    }
                }
            }.execute();


        } catch (Exception e) {
            e.printStackTrace();
            Logs.pushClickedEvents("GMstruct", "Error", "UPDATING_GameSettingsFile", e.getMessage());
            Logs.logException(e);
        }

    }

    public String fetchGameURL(GameSettings gameSettings) {
        // For ids containing "Parse" the rss name field holds the HTTP method to use; every other
        // game is fetched with GET.
        String type = (gameSettings.getRssId().contains("Parse"))?gameSettings.getRssName():"GET";
        return fetchStringURL(gameSettings.getRssLink(), type);
    }

    /**
     * Returns a URL's body as text through a file cache in the app cache dir. The file is fetched
     * again when missing or older than a third of THIRTY_MIN_MS; otherwise the stored copy is
     * read. Any exception returns "" and logs an event with the method and URL.
     */
    public static String fetchStringURL(String urlAdd, String type) {

        try {
            if (TextUtils.isEmpty(type)) type = "GET";

            // The cache name replaces every non-alphanumeric char with "_", e.g. "ab-c/d" becomes
            // "ab_c_d.txt", so URLs that map to the same name share one file.
            String fileName = urlAdd.replaceAll("[^a-zA-Z0-9]","_")+".txt";

            Long fileTime = PrefUtils.loadFromPrefsLong(("XML_UPDATE_TIME"+fileName), 0l);
            File fSource = new File(MainApplication.getAppContext().getCacheDir(), fileName);

            // The fetch time lives in prefs apart from the file, keyed by XML_UPDATE_TIME plus the
            // name, so a deleted file is fetched again even when the time is recent.
            if (!fSource.exists() || fileTime < System.currentTimeMillis() - (TimeUtil.THIRTY_MIN_MS / 3))
            {


                InputStream inputStream = null;
                URL url = new URL(urlAdd);

                Logs.logMsg("urlString:"+ urlAdd);

                // Starts the query
                if (urlAdd.startsWith("https")) {
                    // Both branches set the same 10 s read and 15 s connect timeouts and the given
                    // method.
                    HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

                    conn.setReadTimeout(10000 /* milliseconds */);
                    conn.setConnectTimeout(15000 /* milliseconds */);
                    conn.setRequestMethod(type);
                    conn.setDoInput(true);
                    // Open communications link (network traffic occurs here).
                    conn.connect();
                    inputStream = conn.getInputStream();
                }else {
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                    conn.setReadTimeout(10000 /* milliseconds */);
                    conn.setConnectTimeout(15000 /* milliseconds */);
                    conn.setRequestMethod(type);
                    conn.setDoInput(true);
                    // Open communications link (network traffic occurs here).
                    conn.connect();
                    inputStream = conn.getInputStream();
                }


                // convert inputstream to file
                copyInputStreamToFile(inputStream, fSource);

                // copyInputStreamToFile catches its own errors, so the time is stamped even when
                // the copy stopped part way.
                PrefUtils.saveToPrefsLong(("XML_UPDATE_TIME"+fileName), System.currentTimeMillis());

            }
                // Read after any refresh, so an error during the download skips the cached copy as
                // well and the catch returns "".
                return readFileAsString(fSource.getAbsolutePath());

        } catch(Exception e) {
            e.printStackTrace();
            Logs.pushClickedEvents("GMftchStr", "Error", "UPDATING"+type+"|"+urlAdd, e.getMessage());
        }
        return "";
    }


    /**
     * Reads the whole file into one byte array and decodes it as UTF-8; the stream is closed in
     * finally on success or failure. A missing file gives a length of 0 and then a
     * FileNotFoundException from the open.
     */
    public static String readFileAsString(String filePath) throws IOException {
        String fileContents = "";
        DataInputStream in = null;

        try {
            File fl = new File(filePath);
            long len = fl.length();
            // the largest length the int cast can give a byte array
            if (len > Integer.MAX_VALUE)
                throw new IOException("File "+filePath+" too large, was "+len+" bytes.");
            byte[] buffer = new byte[(int) len];
            in = new DataInputStream(new FileInputStream(filePath));
            in.readFully(buffer);
            fileContents = new String(buffer,"UTF-8");
        } finally {
            if (in != null) {in.close();}
        }
        return fileContents;
    }

    /**
     * Downloads the help page for a language: every help file in the app settings whose language
     * equals the chosen one ignoring case, or a default page when none matches. The listener
     * receives "good" on success and null on error.
     */
    public static void getHelpFilesDrive(final String countryCode, final Listeners.OnDataReceived onDataReceived) {

        try {

            new SimpleServerRequestTask(null) {

                @Override
                protected void processSuccessResponse(final ResponseOrError<?> response) {

                    Logs.logMsg("response:" + response.response);

                    if (onDataReceived != null) {
                        onDataReceived.onInfoUpdated(new ResponseOrError<String>("good", null));
                    }
                }

                @Override
                protected ResponseOrError<?> doInBackground() {
                    ServerAPIClient webClient = new ServerAPIClient();

                    // The language is countryCode when it has at least one char, else the
                    // defaultLimba pref, else "en".
                    String language = (countryCode != null && countryCode.length() >= 1) ? countryCode : PrefUtils.loadFromPrefs("defaultLimba", "en");

                    boolean helpFound = false;

                    // getAppSettings is called up to three times here; a refresh that does not
                    // throw stamps its time, so the later calls read the prefs copy.
                    if (getAppSettings() != null && getAppSettings().getHelpFiles() != null){
                        HelpFile[] helpFiles = getAppSettings().getHelpFiles();
                        for (HelpFile helpFile : helpFiles){
                            Logs.logMsg("country_lng:" + helpFile.getLang() + " language:" + countryCode);
                            // Each match downloads into the same help_<LANG>.html file; a second
                            // match within 60 s finds a fresh file and is skipped, so the first
                            // match is the one kept.
                            if (helpFile.getLang().equalsIgnoreCase(language)){
                                String address = helpFile.getUrl();
                                Logs.logE("Address Settings Games:" + address);
                                getHelpFile(address, language);
                                helpFound = true;
                            }
                        }
                    }

                    if (!helpFound)
                        getHelpFile("https://app-links.example/xHsh", language);

                    return new ResponseOrError<String>("good", null);
                }


                @Override
                protected void errorAction(ResponseOrError<?> response) {
                    if (onDataReceived != null) {
                        onDataReceived.onInfoUpdated(null);
                    }
                    // The response text labels the error event; this is the path where the
                    // listener receives null.
                    Logs.pushClickedEvents("HplFlDrv", "Error", "UPDATING_HelpFiles", response.toString());
                }
            }.execute();


        } catch (Exception e) {
            e.printStackTrace();
            Logs.pushClickedEvents("HplFlDrv", "Error", "UPDATING_GameSettingsFile", e.getMessage());
            Logs.logException(e);
        }
    }


    /**
     * The cache file is help_<LANG>.html, refreshed when older than 60 s. When the download fails,
     * the bundled asset is written instead.
     */
    public static void getHelpFile(String urlAdd, String language) {

        String fileName = "help_" + language.toUpperCase() + ".html";



        Long fileTime = PrefUtils.loadFromPrefsLong(("XML_UPDATE_TIME"+fileName), 0l);
        File fSource = new File(MainApplication.getAppContext().getCacheDir(), fileName);

        try {

            if (!fSource.exists() || fileTime < System.currentTimeMillis() - 60000L) {


                InputStream inputStream = null;
                // The address is passed through ServerAPIClient.redirect before the connection
                // opens; the log shows the address as given.
                URL url = new URL(ServerAPIClient.redirect(urlAdd));

                Logs.logMsg("urlString:" + urlAdd);

                // Cast to HttpURLConnection for every address; for https the platform returns a
                // subclass, so one branch serves both schemes.
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                conn.setReadTimeout(10000 /* milliseconds */);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.connect();
                inputStream = conn.getInputStream();

                // convert inputstream to file
                copyInputStreamToFile(inputStream, fSource);

                PrefUtils.saveToPrefsLong(("XML_UPDATE_TIME"+fileName), System.currentTimeMillis());

            }



        } catch(Exception e) {
            e.printStackTrace();
            Logs.pushClickedEvents("HplFlDwld", "Error", "Help", e.getMessage());

            // fall back to the help file bundled with the app
            String content = UtilityFn.loadJSONFromAsset(MainApplication.getAppContext().getResources(), UtilityFn.getIdHelp("help_" + language));
            // The bundled asset replaces the cached file without stamping the time, so the next
            // call tries the download again.
            copyInputStreamToFile(content, fSource);
        }

    }

    /**
     * Copies the stream into the file in 1 KB chunks, truncating the file first;
     * try-with-resources closes the input and the output. Errors are printed and not rethrown.
     */
    private static void copyInputStreamToFile(InputStream in, File file) {
        try (InputStream input = in; OutputStream out = new FileOutputStream(file, false)) {

            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((len = input.read(buf)) > 0) {
                out.write(buf, 0, len);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the text with the platform default charset, which on Android is UTF-8, matching the
     * UTF-8 decoding in readFileAsString; errors, including a null text, are printed only.
     */
    private static void copyInputStreamToFile(String text, File file) {
        try {
            OutputStream out = new FileOutputStream(file, false);
            out.write(text.getBytes());
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
