package jp.co.synonor.comm.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * A connected TNT device. It holds the GATT connection, writes request packets to the
 * characteristic, reassembles the notified response packets and hands them to the running
 * sequence or to the application's {@link TNTBLEPeripheralListener}. Every GATT event and every
 * request is handled on the manager's BLE thread.
 */
public class TNTBLEPeripheral {

  /** Client characteristic configuration descriptor, written to enable notifications. */
  private static final UUID NOTIFICATION_DESCRIPTOR = UUID
      .fromString("00002902-0000-1000-8000-00805f9b34fb");

  /** No GATT connection; a peripheral in this state is closed for good. */
  static final int STATE_DISCONNECTED = 0;
  /** The GATT connection and the notification setup are under way. */
  private static final int STATE_CONNECTING = 1;
  /** Notifications are enabled, so requests can be sent. */
  private static final int STATE_CONNECTED = 2;

  /**
   * Peripheral events for the manager.
   */
  interface PeripheralListener {

    void onPeripheralConnected(TNTBLEPeripheral peripheral, TNTDeviceInformation info);

    void onPeripheralDisconnected(TNTBLEPeripheral peripheral, int reason);

    void onManagerFailed(int errorCode);
  }

  /**
   * Results of the requests that an application sends to the device. Each request ends in exactly
   * one of these calls, except retrieveMeasurementInformation, which reports each measurement.
   */
  public interface TNTBLEPeripheralListener {

    void onApplicationUuidSaved(TNTBLEPeripheral peripheral);

    void onUserInformationReceived(TNTBLEPeripheral peripheral,
        TNTUserInformation userInfo);

    void onMeasurementCountReceived(TNTBLEPeripheral peripheral, int count);

    void onMeasurementInformationReceived(TNTBLEPeripheral peripheral,
        TNTMeasurementInformation measurementInfo);

    /**
     * @param errorCode
     *          the device's nonzero status, or a {@link TNTBLEError} code
     */
    void onRequestFailed(TNTBLEPeripheral peripheral, int errorCode);
  }

  private final TNTBLEManager manager;
  private final Handler handler;
  private final ConnectionSpec spec;
  private BluetoothGatt gatt;
  private BluetoothGattCharacteristic characteristic;
  private volatile int state = STATE_CONNECTING;

  private PeripheralListener peripheralListener;
  private TNTBLEPeripheralListener listener;
  private UUID applicationUuid;

  private DeviceInformationSequence sequence;
  private TNTDeviceInformation deviceInformation;

  /** The request awaiting its response, and how many responses it still expects. */
  private TNTBLEMessage pendingRequest;
  private int pendingResponses;
  private final ByteArrayOutputStream received = new ByteArrayOutputStream();

  // ==========================================================================
  //
  // Ctor
  //
  // ==========================================================================

  /**
   * Starts the GATT connection. The connection, the notification setup and the device
   * information sequence must end within connectionTimeout milliseconds.
   *
   * @throws IllegalStateException
   *           if the connection cannot be started
   */
  TNTBLEPeripheral(Context context, TNTBLEManager manager, Handler handler,
      BluetoothDevice device, int connectionTimeout) {
    this.manager = manager;
    this.handler = handler;
    this.spec = manager.getServerConfig();
    gatt = device.connectGatt(context, false, gattCallback);
    if (gatt == null) {
      throw new IllegalStateException("connectGatt failed");
    }
    handler.postDelayed(connectionTimeoutTask, connectionTimeout);
  }

  // ==========================================================================
  //
  // Public API
  //
  // ==========================================================================

  public void setTNTBLEPeripheralListener(TNTBLEPeripheralListener listener) {
    this.listener = listener;
  }

  /**
   * Saves the application UUID on the device, so that later connections can be verified with it.
   */
  public void saveApplicationUuid(UUID uuid) {
    request(TNTBLEMessage.createSaveUuidMessage(uuid), 1);
  }

  public void retrieveUserInformation(int userNo) {
    request(TNTBLEMessage.createRetrieveUserInfoMessage(userNo), 1);
  }

  /**
   * Sends the host's user information, encoded for the connected device, and receives the
   * device's.
   */
  public void exchangeUserInformation(int hostDatabaseType,
      TNTUserInformation hostUserInfo, int exchangeInfoType) {
    request(TNTBLEMessage.createExchangeUserInfoMessage(hostDatabaseType,
        hostUserInfo, exchangeInfoType, deviceInformation), 1);
  }

  public void measure() {
    request(TNTBLEMessage.createMeasureMessage(), 1);
  }

  public void retrieveMeasurementCount() {
    request(TNTBLEMessage.createRetrieveMeasurementCountMessage(), 1);
  }

