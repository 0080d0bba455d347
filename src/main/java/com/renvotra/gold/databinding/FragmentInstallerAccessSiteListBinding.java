/*
 * Base type for the installer access site list screen's binding. It exposes the empty list
 * container, its image and text, and the RecyclerView that holds the list. It also holds a
 * bindable view model that subclasses set through setViewModel. The static inflate and bind
 * methods turn the fragment_installer_access_site_list layout, or a view already inflated from it,
 * into an instance of this type.
 */
package com.renvotra.gold.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.renvotra.gold.R;
import com.renvotra.gold.installerAccess.siteList.InstallerAccessSiteListViewModel;

public abstract class FragmentInstallerAccessSiteListBinding extends ViewDataBinding {

    /**
     * Views are assigned once in the constructor and never reassigned.
     */
    public final ConstraintLayout installerAccessEmptyListContainer;
    public final ImageView installerAccessEmptyListContainerImageView;
    public final TextView installerAccessEmptyListContainerText;
    public final RecyclerView installerAccessSiteList;
    /**
     * Written by the subclass's setViewModel and read through getViewModel. It is null until one
     * is set.
     */
    @Bindable
    protected InstallerAccessSiteListViewModel mViewModel;

    /**
     * _localFieldCount is the number of change registrations the subclass will use.
     */
    protected FragmentInstallerAccessSiteListBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                                   ConstraintLayout installerAccessEmptyListContainer,
                                                   ImageView installerAccessEmptyListContainerImageView,
                                                   TextView installerAccessEmptyListContainerText,
                                                   RecyclerView installerAccessSiteList) {
        super(_bindingComponent, _root, _localFieldCount);
        this.installerAccessEmptyListContainer = installerAccessEmptyListContainer;
        this.installerAccessEmptyListContainerImageView = installerAccessEmptyListContainerImageView;
        this.installerAccessEmptyListContainerText = installerAccessEmptyListContainerText;
        this.installerAccessSiteList = installerAccessSiteList;
    }

    /**
     * Each subclass decides how a new view model is stored and how it triggers a rebind.
     */
    public abstract void setViewModel(@Nullable InstallerAccessSiteListViewModel viewModel);

    @Nullable
    public InstallerAccessSiteListViewModel getViewModel() {
        return mViewModel;
    }

    /**
     * Uses the default component and neither a parent nor attaching, through the four-argument
     * form.
     */
    public static FragmentInstallerAccessSiteListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Passing a parent while attachToParent is false still lets that parent be used for layout
     * parameters.
     */
    public static FragmentInstallerAccessSiteListBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentInstallerAccessSiteListBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return inflate(inflater, null, false, component);
    }

    @Deprecated
    public static FragmentInstallerAccessSiteListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // All inflate overloads end here, with the layout fixed to
        // fragment_installer_access_site_list.
        return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_installer_access_site_list, root, attachToRoot, component);
    }

    public static FragmentInstallerAccessSiteListBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentInstallerAccessSiteListBinding bind(@NonNull View view, @Nullable Object component) {
        // The view must come from that same layout, because the result is cast to this type.
        return (FragmentInstallerAccessSiteListBinding) bind(component, view, R.layout.fragment_installer_access_site_list);
    }
}
