/*
 * Display defaults: highlight colour RGB 255, 215, 0, plus the ordinals of the default colour
 * scheme and chart layout.
 */
package com.dorvevel;

import android.graphics.Color;

public class DisplayDefaults {
    public static final int HIGHLIGHT_COLOR     = Color.rgb(255, 215, 0);
    public static final int DEFAULT_DISPLAY_MODE = ColorScheme.koJasna.ordinal();
    public static final int DEFAULT_RW_MODE      = ChartLayout.rwAutomatycznie.ordinal();
}
