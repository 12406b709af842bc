/*
 * Builds the request packets for the peripheral. Each static factory pairs a type code from
 * TNTBLEMessageType with a short payload and passes both to the private constructor, so the
 * factories are the only way to get an instance. toBytes then frames the pair as a two-byte size
 * field, the two-byte type, the payload and one trailing checksum byte, the same framing that
 * TNTBLEResponse.parse checks on incoming data.
 */
package jp.co.synonor.comm.ble;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.UUID;

final class TNTBLEMessage {

  /**
   * Each matching code in TNTBLEResponse.ResponseType is the request code plus 0x8000; for
   * example, MEASURE 0x2010 is answered by 0xa010.
   */
  public static class TNTBLEMessageType {

    public final static int DISCONNECT = 0x0001;

    public final static int WRITE_DATE = 0x0010;

    public final static int RETRIEVE_DEVICE_INFO = 0x0020;

    public final static int RETRIEVE_USER_INFO = 0x1000;

    public final static int EXCHANGE_USER_INFO = 0x1002;

    public final static int SAVE_UUID = 0x0002;

    public final static int VERIFY_UUID = 0x0003;

    public final static int MEASURE = 0x2010;

    public final static int RETRIEVE_MEASUREMENT_COUNT = 0x3000;

    public final static int RETRIEVE_MEASUREMENT_INFO = 0x3010;

  }

  public final int type;

  /**
   * Kept by reference and read in full by toBytes; neither field changes after construction.
   */
  private byte[] payload;

  // ==========================================================================
  //
  // Builder methods
  //
  // ==========================================================================

  public static TNTBLEMessage createDisconnectMessage() {
    final byte[] disconnectType = new byte[1];
    disconnectType[0] = 0x00;
    return new TNTBLEMessage(TNTBLEMessageType.DISCONNECT, disconnectType);
  }

  public static TNTBLEMessage createWriteDateMessage(Date date) {
    try {
      @SuppressWarnings("resource")
      ByteArrayOutputStream bos = new ByteArrayOutputStream(
          9 /* content size */);
      // sn
      bos.write(0x6A);
      // no
      bos.write(0x32);
      // Together with the four single bytes, these two-byte and three-byte values fill the 9 bytes
      // the stream was sized for.
      BtUtil.writeUInt16(BtUtil.daysSince2000(date), bos);
      // sn
      bos.write(0x6A);
      // no
      bos.write(0x33);
      BtUtil.writeUInt24(BtUtil.secondsOfDay(date), bos);

      return new TNTBLEMessage(TNTBLEMessageType.WRITE_DATE,
          bos.toByteArray());

    } catch (IOException e) {
      // Rethrown unchecked so the factory needs no throws clause, since writes into a
      // ByteArrayOutputStream are not expected to fail.
      throw new RuntimeException("not occurs");
    }
  }

  public static TNTBLEMessage createRetrieveDeviceInfoMessage(int deviceInfoCode) {
    final byte[] variableCode = new byte[1];
    // Only the low eight bits are sent, so 0x123 becomes 0x23.
    variableCode[0] = (byte) (deviceInfoCode & 0xFF);
    return new TNTBLEMessage(TNTBLEMessageType.RETRIEVE_DEVICE_INFO,
        variableCode);
  }

  public static TNTBLEMessage createRetrieveUserInfoMessage(int userNo) {
    final byte[] userNoArray = new byte[1];
    // The cast truncates in the same way: user number 300 is sent as 44.
    userNoArray[0] = (byte) userNo;
    return new TNTBLEMessage(TNTBLEMessageType.RETRIEVE_USER_INFO,
        userNoArray);
  }

  public static TNTBLEMessage createExchangeUserInfoMessage(int hostDatabaseType,
      TNTUserInformation hostUserInfo, int exchangeInfoType,
      TNTDeviceInformation deviceInfo) {
    byte[] payload = TNTUserInformation.encodeMessage(hostDatabaseType,
        hostUserInfo, exchangeInfoType, deviceInfo);
    return new TNTBLEMessage(TNTBLEMessageType.EXCHANGE_USER_INFO, payload);
  }

  public static TNTBLEMessage createSaveUuidMessage(UUID uuid) {
    // Sends the 36-character text form of the UUID, hyphens included; the verify message uses the
    // same encoding, so both payloads match for one UUID.
    final byte[] payloadArray = uuid.toString().getBytes();
    return new TNTBLEMessage(TNTBLEMessageType.SAVE_UUID, payloadArray);
  }

  public static TNTBLEMessage createVerifyUuidMessage(UUID uuid) {
    final byte[] payloadArray = uuid.toString().getBytes();
    return new TNTBLEMessage(TNTBLEMessageType.VERIFY_UUID, payloadArray);
  }

  public static TNTBLEMessage createMeasureMessage() {
    final byte[] measureType = new byte[1];
    measureType[0] = 0x00;
    return new TNTBLEMessage(TNTBLEMessageType.MEASURE, measureType);
  }

  public static TNTBLEMessage createRetrieveMeasurementCountMessage() {
    final byte[] databaseId = new byte[1];
    databaseId[0] = 0x00;
    return new TNTBLEMessage(TNTBLEMessageType.RETRIEVE_MEASUREMENT_COUNT,
        databaseId);
  }

  public static TNTBLEMessage createRetrieveMeasurementInfoMessage(int retrieveCount) {
    final byte[] payloadArray = new byte[1];
    payloadArray[0] = (byte) retrieveCount;
    return new TNTBLEMessage(TNTBLEMessageType.RETRIEVE_MEASUREMENT_INFO,
        payloadArray);
  }

  // ==========================================================================
  //
  // Public API
  //
  // ==========================================================================

  private TNTBLEMessage(int type, byte[] payload) {
    this.type = type;
    this.payload = payload;
  }

  public final byte[] toBytes() {
    int sum = 0;
    // size field (2) + type (2) + payload + checksum (1)
    final int packetSize = 2 + 2 + payload.length + 1;
    // The size field counts everything after itself: with a one-byte payload, packetSize is 6 and
    // dataSize is 4.
    final int dataSize = packetSize - 2;
    final ByteArrayOutputStream bos = new ByteArrayOutputStream(packetSize);
    try {
      // The value each BtUtil write returns is added into the checksum sum.
      sum += BtUtil.writeUInt16(dataSize, bos);
      sum += BtUtil.writeUInt16(type, bos);
    } catch (IOException e) {
      // not occur. ByteArrayOutpuStream dont generate IOException
    }
    for (int i = 0; i < payload.length; i++) {
      bos.write(payload[i]);
      sum += 0xFF & payload[i];
    }
    // Inverts the low byte of the sum, so a low byte of 0x3C gives 0xC3.
    final int checkSum = 0xFF & (~(sum & 0xFF));
    bos.write(checkSum);

    return bos.toByteArray();
  }

}
