/*
 * Defers one of two calls until run(): kind 0 passes the three stored objects to the inquiry call,
 * and any other kind passes them to the multi-transaction finish call.
 */
package unnamed;

import com.galvivo.AuthV4;
import com.galvivo.IAPV4;
import com.galvivo.ResultAPI;
import com.galvivo.authv4.AuthV4Impl;
import com.galvivo.iapv4.IapV4Impl;

import java.util.ArrayList;

public final class AuthIapRunnable implements Runnable {

    public final int kind;
    public final Object primary;
    public final Object secondary;
    public final Object tertiary;

    public AuthIapRunnable(Object first, Object second, Object third, int i) {
        this.kind = i;
        this.primary = first;
        this.secondary = second;
        this.tertiary = third;
    }

    @Override
    public final void run() {
        int i = this.kind;
        Object third = this.tertiary;
        Object second = this.secondary;
        Object first = this.primary;
        switch (i) {
            case 0:
                // The stored order differs from the call order here: primary first, then tertiary
                // as the listener, then secondary as the result.
                AuthV4Impl.A0((String) first, (AuthV4.AuthV4ShowMyInquiryListener) third, (ResultAPI) second);
                return;
            default:
                IapV4Impl.d((IAPV4.IAPV4TransactionMultiFinishListener) first, (ArrayList) second, (ArrayList) third);
                return;
        }
    }
}
