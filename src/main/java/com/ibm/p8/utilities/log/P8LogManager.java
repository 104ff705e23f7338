/*
 * Builds a single logging manager, created once when the class loads. It reads
 * p8logging.properties from the current directory or the class path, creates one P8Logger per
 * SAPIComponent, and points them all at one shared handler. Construction loads the properties and
 * builds the handlers: either a binary file handler behind a memory handler, or a formatted
 * FileHandler inside a FormatOnFlyHandlerWrapper. It then creates and registers the loggers and
 * applies the global and per-component levels. Later calls change levels, handlers and trigger
 * levels on that shared state. systemDump and javaDump call the com.ibm.jvm.Dump class through
 * reflection when the javaDump property enables them.
 */
package com.ibm.p8.utilities.log;

import com.ibm.p8.utilities.util.GeneralUtils;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.logging.SAPILogManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;

/*
 * This class is a singleton that is responsible for managing the tracing.
 * It owns one logger per SAPIComponent and the handlers they write to.
 */
public class P8LogManager extends LogManager implements SAPILogManager {

  /**
   * Read here so the version details load together with the manager.
   */
  private static final String loadVersion = Version.getVersionNumber();
  private static final String loadBuildId = Version.getBuildId();
  
  public final static String LOG_CONFIGURATION_FILE="p8logging.properties";
  
  private final static String PROPERTY_TRACE_FILE_PREFIX="traceFilePrefix";
  private final static String DEFAULT_TRACE_FILE_PREFIX="p8trace";
  
  private final static String PROPERTY_TRACE_FILE_MAX_CYCLES="traceCycleCount";
  private final static int DEFAULT_TRACE_FILE_MAX_CYCLES=100;
  
  private final static String PROPERTY_TRACE_FILE_MAX_RECORDS="traceRecordLimit";
  private final static int DEFAULT_TRACE_FILE_MAX_RECORDS=10000;
  
  private final static String PROPERTY_TRACE_TO_FILE="traceToFile";
  enum TraceFileFormat{
		off,
		binary,
		formatted
	} ;
  private final static TraceFileFormat DEFAULT_TRACE_TO_FILE=TraceFileFormat.off;
  
  private final static String PROPERTY_TRACE_MEM_MAX_RECORDS="memoryRecordLimit";
  private final static int DEFAULT_TRACE_MEM_MAX_RECORDS=1000;
  
  private final static String PROPERTY_TRACE_LEVEL="traceLevel";
  private final static Level DEFAULT_TRACE_LEVEL=SAPILevel.INFO;
  
  private final static String PROPERTY_TRACE_COMP_LEVEL="traceComponentLevel";
  
  private final static String PROPERTY_TRACE_PUSH_LEVEL="tracePushLevel";
  private final static Level DEFAULT_TRACE_PUSH_LEVEL=SAPILevel.SEVERE;
  
  private final static String PROPERTY_JAVADUMP="javaDump";
  private final static boolean DEFAULT_JAVADUMP=false;
  
  private final static String PROPERTY_SYSTEMDUMP_LEVEL="systemDumpLevel";
  private final static Level DEFAULT_SYSTEMDUMP_LEVEL=SAPILevel.SEVERE;
  
  private final static String PROPERTY_MARSHALL_PARAM_TYPE="traceParamType";
  private final static P8Marshaller.SerializableProperties DEFAULT_MARSHALL_PARAM_TYPE=P8Marshaller.SerializableProperties.p8_java;
  
  /**
   * The constructor reads the static Level and default fields declared above this line. This line
   * must stay below them, or the constructor would see those fields still null during class
   * initialisation.
   */
  public static final P8LogManager _instance=new P8LogManager();
  
  /**
   * The binary file handler and memory handler are set in binary or off mode and stay null in
   * formatted mode. formatHandler is set only in formatted mode.
   */
  private P8BinaryFileHandler traceFH;
  private P8MemoryHandler traceMH;
  private Handler formatHandler;
  

  /**
   * Indexed by SAPIComponent ordinal, so getLogger finds a component's logger by direct array
   * lookup.
   */
  private P8Logger[] componentLoggers;
  
