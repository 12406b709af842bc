/*
 * Holds one measurement record as values stored under integer keys. Each accessor passes a fixed
 * key constant to an inherited call: getString/putString for readings, getInt/putInt for scores,
 * judgements, ages, pulse and athlete values, and getList for the activity series. The unit
 * getters keep no state of their own. They hand the inherited unitType to TNTUnit, so only the
 * weight-based labels change with the unit code, and every other label is fixed. A getter and its
 * setter must name the same constant for a value to round-trip.
 */
package jp.co.synonor.comm.ble;

import java.util.List;

public class TNTMeasurementInformation extends MeasurementBase{
	
	/**
	 * Each constant is the key that one field's getter and setter both pass to the base accessors.
	 * If two constants had the same value, their fields would read and overwrite one slot, so a
	 * new key must not reuse an existing number. Changing a number breaks any code that stores or
	 * reads by the raw key instead of through these methods.
	 */
	private static final int BodyWater = 24619;
	private static final int MuscleMass = 24611;
	private static final int MuscleMassScore = 24612;
	private static final int MuscleMassJudgement = 24695;
	private static final int BoneMass = 24617;
	private static final int BoneMassJudgement = 24666;
	private static final int VisceralFat = 24613;
	private static final int VisceralFatJudgement = 24701;
	private static final int BasalMetabolicRate = 24615;
	private static final int BasalMetabolicRateJudgement = 24623;
	private static final int DailyCaloricIntake = 24660; 
	private static final int MetabolicAge = 24616; 
	private static final int Temperature = 28449; 
	private static final int WeightZero = 28450; 
	
	/**
	 * Foot impedance comes as R and X pairs at two frequencies. In the 6.25 kHz pair, X has the
	 * lower key (24913) and R the higher (24914), the reverse of the 50 kHz pair. Copy the
	 * constant names rather than assuming R is always the smaller number.
	 */
	private static final int ImpedanceFoot50kHzR = 24907; 
	private static final int ImpedanceFoot50kHzX = 24908; 
	private static final int ImpedanceFoot6_25kHzR = 24914; 
	private static final int ImpedanceFoot6_25kHzX = 24913; 
	
	/**
	 * Muscle quality and its judgement are read as ints with fallback 0, in the same form as the
	 * score and judgement keys above.
	 */
	private static final int MuscleQuality = 24667;
	private static final int MuscleQualityJudgement = 24702;
	
	/**
	 * Segment keys cover mass, score and judgement for left arm, right arm, left foot, right foot
	 * and trunk. Quality and quality judgement cover only the four limbs and have no trunk key.
	 */
	private static final int MuscleMassLeftArm = 24645;
	private static final int MuscleMassRightArm = 24639;
	private static final int MuscleMassLeftFoot = 24633;
	private static final int MuscleMassRightFoot = 24627;
	private static final int MuscleMassTrunk = 24651;
	private static final int MuscleMassScoreLeftArm = 24647;
	private static final int MuscleMassScoreRightArm = 24641;
	private static final int MuscleMassScoreLeftFoot = 24635;
	private static final int MuscleMassScoreRightFoot = 24629;
	private static final int MuscleMassScoreTrunk = 24653;
	private static final int MuscleMassJudgementLeftArm = 24699;
	private static final int MuscleMassJudgementRightArm = 24698;
	private static final int MuscleMassJudgementLeftFoot = 24697;
	private static final int MuscleMassJudgementRightFoot = 24696;
	private static final int MuscleMassJudgementTrunk = 24700;
	private static final int MuscleQualityLeftArm = 24668;
	private static final int MuscleQualityRightArm = 24669;
	private static final int MuscleQualityLeftFoot = 24670;
	private static final int MuscleQualityRightFoot = 24671;
	private static final int MuscleQualityJudgementLeftArm = 26145;
	private static final int MuscleQualityJudgementRightArm = 26146;
	private static final int MuscleQualityJudgementLeftFoot = 26147;
	private static final int MuscleQualityJudgementRightFoot = 26148;
	
	/**
	 * Pulse value and pulse state are two separate int keys.
	 */
	private static final int EpPulse = 24686;
	private static final int EpPulseState = 24687;
	
	private static final int AthleteIndex = 24684;
	private static final int AthleteJudgement = 24685;
	
	/**
	 * 50 kHz resistance by segment uses seven locations, each with its own key.
	 */
	private static final int ImpedanceLeftArm50kHzR = 24899; 
	private static final int ImpedanceRightArm50kHzR = 24891; 
	private static final int ImpedanceLeftFoot50kHzR = 24883; 
	private static final int ImpedanceRightFoot50kHzR = 24875; 
	private static final int ImpedanceLeftBody50kHzR = 24867; 
	private static final int ImpedanceRightBody50kHzR = 26401; 
	private static final int ImpedanceArms50kHzR = 26402; 

