/*
 * Runs queued requests one at a time while AppQueueManager's work switch is on. peek leaves the
 * task at the head, so after being woken the same head runs again unless it was removed meanwhile.
 */
package com.braremex.device;

import com.braremex.context.ObandAppLog;

import java.util.Queue;

/**
 * 发送队列线程
 * 
 */
public class RequestQueueThread extends Thread{

	private Queue<ObandRequest> queue;
	
	public RequestQueueThread(Queue queue) {
		this.queue = queue;
	}
	
	@Override
	public void run() {
		while (AppQueueManager.getInstance().isWorkSwitch()) {
			ObandRequest task = null;
			synchronized(queue) {
				try{
					if(queue.size() > 0){
						task = queue.peek();
					}
					if(task!=null){
						task.excuteTask();
						ObandAppLog.i("jason_log", "wait");
						// wait releases the queue lock until another thread notifies; exceptions
						// from a task are printed and the loop goes on.
						queue.wait();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			// With nothing queued, the loop sleeps 2 seconds before checking the switch and the
			// queue again.
			if(queue.isEmpty()){
				try {
					Thread.sleep(2*1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
