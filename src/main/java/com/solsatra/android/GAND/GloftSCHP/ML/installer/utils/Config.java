/*
 * Holds shared constants: feature flags, the product code, the numbers 0 to 8 under state names,
 * and string settings. SUtils implements the interface so its code can use these names
 * unqualified.
 */
package com.solsatra.android.GAND.GloftSCHP.ML.installer.utils;

public interface Config {
    public static boolean FLAG_A = true;
    public static boolean FLAG_B = false;
    public static String PRODUCT_CODE = "SCHP";
    public static boolean FLAG_H = false;
    public static boolean FLAG_I = true;
    public static boolean FLAG_J = true;
    public static int STATE_0 = 0;
    public static int STATE_1 = 1;
    public static int STATE_2 = 2;
    public static int STATE_3 = 3;
    public static int STATE_4 = 4;
    public static int STATE_5 = 5;
    public static int STATE_6 = 6;
    public static int STATE_7 = 7;
    public static int STATE_8 = 8;

    /**
     * Interface fields are implicitly static and final, so these strings stay null.
     */
    public static String HTTP_PRESET_VALUE = null;
    public static String NULL_TEXT_E = null;
    public static String NULL_TEXT_F = null;
    public static String NULL_TEXT_G = null;
}
