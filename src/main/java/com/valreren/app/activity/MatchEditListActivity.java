/*
 * Edits the set of match item ids the user searches for or offers, chosen by the I_SEARCH extra.
 * The selection list starts from the saved instance state or from the attendee's stored ids. Row
 * taps toggle it, and it is shared with MatchListAdapter for display. The save menu item sends it
 * through apiTaskFragment, and when task 37 finishes the screen shows a toast and closes.
 */
package com.valreren.app.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.adapter.MatchListAdapter;
import com.valreren.app.model.MatchItem;
import com.valreren.app.model.User;

import java.util.ArrayList;

public class MatchEditListActivity extends ValrerenActionBarActivity {
    /**
     * Read with getBoolean from the launching intent's extras, so callers must always set it.
     */
    public static final String I_SEARCH = "com.valreren.app.activity.MatchEditListActivity.I_SEARCH";
    private static final String STATE_SELECTED = "com.valreren.app.activity.MatchEditListActivity.STATE_SELECTED";
    private MatchListAdapter adapter;
    private ListView matchListView;
    private boolean i_search = false;
    /**
     * Ids of the checked match items; this same list object is handed to the adapter.
     */
    private ArrayList<String> selected = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_edit_list);

        Bundle bundle = getIntent().getExtras();
        // getExtras() returns null when the intent carries no extras, so launching without
        // I_SEARCH fails here.
        i_search = bundle.getBoolean(I_SEARCH);

        if (i_search) {
            setTitle(R.string.match_i_search_button);
        } else {
            setTitle(R.string.match_i_offer_button);
        }

        // After recreation, the saved list keeps toggles that were not yet saved; only a fresh
        // start reloads the ids from the user.
        if (savedInstanceState != null) {
            selected = savedInstanceState.getStringArrayList(STATE_SELECTED);
        } else {
            selected = getSelectedFromUser();
        }

        matchListView = (ListView) findViewById(R.id.match_list);
        adapter = new MatchListAdapter(this);
        adapter.setSelected(selected);
        ArrayList<MatchItem> items = (ArrayList<MatchItem>) valrerenContext.getDatabaseManager().getMatchItemRepository().getAll();
        adapter.setItems(items);
        matchListView.setAdapter(adapter);
        matchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                MatchItem matchItem = (MatchItem) arg0.getAdapter().getItem(arg2);
                // A tap toggles membership: a present id is removed and an absent one appended, so
                // taps never add a duplicate. Example: with [a, b] selected, tapping b leaves [a],
                // and tapping c then gives [a, c].
                if (selected.contains(matchItem.id)) {
                    selected.remove(matchItem.id);
                } else {
                    selected.add(matchItem.id);
                }
                adapter.setSelected(selected);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private ArrayList<String> getSelectedFromUser() {
        User user = valrerenContext.getUserManager().getUser();
        if (i_search) {
            return user.getAttendee().getMatchSearchIds();
        } else {
            return user.getAttendee().getMatchOfferIds();
        }
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item is reported as handled even when there is no connection and nothing is sent;
        // the screen then stays open.
        if (item.getItemId() == R.id.save) {
            if (existsConnectionOrAlertUser()) {
                apiTaskFragment.profileUpdateMatches(selected, i_search);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList(STATE_SELECTED, selected);
    }

    /**
     * Only task 37 shows the toast and ends the screen; other finished tasks are ignored.
     */
    @Override
    protected void processTaskFinish(Integer taskId, Object data) {
        // 37: match items update task
        if (taskId.intValue() == 37) {
            Toast.makeText(this, getString(R.string.match_user_match_items_updated), Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
