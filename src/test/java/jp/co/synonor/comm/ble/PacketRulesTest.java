/*
 * Checks the byte-level rules the library's messages follow: the size-and-checksum frame around
 * requests and responses, the tag formats that TNTDeviceInformation and MeasurementBase read, and
 * the round trip of TNTUserInformation's encoding. Each test builds raw packets with
 * ScaleTestBase.bytes, so every expected value can be traced back to its bytes.
 */
package jp.co.synonor.comm.ble;

import static jp.co.synonor.comm.ble.ScaleTestBase.bytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The wire rules the requests rest on: framing, checksums and the TLV formats.
 */
@RunWith(RobolectricTestRunner.class)
public class PacketRulesTest {

  @Test
  public void requestsAndResponsesAreFramedWithASizeAndAChecksum() {
    // size 4 (type, payload, checksum), type 0x1000, user 3, ~(0x04 + 0x10 + 0x03)
    assertArrayEquals(bytes(0x00, 0x04, 0x10, 0x00, 0x03, 0xE8),
        TNTBLEMessage.createRetrieveUserInfoMessage(3).toBytes());

    // The checksum is ~(0x05 + 0x90 + 0x07) = ~0x9C = 0x63. The size of 5 counts the type, the
    // status, one data byte and the checksum, which leaves data of just 0x07.
    final TNTBLEResponse response =
        TNTBLEResponse.parse(bytes(0x00, 0x05, 0x90, 0x00, 0x00, 0x07, 0x63));
    assertEquals(0x9000, response.responseType);
    assertEquals(0, response.status);
    assertArrayEquals(bytes(0x07), response.data);

    // The checksum is one less than 0x63, so parsing yields null.
    assertNull(TNTBLEResponse.parse(bytes(0x00, 0x05, 0x90, 0x00, 0x00, 0x07, 0x62)));
    // Checksum 0x61 matches ~(0x07 + 0x90 + 0x07) for a size of 7. Only five bytes follow the size
    // field, though, so the frame is rejected.
    assertNull(TNTBLEResponse.parse(bytes(0x00, 0x07, 0x90, 0x00, 0x00, 0x07, 0x61)));
    // The sum is correct here, ~(0x04 + 0x90) = 0x6B, but the frame has a status and no data byte,
    // so it also parses to null.
    assertNull(TNTBLEResponse.parse(bytes(0x00, 0x04, 0x90, 0x00, 0x00, 0x6B)));
  }

  @Test
  public void deviceInformationTakesTheModelNameFromAPacketOrTheModelCode() {
    // 0x00 0x7D is 125, read as 12.5 for the timeout. The 0x7E 0x21 packet gives its length, 7,
    // which covers the 0x6A 0x16 name tag and its five characters.
    final TNTDeviceInformation info = TNTDeviceInformation.parse(0, bytes(
        0x00, 0x01, 0x00, 0x50,
        0x6A, 0x12, 0x00, 0x7D,
        0x7E, 0x21, 0x07, 0x6A, 0x16, 'B', 'C', '-', '1', '0',
        0x6A, 0x11, 80));
    assertEquals("0050", info.getISMNModel());
    assertEquals("BC-10", info.getModelName());
    assertEquals("12.5", info.getMeasurementTimeout());
    assertEquals("80", info.getBatteryLevel());

    // Without a name packet, the model name comes from the model code, trailing space included.
    assertEquals("RD-901 ", TNTDeviceInformation.parse(0, bytes(0, 1, 0, 0x89)).getModelName());
    // Two trailing bytes that form no complete packet make the whole parse fail.
    assertNull(TNTDeviceInformation.parse(0, bytes(0, 1, 0, 0x89, 0x12, 0x34)));
    // A packet too short for its own code is passed over.
    assertEquals("RD-901 ",
        TNTDeviceInformation.parse(0, bytes(0, 1, 0, 0x89, 0x7E, 0x21, 0x00)).getModelName());
  }

