package com.ibm.p8.engine.core;

import com.ibm.p8.engine.ast.Asttop_statement_list;
import com.ibm.p8.engine.ast.utils.ArrayCompressionVisitor;
import com.ibm.p8.engine.ast.utils.AsciiArtPrintVisitor;
import com.ibm.p8.engine.ast.utils.ConstructLocatorVisitor;
import com.ibm.p8.engine.ast.utils.FunctionInvocationAnalysisVisitor;
import com.ibm.p8.engine.ast.utils.FunctionInvocationPrintVisitor;
import com.ibm.p8.engine.ast.utils.NodeSpecialiserVisitor;
import com.ibm.p8.engine.ast.utils.PreOrderVisitor;
import com.ibm.p8.engine.ast.utils.PrintVisitor;
import com.ibm.p8.engine.bytecode.CodeNodeCompiler;
import com.ibm.p8.engine.bytecode.persist.CachingError;
import com.ibm.p8.engine.bytecode.persist.PersistentCacheLoader;
import com.ibm.p8.engine.bytecode.persist.PersistentCacheWriter;
import com.ibm.p8.engine.core.object.PHPClass;
import com.ibm.p8.engine.core.object.PHPMethod;
import com.ibm.p8.engine.core.object.PHPMethodMap;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.types.PHPArray;
import com.ibm.p8.engine.core.types.PHPNull;
import com.ibm.p8.engine.core.types.PHPReference;
import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.debug.impl.P8DebugProvider;
import com.ibm.p8.engine.library.StandardClasses;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.parser.core.LexStream;
import com.ibm.p8.engine.parser.core.Parser;
import com.ibm.p8.engine.parser.core.Scanner;
import com.ibm.p8.engine.parser.custom.Factory;
import com.ibm.p8.engine.parser.model.Ast;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.xapi.ConfigurationService;
import com.ibm.phpj.xapi.XAPIException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

@SuppressWarnings("unused")
public class Evaluator {
	
	private static long originalModifiedConfig = 0; 
	
	/**
	 * Key for the shared program cache. The ticks and debug flags are part of the key because code
	 * generation depends on them, so one script compiled under different flag settings gets
	 * separate entries.
	 */
	private static class CacheKey {
		private final String key;
		private final boolean ticks;
		private final boolean debug;
		public CacheKey(String key, Boolean ticks, Boolean debug) {
			this.key = key;
			this.ticks = ticks;
			this.debug = debug;
		}
		@Override
		public boolean equals(Object other) {
			if (other == null || !(other instanceof CacheKey)) return false;
			return ((CacheKey)other).key.equals(key) && ((CacheKey)other).ticks == ticks && ((CacheKey)other).debug == debug;
		}
		@Override
		public int hashCode() {
			// Built from the same three fields that equals compares, so equal keys always hash
			// alike. For example, ticks false and debug false add 1 + 2 = 3 to the string hash.
			return key.hashCode() + (ticks ? 0 : 1) + (debug ? 0 : 2);
		}
		public boolean isTicks() {
			return ticks;
		}

		public boolean isDebug() {
			return debug;
		}

		public String getKey() {
			return key;
		}
	}
	
	private static ClassLoader theLoader = ExecutableCode.class.getClassLoader();
	 
