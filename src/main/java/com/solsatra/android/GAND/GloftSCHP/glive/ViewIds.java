/*
 * Collects 49 int constants whose values cover every integer from 2131296256 to 2131296304 exactly
 * once, so no two share a value. Each name is the prefix viewId followed by its own value, so a
 * name and its value must change together or the name becomes misleading. The declaration order
 * does not follow numeric order, so a value's place in the list says nothing about its size.
 */
package com.solsatra.android.GAND.GloftSCHP.glive;

/**
 * The class holds only static final ints, which the Java compiler inlines into callers as
 * compile-time constants, so changing a value here requires recompiling every class that uses it.
 */
public final class ViewIds {
    /**
     * The list starts at 2131296290 rather than the lowest value; the lowest, 2131296256, appears
     * further down.
     */
    public static final int viewId2131296290 = 2131296290;
    public static final int viewId2131296304 = 2131296304;
    public static final int viewId2131296257 = 2131296257;
    public static final int viewId2131296259 = 2131296259;
    public static final int viewId2131296258 = 2131296258;
    public static final int viewId2131296264 = 2131296264;
    public static final int viewId2131296266 = 2131296266;
    public static final int viewId2131296256 = 2131296256;
    public static final int viewId2131296262 = 2131296262;
    public static final int viewId2131296297 = 2131296297;
    public static final int viewId2131296299 = 2131296299;
    public static final int viewId2131296261 = 2131296261;
    public static final int viewId2131296260 = 2131296260;
    public static final int viewId2131296268 = 2131296268;
    public static final int viewId2131296267 = 2131296267;
    public static final int viewId2131296271 = 2131296271;
    public static final int viewId2131296270 = 2131296270;
    public static final int viewId2131296269 = 2131296269;
    public static final int viewId2131296272 = 2131296272;
    public static final int viewId2131296277 = 2131296277;
    public static final int viewId2131296279 = 2131296279;
    public static final int viewId2131296280 = 2131296280;
    public static final int viewId2131296265 = 2131296265;
    public static final int viewId2131296278 = 2131296278;
    public static final int viewId2131296282 = 2131296282;
    public static final int viewId2131296281 = 2131296281;
    public static final int viewId2131296284 = 2131296284;
    public static final int viewId2131296283 = 2131296283;
    public static final int viewId2131296287 = 2131296287;
    public static final int viewId2131296286 = 2131296286;
    public static final int viewId2131296288 = 2131296288;
    public static final int viewId2131296292 = 2131296292;
    public static final int viewId2131296291 = 2131296291;
    public static final int viewId2131296294 = 2131296294;
    public static final int viewId2131296293 = 2131296293;
    public static final int viewId2131296295 = 2131296295;
    public static final int viewId2131296298 = 2131296298;
    public static final int viewId2131296300 = 2131296300;
    public static final int viewId2131296302 = 2131296302;
    public static final int viewId2131296301 = 2131296301;
    public static final int viewId2131296276 = 2131296276;
    public static final int viewId2131296303 = 2131296303;
    public static final int viewId2131296273 = 2131296273;
    public static final int viewId2131296275 = 2131296275;
    public static final int viewId2131296274 = 2131296274;
    public static final int viewId2131296289 = 2131296289;
    public static final int viewId2131296296 = 2131296296;
    public static final int viewId2131296285 = 2131296285;
    /**
     * 2131296263 is declared last and fills the gap between 2131296262 and 2131296264 above.
     */
    public static final int viewId2131296263 = 2131296263;
}
