/*
 * Binds the QR confirmation dialog layout, exposing its confirm button, image, header and message
 * text views as typed fields. inflate creates the view tree and defers to bind, which looks up the
 * four children in order and builds the binding only after all are present. getRoot returns the
 * ConstraintLayout that those lookups started from.
 */
package com.weldalia.authentication.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weldalia.authentication.R;

public final class DialogConfirmQrBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton buttonConfirm;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final AppCompatTextView textViewHeader;

  @NonNull
  public final AppCompatTextView textViewMessage;

  private DialogConfirmQrBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton buttonConfirm, @NonNull ImageView imageView,
      @NonNull AppCompatTextView textViewHeader, @NonNull AppCompatTextView textViewMessage) {
    this.rootView = rootView;
    this.buttonConfirm = buttonConfirm;
    this.imageView = imageView;
    this.textViewHeader = textViewHeader;
    this.textViewMessage = textViewMessage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogConfirmQrBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing no parent and false, so the root is neither attached nor given parent layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogConfirmQrBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is honoured by adding the root after inflation rather than through the
    // inflater, so parent must be non-null when it is true.
    View root = inflater.inflate(R.layout.dialog_confirm_qr, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogConfirmQrBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that could not be found.
    int id;
    missingId: {
      id = R.id.buttonConfirm;
      AppCompatButton buttonConfirm = ViewBindings.findChildViewById(rootView, id);
      if (buttonConfirm == null) {
        break missingId;
      }

      // Lookups stop at the first null, so later ids are never queried once one is missing.
      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.textViewHeader;
      AppCompatTextView textViewHeader = ViewBindings.findChildViewById(rootView, id);
      if (textViewHeader == null) {
        break missingId;
      }

      id = R.id.textViewMessage;
      AppCompatTextView textViewMessage = ViewBindings.findChildViewById(rootView, id);
      if (textViewMessage == null) {
        break missingId;
      }

      // Reached only when all four lookups succeeded; the cast needs the root to be a
      // ConstraintLayout.
      return new DialogConfirmQrBinding((ConstraintLayout) rootView, buttonConfirm, imageView,
          textViewHeader, textViewMessage);
    }
    // getResourceName turns the numeric id into its resource name, so a missing textViewMessage is
    // reported by that entry's name rather than by an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