	/**
	 * For the first five locations, each 50 kHz X key is one above its R key; for example, left
	 * arm is 24899 for R and 24900 for X.
	 */
	private static final int ImpedanceLeftArm50kHzX = 24900; 
	private static final int ImpedanceRightArm50kHzX = 24892; 
	private static final int ImpedanceLeftFoot50kHzX = 24884; 
	private static final int ImpedanceRightFoot50kHzX = 24876; 
	private static final int ImpedanceLeftBody50kHzX = 24868; 
	private static final int ImpedanceRightBody50kHzX = 26403; 
	private static final int ImpedanceArms50kHzX = 26404; 

	/**
	 * The 6.25 kHz R keys run from 26405 to 26411, in the same location order as the X keys 26412
	 * to 26418 that follow.
	 */
	private static final int ImpedanceLeftArm6_25kHzR = 26405; 
	private static final int ImpedanceRightArm6_25kHzR = 26406; 
	private static final int ImpedanceLeftFoot6_25kHzR = 26407; 
	private static final int ImpedanceRightFoot6_25kHzR = 26408; 
	private static final int ImpedanceLeftBody6_25kHzR = 26409; 
	private static final int ImpedanceRightBody6_25kHzR = 26410; 
	private static final int ImpedanceArms6_25kHzR = 26411; 

	private static final int ImpedanceLeftArm6_25kHzX = 26412; 
	private static final int ImpedanceRightArm6_25kHzX = 26413; 
	private static final int ImpedanceLeftFoot6_25kHzX = 26414; 
	private static final int ImpedanceRightFoot6_25kHzX = 26415; 
	private static final int ImpedanceLeftBody6_25kHzX = 26416; 
	private static final int ImpedanceRightBody6_25kHzX = 26417; 
	private static final int ImpedanceArms6_25kHzX = 26418; 
	
	/**
	 * These ten activity series are read as Lists through getList. Running, walking and living
	 * variants of the same measure share one unit label.
	 */
	private static final int ActivityEnergyExpenditureRunningArray = 25405;	
	private static final int ActivityEnergyExpenditureWalkingArray = 25406;	
	private static final int ActivityEnergyExpenditureLivingArray = 25407;	
	private static final int RestingMetabolismArray = 25408;	
	private static final int BurningFatRunningArray = 25409;	
	private static final int BurningFatWalkingArray = 25410;	
	private static final int BurningFatLivingArray = 25411;	
	private static final int TimeRunningArray = 25412;
	private static final int TimeWalkingArray = 25413;
	private static final int TimeLivingArray = 25414;

	
	/**
	 * The unit code goes straight to MeasurementBase. The unit getters below pass the inherited
	 * unitType to TNTUnit, where a code of 1 gives "kg" for weights, 2 gives "lb", 4 gives "st-lb"
	 * and any other code gives an empty label.
	 */
	public TNTMeasurementInformation(int unit) {
		super(unit);
	}
	
	/**
	 * Readings are passed around as strings, so this class does no numeric parsing or range
	 * checks. null is the fallback argument given to getString, so callers should be ready for
	 * null where nothing was put.
	 */
	public String getBodyWater() {
		return getString(BodyWater, null);
	}
	
	public void setBodyWater(String value) {
		putString(BodyWater, value);
	}

	/**
	 * The ratio label is "%" for every unit code, because getRatioUnit ignores its argument.
	 */
	public String getBodyWaterUnit() {
		return TNTUnit.getRatioUnit(unitType);
	}
	
	public String getMuscleMass() {
		return getString(MuscleMass, null);
	}
	
	public void setMuscleMass(String value) {
		putString(MuscleMass, value);
	}

	/**
	 * The weight label follows unitType. For example, 2 gives "lb", while codes outside 1, 2 and
	 * 4, such as 0 or 3, give an empty string, not null.
	 */
	public String getMuscleMassUnit() {
		return TNTUnit.getWeightUnit(unitType);
	}
	
	/**
	 * Scores use getInt with fallback 0, so callers cannot tell a stored 0 from that fallback.
	 */
	public int getMuscleMassScore() {
		return getInt(MuscleMassScore, 0);
	}
	
	public void setMuscleMassScore(int value) {
		putInt(MuscleMassScore, value);
	}

	/**
	 * Judgements are plain int codes. Any int given to the setter goes to putInt without a range
	 * check or mapping.
	 */
	public int getMuscleMassJudgement() {
		return getInt(MuscleMassJudgement, 0);
	}

	public void setMuscleMassJudgement(int value) {
		putInt(MuscleMassJudgement, value);
	}

	public String getBoneMass() {
		return getString(BoneMass, null);
	}
	
	public void setBoneMass(String value) {
		putString(BoneMass, value);
	}

	/**
	 * Bone mass uses the same weight label as muscle mass, so both show an empty label for unit
	 * codes outside 1, 2 and 4.
	 */
	public String getBoneMassUnit() {
		return TNTUnit.getWeightUnit(unitType);
	}
	