  @Test
  public void measurementTagsReadTheirOwnWidthsAndMarkers() {
    // The same byte 0x85 reads as -5 for the muscle mass score, but as -123, its two's-complement
    // value, for the muscle quality judgement inside the 0x7E 0x21 wrapper. 0x13 0x88 is 5000,
    // shown as 50.00; 0x19 0x91 is 6545, shown as 65.45.
    final TNTMeasurementInformation info = MeasurementBase.parse(TNTUnit.KILOGRAM, bytes(
        0x60, 0x25, 0x00, 0x7B,
        0x60, 0x23, 0x00, 0x00, 0x13, 0x88,
        0x60, 0x24, 0x85,
        0x60, 0x6E, 0xFF,
        0x60, 0x2F, 0xFF, 0xFF,
        0x60, 0x27, 0xFF, 0xFF,
        0x60, 0x54, 0x09, 0x60,
        0x6A, 0x32, 0x00, 0x01,
        0x6A, 0x33, 0x00, 0x1C, 0x21,
        0x7E, 0x21, 0x03, 0x60, 0x5B, 0xFF,
        0x7E, 0x21, 0x03, 0x60, 0x7E, 0x85,
        0x60, 0x21, 0x00, 0x00, 0x19, 0x91));
    assertEquals("12.3", info.getVisceralFat());
    assertEquals("50.00", info.getMuscleMass());
    assertEquals(-5, info.getMuscleMassScore());
    // All-ones values come back as 0 or as "Error" depending on the field, never as their raw
    // numbers.
    assertEquals(0, info.getEpPulse());
    assertEquals(0, info.getBasalMetabolicRateJudgement());
    assertEquals("Error", info.getBasalMetabolicRate());
    // 0x09 0x60 is 2400, shown without decimals.
    assertEquals("2400", info.getDailyCaloricIntake());
    assertEquals(0, info.getMuscleQuality());
    assertEquals(-123, info.getMuscleQualityJudgement());
    assertEquals("65.45", info.getWeight());
    final Calendar date = Calendar.getInstance();
    date.setTime(info.getDate());
    assertEquals(2, date.get(Calendar.DAY_OF_MONTH));
    assertEquals(1, date.get(Calendar.HOUR_OF_DAY));
    assertEquals(0, date.get(Calendar.SECOND));

    // A wrapper of length 4 around an all-ones intake value yields "0".
    assertEquals("0", MeasurementBase.parse(1, bytes(0x7E, 0x21, 0x04, 0x60, 0x54, 0xFF, 0xFF))
        .getDailyCaloricIntake());
    // A wrapper of length 0 adds nothing, and the tag after it is still read.
    assertEquals("12.3", MeasurementBase.parse(1, bytes(0x7E, 0x21, 0x00, 0x60, 0x25, 0x00, 0x7B))
        .getVisceralFat());
    // The weight tag needs four value bytes; with only three, the whole measurement is null.
    assertNull(MeasurementBase.parse(1, bytes(0x60, 0x21, 0x00, 0x00, 0x19)));
    assertNull(MeasurementBase.parse(1, bytes(0x12, 0x34)));
  }

  @Test
  public void userInformationDecodesWhatItEncodes() {
    final TNTUserInformation user = new TNTUserInformation();
    user.setNickname("ABCDEFGHIJK");
    user.setHeight("170.5");
    user.setWeight("65.5");
    user.setBodyFat("22.5");
    user.setStrideLengthWalking("70.5");
    user.setStepsDistinctionLevel(3);
    final Date midnight = new GregorianCalendar(1990, Calendar.MAY, 1).getTime();
    user.setDateOfBirth(midnight);

    // The first encoded byte is the host database type, 2, so decoding starts one byte in.
    final byte[] message = TNTUserInformation.encodeMessage(2, user, 1,
        TNTDeviceInformation.parse(0, bytes(0, 1, 0, 0x88)));
    assertEquals(2, message[0]);
    final TNTUserInformation decoded =
        TNTUserInformation.decodeMessage(Arrays.copyOfRange(message, 1, message.length));
    // Eleven characters go in and ten come back for model 0x88.
    assertEquals("ABCDEFGHIJ", decoded.getNickname());
    assertEquals("170.5", decoded.getHeight());
    // Weight and body fat come back with two decimals, while height and stride keep one.
    assertEquals("65.50", decoded.getWeight());
    assertEquals("22.50", decoded.getBodyFat());
    assertEquals("70.5", decoded.getStrideLengthWalking());
    assertEquals(3, decoded.getStepsDistinctionLevel());
    // Only the date part is compared, formatted as year-month-day.
    assertEquals(String.format("%tF", midnight), String.format("%tF", decoded.getDateOfBirth()));

    // A model without the extended nickname gets only its first five characters.
    final byte[] shortForm = TNTUserInformation.encodeMessage(2, user, 1,
        TNTDeviceInformation.parse(0, bytes(0, 1, 0, 0x90)));
    assertEquals("ABCDE", TNTUserInformation
        .decodeMessage(Arrays.copyOfRange(shortForm, 1, shortForm.length)).getNickname());
  }
}
