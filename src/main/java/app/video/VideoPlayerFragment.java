/*
 * Plays a video Uri in a full-screen dialog using ExoPlayer, with media cached through
 * CachingDataSourceFactory. The player and cache are built on the first onResume and survive
 * configuration changes because the fragment is retained. They are torn down by the close button
 * or in onDestroy. A pause delayed by 500 ms in onPause is cancelled if the fragment resumes
 * first. Taps toggle the controls, and the back key is routed through the close button.
 */
package app.video;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.DialogFragment;

import com.valreren.app.R;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;

public class VideoPlayerFragment extends AppCompatDialogFragment {

	private static final String ARG_VIDEO_URI =
			"com.valreren.app.next.video.VideoPlayerFragment.ARG_VIDEO_URI";
	private Uri videoUri;

	private SimpleExoPlayer player;
	private PlayerView playerView;
	private CachingDataSourceFactory dataSourceFactory;
	private View closeButton;

	/**
	 * Tracks whether the close button and controller are shown. Each touch-down flips this flag
	 * and both views together.
	 */
	private boolean controlsVisible = true;

	public static VideoPlayerFragment newInstance(Uri videoUri) {
		VideoPlayerFragment fragment = new VideoPlayerFragment();
		Bundle args = new Bundle();
		args.putParcelable(ARG_VIDEO_URI, videoUri);
		fragment.setArguments(args);
		fragment.setCancelable(false);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		Bundle args = getArguments();
		this.videoUri = args.getParcelable(ARG_VIDEO_URI);
		setStyle(DialogFragment.STYLE_NORMAL, R.style.VideoPlayerFragment);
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

		View v = inflater.inflate(R.layout.next_video_video_player_dialog_fragment, container, false);
		playerView = v.findViewById(R.id.video);
		closeButton = v.findViewById(R.id.close);

		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		closeButton = null;
	}

	@Override
	public void onPause() {
		super.onPause();

		// Pausing is delayed so that a quick pause-resume cycle does not stop playback.
		handler.postDelayed(hideControllerTask, 500);
	}

	private Handler handler = new Handler();

	private Runnable hideControllerTask = new Runnable() {
		@Override
		public void run() {
			if (player != null) {
				player.setPlayWhenReady(false);
				int state = player.getPlaybackState();
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();

		// Cancels the pending pause from onPause, so resuming within 500 ms leaves playback
		// running.
		handler.removeCallbacks(hideControllerTask);

		// A player survives from an earlier resume, or from before a configuration change, so only
		// the first resume builds the player, the cache and the media source.
		if (player == null) {
			player = new SimpleExoPlayer.Builder(getContext()).build();
			dataSourceFactory = new CachingDataSourceFactory(getContext(),
					100 * 1024 * 1024, 10 * 1024 * 1024);
			ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
					.createMediaSource(MediaItem.fromUri(this.videoUri));
			player.prepare(videoSource);
		}
		// Re-attached on every resume because a recreated view has a new PlayerView.
		playerView.setPlayer(player);

		player.setPlayWhenReady(true);
		int state = player.getPlaybackState();

		// Releases the player and the cache before dismissing. Nulling the player lets onDestroy
		// skip a second release.
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				player.setPlayWhenReady(false);
				int state = player.getPlaybackState();
				player.release();
				player = null;
				dataSourceFactory.release();
				dismiss();
			}
		});

		player.addListener(new Player.Listener() {
			@Override
			public void onPlayerStateChanged(final boolean playWhenReady, int playbackState) {
				// At the end of the video it rewinds to the start and pauses, so playing again
				// starts from the beginning.
				if (Player.STATE_ENDED == playbackState) {
					player.seekTo(0);
					player.setPlayWhenReady(false);
				}
			}
		});

		playerView.showController();

		playerView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					if (controlsVisible) {
						closeButton.setVisibility(View.GONE);
						playerView.hideController();
						controlsVisible = false;
					} else {
						closeButton.setVisibility(View.VISIBLE);
						playerView.showController();
						controlsVisible = true;
					}
					// Consuming the touch-down keeps PlayerView from handling the tap as well, so
					// only this toggle controls visibility.
					return true;
				}
				return false;
			}
		});

		final View view = getView();
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
				// The dialog is not cancelable, so the back key is caught on ACTION_UP and handled
				// like the close button. The root view takes focus first so that it receives the
				// key.
				if (keyEvent.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
					closeButton.callOnClick();
					return true;
				} else {
					return false;
				}
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();

		// Stretches the dialog window to full screen and removes the dim behind it.
		Window window = this.getDialog().getWindow();
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(hideControllerTask);
		// Frees the player and cache if the dialog was destroyed without the close button.
		if (player != null) {
			player.release();
			player = null;
			dataSourceFactory.release();
		}
	}

}
