/*
 * Wraps the hive_permission_content layout in a typed holder. inflate builds the view tree from
 * that layout resource and passes it to bind, which finds the one required TextView by id and
 * pairs it with the LinearLayout root. Code that already has the tree can call bind directly, and
 * getRoot then returns the same root that was passed in. If the child is absent, bind throws a
 * NullPointerException carrying its resource name.
 */
package com.galvivo.service.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvivo.ui.ResourceIds;

public final class HivePermissionContentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView hivePermissionStringTextView;

  private HivePermissionContentBinding(@NonNull LinearLayout rootView,
      @NonNull TextView hivePermissionStringTextView) {
    this.rootView = rootView;
    this.hivePermissionStringTextView = hivePermissionStringTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HivePermissionContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HivePermissionContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, so a non-null parent only supplies layout params;
    // attaching happens on the next step if requested.
    View root = inflater.inflate(ResourceIds.layout.hive_permission_content, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HivePermissionContentBinding bind(@NonNull View rootView) {
    // The id of the last lookup is kept so a missing view can be reported by name.
    int id;
    missingId: {
      id = ResourceIds.id.hive_permission_string_text_view;
      TextView hivePermissionStringTextView = ViewBindings.findChildViewById(rootView, id);
      if (hivePermissionStringTextView == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; any other root type throws
      // ClassCastException.
      return new HivePermissionContentBinding((LinearLayout) rootView,
          hivePermissionStringTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
