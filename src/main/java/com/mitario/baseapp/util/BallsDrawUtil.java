/*
 * Builds the on-screen lottery ball views and the picker dialogs used to change a drawn number. A
 * drawing's main and bonus numbers are laid out in centred rows of coloured balls. Each ball
 * starts invisible and is revealed either at once or by a staggered slide-in animation, which can
 * also hide a touch-blocking overlay. Tapping a ball either reports it through EditDraw or opens a
 * NumberPicker dialog whose numbers come from the game's stored settings, and the chosen value
 * returns through the same callback. A second grid shows a plain pool of numbers with selected or
 * unselected backgrounds and reports taps through SelectedBall.
 */
package com.mitario.baseapp.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.api.LottoDrawing;
import com.mitario.baseapp.db.DbOpenHelper;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class BallsDrawUtil {
    /**
     * Receives an edit or tap on a drawn ball: ballId is the ball's position in the drawing (main
     * balls first, then bonus) and ballNo the number as text; editBallField instead passes the
     * picked value as both arguments.
     */
    public interface EditDraw {
        void updateDraw(int ballId, String ballNo);
    }

    /**
     * Receives taps on a pool ball; the only caller here passes -1 as position and the tapped ball
     * as view so the receiver can restyle it.
     */
    public interface SelectedBall {
        void updateView(int ballNo, int position, View view);
    }

    /**
     * Opens a picker to replace the ball at position ballId; when the drawing has bonus balls,
     * positions at or past the main-ball count are bonus and use the bonus range from settings.
     */
    public static void editBall(final Context activity, final LottoDrawing lottoDrawing, final int ballId,
                                String ballNo, final EditDraw editBallInterface) {

        // Settings are looked up only for a positive settings id; without them the picker falls
        // back to a plain 0 to 99 range.
        GameSettings settings = lottoDrawing != null && lottoDrawing.getSettingsId() != null && lottoDrawing.getSettingsId() > 0 ? DbOpenHelper.getGameSettingsFromDB(lottoDrawing.getSettingsId()) : null;

        final Dialog d = new Dialog(activity);
        d.setTitle("Select a new value");
        d.setContentView(R.layout.dialog_ball_picker);

        Button okButton = (Button) d.findViewById(R.id.button1);
        Button cancelButton = (Button) d.findViewById(R.id.button2);

        final ArrayList<Integer> ballNumbers = UtilityFn.getAllItemsSplitted(lottoDrawing.getBalls());

        ArrayList<Integer> bonusBall = lottoDrawing.getBonusBall() != null && lottoDrawing.getBonusBall().length() > 0 ? UtilityFn.getAllItemsSplitted(lottoDrawing.getBonusBall()) : null;
        // E.g. with five main balls and a bonus ball, ballId 5 is the bonus and ballIds 0 to 4 are
        // main balls.
        Boolean bonus = bonusBall != null && ballId >= ballNumbers.size();

        final NumberPicker nPicker = (NumberPicker) d.findViewById(R.id.numberPicker1);
        final ArrayList<String> availableNumbers = new ArrayList<String>();
        if (settings != null) {
            Integer maxNo = UtilityFn.getStringAsInt((bonus ? settings.getBonusMaxNumber() : settings.getMaxBall()));
            // Ranges with a maximum below 10 start at 0, larger ones at 1; a maximum of 49 offers
            // 1 to 49 before exclusions.
            for (int index = (maxNo < 10 ? 0 : 1); index <= maxNo; index++) {
                Boolean isInBallNumbers = true;
                // Only ranges above 9 drop numbers already drawn in the same group, so a value
                // cannot repeat, while the ball's own current value stays; with main balls 3,17,25
                // and ballNo 17, 3 and 25 are dropped and 17 remains.
                if (maxNo > 9) {
                    for (Integer ball : (bonus ? bonusBall : ballNumbers)) {
                        if (ball.equals(index) && !UtilityFn.getStringAsInt(ballNo).equals(index)) {
                            UtilityFn.logMsg("ball check:" + (ball));
                            isInBallNumbers = false;
                        }
                    }
                }
                if (isInBallNumbers) {
                    availableNumbers.add(String.valueOf(index));
                }
            }
            final String[] possibleValues = new String[availableNumbers.size()];
            for (int index = 0; index < availableNumbers.size(); index++) {
                possibleValues[index] = availableNumbers.get(index);
            }
            // The picker works on indices 0 to size-1 and shows the strings as labels, so getValue
            // returns an index, not the number itself.
            nPicker.setMaxValue(availableNumbers.size() - 1);
            nPicker.setMinValue(0);
            nPicker.setDisplayedValues(possibleValues);
            // Preselects the current value by matching ballNo's text against the listed labels.
            nPicker.setValue(availableNumbers.indexOf(ballNo));
            nPicker.setWrapSelectorWheel(false);
        } else {
            // No list is built here, so availableNumbers stays empty, which is how the OK handler
            // knows to use the raw picker value.
            nPicker.setMaxValue(99);
            nPicker.setMinValue(0);
            nPicker.setWrapSelectorWheel(false);
        }
        nPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            }
        });


        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editBallInterface != null) {
                    // The picker value is an index into the displayed list, so it is mapped back
                    // to the number it shows. The plain 0 to 99 picker has no list and shows its
                    // value itself.
                    editBallInterface.updateDraw(ballId, availableNumbers.isEmpty() ? String.valueOf(nPicker.getValue()) : availableNumbers.get(nPicker.getValue()));
                }
                d.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        d.show();
    }

    /**
     * Shows the same picker over a plain minVal to maxVal range; a current value above maxVal
     * starts at 1, and on OK the choice is passed as both id and text, e.g. picking 12 calls
     * updateDraw(12, "12").
     */
    public static void editBallField(Activity activity, int minVal, int maxVal, int ballNo,
                                     final EditDraw editBallInterface) {
        final Dialog d = new Dialog(activity);
        d.setTitle("Select a new value");
        d.setContentView(R.layout.dialog_ball_picker);

        Button okButton = (Button) d.findViewById(R.id.button1);
        Button cancelButton = (Button) d.findViewById(R.id.button2);
        final NumberPicker nPicker = (NumberPicker) d.findViewById(R.id.numberPicker1);
        nPicker.setMaxValue(maxVal);
        nPicker.setMinValue(minVal);
        nPicker.setValue(ballNo > maxVal ? 1 : ballNo);
        nPicker.setWrapSelectorWheel(false);
        nPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            }
        });


        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editBallInterface != null) {
                    editBallInterface.updateDraw(nPicker.getValue(), String.valueOf(nPicker.getValue()));
                }
                d.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        d.show();
    }

    /**
     * Lays out a drawing with no animation and without the last-refresh flag.
     */
    public static LinearLayout ballsList(final Activity activity, LottoDrawing lottoDrawing, EditDraw editBallInterface) {
        return ballsList(activity, lottoDrawing, false, false, editBallInterface);
    }


    /**
     * GamesResultsNY results are wrapped in a LottoDrawing so they share the same layout path.
     */
    public static LinearLayout ballsList(final Activity activity, GamesResultsNY gamesResultsNY, EditDraw editBallInterface) {
        return ballsList(activity, new LottoDrawing(gamesResultsNY), false, false, editBallInterface);
    }


    public static LinearLayout ballsList(final Activity activity, GamesResultsNY gamesResultsNY, boolean lastRefresh, boolean animate, EditDraw editBallInterface) {
        return ballsList(activity, new LottoDrawing(gamesResultsNY), lastRefresh, animate, editBallInterface);
    }

    /**
     * Builds rows of balls for the main numbers followed by the bonus numbers; each ball's index
     * in that combined list becomes its ballId, matching editBall's bonus test.
     */
    public static LinearLayout ballsList(final Activity activity, final LottoDrawing lottoDrawing, boolean lastRefresh, boolean animate, EditDraw editBallInterface) {
        DisplayMetrics displaymetrics = activity.getResources().getDisplayMetrics();
        Boolean orientationPortrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        int width = orientationPortrait ? displaymetrics.widthPixels : displaymetrics.heightPixels;
        int height = orientationPortrait ? displaymetrics.heightPixels : displaymetrics.widthPixels;

        // An empty drawing yields an empty container and leaves the touch blocker as it is.
        if (lottoDrawing.getBalls() == null || lottoDrawing.getBalls().length() == 0) {
            return new LinearLayout(activity);
        }

        // A single comma anywhere makes comma the separator for the whole string; otherwise
        // numbers are split on spaces.
        String separator = lottoDrawing.getBalls().contains(",") ? "," : " ";

        final LinearLayout mainContainer = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.balls_container, null);
        ArrayList<String> ballNumbers = UtilityFn.createBallArray(lottoDrawing.getBalls(), separator, 0);

        if (lottoDrawing.hasBonusBall()) {
            // Bonus commas become the main separator so one split rule serves both lists.
            ArrayList<String> bonusBallNumbers = UtilityFn.createBallArray(lottoDrawing.getBonusBall().replace(",", separator), separator, 0);
            boolean firstElem = true;
            // Only the first bonus number gets a '+' marker, so several bonus balls share one '+'
            // label in the row.
            for (String bonus : bonusBallNumbers) {
                ballNumbers.add((firstElem ? "+" : "") + bonus);
                firstElem = false;
            }
        }
        int totalBallNumbers = ballNumbers.size();
        // For portrait and landscape alike, width ends up equal to displaymetrics.widthPixels,
        // because this undoes the landscape swap made above.
        width = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? height : width;
        int ballSize = activity.getResources().getDimensionPixelSize(R.dimen.imgSizeLarge) + (2 * activity.getResources().getDimensionPixelSize(R.dimen.padding_below));
        // The division is between ints, so ballsPerRow is already truncated before Math.round;
        // e.g. width 1080, ballSize 150 and a 30px padding difference give (1080 - 60) / 150 = 6.
        float ballsPerRow = (width - ((activity.getResources().getDimensionPixelSize(R.dimen.padding_left) - activity.getResources().getDimensionPixelSize(R.dimen.padding_below)) * 2)) / ballSize;
        // numRows counts rows beyond the first, and a count equal to one full row stays on one
        // row. With 6 per row: 7 balls give 1 (rows of 4 and 3), 6 give 0, and 12 give 2 (rows of
        // 5, 5 and 2).
        int numRows = totalBallNumbers / Math.round(ballsPerRow);
        numRows = totalBallNumbers == Math.round(ballsPerRow) ? 0 : numRows;
        int ballItemNo = 0;
        boolean completed = false;
        for (int rowIndex = 0; rowIndex <= numRows; rowIndex++) {
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            layout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
            // Each row has total / (numRows + 1) + 1 slots; the guard below skips trailing empty
            // slots while ballItemNo still counts them.
            for (int colIndex = 0; colIndex <= totalBallNumbers / (numRows + 1); colIndex++) {
                if (ballItemNo < totalBallNumbers) {
                    // Puts the '+' label ahead of the first bonus ball and strips the marker
                    // before the text is turned into a number.
                    if (ballNumbers.get(ballItemNo) != null && ballNumbers.get(ballItemNo).contains("+")) {
                        TextView bonusBallText = new TextView(activity);
                        bonusBallText.setText("+");
                        bonusBallText.setTextColor(activity.getResources().getColor(R.color.myTxtDrkColor));
                        layout.addView(bonusBallText);
                        ballNumbers.set(ballItemNo, ballNumbers.get(ballItemNo).replace("+", ""));
                    }
                    LinearLayout ballLayout = createBallView(activity, lottoDrawing, ballItemNo, ballNumbers.get(ballItemNo), editBallInterface, false);
                    // completed is set only for the last ball and only on a last refresh, so only
                    // that ball's animation hides the touch blocker.
                    if (lastRefresh && ballItemNo == totalBallNumbers - 1) {
                        completed = true;
                    }
                    if (animate) {
                        // Ball i appears after 200 + 100 * (total + i) ms, so balls drop in 100 ms
                        // apart; with 7 balls the first shows at 900 ms and the last at 1500 ms.
                        animateBall(activity.findViewById(R.id.block_all_touches_layout), ballLayout, (totalBallNumbers * 100) + (ballItemNo * 100), completed);
                    } else {
                        // createBallView returns the ball invisible, so without animation it must
                        // be shown here, and the touch blocker is hidden at once.
                        ballLayout.setVisibility(View.VISIBLE);
                        if (activity.findViewById(R.id.block_all_touches_layout) != null) {
                            activity.findViewById(R.id.block_all_touches_layout).setVisibility(View.GONE);
                        }
                    }
                    layout.addView(ballLayout);
                }
                ballItemNo++;
            }
            mainContainer.addView(layout);
        }
        return mainContainer;
    }


    /**
     * Builds the same centred grid for an arbitrary pool, all in addNumberColor, marking numbers
     * found in previouslySelected; balls are shown at once and taps go to SelectedBall.
     */
    public static LinearLayout ballsListNoBonus(final Activity activity, ArrayList<Integer> ballPool, ArrayList<Integer> previouslySelected, BallColor addNumberColor, SelectedBall editBallInterface) {
        DisplayMetrics displaymetrics = activity.getResources().getDisplayMetrics();
        Boolean orientationPortrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        int width = orientationPortrait ? displaymetrics.widthPixels : displaymetrics.heightPixels;
        int height = orientationPortrait ? displaymetrics.heightPixels : displaymetrics.widthPixels;

        final LinearLayout mainContainer = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.balls_container, null);
        int totalBallNumbers = ballPool.size();
        width = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? height : width;
        // Using 1.7 times the bottom padding instead of 2 gives a smaller ball size, so as many or
        // more balls fit per row as in ballsList.
        int ballSize = activity.getResources().getDimensionPixelSize(R.dimen.imgSizeLarge) + (int) (activity.getResources().getDimensionPixelSize(R.dimen.padding_below) * (1.7));
        float ballsPerRow = (width - (activity.getResources().getDimensionPixelSize(R.dimen.padding_left) - activity.getResources().getDimensionPixelSize(R.dimen.padding_below)) * 2) / ballSize;
        int numRows = totalBallNumbers / Math.round(ballsPerRow);
        numRows = totalBallNumbers == Math.round(ballsPerRow) ? 0 : numRows;
        int ballItemNo = 0;
        for (int rowIndex = 0; rowIndex <= numRows; rowIndex++) {
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            layout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
            for (int colIndex = 0; colIndex <= totalBallNumbers / (numRows + 1); colIndex++) {
                if (ballItemNo < totalBallNumbers) {
                    // contains compares Integers with equals, so a pool number matches an equal
                    // value in previouslySelected.
                    boolean selected = previouslySelected != null && previouslySelected.contains(ballPool.get(ballItemNo));
                    LinearLayout ballLayout = createBallView(activity, ballPool.get(ballItemNo), addNumberColor, editBallInterface, selected, false);
                    ballLayout.setVisibility(View.VISIBLE);
                    if (activity.findViewById(R.id.block_all_touches_layout) != null) {
                        activity.findViewById(R.id.block_all_touches_layout).setVisibility(View.GONE);
                    }
                    layout.addView(ballLayout);
                }
                ballItemNo++;
            }
            mainContainer.addView(layout);
        }
        return mainContainer;
    }


    /**
     * Inflates one ball in the small or normal layout and picks its background drawable and text
     * colour.
     */
    public static RelativeLayout setBallView(Context activity, String ballNo, BallColor addNumberColour, boolean small) {
        int layoutId = small ? R.layout.ball_new_small : R.layout.ball_new;
        RelativeLayout ballView = (RelativeLayout) LayoutInflater.from(activity).inflate(layoutId, null);
        int ball = UtilityFn.getStringAsInt(ballNo);
        // ANY derives the colour from the number: ball % 7 indexes the first seven constants, e.g.
        // 10 gives index 3 (GREEN) and 7 gives index 0 (BLUE).
        BallColor ballColour = addNumberColour.equals(BallColor.ANY) ? BallColor.values()[ball % 7] : addNumberColour;
        // Text stays white unless the background is yellow or white.
        int backgroundId, txtColor = Color.WHITE;
        switch (ballColour) {
            case PURPLE:
                backgroundId = R.drawable.balls_prpl;
                break;
            case BLACK:
                backgroundId = R.drawable.ball_black;
                break;
            case YELLOW:
                backgroundId = R.drawable.balls_ylw;
                txtColor = Color.BLACK;
                break;
            case GREEN:
                backgroundId = R.drawable.my_ball;
                break;
            case BLUE:
                backgroundId = R.drawable.balls_blue;
                break;
            case RED:
                backgroundId = R.drawable.balls_red;
                break;
            // WHITE lands here; ANY never does, since it was replaced above.
            default:
                backgroundId = R.drawable.ball_white;
                txtColor = Color.BLACK;
                if (backgroundId == R.drawable.ball_white && (layoutId == R.layout.ball_new_white_rectangular && layoutId == R.layout.ball_new_small_rectangular_white))
                    ballView.findViewById(R.id.ball_white_number).setVisibility(View.VISIBLE);
                break;
        }
        TextView ballTxt = (TextView) ballView.findViewById(R.id.ball_tv_id);
        ballTxt.setTextColor(txtColor);
        View ballLayout = ballView.findViewById(R.id.ball_background);
        ballLayout.setBackground(activity.getResources().getDrawable(backgroundId));
        // Text longer than one character that starts with a single zero has its zeros removed,
        // e.g. "07" shows as "7"; other text is shown as its parsed integer.
        ballTxt.setText(ballNo != null && ballNo.length() > 1 && ballNo.startsWith("0") && !ballNo.startsWith("00") ? ballNo.replace("0", "") : "" + UtilityFn.getStringAsInt(ballNo));
        return ballView;
    }

    /**
     * Builds a display-only ball: with a null callback a tap does nothing, and short-circuiting
     * keeps the null drawing from being read.
     */
    public static LinearLayout createBallView(final Context activity, final String ballNo, boolean small) {
        return createBallView(activity, null, -1, ballNo, null, small);
    }

    /**
     * Wraps a ball coloured by its number in an invisible layout that the caller must reveal.
     */
    public static LinearLayout createBallView(final Context activity, final LottoDrawing lottoDrawing, final int ballId, final String ballNo, final EditDraw editBallInterface, boolean small) {
        LinearLayout layout = new LinearLayout(activity);
        RelativeLayout ball = setBallView(activity, ballNo, BallColor.ANY, small);
        layout.setVisibility(View.INVISIBLE);
        layout.addView(ball);
        ball.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A drawing with neither a settings id nor a date hands the tap straight to the
                // callback; otherwise a valid position opens the picker, whose result reaches the
                // same callback.
                if (editBallInterface != null && lottoDrawing.getSettingsId() == null && lottoDrawing.getDate() == null) {
                    editBallInterface.updateDraw(ballId, ballNo);
                } else {
                    if (editBallInterface != null && ballId >= 0)
                        BallsDrawUtil.editBall(activity, lottoDrawing, ballId, ballNo, editBallInterface);
                }
            }
        });

        return layout;
    }

    /**
     * Pool ball whose background shows whether it was selected when it was built.
     */
    public static LinearLayout createBallView(final Context activity, final int ballNo, BallColor ballColour, final SelectedBall editBallInterface, final boolean selected, boolean small) {
        LinearLayout layout = new LinearLayout(activity);
        final RelativeLayout ball = setBallView(activity, "" + ballNo, ballColour, small);
        layout.setVisibility(View.INVISIBLE);
        layout.addView(ball);
        ball.setBackground(activity.getResources().getDrawable(selected ? R.drawable.ball_selected : R.drawable.ball_not_selected));
        ball.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editBallInterface != null) {
                    ball.setTag("selected");
                    // selected is captured at creation, so this sets the same background as
                    // before; the tag and the view passed to updateView let the receiver track and
                    // restyle it.
                    ball.setBackground(activity.getResources().getDrawable(selected ? R.drawable.ball_selected : R.drawable.ball_not_selected));
                    editBallInterface.updateView(ballNo, -1, ball);
                }
            }
        });

        return layout;
    }

    /**
     * delay is an extra delay in ms on top of 200. The Handler binds to the calling
     * thread's Looper, so this must be called on the UI thread for the view work to run there.
     */
    public static void animateBall(final View touchBlocker, final View view, int delay, final boolean completed) {
        // Each call uses its own Timer, whose single task runs once on the Timer's background
        // thread and hands the view work to the Handler.
        final Timer timerAnim = new Timer();
        final Handler mHandlerAnim = new Handler();
        int timeout = 200;
        timerAnim.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandlerAnim.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            Animation a = AnimationUtils.loadAnimation(view.getContext(), R.anim.abc_slide_in_top);
                            view.startAnimation(a);
                            view.setVisibility(View.VISIBLE);
                            if (completed && touchBlocker != null)
                                touchBlocker.setVisibility(View.GONE);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                // Cancelling after posting ends the Timer's thread; the posted work still runs
                // through the Handler.
                timerAnim.cancel();
            }
        }, timeout + delay);
    }

    /**
     * ANY must stay last: setBallView picks ordinals 0 to 6 by modulo, which never reach it.
     */
    public enum BallColor {BLUE, WHITE, PURPLE, GREEN, BLACK, YELLOW, RED, ANY}
}
