package com.mitario.baseapp.drawer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.mitario.baseapp.BuildConfig;
import com.mitario.baseapp.R;
import com.mitario.baseapp.api.AppSettings;
import com.mitario.baseapp.api.GetGamesResultsFromServers;
import com.mitario.baseapp.api.requests.ResponseOrError;
import com.mitario.baseapp.main.MyAlertDialogFragment;
import com.mitario.baseapp.main.ads.RemoveAdsFragment;
import com.mitario.baseapp.main.generate.MainView;
import com.mitario.baseapp.main.landing.LandingFragment;
import com.mitario.baseapp.util.AdsUtil;
import com.mitario.baseapp.util.BuyUtil;
import com.mitario.baseapp.util.DialogUtil;
import com.mitario.baseapp.util.FeaturesUtil;
import com.mitario.baseapp.util.Listeners;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.TimeUtil;
import com.mitario.baseapp.util.UtilityFn;

import java.util.List;

/**
 * A Fragment used in conjunction with {@link DrawerFragmentActivity}. Whenever you would create a Fragment, instead base it on this.
 *
 * @param <STATE>
 *         the enum type that defines the states of this page. This will be the means by which this Fragment has various states.
 */
public abstract class MyFragment<STATE extends Enum<STATE>> extends InitialFragment
{
	public static final String VERSION_UPDATE = "VERSION_UPDATED";
	public static final Integer DIALOG_VERSION_UPDATE = 534895;
	public static final String LIKE_UPDATE = "LIKE_UPDATE";
	public static final String WON_WITH_APP = "WON_WITH_APP";
	public static final String SUBSCRIPTION = "SUBSCRIPTION";
	public static final String RATE_APP_GIVE = "RATE_APP_GIVE";

	private static final String PAGE_STATE_PREFIX = "page_heirarchy_state_for_pagestate_";
	/** This is the current state that the fragment is in currently. Child classes will use this field by requesting it via {@link #getCurrentState()} */
	private STATE customWindowState = null;
	private String screenName = "INITIAL";
	private boolean hasMenu = false;

	private int activeViewId;
	private int secondViewId;

	public static final int DEFAULT_VIEW_TRANSITION_TIME = 400;

	/** How the change of screen should transition. */
	public enum ShiftStyle
	{
		SHIFT_LEFT, SHIFT_RIGHT, SHIFT_FROM_TOP, SHIFT_FROM_BOTTOM, IMMEDIATE_REPLACEMENT
	}


	/** Creates the fragment for first use, preconfiguring it for the initial state. */
	public MyFragment()
	{
		// This runs from the superclass constructor, before subclass field initializers. Overrides
		// of getInitialSelectedWindow and preconfigureForState must not rely on subclass instance
		// fields.
		preconfigureForState(getInitialSelectedWindow());
	}

	public void setState(STATE state)
	{
		// A null state is ignored, so the previous state and screenName are kept. Use clearState
		// to reset.
		if(state!=null) {
			Logs.pushScreenEvent(getActivityOnScreen(), state.name(), true);
			this.screenName = state.name();
			this.customWindowState = state;
		}
	}

