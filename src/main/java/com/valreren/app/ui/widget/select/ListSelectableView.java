/*
 * Two selectors that share a single ListView. Tapping either header opens its option list in that
 * ListView, tapping it again closes it, and opening one always closes the other. Each selector
 * keeps its own option map, default text and selected key, and its header shows the chosen value
 * or the default text. Callers fill the options with initSelect1 and initSelect2 after initView
 * has bound the views. Picking a row stores the key for whichever selector is open, closes the
 * list and reports the pick through OnItemSelected.
 */
package com.valreren.app.ui.widget.select;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.ui.widget.base.BaseViewGroup;
import com.valreren.app.utils.Tools;

import java.util.LinkedHashMap;
import java.util.Map;

public class ListSelectableView extends BaseViewGroup {

    /**
     * Adapter over a copy of the option map with a DEFAULT entry placed first, so position 0
     * always means no selection and shows the default text. For example, data {a, b} gives the
     * keys [DEFAULT, a, b] and three rows.
     */
    public class HashMapAdapter extends BaseAdapter {

        public static final String DEFAULT = "HashMapAdapter.default_value";
        private final String selectedItemDefaultText;
        private final String selectedId;

        private LinkedHashMap<String, String> mData = new LinkedHashMap<>();
        private String[] mKeys;

        public HashMapAdapter(String selectedItemDefaultText, LinkedHashMap<String, String> data, String selectedId) {
            LinkedHashMap<String, String> itemList = new LinkedHashMap<>();
            itemList.put(HashMapAdapter.DEFAULT, selectedItemDefaultText);
            // If data itself contains the DEFAULT key, its value replaces the default text, but
            // the entry keeps position 0, because putting an existing key again does not move it
            // in a LinkedHashMap.
            for (Map.Entry<String, String> item : data.entrySet()) {
                itemList.put(item.getKey(), item.getValue());
            }

            mData = itemList;
            // The key array, taken in insertion order, lets a row position be turned back into its
            // key.
            mKeys = mData.keySet().toArray(new String[data.size()]);

            this.selectedItemDefaultText = selectedItemDefaultText;
            this.selectedId = selectedId;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            String keyAtPosition = mKeys[position];
            return mData.get(keyAtPosition);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public String getKey(int position) {
            return mKeys[position];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String key = getKey(position);
            String value = getItem(position).toString();

            View result;

            LayoutInflater inflater = LayoutInflater.from(getContext());
            result = inflater.inflate(R.layout.ui_list_selectable_item, null);
            TextView itemText = (TextView) result.findViewById(R.id.itemText);
            ImageView selectionIcon = (ImageView) result.findViewById(R.id.filter_item_icon);
            itemText.setText(value);
            // The check mark goes on row 0 when nothing is selected, and otherwise on the row
            // whose key equals selectedId. With selectedId "b" and the keys [DEFAULT, a, b], only
            // row 2 shows it. INVISIBLE keeps the icon's space, so every row keeps the same
            // layout.
            if ((position == 0 && selectedId == null) || (selectedId != null && selectedId.equals(key))) {
                selectionIcon.setVisibility(VISIBLE);
            } else {
                selectionIcon.setVisibility(INVISIBLE);
            }

            return result;
        }
    }

    private View view;

    // selectable 1
    private Boolean selectedItemSelected = false;
    /**
     * State of the first selector: its options, default text, header views, chosen key (null means
     * the default entry) and whether its list is currently shown in selectListView.
     */
    private LinkedHashMap<String, String> selectedItemList;
    private String selectedItemDefaultText;
    private View selectedItemView;
    private TextView selectedItemTextView;
    private String selectedItemSelectedId = null;
    private OnItemSelected onItemSelected = null;

    // selectable 2
    private Boolean selectedItem2Selected = false;
    /**
     * The second header keeps the same kinds of state as the first.
     */
    private LinkedHashMap<String, String> selectedItem2List;
    private String selectedItem2DefaultText;
    private View selectedItem2View;
    private TextView selectedItem2TextView;
    private String selectedItem2SelectedId = null;
    private OnItemSelected onItem2Selected = null;

