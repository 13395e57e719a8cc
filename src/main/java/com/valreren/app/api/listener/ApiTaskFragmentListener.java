package com.valreren.app.api.listener;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;

/**
 * Implemented by the activities hosting an ApiTaskFragment; each task of the fragment reports its
 * task id, result and error here.
 */
public interface ApiTaskFragmentListener {

    ApiTaskFragment getApiTaskFragment();

    void onTaskFinished(Integer taskId, Object result, ApiException exception);
}
