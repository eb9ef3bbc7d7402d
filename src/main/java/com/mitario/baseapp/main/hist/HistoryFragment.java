/*
 * Builds the history section's pages. Each PageState maps to a new window that is given the states
 * it opens and the state it returns to, so the same detail and form views go back to different
 * pages depending on where they were opened from.
 */
package com.mitario.baseapp.main.hist;

import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.main.ads.RemoveAdsView;
import com.mitario.baseapp.main.played.AddGameView;
import com.mitario.baseapp.main.played.GamePlayedDetailsView;
import com.mitario.baseapp.main.stats.MoreStatsView;

public class HistoryFragment extends CustomFragment<HistoryFragment.PageState> {
    /**
     * Holds the last page other than the purchase page, so RemoveAdsView can return there.
     */
    private PageState backState = null;

    @Override
    protected CustomWindow getCustomWindowForState(PageState state) {
        // This runs before the switch, so entering BUY_FEATURES leaves backState at the page
        // opened just before it.
        if (state != PageState.BUY_FEATURES) {
            backState = state;
        }

        switch (state) {
            case HISTORY:
                return new HistoryYourGamesView(this, PageState.GAME_DETAILS_HIST, PageState.GAME_PLAYED_DETAILS, PageState.GAME_PLAYED_ADD_FORM_LIST);
            case GAME_DETAILS_HIST:
                // The generated-draw details page returns to HISTORY and receives the add,
                // played-details and statistics states it opens.
                return new GameGenDetailsView(this, PageState.HISTORY, PageState.GAME_PLAYED_ADD_FORM_DETAILS, PageState.GAME_PLAYED_FORM_DETAILS, PageState.GAME_STATS);
            case GAME_PLAYED_DETAILS:
                return new GamePlayedDetailsView(this, PageState.HISTORY);
            case GAME_PLAYED_FORM_DETAILS:
                // Played details opened from draw details returns there. Opened from the list, it
                // returns to HISTORY instead.
                return new GamePlayedDetailsView(this, PageState.GAME_DETAILS_HIST);
            case GAME_PLAYED_ADD_FORM_DETAILS:
                return new AddGameView(this, PageState.GAME_DETAILS_HIST);
            case GAME_STATS:
                return new MoreStatsView(this, PageState.GAME_DETAILS_HIST);
            case GAME_PLAYED_ADD_FORM_LIST:
                return new AddGameView(this, PageState.HISTORY);
            case BUY_FEATURES:
                return new RemoveAdsView(this, backState);
        }
        return null;
    }

    @Override
    protected void stateChanging(PageState pageBeingLeaved, PageState pageBeingEntered) {
    }

    @Override
    public PageState getInitialSelectedWindow() {
        // The section always starts on the history list.
        return PageState.HISTORY;
    }

    @Override
    public PageState getBuyState() {
        // The state the fragment uses when the purchase page is requested.
        return PageState.BUY_FEATURES;
    }

    public enum PageState {
        HISTORY, GAME_PLAYED_DETAILS, GAME_DETAILS_HIST, GAME_PLAYED_ADD_FORM_DETAILS, GAME_PLAYED_ADD_FORM_LIST,
        GAME_PLAYED_FORM_DETAILS, GAME_STATS, BUY_FEATURES
    }
}
