/*
 * Shows a document attached to a comment: its file name, formatted size and extension, plus a
 * download indicator that swaps between a download icon and a spinner. The constructor inflates
 * the layout into this view and caches the child views. After that, bind and updateDownloadState
 * can be called any number of times to refresh the same widgets. bind fills the text from the
 * comment's file, while updateDownloadState is driven separately by a DocumentFile.
 */
package com.valreren.app.next.app.section.comment_wall;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.common.AppUtils;

import com.valreren.app.R;
import com.valreren.app.model.Comment;
import com.valreren.app.next.documents.DocumentFile;

/**
 * View to display information about a document comment.
 * <p>
 * Contains and manages its own views.
 */
public class DocumentCommentView extends LinearLayout {
    private TextView fileNameView;
    private TextView sizeView;
    private TextView extView;
    private View downloadView;
    private ProgressBar progressBar;

    public DocumentCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // Inflating with attachToRoot true adds the layout's children under this LinearLayout, so
        // the returned view is this view itself and findViewById searches its own children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.next_app_section_comment_wall_document_view, this, true);

        fileNameView = (TextView) view.findViewById(R.id.file_name);
        progressBar = view.findViewById(R.id.progress_bar);
        int colorDarkGrey = 0xff4a4a4a;
        // Multiplies the spinner's indeterminate drawable colors by colorDarkGrey so the animation
        // is tinted rather than replaced.
        progressBar.getIndeterminateDrawable().setColorFilter(
                colorDarkGrey, PorterDuff.Mode.MULTIPLY
        );

        sizeView = (TextView) view.findViewById(R.id.size);
        extView = (TextView) view.findViewById(R.id.ext);
        downloadView = view.findViewById(R.id.download);
    }

    public void bind(Comment comment) {
        // Precondition: comment.getFile() must be non-null, because it is dereferenced here and
        // twice more below without a check.
        fileNameView.setText(comment.getFile().getFilename());
        Double sizeBytes = comment.getFile().getSize_bytes();
        if (sizeBytes != null) {
            sizeView.setText(AppUtils.formatFileSize(sizeBytes.longValue()));
        } else {
            // Clearing the text when the size is unknown keeps a value from an earlier bind from
            // staying on screen.
            sizeView.setText(null);
        }
        extView.setText(comment.getFile().getExtension());
    }

    /**
     * Updates the download view to show a progress bar while
     * the document is being downloaded.
     *
     * @param documentFile the file that changed the download state.
     *                     nullable. If the file is null the progress bar will be hidden.
     */
    public void updateDownloadState(DocumentFile documentFile) {
        // The spinner shows only for a non-null file that is not yet downloaded. A null file and
        // an already downloaded file both show the download icon.
        if (documentFile != null && !documentFile.isDownloaded()) {
            progressBar.setVisibility(View.VISIBLE);
            downloadView.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            downloadView.setVisibility(View.VISIBLE);
        }
    }
}
