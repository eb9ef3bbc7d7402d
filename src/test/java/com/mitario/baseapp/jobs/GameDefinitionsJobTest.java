/*
 * Drives the game settings page end to end, checking each change against what DbOpenHelper stores.
 * It lists and filters games, marks a game as played and receiving updates, adds, clones and
 * deletes games, and clears a game's draws. Each test starts from home() and reaches the list
 * through open(). The private helpers then do the work: filter() picks a spinner label and waits
 * for the stored country choice, rows() and row() build adapter rows to read or click them, and
 * save() saves the editor and reopens the page. addToCatalogue rewrites the served catalogue so
 * that a throttled download has a new game to add.
 */
package com.mitario.baseapp.jobs;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mitario.baseapp.AppHost;
import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.DrawerFragmentActivity;
import com.mitario.baseapp.main.settingsGames.GamesPrefsListView;
import com.mitario.baseapp.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import static com.mitario.baseapp.jobs.PageSteps.button;
import static com.mitario.baseapp.jobs.PageSteps.home;
import static com.mitario.baseapp.jobs.PageSteps.open;
import static com.mitario.baseapp.jobs.PageSteps.shows;
import static com.mitario.baseapp.jobs.PageSteps.title;
import static com.mitario.baseapp.jobs.PageSteps.view;
import static com.mitario.baseapp.jobs.PageSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 10: the game definitions page (SettingsGameFragment) and its game editor. */
@RunWith(RobolectricTestRunner.class)
public class GameDefinitionsJobTest {

