/*
 * Maps each page state of the played-games section to its window and picks the first page shown. A
 * winner id and a game id stored in prefs can open the details page directly for one ticket, and a
 * state change made while the current state is GAME_DETAILS_WNR resets both prefs to -1. backState
 * records the last list, add or details state built, so the purchase page knows where to return.
 */
package com.mitario.baseapp.main.played;

import com.mitario.baseapp.api.GamesPlayed;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.api.LottoDrawing;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.main.ads.RemoveAdsView;
import com.mitario.baseapp.util.PrefUtils;

import java.util.ArrayList;

public class PlayedGamesFragment extends CustomFragment<PlayedGamesFragment.PageState>{
	public  enum PageState {
        ALL_GAMES_LIST_PLY, ONE_GAME_LIST, ADD_GAME, GAME_DETAILS_PLY, GAME_STATS, BUY_FEATURES, GAME_DETAILS_WNR }
    /**
     * Stays null until a list, add or details window is built; a purchase page built before that
     * receives null as its back state.
     */
    private  PageState backState = null;

	@Override
	protected CustomWindow getCustomWindowForState(PageState pageState) {
		switch (pageState) {
		case ALL_GAMES_LIST_PLY:
            backState = PageState.ALL_GAMES_LIST_PLY;
			// The list window is given the details state and the add state as the pages it can
			// open.
			return new GamesPlayedListView(this, PageState.GAME_DETAILS_PLY, PageState.ADD_GAME);
		case ADD_GAME:
            backState = PageState.ADD_GAME;
			return new AddGameView(this, PageState.ALL_GAMES_LIST_PLY);
		case GAME_DETAILS_PLY:
        // The winner's entry shares the details window; it records GAME_DETAILS_PLY as backState,
        // so the purchase page returns to the ordinary details state.
        case GAME_DETAILS_WNR:
            backState = PageState.GAME_DETAILS_PLY;
            return new GamePlayedDetailsView(this, PageState.ALL_GAMES_LIST_PLY);
		case BUY_FEATURES:
			return new RemoveAdsView(this, backState);
		default:
			// ONE_GAME_LIST and GAME_STATS have no window here and give null.
			return null;
		}
	}

	@Override
	protected void stateChanging(PageState newState, PageState currState) {
		// Entering the winner's page resets both prefs to -1, so it opens once.
		if (currState == PageState.GAME_DETAILS_WNR) {
			PrefUtils.saveToPrefsInt("PLAYED_WINNER", -1);
			PrefUtils.saveToPrefsInt("PLAYED_SETTINGS_ID", -1);
		}
	}

	/**
	 * A winner id and game id of 0 or more in prefs open the details page with that ticket's
	 * drawing and play record, until the page is entered. If no drawing is found, the prefs stay
	 * set and the list opens.
	 */
	@Override
	public PageState getInitialSelectedWindow() {
		// Both prefs default to -1, meaning no winner is pending.
		int winnerId = PrefUtils.loadFromPrefsInt("PLAYED_WINNER", -1);
		int gameId = PrefUtils.loadFromPrefsInt("PLAYED_SETTINGS_ID", -1);

        if (winnerId >= 0 && gameId >= 0) {
            GamesPlayed playedData = DbOpenHelper.getPlayedGame(winnerId);
            ArrayList<GamesResultsNY> gameDrawings = DbOpenHelper
                    .getGamesPlayedFromDB(gameId, null);
            // Keeps only the drawings whose play id equals the winner id; the loop runs backwards
            // so removals do not shift the indices still to be checked.
            for (int i = gameDrawings.size() - 1; i >= 0; i--)
                if (gameDrawings.get(i).getPlayId() != winnerId) gameDrawings.remove(i);

            if (gameDrawings != null
                    && gameDrawings.size() >= 1) {

                putState("GAME_SELECTED",
                        new LottoDrawing(gameDrawings.get(0)));
                // The play record goes into state so the details window can use it directly; if it
                // is null, that window looks the record up again by the drawing's played id.
                putState("PLAYED_DATA",
                        playedData);
                return PageState.GAME_DETAILS_WNR;
            } else {
                return PageState.ALL_GAMES_LIST_PLY;
            }
        }

		return PageState.ALL_GAMES_LIST_PLY;
	}

	@Override
	public PageState getBuyState() {
		return PageState.BUY_FEATURES;
	}
}
