/*
 * Gives typed access to the eight required child views of the hive_permission_popup layout, whose
 * root is a RelativeLayout. inflate creates the tree from the layout resource, optionally adds it
 * to a parent, and always finishes through bind, so both entry points share one validation path.
 * bind looks the children up in a fixed order and builds the holder only when every lookup
 * succeeds. The first missing id ends the search and is reported by resource name in a
 * NullPointerException.
 */
package com.galvivo.service.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvivo.ui.ResourceIds;
import com.galvivo.ui.view.MaxHeightScrollView;

public final class HivePermissionPopupBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView hivePermissionDialogMainButton;

  @NonNull
  public final TextView hivePermissionDialogMessage;

  @NonNull
  public final TextView hivePermissionDialogTitle;

  @NonNull
  public final LinearLayout hivePermissionScrollContentLinear;

  @NonNull
  public final MaxHeightScrollView hivePermissionScrollView;

  @NonNull
  public final Space hivePermissionTopMargin;

  @NonNull
  public final RelativeLayout popupButtonAreaLayout;

  @NonNull
  public final FrameLayout popupButtonMainButton;

  private HivePermissionPopupBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView hivePermissionDialogMainButton,
      @NonNull TextView hivePermissionDialogMessage,
      @NonNull TextView hivePermissionDialogTitle,
      @NonNull LinearLayout hivePermissionScrollContentLinear,
      @NonNull MaxHeightScrollView hivePermissionScrollView,
      @NonNull Space hivePermissionTopMargin, @NonNull RelativeLayout popupButtonAreaLayout,
      @NonNull FrameLayout popupButtonMainButton) {
    this.rootView = rootView;
    this.hivePermissionDialogMainButton = hivePermissionDialogMainButton;
    this.hivePermissionDialogMessage = hivePermissionDialogMessage;
    this.hivePermissionDialogTitle = hivePermissionDialogTitle;
    this.hivePermissionScrollContentLinear = hivePermissionScrollContentLinear;
    this.hivePermissionScrollView = hivePermissionScrollView;
    this.hivePermissionTopMargin = hivePermissionTopMargin;
    this.popupButtonAreaLayout = popupButtonAreaLayout;
    this.popupButtonMainButton = popupButtonMainButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HivePermissionPopupBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater builds no layout params for the root, so the root's layout_
    // attributes from XML are dropped and the caller must add the root to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HivePermissionPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while not attaching lets the inflater build layout params suited to that
    // parent, and leaves the attach decision to the next step.
    View root = inflater.inflate(ResourceIds.layout.hive_permission_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HivePermissionPopupBinding bind(@NonNull View rootView) {
    // The id of the last lookup is kept so a missing view can be reported by name.
    int id;
    // Every failed lookup breaks out of this labeled block past the return, so reaching the code
    // after it means id holds the first missing view's id. For example, if the title is absent,
    // the two earlier lookups succeed, id is set to hive_permission_dialog_title, and the five
    // later lookups never run.
    missingId: {
      id = ResourceIds.id.hive_permission_dialog_main_button;
      // findChildViewById is generic, so the declared local type acts as a cast: a view with this
      // id but a different class throws ClassCastException instead of taking the missing-view
      // path.
      TextView hivePermissionDialogMainButton = ViewBindings.findChildViewById(rootView, id);
      if (hivePermissionDialogMainButton == null) {
        break missingId;
      }

      id = ResourceIds.id.hive_permission_dialog_message;
      TextView hivePermissionDialogMessage = ViewBindings.findChildViewById(rootView, id);
      if (hivePermissionDialogMessage == null) {
        break missingId;
      }

      id = ResourceIds.id.hive_permission_dialog_title;
      TextView hivePermissionDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (hivePermissionDialogTitle == null) {
        break missingId;
      }

      id = ResourceIds.id.hive_permission_scroll_content_linear;
      LinearLayout hivePermissionScrollContentLinear = ViewBindings.findChildViewById(rootView, id);
      if (hivePermissionScrollContentLinear == null) {
        break missingId;
      }

      id = ResourceIds.id.hive_permission_scroll_view;
      MaxHeightScrollView hivePermissionScrollView = ViewBindings.findChildViewById(rootView, id);
      if (hivePermissionScrollView == null) {
        break missingId;
      }

      id = ResourceIds.id.hive_permission_top_margin;
      Space hivePermissionTopMargin = ViewBindings.findChildViewById(rootView, id);
      if (hivePermissionTopMargin == null) {
        break missingId;
      }

      id = ResourceIds.id.popup_button_area_layout;
      RelativeLayout popupButtonAreaLayout = ViewBindings.findChildViewById(rootView, id);
      if (popupButtonAreaLayout == null) {
        break missingId;
      }

      id = ResourceIds.id.popup_button_main_button;
      FrameLayout popupButtonMainButton = ViewBindings.findChildViewById(rootView, id);
      if (popupButtonMainButton == null) {
        break missingId;
      }

      // Reached only after all eight lookups returned non-null; the cast requires the layout root
      // to be a RelativeLayout.
      return new HivePermissionPopupBinding((RelativeLayout) rootView, hivePermissionDialogMainButton,
          hivePermissionDialogMessage, hivePermissionDialogTitle,
          hivePermissionScrollContentLinear, hivePermissionScrollView, hivePermissionTopMargin,
          popupButtonAreaLayout, popupButtonMainButton);
    }
    // getResourceName yields the package:type/entry form, so the message names the id rather than
    // printing its integer value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
