package com.ibm.p8.library.standard.streams;

import com.ibm.p8.library.standard.streams.types.UserspaceStreamTypeImpl;
import com.ibm.p8.library.utils.LibraryUtils;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.reflection.XAPIClass;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.resources.ResourceService;
import com.ibm.phpj.resources.ResourceType;
import com.ibm.phpj.resources.ResourceTypeNames;
import com.ibm.phpj.streams.CheckAccessType;
import com.ibm.phpj.streams.ConfigurationOptions;
import com.ibm.phpj.streams.FileStream;
import com.ibm.phpj.streams.FileStreamType;
import com.ibm.phpj.streams.StatInformation;
import com.ibm.phpj.streams.StreamContext;
import com.ibm.phpj.xapi.ExtensionBaseImpl;
import com.ibm.phpj.xapi.InvocationService;
import com.ibm.phpj.xapi.ObjectClassService;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.StreamService;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.annotations.XAPIAliases;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPICool;
import com.ibm.phpj.xapi.annotations.XAPIExtension;
import com.ibm.phpj.xapi.annotations.XAPIFunction;
import com.ibm.phpj.xapi.annotations.XAPIStrictChecking;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.types.XAPIResource;
import com.ibm.phpj.xapi.types.XAPIString;
import com.ibm.phpj.xapi.types.XAPIValue;
import java.io.IOException;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Stream functions exposed to scripts: access and type checks, stat, wrapper registration, and
 * popen/pclose. Alias functions share one method and branch on the active function name.
 */
@XAPIExtension("stream")
public final class StreamLibrary extends ExtensionBaseImpl {

  private static final Logger LOGGER = P8LogManager._instance
      .getLogger(
          SAPIComponent.XAPI);

  /**
   * Whether the output of processes started by popen is captured.
   */
  private boolean captureOutput = false;

  /**
   * Backs file_exists and its aliases. The active function name picks the access check, and
   * is_writable and is_writeable both map to Write. Any XAPIException gives false instead of
   * propagating.
   */
  @XAPICool
  @XAPIAliases({ "is_readable", "is_writable", "is_executable", "is_writeable" })
  @XAPIFunction("file_exists")
  @XAPIArguments(ArgumentNames = { "filename" },
      MandatoryArguments = 1,
      MaximumArguments = 1,
      StrictChecking = XAPIStrictChecking.NONE,
      DefaultPassSemantics = XAPIPassSemantics.ByValue)
  public void checkAccess(RuntimeContext runtimeContext) {
      final int CHECK_ACCESS_FILE_NAME = 0;
      final String CHECK_ACCESS_TYPE_SPECIFIER = "z";
      try {
        RuntimeServices runtimeServices = getRuntimeServices();
        InvocationService invocationService = runtimeServices.getInvocationService();
        StreamService streamService = runtimeServices.getStreamService();
        if (!invocationService.checkArgumentCount(runtimeContext, CHECK_ACCESS_TYPE_SPECIFIER,
            false)) {
          return;
        }

        ConfigurationOptions configurationOptions = new ConfigurationOptions();

        // Access check failures are not reported as errors.
        configurationOptions.setReportErrors(false);

        XAPIValue pathValue = runtimeContext.getValueArgument(CHECK_ACCESS_FILE_NAME);
        // Coerce to a temporary string
        XAPIString convertedValue = pathValue.makeWriteEnabled().convertToString();

        String activeFunction = invocationService.getActiveFunction();
        // Execute is only a starting value. Every known name reassigns it, and an unknown name
        // returns before it is used.
        CheckAccessType checkAccessType = CheckAccessType.Execute;
        if (activeFunction.equals("file_exists")) {
          checkAccessType = CheckAccessType.Exists;
        } else if (activeFunction.equals("is_readable")) {
          checkAccessType = CheckAccessType.Read;
        } else if (activeFunction.equals("is_writable")) {
          checkAccessType = CheckAccessType.Write;
        } else if (activeFunction.equals("is_writeable")) {
          checkAccessType = CheckAccessType.Write;
        } else if (activeFunction.equals("is_executable")) {
          checkAccessType = CheckAccessType.Execute;
        } else {
          // Unknown function, this should never happen
          assert (false);
          runtimeContext.setReturnValue(false);
          return;
        }

        String url = convertedValue.getString();
        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
          Object[] inserts = { url, activeFunction };
          LOGGER.log(SAPILevel.DEBUG, "4070", inserts);
        }

        // The null argument passes no stream context to the check.
        boolean accessCheckResult = streamService.checkAccess(configurationOptions, null, url,
            checkAccessType);
        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
          Object[] inserts = { accessCheckResult };
          LOGGER.log(SAPILevel.DEBUG, "4071", inserts);
        }

