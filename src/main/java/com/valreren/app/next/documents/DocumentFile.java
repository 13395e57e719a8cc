/*
 * Maps a stored document record to a file in the app cache, writes downloaded bytes or copied
 * content into that file, and opens it with an external viewer. ORMLite stores the records in
 * table next_document_file. hydrate fills a record from a Comment and leaves downloaded false.
 * fileFromDocument derives the path from id and extension, and both save methods and openFile use
 * that same path.
 */
package com.valreren.app.next.documents;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.valreren.app.model.Comment;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

@DatabaseTable(tableName = "next_document_file")
public class DocumentFile {

	public static final String FIELD_ID = "id";
	/**
	 * Matches the column name ORMLite gives the downloaded field, and is used to query rows still
	 * waiting for download.
	 */
	public static final String FIELD_DOWNLOADED = "downloaded";
	private static final String DEBUG_TAG = "DocumentFile";

	public static void save(Context context, DocumentFile document, byte[] bytes) throws IOException {

		// The file is created or overwritten; closing in finally releases the stream even when
		// write throws.
		File file = fileFromDocument(context, document);
		FileOutputStream fos = new FileOutputStream(file);
		try {
			fos.write(bytes);
			fos.flush();
		} finally {
			fos.close();
		}

	}

	/**
	 * Guardar la uri en el directorio de cache
	 */
	public static void save(Context context, DocumentFile document, Uri uri) throws IOException {

		File file = fileFromDocument(context, document);
		FileOutputStream fos = new FileOutputStream(file);
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			if (in == null) {
				throw new IllegalStateException("no se pudo crear inputStream");
			}

			try {
				int read;
				byte[] bytes = new byte[1024];

				// Copies in 1024-byte chunks until read returns -1 at end of stream; the input
				// stream is closed before the output stream.
				while ((read = in.read(bytes)) > 0) {
					fos.write(bytes, 0, read);
				}
			} finally {
				in.close();
			}
		} finally {
			fos.close();
		}
	}

	private static File fileDir(Context context) {
		File rootDir = new File(context.getCacheDir(), "document_files");
		// A failed mkdirs is only logged and the directory is still returned, so the later
		// FileOutputStream throws FileNotFoundException, an IOException, to the caller.
		if (!rootDir.exists() && !rootDir.mkdirs()) {
			Log.e(DEBUG_TAG, "no se pudo crear el directorio");
		}

		return rootDir;
	}

	public static File fileFromDocument(Context context, DocumentFile document) {
		// The name is id, a dot and the extension, e.g. id "42" with extension "pdf" gives
		// document_files/42.pdf under the cache dir; a null extension gives "42.null".
		return new File(fileDir(context), document.getId().concat("." + document.extension));
	}

	private static String getExtension(Context context, DocumentFile document) {

		String extension = document.extension;

		return extension;
	}



	public static void openFile(final Context context, final DocumentFile document) throws FileNotFoundException {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		File file = fileFromDocument(context, document);
		// The authority must match a FileProvider declared as package name plus ".provider"; with
		// the read-grant flag it lets the viewer app open a cache file it could not reach by path.
		Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
		intent.setDataAndType(uri, document.getMime());
		// Only an existing file is opened; otherwise FileNotFoundException is thrown and no
		// activity starts.
		if (file.exists()) {
			context.startActivity(intent);
		} else {
			throw new FileNotFoundException();
		}
	}


	@DatabaseField(id = true)
	private String id;
	@DatabaseField
	private String original_name;
	@DatabaseField
	private String mime;
	@DatabaseField
	private boolean downloaded = false;
	@DatabaseField
	private String url;
	@DatabaseField
	private String extension;

	public String getId() {
		return id;
	}

	public String getMime() {
		return mime;
	}

	public String getOriginalExtension() {
		// Takes the text after the last dot, so "report.final.pdf" gives "pdf"; with no dot
		// lastIndexOf returns -1, plus one gives 0, and the whole name is returned.
		return original_name.substring(original_name.lastIndexOf(".")+1);
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Copies the comment's id and its file's url, name, mime type and extension; downloaded is
	 * left as it was.
	 */
	public void hydrate(Comment comment) {

		setId(comment.id);
		setUrl(comment.getFile().getUrl());
		setOriginal_name(comment.getFile().getFilename());
		setMime(comment.getFile().getMime_type());
		setExtension(comment.getFile().getExtension());

	}

	public boolean isDownloaded() {
		return downloaded;
	}

	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setMime(String mime) {
		this.mime = mime;
	}

	public void setOriginal_name(String original_name) {
		this.original_name = original_name;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
