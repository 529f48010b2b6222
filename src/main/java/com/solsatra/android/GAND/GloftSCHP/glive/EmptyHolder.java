/*
 * Declares a final class with no members beyond its implicit constructor.
 */
package com.solsatra.android.GAND.GloftSCHP.glive;

public final class EmptyHolder {
}
