/*
 * Lists saved generated draws, filtered by a game picker. configureForPageState fills the spinner
 * with game names from the generated-draws table, plus an all-games entry at the front. Each
 * selection loads the first page of history into a new list adapter. That adapter's end-of-list
 * callback loads further pages starting after the last draw shown. The three states from the
 * constructor are passed to the adapter so list rows can open the details, played and add pages.
 */
package com.mitario.baseapp.main.hist;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.mitario.baseapp.R;
import com.mitario.baseapp.adapters.GameGenListAdapter;
import com.mitario.baseapp.adapters.GameSpinnerListAdapter;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.util.AdsUtil;
import com.mitario.baseapp.util.Constants;
import com.mitario.baseapp.util.Logs;

import java.util.ArrayList;

public class HistoryYourGamesView extends CustomWindow {
    private ArrayList<GameSettings> gamesSettings;
    private ArrayList<GamesResultsNY> gamesResultsFromDB;
    private Spinner spinnerGameName;
    private ListView listOfGames;
    private GameGenListAdapter adapter;
    /**
     * The details page opened from a row; HistoryFragment passes GAME_DETAILS_HIST.
     */
    private Enum nextState;
    private Enum playedPageName;
    private Enum playedAddPage;

    public HistoryYourGamesView(CustomFragment fragment, Enum state, Enum playedPageName, Enum playedAddPage) {
        super(fragment, R.layout.game_list_layout, R.drawable.ic_launcher);
        nextState = state;
        this.playedPageName = playedPageName;
        this.playedAddPage = playedAddPage;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.hist);
    }

    @Override
    public void configureForPageState(ViewGroup container, LayoutInflater inflater, Resources res) {
        listOfGames = (ListView) container.findViewById(R.id.games_listview);
        spinnerGameName = (Spinner) container.findViewById(R.id.spinner_country);

        gamesSettings = DbOpenHelper.getGamesNamesFromResultsFromDB("favoriteDrawings");
        // The combined entry is inserted at index 0, so position 0 means all games; the adapter
        // learns this through position<1.
        GameSettings allGamesItem = new GameSettings(String.format(getString(R.string.allGames),getString(R.string.hist)));
        gamesSettings.add(0, allGamesItem);

        GameSpinnerListAdapter adapterGames = new GameSpinnerListAdapter(fragment.getActivityOnScreen(), gamesSettings, false);
        adapterGames.setDropDownViewResource(R.layout.simple_spinner_item);
        spinnerGameName.setAdapter(adapterGames);
        // The listener reads the picked entry from the spinner's adapter and rebuilds the list for
        // it.
        myHOnItemSelectedListener selectedListener = new myHOnItemSelectedListener(fragment.getActivityOnScreen(),adapterGames);
        spinnerGameName.setOnItemSelectedListener(selectedListener);
    }

    @Override
    public boolean currentPageGoBack() {
        // Returning false leaves the back press unhandled, since this is the section's first page.
        return false;
    }

    public class myHOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        Activity mLocalContext;
        ArrayAdapter<GameSettings> mLocalAdapter;

        public myHOnItemSelectedListener(Activity aContext, ArrayAdapter<GameSettings> anAdapter) {
            mLocalContext = aContext;
            mLocalAdapter = anAdapter;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
            final GameSettings selectedGameSet = (GameSettings) parent.getItemAtPosition(position);
            // A null start date requests the first page, sized by Constants.LIST_SIZE.
            gamesResultsFromDB = DbOpenHelper.getGamesHistoryFromDB(selectedGameSet.getGameId(), null, Constants.LIST_SIZE, false);
            GameGenListAdapter.OnEndOfListListener onEndOfListListener = new GameGenListAdapter.OnEndOfListListener() {
                @Override
                public void addResults(GamesResultsNY lastResult) {
                    // The next page begins from the last loaded draw's date.
                    ArrayList<GamesResultsNY> newRecs = DbOpenHelper.getGamesHistoryFromDB(selectedGameSet.getGameId(), lastResult.getDrawDateLong(), Constants.LIST_SIZE, false);
                    for (GamesResultsNY addedG:newRecs) {
                        // Appending at getCount keeps the new records after those already shown.
                        adapter.insert(addedG,adapter.getCount());
                    }
                }
            };
            // A new adapter is made for every selection, which replaces the whole list and drops
            // pages loaded for the previous game.
            adapter = new GameGenListAdapter(HistoryYourGamesView.this.fragment, gamesResultsFromDB,
                                    nextState, playedPageName, playedAddPage, position<1,true,onEndOfListListener);
            listOfGames.setAdapter(adapter);
            // Records the chosen game and its spinner position for event logs.
            Logs.pushClickedEvents("HISTORY",selectedGameSet.getGameName(),"History_P:"+position,"G:"+selectedGameSet.getExtraData()+"_p:"+position);
            // An interstitial is offered on every selection.
            AdsUtil.showInterstitial(fragment.getActivityOnScreen().getInterstitial(), "History");
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
