package com.mitario.baseapp.util;

import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.api.TimerChecker;
import com.mitario.baseapp.db.DbOpenHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * When a game is due for new results, from its draw days and its latest stored draw.
 */
public class UpdateUtil {

    public static TimerChecker itNeedsUpdate(GameSettings gameSettings) {
        return itNeedsUpdate(gameSettings, false);
    }

    /**
     * The next update is the start (local midnight) of the first draw day after the latest stored
     * draw; game days are "1,3,5" with Monday = 1 .. Sunday = 7, and none set means every day. A
     * game without stored draws is due at once: a millisecond back, as GameSettings.needsUpdate,
     * which reads the stored nextUpdateLong, asks for a time strictly past. log writes the answer
     * to logcat.
     */
    public static TimerChecker itNeedsUpdate(GameSettings gameSettings, boolean log) {
        long now = System.currentTimeMillis();
        long lastDraw = 0L;
        if (gameSettings.getGameId() != null) {
            ArrayList<GamesResultsNY> latest = DbOpenHelper.getGamesResultsFromDB(gameSettings.getGameId(), 1);
            if (latest != null && latest.size() > 0 && latest.get(0).getDrawDateLong() != null) {
                lastDraw = latest.get(0).getDrawDateLong();
            }
        }

        long nextUpdate = now - 1;
        if (lastDraw > 0) {
            ArrayList<Integer> days = UtilityFn.getAllItemsSplitted(gameSettings.getGameDays());
            Calendar day = new GregorianCalendar();
            day.setTimeInMillis(lastDraw);
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);
            // at most a week ahead: some day of it is a draw day, or the days are not valid
            for (int i = 0; i < 7; i++) {
                day.add(Calendar.DAY_OF_MONTH, 1);
                // Calendar: SUNDAY = 1 .. SATURDAY = 7; game days: Monday = 1 .. Sunday = 7
                int weekDay = (day.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
                if (days.isEmpty() || days.contains(weekDay)) {
                    break;
                }
            }
            nextUpdate = day.getTimeInMillis();
        }

        gameSettings.setNextUpdateLong(nextUpdate);
        TimerChecker checker = new TimerChecker(nextUpdate <= now, nextUpdate, lastDraw);
        if (log) {
            Logs.logMsg(gameSettings.getExtraData() + " " + checker);
        }
        return checker;
    }
}
