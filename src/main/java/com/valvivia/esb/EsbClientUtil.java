package com.valvivia.esb;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class EsbClientUtil {
	/**
	 * Dates in parsed responses must match this pattern for Gson to read them.
	 */
	public static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
	public static final String VERSION = "1.0";
	
	/**
	 * 调用ESB接口，带返回解析结果
	 * @param appSecret AppSecret
	 * @param appKey AppKey
	 * @param businessId 业务ID
	 * @param jsonDataStr Data字段的JSON格式请求的报文
	 * @param method 接口名称，即Method参数
	 * @param esbIP ESB IP
	 * @param esbPort ESB端口号
	 */
	public static EsbResponse callESBMethodForObject(String appSecret, String appKey, String businessId,
			String jsonDataStr, String method, String esbIP, String esbPort) throws Exception {

		String responseString = callESBMethodForString(appSecret, appKey, businessId,
				jsonDataStr, method, esbIP, esbPort);
		// If postMethod returned null because the response had no entity, Gson returns null here
		// instead of an EsbResponse.
		return GSON.fromJson(responseString, EsbResponse.class);
	}
	
	/**
	 * 调用ESB接口，返回response字符串
	 * @param appSecret AppSecret
	 * @param appKey AppKey
	 * @param businessId 业务ID
	 * @param jsonDataStr Data字段的JSON格式请求的报文
	 * @param method 接口名称，即Method参数
	 * @param esbIP ESB IP
	 * @param esbPort ESB端口号
	 */
	public static String callESBMethodForString(String appSecret, String appKey, String businessId,
			String jsonDataStr, String method, String esbIP, String esbPort) throws Exception {
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		List<NameValuePair> nameValuePairList = new ArrayList<>();
		// The request code is the business ID prefixed with "WB_", so "1001" becomes "WB_1001"; a
		// null businessId throws NullPointerException.
		nameValuePairList.add(new BasicNameValuePair("ReqCode", new StringBuilder("WB_").append(businessId.toString()).toString()));
		nameValuePairList.add(new BasicNameValuePair("AppKey", appKey));
		nameValuePairList.add(new BasicNameValuePair("Format", "json"));
		nameValuePairList.add(new BasicNameValuePair("Method", method));
		nameValuePairList.add(new BasicNameValuePair("Version", VERSION));
		// The format has no time zone set, so the timestamp uses the JVM default zone; the Locale
		// argument does not change it.
		nameValuePairList.add(new BasicNameValuePair("TimeStamp", sdf.format(Calendar.getInstance(Locale.CHINA).getTime())));
		nameValuePairList.add(new BasicNameValuePair("Data", jsonDataStr));
		nameValuePairList.add(new BasicNameValuePair("SignMethod", "md5"));
		
		// 请求参数排序
		TreeMap<String, String> treeMap = new TreeMap<String, String>();
		// The TreeMap sorts keys in natural String order, so the signature input is the same
		// whatever order the list was built in.
		for(NameValuePair nameValue : nameValuePairList){
			treeMap.put(nameValue.getName(), nameValue.getValue());
		}
	
		String sign = ApiSignUtil.md5Signature(treeMap, appSecret);
		// Sign is added only after signing, so it is never part of its own input.
		nameValuePairList.add(new BasicNameValuePair("Sign", sign));
		
		return postMethod(new StringBuilder("http://").append(esbIP).append(":").append(esbPort).append("/api").toString(), nameValuePairList);
	}
	
	private static String postMethod(String url, List<NameValuePair> data) throws Exception{
	  DefaultHttpClient httpclient = new DefaultHttpClient();
	  
	  // Both timeouts are in milliseconds: 60*1000 = 60000, one for connecting and one for socket
	  // reads.
	  httpclient.getParams().setParameter("http.connection.timeout", 60*1000);//60s
	  httpclient.getParams().setParameter("http.socket.timeout", 60*1000);//60s
	  HttpPost httpost = new HttpPost(url);
	  httpost.setEntity(new UrlEncodedFormEntity(data, "UTF-8"));
	  try {
		  HttpResponse response = httpclient.execute(httpost);
		  HttpEntity entity = response.getEntity();
		  if (entity == null) {
			  return null;
		  }
	
		  // 返回响应内容
		  return EntityUtils.toString(entity, "UTF-8");
	  } finally{
		  // Shutdown runs in finally, so connections are released whether execute succeeds or
		  // throws.
		  httpclient.getConnectionManager().shutdown();		  
	  }
	}
}
