/*
 * Sends HTTP requests with the Apache HttpClient and returns each response body as a string.
 * getContent picks the transport: a URL starting with "https" is sent as a UTF-8 form POST through
 * one static client built on first use and kept. Plain POST and GET each build their own client
 * and shut it down in finally. upload and uploadLogo post raw file bodies with their details in
 * the query string. Each failure is thrown as NetAccessException with the URL in its message.
 */
package com.braremex.network;

import com.google.gson.Gson;
import com.braremex.bean.RspStringEntity;
import com.braremex.context.ObandAppLog;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpDataConnector {
	/**
	 * Created lazily in getContentWidthHTTPS and reused for all later HTTPS calls.
	 */
	private static HttpClient httpsClient = null;
	public static final String TAG="HttpDataConnector";
	/**
	 * The https prefix is tested before method, so an https URL is always posted as a form
	 * whatever method says. Only the exact string "POST" selects the plain POST path; any other
	 * value, such as "post", goes to GET. params must be non-null for the HTTPS and POST paths,
	 * which iterate it; the GET path accepts null.
	 */
	@SuppressWarnings({ "rawtypes" })
	/**
	 * 通过url地址，调用POST或GET方式，从服务器获取指定的JSon格式信息字符串。
	 */
	public static String getContent(String url, Map<String, String> params, String method) throws NetAccessException{

		if (url.startsWith("https"))
		{
			//通过HTTPS模式，返回信息；
			List<NameValuePair> nvpParams = new ArrayList<NameValuePair>();
			// Copies each map entry into a name-value pair for the form body.
			Iterator it = params.keySet().iterator();
			while (it.hasNext())
			{
				String key = (String)it.next();
				nvpParams.add(new BasicNameValuePair(key, (String)params.get(key)));
			}
			return getContentWidthHTTPS(url, nvpParams);
		}else if(method.equals("POST")){
			//通过一般HTTP模式，返回信息；
			List<NameValuePair> nvpParams = new ArrayList<NameValuePair>();
			Iterator it = params.keySet().iterator();
			while (it.hasNext())
			{
				String key = (String)it.next();
				nvpParams.add(new BasicNameValuePair(key, (String)params.get(key)));
			}
			return getContentWidthPOST(url, nvpParams);
		}else{
			//通过一般HTTP方式，返回信息；
			return getContentWidthGET(url, params);
		}
	}

	/**
	 * 通过HTTPS方式，返回信息；
	 */
	private static String getContentWidthHTTPS(String url,
			List<NameValuePair> params) throws NetAccessException {
		try{
			HttpPost request = new HttpPost(url);
			// Parameters travel as a UTF-8 URL-encoded form body.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			request.setEntity(entity);
			if(httpsClient == null){
				HttpParams httpParams = new BasicHttpParams();
				HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
				HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);
				HttpProtocolParams.setUseExpectContinue(httpParams, true);
				// These settings apply only when the shared client is first built: HTTP/1.1,
				// UTF-8, Expect-Continue, up to 100 pooled connections, and 3000 ms connect and
				// read timeouts.
				ConnManagerParams.setMaxTotalConnections(httpParams, 100);
				HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
				HttpConnectionParams.setSoTimeout(httpParams, 3000);

				//为HttpClient注册HTTPS模式
				SchemeRegistry schReg = new SchemeRegistry();  
				// Only the https scheme on port 443 is registered, so this client serves https
				// URLs alone. The thread-safe manager lets the one client handle concurrent calls.
				schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));    
				ClientConnectionManager connManager = new ThreadSafeClientConnManager(httpParams, schReg);
				httpsClient = new DefaultHttpClient(connManager, httpParams);
			}
			HttpResponse httpResponse = httpsClient.execute(request);
			String retSrc = EntityUtils.toString(httpResponse.getEntity());
			return retSrc;
		}catch(Exception e){
			// Any failure, including non-network ones, is wrapped again with the URL and the
			// cause's message.
			throw new NetAccessException("通过HTTPS方式，从" + url + "获取数据出现错误:" + e.getMessage(), e);
		}
	}

	/**
	 * Builds a new default client per call and posts the pairs as a UTF-8 form. It shuts the
	 * client's connections down in finally whether the call succeeds or not; its timeouts are the
	 * library defaults.
	 */
	private static String getContentWidthPOST(String url, List<NameValuePair> params) throws NetAccessException {
		HttpClient httpClient = new DefaultHttpClient();
		try{
			HttpPost request = new HttpPost(url);
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			request.setEntity(entity);
			HttpResponse httpResponse = httpClient.execute(request);
			String retSrc = EntityUtils.toString(httpResponse.getEntity());
			return retSrc;
		}catch(Exception e){
			throw new NetAccessException("通过POST方式，从" + url + "获取数据出现错误:" + e.getMessage(),e);
		}finally{
			// Runs after the body has been read into a string, so the returned text is complete.
			httpClient.getConnectionManager().shutdown();
		}
	}
   
	@SuppressWarnings("rawtypes")
	private static String getContentWidthGET(String url, Map<String, String> params) throws NetAccessException {
		HttpClient httpClient = new DefaultHttpClient();
		try{
			StringBuffer sbParam = new StringBuffer();
			if(params!=null){
				Iterator it = params.keySet().iterator();
				while (it.hasNext()){
					String key = (String)it.next();
					if(params.get(key)!=null){
						sbParam.append(key + "=" + URLEncoder.encode((String)params.get(key),HTTP.UTF_8) + "&");
					}
				}
			}
			HttpGet request = new HttpGet(url + "?" + sbParam);
			// Logs the full request URL, including parameter values.
			ObandAppLog.v(TAG, "url==   "+url + "?" + sbParam);
			HttpResponse httpResponse = httpClient.execute(request);
			String retSrc = EntityUtils.toString(httpResponse.getEntity());
			return retSrc;
		}catch(Exception e){
			e.printStackTrace();
			// This message leaves out the cause's text, which stays reachable through the wrapped
			// cause and the printed stack trace.
			throw new NetAccessException("通过GET方式，从" + url + "获取数据出现错误。", e);
		}finally{
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * 上传
	 * @param module
	 * @param billCode
	 * @throws NetAccessException
	 */
	public static String[] upload(String url, List<File> files, List<String> fileNames,String module,String billCode) throws NetAccessException {
		// One slot per file, in file order; fileNames must have at least as many entries as files.
		String[] successFileNames=new String[files.size()];
		for (int i = 0; i < files.size(); i++) {
			// Each file gets its own client with 60000 ms connect and read timeouts, shut down
			// after that file.
			HttpClient httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 60000);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 60000);
			try {
				FileEntity entity = new FileEntity(files.get(i), "binary/octet-stream");
				// Only fileName is URL-encoded; module and billCode go into the query string as
				// given.
				HttpPost request = new HttpPost(url+"?module="+module+"&billCode="+billCode+"&fileName="+URLEncoder.encode(fileNames.get(i), HTTP.UTF_8));
				request.setEntity(entity);
				HttpResponse httpResponse = httpClient.execute(request);
				String retSrc = EntityUtils.toString(httpResponse.getEntity());
				// Stores the raw response body for file i.
				successFileNames[i]=retSrc;
			} catch (Exception e) {
				// A failure on any file throws at once, so bodies already collected for earlier
				// files are not returned.
				throw new NetAccessException("通过POST方式，从" + url + "获取数据出现错误:" + e.getMessage(),e);
			} finally {
	            if (httpClient != null && httpClient.getConnectionManager() != null)
	                httpClient.getConnectionManager().shutdown();
			}
		}
		return successFileNames;
	}
	
	/**
	 * Posts one file with type, userid and fileName in the query string. It parses the reply with
	 * Gson as RspStringEntity and returns its result when code is "ok".
	 */
	public static String uploadLogo(String url, File file, String type,String userId,String fileName) throws NetAccessException {
		HttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 60000);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 60000);
		try {
			FileEntity entity = new FileEntity(file, "binary/octet-stream");
			String newUrl = url+"?type="+type+"&userid="+userId+"&fileName="+URLEncoder.encode(fileName, HTTP.UTF_8);
			System.out.println(newUrl);
			HttpPost request = new HttpPost(newUrl);
			request.setEntity(entity);
			HttpResponse httpResponse = httpClient.execute(request);
			Gson gson = new Gson();
			RspStringEntity response = gson.fromJson(EntityUtils.toString(httpResponse.getEntity()), RspStringEntity.class);
			if(!"ok".equals(response.getCode())){
				// This exception is raised inside the try, so the catch below wraps it again; the
				// server's msg then appears after the URL in the outer message.
				throw new NetAccessException(response.getMsg(),null);
			}else{
				return response.getResult();
			}
		} catch (Exception e) {
			throw new NetAccessException("通过POST方式，从" + url + "获取数据出现错误:" + e.getMessage(),e);
		} finally {
            if (httpClient != null && httpClient.getConnectionManager() != null)
                httpClient.getConnectionManager().shutdown();
		}
	}

}
