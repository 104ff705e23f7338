package com.ibm.p8.library.standard;

import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.sapi.SAPICallbacks;
import com.ibm.phpj.xapi.ConfigurationService;
import com.ibm.phpj.xapi.ExtensionBaseImpl;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.VariableScope;
import com.ibm.phpj.xapi.VariableService;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.annotations.XAPIAliases;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPICool;
import com.ibm.phpj.xapi.annotations.XAPIExtension;
import com.ibm.phpj.xapi.annotations.XAPIFunction;
import com.ibm.phpj.xapi.annotations.XAPIStrictChecking;
import com.ibm.phpj.xapi.array.XAPIArray;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

/**
 * Implements various standard PHP network related functions
 */

@XAPIExtension(value="network")
public final class NetworkLibrary extends ExtensionBaseImpl
{
	private static final String[] TODEFINE = {
			"LOG_EMERG","LOG_ALERT","LOG_CRIT","LOG_ERR","LOG_WARNING",
			"LOG_NOTICE","LOG_INFO","LOG_DEBUG",
		"LOG_KERN","LOG_USER","LOG_MAIL","LOG_DAEMON","LOG_AUTH","LOG_SYSLOG",	"LOG_LPR",	"LOG_NEWS",		"LOG_UUCP","LOG_CRON","LOG_AUTHPRIV",
		"LOG_LOCAL0","LOG_LOCAL1","LOG_LOCAL2","LOG_LOCAL3","LOG_LOCAL4","LOG_LOCAL5","LOG_LOCAL6","LOG_LOCAL7",
		"LOG_PID","LOG_CONS","LOG_ODELAY","LOG_NDELAY","LOG_NOWAIT","LOG_PERROR"};
	private static final String SYSVARINI = "define_syslog_variables";
	private static final String COOKIE_HEADER = "Set-Cookie";
	private static final String INVALID_COOKIEVAL_PATTERN = ".*[,; \t\r\n\u000B\f].*";
	private static final Pattern HTTP_STATUS_LINE_PATTERN = Pattern.compile("^[Hh][Tt][Tt][Pp]/\\d.\\d (\\d+) (.*)");

	private boolean varsDefined = false;
	/**
	 * Construct an NetworkLibrary
	 */
	public NetworkLibrary()
	{
		//implicit super
	}
	

	/**
	 * This corresponds to the PHP 'gethostbyaddr' function
	 */
	@XAPICool
	@XAPIFunction(value = "gethostbyaddr")
	@XAPIArguments(ArgumentNames={"ip_address"},
			MandatoryArguments=1,
			MaximumArguments=1,
			StrictChecking=XAPIStrictChecking.NONE,
			DefaultPassSemantics=XAPIPassSemantics.ByValue)
	public void gethostbyaddr(RuntimeContext runtimeContext)
	{
		final int NUM_ARGUMENTS  = 1;
		final int IPADDRESS_ARG  = 0;
		
		RuntimeServices runtimeServices  = getRuntimeServices();
		
		
		// check we have the correct number of parameters
		if (runtimeContext.countArguments()!=NUM_ARGUMENTS)
		{
			wrongParameterCount();
			runtimeContext.setReturnValue(null);
			return;
		}

		// get ipAddr
		String ipAddr = runtimeContext.getStringArgument(IPADDRESS_ARG).getString();

		try
		{
		 InetAddress addr = InetAddress.getByName(ipAddr);
		 runtimeContext.setReturnValue(addr.getHostName());
		}
		catch (UnknownHostException e)
		{
			runtimeServices.raiseDocRefError (null, null, null, XAPIErrorType.Warning, null, "Network.InvalidAddress", null);
			runtimeContext.setReturnValue(false);
		}
	}

