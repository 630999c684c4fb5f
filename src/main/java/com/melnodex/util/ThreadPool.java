/*
 * Runs tasks on reusable threads. execute takes an idle thread from a stack of at most MAX_COUNT,
 * or creates a new one, and hands it the task. After each task the thread pushes itself back onto
 * the stack and waits, or it ends when the stack is full or it is interrupted. count is the stack
 * height and is changed only while holding the pool lock.
 */
package com.melnodex.util;

import android.os.Process;

public final class ThreadPool {
	private static volatile int count = 0;

	public enum Priority {
		NORMAL, NET, IMMEDIATELY;
	}
	private static final int MAX_COUNT = 5;

	// WARNING: 大量文件操作时同一时间会出现大于该值的运行线程(虽然也已经很少了)
	private static PooledThread[] pool = new PooledThread[MAX_COUNT];

	/**
	 * The unlocked check is a quick path for an empty stack, and it is repeated under the lock
	 * because another thread may have taken the last entry in between.
	 */
	private static PooledThread obtain() {
		if (count == 0)
			return new PooledThread();
		synchronized (pool) {
			if (count == 0)
				return new PooledThread();
			--count;
			final PooledThread pooledThread = pool[count];
			pool[count] = null;
			return pooledThread;
		}
	}

	private static final class PooledThread extends Thread {
		private volatile Runnable task;

		private volatile int priority;

		private volatile boolean started = false;

		/**
		 * The first submit starts the thread. Later submits wake the thread from its wait in run
		 * after setting the new task.
		 */
		public void submit(Runnable runnable, int priority)
		{
			task = runnable;
			this.priority = priority;
			if (!started) {
				start();
				started = true;
			} else
				synchronized (this) {
					this.notify();
				}
		}

		@Override
		public void run() {
			while (true) {
				Process.setThreadPriority(priority);
				task.run();
				// Unlocked early exit when the stack is full, rechecked under the lock before
				// pushing.
				if (count >= MAX_COUNT)
					break;
				// The thread holds its own monitor from before the push until wait releases it. A
				// submitter's notify, synchronized on the same object, therefore cannot fire
				// before the thread is waiting.
				synchronized (this) {
					synchronized (pool) {
						if (count >= MAX_COUNT)
							break;
						pool[count++] = this;
					}
					try {
						this.wait();
					} catch (InterruptedException e) {
						break;
					}
				}
			}
			started = false;
		}
	}

	// The priority argument is ignored; every task runs at the default thread priority.
	public static void execute(Priority priority, Runnable runnable)
	{
		obtain().submit(runnable, Process.THREAD_PRIORITY_DEFAULT);
	}

}
