/*
 * Function1 whose behaviour is fixed by kind: 0 passes a Throwable to NotificationMessage.b, 1
 * passes an Ej to U7.a, and any other value passes a String to di.a; the call's result is
 * returned.
 */
package unnamed;

import com.galvivo.push.NotificationMessage;
import com.inmobi.media.Ej;
import com.inmobi.media.U7;

import kotlin.jvm.functions.Function1;

public final class MultiFunction1 implements Function1 {
    public final int kind;

    public MultiFunction1(int n) {
        this.kind = n;
    }

    @Override
    public final Object invoke(Object object) {
        int kind = this.kind;
        switch (kind) {
            case 0:
                return (NotificationMessage.b((Throwable) object));
            case 1:
                return (U7.a((Ej) object));
            default: {
                return (com.inmobi.media.di.a((String) object));
            }
        }
    }
}
