/*
 * Provides two PHP functions, ignore_user_abort and highlight_string, and six highlight.* colour
 * settings for the runtime. initExtension creates the shared display handler before registering
 * the settings, because every registration receives it; each setting's update handler copies the
 * stored value into a colour field. highlight_string reads those fields through highlight_code,
 * which scans the source into tokens and wraps runs of tokens in coloured span elements.
 * writeEncodeBytes escapes each token's characters for HTML. The result is either returned as a
 * PHP string or written to the interpreter's print stream.
 */
package com.ibm.p8.engine.library;

import com.ibm.p8.engine.core.StringEncoder;
import com.ibm.p8.engine.core.types.PHPBoolean;
import com.ibm.p8.engine.core.types.PHPInteger;
import com.ibm.p8.engine.core.types.PHPNull;
import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.parser.core.LexStream;
import com.ibm.p8.engine.parser.core.PHPParsersym;
import com.ibm.p8.engine.parser.core.Token;
import com.ibm.p8.engine.parser.custom.PHPScanner;
import com.ibm.p8.engine.xapi.impl.RuntimeContextStack;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.xapi.ConfigurationAccess;
import com.ibm.phpj.xapi.ConfigurationDisplayHandler;
import com.ibm.phpj.xapi.ConfigurationService;
import com.ibm.phpj.xapi.ConfigurationStage;
import com.ibm.phpj.xapi.ConfigurationUpdateHandler;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPICool;
import com.ibm.phpj.xapi.annotations.XAPIExtension;
import com.ibm.phpj.xapi.annotations.XAPIFunction;
import com.ibm.phpj.xapi.annotations.XAPIStrictChecking;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

@XAPIExtension("misc")
public class MiscLibrary extends BaseInternalLibrary
{
	/**
	 * Kept current by the highlight.bg update handler; highlight_code does not read it.
	 */
	private String highlightBg;
	/**
	 * Each colour field holds the value last stored for its highlight.* setting. highlight_code
	 * compares these fields by reference, not by content.
	 */
	private String highlightComment;
	private String highlightDefault;
	private String highlightHtml;
	private String highlightKeyword;
	private String highlightString;
	/**
	 * One instance is shared by all six setting registrations, so it must exist before
	 * registerConfigurationProperties runs.
	 */
	private ConfigurationDisplayHandler displayHandler;
	
	/**
	 * Renders a colour setting for display, fetching either the original or the current value
	 * depending on the original flag.
	 */
	public static final class MiscLibraryOnDisplayCallback implements
			ConfigurationDisplayHandler {
		public String onDisplay(ConfigurationService cs, String sectionName,
				String propertyName, Object userData, boolean original) {
			String value = null;
			
			if (original)
			{
				value = cs.getOriginalStringProperty(sectionName,
						propertyName);
			}
			else
			{
				value = cs.getStringProperty(sectionName, propertyName);	
			}
			
			// In HTML output the value is shown in its own colour: "#FF8000" becomes a font
			// element styled "color: #FF8000" around the text #FF8000. A null value is returned
			// unchanged.
			if (value != null && cs.getConfigurationSettings().isHtmlOutput()) {
				StringBuffer strbuff = new StringBuffer();

				strbuff.append("<font style=\"color: ");
				strbuff.append(value);
				strbuff.append("\">");
				strbuff.append(value);
				strbuff.append("</font>");

				value = strbuff.toString();
			}

			return value;
		}
	}

	@Override
	public void initExtension(RuntimeServices runtimeServices) {
		// The base class is set up first, then the handler is created, then the settings are
		// registered; the registrations read displayHandler.
		super.initExtension(runtimeServices);
		
		displayHandler = new MiscLibraryOnDisplayCallback();
		
		registerConfigurationProperties(runtimeServices.getConfigurationService());
	}
	
