/*
 * Decodes a binary tag-value measurement record into a map keyed by tag number, and writes
 * selected entries back out as JSON arrays. parse reads a tag with BtUtil.readUInt16, lets that
 * tag decide how many bytes follow and how they are decoded, and stores the result as an Integer,
 * a String or a 24-entry List; the two date and time tags adjust the shared calendar instead. The
 * public getters and setters are thin views over the same map through getInt, getString and
 * getList, with unit labels taken from the unitType fixed at construction. writeBodyComposition
 * and writeActivityData read the map back through those accessors, so their output reflects
 * whatever parse or the setters stored last.
 */
package jp.co.synonor.comm.ble;

import android.util.JsonWriter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.synonor.comm.ble.log.Logger;

/**
 * 測定情報を表すクラスの基底クラスです。<br>
 * <br>
 */
class MeasurementBase {

    /**
     * 単位
     */
    protected final int unitType;

    /**
     * 日時
     */
    protected Calendar calendar;

    /**
     * 測定情報のTLV
     */
    private final Map<Integer, Object> values;

    /**
     * コンストラクタ
     * 
     * @param unitType 単位
     */
    protected MeasurementBase(int unitType) {
        // The map keeps tags in the order they were first stored. Its values are Integer, String
        // or List, depending on which put method wrote them, and the typed getters check the type
        // before casting, so a value can only be read back through the matching getter.
        values = new LinkedHashMap<Integer, Object>();
        this.unitType = unitType;
        // The record starts at the current time, so a parsed record with no date tag keeps its
        // creation time; tag 27186 in parse overwrites it.
        this.calendar = Calendar.getInstance();
    }

    /**
     * 日時を返します。
     * 
     * @return 日時
     */
    public Date getDate() {
        // Calendar.getTime builds a new Date, so changing the returned object does not move this
        // record's time.
        return calendar.getTime();
    }

    /**
     * 日時を設定します。
     * 
     * @param date 日時
     */
    public void setDate(Date date) {
        // This replaces the whole instant, including any time of day that parse added from tag
        // 27187.
        calendar.setTime(date);
    }

    /**
     * 体型判定を返します。
     * 
     * @return 体型判定
     */
    public int getFigure() {
        // parse stores tag 27192 as the raw byte, without mapping 0xFF to 0 as the judgement tags
        // do. A missing entry also reads as 0.
        return getInt(27192, 0);
    }

    /**
     * 体型判定を設定します。
     * 
     * @param value 体型判定
     */
    public void setFigure(int value) {
        putInt(27192, value);
    }

    /**
     * 身長を返します。
     * 
     * @return 身長
     */
    public String getHeight() {
        // Returns null when parse saw no tag 27198 and setHeight was never called; parse decodes
        // the value with BtUtil.readDecimal.
        return getString(27198, null);
    }

    /**
     * 身長を設定します。<br>
     * 
     * @param height 身長
     */
    public void setHeight(String height) {
        putString(27198, height);
    }

    /**
     * 身長の単位を返します。<br>
     * 
     * @return 身長の単位
     */
    public String getHeightUnit() {
        // The label depends only on unitType, not on the stored value, so every length field on
        // one record shares the same unit.
        return TNTUnit.getLengthUnit(unitType);
    }

    /**
     * 生活活動レベルを返します。
     * 
     * @return 生活活動レベル
     */
    public int getActivityLevel() {
        return getInt(27195, 0);
    }

    /**
     * 生活活動レベルを設定します。
     * 
     * @param activityLevel 生活活動レベル
     */
    public void setActivityLevel(int activityLevel) {
        putInt(27195, activityLevel);
    }

    /**
     * 体重を返します。
     * 
     * @return 体重。
     */
    public String getWeight() {
        // parse decodes tag 24609 with readWideDecimal, while body fat and BMI use readDecimal.
        return getString(24609, null);
    }

    /**
     * 体重を設定します。
     * 
     * @param weight 体重
     * @see #getWeightUnit()
     */
    public void setWeight(String weight) {
        putString(24609, weight);
    }

    /**
     * 体重の単位を返します。<br>
     * 
     * @return 体重の単位
     */
    public String getWeightUnit() {
        return TNTUnit.getWeightUnit(unitType);
    }

    /**
     * BMIを返します。<br>
     * 
     * @return BMI
     */
    public String getBodyMassIndex() {
        return getString(24662, null);
    }

    /**
     * BMIを設定します。<br>
     * 
     * @param bodyMassIndex BMI
     */
    public void setBodyMassIndex(String bodyMassIndex) {
        putString(24662, bodyMassIndex);
    }

    /**
     * BMI判定を返します。
     * 
     * @return BMI判定
     */
    public int getBodyMassIndexJudgement() {
        // parse maps a byte of 0xFF to 0 for tag 24694, so 0 here can mean a missing tag, a stored
        // 0 or a 0xFF reading.
        return getInt(24694, 0);
    }

    /**
     * BMI判定を設定します。
     * 
     * @param judgement BMI判定
     */
    public void setBodyMassIndexJudgement(int judgement) {
        putInt(24694, judgement);
    }

