/*
 * Holds a set of app identity and credential strings with plain getters and setters. An instance
 * is reached through AppPreferences.Config.privateConfig, so Gson fills it by matching JSON keys
 * to these exact field names, such as "CLIENT_ID".
 */
package com.valreren.app.application.config;

public class PrivateAppConfig {
    /**
     * The fields have no initializers, so each one stays null until its setter runs or the JSON
     * supplies it.
     */
    String APP_NAME;
    String CLIENT_ID;
    String CLIENT_SECRET;
    String GCM_SENDER_ID;
    String valrerenAccessApiKey;
    String valrerenAccessApiSecret;
    String LINKEDIN_CLIENT_ID;
    String LINKEDIN_CLIENT_SECRET;

    /**
     * Each getter returns its stored value unchanged, or null when the value is unset.
     */
    public String getAPP_NAME() {
        return APP_NAME;
    }

    public String getClientId() {
        return CLIENT_ID;
    }

    public String getClientSecret() {
        return CLIENT_SECRET;
    }

    public String getValrerenAccessApiKey() {
        return valrerenAccessApiKey;
    }

    public String getValrerenAccessApiSecret() {
        return valrerenAccessApiSecret;
    }

    public String getGcmSenderId() {
        return GCM_SENDER_ID;
    }

    public String getLinkedinClientId() {
        return LINKEDIN_CLIENT_ID;
    }

    public String getLinkedinClientSecret() {
        return LINKEDIN_CLIENT_SECRET;
    }

    /**
     * Setters only replace the in-memory value; for the instance inside Config, it is persisted
     * only when AppPreferences.save() is called.
     */
    public void setAPP_NAME(String APP_NAME) {
        this.APP_NAME = APP_NAME;
    }

    public void setCLIENT_ID(String CLIENT_ID) {
        this.CLIENT_ID = CLIENT_ID;
    }

    public void setCLIENT_SECRET(String CLIENT_SECRET) {
        this.CLIENT_SECRET = CLIENT_SECRET;
    }

    public void setValrerenAccessApiKey(String valrerenAccessApiKey) {
        this.valrerenAccessApiKey = valrerenAccessApiKey;
    }

    public void setValrerenAccessApiSecret(String valrerenAccessApiSecret) {
        this.valrerenAccessApiSecret = valrerenAccessApiSecret;
    }

    public void setGCM_SENDER_ID(String GCM_SENDER_ID) {
        this.GCM_SENDER_ID = GCM_SENDER_ID;
    }

    public void setLINKEDIN_CLIENT_ID(String LINKEDIN_CLIENT_ID) {
        this.LINKEDIN_CLIENT_ID = LINKEDIN_CLIENT_ID;
    }

    public void setLINKEDIN_CLIENT_SECRET(String LINKEDIN_CLIENT_SECRET) {
        this.LINKEDIN_CLIENT_SECRET = LINKEDIN_CLIENT_SECRET;
    }
}
