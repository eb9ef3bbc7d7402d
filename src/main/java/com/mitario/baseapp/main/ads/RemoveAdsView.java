/*
 * Each call to configureForPageState rebuilds the page from the FEATURES table. It inflates one
 * row per entry, fills in the state text from getFeatureState, and sets up two buttons through
 * setBuyButton. The handed-in product is read from the fragment's state once and then cleared, so
 * only the first build after it is put marks a row. backState decides both the action-bar icon and
 * whether currentPageGoBack handles back itself.
 */
package com.mitario.baseapp.main.ads;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitario.baseapp.R;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.util.BuyUtil;
import com.mitario.baseapp.util.Logs;

/**
 * The buy page: each premium feature with its current state from BuyUtil and the two products
 * that buy it, each bought through BuyUtil.buyItem. A product handed in under "dkfj_sdfh_dfghsk"
 * (MainView's buy dialogs) marks the row it belongs to. Back goes to backState; with none, the
 * host handles back.
 */
public class RemoveAdsView extends CustomWindow {
    /**
     * Key in the fragment's state under which a product string is handed in; configureForPageState
     * reads it and resets it to null.
     */
    private static final String SKU_HANDED_IN = "dkfj_sdfh_dfghsk";

    /**
     * Row indexes into FEATURES, used by getFeatureState's switch, so they must match the order of
     * FEATURES' rows.
     */
    private static final int ALL = 0;
    private static final int ADS = 1;
    private static final int MAGIC = 2;
    private static final int STATS = 3;
    private static final int FAV_EXCL = 4;

    // Per feature: its name, then its two products and their button labels.
    private static final int[][] FEATURES = {
            {R.string.pay_ten, R.string.sku_all_unl, R.string.buy_forever, R.string.sku_all_y, R.string.buy_year},
            {R.string.feature_ads, R.string.sku_ads_unl, R.string.buy_forever, R.string.sku_ads_y, R.string.buy_year},
            {R.string.feature_magic, R.string.sku_magic_unl, R.string.buy_forever, R.string.sku_magic_ten, R.string.buy_magic_ten},
            {R.string.feature_stats, R.string.sku_stats_unl, R.string.buy_forever, R.string.sku_stats_sub, R.string.buy_year},
            {R.string.feature_fav_excl, R.string.sku_fav_unl, R.string.buy_forever, R.string.sku_fav_six, R.string.buy_fav_six}
    };

    /**
     * Page that back returns to, or null when this page has none; it is also logged with each buy
     * click.
     */
    private Enum backState;

    public RemoveAdsView(CustomFragment fragment, Enum backState) {
        // With no back page the launcher icon is shown in place of the back arrow.
        super(fragment, R.layout.remove_ads_layout, backState == null ? R.drawable.ic_launcher : R.drawable.ic_back);
        this.backState = backState;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.removeAds);
    }

    @Override
    public boolean currentPageGoBack() {
        // Returning false leaves the back press to the host.
        if (backState == null) {
            return false;
        }
        fragment.configurePage(backState, MyFragment.ShiftStyle.SHIFT_RIGHT);
        return true;
    }

    @Override
    public void configureForPageState(ViewGroup pageView, LayoutInflater inflater, Resources resources) {
        LinearLayout container = (LinearLayout) pageView.findViewById(R.id.features_container);
        // Rows from an earlier build are dropped so a rebuild does not show each feature twice.
        container.removeAllViews();
        String skuHandedIn = fragment.getStateAsString(SKU_HANDED_IN);
        // Cleared right after reading, so the mark shows on this build only and not after a later
        // rebuild.
        fragment.putState(SKU_HANDED_IN, null);

        // The loop index is both the FEATURES row and the value getFeatureState switches on.
        for (int feature = 0; feature < FEATURES.length; feature++) {
            int[] item = FEATURES[feature];
            View row = inflater.inflate(R.layout.remove_ads_item, container, false);
            ((TextView) row.findViewById(R.id.feature_name)).setText(item[0]);
            ((TextView) row.findViewById(R.id.feature_state)).setText(getFeatureState(feature));
            setBuyButton((Button) row.findViewById(R.id.buy_first), getString(item[1]), item[2]);
            setBuyButton((Button) row.findViewById(R.id.buy_second), getString(item[3]), item[4]);
            // Compares product strings: a handed-in value equal to the sku_ads_y string marks row
            // 1 (ADS). A null handed-in value matches no row.
            if (getString(item[1]).equals(skuHandedIn) || getString(item[3]).equals(skuHandedIn)) {
                row.setBackgroundResource(R.color.edit_text_background);
            }
            container.addView(row);
        }
    }

    /**
     * sku is final so the click listener can use it; a click logs the product with backState, then
     * starts the purchase through BuyUtil.
     */
    private void setBuyButton(Button button, final String sku, int label) {
        button.setText(label);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logs.pushClickedEvents("BUY_PAGE", "Click", sku, String.valueOf(backState));
                BuyUtil.buyItem(fragment.getActivityOnScreen(), sku);
            }
        });
    }

    /**
     * What the user has of a feature now, bought or on a free try, as BuyUtil reads it.
     */
    private String getFeatureState(int feature) {
        switch (feature) {
            case ALL:
                return getActiveText(BuyUtil.hasAllFeaturesForever() || BuyUtil.hasAllSubscription());
            case ADS:
                // Ads count as active when they are not visible, or while a free try is on.
                return getActiveText(!BuyUtil.hasAdsVisible() || BuyUtil.hasAdsOffTryFree());
            case MAGIC:
                if (BuyUtil.isMagicUnlimited() || BuyUtil.isMagicFreeTry()) {
                    return getString(R.string.unlimited);
                }
                return String.format(getString(R.string.feature_uses_left), BuyUtil.getMagicCurrentValue());
            case STATS:
                return getActiveText(BuyUtil.hasStatsEnabled() || BuyUtil.hasStatsTryFree());
            case FAV_EXCL:
                int size = BuyUtil.getSizeFavExcl();
                // A size of 99 or more shows as unlimited; for example, 6 is formatted into
                // feature_numbers_max.
                return size >= 99 ? getString(R.string.unlimited) : String.format(getString(R.string.feature_numbers_max), size);
        }
        // Reached only for an index outside ALL..FAV_EXCL, which the loop over FEATURES does not
        // pass.
        return "";
    }

    private String getActiveText(boolean active) {
        return getString(active ? R.string.feature_active : R.string.feature_not_active);
    }
}