    /**
     * 体脂肪率を返します。<br>
     * 
     * @return 体脂肪率
     */
    public String getBodyFat() {
        return getString(24610, null);
    }

    /**
     * 体脂肪率を設定します。<br>
     * 
     * @param bodyFat 体脂肪率
     */
    public void setBodyFat(String bodyFat) {
        putString(24610, bodyFat);
    }

    /**
     * 体脂肪率の単位を返します。<br>
     * 
     * @return 体脂肪率の単位
     */
    public String getBodyFatUnit() {
        return TNTUnit.getRatioUnit(unitType);
    }

    /**
     * 体脂肪 体脂肪判定を返します。
     * 
     * @return 体脂肪 体脂肪判定
     */
    public int getBodyFatJudgement() {
        // Tag 24688 follows the same rule: 0xFF read by parse becomes 0, which getInt cannot tell
        // apart from an absent tag.
        return getInt(24688, 0);
    }

    /**
     * 体脂肪 体脂肪判定を設定します。
     * 
     * @param judgement 体脂肪 体脂肪判定
     */
    public void setBodyFatJudgement(int judgement) {
        putInt(24688, judgement);
    }

    /**
     * 部位別 左腕の体脂肪率を返します。<br>
     * 
     * @return 左腕の体脂肪率
     */
    public String getBodyFatLeftArm() {
        // The five regional body fat tags (24624, 24630, 24636, 24642, 24648) share one case in
        // parse, each decoded with readDecimal and stored as a String.
        return getString(24642, null);
    }

    /**
     * 部位別 左腕の体脂肪率の単位を返します。<br>
     * 
     * @return 左腕の体脂肪率単位
     */
    public String getBodyFatLeftArmUnit() {
        return TNTUnit.getRatioUnit(unitType);
    }

    /**
     * 部位別 左腕の体脂肪率を設定します。<br>
     * 
     * @param bodyFat 左腕の体脂肪率
     */
    public void setBodyFatLeftArm(String bodyFat) {
        putString(24642, bodyFat);
    }

    /**
     * 部位別 右腕の体脂肪率を返します。<br>
     * 
     * @return 右腕の体脂肪率
     */
    public String getBodyFatRightArm() {
        return getString(24636, null);
    }

    /**
     * 部位別 右腕の体脂肪率の単位を返します。<br>
     * 
     * @return 右腕の体脂肪率単位
     */
    public String getBodyFatRightArmUnit() {
        return TNTUnit.getRatioUnit(unitType);
    }

    /**
     * 部位別 右腕の体脂肪率を設定します。<br>
     * 
     * @param bodyFat 右腕の体脂肪率
     */
    public void setBodyFatRightArm(String bodyFat) {
        putString(24636, bodyFat);
    }

    /**
     * 部位別 左脚の体脂肪率を返します。<br>
     * 
     * @return 左脚の体脂肪率
     */
    public String getBodyFatLeftFoot() {
        return getString(24630, null);
    }

    /**
     * 部位別 左脚の体脂肪率の単位を返します。<br>
     * 
     * @return 左脚の体脂肪率単位
     */
    public String getBodyFatLeftFootUnit() {
        return TNTUnit.getRatioUnit(unitType);
    }

    /**
     * 部位別 左脚の体脂肪率を設定します。<br>
     * 
     * @param bodyFat 左脚の体脂肪率
     */
    public void setBodyFatLeftFoot(String bodyFat) {
        putString(24630, bodyFat);
    }

    /**
     * 部位別 右脚の体脂肪率を返します。<br>
     * 
     * @return 右脚の体脂肪率
     */
    public String getBodyFatRightFoot() {
        return getString(24624, null);
    }

    /**
     * 部位別 右脚の体脂肪率の単位を返します。<br>
     * 
     * @return 右脚の体脂肪率単位
     */
    public String getBodyFatRightFootUnit() {
        return TNTUnit.getRatioUnit(unitType);
    }

    /**
     * 部位別 右脚の体脂肪率を設定します。<br>
     * 
     * @param bodyFat 右脚の体脂肪率
     */
    public void setBodyFatRightFoot(String bodyFat) {
        putString(24624, bodyFat);
    }

    /**
     * 部位別 腹部の体脂肪率を返します。<br>
     * 
     * @return 腹部の体脂肪率
     */
    public String getBodyFatTrunk() {
        return getString(24648, null);
    }

    /**
     * 部位別 腹部の体脂肪率の単位を返します。<br>
     * 
     * @return 腹部の体脂肪率単位
     */
    public String getBodyFatTrunkUnit() {
        return TNTUnit.getRatioUnit(unitType);
    }

    /**
     * 部位別 腹部の体脂肪率を設定します。<br>
     * 
     * @param bodyFat 腹部の体脂肪率
     */
    public void setBodyFatTrunk(String bodyFat) {
        putString(24648, bodyFat);
    }

    /**
     * 部位別 左腕の体脂肪判定を返します。
     * 
     * @return 部位別 左腕の体脂肪判定
     */
    public int getBodyFatJudgementLeftArm() {
        // The regional judgement tags 24689 to 24693 are single bytes in parse, with 0xFF turned
        // into 0 before storage.
        return getInt(24692, 0);
    }

