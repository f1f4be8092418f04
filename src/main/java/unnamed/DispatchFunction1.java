/*
 * Function1 that dispatches on kind. Kind 0 casts the target to an AuthV4HelperListener and passes
 * it with the ResultAPI argument to AuthV4HelperPlayGames.c. Any other kind casts the target to Fi
 * and the argument to qi and calls Fi.a. The result of the chosen call is returned.
 */
package unnamed;

import com.galvivo.AuthV4;
import com.galvivo.ResultAPI;
import com.galvivo.authv4.helper.AuthV4HelperPlayGames;
import com.inmobi.media.Fi;

import kotlin.jvm.functions.Function1;

public final class DispatchFunction1 implements Function1 {
    public final Object target;
    public final int kind;

    public DispatchFunction1(final Object object, final int kind) {
        this.kind = kind;
        this.target = object;
    }

    @Override
    public final Object invoke(Object o) {
        int kind = this.kind;
        Object payload = this.target;
        switch (kind) {
            case 0:
                AuthV4.Helper.AuthV4HelperListener helperListener = (AuthV4.Helper.AuthV4HelperListener) payload;
                return AuthV4HelperPlayGames.c(helperListener, (ResultAPI) o);
            default:
                Fi fi = (Fi) payload;
                return Fi.a(fi, (com.inmobi.media.qi) o);
        }
    }
}
