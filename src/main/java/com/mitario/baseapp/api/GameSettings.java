/*
 * Holds one lottery game's configuration and moves it to and from JSON text. The configuration
 * covers ball counts and number ranges, bonus-ball settings, RSS feed identifiers, jackpot amount
 * and date, and per-user analysis flags. parseObj fills an instance from a JsonReader that is
 * already inside an object; toString writes a subset of the fields back as JSON text, and
 * getJackPotStr writes only the jackpot part. equals, hasRssUpdated and updateObj compare or merge
 * two instances field by field, and equals treats the ball-structure fields specially when the
 * argument is flagged as user-edited. Several getters derive defaults (minimum ball, bonus
 * minimum, game days) instead of returning raw nulls, so callers can see different values from a
 * getter than from the stored or serialized field.
 */
package com.mitario.baseapp.api;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.JsonReader;

import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.util.Constants;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.LotoUtil;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.TextUtil;
import com.mitario.baseapp.util.TimeUtil;
import com.mitario.baseapp.util.UtilityFn;

import java.io.IOException;
import java.util.Locale;

/**
 * A game configuration read by parseObj and written by toString. Most fields are nullable
 * wrappers, so null means "not provided", and boolean helpers such as useSum() or isDeleted()
 * treat null as false.
 */
public class GameSettings extends JSONObjectWithExceptionSuppression implements Parseable {

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GameSettings that = (GameSettings) o;

        // The five structural fields (name, balls to extract, max ball, bonus ball count, bonus
        // max) are compared only when the argument is not flagged as updated by the user. Only the
        // argument's flag is read here, not this object's own flag.
        if (!that.isUpdatedByUser() && (gameName != null ? !gameName.equals(that.gameName) : that.gameName != null)) {
            logE("gameName is not equal");
            return false;
        }

        if (!that.isUpdatedByUser() && (ballsToExtract != null ? !ballsToExtract.equals(that.ballsToExtract) : that.ballsToExtract != null)) {
            logE("ballsToExtract is not equal");
            return false;
        }
        if (!that.isUpdatedByUser() && (maxBall != null ? !maxBall.equals(that.maxBall) : that.maxBall != null)) {
            logE("maxBall is not equal");
            return false;
        }
        if (!that.isUpdatedByUser() && (bonusBallsToGet != null ? !bonusBallsToGet.equals(that.bonusBallsToGet) : that.bonusBallsToGet != null)) {
            logE("bonusBallsToGet is not equal");
            return false;

        }
        if (!that.isUpdatedByUser() && (bonusMaxNumber != null ? !bonusMaxNumber.equals(that.bonusMaxNumber) : that.bonusMaxNumber != null)) {
            logE("bonusMaxNumber is not equal");
            return false;

        }
        // The remaining fields are compared unconditionally. Two nulls count as equal; a null
        // against a value counts as different.
        if (officialGame != null ? !officialGame.equals(that.officialGame) : that.officialGame != null) {
            logE("officialGame is not equal");
            return false;
        }
        if (webAddress != null ? !webAddress.equals(that.webAddress) : that.webAddress != null) {
            logE("webAddress is not equal");
            return false;
        }
        if (gameDays != null ? !gameDays.equals(that.gameDays) : that.gameDays != null) {
            logE("gameDays is not equal");
            return false;
        }       if (extraData != null ? !extraData.equals(that.extraData) : that.extraData != null) {
            logE("extraData is not equal");
            return false;
        }
        if (country != null ? !country.equals(that.country) : that.country != null) {
            logE("country is not equal. " +  country + " == that:" + that.country);
            return false;
        }
        if (minBall != null ? !minBall.equals(that.minBall) : that.minBall != null) {
            logE("minBall is not equal. " +  minBall + " == that:" + that.minBall);
            return false;
        }
        if (bonusMinNumber != null ? !bonusMinNumber.equals(that.bonusMinNumber) : that.bonusMinNumber != null) {
            logE("bonusMinNumber is not equal. " +  bonusMinNumber + " == that:" + that.bonusMinNumber);
            return false;
        }
        if (rssId != null ? !rssId.equals(that.rssId) : that.rssId != null) {
            logE("rssId is not equal. " +  rssId + " == that:" + that.rssId);
            return false;
        }
        if (rssName != null ? !rssName.equals(that.rssName) : that.rssName != null) {
            logE("rssName is not equal. " +  rssName + " == that:" + that.rssName);
            return false;
        }
        if (rssLink != null ? !rssLink.equals(that.rssLink) : that.rssLink != null) {
            logE("rssLink is not equal. " +  rssLink + " == that:" + that.rssLink);
            return false;
        }
        // Jackpot text is compared only when both dates are set and this object's date is later.
        // Example: this date 200, that date 100, jackPot "5M" against "6M" returns false; with
        // this date 100 and that date 200 the jackpots are not looked at.
        if (jackPotDateLong != null && that.jackPotDateLong != null && jackPotDateLong > that.jackPotDateLong) {
        if (jackPot != null ? !jackPot.equals(that.jackPot) : that.jackPot != null) {
            logE("jackPotDateLong is not equal. " +  jackPotDateLong + " == that:" + that.jackPotDateLong);
            return false;
        }}

