/*
 * Describes how values are picked out of a feed, as strings filled from JSON by parseObj and read
 * back through getters, some with defaults. isInStructure tests a node name against the parent,
 * date, balls, jackpot and next draw date entries. hasMulti checks whether a requested multi
 * location is configured with items, and getMultiItems splits those items into an array.
 */
package com.mitario.baseapp.api;

import android.util.JsonReader;

import com.mitario.baseapp.util.UtilityFn;

import java.io.IOException;
import java.io.Serializable;

public class RssStructure extends JSONObjectWithExceptionSuppression implements Serializable, Parseable {

    private String parent, name, jackpot, date, dateFormat, nextDrawDate, nextDrawDateFormat, balls, startBalls,
            endBalls, bonus, ballsSplit, bonusSplit, ignore, multiLocation, multiItems;
    /**
     * Boxed, so an absent timeAdjust key stays null and unboxing it would throw.
     */
    private Integer timeAdjust;
    // cache
    private  String[] multiItemsArray;

    public String getEndBonus() {
        return endBonus;
    }

    public void setEndBonus(String endBonus) {
        this.endBonus = endBonus;
    }

    private String endBonus;

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getJackpot() {
        return jackpot;
    }

    public void setJackpot(String jackpot) {
        this.jackpot = jackpot;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public String getBalls() {
        return balls;
    }

    public void setBalls(String balls) {
        this.balls = balls;
    }

    /**
     * A missing separator defaults to a single space so callers always get a non-null value;
     * bonusSplit has no such default and can be null.
     */
    public String getBallsSplit() {
        if (ballsSplit == null) {
            return " ";
        }
        else {
            return ballsSplit;
        }
    }

    public void setBallsSplit(String ballsSplit) {
        this.ballsSplit = ballsSplit;
    }

    public String getBonus() {
        return bonus;
    }

    public void setBonus(String bonus) {
        this.bonus = bonus;
    }

    public String getBonusSplit() {
        return bonusSplit;
    }

    public void setBonusSplit(String bonusSplit) {
        this.bonusSplit = bonusSplit;
    }

    public String getNextDrawDate() {
        return nextDrawDate;
    }

    public void setNextDrawDate(String nextDrawDate) {
        this.nextDrawDate = nextDrawDate;
    }

    public String getNextDrawDateFormat() {
        return nextDrawDateFormat;
    }

    public void setNextDrawDateFormat(String nextDrawDateFormat) {
        this.nextDrawDateFormat = nextDrawDateFormat;
    }

    public String getEndBalls() {return endBalls;}

    public void setEndBalls(String endBalls) {
        this.endBalls = endBalls;
    }

    public String getStartBalls() {
        return startBalls;
    }

    public void setStartBalls(String startBalls) {this.startBalls = startBalls;}

    public String getIgnore() {
        return ignore;
    }

    public void setIgnore(String ignore) { this.ignore = ignore; }

    public Integer getTimeAdjust() {
        return timeAdjust;
    }

    public void setTimeAdjust(Integer timeAdjust) {
        this.timeAdjust = timeAdjust;
    }

    /**
     * Splits on commas and overwrites multiItemsArray on every call, with no null check, so call
     * it only after hasMulti returned true. For example, "a,b,,c" gives [a, b, , c], while "a,b,"
     * gives [a, b] because String.split drops trailing empty entries.
     */
    public String[] getMultiItems() {
        multiItemsArray = multiItems.split(",");
        return multiItemsArray;
    }

    public void setMultiItems(String multiItems) {
        this.multiItems = multiItems;
    }

    public String getMultiLocation() {
        return multiLocation;
    }

    public void setMultiLocation(String multiLocation) {
        this.multiLocation = multiLocation;
    }

    /**
     * Matches case-insensitively by lower-casing both sides. With multiLocation "Day", multiNum
     * "day" and multiItems "1,2" it returns true; it returns false when either location is null or
     * no items were stored.
     */
    public boolean hasMulti(String multiNum){

        boolean multiMatch =  (multiNum != null && multiLocation != null &&
                multiLocation.toLowerCase().equals(multiNum.toLowerCase()));

        return multiMatch && multiItems!=null && multiItems.length() >0;
    }

    /**
     * Reads keys until the object ends, re-decoding each string from ISO-8859-1 bytes as UTF-8 as
     * Rss.parseObj does. timeAdjust is read as an int, and unknown keys are logged and skipped.
     */
    @Override
    public Parseable parseObj(JsonReader reader) throws IOException {
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "parent":
                    setParent(new String(JsonParser.readString(reader).getBytes("ISO-8859-1"), "UTF-8"));
                    break;
                case "name":
                    setName(new String(JsonParser.readString(reader).getBytes("ISO-8859-1"), "UTF-8"));
                    break;
                case "jackpot":
                    setJackpot(new String(JsonParser.readString(reader).getBytes("ISO-8859-1"), "UTF-8"));
                    break;
                case "date":
                    setDate(new String(JsonParser.readString(reader).getBytes("ISO-8859-1"), "UTF-8"));
                    break;
                case "dateFormat":
                    setDateFormat(new String(JsonParser.readString(reader).getBytes("ISO-8859-1"), "UTF-8"));
                    break;
                case "balls":
                    setBalls(new String(JsonParser.readString(reader).getBytes("ISO-8859-1"), "UTF-8"));
                    break;
                case "ballsSplit":
                    setBallsSplit(new String(JsonParser.readString(reader).getBytes("ISO-8859-1"), "UTF-8"));
                    break;
                case "bonus":
                    setBonus(new String(JsonParser.readString(reader).getBytes("ISO-8859-1"), "UTF-8"));
                    break;
                case "bonusSplit":
                    setBonusSplit(new String(JsonParser.readString(reader).getBytes("ISO-8859-1"), "UTF-8"));
                    break;
                case "nextDrawDate":
                    setNextDrawDate(new String(JsonParser.readString(reader).getBytes("ISO-8859-1"), "UTF-8"));
                    break;
                case "nextDrawDateFormat":
                    setNextDrawDateFormat(new String(JsonParser.readString(reader).getBytes("ISO-8859-1"), "UTF-8"));
                    break;
                case "startBalls":
                    setStartBalls(new String(JsonParser.readString(reader).getBytes("ISO-8859-1"), "UTF-8"));
                    break;
                case "endBalls":
                    setEndBalls(new String(JsonParser.readString(reader).getBytes("ISO-8859-1"), "UTF-8"));
                    break;
                case "endBonus":
                    setEndBonus(new String(JsonParser.readString(reader).getBytes("ISO-8859-1"), "UTF-8"));
                    break;
                case "ignore":
                    setIgnore(new String(JsonParser.readString(reader).getBytes("ISO-8859-1"), "UTF-8"));
                    break;
                case "timeAdjust":
                    setTimeAdjust(JsonParser.readInt(reader));
                    break;
                case "multiLocation":
                    setMultiLocation(new String(JsonParser.readString(reader).getBytes("ISO-8859-1"), "UTF-8"));
                    break;
                case "multiItems":
                    String multiItems = new String(JsonParser.readString(reader).getBytes("ISO-8859-1"), "UTF-8");
                    // An empty value is not stored, so the field stays null or keeps an earlier
                    // value, and hasMulti then reports no items.
                    if (multiItems.length() > 0) {
                        setMultiItems(multiItems);
                    }
                    break;
                default:
                    UtilityFn.logMsg("skippedValue:" + reader.toString());
                    reader.skipValue();
            }
        }
        return this;
    }

    /**
     * Both checks need both values non-null and exactly equal, case included.
     */
    public boolean isDateSameWithName() {
        return (this.date != null && this.name != null && this.date.equals(this.name));
    }

    public boolean isBallsSameWithName() {
        return (this.balls != null && this.name != null && this.balls.equals(this.name));
    }

    /**
     * nodeString must not be null because equals is called on it; null fields simply never match.
     */
    public boolean isInStructure(String nodeString) {
        return (nodeString.equals(parent) || nodeString.equals(date) || nodeString.equals(balls) ||
                nodeString.equals(jackpot) || nodeString.equals(getNextDrawDate()));
    }

    @Override
    public void initializeJSONMapWithCurrentAttributes() {

    }
}
