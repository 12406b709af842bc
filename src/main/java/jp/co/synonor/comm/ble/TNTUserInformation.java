/*
 * Holds one user's profile and converts it to and from the TLV byte format exchanged with the
 * device. Most values live in a string-keyed map: integer fields are boxed as Integer and
 * measurements are kept as decimal strings. The date, date of birth and unit setting have their
 * own fields. encodeMessage writes a leading method byte and then tag/value pairs, choosing the
 * measurement fields by serviceType and adding the long nickname by device model. decodeMessage
 * walks a tag stream in any order and applies each value through the setters.
 */
package jp.co.synonor.comm.ble;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.synonor.comm.ble.log.Logger;

/**
 * ユーザ情報を管理するクラスです.
 */
public class TNTUserInformation {

    /** TLV タグ: 日時(日). */
    private static final int TLV_USER_DATETIME_DAY = 27186;

    /** TLV タグ: 日時(秒). */
    private static final int TLV_USER_DATETIME_SECOND = 27187;

    /** TLV タグ: ニックネーム(5バイト). */
    private static final int TLV_B_NICKNAME = 27197;

    /** TLV タグ: ニックネーム(10バイト). */
    private static final int TLV_C_NICKNAME = 32290;

    /** TLV タグ: 生年月日. */
    private static final int TLV_USER_DOB = 27196;

    /** TLV タグ: 性別. */
    private static final int TLV_USER_GENDER = 27191;

    /** TLV タグ: 体型. */
    private static final int TLV_ATHLETE_TYPE = 27192;

    /** TLV タグ: 身長. */
    private static final int TLV_HEIGHT = 27198;

    /** TLV タグ: 活動量. */
    private static final int TLV_ACTIVITY = 27195;

    /** TLV タグ: 風袋. */
    private static final int TLV_TARE = 24655;

    /** TLV タグ: 単位設定. */
    private static final int TLV_UNITS_SETUP = 27157;

    /** TLV タグ: 地域. */
    private static final int TLV_MEASUREMENT_AREA = 27155;

    /** TLV タグ: 体重. */
    private static final int TLV_WEIGHT = 24609;

    /** TLV タグ: 体脂肪率. */
    private static final int TLV_BODY_FAT = 24610;

    /** TLV タグ: 歩幅(歩行). */
    private static final int TLV_STRIDE_WALKING = 25402;

    /** TLV タグ: 歩幅(走行). */
    private static final int TLV_STRIDE_RUNNING = 25403;

    /** TLV タグ: 歩数判定レベル. */
    private static final int TLV_STEPS_JUDGMENT_LEVEL = 25404;

    /** ユーザ情報の値をキーごとに保持します. */
    private final Map<String, Object> values = new LinkedHashMap<>();

    /** 単位を保持します. */
    private int unit = 0;

    /**
     * Starts at 2000-01-01 00:00:00.000 in the default time zone; decodeMessage adds decoded days
     * and seconds onto this base, and encodeMessage writes this date as an offset from 2000.
     */
    private final Calendar date;

    /**
     * Starts at 1900-01-01 midnight; decoding adds a day count to this base, and encoding writes
     * the count of days from 1900 through BtUtil.
     */
    private final Calendar dateOfBirth;

    public Date getDate() {
        // Calendar.getTime returns a new Date, so changing the result does not alter this object.
        return this.date.getTime();
    }

    public void setDate(final Date date) {
        // Only the instant is copied into the existing Calendar; the Calendar itself is never
        // replaced, which lets the field stay final.
        this.date.setTime(date);
    }

    /**
     * ニックネームを取得します.
     * @return ニックネーム
     */
    public String getNickname() {
        // Null when no nickname has been set or decoded.
        return getStringValue("Nickname");
    }

    /**
     * ニックネームを設定します.
     * @param nickname ニックネーム
     */
    public void setNickname(final String nickname) {
        values.put("Nickname", nickname);
    }

