/*
 * Maps a site record from server JSON through Gson and adds helpers that read it. Module entries
 * may arrive under either of two keys, and getModuleList merges the two choices into a single list
 * that every module lookup goes through. IP and PCS modules are found by their type text. Panel
 * version, panel serial and display label are each taken from the first non-empty source in a
 * fixed order. Tags mark migration state, and clearMigrationTags removes those tags in place.
 */
package com.renvotra.gold.Models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.renvotra.gold.Constants.ModuleType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

public class V5Site extends BasicConvertibleObject
{
    /**
     * Integer codes for the kind of site; the transient type field starts at 0, which matches none
     * of them.
     */
    public static final int SITE_TYPE_SWAN_SITE = 1;
    public static final int SITE_TYPE_PANEL_ACCOUNT = 2;
    public static final int SITE_TYPE_STATIC = 3;

    //json serialized properties
    @SerializedName("paid")
    public  @Nullable int paid;
    @SerializedName("daysLeft")
    public @Nullable Integer daysLeft = -1;
    @SerializedName("tags")
    public @Nullable ArrayList<String> tags;
    @SerializedName("sitePanelStatus")
    public @Nullable int sitePanelStatus = -1;
    @SerializedName("staticIpData")
    public @Nullable StaticIpData staticIpData;
    @SerializedName("serverTimeUTC")
    public @Nullable String serverTimeUTC;

    @SerializedName("label")
    public @Nullable String label;
    @SerializedName("email")
    public @Nullable String email;
    @SerializedName("pmhuri")
    public @Nullable String pmhUri;
    @SerializedName("lastPushSeqNumber")
    public @Nullable int lastPushSeqNumber;
    @SerializedName("name")
    public @Nullable String name;
    @SerializedName("uriToUseInActiveSite")
    public @Nullable String uriToUseInActiveSite;
    @SerializedName("panelSerial")
    public @Nullable String panelSerial;

    /**
     * Read through getModuleList, which returns this list only when moduleList2 is null and
     * creates it empty if it is missing.
     */
    @SerializedName("module")
    public @Nullable ArrayList<Module> moduleList1;
    //alternative key name for the module list, used instead of the "module" list when present
    @SerializedName("Modules")
    public @Nullable ArrayList<Module> moduleList2;

    @SerializedName("installerData")
    public @Nullable InstallerData installerData;

    /**
     * Gson skips transient fields, so type, id and staticIpModule are never read from or written
     * to JSON and must be filled in by code.
     */
    public transient int type = 0;
    public transient long id = 0;
    //module holding the static ip on a static site
    public transient Module staticIpModule;

    /**
     * Returns moduleList2 when it is present. Otherwise it returns moduleList1, creating it empty
     * first if needed, so the result is never null and anything a caller adds goes into
     * moduleList1.
     */
    public @Nullable ArrayList<Module> getModuleList()
    {
        if(moduleList2 != null)
            return moduleList2;

        if(moduleList1 == null)
            moduleList1 = new ArrayList<>();
        return moduleList1;

    }

    /**
     * Clears moduleList2 so that getModuleList returns the new list and not the alternative one;
     * passing null makes the next getModuleList call create a fresh empty list.
     */
    public void setModuleList(ArrayList<Module> moduleList)
    {
        this.moduleList1 = moduleList;
        moduleList2 = null;
    }

    /**
     * Removes the migration tags from this site's own tags list in place.
     */
    public void clearMigrationTags(){
        clearMigrationTags(tags);
    }

    /**
     * Walks the list from the end so that each removal does not shift the indices still to be
     * visited, and duplicates are removed too. For example, [a, upgrade_fail, b, upgrade_fail]
     * becomes [a, b]. The given list is changed and returned; null is returned unchanged.
     */
    public static ArrayList<String> clearMigrationTags(ArrayList<String> tags){

        if(tags != null) {
            List<String> migrationTagList = Arrays.asList("migration_started", "upgrade_in_progress", "upgrade_completed" , "upgrade_fail");
            for(int i = tags.size() - 1; i >= 0; i--){
                if(migrationTagList.contains(tags.get(i))){
                    tags.remove(i);
                }
            }
        }
        return tags;
    }

