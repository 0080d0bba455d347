/*
 * Drives the QR code screen end to end. On setup the screen opens the network list, and the test
 * sends back a network name and passphrase as that list's result. It then polls until the image
 * view holds a drawable, which appears only after background work. The bitmap's pixels are decoded
 * with ZXing, and the text is parsed as JSON whose SSID and Passphrase fields must equal what was
 * returned. The polling step idle comes from another test class.
 */
package com.renvotra.gold.extras;

import static com.renvotra.gold.extras.StartJobsTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.renvotra.gold.Activities.ActivitiesForNewInstallation.NetworkSelectionFromDeviceListActivity;
import com.renvotra.gold.Activities.ActivitiesForNewInstallation.QrCodeGeneratorActivity;
import com.renvotra.gold.AppRunner;
import com.renvotra.gold.R;
import com.renvotra.gold.ShadowPjnathManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** The new installation's QR code: the network chosen, its name and passphrase shown as a QR code a camera reads. */
@RunWith(AppRunner.class)
@Config(shadows = ShadowPjnathManager.class)
public class WizardJobsTest {

    @Test
    public void theChosenNetworkIsShownAsAQrCodeForTheCamera() throws Exception {
        Activity qr = Robolectric.buildActivity(QrCodeGeneratorActivity.class).setup().get();
        // getNextStartedActivity removes the intent the screen started during setup, and
        // receiveResult needs that same intent to route the result back to it.
        Intent networks = shadowOf(qr).getNextStartedActivity();
        assertEquals(NetworkSelectionFromDeviceListActivity.class.getName(), networks.getComponent().getClassName());
        shadowOf(qr).receiveResult(networks, Activity.RESULT_OK, new Intent().putExtra("ssid", "HomeNet").putExtra("password", "secret 1"));

        ImageView image = qr.findViewById(R.id.qr_code_image);
        // Up to 300 rounds of 20 ms, about six seconds, because the code image is set after
        // background work; idle runs the work queued on the main looper in each round.
        for (int i = 0; i < 300 && image.getDrawable() == null; i++) {
            idle();
            Thread.sleep(20);
        }
        assertNotNull(image.getDrawable());
        assertEquals(View.VISIBLE, qr.findViewById(R.id.qr_continue_btn).getVisibility());

        // The cast assumes a BitmapDrawable. RGBLuminanceSource takes ARGB ints in row order, so
        // getPixels copies them with the bitmap width as the stride.
        Bitmap code = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // decode throws when it finds no code in the image, which fails the test before any JSON
        // is parsed.
        String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        JSONObject network = new JSONObject(text);
        assertEquals("HomeNet", network.getString("SSID"));
        assertEquals("secret 1", network.getString("Passphrase"));
    }
}
