/*
 * RecyclerView adapter base that holds a list of items and a single click listener.
 * onBindViewHolder casts each holder to ItemViewHolder, attaches a click handler carrying the item
 * at that position, and then lets the subclass fill the view through bindItem.
 */
package app.common;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemAdapter extends RecyclerView.Adapter {
    private OnItemClickListener clickListener;
    /**
     * Replaced wholesale by setItems; getItems returns this same list, not a copy.
     */
    private List items = new ArrayList();

    protected abstract void bindItem(Object obj, int i);

    public interface OnItemClickListener {
        void onItemClick(Object obj, View view);
    }

    public List getItems() {
        return this.items;
    }

    public void bindViewHolder(ItemViewHolder holder, int position) {
        // The listener is captured at bind time, so a listener set later reaches only holders
        // bound after that.
        holder.setClickListener(this.clickListener, this.items.get(position));
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Subclasses must create holders that extend ItemViewHolder, or this cast throws
        // ClassCastException.
        bindViewHolder((ItemViewHolder) holder, position);
    }

    public void setItems(List items) {
        // No notify call happens here, so the view changes only on the adapter's next refresh.
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public static abstract class ItemViewHolder extends RecyclerView.ViewHolder {
        View view;

        public ItemViewHolder(View view) {
            super(view);
            this.view = view;
        }

        void setClickListener(final OnItemClickListener clickListener, final Object item) {
            this.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OnItemClickListener onItemClickListener = clickListener;
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(item, ItemViewHolder.this.view);
                    }
                }
            });
        }

        public Context getContext() {
            return this.view.getContext();
        }
    }
}
