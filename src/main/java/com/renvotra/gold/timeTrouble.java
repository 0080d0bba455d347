/*
 * Holds a single flag; HasTrouble returns timeLost directly.
 */
package com.renvotra.gold;

class timeTrouble implements ITrouble {
        public boolean timeLost;
        
        @Override
        public boolean HasTrouble() {
            
            return  timeLost ;
            
        }
}