    /**
     * One long scenario whose steps build on each other: the marks set under the California filter
     * are what the Used games and Receive updates filters later find, and the list must be back on
     * All countries before Powerball can be found.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // rows measure their text as a device does
    public void gameDefinitionsJob() throws Exception {
        DrawerFragmentActivity a = home();
        open(a, "Game settings", R.id.games_listview);
        assertEquals("GAME SETTINGS", title(a));
        assertTrue(rows(a).contains("SuperLotto Plus - USA - California"));
        // Takes the list's first laid-out child rather than a row built by row(), so the icons
        // carry real bounds; each icon must lie between 0 and the container's height.
        ViewGroup icons = ((ListView) view(a, R.id.games_listview)).getChildAt(0).findViewById(R.id.icon_container);
        for (int i = 0; i < icons.getChildCount(); i++) { // each icon of a row shows whole
            assertTrue(icons.getChildAt(i).getTop() >= 0 && icons.getChildAt(i).getBottom() <= icons.getHeight());
        }

        // filters: a country, then the user's games after marking one as theirs
        filter(a, "USA - California");
        // Under the California filter the SuperLotto game is the only row.
        assertEquals(1, rows(a).size());
        // row() builds a fresh row view on each call, so each icon is clicked on its own newly
        // built row; both marks are read back from storage below.
        row(a, "SuperLotto Plus - USA - California").findViewById(R.id.played_balls).performClick();
        row(a, "SuperLotto Plus - USA - California").findViewById(R.id.receive_updates).performClick();
        filter(a, "Used games");
        assertTrue(rows(a).contains("SuperLotto Plus - USA - California"));
        filter(a, "Receive updates");
        assertTrue(rows(a).contains("SuperLotto Plus - USA - California"));
        // Both marks must have reached the stored GameSettings, not just the row icons.
        GameSettings stored = DbOpenHelper.getGameSettingsFromId("superlotto");
        assertTrue(stored.isUseByUser() && stored.isReceiveEnabled());

        // add a game: an empty name is refused, a named one is stored and listed
        shadowOf(a).clickMenuItem(R.id.add_id);
        // The add menu opens the editor with an empty name field.
        until(shows(a, R.id.game_name_edittext));
        assertEquals("EDIT GAME", title(a));
        // Saving with no name must show the game_info_miss toast and leave the editor open.
        shadowOf(a).clickMenuItem(R.id.save_menu_id);
        AppHost.run(500);
        assertEquals(a.getString(R.string.game_info_miss), ShadowToast.getTextOfLatestToast());
        assertEquals("EDIT GAME", title(a));
        ((EditText) view(a, R.id.game_name_edittext)).setText("Office Pool");
        save(a);
        // The Your games filter shows only user-made games, so the new one is the single row.
        filter(a, "Your games");
        assertEquals(1, rows(a).size());
        assertEquals("Office Pool", rows(a).get(0));

        // clone an official game, rename and save the copy, then delete it
        filter(a, "All countries");
        row(a, "Powerball - USA").findViewById(R.id.clickable_overlay).performClick();
        until(shows(a, R.id.game_name_edittext));
        // An official game opens with its name locked; cloning unlocks it and proposes a name
        // starting "Powerball new".
        assertFalse(view(a, R.id.game_name_edittext).isEnabled());
        shadowOf(a).clickMenuItem(R.id.clone_menu_id);
        AppHost.run(1000);
        EditText name = view(a, R.id.game_name_edittext);
        assertTrue(name.isEnabled() && name.getText().toString().startsWith("Powerball new"));
        name.setText("My Powerball");
        save(a);
        // Rows show the name and then the country, so the copy is listed as "My Powerball - USA".
        assertTrue(rows(a).contains("My Powerball - USA"));
        row(a, "My Powerball - USA").findViewById(R.id.clickable_overlay).performClick();
        until(shows(a, R.id.game_name_edittext));
        shadowOf(a).clickMenuItem(R.id.del_id);
        AppHost.run(500);
        // Confirms the delete dialog with its positive button.
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("GAME SETTINGS", title(a));
        until(shows(a, R.id.games_listview));
        // Leaving for Generate and returning rebuilds the list from storage, so the copy's absence
        // below is read from fresh data.
        open(a, "Generate", R.id.imgRefresh);
        open(a, "Game settings", R.id.games_listview);
        assertFalse(rows(a).contains("My Powerball - USA"));
        assertTrue(rows(a).contains("Powerball - USA"));

        // clear the draws of a game
        int megaMillions = DbOpenHelper.getGameSettingsFromId("mega_mil").getGameId();
        // Mega Millions must have stored draws before they are cleared, or the emptiness checked
        // at the end would prove nothing.
        assertFalse(DbOpenHelper.getGamesResultsFromDB(megaMillions, 10).isEmpty());
        row(a, "Mega Millions - USA").findViewById(R.id.clickable_overlay).performClick();
        until(shows(a, R.id.game_name_edittext));
        view(a, R.id.button_clear_all).performClick();
        AppHost.run(500);
        button(DialogInterface.BUTTON_POSITIVE);
        // The confirmation toast names the game with its country.
        assertEquals("All draws of Mega Millions - USA were deleted.", ShadowToast.getTextOfLatestToast());
        assertTrue(DbOpenHelper.getGamesResultsFromDB(megaMillions, 10).isEmpty());
    }

    /** The editor's receive-updates box and draw days are stored with the game, off and on. */
    @Test
    public void editorStoresReceiveUpdatesAndDays() throws Exception {
        // The receive-updates box and the draw days are saved twice, turning each setting off and
        // then on again.
        DrawerFragmentActivity a = home();
        open(a, "Game settings", R.id.games_listview);
        row(a, "Powerball - USA").findViewById(R.id.clickable_overlay).performClick();
        until(shows(a, R.id.game_name_edittext));
        CheckBox receive = view(a, R.id.checkBox_receive_updates);
        // Powerball starts with receive updates on, so the first click turns it off.
        assertTrue(receive.isChecked());
        receive.performClick();
        ((CheckBox) view(a, R.id.day_sun)).setChecked(true);
        save(a);
        GameSettings stored = DbOpenHelper.getGameSettingsFromId("pwr_bl");
        assertFalse(stored.isReceiveEnabled());
        // The stored days are a comma-separated string of day numbers in ascending order.
        assertEquals("1,3,6,7", stored.getGameDays());

        // Reopening the saved game shows the stored off state loaded back into the box.
        row(a, "Powerball - USA").findViewById(R.id.clickable_overlay).performClick();
        until(shows(a, R.id.game_name_edittext));
        receive = view(a, R.id.checkBox_receive_updates);
        assertFalse(receive.isChecked());
        receive.performClick();
        ((CheckBox) view(a, R.id.day_mon)).setChecked(false);
        save(a);
        stored = DbOpenHelper.getGameSettingsFromId("pwr_bl");
        assertTrue(stored.isReceiveEnabled());
        // Unticking day_mon takes 1 out of "1,3,6,7", so Monday is stored as day 1.
        assertEquals("3,6,7", stored.getGameDays());
    }

