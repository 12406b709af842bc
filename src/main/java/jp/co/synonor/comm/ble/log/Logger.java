/*
 * Writes exceptions caught in the library to the Android log under one tag, as warnings for
 * recoverable failures or as errors.
 */
package jp.co.synonor.comm.ble.log;

import android.util.Log;

/**
 * ライブラリ内で捕捉した例外をログに出力します。
 */
public final class Logger {

	private static final String TAG = "TNTBLE";

	private Logger() {
	}

	/**
	 * 処理を続行できる失敗を警告として出力します。
	 */
	public static void log(Throwable throwable, String message) {
		Log.w(TAG, message, throwable);
	}

	/**
	 * 失敗をエラーとして出力します。
	 */
	public static void error(Throwable throwable, String message) {
		Log.e(TAG, message, throwable);
	}

}
