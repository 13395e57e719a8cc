// Stand-in for it.sephiroth.android.library.widget.HListView (HListView library, not served by any
// registry): a horizontal list of the adapter's views. It hands the scrolling to Android's
// HorizontalScrollView holding a horizontal LinearLayout, builds the row from the adapter once it is
// on screen (as the library lays its children out only then) and on every data change after, and
// reports taps through performItemClick. Only the members the app calls are here.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class HListView extends AdapterView<ListAdapter> {

    private final HorizontalScrollView scrollView;
    private final LinearLayout itemsLayout;
    private ListAdapter adapter;
    private int selection = -1;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (isAttachedToWindow()) {
                populate();
            }
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HListView(Context context) {
        this(context, null);
    }

    public HListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.HORIZONTAL);
        scrollView.addView(itemsLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        observer.onChanged();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        populate();
    }

    /**
     * Scrolls so that the item at that position starts at the left edge.
     */
    @Override
    public void setSelection(int position) {
        selection = position;
        scrollToSelection();
    }

    private void scrollToSelection() {
        if (selection < 0 || selection >= itemsLayout.getChildCount()) {
            return;
        }
        final View child = itemsLayout.getChildAt(selection);
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(child.getLeft(), 0);
            }
        });
    }

    private void populate() {
        itemsLayout.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            final View view = adapter.getView(i, null, itemsLayout);
            // A view that handles its own taps keeps them, as a clickable child does in a list.
            if (!view.hasOnClickListeners()) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        performItemClick(view, position, adapter.getItemId(position));
                    }
                });
            }
            itemsLayout.addView(view);
        }
        scrollToSelection();
    }
}