    /**
     * 生年月日を取得します.
     * @return 生年月日
     */
    public Date getDateOfBirth() {
        return this.dateOfBirth.getTime();
    }

    /**
     * 生年月日を設定します.
     * @param date 生年月日
     */
    public void setDateOfBirth(final Date date) {
        this.dateOfBirth.setTime(date);
    }

    /**
     * 性別を取得します.
     * @return 性別
     */
    public int getGender() {
        // Returns 0 when unset, which is the same code as TNTGender.MALE, so here an unset gender
        // reads the same as male.
        return getIntValue("Gender");
    }

    /**
     * 性別を設定します.
     * @param gender 性別
     */
    public void setGender(final int gender) {
        values.put("Gender", gender);
    }

    /**
     * 身長を取得します.
     * @return 身長
     */
    public String getHeight() {
        return getStringValue("Height");
    }

    /**
     * 身長を設定します.
     * @param height 身長
     */
    public void setHeight(final String height) {
        // Stored as text; encodeMessage parses it as a float and sends tenths, so "170.5" becomes
        // 1705.
        values.put("Height", height);
    }

    /**
     * 身長の単位を取得します.
     * 現在の単位設定に対応する長さの単位が返却されます.
     * @return 単位
     */
    public String getHeightUnit() {
        return TNTUnit.getLengthUnit(unit);
    }

    /**
     * 単位設定を取得します.
     * @return 単位
     */
    public int getUnit() {
        return unit;
    }

    /**
     * 単位設定を設定します.
     * @param unit 単位
     */
    public void setUnit(final int unit) {
        // Changes only the unit labels returned by the *Unit getters and the value sent under the
        // units tag; stored measurement strings are not converted.
        this.unit = unit;
    }

    /**
     * 体型を取得します.
     * @return 体型
     */
    public int getFigure() {
        return getIntValue("Figure");
    }

    /**
     * 体型を設定します.
     * @param figure 体型
     */
    public void setFigure(final int figure) {
        values.put("Figure", figure);
    }

    /**
     * 活動量を取得します.
     * @return 活動量
     */
    public int getActivityLevel() {
        return getIntValue("ActivityLevel");
    }

    /**
     * 活動量を設定します.
     * @param activityLevel 活動量
     */
    public void setActivityLevel(final int activityLevel) {
        values.put("ActivityLevel", activityLevel);
    }

    /**
     * 風袋を取得します.
     * @return 風袋
     */
    public String getTare() {
        return getStringValue("Tare");
    }

    /**
     * 風袋を設定します.
     * @param tare 風袋
     */
    public void setTare(final String tare) {
        // encodeMessage sends hundredths, so "1.25" is written as 125.
        values.put("Tare", tare);
    }

    /**
     * 風袋の単位を取得します.
     * 現在の単位設定に対応する重さの単位が返却されます.
     * @return 単位
     */
    public String getTareUnit() {
        return TNTUnit.getWeightUnit(unit);
    }

    /**
     * 地域を取得します.
     * @return 地域
     */
    public int getArea() {
        return getIntValue("Area");
    }

    /**
     * 地域を設定します.
     * @param area 地域
     */
    public void setArea(final int area) {
        // Area codes go out as a single byte, so TNTArea.UNKNOWN (-1) is written as 0xFF and
        // MACHINE as 0xFE.
        values.put("Area", area);
    }

    /**
     * 体重を取得します.
     * @return 体重
     */
    public String getWeight() {
        return getStringValue("Weight");
    }

    /**
     * 体重を設定します.
     * @param weight 体重
     */
    public void setWeight(final String weight) {
        // encodeMessage sends hundredths, so "65.5" is written as 6550.
        values.put("Weight", weight);
    }

    /**
     * 体重の単位を取得します.
     * 現在の単位設定に対応する重さの単位が返却されます.
     * @return 単位
     */
    public String getWeightUnit() {
        return TNTUnit.getWeightUnit(unit);
    }

    /**
     * 体脂肪率を取得します.
     * @return 体脂肪率
     */
    public String getBodyFat() {
        return getStringValue("BodyFat");
    }

