/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.bravario.lafunder.kidspatternlock;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.bravario.fullscreen.patternlock.permission.C2D_MESSAGE";
    }
}
