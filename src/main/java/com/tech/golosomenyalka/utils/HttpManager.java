/*
 * Sends HTTP requests through one shared client in three shapes: a GET with the URL-encoded query
 * appended to the data server URL, a form-encoded POST, and a POST whose body is "json=" followed
 * by a JSON object. Each request method returns the raw HttpResponse, or null when the request
 * fails. Each ...String variant calls its request method and reads the body as UTF-8 text,
 * returning null when there was no response or the body could not be read. The data server URL
 * comes from string resources through Helper.getActivity(), so an activity must be available when
 * these methods are called.
 */
package com.tech.golosomenyalka.utils;

import com.tech.golosomenyalka.R;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpManager {

	/**
	 * Built once in the static block and shared by every call; the thread-safe connection manager
	 * lets requests from different threads use it at the same time.
	 */
	private static final HttpClient httpClient ;
	static{
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
        HttpProtocolParams.setUseExpectContinue(params, false);
        // Allows 10 seconds to connect and 10 seconds of silence between reads; a slower server
        // makes execute throw, and the caller gets null.
        HttpConnectionParams.setConnectionTimeout(params, 10000);
        HttpConnectionParams.setSoTimeout(params, 10000);
        // Pools up to 100 connections in total, and a request waits at most 30 seconds for a free
        // one.
        ConnManagerParams.setMaxTotalConnections(params, 100);
        ConnManagerParams.setTimeout(params, 30 * 1000);
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // Only http on port 80 and https on port 443 are registered, so a URL with any other
        // scheme fails in execute.
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);
        httpClient = new DefaultHttpClient(manager, params);
	}

	public static HttpResponse simpleGetRequest(List<NameValuePair> query){
		HttpResponse response = null;
		try {
			// The query is appended without a "?", so url_data_server must already end where the
			// parameters begin; for example, pairs a=1 and b="x y" give "a=1&b=x+y".
			String queryString = URLEncodedUtils.format(
					query, 
					HTTP.UTF_8);
			String urlDataServer = Helper.getActivity().getString(R.string.url_data_server);
			
			System.out.println("url = " + urlDataServer + queryString);
			System.out.println("query = " + query);

			HttpGet method = new HttpGet( urlDataServer + queryString );
			response = httpClient.execute(method);
		}
		catch (Exception e) {
		}
		// Any exception, including one from a missing activity, leaves the response null.
		return response;
	}

    /**
     * Posts to the URL passed in, not to the resource URL; the body is the literal text "json="
     * plus entity, e.g. json={"a":1}. Only IOException is caught here, so runtime exceptions reach
     * the caller.
     */
    public static HttpResponse simplePostRequest (String urlDataServer, String entity){
        HttpResponse response = null;
        try {
            HttpPost request = new HttpPost(urlDataServer);
            StringEntity se = new StringEntity("json=" + entity, HTTP.UTF_8);
            se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
            request.setEntity(se);
            response = httpClient.execute(request);
        } catch (IOException e) {}
        return response;
    }
	
	public static String simpleGetRequestString(List<NameValuePair> query){
		HttpResponse response = simpleGetRequest(query);
		String resData = null;
		try {
			// If simpleGetRequest returned null, getEntity throws, the catch absorbs it and null
			// is returned.
			resData = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
		} catch (Exception e) {
		}
		return resData;
	}
	
	public static HttpResponse simplePostRequest(List<NameValuePair> query){
		HttpResponse response = null;
		try {
			String urlDataServer = Helper.getActivity().getString(R.string.url_data_server);
			System.out.println("url = " + urlDataServer);
			System.out.println("query = " + query);
			HttpPost request = new HttpPost (urlDataServer);
			// Form-encodes the pairs into the body as UTF-8, e.g. a=1&b=2.
			request.setEntity(new UrlEncodedFormEntity(query, HTTP.UTF_8));
            // Only IOException is caught, so a runtime exception such as a missing activity
            // reaches the caller, unlike in simpleGetRequest.
            response = httpClient.execute(request);
		} catch (IOException e) {
		}
		return response;
	}
	
	public static String simplePostRequestString(List<NameValuePair> query){
		HttpResponse response = simplePostRequest(query);
		String resData = null;
		try {
			resData = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
		} catch (Exception e) {
        }
		return resData;
	}
	
	public static HttpResponse jsonPostRequest(List<NameValuePair> query){
		HttpResponse response = null;
		try {
			String urlDataServer = Helper.getActivity().getString(R.string.url_data_server);
			HttpPost request = new HttpPost (urlDataServer);
			System.out.println("url = " + urlDataServer);
			JSONObject holder = new JSONObject();
			// Each pair becomes a string member of one JSON object, and a repeated name keeps only
			// its last value because put overwrites; e.g. [(a,1),(b,2)] gives the body
			// json={"a":"1","b":"2"}.
			for(NameValuePair nameValuePair:query){
				holder.put(nameValuePair.getName(), nameValuePair.getValue());
			}
			System.out.println("query = " + holder.toString());
			request.setEntity(new StringEntity("json="+holder.toString(), HTTP.UTF_8));
			response = httpClient.execute(request);
		} catch (Exception e) {
			System.out.println(e.toString());
		}
		return response;
	}

	public static String jsonPostRequestString(List<NameValuePair> query){
		HttpResponse response = jsonPostRequest(query);
		String resData = null;
		try {
			// Reads the whole body into memory as UTF-8; a null response from jsonPostRequest ends
			// up as a logged exception and a null result.
			resData = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
			System.out.println("resData = " + resData);
		} catch (Exception e) {
			System.out.println(e.toString());
		}
		return resData;
	}
	
	
}
