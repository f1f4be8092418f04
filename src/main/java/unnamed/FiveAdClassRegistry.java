/*
 * Tracker subclass that exposes the FiveAd SDK to a bridge. It reports the SDK's semantic version
 * and builds a map from eleven key strings to handler objects. It also resolves name strings to
 * SDK classes. All key and name constants are computed once, at class initialization, by
 * StringFog.decrypt. getMessageHandlers stores handlers under those constants, and resolveClass
 * compares incoming names against them. resolveClass returns null for any name it does not match.
 */
package unnamed;

import com.five_corp.ad.AdActivity;
import com.five_corp.ad.CreativeType;
import com.five_corp.ad.FiveAd;
import com.five_corp.ad.FiveAdConfig;
import com.five_corp.ad.FiveAdCustomLayout;
import com.five_corp.ad.FiveAdFormat;
import com.five_corp.ad.FiveAdInterface;
import com.five_corp.ad.FiveAdInterstitial;
import com.five_corp.ad.FiveAdInterstitialEventListener;
import com.five_corp.ad.FiveAdListener;
import com.five_corp.ad.FiveAdLoadListener;
import com.five_corp.ad.FiveAdState;
import com.five_corp.ad.FiveAdVideoReward;
import com.five_corp.ad.FiveAdVideoRewardEventListener;
import com.five_corp.ad.FiveAdViewEventListener;
import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.HashMap;

public final class FiveAdClassRegistry extends Tracker {
    /**
     * Keys for getMessageHandlers, each filled once when the class loads; a caller must look up
     * with an equal string to find its handler.
     */
    public static final String handlerKey1 = StringFog.decrypt("", "");
    public static final String handlerKey2 = StringFog.decrypt("", "");
    public static final String handlerKey3 = StringFog.decrypt("", "");
    public static final String handlerKey4 = StringFog.decrypt("", "");
    public static final String handlerKey5 = StringFog.decrypt("", "");
    public static final String handlerKey6 = StringFog.decrypt("", "");
    public static final String handlerKey7 = StringFog.decrypt("", "");
    public static final String handlerKey8 = StringFog.decrypt("", "");
    public static final String handlerKey9 = StringFog.decrypt("", "");
    public static final String handlerKey10 = StringFog.decrypt("", "");
    public static final String handlerKey11 = StringFog.decrypt("", "");

    /**
     * Names that resolveClass accepts. Each case label there must equal the hashCode of one of
     * these constants, or that branch can never match.
     */
    public static final String fiveAdKey = StringFog.decrypt("", "");
    public static final String creativeTypeKey = StringFog.decrypt("", "");
    public static final String fiveAdConfigKey = StringFog.decrypt("", "");
    public static final String fiveAdCustomLayoutKey = StringFog.decrypt("", "");
    public static final String fiveAdCustomLayoutAltKey = StringFog.decrypt("", "");
    public static final String fiveAdFormatKey = StringFog.decrypt("", "");
    public static final String fiveAdInterfaceKey = StringFog.decrypt("", "");
    public static final String fiveAdInterstitialKey = StringFog.decrypt("", "");
    public static final String fiveAdListenerKey = StringFog.decrypt("", "");
    public static final String fiveAdVideoRewardKey = StringFog.decrypt("", "");
    public static final String fiveAdStateKey = StringFog.decrypt("", "");
    public static final String fiveAdLoadListenerKey = StringFog.decrypt("", "");
    public static final String fiveAdViewEventListenerKey = StringFog.decrypt("", "");
    public static final String adActivityKey = StringFog.decrypt("", "");
    public static final String adActivityAltKey = StringFog.decrypt("", "");
    public static final String fiveAdInterstitialEventListenerKey = StringFog.decrypt("", "");
    public static final String fiveAdVideoRewardEventListenerKey = StringFog.decrypt("", "");

    /**
     * The name is passed straight to Tracker, and the class adds no state of its own.
     */
    public FiveAdClassRegistry(String str) {
        super(str);
    }