	public int getBoneMassJudgement() {
		return getInt(BoneMassJudgement, 0);
	}

	public void setBoneMassJudgement(int value) {
		putInt(BoneMassJudgement, value);
	}
	
	public String getVisceralFat() {
		return getString(VisceralFat, null);
	}
	
	public void setVisceralFat(String value) {
		putString(VisceralFat, value);
	}

	/**
	 * Visceral fat is labelled "level" whatever the unit code.
	 */
	public String getVisceralFatUnit() {
		return TNTUnit.getLevelUnit(unitType);
	}
	
	public int getVisceralFatJudgement() {
		return getInt(VisceralFatJudgement, 0);
	}

	public void setVisceralFatJudgement(int value) {
		putInt(VisceralFatJudgement, value);
	}
	
	
	
	public String getBasalMetabolicRate() {
		return getString(BasalMetabolicRate, null);
	}
	
	public void setBasalMetabolicRate(String value) {
		putString(BasalMetabolicRate, value);
	}

	/**
	 * Basal metabolic rate is labelled "kcal" whatever the unit code.
	 */
	public String getBasalMetabolicRateUnit() {
		return TNTUnit.getEnergyUnit(unitType);
	}
	
	public int getBasalMetabolicRateJudgement() {
		return getInt(BasalMetabolicRateJudgement, 0);
	}

	public void setBasalMetabolicRateJudgement(int value) {
		putInt(BasalMetabolicRateJudgement, value);
	}
	
	
	public String getDailyCaloricIntake() {
		return getString(DailyCaloricIntake, null);
	}
	
	public void setDailyCaloricIntake(String value) {
		putString(DailyCaloricIntake, value);
	}

	/**
	 * Daily caloric intake uses the same fixed "kcal" label as basal metabolic rate.
	 */
	public String getDailyCaloricIntakeUnit() {
		return TNTUnit.getEnergyUnit(unitType);
	}
	
	/**
	 * Metabolic age is an int, unlike most measured values here. It has no unit getter, and its
	 * fallback is 0.
	 */
	public int getMetabolicAge() {
		return getInt(MetabolicAge, 0);
	}
	
	public void setMetabolicAge(int value) {
		putInt(MetabolicAge, value);
	}
	
	public String getTemperature() {
		return getString(Temperature, null);
	}
	
	public void setTemperature(String value) {
		putString(Temperature, value);
	}

	/**
	 * Temperature is labelled with the fixed COUNT_UNIT "cnt" rather than a label chosen by
	 * unitType, so it does not follow the unit code.
	 */
	public String getTemperatureUnit() {
		return TNTUnit.COUNT_UNIT;
	}
	
	/**
	 * WeightZero is a string reading like the other measured values, with null as the fallback.
	 */
	public String getWeightZero() {
		return getString(WeightZero, null);
	}
	
	public void setWeightZero(String value) {
		putString(WeightZero, value);
	}
	
	/**
	 * WeightZero shares the fixed "cnt" label with temperature.
	 */
	public String getWeightZeroUnit() {
		return TNTUnit.COUNT_UNIT;
	}

	public String getImpedanceFoot50kHzR() {
		return getString(ImpedanceFoot50kHzR, null);
	}
	
	/**
	 * Every impedance label is "ohm" for every unit code.
	 */
	public String getImpedanceFoot50kHzRUnit() {
		return TNTUnit.getImpedanceUnit(unitType);
	}

	public String getImpedanceFoot50kHzX() {
		return getString(ImpedanceFoot50kHzX, null);
	}
	
	public void setImpedanceFoot50kHzX(String value) {
		putString(ImpedanceFoot50kHzX, value);
	}

	public String getImpedanceFoot50kHzXUnit() {
		return TNTUnit.getImpedanceUnit(unitType);
	}

	/**
	 * The 6.25 kHz foot pair mirrors the 50 kHz pair but uses different keys, so values at the two
	 * frequencies are stored in separate slots.
	 */
	public String getImpedanceFoot6_25kHzR() {
		return getString(ImpedanceFoot6_25kHzR, null);
	}
	
	public void setImpedanceFoot6_25kHzR(String value) {
		putString(ImpedanceFoot6_25kHzR, value);
	}

	public String getImpedanceFoot6_25kHzRUnit() {
		return TNTUnit.getImpedanceUnit(unitType);
	}

	public String getImpedanceFoot6_25kHzX() {
		return getString(ImpedanceFoot6_25kHzX, null);
	}

	public void setImpedanceFoot6_25kHzX(String value) {
		putString(ImpedanceFoot6_25kHzX, value);
	}

	public String getImpedanceFoot6_25kHzXUnit() {
		return TNTUnit.getImpedanceUnit(unitType);
	}
	
