/*
 * Lets the user view and change one game's settings: the main and bonus ball ranges, the name, the
 * web address, the update days and, in debug builds, the history and RSS fields.
 * configureForPageState binds the widgets and reads the game from the fragment state key
 * "GAME_SET_TO_EDIT" into a static field. setGameDefinitionExtra then fills the widgets and adds
 * seek bar listeners that write every change straight into that shared object. The menu handlers
 * copy the other screen values into it through saveGameSettings before saving in the background,
 * asking to delete, or cloning, and the dialog callbacks carry out the confirmed deletes.
 * configureForPageState must run before the menu and dialog handlers, because they read the fields
 * it sets.
 */
package com.mitario.baseapp.main.settingsGames;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitario.baseapp.R;
import com.mitario.baseapp.adapters.RangeSeekBar;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.util.DialogUtil;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.LotoUtil;
import com.mitario.baseapp.util.UtilityFn;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Page window for editing one game; it also receives the positive and negative clicks of the two
 * confirmation dialogs it opens, which are told apart by dialog id.
 */
public class GameSettingsEditView extends CustomWindow implements DialogUtil.MyAlertDialogFragment.DialogUtilActivity {
    /**
     * The game being edited, shared by the seek bar listeners, saveGameSettings and the menu and
     * dialog handlers; because it is static, every instance of this view reads and writes the same
     * object.
     */
    private static GameSettings gameSettings;
    /**
     * The seven day check boxes in Monday to Sunday order; the index plus one is the stored day
     * number, so Monday is 1 and Sunday is 7.
     */
    private static ArrayList<CheckBox> dayCheckBoxes;
    /**
     * On each bar the lower thumb holds how many balls are drawn and the upper thumb holds the
     * highest ball number; the listeners store them in that way.
     */
    private RangeSeekBar seekBarMainGame;
    private RangeSeekBar seekBarBonus;
    private LinearLayout rangeMainContainer;
    private LinearLayout rangeBonusContainer;
    private EditText gameName;
    private EditText urlGame;

    private EditText gameIdCode;
    private EditText historyUrl;
    private EditText gameRssUrl;
    private EditText gameRssId;
    private EditText gameRssName;
    private TextView allData;
    private Button clearAll;

    /**
     * Page state that currentPageGoBack returns to.
     */
    private Enum backState;
    /**
     * Same check box that setGameDefinitionExtra looks up as checkUpdate; saveGameSettings reads
     * its checked state.
     */
    private CheckBox receiveUpdatesHeader;
    /**
     * The two dialog ids let positiveActionDialogClick tell the delete-game confirmation from the
     * delete-draws confirmation.
     */
    private static final int DIALOG_ID = 43645275;
    private static final int DIALOG_DELETE_DRAWS = 43644521;



    public GameSettingsEditView(MyFragment fragm, Enum backState) {
        super(fragm, R.layout.edit_game_layout, R.drawable.ic_back);
        this.backState = backState;

    }

