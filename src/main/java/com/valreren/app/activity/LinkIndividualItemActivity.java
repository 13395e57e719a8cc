/*
 * Acts as a pass-through screen. On every resume it reads the current section's link data and
 * picks a detail screen from the link's subtype string. It opens that screen with the linked item
 * id and the section id, then closes itself.
 */
package com.valreren.app.activity;

import android.content.Intent;

import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.model.Section;

public class LinkIndividualItemActivity extends ValrerenActionBarActivity {


    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Section section = getSection();
        Section.LinkItemData linkItemData = section.getlinkItemData();
        Class activityClass = null;
        // Subtype matching is exact and case-sensitive, and the first match wins. The later null
        // checks skip the remaining comparisons once a class is chosen. For example, "videos"
        // selects VideoDetailActivity, while "Videos" matches nothing and leaves activityClass
        // null.
        if (linkItemData.subtype.equals("agenda"))
            activityClass = AgendaDetailActivity.class;
        if (activityClass==null && linkItemData.subtype.equals("speakers"))
            activityClass = SpeakerDetailActivity.class;
        if (activityClass==null && linkItemData.subtype.equals("exhibitor"))
            activityClass = ExhibitorDetailActivity.class;
        if (activityClass==null && linkItemData.subtype.equals("documentation"))
            activityClass = DocumentDetailActivity.class;
        if (activityClass==null && linkItemData.subtype.equals("videos"))
            activityClass = VideoDetailActivity.class;
        if (activityClass==null && linkItemData.subtype.equals("maps"))
            activityClass = MapsDetailActivity.class;
        if (activityClass==null && linkItemData.subtype.equals("social media"))
            activityClass = SocialMediaDetailActivity.class;
        if (activityClass==null && linkItemData.subtype.equals("sponsors"))
            activityClass = SponsorDetailActivity.class;
        // With no matching subtype, nothing is started and the screen just closes below.
        if (activityClass!=null) {
            Intent intent = new Intent(this, activityClass);
            intent.putExtra("id", linkItemData.id);
            intent.putExtra("section_id", section.id);
            intent.putExtra("com.valreren.app.activity.base.ValrerenDrawerActivity,ACTIVE_DRAWER", true);
            startActivity(intent);
        }
        // finish runs unconditionally, so this screen does not stay on the back stack whether or
        // not a detail screen was opened.
        finish();
    }
}
