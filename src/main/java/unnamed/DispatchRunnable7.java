/*
 * Runnable that defers one of three static calls, each taking the three objects captured at
 * construction. classId 0 passes them to an auth provider's friends-list handler, 1 to a
 * billing-client wrapper with a product type and a follow-up Runnable, and any other value to an
 * ad-view event handler. The arguments are cast only when run executes, so their runtime types
 * must match the chosen branch.
 */
package unnamed;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinAdViewEventListener;
import com.applovin.sdk.AppLovinAd;
import com.facebook.appevents.iap.InAppPurchaseBillingClientWrapperV5V7;
import com.facebook.appevents.iap.InAppPurchaseUtils;
import com.galvivo.ResultAPI;
import com.galvivo.authv4.provider.AuthV4ProviderAdapter;
import com.galvivo.authv4.provider.AuthV4ProviderFacebook;

import java.util.ArrayList;

// Shared runnable; classId selects which deferred call to run with the three captured arguments.
public final class DispatchRunnable7 implements Runnable {
    public final int classId;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * Arguments are stored in the order each branch casts them, with classId last.
     */
    public DispatchRunnable7(Object obj, Object obj2, Object obj3, int i) {
        this.classId = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.classId) {
            case 0:
                AuthV4ProviderFacebook.e((AuthV4ProviderAdapter.ProviderFriendsListener) this.first, (ResultAPI) this.second, (ArrayList) this.third);
                return;
            case 1:
                InAppPurchaseBillingClientWrapperV5V7.a((InAppPurchaseBillingClientWrapperV5V7) this.first, (InAppPurchaseUtils.IAPProductType) this.second, (Runnable) this.third);
                return;
            default:
                com.applovin.impl.x2.N((AppLovinAdViewEventListener) this.first, (AppLovinAd) this.second, (AppLovinAdView) this.third);
                return;
        }
    }
}
