/*
 * Reports the library version string, which buildJson sends as libRev.
 */
package jp.co.synonor.comm.ble;

public class TNTBLE {

	/**
	 * ライブラリのバージョンを返します。
	 * 
	 * @return バージョン文字列
	 */
	public static String getVersion() {
		return "2.3.4";
	}

}