  /**
   * Retrieves count stored measurements, each reported on its own.
   */
  public void retrieveMeasurementInformation(int count) {
    request(TNTBLEMessage.createRetrieveMeasurementInfoMessage(count),
        Math.max(1, count));
  }

  // ==========================================================================
  //
  // Package protected API
  //
  // ==========================================================================

  void setPeripheralListener(PeripheralListener peripheralListener) {
    this.peripheralListener = peripheralListener;
  }

  void setApplicationUuid(UUID applicationUuid) {
    this.applicationUuid = applicationUuid;
  }

  /**
   * @return 0 once disconnected, otherwise nonzero
   */
  int getState() {
    return state;
  }

  /**
   * The device-type code used to request and parse the device information.
   */
  int getDeviceType() {
    return TNTDeviceType.BODY_COMPOSITION_MONITOR;
  }

  /**
   * Writes a request packet.
   *
   * @throws IllegalStateException
   *           while another request is pending or when not connected
   */
  void sendMessage(TNTBLEMessage message) {
    if (state != STATE_CONNECTED || pendingRequest != null) {
      throw new IllegalStateException("not connected or busy");
    }
    pendingRequest = message;
    received.reset();
    characteristic.setValue(message.toBytes());
    gatt.writeCharacteristic(characteristic);
  }

