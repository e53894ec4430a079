package com.norvino.app.simonmalls;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    /**
     * Permission name is the application ID plus the C2D_MESSAGE suffix.
     */
    public static final class permission {
        public static final String C2D_MESSAGE="com.norvino.app.simonmalls.permission.C2D_MESSAGE";
    }
}
