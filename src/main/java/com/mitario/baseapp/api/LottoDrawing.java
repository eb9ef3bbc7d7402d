package com.mitario.baseapp.api;

import java.io.Serializable;

/**
 * One draw that was generated, saved or played. Balls and bonus are kept as text, e.g. "3,12,25"
 * and "7". A new, empty drawing has neither settings id nor date: BallsDrawUtil then hands a
 * tapped ball straight to its callback instead of opening the number picker.
 */
public class LottoDrawing implements Serializable {

    private Integer drawId;
    private Integer playedId;
    private Integer settingsId;
    private boolean isFavorite;
    private String gameName;
    private String balls;
    private String bonusBall;
    private Long date;

    public LottoDrawing() {
    }

    /**
     * From a matching-balls text such as "3,12+7" (LotoUtil.getMatchingBalls): the part after "+"
     * is the bonus.
     */
    public LottoDrawing(String ballsText) {
        if (ballsText == null)
            return;
        int plus = ballsText.indexOf('+');
        balls = plus < 0 ? ballsText : ballsText.substring(0, plus);
        bonusBall = plus < 0 ? null : ballsText.substring(plus + 1);
    }

    public LottoDrawing(GamesResultsNY result) {
        drawId = result.getGame_id();
        playedId = result.getPlayId();
        isFavorite = result.isFavorite();
        settingsId = result.getSettingsId();
        balls = result.getWinning_numbers();
        bonusBall = result.getMega_ball();
        gameName = result.getGame_name();
        date = result.getDrawDateLong();
    }

    public Integer getDrawId() {
        return drawId;
    }

    public void setDrawId(Integer drawId) {
        this.drawId = drawId;
    }

    public Integer getPlayedId() {
        return playedId;
    }

    public void setPlayedId(Integer playedId) {
        this.playedId = playedId;
    }

    public boolean hasPlayed() {
        return playedId != null && playedId > 0;
    }

    public Integer getSettingsId() {
        return settingsId;
    }

    public void setSettingsId(Integer settingsId) {
        this.settingsId = settingsId;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getBalls() {
        return balls;
    }

    public void setBalls(String balls) {
        this.balls = balls;
    }

    public String getBonusBall() {
        return bonusBall;
    }

    public void setBonusBall(String bonusBall) {
        this.bonusBall = bonusBall;
    }

    public boolean hasBonusBall() {
        return bonusBall != null && bonusBall.trim().length() > 0;
    }

    /**
     * Draw date in epoch milliseconds; null for a drawing that was not read from a stored draw.
     */
    public Long getDate() {
        return date;
    }

    /**
     * Balls and bonus in one text, e.g. "3,12,25+7".
     */
    public String getBallsAll() {
        return balls + (hasBonusBall() ? "+" + bonusBall : "");
    }

    /**
     * Readable form for sharing, e.g. "3 12 25 + 7".
     */
    public String allBallsAsString() {
        return (balls == null ? "" : balls.replace(",", " ")) + (hasBonusBall() ? " + " + bonusBall.replace(",", " ") : "");
    }
}