	public void clearState()
	{
		customWindowState = null;
	}

	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A retained instance keeps its fields, such as the current state and the container ids,
		// across configuration changes.
		setRetainInstance(true);
		setHasOptionsMenu(true);
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		ViewGroup mainView = (ViewGroup) inflater.inflate(R.layout.screen_fragment_layout, container, false);
		if(BuyUtil.hasAdsVisible() && !BuyUtil.hasAdsOffTryFree()) {
			LinearLayout myApps = (LinearLayout) mainView.findViewById(R.id.my_ads_container);
			LinearLayout adsBanners = (LinearLayout) mainView.findViewById(R.id.ads_container);
			final RelativeLayout popupAds = (RelativeLayout) mainView.findViewById(R.id.remove_ads_pop);

			boolean showAds = PrefUtils.loadFromPrefsBoolean(String.valueOf(MainView.DIALOG_STATS_BUY), true);
			if(popupAds!=null) {
				View removeAds = popupAds.findViewById(R.id.remove_ads);
				if(removeAds!=null) {
					removeAds.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View v)
						{
							// Debug builds start the purchase with a different SKU from release
							// builds.
							if(MainApplication.isDebug()) {
								BuyUtil.buyItem(getActivityOnScreen(), getString(R.string.sku_ads_unl_50));
							} else {
								BuyUtil.buyItem(getActivityOnScreen(), getString(R.string.sku_ads_unl_1));
							}
							popupAds.setVisibility(View.GONE);
						}
					});
				}
				View cancelButton = popupAds.findViewById(R.id.close_pop);
				if(cancelButton!=null) {
					cancelButton.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View v)
						{
							popupAds.setVisibility(View.GONE);
						}
					});
				}
			}

			FeaturesUtil.setMyApps(this, myApps, -2);
			// A positive tag is treated as a string resource id for the screen name. Otherwise the
			// state name or the last screenName is used.
			int tag = UtilityFn.getStringAsInt(getTag().toString());
			String screenNameTag = getCurrentState()!=null ? getCurrentState().toString() : (tag>0 ? getString(tag) : screenName);

			// The remove-ads popup is passed as null when the preference disables it or when this
			// page is RemoveAdsFragment itself, so that page never offers the popup.
			AdsUtil.setAdsBanner(getActivity(), adsBanners, myApps, screenNameTag, (!showAds || (this instanceof RemoveAdsFragment)) ? null : popupAds);

		}
		return mainView;
	}

	@Override public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	/** Pauses the fragment, logging that the current screen is no longer shown. */
	@Override public void onPause()
	{
		super.onPause();
		// This pairs with the "true" screen event sent in setState.
		Logs.pushScreenEvent(getActivityOnScreen(), screenName, false);
	}

	@Override public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	public RewardedVideoAd getRewardVideoAd()
	{
		return getActivityOnScreen().getRewardVideoAd();
	}

	@Override protected View findViewById(int id)
	{
		View view = getView();
		if(view!=null) {
			return view.findViewById(id);
		}
		return null;
	}

	public STATE getBuyState()
	{
		return customWindowState;
	}

	public STATE getCurrentState()
	{
		return customWindowState;
	}

	public void pageHasBeenRestored()
	{
		// This always reports a change from the initial state to the current one, even when the
		// two are the same.
		stateChanging(getInitialSelectedWindow(), getCurrentState());
	}

	/** Changes the state of this Fragment, running the code to do so. */
	protected void setCustomWindowState(STATE selectedWindow)
	{
		// Enum constants are compared by identity. stateChanging only runs when the state really
		// differs, while the field is assigned either way.
		if(customWindowState!=selectedWindow)
			stateChanging(customWindowState, selectedWindow);
		customWindowState = selectedWindow;
	}

	/** Returns the active container view element. This is the one that is currently visible on the screen. */
	public ViewGroup getActiveContainer()
	{
		return getActiveContainer(true);
	}

	/** Returns the active container view element if {@code active} is true, otherwise the second container used for view transitions. */
	public ViewGroup getActiveContainer(boolean active)
	{
		View view = getView();

		// The ids are filled in lazily on first use. After replaceView swaps them, "active" can
		// refer to either container.
		if(activeViewId==0) {
			activeViewId = R.id.main_container;
		}
		if(secondViewId==0) {
			secondViewId = R.id.container_for_remove_view_transitions;
		}

		if(view==null)
			return null;

		if(active) {
			return (ViewGroup) view.findViewById(activeViewId);
		} else {
			return (ViewGroup) view.findViewById(secondViewId);
		}
	}

	/** Returns if this page's state is allowed to go back, which is when it is not in the initial state. */
	public final boolean canPageGoBack()
	{
		// This is an identity comparison. A null current state counts as able to go back.
		return getCurrentState()!=getInitialSelectedWindow();
	}

	@Override public void onResume()
	{
		super.onResume();
		if(getActivityOnScreen() instanceof DrawerFragmentActivity) {
			DrawerFragmentActivity drawer = (DrawerFragmentActivity) getActivityOnScreen();
			// The tag must be a plain integer string, or parseInt throws.
			drawer.updateDrawerSelection(Integer.parseInt(getTag().toString()));
		}
		// The first resume, or a resume after clearState, enters the initial state. stateChanging
		// then receives a null old state, so implementations must accept null.
		if(customWindowState==null) {
			customWindowState = getInitialSelectedWindow();
			stateChanging(null, customWindowState);
		}
		// Check for updates
		if(!(this instanceof LandingFragment)) {
			long verAppTime = PrefUtils.loadFromPrefsLong(VERSION_UPDATE, 0l);
			// 24*60*60*1000 = 86,400,000 ms, which is one day.
			if(verAppTime < (System.currentTimeMillis() - (24*60*60*1000))) { // Once every 1 days.
				GetGamesResultsFromServers.getVersionApp(new Listeners.OnDataReceived() {
					@Override public void onInfoUpdated(ResponseOrError<?> stats)
					{
						if(stats!=null && stats.getResponse()!=null) {
							if(stats.getResponse() instanceof AppSettings) {
								AppSettings appsetting = (AppSettings) stats.getResponse();
								// The timestamp is only saved when the dialog is shown. Otherwise
								// verAppTime stays old and the server is asked again on every
								// resume.
								if(appsetting.getPublished() > BuildConfig.VERSION_CODE) {
									PrefUtils.saveToPrefsLong(VERSION_UPDATE, System.currentTimeMillis());
									Logs.pushClickedEvents("verAppUPD", "DIALOG_Update", MainApplication.getAppContext().getResources().getConfiguration().locale.toString()+screenName, "lastTIME:"+verAppTime+"CODE103");

									DialogUtil.showDialog(MyFragment.this, DIALOG_VERSION_UPDATE, getString( R.string.update), getString(R.string.updates_available), R.string.update, R.string.cancel);
								}
							}
						}
					}
				});
			}
		}
		// The checks are delayed 800 ms and end by rebuilding the page. getActiveContainer() must
		// be non-null here or this line throws.
		getActiveContainer().postDelayed(new Runnable() {
			@Override public void run() {
				askUserChecks();
			}
		}, 800);

		if(MainApplication.isDebug()) {
			resetDrive();
		}
	}

	// Just to check and Ask if you can donate.
	private void askUserChecks()
	{
		Long noTime = 0l;
		long likeTime = PrefUtils.loadFromPrefsLong(LIKE_UPDATE, noTime);
		// If WON_WITH_APP was never saved, the install time is used instead, and 0 if that is also
		// missing, which triggers the initial scheduling below.
		long wonTime = PrefUtils.loadFromPrefsLong(WON_WITH_APP, PrefUtils.loadFromPrefsLong( "installTime", noTime));
		String country = PrefUtils.loadFromPrefs("COUNTRY_USER", "__");

		// SUBSCRIPTION
		if(BuyUtil.hasAllFeaturesForever() || BuyUtil.hasAllSubscription()) {
			//We Don't wnat Subscription Pages
		} else {
			long subsTime = PrefUtils.loadFromPrefsLong(SUBSCRIPTION, noTime);
			if(subsTime < 1) { // Should never be 0 but if it isAAAA Set it now.
				PrefUtils.saveToPrefsLong(SUBSCRIPTION, System.currentTimeMillis()+(60*60*1000)); // Wait a Hour!

			} else { // Already having time. Compare with Timeout.

				Logs.logMsg("subsTime"+subsTime + " dif:" +(System.currentTimeMillis()-(24 * 60 * 60 * 1000)));
				// The next-check time is pushed a week ahead on every call, before it is compared.
				// The prompt only fires when the stored time is more than a day in the past, so it
				// needs a gap of over 8 days (7 + 1) without this check running.
				PrefUtils.saveToPrefsLong(SUBSCRIPTION, System.currentTimeMillis()+(7 * 24 * 60 * 60 * 1000)); // Wait a until next Week mybeh!

				// Stored values are future times, not last-shown times. Example: with subsTime set
				// to now + 1 hour, the dialog becomes eligible 25 hours later.
				if(subsTime < (System.currentTimeMillis()-(24 * 60 * 60 * 1000))) {
					Logs.pushClickedEvents("DLG", "DIALOG_Like", country + screenName, "Time_last" + subsTime);
					askSubscription();
				}
			}
		}

		// LIKE GIVE etc
		if(likeTime < 1) { // Should never be 0 but if it isAAAA Set it now.
			PrefUtils.saveToPrefsLong(LIKE_UPDATE, System.currentTimeMillis()+(2*60*60*1000)); // Wait 2 Hours!

		} else { // Already having time. Compare with Timeout.

			Logs.logMsg("likeTime"+likeTime + " dif:" +(System.currentTimeMillis()-(24 * 60 * 60 * 1000)));

			// The stored time starts 2 hours ahead, so the first prompt can come after 7 days 2
			// hours at the earliest. After it is shown, the time moves 30 days ahead, which puts
			// the next prompt at least 37 days away.
			if(likeTime < (System.currentTimeMillis()-(7 * 24 * 60 * 60 * 1000))) {

				// The 30L keeps this in long arithmetic. 30 * 86,400,000 = 2,592,000,000 overflows
				// int, while the 7-, 13- and 14-day products (up to 1,209,600,000) still fit.
				PrefUtils.saveToPrefsLong(LIKE_UPDATE, System.currentTimeMillis()+(30L * 24 * 60 * 60 * 1000));    // Wait a Month!

				Logs.pushClickedEvents("DLG", "DIALOG_Like", country+screenName, "Time_last" + likeTime);
				try {
					DialogUtil.showDialog(this, DrawerFragmentActivity.LIKE_DIALOG, getString(R.string.app_name), getString(R.string.like_q), R.string.yes, R.string.no);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}

		// WON THE GAME
		if(wonTime < 1) { // Should never be 0 but if it isAAAA Set it now.
			PrefUtils.saveToPrefsLong(WON_WITH_APP, System.currentTimeMillis()+(14 * 24 * 60 * 60 * 1000));    // Long from now ;)

		} else { // Already having time. Compare with Timeout.

			// installedTime within the last 2 weeks
			if(PrefUtils.loadFromPrefsLong("installTime", System.currentTimeMillis()) > (System.currentTimeMillis()-(14 * 24 * 60 * 60 * 1000))) {

				// Created in the Last 2 weeks! So skip
				PrefUtils.saveToPrefsLong(WON_WITH_APP, System.currentTimeMillis()+(30L * 24 * 60 * 60 * 1000)); // Wait  Month!

			} else {
				Logs.logMsg("wonTime"+wonTime + " dif:" +(System.currentTimeMillis()-(24 * 60 * 60 * 1000)));

				// The prompt fires once the stored time is 13 days past. A "No" answer stores now
				// + 14 days, so the next ask comes at least 27 days later.
				if(wonTime < (System.currentTimeMillis()-(13 * 24 * 60 * 60 * 1000))) {
					PrefUtils.saveToPrefsLong(WON_WITH_APP, System.currentTimeMillis()+(30L * 24 * 60 * 60 * 1000));    // Wait  Month!

					Logs.pushClickedEvents("DLG", "DIALOG_WON", country + screenName, "Time_last" + wonTime);
					askIfUserWon();
				}
			}
		}

		// This redraws the current state with no animation after the prompts have been scheduled.
		configurePage(getCurrentState(), ShiftStyle.IMMEDIATE_REPLACEMENT);

	}


	public void resetDrive()
	{
		// This runs only in debug builds, ten seconds after resume.
		getActiveContainer().postDelayed(new Runnable() {
			@Override public void run()
			{
				PrefUtils.saveToPrefsBoolean("InitDrive", false);
			}
		}, 1000*10);
	}

	public void askForGiveBack()
	{
		// Country_USER WONWITH Device_ID
		Logs.pushClickedEvents("DLG", "Show", "GvBck_" + customWindowState, PrefUtils.loadFromPrefs("COUNTRY_USER", Resources.getSystem().getConfiguration().locale.getCountry()) + "_" + TimeUtil.getTimeFromMilsec(PrefUtils.loadFromPrefsLong(WON_WITH_APP, 0L)) + "_" + MainApplication.getDeviceId_2());

		// The dialog needs the container's context, so nothing is shown when the view is gone.
		if(getActiveContainer() == null)return;

		getActiveContainer().postDelayed(new Runnable() {
			@Override public void run()
			{
				BuyUtil.queryItemsGive(getActivityOnScreen(), new SkuDetailsResponseListener() {
					@Override
					public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
						// Index 0 is a message row. Indexes 1 to 5 hold fixed price labels, which
						// are replaced by the store price when a matching SKU comes back. The
						// click indexes below map to the same SKUs.
						String[] items = new String[6];
						items[0] = (getActivityOnScreen().getResources().getString(R.string.give_msg));
						items[1] = ("$10");
						items[2] = ("$20");
						items[3] = ("$50");
						items[4] = ("$100");
						items[5] = ("$400");
						if(skuDetailsList!=null && skuDetailsList.size()>0) {
							for(SkuDetails item : skuDetailsList) {
								if(item.getSku().equals(getActivityOnScreen().getResources().getString(R.string.sku_give_10))) {
									items[1] = (item.getPrice());
								} else if(item.getSku().equals(getActivityOnScreen().getResources().getString(R.string.sku_give_20))) {
									items[2] = (item.getPrice());
								} else if(item.getSku().equals(getActivityOnScreen().getResources().getString(R.string.sku_give_50))) {
									items[3] = (item.getPrice());
								} else if(item.getSku().equals(getActivityOnScreen().getResources().getString(R.string.sku_give_100))) {
									items[4] = (item.getPrice());
								} else if(item.getSku().equals(getActivityOnScreen().getResources().getString(R.string.sku_give_400))) {
									items[5] = (item.getPrice());
								}
							}
						}
						AlertDialog.Builder giveDialog = new AlertDialog.Builder(getActiveContainer().getContext());
						giveDialog.setTitle(getActivityOnScreen().getResources().getString(R.string.give_dlg_ttl));
						giveDialog.setItems(items, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Logs.pushClickedEvents("DLG", "Click", which + "_c_GvBck_" + customWindowState, which + "_" + PrefUtils.loadFromPrefs("COUNTRY_USER", Resources.getSystem().getConfiguration().locale.getCountry()) + "_" + TimeUtil.getTimeFromMilsec(PrefUtils.loadFromPrefsLong(WON_WITH_APP, 0L)) + "_" + MainApplication.getDeviceId_2());
								if(which == 0) {
									Logs.logMsg("0 Do nothing");
								} else if(which == 1) {
									Logs.logMsg("1 Click on 10");
									BuyUtil.buyItem(getActivityOnScreen(), getActivityOnScreen().getResources().getString(R.string.sku_give_10));
								} else if(which == 2) {

									Logs.logMsg("2 Click on 20");
									BuyUtil.buyItem(getActivityOnScreen(), getActivityOnScreen().getResources().getString(R.string.sku_give_20));
								} else if(which == 3) {
									Logs.logMsg("3 Click on 50");

									BuyUtil.buyItem(getActivityOnScreen(), getActivityOnScreen().getResources().getString(R.string.sku_give_50));
								} else if(which == 4) {
									Logs.logMsg("4 Click on 100");

									BuyUtil.buyItem(getActivityOnScreen(), getActivityOnScreen().getResources().getString(R.string.sku_give_100));
								} else if(which == 5) {
									Logs.logMsg("5 Click on 400");

									BuyUtil.buyItem(getActivityOnScreen(), getActivityOnScreen().getResources().getString(R.string.sku_give_400));
								} else {
									Logs.logMsg("Hmmm I messed up. I detected that you clicked on : " + which + "?");
								}
							}
						});
						giveDialog.show();
					}
				});
			}
		}, 100);
	}

	public void askIfUserWon()
	{
		Logs.pushClickedEvents("DLG", "Show", "AskWn_" + customWindowState, PrefUtils.loadFromPrefs("COUNTRY_USER", Resources.getSystem().getConfiguration().locale.getCountry()) + "_" + TimeUtil.getTimeFromMilsec(PrefUtils.loadFromPrefsLong(WON_WITH_APP, 0L)) + "_" + MainApplication.getDeviceId_2());
		// The dialog uses the view's context, so it requires a live view.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActiveContainer().getContext());
		builder.setMessage(R.string.won_dlg_msg).setCancelable(true).setTitle(R.string.won_dlg_ttl).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id)
						{
							askForGiveBack();
							Logs.pushClickedEvents("DLG", "Click", "c_Y_AskWn_" + customWindowState, "Y_" + PrefUtils.loadFromPrefs("COUNTRY_USER", Resources.getSystem().getConfiguration().locale.getCountry()) + "_" + TimeUtil.getTimeFromMilsec(PrefUtils.loadFromPrefsLong(WON_WITH_APP, 0L)) + "_" + MainApplication.getDeviceId_2());
							dialog.dismiss();
						}
					}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// 14 * 86,400,000 = 1,209,600,000 ms still fits in an int.
						PrefUtils.saveToPrefsLong(WON_WITH_APP, System.currentTimeMillis()+(14 * 24 * 60 * 60 * 1000)); // wait 2 weeks
						Logs.pushClickedEvents("DLG", "Click", "c_N_AskWn_" + customWindowState, "N_" + PrefUtils.loadFromPrefs("COUNTRY_USER", Resources.getSystem().getConfiguration().locale.getCountry()) + "_" + TimeUtil.getTimeFromMilsec(PrefUtils.loadFromPrefsLong(WON_WITH_APP, 0L)) + "_" + MainApplication.getDeviceId_2());
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	public void askRateGive20Magic()
	{
		Logs.pushClickedEvents("DLG", "Show", "AskRateGiveMagic_" + customWindowState, PrefUtils.loadFromPrefs("COUNTRY_USER", Resources.getSystem().getConfiguration().locale.getCountry()) + "_" + TimeUtil.getTimeFromMilsec(PrefUtils.loadFromPrefsLong(RATE_APP_GIVE, 0L)) + "_" + MainApplication.getDeviceId_2());
		AlertDialog.Builder builder = new AlertDialog.Builder(getActiveContainer().getContext());
		builder.setMessage(R.string.rate_five_msg).setCancelable(true).setTitle(R.string.rate_five_ttl).setPositiveButton(getString(R.string.rate_btn), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id)
				{
					// Open the app's store page
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + MainApplication.getAppContext().getPackageName()));
					startActivity(intent);

					Logs.pushClickedEvents("DLG", "Click", "AskRateGiveMagic_" + customWindowState, "Y_" + PrefUtils.loadFromPrefs("COUNTRY_USER", Resources.getSystem().getConfiguration().locale.getCountry()) + "_" + MainApplication.getDeviceId_2());
					// Only a positive answer is recorded. Declining changes no preference.
					PrefUtils.saveToPrefs("RATE_APP_FIVE", "give");
					dialog.dismiss();
				}
			}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{

						Logs.pushClickedEvents("DLG", "Click", "AskRateGiveMagic_" + customWindowState, "N_" + PrefUtils.loadFromPrefs("COUNTRY_USER", Resources.getSystem().getConfiguration().locale.getCountry()) + "_" + MainApplication.getDeviceId_2());
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	public void askSubscription()
	{
		Logs.pushClickedEvents("DLG", "Show", "askSub_" + customWindowState, PrefUtils.loadFromPrefs("COUNTRY_USER", Resources.getSystem().getConfiguration().locale.getCountry()) + "_" + TimeUtil.getTimeFromMilsec(PrefUtils.loadFromPrefsLong(WON_WITH_APP, 0L)) + "_" + MainApplication.getDeviceId_2());
		AlertDialog.Builder builder = new AlertDialog.Builder(getActiveContainer().getContext());
		builder.setMessage(R.string.subscription_msg).setCancelable(true).setTitle(R.string.subscription_ttl).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id)
				{
					BuyUtil.buyItem(getActivityOnScreen(), getActivityOnScreen().getResources().getString(R.string.sku_all_y));
					Logs.pushClickedEvents("DLG", "Click", "c_Y_askSub_" + customWindowState, "Y_" + PrefUtils.loadFromPrefs("COUNTRY_USER", Resources.getSystem().getConfiguration().locale.getCountry()) + "_" + TimeUtil.getTimeFromMilsec(PrefUtils.loadFromPrefsLong(WON_WITH_APP, 0L)) + "_" + MainApplication.getDeviceId_2());
					dialog.dismiss();
				}
			}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						Logs.pushClickedEvents("DLG", "Click", "c_N_askSub_" + customWindowState, "N_" + PrefUtils.loadFromPrefs("COUNTRY_USER", Resources.getSystem().getConfiguration().locale.getCountry()) + "_" + TimeUtil.getTimeFromMilsec(PrefUtils.loadFromPrefsLong(WON_WITH_APP, 0L)) + "_" + MainApplication.getDeviceId_2());
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/** Configures this page. The specified {@link STATE} will be changed to with the current values at this time of the Fragment saved, and the new window will be set as the current state and
	 * configured. */
	public final void configurePage(STATE state, ShiftStyle shiftStyle)
	{
		// Any exception here is caught. Debug builds show it in a dialog, and release builds only
		// log it.
		try {
			Logs.logMsg("Start configurePage for " + state + " shiftStyle:" + shiftStyle);
			if(getActivityOnScreen().loadAdsInter()) {
				AdsUtil.showInterstitial(getActivityOnScreen().getInterstitial(), state.name());
			}

			View view = getActiveContainer().getChildAt(0);

			if(view!=null) {
				// This must run before setState below, so the hierarchy is saved under the old
				// state rather than the one being entered. It is skipped when the container has no
				// child, because savePageViewHierarchyState needs getChildAt(0).
				savePageViewHierarchyState(getCurrentState());
			}

			this.setState(state);
			preconfigureForState(state);
			setCustomWindowState(state);

			if(state != getBuyState()) {
				FeaturesUtil.setOffer(getView(), this);
			} else {
				FeaturesUtil.setPromoteExternal(getView(), this);
			}

			replaceView(getLayoutResourceForState(state), DEFAULT_VIEW_TRANSITION_TIME, shiftStyle);

			restorePageViewHeirarchyState(getCurrentState());
			configureForCustomWindow(state, getActiveContainer());

			if(clearSelectedWindowAfterConfigure(state))
				clearAllState();

			// When there was no previous view, nothing was saved above, so the new state's
			// hierarchy is saved here to make sure an entry exists under its key.
			if(view==null) {
				savePageViewHierarchyState(getCurrentState());
			}

			getActivityOnScreen().updateActionBar();
			getActivityOnScreen().invalidateOptionsMenu();

			configureForCustomWindowAfterActionBarUpdated(state, getActiveContainer());
		} catch(Exception ex) {
			ex.printStackTrace();
			if(MainApplication.isDebug()) {
				showErrorDialog(getActivityOnScreen(), 0, "Application Error", "Unknown system error:" + ex);
			} else try {
				Logs.pushClickedEvents("Error", state.name(), "loadPage", ex.getMessage());
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void showErrorDialog(Activity act, int id, String title, String error)
	{
		try {
			MyAlertDialogFragment.newInstance(id, title, error, true, false).show(act.getFragmentManager(), "dialog:" + id);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	public void replaceView(int newLayoutResource, int duration, ShiftStyle shiftStyle)
	{
		ViewGroup active = getActiveContainer(true);
		ViewGroup removeView = getActiveContainer(false);
		// The layout is inflated with the active container as parent for its layout params, but it
		// is not attached (false). The caller attaches it.
		View newLayout = getActivity().getLayoutInflater().inflate(newLayoutResource, active, false);
		View fromLayoutView = active.getChildAt(0);

		// With no current child there is nothing to animate out, so this case is handled like an
		// immediate replacement. Clearing the second container drops any view left over from an
		// unfinished transition.
		if(active.getChildCount() == 0 || shiftStyle == ShiftStyle.IMMEDIATE_REPLACEMENT) {
			active.removeAllViews();
			active.addView(newLayout);
			removeView.removeAllViews();

		} else { // Swap IDs because we are Switching the Active Views.
			removeView.removeAllViews();
			removeView.addView(newLayout);

			// Swap the two container ids so the container holding the new layout becomes the
			// "active" one. The emptied old container then serves as the transition container for
			// the next change.
			int swap = activeViewId;
			activeViewId = secondViewId;
			secondViewId = swap;

			// Both animations use the outgoing view's size, so the new layout enters from exactly
			// one width or height away.
			int inWidth = fromLayoutView.getWidth();
			int inHeight = fromLayoutView.getHeight();
			ObjectAnimator outAnimator, inAnimator;
			if(shiftStyle == ShiftStyle.SHIFT_LEFT) {
				outAnimator = ObjectAnimator.ofFloat(fromLayoutView, "x", 0, -inWidth);
				inAnimator = ObjectAnimator.ofFloat(newLayout, "x", inWidth, 0);
			} else if(shiftStyle == ShiftStyle.SHIFT_FROM_BOTTOM) {
				// The outgoing view stays in place while the new layout rises from one height
				// below.
				outAnimator = ObjectAnimator.ofFloat(fromLayoutView, "y", 0, 0);
				inAnimator = ObjectAnimator.ofFloat(newLayout, "y", inHeight, 0);
			} else if(shiftStyle == ShiftStyle.SHIFT_FROM_TOP) {
				outAnimator = ObjectAnimator.ofFloat(fromLayoutView, "y", 0, inHeight);
				// The outgoing view slides down while the new layout fades in instead of moving.
				inAnimator = ObjectAnimator.ofFloat(newLayout, View.ALPHA, 0, 1f);
			} else {
				// Any other style, SHIFT_RIGHT included, mirrors SHIFT_LEFT. The old view leaves
				// to the right and the new one enters from the left.
				outAnimator = ObjectAnimator.ofFloat(fromLayoutView, "x", 0, inWidth);
				inAnimator = ObjectAnimator.ofFloat(newLayout, "x", -inWidth, 0);
			}
			AnimatorListenerAdapter removeOldView = new AnimatorListenerAdapter() {
				@Override public void onAnimationEnd(Animator animation)
				{
					// After the swap, the "second" container holds the outgoing view, so clearing
					// it removes the old page.
					if(getActiveContainer(false)!=null)
						getActiveContainer(false).removeAllViews();
				}
			};
			outAnimator.setDuration(duration);
			inAnimator.setDuration(duration);

			AnimatorSet set = new AnimatorSet();
			set.playTogether(outAnimator, inAnimator);
			// Both animators share the listener, so the cleanup runs twice. A second
			// removeAllViews on an empty container has no effect.
			outAnimator.addListener(removeOldView);
			inAnimator.addListener(removeOldView);
			set.start();
		}
	}

	/* Saves the view hierarchy of the current page under the given state. */
	protected void savePageViewHierarchyState(STATE pageState)
	{
		SparseArray<Parcelable> hierarchyState = new SparseArray<Parcelable>();
		// This requires the active container to have a child, or it throws.
		getActiveContainer().getChildAt(0).saveHierarchyState(hierarchyState);
		// The key uses the enum ordinal, so reordering the STATE constants changes which saved
		// hierarchy each state maps to.
		putState(PAGE_STATE_PREFIX + pageState.ordinal(), hierarchyState);
	}

	public void clearPageViewHierarchyForState(STATE state)
	{
		putState(PAGE_STATE_PREFIX + state.ordinal(), null);
	}

	public void restorePageViewHeirarchyStateForCurrentState()
	{
		restorePageViewHeirarchyState(getCurrentState());
	}

	protected void restorePageViewHeirarchyState(STATE pageState)
	{
	}

	protected void clearPageViewHeirarchyState(STATE pageState)
	{
		putState(PAGE_STATE_PREFIX + pageState.ordinal(), null);
	}

	@SuppressWarnings("unchecked") private STATE[] getPossiblePageStates()
	{
		// getDeclaringClass returns the enum type even for constants that have their own bodies,
		// so all constants are listed.
		return (STATE[]) getInitialSelectedWindow().getDeclaringClass().getEnumConstants();
	}

	protected void clearALLPageViewHeirarchyStatesExcept(STATE state)
	{
		for(Enum<STATE> eState : getPossiblePageStates()) {
			if(eState!=state)
				clearPageViewHeirarchyState((STATE) eState);
		}
	}

	/** This is called before the {@link #configureForCustomWindow(Enum, ViewGroup)} is needed. This allows the Activity, etc, to prepare for the fragment during transit. */
	protected void preconfigureForState(STATE state)
	{
	}

	/** Returns the initial state to be displayed when no other state is specified. */
	abstract public STATE getInitialSelectedWindow();

	/** Called with the new state when the state changes. */
	abstract protected void stateChanging(STATE oldState, STATE newState);

	/** Returns the layout resource for a specified {@link STATE}. */
	protected abstract int getLayoutResourceForState(STATE state);

	/** Configures the current state once the view is setup. */
	abstract protected void configureForCustomWindow(STATE state, ViewGroup contentView);

	/** Called after {@link #configureForCustomWindow(Enum, ViewGroup)} once the action bar has been updated. */
	protected void configureForCustomWindowAfterActionBarUpdated(STATE state, ViewGroup contentView)
	{
	}

	/** This refreshes the current state of the page. */
	public void refreshCurrentState()
	{
		configurePage(this.getCurrentState(), ShiftStyle.IMMEDIATE_REPLACEMENT);
	}

	public void refreshCurrentState(ShiftStyle ss)
	{
		configurePage(getCurrentState(), ss);
	}

	/** Configures a button found on this screen to change to the specified state and shiftStyle. */
	public void configureButtonToGoToState(ViewGroup group, int buttonId, STATE state, ShiftStyle shiftStyle)
	{
		configureButtonToGoToState(group, buttonId, 0, state, shiftStyle);
	}

	/** Configures a button found on this screen to change to the specified state and shiftStyle. */
	public void configureButtonToGoToState(ViewGroup group, int buttonId, int textRes, final STATE state, final ShiftStyle shiftStyle)
	{
		// The button must exist in the group, or the casts and calls throw.
		Button button = (Button) group.findViewById(buttonId);
		// A textRes of 0 keeps the text set in the layout.
		if(textRes > 0)
			button.setText(textRes);
		button.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view)
			{
				// A click on the button for the current state does nothing.
				if(getCurrentState()!=state) {
					getActivityOnScreen().closeKeyboard();
					configurePage(state, shiftStyle);
				}
			}
		});
	}

	/** Returns if this page should clear the selected window after configuring the window. By default this returns false. */
	protected boolean clearSelectedWindowAfterConfigure(STATE state)
	{
		return false;
	}

	/** Returns the name of the this page as it should appear on the Action Bar. */
	public String getActionBarTitle()
	{
		return "";
	}

	/** Returns what Icon resource should appear along side the page's title on the Action Bar. */
	public int getActionBarIcon()
	{
		return R.drawable.ic_drawer;
	}

	/** Called when the back key is pressed on the device. If the device pressed the back key and it was consumed, it should be handled in this function. If true is returned, then the Activity should
	 * assume the event was consumed and no further action need be done. Otherwise, {@link DrawerFragmentActivity} should handle the back event. */
	@Override public boolean currentPageGoBack()
	{
		return false;
	}

	public int getActionBarBackColorResourceId()
	{
		return R.color.action_bar_back_color;
	}

	public int getActionBarTextColorResourceId()
	{
		return R.color.white;
	}

	public int getActionBarIconColorResourceId()
	{
		return R.color.action_bar_text_color;
	}

	/** Called when a positive dialog option is clicked. */
	public void positiveActionDialogClick(int dialogId, String... args)
	{
	}

	/** Called when a negative dialog option is clicked. */
	public void negativeActionDialogClick(int dialogId, String... args)
	{
	}

	/** Returns if this Activity responds to the click of the specified dialogId. */
	public boolean respondsToDialog(int dialogId)
	{
		return false;
	}

}
