/*
 * Maps each Favorites page state to the window that shows it, giving every window the states it
 * moves to or goes back to. This links the favorites list, game details, played-game pages, stats
 * and the buy page into one navigation graph. The last non-buy state is kept as the buy page's
 * return target.
 */
package com.mitario.baseapp.main.hist;

import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.main.ads.RemoveAdsView;
import com.mitario.baseapp.main.played.AddGameView;
import com.mitario.baseapp.main.played.GamePlayedDetailsView;
import com.mitario.baseapp.main.stats.MoreStatsView;

public class FavFragment extends CustomFragment<FavFragment.PageState> {

	private PageState backState = null;
	
	public enum PageState{
		FAVORITE,
		GAME_DETAILS_FAV,
		GAME_PLAYED_ADD_FORM_DETAILS,
		GAME_PLAYED_ADD_FORM_LIST,
		GAME_PLAYED_DETAILS,
		GAME_PLAYED_FORM_LIST,
		GAME_STATS,
		BUY_FEATURES
	}
	
	@Override
	protected CustomWindow getCustomWindowForState(PageState state) {
		// The buy page is skipped so that opening it does not overwrite the return target. For
		// example, after GAME_STATS, BUY_FEATURES builds RemoveAdsView with GAME_STATS as its back
		// state.
		if (state != PageState.BUY_FEATURES)
            this.backState = state;
        switch (state) {
        case FAVORITE:
            return new FavoriteYourGamesView(this, PageState.GAME_DETAILS_FAV, PageState.GAME_PLAYED_FORM_LIST, PageState.GAME_PLAYED_ADD_FORM_LIST);
        case GAME_DETAILS_FAV:
            return new GameGenDetailsView(this, PageState.FAVORITE, PageState.GAME_PLAYED_ADD_FORM_DETAILS, PageState.GAME_PLAYED_DETAILS,
                    PageState.GAME_STATS);
        case GAME_PLAYED_DETAILS:
            // The same view types appear twice with different back states, so the played-game and
            // add-game pages go back to details or to the list, depending on where they were
            // opened.
            return new GamePlayedDetailsView(this, PageState.GAME_DETAILS_FAV);
        case GAME_PLAYED_ADD_FORM_DETAILS:
            return new AddGameView(this, PageState.GAME_DETAILS_FAV);
        case GAME_PLAYED_ADD_FORM_LIST:
            return new AddGameView(this, PageState.FAVORITE);
        case GAME_PLAYED_FORM_LIST:
            return new GamePlayedDetailsView(this, PageState.FAVORITE);
        case GAME_STATS:
            return new MoreStatsView(this, PageState.GAME_DETAILS_FAV);
        case BUY_FEATURES:
            return new RemoveAdsView(this, backState);
        }
        // Every one of the eight constants has a case, so this is reached only if no case matches.
        return null;
	}

	@Override
	public PageState getInitialSelectedWindow() {
		return PageState.FAVORITE;
	}
	
	@Override
	public PageState getBuyState() {
		return PageState.BUY_FEATURES;
	}

	@Override
	protected void stateChanging(PageState oldState, PageState newState) {
		
	}
}
