/*
 * Application subclass that also serves as a static holder for process-wide data: the application
 * context, version name, a Drive helper, news items, two id maps, game settings cached from the
 * database, and network and screen queries. onCreate stores the context that the static helpers
 * depend on, so they must not be called before it runs. Caches are filled lazily on first access
 * and are replaced only through the setters and the init, update and reload methods.
 */
package com.mitario.baseapp.drawer;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.DisplayMetrics;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.News;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.util.DriveServiceHelper;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class MainApplication extends MultiDexApplication {

	public MainApplication() {
		
	}

	public static DriveServiceHelper getDriveHelper(){return mDriveServiceHelper;}
	public static void setDriveHelper(DriveServiceHelper driveHelper){ mDriveServiceHelper = driveHelper;}
	private static DriveServiceHelper mDriveServiceHelper;

	private static String appName;
	private static boolean hasAds;
	private static boolean isDebugMockup;

	public static ArrayList<News> getNews() {
		// When no news is set, the result is a new empty list that is not stored, so adding to it
		// does not change the held news.
		return news == null ? new ArrayList<>() : news;
	}

	public static String getNewsStr() {
		// Builds a JSON-style array. Before the first item the text is just "[" (length 1), so no
		// separator is added; each later item gets a comma and newline first, so two items give
		// [a,\nb].
		String result = "[";

		for (News n : news) {
			result += (result.length() < 2 ? "" : ",\n");
			result += n.toJson();
		}
		result += "]";
		return result;
	}

	public static void setNews(ArrayList<News> news) {
		MainApplication.news = news;
	}

	private static ArrayList<News> news;

	public static HashMap<String, String> getFileIds() {
		if (fileIds == null) {
			// The map is created on first access, and every caller then shares and mutates that
			// same map.
			initFileIds();
		}
		return fileIds;
	}
	private static HashMap<String, String> fileIds;

	public static void initFileIds() {
		// Replaces the map with an empty one, discarding every stored id.
		MainApplication.fileIds = new HashMap<>();
	}

	public static HashMap<String, String> getPrcsIds() {
		if (prcsIds == null) {
			initPrcsIds();
		}
		return prcsIds;
	}
	private static HashMap<String, String> prcsIds;

	public static void initPrcsIds() {
		MainApplication.prcsIds = new HashMap<>();
	}

	private static ConnectivityManager connectivityMgr;

	/**
	 * return empty string if all good
	 */
	public static String isNetworkAvailable() {

		// The ConnectivityManager is fetched once and cached in the static field; if the lookup
		// throws, the field stays null and the method returns the error_connection string.
		try {
			if (connectivityMgr == null) {
				connectivityMgr = (ConnectivityManager) getAppContext()
						.getSystemService(Context.CONNECTIVITY_SERVICE);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// if no network is available networkInfo will be null
		// otherwise check if we are connected
		NetworkInfo networkInfo = connectivityMgr == null ? null :  connectivityMgr.getActiveNetworkInfo();
		if (networkInfo == null) {
				return getAppContext().getResources().getString(R.string.error_connection);

		} else if (!networkInfo.isConnected()) {
			return getAppContext().getResources().getString(R.string.error_not_connected);
		}
		// An empty string signals a connected network, so callers test for emptiness rather than a
		// boolean.
		return "";
	}

	/**
	 * return
	 *  ConnectivityManager.TYPE_MOBILE =   0,
	    ConnectivityManager.TYPE_WIFI   =   1
	 * -1 if no network info
	 * -2 if not connected
	 */
	public static int getNetworkType() {

		try {
			if (connectivityMgr == null) {
				connectivityMgr = (ConnectivityManager) getAppContext()
						.getSystemService(Context.CONNECTIVITY_SERVICE);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// if no network is available networkInfo will be null
		// otherwise check if we are connected
		NetworkInfo networkInfo = connectivityMgr == null ? null :  connectivityMgr.getActiveNetworkInfo();
		if (networkInfo == null) {
			return -1;
		} else if (!networkInfo.isConnected()) {
			return -2;
		}
		return networkInfo.getType();
	}



	public static Boolean isMobileNetworkAvailable() {

		try {
			if (connectivityMgr == null) {
				connectivityMgr = (ConnectivityManager) getAppContext()
						.getSystemService(Context.CONNECTIVITY_SERVICE);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Asks about the mobile network specifically, whether or not it is the active one;
		// isAvailable reports that a connection is possible, not that one is established.
		NetworkInfo nInfo =  connectivityMgr == null ? null :  connectivityMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (nInfo != null) {
			return nInfo.isAvailable();
		}
		return false;
	}

	public static int getScreenWith() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();

		int orientation = context.getResources().getConfiguration().orientation;
		boolean portrait = (orientation == Configuration.ORIENTATION_PORTRAIT);

		// Traced: portrait metrics of 1080x1920 give width 1080, which is returned. Landscape
		// metrics of 1920x1080 give height 1920, which is returned. With neither orientation, the
		// height in pixels is returned.
		int width = portrait ? dm.widthPixels : dm.heightPixels;
		int height = portrait ? dm.heightPixels : dm.widthPixels;

		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				? height : width;
	}

	public static int getScreenWidth() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();

		int orientation = context.getResources().getConfiguration().orientation;
		boolean portrait = (orientation == Configuration.ORIENTATION_PORTRAIT);

		// Same computation as getScreenWith, with the same results per orientation.
		int width = portrait ? dm.widthPixels : dm.heightPixels;
		int height = portrait ? dm.heightPixels : dm.widthPixels;

		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				? height : width;
	}

	private static ArrayList<GameSettings> usersGames;
	public static ArrayList<GameSettings> getUserGamesSets() {
		if (usersGames == null) {
			// Loaded once from the database; later calls return the cached list until
			// updateUserGamesSets reloads it. Unlike getAllGamesSets, this method is not
			// synchronized.
			usersGames = DbOpenHelper.getGamesSettingsFromDB(null, true, true);
		}
		return usersGames;
	}

	private static ArrayList<GameSettings> allGames;

	public static synchronized ArrayList<GameSettings> getAllGamesSets() {
		return getAllGamesSets(false);
	}

	public synchronized static ArrayList<GameSettings> getAllGamesSets(boolean reload) {
		try {
			// reload=true forces a fresh query even when a list is cached; both overloads lock on
			// the class, so concurrent callers do not load at the same time.
			if (allGames == null || reload) {
				allGames = DbOpenHelper.getGamesSettingsFromDB(null, false, null);
			}
			return allGames;
		} catch (Exception e) {
			e.printStackTrace();
            // On failure the error is logged and the query is run once more without caching, so an
            // exception on that second query reaches the caller.
            TextUtil.saveLogUpdateLottery("synchronizedSetsMain", e.getMessage());
			return DbOpenHelper.getGamesSettingsFromDB(null, false, null);
		}
	}

	public static void updateUserGamesSets() {
		usersGames = DbOpenHelper.getGamesSettingsFromDB(null, true, true);
	}

	public static long getLastGameSetUpdate() {
		// Returns 0 when the preference was never written.
		return PrefUtils.loadFromPrefsLong("GAME_SETTINGS_LAST_TIME", 0L);
	}

	private static Context context;
	
	@Override
	protected void attachBaseContext(Context base) {
	   super.attachBaseContext(base);
	   // MultiDex is installed here, before onCreate, so classes from secondary dex files can be
	   // loaded.
	   MultiDex.install(base);		
	}

	public static Context getAppContext() {
		return context;
	}

	public static String getAppName() {
		// Falls back to a fixed package-style name when no name is set.
		if (appName == null) appName = "com.example.loto_usa_generate_stats_results";
		return appName;
	}

	public static String getDeviceId_2() {
		// Reads the device's ANDROID_ID from secure settings.
		return Settings.Secure.getString(getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);

	}
	
	
	@Override
	public void onCreate() {
		super.onCreate();

		// Sets the static context returned by getAppContext; until this runs, static helpers that
		// use it fail with a null context.
		context=getApplicationContext();

        try {
            // If the package lookup throws, the version name stays null.
            VERSION_NAME = getPackageManager().getPackageInfo(getPackageName(), 0 ).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String VERSION_NAME;

	public static String getNamePackage() {
		return context.getPackageName();
	}


	public static boolean isDebug() {
		return false;
	}
}
