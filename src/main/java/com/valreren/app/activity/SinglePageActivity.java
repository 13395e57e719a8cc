/*
 * Shows one stored page inside the drawer layout, for a section that points to a page. onCreate
 * reads the page id from the section's page data and loads the page from the page repository. It
 * then places a PageDetailFragment in the detail container, passing the page id, the section id
 * and a flag that keeps the drawer active.
 */
package com.valreren.app.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.fragment.PageDetailFragment;
import com.valreren.app.model.Page;
import com.valreren.app.model.Section;
import com.valreren.app.repository.PageRepository;

public class SinglePageActivity extends ValrerenDrawerActivity {

    FragmentManager fragmentManager;
    PageRepository pageRepository;
    Page page;

    public SinglePageActivity() {
        fragmentManager = getSupportFragmentManager();
        pageRepository = valrerenContext.getDatabaseManager().getPageRepository();
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_detail_basic;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Section.PageData pageData = getSection().getPageData();

        // The page is looked up by the id held in the section's page data, and only its id is
        // passed on to the fragment.
        this.page = pageRepository.findOneById(pageData.getPageId());

        // After a configuration change the FragmentManager restores the fragment it already holds,
        // so a new one is added only when the container is empty; otherwise the page would be
        // shown twice.
        if (fragmentManager.findFragmentById(R.id.detail_fragment) == null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            PageDetailFragment fragment = new PageDetailFragment();

            Bundle pageBundle = new Bundle();
            pageBundle.putString("id", this.page.id);
            // The drawer flag uses the same key that SocialMediaListActivity sets to false; here
            // it is true.
            pageBundle.putBoolean("com.valreren.app.activity.base.ValrerenDrawerActivity,ACTIVE_DRAWER", true);
            Section section = getSection();
            // The section id is added only when a section is present.
            if (section != null) {
                pageBundle.putString("section_id", section.id);
            }
            fragment.setArguments(pageBundle);


            fragmentTransaction.add(R.id.detail_fragment, fragment);

            fragmentTransaction.commit();
        }

    }


    @Override
    public void onTaskFinished(Integer requestCode, Object data, ApiException apiException) {

    }
}
