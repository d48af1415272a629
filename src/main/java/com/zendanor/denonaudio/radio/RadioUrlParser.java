/*
 * Fetches a URL over HTTP and parses the response body as a JSON object. fetchJson rewrites spaces
 * and tildes in the URL, sends a GET with 10-second connect and read timeouts, and turns the body
 * into text through readStreamToString and copyStream. It returns a fixed error object (head
 * status 400, one ERROR outline) instead when the URL is null, the network is down, or the request
 * or parsing fails.
 */
package com.zendanor.denonaudio.radio;

import android.net.Uri;

import com.zendanor.denonaudio.AppLog;
import com.zendanor.denonaudio.utils.MediaUtils;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.params.BasicHttpParams;
import cz.msebera.android.httpclient.params.HttpConnectionParams;
import cz.msebera.android.httpclient.params.HttpParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class RadioUrlParser
{
	/**
	 * Rebuilt at the start of every fetchJson call and returned on each failure path.
	 */
	static JSONObject errorResponse;
	private static String nullValue = "null";

	private static String readStreamToString(InputStream stream)
	{
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		RadioUrlParser.copyStream(stream, baos);
		
		String output = baos.toString();
		try
		{
			baos.close();

		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return output;
	}

	private static void copyStream(InputStream input, OutputStream output)
	{
		try
		{
			byte[] buffer = new byte[1024];
			int bytesRead;
			// Copies in chunks of up to 1024 bytes until read returns -1; any exception ends the
			// copy quietly, so the caller gets only the bytes read before it.
			while ((bytesRead = input.read(buffer, 0, 1024)) != -1)
				output.write(buffer, 0, bytesRead);

		}
		catch (Exception e)
		{
		}
	}

	public static JSONObject fetchJson(String inUrl)
	{
		JSONObject jsonObjectResp = null;

		errorResponse = null;
		try
		{
			errorResponse = new JSONObject("{\"head\":{\"status\":\"" + "400" + "\",\"" + "title\":\"ERROR\"},\"body\":[{\"element\":\"outline\",\"text\":\"" + "ERROR" + "\"}]}");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		if (inUrl == null)
		{
			AppLog.error("RadioURLParser", "JSON - URL is null! ");
			AppLog.error("RadioURLParser", "URL Error!");
			return errorResponse;
		}
		else if (!MediaUtils.isNetworkConnected())
		{
			return errorResponse;
		}
		else
		{
			Uri.encode(inUrl);
			
			// replaceAll takes a regex, and both sides of this alternation are a single space, so
			// every space becomes a plus; with the tilde removal, "a b~c" becomes "a+bc".
			String reqUrl = inUrl.replaceAll(" | ", "+");
			reqUrl = reqUrl.replaceAll("~", "");
			reqUrl = reqUrl.replaceAll(" ", "+");

			HttpGet httpGet = new HttpGet(reqUrl);
			httpGet.setHeader("charset", "UTF-8");
			HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established.
			// The default value is zero, that means the timeout is not used.
			int timeoutConnection = 10000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 10000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);

			HttpResponse resp;
			try
			{
				// Connection errors, timeouts and a body that is not valid JSON all land in the
				// catch and yield errorResponse.
				resp = httpclient.execute(httpGet);
				HttpEntity entity = resp.getEntity();
				if (entity != null)
				{
					InputStream instream = entity.getContent();
					String result = readStreamToString(instream);
					instream.close();
					jsonObjectResp = new JSONObject(result);
				}
			}
			catch (Exception e)
			{
				AppLog.error("RadioURLParser", "JSON_error1 - Error in http connection " + e.toString());
				AppLog.error("RadioURLParser", "JSON Error!");
				return errorResponse;
			}
		}

		// Still null here only when the response had no entity.
		return jsonObjectResp;
	}
}
