/*
 * Shows the contact card for a scanned code and lets the user save it to the device contacts.
 * onCreate wires the views and observes the view model's card and failure streams. It then asks
 * the model to load the card for the intent's code, or, with no connection, shows a dialog that
 * closes the screen. When a card arrives, bindCard fills the rows, keeps the card in a field and
 * starts loadPhoto, which caches JPEG bytes of the photo for saving while a separate call fills
 * the avatar. Saving needs WRITE_CONTACTS. The stored card lets onRequestPermissionsResult
 * complete the save after a grant.
 */
package com.valreren.app.next.virtual_card;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import app.common.AppUtils;
import app.common.ThemeColors;
import app.virtualcard.ContactSaver;
import app.virtualcard.VirtualCardViewModel;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.AttendeeFormField;
import com.valreren.app.next.ui.ButtonView;
import com.valreren.app.next.ui.ProgressBar;
import com.valreren.app.utils.FlurryTools;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class VirtualCardActivity extends ValrerenActionBarActivity {

    private View notFoundView;
    private View successView;
    private View loadingView;

    /**
     * The Glide listener in loadPhoto fills this asynchronously. It stays null until a photo has
     * loaded as a BitmapDrawable, and saveContact passes whatever it holds at the moment of the
     * click.
     */
    private byte[] photoBytes = null;

    // card saved for later use when permission granted
    private VirtualCard card;

    private void showContent() {
        successView.setVisibility(View.VISIBLE);
        notFoundView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Hides the content and the spinner, then shows an alert whose dismissal finishes the
     * activity.
     */
    private void showNotFound() {
        successView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        UITools.alertUser(
                this,
                getString(R.string.vcard_not_found),
                true,
                this::onNotFoundDialogClosed,
                null,
                getString(R.string.ok)
        );
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_next_virtual_card_virtual_card);

        setTitle(getSection().name);

        this.successView = findViewById(R.id.leadSuccessView);
        this.notFoundView = findViewById(R.id.leadNotFoundView);
        this.loadingView = findViewById(R.id.loadingView);

        ProgressBar progressBar = findViewById(R.id.progressBarView);
        progressBar.applyStyle(ThemeColors.fromAppTheme());

        final ImageView photoImageView = findViewById(R.id.photoImageView);
        final DataView nameDataView = findViewById(R.id.nameDataView);
        final DataView companyDataView = findViewById(R.id.companyDataView);
        final DataView titleDataView = findViewById(R.id.titleDataView);
        final DataView emailDataView = findViewById(R.id.emailDataView);
        final DataView telephoneDataView = findViewById(R.id.telephoneDataView);

        // bindCard never sets text on the title row, so it stays hidden, although the card's title
        // is still passed to ContactSaver when saving.
        titleDataView.setVisibility(View.GONE);

        setupSaveButton();

        VirtualCardViewModel model = new ViewModelProvider(this).get(VirtualCardViewModel.class);

        // Both observers are bound to this activity's lifecycle. bindCard ignores a null card and
        // handleNotFoundState reacts only to true, so inert emissions change nothing on screen.
        model.getVirtualCard().observe(this, vC -> bindCard(nameDataView, companyDataView, emailDataView, telephoneDataView, photoImageView, vC));
        model.getLoadFailed().observe(this, this::handleNotFoundState);

        // Without a connection no load is started, and dismissing the alert finishes the activity.
        if (Tools.existConnection(this)) {
            model.loadCard(getLeadCode());
        } else {
            UITools.alertUser(
                    this,
                    getString(R.string.error_no_connection),
                    true,
                    this::onConnectionErrorClosed,
                    null
            );
        }

    }

    /**
     * The row views are passed in from onCreate rather than kept as fields. Each DataView turns
     * visible only when its value is non-empty, so missing fields stay hidden. The company label
     * comes from the app's attendee form configuration when it has a field named company,
     * otherwise from the default string.
     */
    private void bindCard(DataView nameDataView, DataView companyDataView, DataView emailDataView, DataView telephoneDataView, ImageView photoImageView, VirtualCard vC) {
        if (vC != null) {
            showContent();

            card = vC;
            nameDataView.setLabel(getString(R.string.name));
            nameDataView.setText(vC.name);
            companyDataView.setLabel(getAttendeeFieldTitle("company", getString(R.string.company)));
            companyDataView.setText(vC.company);
            emailDataView.setLabel(getString(R.string.email));
            emailDataView.setText(vC.email);
            telephoneDataView.setLabel(getString(R.string.telephone));
            telephoneDataView.setText(vC.telephone);

            loadPhoto(photoImageView, vC);
        }
    }

    /**
     * Makes two independent loads of the same photo URL. The Glide preload decodes the image at
     * 150dp square only to capture bytes for the contact, while AppUtils.loadImage shows the
     * avatar with a default drawable. With no photo, getPhotoOrDefault yields null for both the
     * URL and the thumbnail.
     */
    private void loadPhoto(ImageView photoImageView, VirtualCard lead) {
        int imageSize = AppUtils.dpToPx(this, 150);
        Glide
                .with(this)
                .load(lead.getPhotoOrDefault().getUrl())
                .override(imageSize, imageSize)
                .listener(new RequestListener() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                        // Returning false leaves failure handling to Glide. photoBytes keeps its
                        // earlier value, null on a first load.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        // Only BitmapDrawable results are converted, and any other drawable type
                        // leaves photoBytes unchanged. The JPEG at quality 100 re-encodes the
                        // decoded, resized bitmap, not the downloaded file.
                        if (resource instanceof BitmapDrawable) {
                            Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                            photoBytes = stream.toByteArray();
                        }
                        // Returning true marks the resource as consumed by this listener, so Glide
                        // does not pass it on to the target.
                        return true;
                    }
                })
                .preload();

        AppUtils.loadImage(
                this,
                AppCompatResources.getDrawable(this, R.drawable.default_avatar_rounded),
                lead.getPhotoOrDefault().getThumbnail(),
                lead.getPhotoOrDefault().getUrl(),
                photoImageView,
                100,
                2,
                false
        );
    }

    private void setupSaveButton() {
        ButtonView saveButton = findViewById(R.id.saveButton);
        saveButton.applyStyle(ThemeColors.fromAppTheme());
        saveButton.setTextColor(Color.WHITE);
        saveButton.setOnClickListener(this::onSaveClicked);
    }

    /**
     * Scans the form fields in order and returns the title of the first field whose field_name
     * equals fieldName exactly. It returns defaultValue when none match, including when the array
     * is empty.
     */
    private String getAttendeeFieldTitle(String fieldName, String defaultValue) {
        AttendeeFormField[] attendeeFormFields = valrerenContext.getApp().getAttendeeFormFields();
        for (AttendeeFormField attendeeFormField : attendeeFormFields) {
            if (attendeeFormField.field_name.equals(fieldName)) {
                return attendeeFormField.title;
            }
        }
        return defaultValue;
    }

    private String getLeadCode() {
        // The key must match the one createIntent writes.
        return getIntent().getStringExtra("LeadActivity.EXTRA_CODE");
    }

    public static Intent createIntent(Context context, String code, String sectionId) {
        Intent intent = new Intent(context, VirtualCardActivity.class);
        intent.putExtra("LeadActivity.EXTRA_CODE", code);
        // With CLEAR_TOP, if an instance of this activity is already in the task, the activities
        // above it are finished rather than a new screen being stacked on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("section_id", sectionId);
        return intent;
    }

    private void onConnectionErrorClosed(DialogInterface dialog, int which) {
        finish();
    }

    private void onSuccessDialogClosed(DialogInterface dialog, int which) {
        finish();
    }

    private void onErrorDialogClosed(DialogInterface dialog, int which) {
        finish();
    }

    private void onNotFoundDialogClosed(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * When the permission is already granted, the save runs at once. When the system reports that
     * a rationale should be shown, this method only shows the rationale alert and makes no
     * request. Otherwise the answer comes back through onRequestPermissionsResult with request
     * code 3000.
     */
    private void onSaveClicked(View view) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            saveContact(card);
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_CONTACTS)) {
                UITools.permissionRationaleAlert(this, getString(R.string.vcard_permission));
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_CONTACTS}, 3000);
            }
        }
    }

    /**
     * Logs the analytics event, writes the contact with the cached photoBytes and the event name,
     * and then shows a success dialog that finishes the activity. Only RemoteException and
     * OperationApplicationException are caught. Either one shows an error alert whose dismissal
     * also finishes the activity.
     */
    private void saveContact(VirtualCard lead) {
        try {
            AppEvent event = valrerenContext.getCurrentAppEvent();
            FlurryTools.logEvent("Add vcard", FlurryTools.getParams(getLeadCode(), "add_virtual_card", "", event != null ? event.id : null));

            // Falls back to an empty event name when there is no current event, like the logging line above.
            String eventName = event != null ? event.name : "";
            // vcard_success is used as a format string that receives the event name as its
            // argument.
            String successMessage = String.format(getString(R.string.vcard_success), eventName);

            ContactSaver.save(
                    this,
                    lead.name,
                    lead.title,
                    lead.company,
                    lead.email,
                    lead.telephone,
                    photoBytes,
                    eventName
            );
            UITools.alertUser(this, successMessage, true, this::onSuccessDialogClosed, null, getString(R.string.ok));
        } catch (RemoteException | OperationApplicationException e) {
            UITools.alertUser(this, getString(R.string.vcard_error), true, this::onErrorDialogClosed, null, getString(R.string.retry));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Acts only on request code 3000 with a granted first result. A denial, or an empty
        // grantResults array when the request is interrupted, does nothing.
        if (requestCode == 3000 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            saveContact(card);
        }
    }

    private void handleNotFoundState(Boolean hasFailed) {
        // A false value leaves the screen as it is.
        if (hasFailed) {
            showNotFound();
        }
    }
}
