/*
 * Shows a section's agenda items grouped by day and switches between the full, filterable agenda
 * and a favourites-only "my agenda" list. Two buttons built by renderAgendaButtons call
 * showMyAgenda or hideMyAgenda. These set the showMyAgenda flag, swap the two buttons' colours,
 * show or hide the filters and then call updateList. updateList reads the flag to pick the query,
 * groups the rows by day and, in full mode, keeps only the active day's groups before handing them
 * to the adapter. A long press toggles an item's favourite state, and the flag is saved and
 * restored with the instance state and reapplied in onResume.
 */
package com.valreren.app.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.adapter.AgendaListAdapter;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.data.DatableComparator;
import com.valreren.app.filter.Filter;
import com.valreren.app.filter.MyAgendaFilter;
import com.valreren.app.filter.SearchFilter;
import com.valreren.app.filter.Tag2Filter;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class AgendaListFragment extends ValrerenListFragment {
    View buttonMyAgenda;
    View buttonAgenda;
    /**
     * Mode flag: true means only the user's favourites are listed, false means the full agenda
     * with the filters map. updateList, getNoItemsMessage and hasSearch all read it, so it must be
     * set before any of them run.
     */
    Boolean showMyAgenda = Boolean.FALSE;
    ViewGroup bottomActions;
    private View agendaButtons;
    /**
     * Bundle key under which the mode flag is saved in onSaveInstanceState and read back in
     * onViewStateRestored.
     */
    private static final String SHOW_MY_AGENDA = "com.valreren.app.fragment.AgendaListFragment.SHOW_MY_AGENDA";

    private String getTitleAgenda(){
        return getSection().name;
    }

    private String getTitleMyAgenda(){
        // The my_agenda string is used as a format pattern, with the section name as its only
        // argument.
        return String.format(getString(R.string.my_agenda), getSection().name);
    }

    /**
     * The selected button gets the theme colour as background with final_color_1 text and icon,
     * and the other button gets the inverse. The flag is set before updateList because updateList
     * reads it to choose the query.
     */
    private void showMyAgenda(){
        getActivity().setTitle(getTitleMyAgenda());
        showMyAgenda = Boolean.TRUE;

        buttonMyAgenda.setBackgroundColor(Color.parseColor(ColorFaker.get_theme_ui_color()));
        ((TextView)buttonMyAgenda.findViewById(R.id.myAgendaText)).setTextColor(getResources().getColor(R.color.final_color_1));
        Tools.applyColor((ImageView) buttonMyAgenda.findViewById(R.id.myAgendaImage), getResources().getColor(R.color.final_color_1));

        buttonAgenda.setBackgroundColor(getResources().getColor(R.color.final_color_1));
        ((TextView)buttonAgenda.findViewById(R.id.agendaText)).setTextColor(Color.parseColor(ColorFaker.get_theme_ui_color()));
        Tools.applyColor((ImageView) buttonAgenda.findViewById(R.id.agendaImage), Color.parseColor(ColorFaker.get_theme_ui_color()));

        // The filters are hidden because the my-agenda query ignores the shared filters map.
        hideFilters();
        updateList();
    }

    /**
     * Mirror of showMyAgenda: restores the plain section title, gives the agenda button the
     * selected colours and brings the filters back.
     */
    private void hideMyAgenda(){
        getActivity().setTitle(getTitleAgenda());
        showMyAgenda = Boolean.FALSE;
        buttonMyAgenda.setBackgroundColor(getResources().getColor(R.color.final_color_1));
        ((TextView)buttonMyAgenda.findViewById(R.id.myAgendaText)).setTextColor(Color.parseColor(ColorFaker.get_theme_ui_color()));
        Tools.applyColor((ImageView) buttonMyAgenda.findViewById(R.id.myAgendaImage), Color.parseColor(ColorFaker.get_theme_ui_color()));

        buttonAgenda.setBackgroundColor(Color.parseColor(ColorFaker.get_theme_ui_color()));
        ((TextView)buttonAgenda.findViewById(R.id.agendaText)).setTextColor(getResources().getColor(R.color.final_color_1));
        Tools.applyColor((ImageView) buttonAgenda.findViewById(R.id.agendaImage), getResources().getColor(R.color.final_color_1));

        showFilters();
        updateList();
    }

    /**
     * Builds a new button bar on each call and rebinds buttonMyAgenda and buttonAgenda to it.
     * Later recolouring therefore always targets the bar most recently added by onCreateView. It
     * is inflated without a parent because onCreateView adds it to bottomActions itself.
     */
    private View renderAgendaButtons() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View actions = inflater.inflate(R.layout.agenda_buttons, null);
        ShapeDrawable border = new ShapeDrawable(new RectShape());

        border.getPaint().setColor(Color.parseColor(ColorFaker.getConfig().theme_ui_color));
        border.getPaint().setStrokeWidth(Tools.dpToPx(getContext(), 1));

        actions.setBackgroundDrawable(border);

        buttonMyAgenda = actions.findViewById(R.id.myAgendaButton);
        ((TextView)buttonMyAgenda.findViewById(R.id.myAgendaText)).setText(getTitleMyAgenda());
        buttonMyAgenda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMyAgenda();
            }
        });

        buttonAgenda = actions.findViewById(R.id.agendaButton);
        ((TextView)buttonAgenda.findViewById(R.id.agendaText)).setText(getTitleAgenda());
        buttonAgenda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMyAgenda();
            }
        });

        return actions;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // bottomActions lives in the hosting activity's layout, not this fragment's, so the bar
        // added by an earlier onCreateView is removed before the new one is added.
        bottomActions = (ViewGroup) getActivity().findViewById(R.id.bottomActions);

        // When the my-agenda feature is off, the whole bottomActions container is hidden. The bar
        // is still built and added below.
        if (!valrerenContext.getConfigBoolean("com.valreren.app.CNF_MY_AGENDA_ENABLED")) {
            bottomActions.setVisibility(View.GONE);
        }

        if (agendaButtons != null) {
            bottomActions.removeView(agendaButtons);
        }
        agendaButtons = renderAgendaButtons();
        bottomActions.addView(agendaButtons);

        // The long press only acts when the feature is on and the row is an AgendaItem, so rows of
        // any other type are ignored. A non-favourite with no overlap is added at once, an
        // overlapping one needs confirmation, and an existing favourite is removed. Returning true
        // consumes the press even when nothing changed.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (valrerenContext.getConfigBoolean("com.valreren.app.CNF_MY_AGENDA_ENABLED")) {
                    Object listItem = parent.getItemAtPosition(position);
                    if (listItem instanceof AgendaItem) {
                        AgendaItem agendaItem = (AgendaItem) listItem;
                        String agendaItemId = agendaItem.id;
                        if(!valrerenContext.getFavouriteManager().isFavourite("agenda_item", agendaItemId)){

                            if(!valrerenContext.getFavouriteManager().isAgendaItemOverlap(agendaItem)) {
                                valrerenContext.getFavouriteManager().toggleFavourite(agendaItemId, "agenda_item", valrerenContext.getCurrentAppEvent().id);
                            }else{
                                warningToAddFavourite(agendaItem);
                            }
                        }else{
                            valrerenContext.getFavouriteManager().toggleFavourite(agendaItemId, "agenda_item", valrerenContext.getCurrentAppEvent().id);
                        }
                        // The list reloads straight away. In the overlap case nothing has been
                        // toggled yet, and the dialog's confirm handler refreshes the adapter
                        // itself.
                        updateList();

                    }
                }
                return true;
            }
        });
        return view;
    }

    /**
     * Only reached for items that are not yet favourites, so toggleFavourite in the confirm
     * handler adds the item. The handler only notifies the adapter and does not call updateList.
     * The second listener is empty, so declining leaves everything unchanged.
     */
    private void warningToAddFavourite(final AgendaItem agendaItem){

        UITools.alertUser(getActivity(),
                String.format(getString(R.string.my_agenda_coincident_item), getSection().name),
                Boolean.TRUE,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        valrerenContext.getFavouriteManager().toggleFavourite(agendaItem.id,
                                "agenda_item",
                                valrerenContext.getCurrentAppEvent().id);
                        ((BaseListAdapter) baseListAdapter).notifyDataSetChanged();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                },
                getString(R.string.add));
    }

    @Override
    public void onResume(){
        super.onResume();
        if(showMyAgenda){
            showMyAgenda();
        }else{
            hideMyAgenda();
        }
    }


    @Override
    public void updateList() {
        // The section_type extra from the hosting activity's intent keys the tag manager's
        // active-day lookup.
        String sectionType = getActivity().getIntent().getStringExtra("section_type");

        // Get the active day from the tag manager
        Long activeDayValue = valrerenContext.getTagManager().getActiveDay(sectionType);
        ArrayList<AgendaItem> listItems;

        // FILTER_CUSTOM is removed from the shared map so it plays no part in the full-agenda
        // query.
        if (filters.containsKey("FILTER_CUSTOM")) {
            filters.remove("FILTER_CUSTOM");
        }

        if(showMyAgenda){
            // My-agenda mode queries with its own one-entry map, built by an anonymous HashMap
            // initializer. Search and tag filters in the shared map therefore never narrow this
            // list.
            listItems = valrerenContext.getDatabaseManager().getAgendaRepository().getAllByFilter(valrerenContext.getCurrentAppEvent().id, new HashMap<String, Filter>(){
                {
                    put("FILTER_CUSTOM", new MyAgendaFilter());
                }
            });
        }else{
            listItems = valrerenContext.getDatabaseManager().getAgendaRepository().getAllByFilter(valrerenContext.getCurrentAppEvent().id,
                    filters);
        }

        List listItemsGroup = valrerenContext.getAgendaItemManager().groupInDays(listItems);
        List filteredListItemsGroup = new ArrayList<DatableComparator>();

        // The day filter runs only in full mode and only when an active day is set. Null and 0
        // both leave every group in place. A group is kept when its date lies in the half-open
        // range [active day, active day plus one calendar day). For example, with an active day of
        // day D at 00:00, a group at D 09:00 is kept, but one at D+1 00:00 is dropped.
        if (!showMyAgenda) {
            if ((activeDayValue != null) && (activeDayValue != 0)) {
                Iterator<DatableComparator> iterator = listItemsGroup.iterator();
                while (iterator.hasNext()) {
                    DatableComparator datable = iterator.next();
                    // The calendar is rebuilt on every pass because add below moves it forward a
                    // day. Reusing it would shift the window on each iteration.
                    GregorianCalendar activeDayCalendar = new GregorianCalendar();
                    activeDayCalendar.setTime(new Date(activeDayValue));

                    if ((datable.getDateToCompare().compareTo(activeDayCalendar.getTime()) >= 0)) {

                        activeDayCalendar.add(Calendar.DATE, 1);
                        if ((datable.getDateToCompare().compareTo(activeDayCalendar.getTime()) < 0)) {
                            filteredListItemsGroup.add(datable);
                        }
                    }
                }

                // If no group falls on the active day, the adapter receives an empty list.
                listItemsGroup = filteredListItemsGroup;
            }
        }

        ((BaseListAdapter) baseListAdapter).setItems(listItemsGroup);
        ((BaseListAdapter) baseListAdapter).notifyDataSetChanged();
    }

    @Override
    protected String getNoItemsMessage() {
        String noItemMessage;
        if(!showMyAgenda){
            noItemMessage = super.getNoItemsMessage();
        }else{
            noItemMessage = String.format(getString(R.string.my_agenda_no_items_info_android), getSection().name);
        }

        return noItemMessage;
    }

    @Override
    protected Filter getQueryFilter(String query) {

        return new SearchFilter(query);
    }

    @Override
    protected boolean hasSearch() {
        return !showMyAgenda;
    }

    @Override
    protected ListAdapter getAdapter() {
        // The section id comes from the fragment arguments under the base fragment's category key.
        String agendaSectionId = getArguments().getString(
                "com.valreren.app.fragment.base.ValrerenBaseFragment.ARG_CATEGORY_ID");
        return new AgendaListAdapter(getActivity(), agendaSectionId, false);
    }

    @Override
    public void initTagFilter(String currentTag) {
        Filter filter = new Tag2Filter(valrerenContext.getDatabaseManager()
                .getTag2AgendaItemRepository(), currentTag);
        filters.put("FILTER_TYPE_TAG", filter);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putBoolean(AgendaListFragment.SHOW_MY_AGENDA, showMyAgenda);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if(savedInstanceState != null) {
            showMyAgenda = savedInstanceState.getBoolean(AgendaListFragment.SHOW_MY_AGENDA);
        }
    }
}
