/*
 * Builds the rows of an event app's detail screens. Each populate method takes a list of model
 * objects and inflates one row per object into a named container inside a parent view. It fills in
 * text and icons and attaches a click handler that opens the matching detail screen. The label
 * above each block is shown when the list is non-empty, retitled from the section manager for some
 * types, and hidden whenever showHeader is false; separators go only between rows. Agenda, map and
 * speaker clicks either swap the fragment in a two-pane layout or start a detail activity, judged
 * by whether a list_fragment view exists, and all methods reach managers, the current event and
 * images through one static ValrerenContext reference.
 */
package com.valreren.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valreren.app.R;
import com.valreren.app.activity.AgendaDetailActivity;
import com.valreren.app.activity.DocumentDetailActivity;
import com.valreren.app.activity.ExhibitorDetailActivity;
import com.valreren.app.activity.GenericItemDetailActivity;
import com.valreren.app.activity.MapsDetailActivity;
import com.valreren.app.activity.PageDetailActivity;
import com.valreren.app.activity.SpeakerDetailActivity;
import com.valreren.app.activity.SponsorDetailActivity;
import com.valreren.app.activity.SurveyDetail2Activity;
import com.valreren.app.activity.VideoDetailActivity;
import com.valreren.app.activity.embedbrowser.EmbedBrowserActivity;
import com.valreren.app.adapter.GenericItemListAdapter;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.fragment.AgendaDetailFragment;
import com.valreren.app.fragment.MapDetailFragment;
import com.valreren.app.fragment.SpeakerDetailFragment;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.helper.DateHelper;
import com.valreren.app.listener.SocialListListener;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.Document;
import com.valreren.app.model.Exhibitor;
import com.valreren.app.model.GenericItem;
import com.valreren.app.model.Map;
import com.valreren.app.model.Page;
import com.valreren.app.model.Section;
import com.valreren.app.model.SocialMedia;
import com.valreren.app.model.SocialNet;
import com.valreren.app.model.Speaker;
import com.valreren.app.model.Sponsor;
import com.valreren.app.model.Survey;
import com.valreren.app.model.Video;
import com.valreren.app.task.ThumbVideoTask;
import com.valreren.app.utils.image.ImageConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Holds only static helpers. They create and attach Android views, so callers must run them on the
 * UI thread. Each method works on the views and lists it is given plus the shared context below.
 */
public class PartUtil
{
    /**
     * Read once when the class is first loaded. Every method and every click handler below then
     * uses this one reference for managers, the current event, the image cache and photo configs.
     */
    static ValrerenContext valrerenContext = ValrerenContext.getInstance();

    /**
     * Package-visible wrapper around isMultiPane. The agenda and map click handlers call it at tap
     * time, so the layout is checked when the row is tapped, not when the row was built.
     */
    static boolean isMultiPaneActive(Activity activity)
    {
        return isMultiPane(activity);
    }

    /**
     * Inflates a new separator on each call without attaching it: root only supplies layout
     * params. A view can have only one parent, so each gap between rows needs its own instance.
     */
    private static View getLineSeparator(LayoutInflater layoutInflater, ViewGroup root)
    {
        View part_separator_1 = layoutInflater.inflate(R.layout.part_separator_1, root, false);
        return part_separator_1;
    }

    /**
     * Two-pane mode is detected only by whether the activity's current layout contains a view with
     * id list_fragment. A null lookup means the single-pane layout.
     */
    private static boolean isMultiPane(Activity activity)
    {
        return activity.findViewById(R.id.list_fragment) != null;
    }

