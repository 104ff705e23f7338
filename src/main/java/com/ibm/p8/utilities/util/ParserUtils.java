package com.ibm.p8.utilities.util;

/**
 * Miscellaneous parser methods for parsing PHP scripts.
 * 
 */
public class ParserUtils {
  public static final char EOF_CHAR = (char) -1;
  
   /**
   * Default Constructor
   * 
   */
  private ParserUtils() {
    super();
  }
  
  /**
   * Works out whether the PHP variable name is valid. PHP Variable
   * starts with a dollar, followed by name starting with a letter or
   * underscore, followed by any number of letters,numbers, or
   * underscores. Variable Names are case-sensitive.
   * 
   * @param varName The proposed variable name.
   * 
   * @return True if valid, false otherwise.
   */
  public static boolean isValidVarName(String varName) {
    if (varName == null) {
      return false;
    }
    if (varName.length() == 0) {
      return false;
    }
    
    if (!isPHPIdentifierStart(varName.charAt(0)) && ( varName.charAt(0) != '_' ))
    {
      return false;
    }
    
    if (varName.length() > 1) {
      for (int i=1; i<varName.length(); i++) {
        if (!isPHPIdentifierPart(varName.charAt(i)) && ( varName.charAt(i) != '_' )) {
          return false;
        }
      }
    }
    
    return true;
  }

  /**
   * This function returns true if the character is a letter, a character between
   * 0x7f-0xff, an underscore, NUL, or any character above 0xff other than EOF_CHAR.
   */
  public static boolean isPHPIdentifierStart(char c) {
    return ((c >= 'a') && (c <= 'z')) || 
      ((c >= 'A') && (c <= 'Z')) || 
      ((c >= (char)0x7f) && (c <= (char)0xff)) || 
      (c == '_') || 
      (c == '\u0000') || 
      ((c > (char)0xff) && (c != EOF_CHAR));
  }
  
  /**
   * This function determines whether a character is allowed to be part of a
   * PHP identifier name. A name must consist of alphanumeric characters,
   * underscores, and [\x7f-\xff]. (Letters are 'A'-'Z', 'a'-'z').
   */
  public static boolean isPHPIdentifierPart(char c) {
    if ((c >= '0') && (c <= '9')) {
      return true;
    }
    
    return isPHPIdentifierStart(c);
  }
}
