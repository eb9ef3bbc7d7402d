/*
 * Shows one saved generated lottery draw: its balls, favorite and played toggles, and statistics
 * that compare its ball sum, lowest and highest ball, and odd and even counts with stored draws.
 * configureForPageState reads the draw from fragment state under "GAME_SELECTED" and passes it to
 * setGameResultDetails, which fills the header and icons and then calls updateView to build the
 * statistics block. updateView rebuilds that block each time the result source or the sample size
 * changes. Editing a ball saves the draw and refreshes the page. Deleting from the menu opens a
 * confirmation dialog, and its positive callback removes the record and returns to backState.
 */
package com.mitario.baseapp.main.hist;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mitario.baseapp.R;
import com.mitario.baseapp.adapters.BallsLayout;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.LottoDrawing;
import com.mitario.baseapp.api.MinMaxAvg;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.util.BallsDrawUtil;
import com.mitario.baseapp.util.DialogUtil;
import com.mitario.baseapp.util.TimeUtil;
import com.mitario.baseapp.util.Utilities;
import com.mitario.baseapp.util.UtilityFn;

import java.util.ArrayList;

public class GameGenDetailsView extends CustomWindow implements DialogUtil.MyAlertDialogFragment.DialogUtilActivity {
    /**
     * Identifies the delete confirmation, so positiveActionDialogClick acts only on the dialog
     * that onOptionsItemSelected opened.
     */
    private static final Integer DIALOG_ID = 4543567;

    /**
     * Set in configureForPageState and changed in place by the favorite toggle, so each later
     * click reads the current flag rather than the one present at render time.
     */
    private LottoDrawing gameToDisplay;
    /**
     * Loaded in setGameResultDetails from the draw's settings id. When it is null, the
     * official-results option is disabled and statistics rows ignore clicks.
     */
    private GameSettings selectedGameSettings;
    private int currentStatsSelected;
    /**
     * The four page states come from the owning fragment, so this view can navigate without
     * knowing its concrete enum. backState is used both for the back key and after a deletion.
     */
    private Enum backState;
    private Enum playedAddPage;
    private Enum playedPageName;
    private Enum statsPageName;

    public GameGenDetailsView(CustomFragment fragment, Enum backState, Enum playedAddPage, Enum playedPageName, Enum statsPageName) {
        super(fragment, R.layout.games_details_with_stats, R.drawable.ic_back);
        this.backState = backState;
        this.playedAddPage = playedAddPage;
        this.playedPageName = playedPageName;
        this.statsPageName = statsPageName;
    }

    @Override
    public String getActionBarTitle() {
        // Reads the draw directly from fragment state, so the title does not depend on
        // configureForPageState having run. A null draw or an empty name falls back to the generic
        // title.
        LottoDrawing detailsToShow = (LottoDrawing) fragment.getStateAsSerializable("GAME_SELECTED");
        if (detailsToShow != null && detailsToShow.getGameName() != null && detailsToShow.getGameName().length() > 0) {
            return detailsToShow.getGameName();
        } else {
            return getString(R.string.game_details);
        }
    }

    @Override
    public boolean currentPageGoBack() {
        // Returning true reports the back press as handled here, by a rightward shift to
        // backState.
        fragment.configurePage(backState, MyFragment.ShiftStyle.SHIFT_RIGHT);
        return true;
    }

    @Override
    public void configureForPageState(ViewGroup container, LayoutInflater inflater, Resources res) {
        gameToDisplay = (LottoDrawing) fragment.getStateAsSerializable("GAME_SELECTED");
        // Passing container lets setGameResultDetails find the header, icon and statistics views
        // inside the inflated page.
        setGameResultDetails(container, gameToDisplay);
    }

