/*
 * Loads the jbig_encoder native library once, when the class is first initialised, and records in
 * a flag whether that worked; every call checks the flag. Callers pass packed 1-bit rows through
 * encodeSafe, which returns null instead of throwing when the library is absent or encoding fails.
 */
package com.renvirel.printerSDK.utils;

import android.util.Log;

/**
 * JNI bridge to native JBIG encoder. Raster rows must be padded to byte boundaries.
 */
public final class JbigNative {
    private static final String TAG = "JbigNative";
    private static final boolean NATIVE_AVAILABLE;

    static {
        boolean loaded = false;
        try {
            System.loadLibrary("jbig_encoder");
            loaded = true;
        } catch (UnsatisfiedLinkError e) {
            Log.w(TAG, "JBIG native encoder not loaded: " + e.getMessage());
        }
        NATIVE_AVAILABLE = loaded;
    }

    private JbigNative() {}

    public static boolean isAvailable() {
        return NATIVE_AVAILABLE;
    }

    /**
     * @param rasterData packed raster rows: bytesPerLine * height bytes
     * @return encoded JBIG data, or null if native unavailable / encode failed
     */
    public static byte[] encodeSafe(byte[] rasterData, int widthDots, int height, int bytesPerLine) {
        if (!NATIVE_AVAILABLE || rasterData == null) {
            return null;
        }
        try {
            return encode(rasterData, widthDots, height, bytesPerLine);
        } catch (Exception e) {
            Log.e(TAG, "JBIG encode failed", e);
            return null;
        }
    }

    /**
     * Calling this directly when the library failed to load throws UnsatisfiedLinkError;
     * encodeSafe checks the flag first.
     */
    public static native byte[] encode(byte[] rasterData, int widthDots, int height,
            int bytesPerLine);
}
