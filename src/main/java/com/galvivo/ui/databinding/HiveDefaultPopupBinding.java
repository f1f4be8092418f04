/*
 * Provides typed references to the eight required views of the hive_default_popup layout, whose
 * root is a ConstraintLayout. inflate turns the layout resource into views, optionally adds them
 * to a parent, and hands the root to bind. bind fetches each child by id in a fixed order and
 * builds the holder only if all are present. A missing child stops the search at once and becomes
 * a NullPointerException carrying that child's resource name, so a layout edit that drops or
 * renames an id fails here rather than at first use of the field.
 */
package com.galvivo.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvivo.ui.ResourceIds;
import com.galvivo.ui.view.HiveAnimationButton;
import com.galvivo.ui.view.HiveTextView;

public final class HiveDefaultPopupBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final HiveAnimationButton hiveDefaultPopupDialogClose;

  @NonNull
  public final AppCompatTextView hiveDefaultPopupDialogMainButton;

  @NonNull
  public final AppCompatTextView hiveDefaultPopupDialogMessage;

  @NonNull
  public final AppCompatTextView hiveDefaultPopupDialogSubButton;

  @NonNull
  public final AppCompatTextView hiveDefaultPopupDialogTimer;

  @NonNull
  public final HiveTextView hiveDefaultPopupDialogTitle;

  @NonNull
  public final NestedScrollView hiveDefaultPopupScrollView;

  /**
   * popupLayout is a ConstraintLayout found among the root's descendants, so it is a separate view
   * from rootView despite sharing its type.
   */
  @NonNull
  public final ConstraintLayout popupLayout;

  private HiveDefaultPopupBinding(@NonNull ConstraintLayout rootView,
      @NonNull HiveAnimationButton hiveDefaultPopupDialogClose,
      @NonNull AppCompatTextView hiveDefaultPopupDialogMainButton,
      @NonNull AppCompatTextView hiveDefaultPopupDialogMessage,
      @NonNull AppCompatTextView hiveDefaultPopupDialogSubButton,
      @NonNull AppCompatTextView hiveDefaultPopupDialogTimer,
      @NonNull HiveTextView hiveDefaultPopupDialogTitle,
      @NonNull NestedScrollView hiveDefaultPopupScrollView,
      @NonNull ConstraintLayout popupLayout) {
    this.rootView = rootView;
    this.hiveDefaultPopupDialogClose = hiveDefaultPopupDialogClose;
    this.hiveDefaultPopupDialogMainButton = hiveDefaultPopupDialogMainButton;
    this.hiveDefaultPopupDialogMessage = hiveDefaultPopupDialogMessage;
    this.hiveDefaultPopupDialogSubButton = hiveDefaultPopupDialogSubButton;
    this.hiveDefaultPopupDialogTimer = hiveDefaultPopupDialogTimer;
    this.hiveDefaultPopupDialogTitle = hiveDefaultPopupDialogTitle;
    this.hiveDefaultPopupScrollView = hiveDefaultPopupScrollView;
    this.popupLayout = popupLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HiveDefaultPopupBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout_ attributes from XML are not turned into layout
    // params and the caller must add the returned root to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HiveDefaultPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach. A non-null parent is used only to build matching
    // layout params, and the returned view is the layout's own root, which bind expects.
    View root = inflater.inflate(ResourceIds.layout.hive_default_popup, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HiveDefaultPopupBinding bind(@NonNull View rootView) {
    // The id of the last lookup is kept so a missing view can be reported by name.
    int id;
    // Each null result breaks out of this block past the return, leaving id set to the failed
    // lookup. For example, with the timer missing, four lookups succeed, id equals
    // hive_default_popup_dialog_timer, and the title, scroll view and popupLayout lookups are
    // skipped.
    missingId: {
      id = ResourceIds.id.hive_default_popup_dialog_close;
      // The declared local type acts as a cast on the generic lookup, so an id found on a view of
      // another class throws ClassCastException instead of breaking out.
      HiveAnimationButton hiveDefaultPopupDialogClose = ViewBindings.findChildViewById(rootView, id);
      if (hiveDefaultPopupDialogClose == null) {
        break missingId;
      }

      id = ResourceIds.id.hive_default_popup_dialog_main_button;
      AppCompatTextView hiveDefaultPopupDialogMainButton = ViewBindings.findChildViewById(rootView, id);
      if (hiveDefaultPopupDialogMainButton == null) {
        break missingId;
      }

      id = ResourceIds.id.hive_default_popup_dialog_message;
      AppCompatTextView hiveDefaultPopupDialogMessage = ViewBindings.findChildViewById(rootView, id);
      if (hiveDefaultPopupDialogMessage == null) {
        break missingId;
      }

      id = ResourceIds.id.hive_default_popup_dialog_sub_button;
      AppCompatTextView hiveDefaultPopupDialogSubButton = ViewBindings.findChildViewById(rootView, id);
      if (hiveDefaultPopupDialogSubButton == null) {
        break missingId;
      }

      id = ResourceIds.id.hive_default_popup_dialog_timer;
      AppCompatTextView hiveDefaultPopupDialogTimer = ViewBindings.findChildViewById(rootView, id);
      if (hiveDefaultPopupDialogTimer == null) {
        break missingId;
      }

      id = ResourceIds.id.hive_default_popup_dialog_title;
      HiveTextView hiveDefaultPopupDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (hiveDefaultPopupDialogTitle == null) {
        break missingId;
      }

      id = ResourceIds.id.hive_default_popup_scroll_view;
      NestedScrollView hiveDefaultPopupScrollView = ViewBindings.findChildViewById(rootView, id);
      if (hiveDefaultPopupScrollView == null) {
        break missingId;
      }

      id = ResourceIds.id.popupLayout;
      ConstraintLayout popupLayout = ViewBindings.findChildViewById(rootView, id);
      if (popupLayout == null) {
        break missingId;
      }

      return new HiveDefaultPopupBinding((ConstraintLayout) rootView, hiveDefaultPopupDialogClose,
          hiveDefaultPopupDialogMainButton, hiveDefaultPopupDialogMessage,
          hiveDefaultPopupDialogSubButton, hiveDefaultPopupDialogTimer,
          hiveDefaultPopupDialogTitle, hiveDefaultPopupScrollView, popupLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
