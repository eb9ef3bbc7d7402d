/*
 * Hosts the app's pages as fragments in one container and switches between them through a
 * navigation drawer whose rows come from resource arrays of titles and icons. Pages opened by
 * replaceWithPage are tagged with the decimal string of a menu string resource id, and
 * currentMenuId holds the id of the selected page, so finding the displayed fragment, back
 * handling and action bar styling all look it up by that tag. On create it starts a daily settings
 * refresh on a background thread, stores default app settings when none exist, schedules result
 * updates and opens the start page taken from saved preferences or saved state. Broadcasts on
 * ACTION_DRAWER, received between onStart and onStop, go to handleEventReceived, as do the launch
 * intent and new intents; it acts on one extra chosen by a fixed priority. Dialog button callbacks
 * for the activity's own request codes are handled here, and other codes are passed to the
 * displayed page.
 */
package com.mitario.baseapp.drawer;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.mitario.baseapp.BuildConfig;
import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GetGamesResultsFromServers;
import com.mitario.baseapp.api.requests.ResponseOrError;
import com.mitario.baseapp.api.requests.ServerAPIClient;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.main.ads.RemoveAdsFragment;
import com.mitario.baseapp.main.generate.HomeFragment;
import com.mitario.baseapp.main.help.HelpFragment;
import com.mitario.baseapp.main.hist.FavFragment;
import com.mitario.baseapp.main.hist.HistoryFragment;
import com.mitario.baseapp.main.landing.LandingFragment;
import com.mitario.baseapp.main.news.NewsFragment;
import com.mitario.baseapp.main.played.PlayedGamesFragment;
import com.mitario.baseapp.main.prefs.PrefsFragment;
import com.mitario.baseapp.main.results.ResultsFragment;
import com.mitario.baseapp.main.results.ResultsNotifFragment;
import com.mitario.baseapp.main.settingsGames.SettingsGameFragment;
import com.mitario.baseapp.main.stats.StatsFragment;
import com.mitario.baseapp.services.ResultsThreadUtil;
import com.mitario.baseapp.util.AdsUtil;
import com.mitario.baseapp.util.BuyUtil;
import com.mitario.baseapp.util.Constants;
import com.mitario.baseapp.util.DialogUtil;
import com.mitario.baseapp.util.GeneralListAdapter;
import com.mitario.baseapp.util.Listeners;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.TextUtil;
import com.mitario.baseapp.util.TimeUtil;
import com.mitario.baseapp.util.Utilities;
import com.mitario.baseapp.util.UtilityFn;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class DrawerFragmentActivity extends MyActivity implements DialogUtil.MyAlertDialogFragment.DialogUtilActivity {

	/**
	 * Bundle key for currentMenuId; onCreate reads it back, defaulting to the first drawer entry.
	 */
	private static final String SELECTED_MENU_ID = "SELECTED_MENU_ID";


	/**
	 * LAST_UPDATE and APP_SETTING_VER are preference keys read here; the EVENT_ keys are intent
	 * extra names that handleEventReceived looks for.
	 */
	public static final String LAST_UPDATE = "LAST_UPDATE";
	public static final String LAST_UPDATE_ALL = "LAST_UPDATE_ALL";
	public static final String EVENT_START_UPDATE = "EVENT_START_UPDATE_L";
	public static final String EVENT_FINISH_UPDATE = "EVENT_FINISH_UPDATE";
	public static final String EVENT_SETS_FINISH_UPDATE = "EVENT_SETS_FINISH_UPDATE";
	public static final String NOTIFY_NEW_RESULTS = "NOTIFY_NEW_RESULTS";
	public static final String NOTIFY_NEW_GAMES = "NOTIFY_NEW_GAMES";
	public static final String USER_SEL_GAMES = "USER_SEL_GAMES";
	public static final String APP_SETTING_VER = "APP_SETTING_VER";
	/**
	 * Action of the broadcasts this activity listens for while started, built by prefixing the app
	 * name.
	 */
	public static final String ACTION_DRAWER = MainApplication.getAppName() + "ACTION_DRAWER";

	/**
	 * Dialog request codes: the positive and negative dialog callbacks match the returned code
	 * against these, and any code they don't recognize goes to the displayed page.
	 */
	private static final int BALLS_MATCH = 54754436;
	private static final int NEW_UPDATES = 54363456;
	public static final int CONFIRM_DIALOG_PROMO = 86537646;
	public static final int EXIT_DIALOG = 8634743;
	public static final int FEEDBACK_DIALOG = 8834745;
	public static final int JACKPOT_DIALOG = 5130723;
	public static final int LIKE_DIALOG = 8634744;
	public static final int RATE_APP_DIALOG = 8634745;
	public static final int TIPS_DIALOG = 8130753;
	public static final int UPDATE_DIALOG = 8614443;

	/**
	 * Last created instance, set in onCreate; the static shutdown method finishes it and
	 * updateActionBar reads the screen width through it.
	 */
	private static DrawerFragmentActivity currentActivity;

	/**
	 * String resource id of the selected page; its decimal string is the fragment tag that
	 * getCurrentlyDisplayedFragment and the back handling search for.
	 */
	private int currentMenuId;

	private DrawerLayout drawerLayout;

	private ViewGroup drawer;
	private ListView drawerList;
	private ActionBarDrawerToggle drawerToggle;
	/**
	 * Title, icon and selected-icon arrays are read in parallel by position; titles hold string
	 * resource ids, and both icon arrays load nav_drawer_icons.
	 */
	private TypedArray navMenuTitles, navMenuIcons, navMenuIconsSel;

	/**
	 * Caches keyed by color int, so updateActionBar reuses one filter and one drawable per color
	 * across calls.
	 */
	private HashMap<Integer, LightingColorFilter> colorToLightingFilterMap = new HashMap<Integer, LightingColorFilter>();
	private HashMap<Integer, ColorDrawable> colorToColorDrawableMap = new HashMap<Integer, ColorDrawable>();

	/**
	 * Static so other code can close the running activity without holding a reference; exceptions
	 * from finish are printed and swallowed.
	 */
	public static void shutDownAnyCurrentRunningActivity() {
		try {
			if (currentActivity != null) {
					currentActivity.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	
	/**
	 * Linear search for the drawer row whose title resource id equals stringId; returns -1 when no
	 * row matches, for example for pages reached without the drawer.
	 */
	private int getIndexOfMenuOptionStringId(@SuppressWarnings("SameParameterValue") int stringId) {
		
		for (int i = 0; i < navMenuTitles.length(); i++) {
			if (stringId == navMenuTitles.getResourceId(i, -1))
				return i;
		}
		return -1;
	}

	/**
	 * Keeps the selected page across recreation, so onCreate can reopen the same page instead of
	 * the one from preferences.
	 */
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt(SELECTED_MENU_ID, currentMenuId);
	}
	
	/**
	 * Maps the menu index stored on the last pause to its title id. An out of range index falls
	 * back to the first entry; for example onPause stores -1 when the page is not in the drawer,
	 * and the next start then opens row 0.
	 */
	private int getCurrentMenuIdFromSavedPreferences() {
		
		int startMenuIndex = Utilities.getStartMenuIndex();
		// index saved on the last pause
		if (startMenuIndex >= 0 && startMenuIndex < navMenuTitles.length()) {
			return navMenuTitles.getResourceId(startMenuIndex, -1);
			// if any saved index then return id
		}
		return navMenuTitles.getResourceId(0, -1);
    	// if no saved index return the default one from resource file
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Must run before setContentView so the inflated layout picks up whatever it changes.
		UtilityFn.setLimba(this);
		setContentView(R.layout.activity_layout);

		TextView tvProgress = ((TextView)findViewById(R.id.progress_bar_text));
		UtilityFn.setText(tvProgress, getString(R.string.initializing));

		// A stored install time is written only once, because the -1 default marks it as absent;
		// onResume measures time since install from it.
		if(PrefUtils.loadFromPrefsLong("installTime", -1L) < 0) {
			PrefUtils.saveToPrefsLong("installTime", System.currentTimeMillis());
		}

		// Set before the drawer toggle setup further down, which reads the toggle back through
		// this static field.
		currentActivity = this;
		DbOpenHelper.DatabaseManager.initializeInstance(this);

		Long startTime = System.currentTimeMillis();
		Logs.logE("********* App start time: " + startTime + "- " + TimeUtil.getDateTimeAsString(startTime) + " *******");
		ServerAPIClient.initializeRequestQueue(this);
		final int appVer = PrefUtils.loadFromPrefsInt(APP_SETTING_VER, -1);
		UtilityFn.logE("Initialized_Ver:" + appVer);
		long gameSettingsLastTime = PrefUtils.loadFromPrefsLong("GAME_SETTINGS_LAST_TIME", 1L);
		// The settings refresh runs at most once a day per stored time. The default of 1 makes it
		// run when no time was ever stored.
		if(gameSettingsLastTime < System.currentTimeMillis() - Constants.DAY_INTERVAL) {
			// Exceptions inside call are printed and reported, and the task returns "UPDATED"
			// either way; nothing here reads that result.
			FutureTask settingsFuture = new FutureTask<>(new Callable<String>() {
				@Override
				public String call() {

					try {
						// APP_SETTING_VER defaults to -1 when never saved. The first run seeds the
						// database from the bundled text and stores the version code, so later runs
						// skip this seeding.
						if(appVer < 1) {
							UtilityFn.logE("*********** update for games from file *************");
							UtilityFn.getGamesSettingsFromTextAndPopulateDb(getResources());
							PrefUtils.saveToPrefsInt(APP_SETTING_VER, BuildConfig.VERSION_CODE);
							String settings = UtilityFn.loadJSONFromAsset(getResources(), R.raw.version);
							PrefUtils.saveToPrefs("APP_SETTINGS", settings);
						}
						GetGamesResultsFromServers.updateSettings();
					} catch (Exception e) {
						e.printStackTrace();
						Logs.logServer(e.getMessage());
					}
					return "UPDATED";
				}
			});

			Executors.newSingleThreadExecutor().execute(settingsFuture);
		}

		// Ensures APP_SETTINGS has a value right away on the main thread, because the seeding
		// inside the background task may not have run yet or may be skipped when the daily refresh
		// is not due.
		String savedSetts = PrefUtils.loadFromPrefs("APP_SETTINGS", "");
		if(TextUtils.isEmpty(savedSetts)) {
			String settings = UtilityFn.loadJSONFromAsset(getResources(), R.raw.version);
			PrefUtils.saveToPrefs("APP_SETTINGS", settings);
		}

		ResultsThreadUtil.scheduleUpdate(this);
		// The title array must be loaded before getCurrentMenuIdFromSavedPreferences and the
		// adapter below, which both read it.
		navMenuTitles = getResources().obtainTypedArray(R.array.nav_drawer_items);
		navMenuIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);
		navMenuIconsSel = getResources().obtainTypedArray(R.array.nav_drawer_icons);
		MainApplication.isDebug();
		findViewById(R.id.main_page_container).setVisibility(View.VISIBLE);

		// Preferences choose the start page first; a saved instance state below overrides them.
		currentMenuId = getCurrentMenuIdFromSavedPreferences();
		
		// savedInstanceState==null then it is the first time the activity was created else it was rebuilt
		boolean restoringFromSavedInstance;
		if (savedInstanceState != null) {
			restoringFromSavedInstance = true;
			currentMenuId = savedInstanceState.getInt(SELECTED_MENU_ID, navMenuTitles.getResourceId(0, -1));
			UtilityFn.logMsg("currentMenuId:" + currentMenuId);
		} else {

			restoringFromSavedInstance = false;
		}

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		drawer = (ViewGroup) findViewById(R.id.drawer);
		drawerList = (ListView) findViewById(R.id.drawer_list);

		// Each item holds the title id at index 0, the icon at index 1 and the selected icon at
		// index 2, in the order of the arrays passed in.
		List<GeneralListAdapter.Item> items = GeneralListAdapter.makeArrayOfItems(new TypedArray[] {navMenuTitles, navMenuIcons, navMenuIconsSel});
		// Rows are tagged with their title string id, which DrawerItemClickListener reads back as
		// the menu id; dividers show only under rows 4 and 6, and both branches use the same text
		// color.
		GeneralListAdapter adapter = new GeneralListAdapter<GeneralListAdapter.Item>(this, R.layout.drawer_item, items) {
			private int notSelectedTextColor = getResources().getColor(R.color.edit_text_background_focus);
			@Override
			protected void populateView(GeneralListAdapter.Item object, int position, View view, ViewGroup parent) {
				Integer tag = object.getAsInt(0);
				// get it from the object idx 0
				TextView textView = (TextView) view.findViewById(R.id.text);
				textView.setText(tag);
				ImageView imageView = (ImageView) view.findViewById(R.id.drawer_item_image);
				View divider = view.findViewById(R.id.divider_in_layout);
				divider.setVisibility((position == 4 || position == 6) ? View.VISIBLE : View.GONE);
				view.setBackgroundResource(R.drawable.drawer_item_bkgrnd);
				// The checked row comes from the list's single-choice state, so after
				// setItemChecked changes it the list must be redrawn for the icons to follow.
				if (drawerList.getCheckedItemPosition() == position) {
					imageView.setImageResource(object.getAsInt(2));
					textView.setTextColor(notSelectedTextColor);
				} else {
					imageView.setImageResource(object.getAsInt(1));
					textView.setTextColor(notSelectedTextColor);
				}
				view.setTag(tag);
			} };
		drawerList.setAdapter(adapter);

		// Built with a new Toolbar that is never attached to the layout and 0 for both description
		// string ids; the override closes the keyboard and refreshes the rows before the drawer
		// opens.
		drawerToggle = new ActionBarDrawerToggle(this, /* host Activity */drawerLayout, /* DrawerLayout object */
		new Toolbar(this), 0, 0) {

			@Override
			public boolean onOptionsItemSelected(MenuItem item) {
				// We need to close the keyboard manually. Otherwise when/if the drawer opens the keyboard won't close
				closeKeyboard();

				if (!drawerLayout.isDrawerOpen(drawer))
					// notify the adapter that the items may have changes. When the drawer opens the adapter populates it.
					((BaseAdapter) drawerList.getAdapter()).notifyDataSetChanged();

				return super.onOptionsItemSelected(item);
			}
		};

		drawerToggle.setHomeAsUpIndicator(R.drawable.ic_drawer);
		drawerLayout.addDrawerListener(drawerToggle);

		// Shows the custom view, home icon and up affordance; updateActionBar fills the custom
		// view later.
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);

		// currentActivity is this instance here, since it was assigned at the start of onCreate.
		ActionBarDrawerToggle actionBarDrawerToggle = DrawerFragmentActivity.currentActivity.drawerToggle;
		actionBarDrawerToggle.setDrawerIndicatorEnabled(true);
		actionBarDrawerToggle.syncState();
		actionBarDrawerToggle.setHomeAsUpIndicator(R.drawable.ic_drawer);

		drawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Checking the row before the first page opens lets the adapter draw that row with its
		// selected icon.
		drawerList.setItemChecked(getIndexOfMenuOptionStringId(currentMenuId), true);
		drawerList.setOnItemClickListener(new DrawerItemClickListener());
		// A stored exit selection opens home instead, with a fresh state, because opening the exit
		// id would finish the activity at once.
		replaceWithPage(currentMenuId == R.string.exit ? R.string.home : currentMenuId, restoringFromSavedInstance, currentMenuId == R.string.exit ? true : false);
		UtilityFn.sendLoc("UNDE");
		// A recreated activity skips the launch intent, so its event is not handled a second time.
		if (savedInstanceState == null) handleEventReceived(getIntent());
	}

	/**
	 * Receives row taps; the menu id comes from the row tag set in populateView.
	 */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			Integer menuId = (Integer) view.getTag();
			drawerLayout.closeDrawer(drawer);
			// Integer compared with int unboxes, so this compares values; tapping the shown page
			// only closes the drawer.
			if (menuId == currentMenuId)
				// do nothing is this page is already selected and displayed
				return;

			// Exit is never stored as currentMenuId: it finishes the activity, and the page
			// replacement below then runs with the previous id.
			if (!menuId.equals(R.string.exit))
				currentMenuId = menuId;
			else
				shutDownAnyCurrentRunningActivity();

			closeKeyboard();
			replaceWithPage(currentMenuId, true, true);
		}
	}

	/**
	 * Reads every known extra first, writes each present one to the update log in debug builds,
	 * then acts on at most one in this order: TOAST, BALLS_MATCH, EVENT_START_UPDATE,
	 * PLAYED_WINNER, EVENT_FINISH_UPDATE, EVENT_SETS_FINISH_UPDATE, tips, JACKPOT, DELETED,
	 * GAME_UPDATEd. Absent int extras read as -1, which skips their branches; an intent with no
	 * extras does nothing.
	 */
	private void handleEventReceived(final Intent intent) {

		if (intent != null && intent.getExtras() != null) {
			Integer updateSize = intent.getIntExtra(EVENT_FINISH_UPDATE,-1);
			String updateSetSize = intent.getStringExtra(EVENT_SETS_FINISH_UPDATE);
			String gameUpdate = intent.getStringExtra("GAME_UPDATEd");
			String gameDeleted = intent.getStringExtra("DELETED");
			String tips = intent.getStringExtra("tips_msg");
			String jackpot = intent.getStringExtra("JACKPOT");
			Boolean anUpdateStarted = intent.getBooleanExtra(EVENT_START_UPDATE, false);
			Boolean isShow = intent.getBooleanExtra("Show", false);
			if(MainApplication.isDebug()) {
				if (updateSize > 0) {
					TextUtil.saveLogUpdateLottery("updateSize:" + updateSize, " EVENT_DRAWER");
				}

				if (updateSetSize != null) {
					TextUtil.saveLogUpdateLottery("updateSetSize:" + updateSetSize, " EVENT_DRAWER");
				}

				if(gameUpdate != null) {
					TextUtil.saveLogUpdateLottery("gameUpdate:" + gameUpdate, " EVENT_DRAWER");
				}

				if(gameDeleted != null) {
					TextUtil.saveLogUpdateLottery("gameDeleted:" + gameDeleted, " EVENT_DRAWER");
				}
				if(tips != null) {
					TextUtil.saveLogUpdateLottery("tips:" + tips, " EVENT_DRAWER");
				}
				if(jackpot != null) {
					TextUtil.saveLogUpdateLottery("jackpot:" + jackpot, " EVENT_DRAWER");
				}
				if(intent.getIntExtra("PLAYED_WINNER", -1) > 0) {
					TextUtil.saveLogUpdateLottery("PLAYED_WINNER:" + intent.getIntExtra("PLAYED_WINNER", -1), " EVENT_DRAWER");
					TextUtil.saveLogUpdateLottery("PLAYED_SET_ID:" + intent.getIntExtra("PLAYED_SETTINGS_ID", -1), " EVENT_DRAWER");
				}

				if (anUpdateStarted) {
					TextUtil.saveLogUpdateLottery("isStart:" + anUpdateStarted, " EVENT_DRAWER");
				}
				if(isShow) {
					TextUtil.saveLogUpdateLottery("isShow:" + isShow, " EVENT_DRAWER");
				}
			}


			// A toast ends handling, so other extras in the same intent are not acted on.
			if (intent.getStringExtra("TOAST") != null) {
				Toast.makeText(DrawerFragmentActivity.this, intent.getStringExtra("TOAST"), Toast.LENGTH_LONG).show();
				return;
			}

			// Refreshes the played games page if it is shown, then asks the user; a positive
			// answer opens that page through positiveActionDialogClick.
			if(intent.getSerializableExtra("BALLS_MATCH") != null) {
				try {
					CustomFragment customFragment = getCurrentlyDisplayedFragment();
					if(customFragment instanceof PlayedGamesFragment) {
						customFragment.refreshCurrentState();
					}
					DialogUtil
							.showDialog(
									getActivityStateFragment(),
									BALLS_MATCH,
									getString(R.string.update),
									String.format(getString(R.string.balls_match_msg), "" + 2),
									R.string.yes,
									R.string.no, new String[] {
											""
									});
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}

			// The flag is autoboxed, so Boolean.TRUE.equals compares its value.
			if (Boolean.TRUE.equals(anUpdateStarted)){
				UtilityFn.logMsg("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ start check for new results @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
				ResultsThreadUtil.scheduleUpdate(MainApplication.getAppContext());
			} else if (intent.getIntExtra("PLAYED_WINNER", -1) >= 0) {
				UtilityFn.logMsg("++++++++++++++++ start check for PLAYED_WINNER +++++++++++++++++++");
				try {
					PlayedGamesFragment customFragment = new PlayedGamesFragment();
					PrefUtils.saveToPrefsInt("PLAYED_WINNER", intent.getIntExtra("PLAYED_WINNER", -1));
					PrefUtils.saveToPrefsInt("PLAYED_SETTINGS_ID", intent.getIntExtra("PLAYED_SETTINGS_ID", -1));
					openFragmentWithPage(customFragment, String.valueOf(R.string.game_played), true, true);
				} catch (Exception e) {
					e.printStackTrace();
					TextUtil.saveLogUpdateLottery("Error", gameUpdate + e.getMessage());
				}
			} else if (updateSize >= 0) {
				Toast.makeText(DrawerFragmentActivity.this, "Information updated with " + updateSize + " draws", Toast.LENGTH_SHORT).show();
				if (getCurrentlyDisplayedFragment() != null) {
					UtilityFn.logMsg("Information updated with " + updateSize + " draws");
					getCurrentlyDisplayedFragment().refreshCurrentState();
				}
			} else if (updateSetSize != null) {
				Logs.pushScreenEvent(DrawerFragmentActivity.this, "NOTIFICATIONS", true);
				int fromStringSet = UtilityFn.getStringAsInt(updateSetSize);
				// open the page sent with the event, if any
				if(fromStringSet > 0)
					replaceWithPage(fromStringSet, false, false);
			} else if (tips != null) {
				DialogUtil.showErrorDialog(getActivityStateFragment(), TIPS_DIALOG, "Info", tips);
			} else if (jackpot != null) {
				// When the game is found, its id goes under "Position" in SpinnerPrefs; commit
				// writes synchronously, so the value is stored before the home page opens.
				try {
					GameSettings gameSettings;
					gameSettings = DbOpenHelper.getGameSettingsFromId(jackpot);
					HomeFragment customFragment = new HomeFragment();
					if (gameSettings != null) {
						SharedPreferences prefSet = UtilityFn.getFilePreferences("SpinnerPrefs");
						SharedPreferences.Editor edit = prefSet.edit();
						edit.putInt("Position", gameSettings.getGameId());
						edit.commit();
					}
					openFragmentWithPage(customFragment, String.valueOf(R.string.home), true, true);
				} catch (Exception e) {
					e.printStackTrace();
					TextUtil.saveLogUpdateLottery("Error", gameUpdate + e.getMessage());
				}
			} else if (gameDeleted != null) {
				// Outside debug builds this branch does nothing visible; in debug it cancels the
				// notification with id equal to the game id plus 20000.
				NotificationManager mNotificationManager =
						(NotificationManager) MainApplication.getAppContext().
								getSystemService(Context.NOTIFICATION_SERVICE);

				GameSettings gameSettings = DbOpenHelper.getGameSettingsFromId(gameDeleted);
				if (gameSettings != null && MainApplication.isDebug()) {
					mNotificationManager.cancel(gameSettings.getGameId() + 20000);
					Toast.makeText(DrawerFragmentActivity.this, "Draw Deleted for game " + gameSettings.getGameNameCountry(), Toast.LENGTH_SHORT).show();
				}
			} else if (gameUpdate != null) {
				// Cancels the notification whose id is the game id plus 10000. If no settings
				// match the id, the calls on gameSettings inside the try throw and the error is
				// written to the update log.
				NotificationManager mNotificationManager =
						(NotificationManager) MainApplication.getAppContext().
								getSystemService(Context.NOTIFICATION_SERVICE);

				GameSettings gameSettings = DbOpenHelper.getGameSettingsFromId(gameUpdate);
				TextUtil.saveLogUpdateLottery("GAME_UPDATEd", gameUpdate);
				if (gameSettings != null) {
					mNotificationManager.cancel(gameSettings.getGameId() + 10000);
				}
				try {
					if(getCurrentlyDisplayedFragment() instanceof ResultsNotifFragment) {
						TextUtil.saveLogUpdateLottery("Notif_", gameSettings.getGameNameCountry() + " is instance of ResultsNotifFragment");
					}
					PrefUtils.saveToPrefsInt("GAME_SELECTED_NOTIF", gameSettings.getGameId());
					ResultsNotifFragment customFragment = new ResultsNotifFragment();
					// The Show flag opens the results page on the back stack; without it the user
					// only gets a toast and the shown list is updated in place.
					if(isShow) {
						openFragmentWithPage(customFragment, String.valueOf(R.string.update), true, true);
						Locale locale = MainApplication.getAppContext().getResources().getConfiguration().locale;
						Logs.pushClickedEvents("NtfUpdt", "NOTIF", gameSettings.getExtraData(), locale.toString() + "_Show");
					} else {
						Toast.makeText(DrawerFragmentActivity.this, String.format(getString(R.string.new_results_msg), gameSettings.getGameNameCountry()), Toast.LENGTH_LONG).show();
						// A page that lists the games' results (GamesListView) shows the new ones.
						CustomFragment shown = getCurrentlyDisplayedFragment();
						if (shown != null && shown.getCustomWindow() instanceof Listeners.OnUpdateGame)
							((Listeners.OnUpdateGame) shown.getCustomWindow()).onGameUpdated(gameSettings);
					}
				} catch (Exception e) {
					e.printStackTrace();
					TextUtil.saveLogUpdateLottery("Error", gameUpdate + e.getMessage());
				}
			}
		}
	}
	
	/**
	 * Saves the selected menu index for the next start; -1 is saved for pages not in the drawer.
	 * The interstitial shows only when BUY_STARTED is false, which onResume sets; its default of
	 * true means no ad when it was never stored.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		isOnScreen = false;
		// what menu option is selected now
		int menuCurrentIdx = getIndexOfMenuOptionStringId(currentMenuId);

		Utilities.saveStartMenuIndex(menuCurrentIdx);
		try {
			if(!PrefUtils.loadFromPrefsBoolean("BUY_STARTED", true)) {
				AdsUtil.showInterstitial(interstitial, "OnPause");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Detaches the toggle before the layout is torn down; exceptions are printed and swallowed.
	 */
	@Override
	protected void onDestroy() {

		try {
			drawerLayout.removeDrawerListener(drawerToggle);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	/**
	 * Non-null only between onStart and onStop, so the null check in onStart prevents registering
	 * twice.
	 */
	private BroadcastReceiver eventReceiver;

	/**
	 * Headset plug broadcasts also match this filter; handleEventReceived acts only on the extra
	 * names it checks. RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		// register receiver here
		if (eventReceiver == null) {
			IntentFilter filterUpdate = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
			filterUpdate.addAction(ACTION_DRAWER);
			eventReceiver = new DrawerActivityEventReceiver();
			ContextCompat.registerReceiver(this, eventReceiver, filterUpdate, ContextCompat.RECEIVER_NOT_EXPORTED);
		}
	}
	/**
	 * Forwards every broadcast that matches the filter to the same handler used for launch and new
	 * intents.
	 */
	public class DrawerActivityEventReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			handleEventReceived(intent);
		}
	}
	

	/**
	 * Unregisters and clears the field so the next onStart registers a fresh receiver; exceptions
	 * are printed and swallowed.
	 */
	@Override
	protected void onStop() {
		
		try {
			if (eventReceiver != null) {
				UtilityFn.logMsg("%%%%%%%%%%% REMOVE Receiver %%%%%%%%%%%%");
				unregisterReceiver(eventReceiver);
				eventReceiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onStop();
	}
	
	/**
	 * Updates the drawer check and currentMenuId first, so tag lookups find the new page; the page
	 * opens without the back stack and with a cleared state.
	 */
	public void moveAppToPage(int stringId) {
		updateDrawerSelection(stringId);
		replaceWithPage(stringId, false, true);
	}
	
	/**
	 * Reuses the fragment already stored under the id's tag unless it is a landing page, and
	 * builds the matching page otherwise; unknown ids build home. Exit finishes the activity and
	 * returns without committing. Loading pages are never added to the back stack.
	 */
	public void replaceWithPage(int stringId, boolean addToBackStack, boolean forceNew) {

		// replace the home fragment with the fragment for the menuID
		FragmentTransaction fragmentTransaction = getActivityStateFragment().getFragmentManager().beginTransaction();
		// The tag is taken before stringId may be changed to loading. For example, asking for home
		// with no game sets stores a landing page under home's tag; a later call finds it, sees a
		// LandingFragment and builds the real home page.
		String tag = String.valueOf(stringId);
		CustomFragment destination = (CustomFragment) getActivityStateFragment().getFragmentManager().findFragmentByTag(tag);

		// without game sets only the landing page can be shown
		if(MainApplication.getUserGamesSets() == null || MainApplication.getUserGamesSets().size() < 1) {
			destination = null;
			stringId = R.string.loading;
		}

		if (destination == null || destination instanceof LandingFragment) {
			if (stringId == R.string.loading) {
				destination = new LandingFragment();
			} else if (stringId == R.string.home) {
				destination = new HomeFragment();
			} else if (stringId == R.string.hist) {
				destination = new HistoryFragment();
			} else if (stringId == R.string.favgame) {
				destination = new FavFragment();
			} else if (stringId == R.string.games_options) {
				destination = new SettingsGameFragment();
			} else if (stringId == R.string.statistics) {
				destination = new StatsFragment();
			} else if (stringId == R.string.game_results) {
				destination = new ResultsFragment();
			} else if (stringId == R.string.app_option) {
				destination = new PrefsFragment();
			} else if(stringId == R.string.game_played) {
				destination = new PlayedGamesFragment();
			} else if(stringId == R.string.news) {
				destination = new NewsFragment();
			} else if(stringId == R.string.removeAds) {
				destination = new RemoveAdsFragment();
			} else if(stringId == R.string.help_st) {
				destination = new HelpFragment();
			} else if (stringId == R.string.exit) {
				shutDownAnyCurrentRunningActivity();
				return;
			} else {
				destination = new HomeFragment();
			}
		}

		if (forceNew)
			destination.clearState();

		fragmentTransaction.replace(R.id.main_page_container, destination, tag);
		if (addToBackStack && stringId != R.string.loading)
			fragmentTransaction.addToBackStack(null);

		// commit only schedules the change, so the new page is passed to updateActionBar directly
		// instead of being looked up by tag.
		fragmentTransaction.commit();
		
		updateActionBar(destination);
	}

	/**
	 * Uses the caller's tag and leaves currentMenuId unchanged, so tag lookups find this page only
	 * when the tag matches the current menu id.
	 */
	public void openFragmentWithPage(final CustomFragment fragment, String tag, boolean addToBackStack, boolean forceNew) {
		
		// replace the home fragment with the given fragment
		FragmentTransaction fragmentTransaction = getActivityStateFragment().getFragmentManager().beginTransaction();

		if (forceNew)
			fragment.clearState();

		if (addToBackStack)
			fragmentTransaction.addToBackStack(null);

		fragmentTransaction.replace(R.id.main_page_container, fragment, tag);
		fragmentTransaction.commit();

		updateActionBar(fragment);
	}

	/**
	 * Styles the action bar for the page found under the current menu tag.
	 */
	@Override
	protected void updateActionBar() {
		updateActionBar(getCurrentlyDisplayedFragment());
	}

	/**
	 * With no argument or a null array it uses the displayed page, and it returns early when there
	 * is none. It sets the icon, background color, title text, padding and button visibility, then
	 * the drawer lock mode.
	 */
	public void updateActionBar(CustomFragment ... currentFrag) {
		CustomFragment onScreenFragment = ((currentFrag == null || currentFrag.length == 0) ? getCurrentlyDisplayedFragment() : currentFrag[0]);
		if (onScreenFragment == null)
			return;

		// Takes the home icon view as the first child of the parent of android.R.id.home.
		ImageView actionBarIcon = (ImageView) ((ViewGroup) findViewById(android.R.id.home).getParent()).getChildAt(0);

		Drawable actionBarIconImage = getResources().getDrawable(onScreenFragment.getActionBarIcon());
		if (onScreenFragment.usesLeftActionBarActionButton()) {
			actionBarIconImage = getResources().getDrawable(R.drawable.ic_drawer_w);
			actionBarIconImage.setVisible(true, true);
		}
		int actionBarIconColor = getResources().getColor(onScreenFragment.getActionBarIconColorResourceId());
		int actionBarTextColor = getResources().getColor(onScreenFragment.getActionBarTextColorResourceId());
		int actionBarBackColor = getResources().getColor(onScreenFragment.getActionBarBackColorResourceId());

		// LightingColorFilter multiplies each channel by the first color and adds the second, so
		// BLACK zeroes the icon and every pixel takes the icon color.
		LightingColorFilter lighting = colorToLightingFilterMap.get(actionBarIconColor);
		if (lighting == null) {
			lighting = new LightingColorFilter(Color.BLACK, actionBarIconColor);
			colorToLightingFilterMap.put(actionBarIconColor, lighting);
		}

		getActionBar().setIcon(actionBarIconImage);
		// Set for back and transparent icons; it picks the smaller left padding further down.
		boolean backArrowChecked = false;
		getActionBar().setCustomView(R.layout.custom_actionbar);
		actionBarIcon.setColorFilter(lighting);
		if (onScreenFragment.getActionBarIcon() == R.drawable.ic_back
				|| onScreenFragment.getActionBarIcon() == R.drawable.tiny_transparent_block) {
			backArrowChecked = true;

			actionBarIcon.setVisibility(View.GONE);
		} else if (onScreenFragment.getActionBarIcon() != R.drawable.ic_drawer) {
			// do not show the logo image
			actionBarIcon.setVisibility(View.GONE);
		}
		// The icon ends hidden whichever branch ran above; of those branches only backArrowChecked
		// is used later.
		actionBarIcon.setVisibility(View.GONE);

		ColorDrawable colorDrawable = colorToColorDrawableMap.get(actionBarBackColor);
		if (colorDrawable == null) {
			colorDrawable = new ColorDrawable(actionBarBackColor);
			colorToColorDrawableMap.put(actionBarBackColor, colorDrawable);
		}

		getActionBar().setBackgroundDrawable(colorDrawable);


		TextView actionBarTextView = (TextView) getActionBar().getCustomView().findViewById(R.id.actionbar_title);
		TextView actionBarTextLeftView = (TextView) getActionBar().getCustomView().findViewById(R.id.tv_menu_left);
		TextView actionBarTextRightView = (TextView) getActionBar().getCustomView().findViewById(R.id.tv_menu_right);
		int paddingLeft = 0;
		int paddingRight = 0;
		int screensize = Utilities.getScreenWidth(currentActivity);

		if (onScreenFragment.usesLeftActionBarActionButton()) {
			actionBarIcon.setVisibility(View.GONE);
			getActionBar().getCustomView().findViewById(R.id.tv_menu_left_container).setVisibility(View.VISIBLE);
		} else {
			getActionBar().getCustomView().findViewById(R.id.tv_menu_left_container).setVisibility(View.GONE);
			actionBarIcon.setVisibility(View.GONE);
		}

		if (onScreenFragment.usesLeftActionBarActionButton()) {
			String actionBarMenuTextLeft = onScreenFragment.getActionBarMenuTextLeft();

			getActionBar().getCustomView().findViewById(R.id.tv_menu_left_container).setVisibility(View.VISIBLE);

			actionBarTextLeftView.setText(actionBarMenuTextLeft);
			actionBarTextLeftView.setTextColor(actionBarIconColor);
			actionBarTextLeftView.setOnClickListener(onScreenFragment.getActionBarMenuTextLeftClickListener());

			// The title is measured in upper case as displayed. If the screen width minus that
			// width minus getPixels of 180 is below zero, wider padding is used: for example a
			// 1080 wide screen, a 600 wide title and 540 for 180 give -60.
			Rect rect = new Rect();
			actionBarTextView.getPaint().getTextBounds(onScreenFragment.getActionBarTitle().toUpperCase(), 0, onScreenFragment.getActionBarTitle().toUpperCase().length(), rect);
			int px = (int) Utilities.getPixels(currentActivity, 180);
			int titleWidth = rect.width();
			Utilities.log("titleWidth:" + titleWidth + "screensize: " + screensize + "calcPadding: " + px);
			if(screensize - titleWidth - px < 0) {
				paddingLeft = (int) Utilities.getPixels(currentActivity, 115);
				paddingRight = (int) Utilities.getPixels(currentActivity, 65);
				Utilities.log("has left Text button. ");
			} else {
				paddingRight = 0;
				paddingLeft = (int) Utilities.getPixels(currentActivity, 30);
			}
		} else if (backArrowChecked) {

			paddingLeft = (int) Utilities.getPixels(currentActivity, 16);
			Utilities.log("has left back arrow button. paddingLeft:" + paddingLeft + "paddingRight: 0");
		} else {
			paddingRight = (int) Utilities.getPixels(currentActivity, 10);
			paddingLeft = 0;
		}

		if (onScreenFragment.usesRightActionBarActionButton()) {

			getActionBar().getCustomView().findViewById(R.id.tv_menu_right_container).setVisibility(View.VISIBLE);
		} else {
			getActionBar().getCustomView().findViewById(R.id.tv_menu_right_container).setVisibility(View.GONE);
		}

		if (onScreenFragment.usesRightActionBarActionButton()) {

			String actionBarMenuTextRight = onScreenFragment.getActionBarMenuTextRight();

			getActionBar().getCustomView().findViewById(R.id.tv_menu_right_container).setVisibility(View.VISIBLE);

			actionBarTextRightView.setText(actionBarMenuTextRight);
			actionBarTextRightView.setTextColor(actionBarIconColor);
			actionBarTextRightView.setOnClickListener(onScreenFragment.getActionBarMenuTextRightClickListener());
		} else {
			// With no right button and a hidden spacer view the title gets a right padding of 5;
			// that paddingRight also carries into the padding set after this block.
			View actionbar_padding = getActionBar().getCustomView().findViewById(R.id.actionbar_padding);
			if(actionbar_padding.getVisibility() == View.GONE) {
				paddingRight = (int) Utilities.getPixels(currentActivity, 5);
				actionBarTextView.setPadding(0, 0, paddingRight, 0);
			}
		}

		actionBarTextView.setPadding(paddingLeft, 0, paddingRight, 0);

		actionBarTextView.setVisibility(View.VISIBLE);
		actionBarTextView.setText(onScreenFragment.getActionBarTitle().toUpperCase());
		actionBarTextView.setTextColor(actionBarTextColor);
		getActionBar().setDisplayShowTitleEnabled(true);

		// Pages that can go back get a locked closed drawer when the fragment under the current
		// tag is a landing page, and an unlocked one otherwise; other pages close and unlock it
		// and show the indicator.
		if (onScreenFragment.canPageGoBack()) {
			int lockMode = getActivityStateFragment().getFragmentManager().findFragmentByTag("" + currentMenuId) instanceof LandingFragment ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED;
			drawerLayout.setDrawerLockMode(lockMode);
		} else {
			drawerLayout.closeDrawer(drawer);
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			drawerToggle.setDrawerIndicatorEnabled(true);
		}
	}
	
	/**
	 * Restyles the action bar, marks the activity on screen and resets BUY_STARTED so onPause may
	 * show an interstitial, then updates promotion preferences, starts the jackpot refresh, logs
	 * time since install and handles a pending rating reward.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		updateActionBar();

		isOnScreen = true;
		Long aLong = 0L;
		UtilityFn.logMsg("lastUpdate:" + PrefUtils.loadFromPrefsLong(LAST_UPDATE, aLong));
		PrefUtils.saveToPrefsBoolean("BUY_STARTED", false);

		long currentTimeMillis = System.currentTimeMillis();
		// When OFFER_INITIAL was never stored it defaults to the time read just before, so
		// difference is only the few milliseconds between the two clock reads, and if above zero
		// the first branch runs.
		Long offerInit = PrefUtils.loadFromPrefsLong("OFFER_INITIAL", currentTimeMillis);

		PrefUtils.saveToPrefsLong("app_start_time", System.currentTimeMillis());

		Long difference = System.currentTimeMillis() - offerInit;
		// Offers start only once the install is over an hour old and neither full purchase is
		// owned.
		if((PrefUtils.loadFromPrefsLong("installTime", System.currentTimeMillis()) < System.currentTimeMillis() - 3600000)
			&&!BuyUtil.hasAllFeaturesForeverBought() && !BuyUtil.hasAllSubscription()) {
			// Within the first hour after OFFER_INITIAL a promotion and a 20 percent offer are
			// stored, and OFFER_INITIAL moves an hour back so this branch won't repeat. End times
			// add UtilityFn.getStringAsInt of the duration, times 60,000 ms, to the current time.
			if (difference > 0 && difference < 3600000) {
				PrefUtils.saveToPrefs("PROMO_TYPE", "MAGIC_WAND");
				PrefUtils.saveToPrefs("PROMO_DURATION", "10");
				PrefUtils.saveToPrefsLong("PROMO_END_TIME", System.currentTimeMillis() + UtilityFn.getStringAsInt("10", 10) * 60 * 1000L);
				PrefUtils.saveToPrefs("PROMO_ID", "FirstTen");
				PrefUtils.saveToPrefsLong("FREE_TRY_DISMISS_MS", aLong);

				PrefUtils.saveToPrefs("OFFER_TYPE", "ALL_FEATURES");
				PrefUtils.saveToPrefs("OFFER_DURATION", "20");
				PrefUtils.saveToPrefsLong("OFFER_END_TIME", System.currentTimeMillis() + UtilityFn.getStringAsInt("20", 20) * 60 * 1000L);
				PrefUtils.saveToPrefs("OFFER_ID", DrawerFragmentActivity.this.getString(R.string.sku_all_unl_80));
				PrefUtils.saveToPrefs("OFFER_DISC", "20");
				PrefUtils.saveToPrefsLong("OFFER_DISMISS_MS", aLong);
				PrefUtils.saveToPrefsLong("OFFER_INITIAL", System.currentTimeMillis() - 60 * 60 * 1000);
			} else if (difference > 24 * 60 * 60 * 1000) {
				PrefUtils.saveToPrefs("OFFER_TYPE", "ALL_FEATURES");
				PrefUtils.saveToPrefs("OFFER_DURATION", "10");
				PrefUtils.saveToPrefsLong("OFFER_END_TIME", System.currentTimeMillis() + UtilityFn.getStringAsInt("10", 10) * 60 * 1000L);
				PrefUtils.saveToPrefs("OFFER_ID", DrawerFragmentActivity.this.getString(R.string.sku_all_unl_50));
				PrefUtils.saveToPrefs("OFFER_DISC", "50");
				PrefUtils.saveToPrefsLong("OFFER_DISMISS_MS", aLong);
				PrefUtils.saveToPrefsLong("OFFER_INITIAL", System.currentTimeMillis() + 60 * 60 * 1000 * 5 * 24);
			} else if (difference > 12 * 60 * 60 * 1000) {
				PrefUtils.saveToPrefs("PROMO_TYPE", "MAGIC_WAND");
				PrefUtils.saveToPrefs("PROMO_DURATION", "5");
				PrefUtils.saveToPrefsLong("PROMO_END_TIME", System.currentTimeMillis() + UtilityFn.getStringAsInt("5", 5) * 60 * 1000L);
				PrefUtils.saveToPrefs("PROMO_ID", "HalfDay");
				PrefUtils.saveToPrefsLong("FREE_TRY_DISMISS_MS", aLong);
			}
		}

		// Runs on every resume outside debug builds.
		startThreadUpdateJackPotFromDrive();
		Long firstInstall = System.currentTimeMillis() - PrefUtils.loadFromPrefsLong("installTime", System.currentTimeMillis());
		String timeSpent = TimeUtil.getTimeFromMilsec(firstInstall);
		Logs.pushClickedEvents("START", "" + firstInstall, "OnResume", "onR:" + timeSpent);

		// reward a pending five star rating once
		if ("give".equals(PrefUtils.loadFromPrefs("RATE_APP_FIVE", "false"))) {
			// RATE_APP_FIVE becomes "true" before the dialog shows, so the 20 added uses are
			// granted once even if the dialog is dismissed without OK.
			BuyUtil.saveMagicUse(BuyUtil.getMagicCurrentValue() + 20);
			PrefUtils.saveToPrefs("RATE_APP_FIVE", "true");
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivityOnScreen());
			builder.setMessage(R.string.receive_five_star)
					.setCancelable(true)
					.setTitle(R.string.thank_you)
					.setPositiveButton(getString(R.string.ok_st), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// OK also stores a time 280 days ahead under RATE_APP_GIVE.
							PrefUtils.saveToPrefsLong("RATE_APP_GIVE", System.currentTimeMillis() + 280L * 24 * 60 * 60 * 1000);
							PrefUtils.saveToPrefs("RATE_APP_FIVE", "true");
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
	}

	/**
	 * Skipped in debug builds. When jackpot data arrives the listener reloads all game sets with
	 * the forced flag set.
	 */
	private void startThreadUpdateJackPotFromDrive() {
		if (MainApplication.isDebug()) {
			return;
		}

		FutureTask reportFuture = new FutureTask<>(new Callable<String>() {
			@Override
			public String call() throws Exception {
				try {
					GetGamesResultsFromServers.checkJackpotsGames(new Listeners.OnDataReceived() {
						@Override
						public void onInfoUpdated(ResponseOrError<?> responseOrError) {
							MainApplication.getAllGamesSets(true);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				return "UPDATE JACKPOTS!";
			}
		});

		// Shut down once the task is queued, so the worker thread ends when the task is done.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(reportFuture);
		executor.shutdown();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		drawerToggle.syncState();
	}

	/**
	 * The toggle must receive configuration changes to keep its indicator in step.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		drawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * Order matters: the displayed page handles the item first, with a move to home and a retry
	 * when none is shown; then a back arrow icon acts as back; then the drawer toggle; then the
	 * default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar home/up action should open or close the drawer.
		// toggle drawer visibility
		// Handle item selection

		CustomFragment destination = getCurrentlyDisplayedFragment();
		if(destination == null) {
			Logs.logMsg("currentFrag is null. Try to move to home.");
			moveAppToPage(R.string.home);
			destination = getCurrentlyDisplayedFragment();
		}
		if (destination != null && destination.onOptionsItemSelected(item))
			return true;

		if (destination != null && destination.getActionBarIcon() == R.drawable.ic_back) {
			Logs.logMsg("press on back arrow");
			// hide the keyboard mannually because the onNavigateUp doesn't touch those methods
			closeKeyboard();
			onBackPressed();
			return true;
		}

		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * An open drawer closes first; then the page may consume back; then pages that go back either
	 * finish (landing) or move to home (help); then the back stack is popped, and only when it is
	 * empty does the default back run.
	 */
	@Override
	public void onBackPressed() {

		if (drawerLayout.isDrawerOpen(drawer)) {
			// back button close the drawer
			drawerLayout.closeDrawer(drawer);
			return;
		}

		if (currentPageHandlesOnBackButtonPressedInternally())
			return;

		if (currentPageGoBack()) {
			if(getActivityStateFragment().getFragmentManager().findFragmentByTag("" + currentMenuId) instanceof LandingFragment) {
				shutDownAnyCurrentRunningActivity();
			} else if(getActivityStateFragment().getFragmentManager().findFragmentByTag("" + currentMenuId) instanceof HelpFragment) {
				// set the currently selected item
				moveAppToPage(R.string.home);
			}
			return;
		}
		
		try {
			// After a pop the restored page is told so it can reload; exceptions from popping or
			// the default back are printed and swallowed.
			if (getFragmentManager().popBackStackImmediate()) {
				MyFragment keepState = getCurrentlyDisplayedFragment();
				if (keepState != null)
					keepState.pageHasBeenRestored();
				return;
			}
			super.onBackPressed();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns false whenever the support fragment manager holds no fragment under the current tag;
	 * otherwise it asks the activity state fragment, cast to InitialFragment.
	 */
	private boolean currentPageGoBack() {
		
		Fragment onScreenFragment = getSupportFragmentManager().findFragmentByTag("" + currentMenuId);
		if (onScreenFragment == null && currentMenuId != R.string.help_st)
			return false;
		
		return onScreenFragment != null && ((InitialFragment) getActivityStateFragment()).currentPageGoBack();
	}
	
	/**
	 * A page in a state other than MAIN handles back itself; a null state counts as MAIN. In MAIN
	 * the exit dialog appears unless the preference keyed by EXIT_DIALOG's decimal string is
	 * false, in which case the activity finishes; both cases consume back.
	 */
	private boolean currentPageHandlesOnBackButtonPressedInternally() {
		
		Fragment onScreenFragment = getSupportFragmentManager().findFragmentByTag("" + currentMenuId);
		if (onScreenFragment != null) {
			if(getCurrentlyDisplayedFragment().getCurrentState() != null && !getCurrentlyDisplayedFragment().getCurrentState().equals(HomeFragment.PageState.MAIN)) {
				return ((InitialFragment) onScreenFragment).handledOnBackPressed();
			} else {
				boolean shouldDialog = PrefUtils.loadFromPrefsBoolean(String.valueOf(EXIT_DIALOG), true);
				if(shouldDialog) {
					DialogUtil
							.showDialog(
									getActivityStateFragment(),
									EXIT_DIALOG,
									getString(R.string.exit),
									getString(R.string.exit_msg),
									R.string.exit,
									R.string.cancel, true, new String[] {});
				} else {
					shutDownAnyCurrentRunningActivity();
				}
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Keeps the drawer check and currentMenuId in step; an id missing from the drawer gives index
	 * -1.
	 */
	public void updateDrawerSelection(int stringId) {
		drawerList.setItemChecked(getIndexOfMenuOptionStringId(stringId), true);
		currentMenuId = stringId;
	}

	/**
	 * Reloads the displayed page; exceptions are printed and swallowed.
	 */
	public void refreshPage() {
		try {
			CustomFragment onScreenFragment = getCurrentlyDisplayedFragment();
			if (onScreenFragment != null) {
				onScreenFragment.refreshCurrentState();
			}
		} catch (Exception e) {e.printStackTrace();}
	}


	/**
	 * Returns null when no fragment is stored under the current menu tag, for example after
	 * openFragmentWithPage used a different tag.
	 */
	protected CustomFragment getCurrentlyDisplayedFragment() {

		return (CustomFragment) getActivityStateFragment().getFragmentManager().findFragmentByTag("" + currentMenuId);
	}

	/**
	 * Nothing happens without a displayed page, even for the activity's own codes. Version update
	 * and rating open the app's store page, like leads on to the rating dialog, and unknown codes
	 * go to the displayed page.
	 */
	@Override
	public void positiveActionDialogClick(int reqCode, String ... data) {

		final CustomFragment curr = getCurrentlyDisplayedFragment();
		if(curr == null)
			return;

		if (reqCode == NEW_UPDATES) {
			replaceWithPage(R.string.game_results, true, true);
		} else if(reqCode == BALLS_MATCH) {
			replaceWithPage(R.string.game_played, false, true);
		} else if(reqCode == MyFragment.DIALOG_VERSION_UPDATE) {
			Logs.pushClickedEvents("DLG_Ver", "VERSION", String.valueOf(BuildConfig.VERSION_CODE), "update");
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=" + MainApplication.getAppContext().getPackageName()));
			startActivity(intent);
		} else if(reqCode == RATE_APP_DIALOG) {
			Logs.pushClickedEvents("DLG_rate", "RATE", "YES", String.valueOf(BuildConfig.VERSION_CODE));

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=" + MainApplication.getAppContext().getPackageName()));
			startActivity(intent);
		} else if(reqCode == LIKE_DIALOG) {
			Logs.pushClickedEvents("DLG_lik", "LIKE", "YES", String.valueOf(BuildConfig.VERSION_CODE));

			// A yes to the like dialog stores a time 120 days ahead under LIKE_UPDATE.
			PrefUtils.saveToPrefsLong("LIKE_UPDATE", System.currentTimeMillis() + 120L*24*60*60*1000);
			DialogUtil.showDialog(getActivityStateFragment(), RATE_APP_DIALOG, getString(R.string.rate_header),
					getString(R.string.rate_app), R.string.rate_btn, R.string.tell_friend);
		} else if(reqCode == FEEDBACK_DIALOG) {
			Logs.pushClickedEvents("DLG_eml", "EMAIL", "YES", String.valueOf(BuildConfig.VERSION_CODE));
			// Opens an email with the feedback string as subject.
			UtilityFn.email(this, "developer@feedback.example", getString(R.string.feedback), "Alex");
		} else if(reqCode == EXIT_DIALOG) {
			shutDownAnyCurrentRunningActivity();
		} else {
			CustomFragment currentlyDisplayedFragment = getCurrentlyDisplayedFragment();
			currentlyDisplayedFragment.positiveActionDialogClick(reqCode, data);
		}
	}

	/**
	 * Neutral answers are ignored for every request code.
	 */
	public void neutralActionDialogClick(int reqCode, String...data) {

	}

	/**
	 * Cancelling the exit dialog does nothing. A no to like stores 180 days ahead and offers
	 * feedback, sharing from the rating dialog stores 90 days, declining feedback stores 120 days,
	 * and unknown codes go to the displayed page.
	 */
	@Override
	public void negativeActionDialogClick(int reqCode, String ... data) {
		final CustomFragment curr = getCurrentlyDisplayedFragment();
		if(curr == null || reqCode == EXIT_DIALOG) {
			return;
		}
		if(reqCode == MyFragment.DIALOG_VERSION_UPDATE) {
			Logs.pushClickedEvents("DLG_Ver", "VERSION", "cancel", "cncl_" + String.valueOf(BuildConfig.VERSION_CODE));
		} else if(reqCode == LIKE_DIALOG) {
			Logs.pushClickedEvents("DLG_lik", "LIKE", "NO", "NO_" + String.valueOf(BuildConfig.VERSION_CODE));
			PrefUtils.saveToPrefsLong("LIKE_UPDATE", System.currentTimeMillis() + 180L*24*60*60*1000);
			DialogUtil.showDialog(getActivityStateFragment(), FEEDBACK_DIALOG, getString(R.string.feedback), getString(R.string.feedback_msg),
					R.string.email, R.string.cancel);
		} else if(reqCode == RATE_APP_DIALOG) {
			Logs.pushClickedEvents("DLG_rate", "RATE", "share", String.valueOf(BuildConfig.VERSION_CODE));

			// Shares plain text holding the app's store link under the play_game subject.
			Intent share = new Intent(android.content.Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.play_game));
			share.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());

			PrefUtils.saveToPrefsLong("LIKE_UPDATE", System.currentTimeMillis() + 90L*24*60*60*1000);
			UtilityFn.startActivityForEmail(this, Intent.createChooser(share, getString(R.string.msgSendTxt)), R.string.mesaj10);
		} else if(reqCode == FEEDBACK_DIALOG) {
			Logs.pushClickedEvents("DLG_fdbk", "FEEDBACK", "NO", "N_" + String.valueOf(BuildConfig.VERSION_CODE));
			PrefUtils.saveToPrefsLong("LIKE_UPDATE", System.currentTimeMillis() + 120L*24*60*60*1000);
		}  else {
			CustomFragment currentlyDisplayedFragment = getCurrentlyDisplayedFragment();
			currentlyDisplayedFragment.negativeActionDialogClick(reqCode, data);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		CustomFragment currentlyDisplayedFragment = getCurrentlyDisplayedFragment();
		
		// instanceof is false for null, so with no displayed page the else path runs.
		if (currentlyDisplayedFragment instanceof CustomFragment) {
			currentlyDisplayedFragment.onActivityResult(requestCode, resultCode, data);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Events for an already running instance arrive here and take the same path as broadcasts;
	 * getIntent keeps returning the original intent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {

		handleEventReceived(intent);
		super.onNewIntent(intent);
	}
}
