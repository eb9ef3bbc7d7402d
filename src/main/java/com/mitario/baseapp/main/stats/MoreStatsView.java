/*
 * Shows per-game draw statistics as a sortable table. A spinner picks a game, tabs pick which
 * column to tally, radio buttons pick the source table, and a clickable text sets how many draws
 * are counted. Every control writes its choice into the fragment's state and then calls
 * updateView, which reads that state back, recomputes the counts from the database and rebuilds
 * the list. configureForPageState must run first, because it fills the view fields and the games
 * list that the listeners and updateView read. The sort order is kept only in a field, so it
 * survives redraws but not a new instance of the page.
 */
package com.mitario.baseapp.main.stats;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.mitario.baseapp.R;
import com.mitario.baseapp.adapters.GameSpinnerListAdapter;
import com.mitario.baseapp.adapters.GameStatsListAdapter;
import com.mitario.baseapp.adapters.SeekBarHeaders;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GameStatsItem;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.api.MinMaxAvg;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.util.AdsUtil;
import com.mitario.baseapp.util.BallsDrawUtil;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.StatsUtil;
import com.mitario.baseapp.util.Utilities;
import com.mitario.baseapp.util.UtilityFn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Page window that keeps most choices in the host fragment's state, so a redraw built from that
 * state shows the same selection.
 */
public class MoreStatsView extends CustomWindow {
    /**
     * The game, limit, source-table and column keys are stored in the fragment state.
     * SAVE_SETTINGS_KEY and OPTIONS_SHOW_KEY are stored in preferences instead, and both default
     * to true when absent.
     */
    public static final String GAME_ID_KEY = "GAME_ID_KEY";
    public static final String SAVE_SETTINGS_KEY = "SAVE_SETTINGS_KEY";
    public static final String GAME_LIMIT_KEY = "GAME_LIMIT_KEY";
    /**
     * Stored as a boolean, where true means the official side of the radio group is active. Every
     * read of it defaults to true.
     */
    public static final String TABLE_NAME_KEY = "TABLE_NAME_KEY";
    public static final String OPTIONS_SHOW_KEY = "OPTIONS_SHOW_KEY";
    public static final String COLUMN_NAME_KEY = "COLUMN_NAME_KEY";

    private Spinner spinnerSettings;
    /**
     * Games offered in the spinner, in the same order as its adapter, so a spinner position
     * indexes this list directly.
     */
    private ArrayList<GameSettings> games;
    private ArrayList<GameStatsItem> gameStatsItems;
    /**
     * Ids of games that have rows in favoriteDrawings and officialResults respectively. Both are
     * checked for null before use.
     */
    private ArrayList<Integer> gamesGenIds, gamesRezIds;
    private ArrayList<GameStatsItem> listOfValues;
    private SortMode sortMode;
    /**
     * Row counts for the selected game. setCurrentVal recomputes them on every updateView, and the
     * radio and limit callbacks then adjust them.
     */
    private Integer maxNumberOfDraws, gameLimitOfficial, gameLimitHist;

    private ViewGroup pageView;
    private TextView tabBall, tabBonus, tabSum, tabMin, tabMax, tabOdds, tabEven;
    /**
     * Last position the selection listener handled. Comparing against it tells a change of game
     * from a repeat selection of the same item.
     */
    private int spinnerPosition;
    private CheckBox chkUpdateSettings;
    /**
     * Each value names the list field used for ordering and its direction. Tapping a header only
     * ever moves between the two values for that header.
     */
    public enum SortMode { BALL_ASC, BALL_DESC, TIMES_ASC, TIMES_DESC, DATE_ASC, DATE_DESC }
    private Enum backState;
    /**
     * A null backState makes this a root page: it shows the launcher icon, and currentPageGoBack
     * returns false to leave the back press unhandled.
     */
    public MoreStatsView(CustomFragment fragment, Enum backState) {
        super(fragment, R.layout.stats_layout, backState == null ? R.drawable.ic_launcher : R.drawable.ic_back);
        this.backState = backState;
    }
    @Override
    public String getActionBarTitle() {return getString(R.string.statistics);}
    @Override
    public boolean currentPageGoBack() {
        if (backState==null)
            return false;
        fragment.configurePage(backState, MyFragment.ShiftStyle.SHIFT_RIGHT);
        return true;
    }

