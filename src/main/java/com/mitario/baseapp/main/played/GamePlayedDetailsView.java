/*
 * Shows one played ticket: its balls, its start date with the number of draws still to come, and
 * one row for each draw result since the start, showing which balls matched. The drawing comes
 * from fragment state "GAME_SELECTED". The play record comes from state "PLAYED_DATA" when it is
 * set, and otherwise from the database by the drawing's played id; when neither exists the page is
 * left unfilled. Going back always opens the state given at construction.
 */
package com.mitario.baseapp.main.played;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitario.baseapp.R;
import com.mitario.baseapp.adapters.BallsLayout;
import com.mitario.baseapp.api.GamesPlayed;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.api.LottoDrawing;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.util.Constants;
import com.mitario.baseapp.util.LotoUtil;
import com.mitario.baseapp.util.TimeUtil;
import com.mitario.baseapp.util.UtilityFn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GamePlayedDetailsView extends CustomWindow {

    private Enum backState;

    public GamePlayedDetailsView(CustomFragment f, Enum backState) {
        super(f, R.layout.games_details_with_stats, R.drawable.ic_back);
        this.backState = backState;
    }


    @Override
    public String getActionBarTitle() {
        // The title is the ticket's game name and falls back to the generic list title when the
        // name is missing or empty.
        LottoDrawing gameSelected = (LottoDrawing) fragment.getStateAsSerializable("GAME_SELECTED");
        if (gameSelected !=null && gameSelected.getGameName()!=null && gameSelected.getGameName().length()>0) {
            return gameSelected.getGameName();
        }
        return getString(R.string.your_games);
    }

    @Override
    public boolean currentPageGoBack() {
        fragment.configurePage(backState,MyFragment.ShiftStyle.SHIFT_RIGHT);
        return true;
    }


    @Override
    public void configureForPageState(ViewGroup pageView, LayoutInflater layoutInflater, Resources resources) {
        LottoDrawing gameSelected = (LottoDrawing) fragment.getStateAsSerializable("GAME_SELECTED");
        setGameResultDetails(pageView, gameSelected);
    }



    /**
     * Fills the page from the play record and the draw results of the drawing's game, starting one
     * day interval before the start date and passing the number of games played to the query.
     */
    public void setGameResultDetails(View entry, LottoDrawing gameDrawing) {
        GamesPlayed playedData = (GamesPlayed)fragment.getState("PLAYED_DATA");

        if (playedData == null) {
            playedData = DbOpenHelper.getPlayedGame(gameDrawing.getPlayedId());
            if (playedData == null) return;
        }
        // results start from one day before the play start date
        ArrayList<GamesResultsNY> array = DbOpenHelper.getGamesResultsFromDB(
                gameDrawing.getSettingsId(), playedData.getStart_date() - Constants.DAY_INTERVAL, true,
                playedData.getNumber_of_games_played());

        // Sorts the results by descending draw-date string, comparing the second item with the
        // first; a missing date on either side makes the two items compare as equal.
        Collections.sort(array, new Comparator() {
            public int compare(Object o1, Object o2) {
                String x1 = ((GamesResultsNY) o2).getDraw_date();
                String x2 = ((GamesResultsNY) o1).getDraw_date();
                if (x2 != null && x1 != null)
                    return x1.compareTo(x2);
                else
                    return 0;
            }
        });


        if (gameDrawing == null)
            return;

        TextView drawDate = (TextView) entry
                .findViewById(R.id.game_name_list);
        BallsLayout ballContainer = (BallsLayout) entry
                .findViewById(R.id.balls_container);
        TextView lastUpdated = (TextView) entry
                .findViewById(R.id.last_updated);

        drawDate.setText(gameDrawing.getGameName());

        drawDate.setVisibility(View.GONE);
        ballContainer.setVisibility(View.VISIBLE);
        ballContainer.removeAllViews();
        ballContainer.ballsList(fragment.getActivityOnScreen(),
                gameDrawing, false, false, null);
        // The play start date is shown in the status line only when it is positive.
        Long lastByInTime = playedData.getStart_date();

        if (lastByInTime > 0) {
            String updateTimeText = TimeUtil.getDateAsString(lastByInTime);
            // Draws still to come are the games played less the results found: 5 games with 2
            // results gives " - 3 more to play", and once the results reach the count the line
            // ends with " - ended".
            if (array.size()>=0 && array.size() < playedData.getNumber_of_games_played()) {
                int toPlay = playedData.getNumber_of_games_played() - array.size();
                updateTimeText += " - " + toPlay + " more to play";
            } else {
                updateTimeText += " - ended";
            }
            lastUpdated.setText( updateTimeText );
        }

        LinearLayout statsContainer = (LinearLayout) entry.
                findViewById(R.id.statistics_of_game_container);
        statsContainer.removeAllViews();

        // One row is added per result, carrying the balls that LotoUtil.getMatchingBalls finds
        // shared between the result and this ticket.
        for (GamesResultsNY game : array) {
            String matchingBalls = LotoUtil.getMatchingBalls(game, gameDrawing);
            View viewEntry = getStatsInView(game.getDrawDateLong(), game.getTime(), matchingBalls);
            statsContainer.addView(viewEntry);
        }
    }

    /**
     * Builds one result row from the matched-balls string. A string starting with "+" means only
     * the bonus matched: the sign is stripped and the bonus message is shown. A "+" anywhere else
     * passes one less than the split item count to the bonus-and-balls message. Otherwise the full
     * item count goes into the plain match message. An empty or null string hides the balls and
     * leaves the status view showing its layout text.
     */
    private View getStatsInView(Long drawDate, String time, String balls) {

        View entry = fragment.getActivityOnScreen().getLayoutInflater().inflate(R.layout.games_played_details_item, null);

        TextView date = (TextView) entry
                .findViewById(R.id.win_balls_date);
        date.setText(TimeUtil.getDateAsString(drawDate) + (time!=null ? " - "+time : ""));

        BallsLayout ballContainer = (BallsLayout) entry
                .findViewById(R.id.win_balls_container);
        TextView status = (TextView) entry.findViewById(R.id.no_balls_match);

        // The string is split before any "+" is stripped, so the counts below come from the
        // original matched-balls string.
        ArrayList<Integer> itemsSplit = UtilityFn.getAllItemsSplitted(balls);

        status.setVisibility(View.VISIBLE);

        ballContainer.removeAllViews();

        if (balls != null &&  balls.length()>0) {
            if (balls.startsWith("+"))
            {
                balls = balls.replace("+", "");
                status.setVisibility(View.VISIBLE);
                status.setText(R.string.ball_bonus_match);
            } else if (balls.contains("+")) {
                status.setText(String.format(getString(R.string.many_balls_bonus_match), itemsSplit.size()-1));
            } else {
                status.setText(String.format(getString(R.string.balls_match), itemsSplit.size()));
            }

            ballContainer.ballsList(fragment.getActivity(), new LottoDrawing(balls), null);
        } else {
            // empty case
            status.setVisibility(View.VISIBLE);
            ballContainer.setVisibility(View.GONE);
        }

        return entry;
    }

}
