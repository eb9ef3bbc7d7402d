/*
 * Builds AdMob banner and interstitial ads and chooses their unit ids from the age of the first
 * stored game history entry. It reports each ad lifecycle event through Logs.pushClickedEvents,
 * tagged with the device locale and a page name. A banner is created and loaded in one call, and
 * layoutAds and layoutOff are swapped if loading fails. An interstitial is made by
 * setAdsInterstitial, reloaded through loadNewInterst and later shown by showInterstitial, which
 * uses saved timestamps to space out shows. The ADS_COUNT and ADS_OPENED counters live in
 * preferences and are shared across listeners.
 */
package com.mitario.baseapp.util;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.DrawerFragmentActivity;
import com.mitario.baseapp.drawer.MainApplication;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Locale;

public class AdsUtil {
    public static final String ADS_COUNT = "ADS_COUNT";
    public static final String ADS_OPENED = "ADS_OPENED";
    /**
     * Built on first use by getAdInterListener and then reused, so the pageName it captures is the
     * one from that first call.
     */
    private static AdListener listenerAdsInter;
    /**
     * Read once when the class is initialised, so the event labels keep this locale even if the
     * configuration changes later; MainApplication must already have its context at that point.
     */
    private static Locale locale = MainApplication.getAppContext().getResources().getConfiguration().locale;

    /**
     * Starts from the general banner or interstitial id and swaps in an age-specific id only when
     * the first history entry's draw date is older than one of the thresholds. An empty list or a
     * draw within Constants.DAY_INTERVAL keeps the general id. For a draw 40 days old, the 365-day
     * test fails and the 30-day test passes, so the month ids are used.
     */
    private static String getAdsId(Context context, boolean isBanner) {
        String adsId;
        adsId = context.getString(isBanner ? R.string.admob_id_all : R.string.admob_inter_all);

        ArrayList<GamesResultsNY> list = DbOpenHelper.getGamesHistoryFromDB(null, -1L, 1, false);
        Logs.logE("first generated numbers ID:" + (list.size() > 0 ? list.get(0).getDrawDateLong() : 0L));
        if(list.size() > 0) {
            Logs.logE("game:" + list.get(0).toString());
            // Checked from oldest to newest so the first match wins: 31536000000 ms is 365 days
            // and 2592000000 is 30 days, then a week and a day.
            if(list.get(0).getDrawDateLong() < (System.currentTimeMillis() - 31536000000L)) {
                //add for year
                Logs.logE("ads for more than a year:");
                adsId = context.getString(isBanner?R.string.admob_b_y:R.string.admob_i_y);
            } else if(list.get(0).getDrawDateLong() < (System.currentTimeMillis() - 2592000000L)) {
                //add for month
                Logs.logE("ads for more than a month:");
                adsId = context.getString(isBanner?R.string.admob_b_m:R.string.admob_i_m);
            } else if(list.get(0).getDrawDateLong() < (System.currentTimeMillis() - Constants.A_WEEK_IN_MILISEC)) {
                //add for week
                Logs.logE("ads for more than a week:");
                adsId = context.getString(isBanner?R.string.admob_b_w:R.string.admob_i_w);
            } else if(list.get(0).getDrawDateLong() < (System.currentTimeMillis() - Constants.DAY_INTERVAL)) {
                //add for day
                Logs.logE("ads for more than a day:");
                adsId = context.getString(isBanner?R.string.admob_b_z:R.string.admob_i_z);
            }
        }

        return adsId;
    }

