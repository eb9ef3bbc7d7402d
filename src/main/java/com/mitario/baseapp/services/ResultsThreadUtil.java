/*
 * Runs the background refresh of lottery results and the checks that follow it.
 * updateFromDriveThread loops forever: each pass calls updateLotteries, then sleeps REPEAT_TIME.
 * updateLotteries walks a list of games through updateGames, one game per call. The next index is
 * reached either at once for a skipped game or from the listener handed to the fetch, so fetches
 * follow one another. Past the end of the list, it may start a second pass over all game sets and
 * a deleted-games check. State is shared through preference keys and the static httpClient.
 * startCheckForBallsMatchThread matches played tickets against results, and scheduleUpdate arms
 * the alarm that fires LottoBroadcastReceiver.
 */
package com.mitario.baseapp.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Toast;

import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GamesPlayed;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.api.GetGamesResultsFromServers;
import com.mitario.baseapp.api.LottoDrawing;
import com.mitario.baseapp.api.requests.ResponseOrError;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.DrawerFragmentActivity;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.util.Constants;
import com.mitario.baseapp.util.Listeners;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.LotoUtil;
import com.mitario.baseapp.util.NotificationsUtil;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.TextUtil;
import com.mitario.baseapp.util.TimeUtil;
import com.mitario.baseapp.util.UpdateUtil;
import com.mitario.baseapp.util.UtilityFn;

import java.util.ArrayList;

/**
 * Class used for comunication with server if drive
 * json feed is used to get info from server
 * Check the thread and make comparations with played games if needed
 *
 */
public class ResultsThreadUtil {
    /**
     * Preference key read by updateGames to space out the deleted-games check.
     */
    public static final String LAST_CHECK_DEL = "LAST_CHECK_DEL";
    public static final String LAST_CHECK_JACKPOT = "LAST_CHECK_JACKPOT";
    public static final String DC_LOTTERY_LINK = "http://feeds.feedburner.com/DcLotteryWinningNumbers-AllGames";
    /**
     * 900000 ms is 15 minutes in debug builds; HALF_DAY_MS, 12 hours, otherwise.
     */
    public static final long REPEAT_TIME = MainApplication.isDebug()?900000L:TimeUtil.HALF_DAY_MS;
    /**
     * Preference key holding the start time of the latest pass, used for the "since last Update"
     * and "Update duration" logs.
     */
    public static final String START_UPDATE_MAIN = "START_UPDATE_MAIN";
    public static final String START_UPDATE_SEC = "START_UPDATE_SEC";
    /**
     * One client shared by every fetch and by the deleted-games check.
     */
    private static GetGamesResultsFromServers httpClient = new GetGamesResultsFromServers();

