/*
 * Holds the record of a device found on the network. LocatedDevice carries the device's wired and
 * Wi-Fi addresses and ports, type, serial, versions, MACs and per-row UI state. It can be built
 * empty, from explicit values, from a Parcel or from a V5Site.Module. Only the two ports, five
 * strings and xoraddr cross a Parcel, so other fields come back with the no-argument defaults. The
 * enclosing fragment returns no view of its own, and its static flags and isCamera helper are
 * shared by all code in the process.
 */
package com.renvotra.gold.Dialogs;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvotra.gold.Models.BasicConvertibleObject;
import com.renvotra.gold.Models.CameraFromSwanModel;
import com.renvotra.gold.Models.NetworkConfigModel;
import com.renvotra.gold.Models.V5Site;

import java.util.ArrayList;

public class LocateControl extends Fragment {


	/**
	 * Static, so a single value is shared process-wide instead of belonging to one fragment.
	 */
	public static boolean lookingForIp150 = false;
	public static boolean ip150found = false;

	public static class LocatedDevice extends BasicConvertibleObject implements Parcelable {
		public int mWiredIpPort;
		public String mWiredIpAddress;
		public int mWifiIpPort;
		int softwarePort;
		public String mWifiIpAddress;
		public String mDeviceType;
		public String mConnectionInterface;
		String mSiteName;
		public String mSerialNumber;
		public String mWiredMacAddress;
		public String mWifiMacAddress;
		public String mCameraVersion;
		String mPanelVersion; // not used
		public String panelSerialNumber;
		public String sessionId;
		public String sessionKey;
		ArrayList<NetworkConfigModel> networkConfigModelArrayList;
		String dhcpWired;
		boolean dhcpWifi=false;
		/**
		 * Starts the address, type, name, serial, MAC and version strings as empty rather than
		 * null, so the equals and substring calls elsewhere can run on a fresh device.
		 * softwarePort starts at 10000.
		 */
		public LocatedDevice(){
			mWiredIpPort = 0;
			mWiredIpAddress = "";
			mWifiIpPort = 0;
			softwarePort=10000;
			mWifiIpAddress = "";
			mDeviceType = "";
			mSiteName = "";
			mSerialNumber = "";
			mWiredMacAddress = "";
			mWifiMacAddress = "";
			mCameraVersion = "";
			mPanelVersion = "";
			dhcpWired="";
			dhcpWifi=false;
		}
        public static final Creator<LocatedDevice> CREATOR = new Creator<LocatedDevice>() {
            @Override
            public LocatedDevice createFromParcel(Parcel in) {
                return new LocatedDevice(in);
            }

            @Override
            public LocatedDevice[] newArray(int size) {
                return new LocatedDevice[size];
            }
        };

        /**
         * Reads in exactly the order writeToParcel writes: the int array of wired then Wi-Fi port,
         * the five-string array, then xoraddr. The array sizes must match what was written. Fields
         * not read keep the defaults set by this().
         */
        LocatedDevice(Parcel in) {
			this();
            String[] strings = new String[5];
            int[] ints = new int[2];
			in.readIntArray(ints);
			mWiredIpPort = ints[0];
			mWifiIpPort =  ints[1];
            in.readStringArray(strings); 
            mWiredIpAddress = strings[0];
            mDeviceType = strings[1];
            mSiteName = strings[2];
            mSerialNumber = strings[3];
            mWifiIpAddress = strings[4];
            xoraddr = in.readString();
     
        }
        
        
        /**
         * pmhRegistered sets mPMHRegistered. softwarePort, xoraddr and the network fields keep the
         * no-argument defaults.
         */
        public LocatedDevice(int IpWiredPort, String IpWiredAddress, int IpWifiPort, String IpWifiAddress, String DeviceType, String SiteName, String SerialNumber, String macWiredAddress, String macWifiAddress, String cameraVersion, String panelVersion, boolean pmhRegistered) {
			this();
			mWiredIpPort = IpWiredPort;
			mWiredIpAddress = IpWiredAddress;
			mWifiIpPort = IpWifiPort;
			mWifiIpAddress = IpWifiAddress;
			mDeviceType = DeviceType;
			mSiteName = SiteName;
			mSerialNumber = SerialNumber;
			mWiredMacAddress = macWiredAddress;
			mWifiMacAddress = macWifiAddress;
			mCameraVersion = cameraVersion;
			mPanelVersion = panelVersion;
			mPMHRegistered = pmhRegistered;
		}

        public int describeContents() {
            return 0;
        }
        
        @Override
        public String toString() {
        	return mSiteName + " " + mDeviceType + " " + mWiredIpAddress + " " + mWiredIpPort + mWifiIpAddress + " " + mWifiIpPort + " " + mSerialNumber;
        }
    
