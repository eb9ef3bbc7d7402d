/*
 * Shows a pair of range seek bars for one statistic column over a list of GameStatsItem values:
 * one picks an integer value range, the other a percentage. setSeekBar picks the bounds,
 * calculation mode and starting limits from the column name and the game settings read from the
 * database, then calls updateSeekBars. updateSeekBars builds both bars and links them: moving the
 * value bar recomputes the percentage of values inside the range, and moving the percent bar turns
 * that percentage back into value limits through StatsUtil.getDeviation. Either move refreshes the
 * header text and the average marker, and a drag by the user reaches a callback that can save the
 * limits. onFinishInflate binds the child views and must run before any other method is called.
 */
package com.mitario.baseapp.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GameStatsItem;
import com.mitario.baseapp.api.MinMaxAvg;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.util.StatsUtil;
import com.mitario.baseapp.util.StatsUtil.MAMode;
import com.mitario.baseapp.util.UtilityFn;

import java.util.ArrayList;

public class SeekBarHeaders extends LinearLayout {

    /**
     * Each call to updateSeekBars clears these two containers and adds freshly built bars to them.
     */
    private LinearLayout seekBarsContainerValue;
    private LinearLayout seekBarsContainerPercent;
    private RelativeLayout seekBarsHeader;
    private RelativeLayout avgContainer;
    /**
     * Integer bar spanning minAllowed..maxAllowed; it is rebuilt by updateSeekBars, so it is null
     * until that method has run.
     */
    private RangeSeekBar seekBarValues;
    /**
     * Percent bar spanning 1e-5..100; its min thumb is locked, so only its max thumb carries the
     * percentage.
     */
    private RangeSeekBar<Float> seekBarPercent;
    private TextView headerLimits;
    private TextView externalHeader;
    private RelativeLayout seekBarMainContainer;
    private TextView minVal;
    private TextView maxVal;
    private TextView avgVal;
    /**
     * Prefix of every header text, chosen per column in setSeekBar.
     */
    private String headerTextType;
    /**
     * Bounds of the value bar and of the average marker's scale; setSeekBar sets them before it
     * calls updateSeekBars, which reads them.
     */
    private Integer minAllowed;
    private Integer maxAllowed;
    /**
     * Passed to StatsUtil.getDeviation and used to lock a value-bar thumb: MIN locks the min
     * thumb, MAX locks the max thumb, and AVG leaves both free.
     */
    private MAMode calculationMode;
    /**
     * Input to every StatsUtil call in this class; setSeekBar stores it without copying the list.
     */
    private ArrayList<GameStatsItem> listOfValues;
    private Resources resources;
    private String columnName;
    /**
     * Kept so that resources can be read and seek bars built outside the constructors.
     */
    private Context context;

    /**
     * Told about checkbox changes only while isSelectable is true and the change is not suppressed
     * by setIsSelected.
     */
    private OnSelectedChangeListener onSelectedChangeListener;
    private CheckBox chkBxSelect;
    /**
     * Controls whether the checkbox is visible and whether checking it can show the bar container.
     */
    private boolean isSelectable;
    /**
     * When false, the checkbox change that setIsSelected makes is not forwarded. setIsSelected
     * sets it back to true afterwards, so later changes are forwarded again.
     */
    private boolean shouldUpdateListener;


    /**
     * Each constructor only stores the context; the child views are bound later, in
     * onFinishInflate.
     */
    public SeekBarHeaders(final Context context) {
        super(context);
        this.context = context;
    }

