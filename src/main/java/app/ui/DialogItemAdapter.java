package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valreren.app.R;

import app.common.ItemAdapter;

/**
 * Rows of DialogItem titles (next_bottom_sheet_menu_adapter_item).
 */
public class DialogItemAdapter extends ItemAdapter {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.next_bottom_sheet_menu_adapter_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void bindItem(Object holder, int position) {
        ((ViewHolder) holder).title.setText(((DialogItem) getItems().get(position)).getTitle());
    }

    static class ViewHolder extends ItemAdapter.ItemViewHolder {
        final TextView title;

        ViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
        }
    }
}
