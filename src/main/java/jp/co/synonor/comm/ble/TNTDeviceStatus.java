package jp.co.synonor.comm.ble;

/**
 * デバイス状態を定義します。
 */
public class TNTDeviceStatus {
	
	/**
	 * 
	 * コンストラクタです。
	 * <p>このクラスはインスタンスを生成できません。</p>
	 */
	private TNTDeviceStatus() {
	}

	/**
     * デバイスステータス-正常です。
     */
    public static final int NORMAL = 0;
    
    /**
     * デバイスステータス-測定エラーです。
     */
    public static final int MEASUREMENT_ERROR = 1;

    /**
     * デバイスステータス-デバイスの異常通知です。
     */
    public static final int DEVICE_ERROR = 2;

    /**
     * デバイスステータス-年齢範囲外通知です。
     */
    public static final int AGE_ERROR = 3;

    /**
     * デバイスステータス-管理データ無しです。
     */
    public static final int NO_PERSONAL_INFORMATION_ERROR = 4;

    /**
     * デバイスステータス- 測定データの受信エラーです。
     */
    public static final int RECEIVE_DATA_ERROR = 5;

    /**
     * デバイスステータス-測定データのオーバーフローです。
     */
    public static final int RECEIVE_DATA_OVERFLOW_ERROR = 6;

    /**
     * デバイスステータス-シーケンスエラーです。
     */
    public static final int SEQUENCE_ERROR = 7;

    /**
     * デバイスステータス-未定義のデバイスです。
     */
    public static final int DEVICE_TYPE_ERROR = 8;
}
