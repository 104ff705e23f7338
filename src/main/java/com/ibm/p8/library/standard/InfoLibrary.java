/*
 * Serves a group of PHP runtime-information functions (phpinfo, phpversion, sys_get_temp_dir,
 * memory_get_usage, zend_version, get_current_user) and registers related constants when the
 * extension starts. initExtension publishes the INFO_* bitmask values plus PHP_OS, PHP_EOL and
 * PHP_VERSION as constants, so scripts can pass INFO_* names straight back into phpinfo. phpinfo
 * parses an optional bitmask and hands it to php_print_info. That method builds each selected
 * section in its own StringBuffer and prints it as a whole, choosing HTML or plain text on every
 * step through InfoUtils.isHtmlOutput. Superglobal arrays are rendered by
 * php_info_print_superglobals, which writes rows into the section buffer it is given.
 */
package com.ibm.p8.library.standard;

import static com.ibm.p8.utilities.util.InfoUtils.php_info_print_box_end;
import static com.ibm.p8.utilities.util.InfoUtils.php_info_print_box_start;
import static com.ibm.p8.utilities.util.InfoUtils.php_info_print_configuration_properties;
import static com.ibm.p8.utilities.util.InfoUtils.php_info_print_hr;
import static com.ibm.p8.utilities.util.InfoUtils.php_info_print_section;
import static com.ibm.p8.utilities.util.InfoUtils.php_info_print_table_end;
import static com.ibm.p8.utilities.util.InfoUtils.php_info_print_table_header;
import static com.ibm.p8.utilities.util.InfoUtils.php_info_print_table_row;
import static com.ibm.p8.utilities.util.InfoUtils.php_info_print_table_start;

import com.ibm.p8.utilities.util.InfoUtils;
import com.ibm.phpj.reflection.ExtensionInformation;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.sapi.FileLoadingStrategy;
import com.ibm.phpj.xapi.ConfigurationService;
import com.ibm.phpj.xapi.ConfigurationSettings;
import com.ibm.phpj.xapi.Extension;
import com.ibm.phpj.xapi.ExtensionBaseImpl;
import com.ibm.phpj.xapi.ExtensionManager;
import com.ibm.phpj.xapi.InvocationService;
import com.ibm.phpj.xapi.OutputService;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.VariableScope;
import com.ibm.phpj.xapi.VariableService;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPICool;
import com.ibm.phpj.xapi.annotations.XAPIExtension;
import com.ibm.phpj.xapi.annotations.XAPIFunction;
import com.ibm.phpj.xapi.annotations.XAPIStrictChecking;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.types.XAPIString;
import com.ibm.phpj.xapi.types.XAPIValue;
import com.ibm.phpj.xapi.types.XAPIValueType;

import java.io.PrintStream;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * <p>
 * The InfoLibrary class implements features in the Info section of the PHP User
 * Guide
 *
 */
@XAPIExtension("info")
public final class InfoLibrary extends ExtensionBaseImpl {
	/** phpinfo() option: PHP General */
	public final static int INFO_GENERAL = 1 << 0;
	
	/** phpinfo() option: PHP Credits */
	public final static int INFO_CREDITS = 1 << 1;
	
	/** phpinfo() option: PHP Configuration */
	public final static int INFO_CONFIGURATION = 1 << 2;
	
	/** phpinfo() option: PHP Modules */
	public final static int INFO_MODULES = 1 << 3;
	
	/** phpinfo() option: Environment */
	public final static int INFO_ENVIRONMENT = 1 << 4;
	
	/** phpinfo() option: PHP Variables */
	public final static int INFO_VARIABLES = 1 << 5;
	
	/** phpinfo() option: PHP License */
	public final static int INFO_LICENSE = 1 << 6;
	
	/** phpinfo() option: all information */
	public final static int INFO_ALL = Integer.MAX_VALUE;
		
