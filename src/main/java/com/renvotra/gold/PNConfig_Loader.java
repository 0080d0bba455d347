package com.renvotra.gold;

import android.content.Context;

import com.renvotra.gold.Interfaces.IPanel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps a panel's configuration (labels and their block counters) in the app's files, one file
 * per panel serial, so the next connection only reads what changed.
 */
public class PNConfig_Loader {

    private static File file(Context context, String filename) {
        return new File(context.getFilesDir(), "panel_" + filename + ".cfg");
    }

    public static void Save(PNConfig config, Context context) throws Exception {
        if (config == null || context == null) return;
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(context, config.filename)))) {
            out.writeObject(config);
        }
    }

    /**
     * The stored configuration when it fits the panel (same counts), else a new empty one.
     */
    public static PNConfig Load(Context context, IPanel panel, String panelSerialNumber) {
        if (context != null) {
            File f = file(context, panelSerialNumber);
            if (f.exists()) {
                try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
                    PNConfig config = (PNConfig) in.readObject();
                    if (config.zones.length == panel.zoneCount() && config.areas.length == panel.areaCount()
                            && config.pgms.length == panel.pgmCount() && config.users.length == panel.usersCount()
                            && config.modules.length == panel.moduleCount() && config.doors.length == panel.doorCount()) {
                        return config;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return new PNConfig(panel, panelSerialNumber);
    }
}
