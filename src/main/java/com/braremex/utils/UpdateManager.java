/*
 * Shows a dialog that can't be dismissed by back or outside touch while an APK downloads on a
 * background thread, then offers to install it. update builds the dialog and starts the thread;
 * the runnable streams the file to storage and posts DOWN_UPDATE, DOWN_OVER or DOWN_ERROR to
 * mHandler, which updates the dialog's views. The thread and handler share progress, mApkFile and
 * interceptFlag. The no-argument Handler binds to the looper of the thread that constructs this
 * object, so construction needs a looper thread, normally the UI thread.
 */
package com.braremex.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braremex.bean.RspGetAppVersion;
import com.braremex.context.AppContext;
import com.braremex.context.ObandAppLog;
import com.braremex.touchfitapp.R;
import com.braremex.widget.smoothbar.SmoothProgressBar;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 用户更新apk 
 *
 */
public class UpdateManager {
    /**
     * 添加日志打印
     */
	public static final String TAG = "UpdateManager";
	private Context mContext;
	private TextView mProgressText;
	private Dialog mDialog;
	private ProgressBar mProgress;
	private RspGetAppVersion.AppVersion mAppVersion;
    private TextView mButton;
    /**
     * Set by downloadApk before the thread starts and read by the runnable to pick the download
     * address.
     */
    private String type;
    private File mApkFile; 
    private Thread downLoadThread;
    
    private boolean interceptFlag = false;        //用户取消下载
    private static final int DOWN_UPDATE = 0x10001;
    private static final int DOWN_OVER = 0x10002;
    protected static final int DOWN_ERROR = 0x10003;
    
    /**
     * Percentage from 0 to 100, written by the download thread and shown by downloading().
     */
    private int progress;
    /**
     * 该线程是下载最新版本的apk
     */
    private Runnable mdownApkRunnable = new Runnable() {
        @Override
        public void run() {
            HttpURLConnection conn=null;
            InputStream is=null;
            FileOutputStream fos=null;
            try {
            	// The download address is looked up from AppContext by type.
            	String apkUrl=AppContext.getInstance().getApkAddress(type);
            	ObandAppLog.w("jason_log","type:"+type+"url:"+apkUrl);
				URL url = new URL(apkUrl);
				//打开连接
				conn=(HttpURLConnection)url.openConnection();
				//获得文件的长度 
				conn.connect();
				
				// getContentLength returns -1 when the server sends no length; the progress
				// expression then yields 0 instead of dividing by it.
				int length=conn.getContentLength();
				is=conn.getInputStream();
				
				//建立文件夹
				mApkFile = FileUtils.createFile("oband", "update_ObandApp.apk");
				ObandAppLog.v(TAG, "mapkfile=====" + mApkFile);
				//建立输出流
				fos=new FileOutputStream(mApkFile);
				int count=0;
				//缓存
				byte buf[]=new byte[1024];
				//写入到文件（边读边写）
				do{
					// Example: with a 1,024,000-byte file and count at 512,000, progress is 50.
					// Every read posts DOWN_UPDATE; a read of zero or less ends the loop with
					// DOWN_OVER. If the cancel button sets interceptFlag, the loop ends after the
					// current chunk and no DOWN_OVER is sent.
					int numread=is.read(buf);
					count+=numread;
				    //计算进度条位置
					progress=length>0?(int)(((float)count/length)*100):0;
					//更新进度
					mHandler.sendEmptyMessage(DOWN_UPDATE);
					if(numread<=0){    
						//下载完成通知安装
						mHandler.sendEmptyMessage(DOWN_OVER);
						break;
					}
					//写入文件
					fos.write(buf,0,numread);
			    } while(!interceptFlag);//点击取消就停止下载.
				
				fos.close();
				is.close();
				
			} catch(Exception e){
				// Any failure, including a bad URL or file creation, posts DOWN_ERROR, which
				// deletes the file if one was created.
				mHandler.sendEmptyMessage(DOWN_ERROR);
				e.printStackTrace();
			} finally {
				closeQuietly(fos);
				closeQuietly(is);
				if(conn!=null){
					conn.disconnect();
				}
			}
        }
    };
    