	/**
	 * Muscle quality is read as an int with fallback 0. The segment quality values below use the
	 * same int form.
	 */
	public int getMuscleQuality() {
		return getInt(MuscleQuality, 0);
	}
	
	public int getMuscleQualityJudgement() {
		return getInt(MuscleQualityJudgement, 0);
	}
	
	
	/**
	 * Segment muscle mass is a string labelled with the weight unit, so its label switches between
	 * kg, lb and st-lb together with the whole-body muscle mass.
	 */
	public String getMuscleMassLeftArm() {
		return getString(MuscleMassLeftArm, null);
	}

	public String getMuscleMassLeftArmUnit() {
		return TNTUnit.getWeightUnit(unitType);
	}
	
	public void setMuscleMassLeftArm(String value) {
		putString(MuscleMassLeftArm, value);
	}

	/**
	 * Right arm mirrors left arm under its own key. Each limb is set on its own, and nothing here
	 * sums the segments into the whole-body value.
	 */
	public String getMuscleMassRightArm() {
		return getString(MuscleMassRightArm, null);
	}

	public String getMuscleMassRightArmUnit() {
		return TNTUnit.getWeightUnit(unitType);
	}
	
	public void setMuscleMassRightArm(String value) {
		putString(MuscleMassRightArm, value);
	}
	
	
	public String getMuscleMassLeftFoot() {
		return getString(MuscleMassLeftFoot, null);
	}

	public String getMuscleMassLeftFootUnit() {
		return TNTUnit.getWeightUnit(unitType);
	}
	
	public void setMuscleMassLeftFoot(String value) {
		putString(MuscleMassLeftFoot, value);
	}

	public String getMuscleMassRightFoot() {
		return getString(MuscleMassRightFoot, null);
	}

	public String getMuscleMassRightFootUnit() {
		return TNTUnit.getWeightUnit(unitType);
	}
	
	public void setMuscleMassRightFoot(String value) {
		putString(MuscleMassRightFoot, value);
	}
	
	
	public String getMuscleMassTrunk() {
		return getString(MuscleMassTrunk, null);
	}

	public String getMuscleMassTrunkUnit() {
		return TNTUnit.getWeightUnit(unitType);
	}
	
	public void setMuscleMassTrunk(String value) {
		putString(MuscleMassTrunk, value);
	}
	
	
	/**
	 * Segment scores are ints with fallback 0, like the body score. Each side and the trunk has
	 * its own key, so setting one segment leaves the others as they were.
	 */
	public int getMuscleMassScoreLeftArm() {
		return getInt(MuscleMassScoreLeftArm, 0);
	}
	
	public void setMuscleMassScoreLeftArm(int value) {
		putInt(MuscleMassScoreLeftArm, value);
	}
	
	public int getMuscleMassScoreRightArm() {
		return getInt(MuscleMassScoreRightArm, 0);
	}
	
	public void setMuscleMassScoreRightArm(int value) {
		putInt(MuscleMassScoreRightArm, value);
	}
		
	public int getMuscleMassScoreLeftFoot() {
		return getInt(MuscleMassScoreLeftFoot, 0);
	}
	
	public void setMuscleMassScoreLeftFoot(int value) {
		putInt(MuscleMassScoreLeftFoot, value);
	}
	
	public int getMuscleMassScoreRightFoot() {
		return getInt(MuscleMassScoreRightFoot, 0);
	}
	
	public void setMuscleMassScoreRightFoot(int value) {
		putInt(MuscleMassScoreRightFoot, value);
	}
	
	/**
	 * The trunk score completes the five segment scores.
	 */
	public int getMuscleMassScoreTrunk() {
		return getInt(MuscleMassScoreTrunk, 0);
	}
	
	public void setMuscleMassScoreTrunk(int value) {
		putInt(MuscleMassScoreTrunk, value);
	}
	
	
	/**
	 * Segment judgement keys 24696 to 24700 run right foot, left foot, right arm, left arm, trunk.
	 * That order differs from the order the accessors are declared in, so match methods by
	 * constant name.
	 */
	public int getMuscleMassJudgementLeftArm() {
		return getInt(MuscleMassJudgementLeftArm, 0);
	}
	
	public void setMuscleMassJudgementLeftArm(int value) {
		putInt(MuscleMassJudgementLeftArm, value);
	}
	
	public int getMuscleMassJudgementRightArm() {
		return getInt(MuscleMassJudgementRightArm, 0);
	}
	
	public void setMuscleMassJudgementRightArm(int value) {
		putInt(MuscleMassJudgementRightArm, value);
	}
		
	public int getMuscleMassJudgementLeftFoot() {
		return getInt(MuscleMassJudgementLeftFoot, 0);
	}
	
	public void setMuscleMassJudgementLeftFoot(int value) {
		putInt(MuscleMassJudgementLeftFoot, value);
	}
	
