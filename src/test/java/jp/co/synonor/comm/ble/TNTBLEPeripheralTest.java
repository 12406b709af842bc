package jp.co.synonor.comm.ble;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import jp.co.synonor.comm.ble.stubs.StandInScale;

import org.junit.Before;
import org.junit.Test;

public class TNTBLEPeripheralTest extends ScaleTestBase {

  /** Nickname "TARO", gender 1, height 170.5. */
  static final byte[] USER = bytes(
      0x6A, 0x3D, 'T', 'A', 'R', 'O', 0,
      0x6A, 0x37, 1,
      0x6A, 0x3E, 0x06, 0xA9);

  /** Weight 65.45, body fat 22.5, left-arm impedance 512.3. */
  static final byte[] MEASUREMENT = bytes(
      0x60, 0x21, 0x00, 0x00, 0x19, 0x91,
      0x60, 0x22, 0x00, 0xE1,
      0x61, 0x43, 0x14, 0x03);

  /** Running steps of 24 hours, 230 in the last. */
  static final byte[] STEPS = new byte[2 + 48];

  static {
    // Two header bytes followed by 48 zero bytes; only the final byte is set, giving the 230 that
    // the tests read at index 23 of the 24 running-step values.
    STEPS[0] = 0x63;
    STEPS[1] = 0x47;
    STEPS[49] = (byte) 230;
  }

  private StandInScale scale;
  private TNTBLEPeripheral peripheral;

  @Before
  public void connectToTheScale() throws Exception {
    scale = new StandInScale(adapter, ADDRESS, true, DEVICE_INFO);
    peripheral = (TNTBLEPeripheral) connect(scale)[1];
  }

  @Test
  public void aSavedApplicationUuidLetsTheAppConnectByAddress() throws Exception {
    final UUID uuid = manager.createApplicationUUID();
    peripheral.saveApplicationUuid(uuid);
    recorder.next("uuidSaved");
    assertEquals(uuid, scale.savedUuid);

    manager.cancelConnection();
    manager.connect(ADDRESS, uuid, 10000, false);
    recorder.next("connected");
  }

  @Test
  public void retrieveUserInformationOfAUserNumber() throws Exception {
    scale.users.put(3, USER);
    peripheral.retrieveUserInformation(3);
    final TNTUserInformation user = (TNTUserInformation) recorder.next("user")[1];
    assertEquals("TARO", user.getNickname());
    assertEquals(TNTUserInformation.TNTGender.FEMALE, user.getGender());
    assertEquals("170.5", user.getHeight());

    peripheral.retrieveUserInformation(4);
    assertEquals(StandInScale.NO_DATA, recorder.next("requestFailed")[1]);
  }

  @Test
  public void exchangeUserInformationSendsTheHostsAndReturnsTheDevices() throws Exception {
    scale.deviceUser = USER;
    final TNTUserInformation host = new TNTUserInformation();
    host.setNickname("HANAKO");
    host.setHeight("158.2");
    peripheral.exchangeUserInformation(0, host, 0);
    assertEquals("TARO", ((TNTUserInformation) recorder.next("user")[1]).getNickname());

    assertEquals(0, scale.receivedUser[0]);
    final TNTUserInformation sent = TNTUserInformation.decodeMessage(
        Arrays.copyOfRange(scale.receivedUser, 1, scale.receivedUser.length));
    assertEquals("HANAKO", sent.getNickname());
    assertEquals("158.2", sent.getHeight());
  }

  @Test
  public void measureLabelsTheMeasurementWithTheDevicesUnit() throws Exception {
    scale.measurement = MEASUREMENT;
    peripheral.measure();
    final TNTMeasurementInformation measurement =
        (TNTMeasurementInformation) recorder.next("measurement")[1];
    assertEquals("65.45", measurement.getWeight());
    // MEASUREMENT carries no unit, so lb comes from the connected device rather than from these
    // bytes.
    assertEquals("lb", measurement.getWeightUnit());
    assertEquals("22.5", measurement.getBodyFat());
    assertEquals("512.3", measurement.getImpedanceLeftArm50kHzR());
  }

  @Test
  public void countAndRetrieveStoredMeasurements() throws Exception {
    scale.storedMeasurements.add(MEASUREMENT);
    scale.storedMeasurements.add(STEPS);

    peripheral.retrieveMeasurementCount();
    assertEquals(2, recorder.next("count")[1]);

    // Asking for 2 gets one answer per stored entry, in order: the body-composition measurement
    // first, then the steps.
    peripheral.retrieveMeasurementInformation(2);
    assertEquals("65.45",
        ((TNTMeasurementInformation) recorder.next("measurement")[1]).getWeight());
    final List<?> running =
        ((TNTMeasurementInformation) recorder.next("measurement")[1]).getStepsRunningArray();
    assertEquals(24, running.size());
    assertEquals("230", running.get(23));

    peripheral.retrieveMeasurementInformation(3);
    recorder.next("measurement");
    recorder.next("measurement");
    assertEquals(StandInScale.NO_DATA, recorder.next("requestFailed")[1]);
  }

  @Test
  public void aRequestWhileAnotherIsPendingFailsBusy() throws Exception {
    scale.measurement = MEASUREMENT;
    final Recorder busy = new Recorder() {
      @Override
      public void onMeasurementCountReceived(TNTBLEPeripheral peripheral, int count) {
        // Both go to the BLE thread ahead of the first one's answer.
        peripheral.measure();
        peripheral.measure();
      }
    };
    // Replaces the base recorder so that the count callback can start the competing requests.
    peripheral.setTNTBLEPeripheralListener(busy);
    peripheral.retrieveMeasurementCount();
    // The second measure is refused as BUSY while the first is still pending, and the first then
    // completes with a measurement.
    assertEquals(TNTBLEError.BUSY, busy.next("requestFailed")[1]);
    busy.next("measurement");
  }
}
