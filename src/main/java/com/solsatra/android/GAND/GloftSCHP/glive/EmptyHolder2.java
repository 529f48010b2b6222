package com.solsatra.android.GAND.GloftSCHP.glive;

/**
 * Empty class.
 */
public final class EmptyHolder2 {
}
