/*
 * Base IPanel whose read handler ignores all data and whose arming request always reports false.
 */
package com.renvotra.gold;

import com.renvotra.gold.Interfaces.IPanel;

abstract class Panel implements IPanel {

    @Override
    public void processRead(short addr,byte[] aData){
    };
    @Override
    public boolean setSystemArmingLevel(PNPanel.AreaAction aAction){
        return false;
    };
}
