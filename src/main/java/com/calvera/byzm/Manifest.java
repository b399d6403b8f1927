/*
 * Holds one custom permission name as a constant.
 */
package com.calvera.byzm;

public final class Manifest {

    public static final class permission {
        public static final java.lang.String TT_PANGOLIN = "com.calvera.byzm.openadsdk.permission.TT_PANGOLIN";
    }
}
