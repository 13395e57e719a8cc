package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.valreren.app.R;

/**
 * Bottom sheet holding one list; subclasses give its adapter and optional divider.
 */
public abstract class BaseRecyclerDialog extends BottomSheetDialogFragment {

    protected abstract RecyclerView.Adapter createAdapter();

    protected abstract RecyclerView.ItemDecoration createItemDecoration();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.next_bottom_sheet_bottom_sheet_menu_dialog_fragment, container, false);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.menu_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(createAdapter());
        RecyclerView.ItemDecoration decoration = createItemDecoration();
        if (decoration != null) {
            list.addItemDecoration(decoration);
        }
        return view;
    }
}