    /**
     * Opening the page downloads the catalogue from the settings server when the last download
     * is over 30 minutes old, and not when it is recent; the download adds no duplicate games and
     * keeps the ranges of a game the user edited.
     */
    @Test
    public void catalogueRefreshFollowsItsThrottle() throws Exception {
        DrawerFragmentActivity a = home();
        GameSettings powerball = DbOpenHelper.getGameSettingsFromId("pwr_bl");
        // Stores a user range of 70 and flags the game as changed by the user, so the download
        // must keep that max ball.
        powerball.setMaxBall("70"); // as the editor's save stores it
        DbOpenHelper.setValuesGameSettings(powerball, false);
        DbOpenHelper.setSettingsUpdatedByUser(powerball.getGameId(), true);
        File data = AppHost.serveDataCopy();
        addToCatalogue(data, "Cash4Life", "cash4life");
        // The last download is set 31 minutes back, past the 30-minute limit, so opening the page
        // must download the catalogue.
        PrefUtils.saveToPrefsLong("GAME_SETTINGS_LAST_TIME", System.currentTimeMillis() - 31 * 60 * 1000L);
        open(a, "Game settings", R.id.games_listview);
        // Waits until the added game's code is stored, which shows that the download has finished.
        until(new PageSteps.Condition() {
            public boolean holds() {
                return DbOpenHelper.getGameSettingsFromId("cash4life") != null;
            }
        });
        filter(a, "USA - New York");
        assertTrue(rows(a).contains("Cash4Life - USA - New York"));
        // Gathers every stored game's extraData code; a set of them is as large as the list only
        // when no code repeats, and the list is printed if one does.
        List<String> codes = new ArrayList<>();
        for (GameSettings game : DbOpenHelper.getGamesSettingsFromDB(null, false, null)) {
            codes.add(game.getExtraData());
        }
        assertEquals(codes.toString(), new HashSet<>(codes).size(), codes.size());
        assertEquals("70", DbOpenHelper.getGameSettingsFromId("pwr_bl").getMaxBall());

        // The download above has just reset the time, so the game added now must stay out of
        // storage even after 2 s on the reopened page.
        addToCatalogue(data, "Pick 10", "pick10");
        open(a, "Generate", R.id.imgRefresh);
        open(a, "Game settings", R.id.games_listview);
        AppHost.run(2000);
        assertNull(DbOpenHelper.getGameSettingsFromId("pick10"));
    }

    /**
     * Selects the spinner item equal to the label and waits until COUNTRY_SELECTED holds it, so
     * later reads follow the new filter. Only items equal to the label string match; with none, it
     * throws an AssertionError.
     */
    private static void filter(DrawerFragmentActivity a, final String label) {
        Spinner spinner = view(a, R.id.spinner_country);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (label.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                until(new PageSteps.Condition() {
                    public boolean holds() {
                        return label.equals(PrefUtils.loadFromPrefs(GamesPrefsListView.COUNTRY_SELECTED, ""));
                    }
                });
                return;
            }
        }
        throw new AssertionError("no filter " + label);
    }

    /** The titles of the list's rows, as the list shows them. */
    private static List<String> rows(DrawerFragmentActivity a) {
        ListView list = view(a, R.id.games_listview);
        List<String> titles = new ArrayList<>();
        // Builds a view for every adapter position with getView(i, null, list) instead of reading
        // the visible children, so rows scrolled off screen are counted too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            titles.add(((TextView) row.findViewById(R.id.game_name_list)).getText().toString());
        }
        return titles;
    }

    /**
     * Returns the first adapter row whose title equals the given one exactly, built afresh like
     * rows() does; it throws if no row matches.
     */
    private static View row(DrawerFragmentActivity a, String title) {
        ListView list = view(a, R.id.games_listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (title.equals(((TextView) row.findViewById(R.id.game_name_list)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Saves the editor, back on the list; the page is opened anew, as the save ends in the background. */
    private static void save(DrawerFragmentActivity a) {
        shadowOf(a).clickMenuItem(R.id.save_menu_id);
        AppHost.run(2500);
        assertEquals("GAME SETTINGS", title(a));
        until(shows(a, R.id.games_listview));
        // Going to Generate and back reloads the list, so rows read after save() reflect the
        // stored data.
        open(a, "Generate", R.id.imgRefresh);
        open(a, "Game settings", R.id.games_listview);
    }

    /**
     * Appends a New York game with 5 balls from 1 to 60 on days "1,4" to the served JSON list. It
     * keeps the text up to the last '}' and adds ",\n{...}\n]", so "[{a}\n]" becomes
     * "[{a},\n{new}\n]". This relies on the last object being followed only by the closing
     * bracket.
     */
    private static void addToCatalogue(File data, String name, String code) throws Exception {
        File file = new File(data, "goo.gl/vf2AI4");
        String list = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        String game = ",\n{\"gameName\":\"" + name + "\", \"country\":\"USA - New York\", \"extraData\":\"" + code
                + "\", \"officialGame\":true, \"ballsToExtract\":\"5\", \"minBall\":\"1\", \"maxBall\":\"60\", \"gameDays\":\"1,4\"}\n]";
        Files.write(file.toPath(), (list.substring(0, list.lastIndexOf('}') + 1) + game).getBytes(StandardCharsets.UTF_8));
    }
}
