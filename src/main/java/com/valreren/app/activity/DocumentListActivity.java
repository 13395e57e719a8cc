/*
 * Configures the shared list screen for documents: tag filtering without day filtering, a document
 * list fragment and a document detail fragment. Tags come from the tag-to-document repository and
 * are narrowed to a category when the launching intent carries a category id. Selecting a document
 * produces either an intent to DocumentDetailActivity (initIntent) or detail-fragment arguments
 * (populateArguments), and both carry the document id under "id". Finished downloads are passed on
 * to the detail fragment.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import androidx.fragment.app.Fragment;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenListActivity;
import com.valreren.app.adapter.DayMenuAdapter;
import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.fragment.DocumentDetailFragment;
import com.valreren.app.fragment.DocumentListFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.model.Document;

public class DocumentListActivity extends ValrerenListActivity {
    @Override
    protected DayMenuAdapter getDaysAdapter() {
        // No day menu is built; this matches isDaysEnabled returning false.
        return null;
    }

    @Override
    protected ValrerenDetailFragment getDetailFragment() {
        return new DocumentDetailFragment();
    }

    @Override
    protected Fragment getListFragment() {
        return new DocumentListFragment();
    }

    @Override
    protected ListAdapter getTagAdapter() {
        TagMenuAdapter tagMenuAdapter = new TagMenuAdapter(this);
        String category = getIntent().getStringExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID");
        // With no category extra, every tag of the current event is listed.
        if (category != null) {
            tagMenuAdapter.setItems(valrerenContext.getDatabaseManager().getTag2DocumentRepository().findAllTag2ByCategory(valrerenContext.getCurrentAppEvent().id, category));
        } else {
            tagMenuAdapter.setItems(valrerenContext.getDatabaseManager().getTag2DocumentRepository().findAllTag2(valrerenContext.getCurrentAppEvent().id));
        }
        tagMenuAdapter.notifyDataSetChanged();
        return tagMenuAdapter;
    }


    @Override
    protected void initIntent(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = getDetailIntent(this, DocumentDetailActivity.class);
        intent.putExtra("id", ((Document) parent.getAdapter().getItem(position)).id);
        // Forwards the same category extra, or null if there is none, to the detail screen.
        intent.putExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID", getIntent().getStringExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID"));
        startActivity(intent);

    }

    @Override
    public boolean isDaysEnabled() {
        return false;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    public boolean isTagsEnabled() {
        return true;
    }

    @Override
    public void onTaskFinished(Integer processCode, Object response, ApiException exception) {
        // On process code 2 the fragment in detail_fragment is told the file is ready; the cast
        // and call assume a DocumentDetailFragment is in that container.
        // A failure goes to processTaskFinishError, which alerts the user of a failed download.
        if (exception != null) {
            processTaskFinishError(processCode, response, exception);
        } else if (processCode.intValue() == 2) {
            DocumentDetailFragment fragment = (DocumentDetailFragment) getSupportFragmentManager().findFragmentById(R.id.detail_fragment);
            fragment.fileDownloaded();
        }
    }

    @Override
    protected void populateArguments(Bundle arguments, AdapterView<?> parent, View view, int position, long id) {
        arguments.putString("id", ((Document) parent.getAdapter().getItem(position)).id);
    }
}