	/**
	 * This corresponds to the PHP 'gethostbyname' function
	 */
	@XAPICool
	@XAPIFunction(value = "gethostbyname")
	@XAPIArguments(ArgumentNames={"hostname"},
			MandatoryArguments=1,
			MaximumArguments=1,
			StrictChecking=XAPIStrictChecking.NONE,
			DefaultPassSemantics=XAPIPassSemantics.ByValue)
	public void gethostbyname(RuntimeContext runtimeContext)
	{
		final int HOSTNAME_ARG  = 0;

		// check we have the correct number of parameters
		if (runtimeContext.countArguments()!=1)
		{
			wrongParameterCount();
			runtimeContext.setReturnValue(null);
			return;
		}

		// get hostname
		String hostName = runtimeContext.getStringArgument(HOSTNAME_ARG).getString();

		try
		{
			InetAddress addr = InetAddress.getByName(hostName);
			runtimeContext.setReturnValue(addr.getHostAddress());
		}
		catch (UnknownHostException e)
		{
			runtimeContext.setReturnValue(hostName);
		}
	}

	/**
	 * This corresponds to the PHP 'gethostbynamel' function
	 */
	@XAPICool
	@XAPIFunction(value = "gethostbynamel")
	@XAPIArguments(ArgumentNames={"hostname"},
			MandatoryArguments=1,
			MaximumArguments=1,
			StrictChecking=XAPIStrictChecking.NONE,
			DefaultPassSemantics=XAPIPassSemantics.ByValue)
	public void gethostbynamel(RuntimeContext runtimeContext)
	{
		final int HOSTNAME_ARG  = 0;

		// check we have the correct number of parameters
		if (runtimeContext.countArguments()!=1)
		{
			wrongParameterCount();
			runtimeContext.setReturnValue(null);
			return;
		}

		// get hostname
		String hostName = runtimeContext.getStringArgument(HOSTNAME_ARG).getString();

		try
		{
			InetAddress[] addr = InetAddress.getAllByName(hostName);
			XAPIArray ret = runtimeContext.createArray();
			for (int i=0; i < addr.length; i++) {
				ret.putAtTail(addr[i].getHostAddress());
			}
			runtimeContext.setReturnValue(ret);
		}
		catch (UnknownHostException e)
		{
			runtimeContext.setReturnValue(false);
		}
	}
	
