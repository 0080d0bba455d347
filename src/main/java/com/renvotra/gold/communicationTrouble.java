/*
 * Public fault flags, all false until set from outside, for the reporting and network paths;
 * HasTrouble sums them into one answer.
 */
package com.renvotra.gold;

class communicationTrouble implements ITrouble {

        public boolean telephoneLine;
        public boolean central1Reporting;
        public boolean central2Reporting;
        public boolean central3Reporting;
        public boolean central4Reporting;
        public boolean pagerFailToCommunicate;
        public boolean voiceFailToCommunicate;
        public boolean computerFailToCommunicate;
        public boolean ipReceiver1Reporting;
        public boolean ipReceiver2Reporting;
        public boolean ipReceiver3Reporting;
        public boolean ipReceiver4Reporting;
        public boolean ipUnregistered;
        public boolean ipNoService;
        public boolean gsmNoService;


        @Override
          public boolean HasTrouble() {
            
            // A plain OR over all fifteen flags: one set flag, e.g. only gsmNoService, is enough,
            // and no flag counts for more than another.
            return telephoneLine || central1Reporting || central2Reporting || central3Reporting || central4Reporting || pagerFailToCommunicate || 
                voiceFailToCommunicate || computerFailToCommunicate || 
                ipReceiver1Reporting || ipReceiver2Reporting || ipReceiver3Reporting || ipReceiver4Reporting ||ipUnregistered||
                ipNoService || gsmNoService;
                
        }
}
