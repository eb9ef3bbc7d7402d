/*
 * Spinner adapter showing each game setting either as one "name - country" line or as separate
 * name, country and description fields. getView and getDropDownView both call the static
 * getOrConfigureList, so the closed spinner and its drop-down look alike. The mode comes from a
 * static flag that each constructor call overwrites, so every instance follows the latest one
 * built.
 */
package com.mitario.baseapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.util.LotoUtil;

import java.util.List;

/*
Basic spinner adapter
 */
public class GameSpinnerListAdapter extends ArrayAdapter<GameSettings> {
	private List<GameSettings> games;
	/**
	 * Static, so shared by all instances and read by the static binding method; creating another
	 * adapter changes how existing ones draw.
	 */
	private static boolean isDetailsVisible;

	public GameSpinnerListAdapter(Context context, List<GameSettings> games, boolean detailsVisible) {
		super(context, 0, games);
		this.games = games;
		isDetailsVisible = detailsVisible;
	}

	/**
	 * Static so other code can bind a games_spinner_item view without an adapter; it still depends
	 * on the static flag having been set.
	 */
	public static View getOrConfigureList(Context context, GameSettings gameSettings, View view) {

		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.games_spinner_item, null);
		}
		if (gameSettings != null) {
			TextView gameNameSingle = (TextView) view.findViewById(R.id.game_name_single);
			TextView gameCountry = (TextView) view.findViewById(R.id.game_country);
			TextView gameName = (TextView) view.findViewById(R.id.game_name_list);
			TextView gameDescription = (TextView) view.findViewById(R.id.game_description);


			// Detail mode hides the single-line name and fills the separate fields; both branches
			// set every visibility because views are recycled.
			if (isDetailsVisible) {
				gameName.setText(gameSettings.getGameName());
				gameDescription.setVisibility(View.VISIBLE);
				gameName.setVisibility(View.VISIBLE);
				gameCountry.setVisibility(View.VISIBLE);
				gameNameSingle.setVisibility(View.GONE);

				gameDescription.setText(LotoUtil.getGameDescription(context, gameSettings));
				gameCountry.setText(gameSettings.getCountry());
			} else {
				// The " - country" suffix is added only for a non-empty country, so a missing
				// country leaves just the name.
				String countrySuffix = gameSettings.getCountry() != null && gameSettings.getCountry().length() > 0 ? " - " + gameSettings.getCountry() : "";
				gameNameSingle.setText(gameSettings.getGameName() + countrySuffix);
				gameDescription.setVisibility(View.GONE);
				gameName.setVisibility(View.GONE);
				gameCountry.setVisibility(View.GONE);
				gameNameSingle.setVisibility(View.VISIBLE);
			}
		}
		return view;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		return getOrConfigureList(getContext(), getItem(position), view);
	}

	@Override
	public View getDropDownView(int position, View view, ViewGroup parent) {
		return getOrConfigureList(getContext(), getItem(position), view);
	}
}
