package unnamed;

import com.galvivo.IAPV4;
import com.galvivo.ResultAPI;
import com.galvivo.auth.AuthDataInterface;
import com.galvivo.auth.AuthImpl;
import com.galvivo.iapv4.IapV4Impl;
import com.galvivo.protocol.logincenter.SignOut;

import java.util.ArrayList;

import kotlin.jvm.functions.Function1;

/**
 * One Function1 class serves two callbacks, selected by kind. The two captured values are passed
 * along with the call's argument.
 */
public final class FunctionDispatcher implements Function1 {
    public final int kind;
    public final Object first;
    public final Object second;

    public FunctionDispatcher(int i, Object obj, Object obj2) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.kind;
        Object obj2 = this.second;
        Object obj3 = this.first;
        switch (i) {
            // Kind 0: first is the String and second the logout listener given to AuthImpl.d, and
            // the argument is cast to SignOut.
            case 0:
                return AuthImpl.d((String) obj3, (AuthDataInterface.AuthLogoutListener) obj2, (SignOut) obj);
            // Any other kind goes to IapV4Impl.k with the restore listener, the ResultAPI and the
            // argument as an ArrayList. Captured values of the wrong type for the kind throw
            // ClassCastException.
            default:
                return IapV4Impl.k((IAPV4.IAPV4RestoreListener) obj3, (ResultAPI) obj2, (ArrayList) obj);
        }
    }
}