	public int getMuscleMassJudgementRightFoot() {
		return getInt(MuscleMassJudgementRightFoot, 0);
	}
	
	public void setMuscleMassJudgementRightFoot(int value) {
		putInt(MuscleMassJudgementRightFoot, value);
	}
	
	public int getMuscleMassJudgementTrunk() {
		return getInt(MuscleMassJudgementTrunk, 0);
	}
	
	public void setMuscleMassJudgementTrunk(int value) {
		putInt(MuscleMassJudgementTrunk, value);
	}
	
	
	/**
	 * Segment quality values are ints for the four limbs only.
	 */
	public int getMuscleQualityLeftArm() {
		return getInt(MuscleQualityLeftArm, 0);
	}
	
	public void setMuscleQualityLeftArm(int value) {
		putInt(MuscleQualityLeftArm, value);
	}
	
	public int getMuscleQualityRightArm() {
		return getInt(MuscleQualityRightArm, 0);
	}
	
	public void setMuscleQualityRightArm(int value) {
		putInt(MuscleQualityRightArm, value);
	}
		
	public int getMuscleQualityLeftFoot() {
		return getInt(MuscleQualityLeftFoot, 0);
	}
	
	public void setMuscleQualityLeftFoot(int value) {
		putInt(MuscleQualityLeftFoot, value);
	}
	
	public int getMuscleQualityRightFoot() {
		return getInt(MuscleQualityRightFoot, 0);
	}
	
	public void setMuscleQualityRightFoot(int value) {
		putInt(MuscleQualityRightFoot, value);
	}

	/**
	 * Quality judgements use their own int key per limb, separate from the muscle mass judgement
	 * keys.
	 */
	public int getMuscleQualityJudgementLeftArm() {
		return getInt(MuscleQualityJudgementLeftArm, 0);
	}
	
	public void setMuscleQualityJudgementLeftArm(int value) {
		putInt(MuscleQualityJudgementLeftArm, value);
	}
	
	public int getMuscleQualityJudgementRightArm() {
		return getInt(MuscleQualityJudgementRightArm, 0);
	}
	
	public void setMuscleQualityJudgementRightArm(int value) {
		putInt(MuscleQualityJudgementRightArm, value);
	}
		
	public int getMuscleQualityJudgementLeftFoot() {
		return getInt(MuscleQualityJudgementLeftFoot, 0);
	}
	
	public void setMuscleQualityJudgementLeftFoot(int value) {
		putInt(MuscleQualityJudgementLeftFoot, value);
	}
	
	public int getMuscleQualityJudgementRightFoot() {
		return getInt(MuscleQualityJudgementRightFoot, 0);
	}
	
	public void setMuscleQualityJudgementRightFoot(int value) {
		putInt(MuscleQualityJudgementRightFoot, value);
	}
	
	
	/**
	 * Pulse is an int with fallback 0 and has no unit getter, unlike the string readings.
	 */
	public int getEpPulse() {
		return getInt(EpPulse, 0);
	}
	
	public void setEpPulse(int value) {
		putInt(EpPulse, value);
	}
	
	/**
	 * State is kept apart from the pulse value. Setting one leaves the other unchanged, so a
	 * caller updating both must call both setters.
	 */
	public int getEpPulseState() {
		return getInt(EpPulseState, 0);
	}
	
	public void setEpPulseState(int value) {
		putInt(EpPulseState, value);
	}
	
	/**
	 * Athlete index and athlete judgement are independent int keys, and neither setter touches the
	 * other.
	 */
	public int getAthleteIndex() {
		return getInt(AthleteIndex, 0);
	}
	
	public void setAthleteIndex(int value) {
		putInt(AthleteIndex, value);
	}
	
	/**
	 * Athlete judgement falls back to 0, as every int getter in this class does.
	 */
	public int getAthleteJudgement() {
		return getInt(AthleteJudgement, 0);
	}
	
	public void setAthleteJudgement(int value) {
		putInt(AthleteJudgement, value);
	}
	
	
	
	
	
	/**
	 * Segment impedances are strings read with a null fallback and labelled "ohm". Left arm, right
	 * arm, left foot, right foot, left body, right body and arms each have a separate key for R
	 * and for X at each frequency.
	 */
	public String getImpedanceLeftArm50kHzR() {
		return getString(ImpedanceLeftArm50kHzR, null);
	}
	
	public String getImpedanceLeftArm50kHzRUnit() {
		return TNTUnit.getImpedanceUnit(unitType);
	}
	
	public void setImpedanceLeftArm50kHzR(String value) {
		putString(ImpedanceLeftArm50kHzR, value);
	}
	
	public String getImpedanceRightArm50kHzR() {
		return getString(ImpedanceRightArm50kHzR, null);
	}
	
	public String getImpedanceRightArm50kHzRUnit() {
		return TNTUnit.getImpedanceUnit(unitType);
	}
	
