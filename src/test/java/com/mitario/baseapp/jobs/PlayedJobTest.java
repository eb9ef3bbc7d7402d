/*
 * Exercises played tickets from start to finish under Robolectric, with DeviceSleepShadow in
 * place. It covers the list, the add form, a ticket's details against stored draws, and the match
 * notifications. The update alarm raises them in one test, and direct calls to ResultsThreadUtil
 * raise them in another. The activity field holds the activity in use; list and chooseGame read
 * it, and tap swaps in an activity rebuilt from a notification's saved intent. awaitNotification
 * and notification find notifications in the NotificationManager shadow by title and, when given,
 * by the PLAYED_WINNER extra.
 */
package com.mitario.baseapp.jobs;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.mitario.baseapp.AppHost;
import com.mitario.baseapp.DeviceSleepShadow;
import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GamesPlayed;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.api.LottoDrawing;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.DrawerFragmentActivity;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.services.ResultsThreadUtil;
import com.mitario.baseapp.util.NotificationsUtil;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.TimeUtil;
import com.mitario.baseapp.util.UtilityFn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.mitario.baseapp.jobs.PageSteps.view;
import static com.mitario.baseapp.jobs.PageSteps.until;
import static com.mitario.baseapp.jobs.PageSteps.shows;
import static com.mitario.baseapp.jobs.PageSteps.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 8: played tickets. The list, the add form (generated numbers, an edited ball, start date,
 * number of draws), the details with the balls matched in each draw since the start, and the
 * notification of a new draw that matches a ticket, whose tap opens that ticket.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSleepShadow.class)
public class PlayedJobTest {

    /**
     * Reassigned when a notification tap rebuilds the activity, so list and chooseGame always act
     * on the current screen.
     */
    private DrawerFragmentActivity activity;

