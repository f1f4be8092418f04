/*
 * Mutable holder for device identity and ad-tracking values. The id strings default to empty
 * rather than null, tracking starts enabled and limit-ad-tracking starts off.
 */
package unnamed;

import com.ironsource.adqualitysdk.sdk.ISAdQualityDeviceIdType;
import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.concurrent.ConcurrentHashMap;

public final class DeviceIdentityState {
    /**
     * Unlike the string fields, deviceIdType starts null until assigned.
     */
    public ISAdQualityDeviceIdType deviceIdType;
    public String advertisingId = "";
    public String userId = "";
    public String encryptedKey = StringFog.decrypt("", "");
    public boolean trackingEnabled = true;
    public String sessionToken = "";
    public boolean limitAdTracking = false;
    /**
     * Entries can be read and written from several threads, and the map rejects null keys and
     * values.
     */
    public final ConcurrentHashMap attributes = new ConcurrentHashMap();
    public boolean initialized = false;
    public String installReferrer = "";
}