    /**
     * 部位別 左腕の体脂肪判定を設定します。
     * 
     * @param judgement 部位別 左腕の体脂肪判定
     */
    public void setBodyFatJudgementLeftArm(int judgement) {
        putInt(24692, judgement);
    }

    /**
     * 部位別 右腕の体脂肪判定を返します。
     * 
     * @return 部位別 右腕の体脂肪判定
     */
    public int getBodyFatJudgementRightArm() {
        return getInt(24691, 0);
    }

    /**
     * 部位別 右腕の体脂肪判定を設定します。
     * 
     * @param judgement 部位別 右腕の体脂肪判定
     */
    public void setBodyFatJudgementRightArm(int judgement) {
        putInt(24691, judgement);
    }

    /**
     * 部位別 左脚の体脂肪判定を返します。
     * 
     * @return 部位別 左脚の体脂肪判定
     */
    public int getBodyFatJudgementLeftFoot() {
        return getInt(24690, 0);
    }

    /**
     * 部位別 左脚の体脂肪判定を設定します。
     * 
     * @param judgement 部位別 左脚の体脂肪判定
     */
    public void setBodyFatJudgementLeftFoot(int judgement) {
        putInt(24690, judgement);
    }

    /**
     * 部位別 右脚の体脂肪判定を返します。
     * 
     * @return 部位別 右脚の体脂肪判定
     */
    public int getBodyFatJudgementRightFoot() {
        return getInt(24689, 0);
    }

    /**
     * 部位別 右脚の体脂肪判定を設定します。
     * 
     * @param judgement 部位別 右脚の体脂肪判定
     */
    public void setBodyFatJudgementRightFoot(int judgement) {
        putInt(24689, judgement);
    }

    /**
     * 部位別 腹部の体脂肪判定を返します。
     * 
     * @return 部位別 腹部の体脂肪判定
     */
    public int getBodyFatJudgementTrunk() {
        return getInt(24693, 0);
    }

    /**
     * 部位別 腹部の体脂肪判定を設定します。
     * 
     * @param judgement 部位別 腹部の体脂肪判定
     */
    public void setBodyFatJudgementTrunk(int judgement) {
        putInt(24693, judgement);
    }

    /**
     * ウォーキングの歩幅を返します。<br>
     * 
     * @return ウォーキングの歩幅
     */
    public String getStrideLengthWalking() {
        // Both stride lengths come from readDecimal in parse and default to null when absent.
        return getString(25402, null);
    }

    /**
     * ウォーキングの歩幅を設定します。<br>
     * 
     * @param walking ウォーキングの歩幅
     * @see #getStrideLengthWalkingUnit()
     */
    public void setStrideLengthWalking(String walking) {
        putString(25402, walking);
    }

    /**
     * ウォーキングの歩幅の単位を返します。<br>
     * 
     * @return ウォーキングの歩幅の単位
     */
    public String getStrideLengthWalkingUnit() {
        return TNTUnit.getLengthUnit(unitType);
    }

    /**
     * ランニングの歩幅を返します。<br>
     * 
     * @return ランニングの歩幅
     */
    public String getStrideLengthRunning() {
        return getString(25403, null);
    }

    /**
     * ランニングの歩幅を設定します。<br>
     * 
     * @param running ランニングの歩幅
     * @see #getStrideLengthRunningUnit()
     */
    public void setStrideLengthRunning(String running) {
        putString(25403, running);
    }

    /**
     * ランニングの歩幅の単位を返します。<br>
     * 
     * @return ランニングの歩幅の単位
     */
    public String getStrideLengthRunningUnit() {
        return TNTUnit.getLengthUnit(unitType);
    }

    /**
     * ランニングの歩数(24時間分)を返します。<br>
     * 
     * @return ランニングの歩数(24時間分)
     */
    public List getStepsRunningArray() {
        // getList creates and stores an empty list when none exists, so this never returns null,
        // and it hands back the list held in the map, which parse fills in place through
        // readStepCounts.
        return getList(25415);
    }

    /**
     * ランニングの歩数の単位を返します。<br>
     * 
     * @return 歩数の単位
     */
    public String getStepsRunningUnit() {
        // This is a fixed label and does not depend on unitType, unlike the other units.
        return TNTUnit.STEP_UNIT;
    }

    /**
     * ウォーキングの歩数(24時間分)を返します。<br>
     * 
     * @return ウォーキングの歩数(24時間分)
     */
    public List getStepsWalkingArray() {
        return getList(25416);
    }

    /**
     * ウォーキングの歩数の単位を返します。<br>
     * 
     * @return 歩数の単位
     */
    public String getStepsWalkingUnit() {
        return TNTUnit.STEP_UNIT;
    }

    /**
     * IntegerのTLVを取得します。
     * 
     * @param code タグ
     * @param value 未使用
     * @return キーにInteger値が存在する場合は、値。存在しない場合は0
     */
    protected final int getInt(int code, int value) {
        // Returns 0 both when the tag is missing and when the tag holds a non-Integer, so callers
        // cannot tell an absent tag from a stored 0.
        if(values.containsKey(code) && values.get(code) instanceof Integer) {
            return (Integer) values.get(code);
        } else {
            return 0;
        }
    }

