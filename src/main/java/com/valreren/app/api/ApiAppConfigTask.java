package com.valreren.app.api;

import com.google.gson.Gson;
import com.valreren.app.BuildConfig;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.oauth.OAuthUtils;

/**
 * Task 19: the public config of the app whose private config was fetched last (theme, global
 * values such as apiURL, SSO options, multi_event), stored for the app and copied into the
 * preferences.
 */
public class ApiAppConfigTask extends ApiTask {

    public ApiAppConfigTask(ApiTaskFragment apiTaskFragment) {
        super(apiTaskFragment);
    }

    @Override
    protected Object doAction() {
        valrerenContext.getApiManager().checkConnection();
        String appName = apiTaskFragment.getConfigAppName() != null ? apiTaskFragment.getConfigAppName() : valrerenContext.appActive();
        String folder = apiTaskFragment.getConfigFolder() != null ? apiTaskFragment.getConfigFolder() : appName;
        String baseUrl = apiTaskFragment.getConfigApiUrl() != null ? apiTaskFragment.getConfigApiUrl() : storeUrl("");
        String json = checkStatus(OAuthUtils.getProtectedResource(null, null, baseUrl + "/api/apps/" + enc(folder) + "/config"), true);
        String config = new Gson().toJson(getData(json, "config"));
        valrerenContext.saveLocalPublicAppConfig(appName, config);
        valrerenContext.loadLocalPublicAppConfig(appName);
        valrerenContext.setUpdateAvailable(valrerenContext.getLocalPublicAppConfig(appName).android_version_code > BuildConfig.VERSION_CODE);
        return config;
    }

    @Override
    protected Integer getAction() {
        return 19;
    }
}
