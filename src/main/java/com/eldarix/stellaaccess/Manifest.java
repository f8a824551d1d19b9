package com.eldarix.stellaaccess;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    /**
     * Permission name strings declared by this package, referenced by manifest entries.
     */
    public final static class permission {
        public static final String C2D_MESSAGE = "com.eldarix.stellaaccess.permission.C2D_MESSAGE";
    }
}
