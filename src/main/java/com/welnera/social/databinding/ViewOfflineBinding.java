/*
 * Binds the offline panel layout, a LinearLayout holding a title, a message and a retry button, to
 * typed fields; inflate loads the layout and bind resolves the three children or throws naming the
 * first id it could not find.
 */
package com.welnera.social.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.welnera.social.R;

public final class ViewOfflineBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView offlineMessage;

  @NonNull
  public final MaterialButton offlineRetry;

  @NonNull
  public final TextView offlineTitle;

  private ViewOfflineBinding(@NonNull LinearLayout rootView, @NonNull TextView offlineMessage,
      @NonNull MaterialButton offlineRetry, @NonNull TextView offlineTitle) {
    this.rootView = rootView;
    this.offlineMessage = offlineMessage;
    this.offlineRetry = offlineRetry;
    this.offlineTitle = offlineTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewOfflineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewOfflineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, then added to parent only when asked; a true attachToParent with
    // a null parent fails here.
    View root = inflater.inflate(R.layout.view_offline, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewOfflineBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in message, retry, title order, and id is updated before each so the error after
    // the block reports the right one.
    missingId: {
      id = R.id.offline_message;
      TextView offlineMessage = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (offlineMessage == null) {
        break missingId;
      }

      id = R.id.offline_retry;
      MaterialButton offlineRetry = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (offlineRetry == null) {
        break missingId;
      }

      id = R.id.offline_title;
      TextView offlineTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (offlineTitle == null) {
        break missingId;
      }

      // rootView must be a LinearLayout; any other root view makes this cast throw even when all
      // three children exist.
      return new ViewOfflineBinding((LinearLayout) rootView, offlineMessage, offlineRetry,
          offlineTitle);
    }
    // The NullPointerException carries a name such as com.welnera.social:id/offline_title rather
    // than the raw integer id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
