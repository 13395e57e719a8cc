/*
 * A list screen with search but no day or tag filters, whose rows are IdInterface items: the
 * detail pane gets the tapped row's id as "id". Shared by the notification, survey and
 * questions-to-speakers lists.
 */
package com.valreren.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.valreren.app.activity.base.ValrerenListActivity;
import com.valreren.app.adapter.DayMenuAdapter;
import com.valreren.app.model.base.IdInterface;

public abstract class SearchOnlyListActivity extends ValrerenListActivity {

    @Override
    protected DayMenuAdapter getDaysAdapter() {
        return null;
    }

    @Override
    protected ListAdapter getTagAdapter() {
        return null;
    }

    @Override
    public boolean isDaysEnabled() {
        return false;
    }

    @Override
    public boolean isTagsEnabled() {
        return false;
    }

    /**
     * The id of the row at that position.
     */
    protected String getItemId(AdapterView<?> parent, int position) {
        return ((IdInterface) parent.getAdapter().getItem(position)).getId();
    }

    @Override
    protected void populateArguments(Bundle args, AdapterView<?> parent, View view, int position, long id) {
        args.putString("id", getItemId(parent, position));
    }
}
