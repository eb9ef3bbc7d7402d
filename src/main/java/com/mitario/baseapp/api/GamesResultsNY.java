/*
 * Models one draw result whose string setters strip single and double quotes and mirror each
 * non-null value into the inherited JSON map via put. Instances come from constructors, from a
 * GameDrive or from parseObj, which maps several alternative JSON names onto the same fields. The
 * object is written out as compact JSON text (toString), as news JSON combined with a GameSettings
 * (getNewsStr), and as an SQL values tuple (getStringForDb). getKey caches an identity string.
 * Equality and hashing use only draw_date, winning_numbers and mega_ball.
 */
package com.mitario.baseapp.api;

import android.text.TextUtils;
import android.util.JsonReader;

import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.util.Constants;
import com.mitario.baseapp.util.TextUtil;
import com.mitario.baseapp.util.TimeUtil;
import com.mitario.baseapp.util.UtilityFn;

import java.io.IOException;
import java.util.ArrayList;

public class GamesResultsNY extends JSONObjectWithExceptionSuppression implements Parseable {

    private Integer game_id;
    /**
     * Null until getKey first runs; no setter resets it, so it can lag behind later field changes.
     */
    private String key; // drawDateLong + time + winning_numbers + mega_ball

    private String game_name;
    private String draw_date;
    private String winning_numbers;
    private String multiplier;
    private String mega_ball;
    private String extra_data;
    private String date_updated;
    private Integer playId;
    private Integer settingsId;
    private Boolean isFavorite;
    /**
     * Milliseconds since the epoch, as isValid compares it with System.currentTimeMillis.
     */
    private Long drawDateLong;
    private String jackPot;
    private Long nextDrawDateLong;
    private String time;

    @Override
    public void initializeJSONMapWithCurrentAttributes() {
        setGame_name(game_name);
        setDraw_date(draw_date);
        setWinning_numbers(winning_numbers);
        setMultiplier(multiplier);
        setMega_ball(mega_ball);
        setTime(time);
    }

    public GamesResultsNY() {

    }

    /**
     * Parses the GameDrive's dashed date back into drawDateLong with UtilityFn.getDate_Long; game
     * name, multiplier and ids are left unset.
     */
    public GamesResultsNY(GameDrive tmp) {
        this.setWinning_numbers(tmp.getBalls());
        this.setDraw_date(tmp.getDate());
        this.setDrawDateLong(UtilityFn.getDate_Long(tmp.getDate()));
        this.setMega_ball(tmp.getBonus());
        this.setTime(tmp.getTime());
    }

    /**
     * Copies only the draw fields; ids, favourite flag, game name and the cached key are not
     * copied, so the copy builds its own key.
     */
    public GamesResultsNY(GamesResultsNY resultsNY) {
        this.setWinning_numbers(resultsNY.getWinning_numbers());
        this.setDraw_date(resultsNY.getDraw_date());
        this.setDrawDateLong(resultsNY.getDrawDateLong());
        this.setMega_ball(resultsNY.getMega_ball());
        this.setTime(resultsNY.getTime());
    }

    /**
     * Merges only the non-null fields of the argument. draw_date is not updated, so equals and
     * hashCode, which read draw_date, do not change when only drawDateLong does, and a key already
     * cached is not rebuilt.
     */
    public void updateGame(GamesResultsNY gamesResultsNY) {
        if (gamesResultsNY.getWinning_numbers() != null) {
            this.setWinning_numbers(gamesResultsNY.getWinning_numbers());
        }
        if (gamesResultsNY.getDrawDateLong() != null) {
            this.setDrawDateLong(gamesResultsNY.getDrawDateLong());
        }
        if (gamesResultsNY.getMega_ball() != null) {
            this.setMega_ball(gamesResultsNY.getMega_ball());
        }
        if (gamesResultsNY.getTime() != null) {
            this.setTime(gamesResultsNY.getTime());
        }
    }

    /**
     * Assigns the fields directly instead of using the setters, so quotes are not stripped, balls
     * are not reformatted and nothing is put into the JSON map.
     */
    public GamesResultsNY(LottoDrawing lottoDrawing) {
        winning_numbers = lottoDrawing.getBalls();
        mega_ball = lottoDrawing.getBonusBall();
    }