    /**
     * Shared by both selectors; its adapter is null while both are closed.
     */
    private ListView selectListView;

    public ListSelectableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ListSelectableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListSelectableView(Context context) {
        super(context);
    }

    /**
     * Marks a header as open and recolors its icon with the theme color. The menu2 variants differ
     * only in looking up tag_menu_icon2.
     */
    private void activateMenu(View v) {
        v.setBackgroundColor(getContext().getResources().getColor(R.color.final_color_1));
        final ImageView filterIcon = (ImageView) v.findViewById(R.id.tag_menu_icon);
        Tools.applyColor(filterIcon, Color.parseColor(ColorFaker.get_theme_ui_color()));
    }

    /**
     * Restores the closed look, using the filter background and filter icon colors.
     */
    private void deActivateMenu(View v) {
        v.setBackgroundColor(getContext().getResources().getColor(R.color.filter_background));
        final ImageView filterIcon = (ImageView) v.findViewById(R.id.tag_menu_icon);
        Tools.applyColor(filterIcon, getContext().getResources().getColor(R.color.filter_icon));
    }

    private void activateMenu2(View v) {
        v.setBackgroundColor(getContext().getResources().getColor(R.color.final_color_1));
        final ImageView filterIcon = (ImageView) v.findViewById(R.id.tag_menu_icon2);
        Tools.applyColor(filterIcon, Color.parseColor(ColorFaker.get_theme_ui_color()));
    }

    private void deActivateMenu2(View v) {
        v.setBackgroundColor(getContext().getResources().getColor(R.color.filter_background));
        final ImageView tag_menu_icon2 = (ImageView) v.findViewById(R.id.tag_menu_icon2);
        Tools.applyColor(tag_menu_icon2, getContext().getResources().getColor(R.color.filter_icon));
    }


    /**
     * Opens the first selector if it is closed, loading a fresh adapter so the list reflects the
     * current options and selected key, and closes it otherwise. It then forces the second
     * selector closed and refreshes the labels after the flags have changed.
     */
    private void toggleSelectedList() {
        if (!selectedItemSelected) {
            selectedItemSelected = true;
            selectListView.setAdapter(new HashMapAdapter(selectedItemDefaultText, selectedItemList, selectedItemSelectedId));
            activateMenu(selectedItemView);
        } else {
            selectedItemSelected = false;
            deActivateMenu(selectedItemView);
            selectListView.setAdapter(null);
        }
        // This runs in both branches, so at most one list is shown at a time.
        selectedItem2Selected = false;
        deActivateMenu2(selectedItem2View);
        updateSelectedItemSelected();
    }

    /**
     * Same toggle for the second selector. It closes the first and refreshes only the second
     * label.
     */
    private void toggleSelectedList2() {
        if (!selectedItem2Selected) {
            selectedItem2Selected = true;
            activateMenu2(selectedItem2View);
            selectListView.setAdapter(new HashMapAdapter(selectedItem2DefaultText, selectedItem2List, selectedItem2SelectedId));
        } else {
            selectedItem2Selected = false;
            deActivateMenu2(selectedItem2View);
            selectListView.setAdapter(null);
        }
        selectedItemSelected = false;
        deActivateMenu(selectedItemView);
        updateSelectedItem2Selected();
    }

    /**
     * Refreshes both header labels. An id that is not in its map gets null from get, so that label
     * comes out empty. Because it reads both lists, initSelect2 must have set the second list
     * whenever selectedItem2SelectedId is non-null.
     */
    private void updateSelectedItemSelected() {
        if (selectedItemSelectedId != null) {
            selectedItemTextView.setText(selectedItemList.get(selectedItemSelectedId));
        } else {
            selectedItemTextView.setText(selectedItemDefaultText);
        }
        if (selectedItem2SelectedId != null) {
            selectedItem2TextView.setText(selectedItem2List.get(selectedItem2SelectedId));
        } else {
            selectedItem2TextView.setText(selectedItem2DefaultText);
        }
    }

