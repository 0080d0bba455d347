/*
 * Wraps the JSON "versions" array of ModuleVersion entries and offers three lookups over it: the
 * highest version of a type, all entries of a type, and the first entry with a given file name.
 * Each lookup skips null entries, and a null list is treated as empty, so the lookups return null
 * or an empty list.
 */
package com.renvotra.gold.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import javax.annotation.Nullable;

public class ModuleVersionResponse extends BasicConvertibleObject
{
    @SerializedName("versions")
    @Nullable
    public ArrayList<ModuleVersion> versionList;

    public ModuleVersion getVersion(String moduleType)
    {
        ModuleVersion version = null;
        if (this.versionList != null)
        {
            for (ModuleVersion temp : this.versionList)
            {
                if (temp != null && temp.type!=null && temp.type.equalsIgnoreCase(moduleType))
                {
                    // While no candidate is held yet, the entry is compared against null. On a tie
                    // the earlier entry is kept, because only a result above zero replaces it.
                    if (VersionNumber.compare(temp.version, (version!=null? version.version:null)) > 0)
                        version = temp;
                }
            }
        }
        return version;
    }

    public ArrayList<ModuleVersion> getAllVersions(String type)
    {
        ArrayList<ModuleVersion> result = new ArrayList<>();

        if (this.versionList != null)
        {
            for (ModuleVersion temp : this.versionList)
            {
                if (temp != null && temp.type != null && temp.type.equalsIgnoreCase(type))
                    result.add(temp);
            }
        }

        return result;
    }

    public ModuleVersion getVersionByFileName(String fileName)
    {
        if (this.versionList != null)
        {
            for(ModuleVersion temp : this.versionList)
            {
                // An entry with no type is skipped even when its file name matches. The name match
                // ignores case, and the first match wins.
                if (temp != null && temp.filename != null && temp.type != null)
                {
                    if (temp.filename.equalsIgnoreCase(fileName))
                        return temp;
                }
            }
        }
        return null;
    }
}
