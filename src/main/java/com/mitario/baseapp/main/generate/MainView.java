/*
 * Drives the home page of a number-drawing app. Each game picked in the spinner gets a drawing of
 * balls, plus the editors for favorite and excluded numbers, the statistics range bars and a form
 * for recording a played game. configureForPageState wires the views and restores three saved
 * values: the last game id from "SpinnerPrefs", the favorite and excluded lists from "Pref", and
 * the last tab. The spinner callback then loads the GameSettings row, restores or generates a
 * drawing and rebuilds the statistics panel. Tab clicks, the menu wand and ball edits all read and
 * replace the shared selectedGameSettings and lottoDrawingGlobal fields. Because the range bars
 * write limits straight to the database, settings are reloaded before they are changed.
 */
package com.mitario.baseapp.main.generate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mitario.baseapp.R;
import com.mitario.baseapp.adapters.BallsLayout;
import com.mitario.baseapp.adapters.GameSpinnerListAdapter;
import com.mitario.baseapp.adapters.SeekBarHeaders;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GameStatsItem;
import com.mitario.baseapp.api.GamesPlayed;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.api.LottoDrawing;
import com.mitario.baseapp.api.MinMaxAvg;
import com.mitario.baseapp.api.requests.ResponseOrError;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyActivity;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.services.ResultsThreadUtil;
import com.mitario.baseapp.util.AdsUtil;
import com.mitario.baseapp.util.BallsDrawUtil;
import com.mitario.baseapp.util.BuyUtil;
import com.mitario.baseapp.util.Constants;
import com.mitario.baseapp.util.DatePickerDialog;
import com.mitario.baseapp.util.DialogUtil;
import com.mitario.baseapp.util.FeaturesUtil;
import com.mitario.baseapp.util.FileUtil;
import com.mitario.baseapp.util.Listeners;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.LotoUtil;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.TextUtil;
import com.mitario.baseapp.util.TimeUtil;
import com.mitario.baseapp.util.Utilities;
import com.mitario.baseapp.util.UtilityFn;

import java.io.File;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Random;

public class MainView extends CustomWindow implements DialogUtil.MyAlertDialogFragment.DialogUtilActivity {
    /**
     * Indices into tabsIds. setClickListener passes them to setSelectView. GAME_STATS is the
     * default tab when no tab has been saved.
     */
    private static final int GAME_FAV = 0;
    private static final int GAME_REFRESH = 1;
    private static final int GAME_EXCL_FAV = 2;
    private static final int GAME_STATS = 3;
    private static final int GAME_BUY = 4;
    private static final int GAME_MANUAL = 5;
    /**
     * Order must match the GAME_* indices, because selectedTab and the click listeners index this
     * array by position.
     */
    private static int[] tabsIds =
            {R.id.imgFav, R.id.imgRefresh, R.id.imgGameFavorite, R.id.imgGameStats, R.id.imgBuy, R.id.imgGameManual};
    /**
     * Order matches the five header texts written at the end of createMagic (average, min, max,
     * odd, even). The last entry's final animation step is the one that generates the numbers.
     */
    private static int seekBarIds[] =
            new int[]{R.id.seek_bar_sum, R.id.seek_bar_min, R.id.seek_bar_max, R.id.seek_bar_odds, R.id.seek_bar_even};
    /**
     * Dialog ids passed to DialogUtil.showDialog and dispatched back by id in
     * positiveActionDialogClick and negativeActionDialogClick. DIALOG_COUNTER and DIALOG_STATS_BUY
     * also serve, through String.valueOf, as preference keys for the stats dialog counter and its
     * on/off flag.
     */
    public static final int DIALOG_COUNTER = 4565862;
    public static final int DIALOG_MAGIC_WAND_BUY = 4284479;
    public static final int DIALOG_MAGIC_WAND_REWARDS = 4223478;
    public static final int DIALOG_STATS_BUY = 42237575;
    public static final int DIALOG_FAV_EXCL_BUY = 1673437;
    public static final int DIALOG_FAV_EXCL_REWARDS = 4123477;
    /**
     * Passed as the animate argument of displayBalls; balls are animated for new drawings and
     * shown directly for restored or edited ones.
     */
    private static final boolean ANIMATE = true;
    public static final boolean DONT_ANIMATE = false;
    /**
     * Preference key for the last content tab. setSelectView writes it only for GAME_EXCL_FAV,
     * GAME_STATS and GAME_BUY.
     */
    public static final String TAB_SELECTED = "TAB_SELECTED";
    private ViewGroup pageView;
    private ScrollView scroll;
    private EditText textedfav, textEditExclude;
    private TextView textFavUsed, textJackpot;
    private CheckBox bfav, bexc;
    private ImageView favAddRemove, excAddRemove;
    /**
     * Reloaded from the database on spinner selection and before most edits. The seek bars persist
     * their ranges themselves, so an older in-memory copy would overwrite them on the next save.
     */
    private GameSettings selectedGameSettings;
    /**
     * Drawing currently shown in ballContainer. It stays null until the spinner callback restores
     * the latest history row or generates one, and many tab and menu paths check for null before
     * using it.
     */
    private LottoDrawing lottoDrawingGlobal;
    private Spinner mSpinner;
    /**
     * The checkbox states are kept as the strings "1" or "0". The favorite and excluded numbers
     * are comma-separated lists, mirrored in the "Pref" preferences under "Numere" and "Excluse".
     */
    private String stbfav, stbexc, favoriteNumbersSaved, excludedNumbersSaved;
    /**
     * spinnerPosition is the index last handled by the spinner callback and decides between
     * restoring and generating. maxStatsVal is the number of statistics rows for the game.
     * currentStatsSelected is how many of those rows the panel is based on.
     */
    private int color1, color2, spinnerPosition, maxStatsVal, currentStatsSelected, selectedTab;
    /**
     * Page states handed in by the fragment and passed to fragment.configurePage to open the
     * played, edit, statistics and purchase pages.
     */
    private Enum playedGameState;
    private Enum premiumBuyState;
    private Enum editState;
    private Enum gameStatsState;
    private BallsLayout ballContainer;
    private BallsLayout favBallContainer;
    private BallsLayout excBallContainer;
    private LinearLayout favContainer;
    private LinearLayout excContainer;
    private LinearLayout containerStats;
    /**
     * Full-screen overlay with a progress text, shown while balls are drawn or the wand calculates
     * and hidden again on every configure.
     */
    private View blockAllTouches;
    /**
     * Read once when the object is built. It is appended to the tab click analytics event.
     */
    private Locale locale = MainApplication.getAppContext().getResources().getConfiguration().locale;
    /**
     * Called by excBallContainer with a value that is put into the exclude field. The add/remove
     * button then passes it through addToExlNumbers, which removes the number if it is already
     * excluded.
     */
    BallsDrawUtil.EditDraw updateExcludeBallInterface = new BallsDrawUtil.EditDraw() {
        public void updateDraw(int index, String calculatedData) {
            textEditExclude.setText(calculatedData);
        }
    };
    /**
     * Same as the exclude callback, for the favorites field, so pressing the favorites button
     * toggles that number through addToFavNumbers.
     */
    BallsDrawUtil.EditDraw updateFavBallInterface = new BallsDrawUtil.EditDraw() {
        public void updateDraw(int index, String calculatedData) {
            textedfav.setText(calculatedData);
        }
    };

