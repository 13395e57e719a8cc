/*
 * Shows the detail screen for one generic item, loaded by id in onCreateView, whose type number
 * picks the layout: 0 shows a photo, description and social links, 1 documents, 2 videos, 3 opens
 * the item's URL in the embedded browser and closes this screen, and 4 shows the description with
 * a map. For a type 4 item with a location, onActivityCreated puts a SupportMapFragment into the
 * photo container. onResume then requests the map until onMapReady stores it, and onDestroyView
 * clears it so a recreated view asks again. Tags are listed unless the SHOW_TAGS argument is
 * false. A share button appears when a tag named evt_share, in any letter case, is attached for
 * the current event.
 */
package com.valreren.app.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.valreren.app.R;
import com.valreren.app.activity.ShowImageActivity;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.activity.embedbrowser.EmbedBrowserActivity;
import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.model.BaseGenericItem;
import com.valreren.app.model.GenericItem;
import com.valreren.app.model.Section;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.PartUtil;
import com.valreren.app.utils.Tools;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Locale;

public class GenericItemDetailFragment extends ValrerenDetailFragment implements OnMapReadyCallback {

    /**
     * Argument key read in onCreateView; when the argument is absent, tags are shown.
     */
    public static final String SHOW_TAGS = "show_tags";

    /**
     * Set in onCreateView and read by every later callback, so onActivityCreated, onResume and
     * onMapReady depend on the lookup there having returned an item.
     */
    GenericItem genericItem;
    View header;
    ViewGroup description;
    ViewGroup photoContainer;
    View photoRoundedContainer;

    /**
     * Non-null only between onMapReady and onDestroyView; onResume treats null as "map not yet
     * requested for this view".
     */
    private GoogleMap googleMap;
    /**
     * Assigned only for type 4 items whose map object has a location, which is the same condition
     * onResume checks before using it.
     */
    private SupportMapFragment mapFragment;
    /**
     * Overwritten from the arguments in onCreateView, so this initial value is never read.
     */
    Boolean showTags = true;

    @Override
    protected String getSectionType() {
        return "generic_section";
    }

    @Override
    protected String getObjectTitle() {
        return genericItem.title;
    }

