/*
 * Reports bell trouble when the output is disconnected, overloaded, or both.
 */
package com.renvotra.gold;

class bellTrouble implements ITrouble {

        public boolean outputDisconnected;
        public boolean outputOverload;
        @Override
          public boolean HasTrouble() {
            
            return outputDisconnected || outputOverload ;
                
        }

}
