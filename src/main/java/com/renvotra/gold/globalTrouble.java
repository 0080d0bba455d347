/*
 * Twelve public summary flags; HasTrouble is true when any of them is set.
 */
package com.renvotra.gold;

class globalTrouble implements ITrouble {
   public boolean zonesInLowBattery;
   public boolean power;
   public boolean bell;
   public boolean communication;
   public boolean zonesInTamper;
   public boolean modulesInTamper;
   public boolean fireLoop;
   public boolean time;
   public boolean wirelessSupervisionLost;
   public boolean moduleSuperVisionLost;
   public boolean modulesInTrouble;
   public boolean panelInTamper;
   @Override
public boolean HasTrouble() {
    
    // bell and communication are plain booleans here, not linked to bellTrouble or
    // communicationTrouble objects, so they have to be set separately.
    return zonesInLowBattery ||power ||bell ||
        communication ||zonesInTamper || modulesInTamper || fireLoop || 
        time || wirelessSupervisionLost || moduleSuperVisionLost|| modulesInTrouble|| panelInTamper;
        
}
    
}
