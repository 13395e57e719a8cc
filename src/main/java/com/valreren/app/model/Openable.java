package com.valreren.app.model;

/**
 * A remote file that can be downloaded and opened: its url and the suffix (".pdf") of the local
 * copy.
 */
public interface Openable {
    String getUrl();

    String getSuffix();
}
