/*
 * Builds the Help page's windows from a two-value state enum, returning either the help view or
 * the remove-ads view, and remembers the last state built so the fragment reopens on it.
 */
package com.mitario.baseapp.main.help;

import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.main.ads.RemoveAdsView;

public class HelpFragment extends CustomFragment<HelpFragment.PageState> {

	private PageState state = null;
	
	public enum PageState { HELP, BUY_FEATURE }

	@Override
	protected CustomWindow getCustomWindowForState(PageState state) {
		// The state is stored before the switch so that getInitialSelectedWindow falls back to
		// this page.
		this.state = state;
		switch (state) {
		case HELP:
			return new HelpView(this, null);
		case BUY_FEATURE:
			return new RemoveAdsView(this, null);
		default:
			return null;
		}
	}
	
	@Override
	public PageState getInitialSelectedWindow() {
		return state != null ? state : PageState.HELP;
	}

	@Override
	protected void stateChanging(PageState oldState, PageState newState) {
		
	}
}
