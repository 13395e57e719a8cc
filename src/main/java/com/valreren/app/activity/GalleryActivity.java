/*
 * Shows the current section's gallery in a drawer screen. The gallery fragment is created only
 * when access is granted and the container holds none yet, so one already present in the container
 * is reused. Back presses go to that fragment first.
 */
package com.valreren.app.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.fragment.GalleryFragment;

public class GalleryActivity extends ValrerenDrawerActivity{
	
	GalleryFragment galleryCommentsFragment;
	 
	 @Override
	protected int getContentViewLayout() {
		return R.layout.activity_gallery;
	}
	
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);

		 setTitle(getSection().name);

		 FragmentManager fragmentManager = getSupportFragmentManager();

		 this.galleryCommentsFragment = (GalleryFragment) fragmentManager.findFragmentById(R.id.galleryFragment);

		 
		if (grantedAccess) {
			if (this.galleryCommentsFragment == null) {
				this.galleryCommentsFragment = new GalleryFragment();
				Bundle args = new Bundle();
				// The fragment finds its content through the section id passed here.
				args.putString("com.valreren.app.fragment.SECTION_ID", getSection().id);
				galleryCommentsFragment.setArguments(args);
	
				FragmentTransaction transaction = fragmentManager.beginTransaction()
						.add(R.id.galleryFragment, galleryCommentsFragment);
	
				transaction.commit();
			}
		}
	 }

	@Override
	public void onBackPressed() {
		// The activity handles back itself when no fragment exists or its backPressed()
		// returns true. Otherwise the press is consumed with no further effect.
		if(this.galleryCommentsFragment==null||this.galleryCommentsFragment.backPressed()){
			super.onBackPressed();
		}
	}
}
