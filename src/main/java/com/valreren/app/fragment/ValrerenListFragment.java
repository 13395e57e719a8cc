/*
 * Abstract base for list screens: it puts a subclass adapter into a ListView and switches taps
 * between opening an item and multi-selecting rows in a contextual action bar (CAB) from which
 * selected items are added to or removed from favourites. A filters map, keyed by the FILTER_TYPE
 * constants, is filled from the search box and from the fragment arguments, and the abstract
 * updateList is called after each change. A DataSetObserver on the adapter toggles an empty-state
 * message and icon, both taken from the Section whose id is passed in the arguments. The host
 * activity must implement OnItemSelectedListener, or onAttach throws.
 */
package com.valreren.app.fragment;

import android.app.Activity;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentActivity;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.adapter.SelectableListAdapterInterface;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.filter.CategoryFilter;
import com.valreren.app.filter.Filter;
import com.valreren.app.fragment.base.ValrerenBaseFragment;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Section;
import com.valreren.app.model.base.IdInterface;
import com.valreren.app.ui.widget.CustomImageView;
import com.valreren.app.utils.FlurryTools;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.image.asynctask.BitmapCacheTask;

import java.lang.reflect.Field;
import java.util.HashMap;

import net.sf.junidecode.Junidecode;

abstract public class ValrerenListFragment extends ValrerenBaseFragment implements SearchView.OnQueryTextListener {


    /**
     * Within this class only FILTER_TYPE_QUERY and FILTER_TYPE_CATEGORY are written to filters;
     * SECTION_ID is the argument key that getSection compares with each section id.
     */
    public static final String FILTER_TYPE_DAY = "FILTER_TYPE_DAY";
    public static final String FILTER_TYPE_QUERY = "FILTER_TYPE_QUERY";
    public static final String FILTER_TYPE_TAG = "FILTER_TYPE_TAG";
    public static final String FILTER_TYPE_CATEGORY = "FILTER_TYPE_CATEGORY";
    public static final String FILTER_TYPE_SURVEY_IN_DATE = "FILTER_TYPE_SURVEY_IN_DATE";
    public static final String FILTER_CUSTOM = "FILTER_CUSTOM";
    public static final String SECTION_ID = "SECTION_ID";

    protected ValrerenContext valrerenContext = ValrerenContext.getInstance();
    /**
     * Holds the raw query as typed; the transliterated form goes only into the query filter and is
     * rebuilt from this text in onResume.
     */
    public String textSearch = "";
    /**
     * One filter per key, so putting a key again replaces that filter rather than stacking it.
     */
    public HashMap<String, Filter> filters = new HashMap<String, Filter>();

    protected ListView listView;
    protected View tagsContainerView;
    protected View dayContainerView;
    SearchView searchView;
    MenuItem searchItem;

    /**
     * Set in onCreateView after the adapter is attached; the empty-state observer reads its count
     * and onDestroy releases its cursor.
     */
    ListAdapter baseListAdapter;


    /**
     * Resolved lazily by getSection; it stays null if no section id matches the argument.
     */
    Section section;

    protected OnItemSelectedListener listener;

    protected abstract ListAdapter getAdapter();

    protected abstract boolean hasSearch();

    protected abstract Filter getQueryFilter(String query);

    public abstract void initTagFilter(String tag);

    public abstract void updateList();

    /**
     * Non-null only while the CAB is shown; item clicks toggle selection instead of opening the
     * item while it is set.
     */
    ActionMode mActionMode = null;
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();

            inflater.inflate(getCabMenuResource(), menu);
            configureCABMenu(menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports that the menu was not changed after inflation.
            return false;
        }

