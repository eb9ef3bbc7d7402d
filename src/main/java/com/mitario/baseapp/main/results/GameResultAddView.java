/*
 * A back-navigable window for adding a game result, titled from the GameSettings stored under
 * "GAME_SET_TO_EDIT" in the fragment state. Going back clears that entry and returns, shifting
 * right, to the state given at construction.
 */
package com.mitario.baseapp.main.results;

import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;

import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MyFragment;

public class GameResultAddView extends CustomWindow {

	private GamesResultsNY gameToSave = new GamesResultsNY();
	private EditText timeTV;
	private GameSettings gameSets;
	private GameSettings gameSetForBalls;
	
	/**
	 * A field initializer, so a writable database is requested from the shared DatabaseManager
	 * whenever a window object is created, before the constructor body runs.
	 */
	private SQLiteDatabase db = DbOpenHelper.DatabaseManager.getInstance()
			.openDatabaseWR();

	private Enum backState;
	private int ballsCount;
	private int bonusCount;
	private int checkCounter;

	public GameResultAddView(CustomFragment fragment, Enum backState) {
		super(fragment, R.layout.game_results_add, R.drawable.ic_back);
		this.backState = backState;
	}

	@Override
	public String getActionBarTitle() {
		// Fetched from fragment state on each title request. Without settings or with an empty
		// name, the generic game-name label is used.
		gameSets = (GameSettings) fragment
				.getStateAsSerializable("GAME_SET_TO_EDIT");
		if (gameSets != null && gameSets.getGameName() != null
				&& gameSets.getGameName().length() > 0)
			return gameSets.getGameNameCountry();
		else
			return getString(R.string.game_name);

	}

	@Override
	public boolean currentPageGoBack() {
		// Clearing the entry first means the next configured page no longer finds these settings
		// under this key.
		fragment.putState("GAME_SET_TO_EDIT", null);
		fragment.configurePage(backState, MyFragment.ShiftStyle.SHIFT_RIGHT);
		return true;
	}

	@Override
	public void configureForPageState(ViewGroup mainLayout,
			LayoutInflater inflater, Resources resources) {
		
	}
	

}
