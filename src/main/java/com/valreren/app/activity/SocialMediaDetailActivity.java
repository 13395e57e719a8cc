/*
 * Host for SocialMediaDetailFragment, which opens the entry's link and closes this screen.
 */
package com.valreren.app.activity;

import android.os.Bundle;

import com.valreren.app.activity.base.ValrerenDetailActivity;
import com.valreren.app.fragment.SocialMediaDetailFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;

public class SocialMediaDetailActivity extends ValrerenDetailActivity {

    @Override
    protected ValrerenDetailFragment getDetailFragment() {
        // Passes this activity's "id" extra to the fragment under the same key. If the extra is
        // missing, null is stored.
        SocialMediaDetailFragment fragment = new SocialMediaDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putString("id", getIntent().getStringExtra("id"));
        fragment.setArguments(arguments);
        return fragment;
    }
}
