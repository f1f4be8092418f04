/*
 * Runnable that stores a kind code and four untyped arguments, then forwards them to one static
 * method in run. Kind 0 goes to AuthV4Impl$checkBlacklist$3$2.a, and every other kind goes to
 * MediationServiceImpl.d. The casts happen only when the task runs, so a wrongly typed argument
 * fails there rather than at construction.
 */
package unnamed;

import com.applovin.impl.mediation.MediationServiceImpl;
import com.applovin.mediation.MaxAdListener;
import com.galvivo.AuthV4;
import com.galvivo.ResultAPI;
import com.galvivo.authv4.AuthV4Impl$checkBlacklist$3$2;

import java.util.ArrayList;

public final class DispatchTask2 implements Runnable {
    public final int kind;
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;
    public final Object arg4;

    public DispatchTask2(int kind, Object arg1, Object arg2, Object arg3, Object arg4) {
        this.kind = kind;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.arg4 = arg4;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                AuthV4Impl$checkBlacklist$3$2.a(
                        (String) arg1,
                        (ResultAPI) arg2,
                        (AuthV4.AuthV4MaintenanceListener) arg3,
                        (ArrayList) arg4);

                break;
            }
            // Any kind other than 0 lands here. arg3 is cast to the boxed Long, so a null passes
            // the cast unchanged.
            default: {
                MediationServiceImpl.d(
                        (MediationServiceImpl) arg1,
                        (com.applovin.impl.g3) arg2,
                        (Long) arg3,
                        (MaxAdListener) arg4);

                break;
            }
        }
    }
}