    /**
     * Preparing the game edit page when opening
     * @param workArea
     */
    @Override
    public void configureForPageState(final ViewGroup workArea, LayoutInflater inflater, Resources resources) {
        // Any open keyboard is closed before the page is built.
        getScreenActivity().closeKeyboard();
        gameName = (EditText) workArea.findViewById(R.id.game_name_edittext);
        urlGame = (EditText) workArea.findViewById(R.id.game_url_edittext);
        gameIdCode = (EditText) workArea.findViewById(R.id.game_id_code);
        historyUrl = (EditText) workArea.findViewById(R.id.history_link);
        gameRssId = (EditText) workArea.findViewById(R.id.rss_id);
        gameRssUrl = (EditText) workArea.findViewById(R.id.rss_url);
        gameRssName = (EditText) workArea.findViewById(R.id.rss_name);
        allData = (TextView) workArea.findViewById(R.id.game_all_details);
        clearAll = (Button) workArea.findViewById(R.id.button_clear_all);
        receiveUpdatesHeader = (CheckBox) workArea.findViewById(R.id.checkBox_receive_updates);
        rangeMainContainer = (LinearLayout) workArea.findViewById(R.id.game_range_container);
        rangeBonusContainer = (LinearLayout) workArea.findViewById(R.id.bonus_range_container);
        // The seek bars are created in code; the main bar allows 1 to 99 and the bonus bar allows
        // 0 to 99, and the bonus header is only rewritten at load when its minimum is above 0.
        seekBarMainGame = new RangeSeekBar<>(1, 99, fragment.getActivityOnScreen());
        seekBarBonus = new RangeSeekBar<>(0, 99, fragment.getActivityOnScreen());
        rangeMainContainer.addView(seekBarMainGame);
        rangeBonusContainer.addView(seekBarBonus);
        // A null state means a new game: the fill-in step below is skipped and saveGameSettings
        // later creates a fresh GameSettings.
        gameSettings = (GameSettings) fragment.getState("GAME_SET_TO_EDIT");
        // The history and RSS fields are shown and filled only in debug builds and only for an
        // existing game.
        if (MainApplication.isDebug() && gameSettings != null) {
            workArea.findViewById(R.id.rss_container).setVisibility(View.VISIBLE);
            historyUrl.setText(gameSettings.getHistory());
            gameIdCode.setText(gameSettings.getExtraData());
            gameRssId.setText(gameSettings.getRssId());
            gameRssUrl.setText(gameSettings.getRssLink());
            gameRssName.setText(gameSettings.getRssName());
            allData.setText(gameSettings.toString());
        } else
            workArea.findViewById(R.id.rss_container).setVisibility(View.GONE);
        if (gameSettings != null)
            setGameDefinitionExtra(fragment, workArea);
        // Clearing draws needs confirmation; the deletion itself runs in positiveActionDialogClick
        // under DIALOG_DELETE_DRAWS.
        clearAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.showDialog(fragment, DIALOG_DELETE_DRAWS, getString(R.string.del), getString(R.string.del_draws_msg), true, true, "");
            }
        });
    }

    /**
     * Show the title of the action bar
     * @return
     */
    @Override
    public String getActionBarTitle() {
        return getString(R.string.gameEdit);
    }

    /**
     * On back button pressed
     * @return
     */
    @Override
    public boolean currentPageGoBack() {
        // Returning true tells the caller that back has been handled by moving to backState with a
        // rightward shift.
        fragment.configurePage(backState, MyFragment.ShiftStyle.SHIFT_RIGHT);
        return true;
    }

    /**
     * Implementing the game settings on UI
     *
     * @param fragm
     * @param workArea
     */
    public void setGameDefinitionExtra(final MyFragment fragm, final ViewGroup workArea) {
        // Widgets are looked up again by id from workArea rather than through the fields, and
        // gameSettings must already be non-null when this runs. The stored ball values are
        // normalised and written back into the game as they are shown.
        final CheckBox checkUpdate = (CheckBox) workArea.findViewById(R.id.checkBox_receive_updates);
        final EditText editText = (EditText) workArea.findViewById(R.id.game_name_edittext);
        final TextView gameBallsHeader = (TextView) workArea.findViewById(R.id.game_def);
        final TextView bonusBallsHeader = (TextView) workArea.findViewById(R.id.bonus_title);
        final EditText urlGame = (EditText) workArea.findViewById(R.id.game_url_edittext);
        final LinearLayout daysOfWeek = (LinearLayout) workArea.findViewById(R.id.days_container);
        final CheckBox day_mon = (CheckBox) workArea.findViewById(R.id.day_mon);
        final CheckBox day_tue = (CheckBox) workArea.findViewById(R.id.day_tue);
        final CheckBox day_wed = (CheckBox) workArea.findViewById(R.id.day_wen);
        final CheckBox day_thu = (CheckBox) workArea.findViewById(R.id.day_thu);
        final CheckBox day_fri = (CheckBox) workArea.findViewById(R.id.day_fri);
        final CheckBox day_sat = (CheckBox) workArea.findViewById(R.id.day_sat);
        final CheckBox day_sun = (CheckBox) workArea.findViewById(R.id.day_sun);
        urlGame.setText(gameSettings.getWebAddress());
        // for official games dont allow editing the name
        editText.setEnabled(!gameSettings.isOfficialGame());
        if (gameSettings.isOfficialGame()) // tell the user why the name can't be edited
            editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(fragm.getActivityOnScreen(), "This is official game. Clone the game and then edit.", Toast.LENGTH_SHORT).show();
                }
            });
        // The order added here fixes the day numbers used by updateCheckDays and setCheckedDay.
        dayCheckBoxes = new ArrayList<>();
        dayCheckBoxes.add(day_mon);
        dayCheckBoxes.add(day_tue);
        dayCheckBoxes.add(day_wed);
        dayCheckBoxes.add(day_thu);
        dayCheckBoxes.add(day_fri);
        dayCheckBoxes.add(day_sat);
        dayCheckBoxes.add(day_sun);

        if (editText == null || gameSettings == null)
            return;

        // A maximum below 1 makes both values fall back to defaults. For example, a max ball of 0
        // gives 5 balls to extract from 49, and the header gets " (5 … 49)" with the from text in
        // the middle.
        int maxMainGameBall = UtilityFn.getStringAsInt(gameSettings.getMaxBall());
        editText
                .setText(gameSettings.getGameName() != null ? gameSettings.getGameName() : "");
        final String ballsToExtract = maxMainGameBall < 1 ? "5" : gameSettings.getBallsToExtract();
        final Integer maxMainBall = maxMainGameBall < 1 ? 49 : maxMainGameBall;
        seekBarMainGame.setSelectedMinValue(UtilityFn.getStringAsInt(ballsToExtract));
        seekBarMainGame.setSelectedMaxValue(maxMainBall);
        // The normalised values are written back so a save uses them even if the user never moves
        // the bar.
        gameSettings.setBallsToExtract(ballsToExtract);
        gameSettings.setMaxBall(String.valueOf(maxMainBall));

        seekBarMainGame.setNotifyWhileDragging(true);
        gameBallsHeader.setText(getString(R.string.game_definition) + getGameDetails(ballsToExtract, maxMainBall));
        // Because notify-while-dragging is on, the header and the stored count and maximum follow
        // the thumbs continuously, not only when a thumb is released.
        seekBarMainGame.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue, boolean isInitiatedByUser) {
                String newValue = getString(R.string.game_definition);
                newValue += getGameDetails(minValue, maxValue);
                gameBallsHeader.setText(newValue);
                gameSettings.setBallsToExtract(String.valueOf(minValue));
                gameSettings.setMaxBall(String.valueOf(maxValue));
            }
        });

        // Unlike the main bar, the bonus values get no fallback and are used exactly as stored.
        final int hasBonusMinBalls = UtilityFn.getStringAsInt(gameSettings.getBonusBallsToGet());
        final int hasBonusMaxBalls = UtilityFn.getStringAsInt(gameSettings.getBonusMaxNumber());

        seekBarBonus.setSelectedMinValue(hasBonusMinBalls);
        seekBarBonus.setSelectedMaxValue(hasBonusMaxBalls);

        seekBarBonus.setNotifyWhileDragging(true);
        if (hasBonusMinBalls > 0) {
            String initialString = getString(R.string.bonus_numbers_opt);
            // The label is cut before its first "(" so any bracketed part of it is replaced by the
            // range text.
            if (initialString.contains("("))
                initialString = initialString.substring(0, initialString.indexOf("("));
            initialString += getGameDetails(hasBonusMinBalls, hasBonusMaxBalls);
            bonusBallsHeader.setText(initialString);
        }
        seekBarBonus.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue, boolean isInitiatedByUser) {
                String newValue = getString(R.string.bonus_numbers_opt);
                if (newValue.contains("("))
                    newValue = newValue.substring(0, newValue.indexOf("("));
                newValue += getGameDetails(minValue, maxValue);
                bonusBallsHeader.setText(newValue);
                gameSettings.setBonusBallsToGet(String.valueOf(minValue));
                gameSettings.setBonusMaxNumber(String.valueOf(maxValue));

            }
        });
        // True only when isOfficialGame is non-null and true; the checkbox listener below uses it.
        final Boolean isDefaultGame = gameSettings.isOfficialGame() != null && gameSettings.isOfficialGame().equals(true) ? true : false;
        // All boxes are cleared first, so only days in the stored list end up checked.
        setCheckedDays(dayCheckBoxes, null);
        // The stored days are read in the comma-separated form that updateCheckDays writes, for
        // example "1,3,7".
        ArrayList<Integer> checkDays = (gameSettings.getGameDays() != null) ? UtilityFn.getAllItemsSplitted(gameSettings.getGameDays()) : new ArrayList<Integer>();
        setCheckedDays(dayCheckBoxes, checkDays);
        // The URL field shows only when updates are on and the game is not official, or in debug
        // builds; the days row follows the checkbox alone.
        checkUpdate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                urlGame.setVisibility(isChecked && (!isDefaultGame || MainApplication.isDebug()) ? View.VISIBLE : View.GONE);
                daysOfWeek.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        // setChecked calls the listener only when the checked state actually changes, so the days
        // row is set directly here for the case where it does not.
        daysOfWeek.setVisibility(checkUpdate.isChecked() ? View.VISIBLE : View.GONE);
        checkUpdate.setChecked(gameSettings.isReceiveEnabled());

    }

    /**
     * Formats a range for the headers; for example 6 and 45 give " (6 … 45)" with the from string
     * between them.
     */
    private static String getGameDetails(Object minValue, Object maxValue) {
        String fromStr =  MainApplication.getAppContext().getResources().getString(R.string.from);
        return " (" + minValue + " " + fromStr + " " + maxValue + ")";
    }

    /**
     * Build the list of days selected by the user for updates, as comma separated day numbers
     * @param listCB
     * @return
     */
    private static String updateCheckDays(ArrayList<CheckBox> listCB) {
        // Builds the day list in box order. For example, Monday, Wednesday and Sunday checked give
        // "1,3,7", and no box checked gives an empty string; at least seven boxes are needed.
        String result = "";
        for (int i = 0; i < 7; i++)
            if (listCB.get(i).isChecked())
                result = result + (result.length() < 1 ? "" : ",") + (i + 1);
        return result;
    }

    /**
     * Set which day of the week is selected from the user for getting automatic game updates
     *
     * @param listCB
     * @param dayCode
     */
    private static void setCheckedDay(ArrayList<CheckBox> listCB, Integer dayCode) {
        // Walks the day numbers 1 to 7 and checks the box whose number equals dayCode; a code
        // outside 1 to 7 checks nothing, and no box is ever unchecked here.
        int count = 0; // from 1 to 7
        while (count < 7) {
            count++;
            if (dayCode.equals(count))
                listCB.get(count - 1).setChecked(true);
        }
    }

    /**
     * Set on what days user allowed automatic updates for a given game
     * @param listCB
     * @param checkDays
     */
    private static void setCheckedDays(ArrayList<CheckBox> listCB, ArrayList<Integer> checkDays) {
        // A null or empty list unchecks all seven days.
        if (checkDays == null || (checkDays != null && checkDays.size() < 1)) {
            for (int i = 0; i < 7; i++)
                listCB.get(i).setChecked(false);
            return;
        }
        // Each listed day is checked in turn, so a repeated day has no extra effect.
        for (Integer day : checkDays)
            setCheckedDay(listCB, day);
    }

    /**
     * Copies the values on screen into the game settings
     *
     */
    private GameSettings saveGameSettings() {
        // Changes the shared static game in place, creating one first for a new game, and returns
        // that same object.
        if (gameSettings == null)
            gameSettings = new GameSettings();
        gameSettings.setGameName(gameName.getText().toString().trim());
        gameSettings.setReceiveUpdates(receiveUpdatesHeader.isChecked());
        // The address is copied only while the field is visible, that is with updates on and a
        // non-official game or a debug build; otherwise the stored address is kept.
        if (urlGame.getVisibility() == View.VISIBLE)
            // cant change for official games the website link
            gameSettings.setWebAddress(urlGame.getText().toString().trim());

        String gameDays = updateCheckDays(dayCheckBoxes);
        gameSettings.setGameDays(gameDays);

        // A game that has no id yet is new and is switched into use.
        if (gameSettings.getGameId() == null)
            gameSettings.setUseGame(true);
        // The debug-only fields are copied only in debug builds, matching when they were filled
        // in.
        if (MainApplication.isDebug()) {
            gameSettings.setHistory(historyUrl.getText().toString().trim());
            gameSettings.setExtraData(gameIdCode.getText().toString().trim());
            gameSettings.setRssLink(gameRssUrl.getText().toString().trim());
            gameSettings.setRssId(gameRssId.getText().toString().trim());
            gameSettings.setRssName(gameRssName.getText().toString().trim());
        }
        return gameSettings;
    }

    /**
     * Create options menu to be shown on the top bar
     *
     * @param menu
     * @param inflater
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Official games get a menu without the delete item.
        GameSettings gameSet = (GameSettings) fragment.getState("GAME_SET_TO_EDIT");
        inflater.inflate(gameSet != null && gameSet.isOfficialGame() ? R.menu.menu_save : R.menu.menu_save_del, menu);
    }

    /**
     * Performing actions for each option selected from user in top menu
     *
     * @param item
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save_menu_id) {
            // saving game definitions and returning on previous page
            final GameSettings gameToSave = saveGameSettings();
            // Invalid input leaves the page open with a toast; valid input is saved in the
            // background.
            if (gameToSave != null && gameToSave.isValid()) {
                closeKeyboard();
                // The task writes the game and gets its id. It picks EDIT or NEW before setGameId
                // overwrites the id, marks the game as changed by the user, refreshes the app's
                // game sets, logs the event and generates 1000 games for statistics.
                AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {
                    @Override
                    protected String doInBackground(String... params) {

                        Locale currentLoc = fragment.getActivityOnScreen().getResources().getConfiguration().locale;
                        int gameId = DbOpenHelper.setValuesGameSettings(gameToSave, false);
                        String firstAdd = gameToSave.getGameId() != null ? "EDIT" : "NEW";
                        gameToSave.setGameId(gameId);
                        DbOpenHelper.setSettingsUpdatedByUser(gameId, true);
                        MainApplication.updateUserGamesSets();
                        Logs.pushClickedEvents("STGS_EDT", "" + firstAdd, "" + currentLoc.toString() + "_" + gameToSave.getGameName(), gameToSave.getGameKey());
                        int counterSize = 1000;
                        LotoUtil.generateGamesForStats(gameToSave, counterSize);
                        return "";
                    }
                    @Override
                    protected void onPostExecute(final String result) {
                    }
                };
                task.execute();
                // The page goes back right after the task starts, without waiting for the database
                // write to finish.
                fragment.currentPageGoBack();
            }else
                Toast.makeText(fragment.getActivityOnScreen(), getString(R.string.game_info_miss), Toast.LENGTH_SHORT).show();
            return true;
        } else if (item.getItemId() == R.id.del_id) {
            // showing the confirmation dialog and then the game will be deleted
            DialogUtil.showDialog(this.fragment, DIALOG_ID, getString(R.string.del), getString(R.string.del_sett_msg), true, true, "");
            return true;
        }
        else if (item.getItemId() == R.id.clone_menu_id) {
            if (MainApplication.isDebug()) {
                DbOpenHelper.delGameSettings(gameSettings.getGameId());
                fragment.currentPageGoBack();
                return true;
            }
            // An unsaved game is written first so that it has an id whose database row can be
            // copied.
            if (gameSettings == null)
                gameSettings = new GameSettings();
            else if (gameSettings.getGameId() == null) {
                GameSettings gameSet = saveGameSettings();
                if (gameSet != null) {
                    Integer gameId = DbOpenHelper.setValuesGameSettings(gameSet, false);
                    gameSettings.setGameId(gameId);
                }
            }
            // The copy is loaded from the database and its id is cleared so a save inserts a new
            // row. Its name gets " new " plus the current second, for example "Lotto new 37". It
            // loses its web address and official flag, then replaces the edited game in the state
            // before the page is refreshed.
            GameSettings newGameSet = DbOpenHelper.getGameSettingsFromDB(gameSettings.getGameId());
            // resetting gameid for new row
            newGameSet.setGameId(null);
            newGameSet.setGameName((gameSettings != null && !TextUtils.isEmpty(gameSettings.getGameName()) ? gameSettings.getGameName() : getString(R.string.game_name)) + " new " + GregorianCalendar.getInstance().get(Calendar.SECOND));
            newGameSet.setWebAddress("");
            newGameSet.setOfficialGame(false);
            fragment.putState("GAME_SET_TO_EDIT", newGameSet);
            fragment.refreshCurrentState();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void configureForPageStateAfterActionBarUpdated(final ViewGroup workArea, LayoutInflater inflater, Resources resources) {

    }

    /**
     * Delete a game or all draws of a game
     *
     * @param dialogId
     * @param gameUniqueKeyList
     */
    @Override
    public void positiveActionDialogClick(int dialogId, String... gameUniqueKeyList) {
        // On confirmation the screen values are copied into the game and it is deleted by id; a
        // game that has no id is only left behind.
        if (dialogId == DIALOG_ID) {
            // delete the game (made by user)
            GameSettings gameToSave = saveGameSettings();
            if (gameToSave != null && gameToSave.getGameId() != null)
                DbOpenHelper.delGameSettings(gameToSave.getGameId());
            // return to already created activities
            fragment.currentPageGoBack();
        } else if (dialogId == DIALOG_DELETE_DRAWS) {
            // Falls back to the fragment state when the static game is unset, and does nothing if
            // neither holds a game.
            if (gameSettings == null)
                gameSettings = (GameSettings) fragment.getState("GAME_SET_TO_EDIT");
            if (gameSettings == null)
                return;
            DbOpenHelper.delAllDrawsOfGame(gameSettings.getGameId());
            // The confirmation message is formatted with the game's name and country.
            String message = String.format(getString(R.string.del_draws_confirm), gameSettings.getGameNameCountry());
            Toast.makeText(fragment.getActivityOnScreen(), message, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Only logs the negative click event
     *
     * @param dialogId
     * @param gameUniqueKeyList
     */
    @Override
    public void negativeActionDialogClick(int dialogId, String... gameUniqueKeyList) {
        // Declining either dialog only logs the click and changes nothing.
        UtilityFn.logMsg("click on Negative");
    }
}
