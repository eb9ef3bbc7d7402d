/*
 * Maps each news page state to the window that draws it and gives the sub-pages NEWS as the state
 * to go back to. It remembers the last state built, so getInitialSelectedWindow reopens that page,
 * or NEWS when none has been built yet.
 */
package com.mitario.baseapp.main.news;

import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.main.ads.RemoveAdsView;

public class NewsFragment extends CustomFragment<NewsFragment.PageState> {
	private PageState state = null;

	public static enum PageState {
		NEWS, BUY_FEATURE, WEB_VIEW, ADD_NEWS, NEWS_GETTER
	}

	@Override
	protected CustomWindow getCustomWindowForState(PageState state) {
		// Recorded before the switch, so the state most recently asked for is the one reopened.
		this.state = state;
		switch (state) {
		case NEWS:
			return new NewsView(this, null);
		case BUY_FEATURE:
			return new RemoveAdsView(this, null);
		case ADD_NEWS:
			return new AddNewsView(this, PageState.NEWS);
		case NEWS_GETTER:
			return new NewsFeedView(this, PageState.NEWS);
		case WEB_VIEW:
			return new WebLocalView(this, PageState.NEWS);
		default:
			return null;
		}
	}

	@Override
	protected void stateChanging(PageState goingToState, PageState goingBack) {

	}

	@Override
	public PageState getInitialSelectedWindow() {
		return state != null ? state : PageState.NEWS;
	}
}
