/*
 * Maps each page state of the stats screen to the window that shows it. Both stats states open a
 * MoreStatsView, the official one getting YOUR_STATS as its back target. The buy state opens a
 * RemoveAdsView that returns to whichever stats state was built most recently.
 */
package com.mitario.baseapp.main.stats;

import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.main.ads.RemoveAdsView;

public class StatsFragment extends CustomFragment<StatsFragment.PageState> {
    /**
     * Stays null until a stats window is built, so a BUY_FEATURES window built first gets null as
     * its back state.
     */
    private PageState backState = null;

    public static enum PageState {YOUR_STATS, OFFICIAL_STATS, BUY_FEATURES};

    @Override
    protected CustomWindow getCustomWindowForState(PageState pageState) {
        switch (pageState) {
            case YOUR_STATS:
                backState = PageState.YOUR_STATS;
                return new MoreStatsView(this, null);
            case OFFICIAL_STATS:
                backState = PageState.OFFICIAL_STATS;
                return new MoreStatsView(this, PageState.YOUR_STATS);
            case BUY_FEATURES:
                return new RemoveAdsView(this, backState);
            default:
                return null;
        }
    }

    @Override
    public PageState getInitialSelectedWindow() {
        return PageState.YOUR_STATS;
    }

    @Override
    public PageState getBuyState() {
        return PageState.BUY_FEATURES;
    }

    @Override
    protected void stateChanging(PageState oldState, PageState newState) {
    }

}