        /**
         * Compares type, both addresses and ports, site name and serial, and ignores MACs,
         * versions and xoraddr. equals is called on this device's strings, so they must be
         * non-null here.
         */
        boolean Equal(LocatedDevice dev) {
        	return 	mDeviceType.equals(dev.mDeviceType) &&
        			mWiredIpAddress.equals(dev.mWiredIpAddress) &&
					mWiredIpPort  ==  dev.mWiredIpPort &&
        			mWifiIpAddress.equals(dev.mWifiIpAddress) &&
					mWifiIpPort  ==  dev.mWifiIpPort &&
        			mSiteName.equals(dev.mSiteName) &&
        			mSerialNumber.equals(dev.mSerialNumber);
        }

        /**
         * The slot order (wired port, Wi-Fi port, then wired address, type, site name, serial,
         * Wi-Fi address) is the order the Parcel constructor reads, so changing one side needs the
         * same change on the other.
         */
        public void writeToParcel(Parcel out, int flags) {
            out.writeIntArray(new int[]{mWiredIpPort, mWifiIpPort});
            out.writeStringArray(new String[] {mWiredIpAddress, mDeviceType, mSiteName, mSerialNumber, mWifiIpAddress, });
            out.writeString(xoraddr);
            
        }

		ArrayList<NetworkConfigModel> getNetworkConfigModelArrayList() {
			return networkConfigModelArrayList;
		}

		public int getSoftwarePort() {
			return softwarePort;
		}

		void setSoftwarePort(int softwarePort) {
			this.softwarePort = softwarePort;
		}
		int mIndexInArray;
		/**
		 * Despite its name, this acts as the setter for the field of the same name.
		 */
		public void mIndexInArray(int mIndexInArray) {
			this.mIndexInArray = mIndexInArray;
		}
		int mNetworkSucceed;
		int getmNetworkSucceed() {
			return mNetworkSucceed;
		}

		void setmNetworkSucceed(int mNetworkSucceed) {
			this.mNetworkSucceed = mNetworkSucceed;
		}
		boolean mPMHRegistered;

		public String getXoraddr() {
			return xoraddr;
		}

		public void setXoraddr(String xoraddr) {
			this.xoraddr = xoraddr;
		}

		String xoraddr;
		String errorMassage;
		boolean canBeConfigured;

		private boolean selected;
		public boolean isSelected() {
			return selected;
		}
		public void setSelected(boolean selected) {
			this.selected = selected;
		}

		private Bitmap mImage = null;
		/**
		 * Stays -1 until setZoneNum assigns a zone; the list screen passes it on as the zoneNumber
		 * extra.
		 */
		int zoneNum = -1;
		public void setZoneNum(int zoneNum) {
			this.zoneNum = zoneNum;
		}
		public int getZoneNum() {
			return zoneNum;
		}
		public boolean hasWifi() {
			// An interface reported as "wifi" decides at once. Otherwise a non-empty wired MAC
			// that does not begin with "00" counts: "AC:12:…" gives true, while "00:1B:…" or ""
			// gives false.
			if (mConnectionInterface!=null && mConnectionInterface.equals("wifi"))
				return true;

			return mWiredMacAddress != null && !mWiredMacAddress.equals("") && !mWiredMacAddress.substring(0,2).equals("00");
		}
		public boolean isCameraHD88() {
			// The match ignores case, so "HD88" and "hd88" both match; a null type gives false.
			return mDeviceType != null && mDeviceType.toLowerCase().equals("hd88");
		}
		public boolean isCameraHD89() {
			return mDeviceType != null && mDeviceType.toLowerCase().equals("hd89");
		}
		/**
		 * Copies the module's address, port and MAC into the wired slots only and leaves the Wi-Fi
		 * ones at their defaults. A null module yields null.
		 */
		public static LocatedDevice fromModule(V5Site.Module module) {
			if (module != null) {
				LocatedDevice device = new LocatedDevice();
				device.mDeviceType = module.type;
				device.mConnectionInterface = module.connectionInterface;
				device.mWiredIpAddress = module.ipAddress;
				device.mWiredIpPort = module.port;
				device.softwarePort = module.swport;
				device.mWiredMacAddress = module.mac;
				device.mSiteName = module.name;
				device.mSerialNumber = module.serial;
				device.mCameraVersion = module.version;
				device.panelSerialNumber = module.panelSerial;
				device.xoraddr = module.xoraddr;
				return device;
			}
			return null;
		}
	}

	public static boolean isCamera(LocateControl.LocatedDevice dev) {
		// Decides by serial number alone through CameraFromSwanModel; a null device gives false.
		return dev != null && CameraFromSwanModel.isCameraBySerial(dev.mSerialNumber);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Returning null leaves this fragment without any UI.
		return null;
	}
	
	@Override 
	public void onStart() { 
		super.onStart();
	}
	    
	@Override
	public void onPause() {
		super.onPause();
	}
	
}