    /**
     * Makes the share button visible and wires it to an ACTION_SEND intent: the title becomes the
     * subject and the description, with its HTML markup removed via Html.fromHtml, becomes the
     * text.
     */
    private void createShareButton(View root, final GenericItem genericItem) {
        View btn = root.findViewById(R.id.shareButton);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/html");
                sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, genericItem.title);
                sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(genericItem.getDescription()).toString());
                startActivity(sendIntent);
            }
        });
    }

    /**
     * Builds a label-and-text part with the label hidden and the description rendered from HTML;
     * it is inflated without attaching, so the caller must add it to a parent.
     */
    private View renderDescriptionSection(LayoutInflater inflater, ViewGroup container, GenericItem genericItem)
    {
        View genericItemDescriptionPart = inflater.inflate(R.layout.part_detail_label_and_text_type_1, container, false);
        TextView label = (TextView) genericItemDescriptionPart.findViewById(R.id.label);
        label.setVisibility(View.GONE);
        TextView text = (TextView) genericItemDescriptionPart.findViewById(R.id.text);
        Tools.populateFromHTML(text, genericItem.getDescription());
        return genericItemDescriptionPart;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Type 4 is the map item: the photo container is emptied and given a fixed height of 200
        // dp converted to pixels, for example 400 px at a density of 2.
        if (genericItem.getTypeInt() == 4) {
            FragmentManager fm = getChildFragmentManager();
            BaseGenericItem.Map mapObject = genericItem.getMapObject();

            photoContainer.removeAllViews();
            ViewGroup.LayoutParams params = photoContainer.getLayoutParams();
            params.height = Tools.dpToPx(getActivity(), 200);
            // Without a location no fragment is added, and the container stays empty at that
            // height.
            if (mapObject.hasLocation()) {
                // After recreation the child fragment manager has already restored the map
                // fragment, so it is reused rather than stacking a second map. The commit is
                // asynchronous, which is why the map is requested later in onResume.
                mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.photoContainer);
                if (mapFragment == null) {
                    mapFragment = SupportMapFragment.newInstance();
                    fm.beginTransaction().replace(R.id.photoContainer, mapFragment).commit();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_detail_generic_item, container, false);
        String objectId = getObjectId();
        // The item is fetched by the id from getObjectId and cast to GenericItem; everything below
        // dereferences it.
        genericItem = (GenericItem) valrerenContext.getDatabaseManager().getGenericItemRepository().findOneById(objectId);
        getActivity().setTitle(genericItem.title);
        header = root.findViewById(R.id.headerPart);
        PartUtil.populatePartDetailHeaderType2(header, genericItem.title, null);

        ImageView photo = (ImageView) root.findViewById(R.id.photo);
        ImageView photoRounded = (ImageView) root.findViewById(R.id.photoRounded);
        photoContainer = (ViewGroup) root.findViewById(R.id.photoContainer);
        photoRoundedContainer = root.findViewById(R.id.photoRoundedContainer);
        switch (genericItem.getTypeInt()) {
            case 0:
            {
                // Round photos use the rect-cropped medium image in the rounded container and hide
                // the plain one. Other photos use the plain medium image, and the rounded
                // container is hidden.
                if (genericItem.hasPhotoObject()) {
                    if (genericItem.isRoundPhoto()) {
                        photoRoundedContainer.setVisibility(View.VISIBLE);
                        photoContainer.setVisibility(View.GONE);
                        ImageDownloader imageLoader = new ImageDownloader();
                        imageLoader.download(genericItem.getPhotoObject().detailMediumRect, photoRounded,
                                valrerenContext.getCurrentAppEvent(),
                                valrerenContext.getPhotoManager().getGenericItemDetailConfig(genericItem.isRoundPhoto()));
                    }
                    else {
                        photoRoundedContainer.setVisibility(View.GONE);
                        photoContainer.setVisibility(View.VISIBLE);
                        ImageDownloader imageLoader = new ImageDownloader();
                        imageLoader.download(genericItem.getPhotoObject().detailMedium, photo,
                                valrerenContext.getCurrentAppEvent(),
                                valrerenContext.getPhotoManager().getGenericItemDetailConfig(genericItem.isRoundPhoto()));
                    }
                }
                description = (ViewGroup) root.findViewById(R.id.description);
                description.addView(renderDescriptionSection(inflater, container, genericItem));
                description.setVisibility(View.VISIBLE);
                LinearLayout socialNets = (LinearLayout) root.findViewById(R.id.social_nets);
                // Social links are added only for type 0 items.
                populateSocialNets(socialNets, inflater, genericItem.getSocialNetsObject());
                break;
            }
            case 2:
            {
                photoContainer.setVisibility(View.GONE);
                populateVideos(getActivity(), root.findViewById(R.id.widget_videos), container, genericItem.getVideosArray(), true);
                break;
            }
            case 1:
            {
                photoContainer.setVisibility(View.GONE);
                populateDocuments(getActivity(), root.findViewById(R.id.widget_documents), container, genericItem.getDocumentsArray(), true);
                break;
            }
            // Type 3 builds no detail view: it opens the item URL in EmbedBrowserActivity with its
            // controls off. It forwards the drawer flag from the arguments (default false) and the
            // section id when there is one. The host must be a ValrerenActionBarActivity, or the
            // cast throws.
            case 3:
            {
                Intent intent = new Intent(getActivity(), EmbedBrowserActivity.class);
                intent.putExtra("com.valreren.app.activity", genericItem.getUrl());
                intent.putExtra("com.valreren.app.activity.base.ValrerenDrawerActivity,ACTIVE_DRAWER", getArguments().getBoolean("com.valreren.app.activity.base.ValrerenDrawerActivity,ACTIVE_DRAWER", false));
                intent.putExtra("com.valreren.app.activity.EmbedBrowserActivity.EXTRA_ACTIVE_CONTROLS", false);
                ValrerenActionBarActivity valrerenActionBarActivity = (ValrerenActionBarActivity) getActivity();
                Section section = valrerenActionBarActivity.getSection();
                if (section != null)
                    intent.putExtra("section_id", section.id);

                startActivity(intent);
                // Finishing the host activity means back navigation skips this screen; the code
                // after the switch still runs against the unused root.
                getActivity().finish();
                break;
            }

            // Only the description is added here; the map is placed into the photo container
            // later, in onActivityCreated.
            case 4:
            {
                description = (ViewGroup) root.findViewById(R.id.description);
                description.addView(renderDescriptionSection(inflater, container, genericItem));
                description.setVisibility(View.VISIBLE);
            }
        }

        // Runs for every type. When a full-size URL exists, tapping either photo view opens
        // ShowImageActivity with that URL and the title; getPhotoObject is assumed non-null.
        if (genericItem.getPhotoObject().real != null && genericItem.getPhotoObject().real.length() > 0) {
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ShowImageActivity.class);
                    intent.putExtra("url", genericItem.getPhotoObject().real);
                    intent.putExtra("com.valreren.app.activity.ShowImageActivity.TITLE", genericItem.title);
                    startActivity(intent);
                }
            };

            photo.setOnClickListener(listener);
            photoRounded.setOnClickListener(listener);
        } else {
            photo.setOnClickListener(null);
        }
        showTags = getArguments().getBoolean(SHOW_TAGS, true);
        if (showTags) {
            // Uses the item's own event id, whereas the share check below uses the current app
            // event's id.
            ArrayList<TagMenuAdapter.TagMenuAdapterInterface> arrTagsToPopulate = valrerenContext.getDatabaseManager().getTag2GenericItemRepository().getTags(genericItem.appEventId, genericItem.getId());
            populateTags(root, arrTagsToPopulate);
        }

        //Share
        ArrayList<TagMenuAdapter.TagMenuAdapterInterface> arrTagsToPopulate = valrerenContext.getDatabaseManager().getTag2GenericItemRepository().getTags(valrerenContext.getCurrentAppEvent().id, genericItem.id);
        // Each attached tag is compared in lower case, so "EVT_Share" also matches; a duplicate
        // match only sets up the same button again.
        if (arrTagsToPopulate != null) {
            for (TagMenuAdapter.TagMenuAdapterInterface tagMenuAdapterInterface : arrTagsToPopulate) {
                if (tagMenuAdapterInterface.getName().toLowerCase().equals("evt_share")) {
                    createShareButton(root, genericItem);
                }
            }
        }

        return root;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // A null map is ignored and googleMap stays null, so the next onResume requests it again.
        if (googleMap == null) {
        } else {
            this.googleMap = googleMap;
            BaseGenericItem.Map mapObject = genericItem.getMapObject();
            final LatLng latLng = new LatLng(mapObject.latitude, mapObject.longitude);
            // Centres the camera on the item's coordinates at zoom level 13 and adds one marker
            // titled with the item title.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13));
            googleMap.addMarker(new MarkerOptions()
                    .title(genericItem.title)
                    .position(latLng));
            googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    try {
                        String placeName = genericItem.title;
                        // A non-empty address is preferred over the title as the place label in
                        // the geo URI.
                        if (genericItem.address != null && genericItem.address.length() > 0) {
                            placeName = genericItem.address;
                        }
                        // Locale.ENGLISH keeps a dot as the decimal separator. For example, 45.5,
                        // 9.25 and "Hall A" give geo:45.500000,9.250000?q=45.500000,9.250000(Hall
                        // A).
                        String uriString = String.format(Locale.ENGLISH, "geo:%f,%f?q=%f,%f(%s)", latLng.latitude, latLng.longitude, latLng.latitude, latLng.longitude, placeName);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
                        getActivity().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    // Returning true consumes the tap, so the map's default marker handling does
                    // not run.
                    return true;
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // mapFragment is set only under this same condition in onActivityCreated, so other items
        // never reach getMapAsync; it runs only until the map is ready for the current view.
        if (genericItem.getTypeInt() == 4 && genericItem.getMapObject().hasLocation() && googleMap == null) {
            mapFragment.getMapAsync(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared with the view so that, after the view is recreated, onResume requests the new
        // map fragment's map.
        googleMap = null;
    }
}
