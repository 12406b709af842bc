/*
 * Relays peripheral connection events to a TNTBLEManager and gathers static helpers for the
 * package. Connection callbacks first update the manager's state or close its peripheral, then
 * reach the manager's listener. The callback is posted through listenerHandler when one is set and
 * called directly otherwise. Static helpers parse advertising records, get and set a device alias
 * by reflective lookup, and turn dates into day and second counts. Others read and write
 * big-endian unsigned integers and fixed-point strings. buildJson assembles app, device, user and
 * measurement information into one JSON document.
 */
package jp.co.synonor.comm.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.JsonWriter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

class BtUtil implements TNTBLEPeripheral.PeripheralListener {

	/**
	 * Every callback acts on this manager's state, peripheral and listener; it is fixed at
	 * construction.
	 */
	final TNTBLEManager manager;

	BtUtil(TNTBLEManager manager) {
		this.manager = manager;
	}

	@Override
	public void onManagerFailed(final int reason) {
		// The peripheral is closed before reason is passed on through notifyConnectionFailed.
		manager.closePeripheral(false);
		manager.notifyConnectionFailed(reason);
	}

	@Override
	public void onPeripheralConnected(final TNTBLEPeripheral connectedPeripheral,
			final TNTDeviceInformation deviceInfo) {
		// State becomes READY before the listener is told, so a listener that queries the manager
		// already sees it ready.
		manager.setState(TNTBLEManager.TNTBLEManagerState.READY);
		if (manager.listener != null) {
			if (manager.listenerHandler != null) {
				// When posted, the callback runs later on the handler's thread rather than the
				// calling one.
				manager.listenerHandler.post(new Runnable() {
					@Override
					public void run() {
						// listener is checked again because it may have been cleared between
						// posting and running.
						if (manager.listener != null) {
							manager.listener.onTNTBLEPeripheralConnected(manager, connectedPeripheral, deviceInfo);
						}
					}
				});
			} else {
				manager.listener.onTNTBLEPeripheralConnected(manager, connectedPeripheral, deviceInfo);
			}
		}
	}

	@Override
	public void onPeripheralDisconnected(final TNTBLEPeripheral disconnectedPeripheral, final int state) {
		// The peripheral is closed before the listener hears of the disconnection, on both the
		// posted and the direct path.
		manager.closePeripheral(false);
		if (manager.listener != null) {
			if (manager.listenerHandler != null) {
				manager.listenerHandler.post(new Runnable() {
					@Override
					public void run() {
						if (manager.listener != null) {
							manager.listener.onTNTBLEPeripheralDisconnected(manager, disconnectedPeripheral, state);
						}
					}
				});
			} else {
				manager.listener.onTNTBLEPeripheralDisconnected(manager, disconnectedPeripheral, state);
			}
		}
	}

	/**
	 * Carries only the device name found in a raw advertising record.
	 */
	public static class AdvertiseData {
		public final String name;

		/**
		 * The record is a run of structures, each a length byte counting the type byte plus data,
		 * then the type byte, then length-1 data bytes. For example, 05 09 'A' 'B' 'C' 'D' yields
		 * name "ABCD". A zero length byte is skipped, so zero padding after the last structure
		 * ends the loop quietly. A null record yields a null name.
		 */
		public static AdvertiseData parse(byte[] record) {
			String name = null;
			String shortName = null;
			int flags = 0;
			if (record != null) {
				ByteArrayInputStream is = new ByteArrayInputStream(record);
				while (is.available() > 0) {
					int length = is.read();
					if (length <= 0) {
						continue;
					}
					int type = is.read();
					// A length of 1 carries only the type byte, so no data is read for it.
					if (length > 1) {
						byte[] data = new byte[length - 1];
						is.read(data, 0, data.length);
						// Other types are read past and ignored; a repeated type overwrites the
						// value taken earlier.
						switch (type) {
						case 0x01:
							flags = 0xff & data[0];
							break;
						case 0x08:
							shortName = new String(data);
							break;
						case 0x09:
							name = new String(data);
							break;
						}
					}
				}
			}
			// The type 0x09 value wins when non-empty; otherwise the type 0x08 value is used,
			// which is null when neither appeared.
			if (!TextUtils.isEmpty(name)) {
				return new AdvertiseData(flags, name);
			} else {
				return new AdvertiseData(flags, shortName);
			}
		}

