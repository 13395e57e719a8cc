package com.valreren.app.activity.base;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.valreren.app.R;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.model.User;

/**
 * Hosts the detail fragment of one item (R.id.detail_fragment) and offers the favourite and note
 * helpers of the detail menus.
 */
public abstract class ValrerenDetailActivity extends ValrerenDrawerActivity {

    protected abstract ValrerenDetailFragment getDetailFragment();

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_detail_basic;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentById(R.id.detail_fragment) == null) {
            fm.beginTransaction().add(R.id.detail_fragment, getDetailFragment()).commit();
        }
    }

    protected Fragment getObjectDetailFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.detail_fragment);
    }

    /**
     * Notes belong to the logged user's attendee.
     */
    protected boolean notesActive() {
        User user = valrerenContext.getUserManager().getUser();
        return user.getLogged() && user.getAttendee() != null && user.getAttendee().id != null;
    }

    /**
     * Sets the favourite menu item from the stored state of the item.
     */
    protected void toogleFavourite(MenuItem item, String id, String type) {
        if (valrerenContext.getFavouriteManager().isFavourite(type, id)) {
            item.setTitle(R.string.favorite_remove);
            item.setIcon(R.drawable.ic_action_important);
        } else {
            item.setTitle(R.string.favorite_add);
            item.setIcon(R.drawable.ic_action_not_important);
        }
    }
}