    /**
     * The layout and launcher icon go to CustomWindow. The four page states are kept for
     * navigation from this page.
     */
    public MainView(MyFragment fragment, Enum playedGameState, Enum editState,
            Enum gameStatsState, Enum premiumBuyState) {
        super(fragment, R.layout.activity_main, R.drawable.ic_launcher);
        this.playedGameState = playedGameState;
        this.editState = editState;
        this.gameStatsState = gameStatsState;
        this.premiumBuyState = premiumBuyState;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.home);
    }

    @Override
    public void configureForPageState(ViewGroup pageView, LayoutInflater inflater, Resources resources) {
        // pageView is kept because almost every later callback looks its views up by id through
        // it.
        this.pageView = pageView;
        color1 = fragment.getResources().getColor(R.color.greenDark);
        color2 = fragment.getResources().getColor(R.color.greenDark2);
        containerStats = (LinearLayout) pageView.findViewById(R.id.statistics_of_game_container);

        mSpinner = (Spinner) pageView.findViewById(R.id.spinner1);
        ballContainer = (BallsLayout) pageView.findViewById(R.id.ballsContainer);
        blockAllTouches = pageView.findViewById(R.id.block_all_touches_layout);
        scroll = (ScrollView) pageView.findViewById(R.id.scroll_generate);
        fragment.logMsg("onConfigureForPageState");
        /* stored prefference Spinner */
        SharedPreferences spinnerSharedPreferences =
                fragment.getActivityOnScreen().getSharedPreferences("SpinnerPrefs", Context.MODE_PRIVATE);
        int spinnerSavedPosition = spinnerSharedPreferences.getInt("Position", Constants.DEFAULT_POSITION);
        spinnerPosition = UtilityFn.getIdFromList(MainApplication.getUserGamesSets(),
                spinnerSavedPosition);
        SharedPreferences bsp =
                MainApplication.getAppContext().getSharedPreferences("Pref", Context.MODE_PRIVATE);
        // Read here for the reward decision at the end of this method. updateGameOptions reads the
        // same keys again for the editors.
        excludedNumbersSaved = bsp.getString("Excluse", "");
        favoriteNumbersSaved = bsp.getString("Numere", "");
        setSpinner(mSpinner, MainApplication.getUserGamesSets());
        // Setting the restored index also makes spinnerPosition equal to the selection. The
        // spinner callback then restores the latest stored drawing instead of generating a new
        // one.
        mSpinner.setSelection(spinnerPosition);
        // Opens the edit page for the selected game. An out-of-range selection, for example -1
        // with nothing selected, falls back to the last game. An empty list opens the edit page
        // without a game in the fragment state.
        pageView.findViewById(R.id.imgVadd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainApplication.getUserGamesSets().size() > 0) {
                    int selectedSpinnerItem = mSpinner.getSelectedItemPosition();
                    if (selectedSpinnerItem >= MainApplication.getUserGamesSets().size() || selectedSpinnerItem < 0) {
                        selectedSpinnerItem = MainApplication.getUserGamesSets().size() - 1;
                    }
                    fragment.putState("GAME_SET_TO_EDIT", MainApplication.getUserGamesSets().get(
                            selectedSpinnerItem));
                    fragment.configurePage(editState, MyFragment.ShiftStyle.SHIFT_LEFT);
                } else {
                    Logs.logServer("gameSettings is empty");
                    fragment.configurePage(editState, MyFragment.ShiftStyle.SHIFT_LEFT);
                }
            }
        });
        if (blockAllTouches != null) {
            blockAllTouches.setVisibility(View.GONE);
        }
        // Tab to reopen, falling back to the statistics tab on first use.
        selectedTab = PrefUtils.loadFromPrefsInt(TAB_SELECTED, GAME_STATS);
        for (int i = 0; i < tabsIds.length; i++) {
            View tab = pageView.findViewById(tabsIds[i]);
            if (tab != null) {
                tab.setOnClickListener(setClickListener(i));
            }
        }
        // Debug builds only: long presses on the buy and favorite tabs add developer actions.
        if (MainApplication.isDebug()) {
            pageView.findViewById(R.id.imgBuy).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    UtilityFn.logMsg("create crash.");
                    String ttt = null;
                    ttt.toCharArray();
                    try {
                        int i = 1 / 0;
                        Logs.logMsg("test crash" + i);
                        ttt.toCharArray();
                    } catch (Exception e) {
                        Logs.logException(e);
                        e.printStackTrace();
                    }
                    return true;
                }
            });
            // Writes the selected game's whole result history to a text file in app storage, then
            // moves it to the public Downloads folder. The file name replaces " - ", spaces and
            // "/" with "_", so a game named "Pick 6/49" becomes "Pick_6_49.txt".
            pageView.findViewById(R.id.imgFav).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    UtilityFn.logMsg("long press on fav. create test notification.");
                    File downloadPath = Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS);
                    File folderName = MainApplication.getAppContext().getFilesDir();
                    String fileName = selectedGameSettings.getGameName().replace(" - ", "_")
                            .replace(" ", "_").replace("/", "_") + ".txt";
                    FileUtil.writeToFile(fileName, TextUtil.getStringFromArray(DbOpenHelper.getGamesResultsFromDB(
                            selectedGameSettings.getGameId(), null, false, 0)), MainApplication.getAppContext(), 2);
                    UtilityFn.logMsg("wr to file data:" + fileName);
                    if (folderName.exists()) {
                        UtilityFn.logMsg("folderName:" + folderName);
                        for (File file : folderName.listFiles()) {
                            if (!file.getName().contains(".dex")) {
                                UtilityFn.logMsg("fileName:" + file.getName() + " \tsize:" + file.length());
                            }
                        }
                    }
                    FileUtil.moveFile(folderName.getPath() + "/", fileName, downloadPath.getPath() + "/");
                    Toast.makeText(fragment.getActivityOnScreen(), "Data saved to file:" + fileName,
                            Toast.LENGTH_SHORT).show();
                    return true;
                }
            });
        }
        // Must run before any tab click or spinner callback. It builds the options panel and
        // assigns textJackpot and the edit fields that those callbacks use.
        updateGameOptions();
        // Replays the saved tab only if a game is already loaded. Otherwise displayBalls re-clicks
        // it once the spinner callback has drawn the balls.
        if (selectedGameSettings != null) {
            View view = pageView.findViewById(tabsIds[selectedTab]);
            if (view == null) {
                view = pageView.findViewById(tabsIds[selectedTab]);
            }
            if (view != null) {
                view.performClick();
            }
        }
        // Prepares at most one reward offer. If a reward video is already loaded, the magic reward
        // banner is shown. If there is no unlimited or free-try wand and no wand uses are left,
        // the magic reward video is preloaded. If the favorite/excluded limit is below 99 and the
        // current allowance is used up, the fav/excl video is preloaded instead. For example, with
        // an allowance of 10, six favorites plus four exclusions reach it.
        if (fragment.getRewardVideoAd() != null && fragment.getRewardVideoAd().isLoaded()) {
            FeaturesUtil.setRewardsBannerMagic(fragment, (LinearLayout) fragment.getView().findViewById(
                    R.id.offers_container));
        } else if (!BuyUtil.isMagicUnlimited()
                && !BuyUtil.isMagicFreeTry()
                && BuyUtil.getMagicCurrentValue() <= 0) {
            FeaturesUtil.loadRewardedVideoAd(fragment, fragment.getString(R.string.ad_reward_magic));
        } else if (BuyUtil.getSizeFavExcl() < 99
                && BuyUtil.getFavExcCurrentValue() <= UtilityFn.createArray(excludedNumbersSaved).size()
                + UtilityFn.createArray(favoriteNumbersSaved).size()) {
            FeaturesUtil.loadRewardedVideoAd(fragment, fragment.getString(R.string.ad_reward_fav_excl));
        } else {
            Logs.logMsg("REWORDS NOT AVAILABLE!");
        }
    }

    /**
     * Each listener captures its tab index, so one method serves all six tab views.
     */
    private View.OnClickListener setClickListener(final int n) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectView(n);
                Logs.pushClickedEvents("MAIN_V", "Click", "Main_tab_" + n, locale.toString()
                        + "_" + MainApplication.getDeviceId_2());
            }
        };
    }

    /**
     * Handles all tab actions. With no game loaded it only asks the fragment to refresh and
     * returns. Content tabs (exclusions, statistics, buy) are exclusive and are remembered in
     * preferences. The favorite and refresh tabs act on the current drawing and leave the selected
     * tab unchanged.
     */
    private void setSelectView(final int index) {
        Resources res = fragment.getActivityOnScreen().getResources();
        if (selectedGameSettings == null) {
            fragment.refreshCurrentState();
            return;
        }
        Drawable tabBackground = res.getDrawable(R.color.edit_text_background);
        Drawable selectedTabBackground = res.getDrawable(R.color.background);
        View imgGameFavorite = pageView.findViewById(R.id.imgGameFavorite);
        View imgBuy = pageView.findViewById(R.id.imgBuy);
        View imgstats = pageView.findViewById(R.id.imgGameStats);
        // The favorite and refresh tabs are not content tabs, so they leave the highlighted
        // content tab as it is.
        if (index != GAME_REFRESH && index != GAME_FAV) {
            if (imgGameFavorite != null) {
                imgGameFavorite.setBackground(tabBackground);
            }
            if (imgstats != null) {
                imgstats.setBackground(tabBackground);
            }
            if (imgBuy != null) {
                imgBuy.setBackground(tabBackground);
            }
        }
        // Opens the manual ball picker with the current game and a save flag. There is no return
        // here, so the lazy history load below still runs for this index.
        if (index == GAME_MANUAL) {
            fragment.putState("GAME_SELECTEd", selectedGameSettings);
            fragment.putState("SAVE_GAME", true);
            fragment.configurePage(HomeFragment.PageState.BALL_PICKER, MyFragment.ShiftStyle.SHIFT_LEFT);
        }
        // Gives the favorite and buy tabs a drawing to act on by taking the newest stored history
        // row for this game.
        if (lottoDrawingGlobal == null && selectedGameSettings != null) {
            ArrayList<GamesResultsNY> gamesHistory = DbOpenHelper.getGamesHistoryFromDB(selectedGameSettings.getGameId(),
                    System.currentTimeMillis(), 1, false);
            if (gamesHistory != null && gamesHistory.size() > 0) {
                lottoDrawingGlobal = new LottoDrawing(gamesHistory.get(0));
            }
        }
        View layoutheader = pageView.findViewById(R.id.optionContainer);
        View layoutHistory = pageView.findViewById(R.id.statistics_of_game_container);
        // Shows the favorite/excluded editors and hides the statistics panel.
        if (index == GAME_EXCL_FAV) {
            selectedTab = index;
            PrefUtils.saveToPrefsInt(TAB_SELECTED, selectedTab);
            if (imgGameFavorite != null) {
                imgGameFavorite.setBackground(selectedTabBackground);
            }
            if (layoutheader != null) {
                layoutheader.setVisibility(View.VISIBLE);
            }
            if (layoutHistory != null) {
                layoutHistory.setVisibility(View.GONE);
            }
        } else if (index == GAME_STATS) {
            selectedTab = index;
            PrefUtils.saveToPrefsInt(TAB_SELECTED, selectedTab);
            View statsTab = pageView.findViewById(R.id.imgGameStats);
            if (statsTab != null) {
                statsTab.setBackground(selectedTabBackground);
            }
            // The row count is recounted on each visit, since the wand, a refresh or an
            // official-results update may have added rows.
            maxStatsVal = DbOpenHelper.getCountRow(selectedGameSettings.getDbTableNameStats(),
                    " WHERE (settings_id == " + selectedGameSettings.getGameId() + ")");
            if (layoutHistory != null) {
                layoutHistory.setVisibility(View.VISIBLE);
            }
            if (layoutheader != null) {
                layoutheader.setVisibility(View.GONE);
            }
            updateView(containerStats, lottoDrawingGlobal, currentStatsSelected);
        } else if (index == GAME_FAV) {
            if (lottoDrawingGlobal != null) {
                ImageView favImg = ((ImageView) pageView.findViewById(R.id.imgFav));
                if (!lottoDrawingGlobal.isFavorite()) {
                    if (favImg != null)
                        favImg.setImageResource(R.drawable.ic_favorite_selected);
                    saveToFav(lottoDrawingGlobal, true);
                    lottoDrawingGlobal.setIsFavorite(true);
                } else {
                    saveToFav(lottoDrawingGlobal, false);
                    if (favImg != null)
                        favImg.setImageResource(R.drawable.ic_fav_enabled);
                    lottoDrawingGlobal.setIsFavorite(false);
                }
            }
        } else if (index == GAME_BUY) {
            selectedTab = index;
            PrefUtils.saveToPrefsInt(TAB_SELECTED, selectedTab);
            if (imgBuy != null) {
                imgBuy.setBackground(selectedTabBackground);
            }
            if (layoutHistory != null) {
                layoutHistory.setVisibility(View.VISIBLE);
            }
            if (layoutheader != null) {
                layoutheader.setVisibility(View.GONE);
            }
            if (lottoDrawingGlobal == null) {
                fragment.refreshCurrentState();
                return;
            }
            showPlayedGameOptions(pageView, lottoDrawingGlobal);
        } else if (index == GAME_REFRESH) {
            // A new drawing, stored in history by getNumbers. displayBalls also clicks the saved
            // tab again 50 ms later. Reloaded first: the range bars store their limits straight to
            // the database.
            selectedGameSettings = DbOpenHelper.getGameSettingsFromDB(selectedGameSettings.getGameId());
            lottoDrawingGlobal = getNumbers(selectedGameSettings);
            displayBalls(lottoDrawingGlobal, ANIMATE);
            maxStatsVal = DbOpenHelper.getCountRow(selectedGameSettings.getDbTableNameStats(),
                    " WHERE (settings_id == " + selectedGameSettings.getGameId() + ")");
            // The new drawing is shown right away on the statistics tab. The other content tabs
            // are rebuilt by the delayed re-click from displayBalls.
            if (selectedTab == GAME_STATS) {
                updateView(containerStats, lottoDrawingGlobal, currentStatsSelected);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.activity_main, menu);
    }

    /**
     * Buy dialogs store the product id string for the premium page and open it from the bottom.
     * Reward dialogs clear the stored REWARD_ID and show the video only if it has finished
     * loading.
     */
    @Override
    public void positiveActionDialogClick(int dialogId, String... objects) {
        if (dialogId == DIALOG_MAGIC_WAND_BUY) {
            fragment.putState("dkfj_sdfh_dfghsk", getString(R.string.sku_magic_unl));
            Logs.pushClickedEvents("MAIN_V", "FEATURE", "Click_DLG_DIALOG", "POS_DLG_MAGIC_WAND_BUY");
            fragment.configurePage(premiumBuyState, MyFragment.ShiftStyle.SHIFT_FROM_BOTTOM);
        } else if (dialogId == DIALOG_MAGIC_WAND_REWARDS) {
            if (fragment.getRewardVideoAd().isLoaded()) {
                Logs.pushClickedEvents("MAIN_V", "FEATURE", "Click_DLG_DIALOG", "POS_DLG_MAGIC_WAND_REWARDS");
                PrefUtils.saveToPrefs("REWARD_ID", "");
                fragment.getRewardVideoAd().show();
                Logs.logMsg("!!!!!!!!!!!! REWARD VIDEO  MAGIC WAND is LOADED ****");
            } else {
                Logs.logMsg("***********  REWARD VIDEO MAGIC WAND is NOT LOADED ****");
            }
        } else if (dialogId == DIALOG_FAV_EXCL_REWARDS) {
            if (fragment.getRewardVideoAd().isLoaded()) {
                Logs.pushClickedEvents("MAIN_V", "FEATURE", "Click_DIALOG", "POS_DLG_FAV_EXCL_REWARD");
                PrefUtils.saveToPrefs("REWARD_ID", "");
                fragment.getRewardVideoAd().show();
                Logs.logMsg("!!!!!!!!!!!! REWARD VIDEO FAV_EXCL is LOADED ****");
            } else {
                Logs.logMsg("***********  REWARD VIDEO FAV_EXCL is NOT LOADED ****");
            }
        } else if (dialogId == DIALOG_FAV_EXCL_BUY) {
            fragment.putState("dkfj_sdfh_dfghsk", getString(R.string.sku_fav_unl));
            Logs.pushClickedEvents("MAIN_V", "FEATURE", "Click_DIALOG", "POS_DIALOG_FAV_EXCL_BUY");
            fragment.configurePage(premiumBuyState, MyFragment.ShiftStyle.SHIFT_FROM_BOTTOM);
        } else if (dialogId == DIALOG_STATS_BUY) {
            fragment.putState("dkfj_sdfh_dfghsk", getString(R.string.sku_stats_unl));
            Logs.pushClickedEvents("MAIN_V", "FEATURE", "Click_DIALOG", "POS_DIALOG_STATS_BUY");
            fragment.configurePage(premiumBuyState, MyFragment.ShiftStyle.SHIFT_FROM_BOTTOM);
        }
    }

    /**
     * Declining a buy offer preloads the matching reward video and chains a second dialog that
     * offers it for free. Declining a reward dialog or the stats buy dialog is only logged.
     */
    @Override
    public void negativeActionDialogClick(int dialogId, String... objects) {
        if (dialogId == DIALOG_MAGIC_WAND_BUY) {
            FeaturesUtil.loadRewardedVideoAd(fragment, fragment
                    .getString(R.string.ad_reward_magic));
            DialogUtil.showDialog(fragment, DIALOG_MAGIC_WAND_REWARDS,
                    getString(R.string.free_reward), getString(R.string.free_reward_msg_wand),
                    R.string.reward_watch, R.string.cancel);
            Logs.pushClickedEvents("MAIN_V", "REWARDS", "MAGIC_WAND_DIALOG", "NG_DIALOG_MAGIC_WAND");
        } else if (dialogId == DIALOG_FAV_EXCL_BUY) {
            FeaturesUtil.loadRewardedVideoAd(fragment, fragment.getString(R.string.ad_reward_fav_excl));
            DialogUtil.showDialog(fragment, DIALOG_FAV_EXCL_REWARDS, getString(R.string.free_reward),
                    getString(R.string.free_reward_msg_fav), R.string.reward_watch, R.string.cancel);
            Logs.pushClickedEvents("MAIN_V", "REWARDS", "FAV_EXC_DIALOG", "NG_DIALOG_FAV_EXCL_BUY");
        } else if (dialogId == DIALOG_MAGIC_WAND_REWARDS) {
            Logs.pushClickedEvents("MAIN_V", "FEATURE", "Cancel_DIALOG", "NG_DIALOG_MAGIC_WAND_REWARDS");
        } else if (dialogId == DIALOG_FAV_EXCL_REWARDS) {
            Logs.pushClickedEvents("MAIN_V", "FEATURE", "Cancel_DIALOG", "NG_DIALOG_FAV_EXCL_REWARDS");
        } else if (dialogId == DIALOG_STATS_BUY) {
            Logs.pushClickedEvents("MAIN_V", "FEATURE", "Cancel_DIALOG", "NG_DIALOG_STATS_BUY");
        }
    }

    /**
     * The generate item runs the statistics wand, and the share item sends the current drawing as
     * text. The wand has three paths: free trial, unlimited purchase, or a counted balance that
     * each use decrements.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null && item.getItemId() == R.id.generate_id) {
            if (MainApplication.isDebug()) {
                fragment.askRateGive20Magic();
            }
            // Free trial: the wand runs and a toast shows the time left until PROMO_END_TIME.
            if (BuyUtil.isMagicFreeTry()) {
                createMagic();
                try {
                    Logs.pushClickedEvents("MAIN_V", "PROMO", "MAGIC_WAND", selectedGameSettings.getKeyEvent() + "_" +
                            (lottoDrawingGlobal == null ? "null" : lottoDrawingGlobal.getBallsAll()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Minutes left, using integer division. For example, 150 minutes shows "2" plus
                // the hour text, and 45 shows "45" plus the minute text. Exactly 60 still shows as
                // minutes because the check is > 60.
                Long timeElapsed = (PrefUtils.loadFromPrefsLong("PROMO_END_TIME", 0L) - System.currentTimeMillis()) / (1000 * 60);
                if (timeElapsed > 0) {
                    String hour = getString(R.string.hour);
                    String minute = getString(R.string.minute);
                    String endTimeString = timeElapsed > 60 ? (timeElapsed / 60) + " " + hour : timeElapsed + " " + minute;
                    Toast.makeText(MainApplication.getAppContext(), String.format(getString(R.string.promo_duration_msg),
                            endTimeString, FeaturesUtil.getOfferName(fragment.getResources(), "MAGIC_WAND")), Toast.LENGTH_SHORT).show();
                } else {
                    Logs.logE("Magic wand promo expired");
                }
            } else if (BuyUtil.isMagicUnlimited()) {
                createMagic();
                try {
                    Logs.pushClickedEvents("MAIN_V", "Click", "magic:unlimited",
                            selectedGameSettings.getKeyEvent() + "_" + lottoDrawingGlobal.getBallsAll());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(MainApplication.getAppContext(), String.format(getString(R.string.magic_wand_toast_msg),
                                getString(R.string.unlimited)
                        ), Toast.LENGTH_SHORT).show();
            } else {
                // Counted uses: with none left, it asks once for a rating, which in debug builds
                // is asked on every press, and afterwards offers the buy dialog. Otherwise one use
                // is consumed. With 3 left, the wand runs and 2 are saved; going from 1 to 0 also
                // preloads the magic reward video.
                int magicCount = BuyUtil.getMagicCurrentValue();
                if (magicCount < 1) {
                    if ("false".equals(PrefUtils.loadFromPrefs("RATE_APP_FIVE", "false"))) {
                        fragment.askRateGive20Magic();
                    } else {
                        Logs.pushClickedEvents("MAIN_V", "FEATURE", "Show_DIALOG", "magic:" + magicCount);
                        DialogUtil.showDialog(fragment, DIALOG_MAGIC_WAND_BUY, getString(R.string.premium_feature),
                                getString(R.string.magic_wand_dialog_msg) + "\n" + getString(R.string.you_can_buy_later),
                                R.string.buy, R.string.free_reward, R.string.cancel);
                    }
                } else {
                    createMagic();
                    magicCount--;
                    if (magicCount < 1) {
                        FeaturesUtil.loadRewardedVideoAd(fragment, fragment
                                .getString(R.string.ad_reward_magic));
                    }
                    BuyUtil.saveMagicUse(magicCount);
                    Toast.makeText(MainApplication.getAppContext(), String.format(getString(R.string.magic_wand_toast_msg),
                            String.valueOf(magicCount)), Toast.LENGTH_SHORT).show();
                }
                try {
                    Logs.pushClickedEvents("MAIN_V", "Click", "magic:" + magicCount, selectedGameSettings.getKeyEvent()
                            + "_" + lottoDrawingGlobal.getBallsAll());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        } else if (item != null && item.getItemId() == R.id.share_id) {
            // The message body adds the game name and balls only when a drawing exists, then ends
            // with the app name and a store link.
            String email = getString(R.string.salut) + (lottoDrawingGlobal == null ? "" :
                    (getString(R.string.gameis) + " "
                            + lottoDrawingGlobal.getGameName() + "\n" + getString(R.string.nrloto1) + "\n" + lottoDrawingGlobal.allBallsAsString())
            ) + "\n" + getString(R.string.mesaj25) + String.format(getString(R.string.nrltmsj), getString(R.string.app_name))
                    + " \n" + "https://play.google.com/store/apps/developer?id=ExampleDev" + "\n\n";
            sendEmail(email);
            try {
                Logs.pushClickedEvents("MAIN_V", "Click", "Share", (selectedGameSettings == null ? "gameNULL" :
                        selectedGameSettings.getKeyEvent()) + "_" + lottoDrawingGlobal.getBallsAll());
            } catch (Exception e) {
                Logs.logException(e);
                e.printStackTrace();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Animates the five statistics range bars and then generates a drawing from the ranges they
     * land on. It first shows the overlay, switches to the statistics tab and bases the statistics
     * on all rows, so the bars are rebuilt from the full history before the animation starts.
     */
    private void createMagic() {
        if (blockAllTouches != null) {
            blockAllTouches.setVisibility(View.VISIBLE);
            UtilityFn.setText((TextView) blockAllTouches.findViewById(R.id.progress_bar_text), getString(R.string.calculating));
        }
        if (selectedTab != GAME_STATS) {
            setSelectView(GAME_STATS);
        }
        currentStatsSelected = maxStatsVal;
        if (selectedGameSettings == null) {
            fragment.refreshCurrentState();
            return;
        }
        updateView(containerStats, lottoDrawingGlobal, currentStatsSelected);
        final Random r = new Random();
        // The timings come from this Handler. Bar i is selected at (i+1)*100 ms. Step j of every
        // bar runs at (j+1)*150 ms, so all bars move together, and the final step at 3000 ms comes
        // after the 2850 ms step that fixes each bar's range.
        Handler handler = new Handler();
        final Boolean statsPremiumEnabled = BuyUtil.hasStatsEnabled();
        // A fresh copy from the database with all five ranges switched on. The generated drawing
        // therefore respects every range, whatever the user had selected. The copy is stored only
        // in the final step.
        GameSettings tmpGameSettings = DbOpenHelper.getGameSettingsFromDB(selectedGameSettings.getGameId());
        tmpGameSettings.setUseSum(true);
        tmpGameSettings.setUseMinBall(true);
        tmpGameSettings.setUseMaxBall(true);
        tmpGameSettings.setUseOdds(true);
        tmpGameSettings.setUseEven(true);
        int bonusBallsToGet = UtilityFn.getStringAsInt(tmpGameSettings.getBonusBallsToGet());
        for (int iSeek = 0; iSeek < seekBarIds.length; iSeek++) {
            final SeekBarHeaders viewSeekBar = (SeekBarHeaders) pageView.findViewById(seekBarIds[iSeek]);
            // Bars are marked selected one after another before their animation steps begin.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewSeekBar.setIsSelected(true, false);
                }
            }, (iSeek + 1) * 100);
            // animate each seek bar 20 times; the last step of the last bar generates the numbers
            for (int j = 0; j < 20; j++) {
                final GameSettings finalSettings = tmpGameSettings;
                final int finalId = iSeek;
                final int finalJ = j;
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Final step: saves the animated ranges, generates and stores the drawing,
                        // then writes the drawing's own values into the bar headers. Bonus balls,
                        // when present, are shown in parentheses.
                        if ((finalJ + 1) == 20 && (finalId + 1) == seekBarIds.length) {
                            DbOpenHelper.setValuesGameSettings(finalSettings, false);
                            lottoDrawingGlobal = getNumbers(finalSettings);
                            ArrayList<Integer> ballsList = UtilityFn.getAllItemsSplitted(lottoDrawingGlobal.getBalls());
                            Boolean hasBonus = (lottoDrawingGlobal.getBonusBall() != null
                                    && lottoDrawingGlobal.getBonusBall().length() > 0);
                            ArrayList<Integer> bonusList = new ArrayList<>();
                            if (hasBonus) {
                                // The bonus value may hold one number or a comma-separated list.
                                if (lottoDrawingGlobal.getBonusBall().contains(",")) {
                                    ArrayList<String> tmpBonusList = UtilityFn.createArray(lottoDrawingGlobal
                                            .getBonusBall());
                                    for (String tmp : tmpBonusList) {
                                        bonusList.add(UtilityFn.getStringAsInt(tmp.trim()));
                                    }
                                } else {
                                    bonusList.add(UtilityFn.getStringAsInt(lottoDrawingGlobal.getBonusBall()));
                                }
                            }
                            if (pageView != null && pageView.findViewById(seekBarIds[0]) != null) {
                                ((SeekBarHeaders) pageView.findViewById(seekBarIds[0])).getExternalHeader()
                                        .setText(getString(R.string.balls_avg)
                                                + ": " + UtilityFn.getAvgOfBallsStr(ballsList, null)
                                                + (hasBonus ? " (" + UtilityFn.getAvgOfBallsStr(ballsList, bonusList) + ")" : ""));
                                ((SeekBarHeaders) pageView.findViewById(seekBarIds[1])).getExternalHeader()
                                        .setText(getString(R.string.min_ball) + ": " + UtilityFn.getMinBalls(ballsList)
                                                + (hasBonus ? " (" + UtilityFn.getMinBalls(ballsList, UtilityFn.getMinBalls(bonusList)) + ")" : ""));
                                ((SeekBarHeaders) pageView.findViewById(seekBarIds[2])).getExternalHeader()
                                        .setText(getString(R.string.max_ball) + ": " + UtilityFn.getMaxBalls(ballsList)
                                                + (hasBonus ? " (" + UtilityFn.getMaxBalls(ballsList, UtilityFn.getMaxBalls(bonusList)) + ")" : ""));
                                ((SeekBarHeaders) pageView.findViewById(seekBarIds[3])).getExternalHeader()
                                        .setText(getString(R.string.odd_balls) + ": " + UtilityFn.getOddBalls(ballsList)
                                                + (hasBonus ? " (" + UtilityFn.getOddBalls(ballsList, UtilityFn.getOddBalls(bonusList)) + ")" : ""));
                                ((SeekBarHeaders) pageView.findViewById(seekBarIds[4])).getExternalHeader()
                                        .setText(getString(R.string.even_balls) + ": " + UtilityFn.getEvenBalls(ballsList)
                                                + (hasBonus ? " (" + UtilityFn.getEvenBalls(ballsList, UtilityFn.getEvenBalls(bonusList)) + ")" : ""));
                                // resetSelection is false so the tab is not re-clicked. A re-click
                                // would rebuild the statistics view and drop the bars and headers
                                // just set.
                                displayBalls(lottoDrawingGlobal, true, false);
                            }
                        } else {
                            try {
                                SeekBarHeaders seekBar = (SeekBarHeaders) pageView.findViewById(seekBarIds[finalId]);
                                if (seekBar != null) {
                                    // Steps up to 12 move the bar with a value from 80.00 to 99.98
                                    // (8000..9998 divided by 100). Later steps stay within 89.00
                                    // to 94.98 (8900..9498 divided by 100).
                                    int zoomLevel = (finalJ > 12) ? (r.nextInt(599) - 300 + 9200) : (r.nextInt(1999) + 8000);
                                    MinMaxAvg minMaxAvg = seekBar.adjustSeekBars(zoomLevel / 100.0F);
                                    // On step 18 of each bar the value is fixed at 94.00 to 95.98
                                    // (9400..9598 divided by 100), and the resulting range is
                                    // copied into tmpGameSettings for the final generation.
                                    if (finalJ + 2 == 20) {
                                        minMaxAvg = ((SeekBarHeaders) pageView.findViewById(seekBarIds[finalId]))
                                                .adjustSeekBars((r.nextInt(199) - 100 + 9500) / 100.0F);
                                        setSettingsDataFromSeekId(finalSettings, seekBarIds[finalId], minMaxAvg);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };
                handler.postDelayed(myRunnable, (j + 1) * 150);
            }
        }
        // Runs right after the steps are scheduled, before any animation; it stores the current
        // settings with the true flag when statistics are premium.
        if (statsPremiumEnabled) {
            DbOpenHelper.setValuesGameSettings(selectedGameSettings, true);
        }
        String country = PrefUtils.loadFromPrefs("COUNTRY_USER", "");
        String timeUsed = TimeUtil.getTimeFromMilsec(System.currentTimeMillis() -
                PrefUtils.loadFromPrefsLong("installTime", System.currentTimeMillis()));
        Logs.pushClickedEvents("MAIN_V", "MAGIC", (selectedGameSettings == null
                ? "gameNULL" : selectedGameSettings.getExtraData()) + country.replaceAll(" ", ""),
                timeUsed + lottoDrawingGlobal.getBallsAll());
    }

    /**
     * Sends the text through a chooser for ACTION_SEND. The last argument is a string resource
     * passed to startActivityForEmail.
     */
    private void sendEmail(String text) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.play_game));
        emailIntent.putExtra(Intent.EXTRA_TEXT, text);
        UtilityFn.startActivityForEmail(fragment.getActivityOnScreen(),
                Intent.createChooser(emailIntent, getString(R.string.msgSendTxt)), R.string.mesaj10);
    }

    /**
     * Every selection, including the one made by setSelection during configure, goes to
     * myOnItemSelectedListener.
     */
    public void setSpinner(Spinner spinner, ArrayList<GameSettings> gamesListFull) {
        GameSpinnerListAdapter adapter = new GameSpinnerListAdapter(fragment.getActivityOnScreen(), gamesListFull, true);
        adapter.setDropDownViewResource(R.layout.simple_spinner_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new myOnItemSelectedListener(fragment.getActivityOnScreen(), adapter));
    }

    /**
     * Inner listener that loads the chosen game and rebuilds the whole page from it. It updates
     * MainView's fields directly.
     */
    public class myOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        Activity mLocalContext;
        ArrayAdapter<GameSettings> mLocalAdapter;

        public myOnItemSelectedListener(Activity context, ArrayAdapter<GameSettings> adapter) {
            mLocalContext = context;
            mLocalAdapter = adapter;
        }

        /**
         * Steps: load the settings and count the statistics rows. If there are none, get some,
         * either by fetching official results or by generating 1000 drawings. Then update the
         * jackpot line, restore or generate the drawing, rebuild the statistics panel, save the
         * game id and show an interstitial ad.
         */
        public void onItemSelected(AdapterView<?> parent, View spinnerSelectedItem, final int spinnerPosition,
                                   long id) {
            GameSettings gameSet = (GameSettings) parent.getItemAtPosition(spinnerPosition);
            selectedGameSettings = DbOpenHelper.getGameSettingsFromDB(gameSet.getGameId());
            Logs.pushClickedEvents("MAIN_V", "Select", "GameChangeMain", selectedGameSettings.getKeyEvent());
            maxStatsVal = DbOpenHelper.getCountRow(selectedGameSettings.getDbTableNameStats(),
                    " WHERE (settings_id== " + selectedGameSettings.getGameId() + ")");
            // A stored size below 1 means "use all rows", so it falls back to the full count.
            currentStatsSelected = selectedGameSettings.getStats_size();
            if (currentStatsSelected < 1) {
                currentStatsSelected = maxStatsVal;
            }
            if (currentStatsSelected < 1) {
                // Official games with a web address are fetched in the background. The callback
                // recounts "officialResults" for whichever game is selected when it arrives and
                // rebuilds the panel. Other games get 1000 generated drawings in "appDrawings"
                // right away.
                if (selectedGameSettings.isOfficialGame() && selectedGameSettings.hasWebAddress()) {
                    ResultsThreadUtil.updateGame(selectedGameSettings, false, new Listeners.OnDataReceived() {
                        @Override
                        public void onInfoUpdated(ResponseOrError<?> response) {
                            if (selectedGameSettings != null) {
                                currentStatsSelected = DbOpenHelper.getCountRow("officialResults",
                                        " WHERE (settings_id = " + selectedGameSettings.getGameId() + ")");
                                updateView(containerStats, lottoDrawingGlobal, currentStatsSelected);
                            } else {
                                Logs.logE("selectedGameSettings is null");
                            }
                        }
                    });
                } else {
                    LotoUtil.generateGamesForStats(selectedGameSettings, 1000);
                    maxStatsVal = DbOpenHelper.getCountRow("appDrawings",
                            " WHERE (settings_id = " + selectedGameSettings.getGameId() + ")");
                    currentStatsSelected = maxStatsVal;
                    if (lottoDrawingGlobal == null) {
                        lottoDrawingGlobal = getNumbers(selectedGameSettings);
                    }
                }
            }
            // The jackpot line is shown only for official games that have a jackpot. The date
            // difference is only logged.
            if (selectedGameSettings.isOfficialGame() && selectedGameSettings.hasJackpot()) {
                textJackpot.setVisibility(View.VISIBLE);
                String msg = String.format(textJackpot.getResources().getString(R.string.jackpot_is),
                        selectedGameSettings.getJackPot());
                textJackpot.setText(msg);
                Logs.logMsg("jackpot time left in sec:" + (System.currentTimeMillis()
                        - selectedGameSettings.getJackPotDateLong()) / 1000);
            } else {
                textJackpot.setVisibility(View.GONE);
                long jackpotVal = selectedGameSettings.getJackPotDateLong() != null ? selectedGameSettings
                        .getJackPotDateLong() : 0;
                Logs.logMsg("jackpot time passed with sec:" + (System.currentTimeMillis() - jackpotVal) / 1000);
            }
            // A second guard that recounts the game's own statistics table after generating, so a
            // non-official game never keeps a zero-row panel.
            if (!selectedGameSettings.isOfficialGame() && maxStatsVal < 1) {
                LotoUtil.generateGamesForStats(selectedGameSettings, 1000);
                maxStatsVal = DbOpenHelper.getCountRow(selectedGameSettings.getDbTableNameStats(),
                        " WHERE (settings_id== " + selectedGameSettings.getGameId() + ")");
                currentStatsSelected = maxStatsVal;
            }
            // The same index as last time, which is the case for the first selection after
            // configure, restores the newest stored drawing and its favorite icon without
            // animation. A new index always generates a fresh drawing.
            if (MainView.this.spinnerPosition == spinnerPosition) {
                ArrayList<GamesResultsNY> gamesHistory = DbOpenHelper.getGamesHistoryFromDB(selectedGameSettings.getGameId(),
                        System.currentTimeMillis(), 1, false);
                if (gamesHistory != null && gamesHistory.size() > 0) {
                    lottoDrawingGlobal = new LottoDrawing(gamesHistory.get(0));
                    if (lottoDrawingGlobal.isFavorite()) {
                        ((ImageView) pageView.findViewById(R.id.imgFav)).setImageResource(R.drawable.ic_favorite_selected);
                    } else {
                        ((ImageView) pageView.findViewById(R.id.imgFav)).setImageResource(R.drawable.ic_fav_enabled);
                    }
                    displayBalls(lottoDrawingGlobal, DONT_ANIMATE);
                } else {
                    lottoDrawingGlobal = getNumbers(selectedGameSettings);
                    displayBalls(lottoDrawingGlobal, ANIMATE);
                }
            } else {
                lottoDrawingGlobal = getNumbers(selectedGameSettings);
                displayBalls(lottoDrawingGlobal, ANIMATE);
            }
            MainView.this.spinnerPosition = spinnerPosition;
            updateView(containerStats, lottoDrawingGlobal, currentStatsSelected);
            /* set prefference */
            SharedPreferences spinnerSharedPreferences = UtilityFn.getFilePreferences("SpinnerPrefs");
            SharedPreferences.Editor editor = spinnerSharedPreferences.edit();
            editor.putInt("Position", selectedGameSettings.getGameId());
            editor.commit();
            /* END prefference */
            AdsUtil.showInterstitial(fragment.getActivityOnScreen().getInterstitial(),
                    "Main");
        }

        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    /**
     * Rebuilds the favorite and exclusion editors from scratch inside optionContainer. Both halves
     * inflate the same inner layout ids, so each view is looked up through its own container. The
     * saved lists and checkbox states are read back from the "Pref" preferences.
     */
    private void updateGameOptions() {
        LinearLayout optionContainer = (LinearLayout) pageView.findViewById(R.id.optionContainer);
        optionContainer.removeAllViews();
        LayoutInflater inflater = fragment.getActivityOnScreen().getLayoutInflater();
        inflater.inflate(R.layout.game_options_layout, optionContainer);
        favContainer = (LinearLayout) pageView.findViewById(R.id.fav_container);
        excContainer = (LinearLayout) pageView.findViewById(R.id.exc_container);

        textedfav = (EditText) favContainer.findViewById(R.id.fav_exc_edit);
        textEditExclude = (EditText) excContainer.findViewById(R.id.fav_exc_edit);
        textFavUsed = (TextView) pageView.findViewById(R.id.tv_fav_exc_used);
        textJackpot = (TextView) pageView.findViewById(R.id.jackpot);
        bfav = (CheckBox) favContainer.findViewById(R.id.checkBox_apply);
        bexc = (CheckBox) excContainer.findViewById(R.id.checkBox_apply);
        excAddRemove = (ImageView) excContainer.findViewById(R.id.button_add_remove_ball);
        favAddRemove = (ImageView) favContainer.findViewById(R.id.button_add_remove_ball);
        int myTxtDrkColor = fragment.getResources().getColor(R.color.myTxtDrkColor);

        // A multiply color with zero RGB discards the icon's own color. The added color then
        // paints the icon solid myTxtDrkColor while keeping its alpha.
        LightingColorFilter colourFilter = new LightingColorFilter(0xFF000000, myTxtDrkColor);
        favAddRemove.setColorFilter(colourFilter);
        excAddRemove.setColorFilter(colourFilter);

        SharedPreferences bsp = MainApplication.getAppContext().getSharedPreferences("Pref", Context.MODE_PRIVATE);
        // Missing values default to "1", so both lists start enabled.
        stbfav = bsp.getString("Bfav", "1");
        stbexc = bsp.getString("Bexc", "1");
        TextView excTitle = (TextView) excContainer.findViewById(R.id.tv_fav_exc);
        excTitle.setText(R.string.exclusion);
        favoriteNumbersSaved = bsp.getString("Numere", "");
        excludedNumbersSaved = bsp.getString("Excluse", "");
        // Runs before the change listeners are attached, so restoring the checkboxes does not
        // write the preferences back.
        setCheck();
        bfav.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                writeInstanceState();
            }
        });
        bexc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                writeInstanceState();
            }
        });
        // Each add/remove button carries its current list as a tag. Both text watchers are given
        // both buttons.
        favAddRemove.setTag(favoriteNumbersSaved);
        excAddRemove.setTag(excludedNumbersSaved);
        favBallContainer = (BallsLayout) favContainer.findViewById(R.id.fav_exc_ball_container);
        excBallContainer = (BallsLayout) excContainer.findViewById(R.id.fav_exc_ball_container);
        LottoDrawing gameFav = new LottoDrawing();
        gameFav.setBalls(favoriteNumbersSaved);
        favBallContainer.ballsList(fragment.getActivityOnScreen(), gameFav, updateFavBallInterface);
        LottoDrawing gameExl = new LottoDrawing();
        gameExl.setBalls(excludedNumbersSaved);
        // Shared counter across both lists. For example, "3,7,12" favorites and "5" excluded give
        // 4 used out of the allowance.
        int currentFavExclCount = UtilityFn.createArray(excludedNumbersSaved).size()
                + UtilityFn.createArray(favoriteNumbersSaved).size();
        textFavUsed.setText(String.format(getString(R.string.fav_used), currentFavExclCount,
                BuyUtil.getSizeFavExcl()));
        excBallContainer.ballsList(fragment.getActivityOnScreen(), gameExl, updateExcludeBallInterface);
        textedfav.addTextChangedListener(UtilityFn.ballEditTextWatcher(favAddRemove, excAddRemove));
        textEditExclude.addTextChangedListener(UtilityFn.ballEditTextWatcher(excAddRemove, favAddRemove));
        // On focus, scrolls the favorites field up past the spinner row and the headers so it sits
        // below the keyboard's edge. Losing focus closes the keyboard.
        textedfav.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                UtilityFn.logMsg("view Fav EditText:" + hasFocus);
                if (hasFocus) {
                    View spinnerContainer = pageView.findViewById(R.id.linearLayout6);
                    LinearLayout headersContainer = (LinearLayout) pageView.findViewById(R.id.headersContainer);
                    if (spinnerContainer != null) {
                        UtilityFn.logMsg("spinnerContainer:" + spinnerContainer.getHeight()
                                + "\nheadersContainer:" + headersContainer.getHeight()
                                + "\ntextedfavH:" + textedfav.getHeight());
                        scroll.smoothScrollTo(0, (spinnerContainer.getHeight() + headersContainer.getHeight()));
                    }
                } else {
                    MyActivity.closeKeyboard(textedfav);
                }
            }
        });
        // The exclusion field sits at the bottom of the scroll view, so focusing it scrolls to the
        // end.
        textEditExclude.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                UtilityFn.logMsg("view Fav EditText:" + hasFocus);
                if (hasFocus) {
                    scroll.smoothScrollTo(0, scroll.getBottom());
                } else {
                    MyActivity.closeKeyboard(textEditExclude);
                }
            }
        });
        // Moves initial focus to the ball container so neither edit field starts focused.
        favBallContainer.setFocusableInTouchMode(true);
        favBallContainer.requestFocus();
        // Add and remove share one button. addToFavNumbers decides by whether the typed number is
        // already listed, and the lists and checkboxes are then saved together.
        favAddRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToFavNumbers();
                writeInstanceState();
            }
        });
        excAddRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToExlNumbers();
                writeInstanceState();
            }
        });
        favContainer.findViewById(R.id.button_remove_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delAllFavNumbers();
            }
        });
        excContainer.findViewById(R.id.button_remove_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delAllExlNumbers();
            }
        });
    }

    /**
     * Rebuilds the statistics panel. The header link picks how many rows the statistics use, and
     * one range bar row is added per statistic for the given drawing. currentVal is clamped to the
     * row count; for example, 800 requested with 500 rows gives 500, and null also gives 500.
     */
    private void updateView(final LinearLayout container, final LottoDrawing gameDetails,
                            Integer currentVal) {
        UtilityFn.logMsg("view updated");
        container.removeAllViews();
        LayoutInflater inflater = fragment.getActivityOnScreen().getLayoutInflater();
        // With attachToRoot true, inflate returns the container itself, so vf lookups search the
        // whole panel.
        View   vf  = inflater.inflate(R.layout.select_stats, container, true);
        vf.findViewById(R.id.use_container).setVisibility(View.GONE);
        final TextView basedOnText = ((TextView) vf.findViewById(R.id.based_on_test));
        if (selectedGameSettings == null) {
            fragment.refreshCurrentState();
            return;
        }
        Integer maxRows = DbOpenHelper.getCountRow(selectedGameSettings.getDbTableNameStats(),
                " WHERE (settings_id = " + selectedGameSettings.getGameId() + ")");
        Logs.logMsg("currentVal:" + currentVal + " maxVal:" + maxRows);
        if (currentVal == null || currentVal > maxRows) {
            currentVal = maxRows;
        }
        // When the user picks a new row count in the header link, it is stored as the game's
        // stats_size on a freshly loaded settings row and the panel is rebuilt with it.
        Utilities.handleSpanClickable(basedOnText, currentVal, maxRows, new BallsDrawUtil.EditDraw() {

            @Override
            public void updateDraw(int index, String calculatedData) {
                currentStatsSelected = index;
                // Reloaded first: the range bars store their limits straight to the database.
                selectedGameSettings = DbOpenHelper.getGameSettingsFromDB(selectedGameSettings.getGameId());
                selectedGameSettings.setStats_size(currentStatsSelected);
                DbOpenHelper.setValuesGameSettings(selectedGameSettings, false);
                updateView(container, gameDetails, currentStatsSelected);
            }
        });
        // Without a drawing only the header link is shown.
        if (gameDetails == null) {
            return;
        }
        String lastGameDraw = gameDetails.getBalls();
        Boolean hasBonus = (gameDetails.getBonusBall() != null && gameDetails.getBonusBall().length() > 0);
        ArrayList<Integer> bonusList = UtilityFn.getAllItemsSplitted(gameDetails.getBonusBall());
        ArrayList<Integer> ballsList = UtilityFn.getAllItemsSplitted(lastGameDraw);
        // A premium user with no statistic switched on gets all five switched on and saved before
        // the settings are reloaded.
        if (!selectedGameSettings.isAnyUseSelected() && BuyUtil.hasStatsEnabled()) {
            selectedGameSettings.setUseSum(true);
            selectedGameSettings.setUseMinBall(true);
            selectedGameSettings.setUseMaxBall(true);
            selectedGameSettings.setUseOdds(true);
            selectedGameSettings.setUseEven(true);
            DbOpenHelper.setValuesGameSettings(selectedGameSettings, true);
        }
        selectedGameSettings = DbOpenHelper.getGameSettingsFromDB(selectedGameSettings.getGameId());
        Resources res = container.getResources();
        /*avg*/
        container.addView(getStatsInView(container, res.getString(R.string.balls_avg) + ": "
                        + UtilityFn.getAvgOfBallsStr(ballsList, null)
                        + (hasBonus ? " (" + UtilityFn.getAvgOfBallsStr(ballsList, bonusList)
                        + ")" : ""), currentVal, "sum_of_balls"));
        /*min*/
        container.addView(getStatsInView(container, res.getString(R.string.min_ball) + ": " + UtilityFn.getMinBalls(
                ballsList) + (hasBonus ? " (" + UtilityFn.getMinBalls(ballsList, UtilityFn.getMinBalls(bonusList))
                + ")" : ""), currentVal, "min_ball"));
        /*max*/
        container.addView(getStatsInView(container, res.getString(R.string.max_ball) + ": " + UtilityFn.getMaxBalls(
                ballsList) + (hasBonus ? " (" + UtilityFn.getMaxBalls(ballsList, UtilityFn.getMaxBalls(bonusList))
                + ")" : ""), currentVal, "max_ball"));
        /*odd*/
        container.addView(getStatsInView(container, res.getString(R.string.odd_balls) + ": " + UtilityFn.getOddBalls(
                ballsList) + (hasBonus ? " (" + UtilityFn.getOddBalls(ballsList, UtilityFn.getOddBalls(bonusList))
                + ")" : ""), currentVal, "odd_balls_count"));
        /*even*/
        container.addView(getStatsInView(container, res.getString(R.string.even_balls) + ": " + UtilityFn.getEvenBalls(
                ballsList) + (hasBonus ? " (" + UtilityFn.getEvenBalls(ballsList, UtilityFn.getEvenBalls(bonusList))
                + ")" : ""), currentVal, "even_balls_count"));
    }

    /**
     * Builds one statistics row: a header, a range bar filled from the column's values over the
     * last currentVal rows, and a button that opens the statistics page for this column and limit.
     */
    private View getStatsInView(LinearLayout parent, final String title, final Integer currentVal,
                                final String columnName) {
        View v =
                fragment.getActivityOnScreen().getLayoutInflater()
                        .inflate(R.layout.game_detail_stats_item, parent, false);
        v.findViewById(R.id.getStats).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.putState("COLUMN_NAME_KEY", columnName);
                fragment.putState("TABLE_NAME_KEY", true);
                fragment.putState("GAME_ID_KEY", selectedGameSettings.getGameId());
                fragment.putState("GAME_LIMIT_KEY", currentVal);
                fragment.configurePage(gameStatsState, MyFragment.ShiftStyle.SHIFT_LEFT);
            }
        });
        TextView header = (TextView) v.findViewById(R.id.header);
        header.setText(title);
        final SeekBarHeaders viewSeekBar = (SeekBarHeaders) v.findViewById(R.id.seek_bar_w_header_container);
        ArrayList<GameStatsItem> gameStatsResult = DbOpenHelper.getGamesStatsColumnValues(columnName,
                selectedGameSettings.getDbTableNameStats(), selectedGameSettings.getGameId(), currentVal);
        viewSeekBar.setSelectableItem(true);
        viewSeekBar.setIsSelected(true);
        viewSeekBar.setSeekBar(gameStatsResult, selectedGameSettings, columnName, true);
        // The bar gets a fixed id per column, so createMagic and setSelectedToDbFromColumn can
        // find it through pageView.findViewById.
        viewSeekBar.setId(getIdFromColumn(columnName));
        viewSeekBar.setExternalHeader(header);
        // After 30 ms the stored selection is applied first and the change listener attached
        // second, so restoring the state does not write it back. The stored flag is applied only
        // if the game has some statistic switched on.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (DbOpenHelper.hasGamesSettingsAnyUseSet(selectedGameSettings.getGameId())) {
                    viewSeekBar.setIsSelected(getSelectedInDbFromColumn(columnName));
                }
                viewSeekBar.setOnSelectedChangeListener(new SeekBarHeaders.OnSelectedChangeListener() {
                    @Override
                    public void onSelectedChangeListener(boolean selected) {
                        setSelectedToDbFromColumn(columnName, selected);
                    }
                });
            }
        }, 30);
        return v;
    }

    /**
     * Premium or free-trial users toggle each statistic on its own. Everyone else gets at most one
     * selected statistic, and the tap switches all others off. The settings are saved in both
     * cases.
     */
    private void setSelectedToDbFromColumn(String columnName, boolean selected) {
        boolean statsPremiumEnabled = BuyUtil.hasStatsEnabled();
        UtilityFn.logMsg("statsPremiumEnabled:" + statsPremiumEnabled);
        if (statsPremiumEnabled || BuyUtil.hasStatsTryFree()) {
            switch (columnName) {
                case "min_ball":
                    selectedGameSettings.setUseMinBall(selected);
                    break;
                case "max_ball":
                    selectedGameSettings.setUseMaxBall(selected);
                    break;
                case "sum_of_balls":
                    selectedGameSettings.setUseSum(selected);
                    break;
                case "even_balls_count":
                    selectedGameSettings.setUseEven(selected);
                    break;
                case "odd_balls_count":
                    selectedGameSettings.setUseOdds(selected);
                    break;
            }
            if (BuyUtil.hasStatsTryFree()) {
                Logs.pushClickedEvents("MAIN_V", "PROMO", "MULTI_STATS", columnName);
                Long timeElapsed = (PrefUtils.loadFromPrefsLong("PROMO_END_TIME", 0L) - System.currentTimeMillis()) / (1000 * 60);
                if (timeElapsed > 0) {
                    String hour = getString(R.string.hour);
                    String minute = getString(R.string.minute);
                    String endTimeString = timeElapsed > 60 ? (timeElapsed / 60) + " " + hour : timeElapsed + " " + minute;
                    Toast.makeText(MainApplication.getAppContext(), String.format(getString(R.string.promo_duration_msg),
                            endTimeString, FeaturesUtil.getOfferName(fragment.getResources(), "MULTI_STATS")), Toast.LENGTH_SHORT).show();
                } else {
                    Logs.logE("Multi Stats free try expired");
                }
            }
        } else {
            // without premium only one statistic can be used at a time
            ((SeekBarHeaders) pageView.findViewById(R.id.seek_bar_sum))
                    .setIsSelected((selected && columnName.equals("sum_of_balls")), !selectedGameSettings
                            .useSum() || columnName.equals("sum_of_balls"));
            selectedGameSettings.setUseSum(selected && columnName.equals("sum_of_balls"));
            ((SeekBarHeaders) pageView.findViewById(R.id.seek_bar_min)).setIsSelected((selected && columnName
                    .equals("min_ball")), !selectedGameSettings.useMinBall() || columnName
                    .equals("min_ball"));
            selectedGameSettings.setUseMinBall(selected && columnName.equals("min_ball"));
            ((SeekBarHeaders) pageView.findViewById(R.id.seek_bar_max)).setIsSelected((selected && columnName
                    .equals("max_ball")), !selectedGameSettings.useMaxBall() || columnName
                    .equals("max_ball"));
            selectedGameSettings.setUseMaxBall(selected && columnName.equals("max_ball"));
            ((SeekBarHeaders) pageView.findViewById(R.id.seek_bar_odds)).setIsSelected((selected && columnName
                    .equals("odd_balls_count")), !selectedGameSettings.useOdds() || columnName
                    .equals("odd_balls_count"));
            selectedGameSettings.setUseOdds(selected && columnName.equals("odd_balls_count"));
            ((SeekBarHeaders) pageView.findViewById(R.id.seek_bar_even)).setIsSelected((selected && columnName
                    .equals("even_balls_count")), !selectedGameSettings
                    .useEven() || columnName.equals("even_balls_count"));
            selectedGameSettings.setUseEven(selected && columnName.equals("even_balls_count"));
            // The buy dialog appears on the 1st, 6th, 11th and later single-selection taps (count
            // % 5 == 1), unless the flag stored under DIALOG_STATS_BUY is false. The tap counter
            // is stored under DIALOG_COUNTER.
            Boolean counterDialog = PrefUtils.loadFromPrefsBoolean(String.valueOf(DIALOG_STATS_BUY), true);
            int currentDialog = PrefUtils.loadFromPrefsInt(String.valueOf(DIALOG_COUNTER), 0) + 1;
            PrefUtils.saveToPrefsInt(String.valueOf(DIALOG_COUNTER), currentDialog);
            Logs.pushClickedEvents("MAIN_V", "Select", "StatsMain:" + columnName + ":set" + selected, currentDialog +
                    "_" + selectedGameSettings.getKeyEvent());
            if (counterDialog && (currentDialog % 5 == 1)) {
                Logs.pushClickedEvents("MAIN_V", "FEATURE", "Show_DIALOG", "Sel_multi:" + columnName + currentDialog);
                DialogUtil.showDialog(fragment, DIALOG_STATS_BUY, getString(R.string.premium_feature),
                        getString(R.string.stats_dialog_msg) + "\n" + getString(R.string.you_can_buy_later),
                        R.string.buy, R.string.cancel, true);
            }
        }
        DbOpenHelper.setValuesGameSettings(selectedGameSettings, true);
    }

    /**
     * Reads the stored on/off flag for a statistic column; unknown names count as off.
     */
    private Boolean getSelectedInDbFromColumn(String columnName) {
        Boolean selected;
        switch (columnName) {
            case "min_ball":
                selected = selectedGameSettings.useMinBall();
                break;
            case "max_ball":
                selected = selectedGameSettings.useMaxBall();
                break;
            case "sum_of_balls":
                selected = selectedGameSettings.useSum();
                break;
            case "even_balls_count":
                selected = selectedGameSettings.useEven();
                break;
            case "odd_balls_count":
                selected = selectedGameSettings.useOdds();
                break;
            default:
                selected = false;
                break;
        }
        return selected;
    }

    /**
     * Maps a statistic column to its fixed bar id; unknown names map to the sum bar.
     */
    private int getIdFromColumn(String columnName) {
        int retId;
        switch (columnName) {
            case "min_ball":
                retId = R.id.seek_bar_min;
                break;
            case "max_ball":
                retId = R.id.seek_bar_max;
                break;
            case "even_balls_count":
                retId = R.id.seek_bar_even;
                break;
            case "sum_of_balls":
                retId = R.id.seek_bar_sum;
                break;
            case "odd_balls_count":
                retId = R.id.seek_bar_odds;
                break;
            default:
                retId = R.id.seek_bar_sum;
                break;
        }
        return retId;
    }

    /**
     * Copies a bar's final range into the settings for the next generation. The sum, even and odd
     * bars store both ends. The min-ball bar stores the range's upper end, and the max-ball bar
     * stores its lower end. Unknown ids change nothing and return "sum_of_balls".
     */
    private static String setSettingsDataFromSeekId(GameSettings gameSettings, int id, MinMaxAvg item) {
        String columnName = "sum_of_balls";
        switch (id) {
            case R.id.seek_bar_sum:
                if (item != null && gameSettings != null) {
                    gameSettings.setMinAvg(String.valueOf(item.getMin()));
                    gameSettings.setMaxAvg(String.valueOf(item.getMax()));
                }
                columnName = "sum_of_balls";
                break;
            case R.id.seek_bar_min:
                if (item != null && gameSettings != null) {
                    gameSettings.setMinBallVal(String.valueOf(item.getMax()));
                }
                columnName = "min_ball";
                break;
            case R.id.seek_bar_max:
                if (item != null && gameSettings != null) {
                    gameSettings.setMaxBallVal(String.valueOf(item.getMin()));
                }
                columnName = "max_ball";
                break;
            case R.id.seek_bar_even:
                if (item != null && gameSettings != null) {
                    gameSettings.setEvenNumbersMin(String.valueOf(item.getMin()));
                    gameSettings.setEvenNumbers(String.valueOf(item.getMax()));
                }
                columnName = "even_balls_count";
                break;
            case R.id.seek_bar_odds:
                if (item != null && gameSettings != null) {
                    gameSettings.setOddsNumbersMin(String.valueOf(item.getMin()));
                    gameSettings.setOddsNumbers(String.valueOf(item.getMax()));
                }
                columnName = "odd_balls_count";
                break;
        }
        return columnName;
    }

    /**
     * Shows a form to record that the drawing was played: a start date and a number of games. If
     * the drawing already has a played record, the form starts from it; otherwise it starts with
     * today and 1.
     */
    private void showPlayedGameOptions(ViewGroup pageView2, final LottoDrawing lottoDrawingGlobal) {
        LinearLayout container = ((LinearLayout) pageView2.findViewById(R.id.statistics_of_game_container));
        container.removeAllViews();
        LayoutInflater inflater = fragment.getActivityOnScreen().getLayoutInflater();
        View vf = inflater.inflate(R.layout.played_date_times, null);
        final EditText timesPlayedEditText = (EditText) vf.findViewById(R.id.number_of_games);
        final GregorianCalendar calendar = new GregorianCalendar();
        GamesPlayed tmpGamesPlayed = null;
        if (lottoDrawingGlobal != null && lottoDrawingGlobal.getPlayedId() != null
                && lottoDrawingGlobal.getPlayedId() > 0) {
            tmpGamesPlayed = DbOpenHelper.getPlayedGame(lottoDrawingGlobal.getPlayedId());
            // The container was already cleared, so a missing record leaves it empty.
            if (tmpGamesPlayed == null) {
                return;
            }
            calendar.setTimeInMillis(tmpGamesPlayed.getStart_date());
        }
        timesPlayedEditText.setText(String.valueOf(tmpGamesPlayed != null
                ? tmpGamesPlayed.getNumber_of_games_played() : 1));
        final TextView dateSelector = ((TextView) vf.findViewById(R.id.date_selector));
        dateSelector.setText(TimeUtil.getDateAsString(calendar.getTimeInMillis()));
        // The chosen date is kept in the shared calendar, which the save button reads.
        DatePickerDialog.SetDateTimeInterface setDateTimeInterface = new DatePickerDialog.SetDateTimeInterface() {
            @Override
            public void dateTimeSet(GregorianCalendar date, int hourOfDay) {
                calendar.setTimeInMillis(date.getTimeInMillis());
                dateSelector.setText(TimeUtil.getDateAsString(date.getTimeInMillis()));
            }
        };
        dateSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog.showDialog(fragment.getActivityOnScreen(), 0,
                        calendar, setDateTimeInterface);
            }
        });
        Button button_save = ((Button) vf.findViewById(R.id.button_save));
        button_save.setVisibility(View.VISIBLE);
        button_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveGameWithPlayOptions(calendar, timesPlayedEditText);
            }
        });
        container.addView(vf);
    }

    /**
     * Builds a played record from the form. It carries the drawing's existing played id when there
     * is one, stores the record, links the drawing to the returned id and keeps that id on the
     * in-memory drawing.
     */
    private void saveGameWithPlayOptions(GregorianCalendar calendar, EditText numberTimesGamePlayed) {
        GamesPlayed gamesPlayed = new GamesPlayed();
        gamesPlayed.setStart_date(calendar.getTimeInMillis());
        if (lottoDrawingGlobal.getPlayedId() != null && lottoDrawingGlobal.getPlayedId() > 0) {
            gamesPlayed.setPlayed_id(lottoDrawingGlobal.getPlayedId());
        }
        String timesPlayed = numberTimesGamePlayed.getText().toString().trim();
        // Non-numeric or empty input is converted by getStringAsInt.
        gamesPlayed.setNumber_of_games_played(UtilityFn.getStringAsInt(timesPlayed));
        Logs.pushClickedEvents("MAIN_V", "PLAYED", selectedGameSettings.getKeyEvent(), lottoDrawingGlobal.getBallsAll()
                + "-d:" + calendar.getTimeInMillis() + "-t:" + timesPlayed);
        Integer playedId = DbOpenHelper.addPlayedGameToDB(gamesPlayed);
        DbOpenHelper.updateGamePlayed(lottoDrawingGlobal.getDrawId(), playedId);
        lottoDrawingGlobal.setPlayedId(playedId);
    }

    private void displayBalls(LottoDrawing lastGameDraw, boolean animate) {
        displayBalls(lastGameDraw, animate, true);
    }

    /**
     * Shows a drawing in ballContainer, stamped with the selected game's id. Empty drawings are
     * ignored. With resetSelection, the saved content tab is clicked again after 50 ms so it
     * reflects the new drawing. selectedTab only ever holds a content tab, so this re-click never
     * toggles the favorite.
     */
    private void displayBalls(LottoDrawing lastGameDraw, boolean animate, boolean resetSelection) {
        if (lastGameDraw == null || lastGameDraw.getBalls() == null || lastGameDraw.getBalls().length() < 1) {
            return;
        }
        if (blockAllTouches != null) {
            blockAllTouches.setVisibility(View.VISIBLE);
            UtilityFn.setText((TextView) blockAllTouches.findViewById(R.id.progress_bar_text),
                    getString(R.string.generating));
        }
        ballContainer.setVisibility(View.VISIBLE);
        ballContainer.removeAllViews();
        UtilityFn.logMsg("balls str:" + lastGameDraw.getBalls()
                + (lastGameDraw.getBonusBall() != null ? (" + " + lastGameDraw.getBonusBall()) : ""));
        lastGameDraw.setSettingsId(selectedGameSettings.getGameId());
        ballContainer.ballsList(fragment.getActivityOnScreen(), lastGameDraw, true, animate,
                getEditBallInterface(lastGameDraw));
        if (resetSelection) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    View view = pageView.findViewById(tabsIds[selectedTab]);
                    if (view != null) {
                        view.performClick();
                    }
                }
            }, 50);
        }
    }

    /**
     * Called when one ball of the shown drawing is edited. Indices below the main ball count
     * replace a main ball; higher ones replace a bonus ball at index minus that count. With 6 main
     * balls, index 7 is bonus position 1. The edited drawing is redrawn and added to history
     * again.
     */
    private BallsDrawUtil.EditDraw getEditBallInterface(final LottoDrawing lottoDraw) {
        return new BallsDrawUtil.EditDraw() {
            @Override
            public void updateDraw(int index, String calculatedData) {
                String tmpBallsString = lottoDraw.getBalls();
                String tmpBonusString = lottoDraw.getBonusBall();
                ArrayList<String> tmpBallsList = UtilityFn.createBallArray(tmpBallsString, ",", 0);
                if (index < tmpBallsList.size()) {
                    tmpBallsList.set(index, calculatedData);
                    tmpBallsString = UtilityFn.join(tmpBallsList, ",");
                    lottoDraw.setBalls(tmpBallsString);
                } else {
                    if (tmpBonusString != null && tmpBonusString.length() > 0) {
                        ArrayList<String> tmpBonusList = UtilityFn.createBallArray(tmpBonusString, ",", 0);
                        tmpBonusList.set(index - tmpBallsList.size(), calculatedData);
                        tmpBonusString = UtilityFn.join(tmpBonusList, ",");
                        lottoDraw.setBonusBall(tmpBonusString);
                    }
                }
                displayBalls(lottoDraw, DONT_ANIMATE);
                Integer drawsId = DbOpenHelper.addGameToHistory(lottoDraw);
                UtilityFn.logMsg("game:" + lottoDraw.getGameName() + " id:" + drawsId
                        + " balls:" + lottoDraw.getBalls() + " bonus:" + lottoDraw.getBonusBall());
            }
        };
    }

    /**
     * Only the database flag is written; the callers set the icon and the in-memory flag.
     */
    private void saveToFav(LottoDrawing lottoDraw, Boolean isFavorite) {
        Integer isSaved = DbOpenHelper.updateGameFavorite(lottoDraw.getDrawId(), isFavorite);
        Logs.pushClickedEvents("MAIN_V", "games", "btn_SaveFav" + (isFavorite ? "T" : "F"),
                selectedGameSettings.getGameName() + "_" + isSaved + "_" + lottoDraw.getBallsAll());
    }

    /**
     * Generates a drawing from the settings, stores it in history and keeps the new row id as its
     * drawId so favorites and played records can refer to it. The favorite icon is reset because a
     * new drawing starts unmarked.
     */
    public LottoDrawing getNumbers(GameSettings gameSettings) {
        if (gameSettings == null) {
            fragment.refreshCurrentState();
        }
        LottoDrawing lottoDraw = LotoUtil.generateNumbers(gameSettings);
        Integer insertedId = DbOpenHelper.addGameToHistory(lottoDraw);
        lottoDraw.setDrawId(insertedId);
        ImageView favImg = ((ImageView) pageView.findViewById(R.id.imgFav));
        if (favImg != null) {
            favImg.setImageResource(R.drawable.ic_fav_enabled);
        }
        String timeUsed =
                TimeUtil.getTimeFromMilsec(System.currentTimeMillis()
                        - PrefUtils.loadFromPrefsLong("installTime", System.currentTimeMillis()));
        Logs.pushClickedEvents(
                "MAIN_V",
                "GENERAT",
                gameSettings != null && gameSettings.getKeyEvent() != null ? gameSettings.getKeyEvent()
                        : "ERROR", timeUsed
                        + (lottoDraw != null && lottoDraw.getBallsAll() != null ? lottoDraw.getBallsAll() : "noBalls"));
        return lottoDraw;
    }

    /**
     * Syncs the checkbox strings first, then writes both checkboxes and both lists in one commit;
     * it returns the commit result.
     */
    public boolean writeInstanceState() {
        SharedPreferences sharedPreferences = MainApplication.getAppContext().getSharedPreferences("Pref",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        updateCheckFavExcl();
        editor.putString("Bfav", stbfav);
        editor.putString("Bexc", stbexc);
        editor.putString("Numere", favoriteNumbersSaved);
        editor.putString("Excluse", excludedNumbersSaved);
        return editor.commit();
    }

    public void updateCheckFavExcl() {
        if (bfav.isChecked()) {
            stbfav = "1";
        } else {
            stbfav = "0";
        }
        if (bexc.isChecked()) {
            stbexc = "1";
        } else {
            stbexc = "0";
        }
    }

    /**
     * Turns the stored "1"/"0" strings into checkbox states; any positive number counts as
     * checked.
     */
    private void setCheck() {
        int n = Integer.parseInt(stbfav);
        if (n > 0) {
            bfav.setChecked(true);
        } else {
            bfav.setChecked(false);
        }
        n = Integer.parseInt(stbexc);
        if (n > 0) {
            bexc.setChecked(true);
        } else {
            bexc.setChecked(false);
        }
    }

    /**
     * Clears all favorites after a confirmation, persists the change and updates the shared
     * counter. An empty list only shows a toast.
     */
    private void delAllFavNumbers() {
        Logs.pushClickedEvents("MAIN_V", "Click", "DelAllFavNumber", favoriteNumbersSaved
                + favoriteNumbersSaved.length() + "_" + BuyUtil.getSizeFavExcl());
        if (favoriteNumbersSaved.length() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivityOnScreen());
            builder.setMessage(R.string.estifav).setCancelable(true).setTitle(R.string.stworn)
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            {
                                favoriteNumbersSaved = "";
                                favBallContainer.removeAllViews();
                                textedfav.setText("");
                                favAddRemove.setImageResource(R.drawable.ic_plus);
                                writeInstanceState();
                                int currentFavExclCount = UtilityFn.createArray(excludedNumbersSaved).size()
                                        + UtilityFn.createArray(favoriteNumbersSaved).size();
                                textFavUsed.setText(String.format(getString(R.string.fav_used), currentFavExclCount,
                                        BuyUtil.getSizeFavExcl()));
                            }
                            dialog.dismiss();
                        }
                    }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } else {

            Toast.makeText(fragment.getActivityOnScreen(), getString(R.string.mesaj18), Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Same as delAllFavNumbers for the excluded list.
     */
    private void delAllExlNumbers() {
        Logs.pushClickedEvents("MAIN_V", "Click", "DelAllExcNumber", excludedNumbersSaved
                + "_" + excludedNumbersSaved.length() + "_" + BuyUtil.getSizeFavExcl());
        if (excludedNumbersSaved.length() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivityOnScreen());
            builder.setMessage(R.string.estiexc).setCancelable(true).setTitle(R.string.stworn)
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            {
                                excludedNumbersSaved = "";
                                excBallContainer.removeAllViews();
                                textEditExclude.setText("");
                                excAddRemove.setImageResource(R.drawable.ic_plus);
                                writeInstanceState();
                                int currentFavExclCount = UtilityFn.createArray(excludedNumbersSaved).size()
                                        + UtilityFn.createArray(favoriteNumbersSaved).size();
                                textFavUsed.setText(String.format(getString(R.string.fav_used), currentFavExclCount,
                                        BuyUtil.getSizeFavExcl()));
                            }
                            dialog.dismiss();
                        }
                    }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            Toast.makeText(fragment.getActivityOnScreen(), getString(R.string.mesaj22), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Removes the number typed in the exclusion field if it is in the list, then rebuilds the ball
     * views and the counter. Saving is left to the caller; the add/remove click calls
     * writeInstanceState afterwards.
     */
    private void delOneExlNumber() {
        Logs.pushClickedEvents("MAIN_V", "Click", "DelExcNumber", excludedNumbersSaved
                + "_" + excludedNumbersSaved.length() + "_" + BuyUtil.getSizeFavExcl());
        if (textEditExclude.getText().length() > 0 && UtilityFn.searchInString(excludedNumbersSaved,
                textEditExclude.getText().toString())) {
            excludedNumbersSaved = UtilityFn.removeItemFromArray(fragment.getActivityOnScreen(), excludedNumbersSaved,
                    textEditExclude.getText().toString());
            excBallContainer.removeAllViews();
            LottoDrawing gameExl = new LottoDrawing();
            gameExl.setBalls(excludedNumbersSaved);
            textEditExclude.setText("");
            excBallContainer.ballsList(fragment.getActivityOnScreen(), gameExl, updateExcludeBallInterface);
            excContainer.findViewById(R.id.button_add_remove_ball).setTag(excludedNumbersSaved);
            excAddRemove.setImageResource(R.drawable.ic_plus);
            int currentFavExclCount = UtilityFn.createArray(excludedNumbersSaved).size()
                    + UtilityFn.createArray(favoriteNumbersSaved).size();
            textFavUsed.setText(String.format(getString(R.string.fav_used), currentFavExclCount,
                    BuyUtil.getSizeFavExcl()));
        } else {
            Toast.makeText(fragment.getActivityOnScreen(), getString(R.string.mesaj22), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same as delOneExlNumber for the favorites list.
     */
    private void delOneFavNumber() {
        Logs.pushClickedEvents("MAIN_V", "Click", "DelFavNumber", favoriteNumbersSaved
                + favoriteNumbersSaved.length() + "_" + BuyUtil.getSizeFavExcl());
        if (textedfav.getText().length() > 0 && UtilityFn.searchInString(favoriteNumbersSaved,
                textedfav.getText().toString())) {
            favoriteNumbersSaved = UtilityFn.removeItemFromArray(fragment.getActivityOnScreen(), favoriteNumbersSaved,
                    textedfav.getText().toString());
            favBallContainer.removeAllViews();
            LottoDrawing gameFav = new LottoDrawing();
            gameFav.setBalls(favoriteNumbersSaved);
            textedfav.setText("");
            favBallContainer.ballsList(fragment.getActivityOnScreen(), gameFav, updateFavBallInterface);
            favContainer.findViewById(R.id.button_add_remove_ball).setTag(favoriteNumbersSaved);
            favAddRemove.setImageResource(R.drawable.ic_plus);
            int currentFavExclCount = UtilityFn.createArray(excludedNumbersSaved).size()
                    + UtilityFn.createArray(favoriteNumbersSaved).size();
            textFavUsed.setText(String.format(getString(R.string.fav_used), currentFavExclCount,
                    BuyUtil.getSizeFavExcl()));
        } else {
            Toast.makeText(fragment.getActivityOnScreen(), getString(R.string.mesaj18), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Toggles the typed number in the excluded list: a listed number is removed, otherwise it is
     * added if the shared allowance has room. The allowance is raised to the current count when it
     * is lower, so adding works only while the count is below it. With an allowance of 10, 9 used
     * adds, while 10 or 12 used opens the buy dialog, and saveFav stores 10 or 12.
     */
    private void addToExlNumbers() {
        if (textEditExclude.getText().toString().trim().length() > 0) {
            String nrTxt = textEditExclude.getText().toString();
            Logs.pushClickedEvents("MAIN_V", "Click", "AddExcNumber", nrTxt
                    + "_" + excludedNumbersSaved + "_" + excludedNumbersSaved.length() + "_"
                    + BuyUtil.getSizeFavExcl());
            ArrayList<String> tmpList = UtilityFn.getArrayWithMaxBall(favoriteNumbersSaved, ",", 100);
            ArrayList<String> excList = UtilityFn.getArrayWithMaxBall(excludedNumbersSaved, ",", 100);
            if (excList.contains(nrTxt)) {
                delOneExlNumber();
            } else {
                UtilityFn.logE("excludedNumbersSaved:" + excludedNumbersSaved);
                int currentFavExclCount = tmpList.size() + excList.size();
                int maxFavExlAllowed = BuyUtil.getSizeFavExcl();
                maxFavExlAllowed = maxFavExlAllowed > currentFavExclCount ? maxFavExlAllowed
                        : currentFavExclCount;
                UtilityFn.logMsg("currentFavExclCount:" + currentFavExclCount + " maxFavExlAllowed:"
                        + maxFavExlAllowed);
                if (maxFavExlAllowed > currentFavExclCount) {
                    // The number is normalized through getStringAsInt before being added, so "07"
                    // is stored as "7". The favorites list is passed in as well.
                    nrTxt = String.valueOf(UtilityFn.getStringAsInt(
                            textEditExclude.getText().toString().trim()));
                    excludedNumbersSaved = UtilityFn.addItemToStringArray(fragment.getActivityOnScreen(),
                            excludedNumbersSaved, nrTxt, favoriteNumbersSaved);
                    UtilityFn.logMsg("excludedNumbersSaved:" + excludedNumbersSaved);
                    excBallContainer.removeAllViews();
                    LottoDrawing gameExl = new LottoDrawing();
                    gameExl.setBalls(excludedNumbersSaved);
                    textEditExclude.setText("");
                    excBallContainer.ballsList(fragment.getActivityOnScreen(), gameExl, updateExcludeBallInterface);
                    excContainer.findViewById(R.id.button_add_remove_ball).setTag(excludedNumbersSaved);
                    excAddRemove.setImageResource(R.drawable.ic_minus);
                    int currentFavExclCount2 = UtilityFn.createArray(excludedNumbersSaved).size()
                            + UtilityFn.createArray(favoriteNumbersSaved).size();
                    textFavUsed.setText(String.format(getString(R.string.fav_used), currentFavExclCount2,
                            BuyUtil.getSizeFavExcl()));
                } else {
                    BuyUtil.saveFav(maxFavExlAllowed);
                    Logs.pushClickedEvents("MAIN_V", "FEATURE", "AddExcNumber", maxFavExlAllowed
                            + "_" + nrTxt + "_" + favoriteNumbersSaved + favoriteNumbersSaved.length() + "_"
                            + BuyUtil.getSizeFavExcl());
                    DialogUtil.showDialog(fragment, DIALOG_FAV_EXCL_BUY, getString(R.string.premium_feature),
                            getString(R.string.fav_excl_buy_dialog_msg) + "\n" + getString(R.string.you_can_buy_later),
                            R.string.buy, R.string.free_reward, R.string.cancel);
                }
            }
        } else {
            Toast.makeText(fragment.getActivityOnScreen(), getString(R.string.mesaj23), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Mirrors addToExlNumbers for the favorites list and shares the same allowance and buy dialog.
     */
    private void addToFavNumbers() {
        if (textedfav.getText().toString().trim().length() > 0) {
            String nrTxt = textedfav.getText().toString();
            Logs.pushClickedEvents("MAIN_V", "Click", "AddFavNumber", nrTxt
                    + "_" + favoriteNumbersSaved + "_" + favoriteNumbersSaved.length() + "_"
                    + BuyUtil.getSizeFavExcl());
            ArrayList<String> tmpList = UtilityFn.getArrayWithMaxBall(favoriteNumbersSaved, ",", 100);
            ArrayList<String> excList = UtilityFn.getArrayWithMaxBall(excludedNumbersSaved, ",", 100);
            if (tmpList.contains(nrTxt)) {
                delOneFavNumber();
            } else {
                UtilityFn.logE("nr_fav:" + favoriteNumbersSaved);
                int currentFavExclCount = tmpList.size() + excList.size();
                int maxFavExlAllowed = BuyUtil.getSizeFavExcl();
                maxFavExlAllowed = maxFavExlAllowed > currentFavExclCount ? maxFavExlAllowed
                        : currentFavExclCount;
                UtilityFn.logMsg("currentFavExclCount:" + currentFavExclCount + " maxFavExlAllowed:"
                        + maxFavExlAllowed);
                if (maxFavExlAllowed > currentFavExclCount) {
                    String nrTxt2 = String.valueOf(UtilityFn.getStringAsInt(
                            textedfav.getText().toString()));
                    favoriteNumbersSaved = UtilityFn.addItemToStringArray(fragment.getActivityOnScreen(),
                            favoriteNumbersSaved, nrTxt2, excludedNumbersSaved);
                    UtilityFn.logMsg("nr_fav:" + favoriteNumbersSaved);
                    favBallContainer.removeAllViews();
                    LottoDrawing gameFav = new LottoDrawing();
                    gameFav.setBalls(favoriteNumbersSaved);
                    textedfav.setText("");
                    favBallContainer.ballsList(fragment.getActivityOnScreen(), gameFav, updateFavBallInterface);
                    favContainer.findViewById(R.id.button_add_remove_ball).setTag(favoriteNumbersSaved);
                    int currentFavExclCount2 = UtilityFn.createArray(excludedNumbersSaved).size()
                            + UtilityFn.createArray(favoriteNumbersSaved).size();
                    textFavUsed.setText(String.format(getString(R.string.fav_used), currentFavExclCount2,
                            BuyUtil.getSizeFavExcl()));
                } else {
                    BuyUtil.saveFav(maxFavExlAllowed);
                    Logs.pushClickedEvents("MAIN_V", "FEATURE", "AddFavNumber", maxFavExlAllowed
                            + "_" + nrTxt + "_" + favoriteNumbersSaved + favoriteNumbersSaved.length() + "_"
                            + BuyUtil.getSizeFavExcl());
                    DialogUtil.showDialog(fragment, DIALOG_FAV_EXCL_BUY, getString(R.string.premium_feature),
                            getString(R.string.fav_excl_buy_dialog_msg) + "\n" + getString(R.string.you_can_buy_later),
                            R.string.buy, R.string.free_reward, R.string.cancel);
                }
            }
        } else {
            Toast.makeText(fragment.getActivityOnScreen(), getString(R.string.mesaj24), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean currentPageGoBack() {
        return false;
    }

}