    /**
     * 体脂肪率を設定します.
     * @param bodyFat 体脂肪率
     */
    public void setBodyFat(final String bodyFat) {
        // encodeMessage sends hundredths, so "22.5" is written as 2250.
        values.put("BodyFat", bodyFat);
    }

    /**
     * 体脂肪率の単位を取得します.
     * 現在の単位設定に対応する比率の単位が返却されます.
     * @return 単位
     */
    public String getBodyFatUnit() {
        return TNTUnit.getRatioUnit(unit);
    }

    /**
     * 歩幅(歩行)を取得します.
     * @return 歩幅(歩行)
     */
    public String getStrideLengthWalking() {
        return getStringValue("StrideLengthWalking");
    }

    /**
     * 歩幅(歩行)を設定します.
     * @param strideLengthWalking 歩幅(歩行)
     */
    public void setStrideLengthWalking(final String strideLengthWalking) {
        // encodeMessage sends tenths, so "70" is written as 700; the running stride uses the same
        // scale.
        values.put("StrideLengthWalking", strideLengthWalking);
    }

    /**
     * 歩幅(歩行)の単位を取得します.
     * 現在の単位設定に対応する長さの単位が返却されます.
     * @return 単位
     */
    public String getStrideLengthWalkingUnit() {
        return TNTUnit.getLengthUnit(unit);
    }

    /**
     * 歩幅(走行)を取得します.
     * @return 歩幅(走行)
     */
    public String getStrideLengthRunning() {
        return getStringValue("StrideLengthRunning");
    }

    /**
     * 歩幅(走行)を設定します.
     * @param strideLengthRunning 歩幅(走行)
     */
    public void setStrideLengthRunning(final String strideLengthRunning) {
        values.put("StrideLengthRunning", strideLengthRunning);
    }

    /**
     * 歩幅(走行)の単位を取得します.
     * 現在の単位設定に対応する長さの単位が返却されます.
     * @return 単位
     */
    public String getStrideLengthRunningUnit() {
        return TNTUnit.getLengthUnit(unit);
    }

    /**
     * 歩数判定レベルを取得します.
     * @return 歩数判定レベル
     */
    public int getStepsDistinctionLevel() {
        return getIntValue("StepsDistinctionLevel");
    }

    /**
     * 歩数判定レベルを設定します.
     * @param stepsDistinctionLevel 歩数判定レベル
     */
    public void setStepsDistinctionLevel(final int stepsDistinctionLevel) {
        // Negative levels are sent as 0.
        values.put("StepsDistinctionLevel", stepsDistinctionLevel);
    }

    /**
     * ユーザ情報を初期化します.
     */
    public TNTUserInformation() {
        // Every field, milliseconds included, is fixed, so both defaults are exact instants and
        // decoded offsets land on whole days and seconds.
        this.date = Calendar.getInstance();
        this.date.set(2000, 0, 1, 0, 0, 0);
        this.date.set(Calendar.MILLISECOND, 0);

        this.dateOfBirth = Calendar.getInstance();
        this.dateOfBirth.set(1900, 0, 1, 0, 0, 0);
        this.dateOfBirth.set(Calendar.MILLISECOND, 0);
    }

    /**
     * 文字列値を取得します.
     * @param key キー
     * @return 文字列値
     */
    private String getStringValue(final String key) {
        // Null when the key is absent; the setters store only Strings under these keys, and the
        // cast relies on that.
        return (String) values.get(key);
    }

    /**
     * 整数値を取得します.
     * @param key キー
     * @return 整数値
     */
    private int getIntValue(final String key) {
        // Absent keys read as 0; the setters always box ints under these keys, so the Integer cast
        // holds.
        if (values.containsKey(key)) {
            return (Integer) values.get(key);

        } else {
            return 0;
        }
    }

