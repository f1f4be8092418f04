/*
 * Runnable that captures up to three objects and, when run, passes them to one of three static
 * methods chosen by kind. Kind 0 calls AuthImpl.u, kind 1 calls AuthV4Impl.h, and any other value
 * calls the billing wrapper's c. Each branch casts the captured objects to the types its target
 * expects, so the constructor arguments must match the kind.
 */
package unnamed;

import com.facebook.appevents.iap.InAppPurchaseBillingClientWrapperV5V7;
import com.facebook.appevents.iap.InAppPurchaseUtils;
import com.galvivo.AuthV4;
import com.galvivo.ResultAPI;
import com.galvivo.auth.AuthDataInterface;
import com.galvivo.auth.AuthImpl;
import com.galvivo.authv4.AuthV4Impl;

public final class DispatchRunnable5 implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public DispatchRunnable5(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                {
                    String s = (String) first;
                    // The argument order differs from the field order: second and third come
                    // before the string held in first.
                    AuthImpl.u((ResultAPI) second, s, (AuthDataInterface.AuthLogoutListener) third);
                    return;
                }
            case 1:
                AuthV4Impl.h((String) first, (AuthV4.AuthV4SignInListener) second, (AuthV4.PlayerInfo) third);
                return;
            // Any kind other than 0 or 1 lands here, so an unexpected kind runs the billing call
            // rather than failing.
            default:
                InAppPurchaseBillingClientWrapperV5V7.c((InAppPurchaseBillingClientWrapperV5V7) first,
                        (InAppPurchaseUtils.IAPProductType) second, (Runnable) third);
                return;
        }
    }
}