    private void updateSelectedItem2Selected() {
        if (selectedItem2SelectedId != null) {
            selectedItem2TextView.setText(selectedItem2List.get(selectedItem2SelectedId));
        } else {
            selectedItem2TextView.setText(selectedItem2DefaultText);
        }
    }

    protected void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        view = inflater.inflate(R.layout.ui_list_selectable, this, true);

        selectedItemView = view.findViewById(R.id.selectedItem);
        selectedItemTextView = (TextView) selectedItemView.findViewById(R.id.selectedItemText);
        selectListView = (ListView) view.findViewById(R.id.selectList);
        selectedItem2View = view.findViewById(R.id.selectedItem2);
        selectedItem2TextView = (TextView) selectedItem2View.findViewById(R.id.selectedItem2Text);

        selectedItemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelectedList();
            }
        });

        selectedItem2View.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelectedList2();
            }
        });

        selectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The key comes from whichever adapter is current, since both selectors use this
                // same listener.
                String selectedKey = ((HashMapAdapter) parent.getAdapter()).getKey(position);
                // Captured before toggling, because the toggle resets selectedItemSelected. It
                // tells the callback which selector the pick belongs to.
                Boolean selectedItem1Selected = selectedItemSelected;
                // A row can only be clicked while a list is open, so if the first selector is not
                // open, the pick belongs to the second.
                if (selectedItemSelected) {
                    // Picking the default row clears the selection back to null instead of storing
                    // the DEFAULT key.
                    if (selectedKey.equals(HashMapAdapter.DEFAULT)) {
                        selectedItemSelectedId = null;
                    } else {
                        selectedItemSelectedId = selectedKey;
                    }
                    toggleSelectedList();
                } else {
                    if (selectedKey.equals(HashMapAdapter.DEFAULT)) {
                        selectedItem2SelectedId = null;
                    } else {
                        selectedItem2SelectedId = selectedKey;
                    }
                    toggleSelectedList2();
                }
                // The callback receives the raw key, which is HashMapAdapter.DEFAULT for the
                // default row, and it fires for picks in either selector.
                if (onItemSelected != null) {
                    onItemSelected.selected(selectedItem1Selected, selectedKey);
                }

            }
        });

    }

    /**
     * Stores the map reference. The adapter copies its entries only when the list opens, so
     * changes to the map show up the next time it opens.
     */
    public void initSelect1(String selectedItemDefaultText, LinkedHashMap<String, String> selectedItemList) {
        this.selectedItemDefaultText = selectedItemDefaultText;
        this.selectedItemList = selectedItemList;
        updateSelectedItemSelected();
    }

    public void initSelect2(String selectedItem2DefaultText, LinkedHashMap<String, String> selectedItem2List) {
        this.selectedItem2DefaultText = selectedItem2DefaultText;
        this.selectedItem2List = selectedItem2List;
        updateSelectedItem2Selected();
    }

    /**
     * Only hides the second header; its state and the shared list listener stay as they are.
     */
    public void disableSecondSelect() {
        selectedItem2View.setVisibility(GONE);
    }


    public void setSelectOnItemSelected(OnItemSelected onItemSelected) {
        this.onItemSelected = onItemSelected;
    }

    /**
     * Sets the first selection without firing the callback or opening the list. An id that is
     * missing from the map leaves the label empty.
     */
    public void select1(String id) {
        this.selectedItemSelectedId = id;
        updateSelectedItemSelected();
    }

    /**
     * Refreshes through updateSelectedItemSelected, which redraws both labels, not just the
     * second.
     */
    public void select2(String id) {
        this.selectedItem2SelectedId = id;
        updateSelectedItemSelected();
    }

}
