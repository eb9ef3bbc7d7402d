package com.mitario.baseapp.jobs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.mitario.baseapp.AppHost;
import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.api.LottoDrawing;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.DrawerFragmentActivity;
import com.mitario.baseapp.util.LotoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static com.mitario.baseapp.jobs.PageSteps.view;
import static com.mitario.baseapp.jobs.PageSteps.until;
import static com.mitario.baseapp.jobs.PageSteps.shows;
import static com.mitario.baseapp.jobs.PageSteps.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 4: history. The draws made on the generate page, filtered by game and loaded page by page;
 * a draw's details with its statistics against the user's own or the official draws, the
 * favourite toggle, add played / played details, and deleting the draw.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryJobTest {

    private DrawerFragmentActivity activity;

    @Test
    public void filterPagesDetailsFavouritePlayedAndDelete() throws Exception {
        activity = AppHost.launch().get();
        until(shows(activity, R.id.imgRefresh));
        for (int i = 0; i < 100 && DbOpenHelper.getHistoryCount() == 0; i++) AppHost.run(200);
        view(activity, R.id.imgRefresh).performClick(); // a second draw of the game shown
        AppHost.run(500);
        GameSettings first = (GameSettings) ((Spinner) view(activity, R.id.spinner1)).getSelectedItem();
        for (int i = 1; i <= 15; i++) { // 15 older ones, stored as the generate page stores its draws
            GamesResultsNY draw = new GamesResultsNY(LotoUtil.generateNumbers(first));
            draw.setGame_name(first.getGameName());
            draw.setSettingsId(first.getGameId());
            draw.setDrawDateLong(System.currentTimeMillis() - i * 60000L);
            DbOpenHelper.addGameToHistory(new LottoDrawing(draw));
        }
        Spinner homeGames = view(activity, R.id.spinner1);
        homeGames.setSelection(homeGames.getSelectedItemPosition() == 0 ? 1 : 0); // a draw of another game
        AppHost.run(1500);
        GameSettings second = (GameSettings) homeGames.getSelectedItem();
        assertEquals(18, DbOpenHelper.getHistoryCount());

        // all games: 15 draws, the rest when the list is scrolled to its end
        AppHost.openPage(activity, "History");
        until(shows(activity, R.id.games_listview));
        assertEquals(15, list().getAdapter().getCount());
        list().setSelection(14);
        AppHost.run(500);
        assertEquals(18, list().getAdapter().getCount());

        // one game
        choose(second.getGameName());
        assertEquals(1, list().getAdapter().getCount());
        choose(first.getGameName());
        assertEquals(15, list().getAdapter().getCount());
        GamesResultsNY newest = (GamesResultsNY) list().getAdapter().getItem(0);
        assertEquals(first.getGameId(), newest.getSettingsId());

        // details: statistics over the user's 17 draws of the game, then over the official ones
        list().getChildAt(0).findViewById(R.id.clickable_overlay).performClick();
        until(shows(activity, R.id.statistics_of_game_container));
        assertEquals(first.getGameName().toUpperCase(), title(activity));
        assertEquals("Based on the last 17 draws", basedOn());
        String ownAverage = statRow(1);
        view(activity, R.id.use_official).performClick();
        AppHost.run(300);
        int official = DbOpenHelper.getGamesResultsFromDB(first.getGameId(), 0).size();
        assertEquals("Based on the last " + official + " draws", basedOn());
        assertNotEquals(ownAverage, statRow(1));

        // favourite
        view(activity, R.id.favorite_balls).performClick();
        assertTrue(DbOpenHelper.getGamesHistoryFromDB(first.getGameId(), null, 1, true).get(0).getGame_id().equals(newest.getGame_id()));

        // not played yet: the add form; saved, the played icon then leads to the ticket's details
        view(activity, R.id.played_balls).performClick();
        until(shows(activity, R.id.number_of_games));
        assertEquals("PLAY GAME", title(activity));
        shadowOf(activity).clickMenuItem(R.id.save_menu_id);
        until(shows(activity, R.id.use_official));
        view(activity, R.id.played_balls).performClick();
        AppHost.run(1000);
        assertTrue(((TextView) view(activity, R.id.last_updated)).getText().toString().endsWith(" - 1 more to play"));
        activity.onBackPressed();
        until(shows(activity, R.id.use_official));

        // delete: tapped by mistake and cancelled, the draw stays; confirmed, it is gone
        shadowOf(activity).clickMenuItem(R.id.del_id);
        AppHost.run(500);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(18, DbOpenHelper.getHistoryCount());
        shadowOf(activity).clickMenuItem(R.id.del_id);
        AppHost.run(500);
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse("an error dialog came with the delete confirmation",
                    "Application Error".equals(String.valueOf(shadowOf((AlertDialog) shown).getTitle())));
        }
        answer(DialogInterface.BUTTON_POSITIVE);
        until(shows(activity, R.id.games_listview));
        assertEquals(17, DbOpenHelper.getHistoryCount());
        List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            shown.add(((GamesResultsNY) list().getAdapter().getItem(i)).getGame_id());
        }
        assertFalse(shown.contains(newest.getGame_id()));
    }

    /** A draw whose game settings are gone: a statistics row tap and the played form's save do not crash. */
    @Test
    public void detailsOfADrawWithoutSettings() throws Exception {
        LottoDrawing orphan = new LottoDrawing();
        orphan.setGameName("Old pool");
        orphan.setSettingsId(9999);
        orphan.setBalls("1, 2, 3, 4, 5");
        detailsOf(orphan);
        ((ViewGroup) view(activity, R.id.statistics_of_game_container)).getChildAt(1).performClick();
        AppHost.run(500);
        assertNotNull(view(activity, R.id.statistics_of_game_container));

        view(activity, R.id.played_balls).performClick();
        until(shows(activity, R.id.number_of_games));
        shadowOf(activity).clickMenuItem(R.id.save_menu_id);
        until(shows(activity, R.id.statistics_of_game_container));
    }

    /** A draw kept without its game: tapping a ball offers 0 to 99, and OK puts the picked number in. */
    @Test
    public void aBallOfADrawWithoutItsGameIsChanged() throws Exception {
        GamesResultsNY draw = new GamesResultsNY();
        draw.setGame_name("Old game");
        draw.setWinning_numbers("3,14,15,92");
        draw.setDrawDateLong(System.currentTimeMillis() + 60000L); // the newest: on the first page
        detailsOf(new LottoDrawing(draw)); // no settings id
        firstClickable(view(activity, R.id.balls_container)).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        NumberPicker picker = edit.findViewById(R.id.numberPicker1);
        assertEquals(99, picker.getMaxValue());
        picker.setValue(7);
        edit.findViewById(R.id.button1).performClick();
        AppHost.run(500);
        assertEquals("7", AppHost.texts(view(activity, R.id.balls_container)).get(0));
    }

    /** Starts the app, keeps the draw in the history and opens its details from the History page. */
    private void detailsOf(LottoDrawing draw) throws Exception {
        activity = AppHost.launch().get();
        until(shows(activity, R.id.imgRefresh));
        for (int i = 0; i < 100 && DbOpenHelper.getHistoryCount() == 0; i++) AppHost.run(200);
        DbOpenHelper.addGameToHistory(draw);
        AppHost.openPage(activity, "History");
        until(shows(activity, R.id.games_listview));
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            if (draw.getGameName().equals(((GamesResultsNY) list().getAdapter().getItem(i)).getGame_name())) {
                list().getAdapter().getView(i, null, list()).findViewById(R.id.clickable_overlay).performClick();
                break;
            }
        }
        until(shows(activity, R.id.statistics_of_game_container));
    }

    private static View firstClickable(View root) {
        if (root.hasOnClickListeners()) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = firstClickable(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private void answer(int button) {
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete this draw?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(button).performClick();
        AppHost.run(1000);
    }

    private void choose(String gameName) {
        Spinner games = view(activity, R.id.spinner_country);
        for (int i = 0; i < games.getCount(); i++) {
            if (gameName.equals(((GameSettings) games.getItemAtPosition(i)).getGameName())) games.setSelection(i);
        }
        AppHost.run(1000);
    }

    /** Min, average and max texts of a statistic row of the details. */
    private String statRow(int index) {
        View row = ((ViewGroup) view(activity, R.id.statistics_of_game_container)).getChildAt(index);
        return AppHost.texts(row).toString();
    }

    private String basedOn() {
        return ((TextView) view(activity, R.id.based_on_test)).getText().toString();
    }

    private ListView list() {
        return view(activity, R.id.games_listview);
    }
}
