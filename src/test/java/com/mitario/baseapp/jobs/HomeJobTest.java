/*
 * Drives the generate page through its tabs, reading each effect back through DbOpenHelper and the
 * "Pref" shared preferences. The tabs cover generating draws with excluded numbers, marking a
 * favourite, changing a ball, saving a played ticket, sharing, picking balls by hand, switching
 * and editing games, the favourite and excluded lists and their premium limit, the statistic
 * filters, and the magic wand uses. Each test starts with home(), which waits until a HomeFragment
 * shows balls. trial() then moves the install time so that BuyUtil unlocks or locks the premium
 * features. view() searches only the page's active container, and tab() clicks and then runs the
 * app for 300 ms.
 */
package com.mitario.baseapp.jobs;

import com.mitario.baseapp.jobs.PageSteps.Condition;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.mitario.baseapp.AppHost;
import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GamesPlayed;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.api.LottoDrawing;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.main.generate.HomeFragment;
import com.mitario.baseapp.util.BuyUtil;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.UtilityFn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static com.mitario.baseapp.jobs.PageSteps.until;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: the generate page (HomeFragment + MainView) after a first start in New York. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobTest {

    @Test
    public void generatesSavesAndOpensTheGamesPages() throws Exception {
        final Activity a = home();
        GameSettings game = game(a);
        // The trial lets the excluded list take 30 numbers; with it off, the second test shows a
        // third favourite or excluded entry is refused.
        trial(true);
        tab(a, R.id.imgGameFavorite);
        // Excluding 41 to 70 leaves only balls of 40 or lower to be drawn.
        for (int ball = 41; ball <= 70; ball++) {
            add(a, R.id.exc_container, String.valueOf(ball));
        }
        for (int i = 0; i < 10; i++) {
            tab(a, R.id.imgRefresh);
        }
        // The ten draws made here plus the one from the start give at least 11; the test takes the
        // first ten as the ones made after the exclusions, and the first as the one on screen.
        List<GamesResultsNY> draws = DbOpenHelper.getGamesHistoryFromDB(game.getGameId(), null, 100, false);
        assertTrue(draws.size() >= 11);
        for (GamesResultsNY draw : draws.subList(0, 10)) {
            for (int ball : UtilityFn.getAllItemsSplitted(draw.getWinning_numbers())) {
                assertTrue("excluded ball drawn: " + draw.getWinning_numbers(), ball <= 40);
            }
        }
        // Waits until the page shows the newest draw's balls, formatted as balls() builds them.
        final GamesResultsNY shown = draw(draws.get(0).getGame_id());
        until(new Condition() {
            public boolean holds() {
                return balls(shown).equals(texts(view(a, R.id.ballsContainer)));
            }
        });

        tab(a, R.id.imgFav);
        assertTrue(draw(shown.getGame_id()).isFavorite());

        // The first clickable view in the balls row is the first ball; its picker is set to the
        // minimum, and that value must become the first stored number.
        clickable(view(a, R.id.ballsContainer)).get(0).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        NumberPicker picker = edit.findViewById(R.id.numberPicker1);
        picker.setValue(picker.getMinValue());
        String newBall = picker.getDisplayedValues()[picker.getMinValue()];
        edit.findViewById(R.id.button1).performClick();
        AppHost.run(300);
        assertEquals(newBall, draw(shown.getGame_id()).getWinning_numbers().split(",")[0]);

        tab(a, R.id.imgBuy);
        view(a, R.id.date_selector).performClick();
        // Sets the ticket start seven days back; the saved start must fall on the same day of the
        // year.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        GregorianCalendar start = new GregorianCalendar();
        start.add(Calendar.DAY_OF_YEAR, -7);
        date.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(200);
        ((EditText) view(a, R.id.number_of_games)).setText("3");
        view(a, R.id.button_save).performClick();
        // The ticket is found through the draw's play id.
        GamesPlayed ticket = DbOpenHelper.getPlayedGame(draw(shown.getGame_id()).getPlayId());
        assertEquals(3, (int) ticket.getNumber_of_games_played());
        GregorianCalendar saved = new GregorianCalendar();
        saved.setTimeInMillis(ticket.getStart_date());
        assertEquals(start.get(Calendar.DAY_OF_YEAR), saved.get(Calendar.DAY_OF_YEAR));
        // the tab shows the saved ticket again, and Save changes it instead of making another
        tab(a, R.id.imgBuy);
        assertEquals("3", ((EditText) view(a, R.id.number_of_games)).getText().toString());
        view(a, R.id.button_save).performClick();
        // The play id is unchanged, so the second save updated the ticket instead of making
        // another.
        assertEquals(ticket.getPlayed_id(), draw(shown.getGame_id()).getPlayId());

        // Share starts a chooser; the wrapped intent's text must contain the draw's balls as
        // LottoDrawing writes them.
        shadowOf(a).clickMenuItem(R.id.share_id);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains(new LottoDrawing(draw(shown.getGame_id())).allBallsAsString()));

        // The manual tab switches to BALL_PICKER; clicking the first five main numbers and the
        // second bonus number gives the draw "1,2,3,4,5" with bonus "2".
        tab(a, R.id.imgGameManual);
        assertEquals(HomeFragment.PageState.BALL_PICKER, page(a).getCurrentState());
        List<View> numbers = clickable(view(a, R.id.main_balls_container));
        for (int i = 0; i < 5; i++) {
            numbers.get(i).performClick();
        }
        clickable(view(a, R.id.bonus_balls_container)).get(1).performClick();
        view(a, R.id.save_picked_balls).performClick();
        AppHost.run(500);
        assertEquals(HomeFragment.PageState.MAIN, page(a).getCurrentState());
        assertTrue(historyHas(game, "1,2,3,4,5", "2"));

        // Selects whichever of the first two games is not selected; exactly one draw must be
        // stored for the newly selected game.
        Spinner games = (Spinner) view(a, R.id.spinner1);
        games.setSelection(games.getSelectedItemPosition() == 0 ? 1 : 0);
        AppHost.run(500);
        GameSettings other = game(a);
        assertNotEquals(game.getGameId(), other.getGameId());
        assertEquals(1, DbOpenHelper.getGamesHistoryFromDB(other.getGameId(), null, 100, false).size());

        // imgVadd opens GAME_EDIT with the selected game's name in the editor.
        view(a, R.id.imgVadd).performClick();
        AppHost.run(500);
        assertEquals(HomeFragment.PageState.GAME_EDIT, page(a).getCurrentState());
        assertEquals(other.getGameName(), ((EditText) view(a, R.id.game_name_edittext)).getText().toString());
        a.onBackPressed();
        AppHost.run(500);
        tab(a, R.id.imgGameStats);
        // getStats on the stats tab opens GAME_STATS.
        view(a, R.id.getStats).performClick();
        AppHost.run(500);
        assertEquals(HomeFragment.PageState.GAME_STATS, page(a).getCurrentState());
    }

    @Test
    public void favouriteAndExcludedListsKeepTheirNumbers() throws Exception {
        Activity a = home();
        trial(true);
        tab(a, R.id.imgGameFavorite);
        // An empty number shows the mesaj24 toast and adds nothing.
        add(a, R.id.fav_container, "");
        assertEquals(a.getString(R.string.mesaj24), ShadowToast.getTextOfLatestToast());
        add(a, R.id.fav_container, "5");
        add(a, R.id.exc_container, "7");
        // 7 is already excluded, so it cannot also be a favourite: the mesaj13 toast appears and
        // Numere stays "5".
        add(a, R.id.fav_container, "7");
        assertEquals(a.getString(R.string.mesaj13, "7"), ShadowToast.getTextOfLatestToast());
        assertEquals("5", pref(a, "Numere"));
        // "05" is taken as 5, a duplicate, so the mesaj14 toast appears and both lists are
        // unchanged.
        add(a, R.id.fav_container, "05");
        assertEquals(a.getString(R.string.mesaj14, "5"), ShadowToast.getTextOfLatestToast());
        assertEquals("5", pref(a, "Numere"));
        assertEquals("7", pref(a, "Excluse"));

        // With the trial over, the limit is 2 entries, which 5 and 7 already fill, so adding 9
        // brings the premium dialog.
        trial(false);
        assertEquals(2, BuyUtil.getSizeFavExcl());
        add(a, R.id.exc_container, "9");
        AppHost.run(300);
        assertTrue(dialogTexts().contains(a.getString(R.string.premium_feature)));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(500);
        // Buy opens the premium page with the favourite/excluded row marked
        assertEquals(HomeFragment.PageState.BUY_FEATURES, page(a).getCurrentState());
        assertTrue(((ViewGroup) view(a, R.id.features_container)).getChildAt(4).getBackground() != null);
        a.onBackPressed();
        AppHost.run(500);
        // The refused 9 was not stored.
        assertEquals("7", pref(a, "Excluse"));

        // Adding a number already in the list removes it, so Excluse becomes empty; remove-all,
        // once confirmed, empties Numere too.
        add(a, R.id.exc_container, "7");
        assertEquals("", pref(a, "Excluse"));
        view(a, R.id.fav_container).findViewById(R.id.button_remove_all).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(200);
        assertEquals("", pref(a, "Numere"));
    }

    @Test
    public void statisticFiltersStayAsThePlayerSetsThem() throws Exception {
        Activity a = home();
        trial(false);
        GameSettings game = game(a);
        // a draw made two hours ago ends the first hour in which several filters may be used at once
        GamesResultsNY old = new GamesResultsNY();
        old.setSettingsId(game.getGameId());
        old.setGame_name(game.getGameName());
        old.setWinning_numbers("1,2,3,4,5");
        old.setDrawDateLong(System.currentTimeMillis() - 2 * 3600000L);
        DbOpenHelper.addGameToHistory(new LottoDrawing(old));
        // Without the trial or a purchase, statistics are locked before the sum box is tapped.
        assertFalse(BuyUtil.hasStatsEnabled());

        // The tap brings up a dialog; dismissing it must leave the sum filter off in storage and
        // unticked after the tab is opened again.
        filter(a, R.id.seek_bar_sum).performClick();
        AppHost.run(300);
        ShadowDialog.getLatestDialog().dismiss();
        assertFalse(DbOpenHelper.getGameSettingsFromDB(game.getGameId()).useSum());
        tab(a, R.id.imgGameStats);
        assertFalse(filter(a, R.id.seek_bar_sum).isChecked());

        // Dragging both odds thumbs to the left end gives the range 0..0, so only the odds filter
        // is on and it is stored as "0".
        filter(a, R.id.seek_bar_odds).performClick();
        AppHost.run(300);
        drag(a, R.id.seek_bar_odds, 0, 0);
        drag(a, R.id.seek_bar_odds, 1, 0);
        GameSettings limits = DbOpenHelper.getGameSettingsFromDB(game.getGameId());
        assertTrue(limits.useOdds() && !limits.useSum() && !limits.useEven());
        assertEquals("0", limits.getOddsNumbers());
        // Each of five new draws must then have no odd balls.
        for (int i = 0; i < 5; i++) {
            tab(a, R.id.imgRefresh);
            assertEquals(0, UtilityFn.getOddBalls(UtilityFn.getAllItemsSplitted(
                    DbOpenHelper.getGamesHistoryFromDB(game.getGameId(), null, 1, false).get(0).getWinning_numbers())));
        }

        // Moving the upper thumb to the right end widens the range, so the stored odds value is no
        // longer "0".
        drag(a, R.id.seek_bar_odds, 1, 1);
        String oddsMax = DbOpenHelper.getGameSettingsFromDB(game.getGameId()).getOddsNumbers();
        assertNotEquals("0", oddsMax);
        TextView sample = (TextView) view(a, R.id.based_on_test);
        // The text's first clickable span opens a size picker; 5 must be stored as the stats size,
        // with the odds range left as it was.
        Spanned link = (Spanned) sample.getText();
        link.getSpans(0, link.length(), ClickableSpan.class)[0].onClick(sample);
        Dialog size = ShadowDialog.getLatestDialog();
        ((NumberPicker) size.findViewById(R.id.numberPicker1)).setValue(5);
        size.findViewById(R.id.button1).performClick();
        AppHost.run(300);
        GameSettings stored = DbOpenHelper.getGameSettingsFromDB(game.getGameId());
        assertEquals(5, (int) stored.getStats_size());
        assertEquals(oddsMax, stored.getOddsNumbers());
    }

    @Test
    public void magicWandUsesComeFromBuyUtil() throws Exception {
        Activity a = home();
        trial(false);
        final GameSettings game = game(a);
        // Three wand uses at the start; in the loop left runs 2, 1, 0 and the toast reports it.
        // made is draws + 3 - left, so with 10 draws the counts waited for are 11, 12 and 13.
        assertEquals(3, BuyUtil.getMagicCurrentValue());
        final int draws = DbOpenHelper.getGamesHistoryFromDB(game.getGameId(), null, 100, false).size();
        for (int left = 2; left >= 0; left--) {
            shadowOf(a).clickMenuItem(R.id.generate_id);
            assertEquals(a.getString(R.string.magic_wand_toast_msg, String.valueOf(left)), ShadowToast.getTextOfLatestToast());
            final int made = draws + 3 - left;
            until(new Condition() {
                public boolean holds() {
                    return DbOpenHelper.getGamesHistoryFromDB(game.getGameId(), null, 100, false).size() == made;
                }
            });
        }
        // The wand turns on at least one filter of the game.
        assertTrue(DbOpenHelper.getGameSettingsFromDB(game.getGameId()).isAnyUseSelected());

        // With no uses left, the rate dialog shows, the count stays at 0 and no draw is added.
        shadowOf(a).clickMenuItem(R.id.generate_id);
        AppHost.run(1000);
        assertTrue(dialogTexts().contains(a.getString(R.string.rate_five_ttl)));
        assertEquals(0, BuyUtil.getMagicCurrentValue());
        assertEquals(draws + 3, DbOpenHelper.getGamesHistoryFromDB(game.getGameId(), null, 100, false).size());
    }

    /** A filter the player unticks right after the magic wand stays unticked in the game's settings. */
    @Test
    public void aFilterUntickedAfterTheWandIsSaved() throws Exception {
        Activity a = home();
        trial(false);
        final GameSettings game = game(a);
        final int draws = DbOpenHelper.getGamesHistoryFromDB(game.getGameId(), null, 100, false).size();
        // One wand use, then a wait for its draw before the sum filter is checked and unticked.
        shadowOf(a).clickMenuItem(R.id.generate_id);
        until(new Condition() {
            public boolean holds() {
                return DbOpenHelper.getGamesHistoryFromDB(game.getGameId(), null, 100, false).size() > draws;
            }
        });
        AppHost.run(500);
        assertTrue(DbOpenHelper.getGameSettingsFromDB(game.getGameId()).useSum());
        assertTrue(filter(a, R.id.seek_bar_sum).isChecked());
        filter(a, R.id.seek_bar_sum).performClick(); // the player unticks the sum filter
        AppHost.run(300);
        // Any dialog the untick brings up is dismissed before storage is checked.
        if (ShadowDialog.getLatestDialog() != null) ShadowDialog.getLatestDialog().dismiss();
        assertFalse("the untick was not stored", DbOpenHelper.getGameSettingsFromDB(game.getGameId()).useSum());
    }

    // ---------------------------------------------------------------- steps

    /** Starts the app as a new user in New York does; the start ends on the generate page. */
    private static Activity home() throws Exception {
        final Activity a = AppHost.launch().get();
        until(new Condition() {
            public boolean holds() {
                View balls = view(a, R.id.ballsContainer);
                return page(a) instanceof HomeFragment && balls instanceof ViewGroup && ((ViewGroup) balls).getChildCount() > 0;
            }
        });
        AppHost.run(1000);
        return a;
    }

    /**
     * BuyUtil unlocks everything in the first minute after install: on moves the install time to
     * now, off to two minutes ago.
     */
    private static void trial(boolean on) {
        // The time is now for on and 120000 ms (two minutes) back for off.
        PrefUtils.saveToPrefsLong("installTime", System.currentTimeMillis() - (on ? 0 : 120000L));
    }

    private static CustomFragment page(Activity a) {
        // The fragment in main_page_container, cast to CustomFragment.
        return (CustomFragment) ((androidx.fragment.app.FragmentActivity) a).getSupportFragmentManager()
                .findFragmentById(R.id.main_page_container);
    }

    /** The view of the page on screen (not of one still sliding out). */
    private static View view(Activity a, int id) {
        CustomFragment page = page(a);
        // Returns null when no page or active container exists yet; home() waits through that
        // case.
        return page == null || page.getActiveContainer() == null ? null : page.getActiveContainer().findViewById(id);
    }

    private static GameSettings game(Activity a) {
        return (GameSettings) ((Spinner) view(a, R.id.spinner1)).getSelectedItem();
    }

    private static void tab(Activity a, int id) {
        view(a, id).performClick();
        AppHost.run(300);
    }

    /** Types the number into the favourite or excluded field and taps its add button. */
    private static void add(Activity a, int container, String number) {
        ((EditText) view(a, container).findViewById(R.id.fav_exc_edit)).setText(number);
        view(a, container).findViewById(R.id.button_add_remove_ball).performClick();
    }

    private static String pref(Activity a, String key) {
        // Mode 0 is Context.MODE_PRIVATE; a missing key gives null.
        return a.getSharedPreferences("Pref", 0).getString(key, null);
    }

    private static CheckBox filter(Activity a, int bar) {
        // The checkbox inside the given statistic bar's layout.
        return (CheckBox) view(a, bar).findViewById(R.id.checkbox_select);
    }

    /** Drags the bar's lower (thumb 0) or upper (thumb 1) value to its left (0) or right (1) end. */
    private static void drag(Activity a, int bar, int thumb, int end) {
        // Uses the first child of the values container. A thumb starts at x 0 or at the full
        // width, and the gesture is DOWN, MOVE and UP at y 5, 50 ms apart; thumb 1 with end 0
        // moves from the width to 0.
        View values = ((ViewGroup) view(a, bar).findViewById(R.id.seek_bar_container_values)).getChildAt(0);
        float width = values.getWidth();
        float from = thumb == 0 ? 0 : width;
        float to = end == 0 ? 0 : width;
        long t = android.os.SystemClock.uptimeMillis();
        values.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 5, 0));
        values.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, to, 5, 0));
        values.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, 5, 0));
        AppHost.run(200);
    }

    private static List<View> clickable(View root) {
        List<View> found = new ArrayList<>();
        // Depth-first: a view with click listeners is taken without searching its children, so the
        // order follows the children and index 0 is the first ball.
        if (root.hasOnClickListeners()) {
            found.add(root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(clickable(((ViewGroup) root).getChildAt(i)));
            }
        }
        return found;
    }

    private static List<String> texts(View view) {
        List<String> texts = AppHost.texts(view);
        // Once any toast has been shown, the last collected text is dropped before the list is
        // compared with balls().
        if (ShadowToast.getTextOfLatestToast() != null) {
            texts.remove(texts.size() - 1);
        }
        return texts;
    }

    private static List<String> dialogTexts() {
        // All texts in the latest dialog's window.
        return AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static GamesResultsNY draw(int id) {
        // Scans up to 1000 history draws of every game (null game id) for the id, and throws if it
        // is not among them.
        for (GamesResultsNY draw : DbOpenHelper.getGamesHistoryFromDB(null, null, 1000, false)) {
            if (draw.getGame_id() == id) {
                return draw;
            }
        }
        throw new AssertionError("no draw " + id);
    }

    private static boolean historyHas(GameSettings game, String balls, String bonus) {
        for (GamesResultsNY draw : DbOpenHelper.getGamesHistoryFromDB(game.getGameId(), null, 1000, false)) {
            // A draw matches only when both its numbers string and its bonus equal the given ones.
            if (balls.equals(draw.getWinning_numbers()) && bonus.equals(draw.getMega_ball())) {
                return true;
            }
        }
        return false;
    }

    /** The balls as the page shows them: the numbers, then "+" and the bonus. */
    private static List<String> balls(GamesResultsNY draw) {
        // For "1,2,3,4,5" with bonus "2", this gives [1, 2, 3, 4, 5, +, 2]; with no bonus, only
        // the numbers.
        List<String> shown = new ArrayList<>(java.util.Arrays.asList(draw.getWinning_numbers().split(",")));
        if (draw.getMega_ball() != null && draw.getMega_ball().length() > 0) {
            shown.add("+");
            shown.addAll(java.util.Arrays.asList(draw.getMega_ball().split(",")));
        }
        return shown;
    }
}
