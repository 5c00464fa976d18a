/*
 * Declares the C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.evdaria.chromecastapps;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.evdaria.cheats_hints.permission.C2D_MESSAGE";
    }
}
