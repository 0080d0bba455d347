/*
 * Maps this package's Android layout resource ids to their data-binding classes, and maps them
 * back again. getDataBinder first turns an R.layout id into a local number from 1 to 23 through
 * INTERNAL_LAYOUT_ID_LOOKUP. The switch then uses that number to pick the binding class, after
 * checking the root view's tag string. getLayoutId works the other way, from a tag string to an
 * R.layout id, through InnerLayoutIdLookup, and convertBrIdToString turns a numeric
 * binding-property id into its name through InnerBrLookup. Static initializers fill every table
 * once, so each layout must appear the same way in the constants, the id lookup, the switch and
 * the tag map.
 */
package com.renvotra.gold;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.renvotra.gold.databinding.ActivityInstallerAccessAddSiteBindingImpl;
import com.renvotra.gold.databinding.ActivityInstallerAccessMainBindingImpl;
import com.renvotra.gold.databinding.ActivityScanCodeBindingImpl;
import com.renvotra.gold.databinding.DialogInputBindingImpl;
import com.renvotra.gold.databinding.FragmentInstallerAccessLoginBindingImpl;
import com.renvotra.gold.databinding.FragmentInstallerAccessModuleConfigurationBindingImpl;
import com.renvotra.gold.databinding.FragmentInstallerAccessSiteListBindingImpl;
import com.renvotra.gold.databinding.FragmentInstallerAccessSiteListHolderBindingImpl;
import com.renvotra.gold.databinding.FragmentInstallerObjectEditBindingImpl;
import com.renvotra.gold.databinding.ListItemHeaderBindingImpl;
import com.renvotra.gold.databinding.ListItemWithTextAndIconLayoutBindingImpl;
import com.renvotra.gold.databinding.ListItemWithTextAndSecondaryTextLayoutBindingImpl;
import com.renvotra.gold.databinding.ListItemWithTextLayoutBindingImpl;
import com.renvotra.gold.databinding.SiteListAreaItemNoCamerasBindingImpl;
import com.renvotra.gold.databinding.SiteListMainAdapterItemBindingImpl;
import com.renvotra.gold.databinding.ViewInstallerAccessModuleConfigurationAccountBindingImpl;
import com.renvotra.gold.databinding.ViewInstallerAccessModuleConfigurationAccountListBindingImpl;
import com.renvotra.gold.databinding.ViewInstallerAccessModuleConfigurationEmailBindingImpl;
import com.renvotra.gold.databinding.ViewInstallerAccessModuleConfigurationHeaderBindingImpl;
import com.renvotra.gold.databinding.ViewInstallerAccessModuleConfigurationNetworkBindingImpl;
import com.renvotra.gold.databinding.ViewInstallerAccessModuleConfigurationReceiverItemBindingImpl;
import com.renvotra.gold.databinding.ViewInstallerAccessModuleConfigurationReceiverListBindingImpl;
import com.renvotra.gold.databinding.ViewInstallerAccessSiteOptionListItemBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Extends the data-binding library's DataBinderMapper. Every override answers from static tables,
 * so instances hold no fields of their own.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local layout numbers start at 1, not 0, because SparseIntArray.get returns 0 for a missing
   * key, and getDataBinder relies on that to tell an unknown layout from the first one. The
   * numbers run from 1 to 23 with no gaps, in alphabetical order of the layout names.
   */
  private static final int LAYOUT_ACTIVITYINSTALLERACCESSADDSITE = 1;

  private static final int LAYOUT_ACTIVITYINSTALLERACCESSMAIN = 2;

  private static final int LAYOUT_ACTIVITYSCANCODE = 3;

  private static final int LAYOUT_DIALOGINPUT = 4;

  private static final int LAYOUT_FRAGMENTINSTALLERACCESSLOGIN = 5;

  private static final int LAYOUT_FRAGMENTINSTALLERACCESSMODULECONFIGURATION = 6;

  private static final int LAYOUT_FRAGMENTINSTALLERACCESSSITELIST = 7;

  private static final int LAYOUT_FRAGMENTINSTALLERACCESSSITELISTHOLDER = 8;

  private static final int LAYOUT_FRAGMENTINSTALLEROBJECTEDIT = 9;

  private static final int LAYOUT_LISTITEMHEADER = 10;

  private static final int LAYOUT_LISTITEMWITHTEXTANDICONLAYOUT = 11;

  private static final int LAYOUT_LISTITEMWITHTEXTANDSECONDARYTEXTLAYOUT = 12;

  private static final int LAYOUT_LISTITEMWITHTEXTLAYOUT = 13;

  private static final int LAYOUT_SITELISTAREAITEMNOCAMERAS = 14;

  private static final int LAYOUT_SITELISTMAINADAPTERITEM = 15;

  private static final int LAYOUT_VIEWINSTALLERACCESSMODULECONFIGURATIONACCOUNT = 16;

  private static final int LAYOUT_VIEWINSTALLERACCESSMODULECONFIGURATIONACCOUNTLIST = 17;

  private static final int LAYOUT_VIEWINSTALLERACCESSMODULECONFIGURATIONEMAIL = 18;

  private static final int LAYOUT_VIEWINSTALLERACCESSMODULECONFIGURATIONHEADER = 19;

  private static final int LAYOUT_VIEWINSTALLERACCESSMODULECONFIGURATIONNETWORK = 20;

  private static final int LAYOUT_VIEWINSTALLERACCESSMODULECONFIGURATIONRECEIVERITEM = 21;

  private static final int LAYOUT_VIEWINSTALLERACCESSMODULECONFIGURATIONRECEIVERLIST = 22;

  private static final int LAYOUT_VIEWINSTALLERACCESSSITEOPTIONLISTITEM = 23;

  /**
   * Translates R.layout ids, which are arbitrary resource integers, into the small constants
   * above. The initial capacity of 23 equals the number of entries put in the static block below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(23);

  static {
    // Each put pairs a layout with its local number. A number put here that has no matching switch
    // case makes getDataBinder fall through to its null return for that layout.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_installer_access_add_site, LAYOUT_ACTIVITYINSTALLERACCESSADDSITE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_installer_access_main, LAYOUT_ACTIVITYINSTALLERACCESSMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_scan_code, LAYOUT_ACTIVITYSCANCODE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_input, LAYOUT_DIALOGINPUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_installer_access_login, LAYOUT_FRAGMENTINSTALLERACCESSLOGIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_installer_access_module_configuration, LAYOUT_FRAGMENTINSTALLERACCESSMODULECONFIGURATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_installer_access_site_list, LAYOUT_FRAGMENTINSTALLERACCESSSITELIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_installer_access_site_list_holder, LAYOUT_FRAGMENTINSTALLERACCESSSITELISTHOLDER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_installer_object_edit, LAYOUT_FRAGMENTINSTALLEROBJECTEDIT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_item_header, LAYOUT_LISTITEMHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_item_with_text_and_icon_layout, LAYOUT_LISTITEMWITHTEXTANDICONLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_item_with_text_and_secondary_text_layout, LAYOUT_LISTITEMWITHTEXTANDSECONDARYTEXTLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_item_with_text_layout, LAYOUT_LISTITEMWITHTEXTLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.site_list_area_item_no_cameras, LAYOUT_SITELISTAREAITEMNOCAMERAS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.site_list_main_adapter_item, LAYOUT_SITELISTMAINADAPTERITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_installer_access_module_configuration_account, LAYOUT_VIEWINSTALLERACCESSMODULECONFIGURATIONACCOUNT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_installer_access_module_configuration_account_list, LAYOUT_VIEWINSTALLERACCESSMODULECONFIGURATIONACCOUNTLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_installer_access_module_configuration_email, LAYOUT_VIEWINSTALLERACCESSMODULECONFIGURATIONEMAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_installer_access_module_configuration_header, LAYOUT_VIEWINSTALLERACCESSMODULECONFIGURATIONHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_installer_access_module_configuration_network, LAYOUT_VIEWINSTALLERACCESSMODULECONFIGURATIONNETWORK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_installer_access_module_configuration_receiver_item, LAYOUT_VIEWINSTALLERACCESSMODULECONFIGURATIONRECEIVERITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_installer_access_module_configuration_receiver_list, LAYOUT_VIEWINSTALLERACCESSMODULECONFIGURATIONRECEIVERLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_installer_access_site_option_list_item, LAYOUT_VIEWINSTALLERACCESSSITEOPTIONLISTITEM);
  }

  /**
   * Builds the binding for a single root view. An unknown layoutId gives null without touching the
   * view. For a known layout, the view must carry a tag equal to the exact string listed for that
   * layout; otherwise an exception is thrown rather than null returned. Example:
   * R.layout.dialog_input looks up to 4, the switch picks LAYOUT_DIALOGINPUT, and a view tagged
   * "layout/dialog_input_0" yields a new DialogInputBindingImpl built from component and view.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Every stored value is at least 1, so 0 can only mean the id is absent from the table, as
    // with any layout not listed in the static block.
    if(localizedLayoutId > 0) {
      // The tag is read only after the layout is known, so a view passed with an unknown layout id
      // is never required to have a tag.
      final Object tag = view.getTag();
      // An untagged root view of a known layout raises a plain RuntimeException, not the
      // IllegalArgumentException used for a wrong tag. A caller that catches only
      // IllegalArgumentException will therefore not see this case.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case either returns a binding or throws, so no case falls through to the next. Only a
      // local number with no case label could reach the null at the end.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYINSTALLERACCESSADDSITE: {
          // equals is called on the literal, so any tag object can be compared without a cast. A
          // tag that is not a String, or a String with a different name or suffix, fails the
          // check.
          if ("layout/activity_installer_access_add_site_0".equals(tag)) {
            return new ActivityInstallerAccessAddSiteBindingImpl(component, view);
          }
          // The message includes the received tag, so a mismatch between the inflated layout and
          // the requested id can be read straight from the exception.
          throw new IllegalArgumentException("The tag for activity_installer_access_add_site is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYINSTALLERACCESSMAIN: {
          if ("layout/activity_installer_access_main_0".equals(tag)) {
            return new ActivityInstallerAccessMainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_installer_access_main is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSCANCODE: {
          if ("layout/activity_scan_code_0".equals(tag)) {
            return new ActivityScanCodeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_scan_code is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGINPUT: {
          if ("layout/dialog_input_0".equals(tag)) {
            return new DialogInputBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_input is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTINSTALLERACCESSLOGIN: {
          if ("layout/fragment_installer_access_login_0".equals(tag)) {
            return new FragmentInstallerAccessLoginBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_installer_access_login is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTINSTALLERACCESSMODULECONFIGURATION: {
          if ("layout/fragment_installer_access_module_configuration_0".equals(tag)) {
            return new FragmentInstallerAccessModuleConfigurationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_installer_access_module_configuration is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTINSTALLERACCESSSITELIST: {
          if ("layout/fragment_installer_access_site_list_0".equals(tag)) {
            return new FragmentInstallerAccessSiteListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_installer_access_site_list is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTINSTALLERACCESSSITELISTHOLDER: {
          if ("layout/fragment_installer_access_site_list_holder_0".equals(tag)) {
            return new FragmentInstallerAccessSiteListHolderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_installer_access_site_list_holder is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTINSTALLEROBJECTEDIT: {
          if ("layout/fragment_installer_object_edit_0".equals(tag)) {
            return new FragmentInstallerObjectEditBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_installer_object_edit is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTITEMHEADER: {
          if ("layout/list_item_header_0".equals(tag)) {
            return new ListItemHeaderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_item_header is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTITEMWITHTEXTANDICONLAYOUT: {
          if ("layout/list_item_with_text_and_icon_layout_0".equals(tag)) {
            return new ListItemWithTextAndIconLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_item_with_text_and_icon_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTITEMWITHTEXTANDSECONDARYTEXTLAYOUT: {
          if ("layout/list_item_with_text_and_secondary_text_layout_0".equals(tag)) {
            return new ListItemWithTextAndSecondaryTextLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_item_with_text_and_secondary_text_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTITEMWITHTEXTLAYOUT: {
          if ("layout/list_item_with_text_layout_0".equals(tag)) {
            return new ListItemWithTextLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_item_with_text_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_SITELISTAREAITEMNOCAMERAS: {
          if ("layout/site_list_area_item_no_cameras_0".equals(tag)) {
            return new SiteListAreaItemNoCamerasBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for site_list_area_item_no_cameras is invalid. Received: " + tag);
        }
        case  LAYOUT_SITELISTMAINADAPTERITEM: {
          if ("layout/site_list_main_adapter_item_0".equals(tag)) {
            return new SiteListMainAdapterItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for site_list_main_adapter_item is invalid. Received: " + tag);
        }
        // The module-configuration views follow the same pattern. Layouts that share a prefix,
        // such as the account and account_list ones, are told apart only by the full string
        // comparison, so each case must keep its own complete tag.
        case  LAYOUT_VIEWINSTALLERACCESSMODULECONFIGURATIONACCOUNT: {
          if ("layout/view_installer_access_module_configuration_account_0".equals(tag)) {
            return new ViewInstallerAccessModuleConfigurationAccountBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_installer_access_module_configuration_account is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWINSTALLERACCESSMODULECONFIGURATIONACCOUNTLIST: {
          if ("layout/view_installer_access_module_configuration_account_list_0".equals(tag)) {
            return new ViewInstallerAccessModuleConfigurationAccountListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_installer_access_module_configuration_account_list is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWINSTALLERACCESSMODULECONFIGURATIONEMAIL: {
          if ("layout/view_installer_access_module_configuration_email_0".equals(tag)) {
            return new ViewInstallerAccessModuleConfigurationEmailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_installer_access_module_configuration_email is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWINSTALLERACCESSMODULECONFIGURATIONHEADER: {
          if ("layout/view_installer_access_module_configuration_header_0".equals(tag)) {
            return new ViewInstallerAccessModuleConfigurationHeaderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_installer_access_module_configuration_header is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWINSTALLERACCESSMODULECONFIGURATIONNETWORK: {
          if ("layout/view_installer_access_module_configuration_network_0".equals(tag)) {
            return new ViewInstallerAccessModuleConfigurationNetworkBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_installer_access_module_configuration_network is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWINSTALLERACCESSMODULECONFIGURATIONRECEIVERITEM: {
          if ("layout/view_installer_access_module_configuration_receiver_item_0".equals(tag)) {
            return new ViewInstallerAccessModuleConfigurationReceiverItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_installer_access_module_configuration_receiver_item is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWINSTALLERACCESSMODULECONFIGURATIONRECEIVERLIST: {
          if ("layout/view_installer_access_module_configuration_receiver_list_0".equals(tag)) {
            return new ViewInstallerAccessModuleConfigurationReceiverListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_installer_access_module_configuration_receiver_list is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWINSTALLERACCESSSITEOPTIONLISTITEM: {
          if ("layout/view_installer_access_site_option_list_item_0".equals(tag)) {
            return new ViewInstallerAccessSiteOptionListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_installer_access_site_option_list_item is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout id is not in INTERNAL_LAYOUT_ID_LOOKUP, because every known
    // local number has a case that returns or throws.
    return null;
  }

  /**
   * Variant for a binding whose root is several views. It returns null for a null or empty array
   * and for an unknown layout. For a known layout it reads the tag only from the first view and
   * throws if that tag is missing. With a tagged first view it still returns null, because the
   * switch below has no cases.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Checked before any lookup so that views[0] below can never index an empty array or
    // dereference a null one.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only views[0] is inspected; tags on any later views play no part in the result.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // With no case labels, every local number that reaches this point continues to the null
      // return.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  /**
   * Does the reverse of the tag checks in getDataBinder, mapping the same tag strings back to
   * R.layout ids. Example: "layout/list_item_header_0" returns R.layout.list_item_header, while
   * any string that is not one of the 23 keys returns 0.
   */
  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0 before the map is touched, giving the same result as an unknown tag.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The null check must come before unboxing; converting a missing key's null straight to int
    // would throw a NullPointerException.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Turns a numeric binding-property id into its name. Ids 0 to 42 are present: for example, 39
   * gives "viewModel" and 0 gives "_all". Any other id returns null, because SparseArray.get
   * yields null for a missing key.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Builds a new one-element list on each call, naming the data-binding base adapters mapper as
   * the only dependency of this one.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 1 matches the single add that follows.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Kept in a nested class so its table is built only when convertBrIdToString first reads sKeys.
   * Java initializes a class on the first use of its static field.
   */
  private static class InnerBrLookup {
    /**
     * Capacity 43 equals the entry count, with keys 0 to 42 and no gaps.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(43);

    static {
      // Key 0 holds "_all". Keys 1 to 42 follow the alphabetical order of the names, so each
      // name's number is its position in that sorted list.
      sKeys.put(0, "_all");
      sKeys.put(1, "accountLabel");
      sKeys.put(2, "accountList");
      sKeys.put(3, "areaList");
      sKeys.put(4, "armDisarmAlarmEvent");
      sKeys.put(5, "checked");
      sKeys.put(6, "delegate");
      sKeys.put(7, "disablePolling");
      sKeys.put(8, "email");
      sKeys.put(9, "gateway");
      sKeys.put(10, "hasAdd");
      sKeys.put(11, "inputText");
      sKeys.put(12, "ioEvent");
      sKeys.put(13, "ipAddress");
      sKeys.put(14, "isDHCP");
      sKeys.put(15, "isMgSp");
      sKeys.put(16, "isSwanSite");
      sKeys.put(17, "item");
      sKeys.put(18, "item1");
      sKeys.put(19, "item2");
      sKeys.put(20, "item3");
      sKeys.put(21, "item4");
      sKeys.put(22, "localIp");
      sKeys.put(23, "localPort");
      sKeys.put(24, "optionList");
      sKeys.put(25, "outgoingServer");
      sKeys.put(26, "panelSerial");
      sKeys.put(27, "password");
      sKeys.put(28, "passwordError");
      sKeys.put(29, "port");
      sKeys.put(30, "primaryDns");
      sKeys.put(31, "publicIp");
      sKeys.put(32, "publicPort");
      sKeys.put(33, "secondaryDns");
      sKeys.put(34, "staticIpEnabled");
      sKeys.put(35, "subnetMask");
      sKeys.put(36, "title");
      sKeys.put(37, "troublesEvent");
      sKeys.put(38, "username");
      sKeys.put(39, "viewModel");
      sKeys.put(40, "visibleItems");
      sKeys.put(41, "wan1");
      sKeys.put(42, "wan2");
    }
  }

  /**
   * Also a nested holder class, so the 23-entry map is built on the first getLayoutId call with a
   * non-null tag; a null tag returns before this class is touched.
   */
  private static class InnerLayoutIdLookup {
    /**
     * HashMap rounds the capacity of 23 up to a table of 32, whose resize threshold at the default
     * load factor of 0.75 is 24. The 23 puts below therefore fit without a resize.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(23);

    static {
      // The keys are the same strings compared in getDataBinder. So for a view carrying one of
      // these tags, getLayoutId(tag) gives an id that getDataBinder accepts for that view, and
      // changing a string in only one of the two places breaks that pairing.
      sKeys.put("layout/activity_installer_access_add_site_0", R.layout.activity_installer_access_add_site);
      sKeys.put("layout/activity_installer_access_main_0", R.layout.activity_installer_access_main);
      sKeys.put("layout/activity_scan_code_0", R.layout.activity_scan_code);
      sKeys.put("layout/dialog_input_0", R.layout.dialog_input);
      sKeys.put("layout/fragment_installer_access_login_0", R.layout.fragment_installer_access_login);
      sKeys.put("layout/fragment_installer_access_module_configuration_0", R.layout.fragment_installer_access_module_configuration);
      sKeys.put("layout/fragment_installer_access_site_list_0", R.layout.fragment_installer_access_site_list);
      sKeys.put("layout/fragment_installer_access_site_list_holder_0", R.layout.fragment_installer_access_site_list_holder);
      sKeys.put("layout/fragment_installer_object_edit_0", R.layout.fragment_installer_object_edit);
      sKeys.put("layout/list_item_header_0", R.layout.list_item_header);
      sKeys.put("layout/list_item_with_text_and_icon_layout_0", R.layout.list_item_with_text_and_icon_layout);
      sKeys.put("layout/list_item_with_text_and_secondary_text_layout_0", R.layout.list_item_with_text_and_secondary_text_layout);
      sKeys.put("layout/list_item_with_text_layout_0", R.layout.list_item_with_text_layout);
      sKeys.put("layout/site_list_area_item_no_cameras_0", R.layout.site_list_area_item_no_cameras);
      sKeys.put("layout/site_list_main_adapter_item_0", R.layout.site_list_main_adapter_item);
      sKeys.put("layout/view_installer_access_module_configuration_account_0", R.layout.view_installer_access_module_configuration_account);
      sKeys.put("layout/view_installer_access_module_configuration_account_list_0", R.layout.view_installer_access_module_configuration_account_list);
      sKeys.put("layout/view_installer_access_module_configuration_email_0", R.layout.view_installer_access_module_configuration_email);
      sKeys.put("layout/view_installer_access_module_configuration_header_0", R.layout.view_installer_access_module_configuration_header);
      sKeys.put("layout/view_installer_access_module_configuration_network_0", R.layout.view_installer_access_module_configuration_network);
      sKeys.put("layout/view_installer_access_module_configuration_receiver_item_0", R.layout.view_installer_access_module_configuration_receiver_item);
      sKeys.put("layout/view_installer_access_module_configuration_receiver_list_0", R.layout.view_installer_access_module_configuration_receiver_list);
      sKeys.put("layout/view_installer_access_site_option_list_item_0", R.layout.view_installer_access_site_option_list_item);
    }
  }
}
