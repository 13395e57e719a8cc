package com.valreren.app.manager;

import android.content.Context;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.repository.AgendaRepository;
import com.valreren.app.repository.AppEventRepository;
import com.valreren.app.repository.AppRepository;
import com.valreren.app.repository.AttendeeEventRepository;
import com.valreren.app.repository.AttendeeRepository;
import com.valreren.app.repository.CategoryRepository;
import com.valreren.app.repository.CommunicationRepository;
import com.valreren.app.repository.DocumentRepository;
import com.valreren.app.repository.ExhibitorRepository;
import com.valreren.app.repository.FavouriteRepository;
import com.valreren.app.repository.GenericItemRepository;
import com.valreren.app.repository.MapRepository;
import com.valreren.app.repository.MatchItemRepository;
import com.valreren.app.repository.MessageRepository;
import com.valreren.app.repository.MessageThreadRepository;
import com.valreren.app.repository.NotificationRepository;
import com.valreren.app.repository.NotificationStatusRepository;
import com.valreren.app.repository.PageRepository;
import com.valreren.app.repository.SectionRepository;
import com.valreren.app.repository.SocialMediaRepository;
import com.valreren.app.repository.SpeakerRepository;
import com.valreren.app.repository.SponsorRepository;
import com.valreren.app.repository.SurveyAnswerRepository;
import com.valreren.app.repository.SurveyRepository;
import com.valreren.app.repository.Tag2AgendaItemRepository;
import com.valreren.app.repository.Tag2AppEventRepository;
import com.valreren.app.repository.Tag2DocumentRepository;
import com.valreren.app.repository.Tag2ExhibitorRepository;
import com.valreren.app.repository.Tag2GenericItemRepository;
import com.valreren.app.repository.Tag2MapRepository;
import com.valreren.app.repository.Tag2PageRepository;
import com.valreren.app.repository.Tag2Repository;
import com.valreren.app.repository.Tag2SectionRepository;
import com.valreren.app.repository.Tag2SpeakerRepository;
import com.valreren.app.repository.Tag2VideoRepository;
import com.valreren.app.repository.TagAttendeeRepository;
import com.valreren.app.repository.TagRepository;
import com.valreren.app.repository.VideoRepository;
import com.j256.ormlite.android.apptools.OpenHelperManager;

/**
 * Hands out one lazily built repository per entity, all sharing a single DatabaseHelper taken from
 * OpenHelperManager. Each getter builds its repository on first call and caches it, so later calls
 * return the same instance. There is no locking, so two threads racing on a first call can each
 * build a repository and one overwrites the other.
 */
public class DatabaseManager {

    protected Context context;
    /**
     * Null means no helper is held. getHelper acquires one and releaseHelper gives it back, so the
     * field tracks whether this manager currently owns a helper reference.
     */
    protected DatabaseHelper databaseHelper = null;

    // repositories
    SpeakerRepository speakerRepository = null;
    SectionRepository sectionRepository = null;
    AgendaRepository agendaRepository = null;
    SponsorRepository sponsorRepository = null;
    ExhibitorRepository exhibitorRepository = null;
    SocialMediaRepository socialMediaRepository = null;
    MapRepository mapRepository = null;
    PageRepository pageRepository = null;
    NotificationRepository notificationRepository = null;
    NotificationStatusRepository notificationStatusRepository = null;
    AppEventRepository appEventRepository = null;
    DocumentRepository documentRepository = null;
    VideoRepository videoRepository = null;
    AppRepository appRepository = null;
    AttendeeRepository attendeeRepository = null;
    SurveyRepository surveyRepository = null;
    FavouriteRepository favouriteRepository = null;
    GenericItemRepository genericItemRepository = null;
    SurveyAnswerRepository surveyAnswerRepository = null;
    MessageThreadRepository messageThreadRepository = null;
    MessageRepository messageRepository = null;
    AttendeeEventRepository attendeeEventRepository = null;
    TagAttendeeRepository tagAttendeeRepository = null;
    TagRepository tagRepository = null;
    CategoryRepository categoryRepository = null;
    CommunicationRepository communicationRepository = null;
    Tag2Repository tag2Repository = null;
    Tag2SpeakerRepository tag2SpeakerRepository = null;
    Tag2AgendaItemRepository tag2AgendaItemRepository = null;
    Tag2ExhibitorRepository tag2ExhibitorRepository = null;
    Tag2MapRepository tag2MapRepository = null;
    Tag2VideoRepository tag2VideoRepository = null;
    Tag2PageRepository tag2PageRepository = null;
    Tag2DocumentRepository tag2DocumentRepository = null;
    Tag2SectionRepository tag2SectionRepository = null;
    Tag2GenericItemRepository tag2GenericItemRepository = null;
    Tag2AppEventRepository tag2AppEventRepository = null;
    MatchItemRepository matchItemRepository = null;

