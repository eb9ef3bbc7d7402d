/*
 * Shows the startup screen and moves the app on from it once server replies arrive.
 * configureForPageState animates the logo and registers messaging topics. On a first run it may
 * also show a connection dialog. It then starts two server requests: the help-files reply opens
 * the select-games page, and the game-sets reply runs updateCountries, which chooses between a
 * country lookup, the home page and nextState. The dialog's buttons come back through the two
 * dialog-click methods, and update work for the user's games runs on a new thread from
 * startUpdateThread.
 */
package com.mitario.baseapp.main.landing;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GetGamesResultsFromServers;
import com.mitario.baseapp.api.requests.ResponseOrError;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.DrawerFragmentActivity;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.services.ResultsThreadUtil;
import com.mitario.baseapp.util.AnimationUtil;
import com.mitario.baseapp.util.DialogUtil;
import com.mitario.baseapp.util.Listeners;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.UtilityFn;

public class LoadingView extends CustomWindow
        implements DialogUtil.MyAlertDialogFragment.DialogUtilActivity{

    private static int MAX_SIZE_SETTINGS = 20;

    /**
     * Page state shown after loading on some paths; it is also where a back press goes, unless it
     * was already the current state when this view was built.
     */
    private Enum nextState;
    /**
     * Page state opened by the dialog's negative button.
     */
    private Enum addGameState;
    private ImageView logo;
    private TextView progressBarTextView;
    private boolean isMainState;

    private int idDialogError = 435624;

    public LoadingView(MyFragment fragment, Enum nextState, Enum addGameState) {
        super(fragment, R.layout.initial_activity
                , R.drawable.tiny_transparent_block);
        // This is decided once, here: when nextState is already the fragment's current state,
        // currentPageGoBack returns false and leaves the back press to its caller.
        this.isMainState = nextState == fragment.getCurrentState();
        this.nextState = nextState;
        this.addGameState = addGameState;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.app_name);
    }

    @Override
    public void configureForPageState(ViewGroup pageView,
                                      LayoutInflater inflater, Resources resources) {
        progressBarTextView = (TextView) pageView.findViewById(R.id.progress_bar_text);
        logo = (ImageView) pageView.findViewById(R.id.logo);
        AnimationUtil.animate(logo, progressBarTextView, 0,
                getString(R.string.initializing), true);
        FirebaseMessaging.getInstance().subscribeToTopic("all_topic");
        // This is the stored settings version. It is -1 when it was never saved, so a first run
        // enters the check below.
        int loadedSettings = PrefUtils.loadFromPrefsInt(
                "APP_SETTING_VER", -1);
        UtilityFn.logE("Initialized_Ver:"+loadedSettings);
        if(loadedSettings < 1){
            try {
                // isNetworkAvailable returns text, and a string longer than one character is
                // treated as a problem message and shown as the dialog body. The dialog offers
                // exit as the positive button and add-game as the negative one.
                if(MainApplication.isNetworkAvailable().length() > 1){
                    DialogUtil.showDialog(fragment, idDialogError,
                            MainApplication.isNetworkAvailable()
                            , getString(R.string.error_connection)
                            , R.string.exit
                            , R.string.addg
                            , new String[]{""});
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Help files are requested in the saved language, which defaults to "en". Whatever the
        // reply holds, it replaces this page with the select-games page.
        GetGamesResultsFromServers.getHelpFilesDrive(
                PrefUtils.loadFromPrefs("defaultLimba"
                        , "en")
                , new Listeners.OnDataReceived() {
                    @Override
                    public void onInfoUpdated(ResponseOrError<?> responseOrError) {
                        fragment.configurePage(LandingFragment.PageState.SELECT_GAMES
                                , MyFragment.ShiftStyle.IMMEDIATE_REPLACEMENT);
                    }
                });
        // The game-sets reply goes on to updateCountries, which decides the page after loading.
        GetGamesResultsFromServers.getGamesSetsDrive(
                new Listeners.OnDataReceived() {
                    @Override
                    public void onInfoUpdated(ResponseOrError<?> responseOrError) {
                        updateCountries();
                    }
                });
        // Topics are synced only for versions 1 to 51. Each set's extraData names a topic: it is
        // subscribed when the user uses the set or receives its updates, and unsubscribed
        // otherwise.
        if (loadedSettings <= 51 && loadedSettings > 0 &&
                MainApplication.getAllGamesSets() != null &&
                MainApplication.getAllGamesSets().size() > 0){
            for (GameSettings settings: MainApplication.getAllGamesSets()){
                if(settings.isUseByUser() || settings.getReceiveUpdates()) {
                    FirebaseMessaging.getInstance().subscribeToTopic(settings.getExtraData());
                }else{
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(settings.getExtraData());
                }

            }
        }
        if(MainApplication.isDebug()){
            FirebaseMessaging.getInstance().subscribeToTopic("all_debug");
        }
    }

    /**
     * Runs the country lookup when the user has no game sets or the Counter timestamp is more than
     * 15 days old. With the default Counter of 0, now minus 15 days is always larger, so a first
     * run always asks. Otherwise it reloads the user sets and goes straight to home.
     */
    private void updateCountries() {
        long lastUpdatetime = PrefUtils.loadFromPrefsLong("Counter", 0L);
        if(MainApplication.getUserGamesSets() == null ||
                MainApplication.getUserGamesSets().size() < 1
                || (System.currentTimeMillis() - 15 * DateUtils.DAY_IN_MILLIS)  > lastUpdatetime ){
            GetGamesResultsFromServers.getCountry(fragment.getActivity(),
                    new Listeners.OnDataReceived() {
                @Override
                public void onInfoUpdated(ResponseOrError<?> countrySelected) {
                    String country = "";
                    if(countrySelected != null){
                        country = (String) countrySelected.getResponse();
                    }
                    // A null reply counts as an empty country. A non-empty country (one without
                    // listed games) moves on to nextState.
                    if(TextUtils.isEmpty(country)){
                        MainApplication.updateUserGamesSets();
                        if(MainApplication.getUserGamesSets() != null &&
                                MainApplication.getUserGamesSets().size() > 0) {
                            // Only the first user set is updated here. When it replies, and only
                            // if an activity is on screen and the app is in the foreground, the
                            // background update starts and the home page opens.
                            final GameSettings gameSettings = MainApplication.getUserGamesSets().get(0);
                            ResultsThreadUtil.updateGame(gameSettings, true, new Listeners.OnDataReceived() {
                                @Override
                                public void onInfoUpdated(ResponseOrError<?> response) {
                                    if (fragment != null && fragment.getActivityOnScreen() != null && DrawerFragmentActivity.isAppInForeground()) {
                                        startUpdateThread(fragment.getActivityOnScreen());
                                        ((DrawerFragmentActivity) fragment.getActivityOnScreen()).moveAppToPage(R.string.home);
                                    }
                                }
                            });
                        }else{
                            // With no user game sets the player picks them on the select-games page:
                            // any drawer page would show this landing again, without end.
                            if (fragment != null && fragment.getActivityOnScreen() != null && DrawerFragmentActivity.isAppInForeground()) {
                                startUpdateThread(fragment.getActivityOnScreen());
                                fragment.configurePage(nextState, MyFragment.ShiftStyle.IMMEDIATE_REPLACEMENT);
                            }
                        }
                        // The timestamp is saved only on the empty-country path. A non-empty
                        // country leaves the old value, so the 15-day test stays due.
                        PrefUtils.saveToPrefsLong("Counter", System.currentTimeMillis());
                    }
                    else fragment.configurePage(nextState, MyFragment.ShiftStyle.IMMEDIATE_REPLACEMENT);
                }
            });
        } else {
            // This path is taken when sets exist and the last lookup is recent. The sets are
            // reloaded and home opens with no server call.
            MainApplication.updateUserGamesSets();
            if (fragment != null && fragment.getActivityOnScreen() != null && DrawerFragmentActivity.isAppInForeground()) {
                ((DrawerFragmentActivity)fragment.getActivityOnScreen()).moveAppToPage(R.string.home);
            }
        }
    }

    /**
     * Runs updateLotteries for the given context on a new thread so the caller does not wait. A
     * failure is printed and pushed as an "Error" event, and nothing retries it.
     */
    private static void startUpdateThread(final Context activityOnScreen) {
        Thread thread = new Thread(){
            @Override
            public void run() {
                try {
                    ResultsThreadUtil.updateLotteries(activityOnScreen, null, "Loading");
                } catch (Exception e) {
                    e.printStackTrace();
                    Logs.pushClickedEvents("Error", "Loading", "UpdateSelected", e.getMessage());
                }
            }
        };
        thread.start();
    }

    @Override
    public boolean currentPageGoBack() {
        if(!isMainState){
            fragment.configurePage(nextState, MyFragment.ShiftStyle.IMMEDIATE_REPLACEMENT);
            return true;
        }
        return false;
    }

    @Override
    public void positiveActionDialogClick(int dialogId,
                                          String... infoPassed) {
        Logs.logMsg("positiveActionDialogClick");
        // The positive button means exit: it finishes the hosting activity for any dialog id.
        fragment.getActivity().finish();
    }

    @Override
    public void negativeActionDialogClick(int dialogId,
                                          String... infoPassed) {
        Logs.logMsg("negativeActionDialogClick");
        // A new GameSettings stored under GAME_SET_TO_EDIT gives the add-game page an empty set to
        // fill.
        fragment.putState("GAME_SET_TO_EDIT", new GameSettings());
        fragment.configurePage(addGameState
                , MyFragment.ShiftStyle.IMMEDIATE_REPLACEMENT);
    }
}
