/*
 * Exposes the full C2D_MESSAGE permission name as a constant for use in code.
 */
package com.seltania.callscreen.flash;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.seltania.callscreen.flash.permission.C2D_MESSAGE";
    }
}
