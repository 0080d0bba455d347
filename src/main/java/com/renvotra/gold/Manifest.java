/*
 * Holds the app's custom permission name as a string constant.
 */
package com.renvotra.gold;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.renvotra.gold.permission.C2D_MESSAGE";
    }
}
