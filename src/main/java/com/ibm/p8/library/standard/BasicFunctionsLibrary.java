package com.ibm.p8.library.standard;

import com.ibm.p8.library.utils.LibraryUtils;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.reflection.XAPILocals;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.resources.ResourceService;
import com.ibm.phpj.streams.ConfigurationOptions;
import com.ibm.phpj.streams.StreamContext;
import com.ibm.phpj.xapi.ConfigurationService;
import com.ibm.phpj.xapi.ConfigurationSettings;
import com.ibm.phpj.xapi.EnvironmentService;
import com.ibm.phpj.xapi.InvocationService;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.StreamService;
import com.ibm.phpj.xapi.VariableService;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPICool;
import com.ibm.phpj.xapi.annotations.XAPIExtension;
import com.ibm.phpj.xapi.annotations.XAPIFunction;
import com.ibm.phpj.xapi.annotations.XAPIStrictChecking;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.types.XAPIObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

/**
 * Assorted PHP commands <code>BasicFunctionsLibrary</code>.
 */
@XAPIExtension("basic")
public class BasicFunctionsLibrary {

  /**
   * Logger
   */
  private static final Logger LOGGER =
      P8LogManager._instance.getLogger(SAPIComponent.XAPI);
  
  /**
   * Size for read buffer
   */
  private static final int BUFFER_SIZE = 4096;

  /**
   * Instantiation is not allowed
   */
  private BasicFunctionsLibrary() {
  }

  /**
   * Implements <code>public static int sleep ( int $seconds )</code>.
   */
  @XAPICool
  @XAPIFunction("sleep")
  @XAPIArguments(ArgumentNames = { "seconds" }, MandatoryArguments = 1, MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
  public static void sleep(RuntimeContext runtimeContext) {
    /**
     * The sleep time argument type specifier.
     */
    final String SLEEP_TYPE_SPECIFIER = "l";
    /**
     * The sleep time argument position.
     */
    final int SLEEPTIME_ARGUMENT = 0;
    /**
     * The sleep success return value.
     */
    final int SLEEP_SUCCESS_RETURN_VALUE = 0;

    // Fetch the runtime services that we need
    RuntimeServices runtimeServices = runtimeContext.getRuntimeServices();
    InvocationService invocationService =
        runtimeServices.getInvocationService();

    // set the default return value to 0
    runtimeContext.setReturnValue(0);

    // parse the arguments
    Object[] arguments =
        invocationService.parseArguments(runtimeContext,
            runtimeContext.countArguments(), SLEEP_TYPE_SPECIFIER, false);
    if (arguments == null) {
      // argument parsing failed, error has been raised for us
      runtimeContext.setReturnValue(false);
      return;
    }

    int sleepTime = (Integer) arguments[SLEEPTIME_ARGUMENT];

    if (sleepTime < 0) {
      runtimeServices.raiseDocRefError(null, null, null,
          XAPIErrorType.Warning, null,
          "Sleep.NumberOfSecondsNegative", null);
      runtimeContext.setReturnValue(false);
    }

    try {
      // Call sleep
      if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
        Object[] inserts = { sleepTime };
        LOGGER.log(
            SAPILevel.DEBUG,
            "4084",
            inserts);
      }
      TimeUnit.SECONDS.sleep(sleepTime);
    } catch (Exception e) {
      runtimeContext.setReturnValue(false);
    }

  }

  /**
   * Implements <code>public static int usleep ( int $micro_seconds )</code>.
   */
  @XAPICool
  @XAPIFunction("usleep")
  @XAPIArguments(ArgumentNames = { "micro_seconds" }, MandatoryArguments = 1, MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
  public static void usleep(RuntimeContext runtimeContext) {
    /**
     * The sleep time argument type specifier.
     */
    final String SLEEP_TYPE_SPECIFIER = "l";
    /**
     * The sleep time argument position.
     */
    final int SLEEPTIME_ARGUMENT = 0;
    /**
     * The sleep success return value.
     */
    final int SLEEP_SUCCESS_RETURN_VALUE = 0;

    // Fetch the runtime services that we need
    RuntimeServices runtimeServices = runtimeContext.getRuntimeServices();
    InvocationService invocationService =
        runtimeServices.getInvocationService();

    // set the default return value to 0
    runtimeContext.setReturnValue(0);

    // parse the arguments
    Object[] arguments =
        invocationService.parseArguments(runtimeContext,
            runtimeContext.countArguments(), SLEEP_TYPE_SPECIFIER, false);
    if (arguments == null) {
      // argument parsing failed, error has been raised for us
      runtimeContext.setReturnValue(null);
      return;
    }

    int sleepTime = (Integer) arguments[SLEEPTIME_ARGUMENT];

    if (sleepTime <= 0) {
      runtimeServices.raiseDocRefError(null, null, null,
          XAPIErrorType.Warning, null,
          "Sleep.NumberOfMicroSecondsNegative", null);
      runtimeContext.setReturnValue(false);
    }

    try {
      // call sleep
     if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
        Object[] inserts = { sleepTime };
        LOGGER.log(
            SAPILevel.DEBUG,
            "3516",
            inserts);
      }
      TimeUnit.MICROSECONDS.sleep(sleepTime);

    } catch (Exception e) {
      runtimeContext.setReturnValue(false);
    }
  }

