package jp.co.synonor.comm.ble;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import jp.co.synonor.comm.ble.stubs.StandInScale;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A manager on an enabled adapter, with a recorder as its listener, and the scale stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScaleTestBase {

  static final String ADDRESS = "00:11:22:33:44:55";

  /** Vendor 1, model 0x88, firmware 1.2, software 2.1, unit flags 6, address, serial 12345. */
  static final byte[] DEVICE_INFO = bytes(
      0x00, 0x01, 0x00, 0x88,
      0x6A, 0x30, 0x12,
      0x6A, 0x2F, 0x21,
      0x6A, 0x15, 0, 0, 0, 6,
      0x6A, 0x29, 0x00, 0x11, 0x22, 0x33, 0x44, 0x55,
      0x6A, 0x2E, 0, 0, 0x30, 0x39);

  Context context;
  BluetoothAdapter adapter;
  TNTBLEManager manager;
  final Recorder recorder = new Recorder();

  static byte[] bytes(int... values) {
    final byte[] result = new byte[values.length];
    for (int i = 0; i < values.length; i++) {
      result[i] = (byte) values[i];
    }
    return result;
  }

  @Before
  public void setUpManager() {
    context = RuntimeEnvironment.getApplication();
    adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE))
        .getAdapter();
    shadowOf(adapter).setEnabled(true);
    manager = new TNTBLEManager(context);
    manager.setTNTBLEManagerListener(recorder);
  }

  @After
  public void destroyManager() {
    manager.destroy();
  }

  /** Connects with auto-pairing to a new stand-in and returns the "connected" event. */
  Object[] connect(StandInScale scale) throws InterruptedException {
    manager.connect(10000);
    scale.advertise(true);
    return recorder.next("connected");
  }
}
