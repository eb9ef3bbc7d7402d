/*
 * Builds the page for adding or editing one played lottery ticket: it either generates fresh
 * numbers for the game chosen in a spinner or shows the drawing already held in fragment state
 * under "GAME_SELECTED", together with a start date and a number of games. Generated and edited
 * numbers are written through DbOpenHelper.addGameToHistory as soon as they change, while the save
 * menu item also writes a play record and links it to the drawing. The fields gameToPlay,
 * selectedGameSettings, calendarStart and spinnerPosition are shared by the page setup, the
 * spinner listener, the ball-edit callback and the menu handlers, so configureForPageState has to
 * run before any of those.
 */
package com.mitario.baseapp.main.played;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.mitario.baseapp.R;
import com.mitario.baseapp.adapters.BallsLayout;
import com.mitario.baseapp.adapters.GameSpinnerListAdapter;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GamesPlayed;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.api.LottoDrawing;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.util.AdsUtil;
import com.mitario.baseapp.util.BallsDrawUtil;
import com.mitario.baseapp.util.DatePickerDialog;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.LotoUtil;
import com.mitario.baseapp.util.TimeUtil;
import com.mitario.baseapp.util.UtilityFn;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Locale;

public class AddGameView extends CustomWindow {
    private LottoDrawing gameToPlay;
    private BallsLayout ballContainer;
    private String exclud;
    private String nrfav;
    private EditText timesPlayedEditText;
    private GregorianCalendar calendarStart;
    private GameSettings selectedGameSettings;
    /**
     * Spinner index of the game handled last; the spinner listener compares each new position with
     * it to tell a repeat of the same game from a switch to another one.
     */
    private int spinnerPosition;
    /**
     * Page state shown when the user goes back, fixed when the window is created.
     */
    private Enum backState;

    public AddGameView(CustomFragment f, Enum backState) {
        super(f, R.layout.games_played_add, R.drawable.ic_back);
        this.backState = backState;
    }


    @Override
    public String getActionBarTitle() {
        return getString(R.string.play_game);
    }

    /**
     * The current drawing is put back under "GAME_SELECTED" before switching pages, so the page
     * shown next reads the ticket as generated, edited or saved here, including any draw and
     * played ids.
     */
    @Override
    public boolean currentPageGoBack() {
        UtilityFn.logMsg("backState:"+backState.toString());
        fragment.putState("GAME_SELECTED", gameToPlay);
        fragment.configurePage(backState, MyFragment.ShiftStyle.SHIFT_RIGHT);
        return true;
    }


