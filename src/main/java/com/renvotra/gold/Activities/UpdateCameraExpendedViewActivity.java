/*
 * Shows the still image of one camera, taken from the update camera list in RuntimeStatusManager,
 * stretched to fill the screen with the action bar hidden.
 */
package com.renvotra.gold.Activities;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renvotra.gold.InsightBaseActivity;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.R;

public class UpdateCameraExpendedViewActivity extends InsightBaseActivity {
    ImageView bitMapView;
    int cameraNumber;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        allowKickOut();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_expended_tn_layout);
        // This index is used directly as the position in the update camera list when
        // orientationLandscape loads the bitmap.
        cameraNumber = getIntent().getIntExtra("cameraNumber", -1);
        getSupportActionBar().hide();
        orientationLandscape();
    }

    private void orientationLandscape() {
        // MATCH_PARENT in both directions makes the video container fill its parent before the
        // bitmap is placed in it.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        findViewById(R.id.videoViewRelLay).setLayoutParams(params);
        bitMapView = (ImageView)findViewById(R.id.bitMap_view);
        bitMapView.setImageBitmap(RuntimeStatusManager.getInstance().getCameraFromSwanModelArrayListForUpdate().get(cameraNumber).getBitmap(false));
    }
}