		private AdvertiseData(int flags, String name) {
			this.name = name;
		}
	}

	//
	//  Bluetooth関連ユーティリティメソッド
	//

	/**
	 * BluetoothデバイスのエイリアスをAndroidの隠しAPIを使用して設定します。
	 * 
	 * @param device
	 *            エイリアスを設定するBluetoothデバイスを指定します。
	 * @param alias
	 *            設定するエイリアスを指定します。
	 * @return エイリアスの設置に成功したらtrue。
	 */
	public static boolean setDeviceAlias(BluetoothDevice device, String alias) {
		// A null device, a null or empty alias, or an alias equal to the current name all return
		// false without any reflective call.
		if ((device == null) || (alias == null) || (alias.length() <= 0) || alias.equals(device.getName())) {
			return false;
		}
		// Only methods declared on the device's runtime class are searched. The first named
		// setAlias is invoked, and any exception it throws gives false.
		for (Method m : device.getClass().getDeclaredMethods()) {
			if (!"setAlias".equals(m.getName())) {
				continue;
			}
			try {
				m.invoke(device, alias);
				return true;
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Bluetoothデバイスのエイリアスを取得します。
	 * 
	 * @param device
	 *            エイリアスを取得するBluetoothデバイスを指定します。
	 * @return エイリアス。未設定の場合、デバイス名が返されます。
	 */
	public static String getDeviceAlias(BluetoothDevice device) {
		String alias = null;
		if (device != null) {
			// Only the first method named getAlias is tried; a failed call or a null result leaves
			// alias null, so the device name is used. A null device returns null.
			for (Method m : device.getClass().getDeclaredMethods()) {
				if (!"getAlias".equals(m.getName())) {
					continue;
				}
				try {
					alias = (String) m.invoke(device);
				} catch (Exception e) {
					// fall back to the device name below
				}
				break;
			}
			if (alias == null) {
				alias = device.getName();
			}
		}
		return alias;
	}

	//
	//  BLEデータ変換関連ユーティリティメソッド
	//

	public static int daysSince2000(Date date) {
		// Calendar.getInstance uses the default time zone, so the base is local midnight; dates
		// before the base clamp to 0 and a null date throws IllegalArgumentException.
		final Calendar c = Calendar.getInstance();
		c.set(2000, 0, 1, 0, 0, 0);
		c.set(Calendar.MILLISECOND, 0);
		return Math.max(0, daysBetween(date, c));
	}

	/**
	 * Seconds since local midnight, doubled by the shift: 01:00:30 gives 3630, written as 7260;
	 * 23:59:59 gives the largest value, 172798.
	 */
	public static int secondsOfDay(Date date) {
		final Calendar c = Calendar.getInstance();
		c.setTime(date);
		int value = c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
		return value << 1;
	}

	/**
	 * Counts the base day itself as 1, so any instant within the first day after the base gives 1.
	 * Because daysBetween truncates toward zero, half a day before the base also gives 1; a full
	 * day or more before gives 0.
	 */
	public static int daysSince1900(Date date) {
		final Calendar c = Calendar.getInstance();
		c.set(1900, 0, 1, 0, 0, 0);
		c.set(Calendar.MILLISECOND, 0);
		return Math.max(0, daysBetween(date, c) + 1);
	}

	/**
	 * Makes length calls to read() and drops every zero byte wherever it falls. So 'A','B',0,0 and
	 * 'A',0,'B' both give "AB", and an all-zero field gives null.
	 */
	public static String readString(InputStream is, int length) throws IOException {
		byte[] buf = new byte[length];
		int count = 0;
		for (int i = 0; i < length; i++) {
			int n = is.read();
			if (n == 0) {
				continue;
			}
			buf[count] = (byte) n;
			++count;
		}
		return (count > 0) ? new String(buf, 0, count) : null;
	}

	/**
	 * Stops at the first zero byte instead of skipping it: 'A',0,'B' gives "A". Null input, empty
	 * input or a leading zero gives null.
	 */
	public static String bytesToString(byte[] data) {
		String str = null;
		if ((data != null) && (data.length > 0)) {
			int end = 0;
			for (end = 0; end < data.length; end++) {
				if (data[end] == 0) {
					break;
				}
			}
			if (end > 0) {
				str = new String(data, 0, end);
			}
		}
		return str;
	}

	/**
	 * Each writer emits the low 2, 4 or 3 bytes of value big-endian and returns the checksum
	 * described at writeUnsigned.
	 */
	public static int writeUInt16(int value, OutputStream os) throws IOException {
		return writeUnsigned(value, 2, os);
	}

	public static int writeUInt32(int value, OutputStream os) throws IOException {
		return writeUnsigned(value, 4, os);
	}

	public static int writeUInt24(int value, OutputStream os) throws IOException {
		return writeUnsigned(value, 3, os);
	}

	/**
	 * Tenths with one fraction digit, as readDecimal, except that 0xffff yields "Error": 23 reads
	 * as "2.3".
	 */
	public static String readVersion(InputStream is) throws IOException {
		int value = readUInt16(is);
		if (value == 0xffff) {
			return "Error";
		}
		return String.format("%d.%d", value / 10, value % 10);
	}

	/**
	 * Reads an unsigned 16-bit value in tenths: 225 reads as "22.5".
	 */
	public static String readDecimal(InputStream is) throws IOException {
		int value = readUInt16(is);
		return String.format("%d.%d", value / 10, value % 10);
	}

	/**
	 * Reads an unsigned 32-bit value in hundredths: 6545 reads as "65.45".
	 */
	public static String readWideDecimal(InputStream is) throws IOException {
		// readUInt32 returns an int, so the mask turns values of 2^31 and above back into
		// positives: 0xFFFFFFFF becomes 4294967295 rather than -1.
		long value = readUInt32(is) & 0xFFFFFFFFL;
		return String.format("%d.%02d", value / 100, value % 100);
	}

	/**
	 * Hundredths with two fraction digits: 105 reads as "1.05", and 0xffff yields "Error".
	 */
	public static String readPreciseVersion(InputStream is) throws IOException {
		int value = readUInt16(is);
		if (value == 0xffff) {
			return "Error";
		}
		return String.format("%d.%02d", value / 100, value % 100);
	}

	public static int readUInt16(InputStream is) throws IOException {
		return readUnsigned(is, 2);
	}

	/**
	 * The four bytes are packed into an int, so values of 2^31 and above come back negative.
	 */
	public static int readUInt32(InputStream is) throws IOException {
		return readUnsigned(is, 4);
	}

	public static int readUInt24(InputStream is) throws IOException {
		return readUnsigned(is, 3);
	}

	/**
	 * Whole days from base to date, truncated toward zero: 1.9 days gives 1 and -0.5 days gives 0.
	 */
	private static int daysBetween(Date date, Calendar base) {
		if (date != null) {
			long dateInMillis = base.getTimeInMillis();
			long diffInMillis = date.getTime() - dateInMillis;
			return (int) (diffInMillis / (1000 * 60 * 60 * 24));
		} else {
			throw new IllegalArgumentException("date is null.");
		}
	}

	/**
	 * Bytes are taken from the low end of value and stored from the end of buf backward, so the
	 * output is big-endian: 0x1234 over 2 bytes writes 12 34. Bits above the requested width are
	 * dropped. The checksum adds each byte as a signed Java byte, so 0x1280 sums to 18 + (-128) =
	 * -110.
	 */
	private static int writeUnsigned(int value, int bytes, OutputStream os) throws IOException {
		int checkSum = 0;
		byte buf[] = new byte[bytes];
		for (int i = 0; i < bytes; i++) {
			byte b = (byte) (value >> (i * 8));
			checkSum += b;
			buf[bytes - i - 1] = b;
		}
		os.write(buf, 0, bytes);
		return checkSum;
	}

	/**
	 * When available() reports fewer bytes than needed, it throws before reading anything;
	 * otherwise it reads big-endian, so 12 34 gives 0x1234.
	 */
	private static int readUnsigned(InputStream is, int bytes) throws IOException {
		if (is.available() < bytes) {
			throw new IOException("not enough data in stream");
		}
		int result = 0;
		for (int i = 0; i < bytes; i++) {
			if (i > 0) {
				result <<= 8;
			}
			int value = is.read() & 0xff;
			result += value;
		}
		return result;
	}

	/**
	 * Writes a top-level array holding one object whose keys appInfo, deviceInfo, userInfo and
	 * measData each hold an array of one object. A null deviceInfo or userInfo leaves its object
	 * empty. The result is null if the writer throws an IOException.
	 */
	static String buildJson(Context context, UUID uuid, TNTDeviceInformation deviceInfo,
			TNTUserInformation userInfo, TNTMeasurementInformation measInfo) {
		String result = null;
		final StringWriter sw = new StringWriter();
		final JsonWriter jsonWriter = new JsonWriter(sw);
		jsonWriter.setIndent("    ");
		boolean done = false;
		try {
			jsonWriter.beginArray();
			jsonWriter.beginObject();
			jsonWriter.name("appInfo");
			jsonWriter.beginArray();
			jsonWriter.beginObject();
			// アプリID
			jsonWriter.name("appid").value(context.getPackageName());
			// UUID
			jsonWriter.name("uuid").value(String.valueOf(uuid));
			// アクセス日時
			final Date nowDate = new Date();
			jsonWriter.name("accessDate").value(formatDateTime(nowDate));
			jsonWriter.name("jsonRev").value("1.3.0");
			jsonWriter.name("libRev").value(TNTBLE.getVersion());
			jsonWriter.name("osRev").value(Build.VERSION.RELEASE);
			jsonWriter.name("device").value(Build.MODEL);
			final TimeZone tz = TimeZone.getDefault();
			jsonWriter.name("timezone").value(tz.getID());
			// getOffset includes any daylight saving in force now: an offset of 9 hours is written
			// as "32400".
			int timeDiff = tz.getOffset(System.currentTimeMillis()) / 1000; // ミリ秒→秒
			jsonWriter.name("timeDiff").value(String.valueOf(timeDiff));
			jsonWriter.name("osCategory").value("1");
			jsonWriter.endObject();

			jsonWriter.endArray();
			jsonWriter.name("deviceInfo");

			jsonWriter.beginArray();
			jsonWriter.beginObject();
			if (deviceInfo != null) {
				// Vendor and model are joined with no separator.
				jsonWriter.name("ismn").value(String.valueOf(deviceInfo.getISMNVendor()) + deviceInfo.getISMNModel());
				jsonWriter.name("myhNo").value(deviceInfo.getMYHSerialNumber());
				jsonWriter.name("bdAdr").value(deviceInfo.getBluetoothAddress());
				jsonWriter.name("softRev").value(deviceInfo.getSoftwareVersion());
				jsonWriter.name("firmRev").value(deviceInfo.getFirmwareVersion());
				jsonWriter.name("country").value(deviceInfo.getCountry() + "");
			}
			jsonWriter.endObject();

			jsonWriter.endArray();
			jsonWriter.name("userInfo");

			jsonWriter.beginArray();
			jsonWriter.beginObject();
			if (userInfo != null) {
				jsonWriter.name("nickname").value(userInfo.getNickname());
				final Date dob = userInfo.getDateOfBirth();
				final Calendar cal = Calendar.getInstance();
				cal.setTime(dob);
				jsonWriter.name("dob").value(
						String.format("%d%02d%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
								cal.get(Calendar.DAY_OF_MONTH)));
				jsonWriter.name("gender").value(userInfo.getGender() + "");
				jsonWriter.name("figure").value(userInfo.getFigure() + "");
				// height and tare appear only when non-empty, each as an object with u and v but
				// no t key, because the tag passed is null.
				if (!TextUtils.isEmpty(userInfo.getHeight())) {
					jsonWriter.name("height");
					writeStringField(null, userInfo.getHeightUnit(), userInfo.getHeight(), jsonWriter);
				}
				if (!TextUtils.isEmpty(userInfo.getTare())) {
					jsonWriter.name("tare");
					writeStringField(null, userInfo.getTareUnit(), userInfo.getTare(), jsonWriter);
				}
				jsonWriter.name("stepsLevel").value(userInfo.getStepsDistinctionLevel() + "");
				jsonWriter.name("area").value(userInfo.getArea() + "");
			}
			jsonWriter.endObject();

			jsonWriter.endArray();
			jsonWriter.name("measData");

			final int dt = (deviceInfo != null) ? deviceInfo.getDeviceType() : -1;
			jsonWriter.beginArray();
			jsonWriter.beginObject();

			if (measInfo != null) {
				jsonWriter.name("date").value(formatDateTime(measInfo.getDate()));
				jsonWriter.name("data");
				// Any other device type, or no device information, writes an empty array.
				switch (dt) {
				case TNTDeviceType.BODY_COMPOSITION_MONITOR:
					measInfo.writeBodyComposition(jsonWriter);
					break;
				case TNTDeviceType.ACTIVITY_MONITOR:
					measInfo.writeActivityData(jsonWriter);
					break;
				default:
					jsonWriter.beginArray().endArray();
					break;
				}
			} else {
				// Without measurement information the object holds only an empty date and no data
				// key.
				jsonWriter.name("date").value("");
			}
			jsonWriter.endObject();

			jsonWriter.endArray();
			jsonWriter.endObject();
			jsonWriter.endArray();
			// done is set only after every array and object is closed, so a partial document is
			// never returned.
			done = true;
		} catch (IOException ex) {
			// result stays null
		} finally {
			try {
				// close runs on every path; its IOException, which it raises for an unfinished
				// document, is ignored.
				jsonWriter.close();
			} catch (IOException e) {
				// do nothing
			}
		}
		if (done) {
			result = sw.toString();
		}
		return result;
	}

	/**
	 * Writes an object with keys t, u and v, where v holds the list as an array. A null or empty
	 * list writes nothing at all. Elements are cast to String, so any other element type throws
	 * ClassCastException inside the loop.
	 */
	static void writeListField(String tag, String unit, List list, JsonWriter jsonWriter) throws IOException {
		if (list != null && list.size() > 0) {
			jsonWriter.beginObject();
			jsonWriter.name("t").value(tag);
			jsonWriter.name("u").value(unit);
			jsonWriter.name("v");
			jsonWriter.beginArray();
			for (String s : (List<String>) list) {
				jsonWriter.value(s);
			}
			jsonWriter.endArray();
			jsonWriter.endObject();
		}
	}

	/**
	 * A null s writes nothing. A null tag only leaves out the t key, while unit is written as
	 * given.
	 */
	static void writeStringField(String tag, String unit, String s, JsonWriter jsonWriter) throws IOException {
		if (s != null) {
			jsonWriter.beginObject();
			if (tag != null) {
				jsonWriter.name("t").value(tag);
			}
			jsonWriter.name("u").value(unit);
			jsonWriter.name("v").value(s);
			jsonWriter.endObject();
		}
	}

	/**
	 * Fourteen digits in local time, year first, then month, day, hour, minute and second.
	 * Calendar months start at 0, hence the +1. A time of 9:05:07 ends the string in "090507".
	 */
	private static String formatDateTime(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return String.format("%d%02d%02d%02d%02d%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
				cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE),
				cal.get(Calendar.SECOND));
	}

}
