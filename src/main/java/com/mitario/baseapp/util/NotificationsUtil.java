package com.mitario.baseapp.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.DrawerFragmentActivity;
import com.mitario.baseapp.drawer.MainApplication;

import java.util.ArrayList;

/**
 * The app's notifications and their settings (written by GamePrefView). A game's notification
 * has the id gameId + RESULTS_ID (new results, new game) or gameId + DELETED_ID (a deleted draw);
 * DrawerFragmentActivity cancels them by these ids. A played ticket that matched has the id
 * playId + PLAYED_ID. A tap opens DrawerFragmentActivity with the extras its handleEventReceived
 * reads.
 */
public class NotificationsUtil {

    public static final int RESULTS_ID = 10000;
    public static final int DELETED_ID = 20000;
    public static final int PLAYED_ID = 30000;
    private static final String CHANNEL_ID = "baseapp_notifications";
    private static final String NOTIFY_NEW_GAMES = "NOTIFY_NEW_GAMES";
    private static final String NOTIFY_NEW_RESULTS = "NOTIFY_NEW_RESULTS";
    /** + extraData: draw date of the last result notified for the game. */
    private static final String NOTIF_SENT = "NOTIF_SENT";

    public static boolean isNotifyForNewGames() {
        return PrefUtils.loadFromPrefsBoolean(NOTIFY_NEW_GAMES, true);
    }

    public static boolean isNotifyForNewResults() {
        return PrefUtils.loadFromPrefsBoolean(NOTIFY_NEW_RESULTS, true);
    }

    public static void setNotifyForNewResults(boolean notify) {
        PrefUtils.saveToPrefsBoolean(NOTIFY_NEW_RESULTS, notify);
    }

    /**
     * Posts a notification of the game under id gameId + RESULTS_ID. Without a pendingIntent its
     * tap opens the game's results (extras GAME_UPDATEd = the game's extraData, Show = true).
     */
    public static void createTextNotification(PendingIntent pendingIntent, String title, String message, GameSettings gameSettings) {
        Context context = MainApplication.getAppContext();
        int id = getGameId(gameSettings) + RESULTS_ID;
        if (pendingIntent == null) {
            Intent intent = new Intent(context, DrawerFragmentActivity.class);
            intent.putExtra(Constants.GAME_UPDATED, gameSettings.getExtraData());
            intent.putExtra(Constants.SHOW, true);
            pendingIntent = getActivityIntent(context, id, intent);
        }
        post(context, id, title, message, pendingIntent);
    }

    /**
     * Posts the match of the played ticket playId under id playId + PLAYED_ID, apart from the
     * game's notifications and those of its other tickets.
     */
    public static void createPlayedNotification(PendingIntent pendingIntent, String title, String message, int playId) {
        post(MainApplication.getAppContext(), playId + PLAYED_ID, title, message, pendingIntent);
    }

    /**
     * Removes the game's new-results notification.
     */
    public static void cancelNotification(GameSettings gameSettings) {
        NotificationManagerCompat.from(MainApplication.getAppContext()).cancel(getGameId(gameSettings) + RESULTS_ID);
    }

    /**
     * Posts the new-results notification for draw of the game with this extraData, unless it was
     * already posted for this draw or a later one.
     */
    public static void sendNotifGameResultIfWasNotSent(String extraData, GamesResultsNY draw) {
        GameSettings gameSettings = DbOpenHelper.getGameSettingsFromId(extraData);
        if (gameSettings == null || draw == null || draw.getDrawDateLong() == null
                || PrefUtils.loadFromPrefsLong(NOTIF_SENT + extraData, 0L) >= draw.getDrawDateLong()) {
            return;
        }
        Context context = MainApplication.getAppContext();
        createTextNotification(null, context.getString(R.string.new_results),
                String.format(context.getString(R.string.new_results_msg), gameSettings.getGameNameCountry())
                        + "\n" + draw.getBallsDisplay(), gameSettings);
        PrefUtils.saveToPrefsLong(NOTIF_SENT + extraData, draw.getDrawDateLong());
    }

    /**
     * Posts the result notification of every game listed in pref LIST_OF_GAMES (games updated
     * since the last call) for its latest stored draw, then empties the list.
     */
    public static void sendNotifAllNow() {
        for (String extraData : PrefUtils.loadFromPrefs("LIST_OF_GAMES", "").split(",")) {
            GameSettings gameSettings = extraData.isEmpty() ? null : DbOpenHelper.getGameSettingsFromId(extraData);
            if (gameSettings != null) {
                ArrayList<GamesResultsNY> latest = DbOpenHelper.getGamesResultsFromDB(gameSettings.getGameId(), 1);
                if (latest != null && latest.size() > 0) {
                    sendNotifGameResultIfWasNotSent(extraData, latest.get(0));
                }
            }
        }
        PrefUtils.saveToPrefs("LIST_OF_GAMES", "");
    }

    /**
     * Posts, under id gameId + DELETED_ID, that draw of the game with this extraData was deleted;
     * a tap hands DELETED = extraData to DrawerFragmentActivity.
     */
    public static void sendNotificationDeleteDraw(String extraData, GamesResultsNY draw) {
        GameSettings gameSettings = DbOpenHelper.getGameSettingsFromId(extraData);
        if (gameSettings == null || draw == null) {
            return;
        }
        Context context = MainApplication.getAppContext();
        int id = getGameId(gameSettings) + DELETED_ID;
        Intent intent = new Intent(context, DrawerFragmentActivity.class);
        intent.putExtra(Constants.DELETED, extraData);
        post(context, id, context.getString(R.string.del) + " - " + gameSettings.getGameNameCountry(),
                TimeUtil.getDateAsString(draw.getDrawDateLong()) + "\n" + draw.getBallsDisplay(),
                getActivityIntent(context, id, intent));
    }

    private static int getGameId(GameSettings gameSettings) {
        return gameSettings.getGameId() == null ? 0 : gameSettings.getGameId();
    }

    private static PendingIntent getActivityIntent(Context context, int requestCode, Intent intent) {
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getActivity(context, requestCode, intent, flags);
    }

    private static void post(Context context, int id, String title, String message, PendingIntent pendingIntent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.util_notif_channel), NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        NotificationManagerCompat.from(context).notify(id, builder.build());
    }
}