    /**
     * int ignore_user_abort ([bool value])
     * 
     * Always reports 1; a false setting is ignored with an error.
     * 
     * @param runtime
     */
    @XAPICool
    @XAPIFunction("ignore_user_abort")
    @XAPIArguments(       
            ArgumentNames = {"value"}, 
            MandatoryArguments = 0, 
            MaximumArguments = 1,   
            StrictChecking = XAPIStrictChecking.NONE,
            DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void ignore_user_abort(
    	RuntimeContextStack runtime)
    {
        // Index of the optional boolean in the parsed argument array.
        final int ARG_SETTING   = 0;        
        
        int argsPassed = runtime.countStackArguments();
       
        // More than one argument reports the count error and returns NULL before any status is
        // set.
        if(argsPassed > 1) {
            wrongParameterCount(runtime);
            runtime.setStackReturnValue(PHPNull.NULL);
            return;
        }
        
        //Just return the current status        
        runtime.setStackReturnValue(PHPInteger.createInt(1L));
       
        //A request to stop ignoring aborts is not honoured
        if(argsPassed == 1)
       {
        	// The "b" format converts the single argument to a boolean.
        	PHPValue[] args = runtime.parseStackArguments(runtime.countStackArguments(), "b", false);
        	boolean userSetting = args[ARG_SETTING].getBoolean();
            
        	// Only false raises the doc-ref error; the return value of 1 set above still stands.
        	if(!userSetting) {
        		runtime.getInterpreter().raiseDocRefError(null, null, null, 2, null, "IgnoreUserAbort.FalseIgnored", null);            
        	}            
        }      
    }     
    
	/**
	 * mixed highlight_string ( string str [, bool return] )
	 * 
	 * @param runtime
	 */
	@XAPICool
	@XAPIFunction ("highlight_string")
	 @XAPIArguments(
        ArgumentNames = {"string", "return"}, 
        MandatoryArguments = 1, 
        MaximumArguments = 2, 
        StrictChecking = XAPIStrictChecking.NONE,
        DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public void highlight_string(
	        RuntimeContextStack runtime)
	{
		final int ARG_STRING = 0;
		final int ARG_MODE = 1;			
		
		int argsPassed = runtime.countStackArguments();
		
		// Zero or more than two arguments report the count error and return NULL.
		if (argsPassed < 1 || argsPassed > 2)
		{
            wrongParameterCount(runtime);
            runtime.setStackReturnValue(PHPNull.NULL);
            return;
		}

		// The format takes the source value and, after the bar, an optional boolean.
		PHPValue args[] = runtime.parseStackArguments(runtime.countStackArguments(),"Z|b", false);

		String 	codeToHighlight = args[ARG_STRING].getJavaString();
		boolean returnString = false;        
	    // When the flag is omitted, the markup is printed rather than returned.
	    if(argsPassed == 2)
	    {
	    	returnString  =  args[ARG_MODE].getBoolean();
	    }
	    
	    byte[] highlightedCode = highlight_code(runtime, codeToHighlight);
	    
	    if (returnString)
	    {
			// In return mode the PHP string is built from the encoded bytes, not from a Java
			// string.
			runtime.setStackReturnValue(PHPString.create(highlightedCode));	    	
	    }
	    else
	    {
	    	try
	    	{
	    		// Printing returns true, and a write failure returns false.
	    		runtime.getInterpreter().getPrintStream().write(highlightedCode);
	    		runtime.setStackReturnValue(PHPBoolean.createBool(true));
	    	}
	    	catch (IOException ioe)
	    	{
	    		runtime.setStackReturnValue(PHPBoolean.createBool(false));
	    	}
	    }
	}
	
	/**
	 * Builds the highlighted markup as bytes. Markup and source characters are encoded with the
	 * runtime encoder, while the scanner receives the source encoded with the script encoder.
	 * Token offsets are then used as char indices into the Java string.
	 */
	private byte[] highlight_code(
	        RuntimeContextStack runtime,
	        String codeToHighlight)
	{
		StringEncoder runtimeEncoder = runtime.getInterpreter().getRuntimeEncoder();
		StringEncoder scriptEncoder = runtime.getInterpreter().getScriptEncoder();
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		PHPScanner scanner = new PHPScanner();
		
		// The outer span already carries the HTML colour, so tokens in that colour need no inner
		// span; starting here means leading inline HTML opens nothing.
		String lastColour = highlightHtml;
		String nextColour = null;
		
		// Flipped by each double-quote token, so tokens between a pair of quotes, such as the
		// variable in "a $b", get the string colour.
		boolean inString = false;
		
		//<code><span style="color: [highlight.html]">
		//
		// [source]
		//
		//</span>
		//</code>
		
		try
		{
			// The wrapper opens with an outer span in the HTML colour and closes after the loop.
			writeString(baos, "<code>", runtimeEncoder);
			writeString(baos, "<span style=\"color: ", runtimeEncoder);
			writeString(baos, highlightHtml, runtimeEncoder);
			writeString(baos, "\">\n", runtimeEncoder);
			
			LexStream lex = scanner.getAllTokens(runtime.getInterpreter(), scriptEncoder.encode(codeToHighlight));
			
			for (Token tok : lex.tokens)
			{
				// The offsets are inclusive at both ends, so a token covering chars 6 to 9
				// ("echo") gives a length of 4 at the length step below.
				int tokStart = tok.getStartOffset();
				int tokEnd = tok.getEndOffset();
				
				// A token may end before it starts; treat it as a single character
				if (tokEnd < tokStart)
				{
					tokEnd = tokStart;
				}
				
				// Tokens starting at or beyond the end of the string write nothing.
				if (tokStart < codeToHighlight.length())
				{
					// Choose a colour by token kind
					switch (tok.getKind())
					{
					case PHPParsersym.T_DOUBLE_QUOTE :
						// string delimiter: toggles in-string state
						nextColour =  highlightString;
						inString = !inString;
						break;
					case PHPParsersym.T_CONSTANT_ENCAPSED_STRING :
						// a quoted string with nothing to interpolate
						nextColour =  highlightString;
						break;
					case PHPParsersym.T_INLINE_HTML :
						nextColour =  highlightHtml;
						break;
					case PHPParsersym.T_DOC_COMMENT :
					case PHPParsersym.T_COMMENT :
						nextColour = highlightComment;
						break;
					case PHPParsersym.T_OPEN_TAG :
					case PHPParsersym.T_OPEN_TAG_WITH_ECHO :
					case PHPParsersym.T_CLOSE_TAG :
						nextColour = highlightDefault;	                	
						break;
					// nextColour keeps whatever the previous token chose.
					case PHPParsersym.T_WHITESPACE :
						// keeps the current colour
						break;	            				            		
					default :
						if (inString)
						{
							nextColour = highlightString;
						}
						else
						{
							// The scanner decides whether a token is a language element; those
							// tokens take the keyword colour and all others the default colour.
							nextColour = scanner.isLanguageElement(tok) ? highlightKeyword : highlightDefault;
						}
					}
					
					// Going from default to comment closes the default span and opens a comment
					// span. When either side is the HTML colour, that side's tag is skipped,
					// because the outer span already covers it.
					if (lastColour != nextColour)
					{
						if (lastColour != highlightHtml)
						{
							writeString(baos, "</span>", runtimeEncoder);
						}
						
						lastColour = nextColour;
						
						if (lastColour != highlightHtml)
						{
							writeString(baos, "<span style=\"color: ", runtimeEncoder);
							writeString(baos, lastColour, runtimeEncoder);
							writeString(baos, "\">",  runtimeEncoder);
						}
					}
					
					int len = tokEnd - tokStart + 1;
					
					writeEncodeBytes(baos, codeToHighlight, tokStart, len, runtimeEncoder);
				}
            }
			
			// Closes an inner span that is still open from the last coloured run.
			if (lastColour != highlightHtml)
			{
				writeString(baos, "</span>\n", runtimeEncoder);
			}
			
			writeString(baos, "</span>\n", runtimeEncoder);
			writeString(baos, "</code>", runtimeEncoder);
			
			return baos.toByteArray();	        			
		}
		catch (IOException ioe)
		{
			// If scanning or writing throws, the plain encoded source is returned without markup.
			return runtimeEncoder.encode(codeToHighlight);
		}
	}
	
	/**
	 * Encodes the text and appends it; any IOException is dropped, so callers carry on without it.
	 */
	private void writeString(ByteArrayOutputStream baos, String string, StringEncoder encoder)
	{
		try
		{
			baos.write(encoder.encode(string));
		}
		catch (IOException ioe)
		{
		}
	}
	
	/**
	 * Registers the six colour settings in the default section with the defaults shown. Every
	 * update handler returns true, accepting any value.
	 */
	private void registerConfigurationProperties(ConfigurationService cs)
	{
		final String defaultSection = cs.getDefaultSectionName();
		final int RUNTIME_EXTENSION_ID = 0;

		cs.registerStringProperty(defaultSection, "highlight.bg",
				"#FFFFFF",
				RUNTIME_EXTENSION_ID, false, ConfigurationAccess.ALL,
				new ConfigurationUpdateHandler() {
					public boolean onUpdate(ConfigurationService cs,
							String propertyName, String propertyValue,
							Object userData, ConfigurationStage stage) {
						// The value is read back from the configuration service by property name,
						// not taken from the propertyValue parameter.
						highlightBg = cs.getStringProperty(
								defaultSection, propertyName);

						return true;
					}
				}, displayHandler, null);

		cs.registerStringProperty(defaultSection, "highlight.comment",
				"#FF8000",
				RUNTIME_EXTENSION_ID, false, ConfigurationAccess.ALL,
				new ConfigurationUpdateHandler() {
					public boolean onUpdate(ConfigurationService cs,
							String propertyName, String propertyValue,
							Object userData, ConfigurationStage stage) {
						highlightComment = cs.getStringProperty(
								defaultSection, propertyName);

						return true;
					}
				}, displayHandler, null);

		cs.registerStringProperty(defaultSection, "highlight.default",
				"#0000BB",
				RUNTIME_EXTENSION_ID, false, ConfigurationAccess.ALL,
				new ConfigurationUpdateHandler() {
					public boolean onUpdate(ConfigurationService cs,
							String propertyName, String propertyValue,
							Object userData, ConfigurationStage stage) {
						highlightDefault = cs.getStringProperty(
								defaultSection, propertyName);

						return true;
					}
				}, displayHandler, null);

		cs.registerStringProperty(defaultSection, "highlight.html",
				"#000000",
				RUNTIME_EXTENSION_ID, false, ConfigurationAccess.ALL,
				new ConfigurationUpdateHandler() {
					public boolean onUpdate(ConfigurationService cs,
							String propertyName, String propertyValue,
							Object userData, ConfigurationStage stage) {
						highlightHtml = cs.getStringProperty(
								defaultSection, propertyName);

						return true;
					}
				}, displayHandler, null);

		cs.registerStringProperty(defaultSection, "highlight.keyword",
				"#007700",
				RUNTIME_EXTENSION_ID, false, ConfigurationAccess.ALL,
				new ConfigurationUpdateHandler() {
					public boolean onUpdate(ConfigurationService cs,
							String propertyName, String propertyValue,
							Object userData, ConfigurationStage stage) {
						highlightKeyword = cs.getStringProperty(
								defaultSection, propertyName);

						return true;
					}
				}, displayHandler, null);

		cs.registerStringProperty(defaultSection, "highlight.string",
				"#DD0000",
				RUNTIME_EXTENSION_ID, false, ConfigurationAccess.ALL,
				new ConfigurationUpdateHandler() {
					public boolean onUpdate(ConfigurationService cs,
							String propertyName, String propertyValue,
							Object userData, ConfigurationStage stage) {
						highlightString = cs.getStringProperty(
								defaultSection, propertyName);

						return true;
					}
				}, displayHandler, null);
	}
	
	/**
	 * Appends chars start to start+len-1 of unencoded, escaping markup characters and writing a
	 * space as &nbsp;, a tab as four &nbsp; and a newline as <br />, so the layout survives in
	 * HTML. The range must lie within the string.
	 */
	private void writeEncodeBytes(ByteArrayOutputStream baos, String unencoded, int start, int len, StringEncoder runtimeEncoder)
	{
		// encode the unencoded string, so as not to washout highlight_string
		//  formatting (such as <br>, by escaping '<')
		//
		
		for (int i = start ; i < start + len; ++i)
		{
			// For example, "a<b c" is written as a, &lt;, b, &nbsp;, c.
			char nextChar = unencoded.charAt(i);
			
			switch (nextChar)
			{
			case '<' : 
				writeString(baos, "&lt;", runtimeEncoder); break;
			case '>' :
				writeString(baos, "&gt;", runtimeEncoder); break;
			case '&' :
				writeString(baos, "&amp;", runtimeEncoder); break;
			case ' ' : 
				writeString(baos, "&nbsp;", runtimeEncoder); break;
			case '\n' :
				writeString(baos, "<br />", runtimeEncoder); break;
			case '\t' :
				writeString(baos, "&nbsp;&nbsp;&nbsp;&nbsp;", runtimeEncoder); break;
			default : 
				// Any other char is encoded on its own as a one-char string.
				writeString(baos, unencoded.substring(i, i+1), runtimeEncoder); 
			}
		}
	}
}