	/**
	 * Runs once when the extension is loaded. Everything it sets lives in constant scope, so
	 * scripts see the values without any further call.
	 */
	@Override
	public void initExtension(RuntimeServices runtimeServices) {
		// The base class is initialised before getRuntimeServices() is read on the next line, so
		// it must stay first.
		super.initExtension(runtimeServices);
		
		VariableService variableService = getRuntimeServices()
				.getVariableService();

		// Each INFO_* bit is published under its own name, with flags 0 on every call. INFO_ALL is
		// Integer.MAX_VALUE, which sets all 31 low bits, so a flag of INFO_ALL passes every
		// section test in php_print_info.
		variableService.set(VariableScope.Constant, "INFO_GENERAL",
				INFO_GENERAL, 0);
		variableService.set(VariableScope.Constant, "INFO_CREDITS",
				INFO_CREDITS, 0);
		variableService.set(VariableScope.Constant, "INFO_CONFIGURATION",
				INFO_CONFIGURATION, 0);
		variableService.set(VariableScope.Constant, "INFO_MODULES",
				INFO_MODULES, 0);
		variableService.set(VariableScope.Constant, "INFO_ENVIRONMENT",
				INFO_ENVIRONMENT, 0);
		variableService.set(VariableScope.Constant, "INFO_VARIABLES",
				INFO_VARIABLES, 0);
		variableService.set(VariableScope.Constant, "INFO_LICENSE",
				INFO_LICENSE, 0);
		variableService.set(VariableScope.Constant, "INFO_ALL",
				INFO_ALL, 0);
		
		// The os.name property is matched by upper-cased prefix, so case does not matter. For
		// example "Windows 10" becomes WINNT, "Mac OS X" becomes Darwin and "z/OS" becomes ZOS. A
		// name that matches none of the prefixes, such as "FreeBSD", becomes Unknown.
		String osName = System.getProperty("os.name");
		String osNameForPHP = null;

		// Map the OS name 
		if (osName.toUpperCase().startsWith("WINDOWS")) {
			osNameForPHP = "WINNT";
		} else if (osName.toUpperCase().startsWith("LINUX")) {
			osNameForPHP = "Linux";
		} else if (osName.toUpperCase().startsWith("MAC")) {
			osNameForPHP = "Darwin";
		} else if (osName.toUpperCase().startsWith("Z/OS")) {
			osNameForPHP = "ZOS";
		} else if (osName.toUpperCase().startsWith("AIX")) {
			osNameForPHP = "AIX";
		} else if (osName.toUpperCase().startsWith("SUNOS")) {
			osNameForPHP = "SunOS";
		} else {
			osNameForPHP = "Unknown";
		}

		variableService.set(VariableScope.Constant, "PHP_OS", osNameForPHP, 0);
		// PHP_EOL follows the JVM line separator, for example "\n" on Linux and "\r\n" on Windows.
		variableService.set(VariableScope.Constant, "PHP_EOL", System.getProperty("line.separator"), 0);

		ConfigurationService configService = getRuntimeServices().getConfigurationService();
		ConfigurationSettings configSettings = configService.getConfigurationSettings();
		// PHP_VERSION is read once here, so scripts see the version the configuration held at
		// extension start.
		variableService.set(VariableScope.Constant, "PHP_VERSION", configSettings.getPHPVersion(), 0);
	}
	
	@Override
	public void onStartRequest() {
		super.onStartRequest();
	}