	public void setImpedanceRightArm50kHzR(String value) {
		putString(ImpedanceRightArm50kHzR, value);
	}
	
	public String getImpedanceLeftFoot50kHzR() {
		return getString(ImpedanceLeftFoot50kHzR, null);
	}
	
	public String getImpedanceLeftFoot50kHzRUnit() {
		return TNTUnit.getImpedanceUnit(unitType);
	}
	
	public void setImpedanceLeftFoot50kHzR(String value) {
		putString(ImpedanceLeftFoot50kHzR, value);
	}
	
	public String getImpedanceRightFoot50kHzR() {
		return getString(ImpedanceRightFoot50kHzR, null);
	}
	
	public String getImpedanceRightFoot50kHzRUnit() {
		return TNTUnit.getImpedanceUnit(unitType);
	}
	
	public void setImpedanceRightFoot50kHzR(String value) {
		putString(ImpedanceRightFoot50kHzR, value);
	}
	
	/**
	 * Left body and right body keys are far apart numerically, 24867 against 26401, but the two
	 * are accessed the same way.
	 */
	public String getImpedanceLeftBody50kHzR() {
		return getString(ImpedanceLeftBody50kHzR, null);
	}
	
	public String getImpedanceLeftBody50kHzRUnit() {
		return TNTUnit.getImpedanceUnit(unitType);
	}
	
	public void setImpedanceLeftBody50kHzR(String value) {
		putString(ImpedanceLeftBody50kHzR, value);
	}
	
	public String getImpedanceRightBody50kHzR() {
		return getString(ImpedanceRightBody50kHzR, null);
	}
	
	public String getImpedanceRightBody50kHzRUnit() {
		return TNTUnit.getImpedanceUnit(unitType);
	}
	
	public void setImpedanceRightBody50kHzR(String value) {
		putString(ImpedanceRightBody50kHzR, value);
	}
	
	/**
	 * Arms is a location with its own key, separate from the left and right arm keys. Nothing here
	 * derives it from them.
	 */
	public String getImpedanceArms50kHzR() {
		return getString(ImpedanceArms50kHzR, null);
	}
	
	public String getImpedanceArms50kHzRUnit() {
		return TNTUnit.getImpedanceUnit(unitType);
	}
	
	public void setImpedanceArms50kHzR(String value) {
		putString(ImpedanceArms50kHzR, value);
	}
	
	
	/**
	 * The 50 kHz X block mirrors the R block above with its own keys, so storing R for a location
	 * leaves its X untouched.
	 */
	public String getImpedanceLeftArm50kHzX() {
		return getString(ImpedanceLeftArm50kHzX, null);
	}
	
	public String getImpedanceLeftArm50kHzXUnit() {
		return TNTUnit.getImpedanceUnit(unitType);
	}
	
	public void setImpedanceLeftArm50kHzX(String value) {
		putString(ImpedanceLeftArm50kHzX, value);
	}
	
	public String getImpedanceRightArm50kHzX() {
		return getString(ImpedanceRightArm50kHzX, null);
	}
	
	public String getImpedanceRightArm50kHzXUnit() {
		return TNTUnit.getImpedanceUnit(unitType);
	}
	
	public void setImpedanceRightArm50kHzX(String value) {
		putString(ImpedanceRightArm50kHzX, value);
	}
	
	public String getImpedanceLeftFoot50kHzX() {
		return getString(ImpedanceLeftFoot50kHzX, null);
	}
	
	public String getImpedanceLeftFoot50kHzXUnit() {
		return TNTUnit.getImpedanceUnit(unitType);
	}
	
	public void setImpedanceLeftFoot50kHzX(String value) {
		putString(ImpedanceLeftFoot50kHzX, value);
	}
	
	public String getImpedanceRightFoot50kHzX() {
		return getString(ImpedanceRightFoot50kHzX, null);
	}
	
	public String getImpedanceRightFoot50kHzXUnit() {
		return TNTUnit.getImpedanceUnit(unitType);
	}
	
	public void setImpedanceRightFoot50kHzX(String value) {
		putString(ImpedanceRightFoot50kHzX, value);
	}
	
	public String getImpedanceLeftBody50kHzX() {
		return getString(ImpedanceLeftBody50kHzX, null);
	}
	
	public String getImpedanceLeftBody50kHzXUnit() {
		return TNTUnit.getImpedanceUnit(unitType);
	}
	
	public void setImpedanceLeftBody50kHzX(String value) {
		putString(ImpedanceLeftBody50kHzX, value);
	}
	
	public String getImpedanceRightBody50kHzX() {
		return getString(ImpedanceRightBody50kHzX, null);
	}
	
	public String getImpedanceRightBody50kHzXUnit() {
		return TNTUnit.getImpedanceUnit(unitType);
	}
	
	public void setImpedanceRightBody50kHzX(String value) {
		putString(ImpedanceRightBody50kHzX, value);
	}
	
