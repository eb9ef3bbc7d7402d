/*
 * Tests that drive the launched app through its results page: the country spinner filters the
 * latest draw of each game, a row opens one game's paged results and then a draw's details, and
 * the refresh menu runs after the served data has been edited so that new draws, a withdrawn draw
 * and a new jackpot arrive. Each test launches through AppHost and opens "Results" by name. The
 * private helpers then read the games_listview adapter, set the spinner or click a row's overlay,
 * and each lets the app run for a fixed time afterwards. Checks that wait on background work sit
 * inside PageSteps.eventually, and stored draws are read directly through DbOpenHelper.
 */
package com.mitario.baseapp.jobs;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;

import com.mitario.baseapp.AppHost;
import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.util.Constants;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.TimeUtil;
import com.mitario.baseapp.util.UtilityFn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 7: the latest official draw of each game with a filter; one game's results with paging and
 * the jackpot line; a draw's details with statistics; the refresh menu downloads and stores new
 * draws (New York API, file host, RSS), drops withdrawn ones and refreshes the jackpots.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultsJobTest {

    /**
     * Twelve hours in milliseconds (12 * 60 * 60 * 1000 = 43200000), used by twelveHoursPass to
     * back-date the last-fetch times.
     */
    private static final long TWELVE_HOURS = 43200000L;

    @Test
    public void latestDrawPerGameThenOneGamePagedThenDrawDetails() throws Exception {
        final Activity activity = AppHost.launch().get();
        AppHost.waitForFirstResults();
        AppHost.openPage(activity, "Results");
        // The list fills in the background, so eventually retries the check. Comparing sets
        // ignores the order of the rows.
        PageSteps.eventually(new Runnable() {
            public void run() {
                assertEquals(new HashSet<>(Arrays.asList("Powerball", "Mega Millions", "Lotto", "Take 5")), new HashSet<>(gameNames(activity)));
            }
        });
        select(activity, "USA - California"); // SuperLotto Plus is not played: no results yet
        assertEquals(0, list(activity).getCount());
        // Going back to the unfiltered list makes gameNames positions line up with adapter rows
        // for all four games.
        select(activity, "All countries");

        // The row is read before clicking so it can later be compared with the top of that game's
        // page.
        GamesResultsNY listed = (GamesResultsNY) list(activity).getItem(gameNames(activity).indexOf("Take 5"));
        clickRow(activity, gameNames(activity).indexOf("Take 5"));
        assertTrue(AppHost.texts(AppHost.screen(activity)).contains("TAKE 5 - USA - NEW YORK"));
        ListView results = activity.findViewById(R.id.games_listview);
        int page = Constants.LIST_SIZE;
        assertEquals(page, results.getAdapter().getCount());
        GamesResultsNY lastOfPage = (GamesResultsNY) results.getAdapter().getItem(page - 1);
        // Asking the adapter for the last row of the first page makes it append the next page.
        // That is why the count then exceeds LIST_SIZE and the item after the page is older.
        results.getAdapter().getView(page - 1, null, results); // the end of the first page is shown
        assertTrue(results.getAdapter().getCount() > page);
        assertTrue(((GamesResultsNY) results.getAdapter().getItem(page)).getDrawDateLong() < lastOfPage.getDrawDateLong());
        // The details page states its statistics over every stored Take 5 draw, so this count is
        // what its "Based on the last N draws" line must show.
        int stored = DbOpenHelper.getGamesResultsFromDB(DbOpenHelper.getGameSettingsFromId("take5").getGameId(), null).size();

        GamesResultsNY newest = (GamesResultsNY) results.getAdapter().getItem(0);
        assertEquals(newest.getGame_id(), listed.getGame_id()); // the list shows the draw that tops the game's page
        clickRow(activity, 0);
        List<String> texts = AppHost.texts(AppHost.screen(activity));
        // The heading joins the game name, the draw time and the formatted date, then upper-cases
        // them. Passing the screen texts as the message shows them if the check fails.
        assertTrue(texts.toString(), texts.contains(("Take 5 - " + newest.getTime() + " - "
                + TimeUtil.getDateAsString(newest.getDrawDateLong())).toUpperCase()));
        assertTrue(texts.toString(), texts.contains("Based on the last " + stored + " draws"));
        assertTrue(texts.toString(), texts.contains("Lowest ball: " + UtilityFn.getMinBalls(UtilityFn.getAllItemsSplitted(newest.getWinning_numbers()))));
    }

    @Test
    public void refreshStoresNewDrawsOfEachSourceAndDropsAWithdrawnDraw() throws Exception {
        final Activity activity = AppHost.launch().get();
        // The app downloads from this directory copy, where each source is a file named by its
        // host and path, so editing a file changes what the next refresh receives.
        File data = AppHost.serveDataCopy();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Each addDraw puts a draw dated today at the head of one source's JSON array: two New
        // York feeds and the Take 5 file.
        addDraw(data, "data.ny.gov/resource/d6yy-54nr.json", "{\"draw_date\":\"" + today + "T00:00:00.000\", \"winning_numbers\":\"01 02 03 04 05 26\", \"multiplier\":\"2\"}");
        addDraw(data, "data.ny.gov/resource/6nbc-h7bj.json", "{\"draw_date\":\"" + today + "T00:00:00.000\", \"winning_numbers\":\"02 04 06 08 10 12\", \"bonus\":\"14\"}");
        addDraw(data, "goo.gl/t5Rs8K", "{\"date\":\"" + today + "\", \"time\":\"Evening\", \"balls\":\"2,9,16,23,30\"}");
        // a Take 5 draw published wrong earlier, withdrawn by the server's deleted-draws list
        GamesResultsNY wrong = new GamesResultsNY();
        wrong.setGame_name("Take 5");
        wrong.setWinning_numbers("4,11,19,26,38");
        wrong.setTime("Midday");
        wrong.setDrawDateLong(UtilityFn.getDate_Long("2026-12-09"));
        wrong.setSettingsId(DbOpenHelper.getGameSettingsFromId("take5").getGameId());
        // The draw is written straight to the database, so only the refresh's deleted-draws check
        // can remove it.
        DbOpenHelper.saveToDbGameFromServer(wrong);
        // Without back-dating, the refresh would fall within the fetch limits and download
        // nothing.
        twelveHoursPass();

        AppHost.openPage(activity, "Results");
        shadowOf(activity).clickMenuItem(R.id.refresh_id);
        PageSteps.eventually(new Runnable() {
            public void run() {
                GamesResultsNY powerball = newest("pwr_bl").get(0);
                // The feed's zero-padded numbers are split into five main numbers and a separate
                // last ball: "01 02 03 04 05 26" becomes "1,2,3,4,5" plus 26.
                assertEquals("1,2,3,4,5+26", powerball.getWinning_numbers() + "+" + powerball.getMega_ball());
                List<GamesResultsNY> lotto = newest("ny_lotto");
                assertEquals("2,4,6,8,10,12", lotto.get(0).getWinning_numbers());
                // The second-newest Lotto draw must differ, which shows the new draw was stored
                // only once.
                assertTrue("stored once", !lotto.get(1).getWinning_numbers().equals("2,4,6,8,10,12"));
                List<String> take5 = new ArrayList<>();
                for (GamesResultsNY draw : newest("take5")) take5.add(draw.getWinning_numbers());
                assertEquals("2,9,16,23,30", take5.get(0));
                assertTrue(take5.toString(), !take5.contains("4,11,19,26,38"));
                // the list on screen shows the new draws
                assertEquals("2,9,16,23,30", ((GamesResultsNY) list(activity).getItem(gameNames(activity).indexOf("Take 5"))).getWinning_numbers());
            }
        });
    }

    @Test
    public void jackpotsFromTheServerAreStoredAndShown() throws Exception {
        Activity activity = AppHost.launch().get();
        // This value comes from the first download at launch, before the jackpot file is
        // rewritten.
        assertEquals("$485 Million", DbOpenHelper.getGameSettingsFromId("pwr_bl").getJackPot());

        File data = AppHost.serveDataCopy();
        // The next draw is set one week ahead (7 * 86400000 ms), formatted with a time-zone
        // offset.
        String nextDraw = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(new Date(System.currentTimeMillis() + 7 * 86400000L));
        // The jackpot file is replaced with a single entry that matches Powerball through its
        // extraData id.
        Files.write(new File(data, "goo.gl/wFoJEJ").toPath(), ("[{\"extraData\":\"pwr_bl\", \"jackPot\":\"$512 Million\", \"jackPotDate\":\""
                + nextDraw + "\"}]").getBytes(StandardCharsets.UTF_8));
        // Back-dating the last jackpot check lets this refresh fetch jackpots again.
        PrefUtils.saveToPrefsLong("LAST_CHECK_JACKPOT", System.currentTimeMillis() - 61000L); // a minute later
        AppHost.openPage(activity, "Results");
        shadowOf(activity).clickMenuItem(R.id.refresh_id);
        PageSteps.eventually(new Runnable() {
            public void run() {
                assertEquals("$512 Million", DbOpenHelper.getGameSettingsFromId("pwr_bl").getJackPot());
            }
        });
        // The USA filter shows the Powerball row with its jackpot line on the list.
        select(activity, "USA");

        assertTrue(AppHost.texts(AppHost.screen(activity)).contains("Jackpot: $512 Million"));
        clickRow(activity, gameNames(activity).indexOf("Powerball"));
        List<String> texts = AppHost.texts(AppHost.screen(activity));
        assertTrue(texts.toString(), texts.contains("POWERBALL - USA") && texts.contains("Jackpot: $512 Million"));
    }

    /** Refresh on one game's results whose settings row is gone does not crash. */
    @Test
    public void refreshOfAGameWithoutSettingsDoesNotCrash() throws Exception {
        Activity activity = resultsOf("Take 5");
        GameSettings take5 = DbOpenHelper.getGameSettingsFromId("take5");
        // only the settings row goes (the app's own delete also removes the draws)
        DbOpenHelper.DatabaseManager.getInstance().openDatabaseWR()
                .delete("gameSettings", "id = ?", new String[] {String.valueOf(take5.getGameId())});
        ((CustomFragment<?>) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.main_page_container)).refreshCurrentState();
        AppHost.run(500);
        // clickMenuItem reports whether the item was handled. The test passes as long as neither
        // this call nor the run that follows throws.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.refresh_id));
        AppHost.run(500);
    }

    /** A draw whose game has no settings row any more still shows in one game's results, without the game's extras. */
    @Test
    public void aDrawWhoseGameHasNoSettingsRowIsShown() throws Exception {
        Activity activity = resultsOf("Take 5");
        ListView results = activity.findViewById(R.id.games_listview);
        @SuppressWarnings("unchecked")
        ArrayAdapter<GamesResultsNY> adapter = (ArrayAdapter<GamesResultsNY>) results.getAdapter();
        GamesResultsNY orphan = new GamesResultsNY();
        orphan.setGame_name("Old game");
        orphan.setWinning_numbers("1,2,3,4,5");
        long day = UtilityFn.getDate_Long("2020-01-02");
        orphan.setDrawDateLong(day);
        // The string form of the draw date is set to the same millisecond value as the long one.
        orphan.setDraw_date(String.valueOf(day));
        orphan.setSettingsId(987654); // no settings row has this id
        adapter.add(orphan);
        // getView on the newly added last position builds the row for the orphan draw alone.
        View row = adapter.getView(adapter.getCount() - 1, null, results);
        // With no settings row, the row hides its details line.
        assertEquals(View.GONE, row.findViewById(R.id.sumTextDetails).getVisibility());
    }

    /** The app after its first download, on the results page of the given game. */
    private static Activity resultsOf(final String game) throws Exception {
        final Activity activity = AppHost.launch().get();
        AppHost.waitForFirstResults();
        AppHost.openPage(activity, "Results");
        PageSteps.eventually(new Runnable() {
            public void run() {
                assertTrue(gameNames(activity).contains(game));
            }
        });
        // The filter is reset so the index from gameNames points at the right adapter row.
        select(activity, "All countries");
        clickRow(activity, gameNames(activity).indexOf(game));
        return activity;
    }

    private static ListAdapter list(Activity activity) {
        // The adapter is looked up on every call, so callers see what the list holds after a
        // filter change or a refresh.
        return ((ListView) activity.findViewById(R.id.games_listview)).getAdapter();
    }

    private static List<String> gameNames(Activity activity) {
        List<String> names = new ArrayList<>();
        // Names are kept in adapter order, so indexOf on the result gives a position that clickRow
        // and getItem accept.
        for (int i = 0; i < list(activity).getCount(); i++) names.add(((GamesResultsNY) list(activity).getItem(i)).getGame_name());
        return names;
    }

    private static void select(Activity activity, String filter) {
        Spinner spinner = activity.findViewById(R.id.spinner_country);
        for (int i = 0; i < spinner.getCount(); i++) {
            // Every entry equal to the filter is selected in turn, so the last match wins; with no
            // match the selection stays as it was.
            if (filter.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        }
        // The second of app time lets the list reload for the new filter.
        AppHost.run(1000);
    }

    private static void clickRow(Activity activity, int position) {
        ListView listView = activity.findViewById(R.id.games_listview);
        // The row is built from the adapter instead of taken from the screen, so this works even
        // for rows that are not laid out.
        View row = listView.getAdapter().getView(position, null, listView);
        row.findViewById(R.id.clickable_overlay).performClick();
        AppHost.run(1500);
    }

    private static List<GamesResultsNY> newest(String game) {
        GameSettings settings = DbOpenHelper.getGameSettingsFromId(game);
        // The tests treat the first element as the newest draw.
        return DbOpenHelper.getGamesResultsFromDB(settings.getGameId(), null);
    }

    private static void addDraw(File data, String file, String draw) throws Exception {
        File f = new File(data, file);
        String json = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        // The regex escapes "[", and only its first occurrence gets the new draw and a comma:
        // "[{a}]" becomes "[\n{draw},{a}]".
        Files.write(f.toPath(), json.replaceFirst("\\[", "[\n" + draw + ",").getBytes(StandardCharsets.UTF_8));
    }

    /** The app's 30-minute limits since its last fetch of each game and of deleted draws are over. */
    private static void twelveHoursPass() {
        // Each game's last-fetch time is stored under "time" followed by the game id.
        for (String game : new String[] {"pwr_bl", "mega_mil", "ny_lotto", "take5", "superlotto"}) {
            PrefUtils.saveToPrefsLong("time" + game, System.currentTimeMillis() - TWELVE_HOURS);
        }
        // The deleted-draws check has its own timestamp, which is back-dated too so the withdrawn
        // draw is looked up.
        PrefUtils.saveToPrefsLong("LAST_CHECK_DEL", System.currentTimeMillis() - TWELVE_HOURS);
    }
}
