/*
 * A one-argument function whose kind, fixed at construction, picks one of two static calls to
 * forward the argument to.
 */
package unnamed;

import android.animation.Animator;

import androidx.core.animation.AnimatorKt;

import com.galvivo.promotion.PromotionExitDialog;

import kotlin.jvm.functions.Function1;

public final class ArgumentDispatcher implements Function1 {
  public final int kind;

  public ArgumentDispatcher(int kind) {
    this.kind = kind;
  }

  @Override
  public final Object invoke(Object argument) {
    // Kind 0 casts the argument to Animator, and every other kind casts it to Throwable, so a
    // mismatched argument fails with ClassCastException.
    switch (kind) {
      case 0:
        return AnimatorKt.b((Animator) argument);
      default:
        return PromotionExitDialog.b((Throwable) argument);
    }
  }
}
