package app.network;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the device headers every API call carries: platform, device language, app version and the
 * device id.
 */
public class DeviceHeaderInterceptor implements Interceptor {

    public static final String HEADER_PLATFORM = "X-Device-Platform";
    public static final String HEADER_LANGUAGE = "X-Device-Language";
    public static final String HEADER_APP_VERSION = "X-App-Version";
    public static final String HEADER_UUID = "X-Device-Uuid";

    private final Context context;

    public DeviceHeaderInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder()
                .header(HEADER_PLATFORM, "android")
                .header(HEADER_LANGUAGE, Locale.getDefault().getLanguage());
        String version = getAppVersion(context);
        if (version != null) {
            builder.header(HEADER_APP_VERSION, version);
        }
        String uuid = getDeviceUuid(context);
        if (uuid != null) {
            builder.header(HEADER_UUID, uuid);
        }
        return chain.proceed(builder.build());
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getDeviceUuid(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
