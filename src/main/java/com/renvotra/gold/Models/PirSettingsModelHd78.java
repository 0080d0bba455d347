/*
 * Sets up the PIR model that supports edge, security level, sensitivity and LED indication but not
 * pet immunity, so getSendJson and setFromJson skip the PetImmunity key. It allows two security
 * levels and four sensitivity levels, getPossibleSensitivityLevelForUser returns two, and the
 * three range labels come from string resources.
 */
package com.renvotra.gold.Models;

import com.renvotra.gold.R;

public class PirSettingsModelHd78 extends PirSettingsModel
{
    @Override
    public boolean isEdgeLevelsAvailable()
    {
        return true;
    }

    @Override
    public boolean isSecurityLevelAvailable()
    {
        return true;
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
        return false;
    }

    @Override
    public int getPossibleSecurityLevel()
    {
        return 2;
    }

    @Override
    public int getPossibleSensitivityLevel()
    {
        return 4;
    }

    @Override
    public int getPossibleSensitivityLevelForUser()
    {
        return 2;
    }

    @Override
    public int getMinRange()
    {
        return R.string.seven_m_tt_ft;
    }

    @Override
    public int getMidRange()
    {
        return R.string.nine_m_thirty_ft;
    }

    @Override
    public int getMaxRange()
    {
        return R.string.twelve_m_forty_ft;
    }
}
