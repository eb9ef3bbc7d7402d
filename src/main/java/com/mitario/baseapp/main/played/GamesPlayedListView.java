package com.mitario.baseapp.main.played;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mitario.baseapp.R;
import com.mitario.baseapp.adapters.GamesPlayedListAdapter;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MyFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * List of the played tickets of all games. A row opens its details, the edit icon and the add menu
 * open the add-played form.
 */
public class GamesPlayedListView extends CustomWindow {
    private Enum detailsState;
    private Enum addState;

    public GamesPlayedListView(CustomFragment fragment, Enum detailsState, Enum addState) {
        super(fragment, R.layout.game_list_layout, R.drawable.ic_launcher);
        this.detailsState = detailsState;
        this.addState = addState;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.game_played);
    }

    @Override
    public boolean currentPageGoBack() {
        // First page of the fragment: the host handles back.
        return false;
    }

    @Override
    public void configureForPageState(ViewGroup pageView, LayoutInflater inflater, Resources resources) {
        ListView listGames = (ListView) pageView.findViewById(R.id.games_listview);
        // No filter on this list.
        pageView.findViewById(R.id.filter_container).setVisibility(View.GONE);
        pageView.findViewById(R.id.shadow).setVisibility(View.GONE);

        ArrayList<GamesResultsNY> playedGames = DbOpenHelper.getGamesPlayedFromDB(null, null);
        if (playedGames == null) {
            playedGames = new ArrayList<GamesResultsNY>();
        }
        // Every played ticket is loaded at once, so there is never a next page to add.
        GamesPlayedListAdapter.OnEndOfListListener noMorePages = new GamesPlayedListAdapter.OnEndOfListListener() {
            @Override
            public ArrayList<GamesResultsNY> addMoreResults(List<GamesResultsNY> currentList, GamesResultsNY lastItem) {
                return new ArrayList<GamesResultsNY>();
            }
        };
        listGames.setAdapter(new GamesPlayedListAdapter(fragment, playedGames, detailsState, addState, true, false, noMorePages));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_add, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.add_id) {
            // No selected draw: the add form generates a new one for the chosen game.
            fragment.putState("GAME_SELECTED", null);
            fragment.putState("PLAYED_DATA", null);
            fragment.configurePage(addState, MyFragment.ShiftStyle.SHIFT_LEFT);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
