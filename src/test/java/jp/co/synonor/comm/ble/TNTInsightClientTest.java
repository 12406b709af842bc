/*
 * Checks TNTInsightClient and InfoSender against StandInInsightServer. Before each test the server
 * starts and its URL goes into the system property named by InfoSender.INSIGHT_SERVER_PROPERTY;
 * after each test the server stops and the property is cleared. Statuses arrive through a callback
 * into a blocking queue. The helper send returns the first object of the JSON array the server
 * received, so tests inspect the log's appInfo, deviceInfo, userInfo and measData sections.
 */
package jp.co.synonor.comm.ble;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jp.co.synonor.comm.ble.stubs.StandInInsightServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TNTInsightClientTest {

  private final Context context = RuntimeEnvironment.getApplication();
  private final BlockingQueue<Integer> statuses = new LinkedBlockingQueue<>();
  private StandInInsightServer server;

  @Before
  public void startServer() throws Exception {
    server = new StandInInsightServer();
    System.setProperty(InfoSender.INSIGHT_SERVER_PROPERTY, server.url());
  }

  @After
  public void stopServer() {
    server.stop();
    System.clearProperty(InfoSender.INSIGHT_SERVER_PROPERTY);
  }

  /** Sends the log and returns the one object that the server received. */
  private JSONObject send(TNTDeviceInformation device, TNTMeasurementInformation measurement)
      throws Exception {
    final TNTUserInformation user = new TNTUserInformation();
    user.setNickname("TARO");
    user.setHeight("170.5");
    TNTInsightClient.sendInfo(context, UUID.randomUUID(), device, user, measurement,
        statuses::add, null);
    assertEquals(200, (int) statuses.poll(10, TimeUnit.SECONDS));
    return new JSONArray(server.received.get(0)).getJSONObject(0);
  }

  @Test
  public void theInsightLogOfABodyCompositionMeasurementReachesTheServer() throws Exception {
    final JSONObject log = send(
        TNTDeviceInformation.parse(TNTDeviceType.BODY_COMPOSITION_MONITOR, ScaleTestBase.DEVICE_INFO),
        MeasurementBase.parse(TNTUnit.KILOGRAM, TNTBLEPeripheralTest.MEASUREMENT));
    assertEquals(context.getPackageName(),
        log.getJSONArray("appInfo").getJSONObject(0).getString("appid"));
    // The device's address appears without separators in the log's bdAdr field.
    assertEquals("001122334455",
        log.getJSONArray("deviceInfo").getJSONObject(0).getString("bdAdr"));
    assertEquals("TARO", log.getJSONArray("userInfo").getJSONObject(0).getString("nickname"));
    final JSONObject weight = log.getJSONArray("measData").getJSONObject(0)
        .getJSONArray("data").getJSONObject(0);
    assertEquals("Weight", weight.getString("t"));
    assertEquals("65.45", weight.getString("v"));
    // The unit follows the KILOGRAM given to parse, not anything in the measurement bytes.
    assertEquals("kg", weight.getString("u"));
  }

  @Test
  public void anActivityDevicesLogCarriesTheActivityArrays() throws Exception {
    // An activity device built from its type alone, without parsed information.
    final JSONArray data = send(new TNTDeviceInformation(TNTDeviceType.ACTIVITY_MONITOR),
        MeasurementBase.parse(TNTUnit.KILOGRAM, TNTBLEPeripheralTest.STEPS))
        .getJSONArray("measData").getJSONObject(0).getJSONArray("data");
    final JSONObject stepsRun = data.getJSONObject(0);
    assertEquals("StepsRun", stepsRun.getString("t"));
    assertEquals(24, stepsRun.getJSONArray("v").length());
    assertEquals("230", stepsRun.getJSONArray("v").getString(23));
  }

  @Test
  public void aLogWithoutDeviceInformationHasAnEmptyDeviceAndData() throws Exception {
    final JSONObject log = send(null,
        MeasurementBase.parse(TNTUnit.KILOGRAM, TNTBLEPeripheralTest.MEASUREMENT));
    // Without device information, the deviceInfo entry is an empty object and no measurement data
    // is written, although a measurement was given.
    assertEquals(0, log.getJSONArray("deviceInfo").getJSONObject(0).length());
    assertEquals(0, log.getJSONArray("measData").getJSONObject(0).getJSONArray("data").length());
  }

  @Test
  public void theStatusIsZeroWithoutJsonAndMinusOneWithoutAServer() throws Exception {
    // Run directly with no JSON, the sender reports status 0.
    new InfoSender(null, statuses::add, null).run();
    assertEquals(0, (int) statuses.take());

    // With the server stopped the post fails and the status is -1; the longer wait leaves room for
    // the failed connection attempt.
    server.stop();
    TNTInsightClient.sendInfo(context, null, new TNTDeviceInformation(0), null, null,
        statuses::add, null);
    assertEquals(-1, (int) statuses.poll(30, TimeUnit.SECONDS));
  }
}
