/*
 * Binds the social_dialog layout: a LinearLayout root holding six required children, namely a
 * TextView, an AppCompatImageView, two RelativeLayout containers, a ProgressBar and a HiveWebView.
 * Both inflate overloads end in bind. bind resolves the children in declaration order and either
 * returns a holder with all six or throws a NullPointerException naming the first id it could not
 * find. Since ids are searched under the given root, bind works on any tree built from this
 * layout, whether freshly inflated or already on screen.
 */
package com.galvivo.service.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvivo.ui.ResourceIds;
import com.galvivo.ui.webview.HiveWebView;

public final class SocialDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView socialBackToGame;

  @NonNull
  public final AppCompatImageView socialBackToGameArrow;

  @NonNull
  public final RelativeLayout socialDialogBottomWebview;

  @NonNull
  public final RelativeLayout socialDialogTopBar;

  @NonNull
  public final ProgressBar socialHiveSpinner;

  @NonNull
  public final HiveWebView socialHiveWebview;

  private SocialDialogBinding(@NonNull LinearLayout rootView, @NonNull TextView socialBackToGame,
      @NonNull AppCompatImageView socialBackToGameArrow,
      @NonNull RelativeLayout socialDialogBottomWebview,
      @NonNull RelativeLayout socialDialogTopBar, @NonNull ProgressBar socialHiveSpinner,
      @NonNull HiveWebView socialHiveWebview) {
    this.rootView = rootView;
    this.socialBackToGame = socialBackToGame;
    this.socialBackToGameArrow = socialBackToGameArrow;
    this.socialDialogBottomWebview = socialDialogBottomWebview;
    this.socialDialogTopBar = socialDialogTopBar;
    this.socialHiveSpinner = socialHiveSpinner;
    this.socialHiveWebview = socialHiveWebview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SocialDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach, so the caller must add getRoot() to a hierarchy
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SocialDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(ResourceIds.layout.social_dialog, parent, false);
    if (attachToParent) {
      // Attaching after inflation keeps root pointing at the layout's own root, which bind needs;
      // asking the inflater to attach would make it return the parent instead.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SocialDialogBinding bind(@NonNull View rootView) {
    // The id of the last lookup is kept so a missing view can be reported by name.
    int id;
    missingId: {
      // Lookup order matters only for reporting. With several children missing, the message names
      // the earliest in this sequence, such as social_BackToGame when it and social_HiveWebview
      // are both absent.
      id = ResourceIds.id.social_BackToGame;
      TextView socialBackToGame = ViewBindings.findChildViewById(rootView, id);
      if (socialBackToGame == null) {
        break missingId;
      }

      id = ResourceIds.id.social_BackToGameArrow;
      AppCompatImageView socialBackToGameArrow = ViewBindings.findChildViewById(rootView, id);
      if (socialBackToGameArrow == null) {
        break missingId;
      }

      id = ResourceIds.id.social_DialogBottomWebview;
      RelativeLayout socialDialogBottomWebview = ViewBindings.findChildViewById(rootView, id);
      if (socialDialogBottomWebview == null) {
        break missingId;
      }

      id = ResourceIds.id.social_DialogTopBar;
      RelativeLayout socialDialogTopBar = ViewBindings.findChildViewById(rootView, id);
      if (socialDialogTopBar == null) {
        break missingId;
      }

      id = ResourceIds.id.social_HiveSpinner;
      ProgressBar socialHiveSpinner = ViewBindings.findChildViewById(rootView, id);
      if (socialHiveSpinner == null) {
        break missingId;
      }

      id = ResourceIds.id.social_HiveWebview;
      // HiveWebView comes from the project's webview package; a view with this id but of another
      // class fails with ClassCastException, not through the missing-id path.
      HiveWebView socialHiveWebview = ViewBindings.findChildViewById(rootView, id);
      if (socialHiveWebview == null) {
        break missingId;
      }

      return new SocialDialogBinding((LinearLayout) rootView, socialBackToGame,
          socialBackToGameArrow, socialDialogBottomWebview, socialDialogTopBar, socialHiveSpinner,
          socialHiveWebview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
