/*
 * Keeps the app's paid entitlements in preferences as SHA-256 hex strings and drives the Play
 * Billing client to buy, acknowledge, consume and restore them. Each product has a key that is the
 * hash of its SKU name and a value that is the hash of the SKU plus fixed markers. The has/is
 * checks rebuild the expected owned value and compare it with what is stored; counted products
 * store the SKU plus a number, which readers find by trying each count in a loop. A purchase runs
 * from buyItem through a SKU-details query, checkItems and buySKU into the billing flow, then back
 * through a PurchasesUpdatedListener into saveData, which acknowledges or consumes the purchase
 * and writes the marker. queryPurchases soft-resets every marker with resetData before it replays
 * the owned purchases, so the reset has to come first. Promotions and discounted offers use plain
 * preference keys such as PROMO_TYPE, PROMO_END_TIME and OFFER_ID alongside the hashed markers.
 */
package com.mitario.baseapp.util;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyActivity;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class BuyUtil {

    public static final String ATREIA = "/";
    /**
     * Fixed piece mixed into every owned-marker hash for the flag-style products. Changing it
     * makes every stored marker stop matching, so existing owners would read as not owned until
     * their purchases are replayed.
     */
    public static final String EXTRA = "adevarat";
    /**
     * Suffix hashed into the markers of one-time products and into every counted value; saveData,
     * resetData and the readers must all use the same suffix for a product.
     */
    public static final String INAPP = "hsgfklhkl";
    /**
     * Suffix hashed into subscription markers, and also appended to the hashed key under which a
     * subscription's purchase time is stored.
     */
    public static final String SUBSC = "bkkfgjgjh";

    /**
     * Returns false when any of these is present: the yearly ads subscription marker, the forever
     * ads-removal marker, the full subscription, or hasAllFeaturesForever. The default passed to
     * loadFromPrefs inserts an extra "n", so a missing key can never equal the owned value.
     * Because hasAllFeaturesForever also covers the install window, ads stay hidden during that
     * window as well.
     */
    public static boolean hasAdsVisible() {
        String hashAdsYear = pixHash(TextUtil.getString(R.string.sku_ads_y));
        String valueAdsYear = PrefUtils.loadFromPrefs(
                hashAdsYear,
                pixHash(TextUtil.getString(R.string.sku_ads_y) + "n" + EXTRA + SUBSC));
        if (valueAdsYear.equals(pixHash(TextUtil.getString(R.string.sku_ads_y) + EXTRA + SUBSC))) {
            UtilityFn.logMsg("Match YEAR subscription Ads");
            return false;
        }
        String hashAdsUnl = pixHash(TextUtil.getString(R.string.sku_ads_unl));
        String valueAdsUnl = PrefUtils.loadFromPrefs(
                hashAdsUnl,
                pixHash(TextUtil.getString(R.string.sku_ads_unl) + "n" + EXTRA + INAPP));
        if (valueAdsUnl.equals(pixHash(TextUtil.getString(R.string.sku_ads_unl) + EXTRA + INAPP))) {
            UtilityFn.logMsg("Match Ads remove forever");
            return false;
        }

        if (hasAllSubscription() || hasAllFeaturesForever()) {
            return false;
        }

        return true;
    }

    /**
     * Checks only the purchased forever ads-removal marker. Unlike hasAdsVisible, it ignores
     * subscriptions, the all-features bundle and the install window, so it reports a real purchase
     * or a discounted variant that saveData mapped onto it.
     */
    public static boolean hasAdsForeverBought() {
        String hashAdsUnl = pixHash(TextUtil.getString(R.string.sku_ads_unl));
        String valueAdsUnl = PrefUtils.loadFromPrefs(
                hashAdsUnl,
                pixHash(TextUtil.getString(R.string.sku_ads_unl) + "n" + EXTRA + INAPP));
        if (valueAdsUnl.equals(pixHash(TextUtil.getString(R.string.sku_ads_unl) + EXTRA + INAPP))) {
            UtilityFn.logMsg("Match Ads remove forever");
            return true;
        }
        return false;
    }

    /**
     * True only when the active promotion is ADS_OFF and PROMO_DATE, compared as a dash-formatted
     * date string, equals today's date. The default date is 2592000000 ms (30 days) before now, so
     * with no saved date the comparison fails.
     */
    public static boolean isAdsOffDay() {
        String promoType = PrefUtils.loadFromPrefs("PROMO_TYPE", "");
        String dayAdsOff = PrefUtils.loadFromPrefs("PROMO_DATE", TimeUtil.getDateAsStringDashes(System.currentTimeMillis() - 2592000000L));
        String today = TimeUtil.getDateAsStringDashes(System.currentTimeMillis());
        UtilityFn.logMsg("\ndayUnlimited:" + dayAdsOff + " today:" + today);
        if (promoType.equals("ADS_OFF") && dayAdsOff != null && dayAdsOff.equals(today)) {
            UtilityFn.logMsg("Match select Ads OFF for today:" + today);
            return true;
        }
        return false;
    }

    /**
     * A running ADS_OFF promotion counts while the current time is before PROMO_END_TIME; for
     * example, an end time five minutes ahead gives true for those five minutes. After that, or
     * when the type differs, the answer falls back to the same-day check in isAdsOffDay. The
     * default end time of 0 is always in the past.
     */
    public static boolean hasAdsOffTryFree() {
        String promoType = PrefUtils.loadFromPrefs("PROMO_TYPE", "");
        Long endTime = PrefUtils.loadFromPrefsLong("PROMO_END_TIME", 0l);
        Long nowMs = System.currentTimeMillis();
        UtilityFn.logMsg("\nendTime:" + endTime + " nowMs:" + nowMs);
        if (promoType.equals("ADS_OFF") && nowMs < endTime) {
            UtilityFn.logMsg("Match select Ads OFF for next:" + (endTime - nowMs) + " minutes");
            return endTime - nowMs > 0;
        }
        return isAdsOffDay();
    }

    /**
     * Builds a multi-line report that lists each entitlement check under its SKU name, logs it and
     * returns it. The ads line shows the negation of hasAdsVisible, so true there means ads are
     * hidden. The counted items show numbers rather than booleans.
     */
    public static String logAllFeatures() {

        boolean hasAllPurch = hasAllFeaturesForever();
        boolean hasAllSub = hasAllSubscription();
        boolean hasAdsY = !hasAdsVisible();
        int isMagic = getMagicCurrentValue();
        boolean isMagicUnl = isMagicUnlimited();
        int hasFavExc = getFavExcCurrentValue();
        boolean hasStats = hasStatsEnabled();
        String StateMsg = TextUtil.getString(R.string.sku_all_unl) + " is " + hasAllPurch + "\n" +
                TextUtil.getString(R.string.sku_all_y) + " is " + hasAllSub + "\n" +
                TextUtil.getString(R.string.sku_ads_y) + " is " + hasAdsY + "\n" +
                TextUtil.getString(R.string.sku_magic_ten) + " is " + isMagic + "\n" +
                TextUtil.getString(R.string.sku_magic_unl) + " is " + isMagicUnl + "\n" +
                TextUtil.getString(R.string.sku_fav_six) + " is " + hasFavExc + "\n" +
                TextUtil.getString(R.string.sku_stats_sub) + " is " + hasStats + "\n";

        // The purchase strings come from the map that queryPurchases fills, keyed by SKU. When the
        // map is empty, the NO PURCHASES text is appended instead.
        if (MainApplication.getPrcsIds().size() < 1)
            StateMsg += " NO PURCHASES";
        for (String item : MainApplication.getPrcsIds().keySet()) {
            StateMsg += MainApplication.getPrcsIds().get(item) + "\n";
        }

        UtilityFn.logMsg(StateMsg);
        return StateMsg;
    }

    /**
     * True when the forever all-features marker is stored, and otherwise during the window after
     * install. TRIAL_MS is 60 * 1000 = 60000 ms, so an installTime of 1000000 keeps this true
     * until the clock reaches 1060000.
     */
    public static boolean hasAllFeaturesForever() {

        long installTime = PrefUtils.loadFromPrefsLong("installTime", -1l);
        // everything stays unlocked for this long after install
        long TRIAL_MS = 60 * 1000;

        String hashAdsUnl = pixHash(TextUtil.getString(R.string.sku_all_unl));
        String valueAdsUnl = PrefUtils.loadFromPrefs(
                hashAdsUnl,
                pixHash(TextUtil.getString(R.string.sku_all_unl) + "n" + EXTRA + INAPP));
        if (valueAdsUnl.equals(pixHash(TextUtil.getString(R.string.sku_all_unl) + EXTRA + INAPP))) {
            UtilityFn.logMsg("Match Ads remove forever");
            return true;
        }

        // A missing installTime loads as -1. Any value of zero or less skips the window check and
        // returns true.
        if (installTime > 0) {
            return installTime + TRIAL_MS > System.currentTimeMillis();
        }
        return true;
    }

    /**
     * Same marker check as hasAllFeaturesForever but without the install window. It reports only a
     * purchase of the bundle or of a SKU that saveData maps onto it, such as the discounted or
     * give SKUs.
     */
    public static boolean hasAllFeaturesForeverBought() {

        String hashAdsUnl = pixHash(TextUtil.getString(R.string.sku_all_unl));
        String valueAdsUnl = PrefUtils.loadFromPrefs(
                hashAdsUnl,
                pixHash(TextUtil.getString(R.string.sku_all_unl) + "n" + EXTRA + INAPP));
        if (valueAdsUnl.equals(pixHash(TextUtil.getString(R.string.sku_all_unl) + EXTRA + INAPP))) {
            UtilityFn.logMsg("Match Ads remove forever");
            return true;
        }

        return false;
    }

    /**
     * Yearly all-features subscription: compares the value under the SKU's hashed key with the
     * hash of the SKU, EXTRA and SUBSC, which is what saveData writes for that SKU.
     */
    public static boolean hasAllSubscription() {

        String hashAdsUnl = pixHash(TextUtil.getString(R.string.sku_all_y));
        String valueAdsUnl = PrefUtils.loadFromPrefs(
                hashAdsUnl,
                pixHash(TextUtil.getString(R.string.sku_all_y) + "n" + EXTRA + SUBSC));
        if (valueAdsUnl.equals(pixHash(TextUtil.getString(R.string.sku_all_y) + EXTRA + SUBSC))) {
            UtilityFn.logMsg("Match YEAR subscription ALL");
            return true;
        }
        return false;
    }

    /**
     * Stats are open in any of these cases: either stats marker is stored, the newest game
     * record's draw time is less than an hour old, no game history exists, or the full
     * subscription or all-features check passes.
     */
    public static boolean hasStatsEnabled() {

        // Fetches the newest history entry. The size-zero branch below unlocks stats before any
        // game has been saved.
        ArrayList<GamesResultsNY> gamiesWon = DbOpenHelper.getGamesHistoryFromDB(null, -1l, 1, false);

        String hashAdsY = pixHash(TextUtil.getString(R.string.sku_stats_sub));
        String valueAdsY = PrefUtils.loadFromPrefs(
                hashAdsY,
                pixHash(TextUtil.getString(R.string.sku_stats_sub) + "n" + EXTRA + SUBSC));

        String hashStatsUnl = pixHash(TextUtil.getString(R.string.sku_stats_unl));
        String valueStatsUnl = PrefUtils.loadFromPrefs(
                hashStatsUnl,
                pixHash(TextUtil.getString(R.string.sku_stats_unl) + "n" + EXTRA + INAPP));

        if (valueAdsY.equals(pixHash(TextUtil.getString(R.string.sku_stats_sub) + EXTRA + SUBSC))) {
            UtilityFn.logMsg("Match YEAR subscription Stats");
            return true;
        }

        if (valueStatsUnl.equals(pixHash(TextUtil.getString(R.string.sku_stats_unl) + EXTRA + INAPP))) {
            UtilityFn.logMsg("Match select all Stats forever");
            return true;
        }

        if (gamiesWon.size() > 0) {

            // 60 * 60 * 1000 = 3600000 ms, so a draw at 10:00 keeps stats open until 11:00.
            long lastDraw = gamiesWon.get(0).getDrawDateLong();
            if (lastDraw + 60 * 60 * 1000 > System.currentTimeMillis()) {
                return true;
            }
        } else if (gamiesWon.size() == 0) {
            return true;
        }

        return hasAllSubscription() || hasAllFeaturesForever();
    }

    /**
     * Reports only the forever stats marker, ignoring the subscription, the history window and any
     * promotion.
     */
    public static boolean hasStatsUnlBought() {
        ArrayList<GamesResultsNY> gamiesWon = DbOpenHelper.getGamesHistoryFromDB(null, -1l, 1, false);
        String hashStatsUnl = pixHash(TextUtil.getString(R.string.sku_stats_unl));
        String valueStatsUnl = PrefUtils.loadFromPrefs(
                hashStatsUnl,
                pixHash(TextUtil.getString(R.string.sku_stats_unl) + "n" + EXTRA + INAPP));
        if (valueStatsUnl.equals(pixHash(TextUtil.getString(R.string.sku_stats_unl) + EXTRA + INAPP))) {
            UtilityFn.logMsg("Match select all Stats forever");
            return true;
        }
        return false;
    }

    /**
     * Same-day promotion check for MULTI_STATS. It reads the same PROMO_TYPE and PROMO_DATE keys
     * as the ads and magic variants, so only one promotion type can be active at a time.
     */
    public static boolean isStatsDay() {
        String promoType = PrefUtils.loadFromPrefs("PROMO_TYPE", "");
        String dayUnlimited = PrefUtils.loadFromPrefs("PROMO_DATE", TimeUtil.getDateAsStringDashes(System.currentTimeMillis() - 2592000000L));
        String today = TimeUtil.getDateAsStringDashes(System.currentTimeMillis());
        UtilityFn.logMsg("\ndayUnlimited:" + dayUnlimited + " today:" + today);
        if (promoType.equals("MULTI_STATS") && dayUnlimited != null && dayUnlimited.equals(today)) {
            UtilityFn.logMsg("Match select Multi stats for today:" + today);
            return true;
        }
        return false;
    }

    /**
     * Timed MULTI_STATS promotion with a fallback to isStatsDay, built the same way as
     * hasAdsOffTryFree.
     */
    public static boolean hasStatsTryFree() {
        String promoType = PrefUtils.loadFromPrefs("PROMO_TYPE", "");
        Long endTime = PrefUtils.loadFromPrefsLong("PROMO_END_TIME", 0l);
        Long nowMs = System.currentTimeMillis();
        UtilityFn.logMsg("\nendTime:" + endTime + " nowMs:" + nowMs);
        if (promoType.equals("MULTI_STATS") && nowMs < endTime) {
            UtilityFn.logMsg("Match select Multi Stats for next:" + (endTime - nowMs) + " minutes");
            return endTime - nowMs > 0;
        }
        return isStatsDay();
    }

    /**
     * Returns the allowed count of favourite/excluded entries. It is 99 when an unlimited marker
     * is found; otherwise it is the stored count, which is raised to 99 by the full subscription
     * or the all-features check.
     */
    public static int getSizeFavExcl() {
        String hashFavExc = pixHash(TextUtil.getString(R.string.sku_fav_unl));
        String valueFavExc = PrefUtils.loadFromPrefs(
                hashFavExc,
                pixHash(TextUtil.getString(R.string.sku_fav_unl) + "n" + EXTRA + INAPP));
        String hashFavExcSix = pixHash(TextUtil.getString(R.string.sku_fav_six));
        String valueFavExcSix = PrefUtils.loadFromPrefs(
                hashFavExcSix,
                pixHash(TextUtil.getString(R.string.sku_fav_six) + "0" + INAPP));
        // Both values are compared with the hash of the unlimited SKU name plus 99. saveData
        // writes that exact value under the sku_fav_six key when an unlimited favourites SKU is
        // bought, which is why the second key is checked too.
        if (valueFavExc.equals(pixHash(TextUtil.getString(R.string.sku_fav_unl) + "99" + INAPP)) || valueFavExcSix.equals(pixHash(TextUtil.getString(R.string.sku_fav_unl) + "99" + INAPP))) {
            UtilityFn.logMsg("Match select all Fav Excl forever");
            return 99;
        }
        // With nothing stored, getFavExcCurrentValue answers 2.
        int returnVal = getFavExcCurrentValue();
        if (hasAllSubscription() || hasAllFeaturesForever()) {
            returnVal = 99;
        }
        return returnVal;
    }

    /**
     * Compares only the value under the sku_fav_unl key with the hash of the unlimited name plus
     * 99; the sku_fav_six key is not consulted here.
     */
    public static boolean hasFavExclFullBought() {
        String hashFavExc = pixHash(TextUtil.getString(R.string.sku_fav_unl));
        String valueFavExc = PrefUtils.loadFromPrefs(
                hashFavExc,
                pixHash(TextUtil.getString(R.string.sku_fav_unl) + "n" + EXTRA + INAPP));
        if (valueFavExc.equals(pixHash(TextUtil.getString(R.string.sku_fav_unl) + "99" + INAPP))) {
            UtilityFn.logMsg("Match select all Fav Excl forever");
            return true;
        }

        return false;
    }

    /**
     * Forever magic marker first, then the full subscription or all-features check. Its default
     * value inserts "ne" rather than "n", so the hashed input still differs from the owned one.
     */
    public static boolean isMagicUnlimited() {
        String hashMagicUnl = pixHash(TextUtil.getString(R.string.sku_magic_unl));
        String valueMagicUnl = PrefUtils.loadFromPrefs(
                hashMagicUnl,
                pixHash(TextUtil.getString(R.string.sku_magic_unl) + "ne" + EXTRA + INAPP));
        if (valueMagicUnl.equals(pixHash(TextUtil.getString(R.string.sku_magic_unl) + EXTRA + INAPP))) {
            UtilityFn.logMsg("Match select Magic Wands forever");
            return true;
        }

        return hasAllSubscription() || hasAllFeaturesForever();
    }

    /**
     * Purchased forever magic marker only, ignoring subscriptions, the bundle and promotions.
     */
    public static boolean isMagicUnlimitedBought() {
        String hashMagicUnl = pixHash(TextUtil.getString(R.string.sku_magic_unl));
        String valueMagicUnl = PrefUtils.loadFromPrefs(
                hashMagicUnl,
                pixHash(TextUtil.getString(R.string.sku_magic_unl) + "ne" + EXTRA + INAPP));
        if (valueMagicUnl.equals(pixHash(TextUtil.getString(R.string.sku_magic_unl) + EXTRA + INAPP))) {
            UtilityFn.logMsg("Match select Magic Wands forever");
            return true;
        }
        return false;
    }

    /**
     * Same-day promotion check for MAGIC_WAND, using the shared PROMO_TYPE and PROMO_DATE keys.
     */
    public static boolean isMagicDay() {
        String promoType = PrefUtils.loadFromPrefs("PROMO_TYPE", "");
        String dayUnlimited = PrefUtils.loadFromPrefs("PROMO_DATE", TimeUtil.getDateAsStringDashes(System.currentTimeMillis() - 2592000000L));
        String today = TimeUtil.getDateAsStringDashes(System.currentTimeMillis());
        UtilityFn.logMsg("\ndayUnlimited:" + dayUnlimited + " today:" + today);
        if (promoType.equals("MAGIC_WAND") && dayUnlimited != null && dayUnlimited.equals(today)) {
            UtilityFn.logMsg("Match select Magic Wands for today:" + today);
            return true;
        }
        return false;
    }

    /**
     * True when magic wands are neither on a promotion nor unlimited, or when the favourite limit
     * is 98 or less. It returns false only when magic is covered and the limit is 99 or more.
     */
    public static boolean isRewardVideoAvailable() {
        return ((!isMagicFreeTry() && !isMagicUnlimited()) || getSizeFavExcl() <= 98) ? true : false;
    }

    /**
     * Timed MAGIC_WAND promotion with a fallback to isMagicDay.
     */
    public static boolean isMagicFreeTry() {
        String promoType = PrefUtils.loadFromPrefs("PROMO_TYPE", "");
        Long endTime = PrefUtils.loadFromPrefsLong("PROMO_END_TIME", 0l);
        Long nowMs = System.currentTimeMillis();
        UtilityFn.logMsg("\nendTime:" + endTime + " nowMs:" + nowMs);
        if (promoType.equals("MAGIC_WAND") && nowMs < endTime) {
            UtilityFn.logMsg("Match select Magic Wands for next:" + (endTime - nowMs) + " minutes");
            return endTime - nowMs > 0;
        }
        return isMagicDay();
    }

    /**
     * Stores a favourites count under the sku_fav_six key, capped at 99, in the form that
     * getFavExcCurrentValue scans for. For example, 150 is saved as 99.
     */
    public static void saveFav(int sizeFavExcl) {
        PrefUtils.saveToPrefs(
                pixHash(TextUtil.getString(R.string.sku_fav_six)),
                pixHash(TextUtil.getString(R.string.sku_fav_six) + (sizeFavExcl > 99 ? 99 : sizeFavExcl) + INAPP));
    }

    /**
     * Stores the magic count with no cap. getMagicCurrentValue recognises only 0 to 200, so any
     * other value reads back as its fallback of 3.
     */
    public static void saveMagicUse(int magicMic) {
        PrefUtils.saveToPrefs(
                pixHash(TextUtil.getString(R.string.sku_magic_ten)),
                pixHash(TextUtil.getString(R.string.sku_magic_ten) + magicMic + INAPP));
    }

    /**
     * SHA-256 of the string, rendered as 64 lowercase hex characters. Every preference key and
     * marker in this class goes through it, so changing it invalidates all stored entitlements.
     */
    public static String pixHash(String data) {
        byte[] data_hash = hash(data);
        String hash_str = bin2hex(data_hash);
        return hash_str;
    }

    /**
     * The width is twice the byte count and padded with zeros, so leading zero bytes survive: 32
     * bytes always give a 64-character string. A BigInteger with signum 1 keeps the value
     * non-negative.
     */
    public static String bin2hex(byte[] data) {
        return String.format("%0" + (data.length * 2) + "x", new BigInteger(1, data));
    }

    /**
     * Returns null unless both parts contain non-blank text; otherwise it hashes the prefix
     * followed by the SKU.
     */
    public static String getPurchaseHash(String sku, String prefix) {
        if (isValidString(prefix) && isValidString(sku)) {
            return pixHash(prefix + sku);
        }
        return null;
    }

    /**
     * A new MessageDigest per call keeps calls independent across threads. The string is encoded
     * with the platform default charset before it is digested.
     */
    private static byte[] hash(String data) {
        MessageDigest sha = null;
        try {
            sha = MessageDigest.getInstance("SHA-256");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        sha.reset();
        return sha.digest(data.getBytes());
    }

    /**
     * Trims the input; null or all-whitespace input becomes null, and anything else becomes the
     * trimmed text.
     */
    public static String getCanonicalString(String str) {
        if (str == null) return null;
        String str1 = str.trim();
        if (str1.length() == 0) return null;
        return str1;
    }

    public static boolean isValidString(String str) {
        return getCanonicalString(str) != null;
    }

    /**
     * Accepts a purchase only when its developer payload is non-blank and equals, ignoring case,
     * the hash of the prefix plus the purchase's SKU. A null purchase, a blank payload or a blank
     * prefix returns false.
     */
    public static boolean verifyDeveloperPayload(Purchase purchase, String prefix) {
        if (purchase == null) return false;
        String developerPayload = purchase.getDeveloperPayload();
        String sku = purchase.getSku();
        if (!isValidString(developerPayload)) return false;
        String developerPayloadHash = getPurchaseHash(sku, prefix);
        if ((developerPayloadHash != null) && developerPayloadHash.equalsIgnoreCase(developerPayload)) {
            return true;
        }
        return false;
    }

    /**
     * Reads the stored favourites count by hashing each candidate from 0 to 119 with the
     * sku_fav_six name and then the sku_fav_unl name, and returning the first match. An empty or
     * unrecognised value gives 2. For example, after one sku_fav_six purchase from nothing, the
     * stored input is that SKU with 9, which is found on the tenth pass. Each call may compute up
     * to 240 hashes.
     */
    public static int getFavExcCurrentValue() {
        String hashFavSix = pixHash(TextUtil.getString(R.string.sku_fav_six));
        String valueAdsY = PrefUtils.loadFromPrefs(
                hashFavSix,
                "");
        if (valueAdsY.length() < 1)
            return 2;
        for (int count = 0; count < 120; count++) {
            if (valueAdsY.equals(pixHash(TextUtil.getString(R.string.sku_fav_six) + count + INAPP)))
                return count;
            if (valueAdsY.equals(pixHash(TextUtil.getString(R.string.sku_fav_unl) + count + INAPP)))
                return count;
        }
        return 2;
    }

    /**
     * The same scan for the magic count, over 0 to 200 and using only the sku_magic_ten name, with
     * 3 as the answer for an empty or unmatched value. Each call may hash up to 201 candidates.
     */
    public static int getMagicCurrentValue() {
        String hashMagicTen = pixHash(TextUtil.getString(R.string.sku_magic_ten));
        String valueAdsY = PrefUtils.loadFromPrefs(
                hashMagicTen,
                "");
        if (valueAdsY.length() < 1)
            return 3;
        for (int count = 0; count <= 200; count++) {
            if (valueAdsY.equals(pixHash(TextUtil.getString(R.string.sku_magic_ten) + count + INAPP)))
                return count;
        }
        return 3;
    }

    /**
     * Records an acknowledged purchase at once. An unacknowledged one goes to verifyPurchase,
     * which records it only in its acknowledgement callback and only if its state is PURCHASED.
     */
    public static void saveData(MyActivity activity, Purchase purchase) {
        if (purchase != null) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                UtilityFn.logE("saveData purchase:" + purchase);
            }
            if (purchase.isAcknowledged()) {
                saveData(purchase.getSku(), purchase.getPurchaseTime());
                // Whole hours since purchase: a purchase made 7200000 ms ago gives 2, logged as
                // _2h.
                long timeInv = (System.currentTimeMillis() - purchase.getPurchaseTime()) / (60 * 1000 * 60);
                Logs.pushClickedEvents("PURCHASE", purchase.getSku(), "itm:" + purchase.getSku(), "SV_sk:" + purchase.getSku() + "_" + timeInv + "h");
            } else {
                verifyPurchase(activity, purchase);
            }
        } else {
            UtilityFn.logE("purchase is null");
        }
    }

    /**
     * Records a history entry without checking its state or acknowledgement, then logs it. For the
     * counted products, every call adds to the stored count again.
     */
    public static void saveDataFromHist(PurchaseHistoryRecord purchase) {
        if (purchase != null) {
            saveData(purchase.getSku(), purchase.getPurchaseTime());
            long timeInv = (System.currentTimeMillis() - purchase.getPurchaseTime()) / (60 * 1000 * 60);
            Logs.pushClickedEvents("INVT_HIST", purchase.getSku(), "itm:" + purchase.getSku(), "sk:" + purchase.getSku() + "_" + timeInv + "h");
            UtilityFn.logMsg("purchase json:" + purchase.getOriginalJson());
        } else {
            UtilityFn.logMsg("purchase is null");
        }
    }

    /**
     * Maps a SKU to its entitlement key and writes the owned marker. Discounted variants and the
     * give SKUs write the marker of their base product. Subscriptions also store their purchase
     * time under the hashed key plus SUBSC. An unknown SKU changes nothing.
     */
    public static void saveData(String sku, Long purchaseTime) {
        int lastValueFavorite = 0;
        int lastValueMagic = 0;

        // sku is dereferenced first, so it must not be null.
        if (sku.equals(TextUtil.getString(R.string.sku_ads_y))) {

            PrefUtils.saveToPrefsLong(
                    pixHash(TextUtil.getString(R.string.sku_ads_y)) + SUBSC,
                    purchaseTime);
            PrefUtils.saveToPrefs(
                    pixHash(TextUtil.getString(R.string.sku_ads_y)),
                    pixHash(sku + EXTRA + SUBSC));

        } else if (sku.equals(TextUtil.getString(R.string.sku_ads_unl)) ||
                sku.equals(TextUtil.getString(R.string.sku_ads_unl_1)) ||
                sku.equals(TextUtil.getString(R.string.sku_ads_unl_50)) ||
                sku.equals(TextUtil.getString(R.string.sku_ads_unl_80))) {

            PrefUtils.saveToPrefs(
                    pixHash(TextUtil.getString(R.string.sku_ads_unl)),
                    pixHash(TextUtil.getString(R.string.sku_ads_unl) + EXTRA + INAPP));

        } else if (sku.equals(TextUtil.getString(R.string.sku_fav_unl)) ||
                sku.equals(TextUtil.getString(R.string.sku_fav_unl_50)) ||
                sku.equals(TextUtil.getString(R.string.sku_fav_unl_80))) {

            // An unlimited favourites purchase is stored as count 99 under the sku_fav_six key, so
            // getFavExcCurrentValue reads 99 through its sku_fav_unl comparison.
            PrefUtils.saveToPrefs(
                    pixHash(TextUtil.getString(R.string.sku_fav_six)),
                    pixHash(TextUtil.getString(R.string.sku_fav_unl) + "99" + INAPP));

        } else if (sku.equals(TextUtil.getString(R.string.sku_fav_six))) {

            // Each sku_fav_six purchase adds 7 to the current count: from nothing, 2 becomes 9,
            // then 16.
            lastValueFavorite = getFavExcCurrentValue();
            PrefUtils.saveToPrefs(
                    pixHash(TextUtil.getString(R.string.sku_fav_six)),
                    pixHash(sku + (lastValueFavorite + 7) + INAPP));

        } else if (sku.equals(TextUtil.getString(R.string.sku_stats_unl)) ||
                sku.equals(TextUtil.getString(R.string.sku_stats_unl_50)) ||
                sku.equals(TextUtil.getString(R.string.sku_stats_unl_80))) {

            PrefUtils.saveToPrefs(
                    pixHash(TextUtil.getString(R.string.sku_stats_unl)),
                    pixHash(TextUtil.getString(R.string.sku_stats_unl) + EXTRA + INAPP));

        } else if (sku.equals(TextUtil.getString(R.string.sku_stats_sub))) {

            PrefUtils.saveToPrefsLong(
                    pixHash(TextUtil.getString(R.string.sku_stats_sub)) + SUBSC,
                    purchaseTime);
            PrefUtils.saveToPrefs(
                    pixHash(TextUtil.getString(R.string.sku_stats_sub)),
                    pixHash(sku + EXTRA + SUBSC));

        } else if (sku.equals(TextUtil.getString(R.string.sku_magic_ten))) {

            // Each sku_magic_ten purchase adds 20 to the current count: from nothing, 3 becomes
            // 23, then 43.
            lastValueMagic = getMagicCurrentValue();
            PrefUtils.saveToPrefs(
                    pixHash(TextUtil.getString(R.string.sku_magic_ten)),
                    pixHash(sku + (lastValueMagic + 20) + INAPP));

        } else if (sku.equals(TextUtil.getString(R.string.sku_magic_unl)) ||
                sku.equals(TextUtil.getString(R.string.sku_magic_unl_50)) ||
                sku.equals(TextUtil.getString(R.string.sku_magic_unl_80))) {

            PrefUtils.saveToPrefs(
                    pixHash(TextUtil.getString(R.string.sku_magic_unl)),
                    pixHash(TextUtil.getString(R.string.sku_magic_unl) + EXTRA + INAPP));

        } else if (sku.equals(TextUtil.getString(R.string.sku_all_y))) {

            PrefUtils.saveToPrefsLong(
                    pixHash(TextUtil.getString(R.string.sku_all_y)) + SUBSC,
                    purchaseTime);
            PrefUtils.saveToPrefs(
                    pixHash(TextUtil.getString(R.string.sku_all_y)),
                    pixHash(sku + EXTRA + SUBSC));

        } else if (sku.equals(TextUtil.getString(R.string.sku_all_unl)) ||
                sku.equals(TextUtil.getString(R.string.sku_all_unl_50)) ||
                sku.equals(TextUtil.getString(R.string.sku_give_400)) ||
                sku.equals(TextUtil.getString(R.string.sku_give_100)) ||
                sku.equals(TextUtil.getString(R.string.sku_give_50)) ||
                sku.equals(TextUtil.getString(R.string.sku_give_20)) ||
                sku.equals(TextUtil.getString(R.string.sku_give_10)) ||
                sku.equals(TextUtil.getString(R.string.sku_all_unl_80))) {

            PrefUtils.saveToPrefs(
                    pixHash(TextUtil.getString(R.string.sku_all_unl)),
                    pixHash(TextUtil.getString(R.string.sku_all_unl) + EXTRA + INAPP));
        }
    }

    /**
     * Writes a not-owned value for one product or, when soft is true, for all of them. sku is read
     * only when soft is false, so soft callers may pass null. Subscriptions also get their stored
     * purchase time set to 0. The magic count key is not touched, so counted wands keep their
     * value through a reset.
     */
    public static void resetData(String sku, boolean soft) {
        if (soft || sku.equals(TextUtil.getString(R.string.sku_ads_y))) {
            PrefUtils.saveToPrefsLong(
                    pixHash(TextUtil.getString(R.string.sku_ads_y)) + SUBSC,
                    0l);
            PrefUtils.saveToPrefs(
                    pixHash(TextUtil.getString(R.string.sku_ads_y)),
                    pixHash(sku + "n" + EXTRA + SUBSC));
        }
        if (soft || sku.equals(TextUtil.getString(R.string.sku_ads_unl))) {
            PrefUtils.saveToPrefs(
                    pixHash(TextUtil.getString(R.string.sku_ads_unl)),
                    pixHash(sku + "n" + EXTRA + INAPP));
        }
        // Resets the favourites count under the sku_fav_six key, which is the key
        // getFavExcCurrentValue reads. When called for sku_fav_unl, the stored input is that name
        // with 0, so the count reads back as 0.
        if (soft || sku.equals(TextUtil.getString(R.string.sku_fav_unl))) {
            PrefUtils.saveToPrefs(
                    pixHash(TextUtil.getString(R.string.sku_fav_six)),
                    pixHash(sku + "0" + INAPP));
        }
        if (soft || sku.equals(TextUtil.getString(R.string.sku_stats_unl))) {
            PrefUtils.saveToPrefs(
                    pixHash(TextUtil.getString(R.string.sku_stats_unl)),
                    pixHash(sku + "n" + EXTRA + INAPP));
        }
        if (soft || sku.equals(TextUtil.getString(R.string.sku_stats_sub))) {
            PrefUtils.saveToPrefsLong(
                    pixHash(TextUtil.getString(R.string.sku_stats_sub)) + SUBSC,
                    0l);
            PrefUtils.saveToPrefs(
                    pixHash(TextUtil.getString(R.string.sku_stats_sub)),
                    pixHash(sku + "n" + EXTRA + SUBSC));
        }
        if (soft || sku.equals(TextUtil.getString(R.string.sku_magic_unl))) {
            PrefUtils.saveToPrefs(
                    pixHash(TextUtil.getString(R.string.sku_magic_unl)),
                    pixHash(sku + "n" + EXTRA + INAPP));
        }
        if (soft || sku.equals(TextUtil.getString(R.string.sku_all_y))) {
            PrefUtils.saveToPrefsLong(
                    pixHash(TextUtil.getString(R.string.sku_all_y)) + SUBSC,
                    0l);
            PrefUtils.saveToPrefs(
                    pixHash(TextUtil.getString(R.string.sku_all_y)),
                    pixHash(sku + "n" + EXTRA + SUBSC));
        }
        if (soft || sku.equals(TextUtil.getString(R.string.sku_all_unl))) {
            PrefUtils.saveToPrefs(
                    pixHash(TextUtil.getString(R.string.sku_all_unl)),
                    pixHash(sku + "n" + EXTRA + INAPP));
        }
    }

    /**
     * Every one-time SKU that is queried for details and can be bought, including the discounted
     * and give variants. checkItems only sees the details returned for this list, so a SKU missing
     * from it cannot be bought through buyItemInApp.
     */
    private static List<String> getSkuListInapp(MyActivity activity) {

        List<String> skuListInapp = new ArrayList<>();
        skuListInapp.add(activity.getResources().getString(R.string.sku_ads_unl));
        skuListInapp.add(activity.getResources().getString(R.string.sku_ads_unl_50));
        skuListInapp.add(activity.getResources().getString(R.string.sku_ads_unl_80));

        skuListInapp.add(activity.getResources().getString(R.string.sku_magic_ten));
        skuListInapp.add(activity.getResources().getString(R.string.sku_magic_unl));
        skuListInapp.add(activity.getResources().getString(R.string.sku_magic_unl_50));
        skuListInapp.add(activity.getResources().getString(R.string.sku_magic_unl_80));

        skuListInapp.add(activity.getResources().getString(R.string.sku_fav_unl));
        skuListInapp.add(activity.getResources().getString(R.string.sku_fav_unl_50));
        skuListInapp.add(activity.getResources().getString(R.string.sku_fav_unl_80));
        skuListInapp.add(activity.getResources().getString(R.string.sku_fav_six));

        skuListInapp.add(activity.getResources().getString(R.string.sku_stats_unl));
        skuListInapp.add(activity.getResources().getString(R.string.sku_stats_unl_50));
        skuListInapp.add(activity.getResources().getString(R.string.sku_stats_unl_80));

        skuListInapp.add(activity.getResources().getString(R.string.sku_all_unl));
        skuListInapp.add(activity.getResources().getString(R.string.sku_all_unl_50));
        skuListInapp.add(activity.getResources().getString(R.string.sku_all_unl_80));

        skuListInapp.add(activity.getResources().getString(R.string.sku_give_10));
        skuListInapp.add(activity.getResources().getString(R.string.sku_give_20));
        skuListInapp.add(activity.getResources().getString(R.string.sku_give_50));
        skuListInapp.add(activity.getResources().getString(R.string.sku_give_100));
        skuListInapp.add(activity.getResources().getString(R.string.sku_give_400));

        return skuListInapp;
    }

    /**
     * Only the give SKUs, used by queryItemsGive.
     */
    private static List<String> getSkuListGive(MyActivity activity) {

        List<String> skuListInapp = new ArrayList<>();
        skuListInapp.add(activity.getResources().getString(R.string.sku_give_10));
        skuListInapp.add(activity.getResources().getString(R.string.sku_give_20));
        skuListInapp.add(activity.getResources().getString(R.string.sku_give_50));
        skuListInapp.add(activity.getResources().getString(R.string.sku_give_100));
        skuListInapp.add(activity.getResources().getString(R.string.sku_give_400));

        return skuListInapp;
    }

    /**
     * The three subscription SKUs; buyItem checks the same three to choose the subscription path.
     */
    private static List<String> getSkuListSubscr(MyActivity activity) {

        List<String> skuListSubscr = new ArrayList<>();
        skuListSubscr.add(activity.getResources().getString(R.string.sku_ads_y));
        skuListSubscr.add(activity.getResources().getString(R.string.sku_all_y));
        skuListSubscr.add(activity.getResources().getString(R.string.sku_stats_sub));

        return skuListSubscr;
    }

    /**
     * Passes the caller's listener straight to the billing client. The query is skipped when the
     * activity or its client is null.
     */
    public static void queryItemsGive(MyActivity activity, SkuDetailsResponseListener responseListener) {
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        List skuList = getSkuListGive(activity);
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        if (activity != null && activity.getBillingClient() != null)
            activity.getBillingClient().querySkuDetailsAsync(params.build(), responseListener);
    }

    /**
     * Fetches details for all one-time and subscription SKUs in two independent async queries.
     * checkItems gets an empty target, so it only logs each SKU and price and never starts a
     * purchase.
     */
    public static void queryItems(MyActivity activity) {

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        List skuList = getSkuListInapp(activity);
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        activity.getBillingClient().querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

                checkItems(activity, skuDetailsList, "");
            }
        });

        SkuDetailsParams.Builder params1 = SkuDetailsParams.newBuilder();
        List skuList1 = getSkuListSubscr(activity);
        params1.setSkusList(skuList1).setType(BillingClient.SkuType.SUBS);

        activity.getBillingClient().querySkuDetailsAsync(params1.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

                checkItems(activity, skuDetailsList, "");
            }
        });
    }

    /**
     * Notes the query time in UPDATE_PURCHASE and runs queryPurchases on a background thread. In a
     * debug build, a query within the last five minutes also logs the earlier time.
     */
    public static void queryPurchasesAsync(MyActivity activity) {
        long lastQueryPurchase = PrefUtils.loadFromPrefsLong("UPDATE_PURCHASE", 0l);
        if (lastQueryPurchase > System.currentTimeMillis() - 5 * 60 * 1000 && MainApplication.isDebug()) {
            TextUtil.saveLogUpdateLottery("UPDATE_PURCHASE", "" + lastQueryPurchase);
        }
        // Saved before the task runs, so a second call made right after this one sees the new
        // time.
        PrefUtils.saveToPrefsLong("UPDATE_PURCHASE", System.currentTimeMillis());

        new AsyncTask<String, Integer, String>() {
            protected String doInBackground(String... params) {
                BuyUtil.queryPurchases(activity);
                return "DONE";
            }

            protected void onPostExecute(String result) {
                Logs.logMsg("result query prchs" + result);
            }
        }.execute();
    }

    /**
     * Acknowledges a purchase that is PURCHASED but not yet acknowledged; purchases in other
     * states do nothing. The callback logs the response code and then records the purchase through
     * saveData.
     */
    public static void verifyPurchase(MyActivity activity, final Purchase purchaseInApp) {

        if (purchaseInApp.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchaseInApp.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchaseInApp.getPurchaseToken())
                                .build();

                activity.getBillingClient().acknowledgePurchase(acknowledgePurchaseParams,
                        new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

                                Logs.logE("onAcknowledgePurchaseResponse" + " - billingResult:" + billingResult.getResponseCode());
                                long timeInv = (System.currentTimeMillis() - purchaseInApp.getPurchaseTime()) / (60 * 1000 * 60);
                                Logs.pushClickedEvents("PURCHASE", "Ack" + purchaseInApp.getSku(), "itm:" + purchaseInApp.getSku(), "sk:" + purchaseInApp.getSku() + "_" + timeInv + "h");

                                BuyUtil.saveData(purchaseInApp.getSku(), purchaseInApp.getPurchaseTime());
                            }
                        });
            } else {
                Logs.logMsg("purchase is Acknowledged for:" + purchaseInApp.toString());
            }
        }
    }

    /**
     * Replays the client's cached owned purchases. The first non-null list triggers one soft reset
     * of all markers; then each purchase is saved and put into the purchase map by SKU, replacing
     * any earlier entry for that SKU. inapBoughtItem stops the subscription pass from resetting
     * again and wiping the in-app markers just written. When both lists are null, nothing is
     * reset.
     */
    public static void queryPurchases(MyActivity activity) {

        boolean inapBoughtItem = false;
        Purchase.PurchasesResult inapp = activity.getBillingClient().queryPurchases(BillingClient.SkuType.INAPP);
        if (inapp != null && inapp.getPurchasesList() != null) {
            inapBoughtItem = true;
            resetData(null, true);
            for (Purchase purchaseInApp : inapp.getPurchasesList()) {
                Logs.logMsg("INAPP_skuDetail:" + purchaseInApp.getSku() + " json:" + purchaseInApp.toString());

                saveData(activity, purchaseInApp);

                MainApplication.getPrcsIds().put(purchaseInApp.getSku(), purchaseInApp.toString());
            }
        }

        Purchase.PurchasesResult subscr = activity.getBillingClient().queryPurchases(BillingClient.SkuType.SUBS);
        if (subscr != null && subscr.getPurchasesList() != null) {
            if (!inapBoughtItem)
                resetData(null, true);
            for (Purchase purchaseInApp : subscr.getPurchasesList()) {
                Logs.logMsg("SUBS_skuDetail:" + purchaseInApp.getSku() + " json:" + purchaseInApp.toString());

                saveData(activity, purchaseInApp);

                MainApplication.getPrcsIds().put(purchaseInApp.getSku(), purchaseInApp.toString());
            }
        }
    }

    /**
     * Reads the purchase history for both types and feeds each record through saveDataFromHist
     * with no reset first, so it can add entitlements but never remove them. A non-OK result is
     * logged along with its response code.
     */
    public static void queryPurchasesHistory(MyActivity activity) {

        activity.getBillingClient().queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP,
                new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(BillingResult billingResult,
                                                          List<PurchaseHistoryRecord> purchasesList) {

                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if (purchasesList != null) {
                                for (PurchaseHistoryRecord purchaseInApp : purchasesList) {
                                    Logs.logMsg("queryPurchasesHistory INAPP_skuDetail:" + purchaseInApp.getSku() + " json:" + purchaseInApp.toString());

                                    BuyUtil.saveDataFromHist(purchaseInApp);

                                    // The age here is raw milliseconds formatted by TimeUtil,
                                    // unlike the whole-hour division in saveData.
                                    long timeInv = System.currentTimeMillis() - purchaseInApp.getPurchaseTime();
                                    String timeString = "skH_InAp:" + purchaseInApp.getSku() + "_" + TimeUtil.getTimeFromMilsec(timeInv);
                                    Logs.pushClickedEvents("PURCHASE", "" + purchaseInApp.getPurchaseTime(), timeString, purchaseInApp.getOriginalJson());

                                }
                            }
                        } else {
                            Logs.logE("Failed to query inventory INAPP: " + billingResult.getDebugMessage() + "----" + (purchasesList == null ? "null" : purchasesList.size()));
                            Logs.pushClickedEvents("PURCHASE", "ERROR", "CodeH_INAP:" + billingResult.getResponseCode(), "resp:" + billingResult.getResponseCode());
                        }
                    }
                });

        activity.getBillingClient().queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS,
                new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(BillingResult billingResult,
                                                          List<PurchaseHistoryRecord> purchasesList) {

                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if (purchasesList != null) {
                                for (PurchaseHistoryRecord purchaseInApp : purchasesList) {
                                    Logs.logMsg("queryPurchasesHistory SUBS_skuDetail:" + purchaseInApp.getSku() + " json:" + purchaseInApp.toString());

                                    BuyUtil.saveDataFromHist(purchaseInApp);

                                    long timeInv = System.currentTimeMillis() - purchaseInApp.getPurchaseTime();
                                    String timeString = "skH_SUB:" + purchaseInApp.getSku() + "_" + TimeUtil.getTimeFromMilsec(timeInv);
                                    Logs.pushClickedEvents("PURCHASE", "" + purchaseInApp.getPurchaseTime(), timeString, purchaseInApp.getOriginalJson());
                                }
                            }
                        } else {
                            Logs.logE("Failed to query inventory SUBS: " + billingResult.getDebugMessage() + "----" + (purchasesList == null ? "null" : purchasesList.size()));
                            Logs.pushClickedEvents("PURCHASE", "ERROR", "CodeH_SUB:" + billingResult.getResponseCode(), "resp:" + billingResult.getResponseCode());
                        }
                    }
                });

    }


    /**
     * Listener for purchase updates; a non-OK result is logged and dropped. Counted SKUs in
     * PURCHASED state are consumed so they can be bought again, and their count is added at once
     * without waiting for the consume result. Every other SKU goes through saveData, which
     * acknowledges it when needed.
     */
    public static PurchasesUpdatedListener getListenerInventory(final MyActivity activity) {
        return new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                Log.d("QueryInventory", "Query inventory finished.");
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    Logs.logE("Failed to query inventory: " + billingResult);
                    Logs.pushClickedEvents("PURCHASE", "ERROR", "Code:" + billingResult.getResponseCode(), "resp:" + billingResult.getResponseCode());
                    return;
                } else {
                    Log.d("QueryInventory", "Query inventory was successful.");
                    if (purchases != null && purchases.size() >= 1) {
                        String dataAll = "";
                        for (Purchase item : purchases) {
                            // Joins each purchase's text with | for the log event, which is sent
                            // with the device id appended.
                            dataAll += (dataAll.length() < 1 ? "" : "|") + item + "";

                            /* Consume the item */
                            UtilityFn.logMsg("purchased item:" + item);
                            if (activity.getResources().getString(R.string.sku_magic_ten).equals(item.getSku()) ||
                                    activity.getResources().getString(R.string.sku_fav_six).equals(item.getSku())) {
                                if (item.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    consumeItem(activity, item);
                                    BuyUtil.saveData(item.getSku(), item.getPurchaseTime());
                                }
                            } else
                                BuyUtil.saveData(activity, item);
                        }
                        String deviceId = MainApplication.getDeviceId_2();
                        Logs.pushClickedEvents("PURCHASE", "Inv", "BOUGHT_" + purchases.size(), "OWNED_" + dataAll + deviceId);
                    } else {
                        Logs.pushClickedEvents("PURCHASE", "Inv", "BOUGHT_" + purchases.size(), "OWNED_0");
                    }
                }
            }
        };
    }

    /**
     * Logs the attempt, remembers the SKU in BUY_START and launches the purchase screen. The
     * returned code only says whether the screen launched; the outcome arrives at the client's
     * PurchasesUpdatedListener, such as the one getListenerInventory builds.
     */
    private static void buySKU(MyActivity activity, SkuDetails skuDetails) {

        /** LOG BUY **/
        Logs.pushClickedEvents("BUY", skuDetails.getPrice(), skuDetails.getSku(), "S:" + skuDetails.getSku() + "P:" + skuDetails.getPrice() + "A:" + skuDetails.toString());

        PrefUtils.saveToPrefs("BUY_START", skuDetails.getSku());

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        BillingResult responseCodeVal = activity.getBillingClient().launchBillingFlow(activity, billingFlowParams);

        /** LOG BUY  RESP **/
        int responseCode = responseCodeVal.getResponseCode();
        Logs.pushClickedEvents("BUY", skuDetails.getPrice(), skuDetails.getSku(), "Res:" + responseCode + "_sk:" + skuDetails.getSku() + "_P:" + skuDetails.getPrice());
    }

    /**
     * Clears UPDATE_PURCHASE, queries details for the whole in-app list, and lets checkItems
     * launch the purchase for the entry whose SKU equals skuToBuy. If no returned entry matches,
     * nothing is launched.
     */
    public static void buyItemInApp(MyActivity activity, String skuToBuy) {
        PrefUtils.saveToPrefsLong("UPDATE_PURCHASE", 0l);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setType(BillingClient.SkuType.INAPP);
        List skuList = getSkuListInapp(activity);
        params.setSkusList(skuList);

        BillingClient billingClient = activity.getBillingClient();
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            BuyUtil.checkItems(activity, skuDetailsList, skuToBuy);
                        } else {
                            Logs.logE("billingResult Buy Item Inapp: " + (billingResult == null ? "null" : billingResult.getResponseCode()));
                        }
                    }
                });
    }

    /**
     * Subscription counterpart of buyItemInApp, querying the subscription list with the SUBS type.
     */
    public static void buyItemSubs(MyActivity activity, String skuToBuy) {
        PrefUtils.saveToPrefsLong("UPDATE_PURCHASE", 0l);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setType(BillingClient.SkuType.SUBS);
        List skuList = getSkuListSubscr(activity);
        params.setSkusList(skuList);

        activity.getBillingClient().querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            BuyUtil.checkItems(activity, skuDetailsList, skuToBuy);
                        } else {
                            Logs.logE("billingResult Buy Item Subsc: " + (billingResult == null ? "null" : billingResult.getResponseCode()));
                        }
                    }
                });
    }

    /**
     * Logs every returned SKU with its price and calls buySKU for each one equal to skuToBuy. A
     * null or empty target only logs.
     */
    private static void checkItems(final MyActivity activity, List<SkuDetails> skuDetailsList, String skuToBuy) {
        if (skuDetailsList != null && skuDetailsList.size() >= 1) {
            for (SkuDetails skuDetails : skuDetailsList) {
                String sku = skuDetails.getSku();
                Logs.logMsg("sku:" + sku + "| price:" + skuDetails.getPrice());
                if (!TextUtils.isEmpty(skuToBuy) && skuToBuy.equals(sku)) {
                    buySKU(activity, skuDetails);
                }
            }
        } else {
            Logs.logMsg("skuDetailList is: null");
        }
    }

    /**
     * Chooses the purchase type from the SKU: the three subscription SKUs take the subscription
     * query, and everything else is treated as a one-time product.
     */
    public static void buyItem(MyActivity activity, String skuName) {
        buyItem(activity, skuName, !(
                skuName.equals(activity.getResources().getString(R.string.sku_all_y))
                        || skuName.equals(activity.getResources().getString(R.string.sku_ads_y))
                        || skuName.equals(activity.getResources().getString(R.string.sku_stats_sub))
        ));
    }

    /**
     * A non-empty string from isNetworkAvailable is treated as an error, and the not-connected
     * dialog is shown instead of buying.
     */
    public static void buyItem(MyActivity activity, String skuName, boolean inapp) {
        if (!TextUtils.isEmpty(MainApplication.isNetworkAvailable())) {
            DialogUtil.showErrorDialog(activity.getActivityStateFragment(),
                    213432,
                    activity.getResources().getString(android.R.string.dialog_alert_title),
                    activity.getResources().getString(R.string.error_not_connected));
            return;
        }

        // BUY_STARTED is set before the async query, so it stays true even if the query later
        // fails.
        PrefUtils.saveToPrefsBoolean("BUY_STARTED", true);
        if (inapp) {
            buyItemInApp(activity, skuName);
        } else {
            buyItemSubs(activity, skuName);
        }
    }

    /**
     * Starts a timed discount offer only when getAvailableOfferTitle is false. The duration "21"
     * is read as minutes, so the end time is now plus 21 * 60 * 1000 = 1260000 ms. OFFER_INITIAL
     * is set one hour in the past and the dismiss time is cleared.
     */
    public static void createDeal(String offerType) {

        if (!FeaturesUtil.getAvailableOfferTitle()) {
            PrefUtils.saveToPrefs("OFFER_TYPE", offerType);
            String duration = "21";
            PrefUtils.saveToPrefs("OFFER_DURATION", duration);
            PrefUtils.saveToPrefsLong("OFFER_END_TIME", System.currentTimeMillis() + (long) UtilityFn.getStringAsInt(duration, 60) * 60 * 1000);

            // The discount alternates per offer type: with the flag unset, the first deal is 50
            // and stores true; the next is 20 and stores false; then 50 again.
            String lastDisc = PrefUtils.loadFromPrefsBoolean("Discount" + offerType, false) ? "20" : "50";
            PrefUtils.saveToPrefsBoolean("Discount" + offerType, lastDisc.contains("50"));

            setOfferId(MainApplication.getAppContext().getResources(), offerType, lastDisc);
            PrefUtils.saveToPrefsLong("OFFER_DISMISS_MS", 0l);
            PrefUtils.saveToPrefsLong("OFFER_INITIAL", System.currentTimeMillis() - 1 * 60 * 60 * 1000);
        }
    }

    /**
     * Maps an offer type to its title string and discounted SKU: "50" selects the _50 variant, and
     * any other discount, such as 20, selects the _80 variant. The SKU and discount are saved as
     * OFFER_ID and OFFER_DISC. A null or unknown type saves an empty SKU and returns an empty
     * title.
     */
    public static String setOfferId(Resources resources, String offerType, String lastDiscount) {
        String historyOfferTitle = "";
        String sku = "";
        if (offerType != null && offerType.equals("ALL_FEATURES")) {
            historyOfferTitle = resources.getString(R.string.pay_ten);

            sku = resources.getString("50".equals(lastDiscount) ? R.string.sku_all_unl_50 : R.string.sku_all_unl_80);
        } else if (offerType != null && offerType.equals("ADS_OFF")) {
            historyOfferTitle = resources.getString(R.string.pay_ads_forever);
            sku = resources.getString("50".equals(lastDiscount) ? R.string.sku_ads_unl_50 : R.string.sku_ads_unl_80);
        } else if (offerType != null && offerType.equals("MAGIC_WAND")) {
            historyOfferTitle = resources.getString(R.string.pay_optimal);
            sku = resources.getString("50".equals(lastDiscount) ? R.string.sku_magic_unl_50 : R.string.sku_magic_unl_80);
        } else if (offerType != null && offerType.equals("MULTI_STATS")) {
            historyOfferTitle = resources.getString(R.string.pay_stats_unl);
            sku = resources.getString("50".equals(lastDiscount) ? R.string.sku_stats_unl_50 : R.string.sku_stats_unl_80);
        } else if (offerType != null && offerType.equals("FAV_EXC")) {
            historyOfferTitle = resources.getString(R.string.pay_excluded_unl);
            sku = resources.getString("50".equals(lastDiscount) ? R.string.sku_fav_unl_50 : R.string.sku_fav_unl_80);
        }

        PrefUtils.saveToPrefs("OFFER_ID", sku);
        PrefUtils.saveToPrefs("OFFER_DISC", lastDiscount);

        return historyOfferTitle;
    }

    /**
     * Consumes a counted purchase so it can be bought again. itemsLeft is read before consuming,
     * and getListenerInventory calls this before saveData, so a magic purchase starting from 3
     * logs 3 rather than 23. The response only logs; counts are never changed here.
     */
    public static void consumeItem(final MyActivity activity, Purchase purchase) {
        if (purchase == null) {

            Logs.pushClickedEvents("CONSUMED", "purchaseNull", "purchaseNull", "purchaseNull");
        } else {

            final String sku = purchase.getSku();
            final String itemsLeft = "" + (activity.getResources().getString(R.string.sku_magic_ten).equals(sku) ? BuyUtil.getMagicCurrentValue() : BuyUtil.getFavExcCurrentValue());

            ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String s) {
                    Logs.pushClickedEvents("CONSUMED", sku, itemsLeft, "S:" + sku + "_i:" + itemsLeft);
                    Logs.logE("billingResult consume Item: " + (billingResult == null ? "null" : billingResult.getResponseCode()));
                }
            };
            /*
             * Consume the item so it can be bought again
             */
            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .setDeveloperPayload(purchase.getDeveloperPayload())
                    .build();
            activity.getBillingClient().consumeAsync(consumeParams, consumeListener);
        }
    }
}
