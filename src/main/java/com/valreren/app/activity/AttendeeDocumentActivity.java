/*
 * Lists the attendee's documents with no tag, day or detail pane. A tap opens a local copy if it
 * is already stored. Otherwise the file is downloaded when there is a connection, or an alert is
 * shown. When the download task (ID 2) finishes without error, its Openable result is opened in an
 * external app.
 */
package com.valreren.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import androidx.fragment.app.Fragment;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenListActivity;
import com.valreren.app.adapter.DayMenuAdapter;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.fragment.AttendeeDocumentListFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.manager.DocumentManager;
import com.valreren.app.model.AttendeeDocument;
import com.valreren.app.model.Openable;
import com.valreren.app.utils.FileUtils;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;

public class AttendeeDocumentActivity extends ValrerenListActivity {

	@Override
	protected void populateArguments(Bundle args, AdapterView<?> parent, View v, int position, long id) {}

	@Override
	protected ValrerenDetailFragment getDetailFragment() {
		return null;
	}

	@Override
	protected Fragment getListFragment() {
		Fragment fragment = new AttendeeDocumentListFragment();
		return fragment;
	}

	@Override
	public boolean isTagsEnabled() {
		return false;
	}

	@Override
	public boolean isDaysEnabled() {
		return false;
	}

	private DocumentManager documentManager() {
		return valrerenContext.getDocumentManager();
	}

	@Override
	protected void initIntent(AdapterView<?> parent, View v, int position,
			long id) {
		AttendeeDocument s = (AttendeeDocument) parent.getAdapter().getItem(position);
		
    	// Local presence is checked by URL and suffix, and the download below stores the file
    	// under "." plus the extension.
    	if (documentManager().documentExists(s.url, s.getSuffix())) {
    		// Open the document directly in the matching app
    		FileUtils.starActivityFromOpenable(this, s);
    	} else {
    		if (Tools.existConnection(this)) {
	    		// Passes the document itself along so the finished task can return it as the
	    		// Openable to open.
	    		getApiTaskFragment().downloadDocument(s.url, "." + s.extension, s);
    		} else {
    			UITools.alertUser(this, this.getString(R.string.error_no_connection), true, null, null);
    		}
    	}
	
	}

	@Override
	public void onTaskFinished(Integer taskId, Object result, ApiException error) {
		// A failure goes to processTaskFinishError, which alerts the user of a failed download;
		// other task IDs are ignored.
		if (error != null) {
			processTaskFinishError(taskId, result, error);
		} else if (taskId.intValue() == 2) {
			// Open the downloaded document directly in the matching app
			FileUtils.starActivityFromOpenable(this, (Openable)result);
		}
	}

	@Override
	protected ListAdapter getTagAdapter() {
		return null;
	}

	@Override
	protected DayMenuAdapter getDaysAdapter() {
		return null;
	}

}
