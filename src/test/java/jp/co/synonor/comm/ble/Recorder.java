/*
 * Queues every TNTBLEManager and TNTBLEPeripheral callback as an array of an event name followed
 * by the callback's arguments, so tests can wait for a named event. On connection it registers
 * itself as the peripheral's listener, so request results reach the same queue. next(name)
 * discards events of other names while it looks, all under a single five-second deadline.
 */
package jp.co.synonor.comm.ble;

import static org.junit.Assert.fail;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Records every manager and peripheral callback as {name, arguments...}.
 */
class Recorder implements TNTBLEManager.TNTBLEManagerListener,
    TNTBLEPeripheral.TNTBLEPeripheralListener {

  private final BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();

  /** Waits up to five seconds for the next event of that name, passing over the others. */
  Object[] next(String name) throws InterruptedException {
    final long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
    while (true) {
      // The remaining time shrinks on each pass. Once it is zero or less, poll returns at once,
      // and an empty queue gives null, which fails the test.
      final Object[] event = events.poll(end - System.nanoTime(), TimeUnit.NANOSECONDS);
      if (event == null) {
        fail("no " + name);
      }
      // Events of other names are removed and lost, so a later wait for one of them will not find
      // it.
      if (event[0].equals(name)) {
        return event;
      }
    }
  }

  private void add(Object... event) {
    events.add(event);
  }

  @Override
  public void onTNTBLEPeripheralConnected(TNTBLEManager manager, TNTBLEPeripheral peripheral,
      TNTDeviceInformation deviceData) {
    peripheral.setTNTBLEPeripheralListener(this);
    add("connected", peripheral, deviceData);
  }

  @Override
  public void onTNTBLEPeripheralDisconnected(TNTBLEManager manager, TNTBLEPeripheral peripheral,
      int reason) {
    add("disconnected", peripheral, reason);
  }

  @Override
  public void onTNTBLEPeripheralConnectionFailed(TNTBLEManager manager,
      TNTBLEPeripheral peripheral, int errorCode) {
    // Only the error code is kept; the peripheral argument is dropped.
    add("failed", errorCode);
  }

  @Override
  public void onTNTBLEPeripheralConnectionIgnored(TNTBLEManager manager, int reason) {
    add("ignored", reason);
  }

  @Override
  public void onTNTBLEManagerStateUpdated(int newState) {
    add("state", newState);
  }

  @Override
  public void onApplicationUuidSaved(TNTBLEPeripheral peripheral) {
    add("uuidSaved");
  }

  @Override
  public void onUserInformationReceived(TNTBLEPeripheral peripheral, TNTUserInformation userInfo) {
    add("user", userInfo);
  }

  @Override
  public void onMeasurementCountReceived(TNTBLEPeripheral peripheral, int count) {
    add("count", count);
  }

  @Override
  public void onMeasurementInformationReceived(TNTBLEPeripheral peripheral,
      TNTMeasurementInformation measurementInfo) {
    add("measurement", measurementInfo);
  }

  @Override
  public void onRequestFailed(TNTBLEPeripheral peripheral, int errorCode) {
    add("requestFailed", errorCode);
  }
}
