/*
 * Wraps a failure as an exception carrying a one-byte type and an int code. Callers get instances
 * only through static factories that sort the cause by its exception class into a type. makeToast
 * turns the type into a short localized message, and saveErrorLog appends a stack trace to a log
 * file on external storage. The F-codes are public static strings whose values equal their names;
 * they are not final.
 */
package com.braremex.exception;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.braremex.touchfitapp.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Date;

public class AppExceptionMsg extends Exception {
	private static final boolean Debug = false;
	private static final long serialVersionUID = -1865445569049870677L;
	
	/**
	 * Type codes 1 to 7; each is set by a factory and has its own case in makeToast.
	 */
	public final static byte TYPE_NETWORK  = 0x01;
	public final static byte TYPE_SOCKET   = 0x02;
	public final static byte TYPE_HTTP_CODE= 0x03;
	public final static byte TYPE_HTTP_ERROR= 0x04;
	public final static byte TYPE_XML 	    = 0x05;
	public final static byte TYPE_IO   	= 0x06;
	public final static byte TYPE_RUN   	= 0x07;
	
	public static String ERROR_CODE		= "0x0000";
	public static String SUCCESS        = "ok";
	public static String F0001        	= "F0001";
	public static String F0002        	= "F0002";
	public static String F0003        	= "F0003";
	public static String F0004        	= "F0004";
	public static String F0005        	= "F0005";
	public static String F0006        	= "F0006";
	public static String F0007        	= "F0007";
	public static String F0008        	= "F0008";
	public static String F0009        	= "F0009";
	public static String F0010        	= "F0010";
	public static String F0011        	= "F0011";
	public static String F0012        	= "F0012";
	public static String F0013        	= "F0013";
	public static String F0014        	= "F0014";
	public static String F0015        	= "F0015";
	public static String F0016        	= "F0016";
	public static String F0017        	= "F0017";
	public static String F0018        	= "F0018";
	public static String F0019        	= "F0019";
	public static String F0020        	= "F0020";
	public static String F0021        	= "F0021";
	public static String F0022        	= "F0022";
	public static String F0023        	= "F0023";
	public static String F0024        	= "F0024";
	public static String F0025        	= "F0025";
	public static String F0026        	= "F0026";
	public static String F0027        	= "F0027";
	public static String F0028        	= "F0028";
	public static String F0029        	= "F0029";
	public static String F0030        	= "F0030";
	public static String F0031        	= "F0031";
	public static String F0032        	= "F0032";
	public static String F0033        	= "F0033";
	public static String F0034        	= "F0034";
	public static String F0035        	= "F0035";
	public static String F0036        	= "F0036";
	public static String F0037        	= "F0037";

	
	private byte type;
	private int code;
	
	/**
	 * Private, so the type is always one of the seven constants. excp is null for http(int), which
	 * leaves getCause() null.
	 */
	private AppExceptionMsg(byte type, int code, Exception excp) {
		super(excp);
		this.type = type;
		this.code = code;
	}
	
	public int getCode() {
		return this.code;
	}
	
	/**
	 * The byte is widened to int; values 1 to 7 are unchanged, so the byte constants still match
	 * in the switch.
	 */
	public int getType() {
		return this.type;
	}
	
	public static void makeToast(Context ctx, int resouceId) {
		Toast.makeText(ctx, ctx.getResources().getString(resouceId), Toast.LENGTH_SHORT).show();
	}
	