        // Reaching here means no compared field differed. gameId, the use flags, history, file
        // names and the statistic bounds never take part in the comparison.
        return true;
    }

    /**
     * Receives the messages built in equals and hasRssUpdated; the body is empty, so those
     * messages produce no output.
     */
    private void logE(String s) {
    }

    /**
     * Copies only the id, name and ball structure; jackpot, RSS, flags and dates stay null.
     * Because it reads through getMinBall and getBonusMinNumber, a source with null minimums gives
     * the copy explicit ones. Example: minBall null with maxBall "49" becomes minBall "1" in the
     * copy, which toString then writes out.
     */
    public GameSettings(GameSettings gameSettings) {
        setGameId(gameSettings.getGameId());
        setGameName(gameSettings.getGameName());
        setBallsToExtract(gameSettings.getBallsToExtract());
        setBonusBallsToGet(gameSettings.getBonusBallsToGet());
        setMinBall(gameSettings.getMinBall());
        setMaxBall(gameSettings.getMaxBall());
        setBonusMaxNumber(gameSettings.getBonusMaxNumber());
        setBonusMinNumber(gameSettings.getBonusMinNumber());
    }

    /**
     * setGameName ignores null, so passing null leaves gameName null.
     */
    public GameSettings(String gameName) {
        setGameName(gameName);
    }


    public GameSettings() {
    }

    public String getRssNameById() {
        return rssNameById;
    }

    public void setRssNameById(String rssNameById) {
        this.rssNameById = rssNameById;
    }

    public long getNextUpdateLong() {
        return nextUpdateLong;
    }

    /**
     * check if current gameSetting needs update. Checks by time
     *
     * @return true if needs update
     */
    public boolean needsUpdate() {
        // With nextUpdateLong left at its default 0 the difference is negative, so an instance
        // whose next update was never set reports true.
        return (nextUpdateLong - System.currentTimeMillis() < 0);
    }

    public void setNextUpdateLong(long nextUpdateLong) {
        this.nextUpdateLong = nextUpdateLong;
    }

    public Integer getMaxBonusStats(){
        return Math.max(UtilityFn.getStringAsInt(getBonusMaxNumber()),UtilityFn.getStringAsInt(getBonusMaxNumber()));
    }

    public Integer getMaxBallStats(){
        // Returns the larger of the main and bonus maximums as numbers. Example: maxBall "49" and
        // bonusMaxNumber "10" give 49.
        return Math.max(UtilityFn.getStringAsInt(getMaxBall()),UtilityFn.getStringAsInt(getBonusMaxNumber()));
    }


    /**
     * Read with readInt in parseObj and written unquoted by toString; equals does not compare it.
     */
    private Integer gameId;

    private String jackPotDate;
    private String country;
    /**
     * Epoch milliseconds compared with System.currentTimeMillis in needsUpdate; as a primitive it
     * starts at 0 rather than null.
     */
    private long nextUpdateLong;
    private String file_history;
    private String file_update;
    private String gameName;
    private String ballsToExtract;
    private String lastUpdate;
    private String maxBall;
    private String bonusBallsToGet;
    private String bonusMaxNumber;
    private RssStructure structure;
    private String history;
    /**
     * Used by getTitleRss in place of rssName whenever rssName contains "|".
     */
    private String rssNameById;
    private String rssName;
    /**
     * Null means the minimum is derived from maxBall; see getMinBall.
     */
    private String minBall;
    private String bonusMinNumber;
    private Boolean officialGame;
    private String jackPot;
    /**
     * Epoch milliseconds, compared with the current time in hasJackpot. It is set directly or
     * derived once from jackPotDate by setJackPotDate.
     */
    private Long jackPotDateLong;
    private Boolean useGame;
    private Boolean receiveUpdates;
    private Boolean useSum;
    private Boolean useMinBall;
    private Boolean useAvg;
    private Boolean useMaxBall;
    private Boolean useOdds;
    private Boolean useEven;
    private String webAddress;
    private String rssLink;
    private String rssId;
    private Boolean isDeleted;
    /**
     * When true on the argument of equals, the structural fields are left out of the comparison.
     */
    private Boolean isUpdatedByUser;
    private Boolean has_stats;
    /**
     * isDailyUpdate treats any text longer than 10 characters as daily, and getGameDays returns ""
     * in place of null.
     */
    private String gameDays;
    private String dateUpdated;
    private String dateCreated;
    private String minAvg;
    private String maxAvg;
    private String minBallVal;
    private String maxBallVal;
    private String oddsNumbersMin;
    private String evenNumbersMin;
    /**
     * Shared by getOddsNumbers/getOddsNumbersMax and their setters, which are two names for the
     * same field; evenNumbersMax is shared the same way.
     */
    private String oddsNumbersMax;
    private String evenNumbersMax;
    /**
     * Serves as the game code in getKeyEvent, the base of getFilename and the prefix of the debug
     * log entry for skipped keys.
     */
    private String extraData;
    private Integer stats_size;

    public Integer getGameId() {
        return gameId;
    }

    public void setGameId(Integer gameId) {
        this.gameId = gameId;
    }

    public Boolean getOfficialGame() {
        return officialGame;
    }

    public Boolean getUseGame() {
        return useGame;
    }

    public void setUseGame(Boolean useGame) {
        this.useGame = useGame;
    }

    public Boolean getReceiveUpdates() {
        return receiveUpdates;
    }

    public boolean isReceiveEnabled() {
        // Null counts as false. hasReceiveUpdatesEnabled gives the same result by a different
        // test.
        return Boolean.TRUE.equals(receiveUpdates);
    }

    public boolean hasReceiveUpdatesEnabled() {
        return receiveUpdates != null && receiveUpdates.equals(true);
    }

    public void setReceiveUpdates(Boolean receiveUpdates) {
        this.receiveUpdates = receiveUpdates;
    }

    public Boolean getUseSum() {
        return useSum;
    }

    public boolean useSum() {
        return useSum != null && useSum.equals(true);
    }

    public boolean useAvg() {
        return Boolean.TRUE.equals(useAvg);
    }

    public boolean useMinBall() {
        return useMinBall != null && useMinBall.equals(true);
    }

    public boolean useMaxBall() {
        return useMaxBall != null && useMaxBall.equals(true);
    }

    public boolean useOdds() {
        return useOdds != null && useOdds.equals(true);
    }

    public boolean useEven() {
        return useEven != null && useEven.equals(true);
    }

    public void setUseSum(Boolean useSum) {
        this.useSum = useSum;
    }

    public Boolean getUseOdds() {
        return useOdds;
    }

    public void setUseOdds(Boolean useOdds) {
        this.useOdds = useOdds;
    }

    public Boolean isUpdatedByUser() {
        // Declared as Boolean but never returns null, because Boolean.TRUE.equals maps null to
        // false; isDeleted and isOfficialGame work the same way.
        return Boolean.TRUE.equals(isUpdatedByUser);
    }

    public void setUpdatedByUser(Boolean updatedByUser) {
        isUpdatedByUser = updatedByUser;
    }

    public Boolean getUseEven() {
        return useEven;
    }

    public void setUseEven(Boolean useEven) {
        this.useEven = useEven;
    }

    public Boolean getIsDeleted() {
        return isDeleted;
    }

    public Boolean isDeleted() {
        return Boolean.TRUE.equals(isDeleted);
    }

    public void setIsDeleted(Boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public String getMinAvg() {
        return minAvg;
    }

    public void setMinAvg(String minAvg) {
        this.minAvg = minAvg;
    }

    public String getMaxAvg() {
        return maxAvg;
    }

    public void setMaxAvg(String maxAvg) {
        this.maxAvg = maxAvg;
    }

    public String getOddsNumbersMin() {
        return oddsNumbersMin;
    }

    public void setOddsNumbersMin(String oddsNumbersMin) {
        this.oddsNumbersMin = oddsNumbersMin;
    }

    public String getEvenNumbersMin() {
        return evenNumbersMin;
    }

    public void setEvenNumbersMin(String evenNumbersMin) {
        this.evenNumbersMin = evenNumbersMin;
    }

    public String getOddsNumbers() {
        return oddsNumbersMax;
    }

    public void setOddsNumbers(String oddsNumbersMax) {
        this.oddsNumbersMax = oddsNumbersMax;
    }

    public String getEvenNumbers() {
        return evenNumbersMax;
    }

    public void setEvenNumbers(String evenNumbersMax) {
        this.evenNumbersMax = evenNumbersMax;
    }

    public String getGameName() {
        return gameName;
    }

    public String getGameNameCountry() {
        // Appends the country only when it is non-empty. Example: "Lotto" with country "UK" gives
        // "Lotto - UK", and with country "" or null gives "Lotto".
        return gameName + ((country != null && country.length() > 0) ? " - " + country : "");
    }

    public String getGameKey() {
        // Concatenates the description from LotoUtil with the raw webAddress and gameDays fields.
        // Because it reads the field and not getGameDays, a null value appears as the text "null".
        return LotoUtil.getGameDescription(MainApplication.getAppContext(), this) + "w:" + webAddress + "d:" + gameDays;
    }

    public String getKeyEvent() {
        // Builds a key of the form code_C:country_L:_language_gameKey. Null or empty extraData
        // becomes "NEW". The country comes from the COUNTRY_USER preference, defaulting to the
        // system locale's country, with spaces removed; the language comes from defaultLimba,
        // defaulting to the app locale. Example: extraData "EL", country "GR", language "el_GR"
        // give "EL_C:GR_L:_el_GR_" followed by getGameKey().
        Locale loc = MainApplication.getAppContext().getResources().getConfiguration().locale;
        String gameCode = (extraData != null && extraData.length() >= 1) ? extraData : "NEW";
        String countryLocale = PrefUtils.loadFromPrefs("COUNTRY_USER", Resources.getSystem().getConfiguration().locale.getCountry());
        String defaultLimba = PrefUtils.loadFromPrefs("defaultLimba", loc.toString());
        return gameCode + "_C:" + countryLocale.replaceAll(" ", "") + "_L:_" + defaultLimba + "_" + getGameKey();
    }

    public void setGameName(String gameName) {
        // Null is ignored, so a name once set cannot be cleared this way. An empty string is
        // accepted and makes isValid return false.
        if (gameName != null) this.gameName = gameName;
    }

    public String getBallsToExtract() {
        return ballsToExtract;
    }

    public void setBallsToExtract(String ballsToExtract) {
        this.ballsToExtract = ballsToExtract;
    }

    public String getMaxBall() {
        return maxBall;
    }

    public int getMaxBallInt() {
        return UtilityFn.getStringAsInt(maxBall);
    }

    public void setMaxBall(String maxBall) {
        this.maxBall = maxBall;
    }

    public String getBonusBallsToGet() {
        return bonusBallsToGet;
    }

    public void setBonusBallsToGet(String bonusBallsToGet) {
        this.bonusBallsToGet = bonusBallsToGet;
    }

    public String getBonusMaxNumber() {
        return bonusMaxNumber;
    }

    public void setBonusMaxNumber(String bonusMaxNumber) {
        this.bonusMaxNumber = bonusMaxNumber;
    }

    public String getDateUpdated() {
        return dateUpdated;
    }

    public void setDateUpdated(String dateUpdated) {
        this.dateUpdated = dateUpdated;
    }

    public Boolean isOfficialGame() {
        return Boolean.TRUE.equals(officialGame);
    }

    public Boolean hasRssUpdated(GameSettings that) {

        if (rssId != null ? !rssId.equals(that.rssId) : that.rssId != null) {
            logE("rssId is not equal. " + rssId + " == that:" + that.rssId);
            return true;
        }
        if (rssName != null ? !rssName.equals(that.rssName) : that.rssName != null) {
            logE("rssName is not equal. " + rssName + " == that:" + that.rssName);
            return true;
        }
        if (rssLink != null ? !rssLink.equals(that.rssLink) : that.rssLink != null) {
            logE("rssLink is not equal. " + rssLink + " == that:" + that.rssLink);
            return true;
        }
        return false;
    }

    public boolean hasSumShow() {
        // True only when the largest ball is below 10. Example: maxBall "9" gives true and "49"
        // gives false.
        return UtilityFn.getStringAsInt(getMaxBall()) < 10;
    }

    public Boolean hasWebAddress() {
        return (webAddress != null && webAddress.length() > 0);
    }

    public String getDbTableNameStats() {
        // Only official games with a non-empty web address map to "officialResults". Every other
        // case, including officialGame null, maps to "appDrawings".
        return (isOfficialGame() && hasWebAddress()
        ) ? "officialResults" : "appDrawings";
    }

    public void setOfficialGame(Boolean officialGame) {
        this.officialGame = officialGame;
    }

    public String getWebAddress() {
        return webAddress;
    }

    public void setWebAddress(String webAddress) {
        this.webAddress = webAddress;
    }

    public Boolean getHasStats() {
        return has_stats;
    }

    public boolean hasStats() {
        return Boolean.TRUE.equals(has_stats);
    }

    public void setHasStats(Boolean hasStats) {
        this.has_stats = hasStats;
    }

    public String getGameDays() {
        return (gameDays == null) ? "" : gameDays;
    }

    public void setGameDays(String gameDays) {
        this.gameDays = gameDays;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public String getGameLastUpdate() {
        return dateUpdated;
    }

    public Boolean getUseMinBall() {
        return useMinBall;
    }

    public void setUseMinBall(Boolean useMinBall) {
        this.useMinBall = useMinBall;
    }

    public Boolean getUseAvg() {
        return useAvg;
    }

    public void setUseAvg(Boolean useAvg) {
        this.useAvg = useAvg;
    }

    public Boolean getUseMaxBall() {
        return useMaxBall;
    }

    public void setUseMaxBall(Boolean useMaxBall) {
        this.useMaxBall = useMaxBall;
    }

    public String getMinBallVal() {
        return minBallVal;
    }

    public void setMinBallVal(String minBallVal) {
        this.minBallVal = minBallVal;
    }

    public String getMaxBallVal() {
        return maxBallVal;
    }

    public void setMaxBallVal(String maxBallVal) {
        this.maxBallVal = maxBallVal;
    }

    public String getExtraData() {
        return extraData;
    }

    public String getFilename(boolean byUser) {
        // Example: extraData "EL" gives "EL_u.txt" for byUser and "EL_h.txt" otherwise. A null
        // extraData is concatenated as the text "null".
        return extraData + (byUser ? "_u" : "_h") + ".txt";
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public Integer getStats_size() {
        return stats_size;
    }

    public void setStats_size(Integer stats_size) {
        this.stats_size = stats_size;
    }

    public String getOddsNumbersMax() {
        return oddsNumbersMax;
    }

    public void setOddsNumbersMax(String oddsNumbersMax) {
        this.oddsNumbersMax = oddsNumbersMax;
    }

    public String getEvenNumbersMax() {
        return evenNumbersMax;
    }

    public void setEvenNumbersMax(String evenNumbersMax) {
        this.evenNumbersMax = evenNumbersMax;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public boolean isAnyUseSelected() {
        // Tests only for non-null, so a flag set to false still counts as selected. useAvg is not
        // consulted.
        return useSum != null || useMinBall != null || useMaxBall != null || useOdds != null || useEven != null;
    }

    public Long getLastUpdateLong() {
        // A null lastUpdate maps to 0; otherwise the text is converted by
        // TimeUtil.getDateAsLongDashes.
        return lastUpdate != null ? TimeUtil.getDateAsLongDashes(lastUpdate) : 0l;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public boolean isUseByUser() {
        return Boolean.TRUE.equals(useGame);
    }

    public String getHistory() {
        return history;
    }

    public void setHistory(String history) {
        this.history = history;
    }

    public String getRssLink() {
        return rssLink;
    }

    public void setRssLink(String rssLink) {
        this.rssLink = rssLink;
    }

    public String getRssId() {
        return rssId;
    }

    public void setRssId(String rssId) {
        this.rssId = rssId;
    }

    public String getRssName() {
        return rssName;
    }

    public void setRssName(String rssName) {
        this.rssName = rssName;
    }

    public RssStructure getStructure() {
        return structure;
    }

    public boolean hasHistory() {
        return history != null && history.length() > 0;
    }

    public void setStructure(RssStructure structure) {
        this.structure = structure;
    }

    public String getMinBall() {
        // With no explicit minimum, games whose maxBall is above 9 start at 1 and the others at 0.
        // Example: maxBall "49" gives "1", and maxBall "9" gives "0".
        String localMinBall = minBall;
        if (localMinBall == null) {
            localMinBall = (UtilityFn.getStringAsInt(maxBall) > 9) ? "1" : "0";
        }

        return localMinBall;
    }

    public int getMinBallInt() {
        // Applies the same default rule as getMinBall but returns the number; an explicit minBall
        // is parsed by UtilityFn.getStringAsInt.
        String localMinBall = minBall;
        if (localMinBall == null) {
            return (UtilityFn.getStringAsInt(maxBall) > 9) ? 1 : 0;
        }

        return UtilityFn.getStringAsInt(localMinBall);
    }

    public void setMinBall(String minBall) {
        this.minBall = minBall;
    }

    public String getBonusMinNumber() {
        // Applies the same rule to bonusMaxNumber. Example: bonusMaxNumber "10" gives "1", and "5"
        // gives "0".
        String localBonusMinNumber = bonusMinNumber;

        if (localBonusMinNumber == null) {
            localBonusMinNumber = (UtilityFn.getStringAsInt(bonusMaxNumber) > 9) ? "1" : "0";
        }

        return localBonusMinNumber;
    }

    public int getBonusMinNumberInt() {
        // Goes through getBonusMinNumber, so the derived default applies; getBonusBallsToGetInt
        // below parses the raw field instead.
        return UtilityFn.getStringAsInt(getBonusMinNumber());
    }

    public int getBonusBallsToGetInt(){
        return UtilityFn.getStringAsInt(bonusBallsToGet);
    }

    public void setBonusMinNumber(String bonusMinNumber) {
        this.bonusMinNumber = bonusMinNumber;
    }

    public String getFileUpdate() {
        return file_update;
    }

    public void setFileUpdate(String file_update) {
        this.file_update = file_update;
    }

    public String getFileHistory() {
        return file_history;
    }

    public void setFileHistory(String file_history) {
        this.file_history = file_history;
    }

    public boolean getTitleRss(String textToCheck) {
        // rssName, rssLink and structure must all be set; otherwise the values are logged and the
        // method returns false.
        if (rssName != null && rssLink != null && structure != null) {

            UtilityFn.logMsg("textToCheck:" + textToCheck);

            // A name containing "|" is replaced by rssNameById before any matching.
            String gameNameRSS = (rssName.contains("|") ? rssNameById : rssName);

            // For multi structures each item replaces "**" in the name, and the first variant
            // found in the text matches. Example: "Game **" with items "A" and "B" checks "Game
            // A", then "Game B".
            if (structure.hasMulti(structure.getName())) {
                for (String multiItem : structure.getMultiItems()) {
                    String multiName = gameNameRSS.replace("**", multiItem);

                    if (textToCheck.contains(multiName)) {
                        UtilityFn.logMsg("textToCheck:" + textToCheck + "   gameNameRSS:" + multiName);
                        return true;
                    }
                }

            }

            // && binds tighter than ||, so a containment match is rejected for the three listed
            // names, but an exact case-insensitive match still succeeds. Example: text "U.K. -
            // Lotto" matches that name, while "U.K. - Lotto results" does not.
            return textToCheck.contains(gameNameRSS)
                    && !gameNameRSS.equalsIgnoreCase("Mexico - Melate")
                    && !gameNameRSS.equalsIgnoreCase("U.K. - Lotto")
                    && !gameNameRSS.equalsIgnoreCase("ToTo Draw")
                    || textToCheck.equalsIgnoreCase(gameNameRSS);
        } else {
            Logs.logMsg("something is wrong " + rssName + rssLink + structure);
            return false;
        }
    }

    public String getJackPot() {
        return jackPot;
    }

    /**
     * The window is (DAY_INTERVAL / 24) * 10 = 3,600,000 * 10 = 36,000,000 ms, which is 10 hours. A
     * jackpot counts only if it is non-empty and dated no more than 10 hours ago, or in the
     * future.
     */
    public boolean hasJackpot() {
        return getJackPot() != null
                && getJackPot().length() > 0
                && getJackPotDateLong() != null
                && getJackPotDateLong() > (System.currentTimeMillis() - (Constants.DAY_INTERVAL / 24) * 10);
    }

    public void setJackPot(String jackPot) {
        this.jackPot = jackPot;
    }

    public Long getJackPotDateLong() {
        return jackPotDateLong;
    }

    public String getJackPotDate() {
        return jackPotDate;

    }

    public void setJackPotDate(String jackPotDate) {
        this.jackPotDate = jackPotDate;

        // The epoch value is derived only while jackPotDateLong is still null, so an existing
        // numeric value wins. In parseObj, a jackPotDateLong key read before jackPotDate keeps its
        // value, and one read after overwrites the value derived here.
        if (jackPotDate != null && jackPotDate.length() > 0 && jackPotDateLong == null)
            setJackPotDateLong(TimeUtil.getLongFromStringDate(jackPotDate));
    }

    public void setJackPotDateLong(Long jackPotDateLong) {
        this.jackPotDateLong = jackPotDateLong;
    }

    public String toLogs() {
        // Uses a non-JSON layout that parseObj cannot read back. Unlike toString, it includes the
        // use flags, the dates and the statistic bounds.
        return "GameSettings{" +
                "gameName='" + gameName + '\'' +
                ", gameId=" + gameId +
                ", ballsToExtract='" + ballsToExtract + '\'' +
                ", maxBall='" + maxBall + '\'' +
                ", bonusBallsToGet='" + bonusBallsToGet + '\'' +
                ", bonusMaxNumber='" + bonusMaxNumber + '\'' +
                ", officialGame=" + officialGame +
                ", jackPot=" + jackPot +
                ", jackPotDate=" + jackPotDate +
                ", jackPotDateLong=" + jackPotDateLong +
                ", useGame=" + useGame +
                ", receiveUpdates=" + receiveUpdates +
                ", useSum=" + useSum +
                ", useMinBall=" + useMinBall +
                ", useMaxBall=" + useMaxBall +
                ", useOdds=" + useOdds +
                ", useEven=" + useEven +
                ", webAddress='" + webAddress + '\'' +
                ", isDeleted=" + isDeleted +
                ", has_stats=" + has_stats +
                ", gameDays='" + gameDays + '\'' +
                ", dateUpdated='" + dateUpdated + '\'' +
                ", dateCreated='" + dateCreated + '\'' +
                ", minAvg='" + minAvg + '\'' +
                ", maxAvg='" + maxAvg + '\'' +
                ", minBallVal='" + minBallVal + '\'' +
                ", maxBallVal='" + maxBallVal + '\'' +
                ", oddsNumbersMin='" + oddsNumbersMin + '\'' +
                ", evenNumbersMin='" + evenNumbersMin + '\'' +
                ", oddsNumbersMax='" + oddsNumbersMax + '\'' +
                ", evenNumbersMax='" + evenNumbersMax + '\'' +
                ", extraData='" + extraData + '\'' +
                ", lastUpdate='" + lastUpdate + '\'' +
                ", stats_size=" + stats_size + '\'' +
                ", country=" + country +
                ", file_history=" + file_history +
                ", file_update=" + file_update +
                '}';
    }

    /**
     * Builds JSON-like text. Optional fields are left out when null or empty, and every entry ends
     * with a comma except country, which is always written last. minBall is written only when set
     * explicitly, so the derived default is not stored. nextUpdateLong has no case in parseObj and
     * is skipped on reading back.
     */
    @Override
    public String toString() {
        // The use flags, receiveUpdates, useGame, history, lastUpdate and the statistic bounds are
        // not written, so a round trip through parseObj leaves them null. Boolean fields are
        // written bare, so a null one appears as null.
        return "\n" +
                "{\n" +
                "\"gameName\":" + TextUtil.getValue(gameName) +
                ",\n\"gameId\":" + gameId + "," +
                (minBall != null && minBall.length() >= 1 ? "\n\"minBall\":" + TextUtil.getValue(minBall) + "," : "") +
                "\n\"ballsToExtract\":" + TextUtil.getValue(ballsToExtract) +
                ",\n\"maxBall\":" + TextUtil.getValue(maxBall) + "," +
                (bonusMinNumber != null && bonusMinNumber.length() >= 1 ? "\n\"bonusMinNumber\":" + TextUtil.getValue(bonusMinNumber) + "," : "") +
                (bonusBallsToGet != null && bonusBallsToGet.length() >= 1 ? "\n\"bonusBallsToGet\":" + TextUtil.getValue(bonusBallsToGet) + "," : "") +
                (bonusMaxNumber != null && bonusMaxNumber.length() >= 1 ? "\n\"bonusMaxNumber\":" + TextUtil.getValue(bonusMaxNumber) + "," : "") +
                "\n\"officialGame\":" + officialGame +
                ",\n\"webAddress\":" + TextUtil.getValue(webAddress) +
                ",\n\"isDeleted\":" + isDeleted +
                ",\n\"has_stats\":" + has_stats +
                ",\n\"gameDays\":" + TextUtil.getValue(gameDays) +
                ",\n\"extraData\":" + TextUtil.getValue(extraData) +
                "," + (rssId != null && rssId.length() >= 1 ? "\n\"rssId\":" + TextUtil.getValue(rssId) + "," : "") +
                (jackPot != null && jackPot.length() >= 1 ? "\n\"jackPot\":" + TextUtil.getValue(jackPot) + "," : "") +
                (jackPotDateLong != null && jackPotDateLong >= 1 ? "\n\"jackPotDateLong\":" + jackPotDateLong + "," : "") +
                "\n\"nextUpdateLong\":" + nextUpdateLong + "," +
                (rssLink != null && rssLink.length() >= 1 ? "\n\"rssLink\":" + TextUtil.getValue(rssLink) + "," : "") +
                (rssName != null && rssName.length() >= 1 ? "\n\"rssName\":" + TextUtil.getValue(rssName) + "," : "") +
                (file_update != null && file_update.length() >= 1 ? "\n\"file_update\":" + TextUtil.getValue(file_update) + "," : "") +
                (file_history != null && file_history.length() >= 1 ? "\n\"file_history\":" + TextUtil.getValue(file_history) + "," : "") +
                "\n\"country\":" + TextUtil.getValue(country) +
                "\n" +
                '}';
    }


    public String getJackPotStr() {
        // Returns "" when jackPot is null. Otherwise a non-empty jackPotDate is written as given;
        // only when it is empty is a positive jackPotDateLong formatted by
        // TimeUtil.getDateTimeSrvAsStringZone.
        return (jackPot == null) ? "" : "\n" +
                "{\n" +
                "\"extraData\":" + TextUtil.getValue(extraData) +
                "," +
                (jackPot != null && jackPot.length() >= 1 ? "\n\"jackPot\":" + TextUtil.getValue(jackPot) + "," : "") +
                ("" + (jackPotDate != null && jackPotDate.length() >= 1 ? "\n\"jackPotDate\":\"" + jackPotDate + "\"" :
                (jackPotDateLong != null && jackPotDateLong >= 1 ? "\n\"jackPotDate\":\"" + TimeUtil.getDateTimeSrvAsStringZone(jackPotDateLong) + "\"" : ""))) +

                "\n" +
                '}';
    }

    @Override
    public void initializeJSONMapWithCurrentAttributes() {
    }

    @Override
    public Parseable parseObj(JsonReader reader) throws IOException {
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "country":
                    // Turns each character back into its ISO-8859-1 byte and decodes those bytes
                    // as UTF-8, so text whose UTF-8 bytes arrived as separate Latin-1 characters
                    // becomes the intended characters; "Ã©" becomes "é". A character outside
                    // Latin-1 is first replaced by "?". gameName below goes through the same
                    // conversion.
                    setCountry(new String(JsonParser.readString(reader).getBytes("ISO-8859-1"), "UTF-8"));
                    break;
                case "gameName":
                    setGameName(new String(JsonParser.readString(reader).getBytes("ISO-8859-1"), "UTF-8"));
                    break;
                case "ballsToExtract":
                    setBallsToExtract(JsonParser.readString(reader));
                    break;
                case "minBall":
                    setMinBall(JsonParser.readString(reader));
                    break;
                case "maxBall":
                    setMaxBall(JsonParser.readString(reader));
                    break;
                case "bonusBallsToGet":
                    setBonusBallsToGet(JsonParser.readString(reader));
                    break;
                case "bonusMinNumber":
                    setBonusMinNumber(JsonParser.readString(reader));
                    break;
                case "bonusMaxNumber":
                    setBonusMaxNumber(JsonParser.readString(reader));
                    break;
                case "lastUpdate":
                    setLastUpdate(JsonParser.readString(reader));
                    break;
                case "history":
                    setHistory(JsonParser.readString(reader));
                    break;
                case "officialGame":
                    setOfficialGame(JsonParser.readBoolean(reader));
                    break;
                case "receiveUpdates":
                    setReceiveUpdates(JsonParser.readBoolean(reader));
                    break;
                case "useGame":
                    setUseGame(JsonParser.readBoolean(reader));
                    break;
                case "isDeleted":
                    setIsDeleted(JsonParser.readBoolean(reader));
                    break;
                case "has_stats":
                    setHasStats(JsonParser.readBoolean(reader));
                    break;

                case "useSum":
                    setUseSum(JsonParser.readBoolean(reader));
                    break;

                // The keys useMax and useMin fill the useMaxBall and useMinBall fields.
                case "useMax":
                    setUseMaxBall(JsonParser.readBoolean(reader));
                    break;
                case "useMin":
                    setUseMinBall(JsonParser.readBoolean(reader));
                    break;
                case "useAvg":
                    setUseAvg(JsonParser.readBoolean(reader));
                    break;
                case "useOdds":
                    setUseOdds(JsonParser.readBoolean(reader));
                    break;
                case "useEven":
                    setUseEven(JsonParser.readBoolean(reader));
                    break;
                case "rssLink":
                    setRssLink(JsonParser.readString(reader));
                    break;
                case "rssId":
                    setRssId(JsonParser.readString(reader));
                    break;
                case "rssName":
                    setRssName(JsonParser.readString(reader));
                    break;
                case "jackPot":
                    setJackPot(JsonParser.readString(reader));
                    break;
                case "file_history":
                    setFileHistory(JsonParser.readString(reader));
                    break;
                case "file_update":
                    setFileUpdate(JsonParser.readString(reader));
                    break;

                case "jackPotDate":
                    setJackPotDate(JsonParser.readString(reader));
                    break;
                case "extraData":
                    setExtraData(JsonParser.readString(reader));
                    break;
                case "webAddress":
                    setWebAddress(JsonParser.readString(reader));
                    break;
                case "gameDays":
                    setGameDays(JsonParser.readString(reader));
                    break;
                case "gameId":
                    setGameId(JsonParser.readInt(reader));
                    break;
                case "jackPotDateLong":
                    // an epoch number, as toString writes it, or a date string that is parsed
                    String dateLong = JsonParser.readString(reader);
                    setJackPotDateLong(dateLong != null && dateLong.matches("\\d+") ? Long.valueOf(dateLong) : TimeUtil.getLongFromStringDate(dateLong));
                    break;
                default:
                    // Unknown keys, including nextUpdateLong as toString writes it, are skipped
                    // with skipValue so the reader stays aligned with the next name. In debug
                    // builds a line built from reader.toString() is also saved to the update log.
                    String skipped = "skippedValue:" + reader.toString();
                    UtilityFn.logMsg();
                    if (MainApplication.isDebug())
                        TextUtil.saveLogUpdateLottery("Error", getExtraData() + "_" + skipped);
                    reader.skipValue();
                    break;
            }
        }
        return this;
    }

    public boolean isValid() {
        // A name plus positive ball count and maximum are required. Example: name "Lotto",
        // ballsToExtract "6", maxBall "49" is valid, while maxBall "0" or a blank name is not.
        return !TextUtils.isEmpty(gameName)
                && UtilityFn.getStringAsInt(ballsToExtract) > 0
                && UtilityFn.getStringAsInt(maxBall) > 0;
    }

    public void updateObj(GameSettings gameSettings) {

        // Copies each structural field only when the source provides one. getGameDays and
        // getMinBall never return null, so gameDays and minBall are always overwritten: a source
        // with gameDays null sets this object's days to "", and a source with no minBall passes
        // its derived default.
        if (gameSettings.getGameName() != null)
            setGameName(gameSettings.getGameName());
        if (gameSettings.getBallsToExtract() != null)
            setBallsToExtract(gameSettings.getBallsToExtract());
        if (gameSettings.getGameDays() != null)
            setGameDays(gameSettings.getGameDays());
        if (gameSettings.getBonusBallsToGet() != null)
            setBonusBallsToGet(gameSettings.getBonusBallsToGet());
        if (gameSettings.getMinBall() != null)
            setMinBall(gameSettings.getMinBall());
        if (gameSettings.getMaxBall() != null)
            setMaxBall(gameSettings.getMaxBall());
        if (gameSettings.getBonusMaxNumber() != null)
            setBonusMaxNumber(gameSettings.getBonusMaxNumber());

    }

    public boolean isDailyUpdate() {
        // A gameDays text longer than 10 characters counts as daily; null or shorter text does
        // not.
        return gameDays != null && gameDays.length() > 10;
    }
}
