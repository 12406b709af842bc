package jp.co.synonor.comm.ble.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Stand-in for the scale, a BLE device that is not rebuilt here. Under Robolectric it is a
 * BluetoothDevice named TNT_PAIR that offers the service and characteristic of this SDK level,
 * parses each request packet written to it, and answers with a response packet built from the data
 * its caller gave it, notified in pieces of at most 20 bytes.
 */
public final class StandInScale {

	public static final String NAME = "TNT_PAIR";

	public static final UUID SERVICE = UUID.fromString("273e5107-6b90-4779-83b8-b8bf1dadac35");

	public static final UUID CHARACTERISTIC = UUID.fromString("273e510e-6b90-4779-83b8-b8bf1dadac35");

	private static final UUID NOTIFICATION_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/** The status answered where the stand-in has nothing to give. */
	public static final int NO_DATA = 4;

	public final BluetoothDevice device;

	/** Answer to RETRIEVE_DEVICE_INFO. */
	public volatile byte[] deviceInformation;

	/** Set by SAVE_UUID, checked by VERIFY_UUID. */
	public volatile UUID savedUuid;

	/** User-information bytes by user number, for RETRIEVE_USER_INFO. */
	public final Map<Integer, byte[]> users = new HashMap<>();

	/** The device's user information, answered to EXCHANGE_USER_INFO. */
	public volatile byte[] deviceUser;

	/** The payload of the last EXCHANGE_USER_INFO, as the host sent it. */
	public volatile byte[] receivedUser;

	/** Answer to MEASURE. */
	public volatile byte[] measurement;

	/** Answers to RETRIEVE_MEASUREMENT_COUNT and RETRIEVE_MEASUREMENT_INFO. */
	public final List<byte[]> storedMeasurements = new CopyOnWriteArrayList<>();

	/** The type of every request received, in order. */
	public final List<Integer> requests = new CopyOnWriteArrayList<>();

	private final BluetoothAdapter adapter;
	private final BluetoothGattService service;
	private volatile BluetoothGatt gatt;

	public StandInScale(BluetoothAdapter adapter, String address, boolean bonded, byte[] deviceInformation) {
		this.adapter = adapter;
		this.deviceInformation = deviceInformation;
		device = adapter.getRemoteDevice(address);
		shadowOf(device).setBondState(bonded ? BluetoothDevice.BOND_BONDED : BluetoothDevice.BOND_NONE);
		shadowOf(device).setAlias(NAME);
		shadowOf(device).setGattConnectionInterceptor(this::onNewGattConnection);

		service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		final BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		characteristic.addDescriptor(new BluetoothGattDescriptor(NOTIFICATION_DESCRIPTOR,
				BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(characteristic);
	}

	/**
	 * Waits up to five seconds for a scan, then hands the scan record to every scan callback. With
	 * withName false the record has no name, and the device is known only by its alias.
	 */
	public void advertise(boolean withName) throws InterruptedException {
		final ShadowBluetoothAdapter shadowAdapter = shadowOf(adapter);
		for (int i = 0; shadowAdapter.getLeScanCallbacks().isEmpty(); i++) {
			if (i == 500) {
				throw new IllegalStateException("nobody scans");
			}
			Thread.sleep(10);
		}
		final byte[] name = NAME.getBytes();
		final ByteArrayOutputStream record = new ByteArrayOutputStream();
		record.write(new byte[] { 2, 0x01, 0x06 }, 0, 3);
		if (withName) {
			record.write(name.length + 1);
			record.write(0x09);
			record.write(name, 0, name.length);
		}
		for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowAdapter.getLeScanCallbacks())) {
			callback.onLeScan(device, -60, record.toByteArray());
		}
	}

	/** The GATT client of the last connection. */
	public BluetoothGatt gatt() {
		return gatt;
	}

	/** The device drops the link. */
	public void dropConnection() {
		shadowOf(gatt).notifyDisconnection(device.getAddress());
	}

