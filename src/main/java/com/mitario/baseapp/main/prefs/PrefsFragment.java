/*
 * Hosts the preference pages by building a window for each PageState: the settings page, the
 * promo-send editor and the buy page. It remembers the last state it built, so the initial window
 * returns to that page instead of SETTINGS.
 */
package com.mitario.baseapp.main.prefs;

import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.main.ads.RemoveAdsView;

public class PrefsFragment extends CustomFragment< PrefsFragment.PageState > {
    public static enum PageState {
         SETTINGS, PROMO_SEND, BUY_FEATURES
    }
    private PageState state = null;
    @Override protected CustomWindow getCustomWindowForState(PageState pageState) {
        state = pageState;
        switch(pageState) {
            case SETTINGS:
                return new GamePrefView(this);
            case PROMO_SEND:
                return new PromoSendEditView(this,PageState.SETTINGS);
            case BUY_FEATURES:
                return new RemoveAdsView(this,PageState.SETTINGS);

        }
        return null;
    }
    /**
     * Returns the most recently built state, and SETTINGS before any window has been built.
     */
    @Override public PageState getInitialSelectedWindow() {
        if (state !=null){
            return state;
        }
        return PageState.SETTINGS;
    }

    @Override
    public PageState getBuyState(){
        return PageState.BUY_FEATURES;
    }



    @Override protected void stateChanging(PageState oldState, PageState newState) {}
}
