/*
 * File helpers: encoding a file's bytes as Base64, and opening a downloaded document in another
 * app through a FileProvider content uri. The document file is located by ValrerenContext's
 * document manager from the openable's url and suffix.
 */
package com.valreren.app.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import androidx.core.content.FileProvider;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.Document;
import com.valreren.app.model.Openable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileUtils {

    public static String fileToBase64(File file) throws IOException {
        byte[] bytes = new byte[(int) file.length()];
        FileInputStream input = new FileInputStream(file);
        try {
            int read = 0;
            // read may return fewer bytes than asked, so the loop continues until the buffer is
            // full or the stream ends.
            while (read < bytes.length) {
                int n = input.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } finally {
            input.close();
        }
        // NO_WRAP produces a single line with no line breaks.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * Opens the downloaded file of the openable with an app that can show it.
     */
    public static void starActivityFromOpenable(Context context, Openable openable) {
        File file = ValrerenContext.getInstance().getDocumentManager().getDocumentFile(openable.getUrl(), openable.getSuffix());
        // This is the same provider authority BitmapTools uses, the package name plus ".provider";
        // the file must lie under a path that provider exposes.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, Tools.getMimeType(file.getName()));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // If no installed app handles the MIME type, the error is only logged and nothing is shown
        // to the user.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Tools.logErrorMessage("no app to open " + file.getName());
        }
    }

    /**
     * A Document is passed on as an Openable, so both methods open files the same way.
     */
    public static void starActivityFromDocument(Context context, Document document) {
        starActivityFromOpenable(context, document);
    }
}
