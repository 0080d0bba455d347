/*
 * Base activity that restyles the action bar each time a layout is set: it binds annotated views,
 * centers and resizes the title, removes the bar's elevation and calls toggleBackButton(true). It
 * also wraps the runtime permission check. Below API 23 the check reports granted; otherwise it
 * shows a dialog leading to the app's settings page, or requests the permission, and returns
 * false. Both ways back, onActivityResult and onRequestPermissionsResult, lead into one hook,
 * onRequestPermissionResult, for subclasses to override. Two static helpers draw a view into a
 * bitmap and save a bitmap as a PNG through MediaStore.
 */
package com.renvotra.gold.Activities;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import java.io.OutputStream;

import com.renvotra.gold.InsightBaseActivity;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.R;

public class BlueActionbarBaseActivity extends InsightBaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binding runs after super.setContentView so the inflated views already exist; binding
        // earlier would find none of them.
        ButterKnife.bind(this);
        centerTitle();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        ButterKnife.bind(this);
        centerTitle();
    }

    /**
     * Looks for the title TextView first as the first child of the R.id.action_bar group, then by
     * the platform's "action_bar_title" id. If neither is found, the styling is skipped but the
     * back button is still toggled.
     */
    void centerTitle() {
        if (getSupportActionBar() != null)
            getSupportActionBar().setElevation(0);
        ViewGroup ab = (ViewGroup) findViewById(R.id.action_bar);
        TextView tv = null;
        if (ab != null && ab.getChildCount() > 0 && ab.getChildAt(0) instanceof TextView)
            tv = (TextView) ab.getChildAt(0);
        if (tv == null) {
            // getIdentifier returns 0 when no resource with that name exists, hence the > 0 check.
            int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
            if (titleId > 0)
                tv = (TextView) findViewById(titleId);
        }

        if (tv != null) {
            tv.setGravity(Gravity.CENTER);
            // The 120 px right padding shifts the centered text left of the bar's true center; the
            // MATCH_PARENT width is needed so CENTER gravity centers across the whole bar rather
            // than inside a wrap-content view.
            tv.setPadding(0, 0, 120, 0);
            ViewGroup.LayoutParams params = tv.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            tv.setLayoutParams(params);
            // getDimension already returns pixels, so the unit is COMPLEX_UNIT_PX to keep the size
            // from being scaled a second time.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.media_files_screen_title_size));
            tv.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        }
        toggleBackButton(true);
    }

    /**
     * Shorthand that shows the rationale dialog when the system suggests one and otherwise
     * requests the permission.
     */
    public boolean checkPermission(final String permission, final int requestCode, String adminMessage) {
        return checkPermission(permission, requestCode, adminMessage, true, true);
    }

    /**
     * Returns true only when the permission is already held or the device is below API 23. False
     * means the caller must wait for onRequestPermissionResult with the same requestCode. With
     * showRational false the dialog is never shown, and with showRequest false as well nothing is
     * shown at all.
     */
    public boolean checkPermission(final String permission, final int requestCode, String adminMessage, boolean showRequest, boolean showRational) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                if (showRational && shouldShowRequestPermissionRationale(permission)) {
                    new AlertDialog.Builder(BlueActionbarBaseActivity.this)
                            .setTitle(TranslationManager.getString(R.string.permission_required))
                            .setMessage(adminMessage)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.parse("package:" + getPackageName()));
                                    // The settings page is started for result with the same
                                    // requestCode, so returning from it reaches the same hook as a
                                    // system permission answer.
                                    startActivityForResult(intent, requestCode);
                                }
                            })
                            .setNegativeButton(TranslationManager.getString(R.string.cancel), null)
                            .show();
                } else {
                    if (showRequest)
                        requestPermissions(new String[]{permission}, requestCode);
                }
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded, not only returns from settings, so an override of
        // the hook should match on requestCode.
        onRequestPermissionResult(requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The grant results are not passed on; the hook gets only the code and must check the
        // permission again itself.
        onRequestPermissionResult(requestCode);
    }

    /**
     * Empty default; subclasses override it to react once a permission may have changed.
     */
    void onRequestPermissionResult(int requestCode){

    }

    /** The view as it is drawn on screen. */
    public static Bitmap takeScreenShot(View view) {
        // Both sides are clamped to at least 1 because createBitmap rejects a zero width or
        // height, so a view not yet laid out gives a blank 1×1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Saves the picture as a PNG in the device's pictures, named after [name], so the gallery shows it. */
    public static boolean storeScreenShotInGallery(Context context, Bitmap bitmap, String name) {
        ContentValues values = new ContentValues();
        // The current time in milliseconds keeps names distinct, e.g. name "report" becomes
        // "report_12345.png"; a null name becomes "screenshot_12345.png".
        values.put(MediaStore.Images.Media.DISPLAY_NAME, (name != null ? name : "screenshot") + "_" + System.currentTimeMillis() + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // insert returns null when no MediaStore row could be created, and the method then reports
        // failure.
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return false;
        }
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            // PNG is lossless, so the quality of 100 has no effect. Any exception while opening or
            // writing the stream returns false.
            return out != null && bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            return false;
        }
    }
}
