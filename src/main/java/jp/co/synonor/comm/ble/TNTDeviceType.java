package jp.co.synonor.comm.ble;

/**
 * 予約されているデバイスタイプを列挙します。
 */
public class TNTDeviceType {
	
	/**
	 * コンストラクタです。
	 * <p>このクラスはインスタンスを生成できません。</p>
	 */
	private TNTDeviceType() {
		
	}

	/**
     * 体組成計に設定されるデバイスタイプです。
     */
    public static final int BODY_COMPOSITION_MONITOR = 0;
    
    /**
     * 活動量計に設定されるデバイスタイプです。
     */
    public static final int ACTIVITY_MONITOR = 1;
    
    /**
     * 睡眠計に設定されるデバイスタイプです。
     */
    public static final int SLEEP_MONITOR = 2;
    
    /**
     * 血圧計に設定されるデバイスタイプです。
     */
    public static final int BLOOD_PRESSURE_MONITOR = 3;
    
    /**
     * 血糖計に設定されるデバイスタイプです。
     */
    public static final int GLUCOSE_METER = 4;

}
