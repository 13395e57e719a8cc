/*
 * Browses an event's communications as a tree of categories, with each level shown by a
 * CommunicationFragment in one container. onCreate adds the root fragment; onClickItem either
 * pushes a child-category fragment onto the back stack or opens a communication's detail screen.
 * onBackPressed pops levels until only the root remains. The menu's search view posts every text
 * change on the application bus as a SearchEvent, and each category step clears the query.
 * Document downloads go through the task fragment, and processTaskFinish opens the file that
 * downloadDocument remembered in the document field.
 */
package com.valreren.app.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.fragment.CommunicationFragment;
import com.valreren.app.fragment.navigation.NavigationDrawerFragment;
import com.valreren.app.manager.DocumentManager;
import com.valreren.app.model.Category;
import com.valreren.app.model.Communication;
import com.valreren.app.model.Document;
import com.valreren.app.model.Section;
import com.valreren.app.utils.FileUtils;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;

public class CommunicationActivity extends ValrerenDrawerActivity implements CommunicationFragment.CommunicationInterface, SearchView.OnQueryTextListener {
    private static final String TAG_BACK_STACK = "com.valreren.app.activity.CommunicationActivity.TAG_BACK_STACK";
    public static final String TAG_COMMUNICATION_FRAGMENT = "com.valreren.app.activity.CommunicationActivity.TAG_COMMUNICATION_FRAGMENT";
    /**
     * Set in onCreate only when access is granted; back handling and category navigation both use
     * it.
     */
    FragmentManager fm;
    /**
     * The document last requested in downloadDocument; processTaskFinish opens it when a download
     * finishes, so a second request before then replaces it.
     */
    Document document;
    private MenuItem searchItem;
    private SearchView searchView;
    /**
     * False while the home button shows a back arrow; onOptionsItemSelected then treats home as
     * back instead of passing it to the superclass.
     */
    Boolean activeDrawer = true;

    /**
     * Payload posted on the application bus for each query change; subscribers read the current
     * text through getText.
     */
    public class SearchEvent {
        String text;

        public SearchEvent(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * @return {@link DocumentManager} for getting information about documents
     */
    private DocumentManager documentManager() {
        return valrerenContext.getDocumentManager();
    }

    private NavigationDrawerFragment getNavigationFragment() {
        return mNavigationDrawerFragment;
    }

    /**
     * Disable navigationFragment.
     *
     * @param back show back arrow.
     */
    @Override
    public void disableDrawer(boolean back) {
        // With no action bar nothing changes, and that includes activeDrawer.
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Only the true case turns on home-as-up; false swaps the indicator back to the drawer
            // icon without changing those display flags.
            if (back) {
                actionBar.setDisplayHomeAsUpEnabled(back);
                actionBar.setDisplayShowHomeEnabled(back);
                actionBar.setHomeAsUpIndicator(R.drawable.baseline_arrow_back_white_24);
            } else {
                actionBar.setHomeAsUpIndicator(R.drawable.ic_drawer);
            }
            activeDrawer = !back;
        }
    }

    /**
     * This method is called when Communication want to download some document.
     * @param document document to open or download
     */
    public void downloadDocument(Document document) {
        this.document = document;
        // A file that is already stored opens at once, with no connection check.
        if (documentManager().documentExists(document.url, document.getSuffix())) {
            FileUtils.starActivityFromOpenable(this, document);
            return;
        }
        if (Tools.existConnection(this)) {
            // Otherwise the download is requested and the file is opened later in
            // processTaskFinish; with no connection the user only gets an alert.
            getApiTaskFragment().downloadDocument(document.url, document.getSuffix(), null);
        } else {
            UITools.alertUser(this, getString(R.string.error_no_connection), Boolean.TRUE, null, null);
        }
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_communications;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // The root fragment is on the back stack too, so a count of 1 means the root level and
        // back finishes the activity. Example: root plus two categories gives 3 entries, and back
        // pops to 2 after clearing the search.
        if (fm.getBackStackEntryCount() > 1) {
            searchView.setQuery("", false);
            searchView.onActionViewCollapsed();
            fm.popBackStack();
        } else {
            finish();
        }
    }

    @Override
    public void onClickItem(Object object) {
        // Categories open as a new level inside this activity; any other object is cast to
        // Communication for the detail screen.
        if (object instanceof Category) {
            Category category = (Category) object;
            CommunicationFragment categoryFragment = new CommunicationFragment();
            Section section = getSection();
            Bundle arguments = new Bundle();
            // The child gets the same section as the root, plus the tapped category id under the
            // parent key.
            arguments.putSerializable("com.valreren.app.fragment.CommunicationFragment.ARG_SECTION", section);
            arguments.putString("com.valreren.app.fragment.CommunicationFragment.ARG_PARENT", category.id);
            categoryFragment.setArguments(arguments);
            fm.beginTransaction()
                    .replace(R.id.fragment, categoryFragment, TAG_COMMUNICATION_FRAGMENT)
                    .addToBackStack(TAG_BACK_STACK)
                    .commit();
            // Empties and collapses the search so the new level starts with no query.
            searchView.setQuery("", false);
            searchView.onActionViewCollapsed();
        } else {
            Intent communicationDetail = new Intent(this, CommunicationDetailActivity.class);
            communicationDetail.putExtra(CommunicationDetailActivity.COMMUNICATION, (Communication) object);
            startActivity(communicationDetail);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (grantedAccess) {
            fm = getFragmentManager();
            // After recreation the fragment manager restores the existing fragment, so a new root
            // is added only when the container is empty.
            Fragment category = fm.findFragmentById(R.id.fragment);
            if (category == null) {
                category = new CommunicationFragment();
                Section section = getSection();
                Bundle arguments = new Bundle();
                arguments.putSerializable("com.valreren.app.fragment.CommunicationFragment.ARG_SECTION", section);
                category.setArguments(arguments);
                fm.beginTransaction()
                        .add(R.id.fragment, category, TAG_COMMUNICATION_FRAGMENT)
                        .addToBackStack(TAG_BACK_STACK)
                        .commit();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        searchItem = menu.findItem(R.id.menu_search);
        // The query listener is attached only when the menu item provides an action view.
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        if (searchView != null) {
            searchView.setOnQueryTextListener(this);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home acts as back only while the back arrow is shown; otherwise the superclass handles
        // it.
        if (!activeDrawer && item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Posts on every keystroke and returns true to mark the change as handled.
        ValrerenApplication.bus.post(new SearchEvent(query));
        return true;
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the search view; the bus events come only from text
        // changes.
        return false;
    }

    @Override
    protected void processTaskFinish(Integer processCode, Object response) {
        // On process code 2 the remembered document is opened; other codes are ignored.
        if (processCode.intValue() == 2) {
            FileUtils.starActivityFromDocument(this, document);
        }
    }

}