        @SuppressWarnings("unchecked")
        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {


            // Respond to clicks on the actions in the CAB

            switch (item.getItemId()) {
                // Selection is cleared and the CAB closed before updateList, so the reloaded rows
                // show the new favourite state with no selection marks.
                case R.id.action_add_favourite:
                    ((SelectableListAdapterInterface<? extends IdInterface>) listView.getAdapter()).addSelectedToFavourite();
                    clear();
                    mode.finish(); // Action picked, so close the CAB
                    updateList();
                    return true;
                case R.id.action_remove_favourite:
                    ((SelectableListAdapterInterface<? extends IdInterface>) listView.getAdapter()).removeSelectedToFavourite();
                    clear();
                    mode.finish(); // Action picked, so close the CAB
                    updateList();
                    return true;
                default:
                    // Unknown item ids are not consumed and fall through to other handlers.
                    return false;
            }
        }

        @SuppressWarnings("unchecked")
        private void clear() {
            ((SelectableListAdapterInterface<? extends IdInterface>) listView.getAdapter()).selectItemCabHasMapClear();
            ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
            updateCabTitle();
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Nulled before clear so clicks go back to normal handling and updateCabTitle skips
            // the closing mode.
            mActionMode = null;
            clear();
        }
    };

    /**
     * Hook for subclasses to adjust the inflated CAB menu; the default leaves it as inflated.
     */
    protected void configureCABMenu(Menu menu) {

    }

    private int getCabMenuResource() {
        return R.menu.cab_menu;
    }


    public interface OnItemSelectedListener {
        void onItemSelected(AdapterView<?> parent, View view, int position, long id);
        boolean isTagsEnabled();
        boolean isDaysEnabled();
    }

    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // With no CAB open, a tap is forwarded to the host activity; otherwise it toggles
                // the row's selection.
                if (mActionMode == null) {
                    listener.onItemSelected(parent, view, position, id);
                } else {
                    Object item = parent.getAdapter().getItem(position);
                    Adapter adapter = parent.getAdapter();
                    // In selection mode, rows that are not IdInterface, or adapters without
                    // selection support, ignore the tap.
                    if (item instanceof IdInterface && adapter instanceof SelectableListAdapterInterface) {
                        ((SelectableListAdapterInterface) adapter).toggleSelectItemCab((IdInterface)item);
                        updateCabTitle();
                        ((BaseAdapter) adapter).notifyDataSetChanged();
                    }
                }
            }
        };
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnItemSelectedListener) {
            listener = (OnItemSelectedListener) activity;
        } else {
            throw new ClassCastException(activity.toString()
                    + " must implemenet OnItemSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu would not be called.
        setHasOptionsMenu(true);
    }

    protected String getNoItemsMessage(){
        String result = "";
        Section section = getSection();
        if (section != null){
            // An empty_label of null or "" falls back to the no_items_info format filled with the
            // section name; with no section found the result is "".
            result = section.empty_label != null && section.empty_label.length() > 0 ? section.empty_label : String.format(getString(R.string.no_items_info), section.name);
        }
        return result;
    }

    protected void onCreateOptionsMenuSubmenuCustom(Menu menu, MenuItem item) {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // While the drawer is open the search menu is left out and super is not called.
        if (drawerIsOpen()) {
            return;
        }
        if (hasSearch()) {
            inflater.inflate(R.menu.menu_search, menu);
            searchItem = menu.findItem(R.id.menu_search);
            searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
            if (searchView != null) {
                searchView.setOnQueryTextListener(this);
                TextView searchAutoComplete = (EditText) searchView.findViewById(androidx.appcompat.R.id.search_src_text);
                searchAutoComplete.setTextColor(Color.WHITE);
                searchAutoComplete.setHintTextColor(Color.WHITE);

                try {
                    // Reflection sets TextView's private cursor drawable; any exception is
                    // swallowed so the search box keeps its default cursor.
                    Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
                    f.setAccessible(true);
                    f.set(searchAutoComplete, R.drawable.color_cursor_search);
                } catch (Exception ignored) {
                }

            }

            // Subclasses that return true from hashSubMenu get the options item from menu_search
            // shown and passed to onCreateOptionsMenuSubmenuCustom.
            if (hashSubMenu()) {
                MenuItem items = menu.findItem(R.id.options);
                items.setVisible(true);
                onCreateOptionsMenuSubmenuCustom(menu, items);
            }

        }

        super.onCreateOptionsMenu(menu, inflater);

    }

    protected boolean hashSubMenu() {
        return false;
    }

    private boolean drawerIsOpen() {
        FragmentActivity activity = getActivity();
        return activity != null && activity instanceof ValrerenDrawerActivity && ((ValrerenDrawerActivity) activity).isOpen();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View layout = inflater.inflate(getTemplate(), container, false);
        listView = (ListView) layout.findViewById(R.id.valreren_list_basic);
        // getAdapter is called once here, and the same adapter is read back for baseListAdapter.
        listView.setAdapter(getAdapter());

        listView.setOnItemClickListener(getOnItemClickListener());


        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {

                // Start the CAB using the ActionMode.Callback defined above
                if (mActionMode != null) {
                    return false;
                }

                Object item = parent.getItemAtPosition(position);
                if (item instanceof IdInterface) {
                    Adapter adapter = parent.getAdapter();
                    if (adapter instanceof SelectableListAdapterInterface) {
                        @SuppressWarnings("unchecked")
                        SelectableListAdapterInterface<? extends IdInterface> a = (SelectableListAdapterInterface<? extends IdInterface>) adapter;
                        // Selection is cleared first so the CAB starts with only the pressed item,
                        // and the mode starts before the toggle so updateCabTitle sees it and
                        // shows "1 items".
                        a.selectItemCabHasMapClear();
                        mActionMode = getActivity().startActionMode(mActionModeCallback);
                        a.toggleSelectItemCab((IdInterface) item);
                        updateCabTitle();
                        ((BaseAdapter) adapter).notifyDataSetChanged();
                    }
                    // Any IdInterface row consumes the long press, even when its adapter does not
                    // support selection.
                    return true;
                }
                return false;
            }
        });

        baseListAdapter = listView.getAdapter();
        final TextView noItemTextMessages = (TextView) layout.findViewById(R.id.no_items_message);
        final CustomImageView noitemImage = (CustomImageView) layout.findViewById(R.id.no_items_icon);

        // The empty state is only wired up when the layout has a message view; the icon view is
        // then also used without a null check.
        if (noItemTextMessages != null) {
            baseListAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    if (baseListAdapter.getCount() > 0) {
                        noItemTextMessages.setVisibility(View.GONE);
                        noitemImage.setVisibility(View.GONE);
                    } else {
                        noItemTextMessages.setVisibility(View.VISIBLE);
                        noitemImage.setVisibility(View.VISIBLE);
                        // Called for its side effect of caching the field section, which the next
                        // lines read.
                        getSection();
                        if (section != null) {
                            // Icon choice: a built-in resource from iconResources when the icon
                            // key is mapped; else a BitmapCacheTask for iconUrl keyed by the
                            // current event id, run on the thread pool when not cached; when
                            // cached, it is tinted with info_text_color if the section has an icon
                            // URL and is colored, or with the dashboard color when
                            // MENU_ICON_COLORED is set and the icon is not icon_type_custom.
                            if (Section.iconResources.containsKey(section.icon)) {
                                noitemImage.setImageResource(Section.iconResources.get(section.icon));
                                noitemImage.applyColor();
                            } else {
                                BitmapCacheTask bitmapCacheTask = new BitmapCacheTask(getActivity(), noitemImage,
                                        section.iconUrl, valrerenContext.getCurrentAppEvent() == null ? null : valrerenContext.getCurrentAppEvent().id);
                                if (!bitmapCacheTask.isCached()) {
                                    bitmapCacheTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                } else if (section.hasIconUrl()) {
                                    if (section.hasColored()) {
                                        Tools.applyColor(noitemImage, getResources().getColor(R.color.info_text_color));
                                    }
                                } else if (valrerenContext.getConfigBoolean("com.valreren.app.MENU_ICON_COLORED") && !section.icon.equals("icon_type_custom")) {
                                    Tools.applyColor(noitemImage, Color.parseColor(ColorFaker.dashBoardMenuItemColor()));
                                }
                            }
                        }
                        noItemTextMessages.setText(getNoItemsMessage());
                    }
                }
            });
        }

        // Both views are looked up in the host activity, not the fragment layout; hideFilters and
        // showFilters need both ids present there.
        tagsContainerView = getActivity().findViewById(R.id.active_day_layout);
        dayContainerView = getActivity().findViewById(R.id.active_tag_layout);

        return layout;
    }

    /**
     * Drops the query filter but does not call updateList; invalidateOptionsMenu rebuilds the
     * menu.
     */
    protected void hideFilters() {

        tagsContainerView.setVisibility(View.GONE);
        dayContainerView.setVisibility(View.GONE);
        filters.remove(FILTER_TYPE_QUERY);

        getActivity().invalidateOptionsMenu();
    }

    protected void showFilters() {

        tagsContainerView.setVisibility(View.VISIBLE);
        dayContainerView.setVisibility(View.VISIBLE);

        getActivity().invalidateOptionsMenu();
    }

    protected int getTemplate() {
        return R.layout.fragment_list_basic;
    }

    /**
     * Runs on every text change: empty text removes the query filter and drops focus, other text
     * is transliterated to ASCII before building the filter (for example "Café" becomes "Cafe"),
     * and updateList runs in both cases.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        textSearch = newText;
        if (textSearch.isEmpty()) {
            filters.remove(FILTER_TYPE_QUERY);
            searchView.clearFocus();
        } else {
            filters.put(FILTER_TYPE_QUERY, getQueryFilter(Junidecode.unidecode(textSearch)));
        }

        updateList();

        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Filtering already happened in onQueryTextChange, so submitting only clears focus;
        // returning false leaves default handling in place.
        searchView.clearFocus();
        return false;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Restores the query filter from textSearch before the list is rebuilt.
        if (!textSearch.isEmpty()) {
            // On resume the stored text gets the same ASCII transliteration applied in
            // onQueryTextChange.
            filters.put(FILTER_TYPE_QUERY, getQueryFilter(Junidecode.unidecode(textSearch)));
        }

        // Requires fragment arguments; a category id present there adds a CategoryFilter before
        // the first updateList.
        String categoryId = getArguments().getString("com.valreren.app.fragment.base.ValrerenBaseFragment.ARG_CATEGORY_ID", null);

        if (categoryId != null) {
            filters.put(FILTER_TYPE_CATEGORY, new CategoryFilter(categoryId));
        }

        updateList();

        // firstTimeFragmentCreated comes from the base class; the page log needs getSection to
        // resolve, since its id, type and name are read without a null check.
        if (firstTimeFragmentCreated) {
            AppEvent event = valrerenContext.getCurrentAppEvent();
            FlurryTools.pageLogEvent(getFlurryName(), FlurryTools.getParams(getSection().id, getSection().type, getSection().name, event != null ? event.id : null));
        }
    }

    @Override
    public void onDestroy() {
        // Cursor-backed lists close their last cursor.
        if (baseListAdapter instanceof CursorAdapter) {
            ((CursorAdapter) baseListAdapter).changeCursor(null);
        }
        super.onDestroy();
    }

    protected String getFlurryName() {
        // Uses the section type as the analytics page name, so it also needs a resolved section.
        return getSection().type;
    }

    /**
     * Linear scan on first use; with duplicate ids the last match wins, and with no match the scan
     * repeats on every call.
     */
    protected Section getSection() {
        if (section == null) {
            for (Section section : valrerenContext.getSectionManager().getAllSections()) {
                if (section.id.equals(getArguments().getString(SECTION_ID))) {
                    this.section = section;
                }
            }
        }
        return section;
    }

    public ListAdapter getBaseListAdapter() {
        return baseListAdapter;
    }

    /**
     * The title is the selected count followed by " items", for example 3 selected gives "3
     * items".
     */
    private void updateCabTitle() {
        if (mActionMode != null)
            mActionMode.setTitle(((SelectableListAdapterInterface<? extends IdInterface>)listView.getAdapter()).getCountSelected()+" items");
    }
}
