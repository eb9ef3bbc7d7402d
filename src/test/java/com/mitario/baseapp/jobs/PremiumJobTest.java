package com.mitario.baseapp.jobs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitario.baseapp.AppHost;
import com.mitario.baseapp.R;
import com.mitario.baseapp.drawer.DrawerFragmentActivity;
import com.mitario.baseapp.util.BuyUtil;
import com.mitario.baseapp.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 13: the premium page and the buy prompts. A purchase goes to the billing stand-in, which
 * cancels it, so nothing unlocks. The users here installed the app a while ago (the first
 * minute after install unlocks everything on trial).
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumJobTest {

    @Test
    public void premiumPageJob() throws Exception {
        installed(2 * 60 * 60 * 1000L);
        DrawerFragmentActivity a = home();
        open(a, "Remove ads", R.id.features_container);
        assertEquals("REMOVE ADS", title(a));
        List<String> features = Arrays.asList("All premium features", "No ads", "Magic wand",
                "Statistics filters", "Favourite and excluded numbers");
        LinearLayout rows = view(a, R.id.features_container);
        assertEquals(features.size(), rows.getChildCount());
        for (int i = 0; i < features.size(); i++) {
            assertEquals(features.get(i), text(rows.getChildAt(i), R.id.feature_name));
        }

        // forever (in-app) and yearly (subscription): each goes to billing, which cancels it
        rows.getChildAt(1).findViewById(R.id.buy_first).performClick();
        billingAsked(a.getString(R.string.sku_ads_unl));
        rows.getChildAt(0).findViewById(R.id.buy_second).performClick();
        billingAsked(a.getString(R.string.sku_all_y));

        open(a, "Generate", R.id.imgRefresh);
        open(a, "Remove ads", R.id.features_container);
        rows = view(a, R.id.features_container);
        assertEquals("Not active", text(rows.getChildAt(0), R.id.feature_state));
        assertEquals("Not active", text(rows.getChildAt(1), R.id.feature_state));
        assertTrue(BuyUtil.hasAdsVisible());
        assertTrue(((ViewGroup) frame(a, R.id.my_ads_container)).getChildCount() > 0);
    }

    /** The purchase flow was started for this product (BuyUtil notes it as it starts billing). */
    private static void billingAsked(final String sku) {
        until(new PageSteps.Condition() {
            public boolean holds() {
                return sku.equals(PrefUtils.loadFromPrefs("BUY_START", ""));
            }
        });
        AppHost.run(500);
    }

    /** The offer banner, the give-back list and the subscription prompt buy nothing either. */
    @Test
    public void buyPromptsUnlockNothing() throws Exception {
        installed(2 * 60 * 60 * 1000L);
        DrawerFragmentActivity a = home();

        // the special offer banner buys the offered product
        ViewGroup offers = frame(a, R.id.offers_container);
        assertEquals("Special offer", text(offers, R.id.offer_ttl));
        offers.getChildAt(0).performClick();
        billingAsked(a.getString(R.string.sku_all_unl_80));

        // a user of 20 days is asked if they won; Yes lists the amounts to give back
        installed(20 * 24 * 60 * 60 * 1000L);
        PrefUtils.saveToPrefsLong("WON_WITH_APP", System.currentTimeMillis() - 14 * 24 * 60 * 60 * 1000L);
        AppHost.openPage(a, "History");
        assertEquals("Did you win?", dialogTitle());
        button(DialogInterface.BUTTON_POSITIVE);
        until(new PageSteps.Condition() {
            public boolean holds() {
                return shadowOf(dialog()).getItems() != null;
            }
        });
        AlertDialog amounts = dialog();
        assertEquals(a.getString(R.string.give_msg), shadowOf(amounts).getItems()[0].toString());
        assertEquals(6, shadowOf(amounts).getItems().length);
        shadowOf(amounts).clickOnItem(1);
        billingAsked(a.getString(R.string.sku_give_10));

        // the subscription prompt, a day after it was due
        PrefUtils.saveToPrefsLong("SUBSCRIPTION", System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000L);
        AppHost.openPage(a, "Favourites");
        assertEquals("Premium subscription", dialogTitle());
        button(DialogInterface.BUTTON_POSITIVE);
        billingAsked(a.getString(R.string.sku_all_y));

        assertFalse(BuyUtil.hasAllFeaturesForever() || BuyUtil.hasAllSubscription());
        open(a, "Remove ads", R.id.features_container);
        LinearLayout rows = view(a, R.id.features_container);
        assertEquals("Not active", text(rows.getChildAt(0), R.id.feature_state));
    }
}
