/*
 * Shows one stored notification in full and then marks it as read. onCreateView loads the
 * notification by the fragment's object id, closes the activity if the lookup fails, and fills the
 * header with the title and send date and the body with the description. If the notification's
 * custom data names an object type and id, it looks up that related item and shows it in the
 * matching widget. For a voting track, it builds a clickable row that opens VotingTrackActivity.
 * onStart then marks the notification read, either through the API or in a local status record,
 * using the notification field set during view creation.
 */
package com.valreren.app.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.AppUtils;
import app.common.DatabaseHelper2;
import app.common.Logger;
import app.common.RequestManager;

import com.valreren.app.R;
import com.valreren.app.activity.VotingTrackActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.helper.DateHelper;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.Document;
import com.valreren.app.model.Exhibitor;
import com.valreren.app.model.GenericItem;
import com.valreren.app.model.Map;
import com.valreren.app.model.Notification;
import com.valreren.app.model.NotificationStatus;
import com.valreren.app.model.Page;
import com.valreren.app.model.Section;
import com.valreren.app.model.SocialMedia;
import com.valreren.app.model.Speaker;
import com.valreren.app.model.Sponsor;
import com.valreren.app.model.Survey;
import com.valreren.app.model.Video;
import com.valreren.app.oauth.Token;
import com.valreren.app.repository.NotificationStatusRepository;
import com.valreren.app.utils.PartUtil;
import com.valreren.app.utils.Tools;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

import request.MarkNotificationsReadRequest;

/**
 * Reads every related item from the local database managers on the shared context, so the detail
 * view works from stored data without a network call.
 */
public class NotificationDetailFragment extends ValrerenDetailFragment {
	// graphic components
	View headerPart;
	View descriptionContainer;
	// object to show
	Notification notification;

	@Override
	protected String getObjectTitle() {
		// Depends on the lookup in onCreateView having set the field.
		return notification.title;
	}