    /**
     * BLE メッセージの TLVエンコードを行います.
     *
     * @param method 先頭に書き込む値
     * @param ui ユーザ情報
     * @param serviceType 書き込む項目の種別 (0 または 1)
     * @param deviceInformation デバイスインフォメーション
     * @return メッセージ (TLV形式の byte列, エラーの場合 null)
     */
    static byte[] encodeMessage(final int method, final TNTUserInformation ui, final int serviceType,
            final TNTDeviceInformation deviceInformation) {
        // Stays null only if a write throws IOException; otherwise every field of the chosen set
        // is written, unset ones as 0 or zero padding.
        byte[] result = null;

        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try {
            // write(int) keeps only the low eight bits, so method must fit in one byte; for
            // example, 0x102 goes out as 0x02.
            b.write(method);

            // The date goes out as two tags: whole days since 2000 as 16 bits, then the seconds
            // within that day as 24 bits.
            BtUtil.writeUInt16(TLV_USER_DATETIME_DAY, b);
            BtUtil.writeUInt16(BtUtil.daysSince2000(ui.date.getTime()), b);

            BtUtil.writeUInt16(TLV_USER_DATETIME_SECOND, b);
            BtUtil.writeUInt24(BtUtil.secondsOfDay(ui.date.getTime()), b);

            // The short nickname has no length byte and is always exactly five bytes: up to the
            // first five characters, then zero padding, so "Taro" becomes T, a, r, o, 0.
            BtUtil.writeUInt16(TLV_B_NICKNAME, b);
            final byte[] nicknameArray = new byte[5];
            Arrays.fill(nicknameArray, (byte) 0);
            String nickname = ui.getNickname();
            if (nickname != null) {
                int nicknameLength = Math.min(nickname.length(), 5);
                System.arraycopy(ui.getNickname().substring(0, nicknameLength).getBytes(), 0, nicknameArray, 0,
                        nicknameLength);
            }
            b.write(nicknameArray, 0, nicknameArray.length);

            // Only models the device information marks as supported get the ten-byte nickname, and
            // it is preceded here by an explicit length byte of 10, which decodeMessage reads back
            // as the length.
            if (deviceInformation.isSupportedModel()) {
                BtUtil.writeUInt16(TLV_C_NICKNAME, b);
                b.write(10);
                final byte[] extendNicknameArray = new byte[10];
                Arrays.fill(extendNicknameArray, (byte) 0);
                // Uses the same truncation as the short form but with up to ten characters, so
                // "Taro" is followed by six zero bytes.
                if (nickname != null) {
                    int extendNicknameLength = Math.min(nickname.length(), 10);
                    System.arraycopy(ui.getNickname().substring(0, extendNicknameLength).getBytes(), 0,
                            extendNicknameArray, 0, extendNicknameLength);
                }
                b.write(extendNicknameArray, 0, extendNicknameArray.length);
            }

            BtUtil.writeUInt16(TLV_USER_DOB, b);
            BtUtil.writeUInt16(BtUtil.daysSince1900(ui.dateOfBirth.getTime()), b);

            // A missing gender is sent as 0, the same as getGender's default.
            int gender = 0;
            if (ui.values.containsKey("Gender")) {
                gender = ui.getGender();
            }

            BtUtil.writeUInt16(TLV_USER_GENDER, b);
            b.write(gender);

            // serviceType selects the measurement block. 0 sends figure, height, activity, tare,
            // units and area. 1 sends height, weight, body fat, both strides and the steps level.
            // Any other value ends the message after gender.
            if (serviceType == 0) {
                int figure = 0;
                if (ui.values.containsKey("Figure")) {
                    figure = ui.getFigure();
                }

                BtUtil.writeUInt16(TLV_ATHLETE_TYPE, b);
                b.write(figure);

                int height = 0;
                if (ui.values.containsKey("Height")) {
                    try {
                        // An unparseable height is sent as 0 rather than failing, and the cast
                        // truncates toward zero, so "170.56" gives 1705.
                        float h = Float.valueOf(ui.getHeight()) * 10;
                        height = (int) h;

                    } catch (NumberFormatException e) {
                        // 動作中に発生する可能性あり
                    }
                }

                BtUtil.writeUInt16(TLV_HEIGHT, b);
                // Negative values are clamped to 0 before the 16-bit write; the other measurements
                // below are clamped the same way.
                BtUtil.writeUInt16(Math.max(0, height), b);

                int activity = 0;
                if (ui.values.containsKey("ActivityLevel")) {
                    activity = ui.getActivityLevel();
                }

                BtUtil.writeUInt16(TLV_ACTIVITY, b);
                b.write(activity);

                int tare = 0;
                if (ui.values.containsKey("Tare")) {
                    // Scaled by 100 rather than 10, so tare keeps two decimal places and "0.5"
                    // becomes 50.
                    try {
                        float t = Float.valueOf(ui.getTare()) * 100;
                        tare = (int) t;

                    } catch (NumberFormatException e) {
                        // 動作中に発生する可能性あり
                    }
                }

                BtUtil.writeUInt16(TLV_TARE, b);
                BtUtil.writeUInt16(Math.max(0, tare), b);

                BtUtil.writeUInt16(TLV_UNITS_SETUP, b);
                // The unit setting is the only 32-bit value in the message.
                BtUtil.writeUInt32(ui.getUnit(), b);

                int area = 0;
                if (ui.values.containsKey("Area")) {
                    area = ui.getArea();
                }

                BtUtil.writeUInt16(TLV_MEASUREMENT_AREA, b);
                b.write(area);

            } else if (serviceType == 1) {
                int height = 0;
                if (ui.values.containsKey("Height")) {
                    try {
                        // Same tenths encoding as in the serviceType 0 block, repeated because
                        // that block is not shared.
                        float h = Float.valueOf(ui.getHeight()) * 10;
                        height = (int) h;

                    } catch (NumberFormatException e) {
                        // 動作中に発生する可能性あり
                    }
                }

                BtUtil.writeUInt16(TLV_HEIGHT, b);
                BtUtil.writeUInt16(Math.max(0, height), b);

                int weight = 0;
                if (ui.values.containsKey("Weight")) {
                    try {
                        float w = Float.valueOf(ui.getWeight()) * 100;
                        weight = (int) w;

                    } catch (NumberFormatException e) {
                        // 動作中に発生する可能性あり
                    }
                }

                BtUtil.writeUInt16(TLV_WEIGHT, b);
                BtUtil.writeUInt16(Math.max(0, weight), b);

                int bodyFat = 0;
                if (ui.values.containsKey("BodyFat")) {
                    try {
                        float bf = Float.valueOf(ui.getBodyFat()) * 100;
                        bodyFat = (int) bf;

                    } catch (NumberFormatException e) {
                        // 動作中に発生する可能性あり
                    }
                }

                BtUtil.writeUInt16(TLV_BODY_FAT, b);
                BtUtil.writeUInt16(Math.max(0, bodyFat), b);

                int strideWalking = 0;
                if (ui.values.containsKey("StrideLengthWalking")) {
                    try {
                        float swW = Float.valueOf(ui.getStrideLengthWalking()) * 10;
                        strideWalking = (int) swW;

                    } catch (NumberFormatException e) {
                        // 動作中に発生する可能性あり
                    }
                }

                BtUtil.writeUInt16(TLV_STRIDE_WALKING, b);
                BtUtil.writeUInt16(Math.max(0, strideWalking), b);

                int strideRunning = 0;
                if (ui.values.containsKey("StrideLengthRunning")) {
                    try {
                        float swR = Float.valueOf(ui.getStrideLengthRunning()) * 10;
                        strideRunning = (int) swR;

                    } catch (NumberFormatException e) {
                        // 動作中に発生する可能性あり
                    }
                }

                BtUtil.writeUInt16(TLV_STRIDE_RUNNING, b);
                BtUtil.writeUInt16(Math.max(0, strideRunning), b);

                int stepsLevel = 0;
                if (ui.values.containsKey("StepsDistinctionLevel")) {
                    // A missing level is sent as 0, and the single-byte write keeps only the low
                    // eight bits.
                    stepsLevel = ui.getStepsDistinctionLevel();
                }

                BtUtil.writeUInt16(TLV_STEPS_JUDGMENT_LEVEL, b);
                b.write(Math.max(0, stepsLevel));

            }

            // Reached only when every write succeeded; an IOException skips this line and leaves
            // result null.
            result = b.toByteArray();

        } catch (IOException e) {
            // エラーの場合は null を返却する
        } finally {
            try {
                // Closing a ByteArrayOutputStream does not discard bytes already copied into
                // result.
                b.close();

            } catch (IOException e) {
            }
        }

        return result;
    }

