/*
 * Lets the user choose which list of match items to edit. Two buttons open MatchEditListActivity,
 * with I_SEARCH true for the items the user searches and false for those they offer. The screen
 * also shows the icon of the event's "match" section, using the same bundled-resource, cache and
 * tint rules as the match landing screen.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Section;
import com.valreren.app.ui.widget.CustomImageView;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.image.asynctask.BitmapCacheTask;

public class MatchEditActivity extends ValrerenActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_edit);
        // The findViewById calls below depend on setContentView having run first.
        setTitle(R.string.match_action_edit);
        // buttons
        Button i_need_button = (Button) findViewById(R.id.i_need_button);
        i_need_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MatchEditActivity.this, MatchEditListActivity.class);
                // MatchEditListActivity reads this flag from its extras bundle, so it must always
                // be sent; true selects the search list and its title.
                intent.putExtra(MatchEditListActivity.I_SEARCH,true);
                startActivity(intent);
            }
        });
        Button i_offer_button = (Button) findViewById(R.id.i_offer_button);
        i_offer_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MatchEditActivity.this, MatchEditListActivity.class);
                intent.putExtra(MatchEditListActivity.I_SEARCH,false);
                startActivity(intent);
            }
        });
       // Image icon
        CustomImageView matchIcon = (CustomImageView) findViewById(R.id.matchIcon);
        // With no current event, or no "match" section for it, setup stops before the icon, which
        // keeps the layout's default image.
        AppEvent event = valrerenContext.getCurrentAppEvent();
        if (event != null) {
            Section section = valrerenContext.getDatabaseManager().getSectionRepository().findOneByType("match",event.id);
            if (section != null) {
                if (Section.iconResources.containsKey(section.icon)) {
                    matchIcon.setImageResource(Section.iconResources.get(section.icon));
                    matchIcon.applyColor();
                } else {
                    BitmapCacheTask bitmapCacheTask = new BitmapCacheTask(this,matchIcon,section.iconUrl,valrerenContext.getCurrentAppEvent().id);
                    // Only an uncached remote icon starts a background load on the thread pool.
                    // When it is cached, the branch below picks the tint: info_text_color for
                    // colored sections with a URL, or the dashboard menu color when
                    // MENU_ICON_COLORED is on and the icon is not custom.
                    if (!bitmapCacheTask.isCached()) {
                        bitmapCacheTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        if (section.hasIconUrl()) {
                            if (section.hasColored()) {
                                Tools.applyColor(matchIcon, getResources().getColor(R.color.info_text_color));
                            }
                        }else if (valrerenContext.getConfigBoolean("com.valreren.app.MENU_ICON_COLORED") && !section.icon.equals("icon_type_custom")) {
                            Tools.applyColor(matchIcon, Color.parseColor(ColorFaker.dashBoardMenuItemColor()));
                        }
                    }
                }
            }
        }
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }
}
