/*
 * Sends a JSON document to the insight server by HTTP POST and reports the outcome to a listener.
 * The body goes as UTF-8 with JSON content headers and 10-second connect and read timeouts. The
 * listener receives the status code, -1 on any exception, or 0 when json is null and no request is
 * made. It is posted to handler when one is given and called on the running thread otherwise.
 */
package jp.co.synonor.comm.ble;

import android.os.Handler;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

final class InfoSender implements Runnable {

	private final String json;
	private final TNTInsightClient.OnInfoSentListener listener;
	private final Handler handler;

	InfoSender(String json, TNTInsightClient.OnInfoSentListener listener, Handler handler) {
		this.json = json;
		this.listener = listener;
		this.handler = handler;
	}

	@Override
	public final void run() {
		int status = 0;
		DefaultHttpClient httpClient = null;
		try {
			if (json != null) {
				final HttpPost httpPost = new HttpPost(System.getProperty(INSIGHT_SERVER_PROPERTY, INSIGHT_SERVER));
				ByteArrayEntity postData = new ByteArrayEntity(json.getBytes("UTF-8"));
				postData.setContentType(new BasicHeader("Content-Type", "application/json"));
				httpPost.setEntity(postData);
				httpPost.addHeader(new BasicHeader("Accept", "application/json"));

				final BasicHttpParams params = new BasicHttpParams();
				HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
				HttpProtocolParams.setContentCharset(params, "UTF-8");
				HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
				HttpConnectionParams.setSoTimeout(params, 10 * 1000);
				httpClient = new DefaultHttpClient(params);
				final HttpResponse response = httpClient.execute(httpPost);
				status = response.getStatusLine().getStatusCode();
				// The body is read and discarded so the response is fully consumed; only the
				// status is reported.
				EntityUtils.toString(response.getEntity(), "UTF-8");
			}
		} catch (Exception ex) {
			// An exception after execute succeeded also replaces the received status with -1.
			status = -1;
		} finally {
			// The connection is released on every path, a failed request included.
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		if (listener != null) {
			if (handler != null) {
				final int statusCode = status;
				handler.post(new Runnable() {
					@Override
					public final void run() {
						listener.onInfoSent(statusCode);
					}
				});
			} else {
				listener.onInfoSent(status);
			}
		}
	}

	private static final String INSIGHT_SERVER = "https://insight.example/receive/";

	/**
	 * The system property that points the insight log at another server; INSIGHT_SERVER is its
	 * default.
	 */
	static final String INSIGHT_SERVER_PROPERTY = "jp.co.synonor.comm.ble.insightServer";
}
