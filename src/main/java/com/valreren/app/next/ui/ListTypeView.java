/*
 * Shows a row of selectable options, each drawn as an OptionView, where options whose value equals
 * selectedItem are marked active. setItems only stores the list; the views are rebuilt from
 * scratch by setSelectedItem or by a tap on an option. A tap also reports the new value to the
 * registered listener, while setSelectedItem does not. setItems must come before the first
 * rebuild, because rebuildOptions iterates items without a null check.
 */
package com.valreren.app.next.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.common.AppUtils;
import app.ui.OptionView;

import com.valreren.app.R;
import com.valreren.app.helper.ColorFaker;

import java.util.ArrayList;

public class ListTypeView extends LinearLayout {

    public static class Option {
        private String value;
        private String label;
        private Integer icon;

        // when false the option is laid out right-to-left
        private boolean ltr;

        public Integer getIcon() {
            return icon;
        }

        public String getValue() {
            return value;
        }

        public String getLabel() {
            return label;
        }

        public boolean isLtr() {
            return ltr;
        }

        public Option(String value, String label, Integer icon, boolean ltr) {
            this.value = value;
            this.label = label;
            this.icon = icon;
            this.ltr = ltr;
        }


        public Option(String value, String label) {
            this(value, label, null, false);
        }
    }

    private String selectedItem;
    /**
     * Raw list that must contain only Option instances, because rebuildOptions casts it and
     * iterates it.
     */
    private ArrayList items;
    private final ViewGroup optionsContainer;
    private OnOptionClickListener optionListener;

    public ListTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(getContext()).inflate(R.layout.next_app_section_attendee_list_type_view, this, true);


        setBackgroundColor(
                Color.parseColor(
                        ColorFaker.get_theme_ui_color()
                )
        );

        optionsContainer = findViewById(R.id.optionsContainer);

        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(AppUtils.dpToPx(getContext(), 5));
        shape.setColor(Color.WHITE);
        // Alpha 51 of 255 gives the white container background 20% opacity over the theme UI color
        // set above.
        shape.setAlpha(51);

        optionsContainer.setBackground(shape);
    }

    private void onOptionClick(Option option, View optionView) {
        selectOption(option.getValue());
    }

    /**
     * The rebuild runs before the listener, so a callback that calls getSelectedItem or inspects
     * the views already sees the new selection.
     */
    private void selectOption(String value) {
        selectedItem = value;

        rebuildOptions();

        if (optionListener != null) {
            optionListener.onOptionSelected(selectedItem);
        }
    }

    private void rebuildOptions() {
        // All option views are discarded and recreated on each call, so no OptionView state
        // survives between selections.
        optionsContainer.removeAllViews();
        for (Option option : (ArrayList<Option>)items) {
            OptionView optionView = new OptionView(getContext(), null);
            optionView.setText(option.getLabel());
            optionView.setIcon(option.getIcon());
            optionView.setLayoutDirection(!option.isLtr() ? LAYOUT_DIRECTION_RTL : LAYOUT_DIRECTION_LTR);
            // With values "grid" and "list" and selectedItem "list", only the second view is
            // active; a null selectedItem leaves every option inactive.
            optionView.setActive(option.getValue().equals(selectedItem));
            optionView.setOnClickListener(v -> onOptionClick(option, v));
            optionView.setLayoutParams(
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            1.f
                    )
            );
            optionsContainer.addView(optionView);
            // render is called last, after text, icon, direction, active state and layout params
            // are all set.
            optionView.render();
        }
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

    public String getSelectedItem() {
        return selectedItem;
    }

    public void setOnClickOptionListener(OnOptionClickListener optionListener) {
        this.optionListener = optionListener;
    }

    public void setSelectedItem(String value) {
        selectedItem = value;
        rebuildOptions();
    }

    public interface OnOptionClickListener {
        void onOptionSelected(String value);
    }
}
