package com.ibm.p8.library.standard;

import com.ibm.p8.library.utils.LibraryUtils;
import com.ibm.phpj.reflection.XAPILocals;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.xapi.ExtensionBaseImpl;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.VariableScope;
import com.ibm.phpj.xapi.VariableService;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPICool;
import com.ibm.phpj.xapi.annotations.XAPIExtension;
import com.ibm.phpj.xapi.annotations.XAPIFunction;
import com.ibm.phpj.xapi.annotations.XAPIStrictChecking;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.types.XAPIValueType;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@XAPIExtension("string")
public final class StringLibrary extends ExtensionBaseImpl {

	private RuntimeServices runtime;	
	private String argSeparators;

	@Override
	public void initExtension(RuntimeServices ctx) {
		super.initExtension(ctx);
		runtime = ctx;
		// Read once at init, so later changes to arg_separator.input are not seen. Every character
		// of it is inserted raw into regex character classes in parse_str.
		argSeparators = runtime.getConfigurationService().getStringProperty(null,"arg_separator.input");
	}

	private static final byte[] HEXBYTES = {
          '0', '1', '2', '3', '4','5', '6', '7', '8', '9', 'a','b', 'c', 'd', 'e', 'f'
        };

	protected static byte topHex(byte b) {
	        // The mask is needed because byte is signed. For 0xA5 (-91), the shift gives -6 and
	        // the mask turns that into 10, which maps to 'a'.
	        return HEXBYTES[(b >> 4) & 0xf];
	}
		  
	protected static byte botHex(byte b) {
	        return HEXBYTES[b & 0xf];
	}


	/**
	 * function bin2hex(String str) - converts a binary representation of a string into HEX
	 */
	@XAPICool
	@XAPIFunction("bin2hex")
	@XAPIArguments(
			ArgumentNames={"data"},
			MandatoryArguments=1,
			MaximumArguments=1,
			StrictChecking=XAPIStrictChecking.NONE,
			DefaultPassSemantics = XAPIPassSemantics.ByValue
	)
	public void bin2hex(RuntimeContext ctx) 
	{ 	

		/*
		 * Indices for function arguments
		 */
		final int STR_ARG = 0;

		// check argument count
		if (ctx.countArguments() != 1) {
			wrongParameterCount();
			return;
		}

		byte[] data = ctx.getBinaryStringArgument(STR_ARG);


		// Two hex digits per input byte, so empty input returns an empty string.
		byte[] new_data = new byte[data.length * 2];
		for (int i=0,j=0;i < data.length;i++) {
			new_data[j++] = topHex(data[i]);
			new_data[j++] = botHex(data[i]);
		}

		ctx.setReturnValue(new_data);	
	}

