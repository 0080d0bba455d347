/*
 * Declares the view holder for the fragment_installer_access_login layout. It holds final
 * references to the email and password fields, the form container, the recover-password, register
 * and register-message text views and the submit button, plus the bound
 * InstallerAccessLoginViewModel. The static inflate and bind factories pass that layout id to
 * ViewDataBinding and cast the result to this type, while a subclass implements setViewModel and
 * the view updates. The view references are set once in the constructor and cannot change
 * afterward.
 */
package com.renvotra.gold.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.renvotra.gold.R;
import com.renvotra.gold.customs.TextInputEditText;
import com.renvotra.gold.customs.UpdateSubmitButton;
import com.renvotra.gold.installerAccess.login.InstallerAccessLoginViewModel;

public abstract class FragmentInstallerAccessLoginBinding extends ViewDataBinding {
  @NonNull
  public final TextInputEditText email;

  @NonNull
  public final LinearLayout formContainer;

  @NonNull
  public final TextInputEditText password;

  @NonNull
  public final TextView recoverPasswordBtn;

  @NonNull
  public final TextView registerBtn;

  @NonNull
  public final TextView registerMessage;

  @NonNull
  public final UpdateSubmitButton submitBtn;

  /**
   * Null until a subclass's setViewModel stores a value; getViewModel returns it unchanged.
   */
  @Bindable
  protected InstallerAccessLoginViewModel mViewModel;

  protected FragmentInstallerAccessLoginBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextInputEditText email, LinearLayout formContainer,
      TextInputEditText password, TextView recoverPasswordBtn, TextView registerBtn,
      TextView registerMessage, UpdateSubmitButton submitBtn) {
    // The subclass passes its observed-object count and the views in this fixed order, and the
    // constructor only stores them.
    super(_bindingComponent, _root, _localFieldCount);
    this.email = email;
    this.formContainer = formContainer;
    this.password = password;
    this.recoverPasswordBtn = recoverPasswordBtn;
    this.registerBtn = registerBtn;
    this.registerMessage = registerMessage;
    this.submitBtn = submitBtn;
  }

  public abstract void setViewModel(@Nullable InstallerAccessLoginViewModel viewModel);

  @Nullable
  public InstallerAccessLoginViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentInstallerAccessLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component, so both non-deprecated inflate forms end in
    // inflateInternal.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentInstallerAccessLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated root is added to root; with false, root only supplies
    // layout parameters.
    return (FragmentInstallerAccessLoginBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_installer_access_login, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentInstallerAccessLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentInstallerAccessLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the caller must add the returned root view.
    return (FragmentInstallerAccessLoginBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_installer_access_login, null, false, component);
  }

  @NonNull
  public static FragmentInstallerAccessLoginBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentInstallerAccessLoginBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The view must already be the root of this layout.
    return (FragmentInstallerAccessLoginBinding)bind(component, view, R.layout.fragment_installer_access_login);
  }
}
