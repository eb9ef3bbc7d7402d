/*
 * Holds a country abbreviation and a comma-separated list of games, which getGamesToCheck splits
 * into separate entries.
 */
package com.mitario.baseapp.api.requests;

public class LottoByCountry {

	private String abrev;
	private String games;
	
	public String getAbrev() {
		return abrev;
	}
	public void setAbrev(String abrev) {
		this.abrev = abrev;
	}
	public String getGames() {
		return games;
	}
	public void setGames(String games) {
		this.games = games;
	}
	
	public String[] getGamesToCheck()
	{
		// Splits on bare commas without trimming, so "a, b" yields " b"; a null games string
		// throws.
		return games.split(",");
	}
	
	@Override
	public String toString() {
		return "LottoByCountry{" +
				"abrev='" + abrev + '\'' +
				", games='" + games + '\'' +
				'}';
	}
}