    public void setGameResultDetails(View layout, final LottoDrawing details) {
        if (details == null) { //STAY SAFE
            return;
        }
        TextView gameName = (TextView) layout.findViewById(R.id.game_name_list);
        final BallsLayout ballsContainer = (BallsLayout) layout.findViewById(R.id.balls_container);
        TextView lastUpdated = (TextView) layout.findViewById(R.id.last_updated);

        gameName.setText(details.getGameName());
        gameName.setVisibility(View.GONE);
        ballsContainer.setVisibility(View.VISIBLE);
        // Clearing first stops balls from an earlier render staying on screen when the page is
        // rebuilt after an edit.
        ballsContainer.removeAllViews();

        // Each ball edit goes through getEditBallInterface, which saves the draw and refreshes
        // this page.
        ballsContainer.ballsList(fragment.getActivityOnScreen(), details, false, false, getEditBallInterface(details));

        // A missing or non-positive date leaves the text view unchanged.
        if (details.getDate() != null && details.getDate() > 0) {
            lastUpdated.setText(TimeUtil.getDateTimeAsString(details.getDate()));
        }
        final ImageView icFav = (ImageView) layout.findViewById(R.id.favorite_balls);
        final ImageView playedIcon = (ImageView) layout.findViewById(R.id.played_balls);
        icFav.setVisibility(View.VISIBLE);
        icFav.setImageResource(gameToDisplay.isFavorite() ? R.drawable.ic_favorite_selected : R.drawable.ic_favorite_not_selected);

        icFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UtilityFn.logMsg("click on fav game: " + gameToDisplay.getGameName());
                // The icon is chosen from the flag before it flips, so a draw that is a favorite
                // now shows the unselected icon. The database gets the negated value, and then the
                // in-memory flag is toggled to match.
                icFav.setImageResource(gameToDisplay.isFavorite() ? R.drawable.ic_favorite_not_selected : R.drawable.ic_favorite_selected);
                DbOpenHelper.updateGameFavorite(gameToDisplay.getDrawId(), !gameToDisplay.isFavorite());
                gameToDisplay.setIsFavorite(!gameToDisplay.isFavorite());
            }
        });

        playedIcon.setImageResource(gameToDisplay.hasPlayed() ? R.drawable.ic_bought_active : R.drawable.ic_bought_inactive);
        playedIcon.setVisibility(View.VISIBLE);
        playedIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UtilityFn.logMsg("click on bought game: " + gameToDisplay.getGameName() + " hasPlayed:" + gameToDisplay.hasPlayed());
                // The game is stored before navigating so the next page can read it under the same
                // key. hasPlayed picks the played-details page over the add form.
                fragment.putState("GAME_SELECTED", gameToDisplay);
                fragment.configurePage(gameToDisplay.hasPlayed() ? playedPageName : playedAddPage, MyFragment.ShiftStyle.SHIFT_LEFT);
            }
        });

        final LinearLayout statsContainer = (LinearLayout) layout.findViewById(R.id.statistics_of_game_container);
        // The starting sample size is the number of generated draws whose game name contains this
        // draw's name. It is passed as both the current selection and the maximum, so the
        // statistics begin over all of them.
        String tableName = "favoriteDrawings";
        // quotes in the game name are doubled so it stays inside the SQL literal
        Integer maxVal = DbOpenHelper.getCountRow(tableName, " WHERE (game_name like '%" + String.valueOf(details.getGameName()).replace("'", "''") + "%')");
        selectedGameSettings = DbOpenHelper.getGameSettingsFromDB(details.getSettingsId());
        // false makes generated results the source on first display.
        updateView(statsContainer, details, maxVal, maxVal, false);
    }

    /**
     * Rebuilds the selector and five statistics rows from scratch on every call. The radio buttons
     * and the sample-size picker call back into this method with new arguments instead of updating
     * views in place.
     */
    private void updateView(final LinearLayout container, final LottoDrawing gameDetails, final Integer currentValSel, final Integer maxVal, final boolean isUseOfficialSelected) {
        UtilityFn.logMsg("view updated");
        // Needed because each call adds the selector and all rows again; without it they would
        // pile up.
        container.removeAllViews();

        View selectStatsContainer = fragment.getActivityOnScreen().getLayoutInflater().inflate(R.layout.select_stats,container,false);
        final RadioButton useOfficialResults = (RadioButton) selectStatsContainer.findViewById(R.id.use_official);
        final RadioButton useGeneratedResults = (RadioButton) selectStatsContainer.findViewById(R.id.use_generated);
        // Without settings, or for a game that is not official, the official source cannot be
        // chosen.
        if (selectedGameSettings == null || !selectedGameSettings.isOfficialGame()) {
            //allow only user's own gen games
            useOfficialResults.setEnabled(false);
            useGeneratedResults.setChecked(true);
        }
        useOfficialResults.setChecked(isUseOfficialSelected);
        useGeneratedResults.setChecked(!isUseOfficialSelected);

        useOfficialResults.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-renders with the official source and keeps the current selection. The clamp
                // below then trims it if the official table has fewer matching rows.
                updateView(container, gameDetails, currentValSel, maxVal, true);
            }
        });
        useGeneratedResults.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateView(container, gameDetails, currentValSel, maxVal, false);
            }
        });

        container.addView(selectStatsContainer);

        TextView baseOn = (TextView) selectStatsContainer.findViewById(R.id.based_on_test);
        // A null selection means the whole available count is used.
        Integer currentValSelected = (currentValSel==null)?maxVal:currentValSel;
        String tableName = useOfficialResults.isChecked()?"officialResults":"favoriteDrawings";
        // quotes in the game name are doubled so it stays inside the SQL literal
        final Integer maxValAfter = DbOpenHelper.getCountRow(tableName, " WHERE (game_name like '%" + String.valueOf(gameToDisplay.getGameName()).replace("'", "''") + "%')");
        // Clamp example: a selection of 50 against 30 matching rows in the chosen table becomes
        // 30, so the statistics never ask for more rows than exist.
        currentValSelected = currentValSelected>maxValAfter?maxValAfter:currentValSelected;
        // Shows the sample size as clickable text. Picking a new value stores it and re-renders,
        // with that value as the selection and the fresh row count as the maximum.
        Utilities.handleSpanClickable(baseOn,currentValSelected,maxValAfter,new BallsDrawUtil.EditDraw() {
            @Override
            public void updateDraw(int pos,String newValue) {
                currentStatsSelected = pos;
                updateView(container, gameDetails, pos, maxValAfter, isUseOfficialSelected);
            }
        });

        String ballsFull = gameDetails.getBalls();
        ArrayList<Integer> ballsBonus = UtilityFn.getAllItemsSplitted(gameDetails.getBonusBall());

        // When bonus balls exist, each row adds a bracketed value computed over the main and bonus
        // balls together.
        boolean isBonus = (gameDetails.getBonusBall() != null && gameDetails.getBonusBall().length() > 0);
        ArrayList<Integer> ballsOnly = UtilityFn.getAllItemsSplitted(ballsFull);

        // Each query returns the minimum, average and maximum of one stored column for this
        // settings id, over currentValSelected rows of the chosen table. The same column name goes
        // to the row, so clicking it opens the matching statistics page.
        MinMaxAvg sumBalls = DbOpenHelper.getGamesStats("sum_of_balls",tableName,gameDetails.getSettingsId(),currentValSelected);
        MinMaxAvg oddBalls = DbOpenHelper.getGamesStats("odd_balls_count",tableName,gameDetails.getSettingsId(),currentValSelected);
        MinMaxAvg evenBalls = DbOpenHelper.getGamesStats("even_balls_count",tableName,gameDetails.getSettingsId(),currentValSelected);
        MinMaxAvg minBall = DbOpenHelper.getGamesStats("min_ball",tableName,gameDetails.getSettingsId(),currentValSelected);
        MinMaxAvg maxBall = DbOpenHelper.getGamesStats("max_ball",tableName,gameDetails.getSettingsId(),currentValSelected);

        // The header pairs this draw's own value with the stored minimum, average and maximum
        // shown beneath it.
        View ballsAvg = getStatsInView(getString(R.string.balls_avg) + ": " +
                UtilityFn.getAvgOfBallsStr(ballsOnly, null) +
                (isBonus ? " (" + UtilityFn.getAvgOfBallsStr(ballsOnly, ballsBonus) + ")" : ""),
                sumBalls, "sum_of_balls",isUseOfficialSelected,currentValSelected);
        container.addView(ballsAvg);
        View minBallStat = getStatsInView(getString(R.string.min_ball) + ": " +
                UtilityFn.getMinBalls(ballsOnly) +
                (isBonus ? " (" + UtilityFn.getMinBalls(ballsOnly, UtilityFn.getMinBalls(ballsBonus)) + ")" : ""),
                minBall, "min_ball",isUseOfficialSelected,currentValSelected);
        container.addView(minBallStat);
        View maxBallStat = getStatsInView(getString(R.string.max_ball) + ": " +
                UtilityFn.getMaxBalls(ballsOnly) +
                (isBonus ? " (" + UtilityFn.getMaxBalls(ballsOnly, UtilityFn.getMaxBalls(ballsBonus)) + ")" : ""),
                maxBall, "max_ball",isUseOfficialSelected,currentValSelected);
        container.addView(maxBallStat);
        View oddBallStat = getStatsInView(getString(R.string.odd_balls) + ": " +
                UtilityFn.getOddBalls(ballsOnly) +
                (isBonus ? " (" + UtilityFn.getOddBalls(ballsOnly, UtilityFn.getOddBalls(ballsBonus)) + ")" : ""),
                oddBalls, "odd_balls_count",isUseOfficialSelected,currentValSelected);
        container.addView(oddBallStat);
        View evenBallStat = getStatsInView(getString(R.string.even_balls) + ": " +
                UtilityFn.getEvenBalls(ballsOnly) +
                (isBonus ? " (" + UtilityFn.getEvenBalls(ballsOnly, UtilityFn.getEvenBalls(ballsBonus)) + ")" : ""),
                evenBalls, "even_balls_count",isUseOfficialSelected,currentValSelected);
        container.addView(evenBallStat);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the delete item handled in onOptionsItemSelected.
        inflater.inflate(R.menu.menu_del, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.del_id) {
            try {
                // Only asks for confirmation; the record is removed in positiveActionDialogClick.
                // An exception while showing the dialog is printed, and the item still counts as
                // handled.
                DialogUtil.showDialog(fragment, DIALOG_ID, getString(R.string.del), getString(R.string.del_draw_msg),
                        true, true, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * ballNr counts the main balls first and then continues into the bonus balls.
     */
    private BallsDrawUtil.EditDraw getEditBallInterface(final LottoDrawing lottoDraw) {
        return new BallsDrawUtil.EditDraw() {
            @Override
            public void updateDraw(int ballNr, String newVal) {
                String ballsFull = lottoDraw.getBalls();
                String ballsBonus = lottoDraw.getBonusBall();

                ArrayList<String> ballsOnly = UtilityFn.createBallArray(ballsFull, ",", 0);
                // Example: with balls "3,11,20,34,45" and bonus "7", ballNr 2 replaces 20, and
                // ballNr 5 is past the five main balls, so it maps to bonus index 0. With no
                // bonus, an index past the main balls changes nothing, but the draw is still
                // saved.
                if (ballNr < ballsOnly.size()) {
                    ballsOnly.set(ballNr, newVal);
                    lottoDraw.setBalls(UtilityFn.join(ballsOnly, ","));
                } else {
                    if (ballsBonus != null && ballsBonus.length() > 0) {
                        ArrayList<String> ballsBonusArr = UtilityFn.createBallArray(ballsBonus, ",", 0);
                        ballsBonusArr.set(ballNr - ballsOnly.size(), newVal);
                        lottoDraw.setBonusBall(UtilityFn.join(ballsBonusArr, ","));
                    }
                }
                Integer id = DbOpenHelper.addGameToHistory(lottoDraw);
                UtilityFn.logMsg("game:" + lottoDraw.getGameName() + " id:" + id + " balls:" + lottoDraw.getBalls() + " bonus:" + lottoDraw.getBonusBall());
                // The edited draw is stored under GAME_SELECTED before the refresh, so a rebuilt
                // page reads the new balls.
                fragment.putState("GAME_SELECTED", lottoDraw);
                fragment.refreshCurrentState();
            }
        };
    }

    /**
     * maxVal here is the sample size behind these statistics, not a ball value; it is forwarded to
     * the statistics page.
     */
    private View getStatsInView(String name, final MinMaxAvg values, final String columnName, final boolean useOfficialResults, final Integer maxVal) {
        // Inflated without a parent because updateView adds the returned view to its container
        // itself.
        View linearLayout = fragment.getActivityOnScreen().getLayoutInflater().inflate(R.layout.games_details_stats_item, null);
        TextView statsName = (TextView) linearLayout.findViewById(R.id.header);
        TextView minVal = ((TextView) linearLayout.findViewById(R.id.min_val));
        TextView avrgVal = ((TextView) linearLayout.findViewById(R.id.avrg_val));
        TextView maxVal1 = ((TextView) linearLayout.findViewById(R.id.max_val));

        statsName.setText(name);
        minVal.setText(String.valueOf(values.getMin()));
        // Uses two decimals in the default locale, so 23.456 is shown as 23.46.
        String roundedAvrg = String.format("%.2f", values.getAvg());
        avrgVal.setText(roundedAvrg);
        maxVal1.setText(String.valueOf(values.getMax()));

        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without stored settings there is no game for the stats page to show.
                if (selectedGameSettings == null) return;
                selectedGameSettings.getGameName();
                // Passes the column, the source flag, the game id and the sample size to the
                // statistics page through fragment state before navigating.
                fragment.putState("COLUMN_NAME_KEY", columnName);
                fragment.putState("TABLE_NAME_KEY", useOfficialResults);
                fragment.putState("GAME_ID_KEY", selectedGameSettings.getGameId());
                fragment.putState("GAME_LIMIT_KEY",maxVal);

                fragment.configurePage(statsPageName, MyFragment.ShiftStyle.SHIFT_LEFT);
            }
        });
        return linearLayout;
    }

    @Override
    public void positiveActionDialogClick(int dialogId, String... params) {
        // Ignores dialogs other than this page's delete confirmation.
        if (dialogId == DIALOG_ID) {
            // Deletes by draw id and then leaves, because the page would otherwise keep showing a
            // removed draw.
            DbOpenHelper.delGameGenerated(gameToDisplay.getDrawId());
            UtilityFn.logMsg("click on Positive");
            fragment.configurePage(backState, MyFragment.ShiftStyle.SHIFT_RIGHT);
        }
    }

    @Override
    public void negativeActionDialogClick(int dialogId, String... params) {
        // Cancelling only logs, and the draw is kept.
        UtilityFn.logMsg("click on Negative");
    }
}
