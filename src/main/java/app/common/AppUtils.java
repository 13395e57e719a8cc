/*
 * Static helpers used across screens: Drawable tinting, permission prompts with a settings
 * fallback dialog, unit and size formatting, file-name lookup from URIs, system service queries
 * for network, jobs and running services, and Glide image loading with a rounded border. Several
 * accessors read the current token, API URL, event and database name from the ValrerenContext
 * singleton, so they assume it has been set up before they run. requestPermission hands off to
 * showPermissionDialog when a rationale is due, passing a Runnable that opens this app's details
 * settings.
 */
package app.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.next.app.section.meetings.RoundedBorderTransformation;
import com.valreren.app.oauth.Token;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.List;

public abstract class AppUtils {
    public static void tintDrawable(Drawable drawable, int color) {
        // MULTIPLY keeps the drawable's shape and shading while scaling each channel by the color,
        // so white areas take the color exactly.
        applyColorFilter(drawable, color, PorterDuff.Mode.MULTIPLY);
    }

    private static void applyColorFilter(Drawable drawable, int color, PorterDuff.Mode filterMode) {
        PorterDuffColorFilter filter = new PorterDuffColorFilter(color, filterMode);
        // mutate() gives this drawable its own state, so the filter does not also tint other
        // drawables loaded from the same resource.
        drawable.mutate().setColorFilter(filter);
    }

