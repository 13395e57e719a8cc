/*
 * Drawer activity base that shows either a loading view or a content view through a ViewSwitcher,
 * driven by a loading flag that starts true. Subclasses supply an optional default layout that
 * onCreate inflates into the content container. They then call setLoading as work starts and ends,
 * or commitFragment to put a fragment in that container.
 */
package com.valreren.app.next.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;

import app.common.AppUtils;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;

public abstract class LoadingDrawerActivity extends ValrerenDrawerActivity {

    private ViewSwitcher switcher;
    private ViewGroup contentView;

    private boolean loading = true;


    private void showLoadingView() {
        // Each show method advances only when the named view is current, so repeated calls flip
        // the switcher at most once.
        if (switcher.getCurrentView().getId() == R.id.loading_view) {
            switcher.showNext();
        }
    }

    private void showContentView() {
        if (switcher.getCurrentView().getId() == R.id.content_view) {
            switcher.showNext();
        }
    }

    private void refreshSwitcher() {
        if (loading) {
            showContentView();
        } else {
            showLoadingView();
        }
        // Rebuilds the options menu after every switch so menu code can consult isLoading.
        invalidateOptionsMenu();
    }


    protected void alert(String message)
    {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }


    protected void commitFragment(Fragment fragment)
    {
        // replace only swaps fragments, so views inflated directly from getDefaultLayout are
        // cleared first or they would stay in the container.
        contentView.removeAllViews();
        this.getSupportFragmentManager().beginTransaction().replace(R.id.content_view, fragment).commit();
    }

    protected int dp(Context context, int dp) {
        return AppUtils.dpToPx(context, dp);
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.next_activity_view;
    }

    protected abstract Integer getDefaultLayout();

    protected boolean isLoading() {
        return loading;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = findViewById(R.id.content_view);
        if (getDefaultLayout() != null) {
            getLayoutInflater().inflate(getDefaultLayout(), contentView, true);
        }
        // refreshSwitcher dereferences switcher, so the layout in place after super.onCreate needs
        // a switcher view.
        switcher = findViewById(R.id.switcher);
        refreshSwitcher();
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        refreshSwitcher();
    }

}
