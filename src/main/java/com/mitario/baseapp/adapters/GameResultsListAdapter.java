/*
 * Binds lottery draw results to list rows and handles paging and navigation for them. getView
 * decides whether the end-of-list listener should fetch another page, then getOrConfigureView
 * fills the row. Each row's settings are loaded from the database by the result's settings id, and
 * they drive the country suffix, jackpot, sum line, countdown and notification cancelling. Row
 * taps store the result and settings key in the fragment state before switching page, so the next
 * page can read them. In debug builds, extra icons delete rows and build clipboard exports, using
 * a "Clipboard" preference as a buffer shared across rows.
 */
package com.mitario.baseapp.adapters;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.main.hist.HistoryFragment;
import com.mitario.baseapp.util.Constants;
import com.mitario.baseapp.util.NotificationsUtil;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.TimeUtil;
import com.mitario.baseapp.util.UpdateUtil;
import com.mitario.baseapp.util.UtilityFn;

import java.util.List;

public class GameResultsListAdapter extends ArrayAdapter<GamesResultsNY> {
	/**
	 * Same list handed to the superclass; getView reads its size to detect the last row of a page.
	 */
	private List<GamesResultsNY> gameResults;
	private MyFragment fragment;
	private Boolean showGameName;
	private Boolean showFullDate;
	/**
	 * Page opened by configurePage when a row's overlay is tapped.
	 */
	private Enum nextPageName;
	/**
	 * Null means no paging; it also switches the debug clipboard export from a database query to
	 * the preference buffer.
	 */
	private OnEndOfListListener endOfListListener;


	/**
	 * Called from getView with the item at the page boundary so the caller can load results that
	 * follow it.
	 */
	public interface OnEndOfListListener {
		void addResults(GamesResultsNY lastItem);
	}


	public GameResultsListAdapter(MyFragment fragment, List<GamesResultsNY> gameResults, Enum nextPageName, Boolean showGameName, Boolean showFullDate, OnEndOfListListener endOfListListener) {
		super(fragment.getActivityOnScreen(), 0, gameResults);
		this.gameResults = gameResults;
		this.nextPageName = nextPageName;
		this.fragment = fragment;
		this.showGameName = showGameName;
		this.showFullDate = showFullDate;
		this.endOfListListener = endOfListListener;
	}