    /**
     * IntegerのTLVを保存します。
     * 
     * @param code タグ
     * @param value 値
     */
    protected final void putInt(int code, int value) {
        // The int is boxed and replaces whatever was stored under the tag, of any type; a later
        // getString or getList on the same tag then misses it.
        values.put(code, value);
    }

    /**
     * StringのTLVを取得します。
     * 
     * @param code タグ
     * @param value 未使用
     * @return キーにString値が存在する場合は、値。存在しない場合はnull
     */
    protected final String getString(int code, String value) {
        // An Integer or List under the tag yields null here, not a converted string.
        if(values.containsKey(code) && values.get(code) instanceof String) {
            return (String) values.get(code);
        } else {
            return null;
        }
    }

    /**
     * StringのTLVを保存します。
     * 
     * @param code タグ
     * @param value 値
     */
    protected final void putString(int code, String value) {
        // A null value still creates the key, but instanceof fails on null, so getString returns
        // null just as for a missing tag.
        values.put(code, value);
    }

    /**
     * ListのTLVを取得します。
     * 
     * @param code タグ
     * @return キーにListが存在する場合は、値。存在しない場合は新たに登録した空のリスト
     */
    protected final List getList(int code) {
        // If the tag holds a non-List value, the else branch replaces it with a new empty list.
        if(values.containsKey(code) && values.get(code) instanceof List) {
            return (List) values.get(code);
        } else {
            List list = new ArrayList();
            // Storing the new list means even a read leaves an entry behind; writeActivityData
            // therefore adds an empty list for every activity tag that parse never saw.
            values.put(code, list);
            return list;
        }
    }

    /**
     * ListのTLVの内容を置き換えます。
     * 
     * @param code タグ
     * @param values 設定する値
     */
    protected final void setList(int code, List values) {
        // Going through getList keeps the same list object, so a list handed out earlier by a
        // getter shows the new contents.
        List list = getList(code);
        // Clearing first replaces the contents rather than appending; if a record carries tag
        // 25405 twice, only the second set of 24 values remains.
        list.clear();
        list.addAll(values);
    }

