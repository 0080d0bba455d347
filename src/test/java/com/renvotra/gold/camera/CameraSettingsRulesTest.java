/*
 * Checks the PIR settings models and the sensitivity bar on their own, under the plain Robolectric
 * runner with a bare Application and no camera host. One JSON reply carrying every PIR field is
 * read into both the HD88 and the HD78 model, showing that each keeps only its own fields when
 * reading and writes only those in getSendJson. The bar test pins how the inner SeekBar's steps
 * map to whole levels and back.
 */
package com.renvotra.gold.camera;

import static org.junit.Assert.*;

import android.app.Application;
import android.widget.SeekBar;

import org.robolectric.RuntimeEnvironment;

import com.renvotra.gold.CustomViews.SensitivitySeekBarView;
import com.renvotra.gold.Models.PirSettingsModel;
import com.renvotra.gold.Models.PirSettingsModelHd78;
import com.renvotra.gold.Models.PirSettingsModelHd88;
import com.renvotra.gold.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules the camera PIR settings rest on: what each camera model sends and reads, and the level bar. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CameraSettingsRulesTest {

    @Test
    public void eachModelSendsAndReadsOnlyTheSettingsItHas() throws Exception {
        JSONObject reply = new JSONObject("{\"PirSettings\":{\"SensitivityLevel\":3,\"LedIndication\":1,"
                + "\"SecurityLevel\":2,\"Edge\":0,\"PetImmunity\":1}}");

        PirSettingsModel hd88 = new PirSettingsModelHd88();
        // The reply also holds SecurityLevel 2, which this model must ignore.
        hd88.setFromJson(reply);
        assertEquals(3, hd88.getSensitivityLevel());
        // PetImmunity 1 in the reply reads as true.
        assertTrue(hd88.isPetImmunity());
        assertEquals(0, hd88.getSecurityLevel());   // the HD88 has no security level
        hd88.setPetImmunity(false);
        JSONObject sent88 = hd88.getSendJson().getJSONObject("PirSettings");
        // Pet immunity is sent as 0 or 1, not as a boolean.
        assertEquals(0, sent88.getInt("PetImmunity"));
        assertFalse(sent88.has("SecurityLevel"));

        PirSettingsModel hd78 = new PirSettingsModelHd78();
        hd78.setFromJson(reply);
        // The same reply read by the HD78 keeps its SecurityLevel of 2.
        assertEquals(2, hd78.getSecurityLevel());
        assertFalse(hd78.isPetImmunity());          // the HD78 has no pet immunity
        JSONObject sent78 = hd78.getSendJson().getJSONObject("PirSettings");
        assertFalse(sent78.has("PetImmunity"));
        // Fields the model does have, such as LedIndication 1, pass through unchanged.
        assertEquals(1, sent78.getInt("LedIndication"));
    }

    @Test
    public void theSensitivityBarSnapsToWholeLevels() {
        // An empty attribute set, so the bar takes only its defaults.
        SensitivitySeekBarView bar = new SensitivitySeekBarView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().build());
        // 4 levels of 10 inner steps each.
        bar.setMax(4, 10);
        SeekBar inner = bar.findViewById(R.id.seekBar);
        // Levels round to the nearest whole step group: 14 / 10 = 1.4 gives level 1, and 15 / 10 =
        // 1.5 gives level 2.
        inner.setProgress(14);
        assertEquals(1, bar.getProgress());
        inner.setProgress(15);
        assertEquals(2, bar.getProgress());
        // Setting level 3 from outside moves the inner bar to 3 * 10 = 30.
        bar.setProgress(3);
        assertEquals(30, inner.getProgress());
    }
}