    @Override
    public void configureForPageState(ViewGroup pageView, LayoutInflater inflater, Resources resources) {
        this.pageView = pageView;
        final LinearLayout optionsContainer = (LinearLayout) pageView.findViewById(R.id.options_container);
        final CheckBox chkOptions = (CheckBox) pageView.findViewById(R.id.checkbox_options);
        chkUpdateSettings = (CheckBox) pageView.findViewById(R.id.checkbox_update_settings);
        tabBall = (TextView) pageView.findViewById(R.id.balls_tab);
        tabBonus = (TextView) pageView.findViewById(R.id.bonus_tab);
        tabSum = (TextView) pageView.findViewById(R.id.avg_tab);
        tabMin = (TextView) pageView.findViewById(R.id.min_tab);
        tabMax = (TextView) pageView.findViewById(R.id.max_tab);
        tabOdds = (TextView) pageView.findViewById(R.id.odds_tab);
        tabEven = (TextView) pageView.findViewById(R.id.even_tab);

        // This checkbox only saves its state. updateView later reads it through the
        // chkUpdateSettings field and passes it to the seek bar.
        chkUpdateSettings.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefUtils.saveToPrefsBoolean(SAVE_SETTINGS_KEY, isChecked);
            }
        });
        chkOptions.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                optionsContainer.setVisibility( isChecked ? View.VISIBLE : View.GONE );
                PrefUtils.saveToPrefsBoolean(OPTIONS_SHOW_KEY, isChecked);
            }
        });
        // The container is shown first and the saved state is applied again after 100 ms.
        // setChecked fires the listener only when the value changes, so the delayed post makes the
        // container match the saved choice either way.
        final Boolean isOptionEnabled = PrefUtils.loadFromPrefsBoolean(OPTIONS_SHOW_KEY, true);
        optionsContainer.setVisibility( View.VISIBLE);
        chkOptions.setChecked( isOptionEnabled );
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                optionsContainer.setVisibility( isOptionEnabled ? View.VISIBLE : View.GONE );
            }
        }, 100);

        chkUpdateSettings.setChecked( PrefUtils.loadFromPrefsBoolean(SAVE_SETTINGS_KEY, true) );
        spinnerSettings = (Spinner) pageView.findViewById(R.id.spinner_games);
        // Builds the ids of games with stored draws: ids from favoriteDrawings come first, then
        // ids from officialResults not already seen. Example: [3, 5] and [5, 7] give [3, 5, 7].
        gamesGenIds = DbOpenHelper.getGamesIdsFromTable("favoriteDrawings");
        gamesRezIds = DbOpenHelper.getGamesIdsFromTable("officialResults");
        ArrayList<Integer> ids = new ArrayList<>();
        games = new ArrayList<> ();
        if (gamesGenIds != null && gamesGenIds.size() > 0) {
            for (Integer id : gamesGenIds){
                ids.add(id);
            }
        }
        if (gamesRezIds != null && gamesRezIds.size() > 0)
            for (Integer id : gamesRezIds) {
                if (!ids.contains(id)) {
                    ids.add(id);
                }
            }
        // Each id is matched against every known game setting. Ids with no settings are dropped,
        // and the spinner follows the id order built above.
        for (Integer locId : ids){
            for (GameSettings gameSets: MainApplication.getAllGamesSets()){
                if (gameSets.getGameId() .equals(locId)){
                    games.add(gameSets);
                }
            }
        }
        // Keeps the spinner from being empty when no game has stored draws.
        if (games.size() < 1)
            games.add(new GameSettings(getString(R.string.empty)));

        setSpinner(spinnerSettings, games);
        // A missing or negative stored id becomes 0, and UtilityFn.getIdFromList turns the id into
        // a spinner position. The table itself is drawn from the selection listener installed by
        // setSpinner.
        Integer gameId = fragment.getStateAsInteger(GAME_ID_KEY);
        gameId = (gameId == null || gameId < 0) ? 0 : gameId;
        spinnerPosition = UtilityFn.getIdFromList(games, gameId);
        spinnerSettings.setSelection(spinnerPosition);
        // Each tab passes its table column name. These seven strings are the same ones that
        // selectColumn and updateView test against.
        tabBonus.setOnClickListener(setOnClickTab("bonus_balls"));
        tabBall.setOnClickListener(setOnClickTab("balls"));
        tabSum.setOnClickListener(setOnClickTab("sum_of_balls"));
        tabMin.setOnClickListener(setOnClickTab("min_ball"));
        tabMax.setOnClickListener(setOnClickTab("max_ball"));
        tabOdds.setOnClickListener(setOnClickTab("odd_balls_count"));
        tabEven.setOnClickListener(setOnClickTab("even_balls_count"));
    }
    /**
     * Counts the game's rows in its stats table and in favoriteDrawings, and takes the count for
     * the source chosen by TABLE_NAME_KEY as maxNumberOfDraws. It seeds GAME_LIMIT_KEY with that
     * count only when no valid limit is stored, so a limit picked by the user survives redraws
     * until the game changes.
     */
    private void setCurrentVal(GameSettings gameSet){
        gameLimitOfficial = DbOpenHelper.getCountRow(gameSet.getDbTableNameStats(), " WHERE " + "("
                + "settings_id" + " == " + gameSet.getGameId() + ")");
        gameLimitHist = DbOpenHelper.getCountRow("favoriteDrawings", " WHERE ("
                + "settings_id" + " == " + gameSet.getGameId() + ")");
        boolean isRez = fragment.getStateAsBoolean(TABLE_NAME_KEY, true);
        maxNumberOfDraws = isRez ? gameLimitOfficial : gameLimitHist;

        Integer gameLimit = fragment.getStateAsInteger(GAME_LIMIT_KEY);
        if (gameLimit ==null || gameLimit < 0)
            fragment.putState(GAME_LIMIT_KEY, isRez ? gameLimitOfficial : gameLimitHist);
    }
    /**
     * Returns a listener bound to one column name. The name is stored before updateView runs so
     * the redraw reads it from the fragment state.
     */
    private View.OnClickListener setOnClickTab(final String columnName){
        return new View.OnClickListener() {
            public void onClick(View v) {
                UtilityFn.logMsg("column:" + columnName.toString());
                selectColumn(columnName);
                fragment.putState(COLUMN_NAME_KEY, columnName);
                updateView();
            }
        };
    }
    /**
     * Binds the spinner to a new adapter over list and installs the listener that stores the
     * chosen game and redraws.
     */
    public void setSpinner(Spinner spinner, ArrayList<GameSettings> list) {
        // Application of the Array to the Spinner
        GameSpinnerListAdapter lcAdapter = new GameSpinnerListAdapter(fragment.getActivityOnScreen(), list, false);
        lcAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
        spinner.setAdapter(lcAdapter);

        spinner.setOnItemSelectedListener(new myOnItemSelectedListener(fragment.getActivityOnScreen(), lcAdapter));
    }

    public class myOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        Activity mLocalContext;
        ArrayAdapter<GameSettings> mLocalAdapter;

        public myOnItemSelectedListener(Activity activity, ArrayAdapter<GameSettings> myLocalAdapter) {
            this.mLocalContext = activity;
            this.mLocalAdapter = myLocalAdapter;
        }

        /**
         * Clearing GAME_LIMIT_KEY on a real change makes setCurrentVal reseed the limit with the
         * new game's full row count, instead of carrying over the old game's limit.
         */
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            if (MoreStatsView.this.spinnerPosition != position)
                fragment.putState(GAME_LIMIT_KEY, null);
            GameSettings gameSet = games.get(position);
            fragment.putState(GAME_ID_KEY, gameSet.getGameId());
            Logs.pushClickedEvents("STATS", "Select_Pos:" + position, "GMid:" + gameSet.getGameId(), gameSet.getExtraData() + "_pos:" + position + "_sz:" + adapterView.getCount());
            MoreStatsView.this.spinnerPosition = position;
            updateView();
        }
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }

    /**
     * Rebuilds the whole table from the fragment state. It looks up the game, refreshes the row
     * counts, restores the tabs and radio buttons, tallies the chosen column, wires the header,
     * radio and limit listeners, then sorts and sets the list adapter. Each listener it installs
     * ends by calling it again.
     */
    private void updateView() {
        GameSettings gameSet = DbOpenHelper.getGameSettingsFromDB(fragment.getStateAsInteger(GAME_ID_KEY));
        // An unknown game id (the empty list's placeholder has none) leaves the table undrawn.
        if (gameSet ==null) {
            Logs.pushClickedEvents("MORE_STATS", "Error", GAME_ID_KEY, "null");
            return;
        }
        setCurrentVal(gameSet);
        RadioButton useOfficialButton, useGeneratedButton;

        LinearLayout dataContainer = (LinearLayout) pageView.findViewById(R.id.data_container);
        SeekBarHeaders seekBar = (SeekBarHeaders) pageView.findViewById(R.id.seek_bar_w_header_container);
        // Nothing can be drawn without these views, so the fragment is asked to rebuild the
        // current page instead.
        if (dataContainer == null || seekBar == null ) {
            fragment.refreshCurrentState();
            return;
        }
        dataContainer.removeAllViews();
        LayoutInflater inflater = fragment.getActivityOnScreen().getLayoutInflater();
        // With attachToRoot true, inflate returns dataContainer itself, so the lookups on view
        // below search the freshly inflated content inside it.
        final View view = inflater.inflate(R.layout.stats_container, dataContainer, true);

        final LinearLayout ballHeaderContainer = (LinearLayout) view.findViewById(R.id.header_ball_container);
        final LinearLayout timesHeaderContainer = (LinearLayout) view.findViewById(R.id.header_times_container);
        final LinearLayout lastHeaderContainer = (LinearLayout) view.findViewById(R.id.header_date_container);

        useOfficialButton = (RadioButton) pageView.findViewById(R.id.use_official);
        useGeneratedButton = (RadioButton) pageView.findViewById(R.id.use_generated);
        // For a game that is not official or has no web address, the official button is relabelled
        // with the generated text. That label later selects appDrawings as the table.
        String strRezText = (gameSet.isOfficialGame() && gameSet.hasWebAddress()) ? getString(R.string.use_official) : getString(R.string.use_generated);
        useOfficialButton.setText(strRezText);
        final RadioGroup rgUseGroup = (RadioGroup) pageView.findViewById(R.id.use_container);

        final Integer gameLimit = fragment.getStateAsInteger(GAME_LIMIT_KEY);
        useGeneratedButton.setEnabled(true);
        final Integer gameId = gameSet.getGameId();
        boolean isRez = fragment.getStateAsBoolean(TABLE_NAME_KEY, true);
        // Brings the radio group in line with the stored source. The final branch is reached when
        // it already matches.
        if (isRez && !useOfficialButton.isChecked())
            useOfficialButton.setChecked(true);
        else if (!isRez && !useGeneratedButton.isChecked())
            useGeneratedButton.setChecked(true);
        else
            UtilityFn.logMsg("is some check:" + isRez);

        // tmpList is used only to decide whether to show the bonus tab. It holds one row from the
        // stats table, or up to gameLimit history rows.
        ArrayList<GamesResultsNY> tmpList = new ArrayList<>();
        if (isRez)
            tmpList = DbOpenHelper.getGamesResultsFromTable(gameId, gameSet.getDbTableNameStats(), 0L, false, 1);
        else
            tmpList = DbOpenHelper.getGamesHistoryFromDB(gameId, null, gameLimit, false);

        // The bonus tab shows when the settings ask for bonus balls, or when the first fetched
        // draw carries a non-empty mega ball value.
        boolean bShowBonus = UtilityFn.getStringAsInt(gameSet.getBonusBallsToGet()) > 0 || (tmpList.size() > 0 && tmpList.get(0).getMega_ball() != null && tmpList.get(0).getMega_ball().length() > 0);
        String column = fragment.getStateAsString(COLUMN_NAME_KEY, "balls");
        // On a game without bonus, a stored bonus column falls back to balls for this redraw only.
        // The stored name itself is left unchanged.
        if (!bShowBonus && "bonus_balls".equals(column)) {
            selectColumn("balls");
            column = "balls";
        }
        selectColumn(column);
        tabBonus.setVisibility( bShowBonus ? View.VISIBLE : View.GONE);
        fragment.putState(TABLE_NAME_KEY, isRez);
        // The official button's label, not just its checked state, picks the table. The generated
        // label means appDrawings, the official label means officialResults, and the other button
        // means favoriteDrawings.
        String tableToUse;
        if (useOfficialButton.isChecked()) {
            if (getString(R.string.use_generated).equals(useOfficialButton.getText().toString()))
                tableToUse = "appDrawings";
            else
                tableToUse = "officialResults";
        } else
            tableToUse = "favoriteDrawings";

        gameStatsItems = new ArrayList<>();
        // StatsUtil tallies the ball and bonus columns per ball number from the draw rows. The
        // seek bar gets no value list for these columns.
        if ("balls".equals(column) || "bonus_balls".equals(column)) {
            ArrayList<GamesResultsNY> list = isRez ? DbOpenHelper.getGamesResultsFromTable(gameId, tableToUse, 0L, false, gameLimit) : DbOpenHelper.getGamesHistoryFromDB(gameId, null, gameLimit, false);
            if (gameStatsItems.size() > 0 && gameStatsItems.get(0).getNumber_of_draws().equals(0))
                gameStatsItems.remove(0);
            gameStatsItems = StatsUtil.getLevelsWithDate(list, gameSet, column);
            seekBar.setSeekBar(null, gameSet, column, null);
        }
        else {
            listOfValues = DbOpenHelper.getGamesStatsColumnValues(column, tableToUse, gameSet.getGameId(), gameLimit);
            MinMaxAvg valSet = DbOpenHelper.getGamesStats(column, tableToUse, gameSet.getGameId(), gameLimit);

            // The other columns hold one number per draw. Each value v is counted in bucket v /
            // jump, with buckets running from 0 to the column's maximum. With jump 1 and values 3,
            // 3 and 5, the maximum is 5, giving buckets 0 to 5 where bucket 3 counts 2 and bucket
            // 5 counts 1.
            int jump = 1;
            if ("sum_of_balls".equals(column))
                jump = 1;
            int size = valSet.getMax();

            for (int i = 0; i <= size; i += jump) {
                int startVal = i *jump;
                GameStatsItem statsItem = new GameStatsItem(startVal, 0L);
                gameStatsItems.add(statsItem);
            }
            for (GameStatsItem item : listOfValues) {
                Integer id = item.getValue() / jump;
                // A value above the maximum reported by getGamesStats would fall past the last
                // bucket, so it is skipped.
                if (id < gameStatsItems.size()) {
                    gameStatsItems.get(id).incrementNumberOfDraws();
                    gameStatsItems.get(id).updateLastDate(item.getLast_date());
                    gameStatsItems.set(id, gameStatsItems.get(id));//not sure why I need this
                }
            }
            // drop leading values that were never drawn
            boolean bContinue = true;
            // In the example above, buckets 0, 1 and 2 are removed. Bucket 4 stays with a zero
            // count, because only leading empty buckets are dropped.
            while (bContinue) {
                if (gameStatsItems.size() > 0 && gameStatsItems.get(0).getNumber_of_draws().equals(0))
                    gameStatsItems.remove(0);
                else
                    bContinue = false;
            }
            // Only this branch hands the per-draw values and the update-settings checkbox state to
            // the seek bar.
            seekBar.setSeekBar(listOfValues, gameSet, column, chkUpdateSettings.isChecked());
        }

        TextView arrowBall = (TextView) view.findViewById(R.id.ball_arrow);
        TextView arrowTimes = (TextView) view.findViewById(R.id.times_arrow);
        TextView arrowDate = (TextView) view.findViewById(R.id.date_arrow);
        TextView ballHeaderText = (TextView) view.findViewById(R.id.ball_header);
        // The odd and even columns get the plural header label, and every other column gets the
        // singular one.
        ballHeaderText.setText(getString(("odd_balls_count".equals(column) || "even_balls_count".equals(column)) ? R.string.balls : R.string.ball));
        // The first draw defaults to ascending by value. Only the arrow of the active header is
        // made visible: up for ascending, down for descending.
        if (sortMode == null)
            sortMode = SortMode.BALL_ASC;
        if (sortMode.equals(SortMode.BALL_ASC) || sortMode.equals(SortMode.BALL_DESC)) {
            arrowBall.setVisibility(View.VISIBLE);
            arrowBall.setText(sortMode.equals(SortMode.BALL_ASC) ? fragment.getString(R.string.arrow_up) : fragment.getString(R.string.arrow_down));
        }
        if (sortMode.equals(SortMode.TIMES_ASC) || sortMode.equals(SortMode.TIMES_DESC)) {
            arrowTimes.setVisibility(View.VISIBLE);
            arrowTimes.setText(sortMode.equals(SortMode.TIMES_ASC) ? fragment.getString(R.string.arrow_up) : fragment.getString(R.string.arrow_down));
        }
        if (sortMode.equals(SortMode.DATE_ASC) || sortMode.equals(SortMode.DATE_DESC)) {
            arrowDate.setVisibility(View.VISIBLE);
            arrowDate.setText(sortMode.equals(SortMode.DATE_ASC) ? fragment.getString(R.string.arrow_up) : fragment.getString(R.string.arrow_down));
        }

        ballHeaderContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the active header flips its direction. Tapping another header starts it
                // ascending, because the test fails for every other mode. Example: from
                // TIMES_DESC, a tap on the ball header gives BALL_ASC.
                sortMode = sortMode.equals(SortMode.BALL_ASC) ? SortMode.BALL_DESC : SortMode.BALL_ASC;
                updateView();
            }
        });
        timesHeaderContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortMode = sortMode.equals(SortMode.TIMES_ASC) ? SortMode.TIMES_DESC : SortMode.TIMES_ASC;
                updateView();
            }
        });
        lastHeaderContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortMode = sortMode.equals(SortMode.DATE_ASC) ? SortMode.DATE_DESC : SortMode.DATE_ASC;
                updateView();
            }
        });
        // This listener sits on the radio group in pageView, which outlives the rebuilt data
        // container, so each redraw replaces it.
        rgUseGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    boolean isOfficial = checkedId == R.id.use_official;
                    String tableToUse;
                    if (useOfficialButton.isChecked()) {
                        if (getString(R.string.use_generated).equals(useOfficialButton.getText().toString()))
                            tableToUse = "appDrawings";
                        else
                            tableToUse = "officialResults";
                    } else
                        tableToUse = "favoriteDrawings";

                    // The limit is clamped to the new source's row count and then capped at 1000,
                    // and that value is stored whichever button was picked. Example: a limit of
                    // 1500 on a source with 2000 rows becomes 1000; a limit of 300 on a source
                    // with 120 rows becomes 120.
                    maxNumberOfDraws = DbOpenHelper.getCountRow(tableToUse, " WHERE (" + "settings_id" + " == " + gameSet.getGameId() + ")");
                    gameLimitOfficial = (gameLimitOfficial == null || gameLimitOfficial > maxNumberOfDraws) ? maxNumberOfDraws : gameLimitOfficial;
                    gameLimitOfficial = gameLimitOfficial > 1000 ? 1000 : gameLimitOfficial;

                    fragment.putState(GAME_LIMIT_KEY, gameLimitOfficial);
                    fragment.putState(TABLE_NAME_KEY, isOfficial);
                    updateView();
                }
            });

        TextView basedOnText = (TextView) pageView.findViewById(R.id.based_on_test);
        // The callback receives the new draw limit, records it in the active source's field,
        // stores it as GAME_LIMIT_KEY and redraws.
        Utilities.handleSpanClickable(basedOnText, gameLimit, maxNumberOfDraws, new BallsDrawUtil.EditDraw() {
            @Override
            public void updateDraw(int limit, String newVal) {
                if (fragment.getStateAsBoolean(TABLE_NAME_KEY, true))
                    gameLimitOfficial = limit;
                else
                    gameLimitHist = limit;
                fragment.putState(GAME_LIMIT_KEY, limit);
                updateView();
            }
        });
        ListView listView = (ListView) dataContainer.findViewById(R.id.games_listview);
        // Sorting comes last because the tally above indexes gameStatsItems by position, and
        // reordering the list first would break that. The raw Comparator casts each element to
        // GameStatsItem.
        Collections.sort(gameStatsItems, new Comparator() {
            public int compare(Object o1, Object o2) {
                if (sortMode.equals(SortMode.BALL_ASC))
                    return ((GameStatsItem) o1).getValue().compareTo(((GameStatsItem) o2).getValue());
                else if (sortMode.equals(SortMode.BALL_DESC))
                    return ((GameStatsItem) o2).getValue().compareTo(((GameStatsItem) o1).getValue());
                else if (sortMode.equals(SortMode.TIMES_ASC))
                    return ((GameStatsItem) o1).getNumber_of_draws().compareTo(((GameStatsItem) o2).getNumber_of_draws());
                else if (sortMode.equals(SortMode.TIMES_DESC))
                    return ((GameStatsItem) o2).getNumber_of_draws().compareTo(((GameStatsItem) o1).getNumber_of_draws());
                else if (sortMode.equals(SortMode.DATE_ASC))
                    return (((GameStatsItem) o1).getLast_date()).compareTo(((GameStatsItem) o2).getLast_date());
                else if (sortMode.equals(SortMode.DATE_DESC))
                    return (((GameStatsItem) o2).getLast_date()).compareTo(((GameStatsItem) o1).getLast_date());
                else
                    return ((GameStatsItem) o1).getValue().compareTo(((GameStatsItem) o2).getValue());
            }
        });
        // An interstitial request tagged Stats follows each completed redraw, including those from
        // sort, tab and limit taps.
        listView.setAdapter(new GameStatsListAdapter(fragment, gameStatsItems, column));
        AdsUtil.showInterstitial(fragment.getActivityOnScreen().getInterstitial(), "Stats");
    }
    /**
     * Selects the tab whose column name matches and clears the other six. An unknown name leaves
     * no tab selected.
     */
    private void selectColumn(String column){
        tabBonus.setSelected("bonus_balls".equals(column));
        tabBall.setSelected("balls".equals(column));
        tabSum.setSelected("sum_of_balls".equals(column));
        tabMin.setSelected("min_ball".equals(column));
        tabMax.setSelected("max_ball".equals(column));
        tabOdds.setSelected("odd_balls_count".equals(column));
        tabEven.setSelected("even_balls_count".equals(column));
    }
}
