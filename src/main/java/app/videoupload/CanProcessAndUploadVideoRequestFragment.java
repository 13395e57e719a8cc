/*
 * Asks the server whether a picked video may be processed and uploaded, then reports the verdict
 * to the host activity. A headless, retained fragment owns a background task that onCreate starts
 * with the URI from the arguments. The task gathers the file size and video metadata, posts them,
 * and blocks for the reply off the main thread. Its result comes back on the main thread through
 * notifyResult to finishWithResult, which calls the activity's listener and removes the fragment.
 * While the task runs, onResume shows a non-cancelable loading dialog, and onStop dismisses it, so
 * the dialog is tied to the current activity.
 */
package app.videoupload;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.common.FileSizeHelper;
import app.common.ThemeColors;
import app.video.VideoMetadata;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.valreren.app.R;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.next.response.StatusResponse;
import com.valreren.app.next.ui.ProgressBar;
import com.valreren.app.oauth.Token;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

public class CanProcessAndUploadVideoRequestFragment extends Fragment {

    /**
     * This dialog is rebuilt in each onResume against the current activity, dismissed in onStop,
     * and set to null after onDestroyView.
     */
    private AlertDialog progressDialog;

    /**
     * The task stays with the retained fragment across activity recreation, so the check is not
     * started a second time.
     */
    private CheckVideoTask task;

    public interface CanProcessListener {
        void onFinishCanProcessAndUploadRequest(CanProcessResult result);
    }

    /**
     * The defaults describe a failed check: not processable, an empty message and a null URI. The
     * task returns these untouched when the context is missing or any request step throws.
     */
    public static class CanProcessResult {
        private boolean processable = false;

        private String errorMessage = "";

        private Uri uri;

        public String getErrorMessage() {
            return errorMessage;
        }

        public Uri getUri() {
            return uri;
        }

        public boolean isProcessable() {
            return processable;
        }

        public void setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
        }

        public void setUri(Uri uri) {
            this.uri = uri;
        }

