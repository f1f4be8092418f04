/*
 * Function1 serving two callbacks, chosen by mode. Mode 0 passes the owner as a Function2 and the
 * argument as a FriendsRejectRequest to HiveGraph.D. Every other mode passes the owner as a Google
 * achievements listener and the argument as a ResultAPI to ProviderGoogle.c.
 */
package unnamed;

import com.galvivo.ProviderGoogle;
import com.galvivo.ResultAPI;
import com.galvivo.protocol.socialfriendapi.FriendsRejectRequest;
import com.galvivo.social.HiveGraph;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class GraphOrAchievementFunction implements Function1 {
    public final int mode;
    /**
     * Cast to the type its mode needs on each invoke; a mismatch throws ClassCastException.
     */
    public final Object owner;

    public GraphOrAchievementFunction(Object owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override  // kotlin.jvm.functions.Function1
    public final Object invoke(Object arg) {
        switch(this.mode) {
            case 0: {
                return HiveGraph.D(((Function2)this.owner), ((FriendsRejectRequest)arg));
            }
            default: {
                return ProviderGoogle.c(((ProviderGoogle.GoogleAchievementsListener)this.owner), ((ResultAPI)arg));
            }
        }
    }
}
