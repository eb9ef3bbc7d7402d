/*
 * Drives the app's first start under Robolectric and checks where the landing flow leaves the
 * player. It ends either on the home page with the games of the detected country, or in the
 * select-games state where the player adds or picks games. Each test launches through AppHost and
 * then waits with PageSteps.until, because a page fills in only after AppHost.run lets time pass.
 * The private helpers read the fragment in main_page_container and its active container. While
 * there is no page or container, view returns null, and the wait conditions count on that null.
 */
package com.mitario.baseapp.jobs;

import com.mitario.baseapp.jobs.PageSteps.Condition;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import com.mitario.baseapp.AppHost;
import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.main.generate.HomeFragment;
import com.mitario.baseapp.main.landing.LandingFragment;
import com.mitario.baseapp.util.UtilityFn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static com.mitario.baseapp.jobs.PageSteps.until;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: the first start's landing (LandingFragment: loading, select games, game editor). */
@RunWith(RobolectricTestRunner.class)
public class LandingJobTest {

    /** The geo-IP answer of the server replacement places the host in New York. */
    @Test
    public void landsOnTheGamesOfTheCountry() throws Exception {
        // until polls the condition up to 100 times, running the app 200 ms between polls, and
        // fails with "timed out" if HomeFragment never shows.
        final Activity a = AppHost.launch().get();
        until(new Condition() {
            public boolean holds() {
                return page(a) instanceof HomeFragment;
            }
        });
        // The extra data goes into a set, so the order of the user's games and any repeats do not
        // affect the comparison; each game must also have updates turned on.
        Set<String> games = new HashSet<>();
        for (GameSettings game : MainApplication.getUserGamesSets()) {
            games.add(game.getExtraData());
            assertTrue(game.getReceiveUpdates());
        }
        assertEquals(new HashSet<>(Arrays.asList("pwr_bl", "mega_mil", "ny_lotto", "take5")), games);
        // Reaching home must also unlock the drawer, so the player can leave the landing flow
        // through it.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED,
                ((DrawerLayout) a.findViewById(R.id.drawer_layout)).getDrawerLockMode(a.findViewById(R.id.drawer)));
    }

    /** Romanian is trusted from the locale, and no games are listed for it. */
    @Test
    @Config(qualifiers = "ro-rRO")
    public void withoutGamesOfTheCountryThePlayerSelectsThem() throws Exception {
        // Under ro-rRO no games are chosen, so pressing select_games only shows the toast and the
        // state stays SELECT_GAMES.
        Activity a = selectGames();
        view(a, R.id.select_games).performClick();
        assertEquals(a.getString(R.string.select_games_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(LandingFragment.PageState.SELECT_GAMES, page(a).getCurrentState());

        // The add menu item switches the same fragment to ADD_GAME; the 500 ms run lets the switch
        // finish before the state is read.
        shadowOf(a).clickMenuItem(R.id.add_id);
        AppHost.run(500);
        assertEquals(LandingFragment.PageState.ADD_GAME, page(a).getCurrentState());
        ((EditText) view(a, R.id.game_name_edittext)).setText("Family numbers");
        shadowOf(a).clickMenuItem(R.id.save_menu_id);
        AppHost.run(1000);
        assertEquals(LandingFragment.PageState.SELECT_GAMES, page(a).getCurrentState());
        // Saving the named game returns to SELECT_GAMES and stores exactly one more game: the
        // count of bundled text definitions plus one.
        assertEquals(UtilityFn.getGamesSettingsFromText(a.getResources()).length + 1,
                MainApplication.getAllGamesSets(true).size());

        // Each row is built through the adapter's getView, so it exists even when the ListView has
        // not laid it out; if no item carries mega_mil, row stays null and the click below throws.
        ListView list = (ListView) view(a, R.id.games_listview);
        View row = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("mega_mil".equals(((GameSettings) list.getAdapter().getItem(i)).getExtraData())) {
                row = list.getAdapter().getView(i, null, list);
            }
        }
        row.findViewById(R.id.played_balls).performClick();
        row.findViewById(R.id.receive_updates).performClick();
        // The game is read again from the database by id, so the assert checks what the two clicks
        // stored rather than an in-memory object.
        GameSettings mega = null;
        for (GameSettings game : MainApplication.getUserGamesSets()) {
            if ("mega_mil".equals(game.getExtraData())) {
                mega = DbOpenHelper.getGameSettingsFromDB(game.getGameId());
            }
        }
        assertTrue(mega.isUseByUser() && mega.getReceiveUpdates());

        // Once a game is chosen, the same button leaves landing for HomeFragment within the 1000
        // ms run.
        view(a, R.id.select_games).performClick();
        AppHost.run(1000);
        assertTrue(page(a) instanceof HomeFragment);
    }

    /** Without a network the loading page finds no country and leaves the player on select games. */
    @Test
    public void withoutNetworkThePlayerSelectsGames() throws Exception {
        // The active network is removed before launch, so the loading page's country lookup runs
        // with no connection.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity a = selectGames();
        // The fragment instance is kept so that assertSame, after two more seconds, proves no
        // other page replaced it.
        CustomFragment landing = page(a);
        AppHost.run(2000);
        assertSame(landing, page(a));
        assertEquals(LandingFragment.PageState.SELECT_GAMES, page(a).getCurrentState());
        // No game is added, so the count equals the bundled definitions alone.
        assertEquals(UtilityFn.getGamesSettingsFromText(a.getResources()).length, MainApplication.getAllGamesSets(true).size());
    }

    /** Many games, with and without a country, still list their countries A to Z. */
    @Test
    @Config(qualifiers = "ro-rRO")
    public void countriesOfManyGamesListInOrder() throws Exception {
        Activity a = selectGames();
        // 81 games are stored in this order: 40 of Country B, one with a null country, then 40 of
        // Country A. The spinner must still list A before B and cope with the missing country.
        for (int i = 0; i < 40; i++) DbOpenHelper.setValuesGameSettings(game("B game " + i, "Country B"), false);
        DbOpenHelper.setValuesGameSettings(game("Own game", null), false);
        for (int i = 0; i < 40; i++) DbOpenHelper.setValuesGameSettings(game("A game " + i, "Country A"), false);
        // refreshCurrentState makes the page read the stored games again, so the spinner sees the
        // rows added directly to the database.
        page(a).refreshCurrentState();
        AppHost.run(500);
        Spinner countries = (Spinner) view(a, R.id.spinner_country);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < countries.getCount(); i++) labels.add((String) countries.getItemAtPosition(i));
        // The label list is the failure message; a missing Country B gives indexOf -1, so the
        // order check also fails.
        assertTrue(labels.toString(), labels.contains("Country A")
                && labels.indexOf("Country A") < labels.indexOf("Country B"));
    }

    // ---------------------------------------------------------------- steps

    private static Activity selectGames() throws Exception {
        // The wait also requires the select_games view, so callers can click it right away.
        final Activity a = AppHost.launch().get();
        until(new Condition() {
            public boolean holds() {
                return page(a) != null && page(a).getCurrentState() == LandingFragment.PageState.SELECT_GAMES
                        && view(a, R.id.select_games) != null;
            }
        });
        // the loading page's two answers (help files, country) both end on this page
        AppHost.run(2000);
        return a;
    }

    private static CustomFragment page(Activity a) {
        return (CustomFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.main_page_container);
    }

    /** The view of the page on screen (not of one still sliding out). */
    private static View view(Activity a, int id) {
        CustomFragment page = page(a);
        // Returns null while no page or active container exists, instead of throwing, so wait
        // conditions can keep polling.
        return page == null || page.getActiveContainer() == null ? null : page.getActiveContainer().findViewById(id);
    }

    /**
     * The country may be null, which one test uses to store a game without a country.
     */
    private static GameSettings game(String name, String country) {
        GameSettings game = new GameSettings(name);
        game.setCountry(country);
        return game;
    }
}
