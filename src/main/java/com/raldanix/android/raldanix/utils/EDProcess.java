/*
 * Loads the "native-lib" library once when the enum class initializes, trying a second time if the
 * first load fails, and exposes three static native methods.
 */
package com.raldanix.android.raldanix.utils;

public enum  EDProcess {
    INSTANCE;

    static {
        try {
            System.loadLibrary("native-lib");
        } catch (UnsatisfiedLinkError e) {
            System.loadLibrary("native-lib");
        }
    }
    public static native boolean decKey(String data1, String data2, String data3);
    public static native String encKey(String data1);
    public static native String encVal(String val);

}
