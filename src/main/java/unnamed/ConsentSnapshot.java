/*
 * Immutable holder that passes a numeric code, the privacy-options requirement status and the
 * consent details as one value; consentDetails may be null.
 */
package unnamed;

import androidx.annotation.Nullable;

import com.google.android.gms.internal.consent_sdk.zzbs;
import com.google.android.ump.ConsentInformation;

public final class ConsentSnapshot {
    public final int code;
    public final ConsentInformation.PrivacyOptionsRequirementStatus privacyOptionsStatus;
    @Nullable
    public final zzbs consentDetails;

    public ConsentSnapshot(int code, ConsentInformation.PrivacyOptionsRequirementStatus status, zzbs consentDetails) {
        this.code = code;
        this.privacyOptionsStatus = status;
        this.consentDetails = consentDetails;
    }
}
