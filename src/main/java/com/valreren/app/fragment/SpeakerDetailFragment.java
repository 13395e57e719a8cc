/*
 * Speaker detail page: it loads the speaker by object id and fills in the name, title, HTML bio,
 * photo, social links, agenda entries and tags, and it lets the attendee rate the speaker once. A
 * rating goes through a confirm dialog and the host's API task fragment. When a CreateRatingEvent
 * arrives on the Otto bus, the inner listener redraws the stars and shows a success alert. The
 * listener is registered in onResume and unregistered in onPause, so events are handled only while
 * the page is in the foreground; onResume also refreshes the stars and the note preview.
 */
package com.valreren.app.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.NoteActivity;
import com.valreren.app.activity.ShowImageActivity;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.event.CreateRatingEvent;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.Note;
import com.valreren.app.model.SocialNet;
import com.valreren.app.model.Speaker;
import com.valreren.app.repository.NoteRepository;
import com.valreren.app.repository.Tag2EntityBaseRepository;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;
import java.util.ArrayList;

public class SpeakerDetailFragment extends ValrerenDetailFragment
{
    ViewGroup bio;
    RatingBar ratingBar;
    View ratingWidget;

    Speaker speaker;

    /**
     * Registered on the bus in onResume and unregistered in onPause.
     */
    Listener listener = new Listener();

    public class Listener
    {
        @Subscribe
        public void onCreateRatingEvent(CreateRatingEvent event)
        {
            // Re-reads the attendee's ratings, so a stored rating now locks the bar.
            SpeakerDetailFragment.refreshStars(SpeakerDetailFragment.this);
            UITools.alertUser(getActivity(), getString(R.string.rating_send_success), true, null, null);
        }
    }

    /**
     * Static helper used by the event listener and the dialog's cancel button; it only calls
     * updateStars on the given fragment.
     */
    static void refreshStars(final SpeakerDetailFragment fragment)
    {
        fragment.updateStars();
    }

    /**
     * Builds the bio block from a shared label-and-text layout, hiding the label and rendering the
     * bio as HTML.
     */
    private View renderTextSection(LayoutInflater inflater, ViewGroup container, Speaker content)
    {
        View sectionView;

        sectionView = inflater.inflate(R.layout.part_detail_label_and_text_type_1, container, false);
        ((TextView) sectionView.findViewById(R.id.label)).setVisibility(View.GONE);
        Tools.populateFromHTML((TextView) sectionView.findViewById(R.id.text), content.bio);

        return sectionView;
    }