    @Override
    public void configureForPageState(ViewGroup pageView, LayoutInflater layoutInflater, Resources resources) {
        gameToPlay = (LottoDrawing) fragment.getState("GAME_SELECTED");

        ballContainer = (BallsLayout) pageView.findViewById(R.id.ball_container);
        Spinner spGameNames = (Spinner) pageView.findViewById(R.id.spinner_games_with_updates);
        SharedPreferences spinnerPrefs = fragment.getActivityOnScreen().getSharedPreferences("SpinnerPrefs",
                fragment.getActivityOnScreen().MODE_PRIVATE);
        exclud = spinnerPrefs.getString("Excluse", "");
        nrfav = spinnerPrefs.getString("Numere", "");

        GamesPlayed playedData = null;
        // New-ticket branch, taken when state holds no drawing or its settings id is below 1; the
        // drawing created here is replaced at once by generateAndSaveGame.
        if (gameToPlay == null || gameToPlay.getSettingsId() < 1) {

            gameToPlay = new LottoDrawing();
            int selectedGameSet = spinnerPrefs.getInt("GAME_SELECTED_PALAYED", 0);
            // The game id stored from the last spinner choice, 0 when none was stored, is turned
            // into a position in the full list of game settings.
            spinnerPosition = UtilityFn.getIdFromList(MainApplication.getAllGamesSets(), selectedGameSet);

            setSpinner(spGameNames, pageView, MainApplication.getAllGamesSets());
            // If the listener later reports this same position, spinnerPosition already matches,
            // so it loads the newest stored drawing for the game instead of generating another
            // ticket.
            spGameNames.setSelection(spinnerPosition);
            selectedGameSettings = (GameSettings) spGameNames.getItemAtPosition(spinnerPosition);

            generateAndSaveGame(selectedGameSettings);
        }
        else {
            // Existing-ticket branch: the game cannot be changed, so the spinner is hidden and the
            // settings come from the drawing's own settings id.
            selectedGameSettings = DbOpenHelper.getGameSettingsFromDB(gameToPlay.getSettingsId());

            spGameNames.setVisibility(View.GONE);

            // A play record is loaded only for a positive played id; otherwise playedData stays
            // null and the count and date below fall back to their defaults.
            if (gameToPlay.getPlayedId() != null && gameToPlay.getPlayedId() > 0) {
                playedData = DbOpenHelper.getPlayedGame(gameToPlay.getPlayedId());
            }
            ballContainer.removeAllViews();
            ballContainer.ballsList(fragment.getActivityOnScreen(), gameToPlay, getEditBallInterface(ballContainer, gameToPlay));
        }

        DatePickerDialog.SetDateTimeInterface setDateTimeInterface;
        TextView startDate = (TextView) pageView.findViewById(R.id.date_selector);
        timesPlayedEditText = (EditText) pageView.findViewById(R.id.number_of_games);
        // The number of games defaults to 1 when there is no play record.
        timesPlayedEditText.setText(String.valueOf(playedData != null ? playedData.getNumber_of_games_played():1));

        // The start date defaults to the current time unless a play record supplies its own.
        calendarStart = new GregorianCalendar();
        if (playedData != null)
            calendarStart.setTimeInMillis(playedData.getStart_date());
        startDate.setText(TimeUtil.getDateAsString(calendarStart.getTimeInMillis()));

        // The picker callback writes into calendarStart as well as the label, because
        // saveGameWithPlayOptions reads the date from calendarStart.
        setDateTimeInterface = new DatePickerDialog.SetDateTimeInterface() {
            @Override
            public void dateTimeSet(GregorianCalendar dateval, int idView) {
                calendarStart.setTimeInMillis(dateval.getTimeInMillis());
                startDate.setText(TimeUtil.getDateAsString(dateval.getTimeInMillis()));
            }
        };

        startDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DatePickerDialog.showDialog(fragment.getActivityOnScreen(), 0, calendarStart, setDateTimeInterface);
            }
        });
    }

@Override
public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.menu_save, menu);
}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
    // The keyboard is closed before any menu item is handled, so the typed count is not left
    // half-entered on screen.
    closeKeyboard(timesPlayedEditText);

    if (item.getItemId() == R.id.save_menu_id) {
        // The ticket is saved before going back, so the state put by currentPageGoBack already
        // carries the new draw and played ids.
        saveGameWithPlayOptions();
        fragment.currentPageGoBack();
        return true;
    }
    else if (item.getItemId() == R.id.clone_menu_id) {
        // Cloning clears both ids, so the next save stores a new drawing and a new play record. On
        // refresh the settings id is still at least 1, so the existing-ticket branch runs, and
        // with played id 0 the count resets to 1 and the date to now.
        gameToPlay.setPlayedId(0);
        gameToPlay.setDrawId(0);
        fragment.putState("GAME_SELECTED", gameToPlay);
        fragment.refreshCurrentState();
        return true;
    }
    return super.onOptionsItemSelected(item);
}

/**
 * A draw id below 1 means the drawing has no stored row yet, for example after a clone, so it is
 * stored first to obtain an id. The play record gets the chosen date, the trimmed count parsed by
 * UtilityFn.getStringAsInt, and the existing played id when it is positive. The id returned for it
 * is then linked to the drawing and kept on gameToPlay.
 */
