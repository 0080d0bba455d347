/*
 * Keeps ten views of an email settings form in step with an
 * InstallerAccessModuleConfigurationEmailDelegate in both directions. The delegate arrives through
 * setDelegate or setVariable and is registered for property changes. Each change sets a bit in
 * mDirtyFlags, and executeBindings later drains those bits and pushes only the affected delegate
 * values into the views. Text typed into the four edit fields flows back to the delegate's setters
 * through InverseBindingListener instances, and password focus changes reach the delegate through
 * the focus callback. The constructor's invalidateAll call is what lets the one-time hints,
 * watchers and focus listener be installed.
 */
package com.renvotra.gold.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.google.android.material.textfield.TextInputLayout;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.R;
import com.renvotra.gold.dataBinding.bindingAdapters.BindingAdaptersKt;
import com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationEmailDelegate;
import com.renvotra.gold.generated.callback.OnFocusChangeListener;

/**
 * Implementing OnFocusChangeListener.Listener lets the focus callback object call back into
 * _internalCallbackOnFocusChange on this instance.
 */
public class ViewInstallerAccessModuleConfigurationEmailBindingImpl extends ViewInstallerAccessModuleConfigurationEmailBinding implements OnFocusChangeListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Both tables are null, so mapBindings gathers only the bound views into the array that
        // the private constructor unpacks.
        sIncludes = null;
        sViewsWithIds = null;
    }
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    private final TextInputLayout outgoingServerLayout;
    @NonNull
    private final EditText outgoingServer;
    @NonNull
    private final TextInputLayout portLayout;
    @NonNull
    private final EditText port;
    @NonNull
    private final TextView authenticationLabel;
    @NonNull
    private final TextInputLayout usernameLayout;
    @NonNull
    private final EditText username;
    @NonNull
    private final TextInputLayout passwordLayout;
    @NonNull
    private final EditText password;
    /**
     * Created once in the constructor and attached to the password field only when the full-rebind
     * bit 0x40 is processed in executeBindings.
     */
    @Nullable
    private final View.OnFocusChangeListener mPasswordFocusCallback;
    // Inverse Binding Event Handlers
    private InverseBindingListener outgoingServerandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of delegate.outgoingServer
            String callbackArg_0 = TextViewBindingAdapter.getTextString(outgoingServer);
            // localize variables for thread safety
            InstallerAccessModuleConfigurationEmailDelegate delegate = mDelegate;
            // With no delegate the typed text is dropped and nothing is buffered; once a delegate
            // is set, its bit 0x1 rebinds the field and overwrites what was typed.
            if (delegate != null) {
                delegate.setOutgoingServer(callbackArg_0);
            }
        }
    };
    /**
     * Same pattern as the outgoing-server listener: on each text change the port field's current
     * text is handed to delegate.setPort as a string.
     */
    private InverseBindingListener portandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of delegate.port
            String callbackArg_0 = TextViewBindingAdapter.getTextString(port);
            // localize variables for thread safety
            InstallerAccessModuleConfigurationEmailDelegate delegate = mDelegate;
            if (delegate != null) {
                delegate.setPort(callbackArg_0);
            }
        }
    };
    /**
     * Forwards the username field's current text to delegate.setUsername, skipping the call when
     * no delegate is set.
     */
    private InverseBindingListener usernameandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of delegate.username
            String callbackArg_0 = TextViewBindingAdapter.getTextString(username);
            // localize variables for thread safety
            InstallerAccessModuleConfigurationEmailDelegate delegate = mDelegate;
            if (delegate != null) {
                delegate.setUsername(callbackArg_0);
            }
        }
    };
    /**
     * Forwards the password field's current text to delegate.setPassword, skipping the call when
     * no delegate is set.
     */
    private InverseBindingListener passwordandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of delegate.password
            String callbackArg_0 = TextViewBindingAdapter.getTextString(password);
            // localize variables for thread safety
            InstallerAccessModuleConfigurationEmailDelegate delegate = mDelegate;
            if (delegate != null) {
                delegate.setPassword(callbackArg_0);
            }
        }
    };

    public ViewInstallerAccessModuleConfigurationEmailBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Ten views are expected, and their order in the bindings array must match the indices
        // read by the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private ViewInstallerAccessModuleConfigurationEmailBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One locally observed field, the delegate, which setDelegate registers as local field 0.
        super(bindingComponent, root, 1
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.outgoingServerLayout = (TextInputLayout) bindings[1];
        this.outgoingServerLayout.setTag(null);
        this.outgoingServer = (EditText) bindings[2];
        this.outgoingServer.setTag(null);
        this.portLayout = (TextInputLayout) bindings[3];
        this.portLayout.setTag(null);
        this.port = (EditText) bindings[4];
        this.port.setTag(null);
        this.authenticationLabel = (TextView) bindings[5];
        this.authenticationLabel.setTag(null);
        this.usernameLayout = (TextInputLayout) bindings[6];
        this.usernameLayout.setTag(null);
        this.username = (EditText) bindings[7];
        this.username.setTag(null);
        this.passwordLayout = (TextInputLayout) bindings[8];
        this.passwordLayout.setTag(null);
        this.password = (EditText) bindings[9];
        this.password.setTag(null);
        setRootTag(root);
        // Source id 1 comes back as sourceId, but _internalCallbackOnFocusChange does not inspect
        // it.
        mPasswordFocusCallback = new OnFocusChangeListener(this, 1);
        // Runs last, so all views and the callback exist before the first rebind is requested.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning rather than OR-ing replaces any pending bits, yet 0x40 alone still
                // makes every branch of executeBindings run, because every mask there includes it.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only id 6, the delegate, is accepted; any other id leaves state unchanged and returns
        // false.
        if (6 == variableId) {
            setDelegate((InstallerAccessModuleConfigurationEmailDelegate) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setDelegate(@Nullable InstallerAccessModuleConfigurationEmailDelegate Delegate) {
        // Registration ties the delegate's property changes to local field 0, which onFieldChange
        // routes to onChangeDelegate.
        updateRegistration(0, Delegate);
        this.mDelegate = Delegate;
        synchronized(this) {
            // Bit 0x1 is part of every delegate-backed mask in executeBindings, so all five values
            // are read again from the new delegate.
            mDirtyFlags |= 0x1L;
        }
        // Notifies observers of this binding, using the same id 6 that setVariable accepts.
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0, the delegate, is observed; any other field reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeDelegate((InstallerAccessModuleConfigurationEmailDelegate) object, fieldId);
        }
        return false;
    }
    private boolean onChangeDelegate(InstallerAccessModuleConfigurationEmailDelegate Delegate, int fieldId) {
        // fieldId 0 sets the same bit as a new delegate, so all five properties are read again;
        // every other known id sets one property bit, as in the flag mapping.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 25) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 29) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 38) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 28) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 27) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        // Unrecognised property ids return false, so no rebind is requested for them.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared under the lock, so changes that arrive during the bind
        // set fresh bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String delegateOutgoingServer = null;
        String delegatePort = null;
        String delegatePasswordError = null;
        String delegatePassword = null;
        // Read once into a local so every getter below uses the same delegate even if setDelegate
        // runs meanwhile.
        InstallerAccessModuleConfigurationEmailDelegate delegate = mDelegate;
        String delegateUsername = null;

        // 0x7f covers all seven bits, and each inner mask joins the delegate bit 0x1, one property
        // bit and the full-rebind bit 0x40.
        if ((dirtyFlags & 0x7fL) != 0) {

            // Example: after a port-only change the flags are 0x4; 0x4 & 0x45 is nonzero while
            // 0x51, 0x61, 0x49 and 0x43 each give zero, so only getPort is called.
            if ((dirtyFlags & 0x45L) != 0) {
                // With no delegate the value stays null and is still written to the view further
                // down.
                if (delegate != null) {
                    // read delegate.port
                    delegatePort = delegate.getPort();
                }
            }
            if ((dirtyFlags & 0x51L) != 0) {
                if (delegate != null) {
                    // read delegate.passwordError
                    delegatePasswordError = delegate.getPasswordError();
                }
            }
            if ((dirtyFlags & 0x61L) != 0) {
                if (delegate != null) {
                    // read delegate.password
                    delegatePassword = delegate.getPassword();
                }
            }
            if ((dirtyFlags & 0x49L) != 0) {
                if (delegate != null) {
                    // read delegate.username
                    delegateUsername = delegate.getUsername();
                }
            }
            if ((dirtyFlags & 0x43L) != 0) {
                if (delegate != null) {
                    // read delegate.outgoingServer
                    delegateOutgoingServer = delegate.getOutgoingServer();
                }
            }
        }
        // Only invalidateAll sets 0x40, so hints, text watchers and the focus listener are
        // installed after construction or a full invalidation, not on every property change.
        if ((dirtyFlags & 0x40L) != 0) {

            // Hints are looked up through TranslationManager at bind time rather than taken from
            // the layout.
            this.outgoingServerLayout.setHint(TranslationManager.getString(R.string.outgoing_server_smtp));
            TextViewBindingAdapter.setTextWatcher(this.outgoingServer, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, outgoingServerandroidTextAttrChanged);
            this.portLayout.setHint(TranslationManager.getString(R.string.layout_static_port));
            TextViewBindingAdapter.setTextWatcher(this.port, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, portandroidTextAttrChanged);
            TextViewBindingAdapter.setText(this.authenticationLabel, TranslationManager.getString(R.string.authentication_optional));
            this.usernameLayout.setHint(TranslationManager.getString(R.string.layout_hint_user_name));
            TextViewBindingAdapter.setTextWatcher(this.username, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, usernameandroidTextAttrChanged);
            this.passwordLayout.setHint(TranslationManager.getString(R.string.layout_password));
            // The focus listener and the text watchers are installed whether or not a delegate
            // exists, because each callback checks for a null delegate itself.
            BindingAdaptersKt.setOnFocusChange(this.password, mPasswordFocusCallback);
            TextViewBindingAdapter.setTextWatcher(this.password, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, passwordandroidTextAttrChanged);
        }
        // Each write uses the same mask as its read above, so a view is touched only when its
        // value was just read.
        if ((dirtyFlags & 0x43L) != 0) {

            TextViewBindingAdapter.setText(this.outgoingServer, delegateOutgoingServer);
        }
        if ((dirtyFlags & 0x45L) != 0) {

            TextViewBindingAdapter.setText(this.port, delegatePort);
        }
        if ((dirtyFlags & 0x49L) != 0) {

            TextViewBindingAdapter.setText(this.username, delegateUsername);
        }
        if ((dirtyFlags & 0x51L) != 0) {

            // The password layout's error comes from passwordError, and it stays null when no
            // delegate is set.
            BindingAdaptersKt.setErrorMessage(this.passwordLayout, delegatePasswordError);
        }
        if ((dirtyFlags & 0x61L) != 0) {

            TextViewBindingAdapter.setText(this.password, delegatePassword);
        }
    }
    /**
     * Reached through mPasswordFocusCallback; only the new focus state is forwarded, and sourceId
     * and the view are ignored.
     */
    @Override
    public final void _internalCallbackOnFocusChange(int sourceId , View callbackArg_0, boolean callbackArg_1) {
        // localize variables for thread safety
        // delegate != null
        boolean delegateJavaLangObjectNull = false;
        // delegate
        InstallerAccessModuleConfigurationEmailDelegate delegate = mDelegate;



        // Focus changes that arrive while no delegate is set are dropped.
        delegateJavaLangObjectNull = (delegate) != (null);
        if (delegateJavaLangObjectNull) {


            delegate.onPasswordFocusChange(callbackArg_1);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): delegate
        flag 1 (0x2L): delegate.outgoingServer
        flag 2 (0x4L): delegate.port
        flag 3 (0x8L): delegate.username
        flag 4 (0x10L): delegate.passwordError
        flag 5 (0x20L): delegate.password
        flag 6 (0x40L): null
    flag mapping end*/
}