    @Test
    public void addTicketSeeItsDrawsAndTheMatchNotificationOpensIt() throws Exception {
        ActivityController<DrawerFragmentActivity> app = AppHost.launch();
        activity = app.get();
        AppHost.openPage(activity, "Played tickets");
        until(shows(activity, R.id.games_listview));
        assertEquals(0, list().getAdapter().getCount());

        // opened the form by mistake and went back: no ticket, though its numbers stay in history
        shadowOf(activity).clickMenuItem(R.id.add_id);
        until(shows(activity, R.id.spinner_games_with_updates));
        chooseGame("Take 5");
        // Going back from the form must not save a ticket, so the list stays empty.
        activity.onBackPressed();
        until(shows(activity, R.id.games_listview));
        assertEquals(0, list().getAdapter().getCount());

        // the form opens again on Take 5 with new numbers; one ball is edited to a number of the
        // game's oldest draw, the start is a month before it, 3 draws
        shadowOf(activity).clickMenuItem(R.id.add_id);
        until(shows(activity, R.id.spinner_games_with_updates));
        // The 500 ms run lets the spinner report its position before the selected game is read.
        AppHost.run(500);
        GameSettings take5 = (GameSettings) ((Spinner) view(activity, R.id.spinner_games_with_updates)).getSelectedItem();
        assertEquals("Take 5", take5.getGameName());
        // Polls up to 100 times at 200 ms until at least one Take 5 result is stored by the
        // start's download.
        for (int i = 0; i < 100 && DbOpenHelper.getGamesResultsFromDB(take5.getGameId(), 1).isEmpty(); i++) {
            AppHost.run(200); // the start's download of the results
        }
        // These three draws give both the ball to edit and the start date, and they are the
        // expected rows of the details.
        List<GamesResultsNY> oldest = DbOpenHelper.getGamesResultsFromDB(take5.getGameId(), null, true, 3);
        List<String> generated = texts(view(activity, R.id.ball_container));
        String edited = null;
        // Takes the first ball of that draw not already generated, so the edit really changes the
        // ticket; if every ball were generated, edited stays null and indexOf gives -1.
        for (Integer ball : UtilityFn.getAllItemsSplitted(oldest.get(0).getWinning_numbers())) {
            if (edited == null && !generated.contains(String.valueOf(ball))) edited = String.valueOf(ball);
        }
        // firstBall searches depth first for the first clickable view; clicking it opens the
        // number picker dialog.
        firstBall(view(activity, R.id.ball_container)).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        NumberPicker numbers = picker.findViewById(R.id.numberPicker1);
        // The picker's value is an index into its displayed values. For example, with displayed
        // values "1","2","3" and edited "3", setValue gets 2.
        numbers.setValue(java.util.Arrays.asList(numbers.getDisplayedValues()).indexOf(edited));
        picker.findViewById(R.id.button1).performClick();
        AppHost.run(300);
        List<String> ticketBalls = texts(view(activity, R.id.ball_container));
        assertEquals(edited, ticketBalls.get(0));
        // Only the first ball changes, so positions 1 to 4 must still hold the generated numbers.
        assertEquals(generated.subList(1, 5), ticketBalls.subList(1, 5));

        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(oldest.get(0).getDrawDateLong());
        // Moving the start one month before that draw puts all three draws after the start.
        start.add(Calendar.MONTH, -1);
        view(activity, R.id.date_selector).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH and updateDate both count months from zero, so the value passes through
        // unchanged.
        date.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(300);
        ((EditText) view(activity, R.id.number_of_games)).setText("3");
        shadowOf(activity).clickMenuItem(R.id.save_menu_id);
        until(shows(activity, R.id.games_listview));
        AppHost.run(500);

        String startText = TimeUtil.getDateAsString(start.getTimeInMillis());
        assertEquals(1, list().getAdapter().getCount());
        List<String> row = texts(list().getChildAt(0));
        // The saved row must show every ticket ball and the start date with the play count of 3.
        assertTrue(row.toString(), row.containsAll(ticketBalls) && row.contains(startText + " played 3 times"));

        // details: the game's first 3 draws since the start, each with the ticket's balls it holds
        list().getChildAt(0).findViewById(R.id.clickable_overlay).performClick();
        until(shows(activity, R.id.statistics_of_game_container));
        assertEquals(ticketBalls, texts(view(activity, R.id.balls_container)));
        assertEquals(startText + " - ended", ((TextView) view(activity, R.id.last_updated)).getText().toString());
        // Each expected key is the draw's date text, " - " and its time. The value is "n balls
        // matched", or empty when no ticket ball is in the draw. For example, a draw holding two
        // ticket balls maps to "2 balls matched".
        Map<String, String> expected = new HashMap<>();
        for (GamesResultsNY draw : oldest) {
            int matched = 0;
            for (Integer ball : UtilityFn.getAllItemsSplitted(draw.getWinning_numbers())) {
                if (ticketBalls.contains(String.valueOf(ball))) matched++;
            }
            expected.put(TimeUtil.getDateAsString(draw.getDrawDateLong()) + " - " + draw.getTime(),
                    matched > 0 ? matched + " balls matched" : "");
        }
        assertEquals(expected, drawRows(view(activity, R.id.statistics_of_game_container)));

        // a new Take 5 draw holding two of the ticket's balls comes with the 12-hour update
        File data = AppHost.serveDataCopy();
        File feed = new File(data, "goo.gl/t5Rs8K");
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // A draw dated today is put first in the feed's array. It holds the ticket's first two
        // balls and three free ones, so exactly two balls match.
        String json = new String(Files.readAllBytes(feed.toPath()), StandardCharsets.UTF_8).replaceFirst("\\[",
                "[\n{\"date\":\"" + today + "\", \"time\":\"Evening\", \"balls\":\"" + ticketBalls.get(0) + ","
                        + ticketBalls.get(1) + "," + freeBalls(ticketBalls) + "\"},");
        Files.write(feed.toPath(), json.getBytes(StandardCharsets.UTF_8));
        // The app is paused and stopped so the update runs with no activity in front.
        app.pause().stop();
        // The game's last update time is set 43200000 ms (12 hours) back, so the alarm finds the
        // update due.
        PrefUtils.saveToPrefsLong("time" + take5.getExtraData(), System.currentTimeMillis() - 43200000L);
        AlarmManager alarms = (AlarmManager) MainApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        Notification match = awaitNotification("Your numbers matched - Take 5", null);
        // The text gives the match count, then the matched balls joined by a comma.
        assertEquals("2 of your balls matched the latest draw.\n" + ticketBalls.get(0) + "," + ticketBalls.get(1),
                String.valueOf(match.extras.getCharSequence(Notification.EXTRA_TEXT)));

        // tapped with the app closed: the ticket's details open, not the list nor the numbers the
        // form left in history
        app.destroy();
        activity = tap(match);
        assertEquals("TAKE 5", title(activity));
        assertEquals(ticketBalls, texts(view(activity, R.id.balls_container)));
        assertEquals(startText + " - ended", ((TextView) view(activity, R.id.last_updated)).getText().toString());
    }

