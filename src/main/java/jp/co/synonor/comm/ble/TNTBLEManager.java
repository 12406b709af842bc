package jp.co.synonor.comm.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The TNTBLEManager manages the BLE device scanning, ensures the connection to
 * the physical device, and dispatches the connection to individual peripheral
 * device entity.
 */
public class TNTBLEManager {

  /**
   * Scan window in milliseconds. When it ends, the scan is stopped and restarted, so scanning
   * repeats every 5 seconds until a matching device is found or the task is cancelled.
   */
  private static final int SCAN_TIME = 5000;
  private final static String TAG = "TNTBLE";

  private final ConnectionSpec serverConfig;

  private final Context context;

  /**
   * Volatile so a read outside the lock sees the latest value. Writes go through setState, which
   * holds the lock and notifies the listener.
   */
  private volatile int state = TNTBLEManagerState.NOT_READY;
  private final BluetoothAdapter bluetoothAdapter;
  /**
   * Runnables posted to handler that can still be withdrawn. Each one removes itself when it runs,
   * and cancelPendingTasks removes the rest from the handler queue. The two may run on different
   * threads, so the list is copied on write.
   */
  private List<Runnable> pendingTasks = new CopyOnWriteArrayList<>();
  /**
   * Runs on a dedicated HandlerThread, so scanning and peripheral setup stay off the caller's
   * thread. Its looper is quit only by closePeripheral with destroyLooper set.
   */
  private Handler handler;

  // Working params

  private int connectionTimeout;
  private String deviceAddress;
  private UUID applicationUuid;

  private LeScanner leScanner;
  private TNTBLEPeripheral peripheral;

  private boolean insightLogEnabled = true;

  public interface TNTBLEManagerListener {

    /**
     * Callback to get notified about the successful connection to the TNT
     * device.
     * 
     * @param manager
     *          The {@link TNTBLEManager} which manages the current connection
     * @param peripheral
     *          The {@link TNTBLEPeripheral} which is used for control the
     *          actual TNT device communication
     * @param deviceData
     *          The detailed {@link TNTDeviceInformation} about the peripheral
     *          device
     */
    void onTNTBLEPeripheralConnected(TNTBLEManager manager,
        TNTBLEPeripheral peripheral, TNTDeviceInformation deviceData);

    /**
     * Callback to get notified about the disconnection from the TNT device.
     * 
     * @param manager
     *          The {@link TNTBLEManager} which manages the current connection
     * @param reason
     *          The reason of disconnection.
     */
    void onTNTBLEPeripheralDisconnected(TNTBLEManager manager,
        TNTBLEPeripheral peripheral, int reason);

    /**
     * Callback to be called upon connection failed.
     * 
     * @param manager
     *          The {@link TNTBLEManager} which manages the current connection
     * @param errorCode
     *          The error code which indicates the reason of failure.
     */
    void onTNTBLEPeripheralConnectionFailed(TNTBLEManager manager,
        TNTBLEPeripheral peripheral, int errorCode);

    /**
     * Called to notify that {@link TNTBLEManager#connect(String, UUID, int, boolean)}
     * is ignored because the instance is not in the state of
     * {@link TNTBLEManagerState#READY}.
     * 
     * @param manager
     *          The {@link TNTBLEManager} which manages the current connection
     * @param reason
     *          The code of the reason the connection request was ignored
     */
    void onTNTBLEPeripheralConnectionIgnored(TNTBLEManager manager,
        int reason);

    /**
     * Allows clients to receive {@link TNTBLEManager} state changes.
     * 
     * @param newState
     *          The new state of {@link TNTBLEManager}
     */
    void onTNTBLEManagerStateUpdated(int newState);
  }

  /**
   * Integer constants used by getState, setState and onTNTBLEManagerStateUpdated.
   */
  public static class TNTBLEManagerState {
    // the state of TNTBLEManager not ready
    public static final int NOT_READY = 0;
    // the state of TNTBLEManager ready to process
    public static final int READY = 1;
    // the state of TNTBLEManager under connecting
    public static final int CONNECTING = 2;
    // the state of TNTBLEManager under disconnection
    public static final int CANCELING_CONNECTION = 3;

