package com.valreren.app.api.listener;

import com.valreren.app.api.exception.ApiException;

/**
 * Receives the progress and the result of a background API task.
 */
public interface ApiTaskListener {

    void onTaskStarted();

    void setMessage(String message);

    void setProgress(int progress, int total);

    void onTaskFinished(Integer taskId, Object result, ApiException e);
}
