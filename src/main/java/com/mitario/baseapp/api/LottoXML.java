package com.mitario.baseapp.api;

import android.text.TextUtils;

import com.mitario.baseapp.api.requests.ServerAPIClient;
import com.mitario.baseapp.util.Constants;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.TimeUtil;
import com.mitario.baseapp.util.UtilityFn;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Reads draw results from a results RSS feed, laid out as the game's RssStructure describes:
 * every element named parent (e.g. "item") is one draw; the text of its child element name
 * (e.g. "title") must match the game (GameSettings.getTitleRss); the child element date holds the
 * draw date in dateFormat (SimpleDateFormat pattern, found anywhere in the text; RSS pubDate form
 * when unset), moved by timeAdjust hours; the child element balls holds the numbers: the text
 * between the markers startBalls and endBalls (either may be unset), separated by ballsSplit, and
 * the bonus numbers after the marker bonus up to endBonus, separated by bonusSplit. Draws
 * without a matching title, a date or numbers are skipped.
 */
public class LottoXML {

    private static final String RSS_DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss z";

    private final String urlString;

    public LottoXML(String url) {
        urlString = ServerAPIClient.redirect(url);
    }

    /**
     * Downloads and reads the feed; returns the draws found, in feed order (those read before an
     * error, if one happens).
     */
    public ArrayList<GamesResultsNY> fetchXML(GameSettings gameSettings) {
        ArrayList<GamesResultsNY> results = new ArrayList<>();
        RssStructure structure = gameSettings.getStructure();
        if (structure == null || structure.getParent() == null)
            return results;

        HttpURLConnection conn = null;
        try {
            Logs.logMsg("urlString:" + urlString);
            conn = (HttpURLConnection) new URL(urlString).openConnection();
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(conn.getInputStream(), null);

            // texts of the current draw's elements by element name
            HashMap<String, String> item = null;
            String tag = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if (tag.equals(structure.getParent()))
                        item = new HashMap<>();
                } else if (event == XmlPullParser.TEXT && item != null && tag != null) {
                    String text = item.get(tag);
                    item.put(tag, text == null ? parser.getText() : text + parser.getText());
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                    if (item != null && parser.getName().equals(structure.getParent())) {
                        GamesResultsNY result = toResult(item, gameSettings, structure);
                        if (result != null)
                            results.add(result);
                        item = null;
                    }
                }
            }
        } catch (Exception e) {
            Logs.logException(e);
        } finally {
            if (conn != null)
                conn.disconnect();
        }
        return results;
    }

    private static GamesResultsNY toResult(HashMap<String, String> item, GameSettings gameSettings, RssStructure structure) {
        String title = item.get(structure.getName());
        if (title == null || !gameSettings.getTitleRss(title.trim()))
            return null;
        String ballsText = item.get(structure.getBalls());
        Long date = parseDate(item.get(structure.getDate()), structure.getDateFormat(), structure.getTimeAdjust());
        String balls = ballsText == null ? null : between(ballsText, structure.getStartBalls(), structure.getEndBalls());
        if (balls == null || date == null)
            return null;

        GamesResultsNY result = new GamesResultsNY();
        String bonusMarker = structure.getBonus();
        if (!TextUtils.isEmpty(bonusMarker)) {
            if (balls.contains(bonusMarker))
                balls = balls.substring(0, balls.indexOf(bonusMarker));
            String bonus = between(ballsText, bonusMarker, structure.getEndBonus());
            if (bonus != null && structure.getBonusSplit() != null)
                bonus = bonus.replace(structure.getBonusSplit(), ",");
            // numbers only, e.g. " 07 (Mega)" gives "7"
            bonus = bonus == null ? "" : UtilityFn.getBallsAsStr(UtilityFn.getAllItemsSplitted(bonus));
            if (bonus.length() > 0)
                result.setMega_ball(bonus);
        }
        // the setter keeps the numbers only, comma separated
        result.setWinning_numbers(balls.replace(structure.getBallsSplit(), ","));
        if (TextUtils.isEmpty(result.getWinning_numbers()))
            return null;

        // the draw day, read back the way stored rows are, so keys of the same draw match
        String day = TimeUtil.getDateAsStringDashes(date);
        result.setDraw_date(day);
        result.setDrawDateLong(TimeUtil.getLongFromStringDate(day));
        return result;
    }

    /**
     * The part of text after start and before end (an unset marker is not looked for); null when
     * start is set but missing.
     */
    private static String between(String text, String start, String end) {
        if (!TextUtils.isEmpty(start)) {
            int at = text.indexOf(start);
            if (at < 0)
                return null;
            text = text.substring(at + start.length());
        }
        if (!TextUtils.isEmpty(end) && text.contains(end))
            text = text.substring(0, text.indexOf(end));
        return text;
    }

    /**
     * The first date in format found in text, plus timeAdjust hours; null when there is none.
     */
    private static Long parseDate(String text, String format, Integer timeAdjust) {
        if (text == null)
            return null;
        SimpleDateFormat dateFormat = new SimpleDateFormat(TextUtils.isEmpty(format) ? RSS_DATE_FORMAT : format, Locale.US);
        dateFormat.setLenient(false);
        text = text.trim();
        for (int i = 0; i < text.length(); i++) {
            Date date = dateFormat.parse(text, new ParsePosition(i));
            if (date != null)
                return date.getTime() + (timeAdjust == null ? 0 : timeAdjust * Constants.HOUR_INTERVAL);
        }
        return null;
    }
}
