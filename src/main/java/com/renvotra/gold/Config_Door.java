/*
 * Holds one door's settings as a serializable bean: raw label bytes with their BC value, an
 * enabled flag, a user-access flag and a storage index fixed at construction.
 */
package com.renvotra.gold;

import java.io.Serializable;

/**
 * Storage for the particular configuration of a door.
 */
class Config_Door implements Serializable {
	private int labelBC = -1;
	private boolean enabled;
	private boolean accessibleForUser;
	private byte[] labelRaw;
	private int index;
	
	private Config_Door() {}
	
	/**
	 * New doors start disabled but accessible for users, with no label and label BC -1; ndx
	 * becomes the storage index, which has no setter.
	 */
	public Config_Door(String lbl, int ndx) {
		labelBC = -1;
		enabled = false;
		accessibleForUser = true;
		labelRaw = null;
		index = ndx;
	}
	
	public byte[] getLabelRaw() {
		return labelRaw;
	}
	
	public String getLabel() {
		return PNLanguageUtil.GetString(labelRaw);
	}
	
	public int getStorageIndex() {
		return index;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setLabel(byte[] label) {
		this.labelRaw = label;
	}

	public int getLabelBC() {
		return labelBC;
	}

	public void setLabelBC(int labelBC) {
		this.labelBC = labelBC;
	}

	public boolean isAccessibleForUser() {
		return accessibleForUser;
	}

	public void setAccessibleForUser(boolean accessibleForUser) {
		this.accessibleForUser = accessibleForUser;
	}
	
}
