/*
 * Converts bytes written into a truncated percentage of the task's total, for example 512 of 2048
 * gives 25, and publishes it.
 */
package com.app.lib.core.net.http;

public class ProgressNotifier {
    final FileUploadTask task;

    ProgressNotifier(FileUploadTask task) {
        this.task = task;
    }

    public void reportProgress(long count) {
        int progressValue = (int) (((float) count / task.totalBytes) * 100.0F);
        FileUploadTask.flush();
        task.publishUploadProgress(new Integer[] {progressValue});
    }
}
