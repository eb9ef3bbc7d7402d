/*
 * Base activity that sets up ads, billing, push topics, crash reporting and immersive full-screen
 * mode when it is created, and keeps a static foreground flag that onCreate and onResume set and
 * onPause and onDestroy clear. onCreate stores this instance first, so getActivityOnScreen is set
 * before setInterstitial asks it for the ad host. It also marks the app as in the foreground
 * before getActivityStateFragment runs, so the tagged state fragment gets added. Billing queries
 * run once the billing connection reports OK, and run again on each resume while the client is
 * ready. Subclasses can override the empty action-bar and dialog-click hooks, and the class also
 * handles rewarded-video callbacks.
 */
package com.mitario.baseapp.drawer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.adcolony.sdk.AdColony;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.crashlytics.android.Crashlytics;
import com.google.ads.mediation.inmobi.InMobiConsent;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GetGamesResultsFromServers;
import com.mitario.baseapp.api.requests.ResponseOrError;
import com.mitario.baseapp.util.AdsUtil;
import com.mitario.baseapp.util.BuyUtil;
import com.mitario.baseapp.util.Listeners;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.PrefUtils;
import com.unity3d.ads.metadata.MetaData;

import io.fabric.sdk.android.Fabric;

import org.json.JSONException;
import org.json.JSONObject;

public class MyActivity extends FragmentActivity implements RewardedVideoAdListener {

    /**
     * Tag used to find, or add, the single headless state fragment in the fragment manager.
     */
    private static final String ACTIVITY_STATE_FRAGMENT = "activity_state";
    /**
     * This instance, set in onCreate. getActivityOnScreen returns it.
     */
    private MyActivity mActivity;
    /**
     * Static, so it is shared by every instance: the last lifecycle callback to run, from any
     * activity of this type, decides its value.
     */
    private static boolean appIsInForeground;
    /**
     * Read from the ACT_AS_ROOT intent extra in onCreate, false when the extra is absent; when
     * true, Back sends the user to the home screen.
     */
    private boolean actAsRootActivity;
    public InterstitialAd interstitial;
    public static boolean isOnScreen = false;
    public static final String ACT_AS_ROOT = "act_as_root";
    private BillingClient billingClient;
    private RewardedVideoAd rewardVideoAd;

    /**
     * Returns the static flag that onCreate and onResume set and onPause and onDestroy clear.
     */
    public static boolean isAppInForeground() {
        return appIsInForeground;
    }

    protected MyActivity() {
    }

    /**
     * Creates the interstitial lazily on first use; it can still return null when setInterstitial
     * decides not to build one or fails.
     */
    public InterstitialAd getInterstitial() {
        if (interstitial == null) {
            setInterstitial();
        }
        return interstitial;
    }

    public RewardedVideoAd getRewardVideoAd() {
        return rewardVideoAd;
    }

