/*
 * Binds the hive_repayment_rectangle_1 layout, a ConstraintLayout root with two required
 * TextViews. inflate creates the tree from the layout resource, optionally adds it to a parent and
 * delegates to bind, which looks up the content view and then the title view by id. The holder is
 * built only when both are found; otherwise a NullPointerException names the id that was missing.
 */
package com.galvivo.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvivo.ui.ResourceIds;

public final class HiveRepaymentRectangle1Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView hiveRepaymentRectangle1Content;

  @NonNull
  public final TextView hiveRepaymentRectangle1Title;

  private HiveRepaymentRectangle1Binding(@NonNull ConstraintLayout rootView,
      @NonNull TextView hiveRepaymentRectangle1Content,
      @NonNull TextView hiveRepaymentRectangle1Title) {
    this.rootView = rootView;
    this.hiveRepaymentRectangle1Content = hiveRepaymentRectangle1Content;
    this.hiveRepaymentRectangle1Title = hiveRepaymentRectangle1Title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HiveRepaymentRectangle1Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HiveRepaymentRectangle1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attaching is done separately so that bind receives
    // the layout's root, not the parent.
    View root = inflater.inflate(ResourceIds.layout.hive_repayment_rectangle_1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HiveRepaymentRectangle1Binding bind(@NonNull View rootView) {
    // The id of the last lookup is kept so a missing view can be reported by name.
    int id;
    // Content is checked before title, so if both are missing the error names
    // hive_repayment_rectangle_1_content. If only the title is missing, id has advanced to
    // hive_repayment_rectangle_1_title before the break.
    missingId: {
      id = ResourceIds.id.hive_repayment_rectangle_1_content;
      TextView hiveRepaymentRectangle1Content = ViewBindings.findChildViewById(rootView, id);
      if (hiveRepaymentRectangle1Content == null) {
        break missingId;
      }

      id = ResourceIds.id.hive_repayment_rectangle_1_title;
      TextView hiveRepaymentRectangle1Title = ViewBindings.findChildViewById(rootView, id);
      if (hiveRepaymentRectangle1Title == null) {
        break missingId;
      }

      // Reached only when both lookups succeeded; the cast requires a ConstraintLayout root.
      return new HiveRepaymentRectangle1Binding((ConstraintLayout) rootView,
          hiveRepaymentRectangle1Content, hiveRepaymentRectangle1Title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
