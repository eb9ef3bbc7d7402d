/*
 * Generates lottery tickets and checks them against a game's rules, compares a ticket with a
 * drawing, builds game descriptions, and fetches past results from the data.ny.gov open-data
 * service. Ticket generation builds a pool in which each number appears a weighted number of times
 * (generateListOfBalls, generateBallsList). generateNumbers samples that pool through getNumber,
 * then repairs the draw until the configured rules hold. generateGamesForStats repeats this to
 * make many simulated drawings and passes them to saveAllToDb, which writes them in batches.
 * Result fetching runs from buildRequestMegaMilAfterDate into getGamesNyData, whose background
 * task saves each new result. The user's favored and excluded numbers are read from the "Pref"
 * shared preferences.
 */
package com.mitario.baseapp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.widget.Toast;

import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.api.LottoDrawing;
import com.mitario.baseapp.api.requests.ResponseOrError;
import com.mitario.baseapp.api.requests.ServerAPIClient;
import com.mitario.baseapp.api.requests.SimpleServerRequestTask;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.MainApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class LotoUtil {

	/**
	 * Returns a permutation of indices into values, not the sorted values. Cases 0 and 1 ignore
	 * the contents and give 0..n-1 forward or reversed. Cases 2 and 3 order the indices by value,
	 * high to low or low to high. For example, values {5,1,3} gives {0,2,1} for case 2 and {1,2,0}
	 * for case 3. Any other sorttype returns an all-zero array of the same length.
	 */
	public static int[] sort(int[] values, int sorttype){
		int[] result = new int[values.length];
		switch(sorttype){
		case 0: // ascending
			for(int i=0;i<result.length;i++) {
				result[i] = i;
			}
			break;
		case 1: //descending
			for(int i=0;i<result.length;i++) {
				result[i] = result.length - i - 1;
			}
			break;
		case 2: // dynamic
			Map<Integer, Integer> map = new HashMap<Integer, Integer>();
			for (int i = 0; i < values.length; i++) {
				map.put(i, values[i]);
			}

			// Entries pair each original index (key) with its value, so sorting the entries by
			// value keeps track of where each value came from.
			List<Map.Entry<Integer, Integer>> list = new LinkedList<Map.Entry<Integer, Integer>>(map.entrySet());
			Collections.sort(list, new Comparator() {
				public int compare(Object o1, Object o2) {
					return ((Comparable) ((Map.Entry) (o1)).getValue()).compareTo(((Map.Entry) (o2)).getValue());
				}
			});

			// The list is sorted ascending, so filling result from its last slot backwards puts
			// the index of the largest value first.
			int i = values.length-1;
			for (Iterator<Map.Entry<Integer, Integer>> it = list.iterator(); it.hasNext();) {
				Map.Entry<Integer, Integer> entry = it.next();
				result[i] = entry.getKey();
				i--;
			}

			break;
		case 3:  // static
			Map<Integer, Integer> map2 = new HashMap<Integer, Integer>();
			for (int i2 = 0; i2 < values.length; i2++) {
				map2.put(i2, values[i2]);
			}

			List<Map.Entry<Integer, Integer>> list2 = new LinkedList<Map.Entry<Integer, Integer>>(map2.entrySet());
			Collections.sort(list2, new Comparator() {
				public int compare(Object o1, Object o2) {
					return ((Comparable) ((Map.Entry) (o1)).getValue()).compareTo(((Map.Entry) (o2)).getValue());
				}
			});

			int i2 = 0;
			for (Iterator<Map.Entry<Integer, Integer>> it = list2.iterator(); it.hasNext();) {
				Map.Entry<Integer, Integer> entry = it.next();
				result[i2] = entry.getKey();
				i2++;
			}

			break;
		default:
			break;

		}

		return result;
	}

	/**
	 * Builds the text "<balls> <from> <max> ", adding " + <bonus balls> <from> <bonus max>" only
	 * when both bonus settings parse to positive numbers. The "from" word comes from string
	 * resources. With no bonus, the result ends with a trailing space. A bonus setting that is
	 * non-empty but not numeric makes Integer.parseInt throw NumberFormatException.
	 */
	public static String getGameDescription(Context context, GameSettings gameSettings){
		String description = "";
		String bonusBallsToGet = gameSettings.getBonusBallsToGet();
		String bonusMaxNumber = gameSettings.getBonusMaxNumber();

		Resources resources = context.getResources();
		
		Integer bonusBallsToGetNr = 0;
		if(bonusBallsToGet != null && bonusBallsToGet.length() > 0) {
			bonusBallsToGetNr = Integer.parseInt(bonusBallsToGet);
		}
		
		Integer bonusMaxNumberNr = 0;
		if(bonusMaxNumber != null && bonusMaxNumber.length() > 0) {
			bonusMaxNumberNr = Integer.parseInt(bonusMaxNumber);
		}
		
		if(bonusBallsToGetNr > 0 && bonusMaxNumberNr > 0){
			if(bonusBallsToGet != null && bonusBallsToGet.length() > 0) {
				description += " + " + bonusBallsToGet + " " + resources.getString(R.string.from);
			}

			if(bonusMaxNumber != null && ! bonusMaxNumber.equals("0") ) {
				description += " " + bonusMaxNumber;
			}
		}


		return gameSettings.getBallsToExtract() + " " + resources.getString(R.string.from)  + " " + gameSettings.getMaxBall() + " " + description;
	}
	
	
	public static void buildRequestMegaMilAfterDate(CustomFragment customFragment, String afterDate, GamesResultsNY latestDBgame) {
		
		// The stored date may carry a time suffix and quotes. Both are stripped so the value fits
		// between the single quotes of the $where filter below. An empty date requests the whole
		// dataset without a filter.
		afterDate = afterDate.replace("T00:00:00", "");
		afterDate = afterDate.replace("'", "");
		
		if(afterDate.length() > 0) {
			String url = "5xaw-6ayf.json?$where=draw_date>'" + afterDate + "'";
			getGamesNyData(customFragment, url , "Mega Millions", latestDBgame);
		} else {
			getGamesNyData(customFragment, "5xaw-6ayf.json", "Mega Millions", latestDBgame);
		}

	}
	

	/**
	 * Derives the cutoff date from the newest stored game. When there is none, "1900-01-01" is
	 * used so every drawing in the dataset qualifies.
	 */
	public static void buildRequestMegaMilAfterDate(CustomFragment customFragment, GamesResultsNY latestDBgame) {
		String afterDate = null;
		
		if(latestDBgame != null) {
			afterDate = latestDBgame.getDraw_date();
		} else {
			afterDate = "1900-01-01";
		}

		afterDate = afterDate.replace("T00:00:00", "");
		afterDate = afterDate.replace("'", "");

		String url = "5xaw-6ayf.json";
		if(afterDate.length() > 0) {
			url = "5xaw-6ayf.json?$where=draw_date>'" + afterDate + "'";
		}
				
		getGamesNyData(customFragment, url, "Mega Millions", latestDBgame);
	}

	
	/**
	 * Requests the given resource path from data.ny.gov in a background task and parses the
	 * response as an array of GamesResultsNY. The query-string parameters built here are sent
	 * along with it. Only exceptions raised while creating or starting the task reach the catch
	 * block below.
	 */
	public static void getGamesNyData(CustomFragment customFragment, final String url, final String gameName, final GamesResultsNY latestDBgame) {
		try {
			final String client_id = "YOUR_CLIENT_ID";
			final String client_secret_id = "YOUR_CLIENT_SECRET";
			final String redirectUri = "YOUR_REDIRECT_URI";
			String code = "CODE";
			
			final StringBuilder httpPostParams = new StringBuilder();

			httpPostParams.append("?client_id=" + client_id);
			httpPostParams.append("&client_secret=" + client_secret_id);
			httpPostParams.append("&grant_type=" + "authorization_code");
			httpPostParams.append("&redirect_uri=" + redirectUri);
			httpPostParams.append("&code=" + code);
			
			new SimpleServerRequestTask(customFragment) {
				
	    		@Override
	            protected ResponseOrError<?> doInBackground() {
	    			ServerAPIClient serverAPIClient = new ServerAPIClient();
	    			return serverAPIClient.addRequest_synchronous_custom(0,
	    						"https://data.ny.gov/resource/" + url, 
	    						httpPostParams.toString(), GamesResultsNY[].class, new HashMap<String, String>(), 
	    						"https://data.ny.gov/resource/" + url
	    			);
	            }

				@Override
				protected void processSuccessResponse(final ResponseOrError<?> responseOrError) {
					// The cast relies on the GamesResultsNY[].class passed to the request in
					// doInBackground.
					GamesResultsNY[] gamesResults = (GamesResultsNY[] )responseOrError.getResponse();
					
					UtilityFn.logMsg(gamesResults.toString());
					
					for(GamesResultsNY gamesResult : gamesResults) {
						gamesResult.setGame_name(gameName);
						
						// For this game, winning_numbers is treated as space-separated with the
						// bonus as the sixth token. The last three characters (a separator and a
						// two-character bonus) are cut off. For example, "01 02 03 04 05 06"
						// becomes mega ball "06" and numbers "01 02 03 04 05". Fewer than six
						// tokens would throw ArrayIndexOutOfBoundsException.
						if(gameName.equals("Power Ball")) {
							String megaball[] = gamesResult.getWinning_numbers().split(" ");
							gamesResult.setMega_ball(megaball[5]);
							String gameResult = gamesResult.getWinning_numbers().substring(0, gamesResult.getWinning_numbers().length()-3);
							gamesResult.setWinning_numbers(gameResult);
						}
						
						UtilityFn.logMsg("numbers check: " + gamesResult.getWinning_numbers());
						
						// A result is skipped only when its date, numbers and bonus all equal the
						// newest stored game. Every other result, or all of them when nothing is
						// stored, is saved.
						if(latestDBgame == null ||
								! latestDBgame.getDraw_date().equals(gamesResult.getDraw_date()) ||
								! latestDBgame.getWinning_numbers().equals(gamesResult.getWinning_numbers()) ||
								! latestDBgame.getMega_ball().equals(gamesResult.getMega_ball()) 
								) {
							DbOpenHelper.saveToDbGameFromServer(gamesResult);
						}
					}
					
				};
			}.execute();

		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Uses max as both the upper bound and the retry count, with a lower bound of 0.
	 */
	public static int getNumber(ArrayList<Integer> cardBalls, ArrayList<Integer> usedBalls, int max){
		return getNumber(cardBalls, usedBalls, max, 0, max);
	}


	/**
	 * Same as the first overload but with an explicit lower bound; the retry count is still max.
	 */
	public static int getNumber(ArrayList<Integer> cardBalls, ArrayList<Integer> usedBalls, int min, int max){
		return getNumber(cardBalls, usedBalls, max, min, max);
	}

	/**
	 * Picks a random entry from the weighted pool cardBalls and retries while it is out of [min,
	 * max] or, when iterationsToPassDuplicated is 10 or more, already in usedBalls. After
	 * iterationsToPassDuplicated attempts, the last pick is returned even if it breaks these
	 * rules. With max 9, for instance, duplicates are never checked and only the range is
	 * enforced. At least one pick is always made, and an empty pool makes nextInt throw
	 * IllegalArgumentException.
	 */
	public static int getNumber(ArrayList<Integer> cardBalls, ArrayList<Integer> usedBalls, int iterationsToPassDuplicated, int min, int max){
		int nr = 0;
		int iterationsId = 0;

		Random rand = new Random();
		boolean contains = false;

		do {
			iterationsId++;
			nr = rand.nextInt(cardBalls.size());
			contains = iterationsToPassDuplicated >= 10 ? usedBalls.contains(cardBalls.get(nr)) : false;
		} while(iterationsId < iterationsToPassDuplicated && (contains == true || cardBalls.get(nr) < min || cardBalls.get(nr) > max));

		return cardBalls.get(nr);
	}

	public static String getMatchingBalls(GamesResultsNY resultGames, LottoDrawing userGames) {
		ArrayList<Integer> resultBalls = UtilityFn.getAllItemsSplitted(resultGames.getWinning_numbers());
		ArrayList<Integer> userBalls = UtilityFn.getAllItemsSplitted(userGames.getBalls());
		
		GameSettings gameSettings = DbOpenHelper.getGameSettingsFromDB(userGames.getSettingsId());
		
		Integer maxBalls = 0;
		try {
			maxBalls = Integer.parseInt(gameSettings.getMaxBall());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String returnBalls = "";
		// Matches are listed in the drawing's order, and a number repeated in the user's list
		// appears once per repeat. For example, result "1,5,9" against ticket "5,9,12" gives
		// "5,9".
		for(Integer resultInt : resultBalls) {
			for(Integer userInt : userBalls) {
				if(userInt.equals(resultInt)) {
					String prefixText = returnBalls.length() > 0 ? "," : "";
					returnBalls += prefixText + userInt;
				}
			}
		}

		Integer resultBonusBalls = UtilityFn.getStringAsInt(resultGames.getMega_ball());
		Integer userBonusBalls = UtilityFn.getStringAsInt(userGames.getBonusBall());
		
		UtilityFn.logMsg("resultBonusBalls:" + resultBonusBalls + " userBonusBalls:" + userBonusBalls);
		
		// The bonus is compared as integers but the drawing's raw bonus text is appended. With the
		// example above and a matching bonus 3, the result is "5,9+3", or just "3" if no main
		// number matched.
		if((! TextUtils.isEmpty(resultGames.getMega_ball())) && resultBonusBalls.equals(userBonusBalls)) {
			String prefixText = returnBalls.length() > 0 ? "+" : "";
			returnBalls += prefixText + resultGames.getMega_ball();
		}
		
		UtilityFn.logMsg("returnBalls:" + returnBalls);
		return returnBalls;
	}
	
	
	public static ArrayList<Integer> generateListOfBalls(GameSettings gameSettings, boolean includeBonus) {
		// "Excluse" holds the user's excluded numbers and "Numere" the favored ones, both
		// comma-separated. They are parsed against the main or bonus maximum depending on
		// includeBonus.
		SharedPreferences shPref = MainApplication.getAppContext().getSharedPreferences("Pref", Context.MODE_PRIVATE);
		String excludedNumbers = shPref.getString("Excluse", "");
		String playNumbers = shPref.getString("Numere", "");


		int maxBallSetup = 0;
		if(includeBonus) {
			maxBallSetup = UtilityFn.getStringAsInt(gameSettings.getBonusMaxNumber());
		} else {
			maxBallSetup = UtilityFn.getStringAsInt(gameSettings.getMaxBall());
		}

		ArrayList<String> playBalls = UtilityFn.getArrayWithMaxBall(playNumbers, ",", maxBallSetup);
		ArrayList<String> excBalls = UtilityFn.getArrayWithMaxBall(excludedNumbers, ",", maxBallSetup);

		return generateBallsList(gameSettings, includeBonus, playBalls, excBalls);
	}


	/**
	 * Builds the weighted pool that getNumber samples from, covering every value from the game's
	 * minimum ball up to the main or bonus maximum. The bonus pool also starts at the main minimum
	 * ball.
	 */
	public static ArrayList<Integer> generateBallsList(GameSettings gameSettings, boolean includeBonus, ArrayList<String> playBalls, ArrayList<String> excBalls) {
		int ballsToDraw = 0;
		int maxBallValue = 0;
		ArrayList<Integer> cardBalls = new ArrayList<Integer>();

		if(includeBonus){
			ballsToDraw = UtilityFn.getStringAsInt(gameSettings.getBonusBallsToGet());
			maxBallValue = UtilityFn.getStringAsInt(gameSettings.getBonusMaxNumber());
		} else {
			ballsToDraw = UtilityFn.getStringAsInt(gameSettings.getBallsToExtract());
			maxBallValue = UtilityFn.getStringAsInt(gameSettings.getMaxBall());
		}

		boolean ignoreExcluded = true;
		// Exclusions are honored only while fewer than (max - balls to draw) numbers are excluded;
		// otherwise all of them are ignored. For example, with max 10 and 5 to draw, 4 exclusions
		// are kept but 5 are ignored.
		if(excBalls.size() < (maxBallValue - ballsToDraw)) {
			ignoreExcluded = false;
		}

		for(int i = gameSettings.getMinBallInt();i<=maxBallValue;i++){
			if(ignoreExcluded || ! UtilityFn.searchInt(excBalls, i)) {
				// A normal number appears 10 times and a favored one 50 times, making a favored
				// number five times as likely. An honored excluded number still appears once, even
				// if it is also favored.
				int factor = 10;
				if(UtilityFn.searchInt(playBalls, i)) {
					factor = 50;
				}

				for(int j = 0; j < factor; j++){
					cardBalls.add(i);
				}
			} else {
				cardBalls.add(i);
			}
		}
		return cardBalls;
	}
	
	
	/**
	 * Builds both pools from the stored preferences, then generates a ticket from them.
	 */
	public static LottoDrawing generateNumbers(GameSettings gameSettings) {
		ArrayList<Integer> cardBalls = generateListOfBalls(gameSettings, false);
		ArrayList<Integer> bonusCardBalls = generateListOfBalls(gameSettings, true);

		return generateNumbers(gameSettings, cardBalls, bonusCardBalls);
	}

	
	/**
	 * Draws the main balls from cardBalls, then repairs the draw one rule per pass until a pass
	 * changes nothing or 100 passes have run. The bonus balls are drawn afterwards from
	 * bonusCardBalls, with no repeats. The returned LottoDrawing carries the game name,
	 * comma-joined balls, the bonus text when the game has bonus balls, and the settings id.
	 */
	public static LottoDrawing generateNumbers(GameSettings gameSettings, ArrayList<Integer> cardBalls, ArrayList<Integer> bonusCardBalls) {
		UtilityFn.logMsg(gameSettings.toString());
		LottoDrawing card = new LottoDrawing();
		String draw = "",
				bonusDraw = "";
		card.setGameName(gameSettings.getGameName());
		int min = UtilityFn.getStringAsInt(gameSettings.getMinBall());
		int max = UtilityFn.getStringAsInt(gameSettings.getMaxBall());

		int ballsToExtract = UtilityFn.getStringAsInt(gameSettings.getBallsToExtract());

		int bonusBallsToGet = UtilityFn.getStringAsInt(gameSettings.getBonusBallsToGet());
		int bonusMinNumber = UtilityFn.getStringAsInt(gameSettings.getBonusMinNumber());
		int bonusMaxNumber = UtilityFn.getStringAsInt(gameSettings.getBonusMaxNumber());

		SharedPreferences shPref = MainApplication.getAppContext().getSharedPreferences("Pref", Context.MODE_PRIVATE);
		String excludedBalls = shPref.getString("Excluse", "");
		ArrayList<Integer> excludedBallsArr = UtilityFn.getArrayOfBalls(excludedBalls, ",", max);

		Random rand = new Random();

		boolean generateBonusBalls = false;
		if(bonusMaxNumber > 0 && bonusBallsToGet > 0){
			generateBonusBalls = true;
		}

		int iterationsId = 0;

		ArrayList<Integer> generatedBalls = new ArrayList<Integer>();

		// Each ball is drawn with max retries. Duplicates are avoided only when max is at least
		// 10, so games with fewer than 10 numbers can repeat a ball.
		for(int i = 0; i< ballsToExtract; i++){
			generatedBalls.add(getNumber(cardBalls, generatedBalls, min, max));
		}

		int avgBalls = 0, sumOfAllBallsMin = 0, sumOfAllBallsMax = 0,
				maxBall = 0, minBall = 0;
		int numberOfOddBalls = 0, numberOfEvenBalls = 0;
		
		
		int sumOfAllBalls = UtilityFn.sumOfFirstN(ballsToExtract);
		
		// For games with fewer than 10 numbers, the default minimum average stays 0 and the
		// default maximum average is max itself. Settings values override both defaults.
		if(max > 9) {
			avgBalls = sumOfAllBalls / ballsToExtract;
		}
		
		sumOfAllBallsMin = UtilityFn.getStringAsInt(gameSettings.getMinAvg(), avgBalls);

		if(max > 9)
			sumOfAllBallsMax = UtilityFn.sumOfNumbersBeforeValue(String.valueOf(ballsToExtract), max) / ballsToExtract;
		else 
			sumOfAllBallsMax = max;

		sumOfAllBallsMax = UtilityFn.getStringAsInt(gameSettings.getMaxAvg(), sumOfAllBallsMax);

		float sumOfAllCardBalls = 0;

		boolean ballsModif = false;
		
		// The defaults leave both ball-limit rules inactive when unset. A largest ball is never
		// below 1 (or 0), and a smallest ball is never above max.
		int ballsLimitNumberMax = UtilityFn.getStringAsInt(gameSettings.getMaxBallVal(), max < 10 ? 0 : 1);
		int ballsLimitNumberMin = UtilityFn.getStringAsInt(gameSettings.getMinBallVal(), max);

		int minOddBalls = UtilityFn.getStringAsInt(gameSettings.getOddsNumbersMin(), 0);
		int minEvenBalls = UtilityFn.getStringAsInt(gameSettings.getEvenNumbersMin(), 0);

		int maxOddBalls = UtilityFn.getStringAsInt(gameSettings.getOddsNumbers(), max);
		int maxEvenBalls = UtilityFn.getStringAsInt(gameSettings.getEvenNumbers(), max);

		// Only one parity rule is ever checked: odd, when it is enabled and the even rule is not,
		// or its allowed range is wider than the even one; otherwise even.
		boolean checkOddBalls = gameSettings.useOdds() && (!gameSettings.useEven() || (maxOddBalls - minOddBalls) > (maxEvenBalls - minEvenBalls));
		boolean checkEvenBalls = ! checkOddBalls && gameSettings.useEven();
		// Each pass applies at most one correction, in this priority: smallest ball too high,
		// largest ball too low, average out of range, then parity (only during the first 89
		// passes). The exclusion check below runs on every pass in addition to that.
		do {
			sumOfAllCardBalls = UtilityFn.getAvgOfBalls(generatedBalls);
			minBall = UtilityFn.getMinBalls(generatedBalls);
			maxBall = UtilityFn.getMaxBalls(generatedBalls);
			numberOfOddBalls = UtilityFn.getOddBalls(generatedBalls);
			numberOfEvenBalls = UtilityFn.getEvenBalls(generatedBalls);
			
			ballsModif = false;

			iterationsId++;
			// Replaces the smallest ball with one drawn from [min, ballsLimitNumberMin], so at
			// least one ball ends up at or below the limit.
			if(gameSettings.useMinBall() && minBall > ballsLimitNumberMin) {
				UtilityFn.logMsg("min ball before:" + minBall + " minBallLimit:" + ballsLimitNumberMin);

				generatedBalls.remove(generatedBalls.indexOf(minBall));
				generatedBalls.add(getNumber(cardBalls, generatedBalls, max, min, ballsLimitNumberMin));
				ballsModif = true;

				UtilityFn.logMsg("min ball after:" + UtilityFn.getMinBalls(generatedBalls));
			} else if(gameSettings.useMaxBall() && maxBall < ballsLimitNumberMax) {
				UtilityFn.logMsg("max ball before:" + maxBall + " maxBallLimit:" + ballsLimitNumberMax);

				generatedBalls.remove(generatedBalls.indexOf(maxBall));
				generatedBalls.add(getNumber(cardBalls, generatedBalls, max, ballsLimitNumberMax, max));
				ballsModif = true;

				UtilityFn.logMsg("max ball after:" + UtilityFn.getMaxBalls(generatedBalls));
			} else if(gameSettings.useSum() && (sumOfAllCardBalls < sumOfAllBallsMin || sumOfAllCardBalls > sumOfAllBallsMax)) {
				UtilityFn.logMsg("avg before:" + sumOfAllCardBalls + " minSumOfBallsLimit:" + sumOfAllBallsMin + " maxSumOfBallsLimit:" + sumOfAllBallsMax);

				// An average that is too low drops the smallest ball and one that is too high
				// drops the largest, then a ball is redrawn from the full range. Because the new
				// ball is random, the average can stay out of range and be retried on the next
				// pass.
				if(sumOfAllCardBalls < sumOfAllBallsMin)
					generatedBalls.remove(generatedBalls.indexOf(minBall));
				else
					generatedBalls.remove(generatedBalls.indexOf(maxBall));

				generatedBalls.add(getNumber(cardBalls, generatedBalls, min, max));
				ballsModif = true;
				UtilityFn.logMsg("sum of balls after:" + UtilityFn.getSumOfBalls(generatedBalls));
			} else if(iterationsId < 90 && checkOddBalls && (numberOfOddBalls < minOddBalls || numberOfOddBalls > maxOddBalls)) {
				UtilityFn.logMsg("number of odd balls ball before:" + numberOfOddBalls);

				int ballToRemove = -1;
				for(Integer gnBall : generatedBalls) {
					// Too many odd balls drop an odd one, too few drop an even one.
					if((gnBall % 2) > 0 == (numberOfOddBalls > maxOddBalls)) {
						// When no such ball is found it stays -1 and the ball at position 0 is
						// removed.
						ballToRemove = gnBall;
						break;
					}
				}

				generatedBalls.remove(ballToRemove > 0 ? generatedBalls.indexOf(ballToRemove) : 0);
				generatedBalls.add(getNumber(cardBalls, generatedBalls, min, max));
				ballsModif = true;

				UtilityFn.logMsg("number of odd balls after:" + UtilityFn.getOddBalls(generatedBalls));
			} else if(iterationsId < 90 && checkEvenBalls && (numberOfEvenBalls < minEvenBalls || numberOfEvenBalls > maxEvenBalls)) {
				UtilityFn.logMsg("number of even balls before:" + numberOfEvenBalls);

				int ballToRemove = -1;
				for(Integer gnBall : generatedBalls) {
					if((gnBall % 2) < 1 == (numberOfEvenBalls > maxEvenBalls)) {
						ballToRemove = gnBall;
						break;
					}
				}

				generatedBalls.remove(ballToRemove > 0 ? generatedBalls.indexOf(ballToRemove) : 0);
				generatedBalls.add(getNumber(cardBalls, generatedBalls, min, max));
				ballsModif = true;

				UtilityFn.logMsg("number of even balls after:" + UtilityFn.getEvenBalls(generatedBalls));
			}

			if(excludedBallsArr.size() > 0){
				// A non-negative result is treated as the drawn ball value to remove and redraw. A
				// negative result leaves the draw unchanged.
				Integer excludedBall = UtilityFn.getMatchArrayContainsBalls(generatedBalls, excludedBallsArr);
				
				UtilityFn.logMsg("excluded mach id:" + excludedBall);

				if(excludedBall >= 0){
					UtilityFn.logMsg("excluded ball before:" + excludedBall);
					generatedBalls.remove(generatedBalls.indexOf(excludedBall));

					generatedBalls.add(getNumber(cardBalls, generatedBalls, min, max));
					ballsModif = true;

					UtilityFn.logMsg("excluded ball after:" + UtilityFn.getMatchArrayContainsBalls(excludedBallsArr, generatedBalls));
				}
			}
			UtilityFn.logMsg("iterationId ball:" + iterationsId + "\ndraw: " + getBallsAsString(ballsToExtract, generatedBalls));
		} while(ballsModif == true && iterationsId < 100);


		try {
			// Reaching 100 passes means the rules may still be violated, so the user is warned
			// with a short toast. Failures showing it are logged to the server instead of being
			// thrown.
			if(iterationsId > 99 && MainApplication.getAppContext() != null) {
				Toast.makeText(MainApplication.getAppContext(), MainApplication.getAppContext().getResources().getString(R.string.generate_warning), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e){
			Logs.logServer(e.getMessage());
		}

		draw = getBallsAsString(ballsToExtract, generatedBalls);

		card.setBalls(draw);

		if(generateBonusBalls){
			bonusDraw="";
			
			ArrayList<Integer> generatedBonusBalls = new ArrayList<Integer>();
			
			int nr = 0,
					itemBonusIterationId = 0;

			// A new bonus ball is added as the most recently drawn pool entry, which can repeat
			// one already chosen. The duplicate loop below then redraws it.
			nr = rand.nextInt(bonusCardBalls.size());
			for(int i = 0; i< bonusBallsToGet; i++){
				Integer fromListOfBalls = bonusCardBalls.get(nr);
				generatedBonusBalls.add(fromListOfBalls);
				
				// The pool must hold at least bonusBallsToGet distinct values: this inner loop
				// redraws until no bonus ball repeats and has no iteration cap of its own.
				do {
					// This counter is not reset between bonus balls, so the 200 cap is shared by
					// all of them. Once it is reached, later bonus balls get at most one pass
					// each.
					itemBonusIterationId++;
					
					boolean excludedBallsArrFound = false;
					if(excludedBallsArr.size() > 0){
						Integer excludedBall = UtilityFn.getMatchArrayContainsBalls(generatedBonusBalls, excludedBallsArr);

						UtilityFn.logMsg("excluded ball false. iterationId bonus:" + itemBonusIterationId);
						
						if(excludedBall >= 0){
							UtilityFn.logMsg("excluded ball before:" + excludedBall);
							generatedBonusBalls.remove(generatedBonusBalls.indexOf(excludedBall));
							
							excludedBallsArrFound = true;

							nr = rand.nextInt(bonusCardBalls.size());
							fromListOfBalls = bonusCardBalls.get(nr);
							generatedBonusBalls.add(fromListOfBalls);
							
							UtilityFn.logMsg("excluded ball after:" + UtilityFn.getMatchArrayContainsBalls(generatedBonusBalls, excludedBallsArr));
						} 
						
					}
					while(UtilityFn.hasDuplicateBalls(generatedBonusBalls)) {
						excludedBallsArrFound = true;
						
						UtilityFn.logMsg("contains ball before:" + fromListOfBalls);
						generatedBonusBalls.remove(generatedBonusBalls.indexOf(fromListOfBalls));

						nr = rand.nextInt(bonusCardBalls.size());
						fromListOfBalls = bonusCardBalls.get(nr);
						generatedBonusBalls.add(fromListOfBalls);

						UtilityFn.logMsg("contains ball after:" + UtilityFn.getMatchArrayContainsBalls(generatedBonusBalls, excludedBallsArr));
					}

					// Another pass is needed only when an exclusion or duplicate caused a redraw,
					// since the new pick could itself be excluded.
					if(excludedBallsArrFound == false || itemBonusIterationId >= 200) {
						break;
					}

				} while(true);
			}
			
			bonusDraw = UtilityFn.joinArr(generatedBonusBalls, ",", 0);
			card.setBonusBall(bonusDraw);
			
		}
		UtilityFn.logMsg("draw: " + draw + " Bonus:" + bonusDraw);

		card.setSettingsId(gameSettings.getGameId());

		return card;
	}

	private static String getBallsAsString(int ballsToExtract, ArrayList<Integer> generatedBalls) {
		String draw = "";
		
		// Joins only the first ballsToExtract balls; a shorter list throws.
		for(int i = 0; i<ballsToExtract; i++){
			// Keeps the list's order rather than sorting, so [7,3,12] becomes "7,3,12".
			draw += String.valueOf(generatedBalls.get(i)) + ((ballsToExtract - 1) > i ? "," : "");
		}
		return draw;
	}
	
	
	/**
	 * Generates simulated drawings for the given game and saves them to the database.
	 */
	public static void generateGamesForStats(GameSettings gameSettings, int nrOfGames) {
		// Counts the drawings up to nrOfGames, but at least one is made because of the do-while.
		int loopNrOfGames = 0;
		// The favored and excluded lists are empty, so every number appears 10 times and is
		// equally likely. generateNumbers still applies the stored exclusions through its own
		// check.
		ArrayList<Integer> playBalls = generateBallsList(gameSettings, false,  new ArrayList<String>(), new ArrayList<String>());
		ArrayList<String> playBallsEmptyList = new ArrayList<String>();
		ArrayList<Integer> playBonusBalls = generateBallsList(gameSettings, true, playBallsEmptyList, playBallsEmptyList);

		Map<String, LottoDrawing> savSimulations = new HashMap<String, LottoDrawing>();

		int ballsToExtract = UtilityFn.getStringAsInt(gameSettings.getBallsToExtract());
		do {
			boolean ignoreExisting = false;
			// With fewer than 4 main balls, duplicate drawings are accepted. They overwrite the
			// same map key, so the saved map can hold fewer than nrOfGames drawings.
			if(ballsToExtract < 4) {
				ignoreExisting = true;
			}


			LottoDrawing card = generateNumbers(gameSettings, playBalls, playBonusBalls);
			// The key is the main balls text followed by the bonus text, so two drawings that
			// differ only in bonus count as distinct.
			if(ignoreExisting || ! savSimulations.containsKey((card.getBalls() + card.getBonusBall())) ) {
				savSimulations.put((card.getBalls() + card.getBonusBall()), card);
				loopNrOfGames++;
			}
		} while(loopNrOfGames < nrOfGames);

		saveAllToDb(savSimulations, gameSettings);
	}

	/**
	 * Turns each drawing into a GamesResultsNY row and inserts the rows into "appDrawings" in
	 * multi-row batches. Dates follow the HashMap's iteration order, so which drawing gets which
	 * date is not tied to the order drawings were generated. An empty or null map writes nothing.
	 */
	public static void saveAllToDb(Map<String, LottoDrawing> sims, GameSettings gameSettings) {
		SQLiteDatabase sqldb = DbOpenHelper.DatabaseManager.getInstance().openDatabaseWR();

		if(sims != null && sims.size() > 0) {
			String sqlValues = "";
			int gamesIdx = 0;
			boolean first = true;
			int gamesIdxTotal = sims.size()-1;

			for(Iterator iMap = sims.keySet().iterator(); iMap.hasNext();) {
				String idx = (String)iMap.next();
				GamesResultsNY drawGameResult = new GamesResultsNY(sims.get(idx));

				drawGameResult.setGame_name(gameSettings.getGameName());
				drawGameResult.setSettingsId(gameSettings.getGameId());

				// one simulated drawing per week going back in time
				Long timeSum = (System.currentTimeMillis() - (gamesIdx*Constants.A_WEEK_IN_MILISEC));
				drawGameResult.setDrawDateLong(timeSum);

				drawGameResult.setDraw_date(String.valueOf(timeSum));
				drawGameResult.setDate_updated(String.valueOf(timeSum));

				sqlValues += (first ? "" : ", ") + drawGameResult.getStringForDb();

				// A batch is written when the index is the 90th of its block (index % 90 == 89) or
				// is the last one. For 200 drawings, writes happen at indices 89, 179 and 199,
				// giving batches of 90, 90 and 20 rows.
				if(! (((gamesIdx % 90) <= 88) && (gamesIdx <= (gamesIdxTotal-1)))) {
					DbOpenHelper.saveToDbGameFromServer(sqldb, "appDrawings", sqlValues);
					sqlValues = "";
					first = true;
				} else {
					first = false;
				}

				gamesIdx++;
			}
		}
	}
}
