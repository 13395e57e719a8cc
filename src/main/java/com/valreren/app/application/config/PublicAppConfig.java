package com.valreren.app.application.config;

import com.valreren.app.next.sso.response.SsoConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Public configuration of one app, filled by Gson from the stored app config. Field names are the
 * JSON keys.
 */
public class PublicAppConfig {
    public List<SsoConfig> sso_configs = new ArrayList<>();
    public boolean force_sso;
    /**
     * The app holds several events (events list and codes) instead of a single one.
     */
    public boolean multi_event;
    /**
     * The newest version (code) of the application; a higher one than this build's is offered.
     */
    public int android_version_code;
}
