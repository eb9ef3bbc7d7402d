/*
 * Shows the stored game sets in a list filtered by a spinner, and adds a new set from the
 * action-bar menu. configureForPageState may ask the servers for fresh sets, sorts the shared list
 * from MainApplication by country, builds the spinner labels from that list and restores the last
 * chosen label. The spinner listener then filters the same shared list into a new GamesListAdapter
 * each time a label is picked. The chosen label is saved to preferences under COUNTRY_SELECTED. A
 * scroll position left in fragment state under GAME_CLICKED_SCROLL is applied once and then
 * cleared.
 */
package com.mitario.baseapp.main.settingsGames;

import android.app.Activity;
import android.content.res.Resources;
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
import com.mitario.baseapp.adapters.GamesListAdapter;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GetGamesResultsFromServers;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.TimeUtil;
import com.mitario.baseapp.util.UtilityFn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GamesPrefsListView extends CustomWindow {

	private ListView listOfGames;
	private Spinner spinnerCountry;
	/**
	 * Page state to switch to when a new set is added from the menu; also handed to every
	 * GamesListAdapter this window builds.
	 */
	private Enum nextState;
	public static final String GAME_CLICKED_SCROLL = "GAME_CLICKED_SCROLL"; //here a integer is saved for the scroll
	public static final String COUNTRY_SELECTED = "COUNTRY_SELECTED_ID";
	
	public GamesPrefsListView(CustomFragment fragment, Enum nextState) {
		super(fragment, R.layout.game_list_layout,
				R.drawable.ic_launcher);
		
		this.nextState = nextState;
	}

	@Override
	public String getActionBarTitle() {
		return getString(R.string.games_options);
	}

	@Override
	public void configureForPageState(ViewGroup container,
			LayoutInflater inflater, Resources resources) {
		listOfGames = (ListView) container.findViewById(R.id.games_listview);
		spinnerCountry = (Spinner) container.findViewById(R.id.spinner_country);
		
		// Outside debug builds, a refresh is requested only when the last update is more than
		// thirty minutes old, so reopening this page within that time does not call the servers
		// again.
		if(!MainApplication.isDebug() && MainApplication.getLastGameSetUpdate() < System.currentTimeMillis() - TimeUtil.THIRTY_MIN_MS)
		{
			GetGamesResultsFromServers.getGamesSetsDrive(null);
		}
		
		
		if(MainApplication.getAllGamesSets(true) != null && MainApplication.getAllGamesSets().size() > 0)
		{
			//let's order by country
			Collections.sort(MainApplication.getAllGamesSets(), new Comparator() {
		        // Sorts ascending by country, comparing a1 against a2, with a null country read as
		        // "0". For example countries "ES", null, "BR" end up as null, "BR", "ES", since
		        // "0" sorts before any letter; the country labels of the spinner below follow this
		        // order.
		        public int compare(Object o1,Object o2) {
		        	GameSettings a1 = (GameSettings) o1;
		        	GameSettings a2 = (GameSettings) o2;

		        	final String NULL = "0";
		   	        String string1 = a2.getCountry() == null?NULL:a2.getCountry();
		   	        String string2 = a1.getCountry() == null?NULL:a1.getCountry();

		   	        if (string2 == null || string1 == null) {
		   	           return 0;
		   	        }
		   	        return string2.compareTo(string1);
		        }});
		}
		
		//let's create the spinner
		ArrayList<String> menuItems = new ArrayList<String>();
		
		// The three fixed filter labels come first; each distinct non-null country is appended
		// after them once, in the sorted order.
		menuItems.add(getString(R.string.allCntr));
		menuItems.add(getString(R.string.used_games));
		menuItems.add(getString(R.string.receive_updates));
		int selectedPos = 0;
		
		boolean hasLocalGames = false;
		for(GameSettings gm : MainApplication.getAllGamesSets())
		{
			if(gm.getCountry() != null && !menuItems.contains(gm.getCountry()))
				menuItems.add(gm.getCountry());
			if(gm.getCountry() == null)
				hasLocalGames = true;
		}
		if(hasLocalGames)
		{
			// Inserting at index 1 shifts the used-games and receive-updates labels down by one,
			// e.g. [all, used, receive, BR] becomes [all, yours, used, receive, BR].
			menuItems.add(1,getString(R.string.your_games)); //this goes second
		}
		
		this.setCountrySpinner(spinnerCountry, menuItems);
		

		
		this.setCountrySpinner(spinnerCountry, menuItems);
		// The saved value is the label text, not a position, so it is matched back against the
		// rebuilt list with indexOf; a label no longer listed keeps position 0.
		String currentSelectedCntr = PrefUtils.loadFromPrefs(COUNTRY_SELECTED, "");
		if(currentSelectedCntr.length() > 0)
		{
			selectedPos = Math.max(0, menuItems.indexOf(currentSelectedCntr));
		}
			
		// The list of games is not filled here but by the spinner listener, from the label that
		// ends up selected.
		spinnerCountry.setSelection(selectedPos);
	}

	
	//let's create the function to set the adapter for the spinner
	 public void setCountrySpinner(Spinner mSpinner, ArrayList<String> items) {
	        final ArrayAdapter<String> mAdapter;
	        // Each call builds a new adapter over the given labels and installs a new listener,
	        // replacing any set earlier on the spinner.
	        mAdapter = new ArrayAdapter<String>(fragment.getActivityOnScreen(), R.layout.simple_spinner_dropdown_item,
	        		items) ;
	        
	        
	        mAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
	        mSpinner.setAdapter(mAdapter);
	        mSpinner.setOnItemSelectedListener(new myOnItemSelectedListener(fragment.getActivityOnScreen(), mAdapter));   
	 }
	 

	    /**
	     * Reacts to a label choice by saving it, filtering the shared game list, building a new
	     * list adapter and applying any pending scroll position.
	     */
	    public class myOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
	    	Activity mLocalContext;
	    	ArrayAdapter<String> mLocalAdapter;
	    	public myOnItemSelectedListener(Activity context, ArrayAdapter<String> mAdapter) {
	    		this.mLocalContext = context;
	    		this.mLocalAdapter = mAdapter;
	    	}

	    	@Override
	    	public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
	    		String selectedCountry = ((String) parent.getSelectedItem());
				UtilityFn.logMsg("pos:" + pos + " Country selected:" + selectedCountry);
				
				//let's save this as a prefs
				PrefUtils.saveToPrefs(COUNTRY_SELECTED, selectedCountry);
				
				//let's adapt the list of games to show
				List<GameSettings> listToShow = new ArrayList<GameSettings>();
				for(GameSettings gm : MainApplication.getAllGamesSets())
				{
					// A set is kept when the label is the all label; or used-games and the set is
					// used by the user; or receive-updates and receiving is enabled; or your-games
					// and the set has no country; or the label equals the set's country. For
					// example the label "BR" keeps only sets whose country is "BR".
					if(selectedCountry.equals(getString(R.string.allCntr)) ||
							(gm.isUseByUser() && selectedCountry.equals(getString(R.string.used_games))) ||
							(gm.isReceiveEnabled() && selectedCountry.equals(getString(R.string.receive_updates))) ||
							(gm.getCountry() == null && selectedCountry.equals(getString(R.string.your_games))) ||
							selectedCountry.equals(gm.getCountry()))
					{
						listToShow.add(gm);
					}
				}
								
				GamesListAdapter adapter = new GamesListAdapter(fragment, listToShow, GamesPrefsListView.this.nextState);
				
				listOfGames.setAdapter(adapter);
				
				Integer scrollPos = (Integer)fragment.getState(GAME_CLICKED_SCROLL);
				UtilityFn.logMsg("scrollPos is:" + (scrollPos == null?"null":scrollPos));
				String nextInfo = selectedCountry + "_pos:" + pos + "_sz:" + listToShow.size();
				Logs.pushClickedEvents("SETS_GM_LIST", "Select_Pos:" + pos, "cntr:" + selectedCountry, nextInfo);
				
				// The position is cleared after use, so a later label change shows the new list
				// from the top instead of jumping back to it.
				if(scrollPos != null)
				{
					listOfGames.setSelection(scrollPos);
					fragment.putState(GAME_CLICKED_SCROLL, null);
				}

	    	}

	    	@Override
	    	public void onNothingSelected(AdapterView<?> parent) {
	    	}
	    }
	    
	@Override
	public boolean currentPageGoBack() {
		return false;
	}


	
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_add, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
            // A blank GameSettings is stored under GAME_SET_TO_EDIT before switching, so the page
            // at nextState can read it from fragment state.
            case R.id.add_id:
                //add a new game set
            	fragment.putState("GAME_SET_TO_EDIT", new GameSettings());
                fragment.configurePage(nextState, MyFragment.ShiftStyle.SHIFT_LEFT);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
	}
}
