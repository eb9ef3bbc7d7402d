/*
 * Shows one stored draw result, taken from fragment state, as a ball layout followed by statistics
 * rows. Each row compares this draw with aggregates over earlier draws of the same game settings.
 * The title method loads the selected draw and its settings id into fields, which the debug-only
 * menu then uses to resend a notification or delete the draw. The statistics header can change how
 * many draws the aggregates cover, which rebuilds the rows. Tapping a row stores column and id
 * values in state and opens the statistics page.
 */
package com.mitario.baseapp.main.results;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitario.baseapp.R;
import com.mitario.baseapp.adapters.BallsLayout;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.api.MinMaxAvg;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.util.BallsDrawUtil;
import com.mitario.baseapp.util.NotificationsUtil;
import com.mitario.baseapp.util.TimeUtil;
import com.mitario.baseapp.util.Utilities;
import com.mitario.baseapp.util.UtilityFn;

import java.util.ArrayList;

public class GamesDetailsView extends CustomWindow {

	private GamesResultsNY gameToDisplay;
	private String gameSettingsID;
	
	private Enum backState,  statsState, mainRes;
	
	public GamesDetailsView(CustomFragment fragment, Enum backState,
			Enum statsState, Enum mainRes) {
		super(fragment, R.layout.games_details_with_stats, R.drawable.ic_back);
		this.backState = backState;
		this.mainRes = mainRes;
		this.statsState = statsState;
	}

	@Override
	public String getActionBarTitle() {
		// Both fields are set only here. The menu handlers read them, so they depend on this
		// method having run first.
		gameToDisplay = (GamesResultsNY) fragment.getStateAsSerializable("GAME_SELECTED");
		gameSettingsID = (String) fragment.getStateAsSerializable("GAME_SETTINGS_ID");
		
		if (gameToDisplay != null && gameToDisplay.getGame_name() != null
				&& gameToDisplay.getGame_name().length() > 0) {
			// The draw date is stored as a string and converted to a long for TimeUtil formatting.
			Long time = UtilityFn.getStringAsLong(gameToDisplay.getDraw_date());

			// Example: name "Lotto" with time "20:00" gives "Lotto - 20:00 - <date>". A null or
			// empty time drops the middle part, giving "Lotto - <date>".
			return gameToDisplay.getGame_name()
					+ ((gameToDisplay.getTime() !=null && gameToDisplay.getTime().length()>=1) ? (" - " + gameToDisplay.getTime()) : "")
					+ " - " + TimeUtil.getDateAsString(time);
		} else
			return getString(R.string.game_rez_info);
	}

	@Override
	public boolean currentPageGoBack() {
		fragment.configurePage(backState, MyFragment.ShiftStyle.SHIFT_RIGHT);
		return true;
	}
	
