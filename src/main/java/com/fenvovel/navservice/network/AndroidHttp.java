/*
 * Performs one-shot HTTP GET and POST requests with HttpURLConnection and returns the response
 * body bytes or null. The url is parsed once in the constructor. Each fetch or send opens a fresh
 * connection, sets a 15 s read and a 20 s connect timeout, reads the body through the inherited
 * readBytes, and closes streams and disconnects in a finally block. Any exception or non-200
 * status yields null.
 */
package com.fenvovel.navservice.network;

import android.util.Log;

import com.fenvovel.navservice.logger.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AndroidHttp extends Http{
	/**
	 * Stays null when the url is malformed; openConnection then returns null, and both requests
	 * return null.
	 */
	private URL parsedUrl=null;
	public AndroidHttp(String url, Logger logger)
	{
		super(url, logger);
		try {
			parsedUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
	private HttpURLConnection openConnection()  throws IOException{
		// Sets a JVM-wide system property before every connection, so connection reuse is turned
		// off for all HttpURLConnection use in the process.
		System.setProperty("http.keepAlive", "false");
		return parsedUrl==null? null :(HttpURLConnection)parsedUrl.openConnection();
	}
	@Override
	public final byte[] fetch() {
		InputStream in = null;
		HttpURLConnection conn = null;
		byte[] bytes = null;
		try {
			conn = openConnection();
			if (conn != null) {		       
		        conn.setRequestMethod("GET");
	            conn.setReadTimeout(15000);
	            conn.setConnectTimeout(20000);	
	            conn.setDoInput(true);	            
	            // Starts the query
	            int x=conn.getResponseCode();
	            // Any other status skips the body and falls through to return null.
	            if(x==HttpURLConnection.HTTP_OK){
	            	in=conn.getInputStream();
	            	int len=conn.getContentLength();
	                Log.i("AndroidHttp","Content Length: "+ len);
	            	// Unknown length: read into a buffer of 10240 bytes
	            	len=len>=0? len:10240;
	            	bytes = readBytes(in,len);
	            	return bytes;
	            }
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(in);
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
		
	}
	
	/**
	 * Write the given bytes and read the response
	 */
	@Override
	public final byte[] send(byte[] payload) {

		InputStream in = null;
		HttpURLConnection conn = null;
		OutputStream out = null;
		byte[] bytes = null;

		// A null or empty payload opens no connection and returns null.
		if (payload != null && payload.length > 0) {
			try {
				conn = openConnection();
				if (conn != null) {		       
			        conn.setRequestMethod("POST");
		            conn.setRequestProperty("Content-Type", "text/html");
		            conn.setReadTimeout(15000);
		            conn.setConnectTimeout(20000);	
		            conn.setDoInput(true);		            
		            conn.setDoOutput(true);	            
		            out = conn.getOutputStream();
		            writeBytes(out, payload);
		            // Starts the query
		            int x=conn.getResponseCode();
		            if(x==HttpURLConnection.HTTP_OK){
		            	in=conn.getInputStream();
		            	int len=conn.getContentLength();
		            	// Here -1 passes through unchanged, so readBytes reads until the end of
		            	// the stream.
		            	bytes = readBytes(in,len);
		            	return bytes;
		            }
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeQuietly(in);
				closeQuietly(out);
				if (conn != null) {
					conn.disconnect();
				}
			}
		}

		return null;
	}
}
