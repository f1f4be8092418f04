/*
 * Function3 that captures a flag, a maintenance listener and a string. On each call it forwards
 * them to a static handler, together with its three arguments cast to result, blacklist and
 * maintenance info.
 */
package unnamed;

import com.galvivo.AuthV4;
import com.galvivo.ResultAPI;
import com.galvivo.authv4.AuthV4Impl;
import com.galvivo.protocol.authv4.Blacklist;

import kotlin.jvm.functions.Function3;

public final class MaintenanceCallback implements Function3 {
    
    public final boolean flag;
    public final AuthV4.AuthV4MaintenanceListener listener;
    public final String value;
    
    @Override
    public final Object invoke(Object p0, Object p1, Object p2) {
        return AuthV4Impl.p0(this.flag, this.listener, this.value, (ResultAPI)p0, (Blacklist)p1, (AuthV4.AuthV4MaintenanceInfo)p2);
    }
    
    /**
     * The constructor takes listener, value, flag, while the handler receives flag first, so keep
     * the two orders apart when editing.
     */
    public MaintenanceCallback(final AuthV4.AuthV4MaintenanceListener listener, final String value, final boolean flag) {
        super();
        this.flag = flag;
        this.listener = listener;
        this.value = value;
    }
}