	/*
	 *  function parse_str(string input)
	 *  If the second argument is present, variables are stored in this variable as array elements instead.
	 */
	@XAPICool(locals=XAPILocals.WRITE)
	@XAPIFunction("parse_str")
	@XAPIArguments(
			ArgumentNames={"encoded_string", "result"},
			MandatoryArguments=1,
			MaximumArguments=2,
			StrictChecking=XAPIStrictChecking.NONE,
			PassSemantics = {XAPIPassSemantics.ByValue,XAPIPassSemantics.ByReference}
	)
	public void parse_str(RuntimeContext ctx) {

		/*
		 * Indices for function arguments
		 */
		final int STR_ARG = 0;				// Parameter 1: Input string to parse
		final int RESULTS_ARRAY_ARG = 1;	// Parameter 2: Optional array to set values into

		final int VARIABLE_NAME_GROUP = 1;
		final int VARIABLE_VALUE_GROUP = 2;
		final String ARRAY_KEYS_REGEX = "\\s*\\[([^\\]]*)\\]";

		Boolean magicQuotesGPC = runtime.getConfigurationService().getBooleanProperty(null, "magic_quotes_gpc");
		// If magic_quotes_gpc is not configured, the function returns null before any argument is
		// read.
		if(magicQuotesGPC == null) {
			ctx.setReturnValue(null);
										
			return;	//error
		}
				
		// Builds ([^=SEP]+)=([^=SEP]{0,}). With "&" this is ([^=&]+)=([^=&]{0,}). In "a&b=1", "a"
		// has no '=' and is skipped, while "b=" still matches with an empty value.
		StringBuilder sbformat = new StringBuilder();						
		sbformat.append("([^=");
		sbformat.append(argSeparators);
		sbformat.append("]+)=([^=");
		sbformat.append(argSeparators);
		sbformat.append("]{0,})");										
		String variableRegexPattern = sbformat.toString();

		// check if one or two arguments were passed
		int numArgs = ctx.countArguments();
		if(numArgs < 1 || numArgs > 2) {
			wrongParameterCount();
			ctx.setReturnValue(null);
			return;
		}

		String inputString = ctx.getStringArgument(STR_ARG).getString();

		XAPIArray resultsArray = null;
		if(numArgs == 2) {
			// create results array, if needed
			if(ctx.getArgumentType(RESULTS_ARRAY_ARG) == XAPIValueType.Array) {
				resultsArray = ctx.getArrayArgument(RESULTS_ARRAY_ARG);
				// An array passed by the caller is emptied, so its previous contents never
				// survive.
				resultsArray.clear();
			}
			else {
				resultsArray = ctx.createArray();
			}
		}
		RuntimeServices runservices = this.getRuntimeServices();
		VariableService variableService = runservices.getVariableService();
		              
		// process input string and store into the results array
		Pattern variablePattern = Pattern.compile(variableRegexPattern);
		Matcher variableMatcher = variablePattern.matcher(inputString);
		while ( variableMatcher.find() ) {

			String name  = variableMatcher.group(VARIABLE_NAME_GROUP);
			String value = variableMatcher.group(VARIABLE_VALUE_GROUP);

			// decode name and value
			String decodedName = php_url_decode(name);
			String decodedValue = php_url_decode(value);
						
			int baseNameEnd = decodedName.indexOf("[");
			if (baseNameEnd < 0) {
				baseNameEnd = decodedName.length();
			}
			// whitespace and dots in the base name become underscores; bracketed keys are kept as given
			decodedName = decodedName.substring(0, baseNameEnd).replaceAll("[\\s.]","_") + decodedName.substring(baseNameEnd);
			if (magicQuotesGPC) {
				// Puts a backslash before each single quote, double quote and backslash. The next
				// line turns NUL into a backslash followed by '0'.
				decodedValue = decodedValue.replaceAll("['\"\\\\]","\\\\"+"$0");
				decodedValue = decodedValue.replaceAll("\0","\\\\0");
			}
			int arrayIndexStart = decodedName.indexOf("[");		// check if name contains array indices
			// A '[' at position 0 does not start array syntax. Such a name takes the plain branch,
			// where the '[' becomes '_'.
			if ( (arrayIndexStart > 0) && (decodedName.indexOf("]") > arrayIndexStart) ) {

				Object tempArray = null;
				Object tempKey = null;
				String arrayName = decodedName.substring(0, arrayIndexStart);		// extract the root array name
				String arrayKey = decodedName.substring(arrayIndexStart);			// extract the array keys string (eg, [one][2])
					
				Pattern keyPattern = Pattern.compile(ARRAY_KEYS_REGEX);
				Matcher keyMatcher = keyPattern.matcher(arrayKey);
				ArrayList<String>keys = new ArrayList<String>();						
				
				while ( keyMatcher.find() ) {

					String key = keyMatcher.group();
					// Group 1 is the text between the brackets. An empty key becomes null, which
					// means append.
					key = keyMatcher.group(1);
					if (key.length() == 0) {
						key = null;
					}

					keys.add(key);
				}

				// This holds because arrayKey starts with '[' and a ']' follows it.
				assert(keys.size() >= 1);
				String key = null;
				Object rootArray;
                
				// get the root array
				if (null == resultsArray) {
					rootArray = variableService.get(VariableScope.Local, arrayName);
				}
				else {
					rootArray = resultsArray.get(arrayName, false, XAPIValueType.Mixed);
				}

				// create the root array if one doesn't exist
				if (null == rootArray || !(rootArray instanceof XAPIArray)) {
					rootArray = variableService.createArray();
				}

				// Descends one level per key except the last, creating arrays where missing. A
				// null key appends a new array. For "a[x][]=1", a["x"] becomes an array and 1 is
				// appended to it.
				tempArray = rootArray;
				tempKey = keys.get(0);
				for (int i=1; i < keys.size(); i++) {
					Object previousDimArray = null;
					key = keys.get(i-1);
					if (null != key) {
						previousDimArray = ((XAPIArray)tempArray).get(key, true, XAPIValueType.Mixed);
					}
					
					// create the array key if one doesn't exist
					if (null == key || !(previousDimArray instanceof XAPIArray)) {
						previousDimArray = variableService.createArray();
						if(null == key) {
							((XAPIArray)tempArray).putAtTail(previousDimArray);
						}
						else {
							((XAPIArray)tempArray).put(key, previousDimArray);
						}
					}

					tempArray = previousDimArray;
					tempKey = keys.get(i);
				}

				
				// set the value at the specified keys
				if (null == tempKey) {
					((XAPIArray)tempArray).putAtTail(decodedValue);	
				}
				else {
					((XAPIArray)tempArray).put(tempKey, decodedValue);
				}
					
				// The root is written back every time because it may be a new array.
				if (null != resultsArray) {
					resultsArray.put(arrayName, rootArray);
				}
				else {
					variableService.set(VariableScope.Local, arrayName, rootArray, 0);
				}					
			}
			else {
				decodedName = decodedName.replaceAll("[\\[]", "_"); 				// an unmatched '[' in a plain name becomes an underscore
				if(null != resultsArray) {
					resultsArray.put(decodedName, decodedValue);
				}
				else {
					variableService.set(VariableScope.Local, decodedName, decodedValue, 0);
				}
			}
				
		}

		// write the results array back to the by-reference argument
		if(resultsArray != null) {
			// The parameter is by-reference, and resultsArray may be a fresh array, so it must be
			// stored back.
			ctx.setArgument(RESULTS_ARRAY_ARG, resultsArray);
		}
		return;
	}
	
