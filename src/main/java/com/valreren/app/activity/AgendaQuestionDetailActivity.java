/*
 * Shows one agenda question passed as a serialized AgendaQuestion extra: the sender's name, the
 * body, and who it was addressed to. The addressee is picked in order: the question's own speaker;
 * else the item's speaker when the agenda item has exactly one; else all speakers, with a generic
 * image tinted in the theme color. The agenda item is loaded from the repository by the question's
 * agendaId only to count its speakers.
 */
package com.valreren.app.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.AgendaQuestion;
import com.valreren.app.model.Speaker;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.Tools;

import java.util.ArrayList;

public class AgendaQuestionDetailActivity extends ValrerenActionBarActivity {

    public static final String ARG_AGENDA_QUESTION_ITEM = "com.valreren.app.activity.AgendaQuestionDetailActivity.ARG_AGENDA_QUESTION_ITEM";

    AgendaQuestion agendaQuestion;

    AgendaItem agendaItem;

    TextView messageTextView;
    TextView name;
    TextView nameTo;
    ImageView photo;

    Speaker uniqueSpeaker;

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agenda_questions_detail);

        agendaQuestion = (AgendaQuestion) getIntent().getSerializableExtra(ARG_AGENDA_QUESTION_ITEM);

        messageTextView = (TextView) findViewById(R.id.body);
        name = (TextView) findViewById(R.id.name);
        nameTo = (TextView) findViewById(R.id.nameTo);
        photo = (ImageView) findViewById(R.id.photo);

        agendaItem = valrerenContext.getDatabaseManager().getAgendaRepository().findOneById(agendaQuestion.agendaId);
        ArrayList<String> speakersIds = agendaItem.getSpeakersIds();
        // Exactly one speaker id makes the question implicitly addressed to that speaker; zero or
        // several leave uniqueSpeaker null, e.g. an item with two speakers falls through to the
        // all-speakers case.
        if (speakersIds.size() == 1) {
            uniqueSpeaker = valrerenContext.getDatabaseManager().getSpeakerRepository().findOneById(speakersIds.get(0));
        }

        // In each branch the title is set to the same name shown as the addressee.
        if (agendaQuestion.speaker != null) {
            ImageDownloader imageDownloader = new ImageDownloader();
            imageDownloader.download(agendaQuestion.speaker.getPhotoObject().list, photo, valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getSpeakerListConfig(null));
            name.setText(agendaQuestion.fullName);
            nameTo.setText(agendaQuestion.speaker.name);
            setTitle(agendaQuestion.speaker.name);
        } else {
            name.setText(agendaQuestion.fullName);
            if (uniqueSpeaker != null) {
                ImageDownloader imageDownloader = new ImageDownloader();
                imageDownloader.download(uniqueSpeaker.getPhotoObject().list, photo, valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getSpeakerListConfig(null));
                nameTo.setText(uniqueSpeaker.name);
                setTitle(uniqueSpeaker.name);
            } else {
                nameTo.setText(R.string.to_all_speakers);
                setTitle(R.string.to_all_speakers);
                ImageDownloader imageDownloader = new ImageDownloader();
                // A null photo list is passed with the agenda-question config, plus a Runnable
                // that tints the photo view with theme_ui_color.
                imageDownloader.download(null, photo, valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getAgendaQuestionListConfig(null), new Runnable() {
                    @Override
                    public void run() {
                        Tools.applyColor(photo, Color.parseColor(valrerenContext.getAppPref().config.theme_ui_color));
                    }
                });
            }
        }

        // The body is set in all three cases, after the addressee.
        messageTextView.setText(agendaQuestion.body);
    }
}
