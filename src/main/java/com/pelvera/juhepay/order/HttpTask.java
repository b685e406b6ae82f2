/*
 * Runs one HTTP POST off the main thread. Subclasses supply the tag, the request and the result
 * handler, which onPreExecute, doInBackground and onPostExecute call in that order. execute
 * registers an https scheme backed by SslSocketFactory and sends the request with 30-second
 * timeouts. It returns the body on status 200 and an empty string otherwise. Timeouts and other
 * errors are shown as toasts through ToastHandler and leave the result null.
 */
package com.pelvera.juhepay.order;

import android.content.Context;
import android.os.AsyncTask;

import com.pelvera.juhepay.util.Logger;
import com.pelvera.juhepay.util.SslSocketFactory;
import com.pelvera.juhepay.util.ToastHandler;

import java.net.SocketTimeoutException;
import java.security.KeyStore;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public abstract class HttpTask extends AsyncTask {
	private String result;
	private String tag = "MyBaseAsyncTask";
	private Context context;
	private String[] params = null;

	public HttpTask(Context context, String... params) {
		this.context = context;
		this.params = params;
	}

	protected abstract String getTag();

	protected abstract HttpPost buildRequest();

	protected abstract void onResult(String result);

	private String execute() {
		DefaultHttpClient localDefaultHttpClient = new DefaultHttpClient();
		try {
			BasicHttpParams httpParameters = new BasicHttpParams();
			// Both limits are 30000 ms; a slow connect surfaces as ConnectTimeoutException and a
			// slow read as SocketTimeoutException below.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
			HttpConnectionParams.setSoTimeout(httpParameters, 30000);
			// https goes through the library's own TLS socket factory
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with null creates an empty key store, which is what the SslSocketFactory
			// constructor receives.
			keyStore.load(null, null);
			localDefaultHttpClient.getConnectionManager().getSchemeRegistry()
					.register(new Scheme("https", new SslSocketFactory(keyStore), 443));
			HttpPost localHttpPost = buildRequest();
			// The timeout params are set on the request after buildRequest returns, so they
			// replace any params the subclass put on it.
			localHttpPost.setParams(httpParameters);
			HttpResponse httpResponse = localDefaultHttpClient
					.execute(localHttpPost);
			Logger.debug(tag, "Http_URI= " + localHttpPost.getURI() + ";");
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(httpResponse.getEntity());
			} else {
				// A non-200 status yields an empty string, distinct from the null left in result
				// when an exception is caught.
				result = "";
			}
			Logger.debug(tag, "Http_NetWork = "
					+ httpResponse.getStatusLine().getStatusCode() + ";");
			Logger.debug(tag, "Http_result　= " + result + ";");
		} catch (SocketTimeoutException e) {
			Logger.debug(tag, "请求超时，请稍后再试");
			e.printStackTrace();
			// The codes 2007, 2008 and 2006 select which text ToastHandler shows.
			ToastHandler.setContext(context, 2007, 0, 0, null);
		} catch (ConnectTimeoutException e) { 
			Logger.debug(tag, "连接异常，请稍后再试");
			e.printStackTrace();
			ToastHandler.setContext(context, 2008, 0, 0, null);
		} catch (Exception localException) {
			Logger.debug(tag, "请求超时，请稍后再试");
			ToastHandler.setContext(context, 2006, 0, 0, null);
			localException.printStackTrace();
		} finally {
			// A new client is made for each call, so its connection manager is shut down here on
			// every path, success or failure.
			localDefaultHttpClient.getConnectionManager().shutdown();
		}
		return result;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// tag is taken from the subclass here, before doInBackground runs, so the background
		// logging uses it.
		tag = getTag();
		Logger.debug(tag, "mParams.length = " + params.length + ";");
		for (String strParams : params) {
			Logger.debug(tag, "strParams= " + strParams + ";");
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		onResult((String) result);
	}

	protected Object doInBackground(Object... args) {
		return execute();
	}

}