	public String getImpedanceArms50kHzX() {
		return getString(ImpedanceArms50kHzX, null);
	}
	
	public String getImpedanceArms50kHzXUnit() {
		return TNTUnit.getImpedanceUnit(unitType);
	}
	
	public void setImpedanceArms50kHzX(String value) {
		putString(ImpedanceArms50kHzX, value);
	}
	
	
	/**
	 * The 6.25 kHz resistance block has the same seven-location layout as the 50 kHz blocks.
	 */
	public String getImpedanceLeftArm6_25kHzR() {
		return getString(ImpedanceLeftArm6_25kHzR, null);
	}
	
	public String getImpedanceLeftArm6_25kHzRUnit() {
		return TNTUnit.getImpedanceUnit(unitType);
	}
	
	public void setImpedanceLeftArm6_25kHzR(String value) {
		putString(ImpedanceLeftArm6_25kHzR, value);
	}
	
	public String getImpedanceRightArm6_25kHzR() {
		return getString(ImpedanceRightArm6_25kHzR, null);
	}
	
	public String getImpedanceRightArm6_25kHzRUnit() {
		return TNTUnit.getImpedanceUnit(unitType);
	}
	
	public void setImpedanceRightArm6_25kHzR(String value) {
		putString(ImpedanceRightArm6_25kHzR, value);
	}
	
	public String getImpedanceLeftFoot6_25kHzR() {
		return getString(ImpedanceLeftFoot6_25kHzR, null);
	}
	
	public String getImpedanceLeftFoot6_25kHzRUnit() {
		return TNTUnit.getImpedanceUnit(unitType);
	}
	
	public void setImpedanceLeftFoot6_25kHzR(String value) {
		putString(ImpedanceLeftFoot6_25kHzR, value);
	}
	
	public String getImpedanceRightFoot6_25kHzR() {
		return getString(ImpedanceRightFoot6_25kHzR, null);
	}
	
	public String getImpedanceRightFoot6_25kHzRUnit() {
		return TNTUnit.getImpedanceUnit(unitType);
	}
	
	public void setImpedanceRightFoot6_25kHzR(String value) {
		putString(ImpedanceRightFoot6_25kHzR, value);
	}
	
	public String getImpedanceLeftBody6_25kHzR() {
		return getString(ImpedanceLeftBody6_25kHzR, null);
	}
	
	public String getImpedanceLeftBody6_25kHzRUnit() {
		return TNTUnit.getImpedanceUnit(unitType);
	}
	
	public void setImpedanceLeftBody6_25kHzR(String value) {
		putString(ImpedanceLeftBody6_25kHzR, value);
	}
	
	public String getImpedanceRightBody6_25kHzR() {
		return getString(ImpedanceRightBody6_25kHzR, null);
	}
	
	public String getImpedanceRightBody6_25kHzRUnit() {
		return TNTUnit.getImpedanceUnit(unitType);
	}
	
	public void setImpedanceRightBody6_25kHzR(String value) {
		putString(ImpedanceRightBody6_25kHzR, value);
	}
	
	public String getImpedanceArms6_25kHzR() {
		return getString(ImpedanceArms6_25kHzR, null);
	}
	
	public String getImpedanceArms6_25kHzRUnit() {
		return TNTUnit.getImpedanceUnit(unitType);
	}
	
	public void setImpedanceArms6_25kHzR(String value) {
		putString(ImpedanceArms6_25kHzR, value);
	}
	
	
	/**
	 * The 6.25 kHz X block continues the key run up to 26418.
	 */
	public String getImpedanceLeftArm6_25kHzX() {
		return getString(ImpedanceLeftArm6_25kHzX, null);
	}
	
	public String getImpedanceLeftArm6_25kHzXUnit() {
		return TNTUnit.getImpedanceUnit(unitType);
	}
	
	public void setImpedanceLeftArm6_25kHzX(String value) {
		putString(ImpedanceLeftArm6_25kHzX, value);
	}
	
	public String getImpedanceRightArm6_25kHzX() {
		return getString(ImpedanceRightArm6_25kHzX, null);
	}
	
	public String getImpedanceRightArm6_25kHzXUnit() {
		return TNTUnit.getImpedanceUnit(unitType);
	}
	
	public void setImpedanceRightArm6_25kHzX(String value) {
		putString(ImpedanceRightArm6_25kHzX, value);
	}
	
	public String getImpedanceLeftFoot6_25kHzX() {
		return getString(ImpedanceLeftFoot6_25kHzX, null);
	}
	
	public String getImpedanceLeftFoot6_25kHzXUnit() {
		return TNTUnit.getImpedanceUnit(unitType);
	}
	
	public void setImpedanceLeftFoot6_25kHzX(String value) {
		putString(ImpedanceLeftFoot6_25kHzX, value);
	}
	
	public String getImpedanceRightFoot6_25kHzX() {
		return getString(ImpedanceRightFoot6_25kHzX, null);
	}
	