	/**
	 * The "|l" spec makes the single integer argument optional, and with no argument the flag
	 * stays INFO_ALL. Passing INFO_GENERAL | INFO_MODULES gives 1 | 8 = 9, which prints only the
	 * general and modules sections. The function returns true after printing.
	 */
	@XAPICool
	@XAPIFunction(value="phpinfo")
	@XAPIArguments(ArgumentNames = {"what"}, MandatoryArguments = 0,
    		MaximumArguments = 1,
    		StrictChecking = XAPIStrictChecking.NONE,
    		DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public void phpinfo(RuntimeContext runtimeContext) {
		int flag = INFO_ALL;
		// Position of the bitmask within the array returned by parseArguments.
		int FLAG_ARGUMENT = 0;
		
		RuntimeServices runtimeServices = runtimeContext.getRuntimeServices();
		InvocationService invocation = runtimeServices.getInvocationService();

		Object[] parameters = invocation.parseArguments(runtimeContext, runtimeContext.countArguments(),
				"|l", false);
		// When an argument was given but could not be parsed as an integer, the function returns
		// false before any output is written.
		if (runtimeContext.countArguments() != 0) {
			if (parameters == null || parameters[FLAG_ARGUMENT] == null) {
				runtimeContext.setReturnValue(false);
				return;
			}
			
			// The value parsed for the "l" specifier is unboxed here from an Integer.
			flag = ((Integer)parameters[FLAG_ARGUMENT]).intValue();
		}
		
		OutputService outputService = runtimeServices.getOutputService();
		PrintStream printStream = outputService.getPrintStream();
		php_print_info(printStream, flag);

		runtimeContext.setReturnValue(true);
	}
	
	/**
	 * With no argument it returns the core PHP version. With one argument it returns that
	 * extension's version, or false when the extension is unknown or has no version. With more
	 * arguments it reports a wrong parameter count and returns null.
	 */
	@XAPICool
	@XAPIFunction(value="phpversion")
	@XAPIArguments(ArgumentNames = {"extension"},  MandatoryArguments = 0,
    		MaximumArguments = 1,
    		StrictChecking = XAPIStrictChecking.NONE,
    		DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public void phpversion(RuntimeContext runtimeContext) {
		RuntimeServices runtimeServices = getRuntimeServices();
		// False is set first, so every path that does not set a value later, such as an unknown
		// extension name, returns false.
		runtimeContext.setReturnValue(false);

		int argCount = runtimeContext.countArguments();
		if (argCount == 0) {
			
			ConfigurationService configService = runtimeServices.getConfigurationService();
			ConfigurationSettings configSettings = configService.getConfigurationSettings();
			runtimeContext.setReturnValue(configSettings.getPHPVersion());
		} else if (argCount == 1) {
			ExtensionManager extensionManager = runtimeServices.getExtensionManager();

			String extensionName = runtimeContext.getStringArgument(0).getString();

			// The lookup uses the raw script string, so the name must match the name the extension
			// manager knows.
			ExtensionInformation extensionInformation = extensionManager.getExtensionInformation(extensionName);
			if (extensionInformation != null) {
				String extensionVersion = extensionInformation.getExtensionVersion();
				if (extensionVersion != null) {
					runtimeContext.setReturnValue(extensionVersion);
					return;
				}
			}
		} else {
			wrongParameterCount();
			runtimeContext.setReturnValue(null);
			return;
		}
	}
	
	/**
	 * Writes the page header, then the general, configuration, modules, environment and variables
	 * sections in that fixed order, each only when its bit is set in flag. In HTML mode it
	 * finishes by closing the body and the centred div opened in php_print_info_html_head.
	 */
	private void php_print_info(PrintStream printStream, int flag) {
		ConfigurationService configService = getRuntimeServices().getConfigurationService();
		ConfigurationSettings configSettings = configService.getConfigurationSettings();
		RuntimeServices runtimeServices = getRuntimeServices();
		VariableService variables = runtimeServices.getVariableService();

		// Extension id 0 tells php_info_print_configuration_properties to list the core settings
		// under the "PHP Core" heading.
		final int CORE_EXTENSION_ID = 0;
		if (InfoUtils.isHtmlOutput(runtimeServices) ) {
			php_print_info_html_head(printStream);
		} else {
			printStream.println("phpinfo()");
		}
		
			
		// For flag 9, 9 & 1 is non-zero so this section prints, while 9 & 4 is zero so the
		// configuration section below is skipped.
		if ((flag & INFO_GENERAL) != 0) {
			StringBuffer generalBuffer = new StringBuffer();
			php_info_print_box_start(runtimeServices, generalBuffer, true);
			// HTML shows the version as a left-aligned heading using the ".p" style, while text
			// output uses an ordinary table row.
			if (InfoUtils.isHtmlOutput(runtimeServices)) {
				generalBuffer.append(
						"<h1 class=\"p\">PHP Version ").append(
						configSettings.getPHPVersion()).append(
						"</h1>\n").append(
						InfoUtils.LINE_SEPARATOR);
			} else {
				php_info_print_table_row(runtimeServices, generalBuffer,
						new String[] { "PHP Version", configSettings.getPHPVersion() }, true);
			}

			php_info_print_box_end(runtimeServices, generalBuffer);
			php_info_print_table_start(runtimeServices, generalBuffer);
			php_info_print_table_row(runtimeServices, generalBuffer, 
					new String[] { "Runtime Driver", configSettings.getRuntimeDriverName()}, true);
			php_info_print_table_row(runtimeServices, generalBuffer, 
					new String[] { "Runtime Version", configSettings.getRuntimeVersion() }, true);

			// The Server API row is left out entirely when the SAPI has no display name.
			if (configSettings.getSAPIPrettyName() != null) {
				php_info_print_table_row(runtimeServices, generalBuffer, 
						new String[] { "Server API", configSettings.getSAPIPrettyName() }, true);
			}
			// "(none)" is printed when no configuration file name is known.
			php_info_print_table_row(runtimeServices, generalBuffer, 
					new String[] { "Loaded Configuration File", configService.getConfigurationName() != null ? configService.getConfigurationName() : "(none)" }, true);
			php_info_print_table_end(runtimeServices, generalBuffer);
			printStream.print(generalBuffer.toString());
		}
		
		if ((flag & INFO_CONFIGURATION) != 0) {
			StringBuffer configBuffer = new StringBuffer();
			php_info_print_hr(runtimeServices, configBuffer);
			if (InfoUtils.isHtmlOutput(runtimeServices)) {
		        configBuffer.append("<h1>Configuration</h1>");
		        configBuffer.append(InfoUtils.LINE_SEPARATOR);
			} else {
				php_info_print_section(runtimeServices, configBuffer, "Configuration");
			}
			php_info_print_section(runtimeServices, configBuffer, "PHP Core");
			php_info_print_configuration_properties(runtimeServices, configBuffer, CORE_EXTENSION_ID);
			printStream.print(configBuffer.toString());
		}
				
		// Extension names are copied into a TreeSet, so modules print in alphabetical order and
		// duplicate names appear only once.
		if ((flag & INFO_MODULES) != 0) {
			ExtensionManager extensionManager = getRuntimeServices().getExtensionManager();
		
			TreeSet<String> sortedExtensions = new TreeSet<String>();
			for (String extensionName : extensionManager.getLoadedExtensions()) {
				sortedExtensions.add(extensionName);
			}
					
			StringBuffer moduleBuffer = new StringBuffer();

			// Holds extensions that return no information. Because it is filled while walking the
			// sorted set, the LinkedHashSet keeps them in alphabetical order too.
			LinkedHashSet<String> additionalModules = new LinkedHashSet<String>();
			
			// for each library
			for (String extensionName : sortedExtensions) {
				ExtensionInformation extensionInformation = extensionManager.getExtensionInformation(extensionName);
				
				Extension extension = extensionManager.getExtensionInstance(extensionInformation.getExtensionId());
				StringBuffer extBuffer = null;
				// An extension with no instance is treated the same as one whose
				// extensionInformation returns null, and it is listed under Additional Modules.
				if (extension != null) {
					extBuffer = extension.extensionInformation(runtimeServices);
				}
				
				if ( null != extBuffer ) {
					//append the library name on the buffer
					if (InfoUtils.isHtmlOutput(runtimeServices)) {
						// The anchor is named "module_" plus the extension name, so for an
						// extension called "standard" the target is module_standard.
						moduleBuffer.append(
								"<h2><a name=\"module_").append(
								extensionName).append(
								"\">").append(
								extensionName).append(
	       						"</a></h2>").append(
	       						InfoUtils.LINE_SEPARATOR);
				    } else {
				    	php_info_print_table_start(runtimeServices, moduleBuffer);
				        php_info_print_table_header(runtimeServices, moduleBuffer, 
				        		new String[] { extensionName });
				        php_info_print_table_end(runtimeServices, moduleBuffer);
				    }
			    	
					// append the information to the buffer
					moduleBuffer.append(extBuffer);
					
				} else {
					// the library hasn't returned any information for display
		            additionalModules.add(extensionName);
		            continue;
		        }
			}
			
			// The Additional Modules heading and table are written even when no extension fell
			// into that group, which leaves just a header row.
			php_info_print_section(runtimeServices, moduleBuffer, "Additional Modules");		            
			php_info_print_table_start(runtimeServices, moduleBuffer);
		    php_info_print_table_header(runtimeServices, moduleBuffer, 
		    		new String[] { "Module Name" });
		    for (String extensionName : additionalModules) {
		    	if ( InfoUtils.isHtmlOutput(runtimeServices) ) {
		    		moduleBuffer.append("<tr><td>");
		    		moduleBuffer.append(extensionName);
		    		moduleBuffer.append("</td></tr>").append(InfoUtils.LINE_SEPARATOR);
		    	} else {
		    		moduleBuffer.append(extensionName).append(InfoUtils.LINE_SEPARATOR);
		    	}
		    }
		    php_info_print_table_end(runtimeServices, moduleBuffer);
		    
		    printStream.print(moduleBuffer);
		}
				
		if ((flag & INFO_ENVIRONMENT) != 0) {
			StringBuffer environmentBuffer = new StringBuffer();
			php_info_print_section(runtimeServices, environmentBuffer, "Environment");
			php_info_print_table_start(runtimeServices, environmentBuffer);
			php_info_print_table_header(runtimeServices, environmentBuffer, 
					new String[] {"Variable", "Value" });
			// Rows follow the iteration order of the map returned by System.getenv(), which is not
			// sorted.
			Map<String, String> env = System.getenv();
			Set<Map.Entry<String, String>> envs = env.entrySet();
			for(Iterator<Map.Entry<String, String>> i = envs.iterator(); i.hasNext(); ) {
				Map.Entry<String, String> ev = i.next();
				php_info_print_table_row(runtimeServices, environmentBuffer, 
						new String[] { ev.getKey(), ev.getValue() }, true);
			}
			
			php_info_print_table_end(runtimeServices, environmentBuffer);
			printStream.print(environmentBuffer);
		}
		
		if ((flag & INFO_VARIABLES) != 0) {
			// Each of these globals gets a row only when it is defined in global scope. The
			// superglobals are then printed in the order listed below.
			String[] PREDEFINED_VARS = { "PHP_SELF",  "PHP_AUTH_TYPE", "PHP_AUTH_USER", "PHP_AUTH_PW" };
			String[] SUBPERGLOBAL_NAMES = { "_REQUEST", "_GET", "_POST", "_FILES", "_COOKIE", "_SERVER", "_ENV"};
			
	        StringBuffer phpVariablesBuffer = new StringBuffer();
	        php_info_print_section(runtimeServices, phpVariablesBuffer, "PHP Variables");
	        php_info_print_table_start(runtimeServices, phpVariablesBuffer);
	        php_info_print_table_header(runtimeServices, phpVariablesBuffer, 
	        		new String[] { "Variable", "Value" });
	        
	        String value;
	        for (String variableName : PREDEFINED_VARS) {
	        	if (variables.isVariable(VariableScope.Global, variableName)) {
	        		value = variables.getString(VariableScope.Global, variableName).getString();
	        		php_info_print_table_row(runtimeServices, phpVariablesBuffer, new String[] { variableName, value }, true);
	        	} 
	        }

	        for (String superGlobalName : SUBPERGLOBAL_NAMES) {
	        	php_info_print_superglobals(runtimeServices, phpVariablesBuffer, superGlobalName);
	        }
	        
	        php_info_print_table_end(runtimeServices, phpVariablesBuffer);
	        printStream.print(phpVariablesBuffer);
		}
		
		if (InfoUtils.isHtmlOutput(runtimeServices) ) {
			printStream.println("</div></body></html>");
		}
	}
	
	/**
	 * The centred div opened on the last line stays open and is closed at the end of
	 * php_print_info, so the two methods must be used as a pair.
	 */
	private void php_print_info_html_head(PrintStream printStream) {
		printStream.println("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"DTD/xhtml1-transitional.dtd\">");
		printStream.println("<html>");
		printStream.println("<head>");
		php_info_print_style(printStream);
		printStream.println("<title>phpinfo()</title>");
		printStream.println("<meta name=\"ROBOTS\" content=\"NOINDEX,NOFOLLOW,NOARCHIVE\" />");
		printStream.println("</head>");
		printStream.println("<body><div class=\"center\">");
	}
	
	/**
	 * The "e" and "v" classes defined here style the key and value cells that
	 * php_info_print_superglobals writes directly.
	 */
	private void php_info_print_style(PrintStream printStream) {
		printStream.println("<style type=\"text/css\">");
		printStream.println("body {background-color: #ffffff; color: #000000;}");
		printStream.println("body, td, th, h1, h2 {font-family: sans-serif;}");
		printStream.println("pre {margin: 0px; font-family: monospace;}");
		printStream.println("a:link {color: #000099; text-decoration: none; background-color: #ffffff;}");
		printStream.println("a:hover {text-decoration: underline;}");
		printStream.println("table {border-collapse: collapse;}");
		printStream.println(".center {text-align: center;}");
		printStream.println(".center table { margin-left: auto; margin-right: auto; text-align: left;}");
		printStream.println(".center th { text-align: center !important; }");
		printStream.println("td, th { border: 1px solid #000000; font-size: 75%; vertical-align: baseline;}");
		printStream.println("h1 {font-size: 150%;}");
		printStream.println("h2 {font-size: 125%;}");
		printStream.println(".p {text-align: left;}");
		printStream.println(".e {background-color: #ccccff; font-weight: bold; color: #000000;}");
		printStream.println(".h {background-color: #9999cc; font-weight: bold; color: #000000;}");
		printStream.println(".v {background-color: #cccccc; color: #000000;}");
		printStream.println(".vr {background-color: #cccccc; text-align: right; color: #000000;}");
		printStream.println("img {float: right; border: 0px;}");
		printStream.println("hr {width: 600px; background-color: #cccccc; border: 0px; height: 1px; color: #000000;}");
		printStream.println("</style>\n");
	}
	
	/**
	 * Appends one row per entry of the named superglobal. It writes nothing when the superglobal
	 * is not defined or its value is not an array. A row shows the superglobal name followed by
	 * ["key"], then the value. In text mode, an entry with key id and value 5 ends with ["id"] =>
	 * 5.
	 */
	private void php_info_print_superglobals(RuntimeServices runtimeServices, StringBuffer buffer,  String superGlobalString) {
		VariableService variables = runtimeServices.getVariableService();
		XAPIString superGlobalName = variables.createString(superGlobalString);
		
		if (variables.isVariable(VariableScope.SuperGlobal, superGlobalName)) {
			// The value is read with false as the third argument, the same argument the array
			// reads below pass.
			XAPIValue superGlobal = variables.getValue(VariableScope.SuperGlobal, superGlobalName, false);
			if (superGlobal.getValueType() == XAPIValueType.Array) {
				XAPIArray superGlobalArray = superGlobal.getArray();
				Iterator iter = superGlobalArray.iterator();
				while(iter.hasNext()) {
					Object superKey = iter.next();
					// The entry is first read as Mixed so that nested arrays can be told apart
					// from scalar values.
					Object superValue = superGlobalArray.get(superKey, false, XAPIValueType.Mixed);
					if (InfoUtils.isHtmlOutput(runtimeServices)) {
						buffer.append("<tr>");
						buffer.append("<td class=\"e\">");
					}
			        	buffer.append(superGlobalName);
			        	buffer.append("[\"");
			        	if (superKey instanceof XAPIString) {
			        		if (InfoUtils.isHtmlOutput(runtimeServices)) {
			        			buffer.append(InfoUtils.php_info_html_esc(runtimeServices, ((XAPIString)superKey).getString()));
			        		} else {
			        			buffer.append(((XAPIString)superKey).getString());
			        		}
			        	} else {
			        		// Keys that are not strings are expected to be integer keys boxed as
			        		// Long. The assert is only checked when assertions are enabled.
			        		assert(superKey instanceof Long);
			        		buffer.append(((Long)superKey).toString());
			        	}
			        	buffer.append("\"]");
		        	if (InfoUtils.isHtmlOutput(runtimeServices)) {
		        		buffer.append("</td><td class=\"v\">");
		        	} else {
		        		buffer.append(" => ");
		        	}
		        	
		        	// In HTML the <pre> wrapper keeps the line breaks of the block that follows.
		        	// For example, a nested array holding 0 => "a" prints Array, then (, then "
		        	// [0] => a", then ).
		        	if (superValue instanceof XAPIArray) {
		        		if (InfoUtils.isHtmlOutput(runtimeServices)) {
		            		buffer.append("<pre>");
		        		}
		            XAPIArray globalArray = (XAPIArray)superValue;
		        		buffer.append("Array");
		        		buffer.append(InfoUtils.LINE_SEPARATOR);
		            	buffer.append("(");
		            	buffer.append(InfoUtils.LINE_SEPARATOR);
		            	Iterator globalIter = globalArray.iterator();
		            	while(globalIter.hasNext()) {
		            		Object globalKey = globalIter.next();
		            		Object globalValue = globalArray.get(globalKey, false, XAPIValueType.Mixed);
		            		String globalKeyStr = null;
		            		String globalValueStr = null;
		            		
		            		if (globalKey instanceof XAPIString) {
		            			globalKeyStr = ((XAPIString)globalKey).getString();
		            		} else {
		            			assert(globalKey instanceof Long);
		            			globalKeyStr = ((Long)globalKey).toString();
		            		}
		            		
		            		// Nested arrays are printed one level deep, in print_r style. A nested
		            		// value that is neither an XAPIString nor null is read again with
		            		// String type to get its string form.
		            		if (globalValue instanceof XAPIString) {
		            			globalValueStr = ((XAPIString)globalValue).getString();
		            		} else if (globalValue != null) {
		            			globalValueStr = ((XAPIString)globalArray.get(globalKey, false, XAPIValueType.String)).getString();
		            		}
		            		
		            		buffer.append("    [");
		            		if (InfoUtils.isHtmlOutput(runtimeServices)) {
		            			buffer.append(InfoUtils.php_info_html_esc(runtimeServices, globalKeyStr));
		            		} else {
		            			buffer.append(globalKeyStr);
		            		}
		            		buffer.append("] => ");
		            		// A null nested value skips escaping, and StringBuffer.append writes
		            		// it as the four characters null.
		            		if (InfoUtils.isHtmlOutput(runtimeServices) && globalValueStr != null) {
		            			buffer.append(InfoUtils.php_info_html_esc(runtimeServices, globalValueStr));
		            		} else {
		            			buffer.append(globalValueStr);
		            		}
		            		buffer.append(InfoUtils.LINE_SEPARATOR);
		            	}
		            
		            	buffer.append(")");
		        		buffer.append(InfoUtils.LINE_SEPARATOR);
		        		if (InfoUtils.isHtmlOutput(runtimeServices)) {
		        			buffer.append("</pre>");
		        		}
		        	} else {
		        		// A scalar is read again as String to get its string form. In HTML an
		        		// empty string is shown as an italic "no value", while text mode prints
		        		// nothing after the arrow.
		        		String superValueStr = ((XAPIString)superGlobalArray.get(superKey, false, XAPIValueType.String)).getString();
			        	if (InfoUtils.isHtmlOutput(runtimeServices)) {
			        		if ( superValueStr.length() == 0 ) {
			        			buffer.append("<i>no value</i>");
			        		} else {
			        			buffer.append(InfoUtils.php_info_html_esc(runtimeServices, superValueStr));
			        		}
			        	} else {
			        		buffer.append(superValueStr);
			        	}
		        	}
		        	if (InfoUtils.isHtmlOutput(runtimeServices)) {
		        		buffer.append("</td></tr>");
		        	}
		        	// Each entry ends with a line separator in both modes, so text output has one
		        	// entry per line.
		        	buffer.append(InfoUtils.LINE_SEPARATOR);
				}	
			}
		}
	}
	
	/**
	 * Returns the temporary directory reported by the environment's file loading strategy.
	 */
	@XAPICool
	@XAPIFunction(value="sys_get_temp_dir")
	@XAPIArguments(ArgumentNames = {}, MandatoryArguments = 0,
    		MaximumArguments = 0,
    		StrictChecking = XAPIStrictChecking.NONE,
    		DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public void sys_get_temp_dir(RuntimeContext runtimeContext) {
		FileLoadingStrategy fileLoadingStrategy =
				getRuntimeServices().getEnvironmentService().getFileLoadingStrategy();
		runtimeContext.setReturnValue(fileLoadingStrategy.getTemporaryDirectory());
	}
	
	/**
	 * Reports heap in use as JVM total memory minus free memory. For example, 268435456 total and
	 * 209715200 free gives 58720256 bytes. An argument that cannot be parsed as a boolean, whether
	 * parseArguments returns null or throws XAPIException, makes the function return false.
	 */
	@XAPICool
	@XAPIFunction(value="memory_get_usage")
	@XAPIArguments(ArgumentNames = {"real_usage"}, MandatoryArguments = 0,
    		MaximumArguments = 1,
    		StrictChecking = XAPIStrictChecking.NONE,
    		DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public static void memory_get_usage(RuntimeContext runtimeContext) {
		final String MEMORY_GET_USAGE_SPECIFIER = "|b";
		// The method is static, so it reaches the services through the call context rather than
		// through getRuntimeServices().
		RuntimeServices runtimeServices = runtimeContext.getRuntimeServices();
		InvocationService invocationService = runtimeServices.getInvocationService();
		try {
			int argumentCount = runtimeContext.countArguments();
			Object[] arguments = invocationService.parseArguments(runtimeContext, argumentCount, MEMORY_GET_USAGE_SPECIFIER, false);
	
			if (arguments == null) {
				runtimeContext.setReturnValue(false);
				return;
			}
					
			long totalMem = Runtime.getRuntime().totalMemory();
			long freeMem = Runtime.getRuntime().freeMemory();
			runtimeContext.setReturnValue(totalMem - freeMem);
		} catch (XAPIException e) {
			runtimeContext.setReturnValue(false);
		}
	}
	
	@XAPICool
	@XAPIFunction(value="zend_version")
	@XAPIArguments(ArgumentNames = {}, MandatoryArguments = 0,
    		MaximumArguments = 0,
    		StrictChecking = XAPIStrictChecking.NONE,
    		DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public void zend_version(RuntimeContext runtimeContext) {
		// The Zend version string comes from the configuration settings rather than from a
		// constant in this class.
		ConfigurationService configService = getRuntimeServices().getConfigurationService();
		ConfigurationSettings configSettings = configService.getConfigurationSettings();
		runtimeContext.setReturnValue(configSettings.getZendVersion());
	}
	
	@XAPICool
	@XAPIFunction(value="get_current_user")
	@XAPIArguments(ArgumentNames = {}, MandatoryArguments = 0,
    		MaximumArguments = 0,
    		StrictChecking = XAPIStrictChecking.NONE,
    		DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public void get_current_user(RuntimeContext runtimeContext) {
		// Any argument at all makes the function report a wrong parameter count and return null.
		if (runtimeContext.countArguments() != 0) {
			wrongParameterCount();
			runtimeContext.setReturnValue(null);
			return;
		}
		
		// The name is the JVM user.name property, meaning the account the JVM runs under.
		String userName = System.getProperty("user.name");
		runtimeContext.setReturnValue(userName);
	}
}