	public static  void makeToast(Context ctx, String resource) {
		Toast.makeText(ctx, resource, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Shows one message per type; every type a factory can set has a case. err is filled only for
	 * the HTTP status case.
	 */
	public void makeToast(Context ctx){
		String err = null;
		switch(this.getType()){
		case TYPE_NETWORK:
			Toast.makeText(ctx, R.string.network_not_connected_txt, Toast.LENGTH_SHORT).show();
			break;
		case TYPE_SOCKET:
			Toast.makeText(ctx, R.string.socket_exception_error, Toast.LENGTH_SHORT).show();
			break;
		case TYPE_HTTP_CODE:
			// The code is passed as a format argument to the string resource, so http(404) gives
			// that string with 404 filled in.
			err = ctx.getString(R.string.http_status_code_error, this.getCode());
			Toast.makeText(ctx, err, Toast.LENGTH_SHORT).show();
			break;
		case TYPE_HTTP_ERROR:
			Toast.makeText(ctx, R.string.http_exception_error, Toast.LENGTH_SHORT).show();
			break;
		case TYPE_XML:
			Toast.makeText(ctx, R.string.xml_parser_failed_txt, Toast.LENGTH_SHORT).show();
			break;
		case TYPE_IO:
			Toast.makeText(ctx, R.string.io_exception_error, Toast.LENGTH_SHORT).show();
			break;
		case TYPE_RUN:
			Toast.makeText(ctx, R.string.app_run_code_error, Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
     * 将错误信息保存到SDCARD errorlog.txt 文件中
     * @param excp
     */	
	public void saveErrorLog(Exception excp) {
		String errorlog = "errorlog.txt";
		String savePath = "";
		String logFilePath = "";
		FileWriter fw = null;
		PrintWriter pw = null;
		try {
			//判断是否挂载了SD卡
			String storageState = Environment.getExternalStorageState();		
			// Without mounted external storage logFilePath stays empty and the method returns
			// before touching any file.
			if(storageState.equals(Environment.MEDIA_MOUNTED)){
				savePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/OSChina/Log/";
				File file = new File(savePath);
				if(!file.exists()){//如果目录不存在， 就建立一个目录
					file.mkdirs();
				}
				logFilePath = savePath + errorlog;
			}
			//没有挂载SD卡，无法写文件
			if(logFilePath == ""){
				return;
			}
			File logFile = new File(logFilePath);
			if(!logFile.exists()){
				logFile.createNewFile();
			}
			// Opened in append mode, so each call adds a dated block after earlier entries.
			fw = new FileWriter(logFile, true);
			pw = new PrintWriter(fw);
			pw.println("--------------------"+(new Date().toLocaleString())+"---------------------");
			excp.printStackTrace(pw);
			pw.close();
			fw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// Closes again for the case where an exception skipped the closes in the try; an extra
			// close on these writers has no effect.
			if(pw != null)pw.close();
			if(fw != null)try {fw.close();} catch (IOException e) {}
		}
	}
	
	/**
	 * Carries the HTTP status as its code and has no cause.
	 */
	public static AppExceptionMsg http(int code) {
		return new AppExceptionMsg(TYPE_HTTP_CODE, code, null);
	}
	
	public static AppExceptionMsg http(Exception e) {
		return new AppExceptionMsg(TYPE_HTTP_ERROR, 0, e);
	}
	
	public static AppExceptionMsg socket(Exception e) {
		return new AppExceptionMsg(TYPE_SOCKET, 0, e);
	}
	
	/**
	 * UnknownHostException and ConnectException map to network; any other IOException maps to IO;
	 * anything else maps to run. A SocketException is an IOException, so here it gives TYPE_IO,
	 * while network gives TYPE_SOCKET.
	 */
	public static AppExceptionMsg io(Exception e) {
		if(e instanceof UnknownHostException || e instanceof ConnectException) {
			return new AppExceptionMsg(TYPE_NETWORK, 0, e);
		} else if(e instanceof IOException) {
			return new AppExceptionMsg(TYPE_IO, 0, e);
		}
		return run(e);
	}
	
	public static AppExceptionMsg xml(Exception e) {
		return new AppExceptionMsg(TYPE_XML, 0, e);
	}
	
	/**
	 * ConnectException is a subclass of SocketException, so it must be tested first to stay
	 * TYPE_NETWORK. Anything not matched falls back to TYPE_HTTP_ERROR.
	 */
	public static AppExceptionMsg network(Exception e) {
		if(e instanceof UnknownHostException || e instanceof ConnectException) {
			return new AppExceptionMsg(TYPE_NETWORK, 0, e);
		} else if(e instanceof SocketException) {
			return socket(e);
		}
		return http(e);
	}
	
	public static AppExceptionMsg run(Exception e) {
		return new AppExceptionMsg(TYPE_RUN, 0, e);
	}
}
