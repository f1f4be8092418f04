/*
 * Binds a stored object to one of three static calls and runs the chosen call with the invoked
 * argument, with kind making the choice.
 */
package unnamed;

import android.app.Activity;

import com.veldevik.naver.HbrwNaverGame;
import com.galvivo.protocol.pushv4.Tokens;
import com.galvivo.protocol.socialapi.AcaUserQuitRequest;
import com.galvivo.push.PushNetwork;
import com.galvivo.social.HiveGraph;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class MultiDispatchFunction implements Function1 {

    public final int kind;
    public final Object target;

    public MultiDispatchFunction(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                // For kind 0 the stored object is the String and the invoked argument is the
                // Activity, the reverse of the order used by the other kinds.
                return HbrwNaverGame.j((Activity) obj, (String) this.target);
            case 1:
                return HiveGraph.p((Function2) this.target, (AcaUserQuitRequest) obj);
            default:
                return PushNetwork.c((Function1) this.target, (Tokens) obj);
        }
    }
}
