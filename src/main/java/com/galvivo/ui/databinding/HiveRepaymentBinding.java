/*
 * Wraps the hive_repayment layout, whose only named view is the root itself, so bind performs no
 * child lookup and simply reuses the root for both fields.
 */
package com.galvivo.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.galvivo.ui.ResourceIds;

public final class HiveRepaymentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout hiveRepayment;

  private HiveRepaymentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout hiveRepayment) {
    this.rootView = rootView;
    this.hiveRepayment = hiveRepayment;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HiveRepaymentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HiveRepaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(ResourceIds.layout.hive_repayment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HiveRepaymentBinding bind(@NonNull View rootView) {
    // The @NonNull annotation is not checked at runtime, so this explicit check gives a null root
    // a named NullPointerException before the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The named view is the root itself, so both fields refer to the same ConstraintLayout object;
    // a root of any other type throws ClassCastException here.
    ConstraintLayout hiveRepayment = (ConstraintLayout) rootView;

    return new HiveRepaymentBinding((ConstraintLayout) rootView, hiveRepayment);
  }
}