    public SeekBarHeaders(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public SeekBarHeaders(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * An average of exactly 0 hides the marker. Otherwise the marker is offset by the usable width
     * (bar width minus twice padding_left) scaled by (average - minAllowed) / (maxAllowed -
     * minAllowed). For example, width 600, padding 20, average 10 and range 0..50 give
     * 560 * 10 / 50 = 112 px.
     */
    private void updateAverage(final Float average, final int thumbLeftValuePos, final int minAllowed, final int maxAllowed) {
        if (average != 0) {
            avgContainer.setVisibility(View.VISIBLE);
            avgVal.setText(StatsUtil.formatAverage(average));
            // Every caller passes the percent bar's width as thumbLeftValuePos, so the marker is
            // scaled to that bar's width.
            final float avgPos = (float) (thumbLeftValuePos - (context.getResources().getDimensionPixelSize(R.dimen.padding_left) * 2)) * (average - minAllowed) / (maxAllowed - minAllowed);
            // The offset becomes left padding, which shifts the marker's content right; the
            // fraction is truncated.
            avgContainer.setPadding((int) avgPos, 0, 0, 0);
        } else {
            avgContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        resources = getResources();
        seekBarsContainerValue = (LinearLayout) findViewById(R.id.seek_bar_container_values);
        this.seekBarsContainerPercent = (LinearLayout) findViewById(R.id.seek_bar_container_percent);
        this.seekBarsHeader = (RelativeLayout) findViewById(R.id.seek_bar_headers);
        this.seekBarMainContainer = (RelativeLayout) findViewById(R.id.seek_bar_main_container);
        this.avgContainer = (RelativeLayout) findViewById(R.id.average_container);
        this.headerLimits = (TextView) findViewById(R.id.values_stats);
        this.chkBxSelect = (CheckBox) findViewById(R.id.checkbox_select);
        this.minVal = (TextView) findViewById(R.id.value_min);
        this.maxVal = (TextView) findViewById(R.id.value_max);
        this.avgVal = (TextView) findViewById(R.id.value_avg);

        setSelectableItem(false);
        chkBxSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // If no listener is set, checking the box does not show or hide the bars either.
                if (onSelectedChangeListener != null && isSelectable) {
                    seekBarMainContainer.setVisibility(isSelectable && isChecked ? View.VISIBLE : View.GONE);
                    // A false flag means the change came from setIsSelected with suppression, so
                    // the call is skipped and the flag is reset.
                    if (shouldUpdateListener) {
                        onSelectedChangeListener.onSelectedChangeListener(isChecked);
                    } else {
                        shouldUpdateListener = true;
                    }
                }
            }
        });
    }

    /**
     * Only the checkbox's visibility changes here. The bar container keeps its visibility until
     * the next checkbox change or setIsSelected call.
     */
    public void setSelectableItem(final boolean isSelectable) {
        this.isSelectable = isSelectable;
        this.chkBxSelect.setVisibility(isSelectable ? VISIBLE : GONE);
    }

    public void setIsSelected(final boolean isSelected) {
        setIsSelected(isSelected, true);
    }

    /**
     * For example, setIsSelected(true, false) on a selectable view shows the bars and checks the
     * box without telling the listener. The flag is reset afterwards because
     * CompoundButton.setChecked notifies nothing when the state is unchanged, and without the
     * reset a stale false would swallow the next real change.
     */
    public void setIsSelected(final boolean isSelected, final boolean shouldUpdateListener) {
        this.shouldUpdateListener = shouldUpdateListener;
        this.seekBarMainContainer.setVisibility(isSelectable && isSelected ? VISIBLE : GONE);
        this.chkBxSelect.setChecked(isSelected);
        this.shouldUpdateListener = true;
    }

    public TextView getExternalHeader() {
        return externalHeader;
    }

    public void setExternalHeader(final TextView externalHeader) {
        this.externalHeader = externalHeader;
    }

    public void setOnSelectedChangeListener(final OnSelectedChangeListener onSelectedChangeListener) {
        this.onSelectedChangeListener = onSelectedChangeListener;
    }

