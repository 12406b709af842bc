package jp.co.synonor.comm.ble;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The abstraction of a certain data exchange process with a peripheral device.
 * The implementation class reports the events of the process to its
 * {@link TNTBLEMessageSequenceListener}.
 */
abstract class TNTBLEMessageSequence {

  public static class TNTBLEMessageSequenceType {
    /**
     * Type constant which indicates connect to bluetooth low energy peripheral.
     */
    public final static int CONNECT_TO_PERIPHERAL = 0x00;
  }

  /**
   * Sequence event listener interface.
   */
  public interface TNTBLEMessageSequenceListener {
    /**
     * Called when a sequence completes.
     * 
     * @param completion
     *          The completion state of the sequence
     */
    void onSequenceComplete(int completion);

    /**
     * Called when a sequence fails.
     * 
     * @param errorCode
     *          The reason of sequence failure
     */
    void onSequenceFailed(int errorCode);

    /**
     * Called when a sequence is canceled.
     * 
     * @param reason
     *          The reason of sequence canceled
     */
    void onSequenceCanceled(int reason);
  }

  /**
   * Set by start and cleared by cancel, so a cancelled sequence can be started again.
   */
  private AtomicBoolean started;

  private final TNTBLEPeripheral peripheral;
  private final int sequenceType;
  private final TNTBLEMessageSequenceListener listener;

  protected TNTBLEMessageSequence(int sequenceId, TNTBLEPeripheral peripheral, TNTBLEMessageSequenceListener listener) {
    this.started = new AtomicBoolean();
    this.sequenceType = sequenceId;
    this.peripheral = peripheral;
    this.listener = listener;
  }

  /**
   * Starts the sequence.
   * 
   * @throws IllegalStateException
   *           if the sequence is already started
   */
  public final void start() {
    // compareAndSet lets only one of several concurrent start calls succeed. Any other start
    // throws until cancel clears the flag.
    if (started.compareAndSet(false, true)) {
      onStart();
    } else {
      throw new IllegalStateException();
    }
  }

  public final void cancel() {
    // Cancelling before start, or cancelling twice, does nothing and does not call onCancel.
    if (!started.get()) {
      return;
    }

    onCancel();
    // Cleared only after onCancel returns, so a start call made from inside onCancel still throws.
    started.set(false);
  }

  /**
   * Called when the process is being initiated.
   */
  protected abstract void onStart();

  protected abstract void onCancel();

  /**
   * Called when a response from the peripheral device is received.
   * 
   * @param request
   *          The request message
   * @param response
   *          The response data in {@link TNTBLEResponse} format
   * @param errorCode
   *          {@link TNTBLEError#NONE}, or the error that kept the response from being read
   */
  public void onResponse(TNTBLEMessage request, TNTBLEResponse response, int errorCode) {
  }

  /**
   * Returns the type of sequence according to
   * {@link TNTBLEMessageSequenceType}
   * 
   * @return sequence type
   */
  public final int getSequenceType() {
    return sequenceType;
  }

  // =========================================================================
  //
  // Protected API.
  //
  // =========================================================================

  /**
   * Returns the peripheral for which a sequence is defined
   * 
   * @return The peripheral which is used
   */
  protected final TNTBLEPeripheral getPeripheral() {
    return peripheral;
  }

  protected final synchronized void notifyComplete(int code) {
    if (listener != null) {
      listener.onSequenceComplete(code);
    }
  }

  /**
   * Both notify methods lock the sequence, so completion and failure reports for one instance
   * never overlap.
   */
  protected final synchronized void notifyFailed(int errorCode) {
    if (listener != null) {
      listener.onSequenceFailed(errorCode);
    }
  }

}
