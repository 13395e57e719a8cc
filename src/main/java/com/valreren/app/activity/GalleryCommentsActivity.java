/*
 * Shows the images posted in a comment thread (optionally those of one agenda item) in a drawer
 * screen, through GalleryCommentsFragment. The section id, the agenda item id and the thread id come
 * from the launching intent under the fragment's own keys. Back presses go to the fragment first,
 * as in GalleryActivity.
 */
package com.valreren.app.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.fragment.GalleryCommentsFragment;

public class GalleryCommentsActivity extends ValrerenDrawerActivity {

    GalleryCommentsFragment galleryCommentsFragment;

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_gallery_comments;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSection() != null) {
            setTitle(getSection().name);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        galleryCommentsFragment = (GalleryCommentsFragment) fragmentManager.findFragmentById(R.id.galleryFragment);

        if (grantedAccess && galleryCommentsFragment == null) {
            galleryCommentsFragment = new GalleryCommentsFragment();
            Bundle args = new Bundle();
            args.putString("section_id", getIntent().getStringExtra("section_id"));
            String agendaId = getIntent().getStringExtra(GalleryCommentsFragment.AGENDA_ID);
            // Opened as a section, the agenda item is the one its link item names.
            if (agendaId == null && getSection() != null && getSection().getlinkItemData() != null) {
                agendaId = getSection().getlinkItemData().id;
            }
            args.putString(GalleryCommentsFragment.AGENDA_ID, agendaId);
            args.putString(GalleryCommentsFragment.THREAD_ID, getIntent().getStringExtra(GalleryCommentsFragment.THREAD_ID));
            galleryCommentsFragment.setArguments(args);
            fragmentManager.beginTransaction().add(R.id.galleryFragment, galleryCommentsFragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        if (galleryCommentsFragment == null || galleryCommentsFragment.backPressed()) {
            super.onBackPressed();
        }
    }
}
