package jp.co.synonor.comm.ble;

import java.io.IOException;
import java.io.InputStream;

/**
 * パケットデータを表します。
 */
final class Packet {

	public static boolean isValidCode(int code) {
		return (0x7e21 <= code && code <= 0x7e7e);
	}

	/**
	 * The first byte gives the length of the 2-byte code plus data. Returns null when fewer bytes
	 * are available or the length is too short for the code, and that byte stays consumed.
	 */
	public static Packet read(InputStream is) throws IOException {
		Packet packet = null;
		int length = is.read();
		if (length >= 2 && is.available() >= length) {
			int code = BtUtil.readUInt16(is);
			byte[] data = null;
			if (length > 2) {
				data = new byte[length - 2];
				is.read(data, 0, data.length);
			}
			packet = new Packet(code, data);
		}
		return packet;
	}

	public final int getCode() {
		return code;
	}

	public final byte[] getData() {
		return data;
	}

	private Packet(int code, byte[] data) {
		this.code = code;
		this.data = data;
	}

	private final int code;
	private final byte[] data;

}
