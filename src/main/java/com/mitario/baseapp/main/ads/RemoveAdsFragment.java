package com.mitario.baseapp.main.ads;

import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;

/**
 * The drawer's remove-ads entry: the buy page on its own, with no page to go back to.
 */
public class RemoveAdsFragment extends CustomFragment<RemoveAdsFragment.PageState> {

    public enum PageState {
        BUY_FEATURES
    }

    @Override
    protected CustomWindow getCustomWindowForState(PageState state) {
        return new RemoveAdsView(this, null);
    }

    @Override
    protected void stateChanging(PageState oldState, PageState newState) {
    }

    @Override
    public PageState getInitialSelectedWindow() {
        return PageState.BUY_FEATURES;
    }

    @Override
    public PageState getBuyState() {
        return PageState.BUY_FEATURES;
    }
}
