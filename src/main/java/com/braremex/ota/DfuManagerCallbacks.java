package com.braremex.ota;

/**
 * Progress of a firmware upgrade run by DfuManager / O2DfuManager, in the order the calls come:
 * connected, DFU service found (or device not supported), transfer started, bytes sent, transfer
 * completed, image validated, disconnected (the band restarts). onError reports a failed DFU step
 * with the band's status code, or a failed GATT operation with its GATT status.
 */
public interface DfuManagerCallbacks {

	void onDeviceConnected();

	void onDFUServiceFound();

	void onDeviceDisconnected();

	void onFileTransferStarted();

	void onFileTranfering(long sizeTransfered);

	void onFileTransferCompleted();

	void onFileTransferValidation();

	void onError(String message, int errorCode);

	void onDeviceNotSupported();
}
