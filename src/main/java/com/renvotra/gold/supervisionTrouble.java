/*
 * Supervision flags grouped into nested inner classes. Unlike the other trouble classes, this one
 * does not implement ITrouble and has no HasTrouble summary, so callers read the flags directly.
 */
package com.renvotra.gold;

class supervisionTrouble {
    public Module  module ;
    public Wireless  wireless ;

        
        
        /**
         * Both groups are created at once, so module, module.other and wireless are never null
         * after construction; as inner classes, they need this enclosing instance.
         */
        public supervisionTrouble() {
            module = new supervisionTrouble.Module();
            wireless = new supervisionTrouble.Wireless();
        }
        
        public class Module {
            public boolean bus;
            public boolean pgm;
            public Other other;
            
            public Module() {
                other = new Other();
            }
            public class Other {
                public boolean keypad;
                public boolean siren;
                public boolean pcs;
                public boolean vdmp3;
                public boolean ip_module;
                public boolean repeater;
            }
        }
        
        public class Wireless {
            public boolean rfJamming;
            public boolean zone;
            
        }
        
    }