	@XAPICool
	@XAPIFunction(value= "checkdnsrr")
	@XAPIAliases(value={"dns_check_record"})
	public void checkdnsrr(RuntimeContext runtimeContext) throws NamingException
	{
		String activeFunction = runtimeContext.getRuntimeServices().getInvocationService().getActiveFunction();
		// check we have the correct number of parameters
		if (runtimeContext.countArguments() < 1 || runtimeContext.countArguments() > 2)
		{
			wrongParameterCount();
			runtimeContext.setReturnValue(null);
			return;
		}

		// get hostname
		String hostName = runtimeContext.getStringArgument(0).getString();
		String recordType;
		if (runtimeContext.countArguments() > 1) {
			recordType = runtimeContext.getStringArgument(1).getString();
			if (hostName.length() == 0 &&
				recordType.length() == 0) {
				runtimeContext.getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "Network.HostTypeEmpty", new Object[]{activeFunction});
				runtimeContext.setReturnValue(false);
				return;
			}
		} else {
			if (hostName.length() == 0) {
				runtimeContext.getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "Network.HostEmpty", new Object[]{activeFunction});
				runtimeContext.setReturnValue(false);
				return;
			}
			recordType = "MX";
		}
		
	    Hashtable env = new Hashtable();

	    env.put(Context.INITIAL_CONTEXT_FACTORY,
	            "com.sun.jndi.dns.DnsContextFactory");

	    DirContext ictx = new InitialDirContext(env);

	    Attributes attrs = null;
	    try {
	    	attrs = ictx.getAttributes(hostName, new String[] {recordType});
	    } catch (Exception e) {
			// expected
		}
	    ictx.close();
	    if (attrs != null) {
	    	runtimeContext.setReturnValue(true);
	    } else {
	    	runtimeContext.setReturnValue(false);
	    }
	}

	@XAPICool
	@XAPIFunction(value="getmxrr")
	@XAPIAliases(value={"dns_get_mx"})
	@XAPIArguments(PassSemantics={XAPIPassSemantics.ByValue,
			XAPIPassSemantics.ByReference,
			XAPIPassSemantics.ByReference})
	public void getmxrr(RuntimeContext runtimeContext) throws NamingException
	{
		// check we have the correct number of parameters
		if (runtimeContext.countArguments() < 2 || runtimeContext.countArguments() > 3)
		{
			wrongParameterCount();
			runtimeContext.setReturnValue(null);
			return;
		}

		// get hostname
		String hostName = runtimeContext.getStringArgument(0).getString();
		
	    Hashtable env = new Hashtable();

	    env.put(Context.INITIAL_CONTEXT_FACTORY,
	            "com.sun.jndi.dns.DnsContextFactory");

	    DirContext ictx = new InitialDirContext(env);

	    Attributes attrs = null;
	    try {
	    	attrs = ictx.getAttributes(hostName, new String[] {"MX"});
	    } catch (Exception e) {
			// expected
		}
	    ictx.close();
	    ArrayList weighting = new ArrayList();
	    ArrayList mxHost = new ArrayList();
	    int count = 0;
	    if (attrs != null) {
	    	for (NamingEnumeration mxEnum = attrs.getAll(); mxEnum.hasMore();) {
	    		Attribute attr = (Attribute)mxEnum.next();
	    		for (NamingEnumeration attrEnum = attr.getAll(); attrEnum.hasMore();) {
	    			// each MX line is "<preference> <host>"
	    			String mxLine = attrEnum.next().toString();
	    			String[] mxLineArray = mxLine.split(" ");
	    			weighting.add(mxLineArray[0]);
	    			mxHost.add(mxLineArray[1]);
	    			count++;
	    		}
	    	}
	    	runtimeContext.setArgument(1, mxHost.toArray());
	    	if (runtimeContext.countArguments() == 3) {
	    		runtimeContext.setArgument(2, weighting.toArray());
	    	}
	    	runtimeContext.setReturnValue(true);
	    } else {
	    	runtimeContext.setReturnValue(false);
	    }
	}

	/**
	 * This corresponds to the PHP 'define_syslog_variables' function
	 * 
	 * @param runtimeContext
	 */
	@XAPICool
	@XAPIFunction(value = "define_syslog_variables")
	@XAPIArguments(ArgumentNames={},
								MandatoryArguments=0,
								MaximumArguments=0,
								StrictChecking=XAPIStrictChecking.NONE,
								DefaultPassSemantics=XAPIPassSemantics.ByValue)
	public void defSyslogVars (RuntimeContext runtimeContext)
	{
		if (runtimeContext.countArguments() != 0)  {
			wrongParameterCount();
			runtimeContext.setReturnValue(null);
			return;
		}
		if (!varsDefined) {
			defineVars();
		}
		return;
	}
	/**
	 * Simply define the syslog variables
	 */
	private void defineVars () {
		VariableService vs = getRuntimeServices().getVariableService();
		for (String constName : TODEFINE) {
			if (vs.isVariable(VariableScope.Constant, constName)) {
				int constValue = vs.getInteger(VariableScope.Constant, constName);
				vs.setInteger(VariableScope.Global, constName, constValue, getExtensionId());
			}
		}
		varsDefined = true;
	}

	/*
	 * If configuration enabled earlier then should do before handling starts
	 */
	@Override
	public void onStartRequest() {
		ConfigurationService cs = getRuntimeServices().getConfigurationService();
		if (cs.isOverridden(SYSVARINI) && cs.getIntegerOverride(SYSVARINI) != 0) {
			defineVars();
		}
	}

	/**
	 * Reset the variables
	 */
	@Override
	public void onEndRequest() {
		varsDefined = false;
	}
	
	/*
	 * This callback is used to set the http response message headers
	 */
	@XAPICool
	@XAPIFunction(value = "header")
	@XAPIArguments(ArgumentNames={"header", "replace", "http_response_code"},
	MandatoryArguments=1,
	MaximumArguments=3,
	StrictChecking=XAPIStrictChecking.NONE,
	DefaultPassSemantics=XAPIPassSemantics.ByValue)
	public void header(RuntimeContext ctx)
	{
		SAPICallbacks sapiCallbacks = getRuntimeServices().getRuntimeManager().getSAPICallbacks();
		// get the full header string
		String rawHeaderString = ctx.getStringArgument(0).getString();
		// split to header name and header value
		final int separator =rawHeaderString.indexOf(':');

		if (separator == -1)
		{

			// check for http status response line
			Matcher m = HTTP_STATUS_LINE_PATTERN.matcher(rawHeaderString);
			if (m.matches())
			{
				// set http status response from header e.g. HTTP/1.0 500 Error
				String statusCode = m.group(1);
				sapiCallbacks.setResponseStatus(Integer.valueOf(statusCode));
			}

			return;
		}

		String headerName = rawHeaderString.substring(0, separator).trim();
		String headerValue = rawHeaderString.substring(separator+1).trim();

		// a header may not span more than a single line
		if (containsLineBreak(headerName) || containsLineBreak(headerValue))
		{
			return;
		}

		// check for error response code when setting location header
		if (headerName.equalsIgnoreCase("Location"))
		{
			int httpStatus = sapiCallbacks.getResponseStatus();

			if (httpStatus < 300 || httpStatus >= 400)
			{
				sapiCallbacks.setResponseStatus(302);
			}
		}

		boolean replace = true;

		// check whether we are to replace the header with the new value
		if (ctx.countArguments() > 1)
		{
			replace = ctx.getBooleanArgument(1);
		}

		sapiCallbacks.setResponseHeader(headerName, headerValue, replace);

		// check for http status response code 
		if (ctx.countArguments() > 2)
		{
			int responseStatus = ctx.getIntegerArgument(2);
			sapiCallbacks.setResponseStatus(responseStatus);

		}
	}
	
	private static boolean containsLineBreak(String s)
	{
		return s.indexOf('\r') != -1 || s.indexOf('\n') != -1;
	}

	@XAPICool
	@XAPIFunction(value = "headers_list")
	@XAPIArguments(ArgumentNames = {},
	MandatoryArguments = 0,
	MaximumArguments = 0,
	StrictChecking = XAPIStrictChecking.NONE,
	DefaultPassSemantics = XAPIPassSemantics.ByValue)	
	public void headerList(RuntimeContext ctx) {
		SAPICallbacks sapiCallbacks = getRuntimeServices().getRuntimeManager().getSAPICallbacks();
		ctx.setReturnValue(sapiCallbacks.listResponseHeaders());
	}

	
	@XAPICool
	@XAPIFunction(value = "headers_sent")
	@XAPIArguments(ArgumentNames = {"file", "line"},
				MandatoryArguments = 0,
				MaximumArguments = 2,
				StrictChecking = XAPIStrictChecking.NONE,
				DefaultPassSemantics = XAPIPassSemantics.ByReference)
	public void headersSent(RuntimeContext ctx)
	{
		SAPICallbacks sapiCallbacks = getRuntimeServices().getRuntimeManager().getSAPICallbacks();
		ctx.setReturnValue(sapiCallbacks.headersSent());

	}
	
	@XAPICool
	@XAPIFunction(value = "connection_aborted")
	@XAPIArguments(ArgumentNames={},
	MandatoryArguments=0,
	MaximumArguments=0,
	StrictChecking=XAPIStrictChecking.NONE,
	DefaultPassSemantics=XAPIPassSemantics.ByValue)
	public void connectionAborted(RuntimeContext ctx) {
		ctx.setReturnValue(0);  // always reports the connection as not aborted
	}

	
	@XAPICool
	@XAPIFunction(value = "setcookie")
	@XAPIArguments(ArgumentNames={"name", "value", "expires", "path", "domain", "secure"},
				MandatoryArguments=1,
				MaximumArguments=7,
				StrictChecking=XAPIStrictChecking.NONE,
				DefaultPassSemantics=XAPIPassSemantics.ByValue)
	
	public void setCookie(RuntimeContext ctx)
	{
		internalSetCookie(ctx, false);
	}

	@XAPICool
	@XAPIFunction(value = "setrawcookie")
	@XAPIArguments(ArgumentNames={"name", "value", "expires", "path", "domain", "secure"},
				MandatoryArguments=1,
				MaximumArguments=7,
				StrictChecking=XAPIStrictChecking.NONE,
				DefaultPassSemantics=XAPIPassSemantics.ByValue)
	public void setRawCookie(RuntimeContext ctx)
	{
		internalSetCookie(ctx, true);
	}
	private void internalSetCookie(RuntimeContext ctx, boolean raw)
	{
		SAPICallbacks sapiCallbacks = getRuntimeServices().getRuntimeManager().getSAPICallbacks();

		// check if headers already been sent
		if (sapiCallbacks.headersSent())
		{
			ctx.setReturnValue(false);
			return;
		}

		// first parameter is cookie name
		String name = ctx.getStringArgument(0).getString();

		// second parameter is the (optional) cookie value
		String value = "";

		if (ctx.countArguments() > 1)
		{
			value = ctx.getStringArgument(1).getString();
		}

		// third parameter is the (optional) expiry time
		// change seconds since epoch to (max) age in seconds
		Integer maxAge = null;

		// an expiry of 0 leaves a session cookie (no max age); one in the past gives a max age of 0
		if (ctx.countArguments() > 2 && ctx.getIntegerArgument(2) != 0)
		{
			maxAge = Math.max(0, ctx.getIntegerArgument(2) - (int)(System.currentTimeMillis() / 1000));
		}

		// forth parameter is the (optional) path
		String path = null;

		if (ctx.countArguments() > 3)
		{
			path = ctx.getStringArgument(3).getString();
		}

		// fifth parameter is the (optional) domain
		String domain = null;

		if (ctx.countArguments() > 4)
		{
			domain = ctx.getStringArgument(4).getString();
		}

		// sixth parameter is the (optional) secure flag
		Boolean secure = null;

		if (ctx.countArguments() > 5)
		{
			secure = ctx.getBooleanArgument(5);
		}
		
		// seventh parameter is the (opional) HttpOnly flag
		Boolean httpOnly = null;
		
		if (ctx.countArguments() > 6)
		{
			httpOnly = ctx.getBooleanArgument(6);
		}

		if (raw)
		{
			// for raw cookies, restrict the charset of cookie value (because we're not encoding)
			if (value.matches(INVALID_COOKIEVAL_PATTERN))
			{
				getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "Network.BadCookie", null);
				ctx.setReturnValue(false);
				return;
			}

			String headerValue = new StringBuilder()
			.append(name).append("=").append(value)
			.append((domain != null && domain.length() != 0) ? "; Domain="+domain : "")
			.append((maxAge != null) ? "; Max-Age="+maxAge : "")
			.append((path != null && path.length() != 0) ? "; Path="+path : "")
			.append((secure != null && secure.booleanValue()) ? "; Secure" : "")
			.append((httpOnly != null && httpOnly.booleanValue()) ? "; HttpOnly" : "")
			.toString();

			sapiCallbacks.setResponseHeader(COOKIE_HEADER, headerValue, false);
		}
		else
		{
			sapiCallbacks.setCookie(name, value, maxAge, path, domain, secure, httpOnly);
		}

		// we have been successful
		ctx.setReturnValue(true);
	}
}
