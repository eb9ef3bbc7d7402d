/*
 * A back-navigable window that titles itself from the GameSettings stored in the fragment state
 * under "GAME_DETAILS". Going back clears that entry and returns, shifting right, to the state
 * given at construction.
 */
package com.mitario.baseapp.main.results;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MyFragment;

public class GameJackPotEditView extends CustomWindow {

	private EditText gameCntr;
	private Spinner countrySpn;
	private GameSettings gameJackPot;
	private Enum backState;
	private CheckBox toAll;

	public GameJackPotEditView(CustomFragment fragment, Enum backState) {
		super(fragment, R.layout.game_jackpot_add, R.drawable.ic_back);
		this.backState = backState;
	}

	@Override
	public String getActionBarTitle() {
		// Read from fragment state on every title request and kept in the field.
		gameJackPot = (GameSettings) fragment
				.getStateAsSerializable("GAME_DETAILS");
		// With no stored settings or an empty game name, only the plain jackpot label is shown.
		if (gameJackPot != null && gameJackPot.getGameName() != null
				&& gameJackPot.getGameName().length() > 0)
			return gameJackPot.getGameNameCountry() + " " + getString(R.string.jackpot);
		else
			return getString(R.string.jackpot);
	}

	@Override
	public boolean currentPageGoBack() {
		// The settings entry is cleared before navigation, so the page configured next does not
		// see these settings under this key.
		fragment.putState("GAME_DETAILS", null);
		fragment.configurePage(backState, MyFragment.ShiftStyle.SHIFT_RIGHT);
		return true;
	}

	@Override
	public void configureForPageState(ViewGroup mainLayout,
			LayoutInflater inflater, Resources resources) {
		
	}

}