  /**
   * Sends the DISCONNECT request when connected, then closes the GATT connection and reports the
   * disconnection. Does nothing once disconnected.
   */
  void disconnect() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (state == STATE_DISCONNECTED) {
          return;
        }
        if (state == STATE_CONNECTED) {
          characteristic.setValue(TNTBLEMessage.createDisconnectMessage().toBytes());
          gatt.writeCharacteristic(characteristic);
        }
        close();
        if (peripheralListener != null) {
          peripheralListener.onPeripheralDisconnected(TNTBLEPeripheral.this,
              BluetoothGatt.GATT_SUCCESS);
        }
      }
    });
  }

  // ==========================================================================
  //
  // Private implementation
  //
  // ==========================================================================

  private void request(final TNTBLEMessage message, final int responses) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        try {
          sendMessage(message);
          pendingResponses = responses;
        } catch (IllegalStateException e) {
          if (listener != null) {
            listener.onRequestFailed(TNTBLEPeripheral.this, TNTBLEError.BUSY);
          }
        }
      }
    });
  }

  private void close() {
    handler.removeCallbacks(connectionTimeoutTask);
    state = STATE_DISCONNECTED;
    sequence = null;
    pendingRequest = null;
    gatt.disconnect();
    gatt.close();
  }

  private void fail(int errorCode) {
    if (state == STATE_DISCONNECTED) {
      return;
    }
    close();
    if (peripheralListener != null) {
      peripheralListener.onManagerFailed(errorCode);
    }
  }

  private final Runnable connectionTimeoutTask = new Runnable() {
    @Override
    public void run() {
      fail(TNTBLEError.BLE_CONNECTION_FAILED);
    }
  };

  /**
   * The first event may come before the constructor that started the connection has returned, so
   * the connection is taken from the event, and the manager's lock is awaited: the manager sets the
   * listener and the UUID under it right after the constructor, maybe on another thread.
   */
  private void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
    synchronized (manager) {
      if (state == STATE_DISCONNECTED) {
        return;
      }
    }
    this.gatt = gatt;
    if (newState == BluetoothProfile.STATE_CONNECTED) {
      if (!gatt.discoverServices()) {
        fail(TNTBLEError.BLE_CONNECTION_FAILED);
      }
    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
      // Before the device information arrives, a lost link is a failed connection.
      if (deviceInformation == null) {
        fail(TNTBLEError.BLE_CONNECTION_FAILED);
        return;
      }
      close();
      if (peripheralListener != null) {
        peripheralListener.onPeripheralDisconnected(this, status);
      }
    }
  }

  private void onServicesDiscovered() {
    final BluetoothGattService service = gatt.getService(spec.serviceUuid);
    characteristic = service != null ? service.getCharacteristic(spec.characteristicUuid) : null;
    if (characteristic == null) {
      fail(TNTBLEError.ILLEGAL_DEVICE_TYPE);
      return;
    }
    final BluetoothGattDescriptor descriptor = characteristic
        .getDescriptor(NOTIFICATION_DESCRIPTOR);
    if (!gatt.setCharacteristicNotification(characteristic, true) || descriptor == null) {
      fail(TNTBLEError.BLE_CONNECTION_FAILED);
      return;
    }
    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
    if (!gatt.writeDescriptor(descriptor)) {
      fail(TNTBLEError.BLE_CONNECTION_FAILED);
    }
  }

  private void onNotificationsEnabled() {
    if (state != STATE_CONNECTING) {
      return;
    }
    state = STATE_CONNECTED;
    sequence = new DeviceInformationSequence(applicationUuid, this, sequenceListener);
    sequence.start();
  }

  private final TNTBLEMessageSequence.TNTBLEMessageSequenceListener sequenceListener = new TNTBLEMessageSequence.TNTBLEMessageSequenceListener() {

    @Override
    public void onSequenceComplete(int completion) {
      handler.removeCallbacks(connectionTimeoutTask);
      deviceInformation = sequence.getDeviceInformation();
      sequence = null;
      if (peripheralListener != null) {
        peripheralListener.onPeripheralConnected(TNTBLEPeripheral.this, deviceInformation);
      }
    }

    @Override
    public void onSequenceFailed(int errorCode) {
      fail(errorCode);
    }

    @Override
    public void onSequenceCanceled(int reason) {
    }
  };

  /**
   * Appends one notification. A response is complete once its size field plus two bytes have
   * arrived.
   */
  private void onNotified(byte[] value) {
    if (state == STATE_DISCONNECTED || pendingRequest == null) {
      return;
    }
    received.write(value, 0, value.length);
    final byte[] buf = received.toByteArray();
    if (buf.length < 2) {
      return;
    }
    final int length = (((buf[0] & 0xFF) << 8) | (buf[1] & 0xFF)) + 2;
    if (buf.length < length) {
      return;
    }
    received.reset();
    final TNTBLEMessage request = pendingRequest;
    final TNTBLEResponse response = TNTBLEResponse.parse(Arrays.copyOf(buf, length));
    final int errorCode = response == null ? TNTBLEError.CHECKSUM : TNTBLEError.NONE;

    if (sequence != null) {
      pendingRequest = null;
      sequence.onResponse(request, response, errorCode);
      return;
    }
    if (response == null || response.status != 0) {
      pendingRequest = null;
      if (listener != null) {
        listener.onRequestFailed(this, response == null ? errorCode : response.status);
      }
      return;
    }
    if (--pendingResponses <= 0) {
      pendingRequest = null;
    }
    if (listener != null) {
      onResponse(request.type, response.data);
    }
  }

  private void onResponse(int requestType, byte[] data) {
    switch (requestType) {
    case TNTBLEMessage.TNTBLEMessageType.SAVE_UUID:
      if ((data[0] & 0xFF) == 0) {
        listener.onApplicationUuidSaved(this);
      } else {
        listener.onRequestFailed(this, TNTBLEError.BLE_CONNECTION_FAILED);
      }
      break;
    case TNTBLEMessage.TNTBLEMessageType.RETRIEVE_USER_INFO:
    case TNTBLEMessage.TNTBLEMessageType.EXCHANGE_USER_INFO:
      final TNTUserInformation userInfo = TNTUserInformation.decodeMessage(data);
      if (userInfo == null) {
        listener.onRequestFailed(this, TNTBLEError.UNKNOWN);
      } else {
        listener.onUserInformationReceived(this, userInfo);
      }
      break;
    case TNTBLEMessage.TNTBLEMessageType.MEASURE:
    case TNTBLEMessage.TNTBLEMessageType.RETRIEVE_MEASUREMENT_INFO:
      final TNTMeasurementInformation info = MeasurementBase.parse(
          deviceInformation.getActiveUnitFlag(), data);
      if (info == null) {
        listener.onRequestFailed(this, TNTBLEError.UNKNOWN);
      } else {
        listener.onMeasurementInformationReceived(this, info);
      }
      break;
    case TNTBLEMessage.TNTBLEMessageType.RETRIEVE_MEASUREMENT_COUNT:
      listener.onMeasurementCountReceived(this, data[0] & 0xFF);
      break;
    default:
      break;
    }
  }

  /**
   * Receives GATT events on a binder thread and hands each one to the BLE thread.
   */
  private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

    @Override
    public void onConnectionStateChange(final BluetoothGatt gatt, final int status,
        final int newState) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          TNTBLEPeripheral.this.onConnectionStateChange(gatt, status, newState);
        }
      });
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          TNTBLEPeripheral.this.onServicesDiscovered();
        }
      });
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt,
        BluetoothGattDescriptor descriptor, int status) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          onNotificationsEnabled();
        }
      });
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt,
        BluetoothGattCharacteristic characteristic) {
      final byte[] value = characteristic.getValue().clone();
      handler.post(new Runnable() {
        @Override
        public void run() {
          onNotified(value);
        }
      });
    }
  };

}
