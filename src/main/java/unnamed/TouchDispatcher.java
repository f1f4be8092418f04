/*
 * One touch-listener class for two targets, chosen by the case number at construction. Case 0
 * delegates to PromotionViewImageBanner.d and returns its answer. Any other value sets the
 * target's g flag and triggers a click.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.galvivo.promotion.ui.PromotionViewImageBanner;

public final class TouchDispatcher implements View.OnTouchListener {
    public final int caseId;
    public final Object target;

    public TouchDispatcher(Object obj, int i) {
        this.caseId = i;
        this.target = obj;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        final Object obj = this.target;
        switch (this.caseId) {
            case 0:
                return PromotionViewImageBanner.d((PromotionViewImageBanner) obj, view, motionEvent);
            default:
                ((dramerex.s93) obj).g.set(true);
                view.performClick();
                // Returning false leaves the touch unconsumed, so the view still processes the
                // event itself.
                return false;
        }
    }
}
