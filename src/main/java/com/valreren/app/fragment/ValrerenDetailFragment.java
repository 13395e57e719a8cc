/*
 * Base for the detail screens: a subclass names its section type and may supply a title, reads its
 * item id from the arguments, and builds its views with the populate helpers, which forward to
 * PartUtil or fill the tags and comments widgets. onResume reports a page view with the section,
 * id, title and current event id; notesActive and getUserAttendee tell subclasses whether and for
 * whom notes can be shown.
 */
package com.valreren.app.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.fragment.base.ValrerenBaseFragment;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.Document;
import com.valreren.app.model.Exhibitor;
import com.valreren.app.model.GenericItem;
import com.valreren.app.model.Map;
import com.valreren.app.model.Page;
import com.valreren.app.model.SocialMedia;
import com.valreren.app.model.SocialNet;
import com.valreren.app.model.Speaker;
import com.valreren.app.model.Sponsor;
import com.valreren.app.model.Survey;
import com.valreren.app.model.User;
import com.valreren.app.model.Video;
import com.valreren.app.utils.FlurryTools;
import com.valreren.app.utils.PartUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Detail pane of one item, identified by the "id" argument. Gives the subclasses the related-item
 * widgets of PartUtil, the tags widget and the page-view log.
 */
public abstract class ValrerenDetailFragment extends ValrerenBaseFragment {

    /**
     * Key read by showDetailTags from both the fragment arguments and the host activity's intent
     * extras.
     */
    public static final String SHOW_DETAIL_TAGS = "com.valreren.app.fragment.ValrerenDetailFragment.SHOW_DETAIL_TAGS";

    /**
     * Fetched once at construction; every helper below reads user, event and repositories through
     * it.
     */
    protected ValrerenContext valrerenContext = ValrerenContext.getInstance();

    protected abstract String getSectionType();

    protected String getObjectId() {
        // Needs arguments set before use, holding the item id under "id".
        return getArguments().getString("id");
    }

    protected String getObjectTitle() {
        // Default title for the page-view log; a subclass that overrides it must have its item
        // loaded by the time onResume runs.
        return null;
    }

