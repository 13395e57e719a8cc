/*
 * Lets the signed-in user change their password. The three fields must all be filled and the new
 * password must equal its repeat; save then calls updatePassword through the API controller with
 * the current and new passwords. On success the new password is stored on the saved user and the
 * screen closes; on an error response the body is read as an Error JSON and its message, or a
 * generic connection error, is shown in a dialog.
 */
package com.valreren.app.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;

import com.valreren.app.R;
import com.valreren.app.model.User;
import com.valreren.app.next.activity.LoadingDrawerActivity;
import com.valreren.app.utils.UITools;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyAccountEditPasswordActivity extends LoadingDrawerActivity {

    EditText currentPassword;

    EditText password;

    EditText repeatPassword;

    User user = valrerenContext.getUserManager().getUser();

    ArrayList<EditText> required = new ArrayList<>();

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE keeps this window's content out of screenshots and non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        setTitle(R.string.my_account);

        currentPassword = findViewById(R.id.current_password);

        password = findViewById(R.id.password);

        repeatPassword = findViewById(R.id.repeat_password);

        required.add(currentPassword);
        required.add(password);
        required.add(repeatPassword);

        // The loading state is off at start and turned on only while the password request is
        // running.
        setLoading(false);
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
                if (existsConnectionOrAlertUser() && isValid()) {
                    // Loading is turned on before enqueueing; each callback path turns it off
                    // again.
                    setLoading(true);
                    getApiController().updatePassword(this.currentPassword.getText().toString(), this.password.getText().toString()).enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            setLoading(false);
                        }

                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            setLoading(false);
                            if (response.isSuccessful()) {
                                // The stored password is the new password read from the field at
                                // response time.
                                user.setPassword(MyAccountEditPasswordActivity.this.password.getText().toString());
                                valrerenContext.getUserManager().saveUser(user);
                                finish();
                            } else {
                                Gson gson = new Gson();
                                String message = null;
                                try {
                                    // If reading the error body or parsing the JSON fails, message
                                    // stays null and the generic error_connecting text is shown
                                    // instead.
                                    com.valreren.app.next.api.entities.Error error = gson.fromJson(response.errorBody().string(), com.valreren.app.next.api.entities.Error.class);
                                    if (error != null) {
                                        message = error.getMessage();
                                    }
                                } catch (IOException | JsonParseException e) {
                                    e.printStackTrace();
                                } finally {
                                    setLoading(false);
                                }
                                UITools.alertUser(MyAccountEditPasswordActivity.this, message != null ? message : getString(R.string.error_connecting), Boolean.TRUE, (dialog, which) -> {
                                    dialog.dismiss();
                                }, null);
                            }
                        }
                    });
                }
                break;
        }
        // Unlike the profile editor, the save item falls through to the superclass result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected Integer getDefaultLayout() {
        return R.layout.activity_my_account_edit_password;
    }

    /**
     * Each empty field gets a required marker, and a mismatch marks only the new-password field.
     * Example: "abc" and "abd" fail on the match check; two empty fields are equal and fail only
     * on required.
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

        if (!password.getText().toString().equals(repeatPassword.getText().toString())) {
            password.setError(getString(R.string.password_do_not_match));
            valid = false;
        }

        return valid;
    }
    @Override
    public boolean isActiveDrawer() {
        return false;
    }
}
