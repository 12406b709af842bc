/*
 * Maps integer unit codes to display labels. Weight and length labels depend on the code, while
 * ratio, level, energy, impedance, fat and time labels are fixed and ignore it. Unknown codes give
 * an empty string, and the private constructor blocks instances.
 */
package jp.co.synonor.comm.ble;

public class TNTUnit {

	public static final int NONE = 0;
	
	public static final int KILOGRAM = 1;
	
	public static final int POUND = 2;

	public static final int ST_POUND = 4;
	
	public static final String COUNT_UNIT = "cnt";
	
	public static final String STEP_UNIT = "step";
	
	private TNTUnit() {
	}
	
	public static String getWeightUnit(int unitType) {
		switch (unitType) {
		case KILOGRAM:
			return "kg";
		case POUND:
			return "lb";
		case ST_POUND:
			return "st-lb";
		default:
			return "";
		}
	}

	/**
	 * Codes 2 and 4 both give "ft-in", and 1 gives "cm".
	 */
	public static String getLengthUnit(int unitType) {
		switch (unitType) {
		case KILOGRAM:
			return "cm";
		case POUND:
			return "ft-in";
		case ST_POUND:
			return "ft-in";
		default:
			return "";
		}
	}

	public static String getRatioUnit(int unitType) {
		return "%";
	}

	public static String getLevelUnit(int unitType) {
		return "level";
	}

	public static String getEnergyUnit(int unitType) {
		return "kcal";
	}

	public static String getImpedanceUnit(int unitType) {
		return "ohm";
	}

	public static String getBurningFatUnit(int unitType) {
		return "g";
	}
	
	public static String getTimeUnit(int unitType) {
		return "min";
	}
	
}
