package com.mitario.baseapp.main.landing;

import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.main.settingsGames.GameSettingsEditView;

/**
 * The first-run flow, shown while the user has no games: the loading screen, then the
 * select-games page, and the game editor for a new game.
 */
public class LandingFragment extends CustomFragment<LandingFragment.PageState> {

    public enum PageState {
        LOADING, SELECT_GAMES, ADD_GAME
    }

    @Override
    protected CustomWindow getCustomWindowForState(PageState state) {
        switch (state) {
            case LOADING:
                return new LoadingView(this, PageState.SELECT_GAMES, PageState.ADD_GAME);
            case SELECT_GAMES:
                return new SelectGamesListView(this, PageState.LOADING, PageState.ADD_GAME, MainApplication.getAllGamesSets());
            case ADD_GAME:
                return new GameSettingsEditView(this, PageState.SELECT_GAMES);
        }
        // Only reached for a state the switch doesn't list.
        return null;
    }

    @Override
    protected void stateChanging(PageState oldState, PageState newState) {
    }

    @Override
    public PageState getInitialSelectedWindow() {
        return PageState.LOADING;
    }
}