	public String getImpedanceRightFoot6_25kHzXUnit() {
		return TNTUnit.getImpedanceUnit(unitType);
	}
	
	public void setImpedanceRightFoot6_25kHzX(String value) {
		putString(ImpedanceRightFoot6_25kHzX, value);
	}
	
	public String getImpedanceLeftBody6_25kHzX() {
		return getString(ImpedanceLeftBody6_25kHzX, null);
	}
	
	public String getImpedanceLeftBody6_25kHzXUnit() {
		return TNTUnit.getImpedanceUnit(unitType);
	}
	
	public void setImpedanceLeftBody6_25kHzX(String value) {
		putString(ImpedanceLeftBody6_25kHzX, value);
	}
	
	public String getImpedanceRightBody6_25kHzX() {
		return getString(ImpedanceRightBody6_25kHzX, null);
	}
	
	public String getImpedanceRightBody6_25kHzXUnit() {
		return TNTUnit.getImpedanceUnit(unitType);
	}
	
	public void setImpedanceRightBody6_25kHzX(String value) {
		putString(ImpedanceRightBody6_25kHzX, value);
	}
	
	/**
	 * Arms X at 6.25 kHz closes the unbroken key run 26401 to 26418 shared by the right body, arms
	 * and 6.25 kHz impedance entries.
	 */
	public String getImpedanceArms6_25kHzX() {
		return getString(ImpedanceArms6_25kHzX, null);
	}
	
	public String getImpedanceArms6_25kHzXUnit() {
		return TNTUnit.getImpedanceUnit(unitType);
	}
	
	public void setImpedanceArms6_25kHzX(String value) {
		putString(ImpedanceArms6_25kHzX, value);
	}


	/**
	 * Returns the raw List from getList for this key, with no element type and no fallback
	 * argument. Whatever getList gives for an unset key reaches the caller unchanged.
	 */
	public List getActivityEnergyExpenditureRunningArray() {
		return getList(ActivityEnergyExpenditureRunningArray);
	}
	
	/**
	 * The energy expenditure series share the fixed "kcal" label, as does resting metabolism.
	 */
	public String getActivityEnergyExpenditureRunningUnit() {
		return TNTUnit.getEnergyUnit(unitType);
	}
	

	public List getActivityEnergyExpenditureWalkingArray() {
		return getList(ActivityEnergyExpenditureWalkingArray);
	}
	
	public String getActivityEnergyExpenditureWalkingUnit() {
		return TNTUnit.getEnergyUnit(unitType);
	}
	

	public List getActivityEnergyExpenditureLivingArray() {
		return getList(ActivityEnergyExpenditureLivingArray);
	}
	
	public String getActivityEnergyExpenditureLivingUnit() {
		return TNTUnit.getEnergyUnit(unitType);
	}
	
	
	/**
	 * Resting metabolism is a single List key, not split into running, walking and living like the
	 * other series.
	 */
	public List getRestingMetabolismArray() {
		return getList(RestingMetabolismArray);
	}	
	
	public String getRestingMetabolismUnit() {
		return TNTUnit.getEnergyUnit(unitType);
	}
	
	/**
	 * The fat burning series use the grams label "g" for every unit code.
	 */
	public List getBurningFatRunningArray() {
		return getList(BurningFatRunningArray);
	}	
	
	/**
	 * Returns the same grams label as the walking and living fat burning unit getters.
	 */
	public String getBurningFatRunnuingUnit() {
		return TNTUnit.getBurningFatUnit(unitType);
	}
	
	
	public List getBurningFatWalkingArray() {
		return getList(BurningFatWalkingArray);
	}	
	
	public String getBurningFatWalkingUnit() {
		return TNTUnit.getBurningFatUnit(unitType);
	}
	

	public List getBurningFatLivingArray() {
		return getList(BurningFatLivingArray);
	}	
	
	public String getBurningFatLivingUnit() {
		return TNTUnit.getBurningFatUnit(unitType);
	}
	
	
	/**
	 * Time series are labelled "min" for every unit code, and running, walking and living each
	 * read their own List key.
	 */
	public List getTimeRunningArray() {
		return getList(TimeRunningArray);
	}	
	
	public String getTimeRunningUnit() {
		return TNTUnit.getTimeUnit(unitType);
	}

	public List getTimeWalkingArray() {
		return getList(TimeWalkingArray);
	}	
		
	public String getTimeWalkingUnit() {
		return TNTUnit.getTimeUnit(unitType);
	}
	
	/**
	 * Each List getter has a matching unit getter. The two are read independently, so a label is
	 * returned even when no list is present.
	 */
	public List getTimeLivingArray() {
		return getList(TimeLivingArray);
	}	
	
	public String getTimeLivingUnit() {
		return TNTUnit.getTimeUnit(unitType);
	}
	
}