    /**
     * Needs updateSeekBars to have run, since it moves both bars and reads the percent bar's
     * width. With a null percentage or an empty list it returns an empty MinMaxAvg and changes
     * nothing. Otherwise it turns the percentage into limits by the current mode, updates the
     * header, the marker and both bars, and returns those limits with the percentage stored in the
     * avg slot. It calls no OnValuesChangedListener itself.
     */
    public MinMaxAvg adjustSeekBars(final Float percentageDev) {
        MinMaxAvg minMaxAvg = new MinMaxAvg();
        if (percentageDev != null && listOfValues != null && listOfValues.size() > 0) {
            minMaxAvg = StatsUtil.getDeviation(listOfValues, calculationMode, percentageDev);
            headerLimits.setText(headerTextType + StatsUtil.formatLimits(minMaxAvg.getMin(), minMaxAvg.getMax()) + StatsUtil.formatPercent(context.getResources(), percentageDev));
            updateAverage(StatsUtil.getAverage(listOfValues, minMaxAvg.getMin(), minMaxAvg.getMax()), seekBarPercent.getWidth(), minAllowed, maxAllowed);
            seekBarValues.setSelectedMinValue(minMaxAvg.getMin());
            seekBarValues.setSelectedMaxValue(minMaxAvg.getMax());
            seekBarPercent.setSelectedMaxValue(percentageDev);
            UtilityFn.logMsg("adjustFn: percent" + percentageDev + " minMaxAvg" + minMaxAvg.toString());
            minMaxAvg.setAvg(percentageDev);
        }
        return minMaxAvg;
    }

