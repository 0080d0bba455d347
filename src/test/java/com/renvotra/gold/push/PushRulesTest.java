package com.renvotra.gold.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renvotra.gold.Models.NotificationCustomData;
import com.renvotra.gold.Models.PushModel;
import com.renvotra.gold.Services.FcmService;

import org.junit.Test;

/**
 * The rules the push list and the notifications rest on.
 */
public class PushRulesTest {

    /** Location or phone in the custom data means the app; byte 13 (EVO) or 10 (others) set to 1 means a remote; else the keypad. */
    @Test
    public void panicSourceAndItsDialog() {
        NotificationCustomData fromPhone = new NotificationCustomData();
        fromPhone.setPhoneNumber("+100");
        String evoRemote = "00000000000000000000000000" + "01" + "0000";
        String spRemote = "00000000000000000000" + "01" + "0000";
        assertEquals(PushModel.PANIC_SOURCE_APP, PushModel.getPanicSource(evoRemote, "EVO192", fromPhone));
        assertEquals(PushModel.PANIC_SOURCE_REMOTE, PushModel.getPanicSource(evoRemote, "EVO192", null));
        assertEquals(PushModel.PANIC_SOURCE_REMOTE, PushModel.getPanicSource(spRemote, "SP6000", null));
        assertEquals(PushModel.PANIC_SOURCE_KEYPAD, PushModel.getPanicSource(spRemote, "EVO192", null));

        // the dialog opens only for an emergency or non-medical panic sent from the app
        assertTrue(PushModel.shouldDisplayPanicNotificationDialog(47, PushModel.PANIC_SOURCE_APP));
        assertFalse(PushModel.shouldDisplayPanicNotificationDialog(49, PushModel.PANIC_SOURCE_APP));
        assertFalse(PushModel.shouldDisplayPanicNotificationDialog(47, PushModel.PANIC_SOURCE_KEYPAD));
        assertTrue(PushModel.isPanicNotification("50"));
        assertFalse(PushModel.isPanicNotification("51"));
    }

    /** A wireless module's serial is its two bytes in decimal, each padded to three digits below 100. */
    @Test
    public void wirelessModuleSerial() {
        byte[] raw = new byte[18];
        raw[12] = 0x2A;
        raw[13] = 0x05;
        raw[16] = (byte) 0xC8;
        raw[17] = 0x07;
        assertEquals("04205", FcmService.serialOfWirelessModule(raw, "SP6000"));
        assertEquals("20007", FcmService.serialOfWirelessModule(raw, "EVO192"));
        assertEquals("", FcmService.serialOfWirelessModule(raw, null));
    }
}
