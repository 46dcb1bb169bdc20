/*
 * Performs HTTP calls and parses each JSON response into a Result with fastjson. Both request
 * methods first check connectivity through BaseUtil and throw NetworkAvailableException before
 * opening anything. callJSON uses HttpURLConnection with the method given by the requestType fixed
 * at construction, while callJSONWithFile always posts a multipart form through the Apache
 * HttpClient. In both, a non-2xx status or any other failure inside the request leaves as
 * CallJSONException, and an empty body gives a null Result.
 */
package cn.qualeria.shCultureCloud.service;

import android.content.Context;

import cn.qualeria.shCultureCloud.dto.Result;
import cn.qualeria.shCultureCloud.exception.CallJSONException;
import cn.qualeria.shCultureCloud.exception.CallServiceException;
import cn.qualeria.shCultureCloud.exception.NetworkAvailableException;
import cn.qualeria.shCultureCloud.util.BaseLog;
import cn.qualeria.shCultureCloud.util.BaseUtil;

import com.alibaba.fastjson.JSON;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 
 * 基础型Service
 */
public class BaseService {

	private static final String TAG = "BaseService";
	
    /**
     * These are the byte values of the characters '1', '2' and '3'; any other value leaves the
     * method unset in callJSON, so HttpURLConnection keeps its default GET.
     */
    public static final byte REQUEST_GET = '1';
    public static final byte REQUEST_POST = '2';
    public static final byte REQUEST_PUT = '3';
    
    public static final String PUTREQUESTURL = "PUTREQUESTURL";
	
	private Context context;
	
	// 请求类型
	 private byte requestType;
    
	public BaseService(Context context) {
		// Defaults the request type to POST.
		this(context, REQUEST_POST);
	}
	
	public BaseService(Context context, byte requestType){
		this(context, requestType, false);
	}
	
