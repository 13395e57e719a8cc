/*
 * Base screen for list sections that hosts a list fragment, an optional detail pane, a day filter,
 * a tag filter and a row of bottom actions. onCreate attaches the list fragment built by
 * getObjectListFragment, applies any stored tag filter and renders the bottom actions.
 * onPostResume then builds the tag menu and the day menu from the tag manager's per-section state,
 * keyed by the "section_type" intent extra. A click in either menu writes the new choice back to
 * the tag manager, rebuilds that menu and asks the list fragment to update. Selecting a list item
 * opens a detail fragment when the layout has a detail pane; otherwise the subclass's initIntent
 * handles it.
 */
package com.valreren.app.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valreren.app.R;
import com.valreren.app.activity.AttendeeListActivity;
import com.valreren.app.adapter.DayMenuAdapter;
import com.valreren.app.adapter.DayMenuAdapter2;
import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.adapter.header.AgendaDayHeader;
import com.valreren.app.filter.CategoryFilter;
import com.valreren.app.filter.Filter;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.fragment.ValrerenListFragment;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.helper.DateHelper;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.ui.widget.HorizontalListView;
import com.valreren.app.utils.Tools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Subclasses supply the adapters, the list and detail fragments, and the single-pane navigation;
 * this class wires the menus and fragment transactions around them.
 */
public abstract class ValrerenListActivity extends ValrerenDrawerActivity implements ValrerenListFragment.OnItemSelectedListener {

    /**
     * Whether the day menu should still try to preselect today. It is cleared on the first
     * initDayMenu pass and kept across recreation through the saved instance state, so the default
     * is applied once per screen.
     */
    protected Boolean firstCheckDay = true;
    /**
     * Appends one rendered view per BottomAction from getBottomActions to the bottomActions
     * container; the default null list leaves the container untouched. It is called from onCreate,
     * so the views are added once per creation.
     */
    private void bottomActions() {

        ArrayList<BottomAction> actions = getBottomActions();
        if (actions != null) {
            ViewGroup bottomActionsLayout = (ViewGroup) findViewById(R.id.bottomActions);

            ViewGroup.LayoutParams params = bottomActionsLayout.getLayoutParams();

            bottomActionsLayout.setLayoutParams(params);
            for (BottomAction action : actions) {
                bottomActionsLayout.addView(action.renderView());
            }

        }
    }
    /**
     * Cached list fragment. getObjectListFragment sets it lazily, and onCreate and the menu click
     * handlers reassign it from the fragment manager so that updateList reaches the attached
     * instance.
     */
    protected ValrerenListFragment listFragment;

    /**
     * Builds an intent from source to destination that carries the current section's id as the
     * "section_id" extra when a section exists.
     */
    protected Intent getDetailIntent(Activity source, Class<?> destination) {
        Intent fromSource = new Intent(source ,destination);
        if (getSection() != null) {
            fromSource.putExtra("section_id", getSection().id);
        }

        return fromSource;

    }


    @Override
    protected void onPostResume() {
        // Both menus are rebuilt on every resume so they show the filter state currently stored in
        // the tag manager; the tag menu is built first, then the day menu.
        super.onPostResume();
        initTagMenu();
        this.initDayMenu();
    }

    protected String getFilterTagDefaultTitle() {
        return getString(R.string.filter_tags_title);
    }

    protected abstract DayMenuAdapter getDaysAdapter();

    public abstract boolean isDaysEnabled();

    public abstract boolean isTagsEnabled();


    /**
     * Static entry used by the day click listeners to rebuild the given activity's day menu after
     * the active day changes.
     */
    static void refreshDayMenu(ValrerenListActivity listActivity) {
        listActivity.initDayMenu();
    }

