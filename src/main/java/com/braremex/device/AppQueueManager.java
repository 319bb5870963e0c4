/*
 * Keeps one singleton pair of queues: whole ObandRequest objects go into one unchanged, while byte
 * messages are cut into packets of at most 20 bytes in the other. initWork hands each queue to its
 * own worker thread. Producers and workers lock on the queue object itself, which is also the
 * monitor the byte worker waits on. shutdownWork clears the work flag, empties both queues and
 * wakes any waiters.
 */
package com.braremex.device;

import com.braremex.context.ObandAppLog;
import com.braremex.touchfitapp.ObandApplication;

import java.util.LinkedList;
import java.util.Queue;

public class AppQueueManager {

	/**
	 * 数据下载队列管理，只管理包连续性，不管理功能顺序在哪个时刻调用；
	 */
	private static volatile AppQueueManager manager;

	private boolean workSwitch = true;

	public Queue<ObandRequest> getSendQueue() {
		return sendQueue;
	}

	public Queue<ByteRequest> getQueue() {
		return queue;
	}

	Queue<ObandRequest> sendQueue = new LinkedList<ObandRequest>();

	public boolean isWorkSwitch() {
		return workSwitch;
	}

	public void setWorkSwitch(boolean workSwitch) {
		this.workSwitch = workSwitch;
	}

	Queue<ByteRequest> queue = new LinkedList<ByteRequest>();

	private AppQueueManager() {
	}

	public void addRequest(ObandRequest request) {
		synchronized (sendQueue) {
			boolean add = sendQueue.offer(request);
			ObandAppLog.w("jason_log", "add :" + add);
		}
	}

	public void addRequest(ByteRequest request) {
		synchronized (queue) {
			byte[] tsDatas = request.getMsg();
			int length = tsDatas.length;
			// Example: a 45-byte message gives n = 2 full packets (bytes 0–39) and then one 5-byte
			// packet (bytes 40–44), each keeping the original sequence id and characteristic.
			int n = length / 20;
			for (int i = 0; i < n; i++) {
				byte[] tempDatas = new byte[20];
				System.arraycopy(tsDatas, i * 20, tempDatas, 0,
						tempDatas.length);
				ByteRequest sendTspacket = new ByteRequest(
						request.getSequnceId(), tempDatas,
						request.getCharacteristic());
				queue.offer(sendTspacket);
			}
			// The rest goes as one shorter packet; a message that fills whole packets has none.
			if (n == 0 || length - n * 20 > 0) {
				// With n == 0 this also runs for an empty message, queuing one zero-length packet.
				byte[] tempDatas = new byte[length - n * 20];
				System.arraycopy(tsDatas, n * 20, tempDatas, 0,
						tempDatas.length);
				ByteRequest sendTspacket = new ByteRequest(
						request.getSequnceId(), tempDatas,
						request.getCharacteristic());
				queue.offer(sendTspacket);
			}
		}
	}

	public static AppQueueManager getInstance() {
		// Double-checked locking: the volatile field lets later calls skip the lock once the
		// instance exists.
		if (manager == null) {
			synchronized (AppQueueManager.class) {
				if (manager == null)
					manager = new AppQueueManager();
			}
		}
		return manager;
	}

	public void initWork() {
		RequestQueueThread requestQueueThread = new RequestQueueThread(
				sendQueue);
		ByteQueueThread sendByteThread = new ByteQueueThread(
				ObandApplication.getContext(), queue);
		// Each call starts a fresh pair of threads, so calling it twice leaves two workers on each
		// queue.
		requestQueueThread.start();
		sendByteThread.start();
	}

	public void shutdownWork() {

		ObandAppLog.i("jason_log", "shutdown");
		workSwitch = false;
		synchronized (sendQueue) {
			sendQueue.clear();
			// Waking waiters lets a worker blocked in wait() return and re-read the cleared
			// switch.
			sendQueue.notifyAll();
		}
		synchronized (queue) {
			queue.clear();
			queue.notifyAll();
		}
	}

	static int mTaskid = 0;

}
