package com.mitario.baseapp.jobs;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.mitario.baseapp.AppHost;
import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GameStatsItem;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.DrawerFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;

import static com.mitario.baseapp.jobs.PageSteps.page;
import static com.mitario.baseapp.jobs.PageSteps.view;
import static com.mitario.baseapp.jobs.PageSteps.until;
import static com.mitario.baseapp.jobs.PageSteps.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Job 6: statistics (MoreStatsView). Per game the ball frequencies from official, generated or
 * saved draws over a chosen number of draws, sortable, and the range bars that save the game's
 * generator limits.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsJobTest {

    private DrawerFragmentActivity activity;

    @Test
    public void gameSourceSampleSortAndRangeBarsThatSaveTheLimits() throws Exception {
        activity = AppHost.launch().get();
        until(shows(activity, R.id.imgRefresh));
        for (int i = 0; i < 100 && DbOpenHelper.getHistoryCount() == 0; i++) {
            AppHost.run(200); // the generate page makes and saves a first draw
        }
        AppHost.openPage(activity, "Statistics");
        until(shows(activity, R.id.games_listview));
        Spinner games = view(activity, R.id.spinner_games);
        GameSettings game = (GameSettings) games.getSelectedItem();
        int balls = Integer.parseInt(game.getBallsToExtract());
        int official = DbOpenHelper.getGamesResultsFromDB(game.getGameId(), 0).size();
        assertTrue(official > 5);
        assertEquals("Based on the last " + official + " draws", basedOn());
        assertEquals(official * balls, timesDrawn());

        // only the newest 5 official draws
        pickSampleSize(5);
        assertEquals("Based on the last 5 draws", basedOn());
        assertEquals(5 * balls, timesDrawn());

        // sorted by the number of times drawn
        tap(R.id.header_times_container);
        ListAdapter rows = table().getAdapter();
        for (int i = 1; i < rows.getCount(); i++) {
            assertTrue(((GameStatsItem) rows.getItem(i - 1)).getNumber_of_draws() <= ((GameStatsItem) rows.getItem(i)).getNumber_of_draws());
        }

        // the average tab's range bar, dragged, saves the game's average limits
        tap(R.id.avg_tab);
        TextView limits = view(activity, R.id.values_stats);
        String before = limits.getText().toString();
        View bar = ((ViewGroup) view(activity, R.id.seek_bar_container_values)).getChildAt(0);
        drag(bar, bar.getWidth() * 0.1f, bar.getWidth() * 0.3f);
        assertNotEquals(before, limits.getText().toString());
        GameSettings saved = DbOpenHelper.getGameSettingsFromDB(game.getGameId());
        assertEquals(limits.getText().toString(), "Average limits (" + saved.getMinAvg() + " - " + saved.getMaxAvg() + ")"
                + limits.getText().toString().substring(limits.getText().toString().indexOf(')') + 1));

        // the user's own draws of this game: the one the generate page made
        tap(R.id.balls_tab);
        tap(R.id.use_generated);
        assertEquals("Based on the last 1 draws", basedOn());
        assertEquals(balls, timesDrawn());

        // another game, with no draws of the user's: its generated source is empty, no table
        GameSettings other = null;
        for (int i = 0; i < games.getCount() && other == null; i++) {
            if (!((GameSettings) games.getItemAtPosition(i)).getGameId().equals(game.getGameId())) {
                games.setSelection(i);
                other = (GameSettings) games.getItemAtPosition(i);
            }
        }
        AppHost.run(1000);
        assertEquals("Based on the last 0 draws", basedOn());
        assertEquals(0, timesDrawn());
        tap(R.id.use_official);
        assertEquals("Based on the last " + DbOpenHelper.getGamesResultsFromDB(other.getGameId(), 0).size() + " draws", basedOn());
    }

    /** A ball table already made keeps showing balls when the average tab makes a table of sums. */
    @Test
    public void aTableKeepsItsColumnWhenAnotherIsMade() throws Exception {
        activity = AppHost.launch().get();
        until(shows(activity, R.id.imgRefresh));
        AppHost.openPage(activity, "Statistics");
        until(shows(activity, R.id.games_listview));
        tap(R.id.balls_tab);
        ListAdapter balls = table().getAdapter();
        tap(R.id.avg_tab);
        assertNotSame(balls, table().getAdapter());
        View row = balls.getView(0, null, table());
        assertEquals(View.GONE, row.findViewById(R.id.stats_text_limit).getVisibility());
        assertEquals(1, ((ViewGroup) row.findViewById(R.id.header_ball_container)).getChildCount());
    }

    /**
     * No draw stored yet (no official results, history cleared): the page opens on its "Empty"
     * placeholder, which has no game id, with its tabs working, and stays put instead of rebuilding
     * itself again and again.
     */
    @Test
    public void withNoDrawsThePageOpensEmpty() throws Exception {
        activity = AppHost.launch().get();
        for (Integer id : DbOpenHelper.getGamesIdsFromTable("officialResults")) {
            DbOpenHelper.delAllDrawsOfGame(id);
        }
        DbOpenHelper.delAllHistory();
        ListView drawer = activity.findViewById(R.id.drawer_list); // its Statistics row, tapped
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (Integer.valueOf(R.string.statistics).equals(drawer.getAdapter().getView(i, null, drawer).getTag())) {
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
            }
        }
        idle(3000);
        Spinner games = view(activity, R.id.spinner_games);
        assertEquals("Empty", ((GameSettings) games.getSelectedItem()).getGameName());
        View shown = page(activity).getChildAt(0);
        view(activity, R.id.avg_tab).performClick();
        idle(2000);
        assertSame("the page was built again", shown, page(activity).getChildAt(0));
        assertTrue("the tapped tab is not highlighted", view(activity, R.id.avg_tab).isSelected());
    }

    /**
     * Runs the main loop's tasks one at a time for about this long: AppHost.run's idle() would
     * never end if the page kept rebuilding itself.
     */
    private static void idle(long millis) throws InterruptedException {
        ShadowPausedLooper looper = Shadow.extract(Looper.getMainLooper());
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            looper.runOneTask();
            if (looper.isIdle()) Thread.sleep(5);
        }
    }

    private void pickSampleSize(int draws) {
        TextView based = view(activity, R.id.based_on_test);
        ((Spanned) based.getText()).getSpans(0, based.length(), ClickableSpan.class)[0].onClick(based);
        AppHost.run(300);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.numberPicker1)).setValue(draws);
        picker.findViewById(R.id.button1).performClick();
        AppHost.run(1000);
    }

    private static void drag(View bar, float from, float to) {
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, to, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, y, 0));
        AppHost.run(300);
    }

    /** The sum of the table's "Times" column. */
    private int timesDrawn() {
        int times = 0;
        for (int i = 0; i < table().getAdapter().getCount(); i++) {
            times += ((GameStatsItem) table().getAdapter().getItem(i)).getNumber_of_draws();
        }
        return times;
    }

    private String basedOn() {
        return ((TextView) view(activity, R.id.based_on_test)).getText().toString();
    }

    private ListView table() {
        return view(activity, R.id.games_listview);
    }

    private void tap(int id) {
        view(activity, id).performClick();
        AppHost.run(1000);
    }
}
