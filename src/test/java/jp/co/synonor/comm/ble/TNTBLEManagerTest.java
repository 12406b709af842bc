package jp.co.synonor.comm.ble;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import jp.co.synonor.comm.ble.stubs.StandInScale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TNTBLEManagerTest {

  static final byte[] DEVICE_INFO = {
      0x00, 0x01, 0x00, (byte) 0x88,
      0x6A, 0x30, 0x12,
      0x6A, 0x2F, 0x21,
      0x6A, 0x15, 0, 0, 0, 1,
      0x6A, 0x29, 0x00, 0x11, 0x22, 0x33, 0x44, 0x55,
      0x6A, 0x2E, 0, 0, 0x30, 0x39,
  };

  private Context context;
  private BluetoothAdapter adapter;
  private TNTBLEManager manager;
  private final Recorder recorder = new Recorder();

  @Before
  public void setUp() {
    context = RuntimeEnvironment.getApplication();
    adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    shadowOf(adapter).setEnabled(true);
    manager = new TNTBLEManager(context);
    manager.setTNTBLEManagerListener(recorder);
  }

  @After
  public void tearDown() {
    manager.destroy();
  }

  @Test
  public void autoPairingConnectReportsTheDeviceInformation() throws Exception {
    final StandInScale scale = new StandInScale(adapter, "00:11:22:33:44:55", false, DEVICE_INFO);
    manager.connect(10000);
    scale.advertise(true);
    final Object[] connected = recorder.next("connected");
    final TNTDeviceInformation info = (TNTDeviceInformation) connected[2];
    assertEquals("001122334455", info.getBluetoothAddress());
    assertEquals("1.2", info.getFirmwareVersion());
    assertEquals("0000012345", info.getMYHSerialNumber());
    assertEquals("RD-900 ", info.getModelName());
  }
}
