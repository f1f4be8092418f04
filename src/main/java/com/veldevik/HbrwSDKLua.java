/*
 * Forwards calls from a caller that names each request by an integer callback id to the platform
 * services held by HbrwSDK: consent, ads, attribution, analytics, billing, crash reporting, remote
 * config, Firebase sign-in and account linking, the Hive service, location, memory, scanning and
 * device utilities. Most asynchronous wrappers first copy HbrwSDK.ProcessId into a local, then
 * check that the service from HbrwSDK is non-null. Every result, including the uninitialized case,
 * goes back through HbrwSDK.callSDKResult(processId, callbackId, status, message).
 * HbrwSDK.ProcessId is shared state and resetLuaBinding advances it, so results carry the id that
 * was current when the request started. adMobInitialize is the only method here that calls
 * initAdMob, and the other ad wrappers report an error while getAdMob() is null.
 */
package com.veldevik;

import Q0.a_2;

import android.app.Activity;
import android.content.Context;

import androidx.activity.ComponentActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.veldevik.ads.AdType;
import com.veldevik.firebase.HbrwFirebaseRemoteConfig;
import com.veldevik.firebase.PerpleCrashlytics;
import com.veldevik.firebase.PerpleFirebase;
import com.veldevik.google.HbrwCMP;
import com.veldevik.os.HbrwLocation;
import com.veldevik.os.HbrwScanner;
import com.veldevik.util.HbrwMemory;
import com.veldevik.util.HbrwUtils;
import com.galvivo.Push;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HbrwSDKLua {
    /**
     * Answers synchronously from the consent singleton and sends nothing through callSDKResult, so
     * the caller gets its answer only from the returned boolean.
     */
    public static boolean cmpRequirePrivacyOption(int callbackId) {
        return HbrwCMP.INSTANCE.requirePrivacyOption();
    }

    /**
     * Synchronous like cmpRequirePrivacyOption: the boolean comes straight from HbrwCMP, with no
     * null check and no callback.
     */
    public static boolean cmpCanRequestAds(int callbackId) {
        return HbrwCMP.INSTANCE.canRequestAds();
    }

    /**
     * Passes the consent helper's status and message on unchanged. The lambda reads
     * HbrwSDK.ProcessId when the result arrives, not when the call is made, so a result that
     * arrives after resetLuaBinding carries the new id rather than the one current at request
     * time.
     */
    public static void cmpLoadConsentIfNeeded(int callbackId) {
        HbrwCMP.INSTANCE.loadConsentIfNeeded((status, message) -> {
            HbrwSDK.callSDKResult(HbrwSDK.ProcessId, callbackId, status, message);
        });
    }

    /**
     * Reads the process id inside the lambda, as cmpLoadConsentIfNeeded does, so the id sent is
     * the one current when the form finishes. The status and message from presentPrivacyOptionForm
     * are passed on unchanged.
     */
    public static void cmpPresentPrivacyOptionForm(int callbackId) {
        HbrwCMP.INSTANCE.presentPrivacyOptionForm((status, message) -> {
            HbrwSDK.callSDKResult(HbrwSDK.ProcessId, callbackId, status, message);
        });
    }

    /**
     * This is the only method here that calls initAdMob, and it does so before getAdMob() is read.
     * Every other adMob wrapper below reports error -2100 while getAdMob() returns null, so ad
     * creation, loading and showing depend on this call happening first.
     */
    public static void adMobInitialize(final int callbackId) {
        // Copied into a final local so the callback sends the id that was current at request time;
        // a later resetLuaBinding changes HbrwSDK.ProcessId but not this copy.
        final int processId = HbrwSDK.ProcessId;

        HbrwSDK.getInstance().initAdMob();

        // The initialize outcome goes to the same callback id with its status and message
        // unchanged. No status is added here.
        HbrwSDK.getAdMob().initialize((status, message) -> {
            HbrwSDK.callSDKResult(processId, callbackId, status, message);
        });
    }

    /**
     * When AdMob is missing, the caller gets both a false return and an "error" result with code
     * -2100 on the same callback id. Otherwise the answer is synchronous, comes only from the
     * return value, and no callback is sent.
     */
    public static boolean adMobIsLoadedAppOpenAd(final int callbackId, final String unitId) {
        final int processId = HbrwSDK.ProcessId;

        if (HbrwSDK.getAdMob() == null) {
            // Error payloads are built by HbrwSDK.getErrorInfo from a code and a text. -2100 is
            // the code every AdMob wrapper here uses for the uninitialized case.
            HbrwSDK.callSDKResult(processId, callbackId, "error", HbrwSDK.getErrorInfo("-2100", "Admob is not initialized."));
            return false;
        }

        return HbrwSDK.getAdMob().isLoadedAd(unitId, AdType.APP_OPEN);
    }

    /**
     * Reads HbrwSDK.ProcessId directly because it is only needed for the immediate error path. No
     * result is sent when the inspector opens.
     */
    public static void adMobOpenAdInspector(int callbackId) {
        if (HbrwSDK.getAdMob() == null) {
            HbrwSDK.callSDKResult(HbrwSDK.ProcessId, callbackId, "error", HbrwSDK.getErrorInfo("-2100", "Admob is not initialized."));
            return;
        }

        HbrwSDK.getAdMob().openAdInspector();
    }

    /**
     * createAd is the one ad step here that takes a result callback. Its status and message reach
     * the caller unchanged, tagged with the captured process id. The four create methods differ
     * only in the AdType they pass.
     */
    public static void adMobCreateAppOpenAd(final int callbackId, final String unitId) {
        final int processId = HbrwSDK.ProcessId;

        if (HbrwSDK.getAdMob() == null) {
            HbrwSDK.callSDKResult(processId, callbackId, "error", HbrwSDK.getErrorInfo("-2100", "Admob is not initialized."));
            return;
        }

        HbrwSDK.getAdMob().createAd(unitId, AdType.APP_OPEN, (status, message) -> {
            HbrwSDK.callSDKResult(processId, callbackId, status, message);
        });
    }

    /**
     * Same flow as adMobCreateAppOpenAd with AdType.INTERSTITIAL. A null AdMob yields status
     * "error" and code -2100 without calling createAd.
     */
    public static void adMobCreateInterstitialAd(final int callbackId, final String unitId) {
        final int processId = HbrwSDK.ProcessId;

        if (HbrwSDK.getAdMob() == null) {
            HbrwSDK.callSDKResult(processId, callbackId, "error", HbrwSDK.getErrorInfo("-2100", "Admob is not initialized."));
            return;
        }

        HbrwSDK.getAdMob().createAd(unitId, AdType.INTERSTITIAL, (status, message) -> {
            HbrwSDK.callSDKResult(processId, callbackId, status, message);
        });
    }

    /**
     * Same flow with AdType.REWARD_VIDEO: the creation outcome is forwarded, and the uninitialized
     * case reports -2100.
     */
    public static void adMobCreateRewardAd(final int callbackId, final String unitId) {
        final int processId = HbrwSDK.ProcessId;

        if (HbrwSDK.getAdMob() == null) {
            HbrwSDK.callSDKResult(processId, callbackId, "error", HbrwSDK.getErrorInfo("-2100", "Admob is not initialized."));
            return;
        }

        HbrwSDK.getAdMob().createAd(unitId, AdType.REWARD_VIDEO, (status, message) -> {
            HbrwSDK.callSDKResult(processId, callbackId, status, message);
        });
    }

    /**
     * Banner variant of the create flow. The error text spells "AdMob" where the app-open,
     * interstitial and reward wrappers spell "Admob", so callers comparing message text see both
     * spellings.
     */
    public static void adMobCreateBannerAd(final int callbackId, final String unitId) {
        final int processId = HbrwSDK.ProcessId;

        if (HbrwSDK.getAdMob() == null) {
            HbrwSDK.callSDKResult(processId, callbackId, "error", HbrwSDK.getErrorInfo("-2100", "AdMob is not initialized."));
            return;
        }

        HbrwSDK.getAdMob().createAd(unitId, AdType.BANNER, (status, message) -> {
            HbrwSDK.callSDKResult(processId, callbackId, status, message);
        });
    }

    /**
     * loadAd takes no callback, so after the null check nothing is sent for this callback id.
     * processId is used only on the -2100 error path.
     */
    public static void adMobLoadAppOpenAd(final int callbackId, final String unitId) {
        final int processId = HbrwSDK.ProcessId;

        if (HbrwSDK.getAdMob() == null) {
            HbrwSDK.callSDKResult(processId, callbackId, "error", HbrwSDK.getErrorInfo("-2100", "Admob is not initialized."));
            return;
        }

        HbrwSDK.getAdMob().loadAd(unitId, AdType.APP_OPEN);
    }

    /**
     * Interstitial load, fire and forget: only the uninitialized case reaches the caller through
     * callSDKResult.
     */
    public static void adMobLoadInterstitialAd(final int callbackId, final String unitId) {
        final int processId = HbrwSDK.ProcessId;

        if (HbrwSDK.getAdMob() == null) {
            HbrwSDK.callSDKResult(processId, callbackId, "error", HbrwSDK.getErrorInfo("-2100", "Admob is not initialized."));
            return;
        }

        HbrwSDK.getAdMob().loadAd(unitId, AdType.INTERSTITIAL);
    }

    /**
     * Reward-video load with the same contract: there is no result on success, and error -2100
     * when AdMob is missing.
     */
    public static void adMobLoadRewardAd(final int callbackId, final String unitId) {
        final int processId = HbrwSDK.ProcessId;

        if (HbrwSDK.getAdMob() == null) {
            HbrwSDK.callSDKResult(processId, callbackId, "error", HbrwSDK.getErrorInfo("-2100", "Admob is not initialized."));
            return;
        }

        HbrwSDK.getAdMob().loadAd(unitId, AdType.REWARD_VIDEO);
    }

    /**
     * position is passed through as an int with no range check here; its meaning is left to
     * setPositionAd. It applies only to the BANNER type.
     */
    public static void adMobSetPositionBannerAd(final int callbackId, final String unitId, final int position) {
        final int processId = HbrwSDK.ProcessId;

        if (HbrwSDK.getAdMob() == null) {
            HbrwSDK.callSDKResult(processId, callbackId, "error", HbrwSDK.getErrorInfo("-2100", "AdMob is not initialized."));
            return;
        }

        HbrwSDK.getAdMob().setPositionAd(unitId, AdType.BANNER, position);
    }

    /**
     * showAd returns nothing and takes no callback, so a successful show sends nothing to this
     * callback id.
     */
    public static void adMobShowAppOpenAd(final int callbackId, final String unitId) {
        final int processId = HbrwSDK.ProcessId;

        if (HbrwSDK.getAdMob() == null) {
            HbrwSDK.callSDKResult(processId, callbackId, "error", HbrwSDK.getErrorInfo("-2100", "Admob is not initialized."));
            return;
        }

        HbrwSDK.getAdMob().showAd(unitId, AdType.APP_OPEN);
    }

    /**
     * Interstitial show with the same contract: an error result only when AdMob is null.
     */
    public static void adMobShowInterstitialAd(final int callbackId, final String unitId) {
        final int processId = HbrwSDK.ProcessId;

        if (HbrwSDK.getAdMob() == null) {
            HbrwSDK.callSDKResult(processId, callbackId, "error", HbrwSDK.getErrorInfo("-2100", "Admob is not initialized."));
            return;
        }

        HbrwSDK.getAdMob().showAd(unitId, AdType.INTERSTITIAL);
    }

    /**
     * Reward-video show. No callback is passed, so nothing is sent to this callback id after
     * showAd.
     */
    public static void adMobShowRewardAd(final int callbackId, final String unitId) {
        final int processId = HbrwSDK.ProcessId;

        if (HbrwSDK.getAdMob() == null) {
            HbrwSDK.callSDKResult(processId, callbackId, "error", HbrwSDK.getErrorInfo("-2100", "Admob is not initialized."));
            return;
        }

        HbrwSDK.getAdMob().showAd(unitId, AdType.REWARD_VIDEO);
    }

    /**
     * Destroys the banner registered under unitId. There is no success callback; the "AdMob"
     * spelling matches the other banner wrappers.
     */
    public static void adMobDestroyBannerAd(final int callbackId, final String unitId) {
        final int processId = HbrwSDK.ProcessId;

        if (HbrwSDK.getAdMob() == null) {
            HbrwSDK.callSDKResult(processId, callbackId, "error", HbrwSDK.getErrorInfo("-2100", "AdMob is not initialized."));
            return;
        }

        HbrwSDK.getAdMob().destroyAd(unitId, AdType.BANNER);
    }

    /**
     * Returns "" when Adjust is not set up, so an empty string covers both a missing service and
     * an empty adid. No callback is sent in either case.
     */
    public static String adjustGetAdid(int callbackId) {
        if (HbrwSDK.getAdjust() == null) {
            return "";
        }

        return HbrwSDK.getAdjust().getAdid();
    }

    /**
     * A no-op when Adjust is missing: no error result is sent, unlike the AdMob wrappers.
     */
    public static void adjustTrackEvent(final int callbackId, final String eventToken) {
        if (HbrwSDK.getAdjust() == null) {
            return;
        }

        HbrwSDK.getAdjust().trackEvent(eventToken);
    }

    /**
     * price and currencyCode are handed over as strings, unparsed. Nothing is reported back,
     * whether Adjust is present or not.
     */
    public static void adjustTrackPayment(final int callbackId, final String eventToken, final String price, final String currencyCode) {
        if (HbrwSDK.getAdjust() == null) {
            return;
        }

        HbrwSDK.getAdjust().trackPayment(eventToken, price, currencyCode);
    }

    /* Airbridge */

    public static void airbridgeClearDeviceAlias(final int callbackId) {
        // Each Airbridge wrapper in this section returns at once when getAirbridge() is null and
        // sends no callback in any case, so Airbridge calls are fire and forget.
        if(HbrwSDK.getAirbridge() == null){
            return;
        }

        HbrwSDK.getAirbridge().clearDeviceAlias();
    }

    public static void airbridgeExpireUser(final int callbackId) {
        if(HbrwSDK.getAirbridge() == null){
            return;
        }

        HbrwSDK.getAirbridge().expireUser();
    }

    /**
     * Removes the device alias stored under key; what happens for a key that is not set is up to
     * removeDeviceAlias.
     */
    public static void airbridgeRemoveDeviceAlias(final int callbackId, final String key) {
        if(HbrwSDK.getAirbridge() == null){
            return;
        }

        HbrwSDK.getAirbridge().removeDeviceAlias(key);
    }

    /**
     * key and value are forwarded as given, with no check for null or empty strings here.
     */
    public static void airbridgeSetDeviceAlias(final int callbackId, final String key, final String value) {
        if(HbrwSDK.getAirbridge() == null){
            return;
        }

        HbrwSDK.getAirbridge().setDeviceAlias(key, value);
    }

    public static void airbridgeSetUserAlias(final int callbackId, final String key, final String value) {
        if(HbrwSDK.getAirbridge() == null){
            return;
        }

        HbrwSDK.getAirbridge().setUserAlias(key, value);
    }

    /**
     * value is a boxed Boolean and is unboxed with booleanValue(), so a null value throws
     * NullPointerException before anything reaches Airbridge.
     */
    public static void airbridgeSetUserAttributeBool(final int callbackId, final String key, final Boolean value) {
        if(HbrwSDK.getAirbridge() == null){
            return;
        }

        HbrwSDK.getAirbridge().setUserAttribute(key, value.booleanValue());
    }

    /**
     * The boxed Float is unboxed the same way, so null is not accepted. The float overload of
     * setUserAttribute is chosen.
     */
    public static void airbridgeSetUserAttributeFloat(final int callbackId, final String key, final Float value) {
        if(HbrwSDK.getAirbridge() == null){
            return;
        }

        HbrwSDK.getAirbridge().setUserAttribute(key, value.floatValue());
    }

    /**
     * The int parameter selects the int overload of setUserAttribute. Java picks among these
     * overloads by the static type of value.
     */
    public static void airbridgeSetUserAttributeInt(final int callbackId, final String key, final int value) {
        if(HbrwSDK.getAirbridge() == null){
            return;
        }

        HbrwSDK.getAirbridge().setUserAttribute(key, value);
    }

    /**
     * The String overload. Because each attribute type has its own wrapper, the caller decides
     * which overload is used.
     */
    public static void airbridgeSetUserAttributeString(final int callbackId, final String key, final String value) {
        if(HbrwSDK.getAirbridge() == null){
            return;
        }

        HbrwSDK.getAirbridge().setUserAttribute(key, value);
    }

    public static void airbridgeSetUserEmail(final int callbackId, final String value) {
        if(HbrwSDK.getAirbridge() == null){
            return;
        }

        HbrwSDK.getAirbridge().setUserEmail(value);
    }

    public static void airbridgeSetUserId(final int callbackId, final String value) {
        if(HbrwSDK.getAirbridge() == null){
            return;
        }

        HbrwSDK.getAirbridge().setUserId(value);
    }

    public static void airbridgeStartTracking(final int callbackId) {
        if(HbrwSDK.getAirbridge() == null){
            return;
        }

        HbrwSDK.getAirbridge().startTracking();
    }

    /**
     * category, action and label go over as strings and value as a float, all unchanged.
     */
    public static void airbridgeTrackEvent(final int callbackId, final String category, final String action, final String label, final float value) {
        if(HbrwSDK.getAirbridge() == null){
            return;
        }

        HbrwSDK.getAirbridge().trackEvent(category, action, label, value);
    }

    /**
     * The sign-in, sign-out, sign-up, view-home and view-product events below take no arguments
     * and only forward a fixed event call.
     */
    public static void airbridgeTrackEventSignIn(final int callbackId) {
        if(HbrwSDK.getAirbridge() == null){
            return;
        }

        HbrwSDK.getAirbridge().trackEventSignIn();
    }

    public static void airbridgeTrackEventSignOut(final int callbackId) {
        if(HbrwSDK.getAirbridge() == null){
            return;
        }

        HbrwSDK.getAirbridge().trackEventSignOut();
    }

    public static void airbridgeTrackEventSignUp(final int callbackId) {
        if(HbrwSDK.getAirbridge() == null){
            return;
        }

        HbrwSDK.getAirbridge().trackEventSignUp();
    }

    public static void airbridgeTrackEventViewHome(final int callbackId) {
        if(HbrwSDK.getAirbridge() == null){
            return;
        }

        HbrwSDK.getAirbridge().trackEventViewHome();
    }

    public static void airbridgeTrackEventViewProduct(final int callbackId) {
        if(HbrwSDK.getAirbridge() == null){
            return;
        }

        HbrwSDK.getAirbridge().trackEventViewProduct();
    }

    /* Billing */

    public static void billingGetIncompletePurchaseList(final int callbackId) {
        // A missing billing service reports status "fail" with code -1500. Otherwise the anonymous
        // callback maps onFail to "fail" and onSuccess to "success" and passes the message
        // unchanged.
        final int processId = HbrwSDK.ProcessId;

        if(HbrwSDK.getBilling() == null){
            HbrwSDK.callSDKResult(processId, callbackId, "fail", HbrwSDK.getErrorInfo("-1500", "Billing is not initialized."));
            return;
        }

        // The callback holds the processId captured above, so a slow store reply is tagged with
        // the id from when the request began, even if resetLuaBinding runs in the meantime.
        HbrwSDK.getBilling().getIncompletePurchaseList(new PerpleSDKCallback() {
            @Override
            public void onFail(String message) {
                HbrwSDK.callSDKResult(processId, callbackId, "fail", message);
            }

            @Override
            public void onSuccess(String message) {
                HbrwSDK.callSDKResult(processId, callbackId, "success", message);
            }
        });
    }

    /**
     * productItems is passed as one string, unparsed here, and its format is left to getItemList.
     * The result mapping is the same as billingGetIncompletePurchaseList.
     */
    public static void billingGetItemList(final int callbackId, final String productItems) {
        final int processId = HbrwSDK.ProcessId;

        if(HbrwSDK.getBilling() == null){
            HbrwSDK.callSDKResult(processId, callbackId, "fail", HbrwSDK.getErrorInfo("-1500", "Billing is not initialized."));
            return;
        }

        HbrwSDK.getBilling().getItemList(productItems, new PerpleSDKCallback() {
            @Override
            public void onFail(String message) {
                HbrwSDK.callSDKResult(processId, callbackId, "fail", message);
            }

            @Override
            public void onSuccess(String message) {
                HbrwSDK.callSDKResult(processId, callbackId, "success", message);
            }
        });
    }

    /**
     * Hands jsonData to consume, unchanged. No callback is sent, even when billing is missing, so
     * the caller gets no confirmation from this method.
     */
    public static void billingConfirm(final int callbackId, final String jsonData) {
        if(HbrwSDK.getBilling() == null){
            return;
        }

        HbrwSDK.getBilling().consume(jsonData);
    }

    /**
     * Starts a purchase of productId with payload. The store outcome comes back as "fail" or
     * "success" with its message unchanged.
     */
    public static void billingPurchase(final int callbackId, final String productId, final String payload) {
        final int processId = HbrwSDK.ProcessId;

        if(HbrwSDK.getBilling() == null){
            HbrwSDK.callSDKResult(processId, callbackId, "fail", HbrwSDK.getErrorInfo("-1500", "Billing is not initialized."));
            return;
        }

        HbrwSDK.getBilling().purchase(productId, payload, new PerpleSDKCallback() {
            @Override
            public void onFail(String message) {
                HbrwSDK.callSDKResult(processId, callbackId, "fail", message);
            }

            @Override
            public void onSuccess(String message) {
                HbrwSDK.callSDKResult(processId, callbackId, "success", message);
            }
        });
    }

    /**
     * The uninitialized case reports status "error" here, while a failed setup from the callback
     * reports "fail", so setup callers must handle both statuses. products and subscriptions are
     * forwarded as raw strings.
     */
    public static void billingSetup(final int callbackId, final String products, final String subscriptions) {
        final int processId = HbrwSDK.ProcessId;

        if(HbrwSDK.getBilling() == null){
            HbrwSDK.callSDKResult(processId, callbackId, "error", HbrwSDK.getErrorInfo("-1500", "Billing is not initialized."));
            return;
        }

        HbrwSDK.getBilling().startSetup(products, subscriptions, new PerpleSDKCallback() {
            @Override
            public void onFail(String message) {
                HbrwSDK.callSDKResult(processId, callbackId, "fail", message);
            }

            @Override
            public void onSuccess(String message) {
                HbrwSDK.callSDKResult(processId, callbackId, "success", message);
            }
        });
    }

    public static void billingSubscription(final int callbackId, final String productId, final String payload) {
        final int processId = HbrwSDK.ProcessId;

        if(HbrwSDK.getBilling() == null){
            HbrwSDK.callSDKResult(processId, callbackId, "fail", HbrwSDK.getErrorInfo("-1500", "Billing is not initialized."));
            return;
        }
    }

    /* Crashlytics */

    public static void crashlyticsSetKeyBool(final int callbackId, final String key, final boolean value) {
        // The Crashlytics wrappers call PerpleCrashlytics.Companion statics directly, with no null
        // check and no result callback.
        PerpleCrashlytics.Companion.setKeyBool(key, value);
    }

    public static void crashlyticsSetKeyInt(final int callbackId, final String key, final int value) {
        PerpleCrashlytics.Companion.setKeyInt(key, value);
    }

    /**
     * Records key and value as a string; separate wrappers exist for bool and int values.
     */
    public static void crashlyticsSetKeyString(final int callbackId, final String key, final String value) {
        PerpleCrashlytics.Companion.setKeyString(key, value);
    }

    public static void crashlyticsSetLog(final int callbackId, final String message) {
        PerpleCrashlytics.Companion.setLog(message);
    }

    /**
     * uid is forwarded as given. No callback confirms that it was set.
     */
    public static void crashlyticsSetUid(final int callbackId, final String uid) {
        PerpleCrashlytics.Companion.setUid(uid);
    }

    public static void crashlyticsForceCrash(final int callbackId) {
        PerpleCrashlytics.Companion.forceCrash();
    }

    /* FIR Remote Config */

    public static void firRemoteConfigInitialize(final int callbackId, final boolean isDebug) {
        // Passes the isDebug flag to the Remote Config helper. Nothing is sent back, so the caller
        // cannot tell from here when setup has finished.
        HbrwFirebaseRemoteConfig.Companion.initialize(isDebug);
    }

    /**
     * The fetch-and-activate outcome is forwarded with its status and message unchanged, tagged
     * with the process id captured at call time.
     */
    public static void firRemoteConfigFetchAndActivate(final int callbackId) {
        final int processId = HbrwSDK.ProcessId;

        HbrwFirebaseRemoteConfig.Companion.fetchAndActivate((status, message) -> {
            HbrwSDK.callSDKResult(processId, callbackId, status, message);
        });
    }

    public static boolean firRemoteConfigGetBoolean(final int callbackId, final String key) {
        return HbrwFirebaseRemoteConfig.Companion.getBoolean(key);
    }

    public static float firRemoteConfigGetFloat(final int callbackId, final String key) {
        // The stored double is narrowed to float, so precision can drop: 0.1 becomes the nearest
        // float, about 0.100000001.
        return (float)HbrwFirebaseRemoteConfig.Companion.getDouble(key);
    }

    public static int firRemoteConfigGetInt(final int callbackId, final String key) {
        // Narrowing from long to int keeps the low 32 bits: 4294967297 becomes 1, and 2147483648
        // becomes -2147483648.
        return (int)HbrwFirebaseRemoteConfig.Companion.getLong(key);
    }

    public static String firRemoteConfigGetString(final int callbackId, final String key) {
        // Returns whatever getString yields for key, with no fallback added here.
        return HbrwFirebaseRemoteConfig.Companion.getString(key);
    }

    /* Firebase */

    public static void logEvent(final int callbackId, final String eventName, final String json_params) {
        // Analytics logging is skipped when Firebase is missing, with no callback. json_params
        // goes over as a string, unparsed here.
        if(HbrwSDK.getFirebase() == null) {
            return;
        }

        HbrwSDK.getFirebase().logEvent(eventName, json_params);
    }

    /**
     * A silent no-op without Firebase; otherwise key and value are forwarded.
     */
    public static void setUserProperty(final int callbackId, final String key, final String value) {
        if(HbrwSDK.getFirebase() == null) {
            return;
        }

        HbrwSDK.getFirebase().setUserProperty(key, value);
    }

    /**
     * Topic subscription, fire and forget. The unsubscribe wrapper below follows the same pattern.
     */
    public static void subscribeToTopic(final int callbackId, final String topic) {
        if(HbrwSDK.getFirebase() == null) {
            return;
        }

        HbrwSDK.getFirebase().subscribeToTopic(topic);
    }

    public static void unsubscribeFromTopic(final int callbackId, final String topic) {
        if(HbrwSDK.getFirebase() == null) {
            return;
        }

        HbrwSDK.getFirebase().unsubscribeFromTopic(topic);
    }

    /**
     * Reads the push token synchronously but answers through the callback. A missing Firebase
     * gives "fail" with -1000, an empty token gives "fail" with -1003, and any other token is sent
     * as the message of "success". getPushToken must not return null, because isEmpty is called on
     * it.
     */
    public static void getFCMToken(final int callbackId) {
        final int processId = HbrwSDK.ProcessId;

        if(HbrwSDK.getFirebase() == null) {
            HbrwSDK.callSDKResult(processId, callbackId, "fail", HbrwSDK.getErrorInfo("-1000", "Firebase is not initialized."));
            return;
        }

        String token = HbrwSDK.getFirebase().getPushToken();
        if (token.isEmpty()) {
            HbrwSDK.callSDKResult(processId, callbackId, "fail", HbrwSDK.getErrorInfo("-1003", "FCM token is not ready."));
        } else {
            HbrwSDK.callSDKResult(processId, callbackId, "success", token);
        }
    }

    /**
     * Sets a shared flag in HbrwSDK: 0 gives false and any other int gives true, so 1, 2 and -1
     * all enable it.
     */
    public static void setFCMPushOnForeground(final int callbackId, final int flag) {
        HbrwSDK.IsReceivePushOnForeground = (flag != 0);
    }

    /**
     * Registers a callback with HbrwSDK. Its success is reported with status "refresh", not
     * "success", and its failure with "error", so callers must match those strings. There is no
     * Firebase null check here.
     */
    public static void setFCMTokenRefresh(final int callbackId) {
        final int processId = HbrwSDK.ProcessId;

        HbrwSDK.setFCMTokenRefreshCallback(new PerpleSDKCallback() {
            @Override
            public void onFail(String message) {
                HbrwSDK.callSDKResult(processId, callbackId, "error", message);
            }

            @Override
            public void onSuccess(String message) {
                HbrwSDK.callSDKResult(processId, callbackId, "refresh", message);
            }
        });
    }

    /* Apple Login */

    public static void loginWithApple(final int callbackId){
        // Runs the Apple sign-in through Firebase and sorts its failures: a cancelled web flow
        // becomes "cancel", every other failure becomes "fail", and success is passed through.
        final int processId = HbrwSDK.ProcessId;

        if(HbrwSDK.getFirebase() == null) {
            HbrwSDK.callSDKResult(processId, callbackId, "fail", HbrwSDK.getErrorInfo("-1000", "Firebase is not initialized."));
            return;
        }

        HbrwSDK.getFirebase().signInWithApple(new PerpleSDKCallback() {
            @Override
            public void onFail(String message) {
                // getItemFromInfo pulls single fields out of the failure message. equals is then
                // called on the results, so both lookups must return non-null strings.
                String code = HbrwSDK.getItemFromInfo(message, "code");
                String subcode = HbrwSDK.getItemFromInfo(message, "subcode");

                // Both conditions must hold: code "-1002" with subcode
                // "ERROR_WEB_CONTEXT_CANCELED" gives "cancel", while code "-1002" with any other
                // subcode, or any other code, gives "fail".
                if(code.equals("-1002") && subcode.equals("ERROR_WEB_CONTEXT_CANCELED")) {
                    HbrwSDK.callSDKResult(processId, callbackId, "cancel", message);
                } else {
                    HbrwSDK.callSDKResult(processId, callbackId, "fail", message);
                }
            }

            @Override
            public void onSuccess(String message) {
                HbrwSDK.callSDKResult(processId, callbackId, "success", message);
            }
        });
    }

    public static void appleLogin(final int callbackId) {
        // No-op on this platform.
    }

    public static void appleLogout(final int callbackId) {
        // No-op on this platform.
    }

    /* Apple - Link */

    public static void linkWithApple(final int callbackId){
        // Links an Apple credential to the current user. Failures map to "already_in_use",
        // "cancel" or "fail" according to code and subcode.
        final int processId = HbrwSDK.ProcessId;

        if(HbrwSDK.getFirebase() == null) {
            HbrwSDK.callSDKResult(processId, callbackId, "fail", HbrwSDK.getErrorInfo("-1000", "Firebase is not initialized."));
            return;
        }

        HbrwSDK.getFirebase().linkWithApple(new PerpleSDKCallback() {
            @Override
            public void onFail(String message) {
                String code = HbrwSDK.getItemFromInfo(message, "code");
                String subcode = HbrwSDK.getItemFromInfo(message, "subcode");

                // Two different subcodes map to the same "already_in_use" status, so the caller
                // cannot tell a credential conflict from an email conflict without reading the
                // message. For example, code "-1002" with "ERROR_EMAIL_ALREADY_IN_USE" gives
                // "already_in_use".
                if(code.equals("-1002") && subcode.equals("ERROR_CREDENTIAL_ALREADY_IN_USE")){
                    HbrwSDK.callSDKResult(processId, callbackId, "already_in_use", message);
                }else if(code.equals("-1002") && subcode.equals("ERROR_EMAIL_ALREADY_IN_USE")) {
                    HbrwSDK.callSDKResult(processId, callbackId, "already_in_use", message);
                }else if(code.equals("-1002") && subcode.equals("ERROR_WEB_CONTEXT_CANCELED")) {
                    HbrwSDK.callSDKResult(processId, callbackId, "cancel", message);
                } else {
                    HbrwSDK.callSDKResult(processId, callbackId, "fail", message);
                }
            }

            @Override
            public void onSuccess(String message) {
                HbrwSDK.callSDKResult(processId, callbackId, "success", message);
            }
        });
    }

    /**
     * Unlinks the provider id "apple.com". The unlink wrappers for other providers differ only in
     * this id string.
     */
    public static void unlinkWithApple(final int callbackId) {
        final int processId = HbrwSDK.ProcessId;

        if(HbrwSDK.getFirebase() == null) {
            HbrwSDK.callSDKResult(processId, callbackId, "fail", HbrwSDK.getErrorInfo("-1000", "Firebase is not initialized."));
            return;
        }

        HbrwSDK.getFirebase().unlink("apple.com", new PerpleSDKCallback() {
            @Override
            public void onFail(String message) {
                HbrwSDK.callSDKResult(processId, callbackId, "fail", message);
            }

            @Override
            public void onSuccess(String message) {
                HbrwSDK.callSDKResult(processId, callbackId, "success", message);
            }
        });
    }

    /* Email */

    public static void loginAnonymously(final int callbackId) {
        // Anonymous sign-in, with the usual mapping: -1000 "fail" without Firebase, otherwise
        // "fail" or "success" with the message passed through.
        final int processId = HbrwSDK.ProcessId;

        if(HbrwSDK.getFirebase() == null) {
            HbrwSDK.callSDKResult(processId, callbackId, "fail", HbrwSDK.getErrorInfo("-1000", "Firebase is not initialized."));
            return;
        }

        HbrwSDK.getFirebase().loginAnonymously(new PerpleSDKCallback() {
            @Override
            public void onFail(String message) {
                HbrwSDK.callSDKResult(processId, callbackId, "fail", message);
            }

            @Override
            public void onSuccess(String message) {
                HbrwSDK.callSDKResult(processId, callbackId, "success", message);
            }
        });
    }

    /**
     * jwtToken is passed to signInWithCustomToken unchanged; whether it is accepted is decided
     * there.
     */
    public static void loginWithCustomToken(final int callbackId, final String jwtToken) {
        final int processId = HbrwSDK.ProcessId;

        if(HbrwSDK.getFirebase() == null) {
            HbrwSDK.callSDKResult(processId, callbackId, "fail", HbrwSDK.getErrorInfo("-1000", "Firebase is not initialized."));
            return;
        }

        HbrwSDK.getFirebase().signInWithCustomToken(jwtToken, new PerpleSDKCallback() {
            @Override
            public void onFail(String message) {
                HbrwSDK.callSDKResult(processId, callbackId, "fail", message);
            }

            @Override
            public void onSuccess(String message) {
                HbrwSDK.callSDKResult(processId, callbackId, "success", message);
            }
        });
    }

    /**
     * Email and password sign-in with the same fail and success mapping as the other Firebase
     * logins.
     */
    public static void loginWithEmail(final int callbackId, final String email, final String password) {
        final int processId = HbrwSDK.ProcessId;

        if(HbrwSDK.getFirebase() == null) {
            HbrwSDK.callSDKResult(processId, callbackId, "fail", HbrwSDK.getErrorInfo("-1000", "Firebase is not initialized."));
            return;
        }

        HbrwSDK.getFirebase().loginEmail(email, password, new PerpleSDKCallback() {
            @Override
            public void onFail(String message) {
                HbrwSDK.callSDKResult(processId, callbackId, "fail", message);
            }

            @Override
            public void onSuccess(String message) {
                HbrwSDK.callSDKResult(processId, callbackId, "success", message);
            }
        });
    }

    /**
     * Creates an account with email and password; the outcome arrives through the same two-way
     * callback.
     */
    public static void createUserWithEmail(final int callbackId, final String email, final String password) {
        final int processId = HbrwSDK.ProcessId;

        if(HbrwSDK.getFirebase() == null) {
            HbrwSDK.callSDKResult(processId, callbackId, "fail", HbrwSDK.getErrorInfo("-1000", "Firebase is not initialized."));
            return;
        }

        HbrwSDK.getFirebase().createUserWithEmail(email, password, new PerpleSDKCallback() {
            @Override
            public void onFail(String message) {
                HbrwSDK.callSDKResult(processId, callbackId, "fail", message);
            }

            @Override
            public void onSuccess(String message) {
                HbrwSDK.callSDKResult(processId, callbackId, "success", message);
            }
        });
    }

    /**
     * The credential is built by PerpleFirebase.getEmailCredential only after the Firebase null
     * check, so nothing is built when Firebase is missing. It is then linked under the label
     * "email".
     */
    public static void linkWithEmail(final int callbackId, final String email, final String password) {
        final int processId = HbrwSDK.ProcessId;

        if(HbrwSDK.getFirebase() == null) {
            HbrwSDK.callSDKResult(processId, callbackId, "fail", HbrwSDK.getErrorInfo("-1000", "Firebase is not initialized."));
            return;
        }

        HbrwSDK.getFirebase().linkWithCredential("email", PerpleFirebase.getEmailCredential(email, password), new PerpleSDKCallback() {
            @Override
            public void onFail(String message) {
                HbrwSDK.callSDKResult(processId, callbackId, "fail", message);
            }

            @Override
            public void onSuccess(String message) {
                HbrwSDK.callSDKResult(processId, callbackId, "success", message);
            }
        });
    }

    /**
     * Re-authenticates the current user through Google. This is a real Firebase call, unlike
     * loginWithGoogle below, which only reports "fail".
     */
    public static void reauthenticateWithGoogle(final int callbackId) {
        final int processId = HbrwSDK.ProcessId;

        if(HbrwSDK.getFirebase() == null) {
            HbrwSDK.callSDKResult(processId, callbackId, "fail", HbrwSDK.getErrorInfo("-1000", "Firebase is not initialized."));
            return;
        }

        HbrwSDK.getFirebase().reauthenticateWithGoogle(new PerpleSDKCallback() {
            @Override
            public void onFail(String message) {
                HbrwSDK.callSDKResult(processId, callbackId, "fail", message);
            }

            @Override
            public void onSuccess(String message) {
                HbrwSDK.callSDKResult(processId, callbackId, "success", message);
            }
        });
    }

    /**
     * Apple re-authentication. Unlike loginWithApple, its failures are not split by code, so a
     * cancelled flow arrives as "fail".
     */
    public static void reauthenticateWithApple(final int callbackId) {
        final int processId = HbrwSDK.ProcessId;

        if(HbrwSDK.getFirebase() == null) {
            HbrwSDK.callSDKResult(processId, callbackId, "fail", HbrwSDK.getErrorInfo("-1000", "Firebase is not initialized."));
            return;
        }

        HbrwSDK.getFirebase().reauthenticateWithApple(new PerpleSDKCallback() {
            @Override
            public void onFail(String message) {
                HbrwSDK.callSDKResult(processId, callbackId, "fail", message);
            }

            @Override
            public void onSuccess(String message) {
                HbrwSDK.callSDKResult(processId, callbackId, "success", message);
            }
        });
    }

    /**
     * Sends a reset mail to email. Only "fail" or "success" comes back, with the message passed
     * through.
     */
    public static void sendPasswordResetEmail(final int callbackId, final String email) {
        final int processId = HbrwSDK.ProcessId;

        if(HbrwSDK.getFirebase() == null) {
            HbrwSDK.callSDKResult(processId, callbackId, "fail", HbrwSDK.getErrorInfo("-1000", "Firebase is not initialized."));
            return;
        }

        HbrwSDK.getFirebase().sendPasswordResetEmail(email, new PerpleSDKCallback() {
            @Override
            public void onFail(String message) {
                HbrwSDK.callSDKResult(processId, callbackId, "fail", message);
            }

            @Override
            public void onSuccess(String message) {
                HbrwSDK.callSDKResult(processId, callbackId, "success", message);
            }
        });
    }

    /**
     * Unlinks the provider id "email", the same label that linkWithEmail passes to
     * linkWithCredential.
     */
    public static void unlinkWithEmail(final int callbackId) {
        final int processId = HbrwSDK.ProcessId;

        if(HbrwSDK.getFirebase() == null) {
            HbrwSDK.callSDKResult(processId, callbackId, "fail", HbrwSDK.getErrorInfo("-1000", "Firebase is not initialized."));
            return;
        }

        HbrwSDK.getFirebase().unlink("email", new PerpleSDKCallback() {
            @Override
            public void onFail(String message) {
                HbrwSDK.callSDKResult(processId, callbackId, "fail", message);
            }

            @Override
            public void onSuccess(String message) {
                HbrwSDK.callSDKResult(processId, callbackId, "success", message);
            }
        });
    }

    /**
     * Deletes the current Firebase user; the outcome is forwarded as "fail" or "success".
     */
    public static void deleteUser(final int callbackId) {
        final int processId = HbrwSDK.ProcessId;

        if(HbrwSDK.getFirebase() == null) {
            HbrwSDK.callSDKResult(processId, callbackId, "fail", HbrwSDK.getErrorInfo("-1000", "Firebase is not initialized."));
            return;
        }

        HbrwSDK.getFirebase().deleteUser(new PerpleSDKCallback() {
            @Override
            public void onFail(String message) {
                HbrwSDK.callSDKResult(processId, callbackId, "fail", message);
            }

            @Override
            public void onSuccess(String message) {
                HbrwSDK.callSDKResult(processId, callbackId, "success", message);
            }
        });
    }

    /* Facebook */

    public static void loginWithFacebook(final int callbackId) {
        // After the Firebase null check this makes no Firebase call and reports "fail" with a
        // fixed plain-text message that is not built by getErrorInfo. Callers therefore get a
        // failure whether or not Firebase is present.
        final int processId = HbrwSDK.ProcessId;

        if (HbrwSDK.getFirebase() == null) {
            HbrwSDK.callSDKResult(processId, callbackId, "fail", HbrwSDK.getErrorInfo("-1000", "Firebase is not initialized."));
            return;
        }

        HbrwSDK.callSDKResult(processId, callbackId, "fail", "페이스북 자체 로그인 서비스는 중단. 추후 필요한 추가 예정");
    }

    /* Facebook - Link */

    public static void linkWithFacebook(final int callbackId) {
        // Same as loginWithFacebook: the null check runs, then a fixed "fail" result is sent and
        // no link is attempted.
        final int processId = HbrwSDK.ProcessId;

        if (HbrwSDK.getFirebase() == null) {
            HbrwSDK.callSDKResult(processId, callbackId, "fail", HbrwSDK.getErrorInfo("-1000", "Firebase is not initialized."));
            return;
        }

        HbrwSDK.callSDKResult(processId, callbackId, "fail", "페북 자체 로그인 서비스는 중단. 추후 필요한 추가 예정");
    }

    /**
     * Unlike the Facebook login and link wrappers, unlinking is a real call, for the provider id
     * "facebook.com".
     */
    public static void unlinkWithFacebook(final int callbackId) {
        final int processId = HbrwSDK.ProcessId;

        if(HbrwSDK.getFirebase() == null) {
            HbrwSDK.callSDKResult(processId, callbackId, "fail", HbrwSDK.getErrorInfo("-1000", "Firebase is not initialized."));
            return;
        }

        HbrwSDK.getFirebase().unlink("facebook.com", new PerpleSDKCallback() {
            @Override
            public void onFail(String message) {
                HbrwSDK.callSDKResult(processId, callbackId, "fail", message);
            }

            @Override
            public void onSuccess(String message) {
                HbrwSDK.callSDKResult(processId, callbackId, "success", message);
            }
        });
    }

    /* Google Login */

    public static void loginWithGoogle(final int callbackId) {
        // Reports "fail" with a fixed plain-text message once Firebase is present; no Google
        // sign-in is attempted.
        final int processId = HbrwSDK.ProcessId;

        if (HbrwSDK.getFirebase() == null) {
            HbrwSDK.callSDKResult(processId, callbackId,"fail", HbrwSDK.getErrorInfo("-1000", "Firebase is not initialized."));
            return;
        }

        HbrwSDK.callSDKResult(processId, callbackId, "fail", "구글 자체 로그인 서비스는 중단. 추후 필요한 추가 예정");
    }

    /* Google - Link */

    public static void linkWithGoogle(final int callbackId) {
        // Fixed "fail" result like loginWithGoogle; no credential is linked.
        final int processId = HbrwSDK.ProcessId;

        if (HbrwSDK.getFirebase() == null) {
            HbrwSDK.callSDKResult(processId, callbackId, "fail", HbrwSDK.getErrorInfo("-1000", "Firebase is not initialized."));
            return;
        }

        HbrwSDK.callSDKResult(processId, callbackId, "fail", "구글 자체 로그인 서비스는 중단. 추후 필요한 추가 예정");
    }

    /**
     * A real unlink for "google.com", so an existing Google link can still be removed.
     */
    public static void unlinkWithGoogle(final int callbackId) {
        final int processId = HbrwSDK.ProcessId;

        if(HbrwSDK.getFirebase() == null) {
            HbrwSDK.callSDKResult(processId, callbackId, "fail", HbrwSDK.getErrorInfo("-1000", "Firebase is not initialized."));
            return;
        }

        HbrwSDK.getFirebase().unlink("google.com", new PerpleSDKCallback() {
            @Override
            public void onFail(String message) {
                HbrwSDK.callSDKResult(processId, callbackId, "fail", message);
            }

            @Override
            public void onSuccess(String message) {
                HbrwSDK.callSDKResult(processId, callbackId, "success", message);
            }
        });
    }

    /* GameCenter Login */
    public static void gameCenterLogin(final int callbackId) {
        // No-op on this platform.
    }

    /**
     * Does nothing and sends no callback, so a caller waiting on this callback id gets no result.
     */
    public static void loginWithGameCenter(final int callbackId, final String playerIdSignature) {
        // No-op on this platform.
    }

    /* Login */

    public static void autoLogin(final int callbackId) {
        // Restores a signed-in session through Firebase. The outcome is forwarded as "fail" or
        // "success", and a missing Firebase gives -1000.
        final int processId = HbrwSDK.ProcessId;

        if(HbrwSDK.getFirebase() == null) {
            HbrwSDK.callSDKResult(processId, callbackId, "fail", HbrwSDK.getErrorInfo("-1000", "Firebase is not initialized."));
            return;
        }

        HbrwSDK.getFirebase().autoLogin(new PerpleSDKCallback() {
            @Override
            public void onFail(String message) {
                HbrwSDK.callSDKResult(processId, callbackId, "fail", message);
            }

            @Override
            public void onSuccess(String message) {
                HbrwSDK.callSDKResult(processId, callbackId, "success", message);
            }
        });
    }

    /**
     * Logs out without a callback, and silently does nothing when Firebase is missing.
     */
    public static void logout(final int callbackId) {
        if(HbrwSDK.getFirebase() == null) {
            return;
        }

        HbrwSDK.getFirebase().logout();
    }

    /* Twitter Login */

    public static void loginWithTwitter(final int callbackId) {
        // Fixed "fail" result after the null check; no Twitter sign-in is attempted.
        final int processId = HbrwSDK.ProcessId;

        if (HbrwSDK.getFirebase() == null) {
            HbrwSDK.callSDKResult(processId, callbackId, "fail", HbrwSDK.getErrorInfo("-1000", "Firebase is not initialized."));
            return;
        }

        HbrwSDK.callSDKResult(processId, callbackId, "fail", "트위터 자체 로그인 서비스는 중단. 추후 필요한 추가 예정");
    }

    /**
     * Fixed "fail" result like loginWithTwitter.
     */
    public static void linkWithTwitter(final int callbackId) {
        final int processId = HbrwSDK.ProcessId;

        if (HbrwSDK.getFirebase() == null) {
            HbrwSDK.callSDKResult(processId, callbackId, "fail", HbrwSDK.getErrorInfo("-1000", "Firebase is not initialized."));
            return;
        }

        HbrwSDK.callSDKResult(processId, callbackId, "fail", "트위터 자체 로그인 서비스는 중단. 추후 필요한 추가 예정");
    }

    /**
     * A real unlink for the provider id "twitter.com".
     */
    public static void unlinkWithTwitter(final int callbackId) {
        final int processId = HbrwSDK.ProcessId;

        if(HbrwSDK.getFirebase() == null) {
            HbrwSDK.callSDKResult(processId, callbackId, "fail", HbrwSDK.getErrorInfo("-1000", "Firebase is not initialized."));
            return;
        }

        HbrwSDK.getFirebase().unlink("twitter.com", new PerpleSDKCallback() {
            @Override
            public void onFail(String message) {
                HbrwSDK.callSDKResult(processId, callbackId, "fail", message);
            }

            @Override
            public void onSuccess(String message) {
                HbrwSDK.callSDKResult(processId, callbackId, "success", message);
            }
        });
    }

    /* Hive Auth */

    public static String hiveGetSupportedProviders(final int callbackId) {
        // When Hive is missing, the caller gets both a returned "" and an "error" result with code
        // -2500 on this callback id. -2500 is the Hive error code used across this section.
        final int processId = HbrwSDK.ProcessId;

        if (HbrwSDK.getHive() == null) {
            HbrwSDK.callSDKResult(processId, callbackId, "error", HbrwSDK.getErrorInfo("-2500", "HiveSDK is not initialized."));
            return "";
        }

        return HbrwSDK.getHive().HiveAuth.getSupportedProviders();
    }

    /**
     * Returns the provider list string from HiveAuth synchronously. The "" plus error-callback
     * fallback is the same as hiveGetSupportedProviders.
     */
    public static String hiveGetConnectedProviderList(final int callbackId) {
        final int processId = HbrwSDK.ProcessId;

        if (HbrwSDK.getHive() == null) {
            HbrwSDK.callSDKResult(processId, callbackId, "error", HbrwSDK.getErrorInfo("-2500", "HiveSDK is not initialized."));
            return "";
        }

        return HbrwSDK.getHive().HiveAuth.getConnectedProviderList();
    }

    /**
     * Returns false and sends an "error" result when Hive is missing, so false can mean either
     * "not connected" or "not initialized".
     */
    public static boolean hiveCheckProviderConnected(final int callbackId, final String provider) {
        final int processId = HbrwSDK.ProcessId;

        if (HbrwSDK.getHive() == null) {
            HbrwSDK.callSDKResult(processId, callbackId, "error", HbrwSDK.getErrorInfo("-2500", "HiveSDK is not initialized."));
            return false;
        }

        return HbrwSDK.getHive().HiveAuth.checkProviderConnected(provider);
    }

    /**
     * Connects provider to the current account. The lambda forwards HiveAuth's status and
     * resultData unchanged.
     */
    public static void hiveConnectAccount(final int callbackId, final String provider) {
        final int processId = HbrwSDK.ProcessId;

        if (HbrwSDK.getHive() == null) {
            HbrwSDK.callSDKResult(processId, callbackId, "error", HbrwSDK.getErrorInfo("-2500", "HiveSDK is not initialized."));
            return;
        }

        HbrwSDK.getHive().HiveAuth.connect(provider, (status, resultData) -> HbrwSDK.callSDKResult(processId, callbackId, status, resultData));
    }

    /**
     * Requests sign-out through HiveAuth, with its result forwarded under the captured process id.
     */
    public static void hiveSignOut(final int callbackId) {
        final int processId = HbrwSDK.ProcessId;

        if (HbrwSDK.getHive() == null) {
            HbrwSDK.callSDKResult(processId, callbackId, "error", HbrwSDK.getErrorInfo("-2500", "HiveSDK is not initialized."));
            return;
        }

        HbrwSDK.getHive().HiveAuth.requestSignOut((status, resultData) -> HbrwSDK.callSDKResult(processId, callbackId, status, resultData));
    }

    /**
     * Calls the Hive object's setup, not a HiveAuth method, and forwards setup's status and
     * resultData as the sign-in result.
     */
    public static void hiveSignIn(final int callbackId) {
        final int processId = HbrwSDK.ProcessId;

        if (HbrwSDK.getHive() == null) {
            HbrwSDK.callSDKResult(processId, callbackId,"error", HbrwSDK.getErrorInfo("-2500", "HiveSDK is not initialized."));
            return;
        }

        HbrwSDK.getHive().setup((status, resultData) -> HbrwSDK.callSDKResult(processId, callbackId, status, resultData));
    }

    /**
     * Disconnects provider; the result mapping is the same as hiveConnectAccount.
     */
    public static void hiveDisconnectAccount(final int callbackId, final String provider) {
        final int processId = HbrwSDK.ProcessId;

        if (HbrwSDK.getHive() == null) {
            HbrwSDK.callSDKResult(processId, callbackId, "error", HbrwSDK.getErrorInfo("-2500", "HiveSDK is not initialized."));
            return;
        }

        HbrwSDK.getHive().HiveAuth.disconnect(provider, (status, resultData) -> HbrwSDK.callSDKResult(processId, callbackId, status, resultData));
    }

    /**
     * The terms, chatbot, inquiry and my-inquiry screens below each open through HiveAuth and pass
     * their callback's status and data straight through.
     */
    public static void hiveShowTerm(final int callbackId) {
        final int processId = HbrwSDK.ProcessId;

        if (HbrwSDK.getHive() == null) {
            HbrwSDK.callSDKResult(processId, callbackId, "error", HbrwSDK.getErrorInfo("-2500", "HiveSDK is not initialized."));
            return;
        }

        HbrwSDK.getHive().HiveAuth.showTerms((status, resultData) -> HbrwSDK.callSDKResult(processId, callbackId, status, resultData));
    }

    public static void hiveShowChatbotInquiry(final int callbackId) {
        final int processId = HbrwSDK.ProcessId;

        if (HbrwSDK.getHive() == null) {
            HbrwSDK.callSDKResult(processId, callbackId, "error", HbrwSDK.getErrorInfo("-2500", "HiveSDK is not initialized."));
            return;
        }

        HbrwSDK.getHive().HiveAuth.showChatbotInquiry((status, resultData) -> HbrwSDK.callSDKResult(processId, callbackId, status, resultData));
    }

    public static void hiveShowInquiry(final int callbackId) {
        final int processId = HbrwSDK.ProcessId;

        if (HbrwSDK.getHive() == null) {
            HbrwSDK.callSDKResult(processId, callbackId, "error", HbrwSDK.getErrorInfo("-2500", "HiveSDK is not initialized."));
            return;
        }

        HbrwSDK.getHive().HiveAuth.showInquiry((status, resultData) -> HbrwSDK.callSDKResult(processId, callbackId, status, resultData));
    }

    public static void hiveShowMyInquiry(final int callbackId) {
        final int processId = HbrwSDK.ProcessId;

        if (HbrwSDK.getHive() == null) {
            HbrwSDK.callSDKResult(processId, callbackId, "error", HbrwSDK.getErrorInfo("-2500", "HiveSDK is not initialized."));
            return;
        }

        HbrwSDK.getHive().HiveAuth.showMyInquiry((status, resultData) -> HbrwSDK.callSDKResult(processId, callbackId, status, resultData));
    }

    /* Hive Social */

    public static void hiveShowCommunity(final int callbackId, final boolean isShowKeyword) {
        final int processId = HbrwSDK.ProcessId;

        if (HbrwSDK.getHive() == null) {
            HbrwSDK.callSDKResult(processId, callbackId, "error", HbrwSDK.getErrorInfo("-2500", "HiveSDK is not initialized."));
            return;
        }

        HbrwSDK.getHive().HiveSocial.showCommunity(isShowKeyword, (status, resultData) -> HbrwSDK.callSDKResult(processId, callbackId, status, resultData));
    }

    /* Hive Config */

    public static void hiveRequestPermissions(final int callbackId, final String permissionList) {
        // Unlike the other Hive wrappers, a missing Hive returns with no error callback, and
        // processId is read only after that check. The list is split on "," with no trimming, so
        // "A, B" becomes "A" and " B" with a leading space, and "" becomes one empty entry.
        if (HbrwSDK.getHive() == null) {
            return;
        }

        final int processId = HbrwSDK.ProcessId;

        String[] permissions = permissionList.split(",");

        HbrwSDK.getHive().HiveConfiguration.requestPermissions(Arrays.asList(permissions), new SdkBinderCallback() {
            @Override
            public void onFinish(String status, String resultData) {
                HbrwSDK.callSDKResult(processId, callbackId, status, resultData);
            }
        });
    }

    /**
     * The JSON text is parsed into a JSONObject before it is handed to registerLocalPush. The
     * status and resultData from that call go back unchanged.
     */
    public static void hiveRegisterLocalPush(final int callbackId, final String json) {
        final int processId = HbrwSDK.ProcessId;

        if (HbrwSDK.getHive() == null) {
            HbrwSDK.callSDKResult(processId, callbackId, "error", HbrwSDK.getErrorInfo("-2500", "HiveSDK is not initialized."));
            return;
        }

        JSONObject notification = null;

        try {
            notification = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HbrwSDK.getHive().registerLocalPush(notification, new SdkBinderCallback() {
            @Override
            public void onFinish(String status, String resultData) {
                HbrwSDK.callSDKResult(processId, callbackId, status, resultData);
            }
        });
    }

    /**
     * isAutoLogin is passed to checkBlacklist, and its outcome is forwarded.
     */
    public static void hiveCheckBlacklist(final int callbackId, final boolean isAutoLogin) {
        final int processId = HbrwSDK.ProcessId;

        if (HbrwSDK.getHive() == null) {
            HbrwSDK.callSDKResult(processId, callbackId, "error", HbrwSDK.getErrorInfo("-2500", "HiveSDK is not initialized."));
            return;
        }

        HbrwSDK.getHive().HiveAuth.checkBlacklist(isAutoLogin, (status, resultData) -> HbrwSDK.callSDKResult(processId, callbackId, status, resultData));
    }

    /**
     * Returns true, along with an "error" callback, when Hive is missing. Callers therefore treat
     * an uninitialized Hive as a guest account.
     */
    public static boolean hiveCheckGuestAccount(final int callbackId) {
        final int processId = HbrwSDK.ProcessId;

        if (HbrwSDK.getHive() == null) {
            HbrwSDK.callSDKResult(processId, callbackId, "error", HbrwSDK.getErrorInfo("-2500", "HiveSDK is not initialized."));
            return true;
        }

        return HbrwSDK.getHive().HiveAuth.checkGuestAccount();
    }

    /**
     * Maintenance check with the same isAutoLogin pass-through and forwarding as
     * hiveCheckBlacklist.
     */
    public static void hiveCheckMaintenance(final int callbackId, final boolean isAutoLogin) {
        final int processId = HbrwSDK.ProcessId;

        if (HbrwSDK.getHive() == null) {
            HbrwSDK.callSDKResult(processId, callbackId, "error", HbrwSDK.getErrorInfo("-2500", "HiveSDK is not initialized."));
            return;
        }

        HbrwSDK.getHive().HiveAuth.checkMaintenance(isAutoLogin, (status, resultData) -> HbrwSDK.callSDKResult(processId, callbackId, status, resultData));
    }

    /* Hive Engagement */

    public static void hiveRegisterEngagementCallback(final int callbackId) {
        // Registers the engagement handler. Any result it later delivers is tagged with the
        // process id captured here, even after resetLuaBinding.
        final int processId = HbrwSDK.ProcessId;

        if (HbrwSDK.getHive() == null) {
            HbrwSDK.callSDKResult(processId, callbackId, "error", HbrwSDK.getErrorInfo("-2500", "HiveSDK is not initialized."));
            return;
        }

        HbrwSDK.getHive().HivePromotion.registerEngagementCallback((status, resultData) -> HbrwSDK.callSDKResult(processId, callbackId, status, resultData));
    }

    /**
     * The isShow flag goes to showPromotionNews unchanged; the notice and full-banner wrappers
     * below follow the same shape.
     */
    public static void hiveShowPromotionNews(final int callbackId, final boolean isShow) {
        final int processId = HbrwSDK.ProcessId;

        if (HbrwSDK.getHive() == null) {
            HbrwSDK.callSDKResult(processId, callbackId, "error", HbrwSDK.getErrorInfo("-2500", "HiveSDK is not initialized."));
            return;
        }

        HbrwSDK.getHive().HivePromotion.showPromotionNews(isShow, (status, resultData) -> HbrwSDK.callSDKResult(processId, callbackId, status, resultData));
    }

    public static void hiveShowPromotionNotice(final int callbackId, final boolean isShow) {
        final int processId = HbrwSDK.ProcessId;

        if (HbrwSDK.getHive() == null) {
            HbrwSDK.callSDKResult(processId, callbackId, "error", HbrwSDK.getErrorInfo("-2500", "HiveSDK is not initialized."));
            return;
        }

        HbrwSDK.getHive().HivePromotion.showPromotionNotice(isShow, (status, resultData) -> HbrwSDK.callSDKResult(processId, callbackId, status, resultData));
    }

    public static void hiveShowPromotionFullBanner(final int callbackId, final boolean isShow) {
        final int processId = HbrwSDK.ProcessId;

        if (HbrwSDK.getHive() == null) {
            HbrwSDK.callSDKResult(processId, callbackId, "error", HbrwSDK.getErrorInfo("-2500", "HiveSDK is not initialized."));
            return;
        }

        HbrwSDK.getHive().HivePromotion.showPromotionFullBanner(isShow, (status, resultData) -> HbrwSDK.callSDKResult(processId, callbackId, status, resultData));
    }

    /**
     * targetMenu is forwarded as a string, and its meaning is left to showPromotionTargetMenu.
     */
    public static void hiveShowPromotionTargetMenu(final int callbackId, final String targetMenu) {
        final int processId = HbrwSDK.ProcessId;

        if (HbrwSDK.getHive() == null) {
            HbrwSDK.callSDKResult(processId, callbackId, "error", HbrwSDK.getErrorInfo("-2500", "HiveSDK is not initialized."));
            return;
        }

        HbrwSDK.getHive().HivePromotion.showPromotionTargetMenu(targetMenu, (status, resultData) -> HbrwSDK.callSDKResult(processId, callbackId, status, resultData));
    }

    /**
     * Reads the remote push state; the status and data come back through the SdkBinderCallback.
     */
    public static void hiveGetRemotePushStatus(final int callbackId) {
        final int processId = HbrwSDK.ProcessId;

        if (HbrwSDK.getHive() == null) {
            HbrwSDK.callSDKResult(processId, callbackId, "error", HbrwSDK.getErrorInfo("-2500", "HiveSDK is not initialized."));
            return;
        }

        HbrwSDK.getHive().getRemotePush(new SdkBinderCallback() {
            @Override
            public void onFinish(String status, String resultData) {
                HbrwSDK.callSDKResult(processId, callbackId, status, resultData);
            }
        });
    }

    /**
     * Both flags start as false and stay false if the JSON cannot be read, and a RemotePush built
     * from them is still sent.
     */
    public static void hiveSetRemotePushStatus(final int callbackId, final String json) {
        final int processId = HbrwSDK.ProcessId;

        if (HbrwSDK.getHive() == null) {
            HbrwSDK.callSDKResult(processId, callbackId, "error", HbrwSDK.getErrorInfo("-2500", "HiveSDK is not initialized."));
            return;
        }

        boolean isReceivePush = false;
        boolean isReceiveAdPush = false;

        try {
            JSONObject jsonPush = new JSONObject(json);

            // Each value goes through toString and then parseBoolean, so true or "TRUE" gives true
            // and "yes" or 1 gives false. If "isAgreeNotice" is missing, get throws first and both
            // flags stay false. If only "isAgreeNight" is missing, the notice flag keeps its
            // parsed value.
            isReceivePush = Boolean.parseBoolean(jsonPush.get("isAgreeNotice").toString());
            isReceiveAdPush = Boolean.parseBoolean(jsonPush.get("isAgreeNight").toString());
        } catch (JSONException je) {
            je.printStackTrace();
        }

        HbrwSDK.getHive().setRemotePush(new Push.RemotePush(isReceivePush, isReceiveAdPush), new SdkBinderCallback() {
            @Override
            public void onFinish(String status, String resultData) {
                HbrwSDK.callSDKResult(processId, callbackId, status, resultData);
            }
        });
    }

    /**
     * Badge info is fetched from HivePromotion and forwarded through the callback.
     */
    public static void hiveGetBadgeInfo(final int callbackId) {
        final int processId = HbrwSDK.ProcessId;

        if (HbrwSDK.getHive() == null) {
            HbrwSDK.callSDKResult(processId, callbackId, "error", HbrwSDK.getErrorInfo("-2500", "HiveSDK is not initialized."));
            return;
        }

        HbrwSDK.getHive().HivePromotion.getBadgeInfo(new SdkBinderCallback() {
            @Override
            public void onFinish(String status, String resultData) {
                HbrwSDK.callSDKResult(processId, callbackId, status, resultData);
            }
        });
    }

    /**
     * Shows the exit popup; the popup's outcome is forwarded with its status unchanged.
     */
    public static void hiveShowExitPopup(final int callbackId) {
        final int processId = HbrwSDK.ProcessId;

        if (HbrwSDK.getHive() == null) {
            HbrwSDK.callSDKResult(processId, callbackId, "error", HbrwSDK.getErrorInfo("-2500", "HiveSDK is not initialized."));
            return;
        }

        HbrwSDK.getHive().HivePromotion.showExitPopup(new SdkBinderCallback() {
            @Override
            public void onFinish(String status, String resultData) {
                HbrwSDK.callSDKResult(processId, callbackId, status, resultData);
            }
        });
    }

    /**
     * showInAppReviewPopup takes no callback, so only the uninitialized case sends a result.
     * Compare requestInAppReview near the end of this class, which reports through its own
     * completion listeners.
     */
    public static void hiveShowInAppReviewPopup(final int callbackId) {
        final int processId = HbrwSDK.ProcessId;

        if (HbrwSDK.getHive() == null) {
            HbrwSDK.callSDKResult(processId, callbackId, "error", HbrwSDK.getErrorInfo("-2500", "HiveSDK is not initialized."));
            return;
        }

        HbrwSDK.getHive().HivePromotion.showInAppReviewPopup();
    }

    /**
     * The invitation data arrives through the callback, as does the sender info below.
     */
    public static void hiveGetAppInvitationData(final int callbackId) {
        final int processId = HbrwSDK.ProcessId;

        if (HbrwSDK.getHive() == null) {
            HbrwSDK.callSDKResult(processId, callbackId, "error", HbrwSDK.getErrorInfo("-2500", "HiveSDK is not initialized."));
            return;
        }

        HbrwSDK.getHive().HivePromotion.getAppInvitationData((status, resultData) -> HbrwSDK.callSDKResult(processId, callbackId, status, resultData));
    }

    public static void hiveGetAppInvitationSenderInfo(final int callbackId) {
        final int processId = HbrwSDK.ProcessId;

        if (HbrwSDK.getHive() == null) {
            HbrwSDK.callSDKResult(processId, callbackId, "error", HbrwSDK.getErrorInfo("-2500", "HiveSDK is not initialized."));
            return;
        }

        HbrwSDK.getHive().HivePromotion.getAppInvitationSenderInfo((status, resultData) -> HbrwSDK.callSDKResult(processId, callbackId, status, resultData));
    }

    /**
     * No callback is passed to updatePromotionData, so only the missing-Hive error reaches the
     * caller.
     */
    public static void hiveUpdatePromotionData(final int callbackId) {
        final int processId = HbrwSDK.ProcessId;

        if (HbrwSDK.getHive() == null) {
            HbrwSDK.callSDKResult(processId, callbackId, "error", HbrwSDK.getErrorInfo("-2500", "HiveSDK is not initialized."));
            return;
        }

        HbrwSDK.getHive().HivePromotion.updatePromotionData();
    }

    /**
     * title and inviteUrl are forwarded unchanged, and the share result comes back through the
     * lambda.
     */
    public static void hiveShowUAShare(final int callbackId, final String title, final String inviteUrl) {
        final int processId = HbrwSDK.ProcessId;

        if (HbrwSDK.getHive() == null) {
            HbrwSDK.callSDKResult(processId, callbackId, "error", HbrwSDK.getErrorInfo("-2500", "HiveSDK is not initialized."));
            return;
        }

        HbrwSDK.getHive().HivePromotion.showUAShare(title, inviteUrl, (status, resultData) -> HbrwSDK.callSDKResult(processId, callbackId, status, resultData));
    }

    /**
     * Sets the engagement-ready flag with no result callback.
     */
    public static void hiveSetEngagementReady(final int callbackId, final boolean isEnable) {
        final int processId = HbrwSDK.ProcessId;

        if (HbrwSDK.getHive() == null) {
            HbrwSDK.callSDKResult(processId, callbackId, "error", HbrwSDK.getErrorInfo("-2500", "HiveSDK is not initialized."));
            return;
        }

        HbrwSDK.getHive().HivePromotion.setEngagementReady(isEnable);
    }

    /* Hive Configuration */

    public static Map<String, Object> getConfiguration(int callbackId) {
        if (HbrwSDK.getHive() != null) {
            return HbrwSDK.getHive().getConfiguration();
        }
        return null;
    }

    /**
     * The string getters in this section fall back to "" when Hive is missing and send no
     * callback.
     */
    public static String getHiveSDKVersion(final int callbackId) {
        String version = "";

        if (HbrwSDK.getHive() != null) {
            version = HbrwSDK.getHive().getHiveSDKVersion();
        }

        return version;
    }

    public static String getReferenceSDKVersion(final int callbackId) {
        String version = "";

        if (HbrwSDK.getHive() != null) {
            version = HbrwSDK.getHive().getReferenceSDKVersion();
        }

        return version;
    }

    public static String getCompany(final int callbackId) {
        String company = "";
        if (HbrwSDK.getHive() != null) {
            company = HbrwSDK.getHive().getCompany();
        }
        return company;
    }

    /**
     * The setters in this section silently do nothing when Hive is missing, so a value set before
     * Hive exists is not kept here.
     */
    public static void setCompany(final int callbackId, final String company) {
        if (HbrwSDK.getHive() != null) {
            HbrwSDK.getHive().setCompany(company);
        }
    }

    /**
     * -1 stands for "Hive missing" here; it cannot be confused with a real index as long as
     * getCompanyIndex returns only non-negative values.
     */
    public static int getCompanyIndex(final int callbackId) {
        int index = -1;

        if (HbrwSDK.getHive() != null) {
            index = HbrwSDK.getHive().getCompanyIndex();
        }

        return index;
    }

    public static void setCompanyIndex(final int callbackId, final int companyIndex) {
        if (HbrwSDK.getHive() != null) {
            HbrwSDK.getHive().setCompanyIndex(companyIndex);
        }
    }

    public static String hiveGetGameLanguage(final int callbackId) {
        String value = "";

        if (HbrwSDK.getHive() != null) {
            value = HbrwSDK.getHive().getGameLanguage();
        }

        return value;
    }

    /**
     * Same body as setGameLanguage below; both names reach the same setter.
     */
    public static void hiveSetGameLanguage(final int callbackId, final String language) {
        if (HbrwSDK.getHive() != null) {
            HbrwSDK.getHive().setGameLanguage(language);
        }
    }

    public static void setGameLanguage(final int callbackId, final String language) {
        if (HbrwSDK.getHive() != null) {
            HbrwSDK.getHive().setGameLanguage(language);
        }
    }

    /**
     * The numeric getters below return -1, or -1.0f for the send cycle, when Hive is missing, so
     * callers should treat a negative result as unavailable.
     */
    public static int getAnalyticsQueueLimit(final int callbackId) {
        int limit = -1;

        if (HbrwSDK.getHive() != null) {
            limit = HbrwSDK.getHive().getAnalyticsQueueLimit();
        }

        return limit;
    }

    public static int getAnalyticsSendLimit(final int callbackId) {
        int limit = -1;

        if (HbrwSDK.getHive() != null) {
          limit = HbrwSDK.getHive().getAnalyticsSendLimit();
        }

        return limit;
    }

    public static float getAnalyticsSendCycleSeconds(final int callbackId) {
        float seconds = -1;

        if (HbrwSDK.getHive() != null) {
            seconds = HbrwSDK.getHive().getAnalyticsSendCycleSeconds();
        }

        return seconds;
    }

    public static int getHttpConnectTimeout(final int callbackId) {
        int timeout = -1;

        if (HbrwSDK.getHive() != null) {
            timeout = HbrwSDK.getHive().getHttpConnectTimeout();
        }

        return timeout;
    }

    /**
     * timeout is forwarded without a range check, so zero or negative values reach
     * setHttpConnectTimeout unchanged.
     */
    public static void setHttpConnectTimeout(final int callbackId, final int timeout) {
        if (HbrwSDK.getHive() != null) {
            HbrwSDK.getHive().setHttpConnectTimeout(timeout);
        }
    }

    public static int getHttpReadTimeout(final int callbackId) {
        int timeout = -1;

        if (HbrwSDK.getHive() != null) {
            timeout = HbrwSDK.getHive().getHttpReadTimeout();
        }

        return timeout;
    }

    public static void setHttpReadTimeout(final int callbackId, final int timeout) {
        if (HbrwSDK.getHive() != null) {
            HbrwSDK.getHive().setHttpReadTimeout(timeout);
        }
    }

    public static int getMaxGameLogSize(final int callbackId) {
        int size = -1;

        if (HbrwSDK.getHive() != null) {
            size = HbrwSDK.getHive().getMaxGameLogSize();
        }

        return size;
    }

    public static void setMaxGameLogSize(final int callbackId, final int size) {
        if (HbrwSDK.getHive() != null) {
            HbrwSDK.getHive().setMaxGameLogSize(size);
        }
    }

    /**
     * Starts from Boolean.FALSE, so a missing Hive reads as logging off. Otherwise the boxed value
     * from getUseLog is returned as is.
     */
    public static Boolean getUseLog(final int callbackId) {
        Boolean useLog = Boolean.valueOf(false);
        if (HbrwSDK.getHive() != null) {
            useLog = HbrwSDK.getHive().getUseLog();
        }
        return useLog;
    }

    /**
     * useLog is a boxed Boolean passed straight through; any null handling is left to setUseLog.
     */
    public static void setUseLog(final int callbackId, final Boolean useLog) {
        if (HbrwSDK.getHive() != null) {
            HbrwSDK.getHive().setUseLog(useLog);
        }
    }

    /**
     * false when Hive is missing, which cannot be told apart from a real false answer.
     */
    public static boolean getAgeGateU13(final int callbackId) {
        boolean isAgeGate = false;

        if (HbrwSDK.getHive() != null) {
            isAgeGate = HbrwSDK.getHive().getAgeGateU13();
        }

        return isAgeGate;
    }

    public static String hiveGetServerId(final int callbackId) {
        String serverId = "";

        if (HbrwSDK.getHive() != null) {
            serverId = HbrwSDK.getHive().getServerId();
        }

        return serverId;
    }

    public static void hiveSetServerId(final int callbackId, final String serverId) {
        if (HbrwSDK.getHive() != null) {
            HbrwSDK.getHive().setServerId(serverId);
        }
    }

    public static String hiveGetAppId(final int callbackId) {
        String appId = "";
        if (HbrwSDK.getHive() != null) {
            appId = HbrwSDK.getHive().getAppId();
        }
        return appId;
    }

    public static void hiveSetAppId(final int callbackId, final String appId) {
        if (HbrwSDK.getHive() != null) {
            HbrwSDK.getHive().setAppId(appId);
        }
    }

    public static String hiveGetHiveCountry(final int callbackId) {
        String hiveCountry = "";

        if (HbrwSDK.getHive() != null) {
            hiveCountry = HbrwSDK.getHive().getHiveCountry();
        }

        return hiveCountry;
    }

    /* Hive Billing */

    public static void hiveGetMarketProductList(final int callbackId) {
        final int processId = HbrwSDK.ProcessId;

        if(HbrwSDK.getHive() == null){
            HbrwSDK.callSDKResult(processId, callbackId, "error", HbrwSDK.getErrorInfo("-2500", "HiveSDK is not initialized."));
            return;
        }

        HbrwSDK.getHive().HiveBilling.getProductInfo((status, resultData) -> HbrwSDK.callSDKResult(processId, callbackId, status, resultData));
    }

    public static void hiveGetSubscriptionProductInfo(final int callbackId) {
        final int processId = HbrwSDK.ProcessId;

        if(HbrwSDK.getHive() == null){
            HbrwSDK.callSDKResult(processId, callbackId, "error", HbrwSDK.getErrorInfo("-2500", "HiveSDK is not initialized."));
            return;
        }

        HbrwSDK.getHive().HiveBilling.getSubscriptionProductInfo((status, resultData) -> HbrwSDK.callSDKResult(processId, callbackId, status, resultData));
    }

    /**
     * transactionId is passed through to transactionFinish, which reports back through the lambda.
     */
    public static void hiveTransactionFinish(final int callbackId, final String transactionId){
        final int processId = HbrwSDK.ProcessId;

        if(HbrwSDK.getHive() == null){
            HbrwSDK.callSDKResult(processId, callbackId, "error", HbrwSDK.getErrorInfo("-2500", "HiveSDK is not initialized."));
            return;
        }

        HbrwSDK.getHive().HiveBilling.transactionFinish(transactionId, (status, resultData) -> HbrwSDK.callSDKResult(processId, callbackId, status, resultData));
    }

    public static void hivePurchase(final int callbackId, final String promotionItemId){
        final int processId = HbrwSDK.ProcessId;

        if(HbrwSDK.getHive() == null){
            HbrwSDK.callSDKResult(processId, callbackId, "error", HbrwSDK.getErrorInfo("-2500", "HiveSDK is not initialized."));
            return;
        }

        HbrwSDK.getHive().HiveBilling.purchase(promotionItemId, (status, resultData) -> HbrwSDK.callSDKResult(processId, callbackId, status, resultData));
    }

    /**
     * Argument order matters: the old promotion item id comes first and the new one second, as
     * purchaseSubscriptionUpdate expects.
     */
    public static void hivePurchaseSubscriptionUpdate(final int callbackId, final String oldPromotionItemId, final String newPromotionItemId){
        final int processId = HbrwSDK.ProcessId;

        if(HbrwSDK.getHive() == null){
            HbrwSDK.callSDKResult(processId, callbackId, "error", HbrwSDK.getErrorInfo("-2500", "HiveSDK is not initialized."));
            return;
        }

        HbrwSDK.getHive().HiveBilling.purchaseSubscriptionUpdate(oldPromotionItemId, newPromotionItemId, (status, resultData) -> HbrwSDK.callSDKResult(processId, callbackId, status, resultData));
    }

    /**
     * Restores unfinished purchases; restoreSubscription below does the same for subscriptions.
     */
    public static void hiveRestoreUnfinishedPurchase(final int callbackId){
        final int processId = HbrwSDK.ProcessId;

        if(HbrwSDK.getHive() == null){
            HbrwSDK.callSDKResult(processId, callbackId, "error", HbrwSDK.getErrorInfo("-2500", "HiveSDK is not initialized."));
            return;
        }

        HbrwSDK.getHive().HiveBilling.restore((status, resultData) -> HbrwSDK.callSDKResult(processId, callbackId, status, resultData));
    }

    public static void hiveRestoreSubscription(final int callbackId){
        final int processId = HbrwSDK.ProcessId;

        if(HbrwSDK.getHive() == null){
            HbrwSDK.callSDKResult(processId, callbackId, "error", HbrwSDK.getErrorInfo("-2500", "HiveSDK is not initialized."));
            return;
        }

        HbrwSDK.getHive().HiveBilling.restoreSubscription((status, resultData) -> HbrwSDK.callSDKResult(processId, callbackId, status, resultData));
    }

    /**
     * Connects to the market, with the usual forwarding of the outcome.
     */
    public static void hiveConnectMarket(final int callbackId){
        final int processId = HbrwSDK.ProcessId;

        if(HbrwSDK.getHive() == null){
            HbrwSDK.callSDKResult(processId, callbackId, "error", HbrwSDK.getErrorInfo("-2500", "HiveSDK is not initialized."));
            return;
        }

        HbrwSDK.getHive().HiveBilling.connectMarket((status, resultData) -> HbrwSDK.callSDKResult(processId, callbackId, status, resultData));
    }

    /* Hive DataStore */

    public static void hiveDataStoreSetData(final int callbackId, final String keyItems, final String valueItems) {
        final int processId = HbrwSDK.ProcessId;

        if (HbrwSDK.getHive() == null) {
            HbrwSDK.callSDKResult(processId, callbackId, "error", HbrwSDK.getErrorInfo("-2500", "HiveSDK is not initialized."));
            return;
        }

        HbrwSDK.getHive().HiveDataStore.setData(keyItems, valueItems, (status, resultData) -> HbrwSDK.callSDKResult(processId, callbackId, status, resultData));
    }

    /**
     * dataJson is passed to setMap as a string; the method does not parse it here.
     */
    public static void hiveDataStoreSetMap(final int callbackId, final String dataJson) throws JSONException {
        final int processId = HbrwSDK.ProcessId;

        if (HbrwSDK.getHive() == null) {
            HbrwSDK.callSDKResult(processId, callbackId, "error", HbrwSDK.getErrorInfo("-2500", "HiveSDK is not initialized."));
            return;
        }

        HbrwSDK.getHive().HiveDataStore.setMap(dataJson, (status, resultData) -> HbrwSDK.callSDKResult(processId, callbackId, status, resultData));
    }

    /**
     * Fetches the caller's own value for key. getMyDataAll below fetches every value without a
     * key.
     */
    public static void hiveDataStoreGetMyData(final int callbackId, final String key) {
        final int processId = HbrwSDK.ProcessId;

        if(HbrwSDK.getHive() == null){
            HbrwSDK.callSDKResult(processId, callbackId, "error", HbrwSDK.getErrorInfo("-2500", "HiveSDK is not initialized."));
            return;
        }

        HbrwSDK.getHive().HiveDataStore.getMyData(key, (status, resultData) -> HbrwSDK.callSDKResult(processId, callbackId, status, resultData));
    }

    public static void hiveDataStoreGetMyDataAll(final int callbackId) {
        final int processId = HbrwSDK.ProcessId;

        if(HbrwSDK.getHive() == null){
            HbrwSDK.callSDKResult(processId, callbackId, "error", HbrwSDK.getErrorInfo("-2500", "HiveSDK is not initialized."));
            return;
        }

        HbrwSDK.getHive().HiveDataStore.getMyDataAll((status, resultData) -> HbrwSDK.callSDKResult(processId, callbackId, status, resultData));
    }

    /**
     * userKeys is one string handed over unchanged.
     */
    public static void hiveDataStoreGetUsersData(final int callbackId, final String userKeys){
        final int processId = HbrwSDK.ProcessId;

        if(HbrwSDK.getHive() == null){
            HbrwSDK.callSDKResult(processId, callbackId, "error", HbrwSDK.getErrorInfo("-2500", "HiveSDK is not initialized."));
            return;
        }

        HbrwSDK.getHive().HiveDataStore.getUsersData(userKeys, (status, resultData) -> HbrwSDK.callSDKResult(processId, callbackId, status, resultData));
    }

    /* Hive Game Log */

    public static void hiveSendAnalyticsLog(final int callbackId, final String params) {
        if (HbrwSDK.getHive() == null) {
            return;
        }

        JSONObject p = null;

        try {
            p = new JSONObject(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (p == null) {
            return;
        }

        Iterator<String> iterator = p.keys();

        HashMap<String, Object> paramsMap = new HashMap<>();

        while (iterator.hasNext()) {
            String key = iterator.next();

            // A JSONException for one key is printed and that key is skipped, so the remaining
            // keys are still copied.
            try {
                Object value = p.get(key);

                if (value == null) {
                    continue;
                } else {
                    paramsMap.put(key, p.get(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (paramsMap.isEmpty()) {
            return;
        }

        HbrwSDK.getHive().sendAnalyticsLog(paramsMap);
    }

    /**
     * The event name goes to sendEvent unchanged; there is no callback either way.
     */
    public static void hiveSendEvent(final int callbackId, final String eventName) {
        if (HbrwSDK.getHive() == null) {
            return;
        }

        HbrwSDK.getHive().sendEvent(eventName);
    }

    public static void hiveSendTutorialComplete(final int callbackId) {
        if (HbrwSDK.getHive() == null) {
            return;
        }

        HbrwSDK.getHive().sendTutorialComplete();
    }

    /* Hive Local Push */

    public static void hiveUnregisterLocalPush(final int callbackId, final int pushId) {
        final int processId = HbrwSDK.ProcessId;

        if (HbrwSDK.getHive() == null) {
            HbrwSDK.callSDKResult(processId, callbackId, "error", HbrwSDK.getErrorInfo("-2500", "HiveSDK is not initialized."));
            return;
        }

        HbrwSDK.getHive().unregisterLocalPush(pushId);
    }

    /**
     * Clears every registered local push; like the single-id version, only the missing-Hive case
     * reports back.
     */
    public static void hiveUnregisterAllLocalPushes(final int callbackId) {
        final int processId = HbrwSDK.ProcessId;

        if (HbrwSDK.getHive() == null) {
            HbrwSDK.callSDKResult(processId, callbackId, "error", HbrwSDK.getErrorInfo("-2500", "HiveSDK is not initialized."));
            return;
        }

        HbrwSDK.getHive().unregisterAllLocalPushes();
    }

    /**
     * Both flags are forwarded to setPushSettings, whose status and data come back through the
     * lambda.
     */
    public static void hiveSetPushSettings(final int callbackId, final boolean isNoticePush, final boolean isAdPush) {
        final int processId = HbrwSDK.ProcessId;

        if (HbrwSDK.getHive() == null) {
            HbrwSDK.callSDKResult(processId, callbackId, "error", HbrwSDK.getErrorInfo("-2500", "HiveSDK is not initialized."));
            return;
        }

        HbrwSDK.getHive().setPushSettings(isNoticePush, isAdPush, (status, resultData) -> HbrwSDK.callSDKResult(processId, callbackId, status, resultData));
    }

    public static void hiveUnregisterLocalPushes(final int callbackId, final String pushIds) {
        final int processId = HbrwSDK.ProcessId;

        if (HbrwSDK.getHive() == null) {
            HbrwSDK.callSDKResult(processId, callbackId, "error", HbrwSDK.getErrorInfo("-2500", "HiveSDK is not initialized."));
            return;
        }

        // The pattern splits on a comma and any spaces after it, and trim removes spaces before
        // it. So "3 , 5,x" gives [3, 5, null], and "" gives one null entry.
        String[] items = pushIds.split(",[ ]*");
        Integer[] data;
        data = new Integer[items.length];
        for (int i = 0; i < items.length; i++) {
            try {
                data[i] = Integer.valueOf(items[i].trim());
            } catch (NumberFormatException e) {
                // Unparsable ids stay null.
            }
        }
        // The list keeps one slot per input item, in order, including the null slots for items
        // that could not be parsed.
        ArrayList<Integer> ids = new ArrayList<>(Arrays.asList(data));

        HbrwSDK.getHive().unregisterLocalPushes(ids);
    }

    /* Location */

    public static String locationGetPermissionStatus(final int callbackId) {
        // Location calls go to the HbrwLocation singleton with no null check. This one answers
        // synchronously with a status string.
        return HbrwLocation.Companion.getInstance().getPermissionStatus();
    }

    /**
     * Registers a success handler. The processId is captured now, so every later result delivered
     * through this handler carries this id, even after resetLuaBinding.
     */
    public static void locationSetOnSuccess(final int callbackId) {
        final int processId = HbrwSDK.ProcessId;

        HbrwLocation.Companion.getInstance().setOnSuccess((status, resultData) -> {
            HbrwSDK.callSDKResult(processId, callbackId, status, resultData);
        });
    }

    /**
     * The counterpart of locationSetOnSuccess for failures, with the same captured-id behavior.
     */
    public static void locationSetOnFail(final int callbackId) {
        final int processId = HbrwSDK.ProcessId;

        HbrwLocation.Companion.getInstance().setOnFail((status, resultData) -> {
            HbrwSDK.callSDKResult(processId, callbackId, status, resultData);
        });
    }

    /**
     * The request and update methods below return nothing and send no callback from here.
     */
    public static void locationRequestWhenInUsePermission(final int callbackId) {
        HbrwLocation.Companion.getInstance().requestWhenInUsePermission();
    }

    /**
     * Synchronous answer from the singleton: true when isFinePrecision reports a fine-precision
     * location.
     */
    public static boolean locationIsFinePrecision(final int callbackId) {
        return HbrwLocation.Companion.getInstance().isFinePrecision();
    }

    public static void locationAllowsBackgroundLocationUpdates(final int callbackId) {
        HbrwLocation.Companion.getInstance().allowsBackgroundLocationUpdates();
    }

    public static void locationShowsBackgroundLocationIndicator(final int callbackId) {
        HbrwLocation.Companion.getInstance().showsBackgroundLocationIndicator();
    }

    public static void locationStartUpdate(final int callbackId) {
        HbrwLocation.Companion.getInstance().startUpdate();
    }

    public static void locationStopUpdate(final int callbackId) {
        HbrwLocation.Companion.getInstance().stopUpdate();
    }

    public static void locationRequestLocation(final int callbackId) {
        HbrwLocation.Companion.getInstance().requestLocation();
    }

    public static void locationRequestAlwaysPermission(final int callbackId) {
        HbrwLocation.Companion.getInstance().requestAlwaysPermission();
    }

    /* Memory */

    public static long getAvailableMemory(final int callbackId) {
        // Memory figures come straight from HbrwMemory.Companion statics with no conversion; only
        // getPhysicalMemoryMB scales its value.
        return HbrwMemory.Companion.getAvailableMemory();
    }

    public static long getUsedMemory(final int callbackId) {
        return HbrwMemory.Companion.getUsedMemory();
    }

    public static long getPhysicalMemory(final int callbackId) {
        // byte
        return HbrwMemory.Companion.getPhysicalMemory();
    }

    /**
     * The cast to float comes before the division, so the division is in floating point: 1572864
     * bytes gives 1.5, and 4294967296 bytes gives 4096.0. 1048576 is 1024 × 1024.
     */
    public static float getPhysicalMemoryMB(final int callbackId) {
        // MB
        return (float)HbrwMemory.Companion.getPhysicalMemory() / 1048576;
    }

    /* QR scanner */

    public static void scannerScanCode(int callbackId) {
        // Like the consent wrappers, the lambda reads HbrwSDK.ProcessId when the scan finishes, so
        // a reset during a scan tags the result with the new id.
        HbrwScanner.Companion.getInstance().scan((status, resultData) -> {
            HbrwSDK.callSDKResult(HbrwSDK.ProcessId, callbackId, status, resultData);
        });
    }

    /* Utils */

    public static String getABI(final int callbackId) {
        return HbrwUtils.Companion.getABI();
    }

    /**
     * Reads the id through HbrwUtils with the main activity. This is separate from adjustGetAdid,
     * which asks the Adjust service.
     */
    public static String getAdid(final int callbackId) {
        ComponentActivity activity = HbrwSDK.getInstance().getMainActivity();
        return HbrwUtils.Companion.getAdid(activity);
    }

    /**
     * The density comes from the main activity; the activity must be set before this is called.
     */
    public static float getDensity(final int callbackId) {
        ComponentActivity activity = HbrwSDK.getInstance().getMainActivity();
        return HbrwUtils.Companion.getDensity(activity);
    }

    public static String getApplicationId(final int callbackId) {
        ComponentActivity activity = HbrwSDK.getInstance().getMainActivity();
        return HbrwUtils.Companion.getApplicationId(activity);
    }

    /**
     * Stores both values in static HbrwSDK fields with no check. Each call overwrites the previous
     * pair, and the pair is shared by every user of those fields.
     */
    public static void setPlatformServerSecretKey(final int callbackId, final String key, final String algorithm) {
        HbrwSDK.PlatformServerEncryptSecretKey = key;
        HbrwSDK.PlatformServerEncryptAlgorithm = algorithm;
    }

    public static void openSettingApp(int callbackId) {
        HbrwUtils.Companion.openSettingApp();
    }

    /**
     * Two chained tasks: when the first task succeeds, its result is cast to ReviewInfo and passed
     * with the main activity to manager.b, and the completion of that second task sends "success".
     * If the first task fails, "fail" is sent with its exception's message. The main activity is a
     * ComponentActivity, so the cast to Activity holds when it is set.
     */
    public static void requestInAppReview(final int callbackId) {
        final Context context = HbrwSDK.getInstance().getMainActivity();
        final a_2 manager = com.google.android.play.core.review.a_2.a(context);
        Task managerInfoTask = manager.a();
        managerInfoTask.addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
                // ProcessId is read when each listener runs, not captured up front, so a reset
                // between request and completion changes the id that is sent.
                if (task.isSuccessful()) {
                    ReviewInfo reviewInfo = (ReviewInfo) task.getResult();

                    Task flow = manager.b((Activity)context, reviewInfo);
                    flow.addOnCompleteListener(new OnCompleteListener() {
                        @Override
                        public void onComplete(Task task1) {
                            // The flow has finished; success is reported regardless of the outcome.
                            HbrwSDK.callSDKResult(HbrwSDK.ProcessId, callbackId, "success", "");
                        }
                    });
                } else {
                    HbrwSDK.callSDKResult(HbrwSDK.ProcessId, callbackId, "fail", task.getException().getMessage());
                }
            }
        });
    }

    /**
     * Sends "success" with an empty message at once and asks the platform for nothing, so callers
     * on this platform can treat the request as granted.
     */
    public static void requestIosAppTrackingTransparency(int callbackId) {
        HbrwSDK.callSDKResult(HbrwSDK.ProcessId, callbackId, "success", "");
    }

    /**
     * Advances the shared process id. Wrappers that captured the old value still send it in late
     * results, while every request made after this call sends the new one.
     */
    public static void resetLuaBinding(final int callbackId) {
        HbrwSDK.ProcessId++;

        // Keeps the id between 1 and 65534: 65534 steps to 65535, which is over the limit, so it
        // becomes 1. Zero is never produced by this wrap.
        if (HbrwSDK.ProcessId > 65534) {
            HbrwSDK.ProcessId = 1;
        }
    }
}