    /**
     * Syncs the rating bar with the current user's attendee. It resets progress to 0, then either
     * locks the bar as an indicator showing the stored rating for this speaker, or sets a listener
     * that offers to send a new rating. It does nothing without a speaker; with no attendee, the
     * bar stays at 0 and its listener is left as it was.
     */
    private void updateStars()
    {
        if (speaker == null) {
            return;
        }
        Attendee attendee = valrerenContext.getUserManager().getUser().getAttendee();
        ratingBar.setProgress(0);
        if (attendee != null) {
            // A rating already exists, so the bar becomes read-only and loses its listener, which
            // stops a second rating of the same speaker.
            if (attendee.ratings.containsKey(speaker.id)) {
                ratingBar.setIsIndicator(true);
                // The stored value is truncated to int and used as progress.
                ratingBar.setProgress((int) attendee.ratings.get(speaker.id).value);
                ratingBar.setOnRatingBarChangeListener(null);
            } else {
                ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    public void onRatingChanged(RatingBar ratingBar, final float rating, boolean fromUser)
                    {
                        // Only user changes open the dialog; the setProgress calls in this method
                        // report fromUser as false.
                        if (fromUser) {
                            UITools.alertUser(getActivity(), getString(R.string.send_rating), true, new DialogInterface.OnClickListener() {
                                // Confirming sends the rating for the current event through the
                                // host's apiTaskFragment, so the host must be a
                                // ValrerenActionBarActivity.
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    ((ValrerenActionBarActivity) getActivity()).apiTaskFragment.createRating(valrerenContext.getCurrentAppEvent(), speaker, rating);
                                }
                            }, new DialogInterface.OnClickListener() {
                                // Cancelling calls updateStars, which resets progress to 0 and
                                // drops the stars that were not sent.
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    refreshStars(SpeakerDetailFragment.this);
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    @Override
    protected String getSectionType()
    {
        return "speakers";
    }

    @Override
    protected String getObjectTitle()
    {
        // Null when no speaker was found.
        return speaker != null ? speaker.title : null;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View contentView = inflater.inflate(R.layout.fragment_detail_speaker, container, false);

        speaker = valrerenContext.getDatabaseManager().getSpeakerRepository().findOneById(getObjectId());

        // The rating views are bound before the null-speaker return; without a speaker the page
        // stays an unfilled layout, and updateStars returns early.
        ratingBar = (RatingBar) contentView.findViewById(R.id.rating);
        ratingWidget = contentView.findViewById(R.id.widget_rate);
        if (speaker == null) {
            return contentView;
        }

        // A missing hasRatings flag counts as false and hides the rating widget.
        if (speaker.hasRatings == null || !speaker.hasRatings) {
            ratingWidget.setVisibility(View.GONE);
        }

        getActivity().setTitle(speaker.name);
        ((TextView) contentView.findViewById(R.id.name)).setText(speaker.name);
        ((TextView) contentView.findViewById(R.id.title)).setText(speaker.title);
        bio = (ViewGroup) contentView.findViewById(R.id.bio);

        bio.addView(renderTextSection(inflater, container, speaker));

        ImageView photo = (ImageView) contentView.findViewById(R.id.photo);

        ImageDownloader myImageDownloader = new ImageDownloader();

        // Downloads the medium detail crop using the speaker-detail photo config for the current
        // event.
        myImageDownloader.download(speaker.getPhotoObject().detailMediumRect, photo, valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getSpeakerDetailConfig());

        // Tapping the photo opens the full image, but only when a non-empty real image URL exists.
        if (speaker.getPhotoObject().real != null && speaker.getPhotoObject().real.length()>0)
           photo.setOnClickListener(new View.OnClickListener()
           {
               public void onClick(View view)
               {
                   Intent imageActivity = new Intent(getActivity(), ShowImageActivity.class);

                   imageActivity.putExtra("url", speaker.getPhotoObject().real);
                   imageActivity.putExtra("com.valreren.app.activity.ShowImageActivity.TITLE", speaker.name);

                   startActivity(imageActivity);
               }
           });

        ArrayList<SocialNet> social = speaker.getSocialNetsObject();
        populateSocialNets((LinearLayout) contentView.findViewById(R.id.social_nets), inflater, social);

        // Agenda entries for this speaker in the current event feed the agendas widget.
        ArrayList agendas = (ArrayList) valrerenContext.getDatabaseManager().getAgendaRepository().findBySpeaker(this.speaker, valrerenContext.getCurrentAppEvent().id);
        View agendasWidget = contentView.findViewById(R.id.widget_agendas);
        populateAgendas(getActivity(), agendasWidget, container, agendas, true);

        Tag2EntityBaseRepository tagRepository = valrerenContext.getDatabaseManager().getTag2SpeakerRepository();
        // Tags are looked up by the speaker's event id and speaker id.
        populateTags(contentView, tagRepository.getTags(speaker.appEventId, speaker.getId()));

        return contentView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Registered on every resume, while unregistration is in onPause.
        ValrerenApplication.bus.register(listener);

        // Re-syncs the stars with the attendee's ratings each time the page resumes.
        updateStars();
        View notesWidget = getView();
        // The note preview is filled only when notes are active and the view exists. It shows the
        // first note this attendee has for this object and opens it in NoteActivity on tap;
        // otherwise it is hidden.
        if (notesActive() && notesWidget != null) {
            try {
                final TextView notePreview = (TextView) notesWidget.findViewById(R.id.note_preview);
                final Note note = NoteRepository.findFirstNote(getContext(), getUserAttendee().id, getObjectId());
                if (note != null && getView() != null) {
                    notePreview.setVisibility(View.VISIBLE);
                    notePreview.setText(note.content);
                    notePreview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(NoteActivity.generateIntent(getActivity(), note.id));
                        }
                    });
                } else {
                    notePreview.setVisibility(View.GONE);
                }
            } catch (SQLException e) {
                // On a database error the preview is left unchanged.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Pairs with the register in onResume; Otto throws if an object is registered twice or
        // unregistered when it is not registered, so the two calls must stay balanced.
        ValrerenApplication.bus.unregister(listener);
    }
}