    /**
     * 測定情報を出力します。
     * 
     * @param writer 出力先
     * @throws IOException 出力に失敗した場合
     */
    final void writeBodyComposition(JsonWriter writer) throws IOException {

        // The parts below are joined into field names; for example LEFT_ARM + FREQ_6_25 + VALUE_X
        // gives "ImpLArm6.25X" and FOOT + FREQ_50 + VALUE_R gives "ImpFoot50R".
        final String LEFT_ARM = "ImpLArm";
        final String RIGHT_ARM = "ImpRArm";
        final String LEFT_FOOT = "ImpLFoot";
        final String RIGHT_FOOT = "ImpRFoot";
        final String LEFT_BODY = "ImpLBody";
        final String RIGHT_BODY = "ImpRBody";
        final String ARM = "ImpArm";
        final String FOOT = "ImpFoot";
        final String FREQ_50 = "50";
        final String FREQ_6_25 = "6.25";
        final String VALUE_R = "R";
        final String VALUE_X = "X";

        // All fields of this method go inside one JSON array in a fixed order: weight, body fat,
        // Temp, WeightZero, sixteen impedance fields at 50, sixteen at 6.25, then EpPulse when it
        // is nonzero.
        writer.beginArray();

        // weight
        BtUtil.writeStringField("Weight", getWeightUnit(), getWeight(), writer);

        // body fat
        BtUtil.writeStringField("BodyFat", getBodyFatUnit(), getBodyFat(), writer);

        // temp, weight zero, impedance
        {
            // Temp and WeightZero hold the raw unsigned 16-bit numbers from tags 28449 and 28450
            // without scaling, which is why they use COUNT_UNIT rather than a measuring unit.
            BtUtil.writeStringField("Temp", TNTUnit.COUNT_UNIT, getString(28449, null), writer);
            BtUtil.writeStringField("WeightZero", TNTUnit.COUNT_UNIT,
                    getString(28450, null), writer);

            // 50
            // All 32 impedance fields, at both frequencies, share this one unit.
            final String unit = TNTUnit.getImpedanceUnit(this.unitType);
            // Impedance strings were already formatted by parse with one decimal place, such as
            // "123.4", and the tags read here are the ones in parse's impedance case group.
            BtUtil.writeStringField(LEFT_ARM + FREQ_50 + VALUE_R, unit,
                    getString(24899, null), writer);
            BtUtil.writeStringField(RIGHT_ARM + FREQ_50 + VALUE_R, unit,
                    getString(24891, null), writer);
            BtUtil.writeStringField(LEFT_FOOT + FREQ_50 + VALUE_R, unit,
                    getString(24883, null), writer);
            BtUtil.writeStringField(RIGHT_FOOT + FREQ_50 + VALUE_R, unit,
                    getString(24875, null), writer);
            BtUtil.writeStringField(LEFT_BODY + FREQ_50 + VALUE_R, unit,
                    getString(24867, null), writer);
            BtUtil.writeStringField(RIGHT_BODY + FREQ_50 + VALUE_R, unit,
                    getString(26401, null), writer);
            BtUtil.writeStringField(ARM + FREQ_50 + VALUE_R, unit,
                    getString(26402, null), writer);
            BtUtil.writeStringField(FOOT + FREQ_50 + VALUE_R, unit,
                    getString(24907, null), writer);
            BtUtil.writeStringField(LEFT_ARM + FREQ_50 + VALUE_X, unit,
                    getString(24900, null), writer);
            BtUtil.writeStringField(RIGHT_ARM + FREQ_50 + VALUE_X, unit,
                    getString(24892, null), writer);
            BtUtil.writeStringField(LEFT_FOOT + FREQ_50 + VALUE_X, unit,
                    getString(24884, null), writer);
            BtUtil.writeStringField(RIGHT_FOOT + FREQ_50 + VALUE_X, unit,
                    getString(24876, null), writer);
            BtUtil.writeStringField(LEFT_BODY + FREQ_50 + VALUE_X, unit,
                    getString(24868, null), writer);
            BtUtil.writeStringField(RIGHT_BODY + FREQ_50 + VALUE_X, unit,
                    getString(26403, null), writer);
            BtUtil.writeStringField(ARM + FREQ_50 + VALUE_X, unit,
                    getString(26404, null), writer);
            BtUtil.writeStringField(FOOT + FREQ_50 + VALUE_X, unit,
                    getString(24908, null), writer);

            // 6.25
            BtUtil.writeStringField(LEFT_ARM + FREQ_6_25 + VALUE_R, unit,
                    getString(26405, null), writer);
            BtUtil.writeStringField(RIGHT_ARM + FREQ_6_25 + VALUE_R, unit,
                    getString(26406, null), writer);
            BtUtil.writeStringField(LEFT_FOOT + FREQ_6_25 + VALUE_R, unit,
                    getString(26407, null), writer);
            BtUtil.writeStringField(RIGHT_FOOT + FREQ_6_25 + VALUE_R, unit,
                    getString(26408, null), writer);
            BtUtil.writeStringField(LEFT_BODY + FREQ_6_25 + VALUE_R, unit,
                    getString(26409, null), writer);
            BtUtil.writeStringField(RIGHT_BODY + FREQ_6_25 + VALUE_R, unit,
                    getString(26410, null), writer);
            BtUtil.writeStringField(ARM + FREQ_6_25 + VALUE_R, unit,
                    getString(26411, null), writer);
            BtUtil.writeStringField(FOOT + FREQ_6_25 + VALUE_R, unit,
                    getString(24914, null), writer);
            BtUtil.writeStringField(LEFT_ARM + FREQ_6_25 + VALUE_X, unit,
                    getString(26412, null), writer);
            BtUtil.writeStringField(RIGHT_ARM + FREQ_6_25 + VALUE_X, unit,
                    getString(26413, null), writer);
            BtUtil.writeStringField(LEFT_FOOT + FREQ_6_25 + VALUE_X, unit,
                    getString(26414, null), writer);
            BtUtil.writeStringField(RIGHT_FOOT + FREQ_6_25 + VALUE_X, unit,
                    getString(26415, null), writer);
            BtUtil.writeStringField(LEFT_BODY + FREQ_6_25 + VALUE_X, unit,
                    getString(26416, null), writer);
            BtUtil.writeStringField(RIGHT_BODY + FREQ_6_25 + VALUE_X, unit,
                    getString(26417, null), writer);
            BtUtil.writeStringField(ARM + FREQ_6_25 + VALUE_X, unit,
                    getString(26418, null), writer);
            BtUtil.writeStringField(FOOT + FREQ_6_25 + VALUE_X, unit,
                    getString(24913, null), writer);
        }

        // parse reads tag 24686 as one byte and turns 0xFF into 0, so a missing tag and a 0xFF
        // reading both leave EpPulse out; a stored 72 is written as "72".
        int epPulse = getInt(24686, 0);
        if(epPulse != 0) {
            BtUtil.writeStringField("EpPulse", TNTUnit.COUNT_UNIT, String.valueOf(epPulse), writer);
        }

        writer.endArray();
    }

