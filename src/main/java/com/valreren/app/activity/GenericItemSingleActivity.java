/*
 * Displays the one generic item a section points to. It loads the item by the id in the section's
 * generic item data and hosts a GenericItemDetailFragment for it in R.id.content.
 */
package com.valreren.app.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.fragment.GenericItemDetailFragment;
import com.valreren.app.model.GenericItem;

public class GenericItemSingleActivity extends ValrerenDrawerActivity {

	GenericItem genericItem;

	@Override
	protected int getContentViewLayout() {
		return R.layout.activity_basic_drawer;
	}

	@Override
	protected boolean isDisplayHomeAsUpEnabled() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// If the lookup returns null, nothing is attached and the content area stays empty with
		// the default title.
		genericItem = (GenericItem) valrerenContext.getDatabaseManager()
				.getGenericItemRepository()
				.findOneById(getSection().getGenericItemData().id);

		if (genericItem != null) {
			setTitle(genericItem.title);

			FragmentManager fragmentManager = getSupportFragmentManager();
			Fragment oldFragment = fragmentManager.findFragmentById(R.id.content);
			FragmentTransaction transaction = fragmentManager.beginTransaction();

			GenericItemDetailFragment fragment = new GenericItemDetailFragment();
			Bundle args = new Bundle();
			args.putString("id", genericItem.id);
			// Tags are hidden here, and the drawer flag from the launching intent (false when
			// absent) is passed through to the fragment.
			args.putBoolean("show_tags", false);
            args.putBoolean("com.valreren.app.activity.base.ValrerenDrawerActivity,ACTIVE_DRAWER",
                    getIntent().getBooleanExtra("com.valreren.app.activity.base.ValrerenDrawerActivity,ACTIVE_DRAWER", false));

			fragment.setArguments(args);

			// Adds the fragment when R.id.content is empty and replaces it when one is already
			// there, so detail fragments never stack.
			if (oldFragment == null)
				transaction.add(R.id.content, fragment);
			else
				transaction.replace(R.id.content, fragment);

			transaction.commit();
		}
	}

	@Override
	public void onTaskFinished(Integer progress, Object result, ApiException e) {

	}
}
