package com.valreren.app.utils.image.asynctask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.utils.Tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads an image into an ImageView, from the local cache or by downloading and caching it.
 */
public class BitmapCacheTask extends AsyncTask<Void, Void, Bitmap> {

	private final WeakReference<ImageView> imageViewReference;
	private final WeakReference<Context> context;
	private final String src;
	private final String appEventId;
    private Boolean cached = false;

	@Override
	// Origen de la imagen en background
	protected Bitmap doInBackground(Void... params) {
		if (this.src == null) {
			Tools.logMessage("no hay src");
			return null;
		}
		
		// si la imagen ya se ha descargado:
		if (hasPhoto(this.src, this.appEventId)) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			return getBitmap(this.src, this.appEventId, options);
		// sino, la descargamos y guardamos
		} else {
			// The context is held weakly, so this may pass null once the context is gone; without
			// a connection the task returns null and nothing is shown.
			if (Tools.existConnection(this.context.get())) {
				HttpURLConnection connection = null;
				InputStream in = null;
				try {
					URL url = new URL(src);
					connection = (HttpURLConnection) url.openConnection();
					connection.setDoInput(true);
					connection.connect();
					// decodeStream can return null for data that is not an image; savePhoto then
					// stores nothing and the task returns null.
					in = connection.getInputStream();
					Bitmap photo = BitmapFactory.decodeStream(in);
					savePhoto(src, this.appEventId, photo);
					Tools.logMessage("Descargamos y guardamos la imagen");
					return photo;
				} catch (IOException e) {
					Tools.logErrorMessage(e.getMessage());
				} catch (NullPointerException e) {
					Tools.logErrorMessage("error save image");
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							Tools.logErrorMessage(e.getMessage());
						}
					}
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}
		return null;
	}

	// Una vez cargada la imagen se muestra por pantalla
	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) {
			// The view is held weakly so a finished download never keeps a destroyed view alive;
			// if it was collected the bitmap is dropped.
			ImageView imageView = imageViewReference.get();
			if (imageView != null)
				imageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * Shows the cached image right away if it is already stored.
	 */
	public BitmapCacheTask(Context context, ImageView imageView, String src, String appEventId) {

		this.imageViewReference = new WeakReference<ImageView>(imageView);
		this.context = new WeakReference<Context>(context);
		this.src = src;
		this.appEventId = appEventId;
        
		// When the file is already cached the image is decoded here on the calling thread, so the
		// view shows it before the task runs; doInBackground still decodes it again.
		if (hasPhoto(src, appEventId)) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
	        imageView.setImageBitmap(getBitmap(src, appEventId, options));
            this.cached = true;
		}
	}
	
	private File getFile(String hash, String appEventId) {
		return new File(getDir(appEventId), hash);
	}

	// MD5 of the source plus the extension of its last path segment
	private String getHash(String src) {
		String hash = null;
		if (src != null) {
			// The cache file name keeps the text after the last '.' of the last path segment; with
			// no dot the whole segment becomes the extension, so "a/b/pic.png" gives md5 + ".png"
			// and "a/b/pic" gives md5 + ".pic".
			String[] tmp = src.substring(src.lastIndexOf('/') + 1, src.length()).split("\\.");
			String extension = tmp[tmp.length - 1];
			String src2 = src;
			hash = Tools.md5(src2);
			hash += "." + extension;
		}

		return hash;
	}

	/**
	 * Saves the image to the local cache dir of the event.
	 *
	 * @param src
	 * @param photo
	 * @param appEventId
	 */
	private void savePhoto(String src, String appEventId, Bitmap photo) {
        String hash = getHash(src);
        if (hash == null || photo == null) {
            Tools.logMessage("no se ha podido guardar la foto");
            return;
        }
		File file = getFile(hash, appEventId);
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}

		// Compress the image to a file with the selected extension.
		String mimeType = Tools.getMimeType(src);
		// JPEG is the default for any type other than PNG, so an image whose type is not PNG is
		// stored as JPEG under its own extension; quality 100 is the highest.
		Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
		if (mimeType != null && mimeType.equals("image/png")) {
			format = Bitmap.CompressFormat.PNG;
		}
		try {
			photo.compress(format, 100, os);
			os.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Gets the image from the cache
	 * @param src
	 * @param eventId
	 * @param options
	 * @return the decoded image, or null if it could not be loaded
	 */
	public Bitmap getBitmap(String src, String eventId, BitmapFactory.Options options) {
		Bitmap photo = null;

		try {
			String hash = getHash(src);
			File file = getFile(hash, eventId);
			// Concatenating with "" turns the File into its path string for decodeFile, which
			// returns null if the file cannot be decoded.
			photo = BitmapFactory.decodeFile(file + "", options);
			return photo;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * Gets the cache dir, creating it if needed
	 */
	public File getDir(String appEventId) {
		String photoDir = ValrerenContext.getInstance().getImagesDir();
		if (appEventId == null) {
			// A null event id shares one "global" directory; the images dir string is used as a
			// prefix, so it must end with a separator.
			photoDir += "global";
		} else {
			photoDir += appEventId;
		}
		File file = new File(photoDir);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}
	/**
	 * Evaluates the presence of the image in the cache
	 */
	public boolean hasPhoto(String src, String appEventId) {
		String hash = getHash(src);
        if (hash == null) {
            return false;
        }
		File file = new File(getDir(appEventId), hash);
		return file.exists();
	}
    
    public Boolean isCached() {
        return cached;
    }
}
