package com.mitario.baseapp.jobs;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.mitario.baseapp.AppHost;
import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.MyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 5: favourites. The draws marked favourite on the generate page, and from each the same
 * details pages as in the history: add played for a draw not played yet, the ticket's details
 * for a played one, and un-marking it.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouritesJobTest {

    private Activity activity;

    @Test
    public void favouritesOpenDetailsAddPlayedOrPlayedDetailsAndUnmark() throws Exception {
        activity = AppHost.launch().get();
        waitFor(R.id.imgRefresh);
        for (int i = 0; i < 100 && DbOpenHelper.getHistoryCount() == 0; i++) AppHost.run(200);
        tap(R.id.imgFav); // the draw shown, then a new one, are marked; a third one is not
        tap(R.id.imgRefresh);
        tap(R.id.imgFav);
        tap(R.id.imgRefresh);
        assertEquals(3, DbOpenHelper.getHistoryCount());

        AppHost.openPage(activity, "Favourites");
        waitFor(R.id.games_listview);
        assertEquals(2, list().getAdapter().getCount());
        GamesResultsNY newest = (GamesResultsNY) list().getAdapter().getItem(0);

        // not played yet: its played icon in the details leads to the add form
        list().getChildAt(0).findViewById(R.id.clickable_overlay).performClick();
        waitFor(R.id.statistics_of_game_container);
        tap(R.id.played_balls);
        assertEquals("PLAY GAME", title());
        shadowOf(activity).clickMenuItem(R.id.save_menu_id);
        waitFor(R.id.use_official);

        // played now: the same icon leads to the ticket's details
        tap(R.id.played_balls);
        assertEquals(newest.getGame_name().toUpperCase(), title());
        assertTrue(((TextView) page().findViewById(R.id.last_updated)).getText().toString().endsWith(" - 1 more to play"));
        activity.onBackPressed();
        waitFor(R.id.use_official);

        // un-marked, it leaves the favourites
        tap(R.id.favorite_balls);
        activity.onBackPressed();
        waitFor(R.id.games_listview);
        AppHost.run(500);
        assertEquals(1, list().getAdapter().getCount());
        assertTrue(((GamesResultsNY) list().getAdapter().getItem(0)).getGame_id() < newest.getGame_id());

        // the other one's played icon in the list, tapped by mistake: back without saving, no ticket
        list().getChildAt(0).findViewById(R.id.played_balls).performClick();
        waitFor(R.id.number_of_games);
        activity.onBackPressed();
        waitFor(R.id.games_listview);
        assertEquals(1, DbOpenHelper.getGamesPlayedFromDB(null, null).size());
    }

    private void tap(int id) {
        page().findViewById(id).performClick();
        AppHost.run(1000);
    }

    private String title() {
        return ((TextView) activity.getActionBar().getCustomView().findViewById(R.id.actionbar_title)).getText().toString();
    }

    private ListView list() {
        return page().findViewById(R.id.games_listview);
    }

    private void waitFor(int id) {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; AppHost.run(200)) {
            if (page() != null && page().findViewById(id) != null) return;
        }
        throw new AssertionError("the page did not show view " + activity.getResources().getResourceEntryName(id));
    }

    private ViewGroup page() {
        Fragment shown = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.main_page_container);
        return shown instanceof MyFragment ? ((MyFragment) shown).getActiveContainer() : null;
    }
}
