/*
 * Lists the stored results of a single game, starting from a list handed in by the caller. The
 * game's settings are looked up from the first result's settings id and drive the title and
 * jackpot line. When the adapter reaches the end of the list, more rows are read from the database
 * and appended. The refresh item asks for a server update, then runs a deleted-games check, and
 * only then refreshes the page.
 */
package com.mitario.baseapp.main.results;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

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
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.services.ResultsThreadUtil;
import com.mitario.baseapp.util.Constants;
import com.mitario.baseapp.util.Listeners;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.PrefUtils;

import java.util.ArrayList;

public class GamesListOneGameView extends CustomWindow {

	private GameSettings gameSetting;
	private Enum nextState;
	private GameResultsListAdapter adapter;
	private ArrayList<GamesResultsNY> gamesResultsFromDB;
	private Enum backState;

	public GamesListOneGameView(CustomFragment fragment, Enum backState,
			Enum nextState, ArrayList<GamesResultsNY> gamesResultsFromDB) {
		// A null backState marks this as a top-level page, so it gets the launcher icon instead of
		// a back arrow.
		super(fragment, R.layout.game_list_layout, backState == null 
			? R.drawable.ic_launcher : R.drawable.ic_back);
		this.nextState = nextState;
		this.backState= backState;
		this.gamesResultsFromDB = gamesResultsFromDB;
		// Reads element 0, so the caller must pass a non-empty list. A null or empty list throws
		// here.
		this.gameSetting = DbOpenHelper.getGameSettingsFromDB(gamesResultsFromDB
				.get(0).getSettingsId());
	}

	@Override
	public String getActionBarTitle() {
		String title = getString(R.string.game_results);
		if (gamesResultsFromDB != null && gamesResultsFromDB.size()>0) {
			// Adds " - country" only when settings and a country exist. For example, "Lotto" with
			// "US" gives "Lotto - US".
			String country = (this.gameSetting == null || this.gameSetting.getCountry()==null) ? "" : " - "+ this.gameSetting
					.getCountry();
			title = gamesResultsFromDB.get(0).getGame_name() + country;
			return title;
		} else
			return getString(R.string.game_results);
	}

	@Override
	public boolean currentPageGoBack() {
		
		// The selection is cleared even when there is nowhere to go back to. Returning false
		// leaves the back press unhandled by this window.
		fragment.putState("GAME_SELECTED", null);
		if (backState == null) {
			return false;
		}
		fragment.configurePage(backState, MyFragment.ShiftStyle.SHIFT_RIGHT);

		return true;
	}

	@Override
	public void configureForPageState(ViewGroup mainLayout,
			LayoutInflater inflater, Resources resources) {
		PrefUtils.saveToPrefsInt("GAME_SELECTED",-1);
		ListView lv = (ListView) mainLayout.findViewById(R.id.games_listview);
		TextView jackpot = (TextView) mainLayout.findViewById(R.id.jackpot);
		
		// In debug mode this branch is entered but the inner check skips it, so the jackpot view
		// keeps its layout visibility. Outside debug mode the jackpot text appears only when the
		// settings report a jackpot.
		if ((this.gameSetting != null && this.gameSetting.hasJackpot()) || MainApplication.isDebug()) {
			if(jackpot != null && !MainApplication.isDebug()){
				jackpot.setVisibility(View.VISIBLE);
				String totalJackpot = (this.gameSetting != null && this.gameSetting.hasJackpot())
						? this.gameSetting.getJackPot() : " NOT SET";
				jackpot.setText(String.format(getString(R.string.jackpot_is), totalJackpot));
			}
		}else{
			if(jackpot != null)
				jackpot.setVisibility(View.GONE);
		}
		mainLayout.findViewById(R.id.shadow).setVisibility(View.GONE);
		mainLayout.findViewById(R.id.filter_container).setVisibility(View.GONE);
		
		// The last shown result's settings id and draw date select the next batch of at most
		// Constants.LIST_SIZE rows. Each row is inserted at the current end, keeping query order.
		final GameResultsListAdapter.OnEndOfListListener listener = new GameResultsListAdapter.OnEndOfListListener() {
			
			@Override
			public void addResults(GamesResultsNY lastElement) {
				ArrayList<GamesResultsNY> results = DbOpenHelper
						.getGamesResultsFromDB(lastElement.getSettingsId(),
								lastElement.getDrawDateLong(),
								Constants.LIST_SIZE);
				for (GamesResultsNY gamesResultsNY : results) {
					adapter.insert(gamesResultsNY, adapter.getCount());
				}
			}
		};
		// Logo and link display are turned off for this single-game list.
		boolean showLogo = false, showLinks = false;
		adapter = new GameResultsListAdapter(fragment, 
				gamesResultsFromDB, nextState, showLogo, showLinks, listener);
		lv.setAdapter(adapter);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_refresh, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.refresh_id) {
			// Without stored settings there is no game to update.
			if (gameSetting == null) return true;
			// move the last update time back one hour so the update is not skipped
			PrefUtils.saveToPrefsLong("time"+gameSetting.getExtraData(),
					System.currentTimeMillis() - Constants.HOUR_INTERVAL);
			
			// Both steps are asynchronous. The page refresh happens only inside the second
			// callback, after the deleted-games check completes.
			ResultsThreadUtil.updateGame(this.gameSetting, true, new Listeners.OnDataReceived() {
				
				@Override
				public void onInfoUpdated(ResponseOrError<?> response) {
					// With no results held, the deleted-games check and the refresh are skipped
					// and only an error is logged.
					if(gamesResultsFromDB.size() > 0){
						new GetGamesResultsFromServers().checkDeletedGames(new Listeners.OnDataReceived() {
							
							@Override
							public void onInfoUpdated(
									ResponseOrError<?> response) {
								fragment.refreshCurrentState();
							}
						});
					}else{
						Logs.logE("selectedGameSettings is null");
					}
				}
			});
			return true;
		} else if(item.getItemId() == R.id.del_id){
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
