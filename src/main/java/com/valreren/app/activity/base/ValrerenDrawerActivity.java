package com.valreren.app.activity.base;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.drawerlayout.widget.DrawerLayout;

import com.valreren.app.R;
import com.valreren.app.fragment.navigation.NavigationDrawerFragment;

/**
 * Screen with the navigation drawer. The content view is set here, right after the base set-up, so
 * subclasses can look views up as soon as super.onCreate returns. Extra ACTIVE_DRAWER=false (or
 * isActiveDrawer overridden) locks the drawer and turns the home button into a back button.
 */
public abstract class ValrerenDrawerActivity extends ValrerenActionBarActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    public static final String ACTIVE_DRAWER = "com.valreren.app.activity.base.ValrerenDrawerActivity,ACTIVE_DRAWER";

    protected NavigationDrawerFragment mNavigationDrawerFragment;

    protected abstract int getContentViewLayout();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewLayout());

        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (mNavigationDrawerFragment != null && drawerLayout != null) {
            mNavigationDrawerFragment.setUp(R.id.navigation_drawer, drawerLayout);
            if (!isActiveDrawer()) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mNavigationDrawerFragment.setDrawerIndicatorEnabled(false);
            }
        }
    }

    public boolean isActiveDrawer() {
        return getIntent().getBooleanExtra(ACTIVE_DRAWER, true);
    }

    public boolean isOpen() {
        return mNavigationDrawerFragment != null && mNavigationDrawerFragment.isDrawerOpen();
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // The drawer fragment opens the chosen section itself.
    }

    /**
     * With an active drawer the home button is left to the drawer fragment's toggle.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && isActiveDrawer() && mNavigationDrawerFragment != null) {
            return false;
        }
        return super.onOptionsItemSelected(item);
    }
}
