/*
 * Holds device information decoded from a byte array and exposes each field through getters and
 * setters. parse reads a two-byte vendor code and a two-byte model code, then loops over 16-bit
 * tags, each followed by a value whose size depends on the tag, and fills a new instance. Any
 * failure while reading makes parse return null instead of a partly filled object. If no model
 * name tag arrived, the name is looked up from a static table keyed by the model code.
 * isSupportedModel and getActiveUnitFlag then read the stored model string and unit bitmask, so
 * they depend on parse or the setters having filled those fields first.
 */
package jp.co.synonor.comm.ble;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.synonor.comm.ble.log.Logger;

/**
 * デバイス情報を格納するためのモデルクラスです。
 */
public class TNTDeviceInformation {
    
    /**
     * ISMNベンダを保持します。
     */
    private String ismnVendor;
    /**
     * ISMNモデルを保持します。
     */
    private String ismnModel;
    /**
     * モデル名を保持します。
     */
    private String modelName;
    /**
     * MYH固有のシリアルナンバーを保持します。
     */
    private String myhSerialNumber;
    /**
     * Bluetoothアドレスを保持します。
     */
    private String bluetoothAddress;
    /**
     * ソフトウェアバージョンを保持します。
     */
    private String softwareVersion;
    /**
     * ファームウェアバージョンを保持します。
     */
    private String firmwareVersion;
    /**
     * バッテリ情報を保持します。
     */
    private String batteryLevel;
    /**
     * ユーザー最大数を保持します。
     */
    private int maxPersonMemory;
    /**
     * 国コードを保持します。
     */
    private int country;
    /**
     * 単位設定を保持します。
     */
    private int unit;
    /**
     * 測定タイムアウト値を保持します。
     */
    private String measurementTimeout;
    /**
     * モデルに対応するデバイスタイプを保持します。
     */
    private final int deviceType;
    
    /**
     * ISMN モデルコードと モデル名を対で保持します。
     */
    private static final Map<Integer, String> modelNames;
    
    static {
        // Used only by parse as the fallback model name when the data carries none; a model code
        // missing here leaves the name null, and the stored names keep their trailing space.
        modelNames = new LinkedHashMap<>();
        modelNames.put(0x88, "RD-900 ");
        modelNames.put(0x89, "RD-901 ");
        modelNames.put(0x90, "AM-160 ");
    }

    /**
     * ISMNベンダを取得します。
     * 
     * @return ISMNベンダを返します。
     */
    public String getISMNVendor() {
        return ismnVendor;
    }

    /**
     * ISMNベンダを設定します。
     * 
     * @param ismnVendor ISMNベンダ
     */
    public void setISMNVendor(String ismnVendor) {
        this.ismnVendor = ismnVendor;
    }

    /**
     * ISMNモデルを取得します。
     * 
     * @return ISMNモデルを返します。
     */
    public String getISMNModel() {
        return ismnModel;
    }

    /**
     * ISMNモデルを設定します。
     * 
     * @param ismnModel ISMNモデル
     */
    public void setISMNModel(String ismnModel) {
        this.ismnModel = ismnModel;
    }

    /**
     * モデル名を取得します。
     * 
     * @return モデル名を返します。
     */
    public String getModelName() {
        return modelName;
    }

    /**
     * モデル名を設定します。
     * 
     * @param modelName モデル名
     */
    public void setModelName(String modelName) {
        this.modelName = modelName;
    }
    
    /**
     * MYH固有のシリアルナンバーを取得します。
     * 
     * @return MYH固有のシリアルナンバーを返します。
     */

    public String getMYHSerialNumber() {
        return myhSerialNumber;
    }
    
    /**
     * MYH固有のシリアルナンバーを設定します。
     * 
     * @param myhSerialNumber MYH固有のシリアルナンバー
     */
    public void setMYHSerialNumber(String myhSerialNumber) {
        this.myhSerialNumber = myhSerialNumber;
    }

