/*
 * Fills a selector with the attendee's own offer or search items, as chosen by the I_OFFER extra,
 * plus an "all items" entry. Each selection updates selectedMatch and calls updateList. updateList
 * builds a MatchFilter from the current state and swaps a fresh attendee cursor for the current
 * event into the adapter. MatchFilter joins the attendee table with LIKE conditions on the
 * opposite match column, so one attendee's offers meet others' searches and vice versa.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.adapter.AttendeeListAdapter;
import com.valreren.app.filter.Filter;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.MatchItem;
import com.valreren.app.ui.widget.select.ListSelectableView;
import com.valreren.app.ui.widget.select.OnItemSelected;
import com.valreren.app.utils.Tools;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Show a list of attendees whose match items fit the items the current
 * attendee offers / searches
 */
public class MatchListActivity extends ValrerenDrawerActivity {
    public static final String I_OFFER = "com.valreren.app.activity.MatchListActivity.I_OFFER";
    Attendee attendee;
    TextView noMatchItems;
    AttendeeListAdapter attendeeListAdapter;
    private boolean  i_offer = false;
    /**
     * Id of the item picked in the selector, or null for all of the attendee's items; each
     * updateList call reads it afresh.
     */
    String selectedMatch;

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_match_list;
    }

    @Override
    public boolean isActiveDrawer() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        attendee = valrerenContext.getUserManager().getUser().getAttendee();
        // Defaults to false, so without the extra the screen matches against what the attendee
        // searches.
        i_offer = getIntent().getBooleanExtra(I_OFFER, false);

        noMatchItems = (TextView) findViewById(R.id.noMatchItems);
        if (i_offer) {
            noMatchItems.setText(getString(R.string.match_no_item_i_offer));
        } else {
            noMatchItems.setText(getString(R.string.match_no_item_i_search));
        }

        ListView listView = (ListView) findViewById(R.id.items);
        // The adapter starts with no cursor, and updateList supplies the first one.
        attendeeListAdapter = new AttendeeListAdapter(this,null,0);
        listView.setAdapter(attendeeListAdapter);

        ListSelectableView listSelectableView = (ListSelectableView) findViewById(R.id.listSelectable);
        listSelectableView.initSelect1(getString(R.string.match_select_all_items), getMatchesList());
        listSelectableView.setSelectOnItemSelected(new OnItemSelected() {
            @Override
            public void selected(boolean selected, String value) {
                if (selected) {
                    // The default-value entry stands for "all items" and becomes null. A
                    // deselection leaves selectedMatch unchanged but still refreshes the list.
                    selectedMatch = value.equals("HashMapAdapter.default_value") ? null: value;
                }
                refreshList(MatchListActivity.this);
            }
        });
        listSelectableView.disableSecondSelect();

        // Runs once at creation with selectedMatch null, so the first list covers all the
        // attendee's items.
        updateList();

        // on item click
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Attendee attendee = (Attendee)arg0.getAdapter().getItem(arg2);
                Intent intent = new Intent(MatchListActivity.this, AttendeeDetailActivity.class);
                intent.putExtra("id", attendee.id);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (attendeeListAdapter != null) {
            attendeeListAdapter.changeCursor(null);
        }
        super.onDestroy();
    }

    private void updateList() {
        HashMap<String, Filter> filters = new HashMap<>();
        filters.put("matches", new MatchFilter(attendee,i_offer,selectedMatch,getMatchesList()));
        // A new MatchFilter is built on every call because it copies selectedMatch when
        // constructed; reusing an old one would keep the earlier choice. The repository receives
        // it under the key "matches".
        Cursor  localCursor = valrerenContext.getDatabaseManager().getAttendeeEventRepository().getAllByFilterCursor(valrerenContext.getCurrentAppEvent().id, filters, Integer.valueOf(0));
        attendeeListAdapter.changeCursor(localCursor);

        // The empty message shows whenever the new cursor has no rows, including when the attendee
        // has no items of this kind.
        if (attendeeListAdapter.getCount() > 0) {
            noMatchItems.setVisibility(View.GONE);
        } else {
            noMatchItems.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds id-to-name pairs from the attendee's offer or search ids, and LinkedHashMap keeps the
     * repository's order. It is called from onCreate and from every updateList, so it queries the
     * repository each time.
     */
    private LinkedHashMap<String,String> getMatchesList() {
        ArrayList<MatchItem> matchItem;
        if (i_offer) {
            matchItem = (ArrayList<MatchItem>) valrerenContext.getDatabaseManager().getMatchItemRepository().findByIds(attendee.getMatchOfferIds(),null);
        } else {
            matchItem = (ArrayList<MatchItem>) valrerenContext.getDatabaseManager().getMatchItemRepository().findByIds(attendee.getMatchSearchIds(),null);
        }
        LinkedHashMap<String,String> matchesList = new LinkedHashMap<>();
        for (MatchItem item: matchItem) {
            matchesList.put(item.id, item.name);
        }
        return matchesList;
    }

    static void refreshList(MatchListActivity matchListActivity) {
        matchListActivity.updateList();
    }

    /**
     * It is an inner class so it can reach the activity's valrerenContext for the attendee DAO.
     */
    public class MatchFilter extends Filter {
        private Attendee attendee;
        private boolean  i_offer;
        private String   selectedMatch;
        LinkedHashMap<String,String> matchesList;

        public MatchFilter(Attendee attendee, boolean i_offer, String selectedMatch,LinkedHashMap<String,String> matchesList) {
            this.attendee = attendee;
            this.i_offer = i_offer;
            this.selectedMatch = selectedMatch;
            this.matchesList = matchesList;
        }

        @Override
        public String getValue() {
            return null;
        }

        @Override
        public void applyFilter(Where where){
        }

        @Override
        public void applyFilter(QueryBuilder qb, Where where) throws SQLException {
            // The incoming where must already hold a condition, because and() continues it; the
            // added clause drops the current attendee's own row.
            QueryBuilder attendeeQueryBuilder = valrerenContext.getDatabaseManager().getAttendeeRepository().getDao().queryBuilder();
            where.and().ne("attendeeId", attendee.id);
            // what I offer is matched against what others search, and vice versa
            String match = "match_offer";
            if (i_offer) {
                match = "match_search";
            }

            // With one item chosen, a single LIKE keeps attendees whose column contains that id;
            // otherwise one LIKE per own item is chained with OR. Example: i_offer true, own
            // offers {a1, b2} and no choice give match_search LIKE '%a1%' OR match_search LIKE
            // '%b2%'.
            if (selectedMatch != null) {
                 attendeeQueryBuilder.where().like(match,"%"+selectedMatch+"%");
            } else {
                Where matchWhere = null;
                if (matchesList.size() > 0) {
                    for (Map.Entry<String, String> entry : matchesList.entrySet()) {
                        String itemId = entry.getKey();
                        if (matchWhere == null) {
                            matchWhere = attendeeQueryBuilder.where().like(match,"%"+itemId+"%");
                        } else {
                            matchWhere.or().like(match,"%"+itemId+"%");
                        }
                    }
                } else {
                    attendeeQueryBuilder.where().like(match,"%"+null+"%");
                }
            }
            // The left join brings the attendee conditions into the outer query, whose prepared
            // SQL is then logged.
            qb.leftJoin(attendeeQueryBuilder);
            Tools.logErrorMessage(qb.prepareStatementString());
        }
    }
}
