/*
 * Builds the detail screen for one agenda item loaded by id. The screen has a header, date and
 * hour range, HTML description, linked speakers, maps, voting track, documents, link, comments,
 * surveys, tags, an entry for questions to the speaker and a live stream button. The rating bar
 * appears only when the item has ratings. updateStars either shows the attendee's stored rating
 * read-only or arms a listener that confirms and sends a new rating. The bus Listener is
 * registered between onStart and onStop. onResume refreshes the stars and, when notes are active,
 * shows a preview of the first note for this item.
 */
package com.valreren.app.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.valreren.app.R;
import com.valreren.app.activity.AgendaQuestionsActivity;
import com.valreren.app.activity.NoteActivity;
import com.valreren.app.activity.VotingTrackActivity;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.event.CreateRatingEvent;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.helper.DateHelper;
import com.valreren.app.manager.AgendaItemManager;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.Note;
import com.valreren.app.model.Survey;
import com.valreren.app.model.VotingTrack;
import com.valreren.app.next.app.section.agenda.StreamActivity;
import com.valreren.app.repository.NoteRepository;
import com.valreren.app.repository.Tag2EntityBaseRepository;
import com.valreren.app.utils.PartUtil;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

public class AgendaDetailFragment extends ValrerenDetailFragment {

    ImageView dateIcon;
    ImageView hourFromToIcon;

    /**
     * Set in onCreateView and used by updateStars and the click handlers, so all of these rely on
     * the view having been created first.
     */
    AgendaItem agendaItem;
    View ratingWidget;
    RatingBar ratingBar;
    View headerPart;

    /**
     * Read at field initialisation, so valrerenContext must already be set when the fragment is
     * constructed.
     */
    AgendaItemManager agendaItemManager = valrerenContext.getAgendaItemManager();

    /**
     * Bus subscriber; registered in onStart and unregistered in onStop.
     */
    public class Listener {

        /**
         * Redraws the stars so the stored rating now shows read-only, then tells the user the
         * rating was sent.
         */
        @Subscribe
        public void onCreateRatingEvent(CreateRatingEvent event) {
            updateStars();
            UITools.alertUser(getActivity(), getString(R.string.rating_send_success), Boolean.TRUE, null, null);
        }
    }

