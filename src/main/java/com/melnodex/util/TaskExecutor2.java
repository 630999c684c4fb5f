/*
 * Runs each task on a worker thread and keeps up to five idle workers in a stack for reuse.
 * execute pops an idle worker, or creates a new one, and hands it the task. After a task the
 * worker pushes itself back and waits, or exits when the stack is already full.
 */
package com.melnodex.util;

import android.os.Process;

public final class TaskExecutor2 {
    public enum TaskPriority {
        NORMAL,
        NET,
        IMMEDIATELY
    }

    public static void execute(TaskPriority priority, Runnable task) {
        if (priority == TaskPriority.NET) {
        }

        obtainWorker().setTask(task, Process.THREAD_PRIORITY_DEFAULT);
    }

    private static volatile int poolSize = 0;
    private static final int max_poolSize = 5;
    // idle worker threads waiting to be reused
    private static WorkerThread[] pool = new WorkerThread[max_poolSize];

    private static WorkerThread obtainWorker() {
        WorkerThread result;
        // The unlocked check skips the lock when the pool is empty. The check is repeated under
        // the lock because another caller may have taken the last worker in between.
        if (poolSize == 0) {
            result = new WorkerThread();
        } else {
            synchronized (pool) {
                if (poolSize == 0) {
                    result = new WorkerThread();
                } else {
                    poolSize--;
                    result = pool[poolSize];
                    pool[poolSize] = null;
                }
            }
        }
        return result;
    }

    private static final class WorkerThread extends Thread {
        private volatile Runnable task;
        private volatile int priority;
        private volatile boolean started;

        @Override
        public void run() {
            while (true) {
                Process.setThreadPriority(priority);
                task.run();

                if (poolSize >= max_poolSize) {
                    break;
                }
                // The worker holds its own monitor from before it enters the pool until wait()
                // releases it. A caller that pops it and calls setTask therefore blocks in the
                // synchronized block around notify until the worker is waiting, so the wake-up
                // cannot be lost.
                synchronized (this) {
                    synchronized (pool) {
                        if (poolSize < max_poolSize) {
                            pool[poolSize] = this;
                            poolSize++;
                        } else {
                            break;
                        }
                    }
                    try {
                        wait();
                    } catch (InterruptedException ignored) {
                        break;
                    }
                }
            }

            started = false;
        }

        /**
         * The first call starts the thread. Later calls wake a pooled worker, whose loop then runs
         * the new task at the new priority.
         */
        public void setTask(Runnable task, int priority) {
            this.task = task;
            this.priority = priority;

            if (!started) {
                start();
                started = true;
            } else {
                synchronized (this) {
                    notify();
                }
            }
        }
    }

}