    /**
     * Bluetoothアドレスを取得します。
     * 
     * @return Bluetoothアドレスを返します。
     */
    public String getBluetoothAddress() {
        return bluetoothAddress;
    }

    /**
     * Bluetoothアドレスを設定します。
     * 
     * @param bluetoothAddress Bluetoothアドレス
     */
    public void setBluetoothAddress(String bluetoothAddress) {
        this.bluetoothAddress = bluetoothAddress;
    }

    /**
     * ソフトウェアバージョンを取得します。
     * 
     * @return ソフトウェアバージョンを返します。
     */
    public String getSoftwareVersion() {
        return softwareVersion;
    }

    /**
     * ソフトウェアバージョンを設定します。
     * 
     * @param softwareVersion ソフトウェアバージョン
     */
    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    /**
     * ファームウェアバージョンを取得します。
     * 
     * @return ファームウェアバージョンを返します。
     */
    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    /**
     * ファームウェアバージョンを設定します。
     * 
     * @param firmwareVersion ファームウェアバージョン
     */
    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    /**
     * バッテリー情報（レベル）を取得します。
     * @return バッテリ情報（レベル）を返します。
     */
    public String getBatteryLevel() {
        return batteryLevel;
    }

    /**
     * バッテリー情報（レベル）を設定します。
     * @param batteryLevel バッテリ情報（レベル）
     */
    public void setBatteryLevel(String batteryLevel) {
        this.batteryLevel = batteryLevel;
    }
    /**
     * バッテリー情報(レベル)の単位を取得します。
     * @return 単位を返します。
     */
    public String getBatteryLevelUnit() {
    	// The unit comes from the unit setting field, not from batteryLevel, so it reflects
    	// whatever bitmask parse or setUnit stored.
    	return TNTUnit.getRatioUnit(this.unit);
	}

    /**
     * ユーザー最大数を取得します。
     * 
     * @return ユーザー最大数を返します。
     */
    public int getMaxPersonMemory() {
        return maxPersonMemory;
    }

    /**
     * ユーザー最大数を設定します。
     * 
     * @param maxPersonMemory ユーザの最大数
     */
    public void setMaxPersonMemory(int maxPersonMemory) {
        this.maxPersonMemory = maxPersonMemory;
    }

    /**
     * 国コードを取得します。
     * 
     * @return 国コードを返します。
     */
    public int getCountry() {
        return country;
    }

    /**
     * 国コードを設定します。
     * 
     * @param country 国コード
     */
    public void setCountry(int country) {
        this.country = country;
    }

    /**
     * 単位設定を取得します。
     * 
     * @return 単位設定を返します。
     */
    public int getUnit() {
        return unit;
    }
    
    /**
     * getActiveUnitFlag returns the first entry here whose bits overlap the unit setting, so the
     * order of this array decides which flag wins when several are set.
     */
    private static final int[] unitFlags = new int[] {
    	TNTUnit.KILOGRAM,
    	TNTUnit.POUND,
    	TNTUnit.ST_POUND,
    };
    
    /**
     * ユニットにセットされているflagにマスクをかけて、最初に見つかったものを返す。
     * @return 最初に見つかったフラグ。見つからなければ TNTUnit.KILOGRAM を返します。
     */
    final int getActiveUnitFlag() {
    	// Bits are tested in the order 1, 2, 4, and the lowest set bit wins: unit 6 gives 2, while
    	// unit 0 or 8 gives the default KILOGRAM.
    	for(final int u:unitFlags) {
    		if((this.unit & u) != 0x0) {
    			return u;
    		}
    	}
    	// Reached when none of the listed flags overlap the setting, including the initial value 0
    	// before setUnit is called.
    	return TNTUnit.KILOGRAM;
    }

    /**
     * 単位設定を設定します。
     * 
     * @param unit 単位設定
     */
    public void setUnit(int unit) {
        this.unit = unit;
    }

