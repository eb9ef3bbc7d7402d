/*
 * Chooses and renders one promotional card in a fragment's offers_container, and builds the texts
 * for those cards, from values stored through PrefUtils. setOffer starts a fallback chain: a
 * discount offer, else setPromoteExternal for an externally configured promotion, else setFreeTry
 * for a promo trial, else setPromoteMine, which passes a package name to setMyApps to show one of
 * a fixed set of app cards. Each step clears the container before adding anything, so one call
 * leaves at most one card. Each card's close or tap writes a time into preferences, and later
 * renders compare that time with DISMISS_TIMER or with the current time. Separately,
 * loadRewardedVideoAd starts a rewarded-video load and stores its ad unit id, which
 * setRewardsBannerMagic later reads to choose the banner text.
 */
package com.mitario.baseapp.util;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.mitario.baseapp.R;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.main.ads.RemoveAdsFragment;
import com.mitario.baseapp.main.landing.LandingFragment;
import com.squareup.picasso.Picasso;

import java.util.Random;

public class FeaturesUtil {

    /**
     * Length of the window after a close or tap during which a card stays hidden: (5 or 10) * 60 *
     * 1000, which is 300000 ms in debug builds and 600000 ms otherwise. Callers hide a card while
     * the saved dismissal time is greater than now minus this value. So a release-build dismissal
     * at time T keeps the card hidden until just after T + 600000 ms.
     */
    private static long DISMISS_TIMER = (MainApplication.isDebug() ? 5 : 10) * 60 * 1000;

    /**
     * Returns true when the stored date equals today's date as TimeUtil.getDateAsStringDashes
     * formats it, or when the stored end time is still ahead. Both sides of the date test must use
     * that format. Unlike getAvailableOfferTitle, it does not consult isOfferAvailable.
     */
    public static boolean getAvailablePromoTitle() {

        String promoType = PrefUtils.loadFromPrefs("PROMO_TYPE", "");
        String promoId = PrefUtils.loadFromPrefs("OFFER_ID", "");
        if (promoType == null || promoId == null) {

            return false;
        }

        String promoDate = PrefUtils.loadFromPrefs("OFFER_DATE", "");
        Long endTime = PrefUtils.loadFromPrefsLong("OFFER_END_TIME", 0l);
        // An end time of 0, the default, is never greater than now. So when no end time is stored,
        // only the date match can pass.
        if ((promoDate != null && promoDate.equals(TimeUtil.getDateAsStringDashes(System.currentTimeMillis()))) || endTime > System.currentTimeMillis()) {

            return true;
        }

        return false;
    }

    /**
     * Builds the offer text from the raw stored type, the discount and the date. A date matching
     * today takes precedence over a future end time here, while setOfferMessage checks them the
     * other way round. Returns "" when neither holds or when a stored value is null.
     */
    public static String getAvailablePromoMessage(Resources res) {

        PrefUtils.loadFromPrefs("OFFER_DISC", "");
        String promoType = PrefUtils.loadFromPrefs("OFFER_TYPE", "");
        String promoId = PrefUtils.loadFromPrefs("OFFER_ID", "");
        if (promoType == null || promoId == null) {

            return "";
        }

        String promoDisc = PrefUtils.loadFromPrefs("OFFER_DISC", "");
        String promoDate = PrefUtils.loadFromPrefs("OFFER_DATE", "");
        Long endTime = PrefUtils.loadFromPrefsLong("OFFER_END_TIME", 0l);
        if ((promoDate != null && promoDate.equals(TimeUtil.getDateAsStringDashes(System.currentTimeMillis())))) {
            // A percent sign is appended to the stored discount, so "50" is shown as "50%".
            return String.format(res.getString(R.string.offer_day_msg), promoDate, promoType, promoDisc + "%");

        } else if (endTime > System.currentTimeMillis()) {

            // The remaining time is passed as raw milliseconds. For example, an end time 90
            // seconds away gives the string "90000".
            return String.format(res.getString(R.string.offer_duration_msg), promoType, (endTime - System.currentTimeMillis()) + "", promoDisc + "%");
        }


        return "";
    }

    /**
     * Same date and end-time test as getAvailablePromoTitle, but it reads OFFER_TYPE and also
     * requires isOfferAvailable to accept that type. Debug builds skip the purchase check and
     * return true once the date or end time matches.
     */
    public static boolean getAvailableOfferTitle() {

        String promoType = PrefUtils.loadFromPrefs("OFFER_TYPE", "");
        String promoId = PrefUtils.loadFromPrefs("OFFER_ID", "");
        if (promoType == null || promoId == null) {

            return false;
        }

        String promoDate = PrefUtils.loadFromPrefs("OFFER_DATE", "");
        Long endTime = PrefUtils.loadFromPrefsLong("OFFER_END_TIME", 0l);
        if ((promoDate != null && promoDate.equals(TimeUtil.getDateAsStringDashes(System.currentTimeMillis()))) || endTime > System.currentTimeMillis()) {

            if (MainApplication.isDebug() || isOfferAvailable(promoType)) {
                return true;
            } else {

                return false;
            }
        }

        return false;
    }