    /**
     * Tickets of two games match new draws of the same update: each ticket has a notification of
     * its own, which still opens it (the next one's pending intent must not cancel it) and which
     * the game's new-results message leaves.
     */
    @Test
    public void matchesOfTwoGamesEachOpenTheirTicket() throws Exception {
        activity = AppHost.launch().get();
        GameSettings take5 = game("Take 5");
        GameSettings mega = game("Mega Millions");
        // The two Take 5 tickets share 3 and 11 with the coming draw, so both match it. The Mega
        // ticket shares 4, 14 and 24 but has a different bonus ball.
        int take5Ticket = ticket(take5, "3,11,19,27,35", null);
        int take5Other = ticket(take5, "3,11,21,29,37", null);
        int megaTicket = ticket(mega, "4,14,24,34,44", "5");
        // The match check runs directly on a one-draw list, skipping the download and the alarm.
        ResultsThreadUtil.startCheckForBallsMatchThread(activity, take5, draws(take5, "3,11,20,28,36", null));
        Notification take5Match = awaitNotification("Your numbers matched - Take 5", take5Ticket);
        awaitNotification("Your numbers matched - Take 5", take5Other);
        ResultsThreadUtil.startCheckForBallsMatchThread(activity, mega, draws(mega, "4,14,24,50,60", "7"));
        awaitNotification("Your numbers matched - Mega Millions", megaTicket);
        // Cancelling the game's results notification must leave each ticket's match notification
        // in place.
        NotificationsUtil.cancelNotification(take5); // as the in-app new-results message does
        assertNotNull(notification("Your numbers matched - Take 5", take5Ticket));

        // PendingIntent.send throws when the intent was cancelled, so this line fails if a later
        // notification cancelled this one's intent.
        take5Match.contentIntent.send(); // a cancelled pending intent throws: the tap would do nothing
        activity = tap(take5Match);
        assertEquals("TAKE 5", title(activity));
        assertEquals(java.util.Arrays.asList("3", "11", "19", "27", "35"), texts(view(activity, R.id.balls_container)));
    }

    /** After a ball of the form is edited, Clone copies the edited numbers. */
    @Test
    public void cloneOfTheFormKeepsTheEditedBall() throws Exception {
        activity = AppHost.launch().get();
        AppHost.openPage(activity, "Played tickets");
        until(shows(activity, R.id.games_listview));
        shadowOf(activity).clickMenuItem(R.id.add_id);
        until(shows(activity, R.id.spinner_games_with_updates));
        AppHost.run(500); // the spinner reports its position
        List<String> generated = texts(view(activity, R.id.ball_container));
        firstBall(view(activity, R.id.ball_container)).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        NumberPicker numbers = picker.findViewById(R.id.numberPicker1);
        String edited = null;
        for (String value : numbers.getDisplayedValues()) {
            if (edited == null && !generated.contains(value)) edited = value;
        }
        numbers.setValue(java.util.Arrays.asList(numbers.getDisplayedValues()).indexOf(edited));
        picker.findViewById(R.id.button1).performClick();
        AppHost.run(300);
        assertEquals(edited, texts(view(activity, R.id.ball_container)).get(0));

        shadowOf(activity).clickMenuItem(R.id.clone_menu_id);
        AppHost.run(500);
        assertEquals(edited, texts(view(activity, R.id.ball_container)).get(0));
    }

    private static Notification awaitNotification(String title, Integer ticket) {
        Notification match = null;
        // The deadline is 30 s of wall-clock time, with the app run 500 ms before each look.
        for (long end = System.currentTimeMillis() + 30000; match == null && System.currentTimeMillis() < end; ) {
            AppHost.run(500);
            match = notification(title, ticket);
        }
        assertNotNull("no notification " + title, match);
        return match;
    }

    private int ticket(GameSettings game, String balls, String bonus) {
        LottoDrawing draw = new LottoDrawing();
        draw.setGameName(game.getGameName());
        draw.setSettingsId(game.getGameId());
        draw.setBalls(balls);
        draw.setBonusBall(bonus);
        // The ticket is a history draw linked to a played record that started one day ago for 2
        // games. The played id it returns is what notifications carry as PLAYED_WINNER.
        int drawId = DbOpenHelper.addGameToHistory(draw);
        GamesPlayed played = new GamesPlayed();
        played.setStart_date(System.currentTimeMillis() - 86400000L);
        played.setNumber_of_games_played(2);
        int playedId = DbOpenHelper.addPlayedGameToDB(played);
        DbOpenHelper.updateGamePlayed(drawId, playedId);
        return playedId;
    }

