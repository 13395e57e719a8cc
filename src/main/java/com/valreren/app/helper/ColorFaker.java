/*
 * Resolves named colour roles to colour strings held in the app's preference config and applies
 * them to views from layout attributes. The role getters read fields of AppPreferences.Config
 * through getConfig on each call, so nothing is cached here. Many role getters alias one base
 * field, most often the theme UI colour. processAttributtes reads a view's CustomLinearLayout
 * attributes from XML and sends each value through getColorByString. getColorByString swaps a
 * known role name for its configured colour and passes any other string through unchanged before
 * it is parsed.
 */
package com.valreren.app.helper;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.application.config.AppPreferences;
import com.valreren.app.utils.Tools;

public class ColorFaker {

    /**
     * Base theme colour; most of the role getters below return this value.
     */
    public static String get_theme_ui_color() {
        return getConfig().theme_ui_color;
    }

    public static String get_theme_icons_text_color() {
        return getConfig().theme_icons_text_color;
    }

    public static String get_theme_icon_separator_color() {
        return getConfig().theme_icon_separator_color;
    }

    public static String get_theme_dashboard_icons_color() {
        return getConfig().theme_dashboard_icons_color;
    }

    public static String get_theme_icons_background_color() {
        return getConfig().theme_icons_background_color;
    }

    public static String get_list_header_hour_background() {
        return getConfig().list_header_hour_background;
    }

    /**
     * Read by button_shadow_color, which is its only use within this class.
     */
    public static String get_final_color_8() {
        return getConfig().final_color_8;
    }

    /**
     * The menu colours come straight from their own config fields rather than aliasing the UI
     * colour.
     */
    public static String theme_menu_background_color() {
        return getConfig().theme_menu_background_color;
    }

    public static String theme_menu_separators_color() {
        return getConfig().theme_menu_separators_color;
    }

    public static String theme_menu_text_color() {
        return getConfig().theme_menu_text_color;
    }

    public static String theme_menu_selected_color() {
        return getConfig().theme_menu_selected_color;
    }

    /**
     * From here on each role returns one of the base getters above instead of a field of its own.
     * Changing a base config field therefore recolours every role that aliases it.
     */
    public static String widgetSocialNetLinkVisible() {
        return get_theme_ui_color();
    }

    public static String action_bar_background_color() {
        return get_theme_ui_color();
    }

    public static String default_icon_color() {
        return get_theme_ui_color();
    }

    public static String button_color() {
        return get_theme_ui_color();
    }

    public static String button_shadow_color() {
        return get_final_color_8();
    }

    public static String link_color() {
        return get_theme_ui_color();
    }

    public static String list_bullet_color() {
        // Reaches the theme UI colour in two hops through default_icon_color.
        return default_icon_color();
    }

    public static String list_header_notification_background() {
        return get_theme_ui_color();
    }

    public static String list_header_day_background() {
        return get_theme_ui_color();
    }

    public static String generic_text_type1_text_color() {
        return get_theme_ui_color();
    }

    public static String social_widget_background_color_on() {
        return get_theme_ui_color();
    }

    public static String filter_icon_on() {
        return get_theme_ui_color();
    }

    public static String part_info_photo_background() {
        return get_theme_ui_color();
    }

    public static String part_action_type_1_text_color() {
        return get_theme_ui_color();
    }

    public static String part_detail_header_type1_subtitle_text_color() {
        return get_theme_ui_color();
    }

    public static String part_detail_list_item_type_1_subtitle_text_color() {
        return get_theme_ui_color();
    }

    public static String part_detail_list_item_type_2_subtitle_text_color() {
        return get_theme_ui_color();
    }

    public static String sponsor_scroll_line_separator() {
        // Uses the dashboard icons colour, not the UI colour, as dashBoardMenuItemColor does.
        return get_theme_dashboard_icons_color();
    }

    public static String color_unread() {
        return get_theme_ui_color();
    }

