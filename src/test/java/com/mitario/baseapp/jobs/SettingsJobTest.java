/*
 * Drives the app settings page through its controls and then checks where the app reads the saved
 * values. The first test clears five check boxes, sets the history length, switches the language
 * to Romanian and back to English, and confirms the effects: page text, a Romanian help file in
 * the cache, the notification flags, exit without a prompt, and no full screen on a new activity.
 * The second test caps the history at 3 draws and walks the clear-history dialog through No, Yes
 * and an empty history. PageSteps helpers do the page opening and waiting, and AppHost.run
 * advances the main loop between steps.
 */
package com.mitario.baseapp.jobs;

import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.mitario.baseapp.AppHost;
import com.mitario.baseapp.R;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.DrawerFragmentActivity;
import com.mitario.baseapp.util.NotificationsUtil;
import com.mitario.baseapp.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static com.mitario.baseapp.jobs.PageSteps.button;
import static com.mitario.baseapp.jobs.PageSteps.home;
import static com.mitario.baseapp.jobs.PageSteps.open;
import static com.mitario.baseapp.jobs.PageSteps.title;
import static com.mitario.baseapp.jobs.PageSteps.until;
import static com.mitario.baseapp.jobs.PageSteps.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: the app settings page (GamePrefView). */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    /**
     * The five settings check boxes, each expected checked on a fresh start and unchecked after
     * the test clicks it once.
     */
    private static final int[] BOXES = {R.id.check_box_ask_exit, R.id.check_box_ask_promo,
            R.id.check_box_full_screen, R.id.check_box_notify_new_games, R.id.check_box_notify_new_results};

    @Test
    public void settingsJob() throws Exception {
        DrawerFragmentActivity a = home();
        assertTrue(fullScreen(a));
        open(a, "Settings", R.id.check_box_ask_exit);
        assertEquals("APP SETTINGS", title(a));
        for (int box : BOXES) {
            // A single click per box turns every default from on to off, so the later read-back
            // can expect all five false.
            assertTrue(((CheckBox) view(a, box)).isChecked());
            view(a, box).performClick();
        }
        ((EditText) view(a, R.id.editText10H)).setText("50");

        // Romanian: the page turns Romanian and the Romanian help file is fetched and shown
        AppHost.run(2100);
        ((Spinner) view(a, R.id.spinner1Set)).setSelection(2);
        // The check box label changes only once the page is rebuilt in the chosen language, so the
        // test waits on its text rather than on the spinner.
        until(askExitReads(a, "Întreabă înainte de ieșire"));
        final File help = new File(a.getCacheDir(), "help_RO.html");
        // Waits until the Romanian help file exists in the cache and holds its heading; a read
        // that fails counts as not yet ready instead of failing the test.
        until(new PageSteps.Condition() {
            public boolean holds() {
                try {
                    return help.exists() && new String(Files.readAllBytes(help.toPath()), StandardCharsets.UTF_8).contains("<h2>Ajutor</h2>");
                } catch (java.io.IOException e) {
                    return false;
                }
            }
        });
        open(a, "Ajutor", R.id.help_web);
        WebView web = view(a, R.id.help_web);
        // The URL is also the assertion message, so a failure shows what was loaded instead.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().endsWith("help_RO.html#mainPage"));

        // read back on the page, then English again
        open(a, "Setări", R.id.check_box_ask_exit);
        // Reopening the page reloads from storage, so all five boxes still being off shows the
        // clicks were saved.
        for (int box : BOXES) {
            assertFalse(((CheckBox) view(a, box)).isChecked());
        }
        assertEquals("50", ((EditText) view(a, R.id.editText10H)).getText().toString());
        Spinner language = view(a, R.id.spinner1Set);
        // Position 2 is the Romanian entry chosen above, and position 1 is English, which the
        // stored code "en" confirms.
        assertEquals(2, language.getSelectedItemPosition());
        AppHost.run(2100);
        language.setSelection(1);
        until(askExitReads(a, "Ask before exit"));
        assertEquals("en", PrefUtils.loadFromPrefs("defaultLimba", ""));

        // where the app reads them: notifications, the exit prompt and full screen on the next start
        assertFalse(NotificationsUtil.isNotifyForNewGames());
        assertFalse(NotificationsUtil.isNotifyForNewResults());
        open(a, "Generate", R.id.imgRefresh);
        // With "ask before exit" turned off, back finishes the activity at once; the dialog check
        // below shows no prompt is left showing.
        a.onBackPressed();
        AppHost.run(500);
        assertTrue(a.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        DrawerFragmentActivity next = Robolectric.buildActivity(DrawerFragmentActivity.class).setup().get();
        AppHost.run(1000);
        // Full screen was on at the first start and is off now, because the full-screen box was
        // cleared and the new activity reads the saved value.
        assertFalse(fullScreen(next));
    }

    /**
     * The history keeps the draws kept in history; clear history: No keeps the draws, Yes deletes
     * them, and an empty history only says so.
     */
    @Test
    public void historyLengthAndClearAllHistory() throws Exception {
        DrawerFragmentActivity a = home();
        open(a, "Settings", R.id.check_box_ask_exit);
        ((EditText) view(a, R.id.editText10H)).setText("3");
        open(a, "Generate", R.id.imgRefresh);
        for (int i = 0; i < 5; i++) {
            view(a, R.id.imgRefresh).performClick();
            AppHost.run(1000);
        }
        long draws = DbOpenHelper.getHistoryCount();
        assertEquals(3, draws);
        open(a, "Settings", R.id.check_box_ask_exit);
        view(a, R.id.buttonClearAllH).performClick();
        AppHost.run(500);
        // The negative button is No, which must leave the draw count unchanged.
        button(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(draws, DbOpenHelper.getHistoryCount());
        view(a, R.id.buttonClearAllH).performClick();
        AppHost.run(500);
        button(DialogInterface.BUTTON_POSITIVE);
        // The toast reports the count deleted, here "Success delete 3 draws.".
        assertEquals("Success delete " + draws + " draws.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, DbOpenHelper.getHistoryCount());
        // Clears the recorded dialogs so the null check below proves the empty-history click opens
        // no new dialog.
        ShadowDialog.reset();
        view(a, R.id.buttonClearAllH).performClick();
        AppHost.run(500);
        assertEquals("The history is empty.", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() == null);
    }

    /** The page is built anew in the chosen language. */
    private static PageSteps.Condition askExitReads(final DrawerFragmentActivity a, final String text) {
        return new PageSteps.Condition() {
            public boolean holds() {
                CheckBox box = view(a, R.id.check_box_ask_exit);
                // A null box counts as not ready, covering the moment while the page is being
                // rebuilt.
                return box != null && text.equals(box.getText().toString());
            }
        };
    }

    private static boolean fullScreen(DrawerFragmentActivity a) {
        // True only if the fullscreen system-UI flag is set among the decor view's visibility
        // bits.
        return (a.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0;
    }
}
