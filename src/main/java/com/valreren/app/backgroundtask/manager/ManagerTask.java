/*
 * Registers background tasks by id, starts those that are still pending on the shared AsyncTask
 * thread pool, and forgets each task when it finishes or is cancelled. Each task calls finalize()
 * from onPostExecute, which removes its entry so a task with the same id can be added again.
 * Launch times are kept per id so callers can throttle relaunches.
 */
package com.valreren.app.backgroundtask.manager;

import android.os.AsyncTask;

import com.valreren.app.backgroundtask.manager.task.BaseTask;
import com.valreren.app.utils.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ManagerTask {

    HashMap<String, BaseTask> tasks = new HashMap<>();
    Long internalId =  0L;
    HashMap<String, Long> taskCache = new HashMap<>();
    HashMap<String, Long> lastTaskLaunch = new HashMap<>();


    HashMap<String, Long> tashCacheDescriptor = new HashMap<String, Long>(){{

    }};

    /**
     * Returns true when the id has no configured interval. Otherwise it returns true if the id has
     * no entry or the time since the recorded one exceeds the interval, and then records the
     * current time. Example: interval 60000, recorded 1000, now 70000 gives 69000 > 60000, so the
     * result is true and 70000 is stored.
     */
    private boolean cacheIsExpired(BaseTask baseTask) {
        String taskId = baseTask.getId();
        Long currentTimeStamp = new Date().getTime();

        if (!tashCacheDescriptor.containsKey(taskId)) {
            return true;
        }

        boolean response = (!taskCache.containsKey(taskId) || currentTimeStamp - taskCache.get(taskId) > tashCacheDescriptor.get(taskId));

        if(response) {
            taskCache.put(taskId, currentTimeStamp);
        }
        return response;
    }

    public void addTask(BaseTask baseTask){
        // No task is accepted while an entry with id "task_0" or "task_1" is registered.
        if(this.tasks.containsKey("task_1") || this.tasks.containsKey("task_0")) {
            Tools.logErrorMessage("no se pueden añadir tareas mientras esta la sinzronizacion o instalacion  en marcha");
            return;
        }

        // Because of short-circuiting, the cache time is checked and recorded only when no task
        // with this id is already registered.
        if(this.tasks.get(baseTask.getId()) == null && this.cacheIsExpired(baseTask)) {
            baseTask.setManager(this, internalId);
            internalId++;
            this.tasks.put(baseTask.getId(), baseTask);
        }
    }

    public void cancelTask(String id) {
        BaseTask baseTask = this.tasks.get(id);
        if(baseTask != null) {
            // cancel(false) does not interrupt a task that is already running; its entry is
            // removed at once either way.
            baseTask.cancel(false);
            this.finalize(baseTask);
        }
    }

    public void finalize(BaseTask task){
        if(this.tasks.get(task.getId()) != null) {
            this.tasks.remove(task.getId());
        }
    }

    public BaseTask getRunningTask() {
        if(this.tasks.size() > 0) {
            // Returns whichever entry the HashMap iterates first, and that order is unspecified.
            String[] list = this.tasks.keySet().toArray(new String[tasks.size()]);
            return this.tasks.get(list[0]);
        }
        return null;
    }

    public ArrayList getTasks() {
        ArrayList tasks = new ArrayList();
        for (Map.Entry<String, BaseTask> eTasks : this.tasks.entrySet()) {
            tasks.add(eTasks.getValue());
        }
        return tasks;
    }

    public Long lastTimeTaskLaunch(String id) {
        return lastTaskLaunch.containsKey(id) ? lastTaskLaunch.get(id) : null;
    }

    public void launch() {
        for (Map.Entry<String, BaseTask> eTasks : this.tasks.entrySet()) {
            // An AsyncTask can run only once, so only PENDING tasks are started, and calling
            // launch() again skips tasks that are already running.
            if(eTasks.getValue().getStatus().equals(AsyncTask.Status.PENDING)) {
                eTasks.getValue().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                lastTaskLaunch.put(eTasks.getValue().getId(), new Date().getTime());
            }
        }
    }

    public boolean passTimeForRelaunch(String id, long MillisecondsInterval)
    {
        Long lastExec = lastTimeTaskLaunch(id);
        Date date = new Date();
        // Example: last launch 10000, now 15000, interval 5000 gives 5000, which is not > 5000, so
        // the result is false.
        return (lastExec == null || (date.getTime() - lastExec) > MillisecondsInterval);
    }
}
