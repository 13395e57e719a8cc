package com.valreren.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Section;
import com.valreren.app.model.User;
import com.valreren.app.ui.widget.CustomImageView;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.image.asynctask.BitmapCacheTask;

public class MatchActivity extends ValrerenDrawerActivity {

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_match;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The work runs in onResume rather than onCreate, so hasMatches is checked again and
        // panels and listeners are rebuilt each time the screen returns. When grantedAccess is
        // false, nothing on the screen is changed.
        if (grantedAccess) {
            View empty_match_container = findViewById(R.id.no_matches_container);
            View match_container = findViewById(R.id.matches_container);

            User user = valrerenContext.getUserManager().getUser();

            if (user.hasMatches()) {
                empty_match_container.setVisibility(View.GONE);
                match_container.setVisibility(View.VISIBLE);

                // buttons
                View list_matches_i_need = findViewById(R.id.list_matches_i_need);
                View list_matches_i_offer = findViewById(R.id.list_matches_i_offer);
                list_matches_i_need.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MatchActivity.this, MatchListActivity.class);
                        // I_OFFER false opens the list for what the user needs, and the other
                        // button passes true. Both send the id of getSection() as "section_id".
                        intent.putExtra(MatchListActivity.I_OFFER, false);
                        intent.putExtra("section_id", getSection().id);
                        startActivity(intent);
                    }
                });
                list_matches_i_offer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MatchActivity.this, MatchListActivity.class);
                        intent.putExtra(MatchListActivity.I_OFFER, true);
                        intent.putExtra("section_id", getSection().id);
                        startActivity(intent);
                    }
                });
            } else {
                match_container.setVisibility(View.GONE);
                empty_match_container.setVisibility(View.VISIBLE);
                // button
                Button edit_matches = (Button) findViewById(R.id.edit_matches);
                edit_matches.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MatchActivity.this, MyAccountActivity.class);
                        startActivity(intent);
                    }
                });
            }

            // Icon
            CustomImageView matchIcon = (CustomImageView) findViewById(R.id.matchIcon);
            // With no current event, or no section of type "match" for it, the icon keeps whatever
            // the layout defines.
            AppEvent event = valrerenContext.getCurrentAppEvent();
            if (event != null) {
                Section section = valrerenContext.getDatabaseManager().getSectionRepository().findOneByType("match", event.id);
                if (section != null) {
                    // Known icon names map to bundled drawables, which are tinted by the view's
                    // own applyColor.
                    if (Section.iconResources.containsKey(section.icon)) {
                        matchIcon.setImageResource(Section.iconResources.get(section.icon));
                        matchIcon.applyColor();
                    } else {
                        BitmapCacheTask bitmapCacheTask = new BitmapCacheTask(this, matchIcon, section.iconUrl, valrerenContext.getCurrentAppEvent().id);
                        // An uncached icon is fetched on the shared thread pool, off the UI
                        // thread. A cached one is not fetched, and only the tint branch below
                        // runs.
                        if (!bitmapCacheTask.isCached()) {
                            bitmapCacheTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            // Icons with a URL get info_text_color only when the section asks for
                            // coloring. Otherwise the dashboard menu color is used, but only if
                            // the MENU_ICON_COLORED config flag is on and the icon is not
                            // "icon_type_custom".
                            if (section.hasIconUrl()) {
                                if (section.hasColored()) {
                                    Tools.applyColor(matchIcon, getResources().getColor(R.color.info_text_color));
                                }
                            } else if (valrerenContext.getConfigBoolean("com.valreren.app.MENU_ICON_COLORED") && !section.icon.equals("icon_type_custom")) {
                                Tools.applyColor(matchIcon, Color.parseColor(ColorFaker.dashBoardMenuItemColor()));
                            }
                        }
                    }
                }
            }
        }
    }
}