    /**
     * 測定タイムアウト値を取得します。
     * 
     * @return 測定タイムアウト値を返します。
     */
    public String getMeasurementTimeout() {
        return measurementTimeout;
    }

    /**
     * 測定タイムアウト値を設定します。
     * 
     * @param measurementTimeout 測定タイムアウト値
     */
    public void setMeasurementTimeout(String measurementTimeout) {
        this.measurementTimeout = measurementTimeout;
    }
    
    /**
     * 測定タイムアウト値の単位を取得します。
     * @return 単位を返します。
     */
    public String getMeasurementTimeoutUnit() {
    	// The value is always reported in seconds because parse divides the raw tenths by ten
    	// before storing it.
    	return "sec";	// 固定
    }
    
    /**
     * モデルに対応するデバイスタイプを取得します。
     * 
     * @return デバイスタイプを返します。
     */
    final int getDeviceType() {
        return deviceType;
    }
    
    /**
     * <p>
     * コンストラクタです。指定のデバイスタイプでインスタンスを構成します。
     * </p>
     * 
     * @param deviceType デバイスタイプ
     */
    public TNTDeviceInformation(int deviceType) {
        // Only the device type is fixed at construction; every other field stays null or 0 until a
        // setter or parse fills it.
        this.deviceType = deviceType;
    }
    
    /**
     * Matched against the numeric model code; 0x90 also has an entry in the name table, so that
     * model gets a name yet is reported as unsupported.
     */
    private static final int[] excludedCodes = new int[] {
        0x90,
        0x96,
        0x103,
        0x114,
    };
    
