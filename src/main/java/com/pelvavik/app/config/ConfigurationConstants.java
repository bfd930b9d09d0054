/*
 * Holds app-wide constants; the only one lists guide drawables in the order they are shown.
 */
package com.pelvavik.app.config;

import com.pelvavik.app.R;

public class ConfigurationConstants {

    /**
     * Guide pages ShowActivity pages through, in order.
     */
    public static final int[] SHOW_ARRAY_RES = {R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3};
}
