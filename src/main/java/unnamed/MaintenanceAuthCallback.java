/*
 * Adapts a Boolean callback to AuthImpl.a: it keeps the notice, message, listener, info and model
 * given at construction and, when invoked, passes them on along with the unboxed flag.
 */
package unnamed;

import com.galvivo.auth.AuthDataInterface;
import com.galvivo.auth.AuthImpl;
import com.galvivo.auth.MaintenanceDialog;
import com.galvivo.protocol.activeuser.GetNotice;

import kotlin.jvm.functions.Function1;

public final class MaintenanceAuthCallback implements Function1 {

    public final GetNotice notice;
    public final String message;
    public final AuthDataInterface.AuthMaintenanceListener listener;
    public final AuthDataInterface.AuthMaintenanceInfo info;
    public final MaintenanceDialog.MaintenanceModel model;

    /**
     * The constructor takes the model first, but invoke passes it fifth, after notice, message,
     * listener and info.
     */
    public MaintenanceAuthCallback(MaintenanceDialog.MaintenanceModel maintenanceModel, GetNotice getNotice, String str, AuthDataInterface.AuthMaintenanceListener authMaintenanceListener, AuthDataInterface.AuthMaintenanceInfo authMaintenanceInfo) {
        this.notice = getNotice;
        this.message = str;
        this.listener = authMaintenanceListener;
        this.info = authMaintenanceInfo;
        this.model = maintenanceModel;
    }

    @Override
    public final Object invoke(Object obj) {
        // The argument must be a non-null Boolean; anything else fails on the cast or the
        // unboxing.
        boolean booleanValue = ((Boolean) obj).booleanValue();
        return AuthImpl.a(this.notice, this.message, this.listener, this.info, this.model, booleanValue);
    }
}
