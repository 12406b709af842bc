/*
 * Decodes a framed packet from the peripheral into its response type, a status byte and the data
 * bytes. parse rejects null or short input, verifies the trailing checksum, reads the two-byte
 * size field, the type and the status, and then copies the data. Any input that fails a check
 * yields null rather than an exception.
 */
package jp.co.synonor.comm.ble;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import jp.co.synonor.comm.ble.log.Logger;

final class TNTBLEResponse {

  public static class ResponseType {

    public final static int DISCONNECT = 0x8001;

    public final static int SAVE_UUID = 0x8002;

    public final static int VERIFY_UUID = 0x8003;

    public final static int WRITE_DATE = 0x8010;

    public final static int RETRIEVE_DEVICE_INFO = 0x8020;

    public final static int RETRIEVE_USER_INFO = 0x9000;

    public final static int EXCHANGE_USER_INFO = 0x9002;

    public final static int MEASURE = 0xa010;

    public final static int RETRIEVE_MEASUREMENT_COUNT = 0xb000;

    public final static int RETRIEVE_MEASUREMENT_INFO = 0xb010;

  }

  public final int responseType;
  public final byte[] data;
  final int status;

  public static TNTBLEResponse parse(byte[] payload) {

    if (payload == null || payload.length <= 6) {
      return null;
    }

    // the last byte is the inverted low byte of the sum of all other bytes
    int sum = 0;
    for (int i = 0; i < payload.length - 1; i++) {
      sum += payload[i] & 0xFF;
    }
    if (((sum & 0xFF) ^ 0xFF) != (payload[payload.length - 1] & 0xFF)) {
      return null;
    }

    final ByteArrayInputStream bis = new ByteArrayInputStream(payload);

    try {
      int contentSize = BtUtil.readUInt16(bis);

      int responseType = BtUtil.readUInt16(bis);
      int status = 0x00FF & bis.read();
      byte[] data = null;

      // data section size is derived from contentSize
      int restSize = contentSize - 2 - 2;
      // For a 9-byte packet with size field 7, restSize is 3 and 4 bytes remain after the type and
      // status, so 3 data bytes are copied and the checksum byte is left unread; a negative or
      // oversized restSize returns null.
      if (restSize >= 0 && restSize <= bis.available()) {
        data = new byte[restSize];
        bis.read(data, 0, restSize);
      } else {
        return null;
      }
      return new TNTBLEResponse(responseType, status, data);
    } catch (IOException e) {
      Logger.error(e, "failed to parse response.");
    } finally {
      try {
        bis.close();
      } catch (IOException e) {
        // ignore
      }
    }

    // Reached only when reading threw an IOException.
    return null;
  }

  // ==========================================================================
  //
  // Ctor
  //
  // ==========================================================================

  private TNTBLEResponse(int responseType, int status, byte[] data) {
    this.responseType = responseType;
    this.status = status;
    this.data = data;
  }

}
