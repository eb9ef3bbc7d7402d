/*
 * Checks the behaviour all pages share, driven through drawer taps, Back presses and dialog
 * buttons. Prompts are made due by writing preference timestamps directly (VERSION_UPDATED,
 * LIKE_UPDATE). The served app settings are edited in a data copy. Results are read from the
 * activity's shadow: its options menu, the started intents, dialogs and toasts. The answers to the
 * like, rate and feedback prompts are checked through the next-ask time they store, converted back
 * to whole days.
 */
package com.mitario.baseapp.jobs;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import androidx.drawerlayout.widget.DrawerLayout;

import com.mitario.baseapp.AppHost;
import com.mitario.baseapp.R;
import com.mitario.baseapp.drawer.DrawerFragmentActivity;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.main.generate.HomeFragment;
import com.mitario.baseapp.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static com.mitario.baseapp.jobs.PageSteps.button;
import static com.mitario.baseapp.jobs.PageSteps.dialog;
import static com.mitario.baseapp.jobs.PageSteps.dialogTitle;
import static com.mitario.baseapp.jobs.PageSteps.frame;
import static com.mitario.baseapp.jobs.PageSteps.home;
import static com.mitario.baseapp.jobs.PageSteps.installed;
import static com.mitario.baseapp.jobs.PageSteps.open;
import static com.mitario.baseapp.jobs.PageSteps.text;
import static com.mitario.baseapp.jobs.PageSteps.title;
import static com.mitario.baseapp.jobs.PageSteps.until;
import static com.mitario.baseapp.jobs.PageSteps.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 15, what every page has: action bar title and buttons, drawer, Back (with the exit
 * question on the generate page), the own-app tile where no ad loads, the daily app-update check
 * and the like / rate / feedback prompts.
 */
@RunWith(RobolectricTestRunner.class)
public class EveryPageJobTest {

    /**
     * One day in milliseconds (86,400,000). It is used to backdate timestamps and to turn
     * LIKE_UPDATE back into days.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /** A page of the window the user is back in uses that window, not a later closed one. */
    @Test
    public void pageOfTheEarlierActivityUsesItsOwnActivity() throws Exception {
        DrawerFragmentActivity first = home();
        // A second activity is set up, then taken through pause, stop and destroy; both the first
        // activity and the page in its container must still report the first activity as the one
        // on screen.
        ActivityController<DrawerFragmentActivity> later = Robolectric.buildActivity(DrawerFragmentActivity.class).setup();
        AppHost.run(2000);
        later.pause().stop().destroy();
        AppHost.run(500);
        MyFragment<?> page = (MyFragment<?>) first.getSupportFragmentManager().findFragmentById(R.id.main_page_container);
        assertSame(first, page.getActivityOnScreen());
        assertSame(first, first.getActivityOnScreen());
    }

    @Test
    public void everyPageJob() throws Exception {
        installed(2 * 60 * 60 * 1000L);
        final DrawerFragmentActivity a = home();
        String[] pages = {"History", "Favourites", "Game settings", "Statistics", "Results", "Settings",
                "Played tickets", "News", "Remove ads"};
        // These run parallel to pages: entry i is the action-bar title expected after tapping
        // pages[i], e.g. "Settings" shows "APP SETTINGS".
        String[] titles = {"HISTORY", "FAVOURITES", "GAME SETTINGS", "STATISTICS", "RESULTS", "APP SETTINGS",
                "PLAYED TICKETS", "NEWS", "REMOVE ADS"};
        for (int i = 0; i < pages.length; i++) {
            AppHost.openPage(a, pages[i]);
            assertEquals(titles[i], title(a));
            ownAppTileShows(a);
            // Back from each of these pages must return to the generate page before the next one
            // opens.
            a.onBackPressed();
            until(onHome(a));
        }
        ownAppTileShows(a);
        // a closed own-app tile does not come back: with four apps, the fifth page would repeat one
        List<String> closed = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            AppHost.openPage(a, pages[i]);
            ViewGroup tile = frame(a, R.id.my_ads_container);
            // A tile is closed only when it offers a close button. The assertion message lists the
            // titles closed so far, so a repeated title shows which one came back.
            if (tile.findViewById(R.id.close_promote) != null) {
                assertFalse(closed.toString(), closed.contains(text(tile, R.id.promote_ttl)));
                closed.add(text(tile, R.id.promote_ttl));
                tile.findViewById(R.id.close_promote).performClick();
            }
        }
        AppHost.openPage(a, "Generate");
        until(onHome(a));
        // On the generate page the action bar offers both the generate item and the share item.
        assertNotNull(shadowOf(a).getOptionsMenu().findItem(R.id.generate_id));
        assertNotNull(shadowOf(a).getOptionsMenu().findItem(R.id.share_id));

