/*
 * Drives the login screen. It switches between a registration menu and a credentials form, and it
 * blocks sign-in until the terms of use are accepted. It also offers password reset, activation
 * resend, LinkedIn and SSO entry points, each shown according to the current app's flags. Flows
 * that need terms acceptance first start AcceptTermOfUseActivity with their own request code, and
 * onActivityResult uses that code to continue the right flow. Successful LinkedIn, SSO or
 * task-based login ends in goHomeAction, which picks the next screen and finishes this one. The
 * two screen-state flags are saved and restored across recreation.
 */
package com.valreren.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.CloseAppTask;
import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.activity.otherservices.ConnectorService;
import com.valreren.app.activity.otherservices.OtherServiceActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.application.config.PublicAppConfig;
import app.common.AppConfig;
import com.valreren.app.next.sso.SsoButton;
import com.valreren.app.next.sso.SsoLoginActivity;
import com.valreren.app.next.sso.response.SsoConfig;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;

public class LoginActivity extends ValrerenActionBarActivity {
    private static final String SHOW_MENU_LOGIN = "SHOW_MENU_LOGIN";
    private static final int OTHER_SERVICE_REGISTER = 1;
    private static final String ACCEPT_TERMS_OF_USE_KEY = "ACCEPT_TERMS_OF_USE_KEY";

    /**
     * Request codes tell onActivityResult which flow a result belongs to. All five values (1, 100,
     * 200, 201, 40000) must stay distinct, or one flow's result would trigger another's branch.
     */
    private static final int SSO_CONNECT = 40000;
    private static final int ACCEPT_TERMS_OF_USE_LINKEDIN = 200;
    private static final int ACCEPT_TERMS_OF_USE_SSO = 201;

    ImageView loginIcon;
    EditText username;
    EditText password;
    View forgotPasswordButton;
    View resendActivationButton;
    View linkedinButton;
    View menuLoginContainer;
    View loginContainer;
    TextView activity_login_header1;
    TextView activity_login_header2;
    private View accept_terms_button;
    View registerButton;
    TextView acceptTermsButtonText;
    private static final int ACCEPT_TERMS_OF_USE = 100;

    /**
     * True shows the registration menu container, false shows the credentials form; updateScreens
     * reads this flag to lay out the screen.
     */
    boolean showMenuLogin = false;
    /**
     * Gates login(). It is toggled by the terms checkbox flow and forced to true in onCreate when
     * the app has no terms of use.
     */
    boolean acceptedTermsOfuse = false;

    private ValrerenContext valrerenContext() {
        return  ValrerenContext.getInstance();
    }

    private boolean allowUserRegistration() {
        return valrerenContext.getApp().allowUserRegistration;
    }

