/*
 * Lists GamesResultsNY results in the games_list_item layout, each row with an optional game name,
 * a ball layout and a line that shows either the player's played record or the draw date. The
 * constructor writes its settings into static fields, so the static getOrConfigureView, like every
 * instance, uses the values of the most recently built adapter. getView first checks whether the
 * last row of a full page is being shown and, if so, appends the next page of results from the
 * listener or the database; it then binds the row. The edit icon and the row overlay store the
 * selected drawing and the played record in the fragment, then open the edit page or the details
 * page.
 */
package com.mitario.baseapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GamesPlayed;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.api.LottoDrawing;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.util.Constants;
import com.mitario.baseapp.util.TimeUtil;
import com.mitario.baseapp.util.UtilityFn;

import java.util.ArrayList;
import java.util.List;

public class GamesPlayedListAdapter extends ArrayAdapter<GamesResultsNY> {
        /**
         * This field and the other static ones below are shared by all instances; each constructor
         * overwrites them.
         */
        private static Enum editPageName;
        private static Enum detailsPageName;
        private static OnEndOfListListener endOfListListener;
        /**
         * The same list given to the base adapter, which appends to it in add(), so its size grows
         * as pages load.
         */
        private List<GamesResultsNY> gameResults;
        private static Boolean showGameName;
        private static Boolean showFullDate;

    private static MyFragment fragment;

    /**
     * Callback that returns the results to append after lastItem, given the current list.
     */
    public interface OnEndOfListListener {
            ArrayList<GamesResultsNY> addMoreResults(List<GamesResultsNY> currentList, GamesResultsNY lastItem);
        }
        public GamesPlayedListAdapter(MyFragment fragment, List<GamesResultsNY> games, Enum detailsPageName, Enum editPageName,
                                      Boolean showGameName, Boolean showFullDate, OnEndOfListListener endOfListListener) {
            super(fragment.getActivityOnScreen(), 0, games);
            this.gameResults = games;
            this.detailsPageName = detailsPageName;
            this.editPageName = editPageName;
            this.fragment = fragment;
            this.showGameName = showGameName;
            this.showFullDate = showFullDate;
            this.endOfListListener = endOfListListener;
        }


    /**
     * Static so a row can be bound outside the adapter. Inflates the layout when no view is given,
     * fills it when the result is non-null, and always returns the view.
     */
    public static View getOrConfigureView(Context context, final GamesResultsNY gamesResultsNY, View view) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.games_list_item, null);
        }

        if(gamesResultsNY != null) {
            TextView gameName = (TextView) view.findViewById(R.id.game_name_list);
            TextView gameDescription = (TextView) view.findViewById(R.id.game_description);
            gameDescription.setVisibility(View.GONE);

            BallsLayout ballsLayout = (BallsLayout) view.findViewById(R.id.ballsContainer);
            TextView drawDate = (TextView) view.findViewById(R.id.last_updated);

            String balls = gamesResultsNY.getWinning_numbers() + ((gamesResultsNY.getMega_ball() != null && gamesResultsNY.getMega_ball().length() > 0) ? "+"+gamesResultsNY.getMega_ball():"");
            gameName.setText(gamesResultsNY.getGame_name());
            // The name shows only when showGameName is true; null hides it.
            gameName.setVisibility(showGameName != null && showGameName == Boolean.TRUE?View.VISIBLE:View.GONE);
            ballsLayout.setVisibility(View.VISIBLE);
            // Earlier balls are cleared so a recycled row does not show another result's balls.
            ballsLayout.removeAllViews();
            // The played record for this play id, which may be null; both click handlers capture
            // it as well.
            final GamesPlayed playedInfo = DbOpenHelper.getPlayedGame(gamesResultsNY.getPlayId());
            ImageView icEdit = (ImageView) view.findViewById(R.id.favorite_balls);
            ImageView icFav = (ImageView) view.findViewById(R.id.played_balls);
            icEdit.setVisibility(View.VISIBLE);
            icEdit.setImageResource(R.drawable.ic_edit);
            icEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LottoDrawing lottoDrawing = new LottoDrawing(gamesResultsNY);
                    fragment.putState("GAME_SELECTED",lottoDrawing);
                    fragment.putState("PLAYED_DATA",playedInfo);
                    fragment.configurePage(editPageName, MyFragment.ShiftStyle.SHIFT_LEFT);

                }
            });
            icFav.setVisibility(View.GONE);

            ballsLayout.ballsList(fragment.getActivityOnScreen(),gamesResultsNY,false,false,null);
            drawDate.setVisibility(View.VISIBLE);
            // With a played record the line reads like "<start date> played 3 times". Otherwise
            // the draw date is parsed, and a value of zero or less hides the line.
            if(playedInfo != null)
                drawDate.setText(TimeUtil.getDateAsString(playedInfo.getStart_date()) + " played " + playedInfo.getNumber_of_games_played() + " times");
            else {
                Long drawDateLong = UtilityFn.getStringAsLong(gamesResultsNY.getDraw_date());
                if (drawDateLong > 0)
                    drawDate.setText( TimeUtil.getDateAsString(drawDateLong));
                else drawDate.setVisibility(View.GONE);
            }
            view.findViewById(R.id.clickable_overlay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UtilityFn.logMsg(gamesResultsNY.toString());
                    LottoDrawing lottoDrawing = new LottoDrawing(gamesResultsNY);
                    fragment.putState("PLAYED_DATA",playedInfo);
                    fragment.putState("GAME_SELECTED",lottoDrawing);
                    fragment.configurePage(detailsPageName, MyFragment.ShiftStyle.SHIFT_LEFT);
                }
            });
        }
        return view;
    }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // listIndex is 0 on the last row of each page. With a page size of 20, position 19
            // gives (19+1) % 20 = 0.
            final int listIndex = (position + 1) % Constants.LIST_SIZE;
            UtilityFn.logMsg("pos:" + position + "list size:" + gameResults.size() );
            // The extra check loads only when this position is the last item: with 20 items,
            // position 19 gives 21 > 20.
            if(listIndex == 0 && (position + 2 > gameResults.size())) {
                // At the end of a page: load the next page of results into the list
                ArrayList<GamesResultsNY> newGamesList = new ArrayList<GamesResultsNY>();
                if (endOfListListener != null )
                    newGamesList = endOfListListener.addMoreResults(gameResults,getItem(position));
                else
                    newGamesList = DbOpenHelper.getGamesResultsFromDB(getItem(position).getSettingsId(),getItem(position).getDrawDateLong(), Constants.LIST_SIZE);
                // Added through the adapter, which tells the list of the change, so the new items
                // take the next positions.
                for(GamesResultsNY game:newGamesList)
                    add(game);
            }
                // Get the data item for this position
                // Return the completed view to render on screen
            return getOrConfigureView(getContext(), getItem(position),convertView);
        }
    }