  /**
   * Implements <code>public static void set_time_limit ( int $seconds )</code>
   */
  @XAPICool
  @XAPIFunction("set_time_limit")
  @XAPIArguments(ArgumentNames = { "seconds" }, MandatoryArguments = 1, MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
  public static void set_time_limit(RuntimeContext runtimeContext) {

    /**
     * The timeout time argument position.
     */
    final int TIMEOUT_TIME = 0;
    /**
     * The timeout success return value.
     */
    final int TIMEOUT_SUCCESS_RETURN_VALUE = 0;

    try {
      // Fetch the runtime services that we need
      RuntimeServices runtimeServices = runtimeContext.getRuntimeServices();
      ConfigurationService configurationService =
          runtimeServices.getConfigurationService();

      int timeoutTime = runtimeContext.getIntegerArgument(TIMEOUT_TIME);

      configurationService.setTimeLimit(timeoutTime);
      // setting the limit succeeded, there's no defined return value so return 0.
      runtimeContext.setReturnValue(TIMEOUT_SUCCESS_RETURN_VALUE);

    } catch (Exception e) {
      // setting the limit failed, return false
      runtimeContext.setReturnValue(false);
    }
  }

  /**
   * Implements parse_ini_file.
   */
  @XAPICool(locals = XAPILocals.WRITE)
  @XAPIFunction("parse_ini_file")
  @XAPIArguments(ArgumentNames = { "filename", "process_sections" }, MandatoryArguments = 1, MaximumArguments = 2, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
  public static void parseIniFile(RuntimeContext runtimeContext) {
    /**
     * The arguments specifier.
     */
    final String ARGUMENTS_SPECIFIER = "z|z";
    /**
     * The filename argument position.
     */
    final int FILENAME_ARGUMENT = 0;
    /**
     * The process_sections argument position.
     */
    final int PROCESS_SECTIONS_ARGUMENT = 1;

    RuntimeServices runtimeServices = runtimeContext.getRuntimeServices();
    InvocationService invocationService =
        runtimeServices.getInvocationService();
    ConfigurationService configurationService =
        runtimeServices.getConfigurationService();
    EnvironmentService environmentService =
        runtimeServices.getEnvironmentService();

    // Check we've been given sufficient parameters
    if (!invocationService.checkArgumentCount(runtimeContext,
        ARGUMENTS_SPECIFIER, false)) {
      runtimeContext.setReturnValue(null);
      return;
    }
    // Get the argument list
    Object[] arguments =
        invocationService.parseArguments(runtimeContext,
            runtimeContext.countArguments(), ARGUMENTS_SPECIFIER, false);

    // Argument parsing failed, error has been raised for us
    if (arguments == null) {
      runtimeContext.setReturnValue(null);
      return;
    }

    // filename (mandatory)
    // process_sections (optional, defaults to false)

    String filename = runtimeContext.getStringArgument(FILENAME_ARGUMENT).getString();
    boolean processSections = false;
    if (arguments.length > 1) {
        processSections = runtimeContext.getBooleanArgument(PROCESS_SECTIONS_ARGUMENT);
    }
    String fileAsString = null;
    try {
      StreamService streamService = runtimeServices.getStreamService();
      ResourceService resourceService = runtimeServices.getResourceService();
      StreamContext streamContext =
          (StreamContext) resourceService.createStreamContext(false)
              .getImplementation();
      ConfigurationOptions configurationOptions = new ConfigurationOptions();
      configurationOptions.setEnforceSafeMode(true);
      configurationOptions.setUsePath(true);
      Resource resource =
          streamService.open(configurationOptions, streamContext,
              filename, "r");

      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      byte[] buffer = new byte[BUFFER_SIZE];
      int bytesRead = 0;
      int totalBytesRead = 0;
      try {
        while (!streamService.getEndOfStream(resource)) {
          bytesRead = streamService.read(resource, buffer, 0, buffer.length);
          if (bytesRead > 0) {
            totalBytesRead += bytesRead;
            baos.write(buffer, 0, bytesRead);
          }
        }
      } finally {
        streamService.close(resource);
      }
      
      // Check if the file is currently in EBCDIC. If so, don't translate it.
      byte[] file = baos.toByteArray();
      if (LibraryUtils.isZos()){
        //identify if the file we are reading from is ebcdic or not 
        //check only the first 100 bytes
        final int LIMIT = 100;
        int length = file.length>LIMIT?LIMIT:file.length;
        if (LibraryUtils.isEBCDICBytes(file, length)){
          //already EBCDIC, use the default charset
          fileAsString = new String (file);
        }else{
          //try to decode it with EBCDIC CP
          fileAsString =  environmentService.decodeBytes(file);
        } 
      }else{
        fileAsString =  new String (file);
      }
    } catch (XAPIException exc) {
      // An error occurred reading the file so return false
      runtimeContext.setReturnValue(false);
      return;
    } 

    try {
      VariableService variableService = runtimeServices.getVariableService();
      Object[] results = configurationService.parseIniFile(fileAsString, processSections,
          variableService, true);
      runtimeContext.setReturnValue((XAPIArray) results[0]);
      if ((Integer) results[1] != -1) {
        // An error occured parsing the file so raise the appropriate warning
        // and return false
        runtimeServices
            .getErrorService()
            .raiseError(XAPIErrorType.Warning, null,
              "parseIniFile.Error",
                new Object[] { filename, results[1] });
        runtimeContext.setReturnValue(false);
      }
    } catch (Exception exc) {
        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
            Object[] inserts = { exc, filename };
            LOGGER.log(
              SAPILevel.DEBUG,
              "2571",
              inserts);
        }
        runtimeContext.setReturnValue(false);
    }
  }

  /**
   * Implements the basic/dl function.
   */
  @XAPICool
  @XAPIFunction("dl")
  @XAPIArguments(ArgumentNames = { "extension_filename" }, MandatoryArguments = 1, MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
  public static void dl(RuntimeContext runtimeContext) {
    final String ARGUMENTS_SPECIFIER = "s";
    final int SOURCE_ARGUMENT = 0;

    RuntimeServices runtimeServices = runtimeContext.getRuntimeServices();
    InvocationService invocationService =
        runtimeServices.getInvocationService();
    ConfigurationService cs = runtimeServices.getConfigurationService();
    ConfigurationSettings configurationSettings = cs.getConfigurationSettings();

    if (!invocationService.checkArgumentCount(runtimeContext,
        ARGUMENTS_SPECIFIER, false)) {
        runtimeContext.setReturnValue(false);
        return;
    }


    String lib = runtimeContext.getStringArgument(SOURCE_ARGUMENT).getString();
    if ((lib.contains("/")) || (lib.contains(File.separator))) {
        runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null, "Function.dlBadFileName", null);
        runtimeContext.setReturnValue(false);
        return;
    }

    //enable_dl has been disabled
    Boolean enable_dl = cs.getBooleanProperty("PHP","enable_dl");
    if (enable_dl != null && enable_dl.booleanValue() == false) {
        Object[] inserts = { "dl", "" };
        runtimeServices.raiseError(XAPIErrorType.Warning, null, "Function.dlnotenabled", inserts);
        runtimeContext.setReturnValue(false);
        return;
    }

    //dl is not supported for this sapi
    if (!configurationSettings.getSAPIName().equals("cli")) {
        Object[] inserts = { "dl",  lib };
        runtimeServices.raiseError(XAPIErrorType.Warning, null, "Function.dlnotsupported", inserts);
        runtimeContext.setReturnValue(false);
        return;
    }

    String extdir = cs.getStringProperty("PHP","extension_dir");
    if (extdir != null) {
        lib = new File(extdir, lib).getAbsolutePath();
    }

    try {
        if (extdir != null) {
            System.load(lib);
        } else {
            System.loadLibrary(lib);
        }
    }
    catch (Throwable exc) {
        Object[] inserts = { "dl", lib };

        runtimeServices.raiseError(XAPIErrorType.Warning, null, "Function.dlparams", inserts);
        runtimeContext.setReturnValue(false);
        return;
    }

    runtimeContext.setReturnValue(true);
  }

  /**
   * A XAPI unit test.
   */
  @XAPICool
  @XAPIFunction("standard_object_xapi_test")
  public static void soit(RuntimeContext runtimeContext) {

    /**
     * The arguments specifier.
     */
    final String ARGUMENTS_SPECIFIER = "o";

    // Fetch the runtime services that we need
    RuntimeServices runtimeServices = runtimeContext.getRuntimeServices();
    InvocationService invocationService =
        runtimeServices.getInvocationService();

    // Parse the arguments
    Object[] arguments =
        invocationService.parseArguments(runtimeContext,
            runtimeContext.countArguments(), ARGUMENTS_SPECIFIER, false);
    if (arguments == null) {
      // Argument parsing failed, error has been raised for us
      runtimeContext.setReturnValue(null);
      return;
    }

    XAPIObject object = (XAPIObject) arguments[0];

    // No real action here, this is a More_complex_data_types test where we return
    // the passed in value.
    runtimeContext.setReturnValue(object);
  }

  /**
   * Implements <code>public static long ip2long ( string $ip_address )</code>.
   */
  @XAPICool
  @XAPIFunction("ip2long")
  @XAPIArguments(ArgumentNames = { "ip_address" }, MandatoryArguments = 1, MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
  public static void ip2long(RuntimeContext runtimeContext) {
    /**
     * The arguments specifier.
     */
    final String ARGUMENTS_SPECIFIER = "s";
    /**
     * The source argument position.
     */
    final int SOURCE_ARGUMENT = 0;

    // Fetch the runtime services that we need
    RuntimeServices runtimeServices = runtimeContext.getRuntimeServices();
    InvocationService invocationService =
        runtimeServices.getInvocationService();

    // parse the arguments
    Object[] arguments =
        invocationService.parseArguments(runtimeContext,
            runtimeContext.countArguments(), ARGUMENTS_SPECIFIER, false);
    if (arguments == null) {
      // argument parsing failed, error has been raised for us
      runtimeContext.setReturnValue(null);
      return;
    }

    String source = runtimeContext.getStringArgument(SOURCE_ARGUMENT).getString();

    // 'If the string is not a valid IP address, or a valid subnet, this
    // function will return FALSE'
    if ((source.equals("")) || (!isvalidIP4Addr(source))) {
        runtimeContext.setReturnValue(false);
        return;
    }

    // 'ip2long() returns a 32 bit integer'
    int value = 0;
    try {
        InetAddress inet = InetAddress.getByName(source);
        byte[] bytes = inet.getAddress();
        value = (bytes[3]&0xFF) + ((bytes[2]&0xFF) << 8) + ((bytes[1]&0xFF) << 16) + ((bytes[0]&0xFF) << 24);
        runtimeContext.setReturnValue(value);
    }
    catch (UnknownHostException e) {
      runtimeContext.setReturnValue(false);
    }
  }
  /*
   * Helper method validating IP addresses during ip2long execution
   */
  private static boolean isvalidIP4Addr(String addr) {
    String[] segments = addr.split("\\.");

    if (segments.length != 4) {
        return false;
    }

    try {
        for (String seg : segments) {
            int val = Integer.parseInt(seg);
            if (val < 0 || val > 255) {
                return false;
            }
        }
    } catch (NumberFormatException nfe) {
        return false;
    }

    return true;
  }

  /**
   * Implements <code>public static string inet_ntop  ( string in_addr )</code>.
   */
  @XAPICool
  @XAPIFunction("inet_ntop")
  public static void inet_ntop(RuntimeContext runtimeContext) {

    // arguments are loaded withe the relevant data type from the caller. we only have one.
    if (runtimeContext.countArguments() != 1){
          // need to raise error for incorrect number of parameters and return
          Object[] inserts = { "", "", "inet_ntop", "exactly", "1 parameter", runtimeContext.countArguments() };
          runtimeContext.getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "Argument.IncorrectArguments", inserts);
          runtimeContext.setReturnValue(false);
          return;
    }
    String packedAddr = runtimeContext.getStringArgument(0).getString();
    //test for 4 length = IPv4, 16 = IPv6
    if (packedAddr.length() == 4){
        String readableAddr = Integer.valueOf(packedAddr.codePointAt(0)).toString() + "." +
                      Integer.valueOf(packedAddr.codePointAt(1)).toString() + "." +
                      Integer.valueOf(packedAddr.codePointAt(2)).toString() + "."  +
                      Integer.valueOf(packedAddr.codePointAt(3)).toString();
        runtimeContext.setReturnValue(readableAddr);
      } else if ((packedAddr.length() == 16)) {
        /*
         * Logic for processing IPv6 addresses is as follows:
         *     Addresses are grouped into sets of zeros. If there exists a fully zeroed group in the
         *     start or end of the address, shorthand is used '(::)'. Leading zeros are stripped from
         *     any element. Sets of 4 zeroes are fully stripped.
         */
        String readableAddr = "";
        int[] addrParts = new int[8];
        boolean headZeros = false;
        boolean trailZeros = false;
        int numTrailZeros = 0;
        int i;
        for(i=0; i < 8; i++){
          int startPoint = i*2;
          addrParts[i] = (Integer.valueOf(packedAddr.codePointAt(startPoint)) * 0x0100)
                  + Integer.valueOf(packedAddr.codePointAt(startPoint + 1));
          if (addrParts[i] == 0){
            if (i == 0){
              // First element of address is zeros so use an appropriate prefix.
              readableAddr += "::";
              headZeros = true;
            } else {
              // Address part is zeros somewhere in the middle of the address.
              if (headZeros) {
                if (i == 7) {
                  readableAddr += "0";
                }
              } else {
                if (i == 7){
                  if (readableAddr.startsWith("::")) {
                    // Only one run is compressed: the longer one, the leading one on a tie.
                    int numHeadZeros = 0;
                    while (addrParts[numHeadZeros] == 0) {
                      numHeadZeros++;
                    }
                    if (trailZeros && numTrailZeros + 1 > numHeadZeros) {
                      readableAddr = readableAddr.substring(2) + ":";
                      for (int z = 0; z < numHeadZeros; z++) {
                        readableAddr = "0:" + readableAddr;
                      }
                    } else {
                      for (int z = 0; trailZeros && z < numTrailZeros; z++) {
                        readableAddr += "0:";
                      }
                      readableAddr += "0";
                    }
                  } else {
                    readableAddr += ":";
                  }
                } else {
                  if (trailZeros) {
                    numTrailZeros++;
                  } else {
                    // Trailing zeros start so set appropriate flag and store info.
                    trailZeros = true;
                    numTrailZeros = 1;
                  }
                }
              }
            }
          } else {
            // A non-zero byte found
            headZeros = false;
            if (trailZeros) {
              trailZeros = false;
              // Append stored trailing zeros before we append more data
              int zeroLoop;
              for(zeroLoop = 0; zeroLoop < numTrailZeros; zeroLoop++){
                readableAddr += "0:";
              }
            }
            readableAddr += Integer.toHexString(addrParts[i]);
            if (i != 7){
              readableAddr += ":";
            }
          }
        }
        runtimeContext.setReturnValue(readableAddr);
      } else {
        runtimeContext.getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "Network.InvalidInAddr",
                                                          new Object[]{"inet_ntop"});
        runtimeContext.setReturnValue(false);
      }
  } // inet_ntop