    /**
     * Only the context is stored here. No database work happens until the first getter calls
     * getHelper.
     */
    public DatabaseManager(Context context) {
        this.context = context;
    }

    public AgendaRepository getAgendaRepository() {
        if (agendaRepository == null) {
            this.agendaRepository = new AgendaRepository(getHelper());
        }
        return agendaRepository;
    }

    public AppEventRepository getAppEventRepository() {
        if (this.appEventRepository == null) {
            this.appEventRepository = new AppEventRepository(getHelper());
        }

        return appEventRepository;
    }

    public AppRepository getAppRepository() {
        if (appRepository == null) {
            appRepository = new AppRepository(getHelper());
        }
        return appRepository;
    }

    public AttendeeEventRepository getAttendeeEventRepository() {
        if (this.attendeeEventRepository == null) {
            this.attendeeEventRepository = new AttendeeEventRepository(getHelper());
        }
        return attendeeEventRepository;
    }

    public AttendeeRepository getAttendeeRepository() {
        if (attendeeRepository == null) {
            attendeeRepository = new AttendeeRepository(getHelper());
        }
        return attendeeRepository;
    }

    public CategoryRepository getCategoryRepository() {
        if (categoryRepository == null) {
            categoryRepository = new CategoryRepository(getHelper());
        }
        return categoryRepository;
    }

    public CommunicationRepository getCommunicationRepository() {
        if (this.communicationRepository == null) {
            this.communicationRepository = new CommunicationRepository(getHelper());
        }
        return communicationRepository;
    }

    public DocumentRepository getDocumentRepository() {
        if (this.documentRepository == null) {
            this.documentRepository = new DocumentRepository(getHelper());
        }
        return documentRepository;
    }

    public ExhibitorRepository getExhibitorRepository() {
        if (this.exhibitorRepository == null) {
            this.exhibitorRepository = new ExhibitorRepository(getHelper());
        }
        return this.exhibitorRepository;
    }

    public FavouriteRepository getFavouriteRepository() {
        if (favouriteRepository == null) {
            favouriteRepository = new FavouriteRepository(getHelper());
        }
        return favouriteRepository;
    }

    public GenericItemRepository getGenericItemRepository() {
        if (genericItemRepository == null) {
            genericItemRepository = new GenericItemRepository(getHelper());
        }
        return genericItemRepository;
    }