private void saveGameWithPlayOptions() {
    if (gameToPlay.getDrawId() < 1) {
        Integer draw_id = DbOpenHelper.addGameToHistory(gameToPlay);
        gameToPlay.setDrawId(draw_id);
        UtilityFn.logMsg("game:" + gameToPlay.getGameName() + " id:" + gameToPlay.getDrawId() + " balls:" + gameToPlay.getBalls()+ " bonus:" + gameToPlay.getBonusBall());
    }

    GamesPlayed gamePlayed = new GamesPlayed();
    gamePlayed.setStart_date(calendarStart.getTimeInMillis());

    if (gameToPlay.getPlayedId() != null && gameToPlay.getPlayedId() >0) {
        gamePlayed.setPlayed_id(gameToPlay.getPlayedId());
    }

    gamePlayed.setNumber_of_games_played(UtilityFn.getStringAsInt(timesPlayedEditText.getText().toString().trim()));
    Integer playedId = DbOpenHelper.addPlayedGameToDB(gamePlayed);

    DbOpenHelper.updateGamePlayed(gameToPlay.getDrawId(), playedId);
    gameToPlay.setPlayedId(playedId);

    // The event label falls back to "ERROR" when no game settings were resolved.
    Logs.pushClickedEvents("PLD_ADD", "PLAYED", selectedGameSettings != null ? selectedGameSettings.getKeyEvent() : "ERROR",
            gameToPlay.getBallsAll() + "-d:"+calendarStart.getTimeInMillis()+"-t:"+gamePlayed.getNumber_of_games_played());
}

/**
 * Generates numbers for the given game, logs them, tags the drawing with the game's id, stores it
 * in history and redraws the balls. For the event label, a missing country falls back to the
 * system locale string and a missing extra-data value falls back to that country, so with neither
 * set and locale en_US the label starts with "en_US_".
 */
private void generateAndSaveGame(GameSettings gameSettings) {
    gameToPlay = LotoUtil.generateNumbers(gameSettings);

    Locale current = Resources.getSystem().getConfiguration().locale;
    String countryCode = gameSettings.getCountry()!=null ? gameSettings.getCountry() : current.toString();
    String extradata = gameSettings.getExtraData()!=null ? gameSettings.getExtraData() : countryCode;
    Logs.pushClickedEvents("PLD_ADD", "GENERAT", extradata+ "_" +gameSettings.getGameName()+"_"+gameSettings.getGameKey(),
            gameToPlay.getBallsAll());
    // The settings id is set before storing, so the stored row belongs to this game and a later
    // refresh of the page takes the existing-ticket branch.
    gameToPlay.setSettingsId(gameSettings.getGameId());
    Integer drawId = DbOpenHelper.addGameToHistory(gameToPlay);
    gameToPlay.setDrawId(drawId);

    ballContainer.removeAllViews();
    ballContainer.ballsList(fragment.getActivityOnScreen(), gameToPlay, getEditBallInterface(ballContainer, gameToPlay));
}

/**
 * Returns the callback for a ball edit. Positions count the main balls first, then the bonus
 * balls: with balls "1, 2, 3, 4, 5" and bonus "9", position 2 replaces 3 and position 5 replaces
 * 9. Position 6 is outside both lists, so the bonus is only re-joined with ", " and stays the
 * same. When there is no bonus string, a position past the main balls changes nothing, but the
 * balls are still redrawn and stored.
 */
private BallsDrawUtil.EditDraw getEditBallInterface(final BallsLayout ballContainer, final LottoDrawing gameToPlay) {
    return new BallsDrawUtil.EditDraw() {
        @Override
        public void updateDraw(int position, String newValue) {
            String balls = gameToPlay.getBalls();
            String bonusBall = gameToPlay.getBonusBall();
            ArrayList<String> ballsArray;

            ballsArray = UtilityFn.createBallArray(gameToPlay.getBalls(), ",", 0);

            if (position < ballsArray.size()) {
                ballsArray.set(position, newValue);
                gameToPlay.setBalls(UtilityFn.join(ballsArray, ", "));
            } else if (bonusBall != null && bonusBall.length()>0) {
                // bonus positions follow the main balls
                ArrayList<String> bonusArray = UtilityFn.createBallArray(gameToPlay.getBonusBall(), ",", 0);
                if (bonusArray.size() > position-ballsArray.size() && position-ballsArray.size() >=0){
                    bonusArray.set(position-ballsArray.size(), newValue);
                }
                gameToPlay.setBonusBall(UtilityFn.join(bonusArray, ", "));
            }

            ballContainer.removeAllViews();
            // A fresh callback is attached on each redraw, bound to the same drawing object, so
            // later edits build on this one.
            ballContainer.ballsList(fragment.getActivityOnScreen(), gameToPlay, getEditBallInterface(ballContainer, gameToPlay));
            // The drawing is stored again after every edit; the id returned here is only logged,
            // and the drawing's draw id is not changed.
            Integer id = DbOpenHelper.addGameToHistory(gameToPlay);
            UtilityFn.logMsg("game:" + gameToPlay.getGameName() + " id:" + id + " balls:" + gameToPlay.getBalls() + " bonus:" + gameToPlay.getBonusBall());
            // The edited drawing is written back to state, so going back or refreshing the page
            // keeps the edit.
            fragment.putState("GAME_SELECTED", gameToPlay);
        }
    };
}

