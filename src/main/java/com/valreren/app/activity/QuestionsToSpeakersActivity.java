/*
 * "Questions to speakers" section: lists the speakers of the agenda items whose question period
 * is open (AecocSpeakerListFragment). Tapping a speaker opens the questions of that speaker's
 * session in AgendaQuestionsActivity with the speaker fixed as addressee; when the speaker has
 * several open sessions the user picks one first.
 */
package com.valreren.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.valreren.app.R;
import com.valreren.app.filter.Filter;
import com.valreren.app.filter.QuestionsToSpeakerFilter;
import com.valreren.app.fragment.AecocSpeakerListFragment;
import com.valreren.app.fragment.SpeakerDetailFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.model.AgendaItem;

import java.util.ArrayList;
import java.util.HashMap;

public class QuestionsToSpeakersActivity extends SearchOnlyListActivity {

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_questions_to_speakers;
    }

    @Override
    protected Fragment getListFragment() {
        return new AecocSpeakerListFragment();
    }

    @Override
    protected ValrerenDetailFragment getDetailFragment() {
        return new SpeakerDetailFragment();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        initIntent(parent, view, position, id);
    }

    @Override
    protected void initIntent(AdapterView<?> parent, View view, int position, long id) {
        final String speakerId = getItemId(parent, position);

        // The speaker's sessions whose question period is open, in the same way the list was built.
        HashMap<String, Filter> agendaFilters = new HashMap<>();
        agendaFilters.put("active_questions_to_speakers", new QuestionsToSpeakerFilter());
        final ArrayList<AgendaItem> agendaItems = new ArrayList<>();
        for (AgendaItem agendaItem : valrerenContext.getDatabaseManager().getAgendaRepository().getAllByFilter(valrerenContext.getCurrentAppEvent().id, agendaFilters)) {
            if (agendaItem.getSpeakersIds().contains(speakerId)) {
                agendaItems.add(agendaItem);
            }
        }

        if (agendaItems.size() == 1) {
            openQuestions(agendaItems.get(0), speakerId);
        } else if (agendaItems.size() > 1) {
            String[] titles = new String[agendaItems.size()];
            for (int i = 0; i < titles.length; i++) {
                titles[i] = agendaItems.get(i).title;
            }
            new AlertDialog.Builder(this)
                    .setItems(titles, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openQuestions(agendaItems.get(which), speakerId);
                        }
                    })
                    .show();
        }
    }

    private void openQuestions(AgendaItem agendaItem, String speakerId) {
        Intent intent = new Intent(this, AgendaQuestionsActivity.class);
        intent.putExtra(AgendaQuestionsActivity.ARG_AGENDA_ITEM, agendaItem);
        intent.putExtra(AgendaQuestionsActivity.ARG_BLOCK_SPEAKER_ID, speakerId);
        startActivity(intent);
    }
}
