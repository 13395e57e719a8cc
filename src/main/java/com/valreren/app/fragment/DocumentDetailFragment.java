/*
 * Shows one document, found by the fragment's object id, with a header, a description, optional
 * tags and a download/open button. The button opens the stored file when one exists for the
 * document's url and suffix. Otherwise it asks the host activity's API task fragment to download
 * the file, or warns when there is no connection. onResume relabels the button "open" or
 * "download" to match whether the file is now stored.
 */
package com.valreren.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.manager.DocumentManager;
import com.valreren.app.model.Document;
import com.valreren.app.ui.widget.button.ButtonType1View;
import com.valreren.app.utils.FileUtils;
import com.valreren.app.utils.PartUtil;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;

public class DocumentDetailFragment extends ValrerenDetailFragment {

	Document document;
	ButtonType1View downloadButton;
	View headerPart;
	View descriptionPart;

	public DocumentDetailFragment() {
	}

	private DocumentManager documentManager() {
		return valrerenContext.getDocumentManager();
	}

	public void fileDownloaded() {
		FileUtils.starActivityFromDocument(getActivity(), document);
	}

	@Override
	protected String getObjectTitle() {
		// The document can be missing, so the title may be null.
		return document != null ? document.name : null;
	}

	@Override
	protected String getSectionType() {
		return "documentation";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_detail_document, container, false);
		String idDocument = getObjectId();
		// The document is looked up by the object id; with no match the layout stays unpopulated.
		document = (Document) valrerenContext.getDatabaseManager()
	                           .getDocumentRepository().findOneById(idDocument);
		if (document == null) {
			return view;
		}
		getActivity().setTitle(document.name);

		headerPart = view.findViewById(R.id.headerPart);
		PartUtil.populatePartDetailHeaderType2(headerPart, document.name, null);

		downloadButton = (ButtonType1View) view.findViewById(R.id.downloadDocument);
		// A document without a url has no file, so the button is hidden and onResume leaves it
		// alone.
		if (document.url != null) {
			downloadButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// A stored copy, found by url and suffix, is opened directly without
					// downloading it again.
					if (documentManager()
			                .documentExists(document.url, document.getSuffix())) {
						FileUtils.starActivityFromDocument(getActivity(), document);
					} else {
						// Downloading needs a connection and a ValrerenActionBarActivity host,
						// which provides the API task fragment.
						if (Tools.existConnection(getActivity())) {
							((ValrerenActionBarActivity) getActivity()).getApiTaskFragment()
							                                          .downloadDocument(document.url,
									                                          document.getSuffix(), null);
						} else {
							UITools.alertUser(getActivity(),
									getString(R.string.error_no_connection), true, null, null);
						}

					}
				}
			});
		} else {
			downloadButton.setVisibility(View.GONE);
		}

		descriptionPart = view.findViewById(R.id.descriptionPart);
		PartUtil
				.populatePartDetailLabelAndTextType1(descriptionPart, null, document.description);

		// Tags are loaded by the document's event and id, and only when showDetailTags allows it.
		if (showDetailTags()) {
			populateTags(view, valrerenContext.getDatabaseManager()
			                           .getTag2DocumentRepository()
			                           .getTags(document.appEventId, document.getId()));
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The null checks cover the early return when no document was found; the check runs on
		// each resume, so once a download has stored the file the button reads "open".
		if (document != null && document.url != null && downloadButton != null) {
			if (documentManager().documentExists(document.url, document.getSuffix())) {
				downloadButton.setText(getString(R.string.open));
			} else {
				downloadButton.setText(getString(R.string.download));
			}
		}
	}
}