    /**
     * Adds a smart banner to layoutAds and starts loading it. layoutOff is hidden once loadAd
     * returns, and it is shown again, with layoutAds gone, if loading fails. pageName only labels
     * events, and layoutPopup may be null.
     */
    public static void setAdsBanner(final Context context, final LinearLayout layoutAds, final LinearLayout layoutOff, final String pageName, final RelativeLayout layoutPopup) {
        final AdView adView = new AdView(context);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(getAdsId(context, true));
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        layoutAds.addView(adView);

        adView.setAdListener(new AdListener() {
            // Read when the listener is built, and read again on each leave-app event before it
            // is saved plus one.
            Integer adsOpenCount = PrefUtils.loadFromPrefsInt(ADS_OPENED, 1);
            @Override
            public void onAdClosed() {
                Logs.pushClickedEvents("RCLMA", "Rclm", "onAdClosedBnr", locale.toString() + "_" + pageName + adsOpenCount);
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                Logs.pushClickedEvents("RCLMA", "Rclm", "failToLoadBnr" + adsOpenCount + i, locale.toString() + "_" + pageName + adsOpenCount);

                // Undoes the hiding of layoutOff that was done after loadAd.
                layoutOff.setVisibility(View.VISIBLE);
                layoutAds.setVisibility(View.GONE);
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLeftApplication() {
                adsOpenCount = PrefUtils.loadFromPrefsInt(ADS_OPENED, 1);
                Logs.pushClickedEvents("RCLMA", "Rclm", "onAdLeftApplicationBnr", locale.toString() + "_" + pageName + adsOpenCount);
                PrefUtils.saveToPrefsInt(ADS_OPENED, adsOpenCount + 1);
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                Logs.pushClickedEvents("RCLMA", "Rclm", "onAdOpenedBnr", locale.toString() + "_" + pageName + adsOpenCount);
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                // ADS_COUNT is 1 when unset, so the popup shows on the first load and then on
                // every fifth load (counts 1, 6, 11). The count is saved plus one after each load.
                Integer adscount = PrefUtils.loadFromPrefsInt(ADS_COUNT, 1);
                if(layoutPopup != null && (adscount % 5 == 1 )) {
                    layoutPopup.setVisibility(View.VISIBLE);
                    Logs.pushClickedEvents("RCLMA", "FEATURE", "Show_POP_RECL", "RECL:" + adscount);
                }
                PrefUtils.saveToPrefsInt(ADS_COUNT, adscount + 1);
                Logs.pushClickedEvents("RCLMA", "Rclm", "onAdLoadedBnr", locale.toString() + "_" + pageName + adscount.toString());
                super.onAdLoaded();
            }
        });

        // An exception from loadAd is swallowed and leaves layoutOff as it was.
        try {
            adView.loadAd(adRequestBuilder.build());
            layoutOff.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    /**
     * Attaches the cached listener and starts the first load at once. The caller keeps the
     * returned ad and passes it to showInterstitial and loadNewInterst.
     */
    public static InterstitialAd setAdsInterstitial(Context context){
        String pageName = DrawerFragmentActivity.class.getSimpleName();

        final InterstitialAd mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(getAdsId(context, false));

        mInterstitialAd.setAdListener(getAdInterListener(pageName));

        loadNewInterst(mInterstitialAd, context);
        return mInterstitialAd;
    }

    /**
     * Requests a new ad only when the given ad exists and is not already loaded. A null ad takes
     * the else branch and is logged as loaded. The hashed ANDROID_ID appears only in the log line,
     * not in the request.
     */
    public static void loadNewInterst(final InterstitialAd mInterstitialAd, Context context) {
        if (mInterstitialAd != null && !mInterstitialAd.isLoaded()){
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            String deviceId = getMD5(androidId);

            mInterstitialAd.loadAd(adRequestBuilder.build());
            Logs.logMsg("Loading ADS Interst. Device:" + deviceId);
            Log.e("Ads", "Loading ADS Interst.");
        } else {
            Logs.logMsg("The interst IS Loaded.");
            Log.e("Ads", "The interst IS Loaded.");
        }
    }

    /**
     * Returns the uppercase hex MD5 of the text's bytes in the default charset, 32 characters
     * long. Any exception, including one from a null text, is printed and gives null.
     */
    public static String getMD5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(text.getBytes());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                // Setting bit 0x100 forces three hex digits, so substring keeps exactly two with a
                // leading zero: byte 0x0A becomes 0x10A, then "10a", then "0a".
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1,3));
            }
            Logs.logMsg("Device MD5 test: " + sb.toString().toUpperCase());
            return sb.toString().toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Every call after the first returns the same listener and ignores its pageName argument.
     * Events from it are tagged INTER.
     */
    private static AdListener getAdInterListener(final String pageName) {
        if(listenerAdsInter != null)
            return listenerAdsInter;

        listenerAdsInter = new AdListener(){
            private String adType = "INTER";
            @Override
            public void onAdClosed() {
                Logs.pushClickedEvents("RCLMA", "Rclm", "onAdClosedInt", locale.toString() + "_" + pageName + adType);
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                if(i == 2) Logs.logMsg("onAdFailedToLoad. Error:" + i);
                Logs.pushClickedEvents("RCLMA", "Rclm", "failToLoadInt" + i, locale.toString() + "_" + pageName + adType);
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLeftApplication() {
                // Uses the same ADS_OPENED counter as the banner listener, so leaving the app from
                // either ad type advances one shared count.
                Integer adsOpenCount = PrefUtils.loadFromPrefsInt(ADS_OPENED, 1);
                Logs.pushClickedEvents("RCLMA", "Rclm", "onAdLeftApplicationInt", locale.toString() + "_" + pageName + adType + adsOpenCount.toString());
                PrefUtils.saveToPrefsInt(ADS_OPENED, adsOpenCount + 1);
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                Logs.pushClickedEvents("RCLMA", "Rclm", "onAdLoadedInt", locale.toString() + "_" + pageName + adType);
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                Logs.pushClickedEvents("RCLMA", "Rclm", "onAdOpenedInt", locale.toString() + "_" + pageName);
                super.onAdOpened();
            }
        };

        return listenerAdsInter;
    }

    /**
     * Shows the ad only when ads are enabled or the app is in debug mode, the ad is loaded, more
     * than minInterstFrequency ms have passed since the last show, and the saved app start time is
     * over 5 seconds old. An unset AdsClick counts as time zero, so the first call passes the gap
     * check. An unset app_start_time defaults to now and blocks the show. A call 30000 ms after a
     * show fails, since 30000 is not above 36000.
     */
    public static void showInterstitial(InterstitialAd mInterstitialAd, String pageName) {
        // Compared with milliseconds, so 36000 here means 36 seconds between shows.
        long minInterstFrequency = 10 * 60 * 60;

        boolean hasA = BuyUtil.hasAdsVisible();
        Long msSinceLastShow = System.currentTimeMillis() - PrefUtils.loadFromPrefsLong("AdsClick", 0L);
        Long interstAppStartTime = PrefUtils.loadFromPrefsLong("app_start_time", System.currentTimeMillis());
        Log.e("showI", "tm:" + msSinceLastShow + " a is: " + hasA + " i is " + (mInterstitialAd == null?"NULL":"NOT null and loaded IS:" + mInterstitialAd.isLoaded()));
        if( (MainApplication.isDebug() || hasA)
            && mInterstitialAd != null && mInterstitialAd.isLoaded() && (msSinceLastShow > (minInterstFrequency)) && interstAppStartTime < (System.currentTimeMillis() - 5 * 1000)) {
            //show interst
            Logs.logMsg("should load Ad Interst");
            Log.e("showInter", "should see AI");
            Logs.pushClickedEvents("RCLMA", "Rclm", "Show_I", pageName + "_" + msSinceLastShow);
            mInterstitialAd.show();
            // Saved after the show, so the next gap is measured from this show.
            PrefUtils.saveToPrefsLong("AdsClick", System.currentTimeMillis());
        }
    }
}
