/*
 * Lists documents related to an exhibitor, one DocumentRelatedItemView per document, inside the
 * inflated list container. bindDocuments replaces all rows. It connects each row's click to the
 * caller's listener, which receives that document's url.
 */
package com.valreren.app.next.app.section.exhibitor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valreren.app.R;
import com.valreren.app.next.api.entities.ExhibitorResponseItem;

import java.util.ArrayList;

public class DocumentsRelatedView extends LinearLayout {

    private final ViewGroup listContainer;

    public DocumentsRelatedView(Context context, AttributeSet attrs) {
        super(context, attrs);

        View root = LayoutInflater.from(getContext()).inflate(R.layout.next_app_section_exhibitor_documents_related_view, this, true);
        listContainer = root.findViewById(R.id.list);
    }

    /**
     * Forwards only the document's url; the clicked View is unused.
     */
    private static void onDocumentItemClick(DocumentRelatedItemView.OnDocumentClickListener listener, ExhibitorResponseItem.Document document, View view) {
        listener.onClick(document.url);
    }

    public void bindDocuments(ArrayList<ExhibitorResponseItem.Document> documents, DocumentRelatedItemView.OnDocumentClickListener onDocumentClickListener) {
        // Removing old rows first means each call shows exactly the given list instead of
        // appending to it.
        listContainer.removeAllViews();

        for (int i = 0; i < documents.size(); i++) {
            DocumentRelatedItemView itemView = new DocumentRelatedItemView(getContext(), null);
            // The lambda captures this item rather than the index, which ties each row's click to
            // its own document object.
            ExhibitorResponseItem.Document item = documents.get(i);
            itemView.setState(item);
            itemView.setOnClickListener((view) -> onDocumentItemClick(onDocumentClickListener, item, view));
            listContainer.addView(itemView);
        }
    }


}
