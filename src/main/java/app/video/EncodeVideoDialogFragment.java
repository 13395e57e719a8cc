/*
 * Shows a non-cancelable dialog while the Transcoder library re-encodes a video into an MP4 file
 * in the app cache. It passes the result to the hosting context as a FileProvider content Uri.
 * Transcoding starts in onCreate, and the fragment is retained so that it survives configuration
 * changes. The views, nulled in onDestroyView, only show progress and offer a cancel button that
 * cancels the running Future.
 */
package app.video;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.content.FileProvider;

import app.common.AppUtils;

import com.valreren.app.R;
import com.valreren.app.next.ui.ButtonView;
import com.valreren.app.next.ui.ProgressBar;
import com.otaliastudios.transcoder.Transcoder;
import com.otaliastudios.transcoder.TranscoderListener;
import com.otaliastudios.transcoder.strategy.DefaultVideoStrategy;

import java.io.File;
import java.util.concurrent.Future;

public class EncodeVideoDialogFragment extends AppCompatDialogFragment {

	public interface OnVideoEncodedListener {
		void onVideoEncoded(Uri encodedVideoUri);
	}

	/**
	 * Bundle key for the source Uri set by newInstance and read back in onCreate.
	 */
	private static final String ARG_VIDEO_URI =
			"com.valreren.app.next.video.EncodeVideoDialogFragment.ARG_VIDEO_URI";

	private OnVideoEncodedListener listener;

	private TextView progressText;
	private ButtonView cancelButton;
	private ProgressBar progressBar;
	private Future transcodeTask;

	public static EncodeVideoDialogFragment newInstance(Uri videoUri) {
		EncodeVideoDialogFragment fragment = new EncodeVideoDialogFragment();
		Bundle args = new Bundle();
		args.putParcelable(ARG_VIDEO_URI, videoUri);
		fragment.setArguments(args);
		// Not cancelable, so back presses and outside taps do not dismiss the dialog; it closes
		// only from the transcoder callbacks.
		fragment.setCancelable(false);
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// Each attach, including a re-attach after a configuration change, points the listener
			// at the current host, which must implement OnVideoEncodedListener.
			listener = (OnVideoEncodedListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString()
					+ " must implement OnVideoEncodedListener");
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps transcodeTask and its callbacks alive when the activity is
		// recreated, so encoding is not restarted.
		setRetainInstance(true);
		final Bundle args = getArguments();
		final Uri videoUri = args.getParcelable(ARG_VIDEO_URI);
		final Context context = getContext();
		if (context == null || videoUri == null) {
			return;
		}

		int width = VideoMetadata.getVideoWidth(getContext(), videoUri);
		int height = VideoMetadata.getVideoHeight(getContext(), videoUri);
		final long bitRate;
		// Both sides must reach 720. For example 1080x1920 gets 1500000 bit/s, while 1280x600 and
		// 640x480 get 500000.
		if (width >= 720 && height >= 720) {
			bitRate = 1500000;
		} else {
			bitRate = 500000;
		}

		// The output path is fixed, so each encode overwrites the file from the previous one.
		final File encodedVideo = new File(context.getCacheDir(), "encoded_video.mp4");
		// Caps the output within 720x1280 at 30 fps, using the bit rate chosen above and a key
		// frame interval of 3.
		DefaultVideoStrategy videoStrategy = DefaultVideoStrategy
				.atMost(720, 1280)
				.bitRate(bitRate)
				.frameRate(30)
				.keyFrameInterval(3)
				.build();
		transcodeTask = Transcoder.into(encodedVideo.getPath())
				.addDataSource(getContext(), videoUri)
				.setVideoTrackStrategy(videoStrategy)
				.setListener(new TranscoderListener() {
					@Override
					public void onTranscodeProgress(double progress) {
						// the view may be gone while the retained fragment keeps transcoding
						if (progressText != null) {
							// The fraction is scaled to a percentage; for example 0.456 becomes
							// Math.round(45.6) = 46 and shows "46%".
							progressText.setText(Math.round(progress * 100) + "%");
						}
					}

					@Override
					public void onTranscodeCompleted(int successCode) {
						// FileProvider.getUriForFile throws IllegalArgumentException unless the
						// manifest declares a provider with this exact authority that covers the
						// cache directory.
						String authority = context.getPackageName() + ".provider";
						Uri encodedVideoUri = FileProvider
								.getUriForFile(context, authority, encodedVideo);
						listener.onVideoEncoded(encodedVideoUri);
						// Allowing state loss lets the dismissal happen even if the callback
						// arrives after the host saved its state.
						dismissAllowingStateLoss();
					}

					@Override
					public void onTranscodeCanceled() {
						// Reached after the cancel button calls transcodeTask.cancel(true); no Uri
						// is delivered.
						dismissAllowingStateLoss();
					}

					@Override
					public void onTranscodeFailed(@NonNull Throwable exception) {
						Toast.makeText(getContext(),
								"[[error procesando el video]]", Toast.LENGTH_SHORT)
								.show();
						dismissAllowingStateLoss();
					}
				}).transcode();
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		((AppCompatDialog)dialog).supportRequestWindowFeature(Window.FEATURE_NO_TITLE );
		return dialog;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.next_video_encode_video_dialog_fragment, container, false);
		progressText = v.findViewById(R.id.progress_text);
		cancelButton = v.findViewById(R.id.cancel_button);
		cancelButton.applyStyle(AppUtils.getThemeColors());
		progressBar = v.findViewById(R.id.progress_bar);
		progressBar.applyStyle(AppUtils.getThemeColors());
		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		progressText = null;
		cancelButton = null;
		progressBar = null;
	}

	@Override
	public void onResume() {
		super.onResume();

		cancelButton.setOnClickListener(view -> {
			if (transcodeTask != null) {
				// Cancelling the Future interrupts transcoding, which leads to onTranscodeCanceled
				// and the dialog closing.
				transcodeTask.cancel(true);
			}
		});
	}


}
