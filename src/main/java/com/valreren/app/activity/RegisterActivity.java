/*
 * Creates an account for the app: name, e-mail, password (twice), company, title and an optional
 * photo (chosen through ValrerenSelectPhotoActivity). The form fills a profile.Register. When the
 * app has terms of use they are shown first (AcceptTermOfUseActivity with FROM_REGISTER, whose
 * button accepts and creates the account). The registration is sent as task 6. If the app needs an
 * e-mail validation the user is told to check the mail and the screen closes; otherwise the new
 * user is logged in (task 5) and sent on as after a normal login.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.activity.photo.ValrerenSelectPhotoActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.manager.PhotoManager;
import com.valreren.app.profile.Register;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.UITools;

import java.io.File;
import java.io.IOException;

public class RegisterActivity extends ValrerenActionBarActivity {

    /**
     * SELECT_PHOTO_AVATAR and ACCEPT_TERMS_OF_USE are the request codes that onActivityResult
     * tells apart. Only the fact that they differ matters.
     */
    private static final int SELECT_PHOTO_AVATAR = 300;
    private static final int ACCEPT_TERMS_OF_USE = 100;
    /**
     * The same key is used to save the picked bitmap in onActivityResult and to load it back in
     * showPhoto, so both must keep using this name.
     */
    private static final String REGISTER_AVATAR = "register_avatar.jpg";
    /**
     * Saved-state flag that tells onCreate a photo had been picked before the activity was
     * recreated.
     */
    private static final String KEY_PHOTO = "KEY_PHOTO";

    EditText name;
    EditText email;
    EditText password;
    EditText repeatPassword;
    EditText company;
    EditText title;
    ImageView photo;
    /**
     * Stays null until showPhoto runs. It is sent as the registration photo, and whether it is
     * null is the flag written in onSaveInstanceState.
     */
    File photoFile;

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        setTitle(R.string.register);

        name = (EditText) findViewById(R.id.name);
        email = (EditText) findViewById(R.id.email);
        password = (EditText) findViewById(R.id.password);
        repeatPassword = (EditText) findViewById(R.id.repeat_password);
        company = (EditText) findViewById(R.id.company);
        title = (EditText) findViewById(R.id.title);
        photo = (ImageView) findViewById(R.id.photo);

        findViewById(R.id.image_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterActivity.this, ValrerenSelectPhotoActivity.class);
                intent.putExtra(ValrerenSelectPhotoActivity.FORCE_ASPECT_RATIO, true);
                startActivityForResult(intent, SELECT_PHOTO_AVATAR);
            }
        });

        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });

        // Only a boolean survives recreation, not the bitmap. The photo is reloaded from the file
        // saved under REGISTER_AVATAR, which also sets photoFile again so sendRegister still sends
        // it.
        if (savedInstanceState != null && savedInstanceState.getBoolean(KEY_PHOTO, false)) {
            showPhoto();
        }
    }

    private void showPhoto() {
        PhotoManager photoManager = valrerenContext.getPhotoManager();
        // Sets the file that sendRegister attaches, then shows the same saved image in the form.
        // It is called after a new pick and on restore.
        photoFile = photoManager.getFileHashed(REGISTER_AVATAR, null);
        new ImageDownloader().download(REGISTER_AVATAR, photo, null, photoManager.getAttendeeDetailConfig(), null, true);
    }

    /**
     * Checks the form; the first field in error gets the message and the focus.
     */
    private boolean validate() {
        // The checks run in array order and stop at the first failure. If name and email are both
        // empty, only name gets the error. Input that is only spaces counts as empty. Company and
        // title are optional.
        EditText[] required = {name, email, password, repeatPassword};
        for (EditText field : required) {
            if (field.getText().toString().trim().length() == 0) {
                field.setError(getString(R.string.cant_be_empty));
                field.requestFocus();
                return false;
            }
        }
        // The format check runs only after emptiness, so an empty e-mail shows cant_be_empty and
        // not email_error.
        if (!Patterns.EMAIL_ADDRESS.matcher(email.getText().toString().trim()).matches()) {
            email.setError(getString(R.string.email_error));
            email.requestFocus();
            return false;
        }
        // The passwords are compared untrimmed, as they are sent, so "abc " and "abc" do not
        // match.
        if (!password.getText().toString().equals(repeatPassword.getText().toString())) {
            repeatPassword.setError(getString(R.string.password_do_not_match));
            repeatPassword.requestFocus();
            return false;
        }
        return true;
    }

    private void register() {
        // The condition short-circuits, so the connection check and its alert happen only once the
        // form is valid.
        if (!validate() || !existsConnectionOrAlertUser()) {
            return;
        }
        // With terms of use, sending waits for onActivityResult with RESULT_OK. Leaving the terms
        // screen without accepting sends nothing.
        if (valrerenContext.getApp().hasTermOfUse) {
            Intent intent = new Intent(this, AcceptTermOfUseActivity.class);
            intent.putExtra(AcceptTermOfUseActivity.FROM_REGISTER, true);
            startActivityForResult(intent, ACCEPT_TERMS_OF_USE);
        } else {
            sendRegister();
        }
    }

    private void sendRegister() {
        Register register = new Register();
        register.setName(name.getText().toString().trim());
        register.setEmail(email.getText().toString().trim());
        // Unlike the text fields, the password is not trimmed. This matches validate and the later
        // login call.
        register.setPassword(password.getText().toString());
        register.setRepeatPassword(repeatPassword.getText().toString());
        register.setCompany(company.getText().toString().trim());
        register.setTitle(title.getText().toString().trim());
        // This may be null when no photo was picked or shown.
        register.setPhoto(photoFile);
        apiTaskFragment.register(register);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored for both requests, so a cancelled pick keeps
        // the previous photo.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == ACCEPT_TERMS_OF_USE) {
            sendRegister();
        } else if (requestCode == SELECT_PHOTO_AVATAR && data != null && data.getData() != null) {
            try {
                Uri uri = data.getData();
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                valrerenContext.getPhotoManager().savePhoto(REGISTER_AVATAR, null, bitmap);
                showPhoto();
            } catch (IOException ex) {
                // When the bitmap cannot be read, the earlier photo and photoFile are left as they
                // were.
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only whether a photo exists is stored. showPhoto rebuilds the rest from the saved file.
        outState.putBoolean(KEY_PHOTO, photoFile != null);
    }

    @Override
    protected void processTaskFinish(Integer taskId, Object result) {
        switch (taskId) {
            // Registration succeeded. Either the user is told to confirm by e-mail, or the new
            // account is logged in at once.
            case 6:
                if (valrerenContext.getApp().registrationNeedsEmailValidation) {
                    // The alert's button closes the screen, so the user goes back to where
                    // registration began.
                    UITools.alertUser(this, getString(R.string.register_needs_confirm), true, (dialog, which) -> finish(), null);
                } else {
                    // Logs in with the same trimmed e-mail and untrimmed password that were
                    // registered. The outcome arrives as task 5 below.
                    apiTaskFragment.login(email.getText().toString().trim(), password.getText().toString());
                }
                break;
            case 5:
                // Login after registration succeeded.
                goHomeAction();
                break;
        }
    }

    @Override
    protected void processTaskFinishError(Integer taskId, Object result, ApiException apiException) {
        super.processTaskFinishError(taskId, result, apiException);
        // Shows the server's message when the exception says it is meant for the user, otherwise a
        // generic registration error. The form stays open to retry.
        if (taskId == 6) {
            UITools.alertUser(this, apiException.mustAlertUser() ? apiException.getMessage() : getString(R.string.error_register), true, null, null);
        } else if (taskId == 5) {
            // The account exists; the user can still log in from the login screen.
            UITools.alertUser(this, getString(R.string.register_success), true, (dialog, which) -> finish(), null);
        }
    }

    /**
     * Where a logged-in user goes, as LoginActivity does after a login.
     */
    private void goHomeAction() {
        Intent intent;
        // With a current event the user goes to EventUpdateActivity. Otherwise it is
        // MyEventsActivity when events are already downloaded, or AllEventsActivity, with
        // CLEAR_TOP added only in those two cases.
        if (valrerenContext.getCurrentAppEvent() != null) {
            intent = new Intent(this, EventUpdateActivity.class);
        } else {
            if (valrerenContext.getDatabaseManager().getAppEventRepository().hasEventsDownloaded()) {
                intent = new Intent(this, MyEventsActivity.class);
            } else {
                intent = new Intent(this, AllEventsActivity.class);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        startActivity(intent);
        // Closing the form stops back navigation from returning to it after login.
        finish();
    }
}
