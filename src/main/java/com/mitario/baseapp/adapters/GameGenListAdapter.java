package com.mitario.baseapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.api.LottoDrawing;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.util.Constants;
import com.mitario.baseapp.util.TimeUtil;
import com.mitario.baseapp.util.UtilityFn;

import java.util.List;

/**
 * Adapter for the saved (generated) draws of the history and favourite pages. A tap opens the
 * details page, the played icon opens the played details or the add-played form, and the last
 * loaded row of a full page asks the listener for the next page.
 */
public class GameGenListAdapter extends ArrayAdapter<GamesResultsNY> {
    private List<GamesResultsNY> gameResults;
    private MyFragment fragment;
    private Enum nextPageName;
    private Enum playedPageName;
    private Enum playedAddPage;
    private Boolean showGameName;
    private Boolean showFullDate;
    private OnEndOfListListener endOfListListener;

    /**
     * Called from getView with the item that ended a page, so the listener can load the draws that
     * follow it.
     */
    public interface OnEndOfListListener {
        void addResults(GamesResultsNY lastItem);
    }

    public GameGenListAdapter(MyFragment fragment, List<GamesResultsNY> gameResults, Enum nextPageName, Enum playedPageName,
                              Enum playedAddPage, Boolean showGameName, Boolean showFullDate, OnEndOfListListener endOfListListener) {
        super(fragment.getActivityOnScreen(), 0, gameResults);
        this.fragment = fragment;
        this.gameResults = gameResults;
        this.nextPageName = nextPageName;
        this.playedPageName = playedPageName;
        this.playedAddPage = playedAddPage;
        this.showGameName = showGameName;
        this.showFullDate = showFullDate;
        this.endOfListListener = endOfListListener;
    }

    /**
     * Binds one saved draw into a row, inflating only when no recycled view is given. Everything
     * is set on each call because a recycled row still shows the previous draw.
     */
    public View getOrConfigureView(Context context, final GamesResultsNY gamesResultsNY, View view) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.games_list_item, null);
        }
        if (gamesResultsNY == null) {
            return view;
        }
        TextView gameName = (TextView) view.findViewById(R.id.game_name_list);
        TextView lastUpdated = (TextView) view.findViewById(R.id.last_updated);
        BallsLayout ballsContainer = (BallsLayout) view.findViewById(R.id.ballsContainer);
        view.findViewById(R.id.game_description).setVisibility(View.GONE);

        gameName.setText(gamesResultsNY.getGame_name());
        gameName.setVisibility(Boolean.TRUE.equals(showGameName) ? View.VISIBLE : View.GONE);

        ballsContainer.setVisibility(View.VISIBLE);
        ballsContainer.removeAllViews();
        ballsContainer.ballsList(fragment.getActivityOnScreen(), gamesResultsNY, false, false, null);

        Long drawDate = gamesResultsNY.getDrawDateLong();
        if (drawDate != null && drawDate > 0) {
            lastUpdated.setText(Boolean.TRUE.equals(showFullDate) ? TimeUtil.getDateTimeAsString(drawDate) : TimeUtil.getDateAsString(drawDate));
            lastUpdated.setVisibility(View.VISIBLE);
        } else {
            lastUpdated.setVisibility(View.GONE);
        }

        final ImageView favoriteBalls = (ImageView) view.findViewById(R.id.favorite_balls);
        favoriteBalls.setVisibility(View.VISIBLE);
        favoriteBalls.setImageResource(gamesResultsNY.isFavorite() ? R.drawable.ic_favorite_selected : R.drawable.ic_favorite_not_selected);
        favoriteBalls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean favorite = !gamesResultsNY.isFavorite();
                DbOpenHelper.updateGameFavorite(gamesResultsNY.getGame_id(), favorite);
                gamesResultsNY.setIsFavorite(favorite);
                favoriteBalls.setImageResource(favorite ? R.drawable.ic_favorite_selected : R.drawable.ic_favorite_not_selected);
            }
        });

        ImageView playedBalls = (ImageView) view.findViewById(R.id.played_balls);
        playedBalls.setVisibility(View.VISIBLE);
        playedBalls.setImageResource(gamesResultsNY.hasPlayed() ? R.drawable.ic_bought_active : R.drawable.ic_bought_inactive);
        playedBalls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilityFn.logMsg("click on played: " + gamesResultsNY.getGame_name() + " hasPlayed:" + gamesResultsNY.hasPlayed());
                selectDraw(gamesResultsNY);
                fragment.configurePage(gamesResultsNY.hasPlayed() ? playedPageName : playedAddPage, MyFragment.ShiftStyle.SHIFT_LEFT);
            }
        });

        view.findViewById(R.id.clickable_overlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilityFn.logMsg(gamesResultsNY.toString());
                selectDraw(gamesResultsNY);
                fragment.configurePage(nextPageName, MyFragment.ShiftStyle.SHIFT_LEFT);
            }
        });
        return view;
    }

    /**
     * The next page reads the draw under GAME_SELECTED and its played ticket, if any, under
     * PLAYED_DATA; null clears a ticket left there by an earlier row.
     */
    private void selectDraw(GamesResultsNY gamesResultsNY) {
        fragment.putState("GAME_SELECTED", new LottoDrawing(gamesResultsNY));
        fragment.putState("PLAYED_DATA", gamesResultsNY.hasPlayed() ? DbOpenHelper.getPlayedGame(gamesResultsNY.getPlayId()) : null);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // The last row of a full page (e.g. row 19 of 20) asks for the next page.
        if ((position + 1) % Constants.LIST_SIZE == 0 && position + 1 >= gameResults.size()
                && endOfListListener != null) {
            endOfListListener.addResults(getItem(position));
        }
        return getOrConfigureView(getContext(), getItem(position), view);
    }
}
