package com.jw.tool.luckyprize.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wraps a Handler. Messages and runnables sent through it run on the looper the handler was
 * created with, which is the main looper here.
 */
public class MessageHandler {
	private static final Logger logger = LoggerFactory.getLogger(MessageHandler.class);
	
	protected int defaultWhat = 0;
	
	/**
	 * the handler messages and runnables are dispatched through.
	 */
	protected Handler handler = null;
	
	public MessageHandler(){
		createHandler(Looper.getMainLooper(), null);
	}

    /**
     * The callback will be called on the main thread.
     * @param callback
     */
	public MessageHandler(Handler.Callback callback){
		try {
			createHandler(Looper.getMainLooper(), callback);
		} catch (Exception e) {
		}
	}

    /**
     * The callback will be called on the main thread.
     * The  default what will set to msgWhat.
     * @param callback
     * @param msgWhat
     */
	public MessageHandler(Handler.Callback callback, int msgWhat){
		this(callback);
		this.defaultWhat = msgWhat;
	}

	protected void createHandler(Looper looper, Handler.Callback callback){
		try {
			// If construction fails, the handler stays null, and later sends and posts are
			// silently dropped.
			handler = new Handler(looper, callback);
		} catch (Exception e) {
			logger.error("{}",e);
		}
	}
	
	protected void dispatchMessage(Object data, int delayed, int msgWhat){
		try{
			if(handler != null){
				// obtainMessage takes a message from the pool. msgWhat lets the callback tell
				// message kinds apart.
				Message message = handler.obtainMessage(msgWhat, data);
				// The delay is in milliseconds. A delay of 0 means the message runs at the next
				// turn of the looper.
				handler.sendMessageDelayed(message, delayed);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void sendMessageDelayed(Object data, int delayed, int msgWhat){
		dispatchMessage(data, delayed, msgWhat);
	}
	public void sendMessage(Object data, int msgWhat){
		dispatchMessage(data, 0, msgWhat);
	}
	public void post(Runnable r){
		if(handler!=null){
			handler.post(r);
		}
	}
}