        // the drawer button opens the drawer, Back closes it
        final DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        // android.R.id.home is the action bar's drawer button.
        shadowOf(a).clickMenuItem(android.R.id.home);
        until(new PageSteps.Condition() {
            public boolean holds() {
                // drawn always returns true and is evaluated first, so each check draws a frame
                // before the && tests the drawer state.
                return drawn(a) && drawer.isDrawerOpen(a.findViewById(R.id.drawer));
            }
        });
        a.onBackPressed();
        until(new PageSteps.Condition() {
            public boolean holds() {
                // Requiring the drawer to be neither open nor visible waits for the slide to
                // finish, not just to start.
                return drawn(a) && !drawer.isDrawerOpen(a.findViewById(R.id.drawer))
                        && !drawer.isDrawerVisible(a.findViewById(R.id.drawer));
            }
        });
        // Back that closes the drawer must not also raise the exit question.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        // Back on the generate page asks before closing: Cancel stays, Exit closes
        a.onBackPressed();
        assertEquals("Exit", dialogTitle());
        button(DialogInterface.BUTTON_NEGATIVE);
        // Cancel (negative) leaves the activity running; Exit (positive) finishes it.
        assertFalse(a.isFinishing());
        a.onBackPressed();
        button(DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());

        // the drawer's exit entry closes the app at once
        DrawerFragmentActivity again = AppHost.launch().get();
        until(onHome(again));
        AppHost.openPage(again, "Exit");
        // This is checked right after the tap, with no dialog answered.
        assertTrue(again.isFinishing());
    }

    /** The server's app settings name a newer version: asked once a day; Update opens the store. */
    @Test
    public void appUpdateCheck() throws Exception {
        DrawerFragmentActivity a = home();
        AppHost.run(1500);
        // VERSION_UPDATED is still unset after the first launch, and no dialog shows, because the
        // served settings name the current version.
        assertEquals(0L, PrefUtils.loadFromPrefsLong("VERSION_UPDATED", 0L));
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        File settings = new File(AppHost.serveDataCopy(), "goo.gl/s4Nl6g");
        String text = new String(Files.readAllBytes(settings.toPath()), StandardCharsets.UTF_8);
        // "published":103 becomes 104 in the served copy. The replace only matches that exact
        // spelling, with no space after the colon.
        Files.write(settings.toPath(), text.replace("\"published\":103", "\"published\":104").getBytes(StandardCharsets.UTF_8));
        AppHost.openPage(a, "History");
        // Opening any page runs the check; the dialog's message must be the update string
        // resource.
        assertEquals(a.getString(R.string.updates_available), shadowOf(dialog()).getMessage().toString());
        button(DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals("market://details?id=" + a.getPackageName(), store.getDataString());
        // Update stamps VERSION_UPDATED with the current time, checked as within the last day.
        assertTrue(PrefUtils.loadFromPrefsLong("VERSION_UPDATED", 0L) > System.currentTimeMillis() - DAY);

        AppHost.openPage(a, "Favourites");
        AppHost.run(1500);
        // A second page on the same day raises no new dialog, so the latest dialog is still the
        // answered one, no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Two days back makes the check due again; declining starts nothing.
        PrefUtils.saveToPrefsLong("VERSION_UPDATED", System.currentTimeMillis() - 2 * DAY);
        AppHost.openPage(a, "News");
        assertEquals("Update", dialogTitle());
        button(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** Each answer of the like prompt leads on as it should and puts the next ask off. */
    @Test
    public void likeRateFeedbackPrompts() throws Exception {
        DrawerFragmentActivity a = home();

        askLike(a, "History");
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(a.getString(R.string.rate_app), shadowOf(dialog()).getMessage().toString());
        // Yes to the like prompt leads to the rate prompt. Yes there opens the store and puts the
        // next ask 120 days off.
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=" + a.getPackageName(), shadowOf(a).getNextStartedActivity().getDataString());
        assertEquals(120, nextAskInDays());

        askLike(a, "Favourites");
        button(DialogInterface.BUTTON_POSITIVE);
        // Yes to the like prompt, then no to rating, opens a share chooser wrapping a text that
        // ends with the app's id, and puts the next ask 90 days off.
        button(DialogInterface.BUTTON_NEGATIVE);
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent shared = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + a.getPackageName()));
        assertEquals(90, nextAskInDays());

        askLike(a, "News");
        // No to the like prompt leads to the feedback prompt. Yes there opens a mailto intent and
        // puts the next ask 180 days off. The address is accepted with its '@' encoded or not.
        button(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(a.getString(R.string.feedback_msg), shadowOf(dialog()).getMessage().toString());
        button(DialogInterface.BUTTON_POSITIVE);
        Intent mail = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString().startsWith("mailto:developer%40feedback.example")
                || mail.getDataString().startsWith("mailto:developer@feedback.example"));
        assertEquals(180, nextAskInDays());

        askLike(a, "Statistics");
        // No to both prompts starts nothing and puts the next ask 120 days off.
        button(DialogInterface.BUTTON_NEGATIVE);
        button(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(120, nextAskInDays());
    }

    /** In Romanian the feedback mail's subject reads "Părerea ta" in the mail app, not its code. */
    @Test
    public void feedbackMailSubjectIsEncodedOnce() throws Exception {
        final DrawerFragmentActivity a = home();
        open(a, "Settings", R.id.spinner1Set);
        AppHost.run(2100);
        ((Spinner) view(a, R.id.spinner1Set)).setSelection(2); // Română
        // This waits until resources resolve in Romanian, i.e. the language switch has taken
        // effect.
        until(new PageSteps.Condition() {
            public boolean holds() {
                return "Părerea ta".equals(a.getString(R.string.feedback));
            }
        });
        // The drawer entries are now in Romanian, so the page is named in that language.
        askLike(a, "Istoric");
        button(DialogInterface.BUTTON_NEGATIVE);
        button(DialogInterface.BUTTON_POSITIVE);
        Intent mail = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Uri.decode removes one level of percent-encoding: "ă" encoded once is "%C4%83" and
        // decodes to "ă". Encoded twice it is "%25C4%2583", which decodes only to "%C4%83" and
        // fails the comparison.
        assertEquals("mailto:developer@feedback.example?subject=Părerea ta&body=Alex", Uri.decode(mail.getDataString()));
    }

    /** With no mail app on the device, the feedback answer says so instead of crashing. */
    @Test
    public void feedbackWithNoMailAppSaysSo() throws Exception {
        DrawerFragmentActivity a = home();
        // With activity checking on, startActivity throws ActivityNotFoundException when nothing
        // resolves the intent.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app takes mailto
        askLike(a, "History");
        button(DialogInterface.BUTTON_NEGATIVE);
        button(DialogInterface.BUTTON_POSITIVE);
        // The toast must carry that resource's text, and the activity keeps running.
        assertEquals(a.getString(R.string.mesaj10), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    /** A week after the next ask was due, opening a page asks if the user likes the app. */
    private static void askLike(DrawerFragmentActivity a, String page) {
        // Now minus 8 × 86,400,000 ms is one day past the week.
        PrefUtils.saveToPrefsLong("LIKE_UPDATE", System.currentTimeMillis() - 8 * DAY);
        AppHost.openPage(a, page);
        assertEquals(a.getString(R.string.like_q), shadowOf(dialog()).getMessage().toString());
    }

    private static long nextAskInDays() {
        // Example: LIKE_UPDATE set to now plus 120 days, read a few ms later, gives 119.99… days,
        // which rounds to 120.
        return Math.round((PrefUtils.loadFromPrefsLong("LIKE_UPDATE", 0L) - System.currentTimeMillis()) / (double) DAY);
    }

    /** Draws a frame of the screen, as a device does while the drawer slides (the host does not). */
    private static boolean drawn(DrawerFragmentActivity a) {
        View screen = a.getWindow().getDecorView();
        // The bitmap matches the decor view's size, so the whole screen is drawn once.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        return true;
    }

    /** Back on the generate page, its title in the action bar. */
    private static PageSteps.Condition onHome(final DrawerFragmentActivity a) {
        return new PageSteps.Condition() {
            public boolean holds() {
                // Both the fragment in the page container and the action-bar title must show the
                // generate page.
                return a.getSupportFragmentManager().findFragmentById(R.id.main_page_container) instanceof HomeFragment
                        && "GENERATE".equals(title(a));
            }
        };
    }

    /** No ad loads, so the own-app tile takes the banner's place. */
    private static void ownAppTileShows(DrawerFragmentActivity a) {
        // The tile must be visible with a non-empty title, and the banner container GONE.
        AppHost.run(300);
        ViewGroup tile = frame(a, R.id.my_ads_container);
        assertEquals(View.VISIBLE, tile.getVisibility());
        assertFalse(text(tile, R.id.promote_ttl).isEmpty());
        assertEquals(View.GONE, frame(a, R.id.ads_container).getVisibility());
    }
}
