/*
 * Maps each results page state to the window that draws it, and wires each window with the states
 * for going back and forward. The first page is the all-games list. backState remembers the last
 * list, details or stats page so the buy page can return there.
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
import com.mitario.baseapp.util.UtilityFn;

import java.util.ArrayList;

public class ResultsFragment extends CustomFragment<ResultsFragment.PageState> {
	public static final String GAME_SELECTED = "GAME_SELECTED";

    public enum PageState {
		ALL_GAMES_LIST_RES, ONE_GAME_LIST, GAME_DETAILS_RES, GAME_STATS, BUY_FEATURES
    }

    private PageState backState = null;

	@Override
	protected CustomWindow getCustomWindowForState(PageState state) {
        // A game id is taken only when a clicked game with a non-empty name is stored in state.
        // Then up to Constants.LIST_SIZE of its results are loaded; otherwise the list stays null.
        GamesResultsNY gameClicked = (GamesResultsNY) getStateAsSerializable(GAME_SELECTED);
        Integer selectedGameId = gameClicked!=null && UtilityFn.isNotEmptyString(gameClicked.getGame_name()) ? gameClicked.getSettingsId() : null;
        Logs.logMsg("selectedGameId:" + selectedGameId);
		ArrayList<GamesResultsNY> gamesResFromDB = null;
		if (selectedGameId != null && selectedGameId>=0) {
			gamesResFromDB = DbOpenHelper.getGamesResultsFromDB(selectedGameId, Constants.LIST_SIZE);
		}

		switch (state) {
		case ALL_GAMES_LIST_RES:
			backState = PageState.ALL_GAMES_LIST_RES;
			return new GamesListView(this, PageState.ALL_GAMES_LIST_RES,
					PageState.ONE_GAME_LIST, gamesResFromDB);
			
		case ONE_GAME_LIST:
			return new GamesListOneGameView(this, PageState.ALL_GAMES_LIST_RES, PageState.GAME_DETAILS_RES,
					gamesResFromDB);
			
			
		case GAME_DETAILS_RES:
			backState = PageState.GAME_DETAILS_RES;
			return new GamesDetailsView(this, PageState.ONE_GAME_LIST, PageState.GAME_STATS, PageState.ALL_GAMES_LIST_RES);
        case GAME_STATS:
            backState = PageState.GAME_STATS;
            return new MoreStatsView(this, PageState.GAME_DETAILS_RES);
		case BUY_FEATURES:
			// The buy page gets whichever of those states was set most recently, or null if none
			// has been built yet.
			return new RemoveAdsView(this, backState);
        default:
            return null;

		}
	}

	@Override
	public PageState getInitialSelectedWindow() {
		return PageState.ALL_GAMES_LIST_RES;
	}

    @Override
    public PageState getBuyState() {
        return PageState.BUY_FEATURES;
    }

    @Override
	protected void stateChanging(PageState currentState, PageState newState) {
	}
}
