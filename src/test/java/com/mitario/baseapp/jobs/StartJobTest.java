/*
 * Checks the app start and the navigation drawer. The first test launches, waits for the home
 * page, and confirms what the first start sets up: one stored game set per game in the resource
 * text, saved app settings and a scheduled alarm. It then opens each drawer row by its title and
 * checks the fragment in the main container. After the results page and exit, a second launch must
 * open on the results page. The second test waits for the stored region after start and checks its
 * value.
 */
package com.mitario.baseapp.jobs;

import com.mitario.baseapp.jobs.PageSteps.Condition;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.mitario.baseapp.AppHost;
import com.mitario.baseapp.R;
import com.mitario.baseapp.drawer.DrawerFragmentActivity;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.main.ads.RemoveAdsFragment;
import com.mitario.baseapp.main.generate.HomeFragment;
import com.mitario.baseapp.main.help.HelpFragment;
import com.mitario.baseapp.main.hist.FavFragment;
import com.mitario.baseapp.main.hist.HistoryFragment;
import com.mitario.baseapp.main.news.NewsFragment;
import com.mitario.baseapp.main.played.PlayedGamesFragment;
import com.mitario.baseapp.main.prefs.PrefsFragment;
import com.mitario.baseapp.main.results.ResultsFragment;
import com.mitario.baseapp.main.settingsGames.SettingsGameFragment;
import com.mitario.baseapp.main.stats.StatsFragment;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.UtilityFn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static com.mitario.baseapp.jobs.PageSteps.until;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the start (MainApplication + DrawerFragmentActivity) and the drawer. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    /**
     * The fragment expected for drawer rows 0 to 10, in row order; the loop below pairs PAGES[i]
     * with row i.
     */
    private static final Class<?>[] PAGES = {HomeFragment.class, HistoryFragment.class, FavFragment.class,
            SettingsGameFragment.class, StatsFragment.class, ResultsFragment.class, PrefsFragment.class,
            PlayedGamesFragment.class, NewsFragment.class, RemoveAdsFragment.class, HelpFragment.class};

    @Test
    public void firstStartSeedsArmsAndEveryDrawerEntryOpensItsPage() throws Exception {
        ActivityController<DrawerFragmentActivity> start = AppHost.launch();
        final Activity a = start.get();
        until(new Condition() {
            public boolean holds() {
                return page(a) instanceof HomeFragment;
            }
        });
        // The first start seeds one game set per game listed in the resource text, so the two
        // counts must match.
        assertEquals(UtilityFn.getGamesSettingsFromText(a.getResources()).length, MainApplication.getAllGamesSets(true).size());
        assertFalse(PrefUtils.loadFromPrefs("APP_SETTINGS", "").isEmpty());
        assertFalse(shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());

        ListView drawer = a.findViewById(R.id.drawer_list);
        // The drawer holds one row more than the pages checked by index.
        assertEquals(PAGES.length + 1, drawer.getAdapter().getCount());
        for (int i = 0; i < PAGES.length; i++) {
            AppHost.openPage(a, title(drawer, i));
            // The row title is the assertion message, so a failure names the drawer entry.
            assertEquals(title(drawer, i), PAGES[i], page(a).getClass());
        }
        AppHost.openPage(a, a.getString(R.string.game_results));
        AppHost.openPage(a, a.getString(R.string.exit));
        assertTrue(a.isFinishing());
        // The first activity's lifecycle is finished before relaunching, so the next launch starts
        // fresh.
        start.pause().stop().destroy();

        final Activity again = AppHost.launch().get();
        until(new Condition() {
            public boolean holds() {
                // Opening the results page just before exit makes it the page the next start opens
                // on.
                return page(again) instanceof ResultsFragment;
            }
        });
    }

    /** The start looks up the region (settings page patterns on the geo-IP answer) and keeps it. */
    @Test
    public void startKeepsTheLookedUpRegion() throws Exception {
        AppHost.launch();
        until(new Condition() {
            public boolean holds() {
                return PrefUtils.loadFromPrefs("COUNTRY_USER", "").length() > 0;
            }
        });
        // The looked-up region is stored as "USA - NY" under COUNTRY_USER.
        assertEquals("USA - NY", PrefUtils.loadFromPrefs("COUNTRY_USER", ""));
    }

    // ---------------------------------------------------------------- steps

    private static Fragment page(Activity a) {
        // The current page is whichever fragment sits in the main container, or null if none is
        // attached.
        return ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.main_page_container);
    }

    private static String title(ListView drawer, int row) {
        // Builds the row's view from the adapter and reads its text view to get the title.
        return ((TextView) drawer.getAdapter().getView(row, null, drawer).findViewById(R.id.text)).getText().toString();
    }
}
