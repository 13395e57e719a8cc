/*
 * Shows one document in a DocumentDetailFragment. The document id, the optional category id (under
 * HomeActivity's key) and the tag flag come from the launching intent. A finished download (task 2)
 * is passed on to the fragment, as DocumentListActivity does in two-pane mode.
 */
package com.valreren.app.activity;

import android.os.Bundle;

import com.valreren.app.activity.base.ValrerenDetailActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.fragment.DocumentDetailFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.fragment.base.ValrerenBaseFragment;

public class DocumentDetailActivity extends ValrerenDetailActivity {

    @Override
    protected ValrerenDetailFragment getDetailFragment() {
        DocumentDetailFragment fragment = new DocumentDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putString("id", getIntent().getStringExtra("id"));
        arguments.putString(ValrerenBaseFragment.ARG_CATEGORY_ID, getIntent().getStringExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID"));
        // PartUtil opens related documents with the tags hidden; every other starter shows them.
        arguments.putBoolean(ValrerenDetailFragment.SHOW_DETAIL_TAGS, getIntent().getBooleanExtra(ValrerenDetailFragment.SHOW_DETAIL_TAGS, true));
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onTaskFinished(Integer processCode, Object response, ApiException exception) {
        // A failed download goes to the superclass, which alerts the user.
        if (processCode != null && processCode.intValue() == 2 && exception == null) {
            ((DocumentDetailFragment) getObjectDetailFragment()).fileDownloaded();
        } else {
            super.onTaskFinished(processCode, response, exception);
        }
    }
}