    /**
     * Builds an interstitial only when ads are visible and none exists yet; in debug builds it
     * rebuilds one on every call. It logs how long creation took in milliseconds, and any
     * exception is logged and pushed as an event instead of being thrown.
     */
    private void setInterstitial() {
        try {
            if ((BuyUtil.hasAdsVisible() && interstitial == null) || MainApplication.isDebug()) {
                Long curr = System.currentTimeMillis();
                interstitial = AdsUtil.setAdsInterstitial(getActivityOnScreen());
                Logs.logMsg("Setting Inter Duration: " + (System.currentTimeMillis() - curr));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logs.pushClickedEvents("Error", "UPDATE", "allUpdate", e.getMessage());
        }
    }

    /**
     * Returns false when no interstitial existed, because this call only creates one and does not
     * load it. Returns true after asking AdsUtil to load a new ad into the existing one.
     */
    public boolean loadAdsInter() {
        if (interstitial == null) {
            setInterstitial();
            return false;
        } else {
            AdsUtil.loadNewInterst(interstitial, this);
            return true;
        }
    }

    public static boolean isOnForeground() {
        return isOnScreen;
    }

    /**
     * Hides the soft keyboard through the window of the view that has focus; does nothing when no
     * view has focus.
     */
    public void closeKeyboard() {
        try {
            InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (getCurrentFocus() != null && mgr != null) {
                mgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static variant for callers that only hold a view; it uses that view's context and window
     * token.
     */
    public static void closeKeyboard(View view) {
        try {
            InputMethodManager mgr = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (mgr != null) {
                mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
     protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logs.logE("************** App start time: " + System.currentTimeMillis() + " ****************");

        // Must come before setInterstitial, which passes getActivityOnScreen() to AdsUtil.
        mActivity = this;
        // Set before getActivityStateFragment, which only adds the state fragment while this flag
        // is true.
        appIsInForeground = true;
        actAsRootActivity = getIntent().getBooleanExtra(ACT_AS_ROOT, false);
        getActivityStateFragment();
        setInterstitial();
        FirebaseApp.initializeApp(this);

        // Opens the billing connection asynchronously; product and purchase queries run only when
        // setup returns OK, and other results are just logged.
        getBillingClient().startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                Logs.pushClickedEvents("INIT_INV", "INIT", "BILLING", "bilRes:" + billingResult.getDebugMessage());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    BuyUtil.queryItems(MyActivity.this);
                    BuyUtil.queryPurchasesAsync(MyActivity.this);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Logs.logMsg("onBillingServiceDisconnected");
            }
        });
        // Keeps the first two characters of the locale, so "en_US" becomes "en" and the topic is
        // "lng_en".
        String lang = MainApplication.getAppContext().getResources().getConfiguration().locale.toString();
        if (lang.length() > 2) {
            lang = lang.substring(0, 2);
        }
        if (lang != null && lang.length() > 0) {
            FirebaseMessaging.getInstance().subscribeToTopic("lng_" + lang);
        }
        try {
            Fabric.with(new Fabric.Builder(this).kits(new Crashlytics()).debuggable(true).build());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            MobileAds.initialize(this, getString(R.string.ads_app_id));
            if (rewardVideoAd == null) {
                rewardVideoAd = MobileAds.getRewardedVideoAdInstance(this);
            }
            if (rewardVideoAd != null) {
                rewardVideoAd.setRewardedVideoAdListener(this);
                Logs.logMsg("------userID:" + rewardVideoAd.getUserId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        FirebaseMessaging.getInstance().subscribeToTopic("all_topic");


        // Refreshes the country when in debug, when no country is stored, or when the last save is
        // more than 7 days old, which is 7*24*60*60*1000 = 604,800,000 ms and fits in an int.
        if (MainApplication.isDebug() || PrefUtils.loadFromPrefs("COUNTRY_USER", "").length() < 1 || System.currentTimeMillis() - PrefUtils.loadFromPrefsLong("COUNTRY_USERtime", 0) > 7 * 24 * 60 * 60 * 1000) {
            GetGamesResultsFromServers.updateCountryAndSaveIt(new Listeners.OnDataReceived() {
                @Override
                public void onInfoUpdated(ResponseOrError<?> result) {
                    try {
                        if (result != null && !TextUtils.isEmpty((String) result.getResponse())) {
                            final FirebaseMessaging messaging = FirebaseMessaging.getInstance();
                            // Removes every character that is not a letter or digit, so a response
                            // of "U.S.A" gives "cntr_USA".
                            String topic = "cntr_" + ((String) (result.getResponse())).replaceAll("[^0-9a-zA-Z]", "");
                            Logs.logMsg("Subscribe to: " + topic.toUpperCase());
                            // Records the refresh time only when a non-empty country came back, so
                            // an empty or failed response leaves the next launch free to try
                            // again.
                            PrefUtils.saveToPrefsLong("COUNTRY_USERtime", System.currentTimeMillis());
                            // Topics are subscribed in upper case; "de" gives "CNTR_DE", and
                            // anything starting with "cntr_USA" is subscribed as exactly
                            // "CNTR_USA".
                            if (topic.startsWith("cntr_USA")) {
                                Logs.logMsg("Subsribe to:cntr_USA");
                                messaging.subscribeToTopic("CNTR_USA");
                            } else {
                                messaging.subscribeToTopic(topic.toUpperCase());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        makeFullScreen();
        AdColony.configure(this, getString(R.string.adcollony_app_id), getString(R.string.adcollony_zone_id_bw), getString(R.string.adcollony_zone_id_bz), getString(R.string.adcollony_zone_id_iw), getString(R.string.adcollony_zone_id_iz));

        // Sets the Unity Ads "gdpr.consent" metadata to true and commits it.
        final MetaData gdprMetaData = new MetaData(this);
        gdprMetaData.set("gdpr.consent", true);
        gdprMetaData.commit();

        JSONObject consentObject = new JSONObject();
        try {
            consentObject.put("gdpr_consent_available", true);
            consentObject.put("gdpr", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Provide corresponding consent to InMobi SDK
        InMobiConsent.updateGDPRConsent(consentObject);
    }


    /**
     * Builds the billing client lazily with pending purchases enabled and the purchase listener
     * from BuyUtil; the same client is reused afterwards.
     */
    public BillingClient getBillingClient() {
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(MyActivity.this)
                    .enablePendingPurchases()
                    .setListener(BuyUtil.getListenerInventory(MyActivity.this))
                    .build();
        }
        return billingClient;
    }

    /**
     * Applies immersive sticky full screen unless the FULL_SCREEN preference is false, which it is
     * not by default. The listener sets the same flags again whenever the system clears the
     * fullscreen bit, so hidden bars hide again after they have been shown.
     */
    public void makeFullScreen() {
        if (PrefUtils.loadFromPrefsBoolean("FULL_SCREEN", true)) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE);
            final View decorView = getWindow().getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int i) {
                    if ((i & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    }
                }
            });
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        appIsInForeground = true;
        getActivityStateFragment();
        // The null check comes first so that onResume never makes getBillingClient build a new
        // client; queries run only when a client exists and is connected.
        if (billingClient != null && getBillingClient().isReady()) {
            Logs.logMsg("onResume: Billing queries");
            BuyUtil.queryPurchasesAsync(this);
            BuyUtil.queryPurchasesHistory(this);
            Logs.pushClickedEvents("OnResume", "Blng", "BILLING ready", "bilRes ready");
        } else {
            Logs.pushClickedEvents("OnResume", "Blng", "BILLING not ready", "bilRes not ready");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        appIsInForeground = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appIsInForeground = false;
    }

    /**
     * Returns the fragment tagged ACTIVITY_STATE_FRAGMENT, adding a new one and running the
     * transaction at once while the app is in the foreground. Otherwise it returns a new fragment
     * that is not attached, so callers always get a non-null result.
     */
    public Fragment getActivityStateFragment() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        Fragment initialFragment = supportFragmentManager.findFragmentByTag(ACTIVITY_STATE_FRAGMENT);
        if (initialFragment == null && appIsInForeground) {
            initialFragment = new InitialFragment();
            supportFragmentManager.beginTransaction().add(initialFragment, ACTIVITY_STATE_FRAGMENT).commit();
            supportFragmentManager.executePendingTransactions();
        }
        if (initialFragment == null) {
            initialFragment = new InitialFragment();
        }
        return initialFragment;
    }

    protected void updateActionBar() {
    }


    /**
     * Empty hook that subclasses override to handle a dialog's negative button for a given request
     * id.
     */
    public void negativeActionDialogClick(int requestID, String... params) {
    }


    /**
     * Empty hook that subclasses override to handle a dialog's positive button for a given request
     * id.
     */
    public void positiveActionDialogClick(int requestID, String... params) {
    }

    /**
     * Closes the keyboard first; a root activity sends the user to the home screen instead of
     * finishing, so it stays in the back stack.
     */
    @Override
    public void onBackPressed() {
        closeKeyboard();
        if (actAsRootActivity) {
            goToHomeScreen(MyActivity.this);
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Starts the launcher with a MAIN/HOME intent; FLAG_ACTIVITY_NEW_TASK starts the home screen
     * in its own task.
     */
    public static void goToHomeScreen(FragmentActivity fragmentActivity) {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        fragmentActivity.startActivity(startMain);
    }

    /**
     * Returns the instance stored in onCreate, or null if onCreate has not run yet.
     */
    public MyActivity getActivityOnScreen() {
        return mActivity;
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        Logs.logMsg("onRewardedVideoAdLoaded!");
    }

    @Override
    public void onRewardedVideoAdOpened() {
        Logs.logMsg("onRewardedVideoAdOpened!");
    }

    @Override
    public void onRewardedVideoStarted() {
        Logs.logMsg("onRewardedVideoStarted!");
    }

    @Override
    public void onRewardedVideoAdClosed() {
        Logs.logMsg("onRewardedVideoAdClosed!");
    }

    /**
     * Adds the reward amount to the stored count for the two known reward types; for example, 3
     * "magic_wand" with 2 stored saves 5. Other types change nothing, and debug builds also show a
     * toast for every reward.
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {
        if (MainApplication.isDebug()) {
            Toast.makeText(MyActivity.this, "onRewarded! currency: " + rewardItem.getType() + "  amount: " + rewardItem.getAmount(), Toast.LENGTH_SHORT).show();
            Logs.logMsg("onRewarded! currency: " + rewardItem.getType() + "  amount: " + rewardItem.getAmount());
        }
        if ("magic_wand".equals(rewardItem.getType())) {
            BuyUtil.saveMagicUse(BuyUtil.getMagicCurrentValue() + rewardItem.getAmount());
            Toast.makeText(MyActivity.this, "You received " + rewardItem.getAmount() + " MAGIC WANDS", Toast.LENGTH_SHORT).show();
            Logs.logMsg("You received " + rewardItem.getAmount() + " MAGIC WANDS");
        } else if ("fav_excl".equals(rewardItem.getType())) {
            BuyUtil.saveFav(BuyUtil.getFavExcCurrentValue() + rewardItem.getAmount());
            Toast.makeText(MyActivity.this, "You received " + rewardItem.getAmount() + " Favorite or Excluded numbers.", Toast.LENGTH_SHORT).show();
            Logs.logMsg("You received " + rewardItem.getAmount() + " Favorite or Excluded numbers.");
        }
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        Logs.logMsg("onRewardedVideoAdLeftApplication!");
    }

    /**
     * The error code passed in is not logged.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        Logs.logMsg("onRewardedVideoAdFailedToLoad!");
    }

    @Override
    public void onRewardedVideoCompleted() {
        Logs.logMsg("onRewardedVideoCompleted!");
    }
}