	@Override
	public void configureForPageState(ViewGroup mainLayout,
			LayoutInflater inflater, Resources resources) {
		// Reads the selection from state again rather than using the field.
		setGameResultDetails(mainLayout, (GamesResultsNY) fragment.getStateAsSerializable("GAME_SELECTED"));
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The save/delete menu exists only when MainApplication reports debug mode.
		if (MainApplication.isDebug()) {
			inflater.inflate(R.menu.menu_save_del, menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.save_menu_id) {
			// The save item falls through to super after sending, because only the delete branch
			// returns early.
			NotificationsUtil.sendNotifGameResultIfWasNotSent(gameSettingsID, gameToDisplay);
		}else if(item.getItemId() == R.id.del_id){
			// The delete notification is sent before the row is removed, while the in-memory draw
			// still describes it.
			NotificationsUtil.sendNotificationDeleteDraw(gameSettingsID, gameToDisplay);
			DbOpenHelper.delGameWrong(gameToDisplay.getGame_id());
			
			// Asks for results still stored under the same settings id. An empty list means none
			// remain.
			ArrayList<GamesResultsNY> rezult = DbOpenHelper.getGamesResultsFromDB(
					gameToDisplay.getSettingsId(), 1);
			
			if(rezult.size() < 1){
				Toast.makeText(fragment.getActivityOnScreen(), "No more games to del. Go to main results.", Toast.LENGTH_SHORT).show();
				fragment.putState("GAME_SELECTED", null);
				// When no main-results state was supplied, backState is used instead, with a left
				// shift rather than the usual right.
				fragment.configurePage( (mainRes ==null) ? backState :  mainRes, MyFragment.ShiftStyle.SHIFT_LEFT);
			}else{
				currentPageGoBack();
			}
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public void setGameResultDetails(View rowView, GamesResultsNY gameR) {
		// A null draw leaves the layout unpopulated.
		if (gameR == null) {
			return;
		}
		TextView gameName = (TextView) rowView.findViewById(R.id.game_name_list);
		BallsLayout ballsContainer = (BallsLayout) rowView.findViewById(R.id.balls_container);
		TextView last_updated = (TextView) rowView.findViewById(R.id.last_updated);

		// Only the balls stay visible: the name and last-updated views are hidden.
		last_updated.setVisibility(View.GONE);
		gameName.setText(gameR.getGame_name());
		gameName.setVisibility(View.GONE);
		ballsContainer.setVisibility(View.VISIBLE);
		// The balls container is cleared first so that repeated calls do not stack balls.
		ballsContainer.removeAllViews();
		ballsContainer.ballsList(fragment.getActivityOnScreen(), gameR, false,
				false, null);

		LinearLayout statisticsContainer = (LinearLayout) rowView
				.findViewById(R.id.statistics_of_game_container);
		// quotes in the game name are doubled so the LIKE literal stays intact
		Integer gameLimit = DbOpenHelper.getCountRow(
				"officialResults",
				" WHERE (game_name like '%"
						+ String.valueOf(gameR.getGame_name()).replace("'", "''") + "%')");
		// The count of rows whose game_name contains this name (LIKE with % on both sides) serves
		// as both the initial limit and the maximum. A name such as "Lotto" would also count rows
		// named "Super Lotto".
		updateView(statisticsContainer, gameR, gameLimit, gameLimit);
	}


	/**
	 * Rebuilds the whole statistics block for a given draw limit. The header callback calls this
	 * method again with a new count while maxLimit stays fixed, so the header always knows the
	 * full range.
	 */
	private void updateView(final LinearLayout statisticsContainer,
			final GamesResultsNY gameR, Integer gameLimit,
			final Integer maxLimit) {
		UtilityFn.logMsg("view updated");
		// Needed because this method is re-entered from the header callback. Without it, every
		// limit change would append another set of rows.
		statisticsContainer.removeAllViews();
		// Inflated with attachToRoot false, so the parent supplies layout params and the view is
		// added explicitly below.
		TextView headerStats = (TextView) fragment.getActivityOnScreen()
				.getLayoutInflater().inflate(R.layout.header_stats, statisticsContainer, false);

		Utilities.handleSpanClickable(headerStats, gameLimit, maxLimit,
				new BallsDrawUtil.EditDraw() {
					
					@Override
					public void updateDraw(int drawCnt, String colName) {
						// The chosen draw count replaces gameLimit. The column name passed to the
						// callback is not used here.
						updateView(statisticsContainer, gameR, drawCnt, maxLimit);
					}
				});

		statisticsContainer.addView(headerStats);

		// A mega ball counts as present only when its string is non-null and non-empty.
		Boolean hasMegaBall = (gameR.getMega_ball() != null && gameR
				.getMega_ball().length() > 0);

		ArrayList<Integer> megaWin = UtilityFn.getAllItemsSplitted(gameR
				.getMega_ball());
		ArrayList<Integer> allWin = UtilityFn.getAllItemsSplitted(gameR
				.getWinning_numbers());

		// Each aggregate runs over one stored column for this settings id and is restricted by
		// gameLimit, so changing the header limit changes all five rows.
		MinMaxAvg sumOfAllBalls = DbOpenHelper.getGamesStats("sum_of_balls",null, gameR.getSettingsId(), gameLimit);
		MinMaxAvg oddBalls = DbOpenHelper.getGamesStats("odd_balls_count",null, gameR.getSettingsId(), gameLimit);
		MinMaxAvg evenBalls = DbOpenHelper.getGamesStats("even_balls_count", null, gameR.getSettingsId(), gameLimit);
		MinMaxAvg minBall = DbOpenHelper.getGamesStats("min_ball", null,gameR.getSettingsId(), gameLimit);
		MinMaxAvg maxBall = DbOpenHelper.getGamesStats("max_ball", null,gameR.getSettingsId(), gameLimit);

		// Each row shows this draw's value from the main numbers. When a mega ball exists, a
		// second value in parentheses includes it. The row's min, average and max come from the
		// matching aggregate.
		statisticsContainer.addView(getStatsInView(
				getString(R.string.balls_avg)
						+ ": "
						+ UtilityFn.getAvgOfBallsStr(allWin, null)
						+ (hasMegaBall ? " ("
								+ UtilityFn.getAvgOfBallsStr(allWin, megaWin)
								+ ")" : ""), sumOfAllBalls, "sum_of_balls", gameR.getSettingsId()));
		statisticsContainer.addView(getStatsInView(
				getString(R.string.min_ball)
						+ ": "
						+ UtilityFn.getMinBalls(allWin)
						+ (hasMegaBall ? " ("
								+ UtilityFn.getMinBalls(allWin,
										UtilityFn.getMinBalls(megaWin)) + ")"
								: ""), minBall, "min_ball", gameR.getSettingsId()));
		statisticsContainer.addView(getStatsInView(
				getString(R.string.max_ball)
						+ ": "
						+ UtilityFn.getMaxBalls(allWin)
						+ (hasMegaBall ? " ("
								+ UtilityFn.getMaxBalls(allWin,
										UtilityFn.getMaxBalls(megaWin)) + ")"
								: ""), maxBall, "max_ball", gameR.getSettingsId()));
		statisticsContainer.addView(getStatsInView(
				getString(R.string.odd_balls)
						+ ": "
						+ UtilityFn.getOddBalls(allWin)
						+ (hasMegaBall ? " ("
								+ UtilityFn.getOddBalls(allWin,
										UtilityFn.getOddBalls(megaWin)) + ")"
								: ""), oddBalls, "odd_balls_count", gameR.getSettingsId()));
		statisticsContainer.addView(getStatsInView(
				getString(R.string.even_balls)
						+ ": "
						+ UtilityFn.getEvenBalls(allWin)
						+ (hasMegaBall ? " ("
								+ UtilityFn.getEvenBalls(allWin,
										UtilityFn.getEvenBalls(megaWin)) + ")"
								: ""), evenBalls, "even_balls_count", gameR.getSettingsId()));
	}
	
	/**
	 * gameId receives the settings id from updateView, not a game id. It is forwarded unchanged to
	 * the statistics page.
	 */
	private View getStatsInView(String header, MinMaxAvg stats, final String columnName, final Integer gameId){
		View view = fragment.getActivityOnScreen().getLayoutInflater().inflate(R.layout.games_details_stats_item, null);
		
		TextView title = (TextView) view.findViewById(R.id.header);
		title.setText(header);
		TextView minVal = (TextView) view.findViewById(R.id.min_val);
		minVal.setText(String.valueOf( stats.getMin()));
		TextView avgVal = (TextView) view.findViewById(R.id.avrg_val);
		// Two decimals in the default locale. For example, 12.345 prints as "12.35", with the
		// device's decimal separator.
		String avg = String.format("%.2f", stats.getAvg());
		avgVal.setText(avg);
		TextView maxVal = (TextView) view.findViewById(R.id.max_val);
		maxVal.setText(String.valueOf(stats.getMax()));
		
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// These entries are written before configurePage so the statistics page can read
				// them when it builds. A limit of -1 is passed in place of the header's current
				// limit.
				fragment.putState("COLUMN_NAME_KEY", columnName);
				fragment.putState("TABLE_NAME_KEY", true);
				fragment.putState("GAME_ID_KEY", gameId);
				fragment.putState("GAME_LIMIT_KEY", -1);
				fragment.configurePage(statsState, MyFragment.ShiftStyle.SHIFT_LEFT);
			}
		});
		
		return view;
		
	}

}