    private TNTBLEManagerState() {
    }
  }

  /**
   * Read on the BLE thread and on listenerHandler, so every posted callback checks it again for
   * null before use.
   */
  TNTBLEManagerListener listener;

  /**
   * When null, listener callbacks run directly on whichever thread raised the event.
   */
  Handler listenerHandler;

  // ==========================================================================
  //
  // Open public API
  //
  // ==========================================================================

  static {
    String versionLog = "TNTBLE for Android ver. 2.3.4 (lib version: 2.3.4. build: 20160510)";
    Log.i(TAG, versionLog);
  }

  /**
   * Creates a {@link TNTBLEManager} and starts listening for Bluetooth adapter
   * state changes.
   * 
   * @param context
   *          The context used to access the Bluetooth service
   */
  public TNTBLEManager(Context context) {
    this.context = context;

    serverConfig = ConnectionSpec.forDevice(context);

    final HandlerThread bleThread = new HandlerThread(getClass()
        .getCanonicalName());
    bleThread.start();
    // The handler owns the new thread's looper, and quitting it in closePeripheral(true) ends that
    // thread.
    handler = new Handler(bleThread.getLooper());

    BluetoothManager btManager = (BluetoothManager) context
        .getSystemService(Context.BLUETOOTH_SERVICE);
    bluetoothAdapter = btManager.getAdapter();

    // The manager starts in NOT_READY. It becomes READY here only if the adapter is already on;
    // otherwise stateReceiver does this when STATE_ON arrives.
    if (bluetoothAdapter.isEnabled()) {
      setState(TNTBLEManagerState.READY);
    }

    final IntentFilter intentFilter = new IntentFilter(
        BluetoothAdapter.ACTION_STATE_CHANGED);
    // Unregistered only in destroy(), so destroy must be called to release the receiver.
    context.registerReceiver(stateReceiver, intentFilter);
  }

  /**
   * To get the current status of {@link TNTBLEManager}
   * 
   * @return The current {@link TNTBLEManagerState}
   */
  public synchronized int getState() {
    return state;
  }

  /**
   * Cleanup the TNTBLEManager and the active connection. The entity should be
   * considered invalid after this method makes a call.
   */
  public synchronized void destroy() {
    // The scan is stopped first, so onDeviceFound cannot create a new peripheral while the current
    // one is being closed.
    stopScan();
    // True makes the close quit the looper, so the handler cannot run tasks after this.
    closePeripheral(true);

    // Android throws IllegalArgumentException when a receiver is unregistered twice, so destroy
    // must run only once.
    context.unregisterReceiver(stateReceiver);
    // Set here as well because closePeripheral may complete later, in the peripheral's disconnect
    // callback.
    setState(TNTBLEManagerState.NOT_READY);
  }

  public boolean isInsightLogEnable() {
    return insightLogEnabled;
  }

  public synchronized void setTNTBLEManagerListener(
      TNTBLEManagerListener listener) {
    setTNTBLEManagerListener(listener, null);
  }

  public synchronized void setTNTBLEManagerListener(
      TNTBLEManagerListener listener, Handler listenerHandler) {
    this.listener = listener;
    this.listenerHandler = listenerHandler;
  }

  /**
   * Connects to the TNT device. Internally this method leverages the device
   * scanning functionality of BLE devices.
   * 
   * @param connectionTimeout
   *          Maximum time to allow for the connection to the TNT device to be
   *          established.
   */
  public synchronized void connect(int connectionTimeout) {
    // Null address and UUID with auto-pairing on: the scan accepts any device advertising
    // TNT_PAIR.
    connect(null, null, connectionTimeout, true);
  }