		private static String php_url_decode(String str)
		{
			StringBuffer dest = new StringBuffer();
			int len = str.length();
			char[] buf = new char[len];
			str.getChars(0, len, buf, 0);
			for (int i=0; i<len; i++) {
				char ch = buf[i];
				if (ch == '+') {
					dest.append(' ');
				} else if (ch == '%' && len-i > 2) {
					if (isxdigit(buf[i+1]) && isxdigit(buf[i+2])) {
						// "%41" gives 'A'. Each escape yields one char in 0–255, and multi-byte
						// sequences are not combined.
						char c = (char)Integer.parseInt(str.substring(i+1,i+3),16);
						dest.append(c);
						i += 2;
					} else {
						// not a valid escape, keep the '%' literally
						dest.append(ch);
					}
				} else {
					dest.append(buf[i]);
				}
			}
			return dest.toString();
		}
		private static boolean isxdigit(char c) {
			if (c >= '0' && c <= '9') return true;
			if (c >= 'a' && c <= 'f') return true;
			if (c >= 'A' && c <= 'F') return true;
			return false;
		}

	/*
	 *  function strcmp(string str1, string str2)
	 *  Binary safe case sensitive string comparison. 
	 */
	@XAPIFunction("xstrcmp")
	public void strcmp(RuntimeContext ctx) {

		/*
		 * Indices for function arguments
		 */
		final int STR_ARG1 = 0;				// Parameter 1: Input string 1
		final int STR_ARG2 = 1;				// Parameter 2: Input string 2

		// check if exactly two arguments were passed
		int numArgs = ctx.countArguments();
		if(numArgs != 2) {
			wrongParameterCount();
			ctx.setReturnValue(null);
			return;
		}

		// get string comparison result
		int comp = ctx.getStringArgument(STR_ARG1).getString().compareTo(ctx.getStringArgument(STR_ARG2).getString());
		// On z/OS the result is clamped to -1, 0 or 1. Elsewhere the raw compareTo value is
		// returned: "abc" vs "abd" gives -1, "ab" vs "abcd" gives -2.
		if (LibraryUtils.isZos()) {
			if (comp > 0)
				comp = 1;
			else if (comp < 0)
				comp = -1;
		}
		
		ctx.setReturnValue(comp);
	}

	/*
	 *  function strncmp(string str1, string str2, int len)
	 *  Binary safe case sensitive string comparison of the first n characters. 
	 */
	@XAPIFunction("xstrncmp")
	public void strncmp(RuntimeContext ctx) {

		/*
		 * Indices for function arguments
		 */
		final int STR_ARG1 = 0;				// Parameter 1: String 1
		final int STR_ARG2 = 1;				// Parameter 2: String 2
		final int LEN_ARG = 2;				// Parameter 3: Length
		
		// check if exactly three arguments were passed
		int numArgs = ctx.countArguments();
		if(numArgs != 3) {
			wrongParameterCount();
			ctx.setReturnValue(null);
			return;
		}

		// get string length argument to perform comparison on
		RuntimeServices runtimeServices = ctx.getRuntimeServices();
		if (ctx.countArguments() != 3) {
			ctx.setReturnValue(null);
			return;
		} else {
			int len = Integer.valueOf(ctx.getIntegerArgument(LEN_ARG));
			// A negative length raises a warning and returns false rather than an integer.
			if (len < 0) {
				runtimeServices.raiseError(XAPIErrorType.Warning,null,"String.IndexLtZero",null);
				ctx.setReturnValue(false);
				return ;
			}
				
			String comp = ctx.getStringArgument(STR_ARG1).getString();
			// Only the first len chars are compared, so len 0 always gives 0.
			if (len < comp.length()) {
				comp = comp.substring(0,len);
			}
			String comp2 = ctx.getStringArgument(STR_ARG2).getString();
			if (len < comp2.length()) {
				comp2 = comp2.substring(0, len);				
			}
			int compres = comp.compareTo(comp2);
			
			if (LibraryUtils.isZos()) {
				if (compres > 0)
					compres = 1;
				else if (compres < 0)
					compres = -1;
			}
			ctx.setReturnValue(compres);
		}
	}

	/*
	 *  function strcasecmp(string str1, string str2)
	 *  Binary safe case insensitive string comparison. 
	 */
	@XAPIFunction("xstrcasecmp")
	public void strcasecmp(RuntimeContext ctx) {

		/*
		 * Indices for function arguments
		 */
		final int STR_ARG1 = 0;				// Parameter 1: String 1
		final int STR_ARG2 = 1;				// Parameter 2: String 2
		
		// check if exactly two arguments were passed
		int numArgs = ctx.countArguments();
		if(numArgs != 2) {
			wrongParameterCount();
			ctx.setReturnValue(null);
			return;
		}

		// get comparison result
		int comp = ctx.getStringArgument(STR_ARG1).getString().compareToIgnoreCase(ctx.getStringArgument(STR_ARG2).getString());

		ctx.setReturnValue(comp);
	}

}