    /**  
     * 更新进度条  
     */  
    private Handler mHandler= new Handler (){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            
	            case DOWN_UPDATE:  
	            	downloading();
	            	break;
	            case DOWN_OVER:  
	            	mProgressText.setText("100%");
	            	// A missing file or version record is treated as a failed download.
	            	if(mApkFile==null||mAppVersion==null){
	            		dowloadError(mApkFile);
	            	}else{
	            		dowloadComplete(mApkFile);
	            	}
	            	break;
	            case DOWN_ERROR:
	            	dowloadError(mApkFile);
	            	break;
            }
        }

		/**
		 * 下载完成
		 */
		private void dowloadComplete(final File file) {
			// Installation starts right away; the button is then rewired to start it again, and
			// the dialog becomes cancelable. The cast requires mContext to be an Activity.
			APKUtils.install((Activity) mContext, file);
			mProgress.setVisibility(View.GONE);
	    	mProgressText.setText(mContext.getResources().getString(R.string.downloadapkfinishtxt));
	    	mButton.setText(mContext.getResources().getString(R.string.installtxt));
			mDialog.setCancelable(true);
			mButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					APKUtils.install((Activity) mContext, file);
				}
			});
		}
		/**
		 * 下载失败
		 */
		private void dowloadError(File file){
			// The partial file is deleted, and the button changes to OK, which finishes the
			// Activity.
			if(file!=null&&file.exists()){
				file.delete();
			}
			mProgress.setVisibility(View.GONE);
	    	mProgressText.setText(mContext.getResources().getString(R.string.downloadfailtxt));
	    	mButton.setText(mContext.getResources().getString(R.string.ok));
			mDialog.setCancelable(true);
			mButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					((Activity) mContext).finish();
				}
			});
		}
		/**
		 * 下载中
		 */
		private void downloading(){
			mProgress.setProgress(progress);
         	mProgressText.setText(progress+"%");
		}
    }; 
    
	/** 构造器 **/
	public UpdateManager(Context context, RspGetAppVersion.AppVersion appVersion) {
		// The context must be an Activity, because the completion and error handlers cast it to
		// one.
		this.mContext = context;
		this.mAppVersion=appVersion;
	}

	/** 提示升级*/

	public void update(DialogInterface.OnDismissListener OnDismissListener,String type) {

		mDialog = new Dialog( mContext, android.R.style.Theme_Translucent_NoTitleBar);
		mDialog.setContentView(R.layout.dialog_tips_update);

		// The cast requires the layout's progress view to be a SmoothProgressBar.
		mProgress =(SmoothProgressBar) mDialog.findViewById(R.id.progress);
		mProgressText = (TextView) mDialog.findViewById(R.id.msg);
		mButton = (TextView) mDialog.findViewById(R.id.ok_sure);
		// Until the download ends, the button acts as cancel; the handler replaces this listener
		// on completion or error.
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				interceptFlag = true;
				if(mApkFile!=null&&mApkFile.exists()){
					mApkFile.delete();   //用户点击取消，刷掉未下载完的apk文件
				}
				mDialog.dismiss();
			}
		});
		if (OnDismissListener != null) {
			mDialog.setOnDismissListener(OnDismissListener);
		}
		BaseDialog.initDialog(mContext,mDialog,1);
		// With back and outside touch disabled, the button is the only way to close the dialog
		// during the download.
		mDialog.setCancelable(false);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
		// The dialog is shown before the thread starts, so the first progress message finds the
		// views already set up.
		downloadApk(type);
	}
	

	/** 下载apk **/
	private void downloadApk(String type) {
		downLoadThread = new Thread(mdownApkRunnable);
		// type is assigned before start(), so the new thread is guaranteed to see it.
		this.type=type;
		downLoadThread.start();
	}

	/**
	 * Close failures are printed rather than thrown, so the cleanup in finally cannot replace an
	 * earlier exception.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
