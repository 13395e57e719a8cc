/*
 * Lets the user send a question about an agenda item, optionally addressed to one of that item's
 * speakers. onCreate shows the item passed in the intent, loads its speakers into a horizontal
 * selectable list and decides which text fields are required. The send button validates those
 * fields and passes the event, item, chosen speaker, name and question to the shared API task
 * fragment; results come back through processTaskFinish and processTaskFinishError.
 * selectedSpeaker is the list position shared by the click listener, the send handler and saved
 * state. When a speaker id is supplied in the intent, the selection is fixed to that speaker and
 * list clicks are not handled.
 */
package com.valreren.app.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.adapter.SelectableSpeakerAdapter;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Speaker;
import com.valreren.app.parser.SendAgendaQuestionParser;
import com.valreren.app.utils.PartUtil;
import com.valreren.app.utils.UITools;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;

public class AgendaQuestionsSendActivity extends ValrerenActionBarActivity {

    /**
     * Intent extra key for the serializable AgendaItem; onCreate reads the item's speaker ids
     * unconditionally, so callers supply it.
     */
    public static final String ARG_AGENDA_ITEM = "com.valreren.app.activity.AgendaQuestionsSendActivity.ARG_AGENDA_ITEM";
    /**
     * Intent extra key for a speaker id that locks the picker to that speaker; a restored
     * selection never overrides it.
     */
    public static final String ARG_BLOCK_SPEAKER_ID = "com.valreren.app.activity.AgendaQuestionsSendActivity.ARG_BLOCK_SPEAKER_ID";
    /**
     * Request code matched in onActivityResult; only that request's successful result is shown to
     * the user.
     */
    private static final int SELECT_SPEAKER = 1;
    /**
     * Bundle key holding the selected list position, which is an adapter index rather than a
     * speaker id.
     */
    private static final String BUNDLE_SELECTED_SPEAKER_ID = "BUNDLE_SELECTED_SPEAKER_ID";

    ViewGroup agendaItemContainer;
    HListView speakerListView;

    Button actionButton;
    TextView nameText;
    EditText nameEditText;
    EditText questionEditText;
    AgendaItem agendaItem;

    /**
     * Field initializers run at construction, before onCreate, so valrerenContext must already be
     * usable then; later login changes are not seen by this screen.
     */
    boolean userLogged = valrerenContext.getUserManager().getUser().getLogged();
    AppEvent currentEvent = valrerenContext.getCurrentAppEvent();
    /**
     * Fields that must be non-empty before sending; filled in onCreate and checked by isValid.
     */
    ArrayList<EditText> required = new ArrayList<EditText>();
    private SelectableSpeakerAdapter speakerAdapter;
    /**
     * Adapter position of the chosen speaker; it defaults to 0, so the first listed speaker is
     * used when the user picks none.
     */
    private int selectedSpeaker;

    /**
     * Non-null only when the caller fixed the speaker; onCreate and onRestoreInstanceState branch
     * on it.
     */
    private String blockSpeakerId = null;

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The response text is shown in an alert whose OK button finishes this screen.
        if (requestCode == SELECT_SPEAKER && resultCode == Activity.RESULT_OK) {
            String response = data.getStringExtra("com.valreren.app.activity.AgendaQuestionsSelectSpeakerActivity.RESPONSE_MESSAGE");
            showMessageUser(response);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agenda_questions_send);
        setTitle(R.string.send_question);

        agendaItemContainer = (ViewGroup) findViewById(R.id.agendaItemContainer);
        speakerListView = (HListView) findViewById(R.id.speakerListView);

        agendaItem = (AgendaItem) getIntent().getSerializableExtra(ARG_AGENDA_ITEM);

        // Without an item, the container keeps its layout visibility and no agenda row is added.
        if (agendaItem != null) {
            agendaItemContainer.setVisibility(View.VISIBLE);
            agendaItemContainer.addView(PartUtil.populateAgenda(this, getLayoutInflater(), agendaItemContainer, agendaItem,
                    false));
        }

        blockSpeakerId = getIntent().getExtras().getString(ARG_BLOCK_SPEAKER_ID, null);

        // Speakers are fetched by the item's speaker ids within the current event; the order of
        // this list defines the positions stored in selectedSpeaker.
        ArrayList speakers = (ArrayList) valrerenContext.getDatabaseManager().getSpeakerRepository().findByIds(valrerenContext.getCurrentAppEvent().id, agendaItem.getSpeakersIds(), null);
        speakerAdapter = new SelectableSpeakerAdapter(this, speakers);
        speakerListView.setAdapter(speakerAdapter);