    public static void requestPermission(final Fragment fragment, int permissionRequestCode, String permission, String infoText, String okText, String cancelText) {
        final Activity activity = fragment.getActivity();
        // Without an attached activity the call does nothing: no request and no dialog.
        if (activity != null) {
            // 0 is PackageManager.PERMISSION_GRANTED, so this branch runs only when the permission
            // is missing.
            if (ContextCompat.checkSelfPermission(activity, permission) != 0) {
                // With no rationale due, the system permission request is shown directly.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    fragment.requestPermissions(new String[]{permission}, permissionRequestCode);
                    return;
                } else {
                    // When a rationale is due, the user is sent to this app's details screen in
                    // system settings instead of being asked again.
                    Runnable onPositiveAction = new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                            fragment.startActivity(intent);
                        }
                    };
                    showPermissionDialog(activity, infoText, okText, onPositiveAction, cancelText);
                    return;
                }
            }
            // An already granted permission also reaches this request, with the same request code.
            fragment.requestPermissions(new String[]{permission}, permissionRequestCode);
        }
    }

    public static int dpToPx(Context context, int dp) {
        // Scales by display density and rounds to the nearest pixel, e.g. 16 dp at density 2.0
        // gives 32 px and 3 dp at 1.5 gives 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Counts any active network as available without checking whether it is connected.
        return activeNetworkInfo != null;
    }

    public static String getFileName(Context context, Uri uri) {
        String result = null;
        // Only content URIs are queried for a display name; other schemes go straight to the path
        // fallback.
        if (uri.getScheme() != null && uri.getScheme().equals("content")) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    // The first row's display name column is used, and the cursor is closed in
                    // finally even if reading fails.
                    if (cursor.moveToFirst()) {
                        result = cursor.getString(cursor.getColumnIndex("_display_name"));
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        // The fallback keeps the text after the last slash, e.g. "/docs/a.pdf" gives "a.pdf"; null
        // is returned when neither source yields a name.
        if (result == null && uri.getPath() != null) {
            result = uri.getPath();
            int cut = result.lastIndexOf(47);
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    public static String getAccessToken() {
        Token apiToken = ValrerenContext.getInstance().getApiManager().getToken();
        // Returns null both when no token is stored and when it has expired, so callers need not
        // check expiry themselves.
        return apiToken != null && !apiToken.isExpired() ? apiToken.getAccessToken() : null;
    }

    public static String getApiUrl2() {
        return ValrerenContext.getInstance().getAppPref().getApiUrl();
    }

    public static String getCurrentEventId() {
        return ValrerenContext.getInstance().getCurrentAppEvent().id;
    }

    public static ThemeColors getThemeColors() {
        return ThemeColors.fromAppTheme();
    }

    public static String getDatabaseName() {
        return ValrerenContext.getInstance().databaseName();
    }

    public static RippleDrawable createRippleDrawable(int rippleColor, Drawable content, Drawable mask) {
        // ColorStateList uses the first state set that matches, so enabled views ripple in
        // rippleColor and disabled ones get 0, fully transparent.
        int[][] states = {new int[]{android.R.attr.state_enabled}, new int[]{-android.R.attr.state_enabled}, new int[]{-android.R.attr.state_checked}, new int[]{android.R.attr.state_pressed}};
        int[] colors = {rippleColor, 0, 0, 0};
        return new RippleDrawable(new ColorStateList(states, colors), content, mask);
    }

    public static String formatFileSize(long bytes) {
        // Math.abs(Long.MIN_VALUE) stays negative, so that one value is clamped to Long.MAX_VALUE
        // first.
        long absB = bytes == Long.MIN_VALUE ? Long.MAX_VALUE : Math.abs(bytes);
        if (absB < 1024) {
            // Values under one kibibyte keep their sign and exact count, e.g. 512 gives "512 B".
            return bytes + " B";
        }
        long value = absB;
        CharacterIterator ci = new StringCharacterIterator("KMGTPE");
        // Each pass shifts the value down by a factor of 1024 and moves the unit letter one step
        // along, starting from K.
        for (int i = 40; i >= 0 && absB > (1152865209611504844L >> i); i -= 10) {
            value >>= 10;
            ci.next();
        }
        // The input's sign is restored before the final division by 1024, which is printed with
        // one decimal place in the default locale's format.
        double value2 = value * Long.signum(bytes);
        return String.format("%.1f %ciB", Double.valueOf(value2 / 1024.0d), Character.valueOf(ci.current()));
    }

    public static String join(String delim, List list) {
        // Every element must be a String, since the list is copied into a String array.
        String[] strArray = (String[]) list.toArray(new String[0]);
        if (strArray.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < strArray.length - 1; i++) {
                // Earlier elements that are empty or only spaces are skipped together with their
                // delimiter, e.g. ["a", " ", "b"] joined by "," gives "a,b".
                if (!strArray[i].matches(" *")) {
                    sb.append(strArray[i]);
                    sb.append(delim);
                }
            }
            // The last element is always appended, trimmed and with no delimiter after it; an
            // empty list returns null.
            sb.append(strArray[strArray.length - 1].trim());
            return sb.toString();
        }
        return null;
    }

    public static boolean isJobPending(Context context, int jobId) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService("jobscheduler");
        // Matches by job id only, so any pending job with that id counts.
        List<JobInfo> jobs = scheduler.getAllPendingJobs();
        for (JobInfo jobInfo : jobs) {
            if (jobInfo.getId() == jobId) {
                return true;
            }
        }
        return false;
    }

    public static boolean isServiceRunning(Context context, Class serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService("activity");
        // Integer.MAX_VALUE asks for every running service the system will report; the match is on
        // the fully qualified class name.
        List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(Integer.MAX_VALUE);
        if (runningServices.size() > 0) {
            for (int i = 0; i < runningServices.size(); i++) {
                if (runningServices.get(i).service.getClassName().equals(serviceClass.getName())) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public static void loadImage(Context context, Drawable placeholder, Object thumbnailUrl, Object imageUrl, ImageView target, int size, int border, boolean skipCache) {
        RequestBuilder[] thumbnailRequests = new RequestBuilder[1];
        // Both requests use this light grey stroke and the same rounded border transformation.
        int strokeColor = Color.parseColor("#cdcdcd");
        RequestOptions thumbnailOptions = new RequestOptions().transform(new RoundedBorderTransformation(dpToPx(context, size), dpToPx(context, border), strokeColor));
        // The thumbnail request is sized to the same dp-converted square as the full image and
        // shows the placeholder while loading, on error and for a null source.
        thumbnailRequests[0] = Glide.with(context).load(thumbnailUrl).override(dpToPx(context, size), dpToPx(context, size)).placeholder(placeholder).error(placeholder).fallback(placeholder).apply(thumbnailOptions);
        // thumbnail() displays the thumbnail request's result until the full image arrives.
        RequestBuilder request = Glide.with(context).load(imageUrl).override(dpToPx(context, size), dpToPx(context, size)).placeholder(placeholder).error(placeholder).fallback(placeholder).apply(new RequestOptions().transform(new RoundedBorderTransformation(dpToPx(context, size), dpToPx(context, border), strokeColor))).thumbnail(thumbnailRequests);
        // skipCache turns off both disk and memory caching for the main image, forcing a fresh
        // load.
        if (skipCache) {
            request.diskCacheStrategy(DiskCacheStrategy.NONE);
            request.skipMemoryCache(true);
        }
        request.into(target);
    }

    public static void showPermissionDialog(Context context, String infoText, String okText, final Runnable onPositiveAction, String cancelText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The dialog body comes from the alert layout, whose message view receives infoText.
        View view = LayoutInflater.from(context).inflate(R.layout.alert, null, false);
        TextView message = (TextView) view.findViewById(R.id.message);
        message.setText(infoText);
        builder.setView(view);
        builder.setPositiveButton(okText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // A null action makes the positive button only dismiss the dialog.
                Runnable runnable = onPositiveAction;
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
        // With no cancel text the dialog shows only the positive button.
        if (cancelText != null) {
            builder.setNegativeButton(cancelText, null);
        }
        // Not cancelable, so a back press or an outside tap cannot dismiss it; a button must be
        // pressed.
        builder.setCancelable(false);
        builder.show();
    }
}
