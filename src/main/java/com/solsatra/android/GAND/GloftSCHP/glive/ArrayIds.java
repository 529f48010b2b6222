/*
 * Holds five consecutive int constants, 2130968576 through 2130968580; data is the lowest, and
 * each other name repeats its value.
 */
package com.solsatra.android.GAND.GloftSCHP.glive;

public final class ArrayIds {
    public static final int arrayId2130968577 = 2130968577;
    public static final int arrayId2130968578 = 2130968578;
    public static final int arrayId2130968579 = 2130968579;
    public static final int arrayId2130968580 = 2130968580;
    public static final int data = 2130968576;
}
