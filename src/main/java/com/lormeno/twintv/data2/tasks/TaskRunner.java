package com.lormeno.twintv.data2.tasks;

/**
 * Starts and cancels the background tasks of the item views. Cancelling an empty slot (null) does
 * nothing.
 */
public final class TaskRunner {

    private static final TaskRunner INSTANCE = new TaskRunner();

    private TaskRunner() {
    }

    public static TaskRunner getInstance() {
        return INSTANCE;
    }

    public void execute(BackgroundTask task, Object... params) {
        task.execute(params);
    }

    /** Interrupts a running task; a cancelled task never reaches onPostExecute. */
    public void cancel(BackgroundTask task) {
        if (task != null) {
            task.cancel(true);
        }
    }
}