    /**
     * 活動量情報を出力します。
     * 
     * @param writer 出力先
     * @throws IOException 出力に失敗した場合
     */
    final void writeActivityData(JsonWriter writer) throws IOException {

        // Like writeBodyComposition, this writes one JSON array whose fields come in the order of
        // the calls below.
        writer.beginArray();

        // stride length
        BtUtil.writeStringField("StrideRun", getStrideLengthRunningUnit(),
                getStrideLengthRunning(), writer);
        BtUtil.writeStringField("StrideWalk", getStrideLengthWalkingUnit(),
                getStrideLengthWalking(), writer);

        // step
        BtUtil.writeListField("StepsRun", getStepsRunningUnit(), getStepsRunningArray(), writer);
        // The step lists come straight from the map, so when parse saw no step tag, an empty list
        // is created, stored and written.
        BtUtil.writeListField("StepsWalk", getStepsWalkingUnit(), getStepsWalkingArray(), writer);

        // energy, burning fat, time
        {
            // Each getList call here registers an empty list for any tag that parse did not see,
            // so this method changes the map. The energy and time lists hold readDecimal strings,
            // and the fat-burning lists hold readWideDecimal strings.
            BtUtil.writeListField("EnergyRun", TNTUnit.getEnergyUnit(this.unitType),
                    getList(25405), writer);
            BtUtil.writeListField("EnergyWalk", TNTUnit.getEnergyUnit(this.unitType),
                    getList(25406), writer);
            BtUtil.writeListField("EnergyLive", TNTUnit.getEnergyUnit(this.unitType),
                    getList(25407), writer);
            BtUtil.writeListField("RestMetabo", TNTUnit.getEnergyUnit(this.unitType),
                    getList(25408), writer);
            BtUtil.writeListField("BurnFatRun", TNTUnit.getBurningFatUnit(this.unitType),
                    getList(25409), writer);
            BtUtil.writeListField("BurnFatWalk", TNTUnit.getBurningFatUnit(this.unitType),
                    getList(25410), writer);
            BtUtil.writeListField("BurnFatLive", TNTUnit.getBurningFatUnit(this.unitType),
                    getList(25411), writer);
            BtUtil.writeListField("TimeRun", TNTUnit.getTimeUnit(this.unitType),
                    getList(25412), writer);
            BtUtil.writeListField("TimeWalk", TNTUnit.getTimeUnit(this.unitType),
                    getList(25413), writer);
            BtUtil.writeListField("TimeLive", TNTUnit.getTimeUnit(this.unitType),
                    getList(25414), writer);
        }

        writer.endArray();
    }