/**
 * Fills the spinner with every game setting and attaches the selection listener that generates or
 * loads a ticket for the chosen game.
 */
public void setSpinner(Spinner spFavGames, ViewGroup pageView, ArrayList<GameSettings> allGamesSets) {
    GameSpinnerListAdapter spinnerAdapter = new GameSpinnerListAdapter(
            fragment.getActivityOnScreen(), allGamesSets, true);

    // Specify the layout to use when the list of choices appears
    spinnerAdapter.setDropDownViewResource(R.layout.simple_spinner_item);

    // Apply the adapter to the spinner
    spFavGames.setAdapter(spinnerAdapter);

    spFavGames.setOnItemSelectedListener(new myOnItemSelectedListener(fragment.getActivityOnScreen(), pageView,spinnerAdapter));
}

/**
 * An inner class, so each selection writes straight into the outer page's fields: the chosen
 * settings, the drawing and the spinner position.
 */
public class myOnItemSelectedListener implements AdapterView.OnItemSelectedListener
{
    Activity mLocalContext;
    ViewGroup pageView;
    ArrayAdapter<GameSettings> mLocalAdapter;

    public myOnItemSelectedListener(
            Activity context,
            ViewGroup pageView,
            ArrayAdapter<GameSettings> adapter)
    {
        super();
        this.mLocalContext = context;
        this.mLocalAdapter = adapter;
        this.pageView = pageView;
    }

    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
    {
        // The chosen settings replace selectedGameSettings, which is what the save event reports.
        selectedGameSettings = (GameSettings) parent.getItemAtPosition(pos);

        Logs.pushClickedEvents("Select", selectedGameSettings.getGameName() + "_" + selectedGameSettings.getGameKey(),
                "GameChangePurchase", "gcng:"+selectedGameSettings.getExtraData()+"_p:"+pos);
        // Choosing the position that is already current loads the newest stored drawing for the
        // game and falls back to generating one when none is found; choosing any other position
        // always generates a new ticket.
        if (spinnerPosition == pos) {
            ArrayList<GamesResultsNY> gameDrawings = DbOpenHelper
                    .getGamesHistoryFromDB(selectedGameSettings.getGameId(),
                            System.currentTimeMillis(), 1, false);
            if (gameDrawings != null && gameDrawings.size() > 0) {
                // A drawing loaded from history is only shown and is not stored again.
                gameToPlay = new LottoDrawing(gameDrawings.get(0));
                ballContainer.removeAllViews();
                ballContainer.ballsList(fragment.getActivityOnScreen(), gameToPlay, getEditBallInterface(ballContainer, gameToPlay));
            } else {
                generateAndSaveGame(selectedGameSettings);
            }
        } else {
            generateAndSaveGame(selectedGameSettings);
        }

        spinnerPosition = pos;

        // The chosen game id is saved under the key that configureForPageState reads as its
        // default, so the next new ticket opens on this game.
        SharedPreferences.Editor editor = UtilityFn.getFilePreferences("SpinnerPrefs").edit();
        editor.putInt("GAME_SELECTED_PALAYED", selectedGameSettings.getGameId());
        editor.commit();

        // An interstitial ad is requested after every selection handled here.
        AdsUtil.showInterstitial(fragment.getActivityOnScreen().getInterstitial(),
                "Add_Game_Played");
    }

    public void onNothingSelected(AdapterView<?> parent)
    {
    }
}
}