    private static ArrayList<GamesResultsNY> draws(GameSettings game, String balls, String bonus) {
        GamesResultsNY draw = new GamesResultsNY();
        draw.setGame_name(game.getGameName());
        draw.setSettingsId(game.getGameId());
        draw.setWinning_numbers(balls);
        draw.setMega_ball(bonus);
        // Dating the draw one minute ago places it after the ticket's start of one day ago.
        draw.setDrawDateLong(System.currentTimeMillis() - 60000L);
        ArrayList<GamesResultsNY> draws = new ArrayList<>();
        draws.add(draw);
        return draws;
    }

    private static GameSettings game(String name) {
        for (GameSettings game : MainApplication.getAllGamesSets()) {
            if (name.equals(game.getGameName())) return game;
        }
        // Fails at once when no stored game has this name, instead of returning null.
        throw new IllegalArgumentException(name);
    }

    /** Three Take 5 numbers that are not on the ticket. */
    private static String freeBalls(List<String> ticket) {
        StringBuilder free = new StringBuilder();
        // Counts down from 39 and skips ticket numbers until three are found. For example, a
        // ticket holding 39 and 37 gives "38,36,35".
        for (int ball = 39, n = 0; n < 3; ball--) {
            if (!ticket.contains(String.valueOf(ball))) {
                free.append(n++ > 0 ? "," : "").append(ball);
            }
        }
        return free.toString();
    }

    private static DrawerFragmentActivity tap(Notification notification) {
        // The pending intent's saved intent rebuilds the activity as a tap would. setup runs it to
        // resumed, then the loop waits up to 100 × 200 ms for a page, plus 2000 ms for it to fill
        // in.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        DrawerFragmentActivity reopened = Robolectric.buildActivity(DrawerFragmentActivity.class, tap).setup().get();
        for (int i = 0; i < 100 && ((FragmentActivity) reopened).getSupportFragmentManager()
                .findFragmentById(R.id.main_page_container) == null; i++) AppHost.run(200);
        AppHost.run(2000);
        return reopened;
    }

    /** The notification with this title, of this played ticket when one is given. */
    private static Notification notification(String title, Integer ticket) {
        NotificationManager manager = (NotificationManager) MainApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            // ticket is unboxed for the comparison. A null ticket matches on title alone, and a
            // missing extra reads as -1.
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE))) && (ticket == null
                    || ticket == shadowOf(n.contentIntent).getSavedIntent().getIntExtra("PLAYED_WINNER", -1))) return n;
        }
        return null;
    }

    private void chooseGame(String name) {
        Spinner games = view(activity, R.id.spinner_games_with_updates);
        for (int i = 0; i < games.getCount(); i++) {
            // Every position with this name is selected in turn, so the last match wins; the 500
            // ms run lets the form react.
            if (name.equals(((GameSettings) games.getItemAtPosition(i)).getGameName())) games.setSelection(i);
        }
        AppHost.run(500);
    }

    /** Draw date text to matched-balls text of each row of the details. */
    private static Map<String, String> drawRows(ViewGroup rows) {
        Map<String, String> shown = new HashMap<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Keys each row by its date text, the same form as the expected map.
            shown.put(((TextView) row.findViewById(R.id.win_balls_date)).getText().toString(),
                    ((TextView) row.findViewById(R.id.no_balls_match)).getText().toString());
        }
        return shown;
    }

    private static View firstBall(ViewGroup balls) {
        for (int i = 0; i < balls.getChildCount(); i++) {
            View child = balls.getChildAt(i);
            if (child.isClickable()) return child;
            // Descends into child groups and returns the first clickable view found at any depth;
            // null if none.
            if (child instanceof ViewGroup && firstBall((ViewGroup) child) != null) return firstBall((ViewGroup) child);
        }
        return null;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        for (String text : AppHost.texts(view)) {
            // Toast lines and "+" texts are dropped, so ball and row texts compare as plain
            // numbers and labels.
            if (!text.startsWith("toast: ") && !text.equals("+")) texts.add(text);
        }
        return texts;
    }

    private ListView list() {
        return view(activity, R.id.games_listview);
    }
}