  /**
   * An overloaded connect method which is used for the advanced requirements
   * such as use of application UUID to ensure connection with the same mobile
   * devices on each occasions
   * 
   * @param deviceAddress
   *          The device address of the TNT device
   * @param uuid
   *          The unique ID {@link UUID} generated by the application
   * @param connectionTimeout
   *          Maximum time to allow for the connection to the TNT device to be
   *          established.
   *
   * @param isAutoPairing
   *          BLE auto-pairing ON/OFF
   */
  public synchronized void connect(final String deviceAddress,
      final UUID uuid, final int connectionTimeout,
      boolean isAutoPairing) {

    // Every state other than READY rejects the call with BUSY, including CONNECTING from
    // an earlier call. Nothing else is changed.
    if (state != TNTBLEManagerState.READY) {
      if (listener != null) {
        listener.onTNTBLEPeripheralConnectionIgnored(this, TNTBLEError.BUSY);
      }
      return;
    }

    this.deviceAddress = deviceAddress;
    this.applicationUuid = uuid;
    this.connectionTimeout = connectionTimeout;
    // Drops queued scan or connect tasks from a previous attempt before new ones are queued.
    cancelPendingTasks();

    // Auto-pairing finds the device by scanning. Without it, the address must belong to a device
    // that is already bonded.
    if (isAutoPairing) {
      final Runnable startLeScanTask = new Runnable() {
        @Override
        public void run() {
          // Removes itself first, so a later cancelPendingTasks does not handle a task that has
          // already run.
          pendingTasks.remove(this);

          // Clears any earlier scanner before starting a new one.
          stopScan();
          startLeScan();
        }
      };
      pendingTasks.add(startLeScanTask);
      handler.post(startLeScanTask);

      // The task's scan calls take this object's lock, so they cannot proceed until connect
      // returns with the state set to CONNECTING.
      setState(TNTBLEManagerState.CONNECTING);
      return;
    }

    // With auto-pairing off, deviceAddress must be a valid Bluetooth address. getRemoteDevice
    // throws IllegalArgumentException for an invalid address, including null.
    final BluetoothDevice device = bluetoothAdapter
        .getRemoteDevice(this.deviceAddress);
    // An unbonded device fails at once with BLE_CONNECTION_FAILED, and the state remains READY.
    if (device == null ||
        device.getBondState() != BluetoothDevice.BOND_BONDED) {
      // the device is unknown or not bonded
      notifyConnectionFailed(TNTBLEError.BLE_CONNECTION_FAILED);
      return;
    }

    final Runnable connectTask = new Runnable() {
      @Override
      public void run() {
        pendingTasks.remove(this);

        stopScan();
        // A peripheral still connected from an earlier connect is released first, and its
        // disconnection is not reported.
        if (peripheral != null) {
          peripheral.setPeripheralListener(null);
          peripheral.disconnect();
        }
        // Built on the handler thread and given the same handler, using the timeout saved by
        // connect.
        peripheral = new TNTBLEPeripheral(context,
            TNTBLEManager.this, TNTBLEManager.this.handler,
            device, TNTBLEManager.this.connectionTimeout);
        // BtUtil forwards peripheral events to the manager's listener, closing the peripheral
        // first on failure or disconnection. closePeripheral swaps in its own listener instead.
        peripheral.setPeripheralListener(new BtUtil(TNTBLEManager.this));
        peripheral.setApplicationUuid(applicationUuid);
      }
    };
    pendingTasks.add(connectTask);
    handler.post(connectTask);

    setState(TNTBLEManagerState.CONNECTING);
  }

  /**
   * Cancels an existing connection. An application should call this when a
   * connection is no longer needed. If a connection was already established it
   * terminates it. A callback method on {@link TNTBLEManagerListener} allows
   * the application to be notified once the current connection is terminated.
   * 
   * <p>
   * If in {@link TNTBLEManagerState#NOT_READY} state, only pending tasks are
   * canceled.
   * </p>
   */
  public synchronized void cancelConnection() {
    // Pending tasks are cancelled even in NOT_READY, so nothing queued earlier can start a scan
    // later.
    cancelPendingTasks();
    if (state == TNTBLEManagerState.NOT_READY) {
      return;
    }

    stopScan();
    // Returns the state to READY, either at once or after the peripheral reports its
    // disconnection.
    closePeripheral(false);
  }

