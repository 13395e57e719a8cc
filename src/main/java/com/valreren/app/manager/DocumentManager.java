package com.valreren.app.manager;

import android.content.Context;

import com.valreren.app.utils.Tools;

import java.io.File;

/**
 * Documents downloaded to the device: each one kept in the documents dir as md5(url) plus its
 * suffix.
 */
public class DocumentManager extends BaseManager {

    public static final String DOCUMENTS_DIR = "documents";

    public DocumentManager(Context context) {
        super(context);
    }

    public File getDocumentsDir() {
        File dir = new File(context.getFilesDir(), DOCUMENTS_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The local file of the document at that url; suffix includes the dot (".pdf").
     */
    public File getDocumentFile(String url, String suffix) {
        return new File(getDocumentsDir(), Tools.md5(url) + (suffix != null ? suffix : ""));
    }

    public boolean documentExists(String url, String suffix) {
        if (url == null) {
            return false;
        }
        return getDocumentFile(url, suffix).exists();
    }
}
