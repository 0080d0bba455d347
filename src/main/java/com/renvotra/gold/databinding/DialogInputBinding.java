/*
 * Declares the view holder for the dialog_input layout, with public references to the input field,
 * positive button, question container and title, plus the bound InputDialogViewModel. Instances
 * come from the static inflate and bind factories, which hand the layout id to ViewDataBinding and
 * cast the result. A subclass supplies setViewModel and the actual view updates.
 */
package com.renvotra.gold.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.renvotra.gold.R;
import com.renvotra.gold.dataBinding.viewModels.InputDialogViewModel;

public abstract class DialogInputBinding extends ViewDataBinding {
  @NonNull
  public final EditText inputView;

  @NonNull
  public final Button positiveBtn;

  @NonNull
  public final ConstraintLayout questionContainer;

  @NonNull
  public final TextView titleView;

  /**
   * Stays null until setViewModel is called; getViewModel returns it as is.
   */
  @Bindable
  protected InputDialogViewModel mViewModel;

  protected DialogInputBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText inputView, Button positiveBtn, ConstraintLayout questionContainer,
      TextView titleView) {
    // _localFieldCount tells the base class how many observable objects the subclass may register.
    super(_bindingComponent, _root, _localFieldCount);
    this.inputView = inputView;
    this.positiveBtn = positiveBtn;
    this.questionContainer = questionContainer;
    this.titleView = titleView;
  }

  public abstract void setViewModel(@Nullable InputDialogViewModel viewModel);

  @Nullable
  public InputDialogViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static DialogInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component; the four-argument form does the inflating.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The cast relies on dialog_input being a data-binding layout whose binding is this type.
    return (DialogInputBinding) ViewDataBinding.inflateInternal(inflater, R.layout.dialog_input, root, attachToRoot, component);
  }

  @NonNull
  public static DialogInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller must add the root view itself.
    return (DialogInputBinding) ViewDataBinding.inflateInternal(inflater, R.layout.dialog_input, null, false, component);
  }

  @NonNull
  public static DialogInputBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogInputBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated dialog_input layout.
    return (DialogInputBinding)bind(component, view, R.layout.dialog_input);
  }
}
