/*
 * Defines int error codes from 0 to 6, with NONE as -1 for no error; the private constructor
 * prevents instances.
 */
package jp.co.synonor.comm.ble;

/**
 * エラーコードを定義します。
 */
public class TNTBLEError {

	/**
	 * 未知のエラー
	 */
	public static final int UNKNOWN = 0;

	/**
	 * パケットロス
	 */
	public static final int PACKET_LOSS = 1;

	/**
	 * チェックサム値の不一致
	 */
	public static final int CHECKSUM = 2;

	/**
	 * 未対応デバイス
	 */
	public static final int ILLEGAL_DEVICE_TYPE = 3;

	/**
	 * ペリフェラルが見つからない
	 */
	public static final int PERIPHERAL_NOT_FOUND = 4;

	/**
	 * BLE接続失敗
	 */
	public static final int BLE_CONNECTION_FAILED = 5;

	/**
	 * 他処理実行中
	 */
	public static final int BUSY = 6;

	/**
	 * エラーでないことを表します。
	 */
	public static final int NONE = -1;

	private TNTBLEError() {
	}

}
