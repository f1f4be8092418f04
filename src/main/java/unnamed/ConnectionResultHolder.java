package unnamed;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.Preconditions;

/**
 * Holds a ConnectionResult together with an int code.
 */
public final class ConnectionResultHolder {
    public final int statusCode;
    public final ConnectionResult connectionResult;

    /**
     * @param connectionResult The ConnectionResult object to hold; must not be null.
     * @param statusCode       The code stored with it.
     */
    public ConnectionResultHolder(ConnectionResult connectionResult, int statusCode) {
        Preconditions.i(connectionResult);
        this.connectionResult = connectionResult;
        // The code is stored unchecked, so any int, including a negative one, is kept.
        this.statusCode = statusCode;
    }
}
