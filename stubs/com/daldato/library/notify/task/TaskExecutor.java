// Stand-in for the remote-config push library's task runner: runs each task on a background thread.
package com.daldato.library.notify.task;

public class TaskExecutor {
    public static void execute(Runnable task) {
        new Thread(task, "TaskExecutor").start();
    }
}