    public Long getDrawDateLong() {
        return drawDateLong;
    }

    public void setDrawDateLong(Long drawDateLong) {
        this.drawDateLong = drawDateLong;
    }

    public GamesResultsNY(String newgame_name, String newdraw_date, String newwinning_numbers, String newmultiplier, String newmega_ball) {
        setGame_name(newgame_name);
        setDraw_date(newdraw_date);
        setWinning_numbers(newwinning_numbers);
        setMultiplier(newmultiplier);
        setMega_ball(newmega_ball);
        // date_updated is filled from the draw date because this constructor takes no separate
        // value for it.
        setDate_updated(newdraw_date);
    }

    public GamesResultsNY(String newgame_name, String newdraw_date, String newwinning_numbers, String newmultiplier, String newmega_ball, String newextra_data, String newdate_updated, int newgame_id) {

        setGame_id(newgame_id);

        setGame_name(newgame_name);
        setDraw_date(newdraw_date);
        setWinning_numbers(newwinning_numbers);
        setMultiplier(newmultiplier);
        setMega_ball(newmega_ball);
        setExtra_data(newextra_data);
        setDate_updated(newdate_updated);
    }

    public Integer getSum() {
        return UtilityFn.getSumOfBalls(getWinning_numbers());
    }

    public Integer getSettingsId() {
        return settingsId;
    }

    public void setSettingsId(Integer settingsId) {
        this.settingsId = settingsId;
    }

    public Integer getPlayId() {
        return playId;
    }

    public void setPlayId(Integer playId) {
        this.playId = playId;
    }

