package com.ibm.p8.library.pdo;

public class NameConverters {
  private NameConverters() {
  }

  /**
   * The indexes are the case constants.
   */
  private static final NameConverter[] CONVERTERS;
  static {
    CONVERTERS = new NameConverter[3];
    CONVERTERS[PdoProxy.Constants.CASE_NATURAL] = new NaturalConverter();
    CONVERTERS[PdoProxy.Constants.CASE_UPPER] = new UpperConverter();
    CONVERTERS[PdoProxy.Constants.CASE_LOWER] = new LowerConverter();
  }

  /**
   * @param type The type of converter, one of PDO.CASE_NATURAL, PDO.CASE_UPPER
   * or PDO.CASE_LOWER 
   * @return the constant NameConverter for the type,
   */
  public static NameConverter get(int type) {
    // There is no bounds check, so a type outside 0..2 throws ArrayIndexOutOfBoundsException.
    // AttributeSettings.setCase checks the range before calling this.
    return CONVERTERS[type];
  }

  /**
   * A helper method that converts names based upon the type given
   * @param jdbcName The name as provided by the DB2 JDBC driver
   * @param type The type of converter, one of PDO.CASE_NATURAL, PDO.CASE_UPPER
   * or PDO.CASE_LOWER 
   * @return The converted name
   */
  public static String convert(String jdbcName, int type) {
    return get(type).convert(jdbcName);
  }

  /**
   * The converters hold no state, so each type has one shared instance.
   */
  private static final class NaturalConverter implements NameConverter {
    public String convert(String jdbcName) {
      return jdbcName;
    }

    public int getType() {
      return PdoProxy.Constants.CASE_NATURAL;
    }

  }

  private static final class UpperConverter implements NameConverter {
    public String convert(String jdbcName) {
      // Case is converted with the JVM default locale.
      return jdbcName.toUpperCase();
    }

    public int getType() {
      return PdoProxy.Constants.CASE_UPPER;
    }

  }

  private static final class LowerConverter implements NameConverter {
    public String convert(String jdbcName) {
      return jdbcName.toLowerCase();
    }

    public int getType() {
      return PdoProxy.Constants.CASE_LOWER;
    }

  }

}
