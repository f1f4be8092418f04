/*
 * Runnable that defers one of two calls made with a captured label, chosen by mode. Mode 0 passes
 * a GetNotice, the label and an auth maintenance listener to AuthImpl.q. Every other mode passes a
 * product info listener, the label and a JSONException to BaseMarketAPI.c.
 */
package unnamed;

import com.galvivo.IAPV4;
import com.galvivo.auth.AuthDataInterface;
import com.galvivo.auth.AuthImpl;
import com.galvivo.iapv4.BaseMarketAPI;
import com.galvivo.protocol.activeuser.GetNotice;

import org.json.JSONException;

public final class DispatchRunnable10 implements Runnable {
    public final int mode;
    public final Object primary;
    public final String label;
    /**
     * Its expected type depends on mode, so it is stored as Object and cast only when run.
     */
    public final Object secondary;

    /**
     * The argument order differs from the field order: label comes before the two objects.
     */
    public DispatchRunnable10(int mode, String label, Object primary, Object secondary) {
        this.mode = mode;
        this.primary = primary;
        this.label = label;
        this.secondary = secondary;
    }

    @Override
    public final void run() {
        switch(this.mode) {
            case 0: {
                AuthImpl.q(((GetNotice)this.primary), this.label, ((AuthDataInterface.AuthMaintenanceListener)this.secondary));
                return;
            }
            default: {
                BaseMarketAPI.c(((IAPV4.IAPV4ProductInfoListener)this.primary), this.label, ((JSONException)this.secondary));
                return;
            }
        }
    }
}
