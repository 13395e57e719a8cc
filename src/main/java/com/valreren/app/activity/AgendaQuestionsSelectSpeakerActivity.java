/*
 * Lists the speakers of one agenda item and sends a question, built from the full name and
 * question text in the starting intent, either to a chosen speaker or to all speakers. Speakers
 * come from the local database through a filtered cursor that updateList sets on the adapter. Each
 * choice first asks for confirmation in a dialog, and only then calls
 * apiTaskFragment.sendAgendaQuestion. processTaskFinish returns the server message to the caller
 * with RESULT_OK and closes the screen. An error that the exception flags for the user is shown,
 * and pressing OK closes the screen.
 */
package com.valreren.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.adapter.SpeakerListAdapter;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.filter.Filter;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Speaker;
import com.valreren.app.parser.SendAgendaQuestionParser;
import com.valreren.app.utils.UITools;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.util.HashMap;

public class AgendaQuestionsSelectSpeakerActivity extends ValrerenActionBarActivity {


    /**
     * The full name and question text are read from the starting intent only when a send is
     * confirmed; RESPONSE_MESSAGE is the key of the result extra.
     */
    public static final String ARG_FULLNAME = "com.valreren.app.activity.AgendaQuestionsSelectSpeakerActivity.ARG_FULLNAME";
    public static final String ARG_QUESTION = "com.valreren.app.activity.AgendaQuestionsSelectSpeakerActivity.ARG_QUESTION";
    public static final String RESPONSE_MESSAGE = "com.valreren.app.activity.AgendaQuestionsSelectSpeakerActivity.RESPONSE_MESSAGE";
    public static final String ARG_AGENDA_ITEM = "com.valreren.app.activity.AgendaQuestionsSelectSpeakerActivity.ARG_AGENDA_ITEM";
    SpeakerListAdapter speakerListAdapter;
    ListView speakerListView;
    Cursor cursor;
    /**
     * Read when the activity object is constructed, before onCreate, so it depends on
     * valrerenContext already being set up at that point.
     */
    AppEvent currentEvent = valrerenContext.getCurrentAppEvent();
    AgendaItem agendaItem;
    View toAllSpeakersButton;

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.select_speaker);
        setContentView(R.layout.activity_agenda_questions_select_speaker);
        agendaItem = (AgendaItem) getIntent()
                .getSerializableExtra(ARG_AGENDA_ITEM);

        speakerListView = (ListView) findViewById(R.id.speakerList);
        // cursor is still null here, so the adapter starts empty; updateList at the end of
        // onCreate swaps in the real cursor.
        speakerListAdapter = new SpeakerListAdapter(this, cursor, 0, false, null);
        speakerListView.setAdapter(speakerListAdapter);

        speakerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Speaker speaker = (Speaker) parent.getItemAtPosition(position);
                // The dialog title is the speaker's name. Only the positive button sends, and the
                // negative one just dismisses.
                UITools.alertUser(AgendaQuestionsSelectSpeakerActivity.this, speaker.name, true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        apiTaskFragment.sendAgendaQuestion(currentEvent, agendaItem, speaker, getIntent().getStringExtra(ARG_FULLNAME), getIntent().getStringExtra(ARG_QUESTION));
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, AgendaQuestionsSelectSpeakerActivity.this.getString(R.string.ok));
            }
        });

        toAllSpeakersButton = findViewById(R.id.to_all_speakers_button);
        toAllSpeakersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UITools.alertUser(AgendaQuestionsSelectSpeakerActivity.this,
                        AgendaQuestionsSelectSpeakerActivity.this.getString(R.string.to_all_speakers),
                        true,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Same request as the per-speaker send, but with null in place of
                                // a speaker.
                                apiTaskFragment.sendAgendaQuestion(currentEvent, agendaItem, null, getIntent().getStringExtra(ARG_FULLNAME), getIntent().getStringExtra(ARG_QUESTION));
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }, AgendaQuestionsSelectSpeakerActivity.this.getString(R.string.ok)

                );
            }
        });

        updateList();
    }

    @Override
    protected void processTaskFinish(Integer taskId, Object model) {
        super.processTaskFinish(taskId, model);

        switch (taskId) {
            // The task 29 result carries the server message. It is returned under RESPONSE_MESSAGE
            // with RESULT_OK and the screen closes, leaving the caller to show it.
            case 29:
                SendAgendaQuestionParser parser = (SendAgendaQuestionParser) model;
                Intent intent = new Intent();
                intent.putExtra(RESPONSE_MESSAGE, parser.getMessage());
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    protected void processTaskFinishError(Integer taskId, Object model, ApiException exception) {
        super.processTaskFinishError(taskId, model, exception);
        // Errors are surfaced only when the exception asks for it; pressing OK then closes this
        // screen.
        if (exception != null && exception.mustAlertUser()) {
            UITools.alertUser(AgendaQuestionsSelectSpeakerActivity.this, exception.getMessage(), true, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }, null, AgendaQuestionsSelectSpeakerActivity.this.getString(R.string.ok));
        }
    }

    @Override
    protected void onDestroy() {
        // Replaces the adapter's cursor with null before teardown, so the adapter no longer holds
        // the database cursor.
        speakerListAdapter.changeCursor(null);
        super.onDestroy();
    }

    /**
     * Rebuilds the cursor of speakers for the current event, limited to the ids listed on
     * agendaItem.
     */
    public void updateList() {
        // Only the Where overload adds a condition: and().in appends an id restriction to whatever
        // the repository has already put in the query. The other overload and getValue do nothing.
        Filter idFilter = new Filter() {
            @Override
            public String getValue() {
                return null;
            }

            @Override
            public void applyFilter(QueryBuilder builder, Where where) {

            }

            @Override
            public void applyFilter(Where where) throws java.sql.SQLException {
                where.and().in("_id", agendaItem.getSpeakersIds());
            }
        };
        // The filter is registered under the key id_filters in a one-entry map, and the new cursor
        // replaces the old one in the adapter.
        speakerListAdapter.changeCursor(valrerenContext.getDatabaseManager().getSpeakerRepository().getAllByFilterCursor(valrerenContext.getCurrentAppEvent().id, new HashMap<String, Filter>() {
            {
                put("id_filters", idFilter);
            }
        }));
    }
}
