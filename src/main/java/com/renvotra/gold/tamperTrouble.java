/*
 * Reports tamper trouble when any of the pgm, bus or siren flags is set.
 */
package com.renvotra.gold;

class tamperTrouble implements ITrouble {
    public boolean pgm;
        public boolean bus;
        public boolean siren;
        
        @Override
        public boolean HasTrouble() {
            
            return pgm || bus ||siren ;
            
        }
}
