/*
 * Holds 21 fixed int constants named by slot. The values are not in slot order, and together they
 * cover each value from 0x7F070000 to 0x7F070014 exactly once. As public static final ints set
 * from literals, they are compile-time constants copied into the code that uses them, so changing
 * one means recompiling those users.
 */
package com.solsatra.android.GAND.GloftSCHP.glive;

/** Resource Ids as known on device. */
public final class  GLiveResourceIds {
			public static final int resourceIdSlot01 = 0x7F070005;
			public static final int resourceIdSlot02 = 0x7F07000C;
			public static final int resourceIdSlot03 = 0x7F07000D;
			public static final int resourceIdSlot04 = 0x7F07000E;
			public static final int resourceIdSlot05 = 0x7F070009;
			public static final int resourceIdSlot06 = 0x7F070014;
			public static final int resourceIdSlot07 = 0x7F070003;
			public static final int resourceIdSlot08 = 0x7F07000B;
			public static final int resourceIdSlot09 = 0x7F070002;
			public static final int resourceIdSlot10 = 0x7F070001;
			public static final int resourceIdSlot11 = 0x7F070004;
			public static final int resourceIdSlot12 = 0x7F070000;
			public static final int resourceIdSlot13 = 0x7F07000F;
			public static final int resourceIdSlot14 = 0x7F070007;
			public static final int resourceIdSlot15 = 0x7F070006;
			public static final int resourceIdSlot16 = 0x7F07000A;
			public static final int resourceIdSlot17 = 0x7F070013;
			public static final int resourceIdSlot18 = 0x7F070011;
			public static final int resourceIdSlot19 = 0x7F070012;
			public static final int resourceIdSlot20 = 0x7F070008;
			public static final int resourceIdSlot21 = 0x7F070010;
}
