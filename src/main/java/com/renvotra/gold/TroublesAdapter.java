/*
 * Turns the trouble state of a PNPanel into an expandable list: each group is one trouble
 * category, and its children are the single faults or lists of affected zones, PGMs or modules.
 * build() reads the panel and fills two maps. myData holds each group's child list, keyed by the
 * group's string resource id. lookUp maps the list position to that key. The adapter callbacks
 * resolve a position through lookUp, then myData. Both the constructor and notifyDataSetChanged
 * call build(), so the adapter always shows the panel state as of its last rebuild.
 */
package com.renvotra.gold;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class TroublesAdapter extends BaseExpandableListAdapter {
	private final Context mContext;
	private final LayoutInflater mInflater;
	/**
	 * Group string resource id to that group's children; the children are eleLevel_1,
	 * eleLevel_2_zone, eleLevel_2_pgm or eleLevel_2_module objects. Both maps are cleared and
	 * refilled together, so their sizes stay equal.
	 */
	private final HashMap<Integer, ArrayList<Object>> myData = new HashMap<Integer, ArrayList<Object>>();
	/**
	 * List position to group key. Positions are handed out in insertion order 0, 1, 2…, so a
	 * group's position in the list is the order in which build() added it.
	 */
	private final HashMap<Integer, Integer> lookUp = new HashMap<Integer, Integer>();
	/**
	 * Read on every build(); it is dereferenced during construction, so it must be non-null when
	 * the adapter is created.
	 */
	private final PNPanel mPanel;
	/**
	 * Layout inflated for group headers; it must contain a TextView with id tvTroubleParentRow.
	 */
	private final int mResourceParent;
	/**
	 * Layout inflated for child rows; it must contain a TextView with id tvTroubleRow.
	 */
	private final int mResourceChild;
	private final Resources res;

	// ZONES
	public class eleLevel_2_zone {
		Integer idTitle;
		Integer id;
		Integer idHelp;
		ArrayList<Zone> zones;

		/**
		 * Keeps the caller's list itself, not a copy, and trims its capacity in place. The lists
		 * passed in are built fresh by build(), so nothing else holds them.
		 */
		public eleLevel_2_zone(Integer idTitle, Integer id, Integer idHelp, ArrayList<Zone> zones) {
			this.idTitle = idTitle;
			this.id = id;
			this.idHelp = idHelp;
			this.zones = zones;
			this.zones.trimToSize();
		}
	}

	// PGMS
	public class eleLevel_2_pgm {
		Integer idTitle;
		Integer id;
		Integer idHelp;
		ArrayList<Pgm> pgms;

		/**
		 * Same shape as the zone element, but it carries the PGMs that have the trouble; the list
		 * is kept by reference and trimmed in place.
		 */
		public eleLevel_2_pgm(Integer idTitle, Integer id, Integer idHelp, ArrayList<Pgm> pgms) {
			this.idTitle = idTitle;
			this.id = id;
			this.idHelp = idHelp;
			this.pgms = pgms;
			this.pgms.trimToSize();
		}
	}

	// MODULES
	public class eleLevel_2_module {
		Integer idTitle;
		Integer id;
		Integer idHelp;
		ArrayList<PanelModule> modules;

		/**
		 * Carries the modules that have the trouble; the list is kept by reference and trimmed in
		 * place, as in the other element types.
		 */
		public eleLevel_2_module(Integer idTitle, Integer id, Integer idHelp, ArrayList<PanelModule> modules) {
			this.idTitle = idTitle;
			this.id = id;
			this.idHelp = idHelp;
			this.modules = modules;
			this.modules.trimToSize();
		}
	}

	// Single trouble entry without an item list
	public class eleLevel_1 {
		Integer idTitle;
		Integer id;
		Integer idHelp;

		/**
		 * A trouble with no item list. All three fields are string resource ids; getChildView
		 * shows only id.
		 */
		public eleLevel_1(Integer idTitle, Integer id, Integer idHelp) {
			this.idTitle = idTitle;
			this.id = id;
			this.idHelp = idHelp;
		}
	}

	/**
	 * build() runs before the constructor returns, so the panel must already hold its trouble
	 * state and the layout inflater must be available from the context.
	 */
	public TroublesAdapter(Context con, int resourceId_parent, int resourceId_child, PNPanel panel) {
		mContext = con;
		res = mContext.getResources();
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mResourceParent = resourceId_parent;
		mResourceChild = resourceId_child;
		mPanel = panel;
		build();
	}

	/**
	 * Registers one group's children under its key. It returns false when the key was already
	 * present, and true when it is new.
	 */
	private boolean addGroup(int groupName, ArrayList<Object> list) {
		list.trimToSize();
		// put runs before the duplicate check, so a repeated key still replaces the earlier child
		// list; lookUp is left alone, so that group keeps its position.
		ArrayList<Object> prev = myData.put(Integer.valueOf(groupName), list);
		if (prev != null) {
			return false;
		} else {
			// After a new put the map has grown by one, so the new group's position is size - 1.
			// For example, the third distinct group added makes size 3 and gets position 2.
			lookUp.put(Integer.valueOf(myData.size() - 1), Integer.valueOf(groupName));
			return true;
		}
	}

	/**
	 * Clears both maps together so that positions and keys cannot drift apart before the next
	 * series of addGroup calls.
	 */
	private boolean deleteAllGroups() {
		lookUp.clear();
		myData.clear();
		return true;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		Object obj = null;
		Integer groupName;
		ArrayList<Object> data;
		// A position missing from lookUp gives null rather than an exception; a childPosition past
		// the end of the group's list still throws from ArrayList.get.
		if (lookUp.containsKey(Integer.valueOf(groupPosition))) {
			groupName = lookUp.get(Integer.valueOf(groupPosition));
			data = myData.get(groupName);
			obj = data.get(childPosition);
		}
		return obj;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Every child reports id 0; hasStableIds returns false to match.
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
		// Reuses the recycled row when the list supplies one, and only inflates the child layout
		// when view is null.
		View v = view;
		TextView tv;
		if (view == null) {
			v = mInflater.inflate(mResourceChild, null);
		}
		tv = (TextView) v.findViewById(R.id.tvTroubleRow);
		Object obj = getChild(groupPosition, childPosition);
		// All four element types show only their id field. TextView.setText(int) treats the value
		// as a string resource id, so id must name a string resource. A null child or an unknown
		// type leaves the row's previous text in place.
		if (obj instanceof eleLevel_1) {
			eleLevel_1 ele = (eleLevel_1) obj;
			tv.setText(ele.id.intValue());
		} else if (obj instanceof eleLevel_2_zone) {
			eleLevel_2_zone ele = (eleLevel_2_zone) obj;
			tv.setText(ele.id.intValue());
		} else if (obj instanceof eleLevel_2_pgm) {
			eleLevel_2_pgm ele = (eleLevel_2_pgm) obj;
			tv.setText(ele.id.intValue());
		} else if (obj instanceof eleLevel_2_module) {
			eleLevel_2_module ele = (eleLevel_2_module) obj;
			tv.setText(ele.id.intValue());
		}
		return v;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Returns 0 for a position that lookUp does not know. Otherwise it returns the size of
		// that group's list, which can also be 0, for example for the modules-in-trouble group.
		int iCount = 0;
		ArrayList<Object> data;
		if (lookUp.containsKey(Integer.valueOf(groupPosition))) {
			data = myData.get(lookUp.get(Integer.valueOf(groupPosition)));
			iCount = data.size();
		}
		return iCount;
	}

	@Override
	public Object getGroup(int groupPosition) {
		Object obj = null;
		ArrayList<Object> data;
		if (lookUp.containsKey(Integer.valueOf(groupPosition))) {
			// The group object is the child list itself, not the title; the title exists only as
			// the key held in lookUp.
			obj = data = myData.get(lookUp.get(Integer.valueOf(groupPosition)));
		}
		return obj;
	}

	@Override
	public int getGroupCount() {
		// Equal to the number of groups added since the last clear, because a duplicate key does
		// not increase the size of myData.
		return myData.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Group ids are all 0, the same as child ids.
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
		// The header text is the group key, which build() always sets to a string resource id, so
		// setText(int) shows the category title.
		View v = view;
		TextView tv;
		if (view == null) {
			v = mInflater.inflate(mResourceParent, null);
		}
		tv = (TextView) v.findViewById(R.id.tvTroubleParentRow);
		tv.setText(lookUp.get(Integer.valueOf(groupPosition)).intValue());
		return v;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public void notifyDataSetChanged() {
		// The maps are rebuilt before the superclass notifies observers, so the list views
		// re-query the new data; in the reverse order they would read the old groups.
		build();
		super.notifyDataSetChanged();
	}

	/**
	 * Rebuilds every group from the panel in a fixed order: low battery, power, bell,
	 * communication, zone tamper, module tamper, fire loop, time, panel tamper, wireless
	 * supervision, module supervision, modules in trouble. A category is added only when its has…
	 * check is true. That order becomes the group positions, so for example a panel with only bell
	 * and time trouble gives lookUp {0: Belltrouble, 1: Timetrouble}.
	 */
	private void build() {
		PNPanel p = mPanel;
		// With no trouble at all, both maps are emptied and the list shows zero groups.
		if (p.hasTrouble() == false) {
			deleteAllGroups();
		} else {
			this.deleteAllGroups();
			ArrayList<Object> t = null;
			// Start to build the troubles on the panel:

			// Check if we have battery low problem:
			if (p.hasZonesInLowBattery()) {
				// One zone element that lists every zone whose inLowBattery flag is set; the group
				// key is the same resource id as that element's idTitle.
				t = new ArrayList<Object>();
				ArrayList<Zone> xx = new ArrayList<Zone>();
				for (Zone z : p.zones()) {
					if (z.inLowBattery()) {
						xx.add(z);
					}
				}
				t.add(new eleLevel_2_zone(Integer.valueOf(R.string.Wirelesszonelowbattery), Integer.valueOf(R.string.lowbattery), Integer.valueOf(R.string.WirelessDevicesListedHaveLowBattery), xx));
				this.addGroup(R.string.Wirelesszonelowbattery, t);
			}

			// Check if we have power problem:
			if (p.hasPowerTrouble()) {
				// One child for each power flag that is set, in the order checked. If the overall
				// check is true but no sub-flag is set, the group is still added with zero
				// children.
				t = new ArrayList<Object>();
				if (p.powerLowOrNoBattery()) {
					t.add(new eleLevel_1(Integer.valueOf(R.string.Power), Integer.valueOf(R.string.Controlpanelbatteryfailure), Integer.valueOf(R.string.ControlPanelBatteryDisconnected)));
				}
				if (p.powerAcFailure()) {
					t.add(new eleLevel_1(Integer.valueOf(R.string.Power), Integer.valueOf(R.string.ControlpanelACfailure), Integer.valueOf(R.string.PanelPowerFailure)));
				}
				if (p.powerAuxiliaryOutputOverload()) {
					t.add(new eleLevel_1(Integer.valueOf(R.string.Power), Integer.valueOf(R.string.Controlpanelauxiliaryoverload), Integer.valueOf(R.string.PanelAuxiliaryPowerOverload)));
				}
				if (p.powerWirelessKeypadAcLost()) {
					t.add(new eleLevel_1(Integer.valueOf(R.string.Power), Integer.valueOf(R.string.WirelesskeypadACfailure), Integer.valueOf(R.string.WirelessKeypadPowerFailure)));
				}
				if (p.powerWirelessKeypadBatteryFailure()) {
					t.add(new eleLevel_1(Integer.valueOf(R.string.Power), Integer.valueOf(R.string.Wirelesskeypadbatteryfailure), Integer.valueOf(R.string.WirelessKeypadBatteryDisconnected)));
				}
				if (p.powerWirelessRepeaterAcLost()) {
					t.add(new eleLevel_1(Integer.valueOf(R.string.Power), Integer.valueOf(R.string.WirelessrepeaterACfailure), Integer.valueOf(R.string.WirelessRepeaterBatteryIsDisconnected)));
				}
				if (p.powerWirelessRepeaterBatteryFailure()) {
					t.add(new eleLevel_1(Integer.valueOf(R.string.Power), Integer.valueOf(R.string.Wirelessrepeaterbatteryfailure), Integer.valueOf(R.string.WirelessRepeaterBatteryIsDisconnected)));
				}
				if (p.powerWirelessSirenAcLost()) {
					t.add(new eleLevel_1(Integer.valueOf(R.string.Power), Integer.valueOf(R.string.WirelesssirenACfailure), Integer.valueOf(R.string.WirelessSirenPowerSourceFailure)));
				}
				if (p.powerWirelessSirenBatteryFailure()) {
					t.add(new eleLevel_1(Integer.valueOf(R.string.Power), Integer.valueOf(R.string.Wirelesssirenbatteryfailure), Integer.valueOf(R.string.WirelessSirenBatteryIsDisconnected)));
				}
				if (p.powerModuleAcLost()) {
					// Module power troubles are listed only when the module list is known. When
					// _modules is null, these three checks add no child at all.
					if (p._modules != null) {
						ArrayList<PanelModule> modules = new ArrayList<PanelModule>();
						for (PanelModule m : p._modules) {
							if (m._inAcLost) {
								modules.add(m);
							}
						}
						t.add(new eleLevel_2_module(Integer.valueOf(R.string.ModuleACfailure), Integer.valueOf(R.string.ACfailure), Integer.valueOf(R.string.ModuleListedHavePowerFailure), modules));
					}
				}
				if (p.powerModuleBatteryFailure()) {
					if (p._modules != null) {
						ArrayList<PanelModule> modules = new ArrayList<PanelModule>();
						for (PanelModule m : p._modules) {
							if (m._inBatteryFailure) {
								modules.add(m);
							}
						}
						t.add(new eleLevel_2_module(Integer.valueOf(R.string.Modulebatteryfailure), Integer.valueOf(R.string.Batteryfailure), Integer.valueOf(R.string.ModuleListedHaveLowBattery), modules));
					}
				}
				if (p.powerModuleAuxOverload()) {
					if (p._modules != null) {
						ArrayList<PanelModule> modules = new ArrayList<PanelModule>();
						for (PanelModule m : p._modules) {
							if (m._inAuxiliaryOutputOverload) {
								modules.add(m);
							}
						}
						t.add(new eleLevel_2_module(Integer.valueOf(R.string.Moduleauxiliaryoverload), Integer.valueOf(R.string.Auxiliaryoverload), Integer.valueOf(R.string.ModuleListedHaveAuxiliaryOverload), modules));
					}
				}
				// Added even when t is empty; the key is Powertrouble, which is separate from the
				// Power title used on the children.
				this.addGroup(R.string.Powertrouble, t);
			}

			// Check if we have bell problem:
			if (p.hasBellTrouble()) {
				// Holds at most two children: output disconnected and output overload.
				t = new ArrayList<Object>();
				if (p.bellOutputDisconnected()) {
					t.add(new eleLevel_1(Integer.valueOf(R.string.Bell), Integer.valueOf(R.string.Controlpanelbelldisconnected), Integer.valueOf(R.string.ControlPanelBellOrSirenDisconnected)));
				}
				if (p.bellOutputOverload()) {
					t.add(new eleLevel_1(Integer.valueOf(R.string.Bell), Integer.valueOf(R.string.Controlpanelbelloverload), Integer.valueOf(R.string.ControlPanelBellOutputOverloaded)));
				}
				this.addGroup(R.string.Belltrouble, t);
			}

			// Check if we have communication failure:
			if (p.hasCommunicationTrouble()) {
				// One child per failed channel, checked in this order: telephone line, central
				// stations 1 to 4, pager, voice, PC, IP receivers 1 to 4, IP unregistered, IP no
				// service, GSM no service.
				t = new ArrayList<Object>();
				if (p.communicationTelephoneLine()) {
					t.add(new eleLevel_1(Integer.valueOf(R.string.Communication), Integer.valueOf(R.string.Phonelinefailure_TLM_), Integer.valueOf(R.string.ControlPanelIsUnableToAccessMainTel)));
				}
				if (p.communicationCentral1Reporting()) {
					t.add(new eleLevel_1(Integer.valueOf(R.string.Communication), Integer.valueOf(R.string.Landlinefailedtocommunicate_phone1_), Integer.valueOf(R.string.ControlPanelFailedToComWithCentralStationPhone1)));
				}
				if (p.communicationCentral2Reporting()) {
					t.add(new eleLevel_1(Integer.valueOf(R.string.Communication), Integer.valueOf(R.string.Landlinefailedtocommunicate_phone2_), Integer.valueOf(R.string.ControlPanelFailedToComWithCentralStationPhone2)));
				}
				if (p.communicationCentral3Reporting()) {
					t.add(new eleLevel_1(Integer.valueOf(R.string.Communication), Integer.valueOf(R.string.Landlinefailedtocommunicate_phone3_), Integer.valueOf(R.string.ControlPanelFailedToComWithCentralStationPhone3)));
				}
				if (p.communicationCentral4Reporting()) {
					t.add(new eleLevel_1(Integer.valueOf(R.string.Communication), Integer.valueOf(R.string.Landlinefailedtocommunicate_phone4_), Integer.valueOf(R.string.ControlPanelFailedToComWithCentralStationPhone4)));
				}
				if (p.communicationPagerFailToCommunicate()) {
					t.add(new eleLevel_1(Integer.valueOf(R.string.Communication), Integer.valueOf(R.string.Pagercallfailedtocommunicate), Integer.valueOf(R.string.ControlPanelFailedToComViaPager)));
				}
				if (p.communicationVoiceFailToCommunicate()) {
					t.add(new eleLevel_1(Integer.valueOf(R.string.Communication), Integer.valueOf(R.string.Voicecallfailedtocommunicate), Integer.valueOf(R.string.ControlPanelFailedToComViaVoiceCall)));
				}
				if (p.communicationComputerFailToCommunicate()) {
					t.add(new eleLevel_1(Integer.valueOf(R.string.Communication), Integer.valueOf(R.string.ControlpanelfailedtocommunicatewithPC), Integer.valueOf(R.string.ControlPanelFailedToComWithPC)));
				}
				if (p.communicationIpReceiver1Reporting()) {
					t.add(new eleLevel_1(Integer.valueOf(R.string.Communication), Integer.valueOf(R.string.IPfailedtocommunicatewithIPreceiver1), Integer.valueOf(R.string.ControlPanelFailedToComWithCentralStationViaIP1)));
				}
				if (p.communicationIpReceiver2Reporting()) {
					t.add(new eleLevel_1(Integer.valueOf(R.string.Communication), Integer.valueOf(R.string.IPfailedtocommunicatewithIPreceiver2), Integer.valueOf(R.string.ControlPanelFailedToComWithCentralStationViaIP2)));
				}
				if (p.communicationIpReceiver3Reporting()) {
					t.add(new eleLevel_1(Integer.valueOf(R.string.Communication), Integer.valueOf(R.string.IPfailedtocommunicatewithIPreceiver3), Integer.valueOf(R.string.ControlPanelFailedToComWithCentralStationViaIP3)));
				}
				if (p.communicationIpReceiver4Reporting()) {
					t.add(new eleLevel_1(Integer.valueOf(R.string.Communication), Integer.valueOf(R.string.IPfailedtocommunicatewithIPreceiver4), Integer.valueOf(R.string.ControlPanelFailedToComWithCentralStationViaIP4)));
				}
				if (p.communicationIpUnregistered()) {
					t.add(new eleLevel_1(Integer.valueOf(R.string.Communication), Integer.valueOf(R.string.IPReceiverUnregistered_IP_GPRS_), Integer.valueOf(R.string.SystemAttemptedToComWithIPReceiverNotRegistered)));
				}
				if (p.communicationIpNoService()) {
					t.add(new eleLevel_1(Integer.valueOf(R.string.Communication), Integer.valueOf(R.string.IPmodulenoservice_networkfailure_), Integer.valueOf(R.string.NoServiceAvailableFromYourInternetProvider)));
				}
				if (p.communicationGsmNoService()) {
					t.add(new eleLevel_1(Integer.valueOf(R.string.Communication), Integer.valueOf(R.string.GSMnoservice_networkfailure_), Integer.valueOf(R.string.NoServiceAvailableFromYourGSMProvider)));
				}
				this.addGroup(R.string.Communicationtrouble, t);
			}

			// Check if there are tamper trouble:
			if (p.hasZonesInTamper()) {
				// Zones that have tamper or wiring trouble are collected into a single zone
				// element, under a group key of their own.
				t = new ArrayList<Object>();
				ArrayList<Zone> xx = new ArrayList<Zone>();
				for (Zone z : p.zones()) {
					if (z.inTamper()) {
						xx.add(z);
					}
				}
				t.add(new eleLevel_2_zone(Integer.valueOf(R.string.Tamper), Integer.valueOf(R.string.Tamperandzonewiringfailure), Integer.valueOf(R.string.ZoneListedAreTampered), xx));
				this.addGroup(R.string.Tamperandzonewiringfailure, t);
			}
			if (p.hasModulesInTamper()) {
				// Module-level tamper uses a different key, Tamperandmodulewiringfailure, from the
				// zone tamper group, so the two can appear side by side as separate groups.
				t = new ArrayList<Object>();
				if (p.tamperPgm()) {
					ArrayList<Pgm> xx = new ArrayList<Pgm>();
					// Filters the panel's PGM list by each PGM's own tamper flag; the result goes
					// into one PGM element.
					for (Pgm z : p._pgms) {
						if (z.inTamper()) {
							xx.add(z);
						}
					}
					t.add(new eleLevel_2_pgm(Integer.valueOf(R.string.PGMtamper), Integer.valueOf(R.string.Tamper), Integer.valueOf(R.string.PGMListedAreTampered), xx));
				}
				if (p.tamperBusModule()) {
					t.add(new eleLevel_1(Integer.valueOf(R.string.Tamper), Integer.valueOf(R.string.Moduletampertrouble), Integer.valueOf(R.string.ModulesInSystemHaveBeenTampered)));
				}
				if (p.tamperWirelessSiren()) {
					t.add(new eleLevel_1(Integer.valueOf(R.string.Tamper), Integer.valueOf(R.string.Wirelesssirentampertrouble), Integer.valueOf(R.string.WirelessSirensInSystemHaveBeenTampered)));
				}
				this.addGroup(R.string.Tamperandmodulewiringfailure, t);
			}

			// Check if there are fire loop problem:
			if (p.hasZonesInFireLoop()) {
				// One zone element listing every zone whose inFireLoop flag is set.
				t = new ArrayList<Object>();
				ArrayList<Zone> xx = new ArrayList<Zone>();
				for (Zone z : p.zones()) {
					if (z.inFireLoop()) {
						xx.add(z);
					}
				}
				t.add(new eleLevel_2_zone(Integer.valueOf(R.string.Firelooptrouble), Integer.valueOf(R.string.Fireloop), Integer.valueOf(R.string.SmokeDetectorListedAreMissing), xx));
				this.addGroup(R.string.Firelooptrouble, t);
			}

			// Check if there are time trouble:
			if (p.hasTimeTrouble()) {
				// The only sub-check is timeLost; if it is false the group still appears, with
				// zero children.
				t = new ArrayList<Object>();
				if (p.timeLost()) {
					t.add(new eleLevel_1(Integer.valueOf(R.string.Time), Integer.valueOf(R.string.Timelost), Integer.valueOf(R.string.SystemTimeAndDateMustBeReprogrammed)));
				}
				this.addGroup(R.string.Timetrouble, t);
			}

			// Check if there are control panel tamper trouble:
			if (p.hasPanelInTamper()) {
				// Always exactly one fixed child, because the panel-tamper check covers the whole
				// control panel.
				t = new ArrayList<Object>();
				t.add(new eleLevel_1(Integer.valueOf(R.string.Tampertrouble), Integer.valueOf(R.string.Controlpaneltampertrouble), Integer.valueOf(R.string.ControlPanelHasBeenTampered)));
				this.addGroup(R.string.Tampertrouble, t);
			}

			// Check if there are wireless supervision lost:
			if (p.hasWirelessSupervisionLost()) {
				// Lost zones go into one zone element, and RF jamming adds a plain element after
				// it.
				t = new ArrayList<Object>();
				if (p.supervisionZoneLost()) {
					ArrayList<Zone> xx = new ArrayList<Zone>();
					for (Zone z : p.zones()) {
						if (z.inSupervisionLost()) {
							xx.add(z);
						}
					}
					t.add(new eleLevel_2_zone(Integer.valueOf(R.string.Wireless), Integer.valueOf(R.string.Wirelesszonesupervisionlost), Integer.valueOf(R.string.WirelessZoneListedFailedToCommunicate), xx));
				}
				if (p.supervisionRFJamming()) {
					t.add(new eleLevel_1(Integer.valueOf(R.string.Wireless), Integer.valueOf(R.string.RFjammingtrouble), Integer.valueOf(R.string.SystemHasDetectedWirelessRFJamming)));
				}
				this.addGroup(R.string.Wirelesssupervisionlost, t);
			}

			// Check if there are module supervision lost:
			if (p.hasModuleSupervisionLost()) {
				// A module supervision group can hold lists of PGMs, bus modules or keypads, plus
				// single entries for repeater, VDMP3, PCS, IP module and siren.
				t = new ArrayList<Object>();
				if (p.supervisionPgmLost()) {
					ArrayList<Pgm> xx = new ArrayList<Pgm>();
					for (Pgm z : p._pgms) {
						if (z.inSupervisionLost()) {
							xx.add(z);
						}
					}
					t.add(new eleLevel_2_pgm(Integer.valueOf(R.string.Module), Integer.valueOf(R.string.WirelessPGMsupervisionlost), Integer.valueOf(R.string.WirelessPGMListedFailedToCommunicate), xx));
				}
				// List the missing modules when the module list is known:
				if (p.supervisionBusModuleLost()) {
					// When _modules is known, the missing modules are listed by their _inMissing
					// flag. When it is null, one plain element is added instead, so the trouble
					// still shows.
					if (p._modules != null) {
						ArrayList<PanelModule> modules = new ArrayList<PanelModule>();
						for (PanelModule m : p._modules) {
							if (m._inMissing) {
								modules.add(m);
							}
						}
						t.add(new eleLevel_2_module(Integer.valueOf(R.string.Module), Integer.valueOf(R.string.Modulesupervisionlost), Integer.valueOf(R.string.ModuleListedFailedToCommunicate), modules));
					} else {
						t.add(new eleLevel_1(Integer.valueOf(R.string.Module), Integer.valueOf(R.string.Modulesupervisionlost), Integer.valueOf(R.string.SystemModuleHasFailedToComWithControlPanel)));
					}
				}

				if (p.supervisionKeypadLost()) {
					// when the module list is known, list the missing keypads
					if (p._modules != null) {
						ArrayList<PanelModule> modules = new ArrayList<PanelModule>();
						for (PanelModule m : p._modules) {
							if (m.inMissingKeypad()) {
								modules.add(m);
							}
						}
						t.add(new eleLevel_2_module(Integer.valueOf(R.string.Module), Integer.valueOf(R.string.Keypadsupervisionlost), Integer.valueOf(R.string.ModuleListedFailedToCommunicate), modules));
					} else {
						t.add(new eleLevel_1(Integer.valueOf(R.string.Module), Integer.valueOf(R.string.Keypadsupervisionlost), Integer.valueOf(R.string.SystemModuleHasFailedToComWithControlPanel)));
					}
				}
				if (p.supervisionRepeaterLost()) {
					t.add(new eleLevel_1(Integer.valueOf(R.string.Module), Integer.valueOf(R.string.Repeatersupervisionlost), Integer.valueOf(R.string.RepeaterModuleHasFailedToComWithControlPanel)));
				}
				if (p.supervisionVDMP3Lost()) {
					t.add(new eleLevel_1(Integer.valueOf(R.string.Module), Integer.valueOf(R.string.VDMP3supervisionlost), Integer.valueOf(R.string.VDMP3mModuleHasFailedToComWithControlPanel)));
				}
				if (p.supervisionPCSLost()) {
					t.add(new eleLevel_1(Integer.valueOf(R.string.Module), Integer.valueOf(R.string.PCSsupervisionlost), Integer.valueOf(R.string.PCSModuleHasFailedToComWithControlPanel)));
				}
				if (p.supervisionIPModuleLost()) {
					t.add(new eleLevel_1(Integer.valueOf(R.string.Module), Integer.valueOf(R.string.IPmodulesupervisionlost), Integer.valueOf(R.string.IPModuleHasFailedToComWithControlPanel)));
				}
				if (p.supervisionSirenLost()) {
					t.add(new eleLevel_1(Integer.valueOf(R.string.Module), Integer.valueOf(R.string.Sirensupervisionlost), Integer.valueOf(R.string.SirenModuleHasFailedToComWithControlPanel)));
				}
				// The group key Modulesupervisionlost is also the id of the bus-module child; only
				// group keys go into myData, so this does not clash.
				this.addGroup(R.string.Modulesupervisionlost, t);
			}

			// Check if there are modules in trouble:
			if (p.hasModulesInTrouble()) {
				t = new ArrayList<Object>();
				// Added with an empty child list, so this category shows as a header with zero
				// rows.
				this.addGroup(R.string.Moduleintrouble, t);
			}
		}
	}

}
