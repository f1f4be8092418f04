/*
 * Task that, when run, builds a payload from its owner and a custom mediation revenue, then sends
 * that payload as a one-element list through the owner's reporter under a fixed decrypted name.
 */
package unnamed;

import com.ironsource.adqualitysdk.sdk.ISAdQualityCustomMediationRevenue;
import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.Collections;

public final class RevenueReportTask extends BaseTask {
    public final RevenueSender owner;
    public final ISAdQualityCustomMediationRevenue revenue;

    public RevenueReportTask(final RevenueSender owner, final ISAdQualityCustomMediationRevenue revenue) {
        this.owner = owner;
        this.revenue = revenue;
    }

    @Override
    public final void run() {
        this.owner.reporter.report(StringFog.decrypt("", ""), Collections.singletonList(RevenueSender.buildPayload(this.owner, this.revenue)));
    }
}
