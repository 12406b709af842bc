package jp.co.synonor.comm.ble;

/**
 * A class for defining the various possible country types.
 */
public class TNTCountry {

  /**
   * Indicates the country is unknown
   */
  public static final int UNKNOWN = 0;

  /**
   * Indicates the country is the Japan
   */
  public static final int JAPAN = 1;

  /**
   * Indicates the country is the Asia
   */
  public static final int ASIA = 2;

  /**
   * Indicates the country is the United States
   */
  public static final int USA = 3;

  /**
   * Indicates the country is a member country of European Union
   */
  public static final int EU = 4;

  /**
   * Not instantiable; the class only holds the country codes 0 to 4.
   */
  private TNTCountry() {
  }

}