    /**
     * BLE メッセージの TLVデコードを行います.
     *
     * @param message メッセージ (byte列)
     * @return ユーザ情報(エラーの場合 null を返却)
     */
    static TNTUserInformation decodeMessage(final byte[] message) {
        // Returns null for null input or for any read or tag error; an empty array yields an
        // object with only the defaults.
        TNTUserInformation ui = null;

        if (message == null) {
            return ui;
        }

        ui = new TNTUserInformation();

        String nickname = null;

        ByteArrayInputStream b = new ByteArrayInputStream(message);
        try {
            // Each pass reads a 16-bit tag and then exactly that tag's value, so tags may come in
            // any order, but a tag that is not recognised stops the parse.
            while (b.available() > 0) {
                int id = BtUtil.readUInt16(b);

                switch (id) {
                    case TLV_USER_DATETIME_DAY:
                        int day = BtUtil.readUInt16(b);

                        // Days are added to the 2000-01-01 base, and a repeated day tag adds again
                        // rather than replacing; for example, two tags of 10 give 2000-01-21.
                        ui.date.add(Calendar.DAY_OF_YEAR, day);

                        break;

                    case TLV_USER_DATETIME_SECOND:
                        int second = BtUtil.readUInt24(b);

                        second /= 2;

                        ui.date.add(Calendar.SECOND, second);

                        break;

                    case TLV_B_NICKNAME:
                        String shortNickname = BtUtil.readString(b, 5);

                        // The short nickname is used only if no long one has been read yet, and a
                        // long nickname read later overwrites it, so the ten-byte form wins in
                        // either order.
                        if (nickname == null) {
                            ui.setNickname(shortNickname);
                        }

                        break;

                    case TLV_C_NICKNAME:
                        int extendNicknameLength = b.read();

                        // A zero length, or -1 at the end of data, leaves the nickname unchanged
                        // and reads no text.
                        if (extendNicknameLength > 0) {
                            nickname = BtUtil.readString(b, extendNicknameLength);

                            ui.setNickname(nickname);
                        }

                        break;

                    case TLV_USER_DOB:
                        // One is subtracted before adding, so a stored 1 keeps 1900-01-01 and 366
                        // gives 1901-01-01.
                        day = BtUtil.readUInt16(b) - 1;

                        ui.dateOfBirth.add(Calendar.DAY_OF_YEAR, day);

                        break;

                    case TLV_USER_GENDER:
                        // read returns -1 at the end of data, and that -1 is then stored as the
                        // gender; the same holds for the other single-byte tags.
                        ui.setGender(b.read());

                        break;

                    case TLV_HEIGHT:
                        // Height and both strides are stored as the strings BtUtil.readVersion
                        // returns; tare, weight and body fat use readPreciseVersion instead.
                        ui.setHeight(BtUtil.readVersion(b));

                        break;

                    case TLV_ATHLETE_TYPE:
                        ui.setFigure(b.read());

                        break;

                    case TLV_ACTIVITY:
                        ui.setActivityLevel(b.read());

                        break;

                    case TLV_TARE:
                        ui.setTare(BtUtil.readPreciseVersion(b));

                        break;

                    case TLV_MEASUREMENT_AREA:
                        ui.setArea(b.read());

                        break;

                    case TLV_UNITS_SETUP:
                        // Read as the same 32-bit field that encodeMessage writes, and it replaces
                        // the default unit of 0.
                        ui.setUnit(BtUtil.readUInt32(b));

                        break;

                    case TLV_WEIGHT:
                        ui.setWeight(BtUtil.readPreciseVersion(b));

                        break;

                    case TLV_BODY_FAT:
                        ui.setBodyFat(BtUtil.readPreciseVersion(b));

                        break;

                    case TLV_STRIDE_WALKING:
                        ui.setStrideLengthWalking(BtUtil.readVersion(b));

                        break;

                    case TLV_STRIDE_RUNNING:
                        ui.setStrideLengthRunning(BtUtil.readVersion(b));

                        break;

                    case TLV_STEPS_JUDGMENT_LEVEL:
                        ui.setStepsDistinctionLevel(b.read());

                        break;

                    default:
                        // Tags that Packet recognises are consumed by Packet.read and skipped; any
                        // other tag throws, is caught below and makes the result null.
                        if (Packet.isValidCode(id)) {
                            Packet.read(b);
                            break;
                        }
                        // The tag is shown in hex, so 27186 appears as 6A32.
                        throw new IllegalStateException(String
                                .format("found unsupported tag: %02X", id));
                }
            }

        } catch (IOException e) {
            // The partly filled object is discarded, so callers get null rather than an incomplete
            // profile.
            Logger.error(e, "failed to parse user information");
            ui = null;

        } catch (IllegalStateException e) {
            Logger.error(e, "failed to parse user information");
            ui = null;

        } finally {
            try {
                b.close();

            } catch (IOException e) {
            }
        }

        return ui;
    }