    /**
     * Replaces both bars with new instances on every call. The min and max of minMaxAvg become the
     * initial value limits, and the percent thumb starts at the share of values inside them.
     */
    public void updateSeekBars(final MinMaxAvg minMaxAvg, final OnValuesChangedListener onValuesChangedListener) {
        final Float minSetValue = 1e-5f;
        seekBarPercent = new RangeSeekBar<Float>(minSetValue, 100f, context);

        // Old bars are removed before new ones are added, so repeated calls never stack bars in
        // the containers.
        seekBarsContainerValue.removeAllViews();
        seekBarsContainerPercent.removeAllViews();
        seekBarPercent.setSelectedMinValue(minSetValue);
        seekBarPercent.setIsMaxValueAdjustable(true);
        seekBarPercent.setIsMinValueAdjustable(false);
        seekBarPercent.setNotifyWhileDragging(true);
        // Labels show the allowed bounds, not the selected limits.
        minVal.setText(String.valueOf(minAllowed));
        maxVal.setText(String.valueOf(maxAllowed));

        final int minSetValInt = minMaxAvg.getMin();
        final int maxSetValInt = minMaxAvg.getMax();

        seekBarValues = new RangeSeekBar<Integer>(minAllowed, 1, maxAllowed, context);
        seekBarValues.setSelectedMinValue(minSetValInt);
        seekBarValues.setSelectedMaxValue(maxSetValInt);
        // The percentage of listOfValues lying within the initial limits.
        final Float maxPercent = StatsUtil.getPercentage(listOfValues, minSetValInt, maxSetValInt);

        seekBarPercent.setSelectedMaxValue(maxPercent);
        seekBarPercent.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Float>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Float minValue, Float maxValue, boolean isInitiatedByUser) {
                // Maps the dragged percentage to value limits using the calculation mode.
                MinMaxAvg minMaxLimitsToUse = StatsUtil.getDeviation(listOfValues, calculationMode, maxValue);
                // When no limits come back, the percentage itself is used as the value range; for
                // example, 40.5 gives min 0, avg 20.25 and max 40.
                if (minMaxLimitsToUse == null || (minMaxLimitsToUse.getMax() == null && minMaxLimitsToUse.getMin() == null)) {
                    minMaxLimitsToUse = new MinMaxAvg(0, maxValue / 2f, maxValue.intValue());
                }
                headerLimits.setText(headerTextType + StatsUtil.formatLimits(minMaxLimitsToUse.getMin(), minMaxLimitsToUse.getMax()) + StatsUtil.formatPercent(context.getResources(), maxValue));
                final float avg = StatsUtil.getAverage(listOfValues, minMaxLimitsToUse.getMin(), minMaxLimitsToUse.getMax());
                updateAverage(avg, seekBarPercent.getWidth(), minAllowed, maxAllowed);
                seekBarValues.setSelectedMinValue(minMaxLimitsToUse.getMin());
                seekBarValues.setSelectedMaxValue(minMaxLimitsToUse.getMax());
                // Only drags by the user reach the listener, so the values each bar sets on the
                // other never trigger a save.
                if (isInitiatedByUser) {
                    onValuesChangedListener.onValuesChanged(minMaxLimitsToUse.getMin(), minMaxLimitsToUse.getMax());
                }
            }
        });

        seekBarValues.setNotifyWhileDragging(true);
        // In MIN mode only the upper limit can move, in MAX mode only the lower one, and in AVG
        // mode both.
        seekBarValues.setIsMinValueAdjustable(!calculationMode.equals(MAMode.MIN));
        seekBarValues.setIsMaxValueAdjustable(!calculationMode.equals(MAMode.MAX));

        final String newLimitsText = headerTextType + StatsUtil.formatLimits(minSetValInt, maxSetValInt) + StatsUtil.formatPercent(context.getResources(), maxPercent);
        headerLimits.setText(newLimitsText);

        // Mirror of the percent listener: the chosen range gives the share of values inside it,
        // and that share moves the percent thumb.
        seekBarValues.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minVal, Integer maxVal, boolean isInitiatedByUser) {
                final Float percentage = StatsUtil.getPercentage(listOfValues, minVal, maxVal);
                final String newLimitsText = headerTextType + StatsUtil.formatLimits(minVal, maxVal) + StatsUtil.formatPercent(context.getResources(), percentage);
                final float avgCalc = StatsUtil.getAverage(listOfValues, minVal, maxVal);
                updateAverage(avgCalc, seekBarPercent.getWidth(), minAllowed, maxAllowed);
                headerLimits.setText(newLimitsText);
                seekBarPercent.setSelectedMaxValue(percentage);
                if (isInitiatedByUser) {
                    onValuesChangedListener.onValuesChanged(minVal, maxVal);
                }
            }
        });

        //run it after a delay, otherwise it will have a width of 0 and cant compute average balls pos
        new Handler().postDelayed(new Runnable() {
            // If the starting limits equal the full allowed range, which happens when nothing
            // narrower was stored, 95 percent is applied through adjustSeekBars.
            public void run() {
                final float avg = StatsUtil.getAverage(listOfValues, minSetValInt, maxSetValInt);
                updateAverage(avg, seekBarPercent.getWidth(), minAllowed, maxAllowed);
                if (minSetValInt == minAllowed && maxSetValInt == maxAllowed) {
                    adjustSeekBars(95f);
                }
            }
        }, 100);

        // Both bars are added only after their listeners and initial values are set.
        seekBarsContainerValue.addView(seekBarValues);
        seekBarsContainerPercent.addView(seekBarPercent);
    }

    /**
     * With a null updateSettings the view only shows the stats title, hides the bars and header,
     * and reads no settings. Otherwise it loads the game's settings and configures the bars for
     * one of five known column names; any other name leaves the bars shown but not rebuilt. Each
     * save callback reloads the settings before changing them, so only the fields it sets differ
     * from the stored copy.
     */
    public void setSeekBar(final ArrayList<GameStatsItem> values, final GameSettings gameSetting, final String columnName, final Boolean updateSettings) {
        this.columnName = columnName;
        this.listOfValues = values;
        final Resources resources = context.getResources();
        if (updateSettings == null) {
            this.headerLimits.setText(resources.getString(R.string.ball_stats));
            this.seekBarMainContainer.setVisibility(View.GONE);
            this.seekBarsHeader.setVisibility(View.GONE);
            return;
        }
        this.seekBarMainContainer.setVisibility(View.VISIBLE);
        this.seekBarsHeader.setVisibility(View.VISIBLE);
        final GameSettings gs = DbOpenHelper.getGameSettingsFromDB(gameSetting.getGameId());
        final Integer ballsToExtract = UtilityFn.getStringAsInt(gs.getBallsToExtract());
        final int maxBall = UtilityFn.getStringAsInt(gs.getMaxBall());
        // The lower bound is 1 when maxBall exceeds 9 and 0 otherwise.
        final int minBound = maxBall > 9 ? 1 : 0;
        // The average bounds use integer division, so any remainder is dropped. When maxBall is 9
        // or less, the range is simply 0..maxBall.
        final int minSumForAvg = maxBall > 9 ? UtilityFn.sumOfFirstN(ballsToExtract) / ballsToExtract : 0;
        final int maxSumForAvg = maxBall > 9 ? UtilityFn.sumOfNumbersBeforeValue(gs.getBallsToExtract(), maxBall) / ballsToExtract : maxBall;

        if ("sum_of_balls".equals(columnName)) {
            this.minAllowed = minSumForAvg;
            this.maxAllowed = maxSumForAvg;
            this.calculationMode = MAMode.AVG;
            // Stored limits are parsed, with the matching range bound passed as the second
            // argument.
            final int minAvg = UtilityFn.getStringAsInt(gs.getMinAvg(), minSumForAvg);
            final int maxAvg = UtilityFn.getStringAsInt(gs.getMaxAvg(), maxSumForAvg);
            final MinMaxAvg minMaxAvg = new MinMaxAvg(minAvg, 0f, maxAvg);
            this.headerTextType = resources.getString(R.string.avg_limit);
            updateSeekBars(minMaxAvg, new OnValuesChangedListener() {

                @Override
                public void onValuesChanged(final int minVal, final int maxVal) {
                    final GameSettings gsUpdate = DbOpenHelper.getGameSettingsFromDB(gameSetting.getGameId());
                    gsUpdate.setMinAvg(String.valueOf(minVal));
                    gsUpdate.setMaxAvg(String.valueOf(maxVal));
                    // Past the early return updateSettings is non-null, so only TRUE writes to the
                    // database; FALSE edits a copy that is then discarded.
                    if (updateSettings == null || updateSettings.equals(Boolean.TRUE)) {
                        DbOpenHelper.setValuesGameSettings(gsUpdate, false);
                    }
                }
            });
        } else if ("min_ball".equals(columnName)) {
            this.minAllowed = minBound;
            this.maxAllowed = maxBall;
            this.calculationMode = MAMode.MIN;
            // Only an upper limit is stored for this column, and the min thumb stays at minBound.
            // An empty stored value gives maxBall, which is the full range and so triggers the 95
            // percent default.
            final int value = gs.getMinBallVal() != null && gs.getMinBallVal().length() > 0 ? UtilityFn.getStringAsInt(gs.getMinBallVal()) : maxBall;
            final MinMaxAvg minMaxAvg = new MinMaxAvg(minBound, 0f, value);
            this.headerTextType = resources.getString(R.string.max_for_min_ball_limit);
            updateSeekBars(minMaxAvg, new OnValuesChangedListener() {

                @Override
                public void onValuesChanged(final int minVal, final int maxVal) {
                    final GameSettings gsUpdate = DbOpenHelper.getGameSettingsFromDB(gameSetting.getGameId());
                    // The max thumb is what this column stores, since the min thumb is locked.
                    gsUpdate.setMinBallVal(String.valueOf(maxVal));
                    if (updateSettings == null || updateSettings.equals(Boolean.TRUE)) {
                        DbOpenHelper.setValuesGameSettings(gsUpdate, false);
                    }
                }
            });
        } else if ("max_ball".equals(columnName)) {
            this.minAllowed = minBound;
            this.maxAllowed = maxBall;
            this.calculationMode = MAMode.MAX;
            // Mirror of min_ball: only a lower limit is stored, and it defaults to minBound, which
            // also triggers the 95 percent default.
            final int value = gs.getMaxBallVal() != null && gs.getMaxBallVal().length() > 0 ? UtilityFn.getStringAsInt(gs.getMaxBallVal()) : minBound;
            final MinMaxAvg minMaxAvg = new MinMaxAvg(value, 0f, maxBall);
            this.headerTextType = resources.getString(R.string.min_for_max_ball_limit);
            updateSeekBars(minMaxAvg, new OnValuesChangedListener() {

                @Override
                public void onValuesChanged(final int minVal, final int maxVal) {
                    final GameSettings gsUpdate = DbOpenHelper.getGameSettingsFromDB(gameSetting.getGameId());
                    // Only the movable min thumb is saved for this column.
                    gsUpdate.setMaxBallVal(String.valueOf(minVal));
                    if (updateSettings == null || updateSettings.equals(Boolean.TRUE)) {
                        DbOpenHelper.setValuesGameSettings(gsUpdate, false);
                    }
                }
            });
        } else if ("odd_balls_count".equals(columnName)) {
            // A count of balls ranges over 0..ballsToExtract, and both limits are stored.
            this.minAllowed = 0;
            this.maxAllowed = ballsToExtract;
            this.calculationMode = MAMode.AVG;
            final int minAvg = UtilityFn.getStringAsInt(gs.getOddsNumbersMin(), 0);
            final int maxAvg = UtilityFn.getStringAsInt(gs.getOddsNumbers(), this.maxAllowed);
            final MinMaxAvg minMaxAvg = new MinMaxAvg(minAvg, 0f, maxAvg);
            this.headerTextType = resources.getString(R.string.odd_numbers_limits);
            updateSeekBars(minMaxAvg, new OnValuesChangedListener() {

                @Override
                public void onValuesChanged(final int minVal, final int maxVal) {
                    final GameSettings gsUpdate = DbOpenHelper.getGameSettingsFromDB(gameSetting.getGameId());
                    gsUpdate.setOddsNumbersMin(String.valueOf(minVal));
                    gsUpdate.setOddsNumbers(String.valueOf(maxVal));
                    if (updateSettings == null || updateSettings.equals(Boolean.TRUE)) {
                        DbOpenHelper.setValuesGameSettings(gsUpdate, false);
                    }
                }
            });
        } else if ("even_balls_count".equals(columnName)) {
            // Same scheme as the odd count, using the even-number fields.
            this.minAllowed = 0;
            this.maxAllowed = ballsToExtract;
            this.calculationMode = MAMode.AVG;
            final int minAvg = UtilityFn.getStringAsInt(gs.getEvenNumbersMin(), 0);
            final int maxAvg = UtilityFn.getStringAsInt(gs.getEvenNumbers(), this.maxAllowed);
            final MinMaxAvg minMaxAvg = new MinMaxAvg(minAvg, 0f, maxAvg);
            this.headerTextType = resources.getString(R.string.even_number_limits);
            updateSeekBars(minMaxAvg, new OnValuesChangedListener() {

                @Override
                public void onValuesChanged(final int minVal, final int maxVal) {
                    final GameSettings gsUpdate = DbOpenHelper.getGameSettingsFromDB(gameSetting.getGameId());
                    gsUpdate.setEvenNumbersMin(String.valueOf(minVal));
                    gsUpdate.setEvenNumbers(String.valueOf(maxVal));
                    if (updateSettings == null || updateSettings.equals(Boolean.TRUE)) {
                        DbOpenHelper.setValuesGameSettings(gsUpdate, false);
                    }
                }
            });
        }
    }

    /**
     * Receives the checkbox state after a change made while selectable and not suppressed.
     */
    public interface OnSelectedChangeListener {
        void onSelectedChangeListener(boolean isSelected);
    }

    /**
     * Receives the value bar's limits after a drag by the user on either bar.
     */
    public interface OnValuesChangedListener {
        void onValuesChanged(int minSetValInt, int maxSetValInt);
    }
}
