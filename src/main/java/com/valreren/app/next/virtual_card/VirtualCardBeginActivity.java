/*
 * Entry screen for the virtual card flow. It turns off the loading state of its base activity and
 * gives the start button the theme colours. Tapping the button opens the scanning screen with the
 * current section's id.
 */
package com.valreren.app.next.virtual_card;

import android.graphics.Color;
import android.os.Bundle;

import app.common.ThemeColors;

import com.valreren.app.R;
import com.valreren.app.next.activity.LoadingDrawerActivity;
import com.valreren.app.next.ui.ButtonView;

public class VirtualCardBeginActivity extends LoadingDrawerActivity {

    @Override
    protected Integer getDefaultLayout() {
        return R.layout.activity_next_virtual_card_virtual_card_begin;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen has nothing to load, so the loading state is cleared right away.
        setLoading(false);

        ButtonView startButtonView = findViewById(R.id.startButtonView);
        startButtonView.applyStyle(ThemeColors.fromAppTheme());
        startButtonView.setTextColor(Color.WHITE);
        startButtonView.setOnClickListener(
                view -> startActivity(VirtualCardScanningActivity.createIntent(this, getSection().id))
        );
    }

}
