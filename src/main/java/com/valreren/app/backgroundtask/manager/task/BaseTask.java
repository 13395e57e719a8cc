/*
 * Base class for AsyncTasks that ManagerTask runs. It stamps the start and end times around
 * execution, and on completion it asks its manager to remove it from the registry. The string id
 * identifies the task to the manager; the internal id is the counter value the manager assigned
 * when the task was added.
 */
package com.valreren.app.backgroundtask.manager.task;

import android.os.AsyncTask;

import com.valreren.app.backgroundtask.manager.ManagerTask;
import com.valreren.app.utils.Tools;

import java.util.Date;

public abstract class BaseTask extends AsyncTask {

    Long internalId;
    String id;
    Long startTime;
    Long endTime;
    private ManagerTask manager;

    /**
     * Precondition: valid only after onPreExecute has set startTime; before that, unboxing null
     * throws.
     */
    public Long currentTime() {
        return new Date().getTime() - this.startTime;
    }

    public Long currentTimeSeconds() {

        return this.currentTime() / 1000;
    }

    public String getId() {
        return id;
    }

    public Long getInternalId() {
        return internalId;
    }

    public abstract int getProgress();

    public String getTaskName() {
        return this.getId();
    }

    protected BaseTask(String _id) {
        this.id = _id;
    }

    @Override
    protected void onPostExecute(Object object) {

        if(this.manager == null) {
            Tools.logErrorMessage("la tarea (" + this.getId() + ") "  + this.getClass() +" no esta controlada por el managerTask");
        } else {
            // This removal frees the id so ManagerTask.addTask accepts a new task under it.
            this.manager.finalize(this);
        }

        this.endTime = new Date().getTime();

        // Integer division truncates the duration, so a run of 2500 ms logs as 2 seconds.
        Tools.logMessage(String.format("task %s is finished -> %s seconds", this.getId(), (this.endTime - this.startTime)/1000));
    }

    @Override
    protected void onPreExecute() {
        this.startTime = new Date().getTime();
        Tools.logMessage(String.format("task %s is started", this.getId()));
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setManager(ManagerTask manager, Long internalId) {
        this.manager = manager;
        this.internalId = internalId;
    }
}