    /**
     * Builds one agenda row and returns it unattached, so the caller must add it to a container.
     * With isFromDetail true the row keeps its bullet and gets a click handler. With false the
     * bullet is hidden and no click handler is set.
     */
    public static View populateAgenda(FragmentActivity activity, LayoutInflater layoutInflater, ViewGroup root, AgendaItem agendaItem, boolean isFromDetail)
    {
        View agendaItemLayout;

        agendaItemLayout = layoutInflater.inflate(R.layout.part_detail_list_item_type_2, root, false);

        View bullet = agendaItemLayout.findViewById(R.id.bullet);

        // The date badge is inflated separately and placed in the titleAlternateImage slot. It
        // takes the place of the title image, which is hidden further down.
        ViewGroup titleAlternateImage = (ViewGroup)agendaItemLayout.findViewById(R.id.titleAlternateImage);

        View partDetailAlternateAgendaItemInfo = layoutInflater.inflate(R.layout.part_detail_alternate_agenda_item_info, root, false);
        TextView day = (TextView)partDetailAlternateAgendaItemInfo.findViewById(R.id.day);
        TextView month = (TextView)partDetailAlternateAgendaItemInfo.findViewById(R.id.month);

        // Day of month and standalone abbreviated month both come from dateFrom, and the month is
        // uppercased with the default locale. For a session starting on 7 March under an English
        // locale, this shows 7 above MAR.
        day.setText(DateHelper.formatDate2(agendaItem.dateFrom, "d", true));
        month.setText(DateHelper.formatDate2(agendaItem.dateFrom, "LLL", true).toUpperCase());

        titleAlternateImage.addView(partDetailAlternateAgendaItemInfo);

        ImageView titleImage = (ImageView) agendaItemLayout.findViewById(R.id.titleImage);
        titleImage.setVisibility(View.GONE);

        TextView title = (TextView) agendaItemLayout.findViewById(R.id.title);
        // Keeps the title to one line and cuts long titles with a trailing ellipsis, so the hours
        // and map lines keep their place below.
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setText(agendaItem.title);

        TextView subtitle = (TextView) agendaItemLayout.findViewById(R.id.subtitle);
        // The first subtitle line is the hours range that the agenda manager derives from the
        // item.
        subtitle.setText(valrerenContext.getAgendaItemManager().getHoursRange(agendaItem));

        TextView subtitle2 = (TextView) agendaItemLayout.findViewById(R.id.subtitle2);

        // Computed once and used both for the check and as the text. A null result means the item
        // has no map, and then the whole line is hidden instead of being shown empty.
        final String mapsToString = agendaItem.getMapsToString();
        // no mapa
        if (mapsToString == null)
            subtitle2.setVisibility(View.GONE);
            // tiene un mapa
        else
        {
            subtitle2.setVisibility(View.VISIBLE);
            subtitle2.setText(mapsToString);
        }

        // The anonymous listener captures activity and agendaItem. The two-pane check runs again
        // on every tap, so a layout change after the row was built is respected.
        if (isFromDetail)
            agendaItemLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (isMultiPaneActive(activity))
                    {
                        //
                        // Multiview
                        //
                        FragmentManager fragmentManager = activity.getSupportFragmentManager();
                        // Finds whatever fragment currently fills the detail_fragment container.
                        // An empty pane gets add; an occupied pane gets replace, so the old detail
                        // is swapped out.
                        Fragment detailFragment = (Fragment) fragmentManager.findFragmentById(R.id.detail_fragment);
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                        Bundle bundle = new Bundle();
                        // The new fragment receives only the agenda item's id, under the key id,
                        // in its arguments bundle.
                        bundle.putString("id", agendaItem.id);

                        AgendaDetailFragment agendaDetailFragment = new AgendaDetailFragment();
                        agendaDetailFragment.setArguments(bundle);

                        if (detailFragment == null)
                        {
                            fragmentTransaction.add(R.id.detail_fragment, agendaDetailFragment);
                        }
                        else
                        {
                            fragmentTransaction.replace(R.id.detail_fragment, agendaDetailFragment);
                        }

                        // Adding the transaction to the back stack makes Back restore the previous
                        // detail pane rather than leave the activity. The null name means the
                        // entry can't be popped by name.
                        fragmentTransaction.addToBackStack(null)
                                .commit();
                    }
                    else
                    {
                        //
                        // Uniview
                        //
                        Intent intent = new Intent(activity, AgendaDetailActivity.class);
                        intent.putExtra("id", agendaItem.id);
                        // The section id is looked up by type agenda within the current event at
                        // tap time. If no such section exists, the extra is still put, with a null
                        // value.
                        Section section = valrerenContext.getDatabaseManager().getSectionRepository().findOneByType("agenda", valrerenContext.getCurrentAppEvent().id);
                        intent.putExtra("section_id", section == null ? null : section.id);
                        activity.startActivity(intent);
                    }
                }
            });
        else
        {
            // Rows built outside a detail screen have no listener, and their bullet is removed as
            // well.
            bullet.setVisibility(View.GONE);
        }

        return agendaItemLayout;
    }

    /**
     * Fills agenda_items inside linearLayoutParent with one row per item. Each row comes from
     * populateAgenda with isFromDetail true, so every row here is clickable. context is cast to
     * FragmentActivity without a check, so any other Context throws ClassCastException; the
     * fragment manager is needed for two-pane clicks.
     */
    public static void populateAgendas(Context context, final View linearLayoutParent, final ViewGroup root, ArrayList<AgendaItem> agendas, boolean showHeader)
    {
        final FragmentActivity activity = ((FragmentActivity) context);
        final LayoutInflater layoutInflater = LayoutInflater.from(context);

        final View partDetailAgendaLabel = linearLayoutParent.findViewById(R.id.detail_agenda_label);

        // The label is made visible here only when there are items. With an empty list its
        // visibility stays as the layout set it, and the showHeader check below can hide the label
        // but never shows it.
        if (agendas.size() > 0)
        {
            partDetailAgendaLabel.setVisibility(View.VISIBLE);

            // A non-null section title for type agenda replaces the label text; null keeps the
            // layout's own text. The cast assumes the label view is a TextView.
            String sectionTitle = valrerenContext.getSectionManager().getTitleByType("agenda");
            if (sectionTitle != null) ((TextView) partDetailAgendaLabel).setText(sectionTitle);
        }

        if (!showHeader)
            partDetailAgendaLabel.setVisibility(View.GONE);

        // Existing children of the container are kept, and the new rows are appended after them.
        LinearLayout agendaItems = (LinearLayout) linearLayoutParent.findViewById(R.id.agenda_items);

        // i is the 1-based number of the current row, so the separator test skips only the last
        // row. Three items give row, separator, row, separator, row; an empty list adds nothing.
        int i = 0;
        int size = agendas.size();
        for (AgendaItem agendaItem : agendas)
        {
            i++;
            View agendaItemListLayout = populateAgenda(activity, layoutInflater, root, agendaItem, true);

            agendaItems.addView(agendaItemListLayout);

            //
            // Separator
            //
            if (size != i)
                agendaItems.addView(getLineSeparator(layoutInflater, root));
        }
    }

    /**
     * Sorts the caller's list in place by position, then adds one row per document to
     * documents_items. After this call the list passed in keeps the new order.
     */
    public static void populateDocuments(Context context, final View linearLayoutParent, final ViewGroup root, ArrayList<Document> documents, boolean showHeader)
    {
        // Views
        final FragmentActivity activity = ((FragmentActivity) context);

        final LayoutInflater layoutInflater = LayoutInflater.from(context);

        final View partDetailDocumentsLabel = linearLayoutParent.findViewById(R.id.detail_documents_label);

        if (documents.size() > 0)
        {
            partDetailDocumentsLabel.setVisibility(View.VISIBLE);

            String sectionTitle = valrerenContext.getSectionManager().getTitleByType("documentation");
            if (sectionTitle != null) ((TextView) partDetailDocumentsLabel).setText(sectionTitle);
        }

        if (!showHeader)
        {
            partDetailDocumentsLabel.setVisibility(View.GONE);

        }

        // Content
        int size = documents.size();

        LinearLayout documentsLayouts = (LinearLayout) linearLayoutParent.findViewById(R.id.documents_items);

        // Sort by position, missing positions count as 0
        Collections.sort(documents, new Comparator<Document>()
        {
            @Override
            public int compare(Document lhs, Document rhs)
            {

                // A null position counts as 0, so an unpositioned document sorts with the
                // position-0 ones. Positions 3, null, 1 come out as null, 1, 3. Collections.sort
                // is stable, so equal positions keep their incoming order.
                Integer lhsInt = lhs.position == null ? 0 : lhs.position;
                Integer rhsInt = rhs.position == null ? 0 : rhs.position;


                // Returns -1, 0 or 1. equals is used for the tie check because == on two boxed
                // Integers compares identity, which can differ for equal values outside the
                // small-integer cache.
                return lhsInt < rhsInt ? -1 : (lhsInt.equals(rhsInt) ? 0 : 1);
            }
        });

        int i = 0;
        for (Document document : documents)
        {
            i++;

            // Each document row uses the generic list-item layout. Its subtitle is hidden, so a
            // row shows only the name and icon.
            View menuLayout = layoutInflater.inflate(R.layout.part_detail_list_item_type_1, root, false);

            TextView title = (TextView) menuLayout.findViewById(R.id.title);
            title.setText(document.name);

            TextView subtitle = (TextView) menuLayout.findViewById(R.id.subtitle);
            subtitle.setVisibility(View.GONE);

            ImageView image = (ImageView) menuLayout.findViewById(R.id.image);
            // Every document gets the same icon, tinted with the theme UI colour string from
            // ColorFaker. Color.parseColor throws IllegalArgumentException if that string is not a
            // valid colour.
            image.setImageResource(R.drawable.page_html);

            Tools.applyColor(image, Color.parseColor(ColorFaker.get_theme_ui_color()));

            final Document finalDocument = document;
            menuLayout.setOnClickListener(v ->
            {
                Intent intent = new Intent(activity, DocumentDetailActivity.class);
                intent.putExtra("id", finalDocument.id);
                // Passes false under the full SHOW_DETAIL_TAGS key string. Intent extras are
                // matched by exact key, so the receiving screen must read this same string.
                intent.putExtra("com.valreren.app.fragment.ValrerenDetailFragment.SHOW_DETAIL_TAGS", false);
                activity.startActivity(intent);
            });

            documentsLayouts.addView(menuLayout);

            //
            // Separator
            //
            if (size != i) documentsLayouts.addView(getLineSeparator(layoutInflater, root));
        }
    }

    /**
     * Adds one row per exhibitor, showing the name and an optional photo, to exhibitor_items.
     * Tapping a row always opens ExhibitorDetailActivity; there is no two-pane branch.
     */
    public static void populateExhibitors(Context context, final View linearLayoutParent, final ViewGroup root, ArrayList<Exhibitor> exhibitors, boolean showHeader)
    {
        // Views
        final FragmentActivity activity = ((FragmentActivity) context);

        final LayoutInflater layoutInflater = LayoutInflater.from(context);

        final View partDetailExhibitorsLabel = linearLayoutParent.findViewById(R.id.detail_exhibitor_label);

        if (exhibitors.size() > 0)
        {
            partDetailExhibitorsLabel.setVisibility(View.VISIBLE);

            String sectionTitle = valrerenContext.getSectionManager().getTitleByType("exhibitor");
            if (sectionTitle != null) ((TextView) partDetailExhibitorsLabel).setText(sectionTitle);
        }

        if (!showHeader)
            partDetailExhibitorsLabel.setVisibility(View.GONE);

        // Content
        LinearLayout exhibitorsItems = (LinearLayout) linearLayoutParent.findViewById(R.id.exhibitor_items);

        int i = 0;
        int size = exhibitors.size();
        for (Exhibitor exhibitor : exhibitors)
        {
            i++;

            View exhibitorListLayout = layoutInflater.inflate(R.layout.part_detail_list_item_type_3, root, false);
            // The row is attached before its views are filled. The same view objects are filled
            // afterwards, so the order does not change what appears.
            exhibitorsItems.addView(exhibitorListLayout);

            TextView exhibitorTitle = (TextView) exhibitorListLayout.findViewById(R.id.title);

            TextView subtitle = (TextView) exhibitorListLayout.findViewById(R.id.subtitle);
            subtitle.setVisibility(View.GONE);

            ImageView imageView = (ImageView) exhibitorListLayout.findViewById(R.id.image);
            exhibitorTitle.setText(exhibitor.name);

            // Only an exhibitor with a non-null photo field starts a download, using the uncropped
            // list URL from getPhotoObject and the exhibitor list config. Without a photo, the
            // image view keeps whatever the layout gives it.
            if (exhibitor.photo != null)
            {
                ImageDownloader imageDownloader = new ImageDownloader();
                imageDownloader.download(
                        exhibitor.getPhotoObject().listUncropped,
                        imageView,
                        valrerenContext.getCurrentAppEvent(),
                        valrerenContext.getPhotoManager().getExhibitorListConfig());
            }

            exhibitorListLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, ExhibitorDetailActivity.class);
                    intent.putExtra("id", exhibitor.id);
                    // The exhibitor section of the current event is looked up at tap time. Its id,
                    // or null if none is found, goes with the exhibitor id.
                    Section section = valrerenContext.getDatabaseManager().getSectionRepository().findOneByType("exhibitor", valrerenContext.getCurrentAppEvent().id);
                    intent.putExtra("section_id", section == null ? null : section.id);
                    activity.startActivity(intent);
                }
            });

            //
            // Separator
            //
            if (size != i)
                exhibitorsItems.addView(getLineSeparator(layoutInflater, root));
        }
    }

    /**
     * Unlike the other builders, this one does not cast context, because the click only starts an
     * activity from the given context. The label is never retitled from the section manager.
     */
    public static void populateGenericItems(final Context context, final View linearLayoutParent, final ViewGroup root, ArrayList<GenericItem> genericItems, boolean showHeader)
    {
        // Views
        final LayoutInflater layoutInflater = LayoutInflater.from(context);

        final View partDetailGenericItemsLabel = linearLayoutParent.findViewById(R.id.detail_generic_item_label);

        if (genericItems.size() > 0)
            partDetailGenericItemsLabel.setVisibility(View.VISIBLE);

        if (!showHeader)
            partDetailGenericItemsLabel.setVisibility(View.GONE);

        // Content
        LinearLayout genericItemLayouts = (LinearLayout) linearLayoutParent.findViewById(R.id.generic_items);

        int size = genericItems.size();

        int i = 0;
        for (GenericItem genericItem : genericItems)
        {
            i++;

            // A fresh adapter per item holds a one-element list. getView(0, null, parent) then
            // makes it build that single row from scratch, reusing the adapter's row layout and
            // binding without any ListView.
            GenericItemListAdapter adapter = new GenericItemListAdapter(context);

            // Double-brace initialisation creates an anonymous ArrayList subclass whose instance
            // initializer adds the current item.
            adapter.setItems(new ArrayList<Object>()
            {
                {
                    add(genericItem);
                }
            });

            View adapterView = adapter.getView(0, null, genericItemLayouts);

            adapterView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent newIntent = new Intent(context, GenericItemDetailActivity.class);
                    newIntent.putExtra("id", genericItem.id);
                    // Passes show_tags false along with the item id to the generic item detail
                    // screen.
                    newIntent.putExtra("show_tags", false);
                    context.startActivity(newIntent);
                }
            });

            genericItemLayouts.addView(adapterView);

            //
            // Separator
            //
            if (size != i)
                genericItemLayouts.addView(getLineSeparator(layoutInflater, root));
        }
    }

    /**
     * Adds one row per map to map_items, with a static-map preview or the map's own image. A tap
     * opens the map detail as a fragment in two-pane mode or as an activity otherwise.
     */
    public static void populateMaps(Context context, final View linearLayoutParent, final ViewGroup root, ArrayList<Map> maps, boolean showHeader)
    {
        // Views
        final FragmentActivity activity = ((FragmentActivity) context);

        final LayoutInflater layoutInflater = LayoutInflater.from(context);

        final View partDetailMapsLabel = linearLayoutParent.findViewById(R.id.detail_maps_label);

        if (maps.size() > 0)
        {
            partDetailMapsLabel.setVisibility(View.VISIBLE);

            String sectionTitle = valrerenContext.getSectionManager().getTitleByType("maps");
            if (sectionTitle != null) ((TextView) partDetailMapsLabel).setText(sectionTitle);
        }

        if (!showHeader)
            partDetailMapsLabel.setVisibility(View.GONE);

        LinearLayout mapItems = (LinearLayout) linearLayoutParent.findViewById(R.id.map_items);

        // Only this builder empties its container first, so calling it again replaces the map rows
        // instead of appending more.
        mapItems.removeAllViews();

        // Content
        int size = maps.size();

        int i = 0;
        for (final Map map : maps)
        {
            i++;

            View mapsListLayout = layoutInflater.inflate(R.layout.part_detail_list_item_type_1, root, false);

            TextView title = (TextView) mapsListLayout.findViewById(R.id.title);
            title.setText(map.name);

            TextView subtitle = (TextView) mapsListLayout.findViewById(R.id.subtitle);
            subtitle.setVisibility(View.GONE);

            ImageView imageView = (ImageView) mapsListLayout.findViewById(R.id.image);
            // The default map icon is set before any download starts, so the row has an image from
            // the start.
            imageView.setImageResource(R.drawable.map_type_default);

            // A map with a location gets a static map image centred on latitude,longitude at zoom
            // 15 and 298 by 298 pixels. A map without one uses the list URL of its own image
            // object. Both go through ImageDownloader with the map list config.
            if (map.hasLocation())
            {
                final String url = "https://maps.google.com/maps/api/staticmap?center=" + map.latitude + "," + map.longitude + "&zoom=15&size=298x298&sensor=false&key=YOUR_GOOGLE_MAPS_API_KEY";

                ImageDownloader imageDownloader = new ImageDownloader();
                imageDownloader.download(
                        url,
                        imageView,
                        valrerenContext.getCurrentAppEvent(),
                        valrerenContext.getPhotoManager().getMapListConfig());
            }
            else
            {
                ImageDownloader imageDownloader = new ImageDownloader();
                imageDownloader.download(
                        map.getImageObject().list,
                        imageView,
                        valrerenContext.getCurrentAppEvent(),
                        valrerenContext.getPhotoManager().getMapListConfig());
            }

            mapsListLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Same two-pane logic as agenda rows, with a MapDetailFragment carrying the
                    // map id. The single-pane path looks up the maps section of the current event.
                    if (isMultiPaneActive(activity))
                    {
                        //
                        // Multiview
                        //
                        FragmentManager fragmentManager = activity.getSupportFragmentManager();
                        Fragment detailFragment = (Fragment) fragmentManager.findFragmentById(R.id.detail_fragment);
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                        Bundle bundle = new Bundle();
                        bundle.putString("id", map.id);

                        MapDetailFragment mapDetailFragment = new MapDetailFragment();
                        mapDetailFragment.setArguments(bundle);

                        if (detailFragment == null)
                        {
                            fragmentTransaction.add(R.id.detail_fragment, mapDetailFragment);
                        }
                        else
                        {
                            fragmentTransaction.replace(R.id.detail_fragment, mapDetailFragment);
                        }

                        // As with agenda rows, adding to the back stack lets Back return to the
                        // previous detail pane.
                        fragmentTransaction.addToBackStack(null)
                                .commit();
                    }
                    else
                    {
                        //
                        // Uniview
                        //
                        Intent intent = new Intent(activity, MapsDetailActivity.class);
                        intent.putExtra("id", map.id);
                        Section section = valrerenContext.getDatabaseManager().getSectionRepository().findOneByType("maps", valrerenContext.getCurrentAppEvent().id);
                        intent.putExtra("section_id", section == null ? null : section.id);
                        activity.startActivity(intent);
                    }
                }
            });

            mapItems.addView(mapsListLayout);

            //
            // Separator
            //
            if (size != i)
                mapItems.addView(getLineSeparator(layoutInflater, root));
        }
    }

    /**
     * Adds one row per page, showing the title and an icon chosen by whether the page has a url.
     * The label is shown or hidden but never retitled.
     */
    public static void populatePages(final Context context, final View linearLayoutParent, final ViewGroup root, ArrayList<Page> pages, boolean showHeader)
    {
        // Views
        final LayoutInflater layoutInflater = LayoutInflater.from(context);

        final View partDetailPagesLabel = linearLayoutParent.findViewById(R.id.detail_page_label);
        if (pages.size() > 0)
            partDetailPagesLabel.setVisibility(View.VISIBLE);

        if (!showHeader)
            partDetailPagesLabel.setVisibility(View.GONE);

        // Content
        LinearLayout pageItems = (LinearLayout) linearLayoutParent.findViewById(R.id.page_items);

        int size = pages.size();

        int i = 0;
        for (final Page page : pages)
        {
            i++;

            View pagesListLayout = layoutInflater.inflate(R.layout.part_detail_list_item_type_1, root, false);

            TextView title = (TextView) pagesListLayout.findViewById(R.id.title);

            TextView subtitle = (TextView) pagesListLayout.findViewById(R.id.subtitle);

            ImageView imageView = (ImageView) pagesListLayout.findViewById(R.id.image);

            title.setText(page.title);

            subtitle.setVisibility(View.GONE);

            // A null url picks the page_html icon, any non-null url the page_url icon. Both are
            // then tinted with the theme UI colour.
            imageView.setImageResource(page.url == null ? R.drawable.page_html : R.drawable.page_url);

            Tools.applyColor(imageView, Color.parseColor(ColorFaker.get_theme_ui_color()));

            pagesListLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(context, PageDetailActivity.class);
                    intent.putExtra("id", page.id);
                    // Passes false under this drawer key string. The receiving activity must read
                    // the same exact string.
                    intent.putExtra("com.valreren.app.activity.base.ValrerenDrawerActivity,ACTIVE_DRAWER", false);
                    context.startActivity(intent);
                }
            });

            pageItems.addView(pagesListLayout);

            //
            // Separator
            //
            if (size != i)
                pageItems.addView(getLineSeparator(layoutInflater, root));

        }
    }

    /**
     * Fills one action row with icon, tint and text. The listener is set on the whole parent, so a
     * tap anywhere in the row fires it. iconColor is a colour int such as Color.parseColor
     * returns, not a resource id.
     */
    public static void populatePartActionType1(View mainLayoutParent, int iconResourceId, int iconColor, String text, View.OnClickListener onClickListener)
    {
        ImageView part_action_type_1_image = (ImageView) mainLayoutParent.findViewById(R.id.part_action_type_1_image);
        TextView part_action_type_1_text = (TextView) mainLayoutParent.findViewById(R.id.part_action_type_1_text);

        part_action_type_1_image.setImageResource(iconResourceId);
        Tools.applyColor(part_action_type_1_image, iconColor);
        part_action_type_1_text.setText(text);
        mainLayoutParent.setOnClickListener(onClickListener);
    }

    /**
     * Sets the title. A null subtitle hides its view, while an empty string is set as text and
     * leaves visibility unchanged.
     */
    public static void populatePartDetailHeaderType2(View view, String title, String subtitle)
    {
        // Title
        TextView titleWid = (TextView) view.findViewById(R.id.title);
        titleWid.setText(title);

        // Subtitle
        TextView subtitleWid = (TextView) view.findViewById(R.id.subtitle);
        if (subtitle == null)
            subtitleWid.setVisibility(View.GONE);
        else
            subtitleWid.setText(subtitle);
    }

    /**
     * Delegates entirely to the type 2 header, so both header types are filled the same way.
     */
    public static void populatePartDetailHeaderType3(View view, String title, String subtitle)
    {
        populatePartDetailHeaderType2(view, title, subtitle);
    }

    /**
     * The whole block's visibility follows the text. null or whitespace-only text clears the text
     * view and hides the block; anything else is rendered through Tools.populateFromHTML and shows
     * it. For example, a string of spaces hides it and a short bold tag shows it. A null label
     * hides just the label view.
     */
    public static void populatePartDetailLabelAndTextType1(View mainLayoutParent, String label, String text)
    {
        // Label
        TextView textView = (TextView) mainLayoutParent.findViewById(R.id.label);
        if (label == null)
            textView.setVisibility(View.GONE);
        else
            textView.setText(label);

        // Text
        TextView text1 = (TextView) mainLayoutParent.findViewById(R.id.text);

        if (text != null && text.trim().length() > 0)
        {
            Tools.populateFromHTML(text1, text);
            mainLayoutParent.setVisibility(View.VISIBLE);
        }
        else
        {
            // Clearing the text as well as hiding the block means content from an earlier call
            // does not remain in the view.
            text1.setText("");
            mainLayoutParent.setVisibility(View.GONE);
        }
    }

    /**
     * Fills a two-line info block with a photo. title1 and title2 are set as plain text, and the
     * image is downloaded with the caller's config. onImageLoaded is passed to the downloader in
     * both branches.
     */
    public static void populatePartInfoPhoto(View partInfo, final String title1, String title2, String photoURL, ImageConfig imageConfig, Runnable onImageLoaded)
    {
        TextView textView1 = (TextView) partInfo.findViewById(R.id.part_info_photo_text1);
        textView1.setText(title1);

        TextView textView2 = (TextView) partInfo.findViewById(R.id.part_info_photo_text2);
        textView2.setText(title2);

        ImageView imageView1 = (ImageView) partInfo.findViewById(R.id.part_info_photo_image1);
        ViewGroup.LayoutParams params = imageView1.getLayoutParams();
        // Forces the image to a 149 dp square, converted to pixels through Tools.dpToPx with the
        // application context. The changed params are applied by setLayoutParams just after.
        params.height = Tools.dpToPx(valrerenContext.getContext(), 149);
        params.width = Tools.dpToPx(valrerenContext.getContext(), 149);

        imageView1.setLayoutParams(params);

        ImageDownloader imageDownloader = new ImageDownloader();

        // Tiene foto
        if (photoURL != null)
            imageDownloader.download(
                    photoURL,
                    imageView1,
                    valrerenContext.getCurrentAppEvent(),
                    imageConfig,
                    onImageLoaded);
            // No tiene foto
        else
            imageDownloader.download(
                    null,
                    imageView1,
                    valrerenContext.getCurrentAppEvent(),
                    imageConfig,
                    onImageLoaded);
    }

    /**
     * Adds one row per social media entry to social_media_items. A tap opens the entry's url in
     * EmbedBrowserActivity, and the label is never retitled.
     */
    public static void populateSocialMedia(Context context, final View linearLayoutParent, final ViewGroup root, ArrayList<SocialMedia> socialMedias, boolean showHeader)
    {
        // Views
        final FragmentActivity activity = ((FragmentActivity) context);

        final LayoutInflater layoutInflater = LayoutInflater.from(context);

        final View partDetailSocialMediaLabel = linearLayoutParent.findViewById(R.id.detail_social_media_label);

        if (socialMedias.size() > 0)
            partDetailSocialMediaLabel.setVisibility(View.VISIBLE);

        if (!showHeader)
            partDetailSocialMediaLabel.setVisibility(View.GONE);

        // Content
        LinearLayout socialMediaItems = (LinearLayout) linearLayoutParent.findViewById(R.id.social_media_items);

        int size = socialMedias.size();

        int i = 0;
        for (final SocialMedia socialMedia : socialMedias)
        {
            i++;

            View socialMediasListLayout = layoutInflater.inflate(R.layout.part_detail_list_item_type_1, root, false);

            TextView titleView = (TextView) socialMediasListLayout.findViewById(R.id.title);

            TextView subtitleView = (TextView) socialMediasListLayout.findViewById(R.id.subtitle);

            ImageView imageView = (ImageView) socialMediasListLayout.findViewById(R.id.image);


            titleView.setText(socialMedia.name);

            subtitleView.setVisibility(View.GONE);

            // The icon comes from the static SocialMedia.iconResources lookup keyed by the entry's
            // type, and is then tinted with the theme UI colour.
            imageView.setImageResource(SocialMedia.iconResources.get(socialMedia.type));

            Tools.applyColor(imageView, Color.parseColor(ColorFaker.get_theme_ui_color()));

            socialMediasListLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(context, EmbedBrowserActivity.class);

                    // The URL is passed under the key com.valreren.app.activity, which the browser
                    // activity must read under the same key.
                    intent.putExtra("com.valreren.app.activity", socialMedia.url);
                    // Passes false under this drawer key string. The receiving activity must read
                    // the same exact string.
                    intent.putExtra("com.valreren.app.activity.base.ValrerenDrawerActivity,ACTIVE_DRAWER", false);
                    context.startActivity(intent);
                }
            });

            socialMediaItems.addView(socialMediasListLayout);

            //
            // Separator
            //
            if (size != i)
                socialMediaItems.addView(getLineSeparator(layoutInflater, root));
        }
    }

    // widget:

    public static void populateSocialNets(final Activity activity, LinearLayout linearLayoutParent, LayoutInflater layoutInflaterParent, ArrayList<SocialNet> socialNets)
    {
        // Clears the parent first, so repeated calls replace the widget. An empty list returns
        // here with the parent left empty and no widget inflated.
        linearLayoutParent.removeAllViews();

        if (socialNets.size() == 0)
            return;

        final View socialWidget = layoutInflaterParent.inflate(R.layout.widget_social_net, linearLayoutParent, false);

        ViewGroup widgetSocialNetIconList = socialWidget.findViewById(R.id.widget_social_net_icon_list);

        final TextView socialNetsLink = socialWidget.findViewById(R.id.widget_social_net_link_visible);

        // The link line's text colour comes from ColorFaker. Its text and click listener are set
        // only when an icon is tapped.
        socialNetsLink.setTextColor(Color.parseColor(ColorFaker.widgetSocialNetLinkVisible()));

        // One list is shared by every icon's click handler, so a tap can reset all icons. It is
        // fully filled by the loop before any tap can reach a handler.
        final ArrayList<ImageView> socialWidgetsImageViews = new ArrayList<>();

        for (final SocialNet iterator : socialNets)
        {
            // Each icon sits in a LinearLayout styled by the widgetSocialNetsIconItem theme
            // attribute. The holder is 40 dp square with weight 0, so icons keep a fixed size in
            // the row.
            LinearLayout linearLayout = new LinearLayout(activity, null, R.attr.widgetSocialNetsIconItem);
            linearLayout.setGravity(Gravity.CENTER);

            int widthAndHeight = Tools.dpToPx(activity, 40);
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    widthAndHeight, widthAndHeight, 0));

            final ImageView imageView = new ImageView(activity);

            // The drawable is resolved from the net's icon name through
            // Tools.getIconResourceByType. Every icon starts in the social widget background
            // colour.
            imageView.setImageResource(Tools.getIconResourceByType(activity.getApplicationContext(), iterator.icon));

            Tools.applyColor(imageView, activity.getApplicationContext().getResources().getColor(R.color.social_widget_background_color));

            socialWidgetsImageViews.add(imageView);

            imageView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The link line shows the tapped net's url and gets a new SocialListListener
                    // for that net. This replaces any listener set by an earlier tap.
                    socialNetsLink.setText(iterator.url);
                    socialNetsLink.setOnClickListener(new SocialListListener(iterator, activity));

                    // Every icon is reset to the default colour, then the tapped one gets the on
                    // colour from ColorFaker. Only the most recently tapped icon ends up
                    // highlighted.
                    for (ImageView socialWidgetImageView : socialWidgetsImageViews)
                    {
                        Tools.removeColor(socialWidgetImageView);
                        Tools.applyColor(socialWidgetImageView, activity.getApplicationContext().getResources().getColor(R.color.social_widget_background_color));
                    }

                    Tools.applyColor(imageView, Color.parseColor(ColorFaker.social_widget_background_color_on()));
                }
            });

            linearLayout.addView(imageView);

            widgetSocialNetIconList.addView(linearLayout);
        }

        // The finished widget, with all its icons, is attached only after the loop.
        linearLayoutParent.addView(socialWidget);
    }

    /**
     * Adds one row per speaker to speaker_items, with name, optional title and photo. A tap opens
     * the speaker detail as a fragment in two-pane mode or as an activity otherwise.
     */
    public static void populateSpeakers(Context context, final View linearLayoutParent, final ViewGroup root, ArrayList<Speaker> speakers, boolean showHeader)
    {
        // Views
        final FragmentActivity activity = ((FragmentActivity) context);

        final LayoutInflater layoutInflater = LayoutInflater.from(context);

        final View partDetailSpeakerLabel = linearLayoutParent.findViewById(R.id.detail_speaker_label);

        if (speakers.size() > 0)
        {
            partDetailSpeakerLabel.setVisibility(View.VISIBLE);

            String sectionTitle = valrerenContext.getSectionManager().getTitleByType("speakers");
            if (sectionTitle != null) ((TextView) partDetailSpeakerLabel).setText(sectionTitle);
        }

        if (!showHeader)
            partDetailSpeakerLabel.setVisibility(View.GONE);

        // Content
        LinearLayout speakerItems = (LinearLayout) linearLayoutParent.findViewById(R.id.speaker_items);

        int size = speakers.size();

        int i = 0;
        for (final Speaker speaker : speakers)
        {
            i++;

            // Speakers use list_item_type_1, whose views are name, title and photoList, not the
            // title, subtitle and image of the part_detail layouts.
            View listLayout = layoutInflater.inflate(R.layout.list_item_type_1, root, false);

            TextView name = (TextView) listLayout.findViewById(R.id.name);

            name.setText(speaker.name);

            TextView title = (TextView) listLayout.findViewById(R.id.title);

            // The title line is shown only for a non-null, non-empty title. It is set visible
            // explicitly in that case and hidden otherwise.
            if (speaker.title != null && speaker.title.length() > 0)
            {
                title.setVisibility(View.VISIBLE);
                title.setText(speaker.title);
            }
            else
            {
                title.setVisibility(View.GONE);
            }

            ImageView imageView = (ImageView) listLayout.findViewById(R.id.photoList);

            ImageDownloader imageDownloader = new ImageDownloader();

            // Unlike exhibitors and sponsors, every speaker starts a download with no photo check.
            // It uses the list URL from getPhotoObject and a speaker list config built with a null
            // argument.
            imageDownloader.download(
                    speaker.getPhotoObject().list,
                    imageView,
                    valrerenContext.getCurrentAppEvent(),
                    valrerenContext.getPhotoManager().getSpeakerListConfig(null));

            listLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The same list_fragment test as isMultiPane, written inline. It runs at tap
                    // time.
                    if (activity.findViewById(R.id.list_fragment) != null)
                    {
                        //
                        // Multiview
                        //
                        FragmentManager fragmentManager = activity.getSupportFragmentManager();
                        Fragment detailFragment = (Fragment) fragmentManager.findFragmentById(R.id.detail_fragment);
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                        Bundle bundle = new Bundle();
                        bundle.putString("id", speaker.id);

                        SpeakerDetailFragment speakerDetailFragment = new SpeakerDetailFragment();
                        speakerDetailFragment.setArguments(bundle);

                        if (detailFragment == null)
                        {
                            fragmentTransaction.add(R.id.detail_fragment, speakerDetailFragment);
                        }
                        else
                        {
                            fragmentTransaction.replace(R.id.detail_fragment, speakerDetailFragment);
                        }

                        // As with agenda and map rows, the fragment swap is added to the back
                        // stack so Back restores the previous detail.
                        fragmentTransaction.addToBackStack(null)
                                .commit();
                    }
                    else
                    {
                        //
                        // Uniview
                        //
                        Intent intent = new Intent(activity, SpeakerDetailActivity.class);
                        intent.putExtra("id", speaker.id);
                        Section section = valrerenContext.getDatabaseManager().getSectionRepository().findOneByType("speakers", valrerenContext.getCurrentAppEvent().id);
                        intent.putExtra("section_id", section == null ? null : section.id);
                        activity.startActivity(intent);
                    }
                }
            });

            speakerItems.addView(listLayout);

            //
            // Separator
            //
            if (size != i)
                speakerItems.addView(getLineSeparator(layoutInflater, root));
        }
    }

    /**
     * Adds one row per sponsor to sponsor_items, with name and optional photo. A tap always opens
     * SponsorDetailActivity, with the sponsors section id of the current event or null.
     */
    public static void populateSponsors(Context context, final View linearLayoutParent, final ViewGroup root, ArrayList<Sponsor> sponsors, boolean showHeader)
    {
        // Views
        final FragmentActivity activity = ((FragmentActivity) context);

        final LayoutInflater layoutInflater = LayoutInflater.from(context);

        final View partDetailSponsorLabel = linearLayoutParent.findViewById(R.id.detail_sponsor_label);

        if (sponsors.size() > 0)
        {
            partDetailSponsorLabel.setVisibility(View.VISIBLE);
            String sectionTitle = valrerenContext.getSectionManager().getTitleByType("sponsors");
            if (sectionTitle != null) ((TextView) partDetailSponsorLabel).setText(sectionTitle);
        }

        if (!showHeader)
            partDetailSponsorLabel.setVisibility(View.GONE);

        // Content
        LinearLayout sponsorsItems = (LinearLayout) linearLayoutParent.findViewById(R.id.sponsor_items);

        int size = sponsors.size();

        int i = 0;
        for (final Sponsor sponsor : sponsors)
        {
            i++;

            View sponsorListLayout = layoutInflater.inflate(R.layout.part_detail_list_item_type_3, root, false);
            sponsorsItems.addView(sponsorListLayout);

            TextView sponsorTitle = (TextView) sponsorListLayout.findViewById(R.id.title);

            TextView subtitle = (TextView) sponsorListLayout.findViewById(R.id.subtitle);
            subtitle.setVisibility(View.GONE);

            ImageView imageView = (ImageView) sponsorListLayout.findViewById(R.id.image);
            sponsorTitle.setText(sponsor.name);

            // Only a sponsor with a non-null photo field starts a download, using the uncropped
            // list URL. Sponsors use the exhibitor list image config.
            if (sponsor.photo != null)
            {
                ImageDownloader imageDownloader = new ImageDownloader();
                imageDownloader.download(
                        sponsor.getPhotoObject().listUncropped,
                        imageView,
                        valrerenContext.getCurrentAppEvent(),
                        valrerenContext.getPhotoManager().getExhibitorListConfig());
            }

            sponsorListLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, SponsorDetailActivity.class);
                    intent.putExtra("id", sponsor.id);
                    Section section = valrerenContext.getDatabaseManager().getSectionRepository().findOneByType("sponsors", valrerenContext.getCurrentAppEvent().id);
                    intent.putExtra("section_id", section == null ? null : section.id);
                    activity.startActivity(intent);
                }
            });


            //
            // Separator
            //
            if (size != i)
                sponsorsItems.addView(getLineSeparator(layoutInflater, root));
        }
    }

    /**
     * Adds one row per survey to survey_items. Each row shows a bullet coloured by whether the
     * survey has been sent, and a tap opens SurveyDetail2Activity with the survey id.
     */
    public static void populateSurveys(final Context context, final View linearLayoutParent, final ViewGroup root, ArrayList<Survey> surveys, boolean showHeader)
    {
        // Views
        final FragmentActivity activity = ((FragmentActivity) context);

        final LayoutInflater layoutInflater = LayoutInflater.from(context);

        final View partDetailSurveysLabel = linearLayoutParent.findViewById(R.id.detail_surveys_label);

        if (surveys.size() > 0)
            partDetailSurveysLabel.setVisibility(View.VISIBLE);

        if (!showHeader)
            partDetailSurveysLabel.setVisibility(View.GONE);

        // Content
        LinearLayout surveyItems = (LinearLayout) linearLayoutParent.findViewById(R.id.survey_items);

        int size = surveys.size();

        int i = 0;
        for (final Survey survey : surveys)
        {
            i++;

            // Reuses the message-thread row layout. createdBy holds the survey name, lastmessage
            // and lastMessageDate are hidden, and status shows the bullet.
            View surveyListLayout = layoutInflater.inflate(R.layout.part_message_thread_list_item, root, false);

            TextView titleView = (TextView) surveyListLayout.findViewById(R.id.createdBy);

            TextView subtitle = (TextView) surveyListLayout.findViewById(R.id.lastmessage);

            ImageView statusView = (ImageView) surveyListLayout.findViewById(R.id.status);

            View date = surveyListLayout.findViewById(R.id.lastMessageDate);
            date.setVisibility(View.GONE);

            titleView.setText(survey.name);

            subtitle.setVisibility(View.GONE);

            // Both states use the same bullet icon, and only the tint differs. surveyHasSent true
            // gives the color_read resource; false gives ColorFaker's unread colour.
            if (valrerenContext.getSurveyManager().surveyHasSent(survey))
            {
                statusView.setImageResource(R.drawable.ic_bullet_icon);
                Tools.applyColor(statusView, context.getResources().getColor(R.color.color_read));
            }
            else
            {
                statusView.setImageResource(R.drawable.ic_bullet_icon);
                Tools.applyColor(statusView, Color.parseColor(ColorFaker.color_unread()));
            }

            surveyListLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, SurveyDetail2Activity.class);
                    intent.putExtra("id", survey.id);
                    activity.startActivity(intent);
                }
            });

            surveyItems.addView(surveyListLayout);

            //
            // Separator
            //
            if (size != i)
                surveyItems.addView(getLineSeparator(layoutInflater, root));
        }
    }

    /**
     * Adds one row per video to videos_items, with name and a thumbnail. A tap opens
     * VideoDetailActivity with the video id.
     */
    public static void populateVideos(final Context context, final View linearLayoutParent, final ViewGroup root, ArrayList<Video> videos, boolean showHeader)
    {
        // Views
        final FragmentActivity activity = ((FragmentActivity) context);

        final LayoutInflater layoutInflater = LayoutInflater.from(context);

        final View partDetailVideoLabel = linearLayoutParent.findViewById(R.id.detail_video_label);

        if (videos.size() > 0)
            partDetailVideoLabel.setVisibility(View.VISIBLE);

        if (!showHeader)
            partDetailVideoLabel.setVisibility(View.GONE);

        // Content
        LinearLayout videoItems = (LinearLayout) linearLayoutParent.findViewById(R.id.videos_items);

        int size = videos.size();

        int i = 0;
        for (final Video video : videos)
        {
            i++;

            View videoListLayout = layoutInflater.inflate(R.layout.part_detail_list_item_type_1, root, false);

            TextView title = (TextView) videoListLayout.findViewById(R.id.title);

            TextView subtitle = (TextView) videoListLayout.findViewById(R.id.subtitle);
            subtitle.setVisibility(View.GONE);

            title.setText(video.name);

            ImageView imageView = (ImageView) videoListLayout.findViewById(R.id.image);
            // A placeholder icon tinted with the theme colour is set first. A cached thumbnail,
            // when present, replaces it right below.
            imageView.setImageResource(R.drawable.list_item_video);

            Tools.applyColor(imageView, Color.parseColor(ColorFaker.get_theme_ui_color()));

            // Use the cached thumbnail if there is one, otherwise build it in the background
            Bitmap bitmap = (Bitmap) valrerenContext.getImageCache().get(video.url);
            // The image cache is keyed by video.url, and its value is cast to Bitmap. On a miss, a
            // ThumbVideoTask gets the image view and URL, so two rows with the same uncached URL
            // each start their own task.
            if (bitmap != null)
                imageView.setImageBitmap(bitmap);
            else
                new ThumbVideoTask(valrerenContext, context, imageView, video.url).execute();

            videoListLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, VideoDetailActivity.class);
                    intent.putExtra("id", video.id);
                    activity.startActivity(intent);
                }
            });

            videoItems.addView(videoListLayout);

            //
            // Separator
            //
            if (size != i)
                videoItems.addView(getLineSeparator(layoutInflater, root));
        }
    }
}
