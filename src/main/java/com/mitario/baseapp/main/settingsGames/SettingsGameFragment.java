/*
 * Maps each page state of the game-settings screen to the window that draws it: the list window
 * leads to the details state and the details window leads back to the list. GAME_STATS has no case
 * and yields null.
 */
package com.mitario.baseapp.main.settingsGames;

import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.main.ads.RemoveAdsView;

public class SettingsGameFragment extends CustomFragment<SettingsGameFragment.PageState> {
	
	/**
	 * Last of the list or details states built, handed to the purchase window; null until one of
	 * them is built.
	 */
	private PageState backState = null;
	
	
	@Override
	protected CustomWindow getCustomWindowForState(PageState state) {
		
		switch(state)
		{
			case ALL_GAMES_LIST_SET:
				backState = PageState.ALL_GAMES_LIST_SET;
				return new GamesPrefsListView(this, PageState.GAME_DETAILS_SET);
			case GAME_DETAILS_SET:
				backState = PageState.GAME_DETAILS_SET;
				return new GameSettingsEditView(this, PageState.ALL_GAMES_LIST_SET);

			case BUY_FEATURES:
				return new RemoveAdsView(this, backState);
		}
		
		return null;
	}

	@Override
	protected void stateChanging(PageState oldState, PageState newState) {}

	@Override
	public PageState getInitialSelectedWindow() {
		return PageState.ALL_GAMES_LIST_SET;
	}

	public enum PageState  {
		ALL_GAMES_LIST_SET, GAME_DETAILS_SET, GAME_STATS, BUY_FEATURES;
	}

	@Override
	public PageState getBuyState() {
		return PageState.BUY_FEATURES;
	}


	
  }
