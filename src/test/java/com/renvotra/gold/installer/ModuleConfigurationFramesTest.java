package com.renvotra.gold.installer;

import static com.renvotra.gold.Fragments.installerAccess.moduleConfiguration.ModuleConfigurationCommandHelper.commandResponseToByteArray;
import static com.renvotra.gold.Fragments.installerAccess.moduleConfiguration.ModuleConfigurationCommandHelper.commandResponseToString;
import static com.renvotra.gold.Fragments.installerAccess.moduleConfiguration.ModuleConfigurationCommandHelper.isModuleConfigurationCommandResponse;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The module configuration frames: which replies the module routes to the helper, and their bytes kept whole. */
public class ModuleConfigurationFramesTest {

    @Test
    public void onlyConfigurationRepliesAreRoutedToTheHelper() {
        // a reply echoes the frame (DD 00 command lenH lenL sub) with the command's high bit set
        assertTrue(isModuleConfigurationCommandResponse(new byte[]{(byte) 0xDD, 0, (byte) 0x8C, 0, 4, 2}));
        assertTrue(isModuleConfigurationCommandResponse(new byte[]{(byte) 0xDD, 0, (byte) 0x89, 0, 4, 1}));
        // the request itself, another sub-command, a short frame: panel traffic
        assertFalse(isModuleConfigurationCommandResponse(new byte[]{(byte) 0xDD, 0, 0x0C, 0, 4, 2}));
        assertFalse(isModuleConfigurationCommandResponse(new byte[]{(byte) 0xDD, 0, (byte) 0x8C, 0, 4, 3}));
        assertFalse(isModuleConfigurationCommandResponse(new byte[]{(byte) 0xDD, 0, (byte) 0x8C, 0, 4}));
        assertFalse(isModuleConfigurationCommandResponse(null));
    }

    @Test
    public void replyBytesSurviveTheTextHandOver() {
        byte[] all = new byte[256];
        for (int i = 0; i < all.length; i++) all[i] = (byte) i;
        assertArrayEquals(all, commandResponseToByteArray(commandResponseToString(all)));
    }
}