  /**
   * Creates an application specific unique ID. This method should be ideally
   * called once and the id should be stored in local preferences for all future
   * usage. This id can be used to ensure connection is only established with
   * the same mobile device.
   * 
   * @return New ID of {@link UUID} type
   */
  public UUID createApplicationUUID() {
    // A random UUID. Nothing is stored here, so the caller must persist it for reuse.
    return UUID.randomUUID();
  }

  // ==========================================================================
  //
  // Package protected API
  //
  // ==========================================================================

  /*
   * Returns the configuration params used to operate with the Bluetooth device
   */
  final ConnectionSpec getServerConfig() {
    return serverConfig;
  }

  /*
   * Closes the peripheral and notifies the listener about the failure, on the
   * listener handler if one is set.
   */
  synchronized void notifyConnectionFailed(final int errorCode) {
    // The peripheral is closed before the listener hears of the failure. The peripheral argument
    // passed to the listener is always null.
    closePeripheral(false);

    if (listener != null) {
      if (listenerHandler != null) {
        listenerHandler.post(new Runnable() {
          @Override
          public void run() {
            if (listener != null) {
              listener.onTNTBLEPeripheralConnectionFailed(
                  TNTBLEManager.this, null, errorCode);
            }
          }
        });
      } else {
        listener.onTNTBLEPeripheralConnectionFailed(this,
            null, errorCode);
      }
    }
  }

  /*
   * Updates the state and notifies the listener if the state changed
   */
  final synchronized void setState(final int newState) {
    // Repeated values are dropped, so an unchanged state is never reported.
    if (state == newState) {
      return;
    }
    state = newState;

    if (listener != null) {
      if (listenerHandler != null) {
        listenerHandler.post(new Runnable() {
          @Override
          public void run() {
            if (listener != null) {
              // Reads state when the posted task runs. With a handler, the listener therefore gets
              // the value current at that moment, which may be newer than the one set here.
              listener.onTNTBLEManagerStateUpdated(state);
            }
          }
        });
      } else {
        listener.onTNTBLEManagerStateUpdated(state);
      }
    }
  }

  /*
   * Closes the peripheral. If the peripheral is in STATE_DISCONNECTED it is released at
   * once; otherwise a temporary listener waits for the disconnection. After
   * completion the state is reset to READY, or the looper is quit and the
   * state set to NOT_READY if destroyLooper is set.
   */
  synchronized void closePeripheral(final boolean destroyLooper) {
    if (peripheral != null) {
      // For STATE_DISCONNECTED, disconnection is not awaited. The peripheral is dropped and the
      // manager state is set at once.
      if (peripheral.getState() == TNTBLEPeripheral.STATE_DISCONNECTED) {
        peripheral.disconnect();
        peripheral = null;
        if (destroyLooper) {
          handler.getLooper().quit();
          setState(TNTBLEManagerState.NOT_READY);
        } else {
          setState(TNTBLEManagerState.READY);
        }
      } else {
        // For any other state, this temporary listener replaces peripheralListener. The
        // disconnection then completes the close and is not reported to the manager's listener.
        final TNTBLEPeripheral.PeripheralListener listener = new TNTBLEPeripheral.PeripheralListener() {

          @Override
          public void onPeripheralConnected(TNTBLEPeripheral peripheral,
              TNTDeviceInformation info) {

          }

          @Override
          public void onPeripheralDisconnected(
              TNTBLEPeripheral peripheral, int reason) {

            // Cleared only once disconnection completes. Until then peripheral stays non-null, and
            // onDeviceFound will not create another one.
            TNTBLEManager.this.peripheral = null;

            if (destroyLooper) {
              handler.getLooper().quit();
              setState(TNTBLEManagerState.NOT_READY);
            } else {
              setState(TNTBLEManagerState.READY);
            }
          }

          @Override
          public void onManagerFailed(int errorCode) {

            peripheral = null;
            if (destroyLooper) {
              handler.getLooper().quit();
              setState(TNTBLEManagerState.NOT_READY);
            } else {
              setState(TNTBLEManagerState.READY);
            }
          }

        };
        peripheral.setPeripheralListener(listener);
        peripheral.disconnect();
      }
    } else {
      // With no peripheral, the state changes immediately.
      if (destroyLooper) {
        handler.getLooper().quit();
        setState(TNTBLEManagerState.NOT_READY);
      } else {
        setState(TNTBLEManagerState.READY);
      }
    }
  }