    /**
     * Rebuilds the day filter. It has a vertical dropdown (day_list) fed by getDaysAdapter and a
     * horizontal strip (day_list_2) fed by getDaysAdapter2, and both are told the active day
     * stored for this section type. Days are Long millisecond values. On the first pass it also
     * selects today when today is one of the agenda days.
     */
    private void initDayMenu() {
        final View dayMenu = (View) findViewById(R.id.day_menu);
        final HorizontalListView horizontalDayList = (HorizontalListView) findViewById(R.id.day_list_2);


        final View activeTagContainer_x = (View) findViewById(R.id.active_day_layout);
        final ImageView dayMenuIcon_x = (ImageView) findViewById(R.id.day_menu_icon);


        // Default colors set.
        Tools.removeColor(dayMenuIcon_x);
        Tools.applyColor(dayMenuIcon_x, getResources().getColor(R.color.filter_icon));


        // When days are disabled, both the dropdown header and the strip are hidden and no
        // adapters, listeners or default day are set up.
        if (!isDaysEnabled()) {
            dayMenu.setVisibility(View.GONE);
            horizontalDayList.setVisibility(View.GONE);
            return;
        } else {
            dayMenu.setVisibility(View.VISIBLE);
            horizontalDayList.setVisibility(View.VISIBLE);
        }

        final View activeTagContainer = (View) findViewById(R.id.active_day_container);
        TextView activeTag = (TextView) findViewById(R.id.active_day);
        final ListView tagList = (ListView) findViewById(R.id.day_list);
        String sectionType = getIntent().getStringExtra("section_type");
        // The active day is stored per section type as milliseconds; null means all days.
        Long activeDay = valrerenContext.getTagManager().getActiveDay(sectionType);



        // Adapters and listeners are attached only when the active_day view exists in the layout,
        // but the default-day step below runs either way.
        if ( activeTag != null ) {

            if (activeDay != null) {
                activeTag.setText(DateHelper.formatDate(this, new Date(activeDay), "dd/MM/yyyy", true));
            } else {
                activeTag.setText(R.string.all_days);
            }

            DayMenuAdapter dma = getDaysAdapter();
            DayMenuAdapter2 dma2 = getDaysAdapter2();

            // Both adapters are built fresh on each call and are given the active day so they can
            // mark it.
            dma.setActiveDay(activeDay);
            dma2.setActiveDay(activeDay);

            tagList.setAdapter(dma);
            horizontalDayList.setAdapter(dma2);
            // A strip with zero or one day offers no choice, so it is hidden.
            if (horizontalDayList.getAdapter().getCount() <= 1 ) {
                horizontalDayList.setVisibility(View.GONE);
            }
            if ( tagList.getAdapter().getCount() <= 2) {
                dayMenu.setVisibility(View.GONE);
            } else {
                dayMenu.setVisibility(View.GONE);
            }
            // When a user clicks on filter menu to select a different tag
            activeTagContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Toggles the dropdown. When it is open, it closes and the container and icon
                    // return to the default filter colors; when it is closed, it opens with the
                    // "on" background and icon tint. The outer layout is set back to wrap content
                    // in both branches so it resizes around the list.
                    if (tagList.getVisibility() == View.VISIBLE) {
                        activeTagContainer.setBackgroundColor(getResources().getColor(R.color.filter_background));
                        Tools.removeColor(dayMenuIcon_x);
                        Tools.applyColor(dayMenuIcon_x, getResources().getColor(R.color.filter_icon));
                        tagList.setVisibility(View.GONE);

                        ViewGroup.LayoutParams p = activeTagContainer_x.getLayoutParams();
                        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        activeTagContainer_x.setLayoutParams(p);


                    } else {
                        activeTagContainer.setBackgroundColor(getResources().getColor(R.color.filter_background_on));
                        Tools.applyColor(dayMenuIcon_x, Color.parseColor(ColorFaker.filter_icon_on()));
                        tagList.setVisibility(View.VISIBLE);

                        ViewGroup.LayoutParams p = activeTagContainer_x.getLayoutParams();
                        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        activeTagContainer_x.setLayoutParams(p);


                    }
                }

            });

            horizontalDayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View item, int clickedId, long prize) {
                    // Tapping the strip's already active day clears the filter by storing null,
                    // and tapping any other day makes that day active. For example, with day D
                    // active, tapping D stores null and tapping E stores E.
                    Long tag = (Long) adapter.getAdapter().getItem(clickedId);
                    FragmentManager fm = getSupportFragmentManager();
                    // Re-read from the fragment manager so that updateList reaches the fragment
                    // actually attached, such as one restored after recreation.
                    listFragment = (ValrerenListFragment) fm.findFragmentById(R.id.list_fragment);

                    String sectionType = getIntent().getStringExtra("section_type");
                    Long activeDay = valrerenContext.getTagManager().getActiveDay(sectionType );


                    valrerenContext.getTagManager().setActiveDay(getIntent().getStringExtra("section_type") , tag.equals(activeDay)? null: tag);
                    // Rebuilding recreates both adapters so the mark moves to the new day;
                    // firstCheckDay is already false by now, so today is not reselected.
                    refreshDayMenu(ValrerenListActivity.this);
                    listFragment.updateList();
                }
            });

            tagList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View item, int clickedId, long prize) {
                    activeTagContainer.setBackgroundColor(getResources().getColor(R.color.filter_background));
                    Tools.removeColor(dayMenuIcon_x);


                    // Row 0 of the dropdown is taken as the all-days entry and maps to null; any
                    // other row gives its Long day from the adapter.
                    Long tag = clickedId == 0 ? null : (Long)adapter.getAdapter().getItem(clickedId);
                    ViewGroup.LayoutParams p = activeTagContainer_x.getLayoutParams();
                    p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    activeTagContainer_x.setLayoutParams(p);

                    tagList.setVisibility(View.GONE);

                    FragmentManager fm = getSupportFragmentManager();
                    listFragment = (ValrerenListFragment) fm.findFragmentById(R.id.list_fragment);


                    valrerenContext.getTagManager().setActiveDay(getIntent().getStringExtra("section_type") , tag);
                    refreshDayMenu(ValrerenListActivity.this);
                    listFragment.updateList();
                }
            });
        }

        // Default day
        if (firstCheckDay) {
            // The flag is cleared before the nested initDayMenu call below so that call does not
            // enter this block again.
            firstCheckDay = false;
            Date actualDate = new Date();

            // Sets the current time to local midnight so it can match the day keys held by the
            // strip adapter.
            Calendar cal = Calendar.getInstance();
            cal.setTime(actualDate);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);

            // Today becomes the active day only when the agenda contains it; otherwise the stored
            // day, or all days, is left as is. The menu is then rebuilt and the list refreshed.
            if (getDaysAdapter2().hasDay(cal.getTimeInMillis())) {
                valrerenContext.getTagManager().setActiveDay(getIntent().getStringExtra("section_type") , cal.getTimeInMillis());
                initDayMenu();
                getObjectListFragment().updateList();
            }

        }


    }

    /**
     * Builds the strip adapter from the agenda. It loads the current event's agenda items, limited
     * to the category from the CATEGORY_ID intent extra when one is present, groups them into days
     * and keeps each AgendaDayHeader's time as one Long entry. It runs on every menu rebuild and
     * for the today check, so each call queries the repository again.
     */
    protected DayMenuAdapter2 getDaysAdapter2()  {

        DayMenuAdapter2 dma = new DayMenuAdapter2(this);

        String categoryIdFilter = null;
        // Stays null when no category extra is set, which loads all of the event's items.
        HashMap<String,Filter> DEFAULT_FILTERS = null;
        categoryIdFilter = getIntent().getStringExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID");
        if (categoryIdFilter != null) {
            final String categoryId = categoryIdFilter;
            DEFAULT_FILTERS = new HashMap<>();
            DEFAULT_FILTERS.put("categories", new CategoryFilter(categoryId));
        }

        ArrayList<AgendaItem> agendaItems = valrerenContext.getDatabaseManager().getAgendaRepository().getAllByFilter(valrerenContext.getCurrentAppEvent().id, DEFAULT_FILTERS );

        List<?> objectItems = valrerenContext.getAgendaItemManager().groupInDays(agendaItems);

        List<Long> items = new ArrayList<>();


        // groupInDays returns a mixed list of headers and items; only headers become strip
        // entries, in the order returned.
        for (Object o : objectItems) {


            if ( o instanceof AgendaDayHeader) {


                items.add(((AgendaDayHeader) o).getDateToCompare().getTime());
            }
        }

        dma.setItems(items);
        dma.notifyDataSetChanged();

        return dma;
    }

    /**
     * True when the layout holds a detail fragment under the "detail_fragment" id.
     */
    protected boolean isMultiPanel() { return findViewById(R.id.detail_fragment) != null; }

    /**
     * Returns the fragment attached in the list container without creating one, or null if there
     * is none.
     */
    protected ValrerenListFragment retrieveAttachedListFragment() {
        return (ValrerenListFragment) getSupportFragmentManager().findFragmentById(R.id.list_fragment);
    }

    /**
     * Hook that getObjectListFragment calls before setting the arguments bundle, so subclasses can
     * add their own entries.
     */
    protected void setFragmentArguments(Bundle bundle) {
        // sub-class has to override if necessary
    }

    protected abstract ListAdapter getTagAdapter();

    /**
     * On first use, creates the list fragment through getListFragment, gives it the section id
     * under "SECTION_ID" and the category extra, then caches it. Later calls return the cached
     * instance without rebuilding its arguments. getSection() must not be null on that first call,
     * because its id is read directly.
     */
    public ValrerenListFragment getObjectListFragment() {
        if (this.listFragment == null) {
            this.listFragment = (ValrerenListFragment) getListFragment();

            // Send sectionId & categoryId to the list fragment of this activity
            Bundle fragmentArgs = new Bundle();
            fragmentArgs.putString("SECTION_ID", getSection().id);
            fragmentArgs.putString("com.valreren.app.fragment.base.ValrerenBaseFragment.ARG_CATEGORY_ID", getIntent().getStringExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID"));
            // Just in case the sub-class has to send other arguments
            setFragmentArguments(fragmentArgs);
            this.listFragment.setArguments(fragmentArgs);
        }

        return this.listFragment;
    }

    protected abstract Fragment getListFragment();

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_list_basic;
    }

    abstract protected ValrerenDetailFragment getDetailFragment();

    abstract protected void populateArguments(Bundle args, AdapterView<?> parent, View item, int clickedId, long prize);

    /**
     * Applies the tag stored for this section type to the list fragment at creation, so a tag
     * chosen earlier still filters the list; when no tag is stored, no filter is set.
     */
    protected void initFilters() {
        String sectionType = getIntent().getStringExtra("section_type");

        String tagId = valrerenContext.getTagManager().getActiveTag(sectionType);

        if (tagId != null) {
            getObjectListFragment().initTagFilter(tagId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager has already restored the list fragment, so it is
        // looked up first and cached; getObjectListFragment then returns it instead of building a
        // new one.
        listFragment=(ValrerenListFragment)getSupportFragmentManager().findFragmentById(R.id.list_fragment);

        FragmentTransaction tx = fm.beginTransaction();
        // Add the list fragment only if none is attached yet.
        if (listFragment == null)
        {
            tx.add(R.id.list_fragment, getObjectListFragment());
        }
        tx.commit();

        if (getSection() != null) {
            this.setTitle(getSection().name);
        }

        // Runs after the list fragment is cached, so initTagFilter reaches the same instance that
        // is in the container.
        initFilters();

        bottomActions();


    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Uses the same test as isMultiPanel: a detail pane in the layout means two-pane mode.
        if (findViewById(R.id.detail_fragment) != null) {
            initDetail(parent, view, position, id);
        } else {
            initIntent(parent, view, position, id);
        }
    }

    /**
     * Fills a fresh detail fragment's arguments through populateArguments and adds the section id.
     * The fragment is then added to an empty detail pane or replaces the fragment already shown,
     * so the pane holds one detail fragment at a time.
     */
    protected void initDetail(AdapterView<?> parent, View view, int position, long id) {
        FragmentManager fm = getSupportFragmentManager();

        Fragment attached = fm.findFragmentById(R.id.detail_fragment);

        FragmentTransaction tx = fm.beginTransaction();
        Bundle b = new Bundle();

        populateArguments(b, parent, view, position, id);
        b.putString("section_id", this.getSection().id);

        ValrerenDetailFragment df = getDetailFragment();
        df.setArguments(b);

        if (attached == null) {
            tx.add(R.id.detail_fragment, df);
        } else {
            tx.replace(R.id.detail_fragment, df);
        }

        tx.commit();
    }

    protected abstract void initIntent(AdapterView<?> parent, View view, int position, long id);

    /**
     * Rebuilds the tag filter dropdown in the same way as the day menu, using getTagAdapter and
     * the tag id stored for this section type. Unlike the day menu, a tag choice also changes the
     * list fragment's filters directly before the list updates.
     */
    protected void initTagMenu() {
        View tagMenu = (View) findViewById(R.id.tag_menu);
        final View activeTagContainer_x = (View) findViewById(R.id.active_tag_layout);
        final ImageView tagMenuIcon_x = (ImageView) findViewById(R.id.tag_menu_icon);


        // Default colors set.
        Tools.removeColor(tagMenuIcon_x);
        Tools.applyColor(tagMenuIcon_x, getResources().getColor(R.color.filter_icon));


        if (!isTagsEnabled()) {
            tagMenu.setVisibility(View.GONE);
            return;
        } else {
            tagMenu.setVisibility(View.VISIBLE);
        }

        final View activeTagContainer = (View) findViewById(R.id.active_tag_container);
        TextView activeTag = (TextView) findViewById(R.id.active_tag);
        ListView tagList = (ListView) findViewById(R.id.tag_list);
        String sectionType = getIntent().getStringExtra("section_type");
        String activeTagId = valrerenContext.getTagManager().getActiveTag(sectionType);

        if ( activeTag != null ) {

            if (activeTagId != null) {
                // Attendee tags live in their own repository
                activeTag.setText((this instanceof AttendeeListActivity
                        ? (TagMenuAdapter.TagMenuAdapterInterface) valrerenContext.getDatabaseManager().getTagRepository().findOneById(activeTagId)
                        : (TagMenuAdapter.TagMenuAdapterInterface) valrerenContext.getDatabaseManager().getTag2Repository().findOneById(activeTagId)).getName());
            } else {
                activeTag.setText(getFilterTagDefaultTitle());
            }

            TagMenuAdapter tma = (TagMenuAdapter) getTagAdapter();
            tma.setActiveTag(activeTagId);
            tagList.setAdapter(tma);
            // With one row or fewer there is no tag to pick, so the whole tag menu is hidden.
            if (tagList.getAdapter().getCount() <= 1 ) {
                tagMenu.setVisibility(View.GONE);
            }
            activeTagContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (tagList.getVisibility() == View.VISIBLE) {
                        activeTagContainer.setBackgroundColor(getResources().getColor(R.color.filter_background));
                        Tools.removeColor(tagMenuIcon_x);
                        Tools.applyColor(tagMenuIcon_x, getResources().getColor(R.color.filter_icon));
                        tagList.setVisibility(View.GONE);

                        ViewGroup.LayoutParams p = activeTagContainer_x.getLayoutParams();
                        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        activeTagContainer_x.setLayoutParams(p);


                    } else {
                        activeTagContainer.setBackgroundColor(getResources().getColor(R.color.filter_background_on));
                        Tools.applyColor(tagMenuIcon_x, Color.parseColor(ColorFaker.filter_icon_on()));
                        tagList.setVisibility(View.VISIBLE);

                        ViewGroup.LayoutParams p = activeTagContainer_x.getLayoutParams();
                        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        activeTagContainer_x.setLayoutParams(p);


                    }
                }

            });

            tagList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View item, int clickedId, long prize) {
                    activeTagContainer.setBackgroundColor(getResources().getColor(R.color.filter_background));
                    Tools.removeColor(tagMenuIcon_x);


                    // Row 0 means no tag, so the "FILTER_TYPE_TAG" entry is removed from the
                    // fragment's filters; any other row sets a tag filter for that row's id.
                    TagMenuAdapter.TagMenuAdapterInterface tag = clickedId == 0 ? null : (TagMenuAdapter.TagMenuAdapterInterface)adapter.getAdapter().getItem(clickedId);
                    if (tag != null) {
                        getObjectListFragment().initTagFilter(tag.getId());
                    } else {
                        getObjectListFragment().filters.remove("FILTER_TYPE_TAG");
                    }
                    ViewGroup.LayoutParams p = activeTagContainer_x.getLayoutParams();
                    p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    activeTagContainer_x.setLayoutParams(p);
                    tagList.setVisibility(View.GONE);

                    FragmentManager fm = getSupportFragmentManager();
                    listFragment = (ValrerenListFragment) fm.findFragmentById(R.id.list_fragment);


                    // The choice is also stored per section type so that initFilters and later
                    // rebuilds restore it; a tag whose id is null is stored as no tag.
                    if (tag != null && tag.getId() != null) {
                        valrerenContext.getTagManager().setActiveTag(getIntent().getStringExtra("section_type") , tag.getId());
                    } else {
                        valrerenContext.getTagManager().setActiveTag(getIntent().getStringExtra("section_type") , null);
                    }


                    // The rebuild refreshes the header text and the marked row from the stored
                    // state before the list reloads.
                    initTagMenu();
                    listFragment.updateList();
                }
            });

        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restores the one-time default-day flag so a recreated screen does not select today
        // again.
        firstCheckDay = savedInstanceState.getBoolean("firstCheckDay");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);


        outState.putBoolean("firstCheckDay", firstCheckDay);
    }

    /**
     * By default there are no bottom actions; subclasses return a list so that bottomActions
     * renders one view per entry.
     */
    protected ArrayList<BottomAction> getBottomActions() {
        return null;
    }

    /**
     * Inner class, so renderView can use the activity's layout inflater. It holds the string and
     * drawable resource ids and the click listener for one bottom button.
     */
    public class BottomAction {


        public BottomAction(int resourceText, int resourceIcon, View.OnClickListener onClickListener) {
            this.textResource = resourceText;
            this.iconResource = resourceIcon;
            this.onClickListener = onClickListener;
        }

        int textResource;
        int iconResource;

        View.OnClickListener onClickListener;

        public View renderView() {
            LayoutInflater li = getLayoutInflater();
            // Inflated without a parent; bottomActions adds the result to the bottom actions
            // container.
            View v = li.inflate(R.layout.part_action_type_1, null);

            ImageView imageView = (ImageView) v.findViewById(R.id.part_action_type_1_image);
            TextView textView = (TextView) v.findViewById(R.id.part_action_type_1_text);

            imageView.setImageResource(iconResource);
            textView.setText(textResource);
            // The icon tint comes from the color string that ColorFaker.default_icon_color
            // returns.
            Tools.applyColor(imageView, Color.parseColor(ColorFaker.default_icon_color()));

            v.setOnClickListener(onClickListener);
            return v;
        }
    }

}
