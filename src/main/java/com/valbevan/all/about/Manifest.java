/*
 * Exposes one permission name as a string constant under Manifest.permission.
 */
package com.valbevan.all.about;

public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE = "com.dream.loseit.permission.C2D_MESSAGE";
    }
}
