/*
 * Declares the binding type for the installer-access module configuration layout. It holds the
 * scrolling mainList view and a bindable InstallerAccessModuleConfigurationViewModel. Its static
 * inflate and bind methods create or attach an instance for that layout. The overloads without a
 * component pass DataBindingUtil's default component to the deprecated overloads that take one.
 */
package com.renvotra.gold.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.renvotra.gold.dataBinding.viewModels.InstallerAccessModuleConfigurationViewModel;

public abstract class FragmentInstallerAccessModuleConfigurationBinding extends androidx.databinding.ViewDataBinding {
	@NonNull
	public final androidx.core.widget.NestedScrollView mainList;
	/**
	 * Set through the abstract setViewModel and read back by getViewModel.
	 */
	@Bindable
	protected InstallerAccessModuleConfigurationViewModel mViewModel;
	protected FragmentInstallerAccessModuleConfigurationBinding(Object _bindingComponent, View _root, int _localFieldCount
			, androidx.core.widget.NestedScrollView mainList
			) {
		// _localFieldCount is the number of observable slots the concrete binding registers.
		super(_bindingComponent, _root, _localFieldCount);
		this.mainList = mainList;
	}
	/**
	 * Left abstract, so the concrete binding can register observers and schedule a rebind when the
	 * view model is replaced.
	 */
	public abstract void setViewModel(@Nullable InstallerAccessModuleConfigurationViewModel viewModel);

    @Nullable
	public InstallerAccessModuleConfigurationViewModel getViewModel() {
		return mViewModel;
	}

	@NonNull
	public static FragmentInstallerAccessModuleConfigurationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
		return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
	}
	@NonNull
    @Deprecated
	public static FragmentInstallerAccessModuleConfigurationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
		// Inflates the module configuration layout into root, attaching it only when attachToRoot
		// is true.
		return ViewDataBinding.<FragmentInstallerAccessModuleConfigurationBinding>inflateInternal(inflater, com.renvotra.gold.R.layout.fragment_installer_access_module_configuration, root, attachToRoot, component);
	}

	@NonNull
	public static FragmentInstallerAccessModuleConfigurationBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, DataBindingUtil.getDefaultComponent());
	}
	@NonNull
    @Deprecated
	public static FragmentInstallerAccessModuleConfigurationBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
		// Inflates with no parent and without attaching, so the caller must add the root view
		// itself.
		return ViewDataBinding.<FragmentInstallerAccessModuleConfigurationBinding>inflateInternal(inflater, com.renvotra.gold.R.layout.fragment_installer_access_module_configuration, null, false, component);
	}

	@NonNull
	public static FragmentInstallerAccessModuleConfigurationBinding bind(@NonNull View view) {
		return bind(view, DataBindingUtil.getDefaultComponent());
	}
	@NonNull
    @Deprecated
	public static FragmentInstallerAccessModuleConfigurationBinding bind(@NonNull View view, @Nullable Object component) {
		// Attaches to an already inflated view; the cast assumes the view comes from the module
		// configuration layout.
		return (FragmentInstallerAccessModuleConfigurationBinding)bind(component, view, com.renvotra.gold.R.layout.fragment_installer_access_module_configuration);
	}
}
