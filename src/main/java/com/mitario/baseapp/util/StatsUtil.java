package com.mitario.baseapp.util;

import android.content.res.Resources;

import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GameStatsItem;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.api.MinMaxAvg;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeMap;

/**
 * Statistics over the values of one column (one GameStatsItem per draw: its value and date) and
 * their formatting.
 */
public class StatsUtil {

    /**
     * How a range of values is chosen around the draws: AVG cuts the same share from both ends,
     * MIN keeps the lowest values (only the upper limit moves), MAX keeps the highest values (only
     * the lower limit moves).
     */
    public enum MAMode {
        AVG, MIN, MAX
    }

    /**
     * The narrowest range, chosen by mode, that holds percentage % of the values (at least one).
     * Its avg is the average of the values inside. No values gives an empty MinMaxAvg.
     */
    public static MinMaxAvg getDeviation(ArrayList<GameStatsItem> values, MAMode mode, Float percentage) {
        ArrayList<Integer> sorted = sortedValues(values);
        int n = sorted.size();
        if (n == 0 || percentage == null) {
            return new MinMaxAvg();
        }
        int keep = (int) Math.ceil(Math.min(100f, Math.max(0f, percentage)) * n / 100f);
        keep = Math.max(1, Math.min(n, keep));
        int first;
        if (MAMode.MIN.equals(mode)) {
            first = 0;
        } else if (MAMode.MAX.equals(mode)) {
            first = n - keep;
        } else {
            first = (n - keep) / 2;
        }
        int min = sorted.get(first);
        int max = sorted.get(first + keep - 1);
        return new MinMaxAvg(min, getAverage(values, min, max), max);
    }

    /**
     * Average of the values within min..max; 0 when none is.
     */
    public static float getAverage(ArrayList<GameStatsItem> values, int min, int max) {
        long sum = 0;
        int count = 0;
        for (Integer value : sortedValues(values)) {
            if (value >= min && value <= max) {
                sum += value;
                count++;
            }
        }
        return count == 0 ? 0f : (float) sum / count;
    }

    /**
     * Share (0..100) of the values within min..max; 0 when there are no values.
     */
    public static Float getPercentage(ArrayList<GameStatsItem> values, int min, int max) {
        ArrayList<Integer> all = sortedValues(values);
        if (all.isEmpty()) {
            return 0f;
        }
        int count = 0;
        for (Integer value : all) {
            if (value >= min && value <= max) {
                count++;
            }
        }
        return 100f * count / all.size();
    }

    /**
     * How often each number of the column ("balls" or "bonus_balls") was drawn in the given draws,
     * and when last: one item per number of the game's range, numbers never drawn with 0 draws
     * and date 0, ascending by number.
     */
    public static ArrayList<GameStatsItem> getLevelsWithDate(ArrayList<GamesResultsNY> draws, GameSettings gameSettings, String column) {
        boolean bonus = "bonus_balls".equals(column);
        int from = UtilityFn.getStringAsInt(bonus ? gameSettings.getBonusMinNumber() : gameSettings.getMinBall());
        int to = UtilityFn.getStringAsInt(bonus ? gameSettings.getBonusMaxNumber() : gameSettings.getMaxBall());
        TreeMap<Integer, GameStatsItem> levels = new TreeMap<>();
        for (int number = from; number <= to; number++) {
            levels.put(number, new GameStatsItem(number, 0L));
        }
        if (draws != null) {
            for (GamesResultsNY draw : draws) {
                for (Integer number : UtilityFn.getAllItemsSplitted(bonus ? draw.getMega_ball() : draw.getWinning_numbers())) {
                    GameStatsItem item = levels.get(number);
                    if (item == null) {
                        item = new GameStatsItem(number, 0L);
                        levels.put(number, item);
                    }
                    item.incrementNumberOfDraws();
                    if (draw.getDrawDateLong() != null) {
                        item.updateLastDate(draw.getDrawDateLong());
                    }
                }
            }
        }
        return new ArrayList<>(levels.values());
    }

    /**
     * " (min - max)"
     */
    public static String formatLimits(Integer min, Integer max) {
        return " (" + formatLimitsNoParentheses(min, max) + ")";
    }

    /**
     * "min - max"
     */
    public static String formatLimitsNoParentheses(Integer min, Integer max) {
        return min + " - " + max;
    }

    /**
     * The share of draws inside the limits, with at most one decimal; null gives "".
     */
    public static String formatPercent(Resources resources, Float percentage) {
        if (percentage == null) {
            return "";
        }
        return resources.getString(R.string.util_percent_of_draws, new DecimalFormat("0.#").format(percentage));
    }

    /**
     * The average with at most one decimal, e.g. 23.45 gives "23.5"; null gives "".
     */
    public static String formatAverage(Float average) {
        return average == null ? "" : new DecimalFormat("0.#").format(average);
    }

    private static ArrayList<Integer> sortedValues(ArrayList<GameStatsItem> values) {
        ArrayList<Integer> sorted = new ArrayList<>();
        if (values != null) {
            for (GameStatsItem item : values) {
                if (item != null && item.getValue() != null) {
                    sorted.add(item.getValue());
                }
            }
        }
        Collections.sort(sorted);
        return sorted;
    }
}
