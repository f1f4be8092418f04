/*
 * Runnable that stores a kind code and up to three untyped arguments, then forwards them to one
 * static method when run. Kind 0 goes to AuthV4Impl.E, 1 to QueryInterceptorDatabase.m, 2 to
 * SocialDialog.d, and any other value to the AppLovin mediation h.m. The arguments are cast only
 * inside run, so a mismatched type surfaces as a ClassCastException when the task executes, not
 * when it is built.
 */
package unnamed;

import android.app.Activity;

import androidx.room.QueryInterceptorDatabase;
import androidx.room.QueryInterceptorProgram;
import androidx.sqlite.db.SupportSQLiteQuery;

import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.galvivo.AuthV4;
import com.galvivo.ResultAPI;
import com.galvivo.authv4.AuthV4Impl;
import com.galvivo.social.SocialDialog;

import org.json.JSONObject;

public final class DeferredAction implements Runnable {
    public final int kind;
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;

    public DeferredAction(Object arg1, Object arg2, Object arg3, int kind) {
        this.kind = kind;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
    }

    /**
     * Fixes kind at 2 and stores the SocialDialog in arg2 and the string in arg1, matching the
     * casts in case 2.
     */
    public DeferredAction(SocialDialog arg2, String arg1, JSONObject arg3) {
        kind = 2;
        this.arg2 = arg2;
        this.arg1 = arg1;
        this.arg3 = arg3;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                AuthV4Impl.E(
                        (String) arg1,
                        (ResultAPI) arg2,
                        (AuthV4.AuthV4ShowProfileListener) arg3);

                break;
            }
            case 1: {
                QueryInterceptorDatabase.m(
                        (QueryInterceptorDatabase) arg1,
                        (SupportSQLiteQuery) arg2,
                        (QueryInterceptorProgram) arg3);

                break;
            }
            case 2: {
                SocialDialog.d(
                        (SocialDialog) arg2,
                        (String) arg1,
                        (JSONObject) arg3);

                break;
            }
            // Reached for every kind other than 0, 1 and 2, such as 3 or -1.
            default: {
                com.applovin.impl.mediation.h.m(
                        (com.applovin.impl.mediation.h) arg1,
                        (MaxAdapterResponseParameters) arg2,
                        (Activity) arg3);

                break;
            }
        }
    }
}
