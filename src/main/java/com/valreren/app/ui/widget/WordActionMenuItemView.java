package com.valreren.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.view.menu.ActionMenuItemView;

/**
 * Action bar button that shows the item's title beside its icon whenever the menu item asks for it
 * (showAsAction withText). AppCompat does that only on screens 480dp wide or more, but the icons are
 * plain placeholder shapes that do not tell on their own what an action does. The app's copy of
 * abc_action_menu_item_layout inflates this class for every action bar item, action modes included.
 */
public class WordActionMenuItemView extends ActionMenuItemView {

    public WordActionMenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setExpandedFormat(true);
    }
}
