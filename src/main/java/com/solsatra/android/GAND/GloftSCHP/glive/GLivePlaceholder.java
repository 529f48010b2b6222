/*
 * Declares an empty package-private class with no members or behaviour.
 */
package com.solsatra.android.GAND.GloftSCHP.glive;

class GLivePlaceholder {}
