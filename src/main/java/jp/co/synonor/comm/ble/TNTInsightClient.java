package jp.co.synonor.comm.ble;

import android.content.Context;
import android.os.Handler;

import java.util.UUID;

/**
 * Sends the insight log, the JSON of the application, device, user and measurement, to the
 * insight server.
 */
public class TNTInsightClient {

	/**
	 * Receives the result of {@link TNTInsightClient#sendInfo}.
	 */
	public interface OnInfoSentListener {

		/**
		 * @param status
		 *            the HTTP status, 0 when there was no JSON to send, -1 when sending failed
		 */
		void onInfoSent(int status);
	}

	private TNTInsightClient() {
	}

	/**
	 * Builds the insight log and posts it on a thread of its own. With a handler the listener runs
	 * on that handler's thread, otherwise on the sending thread.
	 */
	public static void sendInfo(Context context, UUID uuid, TNTDeviceInformation deviceInfo,
			TNTUserInformation userInfo, TNTMeasurementInformation measInfo, OnInfoSentListener listener,
			Handler handler) {
		final String json = BtUtil.buildJson(context, uuid, deviceInfo, userInfo, measInfo);
		new Thread(new InfoSender(json, listener, handler)).start();
	}

}
