/*
 * Shows a site's camera thumbnails, revealing extra thumbnail rows to match how many cameras the
 * chosen site has. onCreateView inflates the layout, looks up the row containers and takes the
 * camera count from the site held by the RuntimeStatusManager singleton. onStart then uses that
 * count to make the matching rows visible, so the count must be set in onCreateView before onStart
 * runs.
 */
package com.renvotra.gold.Dialogs;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.R;

public class ThumbnailsControl extends Fragment {

    /**
     * Extra rows holding camera pairs 3–4, 5–6 and 7–8; each one is shown only when the count
     * reaches its first camera.
     */
    LinearLayout cameras_3_4, cameras_5_6, cameras_7_8;
    int numberOfCamerasFromPmh;
    SitesFromDbModel chosenSite;
    ScrollView scrollview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        chosenSite = RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData();
        // Inflate without attaching; the fragment manager adds the returned view to the container,
        // and findViews searches within the inflated layout.
        View view = inflater.inflate(R.layout.thumbnails_fragment, container, false);
        findViews(view);


        // A missing camera list is treated as zero cameras.
        if (chosenSite.getCameraFromPMHModelArrayList() != null) {
            numberOfCamerasFromPmh = chosenSite.getCameraFromPMHModelArrayList().size();
        } else {
            numberOfCamerasFromPmh = 0;
            chosenSite = RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData();
        }


        return view;
    }

    private void findViews(View view) {
        scrollview = (ScrollView) view.findViewById(R.id.TableNew);
        cameras_3_4 = (LinearLayout) view.findViewById(R.id.cameras_3_4);
        cameras_5_6 = (LinearLayout) view.findViewById(R.id.cameras_5_6);
        cameras_7_8 = (LinearLayout) view.findViewById(R.id.cameras_7_8);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Show the extra camera rows needed for the number of cameras
        switch (numberOfCamerasFromPmh) {
            case 3:
                cameras_3_4.setVisibility(View.VISIBLE);

                break;
            case 4:
                cameras_3_4.setVisibility(View.VISIBLE);


                break;
            case 5:
                cameras_3_4.setVisibility(View.VISIBLE);
                cameras_5_6.setVisibility(View.VISIBLE);

                break;
            case 6:
                cameras_3_4.setVisibility(View.VISIBLE);
                cameras_5_6.setVisibility(View.VISIBLE);

                break;
            case 7:
                cameras_3_4.setVisibility(View.VISIBLE);
                cameras_5_6.setVisibility(View.VISIBLE);
                cameras_7_8.setVisibility(View.VISIBLE);

                break;
            case 8:
                cameras_3_4.setVisibility(View.VISIBLE);
                cameras_5_6.setVisibility(View.VISIBLE);
                cameras_7_8.setVisibility(View.VISIBLE);

                break;
            default:
                break;
        }

    }



}
