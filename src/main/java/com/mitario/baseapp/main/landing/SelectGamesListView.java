/*
 * Lists game sets filtered by a country spinner and lets the user confirm the selection.
 * configureForPageState sorts all game sets by country, builds the spinner labels and restores the
 * saved choice. The spinner listener then saves each choice and refills the list from the
 * database. The confirm button needs at least one user game set: it starts a drive update when the
 * network check passes, then opens home. The add menu item opens nextState with a blank set to
 * edit.
 */
package com.mitario.baseapp.main.landing;

import android.app.Activity;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.mitario.baseapp.R;
import com.mitario.baseapp.adapters.GamesListAdapter;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.DrawerFragmentActivity;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.services.ResultsThreadUtil;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.UtilityFn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SelectGamesListView extends CustomWindow{

    private Spinner spinnerCountry;
    private Button selectGames;
    private ListView listOfGames;
    private Enum nextState;
    private Enum backState;

    /**
     * Preference key holding the last chosen spinner label, restored when the page is built.
     */
    public static final String COUNTRY_SELECTED = "COUNTRY_SELECTED_ID";
    /**
     * Fragment state key for a list position to scroll to; the spinner listener reads it once and
     * then clears it.
     */
    public static final String GAME_CLICKED_SCROLL = "GAME_CLICKED_SCROLL";

    public SelectGamesListView(CustomFragment fragment, Enum backState, Enum nextState,
                               ArrayList<GameSettings> gameSettings) {
        super(fragment, R.layout.game_list_layout, R.drawable.tiny_transparent_block);
        this.nextState = nextState;
        this.backState = backState;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.select_games);
    }

    @Override
    public void configureForPageState(ViewGroup pageView,
                                      LayoutInflater inflater, Resources resources) {
        listOfGames = (ListView) pageView.findViewById(R.id.games_listview);
        spinnerCountry = (Spinner) pageView.findViewById(R.id.spinner_country);
        View selectGamesMsg = pageView.findViewById(R.id.tv_select_games_msg);

        if(selectGamesMsg != null){
            selectGamesMsg.setVisibility(View.VISIBLE);
        }

        MainApplication.getAllGamesSets(true);
        // Sort by country, A to Z; games without a country come first
        Collections.sort(MainApplication.getAllGamesSets(), new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                // rhs goes into cnt1 and lhs into cnt2, so cnt2.compareTo(cnt1) orders countries A
                // to Z. A null country sorts before any country; two nulls compare as equal.
                String cnt1 = ((GameSettings)rhs).getCountry();
                String cnt2 = ((GameSettings)lhs).getCountry();
                if(cnt2 == null || cnt1 == null){
                    return (cnt2 == null ? 0 : 1) - (cnt1 == null ? 0 : 1);
                }
                return cnt2.compareTo(cnt1);
            }
        });

        // Index 0 is always the all-countries label, and each non-null country is added once, in
        // sorted order.
        ArrayList<String> countries = new ArrayList<>();
        countries.add(getString(R.string.allCntr));
        boolean hasYourGames = false;
        for (GameSettings gameSet: MainApplication.getAllGamesSets()){
            if (gameSet.getCountry() != null && !countries.contains(gameSet.getCountry())) {
                countries.add(gameSet.getCountry());
            }
            // Once a set with no country is seen, the flag stays true. Such sets are listed under
            // the your-games label at index 1. For example, sets with countries B, null and A sort
            // to null, A, B, and the labels become all, your games, A, B.
            if(!hasYourGames){
                hasYourGames = gameSet.getCountry() == null;
            }
        }

        if(hasYourGames){
            countries.add(1, getString(R.string.your_games));
        }

        setCountrySpinner(spinnerCountry, countries);
        String country = PrefUtils.loadFromPrefs(COUNTRY_SELECTED, "");
        int selection = 0;
        // An empty saved value, or one no longer listed, keeps index 0, the all-countries entry.
        if (country.length() > 0){
            selection = Math.max(0, countries.indexOf(country));
        }
        // The listener attached in setCountrySpinner fills the game list for the selected entry.
        spinnerCountry.setSelection(selection);

        selectGames = (Button) pageView.findViewById(R.id.select_games);
        if (selectGames != null) {
            selectGames.setVisibility(View.VISIBLE);
            selectGames.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty isNetworkAvailable result counts as connected and starts the drive
                    // update thread. The home page opens either way.
                    if (MainApplication.getUserGamesSets().size() > 0) {
                        if(TextUtils.isEmpty(MainApplication.isNetworkAvailable())) {
                            ResultsThreadUtil.updateFromDriveThread(fragment.getActivityOnScreen()).start();
                        } else{
                            Logs.logMsg("network not available, try later to update games.");
                        }
                        ((DrawerFragmentActivity) fragment.getActivityOnScreen()).moveAppToPage(R.string.home);
                    } else {
                        Toast.makeText(fragment.getActivityOnScreen(), getString(R.string.select_games_toast), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Binds the labels to the spinner and attaches the listener that saves each choice and refills
     * the games list.
     */
    public void setCountrySpinner(Spinner country, ArrayList<String> countries) {
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(fragment.getActivityOnScreen(),
                R.layout.simple_spinner_dropdown_item, countries);
        dataAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
        country.setAdapter(dataAdapter);
        country.setOnItemSelectedListener(new myOnItemSelectedListener(fragment.getActivityOnScreen(),dataAdapter));
    }

    public class myOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        public myOnItemSelectedListener(Activity activityOnScreen,
                                        ArrayAdapter<String> dataAdapter) {
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                   long id) {
            // The chosen label is saved under COUNTRY_SELECTED before filtering, so the next build
            // of the page restores it.
            String cntrySel = (String)parent.getSelectedItem();
            UtilityFn.logMsg("pos:"+pos+" Country selected:"+cntrySel);
            PrefUtils.saveToPrefs(COUNTRY_SELECTED, cntrySel);
            List<GameSettings> listGames = new ArrayList<GameSettings>();
            // Games are read fresh from the database rather than from the sorted list. A set
            // matches when the choice is all countries, when it has no country and the choice is
            // your games, or when its country equals the choice.
            for (GameSettings gameSettings: DbOpenHelper.getGamesSettingsFromDB(
                    null, true, false)) {
                if(cntrySel.equals(getString(R.string.allCntr)) ||
                        (gameSettings.getCountry() == null &&
                                cntrySel.equals(getString(R.string.your_games))) ||
                        cntrySel.equals(gameSettings.getCountry())){
                    listGames.add(gameSettings);
                }
            }
            // The adapter is given nextState along with the filtered games.
            GamesListAdapter gameListAdapter = new GamesListAdapter(fragment, listGames, nextState);
            listOfGames.setAdapter(gameListAdapter);
            Integer scrollPos = (Integer) fragment.getState(GAME_CLICKED_SCROLL);
            UtilityFn.logMsg("scrollPos is:"+(scrollPos == null ? "null" :scrollPos));
            // A stored position is applied once and then cleared, so later spinner changes do not
            // reuse it.
            if (scrollPos != null){
                listOfGames.setSelection(scrollPos);
                fragment.putState(GAME_CLICKED_SCROLL, null);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_add, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.add_id) {
            // A blank GameSettings under GAME_SET_TO_EDIT makes the next page start a new set, the
            // same step the loading page takes for its add-game button.
            fragment.putState("GAME_SET_TO_EDIT", new GameSettings());
            fragment.configurePage(nextState, MyFragment.ShiftStyle.SHIFT_LEFT);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean currentPageGoBack() {
        // Every back press is reported as handled, and no page change is made here.
        return true;
    }
}