    /**
     * Fills textView with the offer message. The stored type is first turned into its display
     * name. getOfferName returns null for an unrecognized type, and the null check below then
     * leaves the view untouched. A future end time wins over a date matching today, and only in
     * that case is the display name made bold.
     */
    public static void setOfferMessage(TextView textView, Resources res) {

        String promoType = PrefUtils.loadFromPrefs("OFFER_TYPE", "");
        promoType = getOfferName(res, promoType);

        String promoId = PrefUtils.loadFromPrefs("OFFER_ID", "");
        if (promoType == null || promoId == null) {

            return;
        }

        String promoDisc = PrefUtils.loadFromPrefs("OFFER_DISC", "");
        String promoDate = PrefUtils.loadFromPrefs("OFFER_DATE", "");
        Long endTime = PrefUtils.loadFromPrefsLong("OFFER_END_TIME", 0l);
        if (endTime > System.currentTimeMillis()) {

            // Whole minutes left, rounded down by long division. For example, 150.5 minutes gives
            // 150, which the branch below shows as "2 <hour>" (150 / 60 = 2, with the remainder
            // dropped), while 45 gives "45 <minute>". Exactly 60 is not above 60, so it shows as
            // "60 <minute>".
            Long minutesLeft = (endTime - System.currentTimeMillis()) / (60 * 1000);
            String temp = textView.getContext().getResources().getString(R.string.hour);
            String minut = textView.getContext().getResources().getString(R.string.minute);

            if (minutesLeft > 60) {
                temp = minutesLeft / 60 + " " + temp;
            } else {
                temp = minutesLeft + " " + minut;
            }
            // The duration text goes in first, then the display name, then the discount. makeBold
            // needs the display name to appear inside the formatted text.
            textView.setText(
                    makeBold(String.format(res.getString(R.string.offer_duration_msg), temp, promoType, promoDisc + "%"),
                            promoType));

        } else if (promoDate != null && promoDate.equals(TimeUtil.getDateAsStringDashes(System.currentTimeMillis()))) {

            // Reached only when the end time is 0 or already past and the stored date matches
            // today.
            textView.setText(String.format(res.getString(R.string.offer_day_msg), promoDate, promoType, promoDisc + "%"));
        }
    }

    /**
     * Promo counterpart of getAvailableOfferTitle that reads the PROMO_ keys. It is true only when
     * today's date or a future end time matches and isOfferAvailable accepts the type, with no
     * debug bypass.
     */
    public static boolean getPromoTitle() {

        String promoType = PrefUtils.loadFromPrefs("PROMO_TYPE", "");
        String promoId = PrefUtils.loadFromPrefs("PROMO_ID", "");
        if (promoType == null || promoId == null) {

            return false;
        }

        String promoDate = PrefUtils.loadFromPrefs("PROMO_DATE", "");
        Long endTime = PrefUtils.loadFromPrefsLong("PROMO_END_TIME", 0l);
        if ((promoDate != null && promoDate.equals(TimeUtil.getDateAsStringDashes(System.currentTimeMillis())))
                || endTime > System.currentTimeMillis()) {

            return isOfferAvailable(promoType);
        }

        return false;
    }

    /**
     * Same flow as setOfferMessage, but over the PROMO_ keys and using the promo strings, which
     * take no discount argument. The display-name null check likewise leaves the view unchanged
     * for an unrecognized type.
     */
    public static void setFreeTryMessage(TextView textView, Resources res) {

        String promoType = PrefUtils.loadFromPrefs("PROMO_TYPE", "");
        promoType = getOfferName(res, promoType);
        String promoId = PrefUtils.loadFromPrefs("PROMO_ID", "");
        if (promoType == null || promoId == null) {

            return;
        }

        String promoDate = PrefUtils.loadFromPrefs("PROMO_DATE", "");
        Long endTime = PrefUtils.loadFromPrefsLong("PROMO_END_TIME", 0l);
        if (endTime > System.currentTimeMillis()) {

            // Same rounding as setOfferMessage: more than 60 minutes is shown in whole hours,
            // anything else in minutes.
            Long minutesLeft = (endTime - System.currentTimeMillis()) / (60 * 1000);
            String temp = textView.getContext().getResources().getString(R.string.hour);
            String minut = textView.getContext().getResources().getString(R.string.minute);
            if (minutesLeft > 60) {
                temp = minutesLeft / 60 + " " + temp;
            } else {
                temp = minutesLeft + " " + minut;
            }

            textView.setText(
                    makeBold(String.format(res.getString(R.string.promo_duration_msg), temp, promoType),
                            promoType));

        } else if (promoDate != null && promoDate.equals(TimeUtil.getDateAsStringDashes(System.currentTimeMillis()))) {
            textView.setText(String.format(res.getString(R.string.promo_day_msg), promoDate, promoType));
        }
    }

    /**
     * Wraps text in a builder and bolds the first occurrence of srcText. srcText must be non-null
     * and must occur in text; otherwise start is -1 and setSpan rejects the negative range.
     */
    private static SpannableStringBuilder makeBold(String text, String srcText) {
        final SpannableStringBuilder str = new SpannableStringBuilder(text);
        int start = text.indexOf(srcText);
        int end = start + srcText.length();
        str.setSpan(new StyleSpan(Typeface.BOLD), start, end, 0);

        return str;
    }

    /**
     * Maps a stored type key to its display string. Any other key yields null, which the message
     * setters use as their signal to return without writing.
     */
    public static String getOfferName(Resources res, String promoType) {

        if ("MAGIC_WAND".equals(promoType)) {
            return res.getString(R.string.pay_optimal);
        } else if ("ADS_OFF".equals(promoType)) {
            return res.getString(R.string.pay_ads_forever);
        } else if ("MULTI_STATS".equals(promoType)) {
            return res.getString(R.string.pay_stats_unl);
        } else if ("FAV_EXC".equals(promoType)) {
            return res.getString(R.string.pay_excluded_unl);
        } else if ("ALL_FEATURES".equals(promoType)) {
            return res.getString(R.string.pay_ten);
        }

        return null;
    }

