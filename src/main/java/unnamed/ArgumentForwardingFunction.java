/*
 * Single-argument function that forwards its argument, with the receiver captured at construction,
 * to one of two static calls chosen by kind. Kind 0 pairs an HbrwLocation receiver with a Location
 * argument. Any other kind pairs a Function3 receiver with a UsersInfo argument. The call's result
 * is returned unchanged.
 */
package unnamed;

import android.location.Location;

import com.veldevik.os.HbrwLocation;
import com.galvivo.protocol.socialapi.UsersInfo;
import com.galvivo.social.HiveGraph;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

public final class ArgumentForwardingFunction implements Function1 {
    public final int kind;
    public final Object receiver;

    public ArgumentForwardingFunction(Object receiver, int kind) {
        this.kind = kind;
        this.receiver = receiver;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object argument) {
        int kind = this.kind;
        Object receiver = this.receiver;
        // A receiver or argument of the wrong type for the kind throws ClassCastException here.
        switch (kind) {
            case 0:
                return HbrwLocation.e((HbrwLocation) receiver, (Location) argument);
            default:
                return HiveGraph.F((Function3) receiver, (UsersInfo) argument);
        }
    }
}
