/*
 * Worker loop that writes the head byte packet to the device and then blocks on the queue's
 * monitor until notified. The packet is only peeked, so taking it off the queue is left to whoever
 * wakes the thread. With an empty queue it sleeps two seconds, and each pass re-reads the
 * manager's work switch to decide whether to go on.
 */
package com.braremex.device;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import com.braremex.context.ObandAppLog;
import com.braremex.touchfitapp.ObandApplication;

import java.util.Queue;

public class ByteQueueThread extends Thread {

	private Queue<ByteRequest> queue;
	private Context mContext;

	public ByteQueueThread(Context context, Queue queue) {
		this.mContext = context;
		this.queue = queue;
	}

	public void run() {
		boolean load = AppQueueManager.getInstance().isWorkSwitch();
		while (load) {
			ByteRequest task = null;
			synchronized (queue) {
				try {
					if (queue.size() > 0) {
						task = queue.peek();
					}
					if (task != null) {
						byte[] data = task.getMsg();
						BluetoothGattCharacteristic charc = task
								.getCharacteristic();
						// The packet's sequence id is published before the write.
						ObandApplication.setmNowIndex(task.getSequnceId());
						ObandO2DeviceConnect conn = ObandO2DeviceConnect
								.getinstance(mContext);
						conn.writeDataToDevice(data, charc);
						ObandAppLog.w("jason_log", "wait");
						// wait() releases the queue lock, so producers can still add packets while
						// this thread blocks.
						queue.wait();

						/**
						 * 发送下一个命令需要等待唤醒；
						 * 指令数据是否分包，需要连续，否则需要等待阻塞，直到设备应答；
						 */
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			/**
			 * 没有任务时，休眠2S;
			 */
			if (queue.isEmpty()) {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			/**
			 * 重新检查当前状态：
			 */
			load = AppQueueManager.getInstance().isWorkSwitch();
		}
	}
}
