/*
 * Builds a new window for a page state on each call to getCustomWindowForState, and every sub-page
 * gets MAIN as the state to return to. getInitialSelectedWindow makes MAIN the first page.
 * getBuyState makes BUY_FEATURES the purchase page.
 */
package com.mitario.baseapp.main.generate;

import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.main.ads.RemoveAdsView;
import com.mitario.baseapp.main.played.AddGameView;
import com.mitario.baseapp.main.settingsGames.GameSettingsEditView;
import com.mitario.baseapp.main.stats.MoreStatsView;

/**
 * The drawer's home page: MAIN is the generator (MainView); the pages it opens come back to MAIN.
 */
public class HomeFragment extends CustomFragment<HomeFragment.PageState> {

    public enum PageState {
        MAIN, GAME_PLAYED_ADD, GAME_EDIT, GAME_STATS, BALL_PICKER, BUY_FEATURES
    }

    @Override
    protected CustomWindow getCustomWindowForState(PageState state) {
        switch (state) {
            case MAIN:
                // MainView gets the four states it can move to: add played, edit game, stats and
                // buy. BALL_PICKER is not among them.
                return new MainView(this, PageState.GAME_PLAYED_ADD, PageState.GAME_EDIT, PageState.GAME_STATS, PageState.BUY_FEATURES);
            case GAME_PLAYED_ADD:
                return new AddGameView(this, PageState.MAIN);
            case GAME_EDIT:
                return new GameSettingsEditView(this, PageState.MAIN);
            case GAME_STATS:
                return new MoreStatsView(this, PageState.MAIN);
            case BALL_PICKER:
                return new BallPickerView(this, PageState.MAIN);
            case BUY_FEATURES:
                return new RemoveAdsView(this, PageState.MAIN);
        }
        // Only reached for a state the switch doesn't list.
        return null;
    }

    @Override
    protected void stateChanging(PageState oldState, PageState newState) {
    }

    @Override
    public PageState getInitialSelectedWindow() {
        return PageState.MAIN;
    }

    @Override
    public PageState getBuyState() {
        return PageState.BUY_FEATURES;
    }
}