    /**
     * Reads the locally stored public config of the active app; its force_sso flag is checked both
     * here at creation and in onActivityResult.
     */
    private PublicAppConfig getAppConfig(){
        return valrerenContext.getLocalPublicAppConfig(valrerenContext.appActive());
    }
    /**
     * Up navigation is hidden only in a single-app build whose app is private; multi-app builds
     * always show it.
     */
    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        if (valrerenContext.isSingleApp()) {
            return !valrerenContext.getApp().privateApp;
        } else {
            return true;
        }
    }

    /**
     * The label is replaced only when the running package id equals AppConfig.applicationId;
     * otherwise the layout's own text stays.
     */
    private void customizeTermOfUseButton(TextView text) {
        if (getPackageName().equals(AppConfig.applicationId)) {
            text.setText("He leído y acepto las políticas de privacidad e imagen y entiendo las condiciones de las mismas");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps this window, which holds the password field, out of screenshots and
        // non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_login);

        acceptTermsButtonText = (TextView) findViewById(R.id.accept_terms_button_text);
        customizeTermOfUseButton(acceptTermsButtonText);

        registerButton = findViewById(R.id.registerButton);
        if (!valrerenContext.getApp().allowUserRegistration) {
            registerButton.setVisibility(View.GONE);
        }

        loginIcon = (ImageView) findViewById(R.id.loginIcon);
        // Color.parseColor throws IllegalArgumentException if theme_ui_color is not a valid color
        // string.
        Tools.applyColor(loginIcon, Color.parseColor(valrerenContext.getAppPref().config.theme_ui_color));

        username = (EditText) findViewById(R.id.username);
        password = (EditText) findViewById(R.id.password);

        forgotPasswordButton = findViewById(R.id.forgotPasswordButton);
        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                // The "connector" login type sends the user to a fixed external reset page.
                // Otherwise the reset path is resolved against the app's API URL. Both open in
                // whichever app handles ACTION_VIEW.
                if (valrerenContext.getConfigString("com.valreren.app.CNF_TYPE_LOGIN").equals("connector")) {
                    String url = "https://login.partner.example/reset-password";
                    intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                } else {
                    String url = valrerenContext.getAppPref().getApiUrl("/reset-password");
                    intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                }
                startActivity(intent);
            }
        });

        if (valrerenContext.getApp().registrationNeedsEmailValidation) {
            resendActivationButton = findViewById(R.id.resetButton);
            resendActivationButton.setVisibility(View.VISIBLE);
            resendActivationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(LoginActivity.this, ResendActivationActivity.class);
                    startActivity(intent);
                }
            });
        }

        // LinkedIn needs both registration and the integration enabled. When the app has terms of
        // use, acceptance comes first, and goLinkedin is then called from onActivityResult on
        // ACCEPT_TERMS_OF_USE_LINKEDIN.
        if (valrerenContext.getApp().allowUserRegistration && valrerenContext.getApp().hasLinkedinIntegration) {
            linkedinButton = findViewById(R.id.linkedinButton);
            linkedinButton.setVisibility(View.VISIBLE);
            linkedinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!valrerenContext.getApp().hasTermOfUse) {
                        goLinkedin();
                    } else {
                        Intent intent = new Intent(LoginActivity.this, AcceptTermOfUseActivity.class);
                        startActivityForResult(intent, ACCEPT_TERMS_OF_USE_LINKEDIN);
                    }
                }
            });
        }

        menuLoginContainer = findViewById(R.id.menuLoginContainer);
        loginContainer = findViewById(R.id.loginContainer);

        // On recreation both flags come from the saved bundle, with showMenuLogin defaulting to
        // the registration setting. On first creation, the screen opens on the menu when
        // registration is allowed and on the form otherwise.
        if (savedInstanceState!=null) {
            showMenuLogin = savedInstanceState.getBoolean(SHOW_MENU_LOGIN, allowUserRegistration());
            acceptedTermsOfuse = savedInstanceState.getBoolean(ACCEPT_TERMS_OF_USE_KEY, false);
        } else {
            showMenuLogin = allowUserRegistration();
        }

        activity_login_header1 = (TextView) findViewById(R.id.activity_login_header1);
        activity_login_header2 = (TextView) findViewById(R.id.activity_login_header2);

        // Must follow the container and header lookups above, since updateScreens uses all four
        // views.
        updateScreens();

        accept_terms_button = findViewById(R.id.accept_terms_button);
        accept_terms_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While unaccepted, a tap opens the terms screen and the checkbox changes only on
                // its OK result. While accepted, a tap simply unchecks without any screen.
                if (!acceptedTermsOfuse) {
                    Intent intent = new Intent(LoginActivity.this, AcceptTermOfUseActivity.class);
                    startActivityForResult(intent, ACCEPT_TERMS_OF_USE);
                } else {
                    acceptedTermsOfuse = false;
                    updateAcceptTermsOfUse();

                }
            }
        });
        updateAcceptTermsOfUse();

        // This runs after the checkbox sync, so with no terms of use the flag ends up true and
        // login is never blocked by it; the control is hidden instead.
        if (!valrerenContext.getApp().hasTermOfUse) {
            acceptedTermsOfuse = true;
            accept_terms_button.setVisibility(View.GONE);
        }

        SsoButton ssoButton = findViewById(R.id.sso_login);
        // The SSO button is shown only when the active app's config has at least one SSO entry,
        // and only the first entry supplies its title and subtitle.
        if (ssoButton != null && getSSoConfig() != null) {
            ssoButton.setTitle(getSSoButtonTitle());
            ssoButton.setText(getSSoButtonText());
            ssoButton.setOnClickListener(view -> goSSO());
        } else {
            ssoButton.setVisibility(View.GONE);
        }

        // With force_sso, SSO starts immediately. A cancelled terms or SSO screen then finishes
        // this activity (see onActivityResult), so the password form is not reachable.
        if (getAppConfig().force_sso) {
            goSSO();
        }
    }

    /**
     * If the app has terms of use, SSO is deferred. The terms screen returns on
     * ACCEPT_TERMS_OF_USE_SSO, and onActivityResult then launches SsoLoginActivity with
     * SSO_CONNECT.
     */
    private void goSSO() {
        if (!valrerenContext.getApp().hasTermOfUse) {
            Intent intent = new Intent(this, SsoLoginActivity.class);
            startActivityForResult(intent, SSO_CONNECT);
        } else {
            Intent intent = new Intent(this, AcceptTermOfUseActivity.class);
            startActivityForResult(intent, ACCEPT_TERMS_OF_USE_SSO);
        }
    }

    private String getSSoButtonText() {
        return getSSoConfig().getSubtitle();
    }

    private String getSSoButtonTitle() {
        return getSSoConfig().getTitle();
    }

    /**
     * Returns the first configured entry, or null for an empty list. For example, with two
     * configs, only sso_configs.get(0) is used.
     */
    private SsoConfig getSSoConfig() {
        ValrerenContext context = ValrerenContext.getInstance();
        PublicAppConfig appConfig = context.getLocalPublicAppConfig(context.appActive());
        if (appConfig.sso_configs.size() > 0) {
            return  appConfig.sso_configs.get(0);
        } else {
            return null;
        }
    }

    /**
     * Only mirrors the flag onto the checkbox; it never changes the flag itself.
     */
    private void updateAcceptTermsOfUse() {
        CheckBox checkBox = (CheckBox) accept_terms_button.findViewById(R.id.accept_terms_button_check);
        checkBox.setChecked(acceptedTermsOfuse);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each request code is tested in its own if. Because all codes differ, at most one branch
        // acts on a given result.
        if (requestCode==SSO_CONNECT) {
            if (resultCode==RESULT_OK) {
               goHomeAction();
            } else if (getAppConfig().force_sso) {
                finish();
            }

        }
        if (requestCode==OTHER_SERVICE_REGISTER && resultCode==RESULT_OK) {
            goHomeAction();
        }
        if (requestCode==ACCEPT_TERMS_OF_USE && resultCode==RESULT_OK) {
            // The terms screen is started with this code only while the flag is false, so the
            // toggle here turns it to true.
            acceptedTermsOfuse = !acceptedTermsOfuse;
            updateAcceptTermsOfUse();
        }
        if (requestCode==ACCEPT_TERMS_OF_USE_LINKEDIN && resultCode==RESULT_OK) {
            goLinkedin();
        }
        // After terms are accepted for SSO, SsoLoginActivity is started with SSO_CONNECT so that
        // its success reaches goHomeAction. A refusal under force_sso closes this screen.
        if (requestCode==ACCEPT_TERMS_OF_USE_SSO) {
            if (resultCode==RESULT_OK) {
                Intent intent = new Intent(this, SsoLoginActivity.class);
                startActivityForResult(intent, SSO_CONNECT);
            } else if (getAppConfig().force_sso) {
                finish();
            }
        }
    }

    /**
     * With a current event selected, the next screen is EventUpdateActivity. Otherwise it is
     * MyEventsActivity when events are already downloaded, or AllEventsActivity when none are,
     * with CLEAR_TOP. The id of the originating section is forwarded when present, and finish
     * removes login from the back stack.
     */
    private void goHomeAction() {
        Intent intent;
        if (valrerenContext.getCurrentAppEvent()!=null) {
            intent = new Intent(this, EventUpdateActivity.class);
        } else {
            if (valrerenContext.getDatabaseManager().getAppEventRepository().hasEventsDownloaded()) {
                intent = new Intent(this, MyEventsActivity.class);
            } else {
                intent = new Intent(this, AllEventsActivity.class);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        if (getSectionFrom()!=null) {
            intent.putExtra("from_section", getSectionFrom().id);
        }
        startActivity(intent);
        finish();
    }

    private void goLinkedin() {
        Intent intent = new Intent(getApplicationContext(), OtherServiceActivity.class);
        intent.putExtra("com.valreren.app.activity.otherservices.OtherServiceActivity.ARG_TYPE", "linkedin");
        startActivityForResult(intent, OTHER_SERVICE_REGISTER);
    }


    public void register(View view){
        startActivity(new Intent(this, RegisterActivity.class));
    }

    /**
     * Switches from the menu to the credentials form; onBackPressed switches back while
     * registration is allowed.
     */
    public void activateLogin(View view) {
        showMenuLogin = false;
        updateScreens();
    }

    @Override
    public void onBackPressed() {
        // Back first returns from the form to the menu when registration is allowed. Next, a
        // private app runs CloseAppTask instead of navigating away. Only otherwise does default
        // back handling apply.
        if (allowUserRegistration() && !showMenuLogin) {
            showMenuLogin = true;
            updateScreens();
        } else if(valrerenContext.getApp().privateApp) {
                new CloseAppTask(this, valrerenContext).execute();
        } else {
            super.onBackPressed();
        }
    }

    private void updateScreens() {
        if (showMenuLogin) {
            menuLoginContainer.setVisibility(View.VISIBLE);
            loginContainer.setVisibility(View.GONE);
            activity_login_header1.setText(R.string.user_register);
            activity_login_header2.setText("");
        } else {
            menuLoginContainer.setVisibility(View.GONE);
            loginContainer.setVisibility(View.VISIBLE);
            activity_login_header1.setText(R.string.user_access_restricted);
            activity_login_header2.setText(R.string.user_access_restricted_subtitle);
        }

    }

    @Override
    protected void processTaskFinish(Integer taskId, Object resultValue) {
        // Any successful task goes home, whatever its taskId.
        goHomeAction();
    }

    @Override
    protected void processTaskFinishError(Integer taskId, Object resultValue, ApiException ex) {
        // Task ids 5 and 27 both log the error and show the invalid-password alert; any other id
        // produces no alert here.
        switch (taskId) {
            case 5:
                Tools.logErrorMessage(ex.getClass() + " - " + ex.getMessage());
                UITools.alertUser(this, getString(R.string.user_password_invalid), Boolean.TRUE, null, null);
                break;
            case 27:
                Tools.logErrorMessage(ex.getClass() + " - " + ex.getMessage());
                UITools.alertUser(this, getString(R.string.user_password_invalid), Boolean.TRUE, null, null);
                break;
        }
    }

    public void login(View view){
        // The connection check comes first, so no terms alert appears while offline.
        if (!existsConnectionOrAlertUser()) {
            return;
        }
        if (!acceptedTermsOfuse) {
            // The alert's listener does nothing, so dismissing it leaves the form as it was for
            // the user to tick the terms checkbox.
            UITools.alertUser(this, getString(R.string.accept_terms_of_use_error), Boolean.TRUE, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Nothing to do, just let the user accept the terms.
                }
            }, null);
        }else {
            // The "connector" login type wraps the credentials in a ConnectorService and uses
            // loginOtherService; any other type sends them to the standard login task.
            if (valrerenContext.getConfigString("com.valreren.app.CNF_TYPE_LOGIN").equals("connector")) {
                ConnectorService connectorService = new ConnectorService(username.getText().toString(), password.getText().toString());
                apiTaskFragment.loginOtherService(connectorService);
            } else {
                apiTaskFragment.login(username.getText().toString(), password.getText().toString());
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving both flags keeps the visible container and the checkbox state across rotation or
        // process recreation.
        outState.putBoolean(SHOW_MENU_LOGIN, showMenuLogin);
        outState.putBoolean(ACCEPT_TERMS_OF_USE_KEY, acceptedTermsOfuse);
    }
}