    /**
     * 測定情報のTLVを解析します。
     * 
     * @param unitType 単位
     * @param data 測定情報のTLV
     * @return 測定情報。解析に失敗した場合はnull
     */
    static TNTMeasurementInformation parse(int unitType, byte[] data) {

        final TNTMeasurementInformation info = new TNTMeasurementInformation(unitType);
        // available() on a ByteArrayInputStream is the exact number of unread bytes, so the loop
        // runs until the data is used up.
        ByteArrayInputStream is = new ByteArrayInputStream(data);
        int code = 0;
        try {
            // Each pass consumes one tag and the value it implies. The known tags carry no length
            // field, so reading the wrong width for one tag would shift every read after it.
            while(is.available() > 0) {

                code = BtUtil.readUInt16(is);
                switch(code) {
                case 24867:
                case 24868:
                case 24875:
                case 24876:
                case 24883:
                case 24884:
                case 24891:
                case 24892:
                case 24899:
                case 24900:
                case 24907:
                case 24908:
                case 24913:
                case 24914:
                case 26401:
                case 26402:
                case 26403:
                case 26404:
                case 26405:
                case 26406:
                case 26407:
                case 26408:
                case 26409:
                case 26410:
                case 26411:
                case 26412:
                case 26413:
                case 26414:
                case 26415:
                case 26416:
                case 26417:
                case 26418: {

                    // 0.1単位のインピーダンス。最上位ビットが立っている場合は負の値
                    int value = BtUtil.readUInt16(is);
                    String imp = null;
                    // Values below 0x8000 are positive tenths; for example 1234 becomes "123.4"
                    // (1234 / 10 = 123, 1234 % 10 = 4).
                    if(value < 0x8000) {
                        imp = String.format("%d.%d", value / 10, value % 10);
                    } else {
                        // This is the 16-bit two's complement magnitude; 0xFFFF has low bits
                        // 0x7FFF, 0x8000 - 0x7FFF = 1, and the result is "-0.1".
                        value = 0x8000 - (value & 0x7FFF);
                        imp = String.format("-%d.%d", value / 10, value % 10);
                    }
                    info.putString(code, imp);
                    break;
                }

                case 24616:
                case 24666:
                case 24667:
                case 24668:
                case 24669:
                case 24670:
                case 24671:
                case 24684:
                case 24685:
                case 24686:
                case 24687:
                case 24689:
                case 24690:
                case 24691:
                case 24692:
                case 24693:
                case 24695:
                case 24696:
                case 24697:
                case 24698:
                case 24699:
                case 24700:
                case 24701:
                case 24702:
                case 26145:
                case 26146:
                case 26147:
                case 26148: {
                    // read returns one unsigned byte from 0 to 255, or -1 when the data has ended;
                    // -1 is stored unchanged.
                    int value = is.read();
                    // 0xFF is stored as 0, so getInt gives the same result as for a tag that never
                    // arrived.
                    if(value == 0xFF) {
                        value = 0x00;
                    }
                    info.putInt(code, value);
                    break;
                }

                case 24612:
                case 24629:
                case 24635:
                case 24641:
                case 24647:
                case 24653: {
                    // Here the high bit is a sign and the low seven bits are the magnitude: 0x05
                    // gives 5, 0x85 gives -5, and 0xFF gives 0.
                    int value = is.read();
                    if(value == 0xFF) {
                        value = 0x00;
                    } else if((value & 0x80) != 0) {
                        value = -(value & 0x7F);
                    }
                    info.putInt(code, value);
                    break;
                }

                case 24613:
                case 24619: {
                    info.putString(code, BtUtil.readDecimal(is));
                    break;
                }

                case 24611:
                case 24617:
                case 24627:
                case 24633:
                case 24639:
                case 24645:
                case 24651: {
                    info.putString(code, BtUtil.readWideDecimal(is));
                    break;
                }

                case 24615: {
                    int value = BtUtil.readUInt16(is);
                    String text;
                    // 0xFFFF is stored as the text "Error" instead of a number; any other value is
                    // kept as a decimal string, so 500 becomes "500".
                    if(value == 0xFFFF) {
                        text = "Error";
                    } else {
                        text = String.format("%d", value);
                    }
                    info.putString(24615, text);
                    break;
                }

                case 24660: {
                    int value = BtUtil.readUInt16(is);
                    String text;
                    // Tag 24660 can also arrive as a packet in the default branch, where 0xFFFF
                    // becomes "0" rather than "Error".
                    if(value == 0xFFFF) {
                        text = "Error";
                    } else {
                        text = String.format("%d", value);
                    }
                    info.putString(24660, text);
                    break;
                }

                case 24623: {
                    int value = BtUtil.readUInt16(is);
                    // Unlike 24615 and 24660, this tag is stored as an Integer, with 0xFFFF turned
                    // into 0.
                    if(value == 0xFFFF) {
                        value = 0x00;
                    }
                    info.putInt(code, value);
                    break;
                }

                case 27186: {
                    // 2000年1月1日からの経過日数
                    int days = BtUtil.readUInt16(is);
                    // set resets the year, month, day, hour, minute and second, but milliseconds
                    // need their own call. With days = 1 the calendar ends at 2000-01-02
                    // 00:00:00.000 in its own time zone.
                    info.calendar.set(2000, Calendar.JANUARY, 1, 0, 0, 0);
                    info.calendar.set(Calendar.MILLISECOND, 0);
                    info.calendar.add(Calendar.DAY_OF_YEAR, days);
                    break;
                }

                case 27187:
                    // The value counts half seconds, so 7201 adds 3600 seconds (one hour) and the
                    // odd half second is dropped. The added time only survives if this tag comes
                    // after 27186, because a later 27186 resets the time fields; without any 27186
                    // it is added to the creation time.
                    int halfSeconds = BtUtil.readUInt24(is);
                    info.calendar.add(Calendar.SECOND, halfSeconds / 2);
                    break;

                case 27192:
                    // Both of these single-byte settings take the raw byte with no 0xFF mapping.
                    info.setFigure(is.read());
                    break;
                case 27195:
                    info.setActivityLevel(is.read());
                    break;
                case 27198:
                    info.setHeight(BtUtil.readDecimal(is));
                    break;
                case 28449:
                    // The unsigned value is kept unscaled as decimal text, so 300 becomes "300".
                    info.putString(code, String.format("%d", BtUtil.readUInt16(is)));
                    break;
                case 28450:
                    info.putString(code, String.format("%d", BtUtil.readUInt16(is)));
                    break;

                case 24609:
                    info.setWeight(BtUtil.readWideDecimal(is));
                    break;

                case 24610:

                    info.setBodyFat(BtUtil.readDecimal(is));
                    break;

                case 24662: {

                    info.setBodyMassIndex(BtUtil.readDecimal(is));
                    break;
                }

                case 25402: {
                    info.setStrideLengthWalking(BtUtil.readDecimal(is));
                    break;
                }

                case 25403: {
                    info.setStrideLengthRunning(BtUtil.readDecimal(is));
                    break;
                }

                case 25405: {
                    // Each activity list is read into a new list, and setList then copies it into
                    // the list held in the map, so earlier references to that list see the new
                    // values.
                    List value = new ArrayList<Object>();
                    readStrings(is, value);
                    info.setList(25405, value);
                    break;
                }
                case 25406: {
                    List value = new ArrayList<Object>();
                    readStrings(is, value);
                    info.setList(25406, value);
                    break;
                }
                case 25407: {
                    List value = new ArrayList<Object>();
                    readStrings(is, value);
                    info.setList(25407, value);
                    break;
                }
                case 25408: {
                    List value = new ArrayList<Object>();
                    readStrings(is, value);
                    info.setList(25408, value);
                    break;
                }
                case 25409: {
                    List value = new ArrayList<Object>();
                    readValues(is, value);
                    info.setList(25409, value);
                    break;
                }
                case 25410: {
                    List value = new ArrayList<Object>();
                    readValues(is, value);
                    info.setList(25410, value);
                    break;
                }
                case 25411: {
                    List value = new ArrayList<Object>();
                    readValues(is, value);
                    info.setList(25411, value);
                    break;
                }
                case 25412: {
                    List value = new ArrayList<Object>();
                    readStrings(is, value);
                    info.setList(25412, value);
                    break;
                }
                case 25413: {
                    List value = new ArrayList<Object>();
                    readStrings(is, value);
                    info.setList(25413, value);
                    break;
                }
                case 25414: {
                    List value = new ArrayList<Object>();
                    readStrings(is, value);
                    info.setList(25414, value);
                    break;
                }
                case 25415: {
                    // The step counts go directly into the list stored in the map. The getter
                    // registers that list if it is absent, and readStepCounts clears it first.
                    readStepCounts(is, info.getStepsRunningArray());
                    break;
                }
                case 25416: {
                    readStepCounts(is, info.getStepsWalkingArray());
                    break;
                }
                case 24688: {
                    int value = is.read();
                    if(value == 0xFF) {
                        value = 0x00;
                    }
                    info.setBodyFatJudgement(value);
                    break;
                }
                case 24694: {
                    int value = is.read();
                    if(value == 0xFF) {
                        value = 0x00;
                    }
                    info.setBodyMassIndexJudgement(value);
                    break;
                }
                case 24624:
                case 24630:
                case 24636:
                case 24642:
                case 24648: {
                    String value = BtUtil.readDecimal(is);
                    info.putString(code, value);
                    break;
                }
                default:
                    // Packet decides whether an unlisted tag is still acceptable, and Packet.read
                    // consumes its value. When read returns null, the break only leaves the
                    // switch, and the loop goes on with the next bytes.
                    if(Packet.isValidCode(code)) {
                        Packet packet = Packet.read(is);
                        if(packet == null) {
                            break;
                        }

                        int packetCode = packet.getCode();
                        byte[] packetValue = packet.getData();

                        // The packet's own code, not the outer tag, selects the handling, and a
                        // value of the wrong length is ignored.
                        if(packetCode == 24667) {
                            if(packetValue != null && packetValue.length == 1) {
                                // Java bytes are signed, so 0xFF reads as -1 and becomes 0, while
                                // bytes from 0x80 to 0xFE become negative, for example 0x85 gives
                                // -123.
                                int value = packetValue[0];
                                if(value == -1) {
                                    value = 0x00;
                                }
                                info.putInt(packetCode, value);
                            }
                            continue;
                        }
                        if(packetCode == 24702) {
                            if(packetValue != null && packetValue.length == 1) {
                                int value = packetValue[0];
                                if(value == -1) {
                                    value = 0x00;
                                }
                                info.putInt(packetCode, value);
                            }
                            continue;
                        }
                        if(packetCode == 24660) {
                            if(packetValue != null && packetValue.length == 2) {
                                byte[] temp = new byte[2];
                                temp[0] = packetValue[0];
                                temp[1] = packetValue[1];
                                if(temp[0] == (byte) 0xFF && temp[1] == (byte) 0xFF) {
                                    temp[0] = 0x00;
                                    temp[1] = 0x00;
                                }

                                // BigInteger reads the two bytes as big-endian two's complement:
                                // {0x01, 0x2C} gives "300", {0x80, 0x00} gives "-32768", and the
                                // all-0xFF pair was already zeroed to "0".
                                String value = new BigInteger(temp).toString();
                                info.putString(packetCode, value);
                            }
                            continue;
                        }
                        // A valid packet with any other code is consumed and dropped.
                        continue;
                    }
                    // For an unknown tag the width of its value is not known, so the parse cannot
                    // skip it and stops; the catch below turns this into a null result. A tag of
                    // 0x1234 is reported as "1234".
                    throw new IllegalStateException(String.format("found unsupported tag: %02X", code));
                }
            }
        } catch(IOException e) {
            // The partly filled record is discarded. Only IOException and IllegalStateException
            // are caught here; any other runtime exception from the readers propagates to the
            // caller.
            Logger.log(e, "failed to parse measurement information");
            return null;
        } catch(IllegalStateException e) {
            Logger.log(e, "failed to parse measurement information");
            return null;
        } finally {
            try {
                // Closing a ByteArrayInputStream has no effect, so an error here is ignored.
                is.close();
            } catch(IOException e) {
            }
        }
        // Empty data skips the loop and returns a record with no values, dated at its creation
        // time.
        return info;
    }

