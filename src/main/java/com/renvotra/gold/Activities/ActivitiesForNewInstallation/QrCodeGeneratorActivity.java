/*
 * Shows a QR code that carries a Wi-Fi network name and password as JSON. On creation it shows the
 * current SSID, asks for coarse location permission on Android 6.0 and later, and opens a network
 * selection screen for a result. A successful result fills the SSID and password, builds a
 * background task that encodes the JSON into a 500 by 500 bitmap, shows a progress bar, then runs
 * the task. The task puts the image and the continue button on screen, and its completion hides
 * the progress bar. Any other result, or tapping continue, closes the screen.
 */
package com.renvotra.gold.Activities.ActivitiesForNewInstallation;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.renvotra.gold.InsightBaseActivity;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.R;

import org.json.JSONException;
import org.json.JSONObject;

public class QrCodeGeneratorActivity extends InsightBaseActivity
{
    Bitmap bitMerged;
    /**
     * Width and height in pixels requested from the QR writer; the width also serves as the row
     * stride when the pixels are copied into the bitmap.
     */
    public static final int QRcodeWidth = 500 ;
    public static final int QRcodeHeight = 500 ;
    /**
     * Written on the background thread and read in the UI runnable that displays it.
     */
    Bitmap qrCodeForCamera;
    TextView qr_ssid;
    String qr_password = "";
    Bitmap paradoxLogo;

    private AsyncTask<String, String, String> qrCodeGeneration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_code_layout);
        initViews();
        initOnClickLiseners();
        askForNetorkDetectionPer();
        openNetworksDialog();

        TextView activityName = (TextView)findViewById(R.id.qr_msg);
        activityName.setText(TranslationManager.getString(R.string.present_qr_code));

        Button continueBtn = (Button)findViewById(R.id.qr_continue_btn);
        continueBtn.setText(TranslationManager.getString(R.string.continue_txt));
    }

    Bitmap TextToImageEncode(String SSIDAndPassword) throws WriterException {
        BitMatrix bitMatrix;
        try {
            // A null hints map makes the writer use its default encoding settings.
            bitMatrix = new MultiFormatWriter().encode(
                    SSIDAndPassword,
                    BarcodeFormat.QR_CODE, QRcodeWidth, QRcodeHeight, null
            );

        } catch (IllegalArgumentException Illegalargumentexception) {

            // On an encoding argument error the method returns null, and the caller then sets a
            // null image.
            return null;
        }
        int bitMatrixWidth = bitMatrix.getWidth();
        int bitMatrixHeight = bitMatrix.getHeight();
        int[] pixels = new int[bitMatrixWidth * bitMatrixHeight];
        for (int y = 0; y < bitMatrixHeight; y++) {
            // Pixels are stored row by row, so with a width of 500 row 2 starts at index 1000.
            int offset = y * bitMatrixWidth;
            for (int x = 0; x < bitMatrixWidth; x++) {

                pixels[offset + x] = bitMatrix.get(x, y) ?
                        getResources().getColor(R.color.bt_black):getResources().getColor(R.color.bt_white);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_4444);
        // The stride passed is 500, the requested width, so each row is taken to be 500 pixels
        // wide.
        bitmap.setPixels(pixels, 0, 500, 0, 0, bitMatrixWidth, bitMatrixHeight);
        return bitmap;
    }


    private String generateStringInJsonFromat(String _ssid, String _password) {
        JSONObject ssidsPassword = new JSONObject();
        try {
            // The JSON holds two keys, Passphrase and SSID; a JSONException is only printed, and
            // whatever was put so far is still returned.
            ssidsPassword.put("Passphrase",_password);
            ssidsPassword.put("SSID",_ssid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return  ssidsPassword.toString();
    }

    public static Bitmap mergeBitmaps(Bitmap logoBmp, Bitmap qrCodeBmp)
    {
        Bitmap combined = Bitmap.createBitmap(qrCodeBmp.getWidth(), qrCodeBmp.getHeight(), qrCodeBmp.getConfig());
        Canvas canvas = new Canvas(combined);
        int canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();
        canvas.drawBitmap(qrCodeBmp, new Matrix(), null);

        // The logo is scaled to a fifth of each side and centred: for a 500 by 500 code it becomes
        // 100 by 100 at (200, 200).
        Bitmap resizeLogoBmp = Bitmap.createScaledBitmap(logoBmp, canvasWidth/5, canvasHeight/5, true);
        int centreX = (canvasWidth  - resizeLogoBmp.getWidth()) /2;
        int centreY = (canvasHeight - resizeLogoBmp.getHeight())/2 ;
        canvas.drawBitmap(resizeLogoBmp, centreX, centreY, null);


        return combined;
    }



    private void askForNetorkDetectionPer() {
        // Runtime permission requests exist only from API 23; earlier versions grant permissions
        // at install, so nothing is asked there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1001);
            }
        }
    }

    private void initViews() {
        qr_ssid = (TextView) findViewById(R.id.ssid_title);
        String currentNetwork = "";

        // Falls back to an empty label when no current SSID is available.
        if (NetworkSelectionFromDeviceListActivity.getCurrentSsid(getApplicationContext()) != null)
            currentNetwork = NetworkSelectionFromDeviceListActivity.getCurrentSsid(getApplicationContext());

        qr_ssid.setText(currentNetwork);
    }

    private void initOnClickLiseners() {
        findViewById(R.id.qr_continue_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void hideKeyboard(View view) {
        InputMethodManager inputMethodManager =(InputMethodManager) getApplicationContext().getSystemService(Activity.INPUT_METHOD_SERVICE);

        // The null check guards against a missing input method service before hiding the keyboard.
        if(inputMethodManager != null)
            inputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

    }

    private void openNetworksDialog() {
        Intent networkSelection = new Intent(this, NetworkSelectionFromDeviceListActivity.class);
        // Request code 1 starts the selection screen; its reply arrives in onActivityResult.
        startActivityForResult(networkSelection, 1);
    }

    private void generateQrCodeTask(final String _ssid, final String _pass) {
        // The task is only built here; the caller must execute it, and since an AsyncTask instance
        // can run just once, a new one is built for each result.
        qrCodeGeneration = new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... strings) {
                try {
                    qrCodeForCamera = TextToImageEncode(generateStringInJsonFromat(_ssid,_pass));

                    // doInBackground runs off the main thread, so the views are changed only
                    // inside runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((ImageView) findViewById(R.id.qr_code_image)).setImageBitmap(qrCodeForCamera);
                            findViewById(R.id.qr_continue_btn).setVisibility(View.VISIBLE);
                        }
                    });

                } catch (WriterException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // onPostExecute already runs on the UI thread, so this runnable executes at once.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.qr_code_pb).setVisibility(View.GONE);
                    }
                });
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result code is checked first, so a cancelled result with null data finishes the
        // screen before data is read; an ssid extra that is missing or null finishes it too.
        if (resultCode == Activity.RESULT_OK && data.hasExtra("ssid") && data.getStringExtra("ssid") != null) {
            qr_ssid.setText(data.getStringExtra("ssid"));
            qr_password = data.getStringExtra("password");
            // Both values are trimmed before encoding, so surrounding spaces never reach the QR
            // code.
            generateQrCodeTask(qr_ssid.getText().toString().trim(),qr_password.trim());
            // The progress bar is shown before the task starts and hidden again in onPostExecute.
            findViewById(R.id.qr_code_pb).setVisibility(View.VISIBLE);
            qrCodeGeneration.execute("");
        } else {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
