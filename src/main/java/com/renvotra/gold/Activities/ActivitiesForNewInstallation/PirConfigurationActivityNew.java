/*
 * Extends the PIR configuration screen with its own layout, a read-only serial number field, and
 * two groups of three mutually exclusive check boxes: pulse count (low, medium, high) and access
 * (block, arm only, always). Stored settings select the pulse count box through setSecurityUI, and
 * clicks reselect boxes in either group; both paths pick a box by index through setOneChecked. The
 * camera model is first looked up by serial in the site data held at runtime, falling back to the
 * base class.
 */
package com.renvotra.gold.Activities.ActivitiesForNewInstallation;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Models.CameraFromSwanModel;
import com.renvotra.gold.Models.PirSettingsModel;
import com.renvotra.gold.R;

public class PirConfigurationActivityNew extends PirConfigurationActivity
{
    @Override
    protected int getActivityLayout()
    {
        return R.layout.pir_configuration_layout_new;
    }

    @Override
    protected float getSensitivityLevel(PirSettingsModel pirSettings)
    {
        // Levels 0 to 4 map to the same number, and any other level keeps the value read here, so
        // the result always equals the stored level as a float; for example 7 returns 7.0.
        float sensitivityLevel = pirSettings.getSensitivityLevel();

        switch(pirSettings.getSensitivityLevel()){
            case 0:
                sensitivityLevel = 0;
                break;
            case 1:
                sensitivityLevel = 1;
                break;
            case 2:
                sensitivityLevel = 2;
                break;
            case 3:
                sensitivityLevel = 3;
                break;
            case 4:
                sensitivityLevel = 4;
                break;
        }
        return sensitivityLevel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The field shows the inherited serial value and is disabled so it cannot be edited on
        // this screen.
        TextView sn_number = findViewById(R.id.sn_num_text_box);
        sn_number.setText(serial);
        sn_number.setEnabled(false);
    }

    @Override
    protected void getExtras() {
        super.getExtras();

    }

    @Override
    protected void setViews(String pirValues) {
        super.setViews(pirValues);

    }

    /**
     * The empty body replaces the base class sensitivity setup, so none of it runs on this screen.
     */
    @Override
    protected void setSensitivityUI(PirSettingsModel pirSettingsModel)
    {

    }

    @Override
    protected void setSecurityUI(PirSettingsModel pirSettings) {
        super.setSecurityUI(pirSettings);

        // Security level maps to a pulse count index: 0 or less selects low, 1 selects medium,
        // anything higher selects high, so level 3 gives index 2.
        if (pirSettings.getSecurityLevel() <= 0) {
            setPulseCount(0);
        } else if (pirSettings.getSecurityLevel() <= 1) {
            setPulseCount(1);
        } else {
            setPulseCount(2);
        }
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first; the cases below only adjust the check box groups after it.
        super.onClick(v);

        switch (v.getId())
        {
            // Indexes follow the argument order in setPulseCount: 0 low, 1 medium, 2 high.
            case R.id.count_hi_cb:
                setPulseCount(2);

                break;
            case R.id.count_med_cb:
                setPulseCount(1);
                break;
            case R.id.count_low_cb:
                setPulseCount(0);
                break;
            case R.id.block_cb:



                // Indexes follow the argument order in setAccess: 0 block, 1 arm only, 2 always.
                setAccess(0);
                break;


            case R.id.arm_only_cb:

                setAccess(1);
                break;
            case R.id.always_cb:

                setAccess(2);
                break;
        }

    }

    private void setAccess(int checked) {
        CheckBox block_cb = (CheckBox) findViewById(R.id.block_cb);
        CheckBox arm_only_cb = (CheckBox)findViewById(R.id.arm_only_cb);
        CheckBox always_cb = (CheckBox)findViewById(R.id.always_cb);

        setOneChecked(checked,block_cb,arm_only_cb,always_cb);
    }


    private void setPulseCount(int checked) {

        CheckBox count_low_cb = (CheckBox) findViewById(R.id.count_low_cb);

        CheckBox count_med_cb = (CheckBox)findViewById(R.id.count_med_cb);

        CheckBox count_hi_cb = (CheckBox)findViewById(R.id.count_hi_cb);

        setOneChecked(checked,count_low_cb,count_med_cb,count_hi_cb);
    }

    /**
     * Checks only the box whose position in cbs equals checked and clears the rest, so each group
     * acts like a radio group; an index outside the group, such as -1 or 3, leaves every box
     * unchecked.
     */
    private void setOneChecked(int checked, CheckBox... cbs) {
        int i = 0;
        for (CheckBox cb : cbs) {
            cb.setChecked(i == checked);
            i ++;
        }
    }

    @Override
    public void setSeekBar() {
        super.setSeekBar();
        // Runs after the base setup, so these limits replace any set there.
        sensitivity.setMax(5,30);
    }

    /**
     * Reads the index back in low, medium, high order, returning 1 (medium) when no box is
     * checked.
     */
    private int getPulseCountFromUI()
    {   if(((CheckBox) findViewById(R.id.count_low_cb)).isChecked())
            return 0;
        else if(((CheckBox) findViewById(R.id.count_med_cb)).isChecked())
            return 1;
        else if(((CheckBox) findViewById(R.id.count_hi_cb)).isChecked())
            return 2;

        return 1;
    }

    @Override
    protected CameraFromSwanModel getCameraModel() {
        // Returns the first camera in the site data whose serial equals this screen's serial; with
        // no site data or no match the base class lookup decides.
        if (RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData() != null){
            for (CameraFromSwanModel swanModel: RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getCameraFromSwanModelArrayList()) {
                if (swanModel.getSerialCameraNumber().equals(serial)) {
                    return swanModel;
                }
            }
        }
        return super.getCameraModel();
    }
}
