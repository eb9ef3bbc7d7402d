/*
 * Page-state map for results opened from a notification. It starts on a single game's list and has
 * no all-games page, so the list's back state and the details page's last state are null.
 */
package com.mitario.baseapp.main.results;

import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.main.ads.RemoveAdsView;
import com.mitario.baseapp.main.stats.MoreStatsView;
import com.mitario.baseapp.util.Constants;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.PrefUtils;

import java.util.ArrayList;

public class ResultsNotifFragment extends CustomFragment<ResultsNotifFragment.PageState> {
	public static final String GAME_SELECTED = "GAME_SELECTED_NOTIF";

    public enum PageState {
        ONE_GAME_LIST, GAME_DETAILS_RES, GAME_STATS, BUY_FEATURES
    }

    private PageState backState = null;

	@Override
	protected CustomWindow getCustomWindowForState(PageState state) {
		// The game id comes from preferences under this class's own key, defaulting to 0. Its
		// results are queried for every state, even states that do not use them.
		Integer selectedGameId = PrefUtils.loadFromPrefsInt(GAME_SELECTED, 0);
        Logs.logMsg("selectedGameId:" + selectedGameId);
        ArrayList<GamesResultsNY> gamesResFromDB = DbOpenHelper.getGamesResultsFromDB(selectedGameId, Constants.LIST_SIZE);

		switch (state) {
			case ONE_GAME_LIST:
				return new GamesListOneGameView(this, null, PageState.GAME_DETAILS_RES,
						gamesResFromDB);
			case GAME_DETAILS_RES:
				backState = PageState.GAME_DETAILS_RES;
				return new GamesDetailsView(this, PageState.ONE_GAME_LIST, PageState.GAME_STATS, null);
            case GAME_STATS:
                backState = PageState.GAME_STATS;
                return new MoreStatsView(this, PageState.GAME_DETAILS_RES);
			case BUY_FEATURES:
				// The buy page returns to the last details or stats page, and gets null before
				// either exists.
				return new RemoveAdsView(this, backState);
            default:
                return null;
        }
	}

	@Override
	public PageState getInitialSelectedWindow() {
		return PageState.ONE_GAME_LIST;
	}

    @Override
    public PageState getBuyState() {
        return PageState.BUY_FEATURES;
    }

    @Override
	protected void stateChanging(PageState currentState, PageState newState) {
	}
}
