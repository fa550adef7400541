/*
 * Binds the main screen's layout to typed fields: inflate loads the layout and hands it to bind,
 * which looks up each required child by id, wraps the offline child in its own ViewOfflineBinding,
 * and builds the immutable binding. Any missing child stops binding with an exception naming that
 * id, so callers either get every view or none.
 */
package com.welnera.social.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.welnera.social.R;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * The inflated top-level view returned by getRoot; bind casts the same object into the public
   * root field, so both refer to one FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout content;

  @NonNull
  public final FrameLayout fullscreenContainer;

  @NonNull
  public final View navigationBarFill;

  @NonNull
  public final ViewOfflineBinding offline;

  @NonNull
  public final LinearProgressIndicator progress;

  @NonNull
  public final FrameLayout root;

  @NonNull
  public final View statusBarFill;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  private ActivityMainBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout content,
      @NonNull FrameLayout fullscreenContainer, @NonNull View navigationBarFill,
      @NonNull ViewOfflineBinding offline, @NonNull LinearProgressIndicator progress,
      @NonNull FrameLayout root, @NonNull View statusBarFill,
      @NonNull SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.content = content;
    this.fullscreenContainer = fullscreenContainer;
    this.navigationBarFill = navigationBarFill;
    this.offline = offline;
    this.progress = progress;
    this.root = root;
    this.statusBarFill = statusBarFill;
    this.swipeRefresh = swipeRefresh;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is always inflated unattached and then added by hand, so when attachToParent is
   * true the parent must be non-null.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before the lookup, so breaking out of this labelled block leaves id
    // on the first view that was not found.
    missingId: {
      id = R.id.content;
      FrameLayout content = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.fullscreen_container;
      FrameLayout fullscreenContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (fullscreenContainer == null) {
        break missingId;
      }

      id = R.id.navigation_bar_fill;
      View navigationBarFill = ViewBindings.findChildViewById(rootView, id);
      if (navigationBarFill == null) {
        break missingId;
      }

      id = R.id.offline;
      View offline = ViewBindings.findChildViewById(rootView, id);
      if (offline == null) {
        break missingId;
      }
      // The offline child is bound as a nested binding, which throws on its own if one of its
      // three inner views is absent.
      ViewOfflineBinding binding_offline = ViewOfflineBinding.bind(offline);

      id = R.id.progress;
      LinearProgressIndicator progress = (LinearProgressIndicator) ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      // The root is not looked up by id: the view passed in must itself be a FrameLayout or this
      // cast fails.
      FrameLayout root = (FrameLayout) rootView;

      id = R.id.status_bar_fill;
      View statusBarFill = ViewBindings.findChildViewById(rootView, id);
      if (statusBarFill == null) {
        break missingId;
      }

      id = R.id.swipe_refresh;
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      return new ActivityMainBinding((FrameLayout) rootView, content, fullscreenContainer,
          navigationBarFill, binding_offline, progress, root, statusBarFill, swipeRefresh);
    }
    // getResourceName gives the package:type/entry form, so a missing progress bar reports
    // something like com.welnera.social:id/progress.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