  private boolean javaDumpEnabled;
  private Level systemDumpLevel;
  
  private Level tracePushLevel;
  
  private boolean systemDumpWritten = false;
  
  /**
   * Captured just before a system dump so the trace file in use at that moment can be reported
   * afterwards.
   */
  private String traceFileAtLastSystemDump=null;
  
  private String tracefilePrefix;
  
  private P8LogManager(){
	
	/* touch the version details so that they are loaded together with the manager */
	loadVersion.hashCode();
	loadBuildId.hashCode();
	  
	configureLogManager();
	  
  }
  
/**
 * The order matters: handlers must exist before the loggers that use them, and loggers must exist
 * before any level is set on them.
 */
private void configureLogManager(){
	
	PropertyAccessor pa = loadP8LoggingProperties();
	
	String str=null;
	
	str = pa.getStringProperty(PROPERTY_SYSTEMDUMP_LEVEL);
	if (str==null) {
		systemDumpLevel=DEFAULT_SYSTEMDUMP_LEVEL;
	} else {
		// A null result from parse means the property could not be used, so the SEVERE default
		// applies instead.
		systemDumpLevel=SAPILevel.parse(str);
		if (systemDumpLevel==null){
			systemDumpLevel=DEFAULT_SYSTEMDUMP_LEVEL;
		}
	}
	
	// Boolean.valueOf treats any text other than "true", in any case, as false.
	Boolean res=pa.getBooleanProperty(PROPERTY_JAVADUMP);
	if (res==null){
		javaDumpEnabled=DEFAULT_JAVADUMP;
	} else {
		javaDumpEnabled=res.booleanValue();
	}

	createHandlers(pa);

	if (formatHandler==null){
		// A null formatHandler means binary or off mode, so the loggers write to the memory
		// handler.
		componentLoggers=createComponentLoggers(SAPIComponent.values(),traceMH);
	} else {
		componentLoggers=createComponentLoggers(SAPIComponent.values(),formatHandler);
	}
	
	InputStream configStream=new ByteArrayInputStream(makeManagerProperties(componentLoggers).getBytes());
	try{
		// readConfiguration resets the LogManager, and that reset strips the handlers from every
		// registered logger. The component loggers are registered only afterwards, so they keep
		// the handlers they were given.
		this.readConfiguration(configStream);
	} catch (IOException ioe){
		// configuration failures are ignored
	}
	
	addAllLoggers(componentLoggers);
	
	Level traceLevel=SAPILevel.parse(pa.getStringProperty(PROPERTY_TRACE_LEVEL));
	// This sets one level on every logger, so it must run before the per-component overrides below
	// or it would overwrite them.
	setTraceLevel(traceLevel);
	
	String traceComponentLevel = pa.getStringProperty(PROPERTY_TRACE_COMP_LEVEL);
	setComponentLevels(traceComponentLevel);
	

}

/**
 * Produces one empty handlers entry per logger; for example, a logger named ABC gives the line
 * "ABC.handlers=".
 */
private String makeManagerProperties(P8Logger[] loggers){
	StringBuffer managerProperties = new StringBuffer();
	for (int i=0;i<loggers.length;i++){
		
		managerProperties.append(loggers[i].getName());
		
		managerProperties.append('.');
		managerProperties.append("handlers");
		managerProperties.append('=');
		managerProperties.append("\n");
	}
	return managerProperties.toString();
}

private void addAllLoggers(P8Logger loggers[]){
	for (int i=0;i<loggers.length;i++){
		addLogger(loggers[i]);
	}
}




/**
 * In formatted mode there is no memory handler, so only the system dump level changes.
 */
public void configure(Level systemDumpTriggerLevel, boolean continuousTraceToFile, Level traceFileTriggerLevel){
	systemDumpLevel = systemDumpTriggerLevel;
	if (traceMH != null){
		traceMH.setPushLevel(traceFileTriggerLevel);
		traceMH.setTraceToFile(continuousTraceToFile);
	}
}


public Level getTraceFileTriggerLevel(){
	if (traceMH == null){
		// With no memory handler, which is formatted mode, this returns the push level read from
		// the properties.
		return tracePushLevel;
	}
	return traceMH.getPushLevel();
}

public Level getSystemDumpTriggerLevel(){
	return systemDumpLevel;
}

/**
 * Each logger is stored at its component's ordinal. Parent handlers are turned off so records
 * reach only the handler given here, and every logger shares that same handler instance.
 */
private P8Logger[] createComponentLoggers(SAPIComponent[] components, Handler handler){
	P8Logger[] loggers = new P8Logger[components.length];
	for(SAPIComponent component : components){
		P8Logger logger = new P8Logger(component.name(),null, component);
		logger.setUseParentHandlers(false);
		logger.addHandler(handler);
		loggers[component.ordinal()]=logger;
	}
	return loggers;
}


private PropertyAccessor loadP8LoggingProperties(){
	
	// The current directory is checked first; only if the file is not there is the class path
	// searched.
	String loggingPropFile = LOG_CONFIGURATION_FILE; // only use path if this file is not in the current directory
	if (! GeneralUtils.isFileInCurrentDir(LOG_CONFIGURATION_FILE)){
		loggingPropFile = GeneralUtils.locateFileOnClassPath(LOG_CONFIGURATION_FILE);
	}
	
	// If the file is missing or cannot be read, props stays unset and every getter returns null,
	// which makes each setting use its default.
	PropertyAccessor pa = new PropertyAccessor();
	if (loggingPropFile!=null){
		FileInputStream fis=null;
		try {
			fis=new FileInputStream(loggingPropFile);
			Properties props=new Properties();
			props.load(fis);
			
			pa.setProperties(props);
		} catch (FileNotFoundException fnfe) {
			
		} catch (IOException ioe) {
		
		} finally{
			if (fis!=null){
				try{
					fis.close();
				}  catch (IOException exc){
				}
			}
		}
	}
	
	
	return pa;
}

private void createHandlers(PropertyAccessor propAccessor){
	// initialise with default values;
	int traceCycleCount=DEFAULT_TRACE_FILE_MAX_CYCLES;
	int memoryRecordLimit=DEFAULT_TRACE_MEM_MAX_RECORDS;
	tracefilePrefix=DEFAULT_TRACE_FILE_PREFIX;
	int traceFileRecordLimit=DEFAULT_TRACE_FILE_MAX_RECORDS;
	P8Marshaller.SerializableProperties traceParamType=DEFAULT_MARSHALL_PARAM_TYPE;
	TraceFileFormat traceToFile=DEFAULT_TRACE_TO_FILE;
	
	
	// Reset before reading; the property or the SEVERE default then replaces it.
	tracePushLevel=null;
	
	String strRes;
	
	if(propAccessor!=null){
		Integer res=null;
		res=propAccessor.getIntegerProperty(PROPERTY_TRACE_FILE_MAX_CYCLES);
		// Zero, negative or non-numeric values are ignored and the default stays.
		if( res!=null && res.intValue()>0){
			traceCycleCount=res.intValue();
		}
	
		res=propAccessor.getIntegerProperty(PROPERTY_TRACE_MEM_MAX_RECORDS);
		if( res!=null && res.intValue()>0){
			memoryRecordLimit=res.intValue();
		}
	
		res=propAccessor.getIntegerProperty(PROPERTY_TRACE_FILE_MAX_RECORDS);
		if( res!=null && res.intValue()>0){
			traceFileRecordLimit=res.intValue();
		}
	
		
		strRes=propAccessor.getStringProperty(PROPERTY_TRACE_TO_FILE);
		
		
		if (strRes!=null) {
			// Exact "true" or "false" are checked first; for example, " TRUE " becomes "true" and
			// selects binary.
			strRes=strRes.toLowerCase().trim();
			if (strRes.equals("true")) {
				traceToFile=TraceFileFormat.binary;
			} else if (strRes.equals("false")){ 
				traceToFile=TraceFileFormat.off;
			} else if (strRes.length()>0) {
				// match on the first letter of the format name
				char option=strRes.charAt(0);
				TraceFileFormat [] formats = TraceFileFormat.values();
				
				for (TraceFileFormat available : formats){
					// Compares only the first letter with off, binary and formatted, so "f" or
					// "fmt" selects formatted. Text that matches none of them leaves the default,
					// off.
					if (available.toString().charAt(0) == option){
						traceToFile = available;
						break;
					}
				}
			}
		}
	
		strRes=propAccessor.getStringProperty(PROPERTY_TRACE_FILE_PREFIX);
		
		if (strRes!=null && strRes.trim().length()>0){
			// get rid of any trailing path separators
			int index;
			// Walks back past trailing slashes or backslashes; for example, "logs/trace//" stops
			// at 'e', so newLength is 10 and the prefix becomes "logs/trace".
			for(index=strRes.length()-1;index>=0;index--){
				if ((strRes.charAt(index)!='/')&&(strRes.charAt(index)!='\\')){		
					break;
				}
			}
			int newLength=index+1;
			// A value made only of separators, such as "///", gives newLength 0, so the string is
			// kept as it was.
			if (newLength!=strRes.length() && newLength>0){
				tracefilePrefix=strRes.substring(0, newLength);
			} else {
				tracefilePrefix=strRes;
			}
		}
		
		/* 
		 * Records at or above tracePushLevel force the memory trace to be written out.
		 */
		
	
		tracePushLevel=SAPILevel.parse(propAccessor.getStringProperty(PROPERTY_TRACE_PUSH_LEVEL));
		if (tracePushLevel==null) {
			tracePushLevel=DEFAULT_TRACE_PUSH_LEVEL;
		}
	
		// The enum getter returns null on an unknown name, which keeps the p8_java default.
		Enum enumRes=propAccessor.getEnumProperty(PROPERTY_MARSHALL_PARAM_TYPE);
		if (enumRes!=null){
			traceParamType=(P8Marshaller.SerializableProperties)enumRes;
		}
	}
	
	
	try{
		// Off mode still builds the binary and memory handlers so records can be pushed later.
		// Only binary mode also turns on continuous writing to file.
		if ((traceToFile == TraceFileFormat.binary) || (traceToFile == TraceFileFormat.off)) {
			traceFH =new P8BinaryFileHandler(tracefilePrefix,traceFileRecordLimit,traceCycleCount,traceParamType);
			traceMH =new P8MemoryHandler(traceFH,memoryRecordLimit,tracePushLevel);
			if (traceToFile == TraceFileFormat.binary) {
				traceMH.setTraceToFile(true);
			}
		} else if (traceToFile == TraceFileFormat.formatted){
			// Adds a 14-digit local timestamp and a random UUID to the prefix, so each run gets
			// its own set of files.
			StringBuilder newPrefix =  new StringBuilder(tracefilePrefix);
			
			newPrefix.append('.');
			newPrefix.append(getCurrentDateTime());
			newPrefix.append('.');
			newPrefix.append(UUID.randomUUID().toString());

			// FileHandler's limit is in bytes, so the record limit is multiplied by 100. With the
			// default 10000 records, each file holds 1,000,000 bytes, cycling through
			// traceCycleCount files.
			Handler fHandler = new FileHandler(newPrefix.toString(), traceFileRecordLimit * 100, traceCycleCount);
			fHandler.setFormatter(new P8Formatter());
			
			formatHandler= new FormatOnFlyHandlerWrapper(fHandler); // need this special extension of handler
		}
	} catch (Exception e){
		// didnt manage to configure the trace so use some default values
		traceFH =new P8BinaryFileHandler(DEFAULT_TRACE_FILE_PREFIX,DEFAULT_TRACE_FILE_MAX_RECORDS,DEFAULT_TRACE_FILE_MAX_CYCLES,DEFAULT_MARSHALL_PARAM_TYPE);
		// If the FileHandler fails, formatHandler stays null, so the loggers fall back to this
		// memory handler with continuous writing to file on.
		traceMH =new P8MemoryHandler(traceFH,DEFAULT_TRACE_MEM_MAX_RECORDS,tracePushLevel);
		traceMH.setTraceToFile(true);
	}
	
}
	
/*  This routine handles setting of individual trace level at the component group level
 * */
private void setComponentLevels(String traceComponentLevel){
	
	if (traceComponentLevel==null) {
		return;
	}
	
	// Expects entries such as "par:FINE,io:FINEST". An entry is skipped if its colon is first or
	// last, its component prefix matches nothing, or its level does not parse.
	StringTokenizer st = new StringTokenizer(traceComponentLevel,",");
	
	while (st.hasMoreTokens()){
		String compDetails=st.nextToken();
		
		int splitPoint=compDetails.indexOf(':');
		
		if (splitPoint<1 || splitPoint>=(compDetails.length()-1)){
			continue;
		}
		
		String compStr=compDetails.substring(0,splitPoint).trim();
		
		String levelStr=compDetails.substring(splitPoint+1).trim();
		
		SAPIComponent comp=getComponentFromString(compStr);
		
		if (comp==null){
			continue;
		}
		
		Level level=SAPILevel.parse(levelStr);
		
		if (level==null){
			continue;
		}
	
		setComponentTraceLevel(comp,level);
		
	}
	
}

public SAPIComponent getComponentFromString(String str){
	if (str==null) return null;
	for (SAPIComponent element : SAPIComponent.values()){
		// Matches case-insensitively by prefix and returns the first component, in declaration
		// order, whose name starts with the text.
		if (element.name().toLowerCase().startsWith(str.toLowerCase())){
			return element;
		}
	}
	return null;
}


@Override
public P8Logger getLogger(SAPIComponent comp) {
	
	return componentLoggers[comp.ordinal()];
}

public void writeTrace(){
	// Skipped in formatted mode, where there is no memory handler, and when the push level is OFF.
	if (tracePushLevel == Level.OFF || traceMH == null){
		// do nothing
	} else {
		traceMH.publishToTarget();
	}
}

@Override
public void setTraceLevel(Level level) {
	if (level==null){
		// A null level, as from an absent traceLevel property, falls back to INFO.
		level=DEFAULT_TRACE_LEVEL;
	}
	for (P8Logger logger : componentLoggers){
		logger.setLevel(level);
	}
}

@Override
public Level getComponentTraceLevel(SAPIComponent comp) {
	return getLogger(comp).getLevel();
}

@Override
public void setComponentTraceLevel(SAPIComponent comp, Level level) {
	getLogger(comp).setLevel(level);
}

@Override
public void setTraceToFile(boolean on) {
	// traceMH is null when formatted trace is in use; that trace always goes to its file.
	if (traceMH != null){
		traceMH.setTraceToFile(on);
	}
}

@Override
public boolean isContinuousTraceToFile() {
	if (traceMH != null){
		return traceMH.isTraceToFile();
	}
	// Formatted trace has no memory handler and always writes to its file, so this reports true.
	return true;
}

@Override
public void addHandler(Handler handler) {
	// Handlers are wrapped unless they implement NoFormatOnFly. One wrapper instance is added to
	// every logger.
	if (!(handler instanceof NoFormatOnFly)){
		handler = new FormatOnFlyHandlerWrapper(handler);
	}
	for (int i = 0; i< componentLoggers.length;i++){
		componentLoggers[i].addHandler(handler);
	}
}


@Override
public void removeHandler(Handler handler) {
	for (int i = 0; i< componentLoggers.length;i++){
		P8Logger logger = componentLoggers[i]; 
		for (Handler currentHandler : logger.getHandlers()){
			// Wrappers are matched by the identity of the handler they hold, so passing the
			// handler originally given to addHandler removes its wrapper. getHandlers returns an
			// array, so removing inside the loop is allowed.
			if (currentHandler instanceof FormatOnFlyHandlerWrapper){
				FormatOnFlyHandlerWrapper formatHandler = (FormatOnFlyHandlerWrapper)currentHandler;
				if (formatHandler.getHandler() == handler){
					logger.removeHandler(formatHandler);
				}
			}
		}
		// Also removes the handler if it was added directly, without a wrapper.
		logger.removeHandler(handler);
	}

}

public void systemDump(Level level){
	
	// Compares numeric level values; for example, SEVERE (1000) against the SEVERE default passes,
	// and WARNING (900) does not.
	if (level.intValue() >= systemDumpLevel.intValue()){
		// System dumps are also controlled by the javaDump property, not only by the level.
		if (javaDumpEnabled){
			try{
				Class<?> dumpClass = Class.forName("com.ibm.jvm.Dump");
				Method systemDump = dumpClass.getDeclaredMethod("SystemDump", (Class[]) null);
				// Recorded before the dump so the trace file name is kept even though the dump may
				// take a long time.
				traceFileAtLastSystemDump = getCurrentTraceFile();
				systemDump.invoke(null, (Object[]) null);
				// Reached only if the reflective call succeeds; a missing Dump class or any
				// failure leaves this flag unchanged.
				systemDumpWritten = true;
			} catch (Exception e) {
				// unable to do the system dump so just continue
			}
		}
	}
}


public void javaDump(){
	if (javaDumpEnabled){
		try {
			Class<?> dumpClass = Class.forName("com.ibm.jvm.Dump");
			Method javaDump = dumpClass.getDeclaredMethod("JavaDump", (Class[])null);
			javaDump.invoke(null, (Object[])null);	
		} catch (Exception e){
			// unable to do the java dump so just continue
		}
	}
}
/**
 * This class wraps the Properties object and takes advantage of
 * Properties that have not been set, or are set to invalid values to 
 * return null.
 * 
 * null being returned should result in returning a default value
 * by the caller.
 *
 */
private static class PropertyAccessor{
	private Properties props;
	