    /**
     * <p>
     * 本デバイス情報の ISMN モデルが除外対象のモデルコードに含まれていないかを判定します。
     * </p>
     * 
     * @return 除外対象でなければ true を、そうでなければ false を返します。
     */
    final boolean isSupportedModel() {
        // parse stores the model as four hex digits, so base-16 parsing recovers the code, e.g.
        // "0090" gives 144 (0x90), which matches the excluded list and returns false; a null model
        // string makes parseInt throw NumberFormatException.
        final int ismnModel = Integer.parseInt(this.ismnModel, 16);
        for (int i: excludedCodes) {
            if (i == ismnModel) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * <p>
     * デバイス情報を表すバイト列のバイナリから本クラスのインスタンスを生成します。
     * </p>
     * <p>
     * バイナリが null の場合や内容に問題がある場合は null を返します。
     * </p> 
     * 
     * @param deviceType デバイスタイプ
     * @param src バイナリ
     * @return デバイス情報インスタンス
     */
    static TNTDeviceInformation parse(int deviceType, byte[] src) {
        TNTDeviceInformation result;
    	// A null input returns null without creating any instance or logging.
    	if (src == null) {
    		result = null;
    	} else {
    	    final ByteArrayInputStream bais = new ByteArrayInputStream(src);
    		try {
    			final TNTDeviceInformation deviceInfo = new TNTDeviceInformation(deviceType);
    			// Formatted as four uppercase hex digits, e.g. 0x1A becomes "001A".
    			deviceInfo.setISMNVendor(String.format("%04X", BtUtil.readUInt16(bais)));
    			// Kept as an int as well so the name-table lookup after the loop can use it
    			// directly.
    			final int ismnModel = BtUtil.readUInt16(bais);
    			deviceInfo.setISMNModel(String.format("%04X", ismnModel));
    			// Each pass consumes one 16-bit tag and then exactly the bytes that tag's case
    			// reads; the loop ends when no bytes remain, and single-byte reads past the end
    			// yield -1, which is formatted like data.
    			while (bais.available() > 0) {
    				final int code = BtUtil.readUInt16(bais);
    				switch (code) {
    				case 0x6A30:
    					final int firmwareInfo = bais.read();
    					// The high nibble is the major and the low nibble the minor number, e.g.
    					// 0x23 becomes "2.3".
    					deviceInfo.setFirmwareVersion(String.format("%d.%d", (firmwareInfo >> 4) & 0xF, firmwareInfo & 0xF));
    					break;
    				case 0x6A2F:
    					final int softwareInfo = bais.read();
    					deviceInfo.setSoftwareVersion(String.format("%d.%d", (softwareInfo >> 4) & 0xF, softwareInfo & 0xF));
    					break;
    				case 0x6A11:
    					// One unsigned byte stored as a decimal string, e.g. 0x55 becomes "85".
    					deviceInfo.setBatteryLevel(String.valueOf(bais.read()));
    					break;
    				case 0x6A15:
    					// The 32-bit value is stored as a bitmask that getActiveUnitFlag and
    					// getBatteryLevelUnit interpret later.
    					deviceInfo.setUnit(BtUtil.readUInt32(bais));
    					break;
    				case 0x6332:
    					deviceInfo.setMaxPersonMemory(bais.read());
    					break;
    				case 0x6A14:
    					deviceInfo.setCountry(bais.read());
    					break;
    				case 0x6A2E:
    					// Zero-padded to ten digits, e.g. 12345 becomes "0000012345".
    					deviceInfo.setMYHSerialNumber(String.format("%010d", BtUtil.readUInt32(bais)));
    					break;
    				case 0x6A29:
    					final StringBuilder btAddress = new StringBuilder();
    					// Six bytes are appended in stream order as two-digit uppercase hex with
    					// no separators, giving a twelve-character string.
    					for (int i = 0; i < 6; ++i) {
    						btAddress.append(String.format("%02X", bais.read()));
    					}
    					deviceInfo.setBluetoothAddress(btAddress.toString());
    					break;
    				case 0x6A16:
    					// The model name tag carries a fixed eight-byte field.
    					deviceInfo.setModelName(BtUtil.readString(bais, 8));
    					break;
    				case 0x6A12:
    					// The raw value is in tenths of a second, e.g. 150 becomes "15.0";
    					// String.format without a locale uses the default locale's decimal
    					// separator.
    					deviceInfo.setMeasurementTimeout(String.format("%.01f", BtUtil.readUInt16(bais) / 10.0f));
    					break;
    				default:
    					// Tags that Packet accepts are consumed as a whole packet so the stream
    					// stays aligned; only a packet with the model name code is kept, and it
    					// overwrites any name set earlier.
    					if (Packet.isValidCode(code)) {	// パケット形式の情報はモデル名のみ採用し、その他は無視
    						final Packet packet = Packet.read(bais);
    						if(packet != null && packet.getCode() == 0x6A16) {
    							deviceInfo.setModelName(BtUtil.bytesToString(packet.getData()));
    						}
    					} else {
    						// Caught below, so an unknown tag makes parse log and return null,
    						// discarding everything read so far.
    						throw new IllegalStateException(String.format("found unsupported tag: %02X", code));
    					}
    					break;
    				}
    			}
    			// Runs only when neither the fixed field nor a packet supplied a name.
    			if (deviceInfo.getModelName() == null) {
    				/*
    				 * モデル名が含まれない場合は ISMN モデルコードから補完
    				 */
    				deviceInfo.setModelName(modelNames.get(ismnModel));
    			}
                result = deviceInfo;
    		} catch (final IOException e) {
                // A read failure from the stream helpers discards the partial instance rather than
                // returning incomplete data.
                result = null;
    		    Logger.log(e, "failed to parse device information");
    		} catch (final IllegalStateException e) {
                result = null;
                Logger.log(e, "failed to parse device information");
    		} finally {
    		    try {
                    // Closing a ByteArrayInputStream has no effect; the empty catch exists only
                    // because close declares IOException.
                    bais.close();
                } catch (final IOException e) {
                }
    		}
    	}
        // Single exit point, so null from either the null-input branch or a caught exception
        // reaches the caller the same way.
        return result;
    }
    
}