  // ==========================================================================
  //
  // Private implementation
  //
  // ==========================================================================

  private final TNTBLEPeripheral.PeripheralListener peripheralListener = new TNTBLEPeripheral.PeripheralListener() {

    @Override
    public void onPeripheralConnected(final TNTBLEPeripheral peripheral,
        final TNTDeviceInformation deviceInfo) {

      // Being connected counts as READY; there is no separate connected state.
      setState(TNTBLEManagerState.READY);

      if (listener != null) {
        if (listenerHandler != null) {
          listenerHandler.post(new Runnable() {
            @Override
            public void run() {
              if (listener != null) {
                listener.onTNTBLEPeripheralConnected(
                    TNTBLEManager.this, peripheral, deviceInfo);
              }
            }
          });
        } else {
          listener.onTNTBLEPeripheralConnected(TNTBLEManager.this,
              peripheral, deviceInfo);
        }
      }
    }

    @Override
    public void onPeripheralDisconnected(final TNTBLEPeripheral peripheral,
        final int reason) {

      // Disconnection also returns the manager to READY before the listener is told.
      setState(TNTBLEManagerState.READY);
      if (listener != null) {
        if (listenerHandler != null) {
          listenerHandler.post(new Runnable() {
            @Override
            public void run() {
              if (listener != null) {
                listener.onTNTBLEPeripheralDisconnected(
                    TNTBLEManager.this, peripheral, reason);
              }
            }
          });
        } else {
          listener.onTNTBLEPeripheralDisconnected(TNTBLEManager.this,
              peripheral, reason);
        }
      }
    }

    @Override
    public void onManagerFailed(final int errorCode) {
      setState(TNTBLEManagerState.READY);

      if (listener != null) {
        if (listenerHandler != null) {
          listenerHandler.post(new Runnable() {
            @Override
            public void run() {
              if (listener != null) {
                listener.onTNTBLEPeripheralConnectionFailed(
                    TNTBLEManager.this, null, errorCode);
              }
            }
          });
        } else {
          listener.onTNTBLEPeripheralConnectionFailed(TNTBLEManager.this,
              null, errorCode);
        }
      }
    }
  };

