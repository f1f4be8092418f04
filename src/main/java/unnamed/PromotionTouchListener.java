/*
 * Touch listener whose handled-or-not answer comes entirely from PromotionViewBanner.d, so that
 * method decides whether the event is consumed.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.galvivo.promotion.ui.PromotionViewBanner;

// Forwards touch events to PromotionViewBanner.
public final class PromotionTouchListener implements View.OnTouchListener {
    @Override
    public final boolean onTouch(final View v, final MotionEvent e) {
        return PromotionViewBanner.d(v, e);
    }
}
