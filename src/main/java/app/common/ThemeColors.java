/*
 * Holds the theme's primary color and picks white or black text for it. fromAppTheme parses the
 * primary color from ColorFaker.get_theme_ui_color(), and getTextColor rates its brightness
 * through hexToRgb and getLuminance.
 */
package app.common;

import android.graphics.Color;

import com.valreren.app.helper.ColorFaker;

import java.util.ArrayList;

public class ThemeColors {
    private int blackColor;
    private int primaryColor;
    private int whiteColor;

    public int getPrimaryColor() {
        return this.primaryColor;
    }

    public int getBaseColor() {
        return getPrimaryColor();
    }

    public int getTextColor() {
        // Example: 0xFF336699 becomes "#336699", giving 51, 102 and 153 and a luminance of about
        // 94.8, which counts as dark, so white text is chosen.
        return isDarkColor(this.primaryColor) ? this.whiteColor : this.blackColor;
    }

    private static boolean isDarkColor(int color) {
        String colorString = "#" + Integer.toHexString(color);
        // Drop the alpha component of an ARGB hex string
        if (colorString.length() == 9) {
            colorString = "#" + colorString.substring(3);
        }
        // A weighted sum of the channels on a 0 to 255 scale; 150 or below counts as dark.
        return getLuminance(hexToRgb(colorString)) <= 150.0f;
    }

    private static float getLuminance(ArrayList rgba) {
        return (float) (((((Integer) rgba.get(0)).intValue() * 0.2126d) + (((Integer) rgba.get(1)).intValue() * 0.7152d)) + (((Integer) rgba.get(2)).intValue() * 0.0722d));
    }

    private static ArrayList hexToRgb(String hex) {
        ArrayList rgba = new ArrayList();
        rgba.add(Integer.valueOf(Integer.parseInt(hex.substring(1, 3), 16)));
        rgba.add(Integer.valueOf(Integer.parseInt(hex.substring(3, 5), 16)));
        rgba.add(Integer.valueOf(Integer.parseInt(hex.substring(5, 7), 16)));
        return rgba;
    }

    public static ThemeColors fromAppTheme() {
        ThemeColors themeColors = new ThemeColors();
        themeColors.primaryColor = Color.parseColor(ColorFaker.get_theme_ui_color());
        themeColors.whiteColor = Color.parseColor("#ffffff");
        themeColors.blackColor = Color.parseColor("#000000");
        return themeColors;
    }
}
