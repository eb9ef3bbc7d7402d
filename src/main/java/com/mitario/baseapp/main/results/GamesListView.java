/*
 * Shows the results page, which lists the latest draws of games chosen through a country spinner.
 * configureForPageState sorts the game settings, fills the spinner with fixed filter entries
 * followed by country names, and restores the saved choice. A selection runs
 * myOnItemSelectedListener, which picks the matching games into gameSettingsSelected, loads their
 * results from the database, sorts them and sets a new list adapter. onGameUpdated and the refresh
 * menu item both rely on gameSettingsSelected and on the spinner's listener, so the spinner must
 * be configured before either of them runs.
 */
package com.mitario.baseapp.main.results;

import android.app.Activity;
import android.content.res.Resources;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.mitario.baseapp.R;
import com.mitario.baseapp.adapters.GameResultsListAdapter;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.api.GetGamesResultsFromServers;
import com.mitario.baseapp.api.requests.ResponseOrError;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.services.ResultsThreadUtil;
import com.mitario.baseapp.util.Listeners;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.UtilityFn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GamesListView extends CustomWindow implements Listeners.OnUpdateGame {

	private ListView listOfGames;
	private Spinner spinnerCountry;
    /**
     * Games that match the current spinner filter. It is refilled on each selection and handed to
     * the refresh update, so it stays empty until the first selection.
     */
    private ArrayList<GameSettings> gameSettingsSelected = new ArrayList<GameSettings>();
    /**
     * Written by onGameUpdated with the newest stored result for a game id.
     */
    private Map<Integer, GamesResultsNY> gamesResFromDB = new HashMap<Integer, GamesResultsNY>();

    /**
     * The page a tapped list row opens; it is passed to the list adapter.
     */
    private Enum nextState;
	private Enum backState;

	public GamesListView(CustomFragment<?> fragment, Enum backState, Enum nextState,
			ArrayList<GamesResultsNY> gamesResFromDB) {
		super(fragment, R.layout.game_list_layout, R.drawable.ic_launcher);
        this.nextState = nextState;
		this.backState = backState;
	}

    @Override
	public String getActionBarTitle() {
		return getString(R.string.game_results);
	}

	@Override
	public void configureForPageState(ViewGroup pageView, LayoutInflater inflater, Resources resources) {
        // Clears any stored game choice, setting it to -1, each time this page is laid out.
        PrefUtils.saveToPrefsInt(ResultsFragment.GAME_SELECTED, -1);
		// Game Country
		spinnerCountry = (Spinner) pageView.findViewById(R.id.spinner_country);
		listOfGames = (ListView) pageView.findViewById(R.id.games_listview);

        // Reads the games afresh (the country step or the game settings may have changed which
        // are used since the list was cached), then sorts that list in place by country, with a
        // null country ranked as "0". The
        // country entries added below come out in this order, and so do the games in each filter
        // pass.
        Collections.sort(MainApplication.getAllGamesSets(true), new Comparator<GameSettings>() {
            @Override
            public int compare(GameSettings lhs, GameSettings rhs) {
                String clhs = lhs.getCountry() == null ? "0" : lhs.getCountry();
                String crhs = rhs.getCountry() == null ? "0" : rhs.getCountry();
                return (clhs != null && crhs != null ? clhs.compareTo(crhs) : 0);
            }
        });


		// Fixed entries come first. Their positions (0 all, 1 used, 2 receive, then 3 and 4 in
		// debug) are the position values tested in onItemSelected, so they must stay in this
		// order.
		ArrayList<String> arrCountry = new ArrayList<String>();
		arrCountry.add(getString(R.string.allCntr));
        arrCountry.add(getString(R.string.used_games));
        arrCountry.add(getString(R.string.receive_updates));
        if(MainApplication.isDebug()){
            arrCountry.add("Needs Update Desc");
            arrCountry.add("For Drive");
        }

        // Each distinct non-null country is added after the fixed entries, in the order the games
        // are iterated. A country that is already present, even one equal to a fixed label, is not
        // added twice.
        for(GameSettings g : MainApplication.getAllGamesSets()) {
            if(g.getCountry()!=null && !arrCountry.contains(g.getCountry())) {
                arrCountry.add(g.getCountry());
            }
        }
        setCountrySpinner(spinnerCountry, arrCountry);


        //set previous saved country type
        String countrySelected = PrefUtils.loadFromPrefs("COUNTRY_SELECTED_ID", "");
        // An empty saved value selects index 1, the used-games entry. A saved name that is no
        // longer in the list gives indexOf -1.
        int countrySelectedId = countrySelected.length() > 0 ? arrCountry.indexOf(countrySelected) : 1;
        // Outside debug, any index below 3 becomes 1. A saved all-games (0), receive-updates (2)
        // or missing (-1) choice therefore opens on used games, while a country at index 3 or
        // above is kept.
        countrySelectedId = !MainApplication.isDebug() && countrySelectedId<3 ? 1 : countrySelectedId;
        // The spinner reports this selection to the listener set below, which fills the list.
        spinnerCountry.setSelection(countrySelectedId);
	}

	public void setCountrySpinner(Spinner spinnerCountry,
			ArrayList<String> arrCountry) {

		// The adapter and the listener are replaced on every call, so the listener's position
		// checks always refer to this arrCountry.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(fragment.getActivityOnScreen(),
				R.layout.simple_spinner_dropdown_item, arrCountry);
		adapter.setDropDownViewResource(R.layout.simple_spinner_item);
		spinnerCountry.setAdapter(adapter);
		spinnerCountry.setOnItemSelectedListener(new myOnItemSelectedListener(
				fragment.getActivityOnScreen(), adapter));
	}

    @Override
    public void onGameUpdated(GameSettings updatedGame) {
        // Only the newest stored result is kept (the query limit is 1). If the database has none,
        // the previous map entry stays.
        Integer updatedGameId = updatedGame.getGameId();
        ArrayList<GamesResultsNY> updatedResult = DbOpenHelper.getGamesResultsFromDB(updatedGameId, 1);
        if(updatedResult.size()>0) {
            gamesResFromDB.put(updatedGameId, updatedResult.get(0));
        }
        // The list is built again for the filter shown, keeping its scroll position, so that it
        // shows the game's new draw and jackpot.
        int shown = listOfGames.getFirstVisiblePosition();
        // Calling the listener directly rebuilds the adapter. If a saved clicked-row position
        // exists, the listener applies it, but the setSelection after this call wins.
        spinnerCountry.getOnItemSelectedListener().onItemSelected(spinnerCountry, spinnerCountry.getSelectedView(),
                spinnerCountry.getSelectedItemPosition(), spinnerCountry.getSelectedItemId());
        listOfGames.setSelection(shown);
    }

	/**
	 * Turns a spinner choice into the games list. The fixed entries are matched by their label
	 * text, while the debug-only entries are matched by position.
	 */
	public class myOnItemSelectedListener implements
			android.widget.AdapterView.OnItemSelectedListener {
		ArrayAdapter<String> mLocalAdapter;
		Activity mLocalContext;

		public myOnItemSelectedListener(Activity context,
				ArrayAdapter<String> adapter) {

			mLocalContext = context;
			mLocalAdapter = adapter;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// The label is saved, not the index, so configureForPageState can find the choice
			// again by name.
			String selectedCountry = (String) parent.getSelectedItem();
            PrefUtils.saveToPrefs("COUNTRY_SELECTED_ID", selectedCountry);
            List<GamesResultsNY> gamesResIds = new ArrayList<GamesResultsNY>();
            // Cleared first because onGameUpdated and the refresh action reuse this list.
            gameSettingsSelected.clear();

            for(GameSettings g : MainApplication.getAllGamesSets()) {
                //If debug version show games that need an update
                if(MainApplication.isDebug() && position == 3 && g.needsUpdate() && g.getNextUpdateLong() > (System.currentTimeMillis()-(DateUtils.DAY_IN_MILLIS*8)) && g.isOfficialGame()) {
                    gameSettingsSelected.add(g);
                } else if(MainApplication.isDebug() && position == 4 && g.isOfficialGame()) {
                    gameSettingsSelected.add(g);
                    continue;
                } else if(g.isOfficialGame() && (g.isUseByUser() && selectedCountry.equals(getString(R.string.used_games)) ||
                        (  g.isReceiveEnabled() && selectedCountry.equals(getString(R.string.receive_updates)) ||
                                selectedCountry.equals(getString(R.string.allCntr)) || selectedCountry.equals(g.getCountry())))) {
                    if(MainApplication.isDebug() && selectedCountry.equals(getString(R.string.allCntr))) {
                        //Show only games whose next update is within the last 8 days
                        if(g.getNextUpdateLong() > (System.currentTimeMillis()-(DateUtils.DAY_IN_MILLIS*8))) {
                            gameSettingsSelected.add(g);
                        }
                    } else {
                        gameSettingsSelected.add(g);//Normal get all game sets
                    }
                }

            }

            // Builds a comma-separated id list: games 5 and 9 give "5,9". With no games selected
            // it stays empty.
            String settingsIdsIN = "";
            for(GameSettings g : gameSettingsSelected) {
                settingsIdsIN+= (TextUtils.isEmpty(settingsIdsIN)?"":",")+g.getGameId();
            }
            List<GamesResultsNY> gamesResOfLastDraws = DbOpenHelper.getGamesResultsUniqueSetIds(settingsIdsIN);
            for(GamesResultsNY g : gamesResOfLastDraws) {
                if(MainApplication.isDebug() && position == 4) { //Show only results newer than the latest saved draw
                    String extraData = "";
                    for(GameSettings gs : gameSettingsSelected) {
                        if(gs.getGameId().equals(g.getSettingsId())) {
                            extraData = gs.getExtraData();
                        }
                    }
                    // The pref key is the game's extra data followed by "latest". With no stored
                    // value (0) the result is dropped; otherwise only draws after that time stay.
                    long latestDraw = PrefUtils.loadFromPrefsLong(extraData + "latest", 0);
                    if(latestDraw > 0 && g.getDrawDateLong() > (latestDraw)) {
                        gamesResIds.add(g);
                    }
                } else {
                    gamesResIds.add(g);
                }
            }

            Logs.pushClickedEvents("RESULTS_LIST", "Select_Pos:"+position, "cntr:"+selectedCountry, selectedCountry+"_pos:"+position+"_sz:"+gamesResIds.size());
            // Release builds show the newest draws first and debug builds the oldest first. Equal
            // dates fall back to game name, and in debug to extra data in reverse order when both
            // results have it. A null date compares equal to anything.
            Collections.sort(gamesResIds, new Comparator<GamesResultsNY>() {
                @Override
                public int compare(GamesResultsNY o1, GamesResultsNY o2) {
                    Long date2 = o2.getDrawDateLong();
                    Long date1 = o1.getDrawDateLong();
                    if(date1!=null && date2 != null) {

                        int cmpDate = MainApplication.isDebug() ? date1.compareTo(date2) : date2.compareTo(date1);
                        if(cmpDate == 0) {
                            cmpDate = o1.getGame_name().compareTo(o2.getGame_name());
                            if(MainApplication.isDebug() && o1.getExtra_data() != null && o2.getExtra_data() != null) {
                                cmpDate = o2.getExtra_data().compareTo(o1.getExtra_data());
                            }
                        }
                        return cmpDate;
                    } else {
                        return 0;
                    }
                }
            });
			// A new adapter per selection replaces the old list contents.
			GameResultsListAdapter adapter = new GameResultsListAdapter(fragment, gamesResIds, nextState, true, false, null);
			listOfGames.setAdapter(adapter);

            // A row position saved in fragment state is applied once and then cleared, so later
            // rebuilds do not jump back to it.
            Integer scrollPos = (Integer) fragment.getState("GAME_CLICKED_SCROLL");
            UtilityFn.logMsg("scrollPos is:"+(scrollPos == null ? "null" : scrollPos));
            if(scrollPos != null) {
                listOfGames.setSelection(scrollPos);
                fragment.putState("GAME_CLICKED_SCROLL", null);
            }
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_refresh, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh_id) {
            updateGamesResults();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches game settings from the servers, and only when they answer does it update results for
     * the filtered games. gameSettingsSelected is read at callback time, so a filter changed in
     * between is the one used.
     */
    private void updateGamesResults() {
        GetGamesResultsFromServers.getGamesSetsDrive(new Listeners.OnDataReceived() {
            @Override
            public void onInfoUpdated(ResponseOrError<?> response) {
                ResultsThreadUtil.updateLotteries(fragment.getActivityOnScreen(), gameSettingsSelected, "menu_Game");
            }
        });
    }

    @Override
    public boolean currentPageGoBack() {
        return false;
    }

}
