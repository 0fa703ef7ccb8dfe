/*
 * Static configuration for the editor. It holds a table of filter rule strings, eight named effect
 * groups that index into that table, and the font and pattern lists. getFilterConfig turns an
 * effect position into the first rule of that position's group. The font and pattern lists start
 * empty and are replaced whole through their setters. The getters return those same list objects,
 * so callers share them.
 */
package com.draronor.landscape.gogglephotoframes.pv4.utils;

import java.util.ArrayList;

/**
 * The filter rules (android-gpuimage-plus rule strings), how they are grouped into the effect
 * list, and the font and pattern lists that the text editor shows.
 */
public class EffectConfigs {

    /** Index 0 is no effect. */
    public static final String[] filterConfigs = {
            "",
            // 1-4: light
            "@adjust brightness 0.2",
            "@adjust brightness -0.2",
            "@adjust exposure 0.5",
            "@adjust shadowhighlight -100 0",
            // 5-8: contrast
            "@adjust contrast 1.5",
            "@adjust contrast 0.7",
            "@adjust sharpen 2",
            "@adjust level 0.1 0.9 1.2",
            // 9-12: colour
            "@adjust saturation 1.6",
            "@adjust saturation 0.5",
            "@adjust hue 90",
            "@adjust colorbalance 0.3 0.1 -0.2",
            // 13-16: warm and cool tones
            "@adjust whitebalance 0.4 1",
            "@adjust whitebalance -0.4 1",
            "@curve R(0, 0)(128, 150)(255, 255)",
            "@curve B(0, 0)(128, 150)(255, 255)",
            // 17-19: curves
            "@curve RGB(0, 0)(128, 160)(255, 255)",
            "@curve RGB(0, 0)(64, 48)(192, 208)(255, 255)",
            "@curve R(0, 0)(100, 120)(255, 255)G(0, 0)(255, 240)B(0, 0)(128, 100)(255, 230)",
            // 20-23: vintage
            "@adjust saturation 0.6 @adjust whitebalance 0.3 1 @vignette 0.1 0.9",
            "@curve RGB(0, 30)(255, 230) @adjust saturation 0.7",
            "@vignette 0.1 0.9",
            "@adjust contrast 1.2 @adjust whitebalance 0.2 1 @vignette 0.2 0.8",
            // 24-27: black and white
            "@adjust saturation 0",
            "@adjust saturation 0 @adjust contrast 1.5",
            "@adjust saturation 0 @adjust whitebalance 0.4 1",
            "@adjust saturation 0 @vignette 0.1 0.9",
            // 28-32: art
            "@style sketch 0.9",
            "@style edge 1 2",
            "@style emboss 1 2 1.57",
            "@style halftone 1.2",
            "@style crosshatch 0.01 0.003"
    };

    /**
     * Each name lines up by index with effectGroups, from "Light" for group 0 to "Art" for group
     * 7.
     */
    public static final String[] effectNames = {"Light", "Contrast", "Color", "Tone", "Curves", "Vintage", "Mono", "Art"};

    /**
     * Each group lists indexes into filterConfigs, never 0. The groups run in order and do not
     * overlap, covering 1 to 32.
     */
    public static final int[] effectGroup0 = {1, 2, 3, 4};
    public static final int[] effectGroup1 = {5, 6, 7, 8};
    public static final int[] effectGroup2 = {9, 10, 11, 12};
    public static final int[] effectGroup3 = {13, 14, 15, 16};
    /**
     * This is the only group with three entries, 17 to 19.
     */
    public static final int[] effectGroup4 = {17, 18, 19};
    public static final int[] effectGroup5 = {20, 21, 22, 23};
    public static final int[] effectGroup6 = {24, 25, 26, 27};
    public static final int[] effectGroup7 = {28, 29, 30, 31, 32};

    /**
     * The position in this array is the effect number that getFilterConfig takes.
     */
    private static final int[][] effectGroups = {effectGroup0, effectGroup1, effectGroup2, effectGroup3,
            effectGroup4, effectGroup5, effectGroup6, effectGroup7};

    private static ArrayList<String> fonts = new ArrayList<>();
    private static ArrayList<String> patterns = new ArrayList<>();

    /**
     * The rule that stands for effect N of the effect list: the first rule of its group.
     */
    public static String getFilterConfig(int effect) {
        // For example, effect 2 gives group {9, 10, 11, 12}, then index 9, then "@adjust
        // saturation 1.6". An effect outside 0..7 throws ArrayIndexOutOfBoundsException.
        return filterConfigs[effectGroups[effect][0]];
    }

    public static ArrayList<String> getFonts() {
        return fonts;
    }

    public static void setFontList(ArrayList<String> list) {
        // This keeps the caller's list itself, so later changes the caller makes to it show up in
        // getFonts.
        fonts = list;
    }

    public static ArrayList<String> getPatterns() {
        return patterns;
    }

    public static void setPatternList(ArrayList<String> list) {
        // This works like setFontList: the passed list becomes the one getPatterns returns.
        patterns = list;
    }
}