    public Boolean getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(Boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    /**
     * Null counts as not favourite.
     */
    public boolean isFavorite() {
        return isFavorite != null && isFavorite.equals(Boolean.TRUE);
    }

    // valid when drawn within the last 7 days and has numbers
    public boolean isValid() {
        // A null drawDateLong makes the draw invalid.
        return (getDrawDateLong() != null && (getDrawDateLong() > System.currentTimeMillis() - Constants.A_WEEK_IN_MILISEC)
                && !TextUtils.isEmpty(getWinning_numbers()));
    }

    public boolean hasPlayed() {
        // Null or a non-positive playId both mean not played.
        return playId != null && playId > 0;
    }

    public int getBallsMatch(GamesResultsNY gamesResultsNY) {
        // Main numbers and bonus are matched separately and the two counts summed, so a main
        // number equal to the other draw's bonus does not count.
        return UtilityFn.getMatchingBalls(gamesResultsNY.getWinning_numbers(), winning_numbers) + UtilityFn.getMatchingBalls(gamesResultsNY.getMega_ball(), mega_ball);
    }

    public String toLogs() {
        // Dumps every field for logging, unlike toString, which produces JSON text.
        return "GamesResultsNY{" +
                "game_id=" + game_id +
                ", key='" + key + '\'' +
                ", game_name='" + game_name + '\'' +
                ", draw_date='" + draw_date + '\'' +
                ", winning_numbers='" + winning_numbers + '\'' +
                ", multiplier='" + multiplier + '\'' +
                ", mega_ball='" + mega_ball + '\'' +
                ", extra_data='" + extra_data + '\'' +
                ", date_updated='" + date_updated + '\'' +
                ", playId=" + playId +
                ", settingsId=" + settingsId +
                ", isFavorite=" + isFavorite +
                ", drawDateLong=" + drawDateLong +
                ", jackPot='" + jackPot + '\'' +
                ", time=" + time +
                '}';
    }

    @Override
    public String toString() {
        // The date is rebuilt from drawDateLong, not from the draw_date string. Fields are written
        // in the order date, time, balls, bonus; time and bonus are omitted when null or empty,
        // and time is quoted directly without TextUtil.getValue.
        return "{\n" +
                "\"date\":" + TextUtil.getValue(TimeUtil.getDateAsStringDashes(drawDateLong)) +
                (time != null && time.length() >= 1 ? (",\n" + "\"time\":" + "\"" + time + "\"") : "") +
                ",\n" + "\"balls\":" + TextUtil.getValue(winning_numbers) +
                (mega_ball != null && mega_ball.length() >= 1 ? (",\n" + "\"bonus\":" + TextUtil.getValue(mega_ball, true)) : "") +
                "\n" + '}';
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Integer getGame_id() {
        return game_id;
    }

    public void setGame_id(Integer newgame_id) {
        game_id = newgame_id;
    }

    public String getExtra_data() {
        return extra_data;
    }

    public void setExtra_data(String newextra_data) {
        // Quotes are stripped so the value can sit inside the quoted fields of getStringForDb and
        // the JSON text. A null argument clears the field but does not call put, so a value put
        // earlier stays in the JSON map.
        if (newextra_data != null) {

            extra_data = newextra_data.replace("'", "").replace("\"", "");
            put("extra_data", extra_data);
        } else {
            extra_data = newextra_data;
        }
    }

    public String getDate_updated() {
        return date_updated;
    }

    public void setDate_updated(String newdate_updated) {
        if (newdate_updated != null) {
            newdate_updated = newdate_updated.replace("'", "").replace("\"", "");

            date_updated = newdate_updated;
            put("date_updated", date_updated);
        } else {
            date_updated = newdate_updated;
        }
    }

    public String getGame_name() {
        return game_name;
    }

    public void setGame_name(String newgame_name) {
        if (newgame_name != null) {
            game_name = newgame_name.replace("'", "").replace("\"", "");

            // The put is skipped when UtilityFn.isNotEmptyString rejects the original argument,
            // although the field is still assigned.
            if (UtilityFn.isNotEmptyString(newgame_name))
                put("game_name", game_name);
        } else {
            game_name = newgame_name;
        }
    }

    public String getDraw_date() {
        return draw_date;
    }

    public void setDraw_date(String newdraw_date) {
        if (newdraw_date != null) {
            newdraw_date = newdraw_date.replace("'", "").replace("\"", "");
            draw_date = newdraw_date;
            put("draw_date", draw_date);
        } else {
            draw_date = newdraw_date;
        }
    }

    public String getWinning_numbers() {
        return winning_numbers;
    }

    public void setWinning_numbers(String newwinning_numbers) {
        if (newwinning_numbers != null) {
            newwinning_numbers = newwinning_numbers.replace("'", "").replace("\"", "");

            winning_numbers = newwinning_numbers;

            if (winning_numbers != null) {
                // The numbers are split into integers and joined again by UtilityFn, so the stored
                // and mirrored value is that normalized form rather than the raw input; hasIgnore
                // and equals compare against this form.
                winning_numbers = UtilityFn.getBallsAsStr(UtilityFn.getAllItemsSplitted(winning_numbers));
            }

            put("winning_numbers", winning_numbers);
        } else {
            winning_numbers = newwinning_numbers;
        }
    }

    public String getMultiplier() {
        return multiplier;
    }

    public void setMultiplier(String newmultiplier) {
        if (newmultiplier != null) {
            newmultiplier = newmultiplier.replace("'", "").replace("\"", "");

            multiplier = newmultiplier;
            put("multiplier", multiplier);
        } else {
            multiplier = newmultiplier;
        }
    }

    public String getMega_ball() {
        return mega_ball;
    }

    public void setMega_ball(String newmega_ball) {
        if (newmega_ball != null) {
            newmega_ball = newmega_ball.replace("'", "").replace("\"", "");

            mega_ball = newmega_ball;
            put("mega_ball", mega_ball);
        } else {
            mega_ball = newmega_ball;
        }
    }

    public Long getNextDrawDateLong() {
        return nextDrawDateLong;
    }

    public void setNextDrawDateLong(Long nextDrawDateLong) {
        this.nextDrawDateLong = nextDrawDateLong;
    }

    @Override
    public Parseable parseObj(JsonReader jsonReader) throws IOException {

        String name;
        while (jsonReader.hasNext()) {

            name = jsonReader.nextName();

            switch (name) {
                case "game_name":
                    this.setGame_name(JsonParser.readString(jsonReader));
                    break;
                case "draw_date":
                    this.setDraw_date(JsonParser.readString(jsonReader));
                    // "draw_date" and "date" are parsed by different TimeUtil methods, so they
                    // accept different formats.
                    this.setDrawDateLong(TimeUtil.getDateLongFromString(getDraw_date()));
                    break;
                case "date":
                    this.setDraw_date(JsonParser.readString(jsonReader));

                    // A "date" that reads as null sets drawDateLong to the current time, which
                    // makes isValid's age check pass.
                    if (this.getDraw_date() == null) {
                        this.setDrawDateLong(System.currentTimeMillis());
                    } else {
                        this.setDrawDateLong(TimeUtil.getLongFromStringDate(this.getDraw_date()));
                    }
                    break;
                case "winning_numbers":
                    this.setWinning_numbers(JsonParser.readString(jsonReader));
                    break;
                case "balls":
                    this.setWinning_numbers(JsonParser.readString(jsonReader));
                    break;
                case "mega_ball":
                    this.setMega_ball(JsonParser.readString(jsonReader));
                    break;
                case "cash_ball":
                    this.setMega_ball(JsonParser.readString(jsonReader));
                    break;
                case "bonus":
                    this.setMega_ball(JsonParser.readString(jsonReader));
                    break;
                case "multiplier":
                    this.setMultiplier(JsonParser.readString(jsonReader));
                    break;
                case "extra_data":
                    this.setExtra_data(JsonParser.readString(jsonReader));
                    break;
                case "time":
                    this.setTime(JsonParser.readString(jsonReader));
                    break;
                default:
                    String errorMsg = "skippedValue:" + jsonReader.toString();
                    UtilityFn.logMsg();
                    if (MainApplication.isDebug()) {
                        TextUtil.saveLogUpdateLottery("Error", "GamesResNY_" + errorMsg);
                    }
                    // Skipping the unknown value keeps the reader positioned on the next name;
                    // without it nextName would fail.
                    jsonReader.skipValue();
                    break;
            }
        }
        return this;
    }

    public String getNewsStr(GameSettings gameSettings) {

        // With no settings there is nothing to name the game, so an empty string is returned.
        if (gameSettings == null) {
            return "";
        }

        String drawJackPot = gameSettings.getJackPotDate();
        String jackPot = gameSettings.getJackPot();
        Long jackPotDateLong = gameSettings.getJackPotDateLong();

        // Every optional entry ends with a comma because "country" is always the last entry.
        // "state" appears only when the country contains "USA", with the "USA - " prefix removed,
        // so "USA - Texas" becomes "Texas". jackPotDate uses the settings' date string if
        // non-empty, otherwise a formatted jackPotDateLong when it is at least 1, and otherwise is
        // omitted.
        return "\n{\n" +
                "\"name\":" + TextUtil.getValue(gameSettings.getGameName()) +
                ",\n" + "\"date\":" + TextUtil.getValue(TimeUtil.getDateAsStringDashes(drawDateLong)) + "," +
                (time != null && time.length() >= 1 ? ("\n" + "\"time\":" + TextUtil.getValue(time) + ",") : "") +
                "\n" + "\"balls\":" + TextUtil.getValue(winning_numbers) +
                "," +
                (TextUtils.isEmpty(mega_ball) ? "" : "\n" + "\"bonus\":" + TextUtil.getValue(mega_ball) + ",") +
                ((gameSettings.getCountry() == null || gameSettings.getCountry().isEmpty()) || !gameSettings.getCountry().contains("USA") ? "" : "\n" + "\"state\":" + TextUtil.getValue(gameSettings.getCountry().replace("USA - ", "")) + ",") +
                (jackPot != null && jackPot.length() >= 1 ? "\n" + "\"jackPot\":" + TextUtil.getValue(jackPot) + "," : "") +
                ((drawJackPot != null && drawJackPot.length() >= 1) ? "\n" + "\"jackPotDate\":" + "\"" + drawJackPot + "\"," : ((jackPotDateLong != null && jackPotDateLong >= 1) ? "\n" + "\"jackPotDate\":" + "\"" + TimeUtil.getDateTimeSrvAsStringZone(jackPotDateLong) + "\"," : "")) +
                "\n" + "\"country\":" + TextUtil.getValue(gameSettings.getCountry()) +
                "\n" + '}';
    }

    public String getStringForDb() {
        // The ball list is split once and reused for the average, odd, even, min and max columns.
        final ArrayList<Integer> allgamesResultsArr = UtilityFn.getAllItemsSplitted(getWinning_numbers());

        // Fills a missing drawDateLong from draw_date as a side effect, so the date column is set
        // when only the string was known.
        if (getDrawDateLong() == null && getDraw_date() != null)
            setDrawDateLong(UtilityFn.getDate_Long(getDraw_date()));

        // Produces one parenthesised values row. Bonus " + " is shortened to "+", and single
        // quotes in time are doubled for SQL. A null drawDateLong or settingsId is written as the
        // bare word null.
        return "('" + getGame_name() + "', '" + getWinning_numbers() + "', '" +
                (getMega_ball() == null ? "" : getMega_ball().replace(" + ", "+")) + "', '" +
                (getTime() == null ? "" : getTime().replace("'", "''")) + "', '" +
                (getMultiplier() == null ? "" : getMultiplier()) + "', '" +
                (getExtra_data() != null ? getExtra_data() : "") + "', " +
                getDrawDateLong() + ", " +
                getSettingsId() + ", " +
                UtilityFn.getAvgOfBalls(allgamesResultsArr) + ", " +
                UtilityFn.getOddBalls(allgamesResultsArr) + ", " +
                UtilityFn.getEvenBalls(allgamesResultsArr) + ", " +
                UtilityFn.getMinBalls(allgamesResultsArr) + ", " +
                UtilityFn.getMaxBalls(allgamesResultsArr) +
                ")";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GamesResultsNY that = (GamesResultsNY) o;

        // time, drawDateLong and ids are ignored, so two results with the same date string and
        // numbers are equal even at different draw times.
        if (draw_date != null ? !draw_date.equals(that.draw_date) : that.draw_date != null) return false;
        if (winning_numbers != null ? !winning_numbers.equals(that.winning_numbers) : that.winning_numbers != null) return false;
        return mega_ball != null ? mega_ball.equals(that.mega_ball) : that.mega_ball == null;

    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal objects hash alike.
        int result = draw_date != null ? draw_date.hashCode() : 0;
        result = 31 * result + (winning_numbers != null ? winning_numbers.hashCode() : 0);
        result = 31 * result + (mega_ball != null ? mega_ball.hashCode() : 0);
        return result;
    }

    public String getKey() {
        if (key != null)
            return key;

        // Follows GameDrive.getKey but uses drawDateLong directly and has no exception handling. A
        // null winning_numbers throws NullPointerException, and a null drawDateLong begins the key
        // with the text "null".
        String ballsInOrder = TextUtil.putBallsInOrder(winning_numbers.replaceAll(" ", ",").replaceAll("\t", ","));
        key = drawDateLong +
                (time == null ? "" : time) +
                ballsInOrder + "_" + (mega_ball != null && mega_ball.length() >= 1 ? TextUtil.putBallsInOrder(mega_ball.replaceAll(" ", ",").replaceAll("\t", ",").replaceAll(" + ", ",").replaceAll(",,", ",")) : "");
        return key;
    }

    public boolean hasIgnore(String balls) {
        // Compared case-insensitively against the normalized stored numbers, so the argument must
        // already be in that format to match.
        return (getWinning_numbers() != null && getWinning_numbers().equalsIgnoreCase(balls));
    }

    public String getBallsDisplay() {
        // winning_numbers must be non-null; balls "4,5,6" with bonus "9" display as "4 5 6 + 9".
        return getWinning_numbers().replace(",", " ") + (getMega_ball() != null && (getMega_ball().length()) > 0 ? " + " + getMega_ball().replace(",", " ") : "");
    }
}