	@Override
	protected String getSectionType() {
		return "notifications";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is not attached here (false); the fragment machinery attaches the returned view
		// itself.
		View fragmentView = inflater.inflate(R.layout.fragment_detail_notification, container, false);
		// retrieve the notification based on the parameter of fragment
		notification = valrerenContext.getDatabaseManager().getNotificationRepository().findOneById(getObjectId());
		// A missing notification finishes the host activity. The bare inflated view is still
		// returned so onCreateView never returns null, and the field stays null, which onStart
		// checks.
		if (notification == null) {
			getActivity().finish();
			return fragmentView;
		}
		getActivity().setTitle(notification.title);
		// the header part, the part that shows the title and the subtitle
		headerPart = fragmentView.findViewById(R.id.headerPart);
		// The send date is formatted with DateHelper's notification pattern, whose HH is the 0-23
		// hour, so a message sent just after midnight shows as 00:05.
		PartUtil.populatePartDetailHeaderType2(headerPart, notification.title, DateHelper.formatDate(getActivity(), notification.dateSend, DateHelper.DATE_FORMAT_NOTIFICATION, false));
		// the first content part, the content part that shows the description
		descriptionContainer = fragmentView.findViewById(R.id.descriptionContainer);
		// A null label leaves only the description text in this part.
		PartUtil.populatePartDetailLabelAndTextType1(descriptionContainer, null, notification.description);
		// the other part, shows the related item of the notification
		Notification.CustomData customDataObject = notification.getCustomDataObject();
		// With no custom data the screen ends after the description.
		if (customDataObject != null) {
			String objectType = customDataObject.object_type;
			String objectId = customDataObject.object_id;
			// Both the type and the id must be non-empty; an empty id such as "" skips every
			// related-item branch.
			if (objectType != null && !objectType.equals("") && objectId != null && !objectId.equals("")) {
				// The type checks are separate ifs, but one string can equal only one constant, so
				// at most one branch runs. For example, type "speakers" with id "42" looks up
				// speaker "42" and, only if found, passes it as a one-element list into the
				// speakers widget.
				if (objectType.equals("speakers")) {
					final Speaker speaker = valrerenContext.getDatabaseManager().getSpeakerRepository().findOneById(objectId);
					if (speaker != null) {
						View widget = fragmentView.findViewById(R.id.widget_speakers);
						// The double-brace initializer builds a list holding just the found item,
						// the shape the inherited populate methods take.
						populateSpeakers(getActivity(), widget, container, new ArrayList<Speaker>(){{add(speaker);}}, false);
					}
				}
				if (objectType.equals("agenda")) {
					final AgendaItem agendaItem = valrerenContext.getDatabaseManager().getAgendaRepository().findOneById(objectId);
					if (agendaItem != null) {
						View widget = fragmentView.findViewById(R.id.widget_agendas);
						populateAgendas(getActivity(), widget, container, new ArrayList<AgendaItem>(){{add(agendaItem);}}, false);
					}
				}
				if (objectType.equals("sponsors")) {
					final Sponsor sponsor = valrerenContext.getDatabaseManager().getSponsorRepository().findOneById(objectId);
					if (sponsor != null) {
						View widget = fragmentView.findViewById(R.id.widget_sponsors);
						populateSponsors(getActivity(), widget, container, new ArrayList<Sponsor>(){{add(sponsor);}}, false);
					}
				}
				// This branch matches the singular string "exhibitor", unlike the plural keys of
				// most other branches.
				if (objectType.equals("exhibitor")) {
					final Exhibitor exhibitor = valrerenContext.getDatabaseManager().getExhibitorRepository().findOneById(objectId);
					if (exhibitor != null) {
						View widget = fragmentView.findViewById(R.id.widget_exhibitors);
						populateExhibitors(getActivity(), widget, container, new ArrayList<Exhibitor>(){{add(exhibitor);}}, false);
					}
				}
				if (objectType.equals("documentation")) {
					// The repository result is cast, so it must be a Document when it is not null.
					final Document document = (Document) valrerenContext.getDatabaseManager().getDocumentRepository().findOneById(objectId);
					if (document != null) {
						View widget = fragmentView.findViewById(R.id.widget_documents);
						populateDocuments(getActivity(), widget, container, new ArrayList<Document>() {
							{
								add(document);
							}
						}, false);
					}
				}
				if (objectType.equals("videos")) {
					final Video video = (Video) valrerenContext.getDatabaseManager().getVideoRepository().findOneById(objectId);
					if (video != null) {
						View widget = fragmentView.findViewById(R.id.widget_videos);
						populateVideos(getActivity(), widget, container, new ArrayList<Video>() {
							{
								add(video);
							}
						}, false);
					}
				}
				// The key contains a space and must match the stored object_type exactly.
				if (objectType.equals("social media")) {
					final SocialMedia socialMedia = valrerenContext.getDatabaseManager().getSocialMediaRepository().findOneById(objectId);
					if (socialMedia != null) {
						View widget = fragmentView.findViewById(R.id.widget_social_media);
						populateSocialMedia(getActivity(), widget, container, new ArrayList<SocialMedia>() {
							{
								add(socialMedia);
							}
						}, false);
					}
				}
				if (objectType.equals("maps")) {
					final Map map = valrerenContext.getDatabaseManager().getMapRepository().findOneById(objectId);
					if (map != null) {
						View widget = fragmentView.findViewById(R.id.widget_maps);
						populateMaps(getActivity(), widget, container, new ArrayList<Map>() {
							{
								add(map);
							}
						}, false);
					}
				}
				// "info" is the key that selects pages.
				if (objectType.equals("info")) {
					final Page page = valrerenContext.getDatabaseManager().getPageRepository().findOneById(objectId);
					if (page != null) {
						View widget = fragmentView.findViewById(R.id.widget_pages);
						populatePages(getActivity(), widget, container, new ArrayList<Page>() {
							{
								add(page);
							}
						}, false);
					}
				}
				if (objectType.equals("surveys")) {
					final Survey survey = (Survey) valrerenContext.getDatabaseManager().getSurveyRepository().findOneById(objectId);
					if (survey != null) {
						View widget = fragmentView.findViewById(R.id.widget_surveys);
						populateSurveys(getActivity(), widget, container, new ArrayList<Survey>() {
							{
								add(survey);
							}
						}, false);
					}
				}
				if (objectType.equals("generic_section")) {
					final GenericItem genericItem = (GenericItem) valrerenContext.getDatabaseManager().getGenericItemRepository().findOneById(objectId);
					if (genericItem != null) {
						View widget = fragmentView.findViewById(R.id.widget_generic_item);
						populateGenericItems(getActivity(), widget, container, new ArrayList<GenericItem>() {
							{
								add(genericItem);
							}
						}, false);
					}
				}
				// Here objectId is a voting-track id, and both lookups are scoped to the current
				// event, so nothing is shown when no event is current.
				if (objectType.equals("voting_track")) {
					if (valrerenContext.getCurrentAppEvent() != null) {
						String votingTrackUrl_byGlobalSection = null;
						String votingTrackName_byGlobalSection = null;
						String votingTrackUrl_byAgend = null;
						String votingTrackName_byAgend = null;

						// The first source is a section of the current event that holds this
						// voting track; its URL and name are taken only when the section carries
						// voting-track data.
						String sectionId = valrerenContext.getDatabaseManager().getSectionRepository().findSectionIdByVotingTrack(valrerenContext.getCurrentAppEvent().id, objectId);
						if (sectionId != null) {
							Section section = (Section) valrerenContext.getDatabaseManager().getSectionRepository().findOneById(sectionId);
							if (section != null && section.getVotingTrackData() != null) {
								votingTrackUrl_byGlobalSection = section.getVotingTrackData().url;
								votingTrackName_byGlobalSection = section.getVotingTrackData().name;
							}
						}
						// The agenda is searched only when the section gave no URL, so a section
						// match always wins.
						if (votingTrackUrl_byGlobalSection == null) {
							AgendaItem agendaItem = valrerenContext.getDatabaseManager().getAgendaRepository().findAgendaItemByVotingTrack(valrerenContext.getCurrentAppEvent().id, objectId);
							if (agendaItem != null) {
								if(agendaItem.getVotingTrack()!=null){
									votingTrackUrl_byAgend = agendaItem.getVotingTrack().getUrl();
									votingTrackName_byAgend = agendaItem.getVotingTrack().getName();
								}
							}
						}

						// the voting track section has priority, else we use the one on agenda
						final String votingTrackUrl;
						// The name comes from the same source as the URL, so it can be null even
						// when a URL was found; the title view then gets null text.
						String votingTrackName = null;
						if (votingTrackUrl_byGlobalSection!=null) {
							votingTrackUrl = votingTrackUrl_byGlobalSection;
							votingTrackName = votingTrackName_byGlobalSection;
						} else {
							votingTrackUrl = votingTrackUrl_byAgend;
							votingTrackName = votingTrackName_byAgend;
						}
						// if we have some voting track to show
						if (votingTrackUrl != null) {
							// The row container is nested inside the voting-track widget, so both
							// ids must exist in this layout.
							LinearLayout contentNavigationPart = (LinearLayout) fragmentView.findViewById(R.id.widget_voting_track).findViewById(R.id.voting_track_items);
							// The row is inflated against container only for layout params, and is
							// attached by addView below.
							View view = inflater.inflate(R.layout.part_detail_list_item_type_1, container, false);
							((TextView) view.findViewById(R.id.title)).setText(votingTrackName);
							((TextView) view.findViewById(R.id.subtitle)).setVisibility(View.GONE);
							ImageView imageView = (ImageView) view.findViewById(R.id.image);
							imageView.setImageResource(R.drawable.voting_track_type_default);
							Tools.applyColor(imageView, Color.parseColor(ColorFaker.get_theme_ui_color()));
							view.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// start the activity Voting Track
									Intent intent = new Intent(getActivity(), VotingTrackActivity.class);
									// These extra keys are plain strings that the receiving
									// activity must read with exactly the same spelling.
									intent.putExtra("com.valreren.app.activity.base.WebActivity.URL", votingTrackUrl);
									// the drawer is not necessary and we disable it
									intent.putExtra("com.valreren.app.activity.base.ValrerenDrawerActivity,ACTIVE_DRAWER", false);
									// votingTrackUrl is final so the listener can capture the
									// value chosen above.
									startActivity(intent);
								}
							});
							contentNavigationPart.addView(view);
						}
					}
				}
			}
		}
		return fragmentView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Skipped when onCreateView found no notification.
		if (notification != null) {
			// Runs on every start, but the isRead check inside stops repeat work once the
			// notification is read.
			markNotificationAsRead(notification);
		}
	}

	/**
	 * Logged-in users mark the notification read on the server and update local storage only after
	 * success. Guests keep a local NotificationStatus record instead, with no network call.
	 */
	private void markNotificationAsRead(Notification notification) {
		if (!valrerenContext.getNotificationManager().isRead(notification)) {
			if(userIsLogged()) {
				try {
					RequestManager requestManager = RequestManager.getInstance(getActivity().getApplicationContext());
					// Getting the token can throw ApiException or IOException; both are caught
					// below and only logged, so nothing is queued.
					Token token = valrerenContext.getApiManager().getClient().getGlobalAccessToken();
					ArrayList<String> notifications = new ArrayList<>();
					notifications.add(notification.id);
					// The success callback runs later, when the queued request answers, and
					// updates the same notification object passed in.
					MarkNotificationsReadRequest markNotificationsReadRequest = new MarkNotificationsReadRequest(valrerenContext.getAppPref().getApiUrl(), token.getAccessToken(), notifications, ri -> {
						try {
							notification.setRead(true);
							// The read flag is saved twice, through a DAO from DatabaseHelper2 and
							// then through the notification repository.
							DatabaseHelper2.getInstance(valrerenContext.getContext(), AppUtils.getDatabaseName()).getDao(Notification.class).update(notification);
							valrerenContext.getDatabaseManager().getNotificationRepository().update(notification);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}, error -> {
						// On failure the local flag stays unread, so the next onStart tries again.
						Logger.logError("error marking notification as read");
					});
					// Queuing returns at once; the method ends before the server replies.
					requestManager.addToRequestQueue(markNotificationsReadRequest);
				} catch (ApiException | IOException e) {
					Logger.logException(e);
				}
			}else{
				NotificationStatusRepository notificationStatusRepository = valrerenContext.getDatabaseManager().getNotificationStatusRepository();
				NotificationStatus notificationStatus = notificationStatusRepository.findOneByNotificationId(notification.id);
				// A guest's first view creates the status record; later calls update the one found
				// by notification id.
				if (notificationStatus == null) {
					// WE CREATE A NEW ONE IF THE REPOSITORY DOESN'T HAVE
					NotificationStatus newNotificationStatus = new NotificationStatus();
					newNotificationStatus.notificationId = notification.id;
					newNotificationStatus.read = true;
					notificationStatusRepository.create(newNotificationStatus);
				} else {
					//WE UPDATE AN EXISTING ONE
					notificationStatus.notificationId = notification.id;
					notificationStatus.read = true;
					notificationStatusRepository.update(notificationStatus);
				}

			}

		}
	}

	private boolean userIsLogged(){
		// Assumes the user manager always returns a user object.
		return valrerenContext.getUserManager().getUser().getLogged();
	}
}
