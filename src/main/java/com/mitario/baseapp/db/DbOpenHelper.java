package com.mitario.baseapp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GameDrive;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GameStatsItem;
import com.mitario.baseapp.api.GamesPlayed;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.api.LottoDrawing;
import com.mitario.baseapp.api.MinMaxAvg;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.util.Constants;
import com.mitario.baseapp.util.TextUtil;
import com.mitario.baseapp.util.UtilityFn;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The app database: game settings, official results ("officialResults"), simulated draws for the
 * statistics ("appDrawings"), the user's generated draws ("favoriteDrawings": history, favourites
 * and the links to played tickets) and the played tickets. The three draw tables share the
 * statistic columns. Draw dates are epoch milliseconds in draw_date.
 */
public class DbOpenHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "lotto.db";
    private static final int DB_VERSION = 1;

    private static final String SETTINGS = "gameSettings";
    private static final String OFFICIAL = "officialResults";
    private static final String APP = "appDrawings";
    private static final String HISTORY = "favoriteDrawings";
    private static final String PLAYED = "playedGames";
    /** The history draws that "clear all history" deletes: neither favourites nor played. */
    private static final String CLEARABLE = "is_favorite = 0 AND (played_id IS NULL OR played_id <= 0)";

    /** Column order of GamesResultsNY.getStringForDb's tuples. */
    private static final String DRAW_COLUMNS = "game_name, winning_numbers, mega_ball, time, multiplier, extra_data, "
            + "draw_date, settings_id, sum_of_balls, odd_balls_count, even_balls_count, min_ball, max_ball";

    private DbOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + SETTINGS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, game_name TEXT, country TEXT, "
                + "balls_to_extract TEXT, min_ball TEXT, max_ball TEXT, bonus_balls TEXT, bonus_min TEXT, bonus_max TEXT, "
                + "official_game INTEGER, web_address TEXT, game_days TEXT, extra_data TEXT, history TEXT, "
                + "rss_id TEXT, rss_name TEXT, rss_link TEXT, jackpot TEXT, jackpot_date INTEGER, "
                + "use_game INTEGER, receive_updates INTEGER, has_stats INTEGER, updated_by_user INTEGER, "
                + "use_sum INTEGER, use_min_ball INTEGER, use_max_ball INTEGER, use_odds INTEGER, use_even INTEGER, "
                + "min_avg TEXT, max_avg TEXT, min_ball_val TEXT, max_ball_val TEXT, odds_min TEXT, odds_max TEXT, "
                + "even_min TEXT, even_max TEXT, stats_size INTEGER, date_created TEXT, date_updated TEXT)");
        createDrawTable(db, OFFICIAL, "");
        createDrawTable(db, APP, "");
        createDrawTable(db, HISTORY, ", is_favorite INTEGER DEFAULT 0, played_id INTEGER");
        db.execSQL("CREATE TABLE " + PLAYED + " (id INTEGER PRIMARY KEY AUTOINCREMENT, start_date INTEGER, "
                + "number_of_games_played INTEGER)");
    }

    private static void createDrawTable(SQLiteDatabase db, String table, String extraColumns) {
        db.execSQL("CREATE TABLE " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT, game_name TEXT, "
                + "winning_numbers TEXT, mega_ball TEXT, time TEXT, multiplier TEXT, extra_data TEXT, draw_date INTEGER, "
                + "settings_id INTEGER, sum_of_balls REAL, odd_balls_count INTEGER, even_balls_count INTEGER, "
                + "min_ball INTEGER, max_ball INTEGER" + extraColumns + ")");
        db.execSQL("CREATE INDEX " + table + "_game ON " + table + " (settings_id, draw_date)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * One helper for the whole app; the writable database stays open.
     */
    public static class DatabaseManager {
        private static DatabaseManager instance;
        private final DbOpenHelper helper;

        private DatabaseManager(Context context) {
            helper = new DbOpenHelper(context.getApplicationContext());
        }

        public static synchronized void initializeInstance(Context context) {
            if (instance == null)
                instance = new DatabaseManager(context);
        }

        /**
         * Background work (alarm, receivers) can run before the activity initialised the
         * manager, so the application context is used then.
         */
        public static synchronized DatabaseManager getInstance() {
            if (instance == null)
                initializeInstance(MainApplication.getAppContext());
            return instance;
        }

        public SQLiteDatabase openDatabaseWR() {
            return helper.getWritableDatabase();
        }
    }

    private static SQLiteDatabase db() {
        return DatabaseManager.getInstance().openDatabaseWR();
    }

    private static String[] args(Object... values) {
        String[] ret = new String[values.length];
        for (int i = 0; i < values.length; i++)
            ret[i] = String.valueOf(values[i]);
        return ret;
    }

    private static String str(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    private static Integer integer(Cursor c, String column) {
        int i = c.getColumnIndexOrThrow(column);
        return c.isNull(i) ? null : c.getInt(i);
    }

    private static Long lng(Cursor c, String column) {
        int i = c.getColumnIndexOrThrow(column);
        return c.isNull(i) ? null : c.getLong(i);
    }

    private static Boolean bool(Cursor c, String column) {
        int i = c.getColumnIndexOrThrow(column);
        return c.isNull(i) ? null : c.getInt(i) != 0;
    }

    // ------------------------------------------------------------------ game settings

    /**
     * The definition (with receive-updates, which the game editor saves with it), the statistic
     * limits and the filter flags. Use, stats, edited, RSS and jackpot columns have setters of
     * their own.
     */
    private static void putSettingsValues(ContentValues cv, GameSettings gs, boolean onlyUseFlags) {
        cv.put("use_sum", gs.getUseSum());
        cv.put("use_min_ball", gs.getUseMinBall());
        cv.put("use_max_ball", gs.getUseMaxBall());
        cv.put("use_odds", gs.getUseOdds());
        cv.put("use_even", gs.getUseEven());
        if (onlyUseFlags)
            return;
        cv.put("game_name", gs.getGameName());
        cv.put("country", gs.getCountry());
        cv.put("receive_updates", gs.getReceiveUpdates());
        cv.put("balls_to_extract", gs.getBallsToExtract());
        cv.put("min_ball", gs.getMinBall());
        cv.put("max_ball", gs.getMaxBall());
        cv.put("bonus_balls", gs.getBonusBallsToGet());
        cv.put("bonus_min", gs.getBonusMinNumber());
        cv.put("bonus_max", gs.getBonusMaxNumber());
        cv.put("official_game", gs.getOfficialGame());
        cv.put("web_address", gs.getWebAddress());
        cv.put("game_days", gs.getGameDays());
        cv.put("extra_data", gs.getExtraData());
        cv.put("history", gs.getHistory());
        cv.put("min_avg", gs.getMinAvg());
        cv.put("max_avg", gs.getMaxAvg());
        cv.put("min_ball_val", gs.getMinBallVal());
        cv.put("max_ball_val", gs.getMaxBallVal());
        cv.put("odds_min", gs.getOddsNumbersMin());
        cv.put("odds_max", gs.getOddsNumbersMax());
        cv.put("even_min", gs.getEvenNumbersMin());
        cv.put("even_max", gs.getEvenNumbersMax());
        cv.put("stats_size", gs.getStats_size());
        cv.put("date_updated", String.valueOf(System.currentTimeMillis()));
    }

    private static GameSettings toSettings(Cursor c) {
        GameSettings gs = new GameSettings();
        gs.setGameId(integer(c, "id"));
        gs.setGameName(str(c, "game_name"));
        gs.setCountry(str(c, "country"));
        gs.setBallsToExtract(str(c, "balls_to_extract"));
        gs.setMinBall(str(c, "min_ball"));
        gs.setMaxBall(str(c, "max_ball"));
        gs.setBonusBallsToGet(str(c, "bonus_balls"));
        gs.setBonusMinNumber(str(c, "bonus_min"));
        gs.setBonusMaxNumber(str(c, "bonus_max"));
        gs.setOfficialGame(bool(c, "official_game"));
        gs.setWebAddress(str(c, "web_address"));
        gs.setGameDays(str(c, "game_days"));
        gs.setExtraData(str(c, "extra_data"));
        gs.setHistory(str(c, "history"));
        gs.setRssId(str(c, "rss_id"));
        gs.setRssName(str(c, "rss_name"));
        gs.setRssLink(str(c, "rss_link"));
        gs.setJackPot(str(c, "jackpot"));
        gs.setJackPotDateLong(lng(c, "jackpot_date"));
        // callers unbox getReceiveUpdates, so both flags are never null
        gs.setUseGame(Boolean.TRUE.equals(bool(c, "use_game")));
        gs.setReceiveUpdates(Boolean.TRUE.equals(bool(c, "receive_updates")));
        gs.setHasStats(bool(c, "has_stats"));
        gs.setUpdatedByUser(bool(c, "updated_by_user"));
        // the filter flags keep null: isAnyUseSelected tells "never set" from false
        gs.setUseSum(bool(c, "use_sum"));
        gs.setUseMinBall(bool(c, "use_min_ball"));
        gs.setUseMaxBall(bool(c, "use_max_ball"));
        gs.setUseOdds(bool(c, "use_odds"));
        gs.setUseEven(bool(c, "use_even"));
        gs.setMinAvg(str(c, "min_avg"));
        gs.setMaxAvg(str(c, "max_avg"));
        gs.setMinBallVal(str(c, "min_ball_val"));
        gs.setMaxBallVal(str(c, "max_ball_val"));
        gs.setOddsNumbersMin(str(c, "odds_min"));
        gs.setOddsNumbersMax(str(c, "odds_max"));
        gs.setEvenNumbersMin(str(c, "even_min"));
        gs.setEvenNumbersMax(str(c, "even_max"));
        Integer statsSize = integer(c, "stats_size");
        gs.setStats_size(statsSize == null ? 0 : statsSize);
        gs.setDateCreated(str(c, "date_created"));
        gs.setDateUpdated(str(c, "date_updated"));
        return gs;
    }

    private static ArrayList<GameSettings> querySettings(String where, String[] whereArgs, String orderBy) {
        ArrayList<GameSettings> list = new ArrayList<>();
        Cursor c = db().query(SETTINGS, null, where, whereArgs, null, null, orderBy);
        try {
            while (c.moveToNext())
                list.add(toSettings(c));
        } finally {
            c.close();
        }
        return list;
    }

    public static GameSettings getGameSettingsFromDB(Integer gameId) {
        if (gameId == null)
            return null;
        ArrayList<GameSettings> list = querySettings("id = ?", args(gameId), null);
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * By the game code (extraData) that notifications carry.
     */
    public static GameSettings getGameSettingsFromId(String extraData) {
        if (extraData == null)
            return null;
        ArrayList<GameSettings> list = querySettings("extra_data = ? COLLATE NOCASE", args(extraData), null);
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * @param country    only this country; null for every country
     * @param sortByName by name instead of by id
     * @param onlyUsed   TRUE: only the user's games; null or FALSE: every game
     */
    public static ArrayList<GameSettings> getGamesSettingsFromDB(String country, boolean sortByName, Boolean onlyUsed) {
        String where = Boolean.TRUE.equals(onlyUsed) ? "use_game = 1" : "1 = 1";
        String[] whereArgs = null;
        if (country != null) {
            where += " AND country = ?";
            whereArgs = args(country);
        }
        return querySettings(where, whereArgs, sortByName ? "game_name COLLATE NOCASE, id" : "id");
    }

    public static int addGameSettings(GameSettings gs) {
        ContentValues cv = new ContentValues();
        putSettingsValues(cv, gs, false);
        cv.put("use_game", gs.getUseGame());
        cv.put("receive_updates", gs.getReceiveUpdates());
        cv.put("has_stats", gs.getHasStats());
        cv.put("updated_by_user", gs.isUpdatedByUser());
        cv.put("rss_id", gs.getRssId());
        cv.put("rss_name", gs.getRssName());
        cv.put("rss_link", gs.getRssLink());
        cv.put("jackpot", gs.getJackPot());
        cv.put("jackpot_date", gs.getJackPotDateLong());
        cv.put("date_created", String.valueOf(System.currentTimeMillis()));
        return (int) db().insert(SETTINGS, null, cv);
    }

    /**
     * Inserts a game without id. For a stored game it writes the definition, limits, sample size
     * and filter flags, or with onlyUseFlags just the filter flags; null values leave the stored
     * ones as they are (server copies carry no user limits). Returns the game id.
     */
    public static int setValuesGameSettings(GameSettings gs, boolean onlyUseFlags) {
        if (gs.getGameId() == null)
            return addGameSettings(gs);
        ContentValues cv = new ContentValues();
        putSettingsValues(cv, gs, onlyUseFlags);
        for (String key : new ArrayList<>(cv.keySet())) {
            if (cv.get(key) == null)
                cv.remove(key);
        }
        db().update(SETTINGS, cv, "id = ?", args(gs.getGameId()));
        return gs.getGameId();
    }

    private static int updateSettings(Integer gameId, ContentValues cv) {
        if (gameId == null)
            return 0;
        return db().update(SETTINGS, cv, "id = ?", args(gameId));
    }

    private static int updateSettings(Integer gameId, String column, boolean value) {
        ContentValues cv = new ContentValues();
        cv.put(column, value);
        return updateSettings(gameId, cv);
    }

    public static void setSettingsUpdatedByUser(Integer gameId, boolean updatedByUser) {
        updateSettings(gameId, "updated_by_user", updatedByUser);
    }

    public static void updateGameInUseByUser(Integer gameId, boolean used) {
        updateSettings(gameId, "use_game", used);
    }

    public static void updateGameSetReceiveUpdates(Integer gameId, boolean receive) {
        updateSettings(gameId, "receive_updates", receive);
    }

    public static void updateGameSetsHasStats(Integer gameId, boolean hasStats) {
        updateSettings(gameId, "has_stats", hasStats);
    }

    public static void setSettingsRSS(GameSettings gs) {
        ContentValues cv = new ContentValues();
        cv.put("rss_id", gs.getRssId());
        cv.put("rss_name", gs.getRssName());
        cv.put("rss_link", gs.getRssLink());
        updateSettings(gs.getGameId(), cv);
    }

    public static void setSettingsJackpot(String extraData, String jackPot, Long jackPotDateLong) {
        ContentValues cv = new ContentValues();
        cv.put("jackpot", jackPot);
        cv.put("jackpot_date", jackPotDateLong);
        db().update(SETTINGS, cv, "extra_data = ?", args(extraData));
    }

    /**
     * True when any statistic filter flag of the game was ever stored, even as false.
     */
    public static boolean hasGamesSettingsAnyUseSet(Integer gameId) {
        return gameId != null && DatabaseUtils.queryNumEntries(db(), SETTINGS, "id = ? AND (use_sum IS NOT NULL "
                + "OR use_min_ball IS NOT NULL OR use_max_ball IS NOT NULL OR use_odds IS NOT NULL OR use_even IS NOT NULL)",
                args(gameId)) > 0;
    }

    /**
     * Deletes the game and its official and simulated draws; the user's own draws stay.
     */
    public static void delGameSettings(Integer gameId) {
        if (gameId == null)
            return;
        db().delete(SETTINGS, "id = ?", args(gameId));
        delAllDrawsOfGame(gameId);
    }

    // ------------------------------------------------------------------ draws

    /**
     * Runs "SELECT COUNT(*) FROM table" followed by the caller's WHERE text as given.
     */
    public static int getCountRow(String table, String whereSql) {
        Cursor c = db().rawQuery("SELECT COUNT(*) FROM " + table + (whereSql == null ? "" : whereSql), null);
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /**
     * Runs the caller's VALUES tuples (GamesResultsNY.getStringForDb) as given.
     */
    public static void saveToDbGameFromServer(SQLiteDatabase db, String table, String tuples) {
        if (tuples == null || tuples.trim().length() < 1)
            return;
        db.execSQL("INSERT INTO " + table + " (" + DRAW_COLUMNS + ") VALUES " + tuples);
    }

    public static void saveToDbGameFromServer(SQLiteDatabase db, String tuples) {
        saveToDbGameFromServer(db, OFFICIAL, tuples);
    }

    public static void saveToDbGameFromServer(GamesResultsNY result) {
        saveToDbGameFromServer(db(), OFFICIAL, result.getStringForDb());
    }

    private static GamesResultsNY toResult(Cursor c) {
        GamesResultsNY r = new GamesResultsNY();
        r.setGame_id(integer(c, "id"));
        r.setGame_name(str(c, "game_name"));
        r.setWinning_numbers(str(c, "winning_numbers"));
        r.setMega_ball(str(c, "mega_ball"));
        r.setTime(str(c, "time"));
        r.setMultiplier(str(c, "multiplier"));
        r.setExtra_data(str(c, "extra_data"));
        r.setDrawDateLong(lng(c, "draw_date"));
        r.setDraw_date(String.valueOf(r.getDrawDateLong()));
        r.setSettingsId(integer(c, "settings_id"));
        if (c.getColumnIndex("is_favorite") >= 0) {
            r.setIsFavorite(Boolean.TRUE.equals(bool(c, "is_favorite")));
            r.setPlayId(integer(c, "played_id"));
        }
        return r;
    }

    /**
     * Rows of one game (all games when settingsId is null) matching the extra condition, whose
     * single value, if any, is dateArg. A limit of null or below 1 means all rows.
     */
    private static ArrayList<GamesResultsNY> queryDraws(String table, Integer settingsId, String condition, Object dateArg,
                                                        boolean ascending, Integer limit) {
        ArrayList<String> whereArgs = new ArrayList<>();
        String where = "1 = 1";
        if (settingsId != null) {
            where += " AND settings_id = ?";
            whereArgs.add(String.valueOf(settingsId));
        }
        if (condition != null) {
            where += " AND " + condition;
            if (dateArg != null)
                whereArgs.add(String.valueOf(dateArg));
        }
        ArrayList<GamesResultsNY> list = new ArrayList<>();
        Cursor c = db().query(table, null, where, whereArgs.toArray(new String[0]), null, null,
                "draw_date " + (ascending ? "ASC" : "DESC") + ", id " + (ascending ? "ASC" : "DESC"),
                limit != null && limit > 0 ? String.valueOf(limit) : null);
        try {
            while (c.moveToNext())
                list.add(toResult(c));
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * Official results of a game, newest first.
     */
    public static ArrayList<GamesResultsNY> getGamesResultsFromDB(Integer settingsId, Integer limit) {
        return getGamesResultsFromDB(settingsId, null, limit);
    }

    /**
     * Official results drawn before beforeDate (any date when null), newest first: the next page.
     */
    public static ArrayList<GamesResultsNY> getGamesResultsFromDB(Integer settingsId, Long beforeDate, Integer limit) {
        return queryDraws(OFFICIAL, settingsId, beforeDate == null ? null : "draw_date < ?", beforeDate, false, limit);
    }

    /**
     * Official results drawn at or after fromDate (any date when null); ascending gives the oldest
     * first, else newest first. A limit below 1 means all.
     */
    public static ArrayList<GamesResultsNY> getGamesResultsFromDB(Integer settingsId, Long fromDate, boolean ascending, Integer limit) {
        return getGamesResultsFromTable(settingsId, OFFICIAL, fromDate, ascending, limit);
    }

    public static ArrayList<GamesResultsNY> getGamesResultsFromTable(Integer settingsId, String table, Long fromDate, boolean ascending, Integer limit) {
        return queryDraws(table, settingsId, fromDate == null ? null : "draw_date >= ?", fromDate, ascending, limit);
    }

    /**
     * The same rows as getGamesResultsFromDB(settingsId, fromDate, ascending, limit), keyed by
     * GamesResultsNY.getKey().
     */
    public static HashMap<String, GamesResultsNY> getGamesResultsMap(Integer settingsId, Long fromDate, boolean ascending, Integer limit) {
        HashMap<String, GamesResultsNY> map = new HashMap<>();
        for (GamesResultsNY r : getGamesResultsFromDB(settingsId, fromDate, ascending, limit))
            map.put(r.getKey(), r);
        return map;
    }

    /**
     * The latest official result of each game whose id is in the comma-separated list: the row
     * that tops the game's own results (getGamesResultsFromDB(id, 1)).
     */
    public static ArrayList<GamesResultsNY> getGamesResultsUniqueSetIds(String settingsIds) {
        ArrayList<GamesResultsNY> list = new ArrayList<>();
        ArrayList<String> ids = new ArrayList<>();
        StringBuilder marks = new StringBuilder();
        for (String id : (settingsIds == null ? "" : settingsIds).split(",")) {
            if (id.trim().length() < 1)
                continue;
            ids.add(id.trim());
            marks.append(marks.length() > 0 ? ",?" : "?");
        }
        if (ids.isEmpty())
            return list;
        Cursor c = db().rawQuery("SELECT * FROM " + OFFICIAL + " o WHERE settings_id IN (" + marks + ") AND id = (SELECT id FROM "
                + OFFICIAL + " WHERE settings_id = o.settings_id ORDER BY draw_date DESC, id DESC LIMIT 1) ORDER BY settings_id",
                ids.toArray(new String[0]));
        try {
            while (c.moveToNext())
                list.add(toResult(c));
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * The games found in a draw table, named from their settings when these still exist.
     */
    public static ArrayList<GameSettings> getGamesNamesFromResultsFromDB(String table) {
        ArrayList<GameSettings> list = new ArrayList<>();
        Cursor c = db().rawQuery("SELECT settings_id, MAX(game_name) FROM " + table
                + " WHERE settings_id IS NOT NULL GROUP BY settings_id", null);
        try {
            while (c.moveToNext()) {
                GameSettings gs = getGameSettingsFromDB(c.getInt(0));
                if (gs == null) {
                    gs = new GameSettings(c.getString(1));
                    gs.setGameId(c.getInt(0));
                }
                list.add(gs);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public static ArrayList<Integer> getGamesIdsFromTable(String table) {
        ArrayList<Integer> ids = new ArrayList<>();
        Cursor c = db().rawQuery("SELECT DISTINCT settings_id FROM " + table + " WHERE settings_id IS NOT NULL", null);
        try {
            while (c.moveToNext())
                ids.add(c.getInt(0));
        } finally {
            c.close();
        }
        return ids;
    }

    /**
     * Min, average and max of a statistic column over the game's newest limit draws (all when
     * null or below 1) of the table (officialResults when null); zeros when there are none.
     */
    public static MinMaxAvg getGamesStats(String column, String table, Integer settingsId, Integer limit) {
        if (settingsId == null)
            return new MinMaxAvg(0, 0f, 0);
        Cursor c = db().rawQuery("SELECT MIN(" + column + "), AVG(" + column + "), MAX(" + column + ") FROM (SELECT "
                + column + " FROM " + (table == null ? OFFICIAL : table) + " WHERE settings_id = ? "
                + "ORDER BY draw_date DESC LIMIT ?)", args(settingsId, limit == null || limit < 1 ? -1 : limit));
        try {
            if (c.moveToFirst())
                return new MinMaxAvg(c.getInt(0), c.getFloat(1), c.getInt(2));
            return new MinMaxAvg(0, 0f, 0);
        } finally {
            c.close();
        }
    }

    /**
     * The column's value and draw date of each of the game's newest limit draws.
     */
    public static ArrayList<GameStatsItem> getGamesStatsColumnValues(String column, String table, Integer settingsId, Integer limit) {
        ArrayList<GameStatsItem> list = new ArrayList<>();
        if (settingsId == null)
            return list;
        Cursor c = db().rawQuery("SELECT " + column + ", draw_date FROM " + table + " WHERE settings_id = ? "
                + "ORDER BY draw_date DESC LIMIT ?", args(settingsId, limit == null || limit < 1 ? -1 : limit));
        try {
            while (c.moveToNext())
                list.add(new GameStatsItem(c.getInt(0), c.getLong(1)));
        } finally {
            c.close();
        }
        return list;
    }

    public static void delGameWrong(Integer drawId) {
        if (drawId != null)
            db().delete(OFFICIAL, "id = ?", args(drawId));
    }

    /**
     * Deletes the official results that have the wrong draw's key, within a day of its date, for
     * the games with its code (every game when it has none).
     */
    public static void delGameWrong(GameDrive wrongGame) {
        Long date = UtilityFn.getDate_Long(wrongGame.getDate());
        String key = wrongGame.getKey();
        if (date == null || key == null)
            return;
        ArrayList<Integer> settingsIds = new ArrayList<>();
        if (wrongGame.getGameId() != null) {
            for (GameSettings gs : querySettings("extra_data = ? COLLATE NOCASE", args(wrongGame.getGameId()), null))
                settingsIds.add(gs.getGameId());
        } else {
            settingsIds.add(null);
        }
        for (Integer settingsId : settingsIds) {
            for (GamesResultsNY r : queryDraws(OFFICIAL, settingsId, "ABS(draw_date - ?) <= 86400000", date, false, null)) {
                if (r.getWinning_numbers() != null && key.equals(r.getKey()))
                    delGameWrong(r.getGame_id());
            }
        }
    }

    /**
     * Deletes the game's official and simulated draws.
     */
    public static void delAllDrawsOfGame(Integer settingsId) {
        if (settingsId == null)
            return;
        db().delete(OFFICIAL, "settings_id = ?", args(settingsId));
        db().delete(APP, "settings_id = ?", args(settingsId));
    }

    // ------------------------------------------------------------------ user's draws

    /**
     * The user's draws, newest first, drawn before date when date is 0 or more; a negative date
     * gives the oldest first. onlyFavorites keeps the favourites.
     */
    public static ArrayList<GamesResultsNY> getGamesHistoryFromDB(Integer settingsId, Long date, Integer limit, boolean onlyFavorites) {
        String condition = onlyFavorites ? "is_favorite = 1" : null;
        boolean oldestFirst = date != null && date < 0;
        if (date != null && !oldestFirst)
            condition = (condition == null ? "" : condition + " AND ") + "draw_date < ?";
        return queryDraws(HISTORY, settingsId, condition, oldestFirst ? null : date, oldestFirst, limit);
    }

    /**
     * Inserts the draw, or updates its numbers when it already has an id; returns the id.
     */
    public static int addGameToHistory(LottoDrawing draw) {
        ContentValues cv = new ContentValues();
        cv.put("game_name", draw.getGameName());
        cv.put("settings_id", draw.getSettingsId());
        cv.put("winning_numbers", draw.getBalls());
        cv.put("mega_ball", draw.getBonusBall());
        ArrayList<Integer> balls = UtilityFn.getAllItemsSplitted(draw.getBalls());
        cv.put("sum_of_balls", UtilityFn.getAvgOfBalls(balls));
        cv.put("odd_balls_count", UtilityFn.getOddBalls(balls));
        cv.put("even_balls_count", UtilityFn.getEvenBalls(balls));
        cv.put("min_ball", UtilityFn.getMinBalls(balls));
        cv.put("max_ball", UtilityFn.getMaxBalls(balls));
        if (draw.getDrawId() != null && draw.getDrawId() > 0) {
            db().update(HISTORY, cv, "id = ?", args(draw.getDrawId()));
            return draw.getDrawId();
        }
        cv.put("draw_date", draw.getDate() != null ? draw.getDate() : System.currentTimeMillis());
        cv.put("is_favorite", draw.isFavorite());
        cv.put("played_id", draw.getPlayedId());
        int id = (int) db().insert(HISTORY, null, cv);
        // Keeps the history length set in Settings: the oldest draws that delAllHistory would
        // delete go first; the draw just added stays.
        String max = UtilityFn.getFilePreferences(Constants.HISTORY_FILE, Context.MODE_PRIVATE)
                .getString(Constants.HISTORY_LONG_KEY, "");
        long extra = getHistoryCount() - UtilityFn.getStringAsInt(max, UtilityFn.getStringAsInt(TextUtil.getString(R.string.histl)));
        if (extra > 0)
            db().execSQL("DELETE FROM " + HISTORY + " WHERE id IN (SELECT id FROM " + HISTORY + " WHERE " + CLEARABLE
                    + " AND id <> ? ORDER BY draw_date, id LIMIT ?)", new Object[] {id, extra});
        return id;
    }

    /**
     * Returns the number of draws changed.
     */
    public static int updateGameFavorite(Integer drawId, boolean favorite) {
        if (drawId == null)
            return 0;
        ContentValues cv = new ContentValues();
        cv.put("is_favorite", favorite);
        return db().update(HISTORY, cv, "id = ?", args(drawId));
    }

    public static void updateGamePlayed(Integer drawId, Integer playedId) {
        if (drawId == null)
            return;
        ContentValues cv = new ContentValues();
        cv.put("played_id", playedId);
        db().update(HISTORY, cv, "id = ?", args(drawId));
    }

    public static void delGameGenerated(Integer drawId) {
        if (drawId != null)
            db().delete(HISTORY, "id = ?", args(drawId));
    }

    /**
     * Deletes the history draws that are neither favourites nor played; returns how many.
     */
    public static int delAllHistory() {
        return db().delete(HISTORY, CLEARABLE, null);
    }

    public static long getHistoryCount() {
        return DatabaseUtils.queryNumEntries(db(), HISTORY);
    }

    // ------------------------------------------------------------------ played tickets

    public static GamesPlayed getPlayedGame(Integer playedId) {
        if (playedId == null)
            return null;
        Cursor c = db().query(PLAYED, null, "id = ?", args(playedId), null, null, null);
        try {
            if (!c.moveToFirst())
                return null;
            GamesPlayed played = new GamesPlayed();
            played.setPlayed_id(integer(c, "id"));
            played.setStart_date(c.getLong(c.getColumnIndexOrThrow("start_date")));
            played.setNumber_of_games_played(integer(c, "number_of_games_played"));
            return played;
        } finally {
            c.close();
        }
    }

    /**
     * The user's draws linked to a played ticket, newest first, drawn before beforeDate when set.
     */
    public static ArrayList<GamesResultsNY> getGamesPlayedFromDB(Integer settingsId, Long beforeDate) {
        return queryDraws(HISTORY, settingsId, "played_id > 0" + (beforeDate == null ? "" : " AND draw_date < ?"),
                beforeDate, false, null);
    }

    /**
     * Inserts the ticket, or updates it when it already has an id; returns the id.
     */
    public static int addPlayedGameToDB(GamesPlayed played) {
        ContentValues cv = new ContentValues();
        cv.put("start_date", played.getStart_date());
        cv.put("number_of_games_played", played.getNumber_of_games_played());
        if (played.getPlayed_id() != null && played.getPlayed_id() > 0) {
            db().update(PLAYED, cv, "id = ?", args(played.getPlayed_id()));
            return played.getPlayed_id();
        }
        return (int) db().insert(PLAYED, null, cv);
    }
}