        public void setProcessable(boolean processable) {
            this.processable = processable;
        }
    }

    /**
     * Bundle key that carries the video URI from newInstance to onCreate.
     */
    private final static String ARG_VIDEO_URI = "com.valreren.app.next.app.section.comment_wall.CanProcessAndUploadVideoRequestFragment.ARG_VIDEO_URI";

    public static CanProcessAndUploadVideoRequestFragment newInstance(Uri videoUri) {
        CanProcessAndUploadVideoRequestFragment fragment = new CanProcessAndUploadVideoRequestFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_VIDEO_URI, videoUri);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * An activity that does not implement CanProcessListener gets no callback, but the fragment is
     * still removed. commitAllowingStateLoss lets the removal go through even if the result lands
     * after the activity has saved its state.
     */
    private void finishWithResult(CanProcessResult result) {
        FragmentActivity activity = getActivity();
        if(activity instanceof CanProcessListener) {
            ((CanProcessListener)activity).onFinishCanProcessAndUploadRequest(result);
        }
        requireFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    /**
     * The fragment is added with no container view, so it has no layout of its own and the loading
     * dialog is its only visible part.
     */
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commit();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the task and its fragment reference across activity
        // recreation, so finishWithResult reaches the new activity through getActivity.
        setRetainInstance(true);

        // This guard starts at most one task per fragment instance.
        if(task == null) {
            task = new CheckVideoTask(this);
            Uri[] uris = {(Uri)getArguments().getParcelable(ARG_VIDEO_URI)};
            task.execute(uris);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        progressDialog = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A dialog left over from an earlier resume is dismissed before it is replaced.
        if(progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = new AlertDialog.Builder(getActivity()).create();
        progressDialog.setCancelable(false);

        View layout = getLayoutInflater().inflate(R.layout.next_loading, null, false);

        ProgressBar loading = layout.findViewById(R.id.progress_bar);
        ThemeColors colors = ThemeColors.fromAppTheme();
        loading.setThemeColors(colors);

        progressDialog.setView(layout);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The dialog is shown only while the background work is still running; once the task has
        // finished, it is built but not shown.
        if(task.getStatus() == AsyncTask.Status.RUNNING) {
            progressDialog.show();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismissed here; onResume replaces it with a new dialog.
        progressDialog.dismiss();
    }

    /**
     * As a static nested class, the task holds no implicit reference to the outer instance and
     * reaches the fragment only through its explicit field.
     */
    static class CheckVideoTask extends AsyncTask<Uri, Void, CanProcessResult> {

        private CanProcessAndUploadVideoRequestFragment fragment;

        CheckVideoTask(CanProcessAndUploadVideoRequestFragment fragment) {
            super();
            this.fragment = fragment;
        }

        @Override
        protected void onCancelled(CanProcessResult canProcessResult) {
            deliverCancelled(canProcessResult);
        }

        /**
         * Runs on the AsyncTask worker thread via doInBackground and uses only the first URI
         * passed to execute.
         */
        protected CanProcessResult checkVideo(Uri... videoUri) {
            Uri uri = videoUri[0];
            CanProcessResult result = new CanProcessResult();

            try {
                Context context = fragment.getContext();
                if (context != null) {
                    long fileSize = FileSizeHelper.getFileSize(context, uri);

                    ValrerenContext eventCtx = ValrerenContext.getInstance();

                    Token authToken = eventCtx.getApiManager().getClient().getGlobalAccessToken();

                    // The same future serves as both response listener and error listener, so
                    // future.get() either returns the parsed StatusResponse or throws an
                    // ExecutionException that wraps the Volley error.
                    RequestFuture<StatusResponse> future = RequestFuture.newFuture();

                    // The request URL is the configured API base with the check path appended.
                    String url = eventCtx.getAppPref().getApiUrl().concat("/api/comment/can-process-and-upload-video");
                    CanProcessVideoRequest request = new CanProcessVideoRequest(
                            url,
                            authToken.getAccessToken(),
                            eventCtx.getBasicData(eventCtx.getCurrentAppEvent()),
                            fileSize,
                            VideoMetadata.getDurationSeconds(context, uri),
                            VideoMetadata.getVideoMimeType(context, uri),
                            VideoMetadata.getAudioMimeTypes(context, uri),
                            VideoMetadata.getVideoHeight(context, uri),
                            VideoMetadata.getVideoWidth(context, uri),
                            future,
                            future);

                    // A fresh queue per check, stopped afterwards; future.get() below blocks this
                    // background thread until the response or an error arrives.
                    RequestQueue queue = Volley.newRequestQueue(context);
                    StatusResponse response;
                    try {
                        queue.add(request);

                        response = future.get();
                    } finally {
                        queue.stop();
                    }

                    // The URI is set only once a response has arrived; on the failure paths the
                    // result keeps a null URI.
                    result.setUri(uri);
                    // Only status code 200 marks the video processable. Any other code, such as
                    // 400, keeps processable false and passes the server's status message on to
                    // the listener.
                    if (response.getStatus().getCode() == 200) {
                        result.setProcessable(true);
                    } else {
                        result.setProcessable(false);
                        result.setErrorMessage(response.getStatus().getMessage());
                    }
                }
            } catch (InterruptedException|ExecutionException|IOException|ApiException ex) {
                // Exceptions are only logged; the default failed result is then returned and
                // delivered like any other result.
                ex.printStackTrace();
            }

            return result;
        }

        /**
         * Runs on the main thread after cancellation and hands the task's result to the fragment.
         */
        protected void deliverCancelled(CanProcessResult canProcessResult) {
            super.onCancelled(canProcessResult);
            notifyResult(fragment, canProcessResult);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Cancellation without a result reports a fresh default, which is not processable.
            notifyResult(fragment, new CanProcessResult());
        }

        @Override
        protected CanProcessResult doInBackground(Uri... videoUri) {
            return checkVideo(videoUri);
        }

        /**
         * Runs on the main thread once doInBackground returns, and forwards the verdict to the
         * fragment for delivery and removal.
         */
        protected void deliverResult(CanProcessResult canProcessResult) {
            super.onPostExecute(canProcessResult);
            notifyResult(fragment, canProcessResult);
        }

        @Override
        protected void onPostExecute(CanProcessResult canProcessResult) {
            deliverResult(canProcessResult);
        }
    }

    /**
     * Static bridge that lets the nested task reach the private finishWithResult.
     */
    static void notifyResult(CanProcessAndUploadVideoRequestFragment fragmentBase, CanProcessResult result) {
        fragmentBase.finishWithResult(result);
    }
}
