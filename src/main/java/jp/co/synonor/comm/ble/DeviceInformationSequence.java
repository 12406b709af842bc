/*
 * Runs the device-information exchange on one peripheral as a chain of request and response steps:
 * an optional UUID check, then a write of the current date, then a request for device information.
 * onStart sends the first message, and each successful response in onResponse sends the next one,
 * so the message type that comes back fixes the order. A transport error, a nonzero status or an
 * unparseable payload ends the sequence through notifyFailed. A parsed result is stored for
 * getDeviceInformation before notifyComplete.
 */
package jp.co.synonor.comm.ble;

import android.os.AsyncTask;

import java.util.Date;
import java.util.UUID;

/**
 * デバイス情報を取得する通信シーケンスに該当するクラスです.
 * UUID の検証、日時の設定を行った後にデバイス情報の取得コマンドを送信します.
 */
final class DeviceInformationSequence extends TNTBLEMessageSequence {
    /**
     * 検証する UUID. null の場合は検証を行いません.
     */
    private final UUID uuid;

    /**
     * Cleared either by cancelTimeout or by the task itself after its wait.
     */
    private TimeoutTask timeoutTask;

    /** 処理結果としてのデバイス情報. */
    private TNTDeviceInformation deviceInformation;

    /**
     * コンストラクタです.
     *
     * @param uuid
     *            検証する UUID. 不要な場合は null.
     * @param peripheral
     *            BLEペリフェラル
     * @param listener
     *            シーケンス通信の完了通知を受け取るリスナ
     */
    public DeviceInformationSequence(final UUID uuid, final TNTBLEPeripheral peripheral,
            final TNTBLEMessageSequence.TNTBLEMessageSequenceListener listener) {
        super(TNTBLEMessageSequenceType.CONNECT_TO_PERIPHERAL, peripheral, listener);
        this.uuid = uuid;
    }

    /**
     * 取得したデバイス情報を返します.
     */
    public final TNTDeviceInformation getDeviceInformation() {
        // Null until a RETRIEVE_DEVICE_INFO response has been parsed; it is set back to null when
        // that parse fails.
        return this.deviceInformation;
    }

    @Override
    protected final void onStart() {
        // With no UUID the check is skipped and the chain starts at the date write. Unlike the
        // later steps, an IllegalStateException from sendMessage is not caught here and reaches
        // the caller of onStart.
        TNTBLEMessage msg;
        if (uuid != null) {
            msg = TNTBLEMessage.createVerifyUuidMessage(uuid);
            this.getPeripheral().sendMessage(msg);
        } else {
            msg = TNTBLEMessage.createWriteDateMessage(new Date());
            this.getPeripheral().sendMessage(msg);
        }
    }

    @Override
    protected final void onCancel() {
        this.cancelTimeout();
    }

    /**
     * Marks the task as no longer running and drops the reference; when no task is pending it does
     * nothing, so every response and every cancel can call it.
     */
    private synchronized void cancelTimeout() {
        if (timeoutTask != null) {
            this.timeoutTask.running = false;
            this.timeoutTask = null;
        }
    }

    @Override
    public final void onResponse(final TNTBLEMessage message, final TNTBLEResponse response, final int errorCode) {
        // Any response, successful or not, ends the wait for the pending request, so the timeout
        // is cleared before the result is examined.
        cancelTimeout();
        // NONE is success here. Any other code is passed to notifyFailed unchanged.
        if (errorCode == TNTBLEError.NONE) {
            // A nonzero status fails the sequence with status as the code, before the payload is
            // read.
            if (response.status != 0) {
                this.notifyFailed(response.status);
                return;
            }

            final byte[] result = response.data;

            // Only the three message types this sequence sends are handled; a response of another
            // type neither completes nor fails the sequence here.
            switch (message.type) {
                case TNTBLEMessage.TNTBLEMessageType.VERIFY_UUID:
                    // The first payload byte is the device's result, read unsigned: a byte of 0xFF
                    // gives 255, which fails like any other nonzero value.
                    int status = result[0] & 0xff;
                    // UUIDの検証に成功した場合は、日時の設定コマンドを送信する。
                    if (status == 0) {
                        TNTBLEMessage msg = TNTBLEMessage.createWriteDateMessage(new Date());
                        // BUSY is reported when the next command cannot be sent, and
                        // BLE_CONNECTION_FAILED when the device returns a nonzero status.
                        try {
                            this.getPeripheral().sendMessage(msg);
                        } catch (IllegalStateException e) {
                            this.notifyFailed(TNTBLEError.BUSY);
                        }
                    } else {
                        this.notifyFailed(TNTBLEError.BLE_CONNECTION_FAILED);
                    }
                    break;

                case TNTBLEMessage.TNTBLEMessageType.WRITE_DATE:
                    status = result[0] & 0xff;
                    // 日時の設定に成功した場合は、デバイス情報の取得コマンドを送信する。
                    if (status == 0) {
                        // The device type from the peripheral selects the information request, and
                        // the same type is passed to parse for its reply.
                        final TNTBLEMessage msg = TNTBLEMessage.createRetrieveDeviceInfoMessage(this.getPeripheral().getDeviceType());
                        try {
                            this.getPeripheral().sendMessage(msg);
                        } catch (IllegalStateException e) {
                            this.notifyFailed(TNTBLEError.BUSY);
                        }
                    } else {
                        this.notifyFailed(TNTBLEError.BLE_CONNECTION_FAILED);
                    }

                    break;

                case TNTBLEMessage.TNTBLEMessageType.RETRIEVE_DEVICE_INFO:
                    // A null result from parse fails the sequence with UNKNOWN instead of
                    // completing it.
                    deviceInformation = TNTDeviceInformation.parse(this.getPeripheral().getDeviceType(), result);
                    if (deviceInformation == null) {
                        this.notifyFailed(TNTBLEError.UNKNOWN);
                        break;
                    }

                    this.notifyComplete(TNTBLEError.NONE);
                    break;
            }
        } else {
            this.notifyFailed(errorCode);
        }
    }

    /**
     * Background task that sleeps for the timeout period and then drops the owner's reference to
     * itself; running is the flag that cancelTimeout sets to false.
     */
    final class TimeoutTask extends AsyncTask {
        public volatile boolean running;

        private DeviceInformationSequence owner;

        @Override
        protected final Object doInBackground(Object... params) {
            try {
                // 10 * 1000 ms is a ten-second wait; an interrupt ends it early, and the reference
                // is still cleared below.
                Thread.sleep(10 * 1000);
            } catch (InterruptedException e) {
                // do nothing
            }

            this.owner.timeoutTask = null;

            return 0;
        }
    }
}