	/**
	 * Reuses the recycled view when given one and resets every optional part (jackpot, icons, sum)
	 * on each call, so stale values from a previous row do not show; a null result returns the
	 * view untouched.
	 */
	public View getOrConfigureView(final Context context, final GamesResultsNY gamesResultsNY, View view) {
		Long now = System.currentTimeMillis();
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.games_list_item, null);
		}
		if (gamesResultsNY != null) {
			TextView gameName = (TextView) view.findViewById(R.id.game_name_list);
			TextView sumView = (TextView) view.findViewById(R.id.sumTextDetails);
			View gameDescription = view.findViewById(R.id.game_description);
			gameDescription.setVisibility(View.GONE);
			BallsLayout ballsContainer = (BallsLayout) view.findViewById(R.id.ballsContainer);
			TextView lastUpdated = (TextView) view.findViewById(R.id.last_updated);

			// Joins winning numbers and mega ball with "+" only when a mega ball is present, for
			// example "1 2 3" and "7" give "1 2 3+7"; used just in log text.
			final String balls = gamesResultsNY.getWinning_numbers() + (gamesResultsNY.getMega_ball() != null && gamesResultsNY.getMega_ball().length() > 0 ? "+" + gamesResultsNY.getMega_ball() : "");
			final GameSettings gameSetting = DbOpenHelper.getGameSettingsFromDB(gamesResultsNY.getSettingsId());
			String countrySuffix = "";
			if (gameSetting != null && gameSetting.getCountry() != null) {
				countrySuffix = " - " + gameSetting.getCountry();
			}
			String gameNameCountry = gameSetting != null ? gameSetting.getGameNameCountry() : "";

			// Jackpot appears only in lists that show game names and only for games with a
			// jackpot; otherwise it is hidden because the view may be recycled.
			if (showGameName && gameSetting != null && gameSetting.hasJackpot()) {
				TextView jackpot = (TextView) view.findViewById(R.id.jackpot);
				if (jackpot != null) {
					jackpot.setVisibility(View.VISIBLE);
					jackpot.setText(String.format(context.getString(R.string.jackpot_is), gameSetting.getJackPot()));
				}
			} else {
				if (view.findViewById(R.id.jackpot) != null) {
					view.findViewById(R.id.jackpot).setVisibility(View.GONE);
				}
			}
			gameName.setText(gamesResultsNY.getGame_name() + countrySuffix);
			gameName.setVisibility((showGameName != null && showGameName == Boolean.TRUE) ? View.VISIBLE : View.GONE);

			ballsContainer.setVisibility(View.VISIBLE);
			ballsContainer.removeAllViews();

			final ImageView favoritesBalls = (ImageView) view.findViewById(R.id.favorite_balls);
			final ImageView playedBalls = (ImageView) view.findViewById(R.id.played_balls);

			favoritesBalls.setVisibility(View.GONE);

			// A positive play id marks a result the user played; tapping its icon stores it as
			// GAME_SELECTED and opens the played-details page.
			if (gamesResultsNY.getPlayId() != null && gamesResultsNY.getPlayId() > 0) {
				playedBalls.setVisibility(View.VISIBLE);
				playedBalls.setImageResource(R.drawable.ic_bought_active);
				playedBalls.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						UtilityFn.logMsg("click on bought game: " + gamesResultsNY.getGame_name() + " balls:" + balls);
						fragment.putState("GAME_SELECTED", gamesResultsNY);
						fragment.configurePage(HistoryFragment.PageState.GAME_PLAYED_DETAILS, MyFragment.ShiftStyle.SHIFT_LEFT);
					}
				});
			} else {
				playedBalls.setVisibility(View.GONE);
			}
			if (MainApplication.isDebug()) {
				// Debug mode: the played icon shows in lists without game names even for unplayed
				// rows, and long-pressing it deletes the game row by id.
				boolean needsUpdate = gameSetting.needsUpdate();
				playedBalls.setVisibility(Boolean.TRUE.equals(showGameName) ? View.GONE : View.VISIBLE);
				playedBalls.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						try {
							DbOpenHelper.delGameWrong(gamesResultsNY.getGame_id());
							Toast.makeText(context, "Game deleted ID:" + gamesResultsNY.getGame_id(), Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							e.printStackTrace();
						}
						return true;
					}
				});

				// The favourite icon shows whether the game needs an update; tapping marks it as
				// needing one and appends this result's text to the "Clipboard" preference buffer.
				favoritesBalls.setImageResource(needsUpdate ? R.drawable.ic_receive_res : R.drawable.ic_favorite_not_selected);
				favoritesBalls.setVisibility(View.VISIBLE);
				favoritesBalls.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						UpdateUtil.itNeedsUpdate(gameSetting, true);
						PrefUtils.saveToPrefs("Clipboard", PrefUtils.loadFromPrefs("Clipboard", "") + gamesResultsNY.toString() + ",\r\n");
					}
				});
				favoritesBalls.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						List<GamesResultsNY> results = null;
						String clipBoardState = "";
						// Without a paging listener, exports every stored result for this game
						// since the time saved under its extra data plus "latest"; with one,
						// exports the accumulated buffer, or just this row when the buffer is
						// empty.
						if (endOfListListener == null) {
							long filterDateTime = PrefUtils.loadFromPrefsLong(gameSetting.getExtraData() + "latest", 0L);
							results = DbOpenHelper.getGamesResultsFromDB(gameSetting.getGameId(), filterDateTime, true, 0);

							for (GamesResultsNY result : results) {
								clipBoardState += result.toString() + ",\n";
							}
						} else {
							String clipboardHistory = PrefUtils.loadFromPrefs("Clipboard", "");
							if (TextUtils.isEmpty(clipboardHistory)) {
								clipboardHistory = gamesResultsNY.toString() + ",";
							}
							clipBoardState = clipboardHistory;
						}

						ClipboardManager clipboard = (ClipboardManager) MainApplication.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData clip = ClipData.newPlainText(gameSetting.getExtraData(), "\n" + clipBoardState);
						clipboard.setPrimaryClip(clip);
						Toast.makeText(MainApplication.getAppContext(), clipBoardState, Toast.LENGTH_SHORT).show();

						// Clears the buffer after copying so the next round of taps starts a fresh
						// export.
						PrefUtils.saveToPrefs("Clipboard", "");
						return true;
					}
				});
			}
			ballsContainer.ballsList(fragment.getActivityOnScreen(), gamesResultsNY, false, false, null);
			if (gameSetting != null && gameSetting.hasSumShow()) {
				sumView.setText(
						context.getString(R.string.sum_balls) + " : " + gamesResultsNY.getSum()
				);
				sumView.setVisibility(View.VISIBLE);
			} else {
				sumView.setText("");
				sumView.setVisibility(View.GONE);
			}

			Long drawDateTime = UtilityFn.getStringAsLong(gamesResultsNY.getDraw_date());
			// Date text is set only for a positive draw time; the countdown to the next update is
			// 0 when settings are missing.
			if (drawDateTime > 0) {
				long minutesToGo = gameSetting == null ? 0 : (gameSetting.getNextUpdateLong() - System.currentTimeMillis()) / (60 * 1000L);
				String updateDate;
				if (showFullDate != null && showFullDate) {
					updateDate = TimeUtil.getDateTimeAsString(drawDateTime);
				} else {
					updateDate = TimeUtil.getDateAsString(drawDateTime);
				}
				String extraDate = TimeUtil.getDateTimeAsString(UtilityFn.getStringAsLong(gamesResultsNY.getExtra_data()));
				// Under 150 minutes either way the count stays in minutes, otherwise whole hours
				// by integer division: 90 gives "90m", 200 gives "3h", -200 gives "-3h"; shown
				// only in debug builds.
				String inMinutes = Math.abs(minutesToGo) < 150 ? (minutesToGo + "m") : (minutesToGo / 60 + "h");
				String datePrefix = gameNameCountry + updateDate;
				inMinutes = MainApplication.isDebug() ? "-in:" + inMinutes : "";
				lastUpdated.setText(
						updateDate + inMinutes + ((gamesResultsNY.getTime() != null && gamesResultsNY.getTime().length() >= 1) ? " - " + gamesResultsNY.getTime() : "") +
								(MainApplication.isDebug() ? "-" + extraDate : ""));
			}

			view.findViewById(R.id.clickable_overlay).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					UtilityFn.logMsg(gamesResultsNY.toString());
					// Stores the result and the settings' extra data before switching page, so the
					// next page can read them; the key is null when settings are missing.
					fragment.putState("GAME_SELECTED", gamesResultsNY);
					fragment.putState("GAME_SETTINGS_ID", gameSetting != null ? gameSetting.getExtraData() : null);
					fragment.configurePage(nextPageName, MyFragment.ShiftStyle.SHIFT_LEFT);
				}
			});

			// Cancels any notification for this game each time the row is bound; errors are
			// printed and do not stop the row from rendering.
			try {
				NotificationsUtil.cancelNotification(gameSetting);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return view;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// ask for more results when the end of a page is reached
		int itemIndex = (position + 1) % Constants.LIST_SIZE;
		if (this.gameResults == null || (itemIndex == 0 && ((position + 1 + 1) > this.gameResults.size())))
			if (this.endOfListListener != null) {
				this.endOfListListener.addResults(getItem(position));
			}

		return getOrConfigureView(getContext(), getItem(position), view);

	}
}