    // 以下定数

    /** 性別 性別データ. */
    public static class TNTGender {

        /** 男性 性別データ. */
        public static final int MALE = 0;

        /** 女性 性別データ. */
        public static final int FEMALE = 1;

        /**
         * Not instantiable; the class exists only to hold the gender codes.
         */
        private TNTGender() {
        }
    }

    /** 地域 地域データ. */
    public static class TNTArea {

        /** 不明 地域データ. */
        public static final int UNKNOWN = -1;

        /** マシン 地域データ. */
        public static final int MACHINE = 0xFE;

        /** 北海道 地域データ. */
        public static final int HOKKAIDO = 0;

        /** 東北 地域データ. */
        public static final int TOHOKU = 1;

        /** 本州/四国 地域データ. */
        public static final int HONSHU_SHIKOKU = 2;

        /** 九州 地域データ. */
        public static final int KYUSHU = 3;

        /** 沖縄 地域データ. */
        public static final int OKINAWA = 4;

        /** エリア0 地域データ. */
        public static final int AREA_A0 = 0;

        /** エリア1 地域データ. */
        public static final int AREA_A1 = 1;

        /** エリア2 地域データ. */
        public static final int AREA_A2 = 2;

        /** エリア3 地域データ. */
        public static final int AREA_A3 = 3;

        /** エリア4 地域データ. */
        public static final int AREA_A4 = 4;

        /** エリア5 地域データ. */
        public static final int AREA_A5 = 5;

        /** エリア6 地域データ. */
        public static final int AREA_A6 = 6;

        /** エリア7 地域データ. */
        public static final int AREA_A7 = 7;

        /** エリア8 地域データ. */
        public static final int AREA_A8 = 8;

        /** エリア9 地域データ. */
        public static final int AREA_A9 = 9;

        /**
         * Not instantiable; the regional names and AREA_A0 to AREA_A4 share the values 0 to 4, so
         * a stored area code alone does not say which set was meant.
         */
        private TNTArea() {
        }
    }

    /** 体型 データ. */
    public static class TNTFigure {

        /** 通常 データ. */
        public static final int NORMAL = 0;

        /** アスリート データ. */
        public static final int ATHLETE = 1;

        /**
         * Not instantiable; only the figure codes are used.
         */
        private TNTFigure() {
        }
    }
}
