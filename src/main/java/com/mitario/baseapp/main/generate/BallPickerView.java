/*
 * configureForPageState reads the selected game and restores or resets the picks kept in the
 * fragment's state. It then builds one ball list for the main range and, when bonus balls are
 * picked, one for the bonus range. Each list gets a listener from getPickListener that edits the
 * shared pick list in place and calls updatePicked, which refreshes the count text and the Save
 * button. savePicks and currentPageGoBack both clear the stored picks before going to backState,
 * so the next visit starts empty.
 */
package com.mitario.baseapp.main.generate;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.LottoDrawing;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.util.BallsDrawUtil;
import com.mitario.baseapp.util.Constants;
import com.mitario.baseapp.util.UtilityFn;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Manual ball picker for the game that MainView puts under Constants.GAME_SELECTED: the player taps
 * the numbers of the game's range (and of its bonus range, if the game has bonus balls). Save
 * stores the draw in history when Constants.SAVE_GAME is set, then goes back.
 */
public class BallPickerView extends CustomWindow {
    // The picks are kept in the fragment's state, so a rebuild of the page keeps them.
    private static final String PICKED_BALLS = "PICKED_BALLS";
    private static final String PICKED_BONUS = "PICKED_BONUS";
    /**
     * Holds the game id the stored picks were made for, so picks from another game are not reused.
     */
    private static final String PICKED_GAME = "PICKED_GAME";

    private Enum backState;
    private GameSettings gameSettings;
    /**
     * These are the same list objects held in the fragment's state, so edits by the listeners are
     * kept without putting them again.
     */
    private ArrayList<Integer> pickedBalls;
    private ArrayList<Integer> pickedBonus;
    /**
     * Required counts from the game settings; bonusToPick is 0 when the game has no bonus range.
     */
    private int ballsToPick;
    private int bonusToPick;
    private TextView pickedText;
    private Button saveButton;

    public BallPickerView(CustomFragment fragment, Enum backState) {
        super(fragment, R.layout.ball_picker_layout, R.drawable.ic_back);
        this.backState = backState;
    }

    @Override
    public String getActionBarTitle() {
        GameSettings game = (GameSettings) fragment.getState(Constants.GAME_SELECTED);
        // Falls back to the fixed title when no game is set or its name is empty.
        if (game != null && game.getGameName() != null && game.getGameName().length() > 0) {
            return game.getGameName();
        }
        return getString(R.string.ball_picker_ttl);
    }