    /**
     * True if any of the four migration tags is present, upgrade_completed and upgrade_fail
     * included, so a finished or failed upgrade still counts until the tags are cleared.
     */
    public boolean isInMigration()
    {
        List<String> migrationTagList = Arrays.asList("migration_started", "upgrade_in_progress", "upgrade_completed" , "upgrade_fail");
        if(tags != null)
        {
            for(String tag : migrationTagList)
            {
                if(hasTag(tag))
                    return true;
            }
        }
        return false;
    }

    /**
     * Only upgrade_completed counts; upgrade_fail or no tag at all gives false.
     */
    public boolean migrationUpdateSuccessful()
    {
        return hasTag("upgrade_completed");
    }

    /**
     * Uses an exact, case-sensitive match; a null name or a null tag list gives false.
     */
    public boolean hasTag(String tagName)
    {
        if(tagName == null || tags == null)
            return false;
        return tags.contains(tagName);
    }

    /**
     * Returns the first non-null module whose type starts with ip, ignoring case, or null when
     * there is none.
     */
    public Module getIpModule()
    {
        if(getModuleList()!= null)
        {
            for(Module module : getModuleList())
            {
                if(module != null && module.isIpModule())
                    return module;
            }
        }
        return null;
    }

    /**
     * Returns the first non-null module whose type contains pcs, ignoring case, or null when there
     * is none.
     */
    public Module getPcsModule()
    {
        if(getModuleList() != null)
        {
            for(Module module : getModuleList())
            {
                if(module != null &&  module.isPcs())
                    return module;
            }
        }
        return null;
    }

    /**
     * A staticIpModule that has been set takes priority over a search of the module list.
     */
    public Module getStaticIpOrIpModule()
    {
        return staticIpModule == null ? getIpModule() : staticIpModule;
    }

    /**
     * Copies the site's panelSerial onto every non-null module and overwrites whatever serial each
     * one held, even when the site's value is null.
     */
    public void updateModulesWithPanelSerial()
    {
        if(getModuleList() != null)
        {
            for(Module module : getModuleList())
            {
                if(module != null)
                    module.panelSerial = panelSerial;
            }
        }
    }

    public boolean hasStaticIpData()
    {
        return staticIpData != null && staticIpData.isValid();
    }

    /**
     * Fallback order is label, then name, then panelSerial; an empty string is returned when all
     * three are null or empty.
     */
    public String getDisplayLabel()
    {
        if(!TextUtils.isEmpty(label))
            return label;
        if(!TextUtils.isEmpty(name))
            return name;
        if(!TextUtils.isEmpty(panelSerial))
            return panelSerial;

        return "";
    }

    /**
     * Lowercases the search text and the three fields with the default locale and checks each
     * field on its own, so a match in name counts even when label is what getDisplayLabel shows;
     * searchStr must not be null.
     */
    public Boolean isDisplayLabelContains(String searchStr){

        //making everything to small letters for case sensitivity protection
        searchStr = searchStr.toLowerCase();
        if(label != null)
            if (label.toLowerCase(Locale.getDefault()).contains(searchStr))
                return true;
        if(name != null)
            if (name.toLowerCase(Locale.getDefault()).contains(searchStr))
                return true;
        if(panelSerial != null)
            if (panelSerial.toLowerCase(Locale.getDefault()).contains(searchStr))
                return true;

        return (false);
    }

    /**
     * Takes the first non-empty panelVersion from the IP module, then staticIpModule, then the PCS
     * module, or returns an empty string; getIpModule and getPcsModule scan the module list again
     * on each call.
     */
    public String getPanelVersion()
    {
        if(getIpModule() != null && !TextUtils.isEmpty(getIpModule().panelVersion))
            return getIpModule().panelVersion;
        if(staticIpModule != null && !TextUtils.isEmpty(staticIpModule.panelVersion))
            return staticIpModule.panelVersion;
        if(getPcsModule() != null && !TextUtils.isEmpty(getPcsModule().panelVersion))
            return getPcsModule().panelVersion;
        return "";
    }

    /**
     * The site's own panelSerial comes first, then the same module order as getPanelVersion, and
     * an empty string is returned when none is set.
     */
    public String readPanelSerial()
    {
        if(!TextUtils.isEmpty(panelSerial))
            return panelSerial;
        if(getIpModule() != null && !TextUtils.isEmpty(getIpModule().panelSerial))
            return getIpModule().panelSerial;
        if(staticIpModule != null && !TextUtils.isEmpty(staticIpModule.panelSerial))
            return staticIpModule.panelSerial;
        if(getPcsModule() != null && !TextUtils.isEmpty(getPcsModule().panelSerial))
            return getPcsModule().panelSerial;
        return "";
    }

