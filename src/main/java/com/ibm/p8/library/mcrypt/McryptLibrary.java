/*
 * Exposes mcrypt-style PHP functions that encrypt or decrypt binary strings with Triple DES or
 * AES-128 in CBC or ECB mode. initExtension registers the PHP constants and creates the Algorithms
 * helper that does the cipher work. Each entry point reads its arguments and picks the mode and
 * direction partly from the name it was called under. It then hands off to performTransform, which
 * selects the cipher by name and sets either the result bytes or false as the return value.
 */
package com.ibm.p8.library.mcrypt;

import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.p8.utilities.util.InfoUtils;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.xapi.ExtensionBaseImpl;
import com.ibm.phpj.xapi.InvocationService;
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

import java.util.logging.Logger;

@XAPIExtension("mcrypt")
public final class McryptLibrary extends ExtensionBaseImpl {
	/** Logger instance */
	private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.Extensions);
	
	private Algorithms algorithms; 
	
	// Constants
	public static final String CIPHER_TRIPLEDES = "tripledes";
	/**
	 * These strings are also what performTransform compares against with case-sensitive equals, so
	 * a PHP caller must pass them exactly: "rijndael-128" matches, "RIJNDAEL-128" does not.
	 */
	public static final String CIPHER_AES128 = "rijndael-128";
	/**
	 * Mode constants are lower case; convertModeString upper-cases them to match ModeOfOperation
	 * names, so "cbc" becomes CBC.
	 */
	public static final String MODE_CBC = "cbc";
	public static final String MODE_ECB = "ecb";
	
	@Override
	public void initExtension(RuntimeServices runtimeServices) {
		super.initExtension(runtimeServices);
		
		// performTransform calls algorithms directly, so it has to be created here before any PHP
		// function of this extension runs.
		registerConstants();
		
		algorithms = new Algorithms(runtimeServices);

	}
	
	private void registerConstants(){
		VariableService variableService = getRuntimeServices().getVariableService();
		
		// This is the direction flag read by mcrypt_cbc: 0 means encrypt, while 1 or any other
		// integer decrypts.
		variableService.set(VariableScope.Constant, "MCRYPT_ENCRYPT", Integer.valueOf(0), getExtensionId());
		variableService.set(VariableScope.Constant, "MCRYPT_DECRYPT", Integer.valueOf(1), getExtensionId());
		
		// Triple DES cipher
		variableService.set(VariableScope.Constant, "MCRYPT_3DES", CIPHER_TRIPLEDES, getExtensionId());
		variableService.set(VariableScope.Constant, "MCRYPT_TRIPLEDES", CIPHER_TRIPLEDES, getExtensionId());
		
		// AES-128 cipher
		variableService.set(VariableScope.Constant, "MCRYPT_RIJNDAEL_128", CIPHER_AES128, getExtensionId());
		
		// Modes
		variableService.set(VariableScope.Constant, "MCRYPT_MODE_CBC", MODE_CBC, getExtensionId());
		variableService.set(VariableScope.Constant, "MCRYPT_MODE_ECB", MODE_ECB, getExtensionId());
	}

	@Override
	public StringBuffer extensionInformation(RuntimeServices runtimeServices) {
		StringBuffer buffer = new StringBuffer();
		
		XAPIExtension extensionAnnotation = getClass().getAnnotation(XAPIExtension.class);
		// The extension id is looked up from the annotation value, "mcrypt". It selects whose
		// configuration properties are listed after the one-row support table.
		int extensionId = runtimeServices.getExtensionManager().getExtensionId(extensionAnnotation.value());
		
		InfoUtils.php_info_print_table_start(runtimeServices, buffer);
		InfoUtils.php_info_print_table_row(runtimeServices, buffer, new String[] { "mcrypt Support", "enabled" }, true);
		InfoUtils.php_info_print_table_end(runtimeServices, buffer);
		InfoUtils.php_info_print_configuration_properties(runtimeServices, buffer, extensionId);

		return buffer;
	}
	
	/**
	 * Perform encryption or decryption in CBC mode, or in ECB mode when called as mcrypt_ecb
	 * @param runtimeContext
	 */
	@XAPICool
	@XAPIFunction("mcrypt_cbc")
	@XAPIArguments(
		ArgumentNames = {"cipher", "key", "data", "mode", "iv"},
		MandatoryArguments = 5, MaximumArguments=5,
		StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.ByValue
	)
	@XAPIAliases("mcrypt_ecb")
	public void mcrypt_cbc(RuntimeContext runtimeContext){
		
		final int ARG_CIPHER=0;
		final int ARG_KEY=1;
		final int ARG_DATA=2;
		final int ARG_MODE=3;
		final int ARG_IV=4;

		int argCount = runtimeContext.countArguments();
		// Four or five arguments are accepted. The fifth, the initialisation vector, stays null
		// when omitted and is passed on as null.
		if( argCount < 4 || argCount > 5) {
			wrongParameterCount();
			return;
		}
		
		String cipherStr = runtimeContext.getStringArgument(ARG_CIPHER).getString();
		
		byte[] key = runtimeContext.getStringArgument(ARG_KEY).getBinaryString();
		
		byte[] data = runtimeContext.getStringArgument(ARG_DATA).getBinaryString();
		
		//Get mode
		int transformVal =  runtimeContext.getIntegerArgument(ARG_MODE);
		
		byte[] iv = null;
		if( argCount == 5) {
			iv = runtimeContext.getStringArgument(ARG_IV).getBinaryString();
		}
		
		ModeOfOperation mode = ModeOfOperation.CBC;
		RuntimeServices runtimeServices = getRuntimeServices();
		InvocationService invocationService = runtimeServices.getInvocationService();	
		String activeFunction = invocationService.getActiveFunction();
		// Both names share this method; only the exact name mcrypt_ecb switches to ECB, and any
		// other name keeps CBC.
		if(activeFunction.equals("mcrypt_ecb")){
			mode = ModeOfOperation.ECB;
		}
		
		// Matches MCRYPT_ENCRYPT: 0 gives transform true, meaning encrypt, and MCRYPT_DECRYPT, 1,
		// gives false.
		boolean transform = (transformVal == 0) ? true : false;
		
		performTransform(runtimeContext,  cipherStr, key, data, iv, mode, transform);

	}
	
	/**
	 * Perform encryption or decryption using a variety of mode and block cipher combinations
	 * @param runtimeContext
	 */
	@XAPICool
	@XAPIFunction("mcrypt_encrypt")
	@XAPIArguments(
		ArgumentNames = {"cipher", "key", "data", "mode", "iv"},
		MandatoryArguments = 5, MaximumArguments=5,
		StrictChecking = XAPIStrictChecking.NONE,
		DefaultPassSemantics = XAPIPassSemantics.ByValue
	)
	@XAPIAliases("mcrypt_decrypt")
	public void mcrypt_encrypt(RuntimeContext runtimeContext){
		
		final int ARG_CIPHER=0;
		final int ARG_KEY=1;
		final int ARG_DATA=2;
		final int ARG_MODE=3;
		final int ARG_IV=4;

		int argCount = runtimeContext.countArguments();
		if( argCount < 4 || argCount > 5) {
			wrongParameterCount();
			return;
		}
		
		String cipherStr = runtimeContext.getStringArgument(ARG_CIPHER).getString();
		
		byte[] key = runtimeContext.getStringArgument(ARG_KEY).getBinaryString();
		
		byte[] data = runtimeContext.getStringArgument(ARG_DATA).getBinaryString();
		
		//Get mode
		String modeStr =  runtimeContext.getStringArgument(ARG_MODE).getString();
		
		byte[] iv = null;
		if( argCount == 5) {
			iv = runtimeContext.getStringArgument(ARG_IV).getBinaryString();
		}
		
		// A mode string with no matching constant yields null. That raises an mcrypt.initFailure
		// warning and returns false before any cipher work.
		ModeOfOperation mode = convertModeString(modeStr);
		if(mode == null){
			getRuntimeServices().raiseDocRefError(null,null,null,XAPIErrorType.Warning, 
					null,"mcrypt.initFailure",null);
			runtimeContext.setReturnValue(false);
			return;
		}
		
		RuntimeServices runtimeServices = getRuntimeServices();
		InvocationService invocationService = runtimeServices.getInvocationService();	
		String activeFunction = invocationService.getActiveFunction();
		boolean transform = true;
		// Called as mcrypt_decrypt, the direction flips to false; any other active name, such as
		// mcrypt_encrypt, encrypts.
		if(activeFunction.equals("mcrypt_decrypt")){
			transform = false;
		}
		
		performTransform(runtimeContext,  cipherStr, key, data, iv, mode, transform);

	}
	
	/**
	 * Sets false first so that every early return, whether for an unknown cipher or a thrown
	 * exception, leaves false as the PHP result. Only a completed call to Algorithms replaces it
	 * with the result bytes. A transform of true encrypts and false decrypts.
	 */
	private void performTransform(RuntimeContext runtimeContext, String cipherStr, 
			byte[] key, byte[] data, byte[] iv, ModeOfOperation mode, boolean transform){
		
		//Default return value
		runtimeContext.setReturnValue(false);

		byte[] result;
		
		try{
			if(cipherStr.equals(CIPHER_AES128)){
				result = algorithms.aes128(key, data, mode, iv, transform);
			}else if(cipherStr.equals(CIPHER_TRIPLEDES)){
				result = algorithms.tripleDES(key, data, mode, iv, transform);
			}else{
				this.getRuntimeServices().raiseDocRefError(null,null,null,XAPIErrorType.Warning, 
						null,"mcrypt.initFailure",null);
				return;
			}
		}catch (Exception e) {
			// Any exception from the cipher helpers is logged when INFO is enabled and reported as
			// the same initFailure warning, leaving false as the result.
			if (LOGGER.isLoggable(SAPILevel.INFO)) {
				LOGGER.log(SAPILevel.INFO, "5599", e);
			}
			getRuntimeServices().raiseDocRefError(null,null,null,XAPIErrorType.Warning, 
					null,"mcrypt.initFailure",null);
			return;
		}
		
		runtimeContext.setReturnValue(result);
	}
	
	private ModeOfOperation convertModeString(String modeStr){
		ModeOfOperation mode;
		try{
			// Upper-cases the string and then looks up the enum constant, so "ecb" gives ECB. The
			// exception thrown for a name with no constant is caught and turned into null.
			mode = ModeOfOperation.valueOf(modeStr.toUpperCase());
		}catch (Exception e){
			mode = null;
		}
		return mode;
	}
}