	private LinkedHashSet<String> evaluatedFiles = new LinkedHashSet<String>();
	private PHPValue evaluatedFilesArray = null;
	private final static Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.Runtime);
	private final RuntimeInterpreter runtimeInterpreter;
	/**
	 * Static and shared by every Evaluator. The first constructor creates it, and its capacity
	 * comes from that first interpreter's options; options passed to later instances do not change
	 * it.
	 */
	private static HashMap<CacheKey, ProgramCacheEntry> programCache;
	private static final Object CACHE_LOCK = new Object();
	private static int programCacheSize;
	
	public Evaluator(RuntimeInterpreter runtimeInterpreter) {
		this.runtimeInterpreter = runtimeInterpreter;
		// The cache stays null until the first Evaluator is built, and this lock makes that
		// creation happen once. After creation, access is guarded by locking programCache itself.
		synchronized (CACHE_LOCK) {
			if (programCache == null) {
				Options options = this.runtimeInterpreter.getOptions();
				programCacheSize = options.getCodeCacheSize();
				programCache = new HashMap<CacheKey, ProgramCacheEntry>(programCacheSize);
			}
		}
		Profile.initProfile(runtimeInterpreter);
	}
	
	/**
	 * This method is invoked to evaluate a File.
	 * 
	 * @param file the file to evaluate
	 * @return the result of evaluating the code
	 */
	public EngineScriptResults requestEvaluateFile(File file)  {
		return requestEvaluate(file, null);
	}
	
	/**
	 * This method is invoked to evaluate a String.
	 * 
	 * @param string a php script as a String
	 * @return the result of evaluating the parameter
	 */
	public EngineScriptResults requestEvaluateString(String string) {
		return requestEvaluate(null, string);
	}
	
	/**
	 * Exactly one of file and evalString is expected to be set, and a non-null string wins. An
	 * uncaught PHP exception is handed to processUncaughtException, and the caller then gets a
	 * NULL result with no compile error.
	 */
	private EngineScriptResults requestEvaluate(File file, String evalString) {
		try {
			if (evalString != null) {
				assert file == null : "file parameter should be null when evaluating a string";
				return evaluateStringInCurrentFrame(evalString, null);
			} else {
				return evaluateFile(file);
			}
		} catch (FileNotFoundException fnf) {
			throw new FatalError(fnf);
		} catch (ExceptionWrapper phpException)  {
			// Throw of an exception.
			// If an error handler has nominated an exception handler, then invoke it.
			// Otherwise report a fatal error.
			Evaluator.processUncaughtException(runtimeInterpreter, phpException);
			return new EngineScriptResults(PHPNull.NULL, false);
		}
	}
	
	/**
	 * This method is invoked to deal with an "uncaught" exception.
	 */
	public static void processUncaughtException(RuntimeInterpreter runtimeInterpreter,
			ExceptionWrapper phpException) {
		// The operand stack is cleared before the user exception handler runs, and the handler's
		// return value is the only thing left on it. If the handler itself throws, there is no
		// frame to catch it, so E_ERROR is raised. A silenced expression the exception left is over.
		runtimeInterpreter.getErrorHandler().abortSilence();
		PHPValue exceptionObject = phpException.getWrapped();
		assert ExceptionWrapper.isValidPHPException(runtimeInterpreter, exceptionObject);
		PHPCallback exceptionHandler = runtimeInterpreter.getErrorHandler().getExceptionHandler();
		if (exceptionHandler != null)  {
			runtimeInterpreter.getStack().clear();
			try {
				PHPValue result = exceptionHandler.invoke(new PHPValue[] { exceptionObject });
				runtimeInterpreter.getStack().push(result);
			} catch (ExceptionWrapper ew) {
				// The exception handler itself threw: there is no frame left to catch it.
				runtimeInterpreter.raiseExecError(
						PHPError.E_ERROR, null,
						"Throw.NoStackFrame", null);
			}
		} else {
			// no handler -- report the uncaught exception
			runtimeInterpreter.getStack().clear();
			StandardClasses.PHPException.raiseUncaughtExceptionError(runtimeInterpreter, exceptionObject);
		}
	}

	/**
	 * Returns null after raising E_PARSE on a syntax error, so every caller must check for null.
	 * The timed phases are 0 for parsing and 1 for the transform.
	 */
	private Ast buildAst(LexStream lexStream, Scanner scanner, Parser parser, Profile profile) {

		// Invoke the parser to generate the abstract syntax tree.
		PHPErrorHandler errorHandler = runtimeInterpreter.getErrorHandler();

		profile.startPhase(0); // Start parser timer

		Ast program = parser.parse();

		profile.endPhase(0); // End parser timer

		if (program == null) {
			// Syntax error: build the message inserts and raise a parse error.
			Object[] inserts = new Object[2];

			// The first parser insert passes through unchanged. Any further inserts become one
			// "expecting" phrase joined by the translated 'or'; for example {t, a, b, c} gives
			// "expecting a or b or c". With no inserts, both message inserts are empty strings.
			switch (parser.inserts != null ? parser.inserts.length : 0) {
			case 0:
				inserts[0] = "";
				inserts[1] = "";
				break;

			case 1:
				inserts[0] = parser.inserts[0];
				inserts[1] = "";
				break;

			case 2:
				inserts[0] = parser.inserts[0];
				inserts[1] = errorHandler.getUnformattedMsg(null,
						"Parser.expecting")
						+ " " + parser.inserts[1];
				break;

			default:
				String ors = errorHandler.getUnformattedMsg(null,
						"Parser.alternative"); // Translated 'or'

				StringBuilder stringBuf = new StringBuilder(errorHandler
						.getUnformattedMsg(null, "Parser.expecting"));

				inserts[0] = parser.inserts[0];

				stringBuf.append(" "); // Put a space before the expected
				stringBuf.append(parser.inserts[1]);

				// Append each further alternative separated by 'or'.
				for (int index = 2; index < parser.inserts.length; index++) {
					stringBuf.append(" "); // Put a space before the 'or'
					stringBuf.append(ors);
					stringBuf.append(" ");
					stringBuf.append(parser.inserts[index]);
				}

				inserts[1] = stringBuf.toString();
				break;
			}

			String fileName = parser.fileName;
			
			// When an eval is involved, report the error msg that was set up
			// when the eval stack frame was created instead of the filename.
			StackFrame currentFrame = runtimeInterpreter.getStackFrame();
			// In an eval frame the script name means little, so a message supplied when the frame
			// was created replaces the file name.
			if (currentFrame.getStackFrameType() == StackFrame.StackFrameType.EVAL) {
				String msg = currentFrame.getCustomErrorMsg();
				if (msg != null) {
					fileName = msg;
				}
			}
			
			runtimeInterpreter.raisePreExecError(PHPError.E_PARSE,
					parser.msgKey, inserts, fileName,
					parser.lineNumber);
			return null;
		}

		// Array compression runs before the "original" tree is shown, so that display already
		// reflects it.
		ArrayCompressionVisitor acv = new ArrayCompressionVisitor(parser);

		acv.visit(program);

		Options options = runtimeInterpreter.getOptions();
		if (options.getDisplayOriginalAST()) {
			if (options.getVerboseParse()) {
				runtimeInterpreter.getPrintStream().println("\nTree before transform:");
			}
			PrintVisitor ap = new AsciiArtPrintVisitor(runtimeInterpreter.getPrintStream());
			ap.visit(program);
		}

		// Transform specialised nodes.
		NodeSpecialiserVisitor specialiser = new NodeSpecialiserVisitor(runtimeInterpreter);

		profile.startPhase(1); // Start transform phase timer.

		specialiser.visit(program);

		profile.endPhase(1); // End transform phase timer.

		if (options.getDisplayTransformedAST()) {
			if (options.getVerboseParse()) {
				runtimeInterpreter.getPrintStream().println("\nTree after transform:");
			}
			PrintVisitor ap = new AsciiArtPrintVisitor(runtimeInterpreter.getPrintStream());
			ap.visit(program);
		}

		if (options.getDisplayFunctionInvocations()) {
			if (options.getVerboseParse()) {
				runtimeInterpreter.getPrintStream().println("\nFunction Invocations:");
			}
			PreOrderVisitor ap = new FunctionInvocationPrintVisitor(runtimeInterpreter.getPrintStream());
			ap.visit(program);
		}
		return program;
	}
	
	/**
	 * With caching disabled or no key, the entry is private to this call and never stored. A
	 * fileLastModified of 0, as for eval strings, never invalidates an entry. A changed timestamp
	 * evicts the old entry and puts a fresh one under the same key.
	 */
	private ProgramCacheEntry getProgramCacheEntryInternal(CacheKey cacheKey, long fileLastModified) {
		Options options = runtimeInterpreter.getOptions();
		ProgramCacheEntry cacheEntry;
		
		if (!options.isCodeCacheEnabled() || cacheKey == null) {
			cacheEntry = new ProgramCacheEntry();
			cacheEntry.setLastModified(fileLastModified);			
		} else { // Code cached is enabled. 
			// cacheLimit depends on this lock being held. It is called only when a new key is
			// added; replacing an entry under an existing key does not grow the map.
			synchronized (programCache) {
				cacheEntry = programCache.get(cacheKey);
				if (cacheEntry == null) {
					// Frees a slot before the put, so the map stays within programCacheSize
					// whenever a victim can be found.
					cacheLimit();
					cacheEntry = new ProgramCacheEntry();
					cacheEntry.setLastModified(fileLastModified);
					programCache.put(cacheKey, cacheEntry);
				} else if (fileLastModified != 0 
						&& cacheEntry.getLastModified() != fileLastModified) {
					evictProgramCacheEntry(cacheEntry);
					cacheEntry = new ProgramCacheEntry();
					cacheEntry.setLastModified(fileLastModified);
					programCache.put(cacheKey, cacheEntry);
				}
			}
		}
		
		return cacheEntry;
	}

	/**
	 * Loads from the persistent class cache only when both the code cache and class persistence
	 * are enabled. On a successful load the entry's main is filled in, which lets evaluate skip
	 * compiling.
	 */
	private void loadProgramCacheEntryExternal(ProgramCacheEntry cacheEntry, CacheKey cacheKey, String absolutePath,
			long lastModified) {

		Options options = runtimeInterpreter.getOptions();
		
		// There is no point loading something external if code is not being cached.
		if (!options.isCodeCacheEnabled()) return;
		
		if (!options.persistClasses()
		) return;
		
		PersistentCacheLoader.loadFromClassCache(
				theLoader, runtimeInterpreter, 
				cacheKey.getKey(), 
				cacheKey.isTicks(), 
				cacheKey.isDebug(), 
				absolutePath, 
				cacheEntry, 
				lastModified);
	}

	/**
	 * This method is responsible for parsing a php script, bytecode-compiling it, and returning the result.
	 * 
	 * @param file The script file to evaluate, or null when evaluating a string.
	 * @param stringScript The script source when evaluating a string.
	 * @param scriptNameForErrors The name used for the script when scanning a string.
	 * @param key The program cache key.
	 * @param absolutePath The absolute path of the script.
	 * @return The result of evaluating the code.
	 * @throws FileNotFoundException Thrown if the script could not be found.
	 */
	@SuppressWarnings("unused")
	private EngineScriptResults evaluate(File file, String stringScript, String scriptNameForErrors, String key, String absolutePath) throws FileNotFoundException {
		
		Options options = runtimeInterpreter.getOptions();
		PHPStack stack = runtimeInterpreter.getStack();
		
		Profile profile = Profile.newProfile(key);
		
		P8DebugProvider debugProvider = runtimeInterpreter.getDebugProvider();
		
		if (debugProvider.debugMode) {
			// Tell the debugger that we're about to parse the named source.
			debugProvider.parsingScript(absolutePath);
		}
		// Check if the config file has changed, and if so, reload it
		try {
			ConfigurationService configService = runtimeInterpreter.getConfigurationService();
			if (configService != null) {
				String configName = configService.getConfigurationName();
				if (configName != null) {
					File configFile = new File(configName);
					long lastModifiedConfig = configFile.lastModified();
					// Initialize on first pass
 					if ( originalModifiedConfig == 0 ) {
 						originalModifiedConfig = lastModifiedConfig;
 					} else if (lastModifiedConfig != originalModifiedConfig) {
						// File was modified, reload it
						configService.loadConfigurationFile(configName);
						originalModifiedConfig = lastModifiedConfig;
 					}
				}
			}
		} catch (IOException ioExc) {
		}
		  

		// try to retrieve cached copy of current code from key   
		
		CacheKey cacheKey = null;
		if (key != null) {
			cacheKey = new CacheKey(key, runtimeInterpreter.getTicker().isTicking(), debugProvider.debugMode);
		}
		PHPValue returnVal = null;

		try {
			// First, we need to create (or obtain an existing) cache entry.
			// This will be used to hold the code that is stored in the cross-invocation cache.
			long lastModified = 0;
			// Stays 0 for strings, and File.lastModified also returns 0 for a missing file; either
			// way the cached entry is never invalidated by time.
			if (file != null) lastModified = file.lastModified();
			ProgramCacheEntry cacheEntry = getProgramCacheEntryInternal(cacheKey, lastModified);
	
	        // We don't allow 2 different threads to compile or get a
	        // CompiledProgramEntry from the same cached entry.
			synchronized(cacheEntry) {
								
				// The persistent cache is tried first. On a CachingError, main is reset to null so
				// that the compile path below runs instead.
				if (cacheEntry.getMain() == null) {
					//load from persistent cache
					try {
						loadProgramCacheEntryExternal(cacheEntry, cacheKey, absolutePath, lastModified);
						if (cacheEntry.getClasses() != null) {
							for (PHPClass definedClass: cacheEntry.getClasses()) {
								definedClass.resolveBeforeExecution(runtimeInterpreter, cacheEntry.getClasses());
							}
						}
					} catch (CachingError ce) {
						if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
							Object[] inserts = { ce.getMessage() };
							LOGGER.log(SAPILevel.DEBUG, "1559", inserts);
						}
						cacheEntry.setMain(null);
					}
				}
				
				if (cacheEntry.getMain() == null) {

					EngineScriptResults scriptResults = compileProgramCacheEntry(cacheEntry, stringScript, file, scriptNameForErrors, profile, cacheKey);
					// On a compile error, main stays null, so the entry is compiled again on its
					// next use.
					if (scriptResults.getCompileError()) return scriptResults;
					for (PHPClass definedClass: cacheEntry.getClasses()) {
						definedClass.resolveBeforeExecution(runtimeInterpreter, cacheEntry.getClasses());
					}
					
				}

				// Used as the least-recently-used measure when cacheLimit picks a victim.
				cacheEntry.setLastUsed(System.currentTimeMillis());
			}

			profile.startPhase(4);
	
			// Runs after the lock is released and on every evaluation, cache hit or not, because
			// classes, functions and statics must be registered in this interpreter each time.
			addConstructs(cacheEntry, false);
	
			profile.endPhase(4); // End declarations phase timer
					
			// Display the declared constructs if the options require it
			if (options.getDisplayFunctionDeclarations()) {
				runtimeInterpreter.getFunctions().printFunctions();
				
				for (PHPClass phpClass :
					runtimeInterpreter.getClasses().getIterable() ) {
					if ( !phpClass.isInternal() ) {
						for ( PHPMethod method : phpClass.getMethods() ) {
							runtimeInterpreter.getPrintStream().println( "MethodDeclaration: " + phpClass.getName() +
								"::" + method.getName() );
						}
					}
				}
			}
	
			// Parse-only mode still registers the declarations above but never executes main.
			if (options.getParseOnly()) {
				if (options.getVerboseParse())
					runtimeInterpreter.getPrintStream().println("Parser completed tree generation");
				PHPValue returnValue = PHPNull.NULL;
				return new EngineScriptResults(returnValue,false);
			}
	
			ExecutableCode program = cacheEntry.getMain().getExecutable(runtimeInterpreter);
	
			profile.startPhase(5); // Start execution timer
	
			int stackSize = stack.size();
	
			if (debugProvider.debugMode) {
				// Tell the debugger we are about to execute the named source.
				debugProvider.executingScript(absolutePath);
			}
	
			returnVal = program.executeFunction(runtimeInterpreter, null);
			
			// Executing main must leave the operand stack as deep as it was before.
			assert (stack.size() == stackSize) : "stack size increased by "+(stack.size()-stackSize)+" : "+stack;
	
			profile.endPhase(5); // End execution timer
	
			if (LOGGER.isLoggable(SAPILevel.INFO)) {
				Object[] inserts = { profile.getLong(0), profile.getLong(1), profile.getLong(2),
						profile.getLong(3), profile.getLong(4), profile.getLong(5) };
	
				LOGGER.log(SAPILevel.INFO, "5004", inserts);
			}
			
			if (options.getWriteProfileFileName() != null) {
				profile.writeProfile(options.getWriteProfileFileName());
			}
			
		} catch (ExceptionWrapper phpException) {
			throw phpException;
		} catch (XAPIException xapiExc) {
			throw xapiExc;
		} catch (FileNotFoundException fnf) {
			throw fnf;
		} catch (Exception exception) {
			throw new FatalError(exception);
		}
		
		return new EngineScriptResults(returnVal,false);
	}

	/**
	 * Parses and analyses the script without caching, compiling or running it. Returns null if
	 * scanning fails with IOException or if the script does not parse. Constructs are located with
	 * ticks and debug both off.
	 */
	public ScriptAnalysisData evaluateForAnalysis(String stringScript) {
		Profile profile = Profile.newProfile("evaluateForAnalysis");
		// Scan the input file to generate a lexStream.
		Scanner scanner = (Scanner)Factory.create(1);
		LexStream lexStream;

		try {
			lexStream = scanner.scanString(runtimeInterpreter, stringScript, null);
		} catch (IOException ioExc) {
			return null;
		}
	
		Parser parser = (Parser)Factory.create(0);
		parser.setFlatten(true);
		parser.setLexStream(scanner, lexStream);

		Ast programAst=buildAst(lexStream, scanner, parser, profile);

		if (programAst == null) {
			return null;
		}

		ScriptAnalysisData data = new ScriptAnalysisData();
		data.setRootAst(programAst);
		
		//Do function invocation analysis
		PreOrderVisitor av = new FunctionInvocationAnalysisVisitor(data);
		av.visit(programAst);
		
		//Do declaration analysis
		UserSpaceInvocable main = new UserSpaceInvocable((Asttop_statement_list)programAst);
		ConstructLocatorVisitor clv = new ConstructLocatorVisitor(runtimeInterpreter, programAst, false, false, main);
		clv.visit(programAst);
		
		//declared functions
		for(Invocable func : clv.getFunctions()) {
			if(!func.isInternalFunction())
				data.addDeclaredFunction(func.getFunctionName().toString());
		}
		//conditional functions
		for(Invocable func : clv.getConditionalFunctions()) {
			if(!func.isInternalFunction()) {
				data.addConditionalFunction(func.getFunctionName().toString());
			}
		}
		//declared classes
		for(PHPClass phpClass : clv.getClasses()) {
			if(!phpClass.isInternal()) {
				data.addDeclaredClass(phpClass.getName().toString());
				if(phpClass.getSuperClassName()!=null)
					data.addSuperClass(phpClass.getName().toString(), phpClass.getSuperClassName());
				if(phpClass.getPreliminaryInterfaceList()!=null)
					data.addInterfaceList(phpClass.getName().toString(), phpClass.getPreliminaryInterfaceList());
				for(PHPMethod method : phpClass.getMethods()) 
					data.addDeclaredMethod(phpClass.getName()+"::"+method.getName());
			}
		}
		// conditional classes
		for(PHPClass phpClass : clv.getConditionalClasses()) {
			if(!phpClass.isInternal()) {
				data.addConditionalClass(phpClass.getName().toString());
				if(phpClass.getSuperClassName()!=null)
					data.addSuperClass(phpClass.getName().toString(), phpClass.getSuperClassName());
				if(phpClass.getPreliminaryInterfaceList()!=null)
					data.addInterfaceList(phpClass.getName().toString(), phpClass.getPreliminaryInterfaceList());
				for(PHPMethod method : phpClass.getMethods()) 
					data.addConditionalMethod(phpClass.getName()+"::"+method.getName());
			}
		}
		return data;
	}
	

	
	/**
	 * Fills cacheEntry in place. It returns a compile-error result, leaving main unset, when
	 * parsing fails, and returns a null value with no error on success. cacheKey must be non-null
	 * because its flags steer declaration and code generation.
	 */
	private EngineScriptResults compileProgramCacheEntry(ProgramCacheEntry cacheEntry, String stringScript,  File file, String scriptNameForErrors, Profile profile, CacheKey cacheKey) throws IOException {
		// Scan the input file to generate a lexStream.
		Scanner scanner = (Scanner)Factory.create(1);
		LexStream lexStream;

		if ( stringScript == null ) {
			byte[] byteScript = null;
			FileInputStream input = null;
			try {
				int length = (int)file.length();
				byteScript = new byte[length];
				input = new FileInputStream(file);
				int total = 0;
				int count;
				while (total < length && (count = input.read(byteScript, total, length - total)) > 0) {
					total += count;
				}
				if (total < length) byteScript = Arrays.copyOf(byteScript, total);
				lexStream = scanner.scan(runtimeInterpreter, byteScript, file.getAbsolutePath());
			} finally {
				if ( input != null ) input.close();
			}
		} else {
			lexStream = scanner.scanString(runtimeInterpreter, stringScript, scriptNameForErrors);
		}

		Parser parser = (Parser)Factory.create(0);
		parser.setFlatten(true);
		parser.setLexStream(scanner, lexStream);

		Ast programAst=buildAst(lexStream, scanner, parser, profile);

		if (programAst == null) { //filename, line number, compileError
			return new EngineScriptResults(parser.fileName, parser.lineNumber, null,true);
		}

		// Determine declarations -- declare Functions and Classes

		profile.startPhase(2); // Start declarations timer

		// Main and every function and method body get a pointer back to this entry, including
		// conditional ones. Eviction and later compilation reach the shared code through that
		// pointer.
		UserSpaceInvocable main = new UserSpaceInvocable((Asttop_statement_list)programAst);

		ConstructLocatorVisitor clv = new ConstructLocatorVisitor(runtimeInterpreter, programAst, cacheKey.isTicks(), cacheKey.isDebug(), main);

		clv.visit(programAst);
		
		// Fill in cache entry for just in time compile
		
		cacheEntry.setMain(main);
		main.setProgramCacheEntry(cacheEntry);
		cacheEntry.setFunctions(clv.getFunctions());
		Iterator<Invocable> invocables = cacheEntry.getFunctions().iterator();
		while (invocables.hasNext()) {
			Invocable invocable = invocables.next();
			invocable.setProgramCacheEntry(cacheEntry);
		}
		cacheEntry.setConditionalFunctions(clv.getConditionalFunctions());
		invocables = cacheEntry.getConditionalFunctions().iterator();
		while (invocables.hasNext()) {
			Invocable invocable = invocables.next();
			invocable.setProgramCacheEntry(cacheEntry);
		}
		cacheEntry.setClasses(clv.getClasses());
		Iterator<PHPClass> classes = cacheEntry.getClasses().iterator();
		while (classes.hasNext()) {
			PHPClass clazz = classes.next();
			PHPMethodMap methodmap = clazz.getMethods();
			Iterator<PHPMethod> methods = methodmap.iterator();
			while (methods.hasNext()) {
				PHPMethod meth = methods.next();
				Invocable invocable = meth.getMethodBody();
				invocable.setProgramCacheEntry(cacheEntry);
			}
		}
		cacheEntry.setConditionalClasses(clv.getConditionalClasses());
		classes = cacheEntry.getConditionalClasses().iterator();
		while (classes.hasNext()) {
			PHPClass clazz = classes.next();
			PHPMethodMap methodmap = clazz.getMethods();
			Iterator<PHPMethod> methods = methodmap.iterator();
			while (methods.hasNext()) {
				PHPMethod meth = methods.next();
				Invocable invocable = meth.getMethodBody();
				invocable.setProgramCacheEntry(cacheEntry);
			}
		}
		cacheEntry.setGlobalStaticVariables(clv.getGlobalStaticVariables());
		cacheEntry.setLocalStaticVariables(clv.getLocalStaticVariables());
		
		profile.endPhase(2); //  End declarations timer

		Options options = runtimeInterpreter.getOptions();

		if (options.isDebugCool()) {
			System.out.println(cacheEntry.getMain());
			Iterator<Invocable> fIter = cacheEntry.getFunctions().iterator();
			while (fIter.hasNext()) System.out.println((UserSpaceInvocable)fIter.next());
			Iterator<PHPClass> cIter = cacheEntry.getClasses().iterator();
			while (cIter.hasNext()) {
				Iterator<PHPMethod> mIter = cIter.next().getMethods().iterator();
				while (mIter.hasNext()) System.out.println(mIter.next().getMethodBody());
			}			
		}

		// Transform nodes to opcodes.

		profile.startPhase(3); // Start generate phase timer.

		// Phase 3 times opcode generation and bytecode compilation together.
		GeneratorContext generator = new GeneratorContext(runtimeInterpreter, cacheEntry.getFunctions(), cacheKey.isTicks(), cacheKey.isDebug());

		ExecutableCode program = generator.generate(cacheEntry.getMain(), programAst);
		cacheEntry.getMain().setBodyCode(program);
		
		if (options.isCodeDisplayed()) {
			displayCode(cacheEntry, file, program);
		}

		if (!"int".equals(options.getOptimizationLevel())) {
			CodeNodeCompiler compiler = new CodeNodeCompiler(cacheKey.getKey(), runtimeInterpreter);	
		 
			// We want to persist if there is a file and if persisting has been turned 
			// on in Options.  If no file exists, there is nothing to persist.
			if (options.persistClasses() && file != null
			) {
 					
					PersistentCacheWriter pcw = 
						PersistentCacheWriter.getWriter(
								runtimeInterpreter,
								cacheKey.getKey(), 
								file.getAbsolutePath(), 
								cacheKey.isTicks(), 
								cacheKey.isDebug());

				// A CachingError from compiling or persisting is only logged at debug level and
				// does not fail the evaluation.
				try {
					bytecodeProgramCacheEntry(cacheEntry, compiler, pcw);
					pcw.persistProgramCacheEntry(cacheEntry);
				} catch (CachingError ca) {
					if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
						Object[] inserts = { ca.getMessage() };
						LOGGER.log(SAPILevel.DEBUG, "1558", inserts);
					}
				}
			} else {
				bytecodeProgramCacheEntry(cacheEntry, compiler, null);
			}
		}

		profile.endPhase(3); // End generate phase timer.
		
		
		return new EngineScriptResults(null, false);
	}


	private void displayCode(ProgramCacheEntry cacheEntry, File file,
			ExecutableCode program) {
		PrintStream ps = runtimeInterpreter.getPrintStream();
		ps.println("Generated code for " + file + ":");
		ps.println("Main:");
		ps.println(program);
		for (Invocable cachedFunction : cacheEntry.getFunctions()) {
			ps.println(cachedFunction + ":");
			ps.println(cachedFunction.getExecutable(null));
		}
		for (Invocable cachedFunction : cacheEntry.getConditionalFunctions()) {
			ps.println(cachedFunction + ":");
			ps.println(cachedFunction.getExecutable(null));
		}
		for (PHPClass cachedClass : cacheEntry.getClasses()) {
			ps.println(cachedClass + ":");
			for (PHPMethod cachedMethod : cachedClass.getMethods()) {
				ps.println(cachedMethod + ":");
				ps.println(cachedMethod.getMethodBody().getExecutable(null));
			}
		}
		for (PHPClass cachedClass : cacheEntry.getConditionalClasses()) {
			ps.println(cachedClass + ":");
			for (PHPMethod cachedMethod : cachedClass.getMethods()) {
				ps.println(cachedMethod + ":");
				ps.println(cachedMethod.getMethodBody().getExecutable(null));
			}
		}
	}

	private int number =1;
	private synchronized int getNextNumber() {
		return number++;
		
	}
	

	/**
	 * Each list is replaced by what the compiler returns, so the entry ends up holding the
	 * compiled versions.
	 */
	private void bytecodeProgramCacheEntry(ProgramCacheEntry cacheEntry, CodeNodeCompiler compiler, PersistentCacheWriter pcw) {
		compiler.compileProgram(cacheEntry.getMain(), pcw);
		cacheEntry.setFunctions(compiler.compileFunctions(cacheEntry.getFunctions(), pcw));
		cacheEntry.setConditionalFunctions(compiler.compileConditionalFunctions(cacheEntry.getConditionalFunctions(), pcw));
		cacheEntry.setClasses(compiler.compileClasses(cacheEntry.getClasses(), pcw));
		cacheEntry.setConditionalClasses(compiler.compileConditionalClasses(cacheEntry.getConditionalClasses(), pcw));
	}

	/**
	 * Global statics are routed by the current static scope. In a plain function they go into its
	 * local statics. In a method they go, as references, into the active class's statics for that
	 * method, and only if there are any. Otherwise they become interpreter-level statics. Each
	 * evaluation gets its own clone of the cached initial value.
	 */
	private void addConstructs(ProgramCacheEntry cacheEntry, boolean resolve) {
		Classes runtimeClasses = runtimeInterpreter.getClasses();
		runtimeClasses.addAllClasses(cacheEntry.getClasses(), resolve);

		Functions runtimeFunctions = runtimeInterpreter.getFunctions();
		  runtimeFunctions.addAllFunctions(cacheEntry.getFunctions());
		
		StackFrame stackFrame = 
			runtimeInterpreter.getStackFrame();
		StaticVariableScope staticVariableScope = 
			stackFrame.getStaticVariableScope();
		if (staticVariableScope instanceof Invocable) {
			Invocable invocable = (Invocable)staticVariableScope;
			if (invocable.getDeclaringClassName() == null) {
		  			addStaticsToLocalScope(invocable, cacheEntry.getGlobalStaticVariables());
			} else {
				Map<ByteString, PHPValue> globals = cacheEntry.getGlobalStaticVariables();
				if(!globals.isEmpty()) {
					VarMapPHPArray map = runtimeInterpreter.getStackFrame().getActiveClass().getLocalStaticVariables(invocable, true);

					for (Map.Entry<ByteString, PHPValue> entry : cacheEntry.getGlobalStaticVariables().entrySet()) {
						PHPValue initialValue = entry.getValue();
						PHPReference initialRef = initialValue.clone().newReference();
						initialRef.incReferences();
						map.assignRef(entry.getKey(), initialRef);
					}
				}
			}
		} else {
		  for (Map.Entry<ByteString, PHPValue> entry : cacheEntry.getGlobalStaticVariables().entrySet()) {
		    ByteString varName = entry.getKey();
		    PHPValue initialValue = entry.getValue();
			initialValue = initialValue.clone();
		    runtimeInterpreter.addStaticVariable(runtimeInterpreter, varName, initialValue);
		  }
		}
		
		for (Map.Entry<Invocable, Map<ByteString, PHPValue>> invocableEntry : cacheEntry.getLocalStaticVariables().entrySet()) {
		  Invocable invocable = invocableEntry.getKey();
		  addStaticsToLocalScope(invocable, invocableEntry.getValue());
		}
  	}

	/**
	 * Assigns a clone of each cached initial value into the local statics of localScope, so the
	 * values held in the cache entry are not handed out.
	 */
	private void addStaticsToLocalScope(Invocable localScope, Map<ByteString, PHPValue> staticsToAdd) {
    	VarMap localStatics = runtimeInterpreter.getLocalStaticVariables(localScope);

        for (Map.Entry<ByteString, PHPValue> entry : staticsToAdd.entrySet()){
        	ByteString varName = entry.getKey();
        	PHPValue initialValue = entry.getValue();
          	initialValue = initialValue.clone();
      	    // Retrieve or create a local variable var for this name and set it to the used value
      	  localStatics.assignValue(varName, initialValue);
      	  }	  
	}

	/**
	 * Must be called with programCache locked. It evicts the entry with the smallest lastUsed. An
	 * entry whose lastUsed is Long.MAX_VALUE is never chosen; if every entry has that value,
	 * nothing is removed and the map grows past programCacheSize.
	 */
	private void cacheLimit() {
		if (programCache.size() >= programCacheSize) {
			// Cache is full.  Find a victim...
			Set<Map.Entry<CacheKey, ProgramCacheEntry>> entries = programCache.entrySet();
			Map.Entry<CacheKey, ProgramCacheEntry> target = null;
			for (Map.Entry<CacheKey, ProgramCacheEntry> entry : entries) {
				// look for smallest value that is not 0.
				long entryLastUsed = entry.getValue().getLastUsed();
				assert(entryLastUsed != 0);
				if (target == null) {
					// If it is MAX_VALUE, don't take it as a victim.
					if (entryLastUsed != Long.MAX_VALUE) target = entry;
				} else {
					long targetLastUsed = target.getValue().getLastUsed();
					assert(targetLastUsed != 0);
					if (entryLastUsed < targetLastUsed) {
						// Smaller than previous smallest.
						target = entry; 
					}
				}
			}
			if (target != null) {
				// Remove code from cache and clear any structures therein.
				// Then we'll be guaranteed to have a slot open.
				ProgramCacheEntry pce = programCache.remove(target.getKey());
				evictProgramCacheEntry(pce);
			}
		}
	}
	
	/**
	 * Each list may be null, for example after a failed compile, so each one is checked first.
	 * Every body is cast to UserSpaceInvocable before it is evicted.
	 */
	private void evictProgramCacheEntry(ProgramCacheEntry pce) {
		
		if (pce.getMain() != null) 
			pce.getMain().evict();
		if (pce.getFunctions() != null) {
			for (Invocable invocable : pce.getFunctions()) {
				((UserSpaceInvocable)invocable).evict();
			}
		}
		if (pce.getConditionalFunctions() != null) {
			for (Invocable invocable : pce.getConditionalFunctions()) {
				((UserSpaceInvocable)invocable).evict();
			}
		}
		if (pce.getClasses() != null) {
			for (PHPClass clazz : pce.getClasses()) {
				PHPMethodMap methods = clazz.getMethods();
				for (PHPMethod method : methods) {
					((UserSpaceInvocable)method.getMethodBody()).evict();
				}
			}
		}
		if (pce.getConditionalClasses() != null) {
			for (PHPClass clazz : pce.getConditionalClasses()) {
				PHPMethodMap methods = clazz.getMethods();
				for (PHPMethod method : methods) {
					((UserSpaceInvocable)method.getMethodBody()).evict();
				}
			}
		}
	}
	
	/**
	 * This method is invoked to evaluate a File.
	 * 
	 * @param file the file to evaluate
	 * @exception FileNotFoundException file not found or cannot be accessed
	 * @return the result of evaluating the code
	 */
	public EngineScriptResults evaluateFile(File file) throws FileNotFoundException {

		// Each path is recorded once, in first-seen order, in both the set and the PHP array. This
		// happens before compiling, so a file that fails to parse is still listed.
		String absolutePath = file.getAbsolutePath();

		if (LOGGER.isLoggable(SAPILevel.INFO)) {
			Object[] inserts = {absolutePath};
			LOGGER.log(SAPILevel.INFO, "3103", inserts);
		}

		boolean added = evaluatedFiles.add(absolutePath);

		if (added) {
			if (evaluatedFilesArray == null) {
				evaluatedFilesArray = new PHPArray();
			}
			evaluatedFilesArray.castToArray().putAtTail(PHPString.create(absolutePath), false);
		}

		EngineScriptResults scriptResults = this.evaluate(file, null, null, absolutePath, absolutePath);
			
		// A compile error ends the whole script silently with exit code 0, after the parse error
		// has already been reported.
		if (scriptResults.getCompileError()) {
			TerminateScript ts = new SilentTerminateScript(TerminateScript.Reasons.Script, scriptResults);
			ts.setExitCode(0);
			// Terminate the script so no further code gets run.
			throw ts;
		}
			
		return scriptResults;
	}

	/**
	 * Tells whether the file with the given absolute path has been evaluated.
	 * 
	 * @param name the absolute path of the file
	 * @return true if the file has been evaluated
	 */
	public boolean isEvaluatedFile(String name) {
		return evaluatedFiles.contains(name);
	}

	/**
	 * The eval frame carries errorMsg, which buildAst reports in place of a file name on a parse
	 * error. The frame is collapsed even when evaluation throws.
	 */
	public EngineScriptResults evaluateString(String script, String fileName, String errorMsg) {

		StackFrame specialStackFrame = new StackFrameEvalImpl(runtimeInterpreter, errorMsg);
		runtimeInterpreter.setNewStackFrame(specialStackFrame);
		try {
			return evaluateStringInCurrentFrame(script, fileName);
		} finally {
			runtimeInterpreter.collapseStackFrame();
		}
	}
	
	private EngineScriptResults evaluateStringInCurrentFrame(String script, String fileName) {

		if (LOGGER.isLoggable(SAPILevel.INFO)) {
			Object[] inserts = { script };
			LOGGER.log(SAPILevel.INFO, "3104", inserts);
		}

		// Prefix the script with the php start tag.
		StringBuilder buffer = new StringBuilder(script);
		// Eval text has no PHP open tag, and without one PHP would treat it as inline output. The
		// prefixed text also serves as the cache key, so identical eval strings share compiled
		// code.
		buffer.insert(0, "<?php ");
		String scriptWithStartTag = buffer.toString();

		try {
			return evaluate(null, scriptWithStartTag, fileName, scriptWithStartTag, null);
		} catch (FileNotFoundException fnf) {
			// Cannot happen for evaluate String -- but compiler needs to see this exception 
			assert false : "Cannot happen for evaluate String";
		} catch (ExceptionWrapper phpException)
		{
			throw phpException;
		}
		// Reached only through the FileNotFoundException branch when assertions are disabled.
		return null;
	}

	/**
	 * Returns the live set, not a copy.
	 */
	public HashSet<String> getEvaluatedFiles() {
		return evaluatedFiles;
	}

	public PHPValue getEvaluatedFilesArray() {
		return evaluatedFilesArray;
	}

	public void clear() {
		evaluatedFiles.clear();
		evaluatedFilesArray = null;
	}

	public boolean isCached(ProgramCacheEntry pce) {
		synchronized (programCache) {
			return programCache.containsValue(pce);
		}
	}
}
