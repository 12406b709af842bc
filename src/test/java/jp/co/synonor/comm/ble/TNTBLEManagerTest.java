/*
 * Drives TNTBLEManager against Robolectric's Bluetooth shadows and StandInScale devices. Adapter
 * broadcasts move the manager between READY and NOT_READY, connects succeed, fail or are ignored,
 * and cancellations and device disconnects release the GATT link. Events are read back through
 * recorder.next by event name, and the second element of each returned array is the value checked.
 * Several tests poll the shadows with short sleeps because scanning and connecting run off the
 * test thread.
 */
package jp.co.synonor.comm.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;
import java.util.UUID;

import jp.co.synonor.comm.ble.TNTBLEManager.TNTBLEManagerState;
import jp.co.synonor.comm.ble.stubs.StandInScale;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

public class TNTBLEManagerTest extends ScaleTestBase {

  /**
   * Broadcasts the adapter state change as the system would, then runs the main looper until idle
   * so the manager's receiver has handled it before the next assertion reads the state.
   */
  private void adapterState(int state) {
    context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
        .putExtra(BluetoothAdapter.EXTRA_STATE, state));
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void versionIsTheLibraryRevision() {
    assertEquals("2.3.4", TNTBLE.getVersion());
  }

  @Test
  public void stateFollowsTheAdapter() throws Exception {
    assertEquals(TNTBLEManagerState.READY, manager.getState());
    adapterState(BluetoothAdapter.STATE_OFF);
    assertEquals(TNTBLEManagerState.NOT_READY, recorder.next("state")[1]);
    // TURNING_ON is not yet on, so the state stays NOT_READY and no state event is taken for it;
    // only STATE_ON brings READY back.
    adapterState(BluetoothAdapter.STATE_TURNING_ON);
    assertEquals(TNTBLEManagerState.NOT_READY, manager.getState());
    adapterState(BluetoothAdapter.STATE_ON);
    assertEquals(TNTBLEManagerState.READY, recorder.next("state")[1]);
  }

  @Test
  public void autoPairingConnectReportsTheDeviceInformation() throws Exception {
    final Object[] connected = connect(new StandInScale(adapter, ADDRESS, false, DEVICE_INFO));
    final TNTDeviceInformation info = (TNTDeviceInformation) connected[2];
    assertEquals("001122334455", info.getBluetoothAddress());
    assertEquals("1.2", info.getFirmwareVersion());
    assertEquals("2.1", info.getSoftwareVersion());
    assertEquals("0000012345", info.getMYHSerialNumber());
    // The trailing space is part of the expected model name, so the parsed value is compared
    // untrimmed.
    assertEquals("RD-900 ", info.getModelName());
    assertEquals(TNTBLEManagerState.READY, manager.getState());
  }

  @Test
  public void deviceInformationThatDoesNotParseFailsTheConnection() throws Exception {
    // Appends two zero bytes and puts 0x12 in the first of them, so otherwise valid device
    // information ends with a tag the parser does not accept.
    final byte[] unknownTag = Arrays.copyOf(DEVICE_INFO, DEVICE_INFO.length + 2);
    unknownTag[DEVICE_INFO.length] = 0x12;
    manager.connect(10000);
    new StandInScale(adapter, ADDRESS, false, unknownTag).advertise(true);
    assertEquals(TNTBLEError.UNKNOWN, recorder.next("failed")[1]);
  }

  @Test
  public void autoPairingFindsADeviceByItsAlias() throws Exception {
    final StandInScale scale = new StandInScale(adapter, ADDRESS, false, DEVICE_INFO);
    manager.connect(10000);
    // The scan record carries only the flags entry, so the manager can match the device only
    // through the alias TNT_PAIR that StandInScale set.
    scale.advertise(false);
    recorder.next("connected");
  }

  @Test
  public void connectToAKnownDeviceNeedsTheBondAndTheApplicationUuid() throws Exception {
    new StandInScale(adapter, "00:11:22:33:44:66", false, DEVICE_INFO);
    final StandInScale scale = new StandInScale(adapter, ADDRESS, true, DEVICE_INFO);
    scale.savedUuid = UUID.randomUUID();

    manager.connect("00:11:22:33:44:66", scale.savedUuid, 10000, false);
    assertEquals(TNTBLEError.BLE_CONNECTION_FAILED, recorder.next("failed")[1]);

    // Bonded but with a UUID the scale never saved; exactly one request reached this scale, so the
    // failure follows a single exchange and the earlier attempt never touched it.
    manager.connect(ADDRESS, UUID.randomUUID(), 10000, false);
    assertEquals(TNTBLEError.BLE_CONNECTION_FAILED, recorder.next("failed")[1]);
    assertEquals(1, scale.requests.size());

    manager.connect(ADDRESS, scale.savedUuid, 10000, false);
    recorder.next("connected");

    // Connected counts as READY: a new connect releases the first connection.
    final BluetoothGatt first = scale.gatt();
    manager.connect(ADDRESS, scale.savedUuid, 10000, false);
    recorder.next("connected");
    assertTrue(shadowOf(first).isClosed());
  }

