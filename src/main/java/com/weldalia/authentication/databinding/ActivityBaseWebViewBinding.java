/*
 * Binds the web-view activity layout to typed fields, so callers reach its back and close buttons,
 * environment label, web view and progress bar without lookups. Both inflate overloads lead to
 * bind, which resolves each required child by id before building the object. An instance therefore
 * exists only once all five views are found; otherwise bind throws and names the first absent id.
 */
package com.weldalia.authentication.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weldalia.authentication.R;

public final class ActivityBaseWebViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnBack;

  @NonNull
  public final Button btnClose;

  @NonNull
  public final TextView textViewEnvironment;

  @NonNull
  public final WebView webView;

  @NonNull
  public final ProgressBar webViewProgressbar;

  /**
   * Private, so instances come only from bind, which has already checked each argument for null.
   */
  private ActivityBaseWebViewBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnBack,
      @NonNull Button btnClose, @NonNull TextView textViewEnvironment, @NonNull WebView webView,
      @NonNull ProgressBar webViewProgressbar) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnClose = btnClose;
    this.textViewEnvironment = textViewEnvironment;
    this.webView = webView;
    this.webViewProgressbar = webViewProgressbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBaseWebViewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBaseWebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout params are computed; attaching happens
    // separately below, so parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_base_web_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBaseWebViewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that could not be found.
    int id;
    missingId: {
      id = R.id.btnBack;
      Button btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnClose;
      Button btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.textViewEnvironment;
      TextView textViewEnvironment = ViewBindings.findChildViewById(rootView, id);
      if (textViewEnvironment == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      id = R.id.webViewProgressbar;
      ProgressBar webViewProgressbar = ViewBindings.findChildViewById(rootView, id);
      if (webViewProgressbar == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new ActivityBaseWebViewBinding((ConstraintLayout) rootView, btnBack, btnClose,
          textViewEnvironment, webView, webViewProgressbar);
    }
    // For example, if btnBack is found but btnClose is not, id still holds R.id.btnClose and the
    // message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
