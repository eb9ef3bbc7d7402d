package com.mitario.baseapp.jobs;

import android.widget.ListView;
import android.widget.TextView;

import com.mitario.baseapp.AppHost;
import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.DrawerFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.mitario.baseapp.jobs.PageSteps.view;
import static com.mitario.baseapp.jobs.PageSteps.until;
import static com.mitario.baseapp.jobs.PageSteps.shows;
import static com.mitario.baseapp.jobs.PageSteps.title;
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

    private DrawerFragmentActivity activity;

    @Test
    public void favouritesOpenDetailsAddPlayedOrPlayedDetailsAndUnmark() throws Exception {
        activity = AppHost.launch().get();
        until(shows(activity, R.id.imgRefresh));
        for (int i = 0; i < 100 && DbOpenHelper.getHistoryCount() == 0; i++) AppHost.run(200);
        tap(R.id.imgFav); // the draw shown, then a new one, are marked; a third one is not
        tap(R.id.imgRefresh);
        tap(R.id.imgFav);
        tap(R.id.imgRefresh);
        assertEquals(3, DbOpenHelper.getHistoryCount());

        AppHost.openPage(activity, "Favourites");
        until(shows(activity, R.id.games_listview));
        assertEquals(2, list().getAdapter().getCount());
        GamesResultsNY newest = (GamesResultsNY) list().getAdapter().getItem(0);

        // not played yet: its played icon in the details leads to the add form
        list().getChildAt(0).findViewById(R.id.clickable_overlay).performClick();
        until(shows(activity, R.id.statistics_of_game_container));
        tap(R.id.played_balls);
        assertEquals("PLAY GAME", title(activity));
        shadowOf(activity).clickMenuItem(R.id.save_menu_id);
        until(shows(activity, R.id.use_official));

        // played now: the same icon leads to the ticket's details
        tap(R.id.played_balls);
        assertEquals(newest.getGame_name().toUpperCase(), title(activity));
        assertTrue(((TextView) view(activity, R.id.last_updated)).getText().toString().endsWith(" - 1 more to play"));
        activity.onBackPressed();
        until(shows(activity, R.id.use_official));

        // un-marked, it leaves the favourites
        tap(R.id.favorite_balls);
        activity.onBackPressed();
        until(shows(activity, R.id.games_listview));
        AppHost.run(500);
        assertEquals(1, list().getAdapter().getCount());
        assertTrue(((GamesResultsNY) list().getAdapter().getItem(0)).getGame_id() < newest.getGame_id());

        // the other one's played icon in the list, tapped by mistake: back without saving, no ticket
        list().getChildAt(0).findViewById(R.id.played_balls).performClick();
        until(shows(activity, R.id.number_of_games));
        activity.onBackPressed();
        until(shows(activity, R.id.games_listview));
        assertEquals(1, DbOpenHelper.getGamesPlayedFromDB(null, null).size());
    }

    private void tap(int id) {
        view(activity, id).performClick();
        AppHost.run(1000);
    }

    private ListView list() {
        return view(activity, R.id.games_listview);
    }
}
