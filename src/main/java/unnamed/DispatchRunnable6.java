/*
 * Runnable that defers one of three fixed static calls, picked by an opcode, passing three untyped
 * arguments stored at construction and cast only when it runs.
 */
package unnamed;

import com.applovin.impl.i5;
import com.applovin.impl.u5;
import com.galvivo.AuthV4;
import com.galvivo.ResultAPI;
import com.galvivo.authv4.AuthV4Impl;

public final class DispatchRunnable6
        implements Runnable {
    public final int opcode;
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;

    public DispatchRunnable6(Object obj, Object obj1, Object obj2, int opcode) {
        this.opcode = opcode;
        this.arg1 = obj;
        this.arg2 = obj1;
        this.arg3 = obj2;
    }

    @Override
    public final void run() {
        int opcode = this.opcode;
        Object arg3 = this.arg3;
        Object arg2 = this.arg2;
        Object arg1 = this.arg1;
        switch(opcode) {
            case 0:
                AuthV4Impl.q((String)arg1, (ResultAPI)arg2, (AuthV4.AuthV4ShowProfileListener)arg3);
                return;
            case 1:
                com.applovin.impl.sdk.d.a((com.applovin.impl.sdk.d)arg1, (com.applovin.impl.sdk.ad.b)arg2,
                        (com.applovin.impl.sdk.d.b)arg3);
                return;
            // Any opcode other than 0 or 1 lands here, negatives included; arguments whose types
            // don't fit the chosen branch throw ClassCastException at run time, not at
            // construction.
            default:
                u5.e((u5)arg1, (i5)arg2, (com.applovin.impl.h5.a)arg3);
                return;
        }
    } 
}