    public static String PartDrawermenuItemBarBadgeBackgroundColor() {
        return get_theme_ui_color();
    }

    public static String dashBoardMenuItemColor() {
        return get_theme_dashboard_icons_color();
    }

    public static AppPreferences.Config getConfig() {
        // Goes through the application singleton on every call, so the getters reflect whatever
        // config object the preferences hold at that moment.
        return ValrerenContext.getInstance().getAppPref().config;
    }

    public static void processAttributtes(View view, AttributeSet attrs) {


        // Obtain a typed array of attributes
        TypedArray typedArray = view.getContext().obtainStyledAttributes(attrs, R.styleable.CustomLinearLayout);
        // Counts only the attributes actually set on the view, so unset ones are never visited.
        int indexCount = typedArray.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            // Maps position i to the styleable index that is compared with the R.styleable
            // constants below.
            int attr = typedArray.getIndex(i);
            String colorStr = typedArray.getString(attr);
            // A role name such as "theme_ui_color" becomes its configured colour, while a literal
            // such as "#FF0000" is kept as written.
            colorStr = getColorByString(colorStr);
            if (attr == R.styleable.CustomLinearLayout_customBackgroundColor) {
                // Color.parseColor accepts "#RRGGBB", "#AARRGGBB" or a few colour names and throws
                // IllegalArgumentException on anything else. The config values must follow one of
                // these formats.
                view.setBackgroundColor(Color.parseColor(colorStr));
            } else if (attr == R.styleable.CustomLinearLayout_customFilterColor) {
                // The view is cast directly, so it must be an ImageView whenever customFilterColor
                // is set.
                ImageView imgView = (ImageView) view;
                Tools.applyColor(imgView, Color.parseColor(colorStr));
            } else if (attr == R.styleable.CustomLinearLayout_customLinearTextColor && view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setTextColor(Color.parseColor(colorStr));
            }
        }
        // Returns the array to the framework pool; it must come after the loop because a recycled
        // array can't be read.
        typedArray.recycle();
    }


    /**
     * Matches the names exactly and case-sensitively. For example, "color_unread" resolves through
     * color_unread() to the theme UI colour. Any unlisted string, such as "button_color" or
     * "#123456", is returned unchanged.
     */
    public static String getColorByString(String colorType) {
        String result = colorType;
        if (colorType.equals("theme_ui_color")) {
            result = get_theme_ui_color();
        } else if (colorType.equals("default_icon_color")) {
            result = default_icon_color();
        } else if (colorType.equals("list_bullet_color")) {
            result = list_bullet_color();
        } else if (colorType.equals("part_info_photo_background")) {
            result = part_info_photo_background();
        } else if (colorType.equals("part_action_type_1_text_color")) {
            result = part_action_type_1_text_color();
        } else if (colorType.equals("part_detail_header_type1_subtitle_text_color")) {
            result = part_detail_header_type1_subtitle_text_color();
        } else if (colorType.equals("part_detail_list_item_type_1_subtitle_text_color")) {
            result = part_detail_list_item_type_1_subtitle_text_color();
        } else if (colorType.equals("part_detail_list_item_type_2_subtitle_text_color")) {
            result = part_detail_list_item_type_2_subtitle_text_color();
        } else if (colorType.equals("list_header_day_background")) {
            result = list_header_day_background();
        } else if (colorType.equals("generic_text_type1_text_color")) {
            result = generic_text_type1_text_color();
        } else if (colorType.equals("sponsor_scroll_line_separator")) {
            result = sponsor_scroll_line_separator();
        } else if (colorType.equals("color_unread")) {
            result = color_unread();
        } else if (colorType.equals("theme_menu_background_color")) {
            result = theme_menu_background_color();
        } else if (colorType.equals("theme_menu_separators_color")) {
            result = theme_menu_separators_color();
        } else if (colorType.equals("theme_menu_text_color")) {
            result = theme_menu_text_color();
        }
        return result;
    }
}
