/*
 * Keeps an account-list view in step with its list delegate: the root holds four row containers,
 * each wrapping an included single-account binding, followed by an add label. Changes arrive
 * through setDelegate or through change callbacks from the observed list delegate and from up to
 * four account delegates, and each sets a bit in mDirtyFlags and asks for a rebind.
 * executeBindings later takes and clears those bits and reads the delegate. It hands accountList
 * entries 0 to 3 to the four included bindings, shows containers two to four according to
 * visibleItems and the add label according to hasAdd, then runs the included bindings. A click on
 * the label calls the delegate's onAddClick.
 */
package com.renvotra.gold.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LifecycleOwner;

import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.R;
import com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationAccountDelegate;
import com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationAccountListDelegate;
import com.renvotra.gold.generated.callback.OnClickListener;

import java.util.ArrayList;

public class ViewInstallerAccessModuleConfigurationAccountListBindingImpl extends ViewInstallerAccessModuleConfigurationAccountListBinding implements OnClickListener.Listener {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // Ten binding slots: slots 1 to 4 are the row containers, and each includes the single-account
    // layout whose binding lands in slots 6 to 9 in the same order.
    sIncludes = new ViewDataBinding.IncludedLayouts(10);
    sIncludes.setIncludes(1, 
        new String[] {"view_installer_access_module_configuration_account"},
        new int[] {6},
        new int[] {R.layout.view_installer_access_module_configuration_account});
    sIncludes.setIncludes(2, 
        new String[] {"view_installer_access_module_configuration_account"},
        new int[] {7},
        new int[] {R.layout.view_installer_access_module_configuration_account});
    sIncludes.setIncludes(3, 
        new String[] {"view_installer_access_module_configuration_account"},
        new int[] {8},
        new int[] {R.layout.view_installer_access_module_configuration_account});
    sIncludes.setIncludes(4, 
        new String[] {"view_installer_access_module_configuration_account"},
        new int[] {9},
        new int[] {R.layout.view_installer_access_module_configuration_account});
    // No view is found by id; every bound view is located through its binding tag.
    sViewsWithIds = null;
  }
  // views
  @NonNull
  private final LinearLayout mboundView0;
  /**
   * The first container never has its visibility set, so the first row always shows, unlike
   * containers two to four.
   */
  @NonNull
  private final LinearLayout mboundView1;
  /**
   * Row inside container one; it is given accountList[0], and rows 21, 31 and 41 take indices 1, 2
   * and 3.
   */
  @NonNull
  private final ViewInstallerAccessModuleConfigurationAccountBinding mboundView11;
  @NonNull
  private final LinearLayout mboundView2;
  @NonNull
  private final ViewInstallerAccessModuleConfigurationAccountBinding mboundView21;
  @NonNull
  private final LinearLayout mboundView3;
  @NonNull
  private final ViewInstallerAccessModuleConfigurationAccountBinding mboundView31;
  @NonNull
  private final LinearLayout mboundView4;
  @NonNull
  private final ViewInstallerAccessModuleConfigurationAccountBinding mboundView41;
  /**
   * Add label: text and click listener are set only on a full refresh, while its visibility
   * follows hasAdd.
   */
  @NonNull
  private final TextView mboundView5;
  // listeners
  private final View.OnClickListener mCallback3;

  public ViewInstallerAccessModuleConfigurationAccountListBindingImpl(
      @Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // mapBindings gathers the ten tagged views and included bindings into an array indexed by
    // slot, which the private constructor then unpacks.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
  }
  private ViewInstallerAccessModuleConfigurationAccountListBindingImpl(
      DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Five observed local fields: ids 0 to 3 for the account entries and 4 for the list delegate.
    super(bindingComponent, root, 5);
    this.mboundView0 = (LinearLayout) bindings[0];
    // The tag only served to locate the view during mapping, so it is cleared.
    this.mboundView0.setTag(null);
    this.mboundView1 = (LinearLayout) bindings[1];
    this.mboundView1.setTag(null);
    this.mboundView11 = (ViewInstallerAccessModuleConfigurationAccountBinding) bindings[6];
    // Makes this binding the parent of the included one, so the row's rebind requests pass through
    // this binding.
    setContainedBinding(this.mboundView11);
    this.mboundView2 = (LinearLayout) bindings[2];
    this.mboundView2.setTag(null);
    this.mboundView21 = (ViewInstallerAccessModuleConfigurationAccountBinding) bindings[7];
    setContainedBinding(this.mboundView21);
    this.mboundView3 = (LinearLayout) bindings[3];
    this.mboundView3.setTag(null);
    this.mboundView31 = (ViewInstallerAccessModuleConfigurationAccountBinding) bindings[8];
    setContainedBinding(this.mboundView31);
    this.mboundView4 = (LinearLayout) bindings[4];
    this.mboundView4.setTag(null);
    this.mboundView41 = (ViewInstallerAccessModuleConfigurationAccountBinding) bindings[9];
    setContainedBinding(this.mboundView41);
    this.mboundView5 = (TextView) bindings[5];
    this.mboundView5.setTag(null);
    // Associates this binding with the root view, so a later bind on that view can find it.
    setRootTag(root);
    // listeners
    mCallback3 = new OnClickListener(this, 1);
    // Replaces the initial all-ones flag value with just the full-refresh bit, so the first
    // executeBindings writes every view.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x100 is the full-refresh bit; every mask tested in executeBindings includes it, so all
        // views are rewritten.
        mDirtyFlags = 0x100L;
    }
    // Included bindings keep their own dirty state, so each is invalidated separately.
    mboundView11.invalidateAll();
    mboundView21.invalidateAll();
    mboundView31.invalidateAll();
    mboundView41.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // Own bits are checked first; pending work in any included row also counts.
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    if (mboundView11.hasPendingBindings()) {
        return true;
    }
    if (mboundView21.hasPendingBindings()) {
        return true;
    }
    if (mboundView31.hasPendingBindings()) {
        return true;
    }
    if (mboundView41.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // Only variable id 6, the delegate, is accepted; any other id returns false and leaves the
    // binding unchanged.
    boolean variableSet = true;
      // delegate
      if (6 == variableId) {
          setDelegate((InstallerAccessModuleConfigurationAccountListDelegate) variable);
      }
      else {
          variableSet = false;
      }
    return variableSet;
  }

  @Override
  public void setDelegate(@Nullable InstallerAccessModuleConfigurationAccountListDelegate Delegate) {
    // Moves the property-change listener from the old delegate to the new one; its callbacks
    // arrive in onFieldChange as local field 4.
    updateRegistration(4, Delegate);
    this.mDelegate = Delegate;
    synchronized(this) {
        // Every mask that reads the delegate includes 0x10, so all delegate-derived values are
        // recomputed.
        mDirtyFlags |= 0x10L;
    }
    notifyPropertyChanged(6);
    super.requestRebind();
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    // Passed on so the included rows use the same lifecycle owner as this binding.
    super.setLifecycleOwner(lifecycleOwner);
    mboundView11.setLifecycleOwner(lifecycleOwner);
    mboundView21.setLifecycleOwner(lifecycleOwner);
    mboundView31.setLifecycleOwner(lifecycleOwner);
    mboundView41.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Local field ids do not follow list order: field 0 watches accountList[1], 1 watches [3], 2
    // watches [0] and 3 watches [2]. Returning true asks the library for a rebind.
    switch (localFieldId) {
      case 0 :
        return onChangeDelegateAccountList1((InstallerAccessModuleConfigurationAccountDelegate) object, fieldId);
      case 1 :
        return onChangeDelegateAccountList3((InstallerAccessModuleConfigurationAccountDelegate) object, fieldId);
      case 2 :
        return onChangeDelegateAccountList0((InstallerAccessModuleConfigurationAccountDelegate) object, fieldId);
      case 3 :
        return onChangeDelegateAccountList2((InstallerAccessModuleConfigurationAccountDelegate) object, fieldId);
      case 4 :
        return onChangeDelegate((InstallerAccessModuleConfigurationAccountListDelegate) object, fieldId);
    }
    return false;
  }
  private boolean onChangeDelegateAccountList1(InstallerAccessModuleConfigurationAccountDelegate DelegateAccountList1, int fieldId) {
    // Only a whole-object change (field id 0) dirties this slot; any other property change of the
    // entry returns false.
    if (fieldId == 0) {
      synchronized(this) {
        // Bit 0x1 is part of mask 0x131, which re-reads accountList[1] and hands it to row two.
        mDirtyFlags |= 0x1L;
        return true;
      }
    }
    return false;
  }
  private boolean onChangeDelegateAccountList3(InstallerAccessModuleConfigurationAccountDelegate DelegateAccountList3, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x2L;
        return true;
      }
    }
    return false;
  }
  private boolean onChangeDelegateAccountList0(InstallerAccessModuleConfigurationAccountDelegate DelegateAccountList0, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x4L;
        return true;
      }
    }
    return false;
  }
  private boolean onChangeDelegateAccountList2(InstallerAccessModuleConfigurationAccountDelegate DelegateAccountList2, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x8L;
        return true;
      }
    }
    return false;
  }
  private boolean onChangeDelegate(InstallerAccessModuleConfigurationAccountListDelegate Delegate, int fieldId) {
    // A whole-object change sets the same bit as setDelegate, so everything derived from the
    // delegate is re-read.
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x10L;
        return true;
      }
    }
    // accountList
    else if (fieldId == 2) {
      synchronized(this) {
        // 0x20 is in mask 0x13f and in each of the four entry masks, so all four entries are
        // re-read while visibilities are left alone.
        mDirtyFlags |= 0x20L;
        return true;
      }
    }
    // visibleItems
    else if (fieldId == 40) {
      synchronized(this) {
        // 0x40 appears only in mask 0x150, so just the three container visibilities are
        // recomputed.
        mDirtyFlags |= 0x40L;
        return true;
      }
    }
    // hasAdd
    else if (fieldId == 10) {
      synchronized(this) {
        // 0x80 appears only in mask 0x190, which drives the add label's visibility.
        mDirtyFlags |= 0x80L;
        return true;
      }
    }
    // Other property ids trigger no rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
        // Bits are taken and cleared under the lock, so a change arriving during binding sets
        // fresh bits and schedules another pass instead of being lost.
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    // The delegate is read once, so this pass uses one object even if setDelegate runs
    // concurrently.
    InstallerAccessModuleConfigurationAccountListDelegate delegate = mDelegate;
    ArrayList<InstallerAccessModuleConfigurationAccountDelegate> delegateAccountList = null;
    InstallerAccessModuleConfigurationAccountDelegate delegateAccountList0 = null;
    InstallerAccessModuleConfigurationAccountDelegate delegateAccountList1 = null;
    InstallerAccessModuleConfigurationAccountDelegate delegateAccountList2 = null;
    InstallerAccessModuleConfigurationAccountDelegate delegateAccountList3 = null;
    int delegateVisibleItems = 0;
    boolean delegateHasAdd = false;
    int delegateVisibleItemsAtLeastTwoViewVISIBLEViewGONE = 0;
    int delegateVisibleItemsAtLeastThreeViewVISIBLEViewGONE = 0;
    int delegateVisibleItemsAtLeastFourViewVISIBLEViewGONE = 0;
    int delegateHasAddViewVISIBLEViewGONE = 0;

    // Input bits: 0x1, 0x2, 0x4 and 0x8 for entries 1, 3, 0 and 2, 0x10 delegate, 0x20
    // accountList, 0x40 visibleItems, 0x80 hasAdd and 0x100 full refresh; 0x1ff covers them all.
    if ((dirtyFlags & 0x1ffL) != 0) {

        // The list is fetched when any entry, the list itself, the delegate or a full refresh is
        // dirty.
        if ((dirtyFlags & 0x13fL) != 0) {
            // read delegate.accountList
            if (delegate != null) {
                delegateAccountList = delegate.getAccountList();
            }

            if ((dirtyFlags & 0x131L) != 0) {
                // read delegate.accountList[1]
                if (delegateAccountList != null) {
                    // getFromList yields null past the end of the list, so with two accounts
                    // entries 2 and 3 stay null and rows three and four get null delegates.
                    delegateAccountList1 = getFromList(delegateAccountList, 1);
                }
                // Re-points field 0 at whatever entry now sits at index 1, dropping the old
                // listener; a null entry leaves the field unobserved.
                updateRegistration(0, delegateAccountList1);
            }
            if ((dirtyFlags & 0x132L) != 0) {
                // read delegate.accountList[3]
                if (delegateAccountList != null) {
                    delegateAccountList3 = getFromList(delegateAccountList, 3);
                }
                updateRegistration(1, delegateAccountList3);
            }
            if ((dirtyFlags & 0x134L) != 0) {
                // read delegate.accountList[0]
                if (delegateAccountList != null) {
                    delegateAccountList0 = getFromList(delegateAccountList, 0);
                }
                updateRegistration(2, delegateAccountList0);
            }
            if ((dirtyFlags & 0x138L) != 0) {
                // read delegate.accountList[2]
                if (delegateAccountList != null) {
                    delegateAccountList2 = getFromList(delegateAccountList, 2);
                }
                updateRegistration(3, delegateAccountList2);
            }
        }
        if ((dirtyFlags & 0x150L) != 0) {
            // read delegate.visibleItems
            if (delegate != null) {
                // A null delegate leaves visibleItems at 0, which hides containers two to four.
                delegateVisibleItems = delegate.getVisibleItems();
            }

            // Example: visibleItems 3 gives >=4 false, >=3 true and >=2 true, so containers two
            // and three become VISIBLE and container four GONE.
            boolean delegateVisibleItemsAtLeastFour = delegateVisibleItems >= 4;
            boolean delegateVisibleItemsAtLeastThree = delegateVisibleItems >= 3;
            boolean delegateVisibleItemsAtLeastTwo = delegateVisibleItems >= 2;
            if((dirtyFlags & 0x150L) != 0) {
                if(delegateVisibleItemsAtLeastFour) {
                    dirtyFlags |= 0x4000L;
                }
                else {
                    dirtyFlags |= 0x2000L;
                }
            }
            if((dirtyFlags & 0x150L) != 0) {
                if(delegateVisibleItemsAtLeastThree) {
                    dirtyFlags |= 0x1000L;
                }
                else {
                    dirtyFlags |= 0x800L;
                }
            }
            if((dirtyFlags & 0x150L) != 0) {
                if(delegateVisibleItemsAtLeastTwo) {
                    dirtyFlags |= 0x400L;
                }
                else {
                    dirtyFlags |= 0x200L;
                }
            }

            // read delegate.visibleItems >= 4 ? View.VISIBLE : View.GONE
            delegateVisibleItemsAtLeastFourViewVISIBLEViewGONE = ((delegateVisibleItemsAtLeastFour) ? (View.VISIBLE) : (View.GONE));
            // read delegate.visibleItems >= 3 ? View.VISIBLE : View.GONE
            delegateVisibleItemsAtLeastThreeViewVISIBLEViewGONE = ((delegateVisibleItemsAtLeastThree) ? (View.VISIBLE) : (View.GONE));
            // read delegate.visibleItems >= 2 ? View.VISIBLE : View.GONE
            delegateVisibleItemsAtLeastTwoViewVISIBLEViewGONE = ((delegateVisibleItemsAtLeastTwo) ? (View.VISIBLE) : (View.GONE));
        }
        if ((dirtyFlags & 0x190L) != 0) {
            // read delegate.hasAdd
            if (delegate != null) {
                // A null delegate leaves hasAdd false, so the label becomes GONE.
                delegateHasAdd = delegate.getHasAdd();
            }
            if((dirtyFlags & 0x190L) != 0) {
                if(delegateHasAdd) {
                    dirtyFlags |= 0x10000L;
                }
                else {
                    dirtyFlags |= 0x8000L;
                }
            }

            // read delegate.hasAdd ? View.VISIBLE : View.GONE
            delegateHasAddViewVISIBLEViewGONE = ((delegateHasAdd) ? (View.VISIBLE) : (View.GONE));
        }
    }
    // batch finished
    if ((dirtyFlags & 0x134L) != 0) {
        // Each row receives only the entry whose own bit, the list, the delegate or a full refresh
        // is dirty.
        this.mboundView11.setDelegate(delegateAccountList0);
    }
    if ((dirtyFlags & 0x150L) != 0) {
        // Visibility depends only on visibleItems and not on the list length; GONE also removes
        // the container from layout.
        this.mboundView2.setVisibility(delegateVisibleItemsAtLeastTwoViewVISIBLEViewGONE);
        this.mboundView3.setVisibility(delegateVisibleItemsAtLeastThreeViewVISIBLEViewGONE);
        this.mboundView4.setVisibility(delegateVisibleItemsAtLeastFourViewVISIBLEViewGONE);
    }
    if ((dirtyFlags & 0x131L) != 0) {
        this.mboundView21.setDelegate(delegateAccountList1);
    }
    if ((dirtyFlags & 0x138L) != 0) {
        this.mboundView31.setDelegate(delegateAccountList2);
    }
    if ((dirtyFlags & 0x132L) != 0) {
        this.mboundView41.setDelegate(delegateAccountList3);
    }
    if ((dirtyFlags & 0x100L) != 0) {
        // The text from TranslationManager and the listener do not depend on the delegate, so they
        // are set only on a full refresh.
        TextViewBindingAdapter.setText(this.mboundView5, TranslationManager.getString(R.string.plus_add));
        this.mboundView5.setOnClickListener(mCallback3);
    }
    if ((dirtyFlags & 0x190L) != 0) {
        // Driven only by hasAdd, or by a new delegate or full refresh that re-reads it.
        this.mboundView5.setVisibility(delegateHasAddViewVISIBLEViewGONE);
    }
    // Included rows run right after their delegates are set, so they reflect the new entries
    // within this pass.
    executeBindingsOn(mboundView11);
    executeBindingsOn(mboundView21);
    executeBindingsOn(mboundView31);
    executeBindingsOn(mboundView41);
  }

  @Override
  public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
    // localize variables for thread safety
    // delegate
    InstallerAccessModuleConfigurationAccountListDelegate delegate = mDelegate;
    // delegate != null
    boolean delegateJavaLangObjectNull = false;

    delegateJavaLangObjectNull = (delegate) != (null);
    if (delegateJavaLangObjectNull) {

        // With no delegate set, a click does nothing.
        delegate.onAddClick();
    }
  }
  // dirty flag
  private  long mDirtyFlags = -1L;
}
