/*
 * Represents one lottery draw as flat strings (date, balls, bonus, time), plus a game id and a
 * nullable deleted flag. It can be built from a GamesResultsNY, which turns that draw's
 * millisecond date into a dashed date string. getKey builds an identity string from date, time and
 * ordered balls on first use and caches it. getBallsDisplay and getObjectToSend render the same
 * fields for display and as hand-built JSON text.
 */
package com.mitario.baseapp.api;

import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.TextUtil;
import com.mitario.baseapp.util.TimeUtil;
import com.mitario.baseapp.util.UtilityFn;

public class GameDrive {
    private String key;
    private String date;
    private String balls;
    private String bonus;
    private String time;
    /**
     * Three-state: null, true or false. getDeleted returns it raw, while isDeleted treats null as
     * false.
     */
    private Boolean isDeleted;
    private String gameId;

    public GameDrive() {
    }

    /**
     * Copies only date, balls, bonus and time; key and isDeleted stay null.
     */
    public GameDrive(String gameId, GamesResultsNY gamesResultsNY) {
        this.gameId = gameId;
        date = TimeUtil.getDateAsStringDashes(gamesResultsNY.getDrawDateLong());
        balls = gamesResultsNY.getWinning_numbers();
        bonus = gamesResultsNY.getMega_ball();
        time = gamesResultsNY.getTime();
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getBalls() {
        return balls;
    }

    public void setBalls(String balls) {
        this.balls = balls;
    }

    public String getBonus() {
        return bonus;
    }

    public void setBonus(String bonus) {
        this.bonus = bonus;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Boolean getDeleted() {
        return isDeleted;
    }

    public boolean isDeleted() {
        return Boolean.TRUE.equals(isDeleted);
    }

    public void setDeleted(Boolean deleted) {
        isDeleted = deleted;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    @Override
    public String toString() {
        return "GameDrive{" +
                "key='" + key + '\'' +
                ", date='" + date + '\'' +
                ", balls='" + balls + '\'' +
                ", bonus='" + bonus + '\'' +
                ", time='" + time + '\'' +
                ", isDeleted=" + isDeleted +
                ", gameId='" + gameId + '\'' +
                '}';
    }

    /**
     * The key is computed once and cached, and the setters do not clear it, so it keeps the values
     * present at the first successful call.
     */
    public String getKey() {
        if (key != null)
            return key;

        try {
            // Spaces and tabs become commas before ordering, so "3 1\t2" reaches putBallsInOrder
            // as "3,1,2". The key is the parsed date, then time (empty if null), the ordered
            // balls, an underscore, and the ordered bonus, with nothing after the underscore when
            // bonus is null or empty.
            String ballsInOrder = TextUtil.putBallsInOrder(balls.replaceAll(" ", ",").replaceAll("\t", ","));
            key = UtilityFn.getDate_Long(date) +
                    (time == null ? "" : time) +
                    ballsInOrder + "_" + (bonus != null && bonus.length() >= 1 ? TextUtil.putBallsInOrder(bonus.replaceAll(" ", ",").replaceAll("\t", ",").replaceAll(" + ", ",").replaceAll(",,", ",")) : "");
        } catch (Exception e) {
            // Any failure, such as a null balls, is logged and leaves key null, so this call
            // returns null and the next call tries again.
            Logs.logMsg(toString());
            e.printStackTrace();
        }
        return key;
    }

    public String getBallsDisplay() {
        // Balls must be non-null. Commas become spaces and a non-empty bonus is appended after " +
        // ", so balls "1,2,3" with bonus "7" displays "1 2 3 + 7".
        return getBalls().replace(",", " ") + (getBonus() != null && (getBonus().length()) > 0 ? " + " + getBonus().replace(",", " ") : "");
    }

    public String getObjectToSend() {
        // Time is quoted directly rather than passed through TextUtil.getValue, time and bonus are
        // left out when null or empty, and key and the deleted flag are never included.
        return "{\n" +
                "\"gameId\":" + TextUtil.getValue(getGameId()) + "," +
                "\n" + "\"date\":" + TextUtil.getValue(getDate()) +
                ",\n" + "\"balls\":" + TextUtil.getValue(getBalls(), true) +
                (time != null && time.length() >= 1 ? (",\n" + "\"time\":" + "\"" + time + "\"") : "") +
                (bonus != null && bonus.length() >= 1 ? (",\n" + "\"bonus\":" + TextUtil.getValue(bonus, true)) : "") +
                "\n" + '}';
    }
}