    public void onTaskFinished(Integer taskId, Object result, ApiException e) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs only while the base class's firstTimeFragmentCreated flag is set; with no current
        // event the event id sent is null.
        if (firstTimeFragmentCreated) {
            AppEvent appEvent = valrerenContext.getCurrentAppEvent();
            FlurryTools.pageLogEvent(getSectionType(), FlurryTools.getParams(getObjectId(), getSectionType(), getObjectTitle(), appEvent != null ? appEvent.id : null));
        }
    }

    /**
     * Notes belong to the logged user's attendee.
     */
    protected boolean notesActive() {
        User user = valrerenContext.getUserManager().getUser();
        // Checks the id as well, so callers such as AttendeeDetailFragment can use
        // getUserAttendee().id without further checks.
        return user.getLogged() && user.getAttendee() != null && user.getAttendee().id != null;
    }

    protected Attendee getUserAttendee() {
        // Can be null; call after notesActive when the id is needed.
        return valrerenContext.getUserManager().getUser().getAttendee();
    }

    protected boolean isTabletMode() {
        // Read from the R.bool.isTablet resource, so the answer follows the resource qualifiers of
        // the current configuration.
        return getResources().getBoolean(R.bool.isTablet);
    }

    /**
     * SHOW_DETAIL_TAGS from the arguments, else from the host's intent; true by default.
     */
    protected boolean showDetailTags() {
        // An argument wins even when it is false; only without one does the intent extra decide,
        // defaulting to true. The intent fallback needs the fragment attached to an activity.
        if (getArguments() != null && getArguments().containsKey(SHOW_DETAIL_TAGS)) {
            return getArguments().getBoolean(SHOW_DETAIL_TAGS);
        }
        return getActivity().getIntent().getBooleanExtra(SHOW_DETAIL_TAGS, true);
    }

    /**
     * These populate wrappers forward their arguments to PartUtil unchanged; a subclass may
     * override one to change a single kind of related item.
     */
    protected void populateSpeakers(Context context, View parent, ViewGroup root, ArrayList<Speaker> items, boolean showHeader) {
        PartUtil.populateSpeakers(context, parent, root, items, showHeader);
    }

    protected void populateMaps(Context context, View parent, ViewGroup root, ArrayList<Map> items, boolean showHeader) {
        PartUtil.populateMaps(context, parent, root, items, showHeader);
    }

    protected void populateDocuments(Context context, View parent, ViewGroup root, ArrayList<Document> items, boolean showHeader) {
        PartUtil.populateDocuments(context, parent, root, items, showHeader);
    }

    protected void populateSurveys(Context context, View parent, ViewGroup root, ArrayList<Survey> items, boolean showHeader) {
        PartUtil.populateSurveys(context, parent, root, items, showHeader);
    }

    protected void populateAgendas(Context context, View parent, ViewGroup root, ArrayList<AgendaItem> items, boolean showHeader) {
        PartUtil.populateAgendas(context, parent, root, items, showHeader);
    }

    protected void populateExhibitors(Context context, View parent, ViewGroup root, ArrayList<Exhibitor> items, boolean showHeader) {
        PartUtil.populateExhibitors(context, parent, root, items, showHeader);
    }

    protected void populateSponsors(Context context, View parent, ViewGroup root, ArrayList<Sponsor> items, boolean showHeader) {
        PartUtil.populateSponsors(context, parent, root, items, showHeader);
    }

    protected void populateVideos(Context context, View parent, ViewGroup root, ArrayList<Video> items, boolean showHeader) {
        PartUtil.populateVideos(context, parent, root, items, showHeader);
    }

    protected void populateSocialMedia(Context context, View parent, ViewGroup root, ArrayList<SocialMedia> items, boolean showHeader) {
        PartUtil.populateSocialMedia(context, parent, root, items, showHeader);
    }

    protected void populatePages(Context context, View parent, ViewGroup root, ArrayList<Page> items, boolean showHeader) {
        PartUtil.populatePages(context, parent, root, items, showHeader);
    }

    protected void populateGenericItems(Context context, View parent, ViewGroup root, ArrayList<GenericItem> items, boolean showHeader) {
        PartUtil.populateGenericItems(context, parent, root, items, showHeader);
    }

    protected void populateSocialNets(LinearLayout parent, LayoutInflater inflater, ArrayList<SocialNet> socialNets) {
        // Unlike the other wrappers this one supplies the host activity itself as PartUtil's first
        // argument.
        PartUtil.populateSocialNets(getActivity(), parent, inflater, socialNets);
    }

    /**
     * Fills the tags widget (label R.id.widget_tags_label, container R.id.tags) with one
     * list_item_tag row per tag name; hides it when there are no tags.
     */
    protected void populateTags(View root, List<? extends TagMenuAdapter.TagMenuAdapterInterface> tags) {
        View label = root.findViewById(R.id.widget_tags_label);
        ViewGroup tagsView = (ViewGroup) root.findViewById(R.id.tags);
        // Without a tags container the label is left untouched too.
        if (tagsView == null) {
            return;
        }
        // Clears earlier rows so a repeated call does not append duplicates.
        tagsView.removeAllViews();
        boolean empty = tags == null || tags.isEmpty();
        tagsView.setVisibility(empty ? View.GONE : View.VISIBLE);
        // A layout may lack the label; visibility then applies to the container only.
        if (label != null) {
            label.setVisibility(empty ? View.GONE : View.VISIBLE);
        }
        if (empty) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(root.getContext());
        for (TagMenuAdapter.TagMenuAdapterInterface tag : tags) {
            // Inflated with the container as parent but not attached, so addView attaches it once
            // with the container's layout params.
            View row = inflater.inflate(R.layout.list_item_tag, tagsView, false);
            ((TextView) row.findViewById(R.id.tag)).setText(tag.getName());
            tagsView.addView(row);
        }
    }

    /**
     * The item's comments widget (R.id.detail_comments_label, R.id.comments_items). No comment data
     * is kept for agenda items, so the widget stays hidden.
     */
    protected void populateComments(View root, LayoutInflater inflater, AgendaItem item) {
        View label = root.findViewById(R.id.detail_comments_label);
        View items = root.findViewById(R.id.comments_items);
        // Each view is optional in a layout and hidden only when found.
        if (label != null) {
            label.setVisibility(View.GONE);
        }
        if (items != null) {
            items.setVisibility(View.GONE);
        }
    }
}
