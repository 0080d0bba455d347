/*
 * Exposes the views of fragment_installer_object_edit as final fields: a save button, a text input
 * layout, a title and a label edit text. Factory methods inflate or bind that layout. No bindable
 * variable is declared, so callers drive these views directly through the fields. The overloads
 * without a component pass DataBindingUtil's default component, and every inflate path ends in
 * ViewDataBinding.inflateInternal.
 */
package com.renvotra.gold.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.renvotra.gold.R;

public abstract class FragmentInstallerObjectEditBinding extends ViewDataBinding {
  @NonNull
  public final Button installerEditLabelSaveButton;

  @NonNull
  public final TextInputLayout installerEditLabelTextInputLayout;

  @NonNull
  public final TextView installerEditLabelTitle;

  @NonNull
  public final TextInputEditText installerLabelEditText;

  /**
   * Each view field is assigned once, here, from views that the concrete subclass mapped out of
   * the layout.
   */
  protected FragmentInstallerObjectEditBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button installerEditLabelSaveButton,
      TextInputLayout installerEditLabelTextInputLayout, TextView installerEditLabelTitle,
      TextInputEditText installerLabelEditText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.installerEditLabelSaveButton = installerEditLabelSaveButton;
    this.installerEditLabelTextInputLayout = installerEditLabelTextInputLayout;
    this.installerEditLabelTitle = installerEditLabelTitle;
    this.installerLabelEditText = installerLabelEditText;
  }

  @NonNull
  public static FragmentInstallerObjectEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only lends layout parameters and the view is not added to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentInstallerObjectEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // All inflate overloads share this layout id, so a binding is always built from
    // fragment_installer_object_edit.
    return ViewDataBinding.<FragmentInstallerObjectEditBinding>inflateInternal(inflater, R.layout.fragment_installer_object_edit, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentInstallerObjectEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentInstallerObjectEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attachToRoot false inflates the view with no parent layout parameters.
    return ViewDataBinding.<FragmentInstallerObjectEditBinding>inflateInternal(inflater, R.layout.fragment_installer_object_edit, null, false, component);
  }

  @NonNull
  public static FragmentInstallerObjectEditBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentInstallerObjectEditBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast assumes view came from fragment_installer_object_edit.
    return (FragmentInstallerObjectEditBinding)bind(component, view, R.layout.fragment_installer_object_edit);
  }
}