	void setProperties(Properties props){
		this.props=props;
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	Enum getEnumProperty(String property){
		Enum val=null;
		if (props!=null){
			String resStr=props.getProperty(property);
			if (resStr!=null){
				try {
					// Requires the exact constant name after trimming, with matching case; any
					// other text gives null.
					val=Enum.valueOf((Class)P8Marshaller.SerializableProperties.class, resStr.trim() );
				} catch (Exception e){
					// val remains null
				}
			}
		}
		return val;
	}
	
	Integer getIntegerProperty(String property){
		Integer val=null;
		if (props!=null){
			String resStr=props.getProperty(property);
			if (resStr!=null){
				try {
					val=Integer.parseInt(resStr.trim());
				} catch (NumberFormatException nfe){
					// val remains as null
				}
			}
		}
		return val;
	}
	
	Boolean getBooleanProperty(String property){
		Boolean val=null;
		if (props!=null){
			String resStr=props.getProperty(property);
			if (resStr!=null){
				val=Boolean.valueOf(resStr.trim());
			}
		}
		return val;
	}
	
	String getStringProperty(String property){
		if (props!=null){
			return props.getProperty(property);
		}
		return null;
	}
}

@Override
public String getCurrentTraceFile() {
	if (traceFH != null){
		return traceFH.getCurrentFilename();
	} else {
		// Formatted mode does not track FileHandler file names, so this returns a label joined
		// directly to the prefix.
		return "Formatted Trace Prefix" + tracefilePrefix;
	}
}

/**
 * Turns the full stack trace into text that can be used as a log insert.
 */
public static String convertToLogInsert(Throwable throwable) {
	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	PrintStream ps = new PrintStream(baos);
	throwable.printStackTrace(ps);
	return baos.toString();
}

public boolean wasSystemDumpWritten() {
	return systemDumpWritten;
}

@Override
public String getTraceFileAtLastSystemDump() {
	return traceFileAtLastSystemDump;
}

public static String getCurrentDateTime (){
	// Uses local time, for example 14 digits from year down to second, as used in formatted trace
	// file prefixes.
	final String dtFormat = "yyyyMMddHHmmss";
	Calendar cal = Calendar.getInstance();
	SimpleDateFormat sdf = new SimpleDateFormat(dtFormat);
	
	return sdf.format(cal.getTime());
}






}