  /**
   * Implements <code>public static binary inet_pton ( string $ip_address_readable )</code>.
   */
  @XAPICool
  @XAPIFunction("inet_pton")
  public static void inet_pton(RuntimeContext runtimeContext) {
    // arguments are loaded withe the relevant data type from the caller. we only have one.
    if (runtimeContext.countArguments() != 1){
      // need to raise error for incorrect number of parameters and return
      Object[] inserts = { "", "", "inet_pton", "exactly", "1 parameter", runtimeContext.countArguments() };
      runtimeContext.getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "Argument.IncorrectArguments", inserts);
      runtimeContext.setReturnValue(false);
      return;
    }
    String readableAddr = runtimeContext.getStringArgument(0).getString();
    String packedAddr = "";
    if (readableAddr.indexOf(":") > -1){
      String[] segments = readableAddr.split("\\:");
      int gap = readableAddr.indexOf("::");
      if ((segments.length != 8) && (readableAddr.indexOf("::") == 0)){
        int i;
        for (i=0; i < (8 - segments.length); i++){
          packedAddr += '\u0000';
          packedAddr += '\u0000';
        }
      }
      try {
      for (String seg : segments) {
         if (seg.length() == 0) {
           int groups = (gap > 0) ? (9 - segments.length) : 1;
           for (int g = 0; g < groups; g++) {
             packedAddr += '\u0000';
             packedAddr += '\u0000';
           }
         } else if ((seg.length() == 1) || (seg.length() == 2)){
           int val = Integer.parseInt(seg, 16);
           packedAddr += '\u0000';
           packedAddr += (char) val;
         } else if (seg.length() == 3){
           int val = Integer.parseInt(seg.substring(0, 1), 16);
           int val2 = Integer.parseInt(seg.substring(1, 3), 16);
           packedAddr += (char) val;
           packedAddr += (char) val2;
         } else if (seg.length() == 4){
           int val = Integer.parseInt(seg.substring(0, 2), 16);
           int val2 = Integer.parseInt(seg.substring(2, 4), 16);
           packedAddr += (char) val;
           packedAddr += (char) val2;
         }
      }
      } catch (NumberFormatException nfe) {
        runtimeContext.getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "Network.UnrecogisedAddr", new Object[]{"inet_pton", readableAddr});
        runtimeContext.setReturnValue(false);
        return;
      }
      if ((gap > 0) && readableAddr.endsWith("::")) {
        while (packedAddr.length() < 16) {
          packedAddr += '\u0000';
        }
      }

    } else {
      String[] segments = readableAddr.split("\\.");
      if (segments.length == 4) {
        try {
            for (String seg : segments) {
                int val = Integer.parseInt(seg);
                if (val < 0 || val > 255) {
                    runtimeContext.getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "Network.UnrecogisedAddr", new Object[]{"inet_pton", readableAddr});
                    runtimeContext.setReturnValue(false);
                    return;
                } else {
                  packedAddr += (char) val;
                }
            }
        } catch (NumberFormatException nfe) {
          runtimeContext.getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "Network.UnrecogisedAddr", new Object[]{"inet_pton", readableAddr});
          runtimeContext.setReturnValue(false);
          return;
        }
      } else {
        runtimeContext.getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "Network.UnrecogisedAddr", new Object[]{"inet_pton", readableAddr});
        runtimeContext.setReturnValue(false);
        return;

      }
    }
    runtimeContext.setReturnValue(packedAddr);
  } // inet_pton

  /**
   * Implements <code>public static string long2ip ( string $proper_address )</code>.
   */
  @XAPICool
  @XAPIFunction("long2ip")
  @XAPIArguments(ArgumentNames = { "proper_address" }, MandatoryArguments = 1, MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
  public static void long2ip(RuntimeContext runtimeContext) {
    /**
     * The arguments specifier.
     */
    final String ARGUMENTS_SPECIFIER = "s";
    /**
     * The source argument position.
     */
    final int SOURCE_ARGUMENT = 0;

    // Fetch the runtime services that we need
    RuntimeServices runtimeServices = runtimeContext.getRuntimeServices();
    InvocationService invocationService =
        runtimeServices.getInvocationService();

    // parse the arguments
    Object[] arguments =
        invocationService.parseArguments(runtimeContext,
            runtimeContext.countArguments(), ARGUMENTS_SPECIFIER, false);
    if (arguments == null) {
      // argument parsing failed, error has been raised for us
      runtimeContext.setReturnValue(null);
      return;
    }

    String sourceStr = runtimeContext.getStringArgument(SOURCE_ARGUMENT).getString();

    int source = 0;
    //Convert the string to Integer through a Double, so that we can identify if the number
    //exceeded the limit of int.
    try{
        double testVal = Double.parseDouble(sourceStr);
        if (testVal > ((double) 0xFFFFFFFFL)){
          source = -1;
        } else if (testVal > ((double) Integer.MAX_VALUE)){
          source = (int) (long) testVal;
        } else if (testVal < ((double) Integer.MIN_VALUE)) {
            source = 1;
        } else {
          source = runtimeContext.getIntegerArgument(SOURCE_ARGUMENT);
        }
    } catch (NumberFormatException nfe){
        source = 0;
    }

    String value = Integer.valueOf((source >> 24) & 0xFF).toString() + "." +
            Integer.valueOf((source >> 16) & 0xFF).toString() + "." +
            Integer.valueOf((source >> 8) & 0xFF).toString() + "." +
            Integer.valueOf((source) & 0xFF).toString();
    runtimeContext.setReturnValue(value);
  }

}
