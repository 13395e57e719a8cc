/*
 * Reads basic facts about a video Uri using Android media APIs. MediaMetadataRetriever supplies
 * the width, height and duration; MediaExtractor supplies the track MIME types. Each method opens
 * its own retriever or extractor and releases it in a finally block.
 */
package app.video;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class VideoMetadata {

	/**
	 * Parses the width metadata as an int. If the key is absent, parseInt throws
	 * NumberFormatException, and the retriever is still released first.
	 */
	public static int getVideoWidth(Context context, Uri videoUri) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(context, videoUri);
			String stringWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
			return Integer.parseInt(stringWidth);
		} finally {
			releaseRetriever(retriever);
		}
	}

	/**
	 * Same as getVideoWidth, but for the height key.
	 */
	public static int getVideoHeight(Context context, Uri videoUri) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(context, videoUri);
			String stringHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
			return Integer.parseInt(stringHeight);
		} finally {
			releaseRetriever(retriever);
		}
	}

	/**
	 * release() is declared to throw IOException. The exception is logged here so that it never
	 * replaces the method's result or its exception.
	 */
	private static void releaseRetriever(MediaMetadataRetriever retriever) {
		try {
			retriever.release();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static int getDurationSeconds(Context context, Uri videoUri) {

		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		long timeInmillisec;
		try {
			retriever.setDataSource(context, videoUri);
			String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			timeInmillisec = Long.parseLong( time );
		} finally {
			try {
				// Release runs whether or not parsing succeeds.
				retriever.release();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Integer division truncates, so 90500 ms returns 90 seconds.
		return (int) (timeInmillisec / 1000);
	}

	/**
	 * Returns the MIME type of the first track whose type starts with "video/", or null if there
	 * is no such track or the source cannot be opened.
	 */
	public static String getVideoMimeType(Context context, Uri videoUri) {
		MediaExtractor extractor = new MediaExtractor();
		try {
			// Once we have a MediaExtractor, we need to feed it the Uri
			extractor.setDataSource(context, videoUri, new HashMap<>());
			int tracks = extractor.getTrackCount();
			for (int i = 0; i < tracks; i++) {
				MediaFormat format = extractor.getTrackFormat(i);
				String mime = format.getString(MediaFormat.KEY_MIME);
				if (mime != null && mime.startsWith("video/")) {
					return mime;
				}
			}
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Regardless of success or failure, we must release the extractor
			extractor.release();
		}
	}

	/**
	 * Collects every "audio/" track type in track order. Duplicates are kept, and the list is
	 * empty when there is no audio or opening fails.
	 */
	public static ArrayList getAudioMimeTypes(Context context, Uri videoUri) {
		MediaExtractor extractor = new MediaExtractor();
		ArrayList<String> audioMimes = new ArrayList<String>();
		try {
			// Once we have a MediaExtractor, we need to feed it the Uri
			extractor.setDataSource(context, videoUri, new HashMap<>());
			int tracks = extractor.getTrackCount();
			for (int i = 0; i < tracks; i++) {
				MediaFormat format = extractor.getTrackFormat(i);
				String mime = format.getString(MediaFormat.KEY_MIME);
				if (mime != null && mime.startsWith("audio/")) {
					audioMimes.add(mime);
				}
			}
			return audioMimes;
		} catch (IOException e) {
			e.printStackTrace();
			return audioMimes;
		} finally {
			// Regardless of success or failure, we must release the extractor
			extractor.release();
		}
	}

}