  private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      final String action = intent.getAction();
      if (!BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
        return;
      }
      // A missing extra gives -1, which leaves the state unchanged. Intermediate adapter states
      // such as turning on or off are also ignored.
      switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)) {
      case BluetoothAdapter.STATE_ON:
        setState(TNTBLEManagerState.READY);
        break;
      case BluetoothAdapter.STATE_OFF:
        // Turning Bluetooth off only changes the state; no scan or peripheral is closed. connect
        // is rejected until STATE_ON.
        setState(TNTBLEManagerState.NOT_READY);
        break;
      default:
        break;
      }
    }
  };

  /**
   * Withdraws queued runnables from the handler. A runnable that is already running is not
   * stopped.
   */
  private synchronized void cancelPendingTasks() {
    for (Runnable runnable : pendingTasks) {
      handler.removeCallbacks(runnable);
    }
    pendingTasks.clear();
  }

  private synchronized void startLeScan() {
    // Ensures at most one timeout task is queued at a time.
    cancelPendingTasks();

    leScanner = new LeScanner(bluetoothAdapter);
    // A failed start still schedules the timeout, so another attempt is made after SCAN_TIME.
    if (!leScanner.startScan()) {
      Log.i(TAG, "failed to startLeScan");
      stopScan();
    }

    final Runnable scanTimeoutTask = new Runnable() {
      @Override
      public void run() {
        pendingTasks.remove(this);

        Log.i(TAG, "LeScan timed out. retry");
        stopScan();
        startLeScan();
      }
    };
    pendingTasks.add(scanTimeoutTask);
    // Reschedules itself on every timeout until stopScan, cancelConnection or destroy removes it.
    handler.postDelayed(scanTimeoutTask, SCAN_TIME);
  }

  private synchronized void stopScan() {
    cancelPendingTasks();

    if (leScanner != null) {
      leScanner.stopScan();
      leScanner = null;
    }
  }

  /**
   * Forwards adapter scan results to onDeviceFound, but only while scanning is true.
   */
  final class LeScanner implements BluetoothAdapter.LeScanCallback {

    private final BluetoothAdapter adapter;
    private volatile boolean scanning;
    private TNTBLEManager manager;

    public LeScanner(BluetoothAdapter adapter) {
      this.manager = TNTBLEManager.this;
      this.scanning = true;
      this.adapter = adapter;
    }

    public final boolean startScan() {
      return adapter.startLeScan(this);
    }

    public final synchronized void stopScan() {
      // Cleared before stopLeScan, so results delivered late are dropped in onLeScan.
      scanning = false;
      adapter.stopLeScan(this);
    }

    @Override
    public final void onLeScan(BluetoothDevice device,
        int rssi, byte[] scanRecord) {
      // stopScan is called under the manager's lock, so once it returns, no further result reaches
      // onDeviceFound. Taking the manager's lock first keeps the lock order of stopScan.
      synchronized (manager) {
        if (!scanning) {
          return;
        }
        manager.onDeviceFound(device, scanRecord);
      }
    }
  }

  private synchronized void onDeviceFound(final BluetoothDevice device,
      final byte[] scanRecord) {

    // A result that arrives while cancelling ends the scan and returns to READY instead of
    // connecting.
    if (state == TNTBLEManagerState.CANCELING_CONNECTION) {
      // Terminate the scanning mode
      stopScan();
      // Force disconnection
      closePeripheral(false);
      setState(TNTBLEManagerState.READY);

      return;
    }

    // A null device ends the attempt with PERIPHERAL_NOT_FOUND.
    if (device == null) {
      stopScan();
      closePeripheral(false);
      setState(TNTBLEManagerState.READY);

      notifyConnectionFailed(TNTBLEError.PERIPHERAL_NOT_FOUND);
      return;
    }

    final BtUtil.AdvertiseData advertiseData = BtUtil.AdvertiseData.parse(scanRecord);

    String deviceAlias = advertiseData.name;
    if (deviceAlias == null) {
      deviceAlias = BtUtil.getDeviceAlias(device);
    }

    // trim alias and address.
    final String EXPECTED = "TNT_PAIR";
    // The name is trimmed, so surrounding whitespace in the advertised name still matches.
    final String name = deviceAlias != null ? deviceAlias.trim() : null;
    final String address = device.getAddress() != null ? device.getAddress()
        .trim() : null;

    // A null deviceAddress matches any device. Otherwise the address must be exactly equal,
    // including letter case.
    final boolean macMatchOrNull = deviceAddress != null ? deviceAddress.equals(device
        .getAddress()) : true;
    // Only devices whose trimmed name is exactly TNT_PAIR are accepted.
    final boolean foundExpectedDevice = EXPECTED.equals(name)
        && macMatchOrNull;

    if (foundExpectedDevice) {
      stopScan();

      // An existing peripheral is kept, so a second matching result does not start another
      // connection.
      if (peripheral == null) {
        try {
          peripheral = new TNTBLEPeripheral(
              context, this,
              handler,
              device, connectionTimeout);
          peripheral.setPeripheralListener(new BtUtil(this));
          peripheral.setApplicationUuid(applicationUuid);
        } catch (IllegalStateException e) {
          closePeripheral(false);
          setState(TNTBLEManagerState.READY);

          notifyConnectionFailed(TNTBLEError.UNKNOWN);
          return;
        }
      }
    }
  }

}
