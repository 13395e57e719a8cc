/*
 * Shows one communication passed in the launching intent and, when it has a file, a button that
 * either opens the stored document or downloads it first. The document is looked up in the
 * document repository by the communication's file id. checkIfDownloaded sets the button label to
 * open or download, depending on whether the file exists locally. It runs on create, on resume and
 * after a finished download, which also opens the file, so the label follows the file's state.
 */
package com.valreren.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.manager.DocumentManager;
import com.valreren.app.model.Communication;
import com.valreren.app.model.Document;
import com.valreren.app.repository.DocumentRepository;
import com.valreren.app.utils.FileUtils;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;

public class CommunicationDetailActivity extends ValrerenActionBarActivity {

    public static final String COMMUNICATION = "com.valreren.app.activity.CommunicationDetailActivity.COMMUNICATION";
    Communication communication;
    Document document;
    View downloadButton;
    DocumentRepository documentRepository = valrerenContext.getDatabaseManager().getDocumentRepository();

    /**
     * @return {@link DocumentManager} for getting information about documents
     */
    private DocumentManager documentManager() {
        return valrerenContext.getDocumentManager();
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_communcation_detail);
        Bundle extras = getIntent().getExtras();
        // The launcher must put a Communication under COMMUNICATION; the extras are read without a
        // null check.
        communication = (Communication) extras.getSerializable(COMMUNICATION);
        setTitle(communication.title);
        View view = findViewById(R.id.headerPart);
        ((TextView) view.findViewById(R.id.title)).setText(communication.title);
        ((TextView) view.findViewById(R.id.subtitle)).setText(communication.subtitle);

        View descriptionPart = findViewById(R.id.descriptionPart);
        ((TextView) descriptionPart.findViewById(R.id.label)).setVisibility(View.GONE);
        // The description is rendered from HTML, and its label is hidden so only the text shows.
        Tools.populateFromHTML((TextView) descriptionPart.findViewById(R.id.text), communication.description);

        // The button, document and click listener are set up only for a communication with a file
        // id; otherwise downloadButton and document stay null.
        if (communication.file != null) {
            downloadButton = findViewById(R.id.button);
            downloadButton.setVisibility(View.VISIBLE);
            document = (Document) ValrerenContext.getInstance().getDatabaseManager().getDocumentRepository().findOneById(communication.file);
            // The label is set here only when the document has a URL, because existence is checked
            // by URL and suffix.
            if (document.url != null) {
                checkIfDownloaded();
            }
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DocumentManager documentManager = CommunicationDetailActivity.this.documentManager();
                    // Checked again on each tap, so a file downloaded since the screen opened is
                    // opened directly.
                    if (documentManager.documentExists(document.url, document.getSuffix())) {
                        FileUtils.starActivityFromOpenable(CommunicationDetailActivity.this, document);
                    } else {
                        if (Tools.existConnection(CommunicationDetailActivity.this)) {
                            // Starts the download; the result arrives in processTaskFinish, which
                            // relabels the button and opens the file.
                            getApiTaskFragment().downloadDocument(document.url, document.getSuffix(), null);
                        } else {
                            UITools.alertUser(CommunicationDetailActivity.this, getString(R.string.error_no_connection), Boolean.TRUE, null, null);

                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkIfDownloaded();

    }

    @Override
    protected void processTaskFinish(Integer processCode, Object response) {
        // On process code 2 the button is relabelled before the downloaded document is opened.
        if (processCode.intValue() == 2) {
            checkIfDownloaded();
            FileUtils.starActivityFromDocument(this, document);
        }
    }

    /**
     * This method check if document is downloaded for changing the text on download button.
     */
    private void checkIfDownloaded() {
        // Checks hasFile() before touching document and downloadButton, which onCreate sets only
        // when file is not null.
        if (communication.hasFile()) {
            DocumentManager documentManager = CommunicationDetailActivity.this.documentManager();
            if (documentManager.documentExists(document.url, document.getSuffix())) {
                ((TextView) downloadButton.findViewById(R.id.download_text)).setText(getString(R.string.open));
            } else {
                ((TextView) downloadButton.findViewById(R.id.download_text)).setText(getString(R.string.download));
            }
        }
    }
}
