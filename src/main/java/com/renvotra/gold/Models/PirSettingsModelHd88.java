/*
 * Sets up the PIR model that supports edge, sensitivity, LED indication and pet immunity but not
 * security level, so the SecurityLevel key is never sent or read. getPossibleSecurityLevel still
 * returns four even though that setting is off. Both sensitivity counts are four, and the three
 * ranges map to string resources.
 */
package com.renvotra.gold.Models;

import com.renvotra.gold.R;

public class PirSettingsModelHd88 extends PirSettingsModel
{

    @Override
    public boolean isEdgeLevelsAvailable()
    {
        return true;
    }

    @Override
    public boolean isSecurityLevelAvailable()
    {
        return false;
    }

    @Override
    public boolean isSensitivityLevelAvailable()
    {
        return true;
    }

    @Override
    public boolean isLedIndicationAvailable()
    {
        return true;
    }

    @Override
    public boolean isPetImmunityAvailable()
    {
        return true;
    }

    @Override
    public int getPossibleSecurityLevel()
    {
        return 4;
    }

    @Override
    public int getPossibleSensitivityLevel()
    {
        return 4;
    }

    @Override
    public int getPossibleSensitivityLevelForUser()
    {
        return 4;
    }

    @Override
    public int getMinRange()
    {
        return R.string.eight_meters_twenty_seven_feet;
    }

    @Override
    public int getMidRange()
    {
        return R.string.twelve_meters_fourty_feet;
    }

    @Override
    public int getMaxRange()
    {
        return R.string.sixteen_meters_fifty_three_feet;
    }
}
