package com.mitario.baseapp.jobs;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitario.baseapp.AppHost;
import com.mitario.baseapp.R;
import androidx.fragment.app.Fragment;

import com.mitario.baseapp.drawer.DrawerFragmentActivity;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.main.generate.HomeFragment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps the settings, game definitions, premium and every-page job tests share. A page fills in
 * a moment after it opens, so the steps wait for what they need rather than for a fixed time.
 */
class PageSteps {

    interface Condition {
        boolean holds();
    }

    /** Lets the app run until the condition holds (at most about 20 s). */
    static void until(Condition condition) {
        for (int i = 0; i < 100 && !condition.holds(); i++) {
            AppHost.run(200);
        }
        assertTrue("timed out", condition.holds());
    }

    /** Lets the app run until the checks pass (at most about 20 s), then reports their failure. */
    static void eventually(Runnable checks) {
        for (int i = 0; i < 100; i++) {
            try {
                checks.run();
                return;
            } catch (AssertionError | RuntimeException e) {
                AppHost.run(200);
            }
        }
        checks.run();
    }

    /** Starts the app as a new user does and waits for the generate page that the start ends on. */
    static DrawerFragmentActivity home() throws Exception {
        final DrawerFragmentActivity a = AppHost.launch().get();
        until(new Condition() {
            public boolean holds() {
                return a.getSupportFragmentManager().findFragmentById(R.id.main_page_container) instanceof HomeFragment
                        && view(a, R.id.imgRefresh) != null;
            }
        });
        return a;
    }

    /** Taps the drawer entry and waits until the page shows the view with this id. */
    static void open(DrawerFragmentActivity a, String page, int viewId) {
        AppHost.openPage(a, page);
        until(shows(a, viewId));
    }

    /** The page on screen (not one still sliding out), or null while none is. */
    static ViewGroup page(DrawerFragmentActivity a) {
        Fragment page = a.getSupportFragmentManager().findFragmentById(R.id.main_page_container);
        return page instanceof MyFragment ? ((MyFragment) page).getActiveContainer() : null;
    }

    /** The view of the page on screen (not of one still sliding out). */
    @SuppressWarnings("unchecked")
    static <T extends View> T view(DrawerFragmentActivity a, int id) {
        ViewGroup shown = page(a);
        return shown == null ? null : (T) shown.findViewById(id);
    }

    /** A view of the page's frame: the offers above it, the ad and own-app tile below it. */
    @SuppressWarnings("unchecked")
    static <T extends View> T frame(DrawerFragmentActivity a, int id) {
        return (T) a.getSupportFragmentManager().findFragmentById(R.id.main_page_container).getView().findViewById(id);
    }

    static Condition shows(final DrawerFragmentActivity a, final int viewId) {
        return new Condition() {
            public boolean holds() {
                return view(a, viewId) != null;
            }
        };
    }

    /** Waits for a dialog to show and returns it. */
    static AlertDialog dialog() {
        until(new Condition() {
            public boolean holds() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String dialogTitle() {
        return shadowOf(dialog()).getTitle().toString();
    }

    /** Taps a button of the dialog shown. */
    static void button(int which) {
        dialog().getButton(which).performClick();
        AppHost.run(1000);
    }

    static String title(DrawerFragmentActivity a) {
        return text(a.getActionBar().getCustomView(), R.id.actionbar_title);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** A user who installed the app this long ago (the first minute unlocks all on trial). */
    static void installed(long millisAgo) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("installTime", System.currentTimeMillis() - millisAgo).commit();
    }
}
