/*
 * Lets the signed-in user edit their attendee profile and avatar, then sends the result to the
 * server. onCreate binds the views, relabels them from the app's attendee form field definitions,
 * fills them from the stored attendee, and builds two lists: fields that must not be empty and
 * fields that must be empty or a web URL. A new avatar comes back from a photo-picker activity, is
 * saved locally under one fixed name, and is flagged in temporal_image so a recreated screen still
 * shows it. Save validates, builds a Register from the fields and passes it to
 * apiTaskFragment.profileUpdate; when task 15 finishes, the returned attendee replaces the stored
 * one and the screen closes.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.activity.photo.ValrerenSelectPhotoActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.event.UpdateProfileEvent;
import com.valreren.app.manager.PhotoManager;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.AttendeeFormField;
import com.valreren.app.model.User;
import com.valreren.app.profile.Register;
import com.valreren.app.ui.widget.FontTextView;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.UITools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class MyAccountEditActivity extends ValrerenActionBarActivity {

    /**
     * Bundle keys for the field texts; onSaveInstanceState writes them and onRestoreInstanceState
     * reads them back, each with the attendee's value as the fallback.
     */
    private static final String KEY_NAME = "KEY_NAME";

    private static final String KEY_TITLE = "KEY_TITLE";

    private static final String KEY_COMPANY = "KEY_COMPANY";

    private static final String KEY_BIO = "KEY_BIO";

    private static final String KEY_WEB = "KEY_WEB";

    private static final String KEY_SOCIAL_NET_TWITTER = "KEY_SOCIAL_NET_TWITTER";

    private static final String KEY_SOCIAL_NET_LINKEDIN = "KEY_SOCIAL_NET_LINKEDIN";

    private static final String KEY_SOCIAL_NET_FACEBOOK = "KEY_SOCIAL_NET_FACEBOOK";

    private static final String KEY_SOCIAL_NET_INSTAGRAM = "KEY_SOCIAL_NET_INSTAGRAM";

    private static final String KEY_SOCIAL_NET_YOUTUBE = "KEY_SOCIAL_NET_YOUTUBE";

    private static final String KEY_SOCIAL_NET_OTHER = "KEY_SOCIAL_NET_OTHER";

    /**
     * Bundle key for temporal_image; it is read in onCreate, not in onRestoreInstanceState,
     * because onCreate needs it to choose which photo to load.
     */
    private static final String TEMPORAL_IMAGE = "TEMPORAL_IMAGE";

    private static final String KEY_EMAIL = "KEY_EMAIL";

    EditText name;

    FontTextView nameLabel;

    EditText company;

    FontTextView companyLabel;

    EditText title;

    FontTextView titleLabel;

    EditText bio;

    FontTextView bioLabel;

    FontTextView urlLabel;

    EditText telephone;

    FontTextView telephoneLabel;

    EditText socialNetOther;

    FontTextView otherSocialLabel;

    EditText socialNetFacebook;

    FontTextView facebookLabel;

    EditText socialNetInstagram;

    FontTextView instagramLabel;

    FontTextView linkedinLabel;

    EditText socialNetLinkedin;

    FontTextView twitterLabel;

    EditText socialNetTwitter;

    EditText web;

    /**
     * One name is used for saving, reloading and locating the picked avatar, so all three refer to
     * the same stored photo.
     */
    private static final String USER_AVATAR = "user_avatar.jpg";

    /**
     * Request code for the photo picker, matched in onActivityResult.
     */
    private static final int SELECT_PHOTO_AVATAR = 300;

    ImageView photo;

    EditText socialNetYoutube;

    FontTextView youtubeLabel;

    /**
     * Read once when the activity object is constructed, not on each onCreate; attendee below is
     * taken from this user, so this field must stay declared above it.
     */
    User user = valrerenContext.getUserManager()
            .getUser();

    View image_container;

    /**
     * True when a newly picked avatar has been saved locally but not yet sent; kept in the bundle
     * across recreation and cleared after a successful update.
     */
    private boolean temporal_image;

    /**
     * Local file of the picked avatar, passed as the Register photo; it stays null when no photo
     * has been picked or restored in this instance.
     */
    private File photoFile;

    Attendee attendee = user.getAttendee();

    /**
     * Filled in onCreate from the form definitions; isValid marks every empty field in it.
     */
    ArrayList<EditText> required = new ArrayList<>();

    /**
     * Fields that isValid accepts only when empty or matching Patterns.WEB_URL.
     */
    ArrayList<EditText> validWeb = new ArrayList<>();

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful result for SELECT_PHOTO_AVATAR that carries a data URI is handled; a
        // cancelled pick or any other request code leaves the current photo, photoFile and
        // temporal_image as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SELECT_PHOTO_AVATAR:
                    if (data != null) {

                        Uri uri = data.getData();
                        if (uri != null) {
                            try {
                                // The picked image is decoded, saved under USER_AVATAR and then
                                // shown by loading that same name, so the preview is the stored
                                // copy that will be uploaded.
                                Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
                                PhotoManager photoManager = valrerenContext.getPhotoManager();
                                photoManager.savePhoto(USER_AVATAR, null, bitmap);

                                ImageDownloader imageDownloader = new ImageDownloader();
                                imageDownloader.download(USER_AVATAR, photo, null, valrerenContext.getPhotoManager()
                                        .getAttendeeDetailConfig(), null, true);
                                photoFile = photoManager.getFileHashed(USER_AVATAR, null);
                                // Reached only when no IOException was thrown above; on an
                                // exception, photoFile and the flag keep their previous values.
                                temporal_image = true;
                            }
                            catch (IOException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account_edit);
        setTitle(R.string.my_account);

        image_container = findViewById(R.id.image_container);
        // Tapping the image area opens the photo picker with FORCE_ASPECT_RATIO set; its result
        // returns to onActivityResult under SELECT_PHOTO_AVATAR.
        image_container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyAccountEditActivity.this, ValrerenSelectPhotoActivity.class);
                intent.putExtra("FORCE_ASPECT_RATIO", true);
                startActivityForResult(intent, SELECT_PHOTO_AVATAR);
            }
        });

        nameLabel = findViewById(R.id.nameLabel);
        companyLabel = findViewById(R.id.companyLabel);
        titleLabel = findViewById(R.id.titleLabel);
        bioLabel = findViewById(R.id.bioLabel);
        telephoneLabel = findViewById(R.id.telephoneLabel);
        telephone = findViewById(R.id.telephone);
        urlLabel = findViewById(R.id.urlLabel);
        twitterLabel = findViewById(R.id.twitterLabel);
        linkedinLabel = findViewById(R.id.linkedinLabel);
        instagramLabel = findViewById(R.id.instagramLabel);
        facebookLabel = findViewById(R.id.facebookLabel);
        youtubeLabel = findViewById(R.id.youtubeLabel);
        otherSocialLabel = findViewById(R.id.otherSocialLabel);

        // Server-defined form fields override the label texts, matched by field_name; unknown
        // names are skipped, and with no definitions the labels keep their layout text.
        AttendeeFormField[] formFields = valrerenContext.getApp()
                .getAttendeeFormFields();

        if (formFields != null) {
            for (AttendeeFormField formField : formFields) {
                if (formField.field_name.equals("name")) {
                    nameLabel.setText(formField.title);
                }
                else if (formField.field_name.equals("company")) {
                    companyLabel.setText(formField.title);
                }
                else if (formField.field_name.equals("title")) {
                    titleLabel.setText(formField.title);
                }
                else if (formField.field_name.equals("bio")) {
                    bioLabel.setText(formField.title);
                }
                else if (formField.field_name.equals("url")) {
                    urlLabel.setText(formField.title);
                }
                else if (formField.field_name.equals("twitter")) {
                    twitterLabel.setText(formField.title);
                }
                else if (formField.field_name.equals("linkedin")) {
                    linkedinLabel.setText(formField.title);
                }
                else if (formField.field_name.equals("facebook")) {
                    facebookLabel.setText(formField.title);
                }
                else if (formField.field_name.equals("instagram")) {
                    instagramLabel.setText(formField.title);
                }
                else if (formField.field_name.equals("youtube")) {
                    youtubeLabel.setText(formField.title);
                }
                else if (formField.field_name.equals("other")) {
                    otherSocialLabel.setText(formField.title);
                }
            }
        }

        // The telephone row is made visible only when canEditTelephone holds; the warning string
        // is then appended in parentheses to the label's current text.
        if (canEditTelephone()) {
            telephoneLabel.setVisibility(View.VISIBLE);
            telephoneLabel.setText(telephoneLabel.getText()
                    .toString() + " (" + getString(R.string.phone_edit_warning) + ")");
            telephone.setVisibility(View.VISIBLE);
        }

        photo = findViewById(R.id.photo);
        name = findViewById(R.id.name);
        company = findViewById(R.id.company);
        title = findViewById(R.id.title);
        bio = findViewById(R.id.bio);
        web = findViewById(R.id.web);
        socialNetTwitter = findViewById(R.id.social_net_twitter);
        socialNetLinkedin = findViewById(R.id.social_net_linkedin);
        socialNetFacebook = findViewById(R.id.social_net_facebook);
        socialNetInstagram = findViewById(R.id.social_net_instagram);
        socialNetYoutube = findViewById(R.id.social_net_youtube);
        socialNetOther = findViewById(R.id.social_net_other);

        // onRestoreInstanceState runs after onCreate, so the flag has to be read here to pick the
        // right photo below.
        if (savedInstanceState != null) {
            temporal_image = savedInstanceState.getBoolean(TEMPORAL_IMAGE, false);
        }
        // A pending picked avatar takes priority over the attendee's photo; photoFile is rebuilt
        // from USER_AVATAR because the File itself is not kept in the bundle. Example: pick a
        // photo, rotate the device, and the flag comes back true, so the picked photo is reloaded
        // and still uploaded.
        if (temporal_image) {
            photoFile = valrerenContext.getPhotoManager()
                    .getFileHashed(USER_AVATAR, null);

            ImageDownloader imageDownloader = new ImageDownloader();
            imageDownloader.download(USER_AVATAR, photo, null, valrerenContext.getPhotoManager()
                    .getAttendeeDetailConfig(), null, true);
        }
        else if (attendee.getPhotoObject().list != null) {
            ImageDownloader imageDownloader = new ImageDownloader();
            imageDownloader.download(attendee.getPhotoObject().list, photo, valrerenContext.getCurrentAppEvent(),
                    valrerenContext.getPhotoManager()
                            .getAttendeeListConfig());
        }

        // Fields start from the stored attendee; after recreation onRestoreInstanceState
        // overwrites them with the saved texts.
        name.setText(attendee.name);
        company.setText(attendee.company);
        title.setText(attendee.title);
        bio.setText(attendee.bio);
        telephone.setText(attendee.telephone);
        web.setText(attendee.url);
        socialNetTwitter.setText(attendee.getSocialNetTwitter());
        socialNetLinkedin.setText(attendee.getSocialNetLInkedin());
        socialNetFacebook.setText(attendee.getSocialNetFacebook());
        socialNetInstagram.setText(attendee.getSocialNetInstagram());
        socialNetYoutube.setText(attendee.getSocialNetYoutube());
        socialNetOther.setText(attendee.getSocialNetOther());

        // A second pass marks each required field's label and adds its EditText to required.
        // Example: definitions [name required, bio optional] give required = [name]. With no
        // definitions at all, name and title are required by default.
        if (formFields != null) {
            for (AttendeeFormField formField : formFields) {
                if (formField.required) {
                    if (formField.field_name.equals("name")) {
                        nameLabel.setRequired(true);
                        required.add(name);
                    }
                    else if (formField.field_name.equals("company")) {
                        companyLabel.setRequired(true);
                        required.add(company);
                    }
                    else if (formField.field_name.equals("title")) {
                        titleLabel.setRequired(true);
                        required.add(title);
                    }
                    else if (formField.field_name.equals("bio")) {
                        bioLabel.setRequired(true);
                        required.add(bio);
                    }
                    else if (formField.field_name.equals("url")) {
                        urlLabel.setRequired(true);
                        required.add(web);
                    }
                    else if (formField.field_name.equals("twitter")) {
                        twitterLabel.setRequired(true);
                        required.add(socialNetTwitter);
                    }
                    else if (formField.field_name.equals("linkedin")) {
                        linkedinLabel.setRequired(true);
                        required.add(socialNetLinkedin);
                    }
                    else if (formField.field_name.equals("facebook")) {
                        facebookLabel.setRequired(true);
                        required.add(socialNetFacebook);
                    }
                    else if (formField.field_name.equals("instagram")) {
                        instagramLabel.setRequired(true);
                        required.add(socialNetInstagram);
                    }
                    else if (formField.field_name.equals("youtube")) {
                        youtubeLabel.setRequired(true);
                        required.add(socialNetYoutube);
                    }
                    else if (formField.field_name.equals("other")) {
                        otherSocialLabel.setRequired(true);
                        required.add(socialNetOther);
                    }
                }
            }
        }
        else {
            required.add(name);
            required.add(title);
        }

        // Every URL-type field is format-checked whatever the form definitions say; the plain text
        // fields and telephone are not.
        validWeb.add(web);
        validWeb.add(socialNetTwitter);
        validWeb.add(socialNetLinkedin);
        validWeb.add(socialNetYoutube);
        validWeb.add(socialNetInstagram);
        validWeb.add(socialNetFacebook);
        validWeb.add(socialNetOther);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.save:
                // The connectivity check runs first, so isValid and its error markers run only
                // when connected; the update's outcome arrives later in processTaskFinish or
                // processTaskFinishError.
                if (existsConnectionOrAlertUser() && isValid()) {
                    apiTaskFragment.profileUpdate(getProfileObject());
                }
                // The save item is consumed whether or not the update was started.
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // A missing key falls back to the attendee's stored value; present keys, even with empty
        // text, win.
        name.setText(savedInstanceState.getString(KEY_NAME, attendee.name));
        company.setText(savedInstanceState.getString(KEY_COMPANY, attendee.company));
        title.setText(savedInstanceState.getString(KEY_TITLE, attendee.title));
        bio.setText(savedInstanceState.getString(KEY_BIO, attendee.bio));
        web.setText(savedInstanceState.getString(KEY_WEB, attendee.url));
        socialNetTwitter.setText(savedInstanceState.getString(KEY_SOCIAL_NET_TWITTER, attendee.getSocialNetTwitter()));
        socialNetLinkedin.setText(savedInstanceState.getString(KEY_SOCIAL_NET_LINKEDIN, attendee.getSocialNetLInkedin()));
        socialNetFacebook.setText(savedInstanceState.getString(KEY_SOCIAL_NET_FACEBOOK, attendee.getSocialNetFacebook()));
        socialNetInstagram.setText(savedInstanceState.getString(KEY_SOCIAL_NET_INSTAGRAM, attendee.getSocialNetInstagram()));
        socialNetYoutube.setText(savedInstanceState.getString(KEY_SOCIAL_NET_YOUTUBE, attendee.getSocialNetYoutube()));
        socialNetOther.setText(savedInstanceState.getString(KEY_SOCIAL_NET_OTHER, attendee.getSocialNetOther()));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(KEY_NAME, name.getText()
                .toString());
        outState.putString(KEY_TITLE, title.getText()
                .toString());
        outState.putString(KEY_COMPANY, company.getText()
                .toString());
        outState.putString(KEY_BIO, bio.getText()
                .toString());
        outState.putString(KEY_WEB, web.getText()
                .toString());
        outState.putString(KEY_SOCIAL_NET_TWITTER, socialNetTwitter.getText()
                .toString());
        outState.putString(KEY_SOCIAL_NET_LINKEDIN, socialNetLinkedin.getText()
                .toString());
        outState.putString(KEY_SOCIAL_NET_FACEBOOK, socialNetFacebook.getText()
                .toString());
        outState.putString(KEY_SOCIAL_NET_INSTAGRAM, socialNetInstagram.getText()
                .toString());
        outState.putString(KEY_SOCIAL_NET_YOUTUBE, socialNetYoutube.getText()
                .toString());
        outState.putString(KEY_SOCIAL_NET_OTHER, socialNetOther.getText()
                .toString());
        // Lets onCreate restore a pending picked avatar after recreation.
        outState.putBoolean(TEMPORAL_IMAGE, temporal_image);
    }

    @Override
    protected void processTaskFinish(Integer taskId, Object result) {
        switch (taskId) {
            // profile update task
            case 15:
                // The result carries the updated attendee; it replaces the user's attendee, its
                // email becomes the username, and the local attendee row is updated only when one
                // with that id already exists, never inserted.
                UpdateProfileEvent updateProfile = (UpdateProfileEvent) result;
                Attendee attendee = updateProfile.getAttendee();
                user.setAttendee(attendee);
                user.setUsername(attendee.email);
                boolean existsAttendee = (Attendee) valrerenContext.getDatabaseManager()
                        .getAttendeeRepository()
                        .findOneById(attendee.id) != null;
                if (existsAttendee) {
                    valrerenContext.getDatabaseManager()
                            .getAttendeeRepository()
                            .update(attendee);
                }
                // The user is persisted before the screen closes so the new attendee and username
                // outlive this activity.
                valrerenContext.getUserManager()
                        .saveUser(user);
                UITools.alertUser(this.getApplicationContext(), getString(R.string.account_updated), false, null, null);
                updateProfile.deleteFile();
                // Cleared because the picked avatar has now been sent.
                temporal_image = false;
                finish();
                break;
        }
    }

    @Override
    protected void processTaskFinishError(Integer taskId, Object result, ApiException exception) {
        // Nothing is cleared on failure, so the fields and any pending photo remain for another
        // save.
        if (exception.mustAlertUser()) {
            UITools.alertUser(this, exception.getMessage(), false, null, null);
        }
    }

    /**
     * Every failing field gets its own error marker; neither loop stops at the first failure, and
     * the result is false if any check failed.
     */
    private boolean isValid() {
        boolean valid = true;
        for (EditText editText : required) {
            if (editText.getText()
                    .toString()
                    .isEmpty()) {
                editText.setError(getString(R.string.required));
                valid = false;
            }
        }

        for (EditText editText : validWeb) {
            if (editText.getText()
                    .toString()
                    .equals("https://")) {
                editText.setText(null);
            }
            if (!editText.getText()
                    .toString()
                    .isEmpty() && !Patterns.WEB_URL.matcher(editText.getText()
                    .toString())
                    .matches()) {
                editText.setError(getString(R.string.url_error));
                valid = false;
            }
        }

        return valid;
    }

    private Register getProfileObject() {
        Register register = new Register();
        // Email is taken from the stored attendee, not from an editable field.
        register.setEmail(user.getAttendee().email);
        register.setName(name.getText()
                .toString());
        register.setCompany(company.getText()
                .toString());
        register.setTitle(title.getText()
                .toString());
        register.setBio(bio.getText()
                .toString());
        register.setWeb(web.getText()
                .toString());
        register.setSocialNetTwitter(socialNetTwitter.getText()
                .toString());
        register.setSocialNetLinkedin(socialNetLinkedin.getText()
                .toString());
        register.setSocialNetFacebook(socialNetFacebook.getText()
                .toString());
        register.setSocialNetInstagram(socialNetInstagram.getText()
                .toString());
        register.setSocialNetYoutube(socialNetYoutube.getText()
                .toString());
        register.setSocialNetOther(socialNetOther.getText()
                .toString());
        // Null when no new avatar was picked.
        register.setPhoto(getPhotoFile());
        // Telephone is set only when the row is editable; otherwise the Register's telephone is
        // left unset.
        if (canEditTelephone()) {
            register.setTelephone(telephone.getText()
                    .toString());
        }
        return register;
    }

    private File getPhotoFile() {
        return photoFile;
    }

    // The telephone is editable only when a virtual card section exists
    private boolean canEditTelephone() {
        // Checked against the local database on each call; onCreate and getProfileObject both call
        // it, so the shown telephone row and the sent telephone agree while that section stays
        // unchanged.
        return valrerenContext.getDatabaseManager()
                .getSectionRepository()
                .findOneByType("virtual_card") != null;
    }
}
