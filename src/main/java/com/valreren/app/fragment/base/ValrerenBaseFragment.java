/*
 * Tracks whether a fragment instance is in its first creation or was restored from saved state.
 * The flag starts TRUE and is set FALSE and written out whenever state is saved. onActivityCreated
 * reads it back from a restored bundle, so subclasses can check firstTimeFragmentCreated.
 */
package com.valreren.app.fragment.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class ValrerenBaseFragment extends Fragment {

    /***
     * Argument key for the category id
     */
    public static final String ARG_CATEGORY_ID = "com.valreren.app.fragment.base.ValrerenBaseFragment.ARG_CATEGORY_ID";
    private static final String KEY_FIRST_TIME_FRAGMENT_CREATED = "KEY_FIRST_TIME_FRAGMENT_CREATED";

    /**
     * TRUE for a fresh instance. It turns FALSE after any state save, even while the same instance
     * stays alive.
     */
    protected Boolean firstTimeFragmentCreated = Boolean.TRUE;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // getBoolean returns false when the key is absent, so any restored bundle yields
            // FALSE.
            firstTimeFragmentCreated = savedInstanceState.getBoolean(KEY_FIRST_TIME_FRAGMENT_CREATED);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        firstTimeFragmentCreated = Boolean.FALSE;
        outState.putBoolean(KEY_FIRST_TIME_FRAGMENT_CREATED, Boolean.FALSE);
    }
}
