package com.jw.tool.luckyprize.util;

import android.os.Handler;
import android.os.HandlerThread;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the callback on a dedicated background HandlerThread, one per instance, instead of the main
 * thread.
 */
public class ThreadHandler extends MessageHandler {
	private static final Logger logger = LoggerFactory.getLogger(ThreadHandler.class);
	
	/**
	 * worker thread.
	 */
	protected HandlerThread workerThread = null;
	
	public ThreadHandler(){
		// The implicit super() has already built a main-looper handler, and this call replaces it.
		// The thread must be started first, because getLooper blocks until the thread's looper
		// exists.
		this.startWorkerThread();
		this.createHandler(workerThread.getLooper(), null);
	}

    /**
     * Currently, the callback will be called in log worker thread, so just do the long task.
     * @param callback
     */
	public ThreadHandler(Handler.Callback callback){
		this.startWorkerThread();
		// The callback runs off the main thread, so it must not touch views directly.
		this.createHandler(workerThread.getLooper(), callback);
	}
	
	protected void startWorkerThread(){
		workerThread = new HandlerThread("WorkingThreadHandler");
		workerThread.start();
	}
}
