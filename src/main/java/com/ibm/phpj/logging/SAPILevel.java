package com.ibm.phpj.logging;

import java.util.ArrayList;
import java.util.logging.Level;

/**
 * PHP Level
 * 
 */

public class SAPILevel extends Level {
    private static final int LEVEL_ADJUSTMENT = 50; // Script levels sit just below the matching standard Levels
    /**
     * Declared before the level constants below, because each constructor adds to this list during
     * class initialisation; moved after them, it would still be null.
     */
    private static final ArrayList<SAPILevel> P8LEVELS = new ArrayList<SAPILevel>(); // All of the new Level objects
    private static final long serialVersionUID = 7659560733875299016L;
    
    public static final SAPILevel ENTRY_EXIT = new SAPILevel("ENTRY_EXIT", Level.FINER.intValue()); // Entry/exit point for a SAPI function
    public static final SAPILevel DEBUG = new SAPILevel("DEBUG", Level.FINEST.intValue()); // Debug information
    /**
     * With SEVERE, WARNING and INFO at 1000, 900 and 800, the script levels are 950, 850 and 750.
     */
    public static final SAPILevel SCRIPT_ERROR = new SAPILevel("SCRIPT_ERROR", Level.SEVERE.intValue() - LEVEL_ADJUSTMENT); // PHP script error
    public static final SAPILevel SCRIPT_WARNING = new SAPILevel("SCRIPT_WARNING", Level.WARNING.intValue() - LEVEL_ADJUSTMENT); // PHP script warning
    public static final SAPILevel SCRIPT_INFO = new SAPILevel("SCRIPT_INFO", Level.INFO.intValue() - LEVEL_ADJUSTMENT); // PHP script information
    /**
     * One below Level.OFF, so it is logged whenever logging is not switched off entirely.
     */
    public static final SAPILevel UNEXPECTED_EXCEPTION = new SAPILevel("UNEXPECTED_EXCEPTION", Integer.MAX_VALUE - 1); // Unexpected Exception caused by a SAPI function
    
    /**
     * Create a new PHP logging level.  Additional levels can be defined
     * using values other than the predefined levels.
     *
     * @param name of the SAPI logging level.
     * @param value integer value of the SAPI logging level.
     */
    protected SAPILevel(String name, int value) {
      super(name,value);
      P8LEVELS.add(this);
    }
    
    /**
     * Parse a level name string into a Level.
     *
     * @param name the string representation of the logging level
     * @return Level
     */
    public static Level parse(String name) {
      Level returnValue = null;
      // Null and unknown names give null instead of an exception; the levels of this class are
      // matched first, ignoring case.
      if (name != null) {
        // Try to parse an SAPI logging level
        for (int i = 0; i < P8LEVELS.size(); i++) {
          SAPILevel level = P8LEVELS.get(i);
          if (level.getName().equalsIgnoreCase(name)) {
            return level;
          }
        }
        // Try to parse the name as a standard logging level
        try {
          returnValue = Level.parse(name);
        } catch (IllegalArgumentException e) {
          return null;  // name is not a valid Level
        }
                
      }
      return returnValue;
    }
    
    /**
     * Parse a level value into a Level.
     *
     * @param value the logging level value
     * @return Level
     */
    public static Level parse(int value) {
      for (int i = 0; i < P8LEVELS.size(); i++) {
        SAPILevel level = P8LEVELS.get(i);
        if (level.intValue() == value) {
          return level;
        }
      }
      // Level.parse accepts a decimal string, so values of the standard levels are matched here
      // too.
      return Level.parse(Integer.toString(value));
    }    
}
