/*
 * Shows one app's details (organizer, title, images, event dates and description) and lets the
 * user download it or, once it is downloaded, open it. It reuses a task fragment found by tag
 * instead of adding a second one, and download results arrive in onTaskFinished. Opening an app
 * stamps its last-opened time, resets the shared ValrerenContext while keeping the app preferences
 * object, loads that app's local configs and starts MainActivity with the app name. Only one of
 * the download and open buttons is visible at a time, chosen by whether the app is already
 * downloaded.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.valreren.app.BitmapBorderTransformation;
import com.valreren.app.R;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskFragmentListener;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.application.config.AppPreferences;
import com.valreren.app.application.config.PrivateAppConfig;
import com.valreren.app.helper.DateHelper;
import com.valreren.app.model.App;
import com.valreren.app.model.AppEvent;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;
import com.squareup.picasso.Picasso;

import java.util.Date;

public class AppDetailActivity extends FragmentActivity implements ApiTaskFragmentListener {

    /**
     * Tag under which the task fragment is registered and looked up again on recreation.
     */
    protected static final String TAG_TASK_FRAGMENT = "task_fragment";
    private ValrerenContext valrerenContext;
    private FragmentManager fm;
    private ApiTaskFragment apiTaskFragment;
    private App app;
    private Button downloadButton;
    private Button openButton;

    @Override
    public ApiTaskFragment getApiTaskFragment() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        valrerenContext = ValrerenContext.getInstance();

        /** get fragment manager */
        fm = getSupportFragmentManager();
        apiTaskFragment = (ApiTaskFragment) fm.findFragmentByTag(TAG_TASK_FRAGMENT);

        // check if the fragment is already running
        if (apiTaskFragment == null) {
            apiTaskFragment = new ApiTaskFragment();
            apiTaskFragment.setShowDialog(false);
            fm.beginTransaction().add(apiTaskFragment, TAG_TASK_FRAGMENT).commit();
        }

        final String id = getIntent().getStringExtra("id");
        // The app is looked up by the "id" extra. If it is not found, the activity finishes before
        // setContentView, so no views are touched.
        app = (App) valrerenContext.getDatabaseManager().getAppRepository().findOneById(id);

        if (app == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_app_detail);


        TextView organizator = (TextView) findViewById(R.id.organizator);
        organizator.setText(app.organizer);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(app.title);
        final View images_container = findViewById(R.id.images_container);
        // Sizes are computed once layout has given the container a width. The listener removes
        // itself first, so resizing the images does not run this again.
        images_container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                images_container.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Integer division happens before scaling. For example, a width of 403 gives 403/4
                // = 100, then 250 wide and 125 high, and the icon becomes a 125 by 125 square.
                int widthImage = (int) ((images_container.getWidth() / 4) * 2.5);
                int heightImage = widthImage / 2;

                ImageView image_app_top = (ImageView) findViewById(R.id.image_app_top);
                ViewGroup.LayoutParams lp_app = image_app_top.getLayoutParams();
                lp_app.height = heightImage;
                lp_app.width = widthImage;
                image_app_top.setLayoutParams(lp_app);
                // Both images get the same border transformation with dp values converted to
                // pixels, then fit() scales them to the sizes just set.
                Picasso.get().load(app.horizontal_photo_url)
                        .transform(new BitmapBorderTransformation(
                                Tools.dpToPx(getBaseContext(), 1), Tools.dpToPx(getBaseContext(), 11), Color.parseColor("#C2C2C2")))
                        .fit()
                        .into(image_app_top);

                ImageView image_icon = (ImageView) findViewById(R.id.icon);
                ViewGroup.LayoutParams lp = image_icon.getLayoutParams();
                lp.height = heightImage;
                lp.width = heightImage;
                image_icon.setLayoutParams(lp);
                Picasso.get().load(app.icon)
                        .transform(new BitmapBorderTransformation(
                                Tools.dpToPx(getBaseContext(), 1), Tools.dpToPx(getBaseContext(), 11),
                                Color.parseColor("#C2C2C2"))
                        ).fit()
                        .into(image_icon);
            }
        });


        // date
        AppEvent event = ValrerenContext.getInstance().getDatabaseManager().getAppEventRepository().findOneByAppId(app.id);
        // Dates appear only when an event references this app, and both ends are formatted in that
        // event's timezone.
        if (event != null){
            TextView dates = (TextView) findViewById(R.id.dates);
            dates.setTextColor(Color.parseColor(valrerenContext.getAppButtonColor()));
            dates.setText(DateHelper.formatDate2(getApplicationContext(), event.dateFrom, "dd/MM/yyyy", event.timezone)
                    + " - " + DateHelper.formatDate2(getBaseContext(), event.dateTo, "dd/MM/yyyy", event.timezone));
        }
        // download button
        downloadButton = (Button) findViewById(R.id.download);
        String downloadLabel = downloadButton.getText().toString();
        // The layout's label is re-cased with its first letter capitalized; the open button below
        // does the same.
        downloadButton.setText(Tools.wordFirstCap(downloadLabel));
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (Tools.existConnection(AppDetailActivity.this)) {
                    // The progress dialog is enabled only for the download, and nothing is
                    // requested while offline.
                    apiTaskFragment.setShowDialog(true);
                    apiTaskFragment.downloadApp(app.name);
                } else {
                    UITools.alertUser(AppDetailActivity.this, getString(R.string.error_no_connection), Boolean.TRUE, null, null);
                }
            }
        });
        // storeButton is called with the activity and 5, 5, and only on the download button.
        UITools.storeButton(downloadButton, this, 5, 5);

        // open button
        openButton = (Button) findViewById(R.id.open);
        String openLabel = openButton.getText().toString();
        openButton.setText(Tools.wordFirstCap(openLabel));
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                openApp(id);
            }
        });

        // Description
        TextView description = (TextView) findViewById(R.id.description);
        description.setText(app.description);
        // Called once both buttons are bound, because it sets the visibility of each.
        toggleButton();

        findViewById(R.id.backbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ImageView backButtonImage = (ImageView) findViewById(R.id.backButtonImage);
        // The back image may be absent from the inflated layout, hence the null check before
        // tinting.
        if (backButtonImage != null) {
            Tools.applyColor(backButtonImage, Color.parseColor(valrerenContext.getAppButtonColor()));
        }
    }

    private void openApp(String id) {
        // The record is re-read by id, so last_opened is written onto the stored app before the
        // update.
        app = (App) valrerenContext.getDatabaseManager().getAppRepository().findOneById(id);

        app.last_opened = new Date();
        valrerenContext.getDatabaseManager().getAppRepository().update(app);

        AppPreferences appPref = valrerenContext.getAppPref();
        // The preferences object is reset, then kept across doResetContext and set back
        // afterwards, so the reset context ends with the same AppPreferences instance. The token
        // is deleted and a fresh PrivateAppConfig is installed before the app's own configs are
        // loaded.
        appPref.reset();
        valrerenContext.doResetContext();
        valrerenContext.getApiManager().deleteToken();
        valrerenContext.setPrivateAppConfig(new PrivateAppConfig());


        valrerenContext.resetCheckForUpdates();
        valrerenContext.setAppPref(appPref);

        valrerenContext.setCurrentAppEvent(null);
        valrerenContext.setApp(null);
        valrerenContext.setGlobalMode(false);

        // Configs are loaded by app name only after the event, app and global mode have been
        // cleared. MainActivity receives the same name under "load_app", and finish removes this
        // screen from the back stack.
        valrerenContext.loadLocalPrivateAppConfig(app.name);
        valrerenContext.loadLocalPublicAppConfig(app.name);

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("load_app", app.name);
        startActivity(intent);

        finish();
    }

    private void toggleButton() {
        // Download and open are mutually exclusive, based on whether the app is downloaded under
        // its name.
        if (valrerenContext.isAppDownloaded(app.name)) {
            downloadButton.setVisibility(Button.GONE);
            openButton.setVisibility(Button.VISIBLE);
        } else {
            downloadButton.setVisibility(Button.VISIBLE);
            openButton.setVisibility(Button.GONE);
        }
    }

    @Override
    public void onTaskFinished(Integer operation, Object result, ApiException exception) {
        switch (operation) {
            // Operation 41 marks a finished download: swap the buttons, then open the app
            // immediately. A failed download is reported and the app is not opened.
            case 41:
                if (exception != null) {
                    UITools.alertUser(this, exception.getMessage(), Boolean.TRUE, null, null);
                    break;
                }
                // The buttons are updated before openApp finishes the activity, and openApp looks
                // the app up again by its own id.
                toggleButton();
                openApp(app.id);
                break;
        }
    }

}
