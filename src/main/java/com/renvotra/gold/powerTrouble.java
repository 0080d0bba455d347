/*
 * Power fault flags for the panel, wireless keypads, repeaters, sirens and modules, all false
 * until set from outside.
 */
package com.renvotra.gold;

class  powerTrouble implements ITrouble {
    
        public boolean lowOrNoBattery;
        public boolean acFailure;
        public boolean auxiliaryOutputOverload;
        public boolean wirelessKeypadAcLost;
        public boolean wirelessKeypadBatteryFailure;
        public boolean wirelessRepeaterAcLost;
        public boolean wirelessRepeaterBatteryFailure;
        public boolean wirelessSirenAcLost;
        public boolean wirelessSirenBatteryFailure;
        public boolean moduleAcLost;
        public boolean moduleBatteryFailure;
        public boolean moduleAuxOverload;

        @Override
            public boolean HasTrouble() {
                // A plain OR over all twelve flags, so a single set flag, e.g. moduleAuxOverload,
                // makes HasTrouble true.
                return lowOrNoBattery ||acFailure || auxiliaryOutputOverload || 
                    wirelessKeypadAcLost ||	wirelessKeypadBatteryFailure || 
                    wirelessRepeaterAcLost || wirelessRepeaterBatteryFailure ||
                    wirelessSirenAcLost || wirelessSirenBatteryFailure ||moduleAcLost||	moduleBatteryFailure||	moduleAuxOverload;}

}