	public BaseService(Context context, byte requestType, boolean isAddPadMsg) {
		this.context = context;
		this.requestType = requestType;
	}
	
	
	/*
	 * 调用java control,返回json. 
	 */
	public Result callJSON(String url, String parameter, Map<String, String> headers) throws NetworkAvailableException, CallJSONException, CallServiceException {
		
		// Stays null when the server returns an empty body.
		Result jsonResult = null; 

		// 判断网络是否链接
		if (!BaseUtil.isNetworkAvailable(context)) {
			BaseLog.printLog(this,"#接受数据异常：NetworkAvailableException!!");
			throw new NetworkAvailableException("请开启移动数据连接");
		}
		
		HttpURLConnection connection = null;
		try {
			
			URL my_url = new URL(url);
			
			connection = (HttpURLConnection) my_url.openConnection();
			
			switch (requestType) {
			case REQUEST_GET:
				connection.setRequestMethod("GET");
				break;
			case REQUEST_POST:
				connection.setRequestMethod("POST");
				connection.setDoOutput(true); // 设置输出流
				break;
			case REQUEST_PUT:
				connection.setRequestMethod("PUT");
				connection.setDoOutput(true); // 设置输出流
				break;
			}
			connection.setDoInput(true); // 设置输入流

			connection.setUseCaches(false); // 不使用缓存
			// Redirects are not followed, so a 3xx reply fails the 2xx status check below.
			connection.setInstanceFollowRedirects(false); // 不自动执行HTTP重定向
			connection.setRequestProperty("Charset", "UTF-8"); //设置字符集
			connection.setRequestProperty("Content-Type", "application/json"); //设置内容类型
			connection.setRequestProperty("Accept","application/json");
			
	        //设置请求头
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				connection.setRequestProperty(entry.getKey(), entry.getValue());
			}
			
			connection.setConnectTimeout(30 * 1000); // 30s连接超时
			connection.setReadTimeout(30 * 1000); // 30s读取超时

			connection.connect(); // 建立连接
			switch (requestType) {
			case REQUEST_POST:
			case REQUEST_PUT:
				// The body is written only for POST and PUT and only when parameter is non-empty,
				// encoded as UTF-8.
				if (parameter != null && !parameter.equals("")) {
					DataOutputStream out = new DataOutputStream(connection.getOutputStream());
					byte[] content = parameter.getBytes("utf-8");
					out.write(content, 0, content.length);
					out.flush();
					out.close(); // flush and close
				}
				break;
			}
			
			//获取通讯状态
			int resCode = connection.getResponseCode();
			BaseLog.printLog(this," #请求码 ====>" +resCode);
			// Integer division keeps the status class: 204/100 is 2 and passes, 404/100 is 4 and
			// throws; the catch below rethrows that CallServiceException as CallJSONException
			// carrying only its message.
			if (resCode/100 !=2) {
				throw new CallServiceException(resCode);
			}
			//从连接中读取数据
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(),"utf-8"));
			StringBuffer sb = new StringBuffer();
			String line = null;
			// readLine drops line breaks, so a multi-line body is joined into one string before
			// parsing.
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();
			connection.disconnect();
			BaseLog.printLog(this," #与服务器断开连接,得到数据===>" +sb.toString());
			
			if (!sb.toString().equals("")) {
				jsonResult = JSON.parseObject(sb.toString(), Result.class);
			}
			
		} catch (Exception e) {
			BaseLog.printLog(this,"#接受数据异常：CallJSONException!!");
			// Every exception raised in the try, including CallServiceException, leaves this
			// method as CallJSONException with only the original message.
			throw new CallJSONException(e.getMessage());
		} finally {
			// 出错时同样断开连接,释放流
			if (connection != null) {
				// Runs on success too, after the disconnect above, and on every failure path so
				// the connection is released.
				connection.disconnect();
			}
		}
		
		return jsonResult;
	}
	
	/*
	 * 上传文件,返回json. 
	 */
	@SuppressWarnings("deprecation")
	public Result callJSONWithFile(String url, String parameter, Map<String, String> headers, List<String> pathToOurFiles) throws NetworkAvailableException, CallJSONException, CallServiceException {
		
		Result jsonResult = null; 

		// 判断网络是否链接
		if (!BaseUtil.isNetworkAvailable(context)) {
			BaseLog.printLog(this,"#接受数据异常：NetworkAvailableException!!");
			throw new NetworkAvailableException("请开启移动数据连接");
		}
		
		// A new client is built per call, and its connection manager is shut down in finally on
		// every path.
		HttpClient httpclient = new DefaultHttpClient();
        try {
        	HttpPost httppost = new HttpPost(url);
        	MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            // Each path becomes a part named "file", so several files arrive as repeated fields of
            // that name; the request carries only these parts, not parameter or headers.
            for (String path : pathToOurFiles) {
        	     File file = new File(path);
        	     FileBody bin = new FileBody(file);
        	     reqEntity.addPart("file", bin);
			}
            
            httppost.setEntity(reqEntity);
  
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity resEntity = response.getEntity();
           
            
            //获取通讯状态
  			int resCode = response.getStatusLine().getStatusCode();
  			BaseLog.printLog(this," #请求码 ====>" +resCode);
  			// Same status-class rule as callJSON; this exception is also caught below and rethrown
  			// as CallJSONException.
  			if (resCode/100 !=2) {
  				throw new CallServiceException(resCode);
  			}
            
            // The body is read only after the status check passes.
            String jsonStr = EntityUtils.toString(resEntity,"utf-8");
			BaseLog.printLog(this," #与服务器断开连接,得到数据===>" +jsonStr);
			
			if (!jsonStr.equals("")) {
				jsonResult = JSON.parseObject(jsonStr, Result.class);
			}
			
		} catch (Exception e) {
			BaseLog.printLog(this,"#接受数据异常：CallJSONException!!");
			throw new CallJSONException(e.getMessage());
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		
		return jsonResult;
	}
	
}