  @Test
  public void aDeviceThatNeverConnectsFailsAtTheConnectionTimeout() throws Exception {
    final BluetoothDevice silent = adapter.getRemoteDevice(ADDRESS);
    shadowOf(silent).setBondState(BluetoothDevice.BOND_BONDED);
    // The device is bonded but has no StandInScale behind it, so its GATT connection never reports
    // connected and only the 3000 ms timeout can end the attempt.
    manager.connect(ADDRESS, null, 3000, false);
    // Waits for the manager to create the GATT client before the clock is moved.
    while (shadowOf(silent).getBluetoothGatts().isEmpty()) {
      Thread.sleep(10);
    }
    // Five one-second steps of the Robolectric clock pass the 3000 ms timeout, and each sleep
    // gives the manager's thread time to see the new time.
    for (int i = 0; i < 5; i++) {
      ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
      Thread.sleep(50);
    }
    assertEquals(TNTBLEError.BLE_CONNECTION_FAILED, recorder.next("failed")[1]);
    assertTrue(shadowOf(shadowOf(silent).getBluetoothGatts().get(0)).isClosed());
  }

  @Test
  public void aScanResultWhileTheScanStopsDoesNotDeadlock() throws Exception {
    final StandInScale scale = new StandInScale(adapter, ADDRESS, false, DEVICE_INFO);
    // A manager of the test's own, so that a thread below can hold its monitor and the test can
    // destroy it at the end.
    final TNTBLEManager scanning = new TNTBLEManager(context);
    scanning.connect(10000);
    // Waits until the scan has registered a callback that a result can be delivered to.
    while (shadowOf(adapter).getLeScanCallbacks().isEmpty()) {
      Thread.sleep(10);
    }
    final BluetoothAdapter.LeScanCallback callback =
        shadowOf(adapter).getLeScanCallbacks().iterator().next();
    // The result arrives while the scan is being stopped under the manager's lock.
    final Thread stopping = new Thread(() -> {
      synchronized (scanning) {
        final Thread result = new Thread(() -> callback.onLeScan(scale.device, -60, null));
        result.setDaemon(true);
        result.start();
        // Spins until the result thread is blocked on a monitor, so the scan result is certainly
        // in flight when cancelConnection runs under the held lock.
        while (result.getState() != Thread.State.BLOCKED) {
          Thread.yield();
        }
        scanning.cancelConnection();
      }
    });
    // Daemon threads and a bounded join keep a deadlock from hanging the run; a thread still alive
    // after five seconds fails the test.
    stopping.setDaemon(true);
    stopping.start();
    stopping.join(5000);
    assertFalse(stopping.isAlive());
    scanning.destroy();
  }

  @Test
  public void connectIsIgnoredUnlessReady() throws Exception {
    // The second connect arrives while the first is still scanning and is reported as ignored with
    // code 6.
    manager.connect(10000);
    manager.connect(10000);
    assertEquals(6, recorder.next("ignored")[1]);

    // After the cancel the adapter is turned off, so the manager is NOT_READY and a connect is
    // ignored with the same code.
    manager.cancelConnection();
    adapterState(BluetoothAdapter.STATE_OFF);
    manager.connect(10000);
    assertEquals(6, recorder.next("ignored")[1]);
  }

  @Test
  public void cancelConnectionStopsTheScanAndClosesThePeripheral() throws Exception {
    final StandInScale scale = new StandInScale(adapter, ADDRESS, false, DEVICE_INFO);
    manager.connect(10000);
    while (shadowOf(adapter).getLeScanCallbacks().isEmpty()) {
      Thread.sleep(10);
    }
    manager.cancelConnection();
    assertEquals(TNTBLEManagerState.READY, manager.getState());
    assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());

    connect(scale);
    manager.cancelConnection();
    // Closing happens off the test thread, so this polls for up to 500 × 10 ms, five seconds.
    for (int i = 0; i < 500 && !shadowOf(scale.gatt()).isClosed(); i++) {
      Thread.sleep(10);
    }
    assertTrue(shadowOf(scale.gatt()).isClosed());
    assertEquals((Integer) 0x0001, scale.requests.get(scale.requests.size() - 1));
    assertEquals(TNTBLEManagerState.READY, manager.getState());
  }

  @Test
  public void aDisconnectionByTheDeviceIsReportedAndAllowsANewConnection() throws Exception {
    final StandInScale scale = new StandInScale(adapter, ADDRESS, false, DEVICE_INFO);
    final Object peripheral = connect(scale)[1];
    // dropConnection makes the shadow GATT report a disconnection, and the event carries the same
    // peripheral object that connect returned.
    scale.dropConnection();
    assertEquals(peripheral, recorder.next("disconnected")[1]);

    // Reconnecting to the same scale yields a new peripheral object rather than the old one.
    assertNotSame(peripheral, connect(scale)[1]);
  }
}
