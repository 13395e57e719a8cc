/*
 * Shows the speaker list cut down to speakers linked to agenda items that pass the
 * question-to-speaker filter. After the base setup, onActivityCreated queries the current event's
 * agenda items through QuestionsToSpeakerFilter and collects their speaker ids into totalIds,
 * keeping each id once. updateList then registers a filter that limits the speaker query to those
 * ids and swaps the adapter's cursor. totalIds must therefore be filled before updateList runs.
 */
package com.valreren.app.fragment;

import android.os.Bundle;
import android.widget.CursorAdapter;
import android.widget.ListAdapter;

import com.valreren.app.adapter.SpeakerListAdapter;
import com.valreren.app.cursor.EmptyCursor;
import com.valreren.app.filter.Filter;
import com.valreren.app.filter.QuestionsToSpeakerFilter;
import com.valreren.app.model.AgendaItem;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AecocSpeakerListFragment extends SpeakerListFragment {

    HashMap<String, Filter> agendafilters;

    /**
     * Distinct speaker ids from the filtered agenda items, read by the filter that updateList
     * registers.
     */
    ArrayList<String> totalIds;
    @Override
    protected ListAdapter getAdapter() {
        Bundle bundle = getArguments();
        String categoryId = bundle.getString("com.valreren.app.fragment.base.ValrerenBaseFragment.ARG_CATEGORY_ID");
        return new SpeakerListAdapter(getActivity(), this.cursor, 0, true, categoryId);
    }

    @Override
    public void initTagFilter(String categoryId) {
        super.initTagFilter(categoryId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        agendafilters = new HashMap<>();
        agendafilters.put("active_questions_to_speakers" ,new QuestionsToSpeakerFilter());
        ArrayList<AgendaItem> agendaItems = valrerenContext.getDatabaseManager().getAgendaRepository().getAllByFilter(valrerenContext.getCurrentAppEvent().id, agendafilters);

        // Each id is added only once. For example, items with speakers [a,b] and [b,c] give
        // [a,b,c]. The contains check scans the list for every id.
        totalIds = new ArrayList<>();;
        for (AgendaItem ai : agendaItems){
            List<String> speakerIds = ai.getSpeakersIds();
            for (String id : speakerIds){
                if (!totalIds.contains(id)){
                    totalIds.add(id);
                }
            }

        }

    }



    @Override
    public void updateList() {



        // A fixed key is used, so each call replaces this entry in filters instead of adding
        // another one.
        filters.put("AECOC_QUESTION_SPEAKER_FILTER", new Filter(){
            @Override
            public void applyFilter(QueryBuilder qb,  Where w) {

            }

            @Override
            public void applyFilter( Where w) throws java.sql.SQLException {
                // The in clause is added only when there are ids, so with none the query would not
                // be narrowed to these speakers.
                if (totalIds.size() > 0){
                    w.and().in("_id",totalIds);

                }
            }

            @Override
            public String getValue() {
                return null;
            }
        });
        // An empty totalIds shows an EmptyCursor and skips the repository. Otherwise the filter
        // above would add no clause and list every speaker of the event.
        if (totalIds.size() > 0){
        ((CursorAdapter)getBaseListAdapter()).changeCursor(
                valrerenContext.getDatabaseManager().getSpeakerRepository().getAllByFilterCursor(valrerenContext.getCurrentAppEvent().id, filters));
        }else{
            ((CursorAdapter)getBaseListAdapter()).changeCursor(new EmptyCursor());
        }
    }
}