    /**
     * Returns an unstarted thread, so the caller must start it. The loop has no exit, and any
     * exception ends it for good after being logged.
     */
    public static Thread updateFromDriveThread(final Context context) {
        return new Thread() {
            @Override
            public void run() {
                try {
                    while (true) {
                        long dateFromPrefs = PrefUtils.loadFromPrefsLong("LAST_UPDATE", 0L);
                        UtilityFn.logMsg("dateFromPrefs:" + dateFromPrefs);
                        // repeatTime is only logged.
                        long repeatTime = System.currentTimeMillis() - dateFromPrefs;
                        UtilityFn.logMsg("repeat time (now):" + System.currentTimeMillis());
                        if (MainApplication.isDebug())
                            TextUtil.saveLogUpdateLottery("*****Thread","time:" + repeatTime +
                                "-" + TimeUtil.getDateAsString(dateFromPrefs));
                        // A null list makes updateLotteries load the games from the database and
                        // run without forcing.
                        updateLotteries(context, null, "service");
                        Logs.logMsg("sleep for:" + REPEAT_TIME);
                        SystemClock.sleep(REPEAT_TIME);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logs.pushClickedEvents("Error", "UPDATE", "allUpdate", e.getMessage());
                }

            }
        };
    }

    /**
     * Same as the method below, using the application context.
     */
    public static void updateLotteries(ArrayList<GameSettings>updateGames,String from) {
        updateLotteries(MainApplication.getAppContext(), updateGames, from);
    }
    /**
     * An explicit list forces every game that passes the enabled-or-used test. A null list loads
     * games from the database without forcing, so each game must also have a web address and be
     * due. A null or empty result ends the call with nothing saved.
     */
    public static void updateLotteries(Context context,ArrayList<GameSettings>updateGames,String from) {
        boolean forceUpdate = true;
        String updateFrom = "UPDATES";

        if (updateGames == null) {
            updateFrom += "_all";
            updateGames = DbOpenHelper.getGamesSettingsFromDB(null, false, true);
            forceUpdate = false;
        }
        if (MainApplication.isDebug())
            TextUtil.saveLogUpdateLottery(from+"_"+updateFrom);
        if (updateGames != null && updateGames.size() > 0) {
            // LAST_UPDATE is written only when there is a list to walk; the drive thread reads it
            // for its logs.
            PrefUtils.saveToPrefsLong("LAST_UPDATE", System.currentTimeMillis());
            updateGames(updateGames, 0, forceUpdate);
        }
    }

    /**
     * Handles gameSettings[index], then moves on to index + 1. Example with three games: index 0
     * logs the time since the last pass and stores the new start. Index 2 passes the test 2 > 3 -
     * 2 and logs the duration. Index 3 takes the end branch. With a single game, index 0 does
     * both.
     */
    public static void updateGames(final ArrayList<GameSettings> gameSettings, final int index, final boolean forceUpdate) {
        if (index < gameSettings.size()) {
            if (index < 1) {
                TextUtil.saveLogUpdateLottery("since last Update:" + (System.currentTimeMillis() - PrefUtils.loadFromPrefsLong(START_UPDATE_MAIN, 0L)) + " Updt_" + gameSettings.get(index).getGameName());
                PrefUtils.saveToPrefsLong(START_UPDATE_MAIN, System.currentTimeMillis());
            }
            if (index > gameSettings.size() - 2) {
                TextUtil.saveLogUpdateLottery("Update duration:" + (System.currentTimeMillis() - PrefUtils.loadFromPrefsLong(START_UPDATE_MAIN, 0L)) + " Updt_" + gameSettings.get(index).getGameName());
            }
        } else {
            final long lastUpdateAll = PrefUtils.loadFromPrefsLong("LAST_UPDATE_ALL", 0l);
            if (MainApplication.isDebug())
                TextUtil.saveLogUpdateLottery("LastID:" + index);
            // Example: a last full update 13 hours ago is older than HALF_DAY_MS, so a non-forced
            // pass over all game sets starts. The key is saved before that call, so the nested
            // pass's own end branch finds it fresh and does not recurse again.
            if (lastUpdateAll < System.currentTimeMillis() - TimeUtil.HALF_DAY_MS) {
                PrefUtils.saveToPrefsLong("LAST_UPDATE_ALL", System.currentTimeMillis());
                final ArrayList<GameSettings> allGamesSettings = MainApplication.getAllGamesSets();
                updateGames(allGamesSettings, 0, false);
            }
            if (PrefUtils.loadFromPrefsLong(ResultsThreadUtil.LAST_CHECK_DEL, 0l) <
                    (System.currentTimeMillis() - TimeUtil.THIRTY_MIN_MS)) {
                //check for deleted
                httpClient.checkDeletedGames(null);
            }
            return;
        }

        // Calling the next index from here makes the next game start only after this one reports
        // back.
        Listeners.OnDataReceived listener = new Listeners.OnDataReceived() {
            @Override
            public void onInfoUpdated(ResponseOrError<?> resp) {
                ResultsThreadUtil.updateGames(gameSettings, index + 1, forceUpdate);
            }
        };
        GameSettings gameSetting = gameSettings.get(index);

        if (gameSetting.getNextUpdateLong() == 0L)
            UpdateUtil.itNeedsUpdate(gameSetting);

        // A game qualifies when the build is debug or the game is enabled or used by the user, and
        // the pass is forced or the game has a non-empty web address and needsUpdate is true.
        // Example: a forced list with an unused, disabled game in a release build skips it.
        if ((MainApplication.isDebug() || gameSetting.isReceiveEnabled() || gameSetting.isUseByUser()) &&
                (forceUpdate || (gameSetting.getWebAddress() != null && gameSetting.getWebAddress().length() > 0 &&
                        gameSetting.needsUpdate()))) { // if enable receive notification or is set as receive in player history // is time to update
            Logs.logE("Check game:" + gameSetting.getGameNameCountry());
            updateGame(gameSetting, false, listener);
            UpdateUtil.itNeedsUpdate(gameSetting);
        } else {
            // A skipped game moves on at once, on the same thread.
            updateGames(gameSettings, index + 1, forceUpdate);
        }
    }

    /**
     * Games neither enabled nor used by the user are skipped, with the listener called at once,
     * unless on TYPE_WIFI and last fetched over half a day ago. Called from updateGames, this skip applies only in debug
     * builds.
     */
    public static void updateGame(GameSettings gameSetting, boolean useTest, Listeners.OnDataReceived listener) {
        // useTest bypasses the skip. Example: an unused game on TYPE_WIFI whose last fetch was 13
        // hours ago is fetched anyway, while on mobile data it is skipped whatever its age.
        if (!useTest && !gameSetting.isReceiveEnabled() && !gameSetting.isUseByUser() &&
                (MainApplication.getNetworkType() != ConnectivityManager.TYPE_WIFI || PrefUtils.loadFromPrefsLong("UPDATING" + gameSetting.getExtraData(), 0l) > System.currentTimeMillis() - TimeUtil.HALF_DAY_MS)) {
            // "UPDATING" + extra data is the per-game key holding that game's last fetch time.
            String dataToBeLog = "G:" + gameSetting.getGameNameCountry() + "\nNType:" + MainApplication.getNetworkType() + "\nlast:" + PrefUtils.loadFromPrefsLong("UPDATING" + gameSetting.getExtraData(), 0l);
            Logs.logMsg(dataToBeLog);
            TextUtil.saveLogUpdateLottery(dataToBeLog);
            if (MainApplication.isDebug()) {
                // shown from the main thread, as the update thread has no message loop
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainApplication.getAppContext(), dataToBeLog, Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // a skipped game is done too, so the caller's chain goes on
            if (listener != null)
                listener.onInfoUpdated(null);
            return;
        }
        // Addresses containing data.ny.gov use the NY fetch; all others, including a null address,
        // use the drive fetch.
        if (gameSetting.getWebAddress() != null && gameSetting.getWebAddress().contains("data.ny.gov"))
            httpClient.getGamesNyData(gameSetting, useTest, listener);
        else
            httpClient.getGamesDataDrive(gameSetting, useTest, listener);

        // Stores the time of this attempt, which the skip test above reads on later calls.
        PrefUtils.saveToPrefsLong("UPDATING" + gameSetting.getExtraData(), System.currentTimeMillis());
    }

    /*
    *
    * check the played games against the results and notify the matches
    * */
    public static void startCheckForBallsMatchThread(final Context context, final GameSettings gameSetting,
                                                     final ArrayList<GamesResultsNY> gamesResultsNYs) {
        // For each played game, checks the given results against the played balls. When no results
        // are given, it uses draws from the last DAY_INTERVAL (24 hours), but not before the play
        // started. It posts one notification per matching draw, and any exception ends the check.
        new Thread() {
            public void run() {
                try {
                    Logs.logMsg("Start thread to check played games. Sets:" + String.valueOf(gameSetting));
                    ArrayList<GamesResultsNY> gamesPlayFromDB = DbOpenHelper.getGamesPlayedFromDB(gameSetting.getGameId(), null);
                    if (gamesPlayFromDB == null || gamesPlayFromDB.size() < 1) {
                        Logs.logE("NO PLAYED GAMES FOR " + gameSetting.getGameName());
                        return;
                    }
                    // Only the first played row's settings id is compared, and a mismatch ends the
                    // check for every play.
                    if (!gamesPlayFromDB.get(0).getSettingsId().equals(gameSetting.getGameId())) {
                        Logs.logE("Not the same GAME: " + gameSetting.getGameName());
                        return;
                    }
                    for (GamesResultsNY gamesPlay : gamesPlayFromDB) {
                        // Plays with no stored GamesPlayed record are skipped.
                        GamesPlayed game = DbOpenHelper.getPlayedGame(gamesPlay.getPlayId());
                        if(game==null)
                            continue;
                        // Given results are shared by all plays; otherwise each play queries its
                        // own window, limited by the number of games it was played for.
                        ArrayList<GamesResultsNY> gamesResults = gamesResultsNYs;
                        if (gamesResults == null) {
                            // results from the last day, but not before the game start
                            Long startDate = System.currentTimeMillis() - Constants.DAY_INTERVAL;
                            // Example: a play started 6 hours ago uses its start date, while one
                            // started 3 days ago uses now minus DAY_INTERVAL.
                            if (startDate < game.getStart_date()) {
                                startDate = game.getStart_date();
                            }
                            gamesResults = DbOpenHelper.getGamesResultsFromDB(gameSetting.getGameId(), startDate, true, game.getNumber_of_games_played());
                        }
                        // Plays whose start date is still in the future get no check.
                        if (game.getStart_date() < System.currentTimeMillis()) {
                            for (GamesResultsNY gr : gamesResults) {
                                // Draws dated before the play started are only logged.
                                if (game.getStart_date() <= gr.getDrawDateLong()) {
                                    String ballMatching = LotoUtil.getMatchingBalls(gr, new LottoDrawing(gamesPlay));
                                    // An empty match string means no notification for this draw.
                                    if (ballMatching.length() > 0) {
                                        Logs.logMsg("GAME played found:" + gameSetting.getGameName());
                                        Intent intent = new Intent(context, DrawerFragmentActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                                        intent.putExtra("PLAYED_WINNER", gamesPlay.getPlayId());
                                        intent.putExtra("PLAYED_SETTINGS_ID", gameSetting.getGameId());
                                        Logs.logMsg("plyedId:" + gamesPlay.getPlayId() + "| setID:" +gameSetting.getGameId());
                                        intent.putExtra("Show", true);
                                        // The ticket's id as request code: FLAG_CANCEL_CURRENT
                                        // replaces only this ticket's earlier pending intent.
                                        PendingIntent pendingIntent = PendingIntent.getActivity(context, gamesPlay.getPlayId(), intent,
                                                PendingIntent.FLAG_CANCEL_CURRENT);

                                        NotificationsUtil.createPlayedNotification(pendingIntent, context.getString(R.string.balls_match_title) + " - " + gameSetting.getGameName(),
                                                String.format(context.getString(R.string.balls_match_msg) + "\n" + ballMatching, String.valueOf(gamesPlay.getBallsMatch(gr))), gamesPlay.getPlayId());
                                    }
                                } else {
                                    Logs.logMsg("the time is wrong gamePlayed" + game.getStart_date() + " gameDate:" + gr.getDrawDateLong());
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Unlike updateFromDriveThread alone, this names the thread after the app and starts it.
     */
    public static void startCheckForResultsThread(Context context) {
        if (MainApplication.isDebug())
            Logs.logMsg("ThreadUpdate", "Start Check For Results Thread for " + MainApplication.getAppName());
        Thread thread = updateFromDriveThread(context);
        thread.setName(MainApplication.getAppName());
        thread.start();
    }

    /*
        set next alarm for update if in background
     */
    public static void scheduleUpdate(Context context) {
        Intent intent = null;
        try {
            UtilityFn.logMsg("^^^^^^^^^^^^^ SCHEDULE CHECK FOR UPDATES ^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
            intent = new Intent(context, LottoBroadcastReceiver.class);
            // This extra makes the receiver start an update pass and call this method again, so
            // the alarms form a chain.
            intent.putExtra("EVENT_START_UPDATE_L", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With the fixed request code 11 and FLAG_UPDATE_CURRENT, each call reuses the same
        // pending intent, so the alarm set below replaces any earlier one rather than adding
        // another.
        PendingIntent pendingIntent = PendingIntent
                .getBroadcast(context, 11, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The wall-clock target is only logged. The alarm is set on elapsed realtime, so changing
        // the device clock does not move it.
        long futureInMillis = System.currentTimeMillis()+ TimeUtil.HALF_DAY_MS;
        long currentTime = System.currentTimeMillis();
        long currentTimeFromBoot =  SystemClock.elapsedRealtime();
        // Example: an elapsedRealtime of 1,000,000 ms gives 1,000,000 + 43,200,000 = 44,200,000
        // ms, with ELAPSED_REALTIME_WAKEUP waking the device then.
        long futureFromBoot = currentTimeFromBoot+ TimeUtil.HALF_DAY_MS;

        UtilityFn.logMsg("futureInMillis:" + futureInMillis + " currentTime = "
                + currentTime + " dif:" + (futureInMillis - currentTime)
                + "currentTime From boot:" + currentTimeFromBoot + " schedule time in ");
        if (MainApplication.isDebug())TextUtil.saveLogUpdateLottery("Notif-next:"+futureFromBoot+":"+TimeUtil.getDateTimeAsString(futureInMillis) ," SCHED");

        AlarmManager alarmManager = (AlarmManager) MainApplication
                .getAppContext().getSystemService(Context.ALARM_SERVICE);
        //uses currentTimeFromBoot as a schedule point
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureFromBoot, pendingIntent);
        // Times are logged in whole minutes by integer division, e.g. 44,200,000 / 60000 = 736.
        Logs.pushClickedEvents("BCKG_UPDT_SC", "BKGND", "UPDATE_ALRM", "NEXT b:" + currentTimeFromBoot/60000+"-"+futureFromBoot/60000 +"min");
        UtilityFn.logMsg("alarmManager_getNextAlarmClock" + alarmManager.toString());

        // Records when the most recent alarm was armed.
        PrefUtils.saveToPrefsLong("TIME_LAST_UPDATENOTIF", System.currentTimeMillis());
    }
}