    /**
     * True only when the type's feature is not yet active and no matching purchase is recorded.
     * For example, MAGIC_WAND needs both isMagicUnlimited and isMagicUnlimitedBought to be false,
     * and FAV_EXC needs the current value below 99 and no full purchase. Each branch also tests
     * the type, so only the branch for promoType can be entered; when its inner purchase check
     * fails, the result is false.
     */
    public static boolean isOfferAvailable(String promoType) {

        if (!BuyUtil.isMagicUnlimited() && "MAGIC_WAND".equals(promoType)) {
            if (!BuyUtil.isMagicUnlimitedBought()) {
                return true;
            }
        } else if (BuyUtil.hasAdsVisible() && "ADS_OFF".equals(promoType)) {
            if (!BuyUtil.hasAdsForeverBought()) {
                return true;
            }
        } else if (!BuyUtil.hasStatsEnabled() && "MULTI_STATS".equals(promoType)) {
            if (!BuyUtil.hasStatsUnlBought()) {
                return true;
            }
        } else if (BuyUtil.getFavExcCurrentValue() < 99 && "FAV_EXC".equals(promoType)) {
            if (!BuyUtil.hasFavExclFullBought()) {
                return true;
            }
        } else if (!BuyUtil.hasAllSubscription() && !BuyUtil.hasAllFeaturesForever() && "ALL_FEATURES".equals(promoType)) {
            if (!BuyUtil.hasAllFeaturesForeverBought()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Maps a type and a discount to a SKU string resource, and an unknown type falls back to the
     * all-features 80 SKU. For the first four types, a discount of exactly "50" picks the 50
     * variant and any other value picks the 80 variant. promoType and disc must not be null, since
     * equals is called on them.
     */
    public static String getOfferId(Resources res, String promoType, String disc) {

        if (promoType.equals("ALL_FEATURES")) {
            return res.getString(disc.equals("50") ? R.string.sku_all_unl_50 : R.string.sku_all_unl_80);
        } else if (promoType.equals("MAGIC_WAND")) {
            return res.getString(disc.equals("50") ? R.string.sku_magic_unl_50 : R.string.sku_magic_unl_80);
        } else if (promoType.equals("FAV_EXC")) {
            return res.getString(disc.equals("50") ? R.string.sku_fav_unl_50 : R.string.sku_fav_unl_80);
        } else if (promoType.equals("MULTI_STATS")) {
            return res.getString(disc.equals("50") ? R.string.sku_stats_unl_50 : R.string.sku_stats_unl_80);
        } else if (promoType.equals("ADS_OFF")) {
            return res.getString(disc.equals("50") ? R.string.sku_ads_unl_1 : R.string.sku_ads_unl_1);
        }

        return res.getString(R.string.sku_all_unl_80);
    }

    /**
     * Entry point of the chain. RemoveAdsFragment and LandingFragment skip the offer and go
     * straight to setPromoteExternal. So do a recent dismissal and an expired or absent offer. The
     * container is cleared first so a previous card never survives a re-render.
     */
    public static void setOffer(final View fragmentView, final MyFragment fragment) {

        if (fragmentView == null) {
            Logs.logE("fragmentView is null");
            return;
        }

        final LinearLayout offerContainer = ((LinearLayout) fragmentView.findViewById(R.id.offers_container));
        if (offerContainer == null) {
            Logs.logE("offerContainer is null");
            return;
        }

        offerContainer.removeAllViews();
        if (fragment instanceof RemoveAdsFragment || fragment instanceof LandingFragment) {
            offerContainer.removeAllViews();
            setPromoteExternal(fragmentView, fragment);
            return;
        }

        long dismissMillis = PrefUtils.loadFromPrefsLong("OFFER_DISMISS_MS", 0l);
        // Hidden while the dismissal lies within DISMISS_TIMER of now; a stored 0 means the offer
        // was never dismissed.
        if (dismissMillis != 0 && dismissMillis > System.currentTimeMillis() - DISMISS_TIMER) {

            Logs.logE("USER dismissed the offer:" + TimeUtil.getDateTimeAsString(dismissMillis));
            setPromoteExternal(fragmentView, fragment);
            return;
        }


        Long endTimeMillis = PrefUtils.loadFromPrefsLong("OFFER_END_TIME", 0l);
        // The card needs a stored, non-zero end time that has not passed. An offer matched only by
        // today's date, which getAvailableOfferTitle would accept, does not get past this outer
        // check.
        if (endTimeMillis != 0 && endTimeMillis >= System.currentTimeMillis()) {

            String title = "";
            // The title is filled only when the offer is still available to this user. Otherwise
            // title stays empty and the chain moves on to setPromoteExternal.
            if (getAvailableOfferTitle()) {
                title = fragment.getString(R.string.offer_day_ttl);
            }

            if (title == null || title.length() <= 0) {
                setPromoteExternal(fragmentView, fragment);
                return;
            }

            RelativeLayout layout = (RelativeLayout) LayoutInflater.from(fragment.getActivityOnScreen()).inflate(R.layout.offer_layout, null);
            TextView titleView = (TextView) layout.findViewById(R.id.offer_ttl);
            TextView messageView = (TextView) layout.findViewById(R.id.offer_msg);

            titleView.setText(title);
            setOfferMessage(messageView, fragment.getResources());


            View close_offer = layout.findViewById(R.id.close_offer);

            close_offer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the card at once and records the time, so the dismissal check above
                    // hides it on later renders.
                    offerContainer.removeAllViews();
                    PrefUtils.saveToPrefsLong("OFFER_DISMISS_MS", System.currentTimeMillis());
                }
            });

            // A tap starts a purchase of OFFER_ID, passing the all-features 80 SKU as
            // loadFromPrefs's default value. It then records a dismissal so the next render within
            // DISMISS_TIMER skips the offer.
            layout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    String offerId = PrefUtils.loadFromPrefs("OFFER_ID", fragment.getActivityOnScreen().getResources().getString(R.string.sku_all_unl_80));
                    BuyUtil.buyItem(fragment.getActivityOnScreen(), offerId, true);

                    //dismiss the offer after click
                    PrefUtils.saveToPrefsLong("OFFER_DISMISS_MS", System.currentTimeMillis());
                }
            });

            offerContainer.addView(layout);

        } else {
            Logs.logE("The OFFER Expired!");

            setPromoteExternal(fragmentView, fragment);
        }
    }

    /**
     * Shows the promo trial card when the PROMO_ keys allow it, and falls back to setPromoteMine
     * otherwise. It uses its own FREE_TRY_DISMISS_MS key, so dismissals of the offer and of the
     * trial are tracked separately.
     */
    public static void setFreeTry(final View fragmentView, final MyFragment fragment) {

        if (fragmentView == null) {
            Logs.logE("fragmentView is null");
            return;
        }

        final LinearLayout offerContainer = ((LinearLayout) fragmentView.findViewById(R.id.offers_container));
        if (offerContainer == null) {
            Logs.logE("offerContainer is null");
            return;
        }

        // Returns before clearing, so on the landing screen the container keeps its current
        // content. On the path from setOffer, both setOffer and setPromoteExternal have already
        // cleared it.
        if (fragment instanceof LandingFragment) {
            Logs.logE("landing screen");
            return;
        }

        offerContainer.removeAllViews();
        long dismissMillis = PrefUtils.loadFromPrefsLong("FREE_TRY_DISMISS_MS", 0l);

        Long endTimeMillis = PrefUtils.loadFromPrefsLong("PROMO_END_TIME", 0l);

        if (dismissMillis != 0 && dismissMillis > System.currentTimeMillis() - DISMISS_TIMER) {

            Logs.logE("USER dismissed the free try.");
            setPromoteMine(fragmentView, fragment);
            return;
        }

        if (endTimeMillis != 0 && endTimeMillis >= System.currentTimeMillis()) {


            String title = "";
            if (getPromoTitle()) {
                title = fragment.getString(R.string.promo_day_ttl);
            }

            if (title == null || title.length() <= 0) {
                setPromoteMine(fragmentView, fragment);
                return;
            }

            RelativeLayout layout = (RelativeLayout) LayoutInflater.from(fragment.getActivityOnScreen()).inflate(R.layout.offer_layout, null);
            TextView titleView = (TextView) layout.findViewById(R.id.offer_ttl);
            TextView messageView = (TextView) layout.findViewById(R.id.offer_msg);

            titleView.setText(title);
            FeaturesUtil.setFreeTryMessage(messageView, fragment.getResources());


            View close_offer = layout.findViewById(R.id.close_offer);

            close_offer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    offerContainer.removeAllViews();
                    PrefUtils.saveToPrefsLong("FREE_TRY_DISMISS_MS", System.currentTimeMillis());
                }
            });


            // A tap only records the dismissal time. The next render within DISMISS_TIMER then
            // moves on to setPromoteMine.
            layout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    //dismiss after click
                    PrefUtils.saveToPrefsLong("FREE_TRY_DISMISS_MS", System.currentTimeMillis());
                }
            });


            offerContainer.removeAllViews();
            offerContainer.addView(layout);

        } else {

            Logs.logE("The free try Expired .");
            setPromoteMine(fragmentView, fragment);
        }
    }

    /**
     * Last step of the chain, which shows an app card only while ads are visible and otherwise
     * leaves the container empty. It stops when MY_APP_ID names an installed app, when that app
     * was dismissed within DISMISS_TIMER, or when MY_APP_END_TIME is 0 or already past. Only after
     * all three checks pass does setMyApps run.
     */
    public static void setPromoteMine(View fragmentView, MyFragment fragment) {

        if (fragmentView == null) {
            Logs.logE("fragmentView is null");
            return;
        }

        LinearLayout offerContainer = (LinearLayout) fragmentView.findViewById(R.id.offers_container);
        if (offerContainer == null) {
            Logs.logE("offerContainer is null");
            return;
        }

        offerContainer.removeAllViews();
        if (!BuyUtil.hasAdsVisible()) {
            return;
        }

        //check if the promoted exist in local storage
        String promoteMyAppLink = PrefUtils.loadFromPrefs("MY_APP_ID", "");
        Long endTimeMillis = PrefUtils.loadFromPrefsLong("MY_APP_END_TIME", 0l);

        //verify if the app is installed on device
        if ((!TextUtils.isEmpty(promoteMyAppLink) &&
                isAppInstalled(promoteMyAppLink, fragment.getActivityOnScreen().getPackageManager()))) {

            Logs.logE("APP already installed: " + promoteMyAppLink);
            Logs.pushClickedEvents("PROMOTE_APP", "ALREADY_" + promoteMyAppLink, fragment.getInitialSelectedWindow().name(), "INSTALLED" + promoteMyAppLink);
            return;
        }

        // The dismissal key carries the package name as a suffix, so each promoted app keeps its
        // own dismissal time.
        long dismissMillis = PrefUtils.loadFromPrefsLong("MY_APP_DISMISS" + promoteMyAppLink, 0l);
        if (dismissMillis != 0 && dismissMillis > System.currentTimeMillis() - DISMISS_TIMER) {

            Logs.logE("PROMOTE has been dismissed.");
            return;
        }

        // An end time of 0 counts as no running campaign, the same as one that has passed.
        if ((endTimeMillis == 0 || endTimeMillis < System.currentTimeMillis())) {

            Logs.logMsg("My app ADS ENDED!");
            return;
        }

        // the app is not installed, user didn't dismiss it, and it's not ended
        setMyApps(fragment, offerContainer, promoteMyAppLink);
    }

    /**
     * Turns a known package name into a fixed selector for the int overload: 11, 14, 16 or 18. Any
     * other name gives -1, which makes the overload pick at random.
     */
    public static void setMyApps(final MyFragment fragment, final LinearLayout offerContainer, String appLink) {

        if (appLink.equals("com.sampledev.game.math.simple")) {
            setMyApps(fragment, offerContainer, 11);

        } else if (appLink.equals("com.sampledev.chess_puzzle")) {
            setMyApps(fragment, offerContainer, 14);

        } else if (appLink.equals("com.sampledev.converter_free")) {
            setMyApps(fragment, offerContainer, 16);

        } else if (appLink.equals("com.sampledev.financial_calc_free")) {
            setMyApps(fragment, offerContainer, 18);

        } else {
            setMyApps(fragment, offerContainer, -1);
        }
    }

    /**
     * Picks one app card from the selector and from which packages are installed, then inflates
     * promote_layout with that card's title, one of its three messages chosen at random, and its
     * icon. Selectors above 15 turn check off, so installed apps are not skipped and the close
     * button is hidden. 16 and 18 are the values setMyApps(String) passes that do this. A negative
     * selector becomes rand.nextInt(99) % 20, a value from 0 to 19.
     */
    public static void setMyApps(final MyFragment fragment, final LinearLayout offerContainer, int selector) {

        // Package for the math card. The branches below replace it when they choose another card.
        String promoteMyAppLink = "com.sampledev.game.math.simple";

        String title = "";
        String msg;
        int drawable;
        Random rand = new Random();


        boolean check = true;
        if (selector > 15) {
            check = false;
        }

        if (selector < 0) {
            // nextInt(99) returns 0 to 98. For example, 57 gives 57 % 20 = 17, which reaches the
            // financial card when none of the apps is installed.
            selector = rand.nextInt(99) % 20;
        }

        Logs.logMsg("selector:" + selector);
        // The selector picks the app. Below 13 shows the math entry. 13 and 14 reach the chess
        // branch, 15 and 16 the converter, and 17 and up the financial one. With check set, an
        // installed app pushes the choice on to the next branch.
        if ((isAppInstalled("com.sampledev.game.math.simple", fragment.getActivityOnScreen().getPackageManager()) && check) || (selector % 20) >= 13) {

            // Trace for selector 14 with check on: 14 >= 13 has already entered the outer branch.
            // If the chess app is not installed, 14 >= 15 fails here and the chess card is chosen.
            if ((isAppInstalled("com.sampledev.chess_puzzle", fragment.getActivityOnScreen().getPackageManager()) && check) || (selector % 20) >= 15) {

                promoteMyAppLink = "com.sampledev.converter_free";
                if ((isAppInstalled("com.sampledev.converter_free", fragment.getActivityOnScreen().getPackageManager()) && check) || (selector % 20) >= 17) {

                    promoteMyAppLink = "com.sampledev.financial_calc_free";
                    if ((isAppInstalled("com.sampledev.financial_calc_free", fragment.getActivityOnScreen().getPackageManager()) && check) || (selector % 20) > 19) {

                        // nothing left to promote
                        msg = "";
                        drawable = 0;
                    } else {

                        title = fragment.getString(R.string.fin_ttl);
                        int[] titleTexts = {R.string.fin_msg1, R.string.fin_msg2, R.string.fin_msg3};
                        // rand.nextInt(99) % 3 yields index 0, 1 or 2. For example, 50 % 3 = 2
                        // picks the third message.
                        msg = fragment.getString(titleTexts[rand.nextInt(99) % titleTexts.length]);
                        drawable = R.drawable.ic_fin;
                    }
                } else {
                    title = fragment.getString(R.string.conv_ttl);
                    int[] titleTexts = {R.string.conv_msg1, R.string.conv_msg2, R.string.conv_msg3};
                    msg = fragment.getString(titleTexts[rand.nextInt(99) % titleTexts.length]);
                    drawable = R.drawable.ic_conv;
                }
            } else {

                title = fragment.getString(R.string.chess_ttl);
                int[] titleTexts = {R.string.chess_msg1, R.string.chess_msg2, R.string.chess_msg3};
                msg = fragment.getString(titleTexts[rand.nextInt(99) % titleTexts.length]);
                drawable = R.drawable.ic_cs;
                promoteMyAppLink = "com.sampledev.chess_puzzle";
            }
        } else {

            title = fragment.getString(R.string.math_ttl);
            int[] titleTexts = {R.string.math_msg1, R.string.math_msg2, R.string.math_msg3};
            msg = fragment.getString(titleTexts[rand.nextInt(99) % titleTexts.length]);
            drawable = R.drawable.ic_math;
        }


        // Unlike the timed checks elsewhere, any stored dismissal earlier than now hides this
        // app's card. So one close keeps that app's card hidden on later renders.
        long dismissMillis = PrefUtils.loadFromPrefsLong("ADS_DISMISS_MS" + promoteMyAppLink, 0l);

        //dismiss the promotions
        if (dismissMillis != 0 && dismissMillis < System.currentTimeMillis()) {

            Logs.logE("USER dismissed the promo myAPP.");
            return;
        }

        // A card is built only when an icon, a title and a message are all present. Otherwise the
        // container is left as it is.
        if (drawable != 0 && title != null && title.length() > 0 && msg != null && msg.length() > 0) {

            RelativeLayout layout = (RelativeLayout) LayoutInflater.from(fragment.getActivityOnScreen()).inflate(R.layout.promote_layout, null);
            TextView titleView = (TextView) layout.findViewById(R.id.promote_ttl);
            TextView messageView = (TextView) layout.findViewById(R.id.promote_msg);

            titleView.setText(title);
            messageView.setText(msg);
            layout.findViewById(R.id.icon_promote).setBackground(fragment.getResources().getDrawable(drawable));
            View close_promote = layout.findViewById(R.id.close_promote);


            // Hidden when check is off, which is the case for the fixed selectors above 15. With
            // check on, the close button removes the card and records a per-package dismissal
            // under ADS_DISMISS_MS plus the package name.
            if (!check || selector < -1) {
                close_promote.setVisibility(View.GONE);
            } else {

                close_promote.setVisibility(View.VISIBLE);
                final String finalPromoteMyAppLink = promoteMyAppLink;
                close_promote.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        offerContainer.removeAllViews();
                        PrefUtils.saveToPrefsLong("ADS_DISMISS_MS" + finalPromoteMyAppLink, System.currentTimeMillis());
                        Logs.pushClickedEvents("MY_APP_PROMO", "MY_APP_DISMISS" + finalPromoteMyAppLink, fragment.getInitialSelectedWindow().name(), "select_content");
                    }
                });

                close_promote.setVisibility(View.VISIBLE);
            }

            final String finalPromoteMyAppLink1 = promoteMyAppLink;
            // A tap launches the app when the package manager has a launch intent for it.
            // Otherwise it opens the store details page for the package with tracking parameters
            // appended. A failure while building those parameters is printed and the bare link is
            // used.
            layout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    PackageManager manager = fragment.getActivityOnScreen().getPackageManager();
                    String appPackageName = finalPromoteMyAppLink1;
                    Intent launch_intent = manager.getLaunchIntentForPackage(appPackageName);

                    if (launch_intent != null) {
                        // Installed apps log MY_APP_PROMO_ON and the others log MY_APP_PROMO, so
                        // the two outcomes are counted apart.
                        Logs.pushClickedEvents("MY_APP_PROMO_ON", "Click_" + appPackageName, fragment.getInitialSelectedWindow().name(), "view_item");
                        fragment.getActivityOnScreen().startActivity(launch_intent);

                    } else {

                        Logs.pushClickedEvents("MY_APP_PROMO", "Click_" + appPackageName, fragment.getInitialSelectedWindow().name(), "view_item");
                        String oldLink = "market://details?id=" + appPackageName;
                        try {
                            oldLink += getTrackingInfo("cpc",
                                    fragment.getCurrentState().name(),
                                    "",
                                    "local");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(oldLink));

                        fragment.startActivity(intent);
                    }

                    PrefUtils.saveToPrefsLong("MY_APP_DISMISS", System.currentTimeMillis());
                }
            });


            offerContainer.removeAllViews();
            offerContainer.addView(layout);
        }
    }

    /**
     * Saves rewardType as REWARD_ID, then starts a load with it as the ad unit id only under three
     * conditions. Rewarded video must be available, no ad may be loaded yet, and either no load is
     * recorded or the last one is older than 60 s in debug or 120 s otherwise. For example, a
     * release load at time T blocks further loads until after T + 120000 ms. REWARD_ID is saved
     * even when the load is skipped, so setRewardsBannerMagic sees the latest type.
     */
    public static void loadRewardedVideoAd(MyFragment fragment, String rewardType) {

        PrefUtils.saveToPrefs("REWARD_ID", rewardType);
        if (BuyUtil.isRewardVideoAvailable() && !fragment.getRewardVideoAd().isLoaded() &&
                (!PrefUtils.loadFromPrefsBoolean("REWARDSRclm", false) ||
                        (System.currentTimeMillis() - (PrefUtils.loadFromPrefsLong("REWARDSAdsLoadinstallTime", 0l))) > (MainApplication.isDebug() ? 60 * 1000 : 120 * 1000))) {

            AdRequest.Builder builder = new AdRequest.Builder();
            if (MainApplication.isDebug()) {
                // Debug builds register the device as a test device, passing AdsUtil.getMD5 of its
                // ANDROID_ID.
                builder.addTestDevice(AdsUtil.getMD5(Settings.Secure.getString(fragment.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID)));
            }

            AdRequest adRequest = builder.build();
            fragment.getRewardVideoAd().loadAd(rewardType, adRequest);

            // The flag and time recorded after starting the load are what the condition above
            // reads to limit repeat loads.
            PrefUtils.saveToPrefsBoolean("REWARDSRclm", true);
            PrefUtils.saveToPrefsLong("REWARDSAdsLoadinstallTime", System.currentTimeMillis());

        } else {

            if (MainApplication.isDebug()) {
                Logs.logMsg("Already started the load process or is not necessary to start!");
                Toast.makeText(MainApplication.getAppContext(), "Already started the load process or is not necessary to start!", Toast.LENGTH_SHORT).show();
            }
            return;
        }
    }

    /**
     * Shows a gray reward banner whose message depends on whether REWARD_ID equals the magic ad
     * unit id or the favorites-exclusion ad unit id. Any other value shows nothing. A stored
     * ADS_DISMISS_MS_MAGIC_WAND time earlier than now also suppresses the banner.
     */
    public static void setRewardsBannerMagic(final MyFragment fragment, final LinearLayout offerContainer) {

        String title = fragment.getResources().getString(R.string.free_reward);
        String message = "";
        String adUnitID = PrefUtils.loadFromPrefs("REWARD_ID", "");
        if (adUnitID.equals(fragment.getString(R.string.ad_reward_magic))) {
            message = fragment.getResources().getString(R.string.free_reward_msg_wand);
        } else if (adUnitID.equals(fragment.getString(R.string.ad_reward_fav_excl))) {
            message = fragment.getResources().getString(R.string.free_reward_msg_fav);
        } else {
            Logs.logMsg("The add was not loaded with correct ad ID");
            return;
        }

        long dismissMillis = PrefUtils.loadFromPrefsLong("ADS_DISMISS_MS_MAGIC_WAND", 0l);
        if (dismissMillis != 0 && dismissMillis < System.currentTimeMillis()) {
            Logs.logE("USER dismissed the reward Magic Wand.");
            return;
        }

        if (title != null && title.length() > 0 && message != null && message.length() > 0) {

            RelativeLayout layout = (RelativeLayout) LayoutInflater.from(fragment.getActivityOnScreen()).inflate(R.layout.promote_layout, null);
            TextView titleView = (TextView) layout.findViewById(R.id.promote_ttl);
            TextView messageView = (TextView) layout.findViewById(R.id.promote_msg);

            titleView.setText(title);
            messageView.setText(message);

            ImageView viewAd = ((ImageView) layout.findViewById(R.id.icon_promote));
            viewAd.setBackground(fragment.getResources().getDrawable(R.drawable.ic_ads));

            // A saturation of 0 turns the icon's colors into gray tones.
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);

            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            viewAd.setColorFilter(filter);

            View close_promote = layout.findViewById(R.id.close_promote);
            close_promote.setVisibility(View.VISIBLE);
            close_promote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    offerContainer.removeAllViews();
                }
            });

            close_promote.setVisibility(View.VISIBLE);

            // A tap logs the click, clears REWARD_ID and shows the rewarded ad held by the
            // fragment.
            layout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Logs.pushClickedEvents("MY_APP_PROMO", "Click_MAGIC_WAND", fragment.getInitialSelectedWindow().name(), "view_item");

                    PrefUtils.saveToPrefs("REWARD_ID", "");
                    fragment.getRewardVideoAd().show();
                }
            });


            offerContainer.removeAllViews();
            offerContainer.addView(layout);
        }
    }

    /**
     * Builds a referrer suffix for a store link. The source is a fixed package name with its
     * prefix removed and its dots turned into underscores. Each non-empty medium, term, content
     * and campaign then follows as a name=value pair. '=' and '&' are percent-encoded as %3D and
     * %26, so the whole set stays one referrer value. Example: medium "cpc", term "S", empty
     * content and campaign "local" give
     * &referrer=utm_source%3D<source>%26utm_medium%3Dcpc%26utm_term%3DS%26utm_campaign%3Dlocal.
     */
    private static String getTrackingInfo(String medium, String term, String content, String campaign) {

        String link = "com.sampledev.loto_usa_generate_stats_results";
        String separator = "%26";

        String source = "utm_source%3D" + link.replaceAll("com\\.sampledev\\.", "").replaceAll("\\.", "_");
        String mediumParam = "utm_medium%3D" + medium;
        String contentParam = "utm_content%3D" + content;
        String termParam = "utm_term%3D" + term;
        String campaignParam = "utm_campaign%3D" + campaign;

        String tracking = "&referrer=" + source
                + (medium != null && medium.length() > 0 ? separator + mediumParam : "")
                + (term != null && term.length() > 0 ? separator + termParam : "")
                + (content != null && content.length() > 0 ? separator + contentParam : "")
                + (campaign != null && campaign.length() > 0 ? separator + campaignParam : "");

        Logs.logE("tracking:" + tracking);
        return tracking;
    }

    /**
     * Shows a promotion configured through the PROMOTE_ keys, and otherwise falls back to
     * setFreeTry. The fallback happens when ads are hidden outside debug, when the promoted app is
     * installed, or when it was dismissed within DISMISS_TIMER. It also happens when its end time
     * is 0 or past, or when its title or message is empty. Dismissals are keyed by PROMOTE_ID.
     */
    public static void setPromoteExternal(View fragmentView, MyFragment fragment) {

        if (fragmentView == null) {
            Logs.logE("fragmentView is null");
            return;
        }

        LinearLayout offerContainer = (LinearLayout) fragmentView.findViewById(R.id.offers_container);
        if (offerContainer == null) {
            Logs.logE("offerContainer is null");
            return;
        }

        offerContainer.removeAllViews();
        if (!BuyUtil.hasAdsVisible() && !MainApplication.isDebug()) {
            Logs.logE("ads are not visible");
            setFreeTry(fragmentView, fragment);
            return;
        }

        String promotedType = PrefUtils.loadFromPrefs("PROMOTE_TYPE", "");
        String promotedAppLink = PrefUtils.loadFromPrefs("PROMOTE_LINK", "");
        String promotedAppLinkOld = promotedAppLink;
        String promoteReferalCode = PrefUtils.loadFromPrefs("PROMOTE_ID", "");
        Long endTimeMillis = PrefUtils.loadFromPrefsLong("PROMOTE_END_TIME", 0l);
        if (promotedAppLinkOld.contains("market://details?id=")) {
            promotedAppLinkOld = promotedAppLinkOld.replace("market://details?id=", "");
        }

        // When the https details prefix is present, it is removed to leave the package id.
        // Otherwise the id is reset to the full stored link.
        if (promotedAppLinkOld.contains("https://play.google.com/store/apps/details?id=")) {
            promotedAppLinkOld = promotedAppLinkOld.replace("https://play.google.com/store/apps/details?id=", "");
        } else {
            promotedAppLinkOld = promotedAppLink;
        }

        boolean isAppPromoted = false;
        // The card counts as an app promotion when the type is PROMOTE_APP or when stripping
        // changed the link. Only then is the install check made and tracking appended on tap.
        if (!"PROMOTE_APP".equals(promotedType) && promotedAppLink.equals(promotedAppLinkOld)) {
            isAppPromoted = false;
        } else {
            isAppPromoted = true;
        }

        //verify if the app is installed on device
        if (isAppPromoted && (isAppInstalled(promotedAppLinkOld, fragment.getActivityOnScreen().getPackageManager())
                || isAppInstalled(promotedAppLinkOld.replace("market://details?id=", ""), fragment.getActivityOnScreen().getPackageManager()))) {
            Logs.logE("APP already installed: " + promotedAppLinkOld);
            Logs.pushClickedEvents("PROMOTE_APP", "ALREADY_" + PrefUtils.loadFromPrefs("PROMOTE_ID", ""), fragment.getInitialSelectedWindow().name(), "INSTALLED");

            setFreeTry(fragmentView, fragment);
            return;
        }

        String promoteMyTitle = PrefUtils.loadFromPrefs("PROMOTE_TTL", "");
        String promoteMyMessage = PrefUtils.loadFromPrefs("PROMOTE_MSG", "");

        long dismissMillis = PrefUtils.loadFromPrefsLong("ADS_DISMISS_MS" + promoteReferalCode, 0l);
        if (dismissMillis != 0 && dismissMillis > System.currentTimeMillis() - DISMISS_TIMER) {

            Logs.logE("PROMOTE has been dismissed.");
            setFreeTry(fragmentView, fragment);
            return;
        }

        // Passes only for a non-zero end time that has not yet been reached.
        if (!(endTimeMillis == 0 || endTimeMillis < System.currentTimeMillis())) {

            if (promoteMyTitle == null || promoteMyTitle.length() <= 0 || promoteMyMessage == null || promoteMyMessage.length() <= 0) {

                setFreeTry(fragmentView, fragment);
                return;
            }

            RelativeLayout layout = (RelativeLayout) LayoutInflater.from(fragment.getActivityOnScreen()).inflate(R.layout.promote_layout, null);
            TextView titleView = (TextView) layout.findViewById(R.id.promote_ttl);
            TextView messageView = (TextView) layout.findViewById(R.id.promote_msg);

            String promoteTextColor = PrefUtils.loadFromPrefs("PROMOTE_TEXT_COLOR", "");
            String promoteBckColor = PrefUtils.loadFromPrefs("PROMOTE_BCK_COLOR", "");
            String iconUrl = PrefUtils.loadFromPrefs("PROMOTE_ICON", "");

            titleView.setText(promoteMyTitle);
            messageView.setText(promoteMyMessage);

            // Color.parseColor throws on text it cannot parse, so a non-empty stored color must be
            // a valid color string such as #RRGGBB.
            if (promoteBckColor.length() > 0) {
                layout.setBackgroundColor(Color.parseColor(promoteBckColor));
            }
            if (promoteTextColor.length() > 0) {

                titleView.setTextColor(Color.parseColor(promoteTextColor));
                messageView.setTextColor(Color.parseColor(promoteTextColor));

            }

            ImageView iconPromote = ((ImageView) layout.findViewById(R.id.icon_promote));
            // Picasso loads the icon in the background and shows the placeholder until it arrives.
            Picasso.get().load(iconUrl).placeholder(R.drawable.tiny_transparent_block).into(iconPromote);

            layout.findViewById(R.id.close_promote).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    offerContainer.removeAllViews();
                    PrefUtils.saveToPrefsLong("ADS_DISMISS_MS" + promoteReferalCode, System.currentTimeMillis());
                    Logs.pushClickedEvents("PROMOTE_APP", "DISMISS_" + PrefUtils.loadFromPrefs("PROMOTE_ID", ""), fragment.getInitialSelectedWindow().name(), "CLOSE");
                }
            });

            boolean finalIsAppPromoted = isAppPromoted;
            layout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    Logs.pushClickedEvents("PROMOTE_APP", "Click_" + PrefUtils.loadFromPrefs("PROMOTE_ID", ""),
                            fragment.getInitialSelectedWindow().name(), "view_item");
                    String promodedAppLinkPrev = promotedAppLink;

                    // For app promotions, tracking is appended to the original stored link, with
                    // content "APP" and the referral code as the campaign.
                    if (finalIsAppPromoted) {
                        //append promote id to link
                        String str = null;
                        try {

                            str = getTrackingInfo("cpc",
                                    fragment.getCurrentState().name(),
                                    "APP",
                                    promoteReferalCode);

                            promodedAppLinkPrev += str;

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(promodedAppLinkPrev));
                    fragment.startActivity(intent);
                }
            });

            offerContainer.removeAllViews();
            offerContainer.addView(layout);

        } else {
            Logs.logE("PROMOTE ADS ENDED!");
            setFreeTry(fragmentView, fragment);

        }
    }

    /**
     * getApplicationInfo throws when the package is not installed; the exception is caught and
     * reported as false. An installed but disabled package also yields false, because the enabled
     * flag is what gets returned. A null PackageManager gives false.
     */
    private static boolean isAppInstalled(String uri, PackageManager pm) {
        if (pm == null) {
            return false;
        }

        try {
            if (pm.getApplicationInfo(uri, 0) == null) {
                return false;
            }

            boolean installed = pm.getApplicationInfo(uri, 0).enabled;
            Logs.logMsg("package:" + uri + " is installed = " + installed);
            return installed;
        } catch (Exception e) {
        }

        return false;
    }

}
