/*
 * Keeps one static cached thread pool shared by all callers; execute logs the current thread
 * group's active count and hands the task over.
 */
package com.melnodex.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.util.log.Logger;

public class ThreadPoolUtils {
    	private static ExecutorService executor = Executors.newCachedThreadPool();
        
        public static void shutdown(){
            if(null != executor){
                // After shutdown the same executor rejects new tasks, so execute throws from then
                // on.
                executor.shutdown();
            }
        }

        public static void execute(Runnable command) {
                Logger.debug("threadpool", "count:"+ Thread.activeCount());
                executor.execute(command);
        }
}