    /**
     * 24時間分の歩数を読み込みます。
     * 
     * @param is 入力ストリーム
     * @param steps 読み込んだ歩数の格納先
     * @throws IOException 読み込みに失敗した場合
     */
    private static void readStepCounts(InputStream is, List steps) throws IOException {

        // Clearing means a repeated tag replaces the earlier counts. The list always ends with
        // exactly 24 decimal strings, at indexes 0 to 23; a raw 1500 becomes "1500".
        steps.clear();
        for(int index = 0; index < 24; index++) {
            steps.add(String.format("%d", BtUtil.readUInt16(is)));
        }
    }

    /**
     * 24時間分の値を読み込みます。
     * 
     * @param is 入力ストリーム
     * @param values 読み込んだ値の格納先
     * @throws IOException 読み込みに失敗した場合
     */
    private static void readStrings(InputStream is, List values) throws IOException {

        // The caller always passes a new list, so clearing here only matters for other callers.
        // Each of the 24 entries comes from readDecimal.
        values.clear();
        for(int index = 0; index < 24; index++) {
            values.add(BtUtil.readDecimal(is));
        }
    }

    /**
     * 24時間分の値を読み込みます。
     * 
     * @param is 入力ストリーム
     * @param values 読み込んだ値の格納先
     * @throws IOException 読み込みに失敗した場合
     */
    private static void readValues(InputStream is, List values) throws IOException {

        // This matches readStrings except that each of the 24 entries is decoded with
        // readWideDecimal; parse uses it only for the three fat-burning tags.
        values.clear();
        for(int index = 0; index < 24; index++) {
            values.add(BtUtil.readWideDecimal(is));
        }

    }
}
