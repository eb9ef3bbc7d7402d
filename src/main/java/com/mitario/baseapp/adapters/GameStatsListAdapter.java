/*
 * Shows statistics rows for one stats column, each with a value header, a coloured bar for the
 * draw count and the last draw date. The constructor computes min and max once over the whole
 * list, and timesGraphic scales every bar and picks its colour against that shared range. The
 * column name chooses how the header value is shown and tags the logged click events.
 */
package com.mitario.baseapp.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GameStatsItem;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.util.BallsDrawUtil;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.StatsUtil;
import com.mitario.baseapp.util.TimeUtil;
import com.mitario.baseapp.util.UtilityFn;

import java.util.List;

public class GameStatsListAdapter extends ArrayAdapter<GameStatsItem> {
	/**
	 * Range used to scale the bars; set only in the constructor, so later list changes do not
	 * update it.
	 */
	private int max, min;
	/**
	 * Stats column name; it chooses the header style and is appended to logged click event names.
	 */
	private String column;
	private List<GameStatsItem> gameResults;
	private LayoutInflater inflater;
	private DisplayMetrics dm;
	private MyFragment fragment;

	public GameStatsListAdapter(MyFragment fragment, List<GameStatsItem> gameResults, String column) {
		super(fragment.getActivityOnScreen(), 0, gameResults);
		this.gameResults = gameResults;
		this.fragment = fragment;
		this.column = column;
		dm = fragment.getActivityOnScreen().getResources().getDisplayMetrics();
		max = UtilityFn.maxim(this.gameResults);
		min = UtilityFn.minim(this.gameResults);
		inflater = LayoutInflater.from(fragment.getActivity());
	}

	public View getOrConfigureView(Context context, final GameStatsItem gameStatsItem, View view) {

		if (view == null) {
			view = inflater.inflate(R.layout.stats_list_item, null);
		}
		if (gameStatsItem != null) {
			final LinearLayout headerBalls = (LinearLayout) view.findViewById(R.id.header_ball_container);
			final RelativeLayout headerTimesLayout = (RelativeLayout) view.findViewById(R.id.header_times_container);
			final LinearLayout dateLay = (LinearLayout) view.findViewById(R.id.header_date_container);
			TextView statsLimit = (TextView) view.findViewById(R.id.stats_text_limit);

			// Sum stats show a range from the value to value + 1 as text; odd and even counts show
			// the plain number; any other column draws the value as a ball.
			if ("sum_of_balls".equals(column)) {
				statsLimit.setVisibility(View.VISIBLE);
				headerBalls.setVisibility(View.GONE);
				statsLimit.setText(StatsUtil.formatLimitsNoParentheses(gameStatsItem.getValue().intValue(), gameStatsItem.getValue().intValue() + 1));

			} else if ("odd_balls_count".equals(column) || "even_balls_count".equals(column)) {
				statsLimit.setVisibility(View.VISIBLE);
				headerBalls.setVisibility(View.GONE);
				statsLimit.setText(String.valueOf(gameStatsItem.getValue().intValue()));
			} else {
				headerBalls.removeAllViews();
				LinearLayout ballView = BallsDrawUtil.createBallView(context, String.valueOf(gameStatsItem.getValue().intValue()), true);
				ballView.setVisibility(View.VISIBLE);
				statsLimit.setVisibility(View.GONE);
				headerBalls.addView(ballView);
			}
			timesGraphic(headerTimesLayout, gameStatsItem.getNumber_of_draws());

			final TextView dateView = (TextView) dateLay.findViewById(R.id.date_text);
			// A last date of 0 or less shows " - " instead of a date.
			final String date = gameStatsItem.getLast_date() > 0 ? TimeUtil.getDateAsString(gameStatsItem.getLast_date()) : " - ";
			dateView.setText(date);

			// Both click listeners only log analytics events tagged with the column; they do not
			// navigate.
			dateLay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Logs.pushClickedEvents("STATS", "ClickDATE", "date_list_" + column, date);
				}
			});
			headerTimesLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Logs.pushClickedEvents("STATS", "ClickVAL", "stats_list_" + column, "BL:" + gameStatsItem.toString());
				}
			});

		}
		return view;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		return getOrConfigureView(getContext(), getItem(position), view);
	}

	private void timesGraphic(RelativeLayout headerTimesLayout, int times) {
		TextView statsTimes = (TextView) headerTimesLayout.findViewById(R.id.stats_timex_tv);
		LinearLayout statsRectangular = (LinearLayout) headerTimesLayout.findViewById(R.id.stats_rectangular);
		statsRectangular.removeAllViews();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) headerTimesLayout.getResources().getDimension(R.dimen.ball_size_small));

		LinearLayout rectangular = new LinearLayout(headerTimesLayout.getContext());
		// densityDpi / 160 is integer division, so 480 dpi gives 3 * 147 = 441 px, and a 1080 px
		// wide screen leaves a full bar width of 639 px.
		int width = dm.widthPixels - (dm.densityDpi / 160 * 147);
		// With min 10 and max 40, lowThreshold is 20 and highThreshold is 34; counts below 20 are
		// yellow, above 34 red, the rest blue.
		int lowThreshold = (max - min) / 3 + min;
		int highThreshold = (max - min) * 4 / 5 + min;
		int barWidth;
		// Guards against division by zero when all counts are equal, in which case every bar has
		// zero width.
		if (max == min) {
			barWidth = 0;
		} else {
			// Linear scale from min to max: with the numbers above, times 25 gives 639 * 15 / 30 =
			// 319 px.
			barWidth = width * (times - min) / (max - min);
		}
		// A zero-width bar gets 5 px when min is above 0, so a row at the minimum still shows a
		// visible bar.
		rectangular.setMinimumWidth(barWidth == 0 && min > 0 ? 5 : barWidth);
		rectangular.setBackgroundColor(times < lowThreshold ? Color.YELLOW : times > highThreshold ? Color.RED : Color.BLUE);
		statsTimes.setText(" " + times);
		statsRectangular.addView(rectangular, params);
	}


}
