/*
 * Drives the app's periodic draw update end to end: each test launches the app against the server
 * replacement and waits for the first download, then serves an editable copy of the server data
 * with a Take 5 draw dated today, backdates every game's last fetch, and fires the scheduled alarm
 * by hand. The first test stops the app and follows the notification's saved intent into a new
 * activity. The second test cuts the network, then restores it with the app resumed and expects a
 * toast instead. DeviceSleepShadow makes the background loop's sleeps block.
 */
package com.mitario.baseapp.jobs;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.widget.ListView;

import com.mitario.baseapp.AppHost;
import com.mitario.baseapp.DeviceSleepShadow;
import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.drawer.DrawerFragmentActivity;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.services.LottoBroadcastReceiver;
import com.mitario.baseapp.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 14: the 12-hour alarm reaches LottoBroadcastReceiver, which fetches new draws of the user's
 * games; a new draw raises a notification (app in the background) whose tap opens that game's
 * results, or an in-app message (app in front).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSleepShadow.class)
public class BackgroundUpdateJobTest {

    /**
     * Twelve hours in milliseconds (12 × 3,600,000). It is used both to backdate the fetch times
     * and to check that the alarm lies about that far ahead.
     */
    private static final long TWELVE_HOURS = 43200000L;

    @Test
    public void alarmFetchesNewDrawAndItsNotificationOpensTheGameResults() throws Exception {
        ActivityController<DrawerFragmentActivity> app = AppHost.launch();
        AppHost.waitForFirstResults();
        // This runs after waitForFirstResults, so the first download reads the unchanged data.
        // From here on the app's requests go to the copy, which is edited on disk while the app
        // runs.
        File data = AppHost.serveDataCopy();
        addTake5DrawToday(data, "2,9,16,23,30");
        // Pausing and stopping puts the app in the background, the case in which a new draw should
        // raise a notification.
        app.pause().stop();
        twelveHoursPass();

        fireUpdateAlarm();
        // The fetch runs on background threads and may outlast fireUpdateAlarm's 4-second run, so
        // the test waits on the condition.
        PageSteps.until(new PageSteps.Condition() {
            public boolean holds() {
                return take5Notification() != null;
            }
        });

        Notification notification = take5Notification();
        // The served balls "2,9,16,23,30" must appear space-separated after the game name; the
        // full text is the assertion message.
        assertTrue(text(notification), text(notification).contains("Take 5 - USA - New York.\n2 9 16 23 30"));

        // the app is closed when the user taps the notification
        app.destroy();
        // The shadow returns the intent the PendingIntent was built from, so the activity can be
        // started as a tap would start it, after the first one was destroyed.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        Activity reopened = Robolectric.buildActivity(DrawerFragmentActivity.class, tap).setup().get();
        AppHost.run(2000);
        assertTrue(AppHost.texts(AppHost.screen(reopened)).contains("TAKE 5 - USA - NEW YORK"));
        ListView results = reopened.findViewById(R.id.games_listview);
        // The first row must be the draw added today, matched by its numbers.
        assertEquals("2,9,16,23,30", ((GamesResultsNY) results.getAdapter().getItem(0)).getWinning_numbers());
    }

    @Test
    public void noNetworkFetchesNothingAndAppInFrontGetsAnInAppMessage() throws Exception {
        ActivityController<DrawerFragmentActivity> app = AppHost.launch();
        AppHost.waitForFirstResults();
        File data = AppHost.serveDataCopy();
        addTake5DrawToday(data, "5,10,15,20,25");
        twelveHoursPass();
        ConnectivityManager network = (ConnectivityManager) MainApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected network info is kept so the connection can be restored later.
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        app.pause().stop();
        // A null active network is how the shadow reports no connection.
        shadowOf(network).setActiveNetworkInfo(null);

        fireUpdateAlarm();
        assertNull(take5Notification());
        assertTrue("the alarm is set again", nextAlarm() != null);

        shadowOf(network).setActiveNetworkInfo(online);
        // The app is brought back to the front, so a new draw should now give a toast. Resetting
        // clears earlier toasts, so showedToast only sees toasts that follow.
        app.start().resume();
        ShadowToast.reset();
        fireUpdateAlarm();
        PageSteps.until(new PageSteps.Condition() {
            public boolean holds() {
                return ShadowToast.showedToast("New results are available for Take 5 - USA - New York.");
            }
        });
        assertNull(take5Notification());

        // a broadcast that only reports a finished update starts no update and sets no alarm
        shadowOf((AlarmManager) MainApplication.getAppContext().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The shadow's getNextScheduledAlarm just before removes the pending alarm, unlike peek.
        // So nextAlarm() returning null afterwards shows that this broadcast scheduled none.
        MainApplication.getAppContext().sendBroadcast(new Intent(MainApplication.getAppContext(), LottoBroadcastReceiver.class).putExtra("EVENT_FINISH_UPDATE", 3));
        AppHost.run(1000);
        assertTrue(ShadowToast.showedToast("Information updated with 3 draws"));
        assertNull(nextAlarm());
    }

    private static void addTake5DrawToday(File data, String balls) throws Exception {
        File file = new File(data, "goo.gl/t5Rs8K");
        // Today in the JVM's default time zone, as yyyy-MM-dd.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // The bracket is escaped because replaceFirst takes a regex. The new object goes right
        // after the first '[', so it becomes the first array element, and its trailing comma keeps
        // the old first entry valid.
        json = json.replaceFirst("\\[", "[\n{\"date\":\"" + day + "\", \"time\":\"Evening\", \"balls\":\"" + balls + "\"},");
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** The app's 30-minute limit per game, counted from its last fetch, is long over. */
    private static void twelveHoursPass() {
        for (String game : new String[] {"pwr_bl", "mega_mil", "ny_lotto", "take5", "superlotto"}) {
            // The keys are "time" plus the game, e.g. "timetake5", each set to now minus
            // 43,200,000 ms.
            PrefUtils.saveToPrefsLong("time" + game, System.currentTimeMillis() - TWELVE_HOURS);
        }
    }

    private static ShadowAlarmManager.ScheduledAlarm nextAlarm() {
        // Peeking leaves the alarm scheduled, so fireUpdateAlarm can fire the same alarm.
        return shadowOf((AlarmManager) MainApplication.getAppContext().getSystemService(Context.ALARM_SERVICE))
                .peekNextScheduledAlarm();
    }

    private static void fireUpdateAlarm() {
        ShadowAlarmManager.ScheduledAlarm alarm = nextAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        // The trigger time must exceed now plus 12 hours minus 30 minutes (1,800,000 ms) of
        // elapsed time, i.e. the alarm was set about 12 hours ahead.
        assertTrue(alarm.getTriggerAtMs() > SystemClock.elapsedRealtime() + TWELVE_HOURS - 1800000L);
        shadowOf((AlarmManager) MainApplication.getAppContext().getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
        // Firing sends the alarm's PendingIntent; the run then lets the receiver and its threads
        // work.
        AppHost.run(4000);
    }

    private static Notification take5Notification() {
        NotificationManager manager = (NotificationManager) MainApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            // String.valueOf turns a missing title into "null", which never equals "New results".
            if ("New results".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))
                    && text(n).contains("Take 5")) return n;
        }
        return null;
    }

    private static String text(Notification n) {
        // A missing text becomes "null", so contains checks fail instead of throwing.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
