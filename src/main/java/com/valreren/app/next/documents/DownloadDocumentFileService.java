/*
 * Downloads every document record not yet marked downloaded, one after another, in a background
 * job. startDownload enqueues the job with an app name, which picks the database, and an access
 * token, but only if the job is not already pending or running. onHandleWork repeatedly takes the
 * first pending row, fetches its url, saves the bytes through DocumentFile.save, marks the row
 * downloaded and broadcasts success. On a failure it broadcasts an error and deletes the row
 * instead. The loop ends when no pending row is left or a database error occurs.
 */
package com.valreren.app.next.documents;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import app.common.AppUtils;
import app.common.DatabaseHelper2;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;

import java.io.IOException;
import java.sql.SQLException;
import java.util.concurrent.ExecutionException;

import requests.AuthenticatedRequest;

public class DownloadDocumentFileService extends JobIntentService {

	public final static String ARG_APP_NAME = "com.valreren.app.next.documents.DownloadDocumentFileService.ARG_APP_NAME";
	public final static String ARG_ACCESS_TOKEN = "com.valreren.app.next.documents.DownloadDocumentFileService.ARG_ACCESS_TOKEN";

	public static final String ACTION_FILE_DOWNLOADED =
			"com.valreren.app.next.documents.DownloadDocumentFileService.ACTION_FILE_DOWNLOADED";
	public static final String ACTION_FILE_DOWNLOADED_ERROR =
			"com.valreren.app.next.documents.DownloadDocumentFileService.ACTION_FILE_DOWNLOADED_ERROR";

	public static final String EXTRA_DOCUMENT_ID = "com.valreren.app.next.documents.DownloadDocumentFileService.EXTRA_DOCUMENT_ID";

	/**
	 * The same id is used for every enqueue, so startDownload can check whether this job is
	 * already pending.
	 */
	private static final int JOB_ID = 1001;

	public static void enqueue(Context context, Intent intent) {
		enqueueWork(context, DownloadDocumentFileService.class, JOB_ID, intent);
	}

	public static void startDownload(@NonNull Context context, String appName, String accessToken) {

		// Only enqueue when no download job is pending or running
		boolean isWorking =
				AppUtils.isJobPending(context, JOB_ID) ||
						AppUtils.isServiceRunning(context, DownloadDocumentFileService.class);

		if (!isWorking) {

			Intent downloadIntent = new Intent();

			downloadIntent.putExtra(ARG_APP_NAME, appName);
			downloadIntent.putExtra(ARG_ACCESS_TOKEN, accessToken);

			enqueue(context.getApplicationContext(), downloadIntent);

		}
	}

	@Override
	protected void onHandleWork(@NonNull Intent intent) {

		String appName = intent.getStringExtra(ARG_APP_NAME);
		String accessToken = intent.getStringExtra(ARG_ACCESS_TOKEN);

		OrmLiteSqliteOpenHelper databaseHelper = DatabaseHelper2.getInstance(this, appName);

		Dao<DocumentFile, String> daoDocument = null;
		try {
			// If the DAO cannot be created the downloads are skipped, but the helper is still
			// closed below.
			daoDocument = databaseHelper.getDao(DocumentFile.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		if (daoDocument != null) {

			RequestQueue requestQueue = Volley.newRequestQueue(this);

			DocumentFile pendingDocument;

			try {
				do {

					// Each pass re-queries instead of iterating a fixed list, so a row is only
					// picked while its downloaded flag is still false.
					pendingDocument =
							daoDocument.queryBuilder().where().eq(DocumentFile.FIELD_DOWNLOADED, false).queryForFirst();

					if (pendingDocument != null) {

						try {

							RequestFuture<byte[]> future = RequestFuture.newFuture();

							// Sent as POST with the token; the future serves as both the response
							// listener and the error listener.
							requestQueue.add(new AuthenticatedRequest(Request.Method.POST, pendingDocument.getUrl(),
									future, future, accessToken));

							// Blocks this worker thread until the response or error arrives; a
							// Volley error surfaces as ExecutionException.
							byte[] result = future.get();

							DocumentFile.save(this, pendingDocument, result);

							pendingDocument.setDownloaded(true);

							// Persisting downloaded = true drops the row from the next query;
							// without it the loop would fetch the same document again and again.
							daoDocument.createOrUpdate(pendingDocument);

							Intent successIntent = new Intent();

							successIntent.putExtra(EXTRA_DOCUMENT_ID, pendingDocument.getId());
							successIntent.setAction(ACTION_FILE_DOWNLOADED);

							sendBroadcast(successIntent);

						} catch (InterruptedException | ExecutionException | IOException e) {

							e.printStackTrace();

							Intent errorIntent = new Intent();

							errorIntent.putExtra(EXTRA_DOCUMENT_ID, pendingDocument.getId());
							errorIntent.setAction(ACTION_FILE_DOWNLOADED_ERROR);

							sendBroadcast(errorIntent);

							// Deleting the failed row also removes it from the pending query, so
							// one failure cannot stall the loop; the document is not retried.
							daoDocument.delete(pendingDocument);

						}
					}
				} while (pendingDocument != null);

			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				// Stops the queue made for this job whether the loop ends normally or on
				// SQLException.
				requestQueue.stop();
			}
		}

		databaseHelper.close();

	}
}