    /**
     * Returns the cached helper, or acquires one through OpenHelperManager on first use or after
     * releaseHelper has cleared it.
     */
    public DatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        }
        return databaseHelper;

    }

    public MapRepository getMapRepository() {
        if (this.mapRepository == null) {
            this.mapRepository = new MapRepository(getHelper());
        }
        return mapRepository;
    }

    public MatchItemRepository getMatchItemRepository() {
        if (this.matchItemRepository == null) {
            this.matchItemRepository = new MatchItemRepository(getHelper());
        }
        return matchItemRepository;
    }

    public MessageRepository getMessageRepository() {
        if (this.messageRepository == null) {
            this.messageRepository = new MessageRepository(getHelper());
        }
        return messageRepository;
    }

    public MessageThreadRepository getMessageThreadRepository() {
        if (this.messageThreadRepository == null) {
            this.messageThreadRepository = new MessageThreadRepository(getHelper());
        }
        return messageThreadRepository;
    }

    /**
     * The notification repository receives the status repository through the getter below. Both
     * therefore share the same helper, and the status repository is created as a side effect if it
     * does not exist yet.
     */
    public NotificationRepository getNotificationRepository() {
        if (this.notificationRepository == null) {
            this.notificationRepository = new NotificationRepository(getHelper(), getNotificationStatusRepository());
        }
        return notificationRepository;
    }

    public NotificationStatusRepository getNotificationStatusRepository() {
        if (this.notificationStatusRepository == null) {
            this.notificationStatusRepository = new NotificationStatusRepository(getHelper());
        }
        return this.notificationStatusRepository;
    }

    public PageRepository getPageRepository() {
        if (this.pageRepository == null) {
            this.pageRepository = new PageRepository(getHelper());
        }
        return this.pageRepository;
    }

    public SectionRepository getSectionRepository() {
        if (this.sectionRepository == null) {
            this.sectionRepository = new SectionRepository(getHelper());
        }
        return this.sectionRepository;
    }

    public SocialMediaRepository getSocialMediaRepository() {
        if (this.socialMediaRepository == null) {
            this.socialMediaRepository = new SocialMediaRepository(getHelper());
        }
        return socialMediaRepository;
    }

    public SpeakerRepository getSpeakerRepository() {
        if (this.speakerRepository == null) {
            this.speakerRepository = new SpeakerRepository(getHelper());
        }
        return this.speakerRepository;
    }

    public SponsorRepository getSponsorRepository() {
        if (this.sponsorRepository == null) {
            this.sponsorRepository = new SponsorRepository(getHelper());
        }
        return this.sponsorRepository;
    }

    public SurveyAnswerRepository getSurveyAnswerRepository() {
        if (surveyAnswerRepository == null) {
            surveyAnswerRepository = new SurveyAnswerRepository(getHelper());
        }
        return surveyAnswerRepository;
    }

    public SurveyRepository getSurveyRepository() {
        if (surveyRepository == null) {
            surveyRepository = new SurveyRepository(getHelper());
        }
        return surveyRepository;
    }

    public Tag2AgendaItemRepository getTag2AgendaItemRepository() {
        if (tag2AgendaItemRepository == null) {
            tag2AgendaItemRepository = new Tag2AgendaItemRepository(getHelper());
        }
        return tag2AgendaItemRepository;
    }

    public Tag2DocumentRepository getTag2DocumentRepository() {
        if (tag2DocumentRepository == null) {
            tag2DocumentRepository = new Tag2DocumentRepository(getHelper());
        }
        return tag2DocumentRepository;
    }

    public Tag2ExhibitorRepository getTag2ExhibitorRepository() {
        if (tag2ExhibitorRepository == null) {
            tag2ExhibitorRepository = new Tag2ExhibitorRepository(getHelper());
        }
        return tag2ExhibitorRepository;
    }

    public Tag2GenericItemRepository getTag2GenericItemRepository() {
        if (tag2GenericItemRepository == null) {
            tag2GenericItemRepository = new Tag2GenericItemRepository(getHelper());
        }
        return tag2GenericItemRepository;
    }

    public Tag2MapRepository getTag2MapRepository() {
        if (tag2MapRepository == null) {
            tag2MapRepository = new Tag2MapRepository(getHelper());
        }

        return tag2MapRepository;
    }

    public Tag2PageRepository getTag2PageRepository() {
        if (tag2PageRepository == null) {
            tag2PageRepository = new Tag2PageRepository(getHelper());
        }
        return tag2PageRepository;
    }

    public Tag2Repository getTag2Repository() {
        if (tag2Repository == null) {
            tag2Repository = new Tag2Repository(getHelper());
        }
        return tag2Repository;
    }

    public Tag2SectionRepository getTag2SectionRepository() {
        if (tag2SectionRepository == null) {
            tag2SectionRepository = new Tag2SectionRepository(getHelper());
        }
        return tag2SectionRepository;
    }

    public Tag2SpeakerRepository getTag2SpeakerRepository() {
        if (tag2SpeakerRepository == null) {
            tag2SpeakerRepository = new Tag2SpeakerRepository(getHelper());
        }

        return tag2SpeakerRepository;
    }

    public Tag2AppEventRepository getTag2AppEventRepository() {
        if (tag2AppEventRepository == null) {
            tag2AppEventRepository = new Tag2AppEventRepository(getHelper());
        }
        return tag2AppEventRepository;
    }

    public Tag2VideoRepository getTag2VideoRepository() {
        if (tag2VideoRepository == null) {
            tag2VideoRepository = new Tag2VideoRepository(getHelper());
        }
        return tag2VideoRepository;
    }

    public TagAttendeeRepository getTagAttendeeRepository() {
        if (tagAttendeeRepository == null) {
            tagAttendeeRepository = new TagAttendeeRepository(getHelper());
        }
        return tagAttendeeRepository;
    }

    public TagRepository getTagRepository() {
        if (tagRepository == null) {
            tagRepository = new TagRepository(getHelper());
        }
        return tagRepository;
    }

    public VideoRepository getVideoRepository() {
        if (videoRepository == null) {
            videoRepository = new VideoRepository(getHelper());
        }
        return videoRepository;
    }

    /**
     * Releases the helper only if this instance holds one, so calling this twice releases it only
     * once. The next getHelper call acquires a new helper.
     */
    public void releaseHelper() {
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
            speakerRepository = null;
            sectionRepository = null;
            agendaRepository = null;
            sponsorRepository = null;
            exhibitorRepository = null;
            socialMediaRepository = null;
            mapRepository = null;
            pageRepository = null;
            notificationRepository = null;
            notificationStatusRepository = null;
            appEventRepository = null;
            documentRepository = null;
            videoRepository = null;
            appRepository = null;
            attendeeRepository = null;
            surveyRepository = null;
            favouriteRepository = null;
            genericItemRepository = null;
            surveyAnswerRepository = null;
            messageThreadRepository = null;
            messageRepository = null;
            attendeeEventRepository = null;
            tagAttendeeRepository = null;
            tagRepository = null;
            categoryRepository = null;
            communicationRepository = null;
            tag2Repository = null;
            tag2SpeakerRepository = null;
            tag2AgendaItemRepository = null;
            tag2ExhibitorRepository = null;
            tag2MapRepository = null;
            tag2VideoRepository = null;
            tag2PageRepository = null;
            tag2DocumentRepository = null;
            tag2SectionRepository = null;
            tag2GenericItemRepository = null;
            tag2AppEventRepository = null;
            matchItemRepository = null;
        }
    }
}
