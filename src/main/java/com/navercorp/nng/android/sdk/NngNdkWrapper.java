/*
 * Static bridge between native game code and NNGLink. Most methods pass their arguments straight
 * to the NNGLink method of the same purpose. initModule also registers a listener whose three
 * callbacks call the native methods declared here. SDK load, unload and in-game menu events
 * therefore reach the native side.
 */
package com.navercorp.nng.android.sdk;

import android.app.Activity;

import androidx.annotation.Keep;

@Keep
public class NngNdkWrapper {
    /**
     * These native methods have no Java body. The native library that implements them must be
     * loaded before any listener callback fires, or the call throws UnsatisfiedLinkError.
     */
    public native static void nngSdkLoaded();

    public native static void nngSdkUnLoaded();

    public native static void nngSdkCallInGameMenuCode(String code);

    public static void initModule(Activity activity, String platformId, String clientId, String clientSecret) {
        NNGLink.initModule(activity, platformId, clientId, clientSecret);
        // Listeners are registered right after NNGLink is set up. Skip initModule and the native
        // callbacks are never wired.
        initListeners();
    }

    public static void setGameId(Activity activity, String gameId) {
        NNGLink.putGameId(activity, gameId);
    }


    public static void initListeners() {
        // Each override forwards to exactly one native method: menu code to
        // nngSdkCallInGameMenuCode, load to nngSdkLoaded, unload to nngSdkUnLoaded.
        NNGLink.setSdkLoadListener(new NNGCallbackListener() {
            @Override
            public void onCallInGameMenuCode(String codeKey) {
                nngSdkCallInGameMenuCode(codeKey);
            }

            @Override
            public void onSdkDidLoaded() {
                nngSdkLoaded();
            }

            @Override
            public void onSdkDidUnloaded() {
                nngSdkUnLoaded();
            }
        });
    }

    public static void startHome(Activity activity) {
        NNGLink.startHome(activity);
    }

    public static void finishSdk() {
        NNGLink.finishSdk();
    }

    public static void logout(Activity activity) {
        NNGLink.logout(activity);
    }

    public static void writeFeed(Activity activity, int boardId, String title, String content, String imageUri) {
        NNGLink.writeFeed(activity, boardId, title, content, imageUri);
    }

    public static void startBoard(Activity activity, int boardId) {
        NNGLink.startBoard(activity, boardId);
    }

    public static void startSorry(Activity activity) {
        NNGLink.startSorry(activity);
    }

    public static void startFeed(Activity activity, int feedId, boolean isTempFeedId) {
        NNGLink.startFeed(activity, feedId, isTempFeedId);
    }

    public static String getCountryCode(Activity activity) {
        return NNGLink.getCountryCode(activity);
    }

    /**
     * The Java name differs from the target: this toggles NNGLink's screenshot detector.
     */
    public static void setEnableScreenShot(boolean isEnabled) {
        NNGLink.enableScreenShotDetector(isEnabled);
    }
}
