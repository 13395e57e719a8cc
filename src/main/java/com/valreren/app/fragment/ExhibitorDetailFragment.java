/*
 * Shows the detail screen for one exhibitor, whose id comes from getObjectId and whose data is
 * read from the local database. onCreateView inflates the layout and loads the exhibitor, and
 * onResume redraws the screen from the database with no server item, so the related attendee,
 * document and video sections stay hidden. onResume then fills the note preview and, when online,
 * asks the API for the same exhibitor. On a 200 answer it writes any changed fields back to the
 * database, keeps the admin URL, rebuilds the options menu and redraws with the server item so the
 * related sections appear. The admin menu entry is visible only once that URL has been set.
 */
package com.valreren.app.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.AppUtils;
import app.common.DatabaseHelper2;

import app.network.ApiClient;
import app.network.ApiRetrofitClient;

import com.valreren.app.R;
import com.valreren.app.activity.AttendeeDetailActivity;
import com.valreren.app.activity.NoteActivity;
import com.valreren.app.activity.ShowImageActivity;
import com.valreren.app.activity.embedbrowser.EmbedBrowserActivity;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.Exhibitor;
import com.valreren.app.model.Note;
import com.valreren.app.model.SocialNet;
import com.valreren.app.next.api.entities.ExhibitorResponseItem;
import com.valreren.app.next.app.section.exhibitor.AttendeesRelatedView;
import com.valreren.app.next.app.section.exhibitor.DocumentsRelatedView;
import com.valreren.app.next.app.section.exhibitor.RelatedVideoActivity;
import com.valreren.app.next.app.section.exhibitor.VideosRelatedView;
import com.valreren.app.repository.NoteRepository;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.PartUtil;
import com.valreren.app.utils.Tools;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExhibitorDetailFragment extends ValrerenDetailFragment {
    public ExhibitorDetailFragment() {
    }

    /**
     * Current exhibitor, reloaded by onCreateView and by every drawExhibitor call; null when no
     * row matches the id, and read by the title, the admin action and the network callback.
     */
    Exhibitor exhibitor;

    /**
     * Holds the single description view; it is emptied before each fill so repeated draws do not
     * stack copies.
     */
    ViewGroup description;

    View headerPart;

    /**
     * Set from the server answer and null until a 200 response arrives; while null,
     * onCreateOptionsMenu hides the admin item.
     */
    String adminUrl;

    /**
     * Reloads the exhibitor and fills every part of the screen; item is the optional server
     * answer, and when it is null the three related sections are hidden. If no exhibitor is stored
     * under the id, it returns before touching any view.
     */
    private void drawExhibitor(View rootView, ExhibitorResponseItem item) {
        String id = getObjectId();
        exhibitor = valrerenContext.getDatabaseManager().getExhibitorRepository().findOneById(id);
        if (exhibitor == null) {
            return;
        }
        getActivity().setTitle(exhibitor.name);

        ImageView ivPhoto = (ImageView) rootView.findViewById(R.id.photo);

        ImageDownloader mIdl = new ImageDownloader();
        mIdl.download(exhibitor.getPhotoObject().detailMedium, ivPhoto, valrerenContext
                .getCurrentAppEvent(), valrerenContext.getPhotoManager().getExhibitorDetailConfig());

        // The full-size viewer opens only when a non-empty real photo URL exists; otherwise the
        // photo does nothing when tapped.
        if (exhibitor.getPhotoObject().real != null && exhibitor.getPhotoObject().real.length() > 0) {
            ivPhoto.setOnClickListener(v -> {
                Intent intent = new Intent(getActivity(), ShowImageActivity.class);
                intent.putExtra("url", exhibitor.getPhotoObject().real);
                intent.putExtra("com.valreren.app.activity.ShowImageActivity.TITLE", exhibitor.name);
                startActivity(intent);
            });
        }

        headerPart = rootView.findViewById(R.id.headerPart);
        PartUtil.populatePartDetailHeaderType3(headerPart, exhibitor.name, null);

        ArrayList<SocialNet> socialNets = exhibitor.getSocialNetsObject();

        LinearLayout socialNetContainer = (LinearLayout) rootView.findViewById(R.id.social_nets);

        // Cleared first because this method runs on every resume and again after the server
        // answer, which would otherwise duplicate the social entries.
        socialNetContainer.removeAllViews();

        LayoutInflater inflater = getLayoutInflater();
        // The root's parent serves only as the layout-parameter source when inflating the
        // description and map views.
        ViewGroup container = (ViewGroup) rootView.getParent();

        populateSocialNets(socialNetContainer, inflater, socialNets);

        description = (ViewGroup) rootView.findViewById(R.id.description);

        description.removeAllViews();
        description.addView(renderDescriptionSection(inflater, container, exhibitor));

        // Maps are looked up by the ids stored on the exhibitor.
        ArrayList maps = (ArrayList) valrerenContext.getDatabaseManager().getMapRepository().findByIds(exhibitor.getMapsIds());

        View mWidgetMaps =  rootView.findViewById(R.id.widget_maps);
        populateMaps(getActivity(), mWidgetMaps, container, maps, true);

        populateTags(rootView, valrerenContext.getDatabaseManager().getTag2ExhibitorRepository().getTags(exhibitor.appEventId, exhibitor.getId()));

        AttendeesRelatedView attendeesRelated = rootView.findViewById(R.id.attendeesRelated);
        // Shown only when the server item has at least one attendee; the list is sorted in place
        // by its order field, so orders 3, 1, 2 are bound as 1, 2, 3.
        if (item != null && item.attendees.size() > 0) {
            attendeesRelated.setVisibility(View.VISIBLE);
            Collections.sort(item.attendees, (o1, o2) -> o1.order.compareTo(o2.order));
            // A tap opens the attendee screen only if that attendee exists in the local database;
            // an unknown id does nothing.
            attendeesRelated.bindAttendees(item.attendees, attendeeId -> {
                Attendee attendee = (Attendee) valrerenContext.getDatabaseManager().getAttendeeRepository().findOneById(attendeeId);
                if (attendee != null) {
                    Intent intent = new Intent(getActivity(), AttendeeDetailActivity.class);
                    intent.putExtra("id", attendeeId);
                    startActivity(intent);
                }
            });
        } else {
            attendeesRelated.setVisibility(View.GONE);
        }

        DocumentsRelatedView documentsRelated = rootView.findViewById(R.id.documentsRelated);
        if (item != null && item.documents.size() > 0) {
            documentsRelated.setVisibility(View.VISIBLE);
            Collections.sort(item.documents, (o1, o2) -> o1.order.compareTo(o2.order));
            // Each document path is parsed as a URI and handed to ACTION_VIEW, so the system picks
            // the app that opens it.
            documentsRelated.bindDocuments(item.documents, path -> {
                Uri uri = Uri.parse(path);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                startActivity(intent);
            });
        } else {
            documentsRelated.setVisibility(View.GONE);
        }

        VideosRelatedView videosRelated = rootView.findViewById(R.id.videosRelated);
        if (item != null && item.videos.size() > 0) {
            videosRelated.setVisibility(View.VISIBLE);
            Collections.sort(item.videos, (o1, o2) -> o1.order.compareTo(o2.order));
            // A tapped video passes its title and HTML to RelatedVideoActivity as extras.
            videosRelated.bindVideos(item.videos, (title, html) -> {
                Intent intent = new Intent(getActivity(), RelatedVideoActivity.class);

                intent.putExtra("com.valreren.app.next.app.section.exhibitor.RelatedVideoActivity.HTML", html);
                intent.putExtra("com.valreren.app.next.app.section.exhibitor.RelatedVideoActivity.TITLE", title);

                startActivity(intent);
            });
        } else {
            videosRelated.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates the label-and-text part without attaching it, hides the label, and renders the
     * exhibitor description as HTML in the text view.
     */
    private View renderDescriptionSection(LayoutInflater inflater, ViewGroup container, Exhibitor exhibitor) {
        View result = inflater.inflate(R.layout.part_detail_label_and_text_type_1, container, false);
        ((TextView)result.findViewById(R.id.label)).setVisibility(View.GONE);
        Tools.populateFromHTML(((TextView)result.findViewById(R.id.text)), exhibitor.description);
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_detail_exhibitor, container, false);
        // retrieve exhibitor
        String id = getObjectId();
        // Loaded here as well, so getObjectTitle has a value before onResume draws the screen.
        exhibitor = valrerenContext.getDatabaseManager().getExhibitorRepository().findOneById(id);
        return rootView;
    }

    /**
     * Forwards to the private drawExhibitor of the given fragment; the network callback uses it to
     * redraw with the server item.
     */
    static void drawExhibitorFromItem(ExhibitorDetailFragment fragment, View rootView, ExhibitorResponseItem item) {
        fragment.drawExhibitor(rootView, item);
    }

    @Override
    protected String getSectionType() {
        return "exhibitor";
    }

    @Override
    protected String getObjectTitle() {
        // Null when the id matched no stored exhibitor.
        return exhibitor != null ? exhibitor.name : null;
    }

    @Override
    public void onResume() {
        super.onResume();
        View rootView = getView();
        // First draw uses only local data; the related sections wait for the server item further
        // down.
        drawExhibitor(rootView, null);
        if (exhibitor == null) {
            return;
        }

        // The note preview is shown only when notes are active: it looks up the first note of the
        // user's attendee for this object, and a tap opens that note. A SQLException is only
        // logged, which leaves the preview as it was.
        if (notesActive() && rootView != null) {
            try {
                TextView notePreview = rootView.findViewById(R.id.note_preview);
                Note note = NoteRepository.findFirstNote(getContext(),
                        getUserAttendee().id,
                        getObjectId());
                if (note != null && getView() != null) {
                    notePreview.setVisibility(View.VISIBLE);
                    notePreview.setText(note.content);
                    notePreview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivity(NoteActivity.generateIntent(getActivity(), note.id));
                        }
                    });
                } else {
                    notePreview.setVisibility(View.GONE);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        // The loader stays visible while the request is pending and is hidden at once when there
        // is no connection.
        View loader = rootView.findViewById(R.id.loader);
        if (getContext() != null && Tools.existConnection(getContext())) {
            loader.setVisibility(View.VISIBLE);
            ApiClient apiClient = getApiController();
            // The request carries the current event id, the exhibitor id and the device language
            // code, such as "en".
            Call<ExhibitorResponseItem> call = apiClient.getExhibitor(AppUtils.getCurrentEventId(),
                    exhibitor.id, Locale.getDefault().getLanguage());
            call.enqueue(new Callback<ExhibitorResponseItem>() {
                @Override
                public void onResponse(Call<ExhibitorResponseItem> call, Response<ExhibitorResponseItem> response) {
                    // Only status 200 is handled. Any other status, or a failure, only hides the
                    // loader.
                    if (response.raw().code() == 200) {
                        // The answer is parsed into a throwaway Exhibitor just for comparison;
                        // only when it differs is the stored one overwritten, its search field
                        // recomputed and its row updated. An update failure is only logged, and
                        // the screen still redraws.
                        Exhibitor exhibitorUpdate = new Exhibitor();
                        ExhibitorResponseItem item = response.body();
                        exhibitorUpdate.parseFromResponse(item);
                        if (!exhibitor.equals(exhibitorUpdate)) {
                            exhibitor.parseFromResponse(item);
                            exhibitor.setSearchField();
                            OrmLiteSqliteOpenHelper helper = DatabaseHelper2.getInstance(valrerenContext.getContext(), AppUtils.getDatabaseName());
                            try {
                                helper.getDao(Exhibitor.class).update(exhibitor);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }

                        // Kept before the attachment check, so the value is stored even when the
                        // fragment has gone.
                        adminUrl = item.admin_url;
                        // The user may have left the screen while the answer was on its way.
                        if (!isAdded()) {
                            // Returning here leaves the loader as it is.
                            return;
                        }
                        // Makes the system call onCreateOptionsMenu again, so the admin item
                        // follows the new adminUrl.
                        requireActivity().invalidateOptionsMenu();

                        // drawExhibitor reloads from the database, so it shows the row just
                        // updated together with the related sections from item.
                        drawExhibitorFromItem(ExhibitorDetailFragment.this, rootView, item);
                        loader.setVisibility(View.GONE);
                    } else {
                        loader.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(Call<ExhibitorResponseItem> call, Throwable t) {
                    loader.setVisibility(View.GONE);
                }
            });
        } else {
            loader.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.exhibitor_admin, menu);
        // Hidden until a server answer has supplied an admin URL.
        if (adminUrl == null) {
            menu.findItem(R.id.action_admin_exhibitor).setVisible(false);
        } else {
            menu.findItem(R.id.action_admin_exhibitor).setVisible(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_admin_exhibitor) {
            // Appends the access token as an access_token query parameter, keeping any parameters
            // already in the admin URL, and opens it in the embedded browser with the drawer off
            // and the exhibitor name as title.
            Uri uri = Uri.parse(adminUrl);
            Uri.Builder builder = uri.buildUpon();
            builder.appendQueryParameter("access_token", AppUtils.getAccessToken());
            Intent intent = new Intent(getActivity(), EmbedBrowserActivity.class);
            intent.putExtra("com.valreren.app.activity.base.ValrerenDrawerActivity,ACTIVE_DRAWER", false);
            intent.putExtra("com.valreren.app.activity.EmbedBrowserActivity.EXTRA_TITLE", exhibitor.name);
            intent.putExtra("com.valreren.app.activity", builder.build().toString());
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a new client on each call from the API base URL with a trailing slash added, as
     * Retrofit base URLs need one. requireNonNull throws when the fragment has no activity.
     */
    protected ApiClient getApiController() {
        ApiClient apiClient;
        String apiUrl = AppUtils.getApiUrl2();
        apiUrl =  apiUrl.concat("/");
        ApiRetrofitClient retrofitClient = new ApiRetrofitClient(apiUrl);
        apiClient = new ApiClient(retrofitClient, Objects.requireNonNull(getActivity()).getApplicationContext(), AppUtils.getAccessToken());
        return apiClient;
    }
}
