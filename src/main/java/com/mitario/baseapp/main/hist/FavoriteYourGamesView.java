/*
 * Lists favorite games read from the local database in pages of Constants.LIST_SIZE. The first
 * page is loaded when the window is configured. After that the adapter calls the end-of-list
 * listener, which queries the next page using the draw date of the list's last entry and appends
 * it. The three states given to the constructor are passed to the adapter for navigation from list
 * items.
 */
package com.mitario.baseapp.main.hist;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mitario.baseapp.R;
import com.mitario.baseapp.adapters.GameGenListAdapter;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.util.Constants;

import java.util.ArrayList;

public class FavoriteYourGamesView extends CustomWindow {

	private GameGenListAdapter adapter;
	private ArrayList<GamesResultsNY> gamesResultsFromDB;
	private Enum nextState;
	private Enum playedPageName;
	private Enum playedAddPage;

	public FavoriteYourGamesView(CustomFragment fragment, Enum nextPage, Enum playedPageName, Enum playedAddPage) {
		super(fragment, R.layout.game_list_layout, R.drawable.ic_launcher);
		nextState = nextPage;
		this.playedPageName = playedPageName;
		this.playedAddPage = playedAddPage;
	}

	public String getActionBarTitle() {
		return getString(R.string.favgame);
	}

	@Override
	public void configureForPageState(ViewGroup pageLayout, LayoutInflater inflater, Resources res) {
		ListView listGames = (ListView) pageLayout.findViewById(R.id.games_listview);
		// The shadow and filter container are hidden so that only the list shows.
		pageLayout.findViewById(R.id.shadow).setVisibility(View.GONE);
		pageLayout.findViewById(R.id.filter_container).setVisibility(View.GONE);
		
		// The first load has no date bound; later pages pass the last entry's draw date in that
		// position.
		gamesResultsFromDB = DbOpenHelper.getGamesHistoryFromDB(null, null, Constants.LIST_SIZE, true);
		
		// loads the next page of games, older than the last one shown
		GameGenListAdapter.OnEndOfListListener onEndOfListListener = new GameGenListAdapter.OnEndOfListListener() {
			@Override
			public void addResults(GamesResultsNY lastResult) {
				ArrayList<GamesResultsNY> newResults = DbOpenHelper.getGamesHistoryFromDB(null, gamesResultsFromDB.get(gamesResultsFromDB.size()-1).getDrawDateLong(), 
						Constants.LIST_SIZE, true);
				// Inserting at getCount() appends each result at the end and keeps the query
				// order.
				for (GamesResultsNY result: newResults)
					adapter.insert(result, adapter.getCount());
			}
		};
		
		adapter = new GameGenListAdapter(fragment, gamesResultsFromDB, nextState, playedPageName, playedAddPage, true, true, onEndOfListListener);
		listGames.setAdapter(adapter);
	}

	@Override
	public boolean currentPageGoBack() {
		return false;
	}

}