        // The result is already boolean, so set directly on the return value
        runtimeContext.setReturnValue(accessCheckResult);
      } catch (XAPIException e) {
        runtimeContext.setReturnValue(false);
      }
  }

  /**
   * Backs stat and lstat. For lstat, linkStatus is true so statUrl is asked about the link itself.
   * An empty name, a failed stat or an XAPIException gives false; otherwise the result is the
   * array built below.
   */
  @XAPICool
  @XAPIAliases("lstat")
  @XAPIFunction("stat")
  @XAPIArguments(ArgumentNames = { "filename" },
      MandatoryArguments = 1,
      MaximumArguments = 1,
      StrictChecking = XAPIStrictChecking.NONE,
      DefaultPassSemantics = XAPIPassSemantics.ByValue)
  public void stat(RuntimeContext runtimeContext) {
      final int STAT_FILE_NAME = 0;

      final String STAT_TYPE_SPECIFIER = "z";

      try {
        RuntimeServices runtimeServices = getRuntimeServices();
        InvocationService invocationService = runtimeServices.getInvocationService();
        StreamService streamService = runtimeServices.getStreamService();
        String activeFunction = invocationService.getActiveFunction();

        if (!invocationService.checkArgumentCount(runtimeContext, STAT_TYPE_SPECIFIER, false)) {
          return;
        }

        boolean linkStatus = activeFunction.equals("lstat");
        ConfigurationOptions configurationOptions = new ConfigurationOptions();

        // Unlike the access and type checks, stat failures are reported as errors.
        configurationOptions.setReportErrors(true);

        XAPIValue pathValue = runtimeContext.getValueArgument(STAT_FILE_NAME);
        XAPIString convertedValue = pathValue.makeWriteEnabled().convertToString();
        String url = convertedValue.getString();

        // An empty name returns false before statUrl is called, so no error is reported for it
        // even though reporting is on.
        if ((url).length() == 0) {
          // Zero length string - return failure
          runtimeContext.setReturnValue(false);
          return;
        }

        StatInformation statInformation = streamService.statUrl(configurationOptions,
            (StreamContext) null, url, linkStatus);

        if (statInformation == null) {
          // Hit an error while stating a given file
          runtimeContext.setReturnValue(false);
          return;
        }

        // Logged only after a successful stat, so failed lookups leave no debug entry.
        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
          Object[] inserts = { url, activeFunction };
          LOGGER.log(SAPILevel.DEBUG, "4066", inserts);
        }

        createReturnFromStatInformation(runtimeContext, statInformation);
      } catch (XAPIException e) {
        runtimeContext.setReturnValue(false);
      }
  }

  /**
   * Given the stat information results, constructs the return data.
   * @param runtimeContext The current runtime context.
   * @param statInformation The StatInformation for the file of interest.
   */
  private void createReturnFromStatInformation(RuntimeContext runtimeContext,
      StatInformation statInformation) {
    // Return value is a newly created array that we fill in.
    XAPIArray returnValue = runtimeContext.createArray();

    // Add items to the array in the order that is required for the return
    // type. Add first as zero based index, then as string based index
    returnValue.putAtTail(Integer.valueOf((int) statInformation.getDevice()));
    returnValue.putAtTail(Integer.valueOf((int) statInformation.getNode()));
    returnValue.putAtTail(Integer.valueOf((int) statInformation.getAccessModeFlags()));
    returnValue.putAtTail(Integer.valueOf((int) statInformation.getNumberLinks()));
    returnValue.putAtTail(Integer.valueOf((int) statInformation.getOwnerUser()));
    returnValue.putAtTail(Integer.valueOf((int) statInformation.getOwnerGroup()));
    returnValue.putAtTail(Integer.valueOf((int) statInformation.getSpecialDevice()));
    returnValue.putAtTail(Integer.valueOf((int) statInformation.getSize()));
    returnValue.putAtTail(Integer.valueOf((int) statInformation.getLastAccessedTime()));
    returnValue.putAtTail(Integer.valueOf((int) statInformation.getLastModifiedTime()));
    returnValue.putAtTail(Integer.valueOf((int) statInformation.getLastChangedTime()));
    returnValue.putAtTail(Integer.valueOf((int) statInformation.getBlocksSize()));
    returnValue.putAtTail(Integer.valueOf((int) statInformation.getBlocksAllocated()));
    // The named keys repeat the same thirteen values in the same order. Index 0 and "dev" hold the
    // same value, and so on up to index 12 and "blocks", so the array has 26 entries.
    returnValue.put("dev", Integer.valueOf((int) statInformation.getDevice()));
    returnValue.put("ino", Integer.valueOf((int) statInformation.getNode()));
    returnValue.put("mode", Integer.valueOf((int) statInformation.getAccessModeFlags()));
    returnValue.put("nlink", Integer.valueOf((int) statInformation.getNumberLinks()));
    returnValue.put("uid", Integer.valueOf((int) statInformation.getOwnerUser()));
    returnValue.put("gid", Integer.valueOf((int) statInformation.getOwnerGroup()));
    returnValue.put("rdev", Integer.valueOf((int) statInformation.getSpecialDevice()));
    returnValue.put("size", Integer.valueOf((int) statInformation.getSize()));
    returnValue.put("atime", Integer.valueOf((int) statInformation.getLastAccessedTime()));
    returnValue.put("mtime", Integer.valueOf((int) statInformation.getLastModifiedTime()));
    returnValue.put("ctime", Integer.valueOf((int) statInformation.getLastChangedTime()));
    returnValue.put("blksize", Integer.valueOf((int) statInformation.getBlocksSize()));
    returnValue.put("blocks", Integer.valueOf((int) statInformation.getBlocksAllocated()));

    // Finished setting up the return value, so now return it
    runtimeContext.setReturnValue(returnValue);
  }

  /**
   * Backs is_file, is_dir and is_link. Only is_link stats with linkStatus set. Failures give false
   * silently because error reporting is off.
   */
  @XAPICool
  @XAPIAliases({ "is_link", "is_dir" })
  @XAPIFunction("is_file")
  @XAPIArguments(ArgumentNames = { "filename" },
      MandatoryArguments = 1,
      MaximumArguments = 1,
      StrictChecking = XAPIStrictChecking.NONE,
      DefaultPassSemantics = XAPIPassSemantics.ByValue)
  public void isFileType(RuntimeContext runtimeContext) {
      final int IS_FILE_TYPE_FILE_NAME = 0;
      final String IS_FILE_TYPE_SPECIFIER = "z";

      try {
        RuntimeServices runtimeServices = getRuntimeServices();
        InvocationService invocationService = runtimeServices.getInvocationService();
        StreamService streamService = runtimeServices.getStreamService();

        if (!invocationService.checkArgumentCount(runtimeContext, IS_FILE_TYPE_SPECIFIER, false)) {
          return;
        }

        ConfigurationOptions configurationOptions = new ConfigurationOptions();

        // A failure here is not reported as an error
        configurationOptions.setReportErrors(false);
        XAPIValue pathValue = runtimeContext.getValueArgument(IS_FILE_TYPE_FILE_NAME);
        String url = pathValue.makeWriteEnabled().convertToString().getString();

        String activeFunction = invocationService.getActiveFunction();
        boolean linkStatus = activeFunction.equals("is_link");

        StatInformation statInformation = streamService.statUrl(configurationOptions,
            (StreamContext) null, url, linkStatus);

        // The default false is always overwritten or bypassed by a return before it is used.
        boolean isTypeResult = false;

        if (statInformation == null) {
          // Stat failed - return false
          runtimeContext.setReturnValue(false);
          return;
        }

        // Get return value based on new stat function
        if (activeFunction.equals("is_file")) {
          isTypeResult = statInformation.getIsFile();
        } else if (activeFunction.equals("is_dir")) {
          isTypeResult = statInformation.getIsDirectory();
        } else if (activeFunction.equals("is_link")) {
          isTypeResult = statInformation.getIsLink();
        } else {
          // Unknown function, this should never happen
          assert (false);
          runtimeContext.setReturnValue(false);
          return;
        }

        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
          Object[] inserts = { url, isTypeResult };
          LOGGER.log(SAPILevel.DEBUG, "4085", inserts);
        }

        // The result is already boolean, so set directly on the return value
        runtimeContext.setReturnValue(isTypeResult);
      } catch (XAPIException e) {
        runtimeContext.setReturnValue(false);
      }
  }

  /**
   * Returns the names of all registered file stream types as a string array. Any argument at all
   * is rejected.
   */
  @XAPICool
  @XAPIFunction("stream_get_wrappers")
  @XAPIArguments(MandatoryArguments = 0,
      MaximumArguments = 0,
      StrictChecking = XAPIStrictChecking.NONE,
      DefaultPassSemantics = XAPIPassSemantics.ByValue)
  public void streamGetWrappers(RuntimeContext runtimeContext) {
    if (runtimeContext.countArguments() != 0) {
      wrongArgumentCount();
      return;
    }

    ResourceService resourceService = getRuntimeServices().getResourceService();
    Set<String> wrapperNames = resourceService.getFileStreamTypeNames();
    runtimeContext.setReturnValue(wrapperNames.toArray(new String[0]));
  }

  /**
   * Registers a userspace class as the handler for a scheme. It fails with a warning when the
   * scheme is already registered or the class is not defined.
   */
  @XAPICool
  @XAPIFunction("stream_wrapper_register")
  @XAPIArguments(ArgumentNames = { "protocol", "classname", "flags" },
      MandatoryArguments = 2,
      MaximumArguments = 3,
      StrictChecking = XAPIStrictChecking.NONE,
      DefaultPassSemantics = XAPIPassSemantics.ByValue)
  @XAPIAliases("stream_register_wrapper")
  public void streamWrapperRegister(RuntimeContext runtimeContext) {
      final int ARG_PROTOCOL_NAME = 0;
      final int ARG_CLASS_NAME = 1;
      // Two mandatory strings (protocol and class name), then an optional integer after the bar,
      // matching the two mandatory and three maximum arguments.
      final String REGISTER_WRAPPER_TYPE_SPECIFIER = "ss|l";

      RuntimeServices runtimeServices = getRuntimeServices();

      InvocationService invocationService = runtimeServices.getInvocationService();

      // We use the count of arguments provided because there is no mandatory
      // strict checking configured, so it's really up to us to validate the
      // number of arguments.
      Object[] arguments = invocationService.parseArguments(runtimeContext,
          runtimeContext.countArguments(), REGISTER_WRAPPER_TYPE_SPECIFIER, false);

      // A failed parse returns false without the scheme or class checks.
      if (arguments == null) {
        runtimeContext.setReturnValue(false);
        return;
      }

      String className = runtimeContext.getStringArgument(ARG_CLASS_NAME).getString();
      String schemeName = runtimeContext.getStringArgument(ARG_PROTOCOL_NAME).getString();

      ResourceService resourceService = runtimeServices.getResourceService();

      // Need to check the registered wrappers to determine if
      // we can register the requested protocol
      Set<String> registeredFileStreamTypeNames = resourceService.getFileStreamTypeNames();
      // The scheme check runs before the class check. A taken scheme with an undefined class
      // therefore raises only the scheme warning.
      if (registeredFileStreamTypeNames.contains(schemeName)) {
        // We can't register this scheme as it's already in use
        runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null,
            "Stream.InvalidUserSchemeName",
            new Object[] { className, schemeName });
        runtimeContext.setReturnValue(false);
        return;
      }

      ObjectClassService objectClassService = runtimeServices.getObjectClassService();
      if (!objectClassService.isClassDefined(className)) {
        // The indicated class is not a defined class
        runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null,
            "Stream.UndefinedClass", new Object[] { className });
        runtimeContext.setReturnValue(false);
        return;
      }

      XAPIClass xapiClass = objectClassService.getXAPIClass(className);

      // The new type is bound to the scheme name and the class as they stand at registration time.
      FileStreamType userFileStreamType = new UserspaceStreamTypeImpl(schemeName, xapiClass,
          runtimeServices);

      resourceService.registerFileStreamType(userFileStreamType);
      runtimeContext.setReturnValue(true);
  }

  /**
   * Removes a registered scheme. An unknown scheme gives a warning and false. With no
   * XAPIArguments annotation, the count is checked here by hand.
   */
  @XAPIFunction("stream_wrapper_unregister")
  public void streamWrapperUnregister(RuntimeContext runtimeContext) {
      final int ARG_PROTOCOL_NAME = 0;
      final String REGISTER_WRAPPER_TYPE_SPECIFIER = "s";

      RuntimeServices runtimeServices = getRuntimeServices();

      if (runtimeContext.countArguments() != 1) {
        // Incorrect argument count, return failure
        runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null,
            "Stream.WrongArgumentCount", new Object[] { 1, runtimeContext.countArguments() });
        runtimeContext.setReturnValue(false);
        return;
      }

      InvocationService invocationService = runtimeServices.getInvocationService();
      Object[] arguments = invocationService.parseArguments(runtimeContext,
          runtimeContext.countArguments(),
          REGISTER_WRAPPER_TYPE_SPECIFIER, false);

      if (arguments == null) {
        runtimeContext.setReturnValue(false);
        return;
      }

      String schemeName = runtimeContext.getStringArgument(ARG_PROTOCOL_NAME).getString();

      ResourceService resourceService = runtimeServices.getResourceService();

      // Need to determine the registered wrappers to determine if
      // we can unregister the requested protocol
      Set<String> registeredFileStreamTypeNames = resourceService.getFileStreamTypeNames();
      // Only a scheme present in the registered set is passed to unregisterFileStreamType.
      if (registeredFileStreamTypeNames.contains(schemeName)) {
        resourceService.unregisterFileStreamType(schemeName);
        runtimeContext.setReturnValue(true);
      } else {
        // The scheme is not registered, so it can't be unregistered
        runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null,
            "Stream.UnableToUnregisterScheme",
            new Object[] { schemeName });
        runtimeContext.setReturnValue(false);
      }
  }

  /**
   * Hands the scheme to restoreFileStreamType and returns true once the single string argument
   * parses. No registration check is made first.
   */
  @XAPIFunction("stream_wrapper_restore")
  public void streamWrapperRestore(RuntimeContext runtimeContext) {
      final int ARG_PROTOCOL_NAME = 0;
      final String REGISTER_WRAPPER_TYPE_SPECIFIER = "s";

      RuntimeServices runtimeServices = getRuntimeServices();

      if (runtimeContext.countArguments() != 1) {
        // Incorrect argument count, return failure
        runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null,
            "Stream.WrongArgumentCount", new Object[] { 1, runtimeContext.countArguments() });
        runtimeContext.setReturnValue(false);
        return;
      }
      InvocationService invocationService = runtimeServices.getInvocationService();
      Object[] arguments = invocationService.parseArguments(runtimeContext,
          runtimeContext.countArguments(),
          REGISTER_WRAPPER_TYPE_SPECIFIER, false);

      if (arguments == null) {
        runtimeContext.setReturnValue(false);
        return;
      }

      String schemeName = runtimeContext.getStringArgument(ARG_PROTOCOL_NAME).getString();

      ResourceService resourceService = runtimeServices.getResourceService();

      resourceService.restoreFileStreamType(schemeName);
      runtimeContext.setReturnValue(true);
  }

  /**
   * Closes a process stream opened by popen and returns the exit value of the
   * process.
   * @param runtimeContext Current runtime context information.
   */
  @XAPICool
  @XAPIFunction("pclose")
  @XAPIArguments(ArgumentNames = { "fp" },
      MandatoryArguments = 1,
      MaximumArguments = 1,
      StrictChecking = XAPIStrictChecking.NONE,
      DefaultPassSemantics = XAPIPassSemantics.ByValue)
  public void pclose(RuntimeContext runtimeContext) {
      // The index of the parameter that is the resource
      final int RESOURCE_ARGUMENT = 0;
      if (runtimeContext.countArguments() != 1) {
        // Wrong number of parameters.
        wrongParameterCount();
        return;
      }

      // Failure by default
      runtimeContext.setReturnValue(false);

      // Have to pull the actual process out so that we can interrogate it for
      // a value
      Object arg = runtimeContext.getArgument(RESOURCE_ARGUMENT);
      // Extracted before fclose runs so the process can still be asked for its exit value once the
      // stream is closed. It stays null when the argument is not a resource or its implementation
      // is not a process stream.
      ProcessStreamFileStreamImpl procImpl = null;
      if (arg instanceof XAPIResource) {
        XAPIResource res = (XAPIResource) arg;
        Object strImpl = res.getResource().getImplementation();
        if (strImpl != null && strImpl instanceof ProcessStreamFileStreamImpl) {
          procImpl = (ProcessStreamFileStreamImpl) strImpl;
        }
      }

      // Recycle fclose to do the work
      fclose(runtimeContext);

      // Only an explicit false from the recycled fclose ends the call here, and that false is
      // returned as is. Any other value falls through to the exit value below.
      if (runtimeContext.getReturnValue() instanceof Boolean && ((Boolean) runtimeContext.getReturnValue()).equals(Boolean.FALSE)) {
        // If the recycled fclose call failed then we return that failure.
        return;
      }

      // Set the real return value
      if (procImpl != null) {
        // The exit value replaces whatever fclose returned. For a resource that is not a process
        // stream, fclose's own result is left in place.
        runtimeContext.setReturnValue(procImpl.getExitValue());
      }
  }

  /**
  * Open a process using the popen function.
  *
  * @param runtimeContext The current execution context which provides access to the function
  *                       parameters and allows for the return value to be set.
  */
  @XAPICool
  @XAPIFunction("popen")
  @XAPIArguments(ArgumentNames = { "command", "mode" },
      MandatoryArguments = 2,
      MaximumArguments = 2,
      StrictChecking = XAPIStrictChecking.NONE,
      DefaultPassSemantics = XAPIPassSemantics.ByValue)
  public void popen(RuntimeContext runtimeContext) {
      final String ARGUMENTS_SPECIFIER = "zz";
      final int CMD_ARGUMENT = 0;
      final int MODE_ARGUMENT = 1;

      RuntimeServices runtimeServices = getRuntimeServices();

      InvocationService invocationService = runtimeServices.getInvocationService();
      // Argument errors return null here, whereas the mode and process failures below return
      // false.
      if (!invocationService.checkArgumentCount(runtimeContext, ARGUMENTS_SPECIFIER, false)) {
        // Return NULL
        runtimeContext.setReturnValue(null);
        return;
      }

      Object[] arguments = invocationService.parseArguments(runtimeContext,
          runtimeContext.countArguments(), ARGUMENTS_SPECIFIER, false);

      if (arguments == null) {
        // Return NULL
        runtimeContext.setReturnValue(null);
        return;
      }

      String cmd = runtimeContext.getStringArgument(CMD_ARGUMENT).getString();
      String mode = runtimeContext.getStringArgument(MODE_ARGUMENT).getString();

      // On unixes, 'b' is silently ignored.
      if (!LibraryUtils.isWindows()) {
        // Only the first 'b' is removed, so on non-Windows "rb" becomes "r" before the mode checks
        // below.
        final int bIndex = mode.indexOf('b');
        if (bIndex != -1) {
          // Found an 'b', remove it from the mode
          StringBuffer modeStringBuffer = new StringBuffer(mode);
          modeStringBuffer.deleteCharAt(bIndex);
          mode = modeStringBuffer.toString();
        }
      }

      // An IOException from starting the process and an XAPIException from the stream both end as
      // false.
      try {
        // Values to use when creating the resource for the returning FileStream
        Resource r = null;
        // Whether translation should be enabled in the FileStream or not
        boolean translateMode = false;

        // On Windows, translation is enabled unless binary is explicitly
        // specified.
        if (LibraryUtils.isWindows()) {
          // On Windows the 'b' stays in the mode. "r" reads with translation on, while "rb" or
          // "wb" turns translation off.
          translateMode = true;
          if (mode.contains("b")) {
            // binary specified, turn off conversions
            translateMode = false;
          }
        }

        // This runs after the 'b' removal. On non-Windows a longer mode such as "rw" fails here
        // with a warning and false.
        if (mode.length() > 1 && !LibraryUtils.isWindows()) {
          // We're not on Windows, and we have more than 1 letter in the mode,
          // check to see if it's just the "b" flag
          if (!mode.substring(1).equals("b")) {
            // Invalid mode, failure
            runtimeServices.raiseDocRefError(null, cmd, mode, XAPIErrorType.Warning,
                null, "Stream.InvalidArgument", null);
            runtimeContext.setReturnValue(false);
            return;
          }
        }

        // Only the first character chooses the direction. An empty mode or one starting with
        // another letter reaches the else branch and fails with a warning.
        if (mode.startsWith("r")) {
          // Read the output of the process
          Process proc = LibraryUtils.invokeProcess(cmd, false, captureOutput);
          // In read mode the resource reads what the process writes.
          r = createProcessStreamResource(proc, true, translateMode, mode);
        } else if (mode.startsWith("w") || mode.startsWith("a")) {
          // Write to the input of the process
          Process proc = LibraryUtils.invokeProcess(cmd, captureOutput, captureOutput);
          // Both "w" and "a" open the process for writing to its input. They differ from "r" only
          // in the first flag passed to invokeProcess.
          r = createProcessStreamResource(proc, false, translateMode, mode);
        } else {
          runtimeServices.raiseDocRefError(null, cmd, mode, XAPIErrorType.Warning,
              null, "Stream.InvalidArgument", null);
          runtimeContext.setReturnValue(false);
          return;
        }

        // Set the successful result on the function return
        runtimeContext.setReturnValue(r);
      } catch (IOException ioe) {
        // Something went wrong whilst opening the process, return false
        runtimeContext.setReturnValue(false);
      } catch (XAPIException exc) {
        // Stream reporting an error, return false
        runtimeContext.setReturnValue(false);
      }
  }

  /**
   * Wraps the process in a ProcessStreamFileStreamImpl with default configuration options. It
   * creates a resource of the type named by ResourceTypeNames; readMode chooses which side of the
   * process the stream uses.
   */
  private Resource createProcessStreamResource(Process proc, boolean readMode,
      boolean translateMode, String mode) {

    ConfigurationOptions co = new ConfigurationOptions();
    RuntimeServices runtimeServices = getRuntimeServices();
    ResourceService resourceService = runtimeServices.getResourceService();

    FileStream fs = new ProcessStreamFileStreamImpl(runtimeServices, proc, co,
        readMode, translateMode, mode, null, null);
    String resourceTypeName = ResourceTypeNames.getResourceTypeName(false);
    ResourceType resourceType = resourceService.getResourceType(resourceTypeName);

    Resource r = resourceType.createResource(null, false, fs, null);
    return r;
  }

}
