/*
 * Shows one map entry: its title, description, related agendas, exhibitors and sponsors, and its
 * tags. When the entry has a location, the place is shown as an embedded Google map with a marker;
 * otherwise it is shown as an image that opens full-size on tap. onCreateView loads the entry, and
 * when none matches, every later callback returns early. onActivityCreated sets up either the map
 * fragment or the image, onResume requests the map until onMapReady stores it, and onDestroyView
 * clears it.
 */
package com.valreren.app.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.valreren.app.R;
import com.valreren.app.activity.ShowImageActivity;
import com.valreren.app.model.Map;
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

public class MapDetailFragment extends ValrerenDetailFragment implements OnMapReadyCallback {


    @Override
    protected String getSectionType() {
        return "maps";
    }

    @Override
    protected String getObjectTitle() {
        // Returns null rather than throwing when no map matched the object id.
        return map != null ? map.name : null;
    }

    private Map map;
    View headerPart;
    /**
     * Non-null only from onMapReady until onDestroyView; onResume uses null to decide whether to
     * request the map.
     */
    private GoogleMap googleMap;
    private SupportMapFragment mapFragment;
    ImageView mapView;

    /**
     * map is loaded in onCreateView, which runs before this; with no matching map nothing is set up.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (map == null) {
            return;
        }
        FragmentManager fm = getChildFragmentManager();

        if (map.hasLocation()) {
            // Reuses a map fragment restored by the child fragment manager, so a recreated screen
            // does not add a second one. The commit is asynchronous, and the map is requested in
            // onResume.
            mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.map);
            if (mapFragment == null) {
                mapFragment = SupportMapFragment.newInstance();
                fm.beginTransaction().replace(R.id.map, mapFragment).commit();
            }
        } else {
            // Without a location, the image view shows the medium image, and a tap opens the
            // full-size URL in ShowImageActivity.
            mapView = (ImageView) getView().findViewById(R.id.image);
            mapView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ShowImageActivity.class);
                    // The map is read through getMap when the tap happens, not captured when the
                    // listener is created.
                    intent.putExtra("url", getMap(MapDetailFragment.this).getImageObject().real);
                    intent.putExtra("com.valreren.app.activity.ShowImageActivity.TITLE", getMap(MapDetailFragment.this).name);
                    startActivity(intent);
                }
            });
            ImageDownloader imageLoader = new ImageDownloader();
            imageLoader.download(map.getImageObject().detailMedium, mapView, valrerenContext.getCurrentAppEvent(),
                    valrerenContext.getPhotoManager().getMapDetailConfig());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_detail_map, container, false);

        String objectId = getObjectId();
        // A missing entry leaves map null and returns the bare layout, which the guards in the
        // other callbacks rely on.
        map = valrerenContext.getDatabaseManager().getMapRepository().findOneById(objectId);
        if (map == null) {
            return root;
        }
        getActivity().setTitle(map.name);

        headerPart = root.findViewById(R.id.headerPart);
        PartUtil.populatePartDetailHeaderType2(headerPart, map.name, null);

        TextView mapDescription = (TextView) root.findViewById(R.id.description);
        Tools.populateFromHTML(mapDescription, map.description);

        // Related records are looked up by map and current event; the raw casts require each
        // repository to return an ArrayList.
        ArrayList agendas = (ArrayList) valrerenContext.getDatabaseManager().getAgendaRepository().findByMap(map, valrerenContext.getCurrentAppEvent().id);
        ArrayList exhibitors = (ArrayList) valrerenContext.getDatabaseManager().getExhibitorRepository().findByMap(map, valrerenContext.getCurrentAppEvent().id);
        ArrayList sponsors = (ArrayList) valrerenContext.getDatabaseManager().getSponsorRepository().findByMap(map, valrerenContext.getCurrentAppEvent().id);

        View agendasBox = root.findViewById(R.id.widget_agendas);
        View exhibitorsBox = root.findViewById(R.id.widget_exhibitors);
        View sponsorsBox = root.findViewById(R.id.widget_sponsors);

        populateAgendas(getActivity(), agendasBox, container, agendas, true);
        populateExhibitors(getActivity(), exhibitorsBox, container, exhibitors, true);
        populateSponsors(getActivity(), sponsorsBox, container, sponsors, true);

        // Tags are looked up with the map's own event id.
        populateTags(root, valrerenContext.getDatabaseManager().getTag2MapRepository().getTags(map.appEventId, map.getId()));

        return root;
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        // Coordinates are stored as strings and parsed before the null check, so a non-numeric
        // value throws NumberFormatException.
        final double latitude = Double.parseDouble(map.latitude);
        final double longitude = Double.parseDouble( map.longitude );
        final LatLng point = new LatLng(latitude, longitude);
        if (googleMap != null) {
            this.googleMap = googleMap;
            // Zoom level 13 centres on the point; the marker shows the name with the address as
            // its snippet.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 13));
            googleMap.addMarker(new MarkerOptions()
                    .title(map.name)
                    .snippet(map.address)
                    .position(point));
            googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    try {
                        String placeName = map.name;
                        if (map.address != null && map.address.length() > 0) {
                            placeName = map.address;
                        }
                        // Same label rule as the title: a non-empty address wins. Locale.ENGLISH
                        // keeps the dot separator in the %f values.
                        String uriString = String.format(Locale.ENGLISH, "geo:%f,%f?q=%f,%f(%s)", point.latitude, point.longitude, point.latitude, point.longitude, placeName);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
                        getActivity().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    // Consumes the tap so the map's default marker handling does not run.
                    return true;
                }
            });

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (map == null) {
            return;
        }
        if (map.hasLocation()) {
            // The map container is made visible only here, after the fragment was added in
            // onActivityCreated.
            getView().findViewById(R.id.map).setVisibility(View.VISIBLE);
            // The googleMap field is set in onMapReady, so getMapAsync runs only until the map is
            // ready for the current view.
            if (googleMap == null) {
                mapFragment.getMapAsync(this);
            }
        } else {
            // mapView was set in onActivityCreated for entries without a location.
            mapView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        googleMap = null;
    }

    /**
     * Static accessor for the private map field, used by the image click listener.
     */
    static Map getMap(MapDetailFragment someFragment) {
        return someFragment.map;
    }
}
