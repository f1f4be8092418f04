/*
 * Lets one click-listener class serve three targets, chosen by the case number fixed at
 * construction. Case 0 hides a DownloadBanner. The other cases forward the target and the clicked
 * view to a static handler on PromotionReviewDialog or FBLoginSSONoAppDialog.
 */
package unnamed;

import android.view.View;

import com.facebook.login.FBLoginSSONoAppDialog;
import com.galvivo.promotion.ui.PromotionReviewDialog;
import com.navercorp.nid.oauth.view.DownloadBanner;

public final class ClickDispatcher2 implements View.OnClickListener {
    public final int caseId;
    public final Object target;

    public ClickDispatcher2(Object obj, int i) {
        this.caseId = i;
        this.target = obj;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        final Object obj = this.target;
        switch (this.caseId) {
            case 0: {
                View banner = (DownloadBanner) obj;
                int unused = DownloadBanner.c;
                // 8 is View.GONE, so the banner also stops taking layout space.
                banner.setVisibility(8);
                return;
            }
            case 1:
                PromotionReviewDialog.a((PromotionReviewDialog) obj, view);
                return;
            // Every caseId other than 0 and 1 arrives here, so the target must be an
            // FBLoginSSONoAppDialog or the cast throws.
            default:
                FBLoginSSONoAppDialog.d((FBLoginSSONoAppDialog) obj, view);
                return;
        }
    }
}