    /**
     *
     * Represents 'module' entry in site dto. Attributes not present for a given
     * module type stay null.
     *
     */
    public static class Module extends BasicConvertibleObject
    {
        @SerializedName("mac")
        public @Nullable String mac;
        @SerializedName("panelSerial")
        public @Nullable String panelSerial;
        @SerializedName("port")
        public @Nullable int port;
        @SerializedName("swport")
        public @Nullable int swport;
        @SerializedName("xoraddr")
        public @Nullable String xoraddr;
        @SerializedName("lastUpdate")
        public @Nullable String lastUpdate;
        @SerializedName("name")
        public @Nullable String name;
        @SerializedName("serial")
        public @Nullable String serial;
        @SerializedName("sdp")
        public @Nullable SDP sdp;
        @SerializedName("interface")
        public  @Nullable String connectionInterface;
        @SerializedName("panelVersion")
        public @Nullable String  panelVersion;
        @SerializedName("API")
        public @Nullable String api;
        @SerializedName("version")
        public @Nullable String  version;
        @SerializedName("pmhuri")
        public @Nullable String  pmhUri;
        /**
         * Free text that isIpModule matches by prefix and isPcs matches by substring, so a single
         * value can satisfy both.
         */
        @SerializedName("type")
        public @Nullable String type;
        @SerializedName("secondsFromPolling")
        public @Nullable int secondsFromPolling;

        /**
         * Returns the first connection whose media equals type, ignoring case; returns null when
         * type, sdp or its connection list is null, or when nothing matches.
         */
        public SDP.Connection getSdpConnection(String type)
        {
            if(type != null && sdp != null && sdp.connections != null)
            {
                for(SDP.Connection sdpConnection : sdp.connections)
                {
                    if(sdpConnection != null && type.equalsIgnoreCase(sdpConnection.media))
                        return sdpConnection;
                }
            }

            return null;
        }

        @SerializedName("ipAddress")
        public @Nullable String  ipAddress;

        /**
         * Sets ipAddress and port from the first candidate of the control connection and leaves
         * both unchanged when that connection is missing or has no candidates.
         */
        public void updateControlAddress()
        {
            final SDP.Connection sdpConnection = getSdpConnection("control");
            if(sdpConnection != null && sdpConnection.candidates != null && sdpConnection.candidates.size() > 0)
            {
                final SDP.Candidate candidate = sdpConnection.candidates.get(0);
                ipAddress =  candidate.address;
                port = candidate.port;
            }
        }

        /**
         * An IP160 type is shown as the IP150plus text, ignoring case; any other type, null
         * included, is returned as it is.
         */
        public String getDisplayType()
        {
            return (ModuleType.IP160.getText().equalsIgnoreCase(type) ? ModuleType.IP150plus.getText() : type);
        }

        public boolean isPcs()
        {
            return type != null && type.toLowerCase().contains("pcs");
        }

        public boolean isIpModule()
        {
            return type != null && type.toLowerCase(Locale.ROOT).startsWith("ip");
        }

        /**
         * Requires an IP or PCS module whose version compares at 5.0.0 or higher under
         * VersionNumber.compare.
         */
        public boolean supportsCommandReset()
        {
            return (isIpModule() || isPcs()) && VersionNumber.compare(version, "5.0.0") >= 0;
        }

        /**
         * Any IP module qualifies whatever its version, while a PCS module needs version 5.0.0 or
         * later.
         */
        public boolean supportsSwanReset()
        {
            if(isIpModule())
                return true;

            return isPcs() && VersionNumber.compare(version, "5.0.0") >= 0;
        }

        /**
         * Decided from the serial alone through CameraFromSwanModel.
         */
        public boolean isCameraModule(){
           return (CameraFromSwanModel.isCameraBySerial(serial));

        }

    }

    /**
     * Represents 'installerData' entry in site dto.
     *
     */
    public static class InstallerData extends BasicConvertibleObject
    {
        @SerializedName("installeremail")
        public @Nullable String email;
        @SerializedName("hash")
        public @Nullable String hash;
    }
}
