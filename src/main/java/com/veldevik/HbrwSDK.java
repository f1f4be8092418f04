package com.veldevik;

import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.veldevik.analytics.HbrwAirbridge;
import com.veldevik.app.HbrwActivity;
import com.veldevik.games.dv.BuildConfig;
import com.veldevik.google.HbrwAdMob;
import com.veldevik.hive.HbrwHive;
import com.veldevik.os.HbrwNotification;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * The game's side of the engine: one instance per launcher activity. Results of asynchronous
 * calls go back to Lua through callSDKResult on the GL thread, tagged with the funcID that Lua
 * gave; a result that carries an old processId (one from before resetLuaBinding) is dropped.
 */
public class HbrwSDK {
    public static HbrwSDK instance;
    public static int processId = 0;
    public static boolean isDebug = BuildConfig.DEBUG;

    private final HbrwActivity mainActivity;
    private final ActivityResultLauncher<Intent> intentLauncher;
    private Function2<Integer, Intent, Unit> onIntentResult;
    private final HbrwNotification notification = new HbrwNotification();
    private HbrwAdMob adMob;
    private final HbrwAirbridge airbridge = new HbrwAirbridge();
    private final HbrwHive hive;

    private HbrwSDK(HbrwActivity activity) {
        mainActivity = activity;
        // Registered while the activity is being created, as the launcher API requires.
        intentLauncher = activity.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    Function2<Integer, Intent, Unit> callback = onIntentResult;
                    onIntentResult = null;
                    if (callback != null) callback.invoke(result.getResultCode(), result.getData());
                });
        notification.create(activity);
        hive = new HbrwHive(activity.getString(com.veldevik.games.dv.R.string.hive_certificate_key));
    }

    public static HbrwSDK createInstance(HbrwActivity activity) {
        instance = new HbrwSDK(activity);
        return instance;
    }

    public static HbrwSDK getInstance() {
        return instance;
    }

    public static int getProcessId() {
        return processId;
    }

    public static void callSDKResult(int processId, int funcID, String status, String json) {
        HbrwSDK sdk = instance;
        if (sdk == null || processId != HbrwSDK.processId) return;
        sdk.mainActivity.runOnGLThread(() -> {
            if (processId == HbrwSDK.processId) {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(funcID, status + " " + json);
            }
        });
    }

    public HbrwActivity getMainActivity() {
        return mainActivity;
    }

    public HbrwNotification getNotification() {
        return notification;
    }

    public HbrwHive getHive() {
        return hive;
    }

    public HbrwAirbridge getAirbridge() {
        return airbridge;
    }

    /** Makes the AdMob wrapper on first use; getAdMob() is null until then. */
    public void initAdMob() {
        if (adMob == null) adMob = new HbrwAdMob();
    }

    public HbrwAdMob getAdMob() {
        return adMob;
    }

    public void launchIntentForResult(Intent intent, Function2<Integer, Intent, Unit> onResult) {
        onIntentResult = onResult;
        intentLauncher.launch(intent);
    }
}
