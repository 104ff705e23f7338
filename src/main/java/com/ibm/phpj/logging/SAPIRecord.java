package com.ibm.phpj.logging;

import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * This class provides a common set of data which is to be used for PHP logging. It extends
 * the regular log record in that it provides a point where errors being logged occurred.
 *
 */
public class SAPIRecord extends LogRecord {
  /**
   * Records built without a location keep a null file name and line number 0.
   */
  private static final String DEFAULT_FILE_NAME = null; // Default file name when one is not supplied
  private static final int DEFAULT_LINE_NUMBER = 0; // Default line number when one is not supplied
  
  private static final long serialVersionUID = 3334817269132509406L;
  
  private SAPIComponent component; // Component that created this log message
  private String fileName= SAPIRecord.DEFAULT_FILE_NAME;     // Name of the file that has the error
  private int lineNumber = SAPIRecord.DEFAULT_LINE_NUMBER;   // Line number where the error occurred
  
  /**
   * Construct a LogRecord with the given level and message values.
   * <p>
   * The sequence property will be initialized with a new unique value.
   * These sequence values are allocated in increasing order within a VM.
   * <p>
   * The <code>millis</code> property will initially be set to the current
   * time.
   *
   * @param component Component that created this log message
   * @param level a logging <code>Level</code> value
   * @param msg a <code>String</code> message
   *
   * @throws NullPointerException if <code>level</code> is null.
   */
  public SAPIRecord(SAPIComponent component, Level level, String msg) {
    super(level, msg);
    // Checked only when assertions are enabled, so a null message is otherwise accepted.
    assert (msg != null);
    // The component is not checked and may be null.
    this.component = component;
  }
  
  /**
   * Construct a LogRecord with the given level, message values and
   * message parameters.
   * <p>
   * The sequence property will be initialized with a new unique value.
   * These sequence values are allocated in increasing order within a VM.
   * <p>
   * The <code>millis</code> property will initially be set to the current
   * time.
   *
   * @param component Component that created this log message
   * @param level a logging <code>Level</code> value
   * @param msg a <code>String</code> message
   * @param inserts an array a parameters for the message text
   *
   * @throws NullPointerException if <code>level</code> is null.
   * <code>inserts</code> can be null.
   */
  public SAPIRecord(SAPIComponent component, Level level, String msg, Object[] inserts) {
    super(level, msg);
    assert (msg != null);
    this.component = component;
    // A null array is allowed and leaves the record without parameters.
    setParameters(inserts);
  }
  
  /**
   * Construct a LogRecord with the given level, message values and
   * message parameters.
   * <p>
   * The sequence property will be initialized with a new unique value.
   * These sequence values are allocated in increasing order within a VM.
   * <p>
   * The <code>millis</code> property will initially be set to the current
   * time.
   *
   * @param component Component that created this log message
   * @param level a logging <code>Level</code> value
   * @param msg a <code>String</code> message
   * @param inserts an array a parameters for the message text
   * @param fileName The file name where the error occurred.
   * @param lineNumber The line number where the error occurred.
   *
   * @throws NullPointerException if <code>level</code> is null.
   * <code>inserts</code> can be null.
   */
  public SAPIRecord(SAPIComponent component, Level level, String msg, Object[] inserts, String fileName, int lineNumber) {
    super(level, msg);
    
    assert (msg != null);
    
    this.component = component;
    // Stored in this class only and independent of LogRecord's source class and method name.
    this.fileName = fileName;
    // Stored as given with no range check, so a passed 0 cannot be told apart from the default.
    this.lineNumber = lineNumber;
    setParameters(inserts);
  }
  
  /**
   * Get the component that created the log message.
   * 
   * @return The <code>component</code> property.
   */
  public SAPIComponent getComponent() {
    return component;
  }
  
  /**
   * Returns null when the record was built without a file name.
   */
  public String getFileName() {
    return fileName;
  }

  /**
   * Returns 0 when the record was built without a line number.
   */
  public int getLineNumber() {
    return lineNumber;
  }
}