    /**
     * Adds one clickable row with the url to url_items and reveals the label. A null url leaves
     * the section as the layout defines it. A click opens the url with ACTION_VIEW.
     */
    private void populateUrl(
            final FragmentActivity activity,
            final View view,
            ViewGroup container,
            final String url) {
        LayoutInflater inflater = LayoutInflater.from(activity);

        View urlLabelView = view.findViewById(R.id.detail_url_label);

        if (url != null) {
            urlLabelView.setVisibility(View.VISIBLE);

            ViewGroup linearLayout = (LinearLayout) view.findViewById(R.id.url_items);

            // The row is not attached to the passed container; it is added to the url_items group
            // below.
            View v = inflater.inflate(R.layout.part_detail_list_item_type_4, container, false);

            TextView textView = (TextView) v.findViewById(R.id.title);
            textView.setText(url);

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);
                }
            });

            linearLayout.addView(v);
        }
    }


    /**
     * Adds a single row for the voting track with its name and a tinted default icon. A click
     * opens VotingTrackActivity with the track url and the drawer flag set to false. A null track
     * leaves the section hidden as laid out.
     */
    private void populateVotingTrack(
            final FragmentActivity activity,
            final View view,
            ViewGroup container,
            final VotingTrack votingTrack) {
        LayoutInflater inflater = LayoutInflater.from(activity);

        View votingTrackLabelView = view.findViewById(R.id.detail_voting_track);

        if (votingTrack != null) {
            votingTrackLabelView.setVisibility(View.VISIBLE);

            ViewGroup linearLayout = (LinearLayout) view.findViewById(R.id.voting_track_items);

            View v = inflater.inflate(R.layout.part_detail_list_item_type_1, container, false);

            TextView textView = (TextView) v.findViewById(R.id.title);
            textView.setText(votingTrack.getName());

            textView = (TextView) v.findViewById(R.id.subtitle);
            // Only the track name is shown, so the subtitle is hidden.
            textView.setVisibility(View.GONE);

            ImageView imageView = (ImageView) v.findViewById(R.id.image);
            imageView.setImageResource(R.drawable.voting_track_type_default);
            Tools.applyColor(imageView, Color.parseColor(ColorFaker.dashBoardMenuItemColor()));

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(
                            activity,
                            VotingTrackActivity.class);
                    intent.putExtra("com.valreren.app.activity.base.WebActivity.URL", votingTrack.getUrl());
                    intent.putExtra("com.valreren.app.activity.base.ValrerenDrawerActivity,ACTIVE_DRAWER", false);
                    activity.startActivity(intent);

                }
            });

            linearLayout.addView(v);
        }
    }

    /**
     * Syncs the rating bar with the attendee's stored rating for this item. With no attendee the
     * bar is left at zero and its listener is not changed.
     */
    private void updateStars() {

        Attendee attendee = valrerenContext.getUserManager().getUser().getAttendee();

        // Resets first, so a value left from a cancelled or earlier touch does not remain when the
        // attendee has no rating for this item.
        ratingBar.setProgress(0);

        if (attendee != null) {
            // A stored rating makes the bar indicator-only and shows the value cast to int as
            // progress. The listener is removed so the rating cannot be sent again.
            if (attendee.ratings.containsKey(agendaItem.id)) {
                ratingBar.setIsIndicator(true);
                ratingBar.setProgress((int) attendee.ratings.get(agendaItem.id).value);
                ratingBar.setOnRatingBarChangeListener(null);
            } else {
                // The fromUser check means progress set in code, such as the reset above, never
                // opens the confirmation dialog.
                ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, final float rating, boolean fromUser) {
                        if (fromUser) {
                            UITools.alertUser(
                                    getActivity(),
                                    getString(R.string.send_rating),
                                    Boolean.TRUE,
                                    new DialogInterface.OnClickListener() {
                                        // Sends the chosen rating for the current event and this
                                        // item through the hosting activity's apiTaskFragment. The
                                        // cast requires the host to be a
                                        // ValrerenActionBarActivity.
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ((ValrerenActionBarActivity)getActivity()).apiTaskFragment.createRating(
                                                    valrerenContext.getCurrentAppEvent(),
                                                    agendaItem,
                                                    rating);
                                        }
                                    },
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Cancelling calls updateStars again, which resets
                                            // progress to zero and discards the touched value.
                                            updateStars();
                                        }
                                    }
                            );
                        }
                    }
                });
            }
        }
    }

    @Override
    protected String getObjectTitle() {
        return agendaItem.title;
    }

    @Override
    protected String getSectionType() {
        return "agenda";
    }

    /**
     * One instance is kept so the same object is registered in onStart and unregistered in onStop.
     */
    Listener listener = new Listener();

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_detail_agenda, container, false);

        String id = getObjectId();


        // Every later step reads fields of agendaItem, so the id from getObjectId must match a
        // stored item.
        agendaItem = valrerenContext.getDatabaseManager().getAgendaRepository().findOneById(id);
        getActivity().setTitle(agendaItem.title);
        ratingBar = (RatingBar) v.findViewById(R.id.rating);
        ratingWidget = v.findViewById(R.id.widget_rate);

        // hasRatings is a boxed Boolean, and null counts as false here, so the rating widget is
        // hidden.
        Boolean hasRatings = agendaItem.hasRatings;
        if (hasRatings == null || hasRatings == false) {
            ratingWidget.setVisibility(View.GONE);
        }

        headerPart = v.findViewById(R.id.headerPart);
        PartUtil.populatePartDetailHeaderType2(headerPart, agendaItem.title, null);

        dateIcon = (ImageView) v.findViewById(R.id.dateIcon);
        hourFromToIcon = (ImageView) v.findViewById(R.id.hourFromToIcon);

        int defaultColor = getResources().getColor(R.color.default_icon_color_2);

        Tools.applyColor(dateIcon, defaultColor);
        Tools.applyColor(hourFromToIcon, defaultColor);

        TextView dateLabel = (TextView) v.findViewById(R.id.date);
        dateLabel.setText(
                DateHelper.formatDate2(
                        getActivity(),
                        agendaItem.dateFrom,
                        DateUtils.FORMAT_SHOW_DATE,
                        true
                )
        );

        TextView hourFromToLabel = (TextView) v.findViewById(R.id.hourFromTo);
        // The hour range text is built by AgendaItemManager from the item's times.
        hourFromToLabel.setText(agendaItemManager.getHoursRange(agendaItem));

        TextView textView = (TextView) v.findViewById(R.id.description);
        Tools.populateFromHTML(textView, agendaItem.description);

        AppEvent appEvent = valrerenContext.getCurrentAppEvent();

        // Linked speakers, maps and documents are loaded by the id lists stored on the item and
        // scoped to the current event's id. The results are cast to a raw ArrayList for the
        // populate helpers.
        ArrayList speakers = (ArrayList) valrerenContext
                .getDatabaseManager().getSpeakerRepository().findByIds(appEvent.id, agendaItem.getSpeakersIds(), null);

        View widgetSpeakers = v.findViewById(R.id.widget_speakers);
        populateSpeakers(getActivity(), widgetSpeakers, container, speakers, true);

        ArrayList maps = (ArrayList) valrerenContext
                .getDatabaseManager().getMapRepository().findByIds(appEvent.id, agendaItem.getMapsIds(), null);

        View widgetMaps = v.findViewById(R.id.widget_maps);
        populateMaps(getActivity(), widgetMaps, container, maps, true);

        View widgetVotingTrack = v.findViewById(R.id.widget_voting_track);
        populateVotingTrack(getActivity(), widgetVotingTrack, container, agendaItem.getVotingTrack());

        ArrayList documents = (ArrayList) valrerenContext
                .getDatabaseManager().getDocumentRepository().findByIds(appEvent.id, agendaItem.getDocumentsIds(), null);

        View widgetDocuments = v.findViewById(R.id.widget_documents);
        populateDocuments(getActivity(), widgetDocuments, container, documents, true);

        View widgetUrl = v.findViewById(R.id.widget_url);
        populateUrl(getActivity(), widgetUrl, container, agendaItem.url);

        populateComments(v, inflater, agendaItem);

        View widgetSurveys = v.findViewById(R.id.widget_surveys);

        // Surveys are looked up by agenda item id, not by an id list on the item.
        ArrayList<Survey> surveys = valrerenContext
                .getDatabaseManager().getSurveyRepository().findByAgendaItemId(appEvent.id, agendaItem.id);

        populateSurveys(getActivity(), widgetSurveys, container, surveys, true);

        Tag2EntityBaseRepository tag2AgendaItemRepository = valrerenContext.getDatabaseManager().getTag2AgendaItemRepository();

        // Tags are loaded with the item's own appEventId rather than the current event's id.
        populateTags(v, tag2AgendaItemRepository.getTags(agendaItem.appEventId, agendaItem.getId()));


        View questionsView = v.findViewById(R.id.widget_agenda_questions);
        // Without questions the whole widget is hidden. With questions it is restyled as an "ask
        // the speaker" entry and its secondary line is hidden.
        if (agendaItem.hasQuestions){

            ImageView photoList = (ImageView) questionsView.findViewById(R.id.photoList);
            photoList.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_item_dashboard_speaker));
            Tools.applyColor(photoList, Color.parseColor(ColorFaker.dashBoardMenuItemColor()));

            TextView title = (TextView) questionsView.findViewById(R.id.name);
            title.setText(getResources().getString(R.string.ask_to_the_speaker));

            TextView name = (TextView) questionsView.findViewById(R.id.title);
            name.setVisibility(View.GONE);

            questionsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks run in order: no connection shows an error; an opening date after now
                    // shows a notice; only when both pass does the questions screen open.
                    if (!Tools.existConnection(getActivity())){
                        UITools.alertUser(getActivity(), getString(R.string.error_no_connection), Boolean.TRUE, null, null);
                    }else {

                        // compareTo above zero means questionsDateFrom is later than the current
                        // time. For example, a date that opens tomorrow gives a notice with that
                        // date in dd/MM/yyyy and an OK button that does nothing else.
                        if(agendaItem.questionsDateFrom.compareTo(new Date())>0){
                            UITools.alertUser(getActivity(), String.format(getString(R.string.ask_to_the_speaker_pending_open), DateHelper.formatDate(getActivity(), agendaItem.questionsDateFrom, "dd/MM/yyyy", true)), Boolean.TRUE, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }, null, getString(R.string.ok));
                        }else {
                            Intent intent = new Intent(getActivity(), AgendaQuestionsActivity.class);
                            // The whole agendaItem is passed as an extra, so the questions screen
                            // receives this object, not just its id.
                            intent.putExtra("com.valreren.app.activity.AgendaQuestionsActivity.ARG_AGENDA_ITEM", agendaItem);
                            startActivity(intent);
                        }
                    }

                }
            });
        }else {
            questionsView.setVisibility(View.GONE);
        }

        View liveStreamButton = v.findViewById(R.id.live_stream_button);
        String stream_html = agendaItem.stream_html;
        // Whitespace-only stream_html is treated as absent, so the button is hidden.
        if(stream_html == null || stream_html.trim().length() == 0) {
            liveStreamButton.setVisibility(View.GONE);
        } else {
            // Only the item id goes to StreamActivity.
            liveStreamButton.setOnClickListener(vv -> {
                Intent intent = new Intent(getActivity(), StreamActivity.class);
                intent.putExtra("com.valreren.app.next.app.section.agenda.StreamActivity.AGENDA_ITEM_ID", agendaItem.id);
                startActivity(intent);
            });
        }



        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is registered only while the fragment is started, so rating events posted
        // after onStop do not reach it.
        ValrerenApplication.bus.register(listener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a rating saved while the screen was away is shown when it
        // returns.
        updateStars();
        View rootView = getView();
        // getView can be null if the view is gone, so the preview is skipped in that case.
        if(notesActive() && rootView!=null){
            try {
                TextView textViewNotePreview = (TextView) rootView.findViewById(R.id.note_preview);
                // Looks up the first note for this attendee and item. A SQLException is printed
                // and leaves the preview as it was.
                Note note = NoteRepository.findFirstNote(getContext(), getUserAttendee().id, getObjectId());
                if(note!=null && getView()!=null){
                    textViewNotePreview.setVisibility(View.VISIBLE);
                    textViewNotePreview.setText(note.content);
                    textViewNotePreview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                           // Opens the stored note by its id, captured from the lookup made during
                           // this resume.
                           startActivity(NoteActivity.generateIntent(AgendaDetailFragment.this.getActivity(), note.id));
                        }
                    });
                }else{
                    textViewNotePreview.setVisibility(View.GONE);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the register in onStart, so the bus never holds this listener after the
        // fragment stops.
        ValrerenApplication.bus.unregister(listener);
    }
}
