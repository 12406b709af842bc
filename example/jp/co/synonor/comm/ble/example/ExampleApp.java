/*
 * Drives the library end to end as an app would, on Robolectric's Bluetooth adapter with a
 * StandInScale and a StandInInsightServer. It connects a TNTBLEManager, saves an application UUID
 * on the peripheral, takes one measurement and posts the insight log built from it. Every listener
 * callback pushes its result onto one shared queue. The test thread pulls results with next() in
 * the order the steps are issued, so each request goes out only after the previous callback has
 * arrived.
 */
package jp.co.synonor.comm.ble.example;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jp.co.synonor.comm.ble.TNTBLEManager;
import jp.co.synonor.comm.ble.TNTBLEPeripheral;
import jp.co.synonor.comm.ble.TNTDeviceInformation;
import jp.co.synonor.comm.ble.TNTInsightClient;
import jp.co.synonor.comm.ble.TNTMeasurementInformation;
import jp.co.synonor.comm.ble.TNTUserInformation;
import jp.co.synonor.comm.ble.stubs.StandInInsightServer;
import jp.co.synonor.comm.ble.stubs.StandInScale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An app's use of the library from start to end, run under Robolectric with the scale and the
 * insight server stand-ins: mvn -B test -Pexample
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {

  /** Every callback lands here, to be taken in order. */
  private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();

  /**
   * Waits up to ten seconds for the next queued result. A timeout gives null, and any Integer is
   * taken as an error code or ignore reason; both end the run with an IllegalStateException that
   * carries the value.
   */
  private Object next() throws InterruptedException {
    final Object result = results.poll(10, TimeUnit.SECONDS);
    if (result == null || result instanceof Integer) {
      throw new IllegalStateException("failed: " + result);
    }
    return result;
  }

  @Test
  public void run() throws Exception {
    // The stand-ins: a scale that measures 65.45 kg and 22.5 % body fat, and the insight server.
    final Context context = RuntimeEnvironment.getApplication();
    final BluetoothAdapter adapter =
        ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    // The shadow adapter is enabled before the scale and the manager are built on it.
    shadowOf(adapter).setEnabled(true);
    // The byte array is the device information handed to the scale. Together with the measurement
    // bytes set just after, it is in place before the scale advertises.
    final StandInScale scale = new StandInScale(adapter, "00:11:22:33:44:55", false, new byte[] {
        0x00, 0x01, 0x00, (byte) 0x88, 0x6A, 0x30, 0x12, 0x6A, 0x15, 0, 0, 0, 1,
        0x6A, 0x29, 0x00, 0x11, 0x22, 0x33, 0x44, 0x55 });
    scale.measurement = new byte[] { 0x60, 0x21, 0x00, 0x00, 0x19, (byte) 0x91, 0x60, 0x22, 0x00, (byte) 0xE1 };
    final StandInInsightServer server = new StandInInsightServer();
    // The local server's URL goes into this system property before sendInfo runs. The server is
    // stopped only after the "sent" result has been taken.
    System.setProperty("jp.co.synonor.comm.ble.insightServer", server.url());

    // The app.
    final TNTBLEManager manager = new TNTBLEManager(context);
    // A connection queues the peripheral first and then the device information, which is the order
    // the two casts after connecting rely on. A failed or ignored connection queues an int
    // instead, which makes next() throw.
    manager.setTNTBLEManagerListener(new TNTBLEManager.TNTBLEManagerListener() {
      @Override
      public void onTNTBLEPeripheralConnected(TNTBLEManager manager, TNTBLEPeripheral peripheral,
          TNTDeviceInformation deviceData) {
        results.add(peripheral);
        results.add(deviceData);
      }

      @Override
      public void onTNTBLEPeripheralDisconnected(TNTBLEManager manager,
          TNTBLEPeripheral peripheral, int reason) {
      }

      @Override
      public void onTNTBLEPeripheralConnectionFailed(TNTBLEManager manager,
          TNTBLEPeripheral peripheral, int errorCode) {
        results.add(errorCode);
      }

      @Override
      public void onTNTBLEPeripheralConnectionIgnored(TNTBLEManager manager, int reason) {
        results.add(reason);
      }

      @Override
      public void onTNTBLEManagerStateUpdated(int newState) {
      }
    });
    manager.connect(10000);
    scale.advertise(true);

    final TNTBLEPeripheral peripheral = (TNTBLEPeripheral) next();
    final TNTDeviceInformation device = (TNTDeviceInformation) next();
    System.out.println("device: " + device.getModelName() + " address " + device.getBluetoothAddress()
        + ", firmware " + device.getFirmwareVersion());

    // The request listener is attached before the first request, because TNTBLEPeripheral drops
    // request results when no listener is set.
    peripheral.setTNTBLEPeripheralListener(new TNTBLEPeripheral.TNTBLEPeripheralListener() {
      @Override
      public void onApplicationUuidSaved(TNTBLEPeripheral peripheral) {
        results.add("saved");
      }

      @Override
      public void onUserInformationReceived(TNTBLEPeripheral peripheral,
          TNTUserInformation userInfo) {
        results.add(userInfo);
      }

      @Override
      public void onMeasurementCountReceived(TNTBLEPeripheral peripheral, int count) {
        results.add(count);
      }

      @Override
      public void onMeasurementInformationReceived(TNTBLEPeripheral peripheral,
          TNTMeasurementInformation measurementInfo) {
        results.add(measurementInfo);
      }

      @Override
      public void onRequestFailed(TNTBLEPeripheral peripheral, int errorCode) {
        results.add(errorCode);
      }
    });

    final UUID uuid = manager.createApplicationUUID();
    peripheral.saveApplicationUuid(uuid);
    // Blocks until "saved" arrives; a failed request queues an int and throws instead.
    next();
    System.out.println("application UUID saved: " + uuid);

    // measure() expects one response, which TNTBLEPeripheral parses with the active unit flag from
    // this connection's device information.
    peripheral.measure();
    final TNTMeasurementInformation measurement = (TNTMeasurementInformation) next();
    System.out.println("measurement: weight " + measurement.getWeight() + " "
        + measurement.getWeightUnit() + ", body fat " + measurement.getBodyFat() + " "
        + measurement.getBodyFatUnit());

    // No user information is sent. With a null handler the listener runs on the sending thread,
    // and the queued "sent" is what next() waits for; the status is only printed, not checked.
    TNTInsightClient.sendInfo(context, uuid, device, null, measurement,
        new TNTInsightClient.OnInfoSentListener() {
          @Override
          public void onInfoSent(int status) {
            System.out.println("insight log sent: status " + status);
            results.add("sent");
          }
        }, null);
    next();

    // The connection is canceled and the manager destroyed before the server stops.
    manager.cancelConnection();
    manager.destroy();
    server.stop();
  }
}