        if (blockSpeakerId == null) {
            speakerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    SelectableSpeakerAdapter adapter = (SelectableSpeakerAdapter) parent.getAdapter();
                    // The adapter highlight and selectedSpeaker are kept in step, and
                    // notifyDataSetChanged redraws the rows so the highlight moves.
                    adapter.setCurrentPosition(position);
                    selectedSpeaker = position;
                    adapter.notifyDataSetChanged();
                }
            });
        } else {
            // getSpeakerById yields a position, used both for the highlight and as the send
            // target, and the list scrolls to it.
            selectedSpeaker = speakerAdapter.getSpeakerById(blockSpeakerId);
            speakerAdapter.setCurrentPosition(selectedSpeaker);
            speakerListView.setSelection(selectedSpeaker);
        }

        // view binding
        actionButton = (Button) findViewById(R.id.action_button);
        nameText = (TextView) findViewById(R.id.nameLabel);
        nameEditText = (EditText) findViewById(R.id.name);
        questionEditText = (EditText) findViewById(R.id.question);

        // personalize
        if (userLogged) {
            nameText.setVisibility(View.GONE);
            nameEditText.setVisibility(View.GONE);
        }

        if (!userLogged) {
            required.add(nameEditText);
        }
        required.add(questionEditText);

        actionButton.setText(R.string.send_question);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (isValid()) {
                    Speaker speaker = null;

                    // Guards getItem against an empty list; a speaker whose id is null is sent as
                    // no speaker.
                    if (speakerListView.getAdapter().getCount() > 0) {
                        speaker = (Speaker) speakerListView.getAdapter().getItem(selectedSpeaker);
                    }

                    // The name text is sent even when hidden, in which case it is whatever the
                    // hidden field holds.
                    apiTaskFragment.sendAgendaQuestion(currentEvent, agendaItem, (speaker != null && speaker.id != null) ? speaker : null, nameEditText.getText().toString(), questionEditText.getText().toString());
                }
            }
        });
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The saved position is restored only in free-selection mode; in locked mode the position
        // chosen in onCreate stands. This runs after onCreate, so the adapter already exists.
        if (blockSpeakerId == null) {
            selectedSpeaker = savedInstanceState.getInt(BUNDLE_SELECTED_SPEAKER_ID, 0);
            speakerAdapter.setCurrentPosition(selectedSpeaker);
            speakerListView.setSelection(selectedSpeaker);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(BUNDLE_SELECTED_SPEAKER_ID, selectedSpeaker);
    }

    @Override
    protected void processTaskFinish(final Integer taskId, Object object) {
        super.processTaskFinish(taskId, object);

        // Task 28 closes the screen with RESULT_OK. Task 29 shows the parser's message, and its OK
        // button requests the item's questions again. Other ids are ignored.
        switch (taskId) {
            case 28:
                setResult(Activity.RESULT_OK);
                finish();
                break;
            case 29:
                SendAgendaQuestionParser parser = (SendAgendaQuestionParser) object;

                UITools.alertUser(this, parser.getMessage(), Boolean.TRUE, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        apiTaskFragment.getAgendaQuestions(valrerenContext.getCurrentAppEvent(), agendaItem);
                    }
                }, null, getString(R.string.ok));

                break;
        }
    }

    @Override
    protected void processTaskFinishError(Integer taskId, Object errorObject, ApiException exception) {
        super.processTaskFinishError(taskId, errorObject, exception);

        // Errors are shown only when the exception asks for it, and dismissing the alert closes
        // the screen.
        if (exception != null && exception.mustAlertUser()) {

            UITools.alertUser(this, exception.getMessage(), Boolean.TRUE, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }, null, getString(R.string.ok));
        }
    }

    private boolean isValid() {
        boolean ret = true;

        // Every field is checked instead of stopping at the first failure, so each empty one gets
        // its own error mark. For example, a guest with both fields empty sees two errors and gets
        // false.
        for (EditText editText : required) {

            if (editText.getText().toString().isEmpty()) {
                editText.setError(getString(R.string.required));
                ret = false;
            }
        }
        return ret;
    }

    private boolean isMultiplesSpeakers() {
        return agendaItem.getSpeakersIds().size() > 1;
    }

    /**
     * Shows the message in an alert whose OK button finishes the activity.
     */
    @Deprecated
    private void showMessageUser(String message) {
        UITools.alertUser(this, message, Boolean.TRUE, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }, null, getString(R.string.ok));
    }
}