    @Override
    public final String getSdkVersion() {
        return FiveAd.getSdkSemanticVersion();
    }

    @Override
    public final HashMap getMessageHandlers() {
        // Every call builds a fresh map with fresh handler instances, so separate calls share no
        // handler objects. If two keys were equal, put would keep only the later handler.
        HashMap hashMap = new HashMap();
        hashMap.put(handlerKey1, new FiveAdHandler1());
        hashMap.put(handlerKey2, new FiveAdHandler2());
        hashMap.put(handlerKey3, new FiveAdHandler3());
        hashMap.put(handlerKey4, new FiveAdHandler4());
        hashMap.put(handlerKey5, new FiveAdHandler5());
        hashMap.put(handlerKey6, new FiveAdHandler6());
        hashMap.put(handlerKey7, new FiveAdHandler7());
        // Key 8 maps to SingletonAdProvider, which returns FiveAd.getSingleton().
        hashMap.put(handlerKey8, new SingletonAdProvider());
        hashMap.put(handlerKey9, new FiveAdHandler9());
        hashMap.put(handlerKey10, new FiveAdHandler10());
        hashMap.put(handlerKey11, new FiveAdHandler11());
        return hashMap;
    }

    @Override
    public final Class resolveClass(String str) {
        // The switch on hashCode narrows the name to one candidate, and equals then rules out a
        // different string that has the same hash. A null name throws NullPointerException here.
        switch (str.hashCode()) {
            case -1836618638:
                if (str.equals(adActivityKey)) return AdActivity.class;
                // Each break handles a name whose hash matches but whose text differs, sending it
                // on to return null.
                break;
            case -1782131271:
                if (str.equals(fiveAdVideoRewardEventListenerKey)) return FiveAdVideoRewardEventListener.class;
                break;
            case -962125644:
                if (str.equals(fiveAdViewEventListenerKey)) return FiveAdViewEventListener.class;
                break;
            case -939888073:
                if (str.equals(fiveAdConfigKey)) return FiveAdConfig.class;
                break;
            case -853874964:
                if (str.equals(fiveAdFormatKey)) return FiveAdFormat.class;
                break;
            case -735613671:
                // A second key also resolves to AdActivity, just as fiveAdCustomLayoutAltKey below
                // resolves to FiveAdCustomLayout like its main key.
                if (str.equals(adActivityAltKey)) return AdActivity.class;
                break;
            case -624329424:
                if (str.equals(fiveAdCustomLayoutKey)) return FiveAdCustomLayout.class;
                break;
            case -295916403:
                if (str.equals(fiveAdInterstitialEventListenerKey)) return FiveAdInterstitialEventListener.class;
                break;
            case -189625759:
                if (str.equals(fiveAdInterstitialKey)) return FiveAdInterstitial.class;
                break;
            case -6611420:
                if (str.equals(fiveAdInterfaceKey)) return FiveAdInterface.class;
                break;
            case 636996201:
                if (str.equals(fiveAdListenerKey)) return FiveAdListener.class;
                break;
            case 890103511:
                if (str.equals(fiveAdCustomLayoutAltKey)) return FiveAdCustomLayout.class;
                break;
            case 1252059573:
                if (str.equals(fiveAdVideoRewardKey)) return FiveAdVideoReward.class;
                break;
            case 1508614908:
                if (str.equals(fiveAdStateKey)) return FiveAdState.class;
                break;
            case 1835584239:
                if (str.equals(fiveAdLoadListenerKey)) return FiveAdLoadListener.class;
                break;
            case 1942443945:
                if (str.equals(creativeTypeKey)) return CreativeType.class;
                break;
            case 2104624789:
                if (str.equals(fiveAdKey)) return FiveAd.class;
                break;
        }
        // Reached for any unknown name, including one whose hash hits a case but fails equals.
        return null;
    }
}