	private void onNewGattConnection(final BluetoothGatt newGatt) {
		gatt = newGatt;
		final ShadowBluetoothGatt shadowGatt = shadowOf(newGatt);
		shadowGatt.addDiscoverableService(service);
		shadowGatt.allowCharacteristicNotification(service.getCharacteristic(CHARACTERISTIC));
		final BluetoothGattCallback client = shadowGatt.getGattCallback();
		shadowGatt.setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
				client.onConnectionStateChange(g, status, newState);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) {
				client.onServicesDiscovered(g, status);
			}

			@Override
			public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
				client.onDescriptorWrite(g, descriptor, status);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
				final byte[] request = c.getValue().clone();
				client.onCharacteristicWrite(g, c, status);
				for (byte[] response : answer(request)) {
					for (int i = 0; i < response.length; i += 20) {
						final byte[] piece = Arrays.copyOfRange(response, i, Math.min(i + 20, response.length));
						c.setValue(piece);
						client.onCharacteristicChanged(g, c, piece);
					}
				}
			}
		});
		shadowGatt.notifyConnection(device.getAddress());
	}

	/**
	 * A request is size(2, not counting itself), type(2), payload and checksum(1); the answer to type
	 * T is size(2), T | 0x8000 (2), status(1), data and checksum(1).
	 */
	private List<byte[]> answer(byte[] request) {
		final int type = ((request[2] & 0xFF) << 8) | (request[3] & 0xFF);
		final byte[] payload = Arrays.copyOfRange(request, 4, request.length - 1);
		requests.add(type);
		final List<byte[]> answers = new ArrayList<>();
		if (((request[0] & 0xFF) << 8 | (request[1] & 0xFF)) != request.length - 2
				|| checksum(request, request.length - 1) != (request[request.length - 1] & 0xFF)) {
			answers.add(response(type, 1, null));
			return answers;
		}
		switch (type) {
		case 0x0002:
			savedUuid = UUID.fromString(new String(payload));
			answers.add(response(type, 0, new byte[] { 0 }));
			break;
		case 0x0003:
			final boolean same = UUID.fromString(new String(payload)).equals(savedUuid);
			answers.add(response(type, 0, new byte[] { (byte) (same ? 0 : 1) }));
			break;
		case 0x0020:
			answers.add(response(type, 0, deviceInformation));
			break;
		case 0x1000:
			answers.add(response(type, 0, users.get(payload[0] & 0xFF)));
			break;
		case 0x1002:
			receivedUser = payload;
			answers.add(response(type, 0, deviceUser));
			break;
		case 0x2010:
			answers.add(response(type, 0, measurement));
			break;
		case 0x3000:
			answers.add(response(type, 0, new byte[] { (byte) storedMeasurements.size() }));
			break;
		case 0x3010:
			final int count = payload[0] & 0xFF;
			for (int i = 0; i < Math.min(count, storedMeasurements.size()); i++) {
				answers.add(response(type, 0, storedMeasurements.get(i)));
			}
			if (answers.size() < Math.max(1, count)) {
				answers.add(response(type, 0, null));
			}
			break;
		default:
			// DISCONNECT, WRITE_DATE: accepted
			answers.add(response(type, 0, new byte[] { 0 }));
			break;
		}
		return answers;
	}

	/** A null data answers NO_DATA. */
	private static byte[] response(int requestType, int status, byte[] data) {
		if (data == null) {
			status = NO_DATA;
			data = new byte[] { 0 };
		}
		final byte[] packet = new byte[data.length + 6];
		final int size = packet.length - 2;
		final int type = requestType | 0x8000;
		packet[0] = (byte) (size >> 8);
		packet[1] = (byte) size;
		packet[2] = (byte) (type >> 8);
		packet[3] = (byte) type;
		packet[4] = (byte) status;
		System.arraycopy(data, 0, packet, 5, data.length);
		packet[packet.length - 1] = (byte) checksum(packet, packet.length - 1);
		return packet;
	}

	/** The inverted low byte of the sum of the first length bytes. */
	private static int checksum(byte[] packet, int length) {
		int sum = 0;
		for (int i = 0; i < length; i++) {
			sum += packet[i] & 0xFF;
		}
		return (sum & 0xFF) ^ 0xFF;
	}
}