    @Override
    public boolean currentPageGoBack() {
        // Back discards the picks, unlike a rebuild of the page, which keeps them.
        clearPicks();
        fragment.configurePage(backState, MyFragment.ShiftStyle.SHIFT_RIGHT);
        return true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void configureForPageState(ViewGroup pageView, LayoutInflater inflater, Resources resources) {
        gameSettings = (GameSettings) fragment.getState(Constants.GAME_SELECTED);
        // With no game selected the page is left as it is, and the fields below stay unset.
        if (gameSettings == null) {
            return;
        }
        pickedBalls = (ArrayList<Integer>) fragment.getState(PICKED_BALLS);
        pickedBonus = (ArrayList<Integer>) fragment.getState(PICKED_BONUS);
        Object pickedGame = fragment.getState(PICKED_GAME);
        // Picks are reset when any stored piece is missing or they belong to another game id:
        // picks stored for game 3 are dropped when game 5 is selected.
        if (pickedBalls == null || pickedBonus == null || pickedGame == null || !pickedGame.equals(gameSettings.getGameId())) {
            pickedBalls = new ArrayList<Integer>();
            pickedBonus = new ArrayList<Integer>();
            fragment.putState(PICKED_BALLS, pickedBalls);
            fragment.putState(PICKED_BONUS, pickedBonus);
            fragment.putState(PICKED_GAME, gameSettings.getGameId());
        }

        ballsToPick = UtilityFn.getStringAsInt(gameSettings.getBallsToExtract());
        int bonusMax = UtilityFn.getStringAsInt(gameSettings.getBonusMaxNumber());
        // A bonus maximum of 0 or less means no bonus balls are picked, whatever
        // getBonusBallsToGetInt returns.
        bonusToPick = bonusMax > 0 ? gameSettings.getBonusBallsToGetInt() : 0;

        pickedText = (TextView) pageView.findViewById(R.id.picked_balls_text);
        saveButton = (Button) pageView.findViewById(R.id.save_picked_balls);

        LinearLayout mainContainer = (LinearLayout) pageView.findViewById(R.id.main_balls_container);
        mainContainer.removeAllViews();
        // The current picks are passed in so restored balls show as already selected.
        mainContainer.addView(BallsDrawUtil.ballsListNoBonus(fragment.getActivityOnScreen(),
                range(gameSettings.getMinBallInt(), gameSettings.getMaxBallInt()), pickedBalls,
                BallsDrawUtil.BallColor.ANY, getPickListener(pickedBalls, ballsToPick)));

        LinearLayout bonusContainer = (LinearLayout) pageView.findViewById(R.id.bonus_balls_container);
        bonusContainer.removeAllViews();
        if (bonusToPick > 0) {
            bonusContainer.addView(BallsDrawUtil.ballsListNoBonus(fragment.getActivityOnScreen(),
                    range(gameSettings.getBonusMinNumberInt(), bonusMax), pickedBonus,
                    BallsDrawUtil.BallColor.RED, getPickListener(pickedBonus, bonusToPick)));
            bonusContainer.setVisibility(View.VISIBLE);
        } else {
            // Hidden so games without bonus balls show no empty bonus area.
            bonusContainer.setVisibility(View.GONE);
        }

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePicks();
            }
        });
        // Sets the count text and Save state for picks restored from the fragment's state.
        updatePicked();
    }

    /**
     * Inclusive at both ends: range(1, 5) gives 1, 2, 3, 4, 5, and a min above max gives an empty
     * list.
     */
    private static ArrayList<Integer> range(int min, int max) {
        ArrayList<Integer> pool = new ArrayList<Integer>();
        for (int ball = min; ball <= max; ball++) {
            pool.add(ball);
        }
        return pool;
    }

    /**
     * A tap adds the number while fewer than maxPicks are chosen, and a second tap removes it.
     */
    private BallsDrawUtil.SelectedBall getPickListener(final ArrayList<Integer> picks, final int maxPicks) {
        return new BallsDrawUtil.SelectedBall() {
            @Override
            public void updateView(int ballNo, int position, View view) {
                // Boxing to Integer makes remove take the value; calling remove with the int would
                // remove by position instead.
                Integer ball = ballNo;
                if (picks.contains(ball)) {
                    picks.remove(ball);
                } else if (picks.size() < maxPicks) {
                    picks.add(ball);
                }
                // The background follows the list after the change, so a refused tap keeps the
                // not-selected look.
                view.setBackground(view.getResources().getDrawable(picks.contains(ball) ? R.drawable.ball_selected : R.drawable.ball_not_selected));
                updatePicked();
            }
        };
    }

    private void updatePicked() {
        String text = String.format(getString(R.string.ball_picker_count), pickedBalls.size(), ballsToPick);
        if (bonusToPick > 0) {
            text += "   " + String.format(getString(R.string.ball_picker_bonus_count), pickedBonus.size(), bonusToPick);
        }
        pickedText.setText(text);
        // Save is enabled only with exact counts, such as 6 of 6 main and 1 of 1 bonus; with no
        // bonus range both bonus values are 0.
        saveButton.setEnabled(pickedBalls.size() == ballsToPick && pickedBonus.size() == bonusToPick);
    }

    private void savePicks() {
        // Sorting copies leaves the lists in the fragment's state in tap order; taps of 12, 3, 40
        // are joined as 3, 12, 40.
        ArrayList<Integer> balls = new ArrayList<Integer>(pickedBalls);
        ArrayList<Integer> bonus = new ArrayList<Integer>(pickedBonus);
        Collections.sort(balls);
        Collections.sort(bonus);

        LottoDrawing lottoDraw = new LottoDrawing();
        lottoDraw.setGameName(gameSettings.getGameName());
        lottoDraw.setSettingsId(gameSettings.getGameId());
        lottoDraw.setBalls(UtilityFn.joinInts(balls, ","));
        // With no bonus balls the draw's bonus is left unset.
        if (bonus.size() > 0) {
            lottoDraw.setBonusBall(UtilityFn.joinInts(bonus, ","));
        }
        // The draw is written to history only when SAVE_GAME is set (false by default), and the
        // returned id is put on the draw.
        if (fragment.getStateAsBoolean(Constants.SAVE_GAME, false)) {
            Integer drawId = DbOpenHelper.addGameToHistory(lottoDraw);
            lottoDraw.setDrawId(drawId);
            UtilityFn.logMsg("picked game:" + lottoDraw.getGameName() + " id:" + drawId + " balls:" + lottoDraw.getBallsAll());
        }
        // Picks are cleared before leaving so the next visit starts empty.
        clearPicks();
        fragment.configurePage(backState, MyFragment.ShiftStyle.SHIFT_RIGHT);
    }

    private void clearPicks() {
        // PICKED_GAME is kept, but with the lists null the next build resets all three anyway.
        fragment.putState(PICKED_BALLS, null);
        fragment.putState(PICKED_BONUS, null);
    }
}
