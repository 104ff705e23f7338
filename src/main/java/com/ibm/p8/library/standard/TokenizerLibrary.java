/*
 * Provides a tokenizer extension to PHP scripts on this runtime. At initialisation it publishes a
 * fixed table of T_* integer constants, and it offers token_get_all and token_name as callable
 * functions. Both functions check their PHP-level arguments through the invocation service's
 * parseArguments, return null when that gives null, and otherwise hand the real work to the
 * invocation service (getTokens or getTokenName). token_get_all first turns the source string into
 * bytes through the environment service and turns any XAPIException into an empty array, while
 * token_name renames a few returned names to their alias names. The only shared state is the
 * runtime services reached through getRuntimeServices(), so constants are registered only after
 * the base initExtension call.
 */
package com.ibm.p8.library.standard;

import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.xapi.ExtensionBaseImpl;
import com.ibm.phpj.xapi.InvocationService;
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
import com.ibm.phpj.xapi.annotations.XAPIVersion;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.types.XAPIString;

/**
 * Implementation of PHP's tokenizer library
 * http://www.php.net/manual/en/book.tokenizer.php 
 *
 */
@XAPIExtension("tokenizer")
@XAPIVersion("0.1")
public class TokenizerLibrary extends ExtensionBaseImpl {

	/**
	 * The base call comes first because registerConstants reads the services back through
	 * getRuntimeServices() and never uses the runtimeServices parameter directly.
	 */
	@Override
	public void initExtension(RuntimeServices runtimeServices){
		super.initExtension(runtimeServices);
		registerConstants();
	}
	
	/**
	 * Register Tokenizer Extension constants into Constant Manager
	 */
	private void registerConstants() {

		//Extension name (tokenizer)
		XAPIExtension extensionAnnotation = this.getClass().getAnnotation(XAPIExtension.class);		
		// The id is looked up by the name in this class's own XAPIExtension annotation, here
		// "tokenizer". It is passed with every constant below so that the variable service records
		// them as belonging to this extension.
		int extensionId = getRuntimeServices().getExtensionManager().getExtensionId(extensionAnnotation.value());

		// One VariableService is fetched once and reused for every set call. Each call passes
		// VariableScope.Constant, the name PHP code will use, the boxed value and the owning
		// extension id.
		VariableService variableService = getRuntimeServices().getVariableService();

		// Each value is parsed from a decimal string, so Integer.valueOf("43") boxes the int 43,
		// the same as Integer.valueOf(43). PHP code compares these constants with token ids and
		// passes them to token_name, so each number has to agree with the ids the invocation
		// service uses. Changing one changes what those comparisons and lookups see.
		variableService.set(VariableScope.Constant, "T_INCLUDE", Integer.valueOf("43"), extensionId);  /* T_INCLUDE */      
		variableService.set(VariableScope.Constant, "T_INCLUDE_ONCE", Integer.valueOf("44"), extensionId);  /* T_INCLUDE_ONCE */
		variableService.set(VariableScope.Constant, "T_EVAL", Integer.valueOf("45"), extensionId);  /* T_EVAL */
		variableService.set(VariableScope.Constant, "T_REQUIRE", Integer.valueOf("46"), extensionId);  /* T_REQUIRE */
		variableService.set(VariableScope.Constant, "T_REQUIRE_ONCE", Integer.valueOf("47"), extensionId);  /* T_REQUIRE_ONCE */
		// From here on, single-symbol and operator tokens are named after their text, which the
		// trailing comment shows, for example T_COMMA for ",". The entries are not sorted by
		// value, and operator numbers interleave with keyword numbers, so find a value by
		// searching rather than by position.
		variableService.set(VariableScope.Constant, "T_COMMA", Integer.valueOf("77"), extensionId);  /* , (T_) */
		variableService.set(VariableScope.Constant, "T_LOGICAL_OR", Integer.valueOf("110"), extensionId);  /* or (T_) */
		variableService.set(VariableScope.Constant, "T_LOGICAL_XOR", Integer.valueOf("111"), extensionId);  /* xor (T_) */
		variableService.set(VariableScope.Constant, "T_LOGICAL_AND", Integer.valueOf("112"), extensionId);  /* and (T_) */
		variableService.set(VariableScope.Constant, "T_PRINT", Integer.valueOf("48"), extensionId);  /* T_PRINT */
		// T_EQUAL takes 10, and the compound assignments from += to >>= take the consecutive
		// values 11 through 21, in the order listed.
		variableService.set(VariableScope.Constant, "T_EQUAL", Integer.valueOf("10"), extensionId);  /* = (T_) */
		variableService.set(VariableScope.Constant, "T_PLUS_EQUAL", Integer.valueOf("11"), extensionId);  /* += (T_) */
		variableService.set(VariableScope.Constant, "T_MINUS_EQUAL", Integer.valueOf("12"), extensionId);  /* -= (T_) */
		variableService.set(VariableScope.Constant, "T_MUL_EQUAL", Integer.valueOf("13"), extensionId);  /* *= (T_) */
		variableService.set(VariableScope.Constant, "T_DIV_EQUAL", Integer.valueOf("14"), extensionId);  /* /= (T_) */
		variableService.set(VariableScope.Constant, "T_CONCAT_EQUAL", Integer.valueOf("15"), extensionId);  /* .= (T_) */
		variableService.set(VariableScope.Constant, "T_MOD_EQUAL", Integer.valueOf("16"), extensionId);  /* %= (T_) */
		variableService.set(VariableScope.Constant, "T_AND_EQUAL", Integer.valueOf("17"), extensionId);  /* &= (T_) */
		variableService.set(VariableScope.Constant, "T_OR_EQUAL", Integer.valueOf("18"), extensionId);  /* |= (T_) */
		variableService.set(VariableScope.Constant, "T_XOR_EQUAL", Integer.valueOf("19"), extensionId);  /* ^= (T_) */
		variableService.set(VariableScope.Constant, "T_SL_EQUAL", Integer.valueOf("20"), extensionId);  /* <<= (T_) */
		variableService.set(VariableScope.Constant, "T_SR_EQUAL", Integer.valueOf("21"), extensionId);  /* >>= (T_) */
		variableService.set(VariableScope.Constant, "T_QUESTION", Integer.valueOf("78"), extensionId);  /* ? (T_) */
		variableService.set(VariableScope.Constant, "T_COLON", Integer.valueOf("69"), extensionId);  /* : (T_) */
		variableService.set(VariableScope.Constant, "T_BOOLEAN_OR", Integer.valueOf("79"), extensionId);  /* || (T_) */
		variableService.set(VariableScope.Constant, "T_BOOLEAN_AND", Integer.valueOf("73"), extensionId);  /* && (T_) */
		variableService.set(VariableScope.Constant, "T_VERTICAL_LINE", Integer.valueOf("70"), extensionId);  /* | (T_) */
		variableService.set(VariableScope.Constant, "T_CARET", Integer.valueOf("67"), extensionId);  /* ^ (T_) */
		variableService.set(VariableScope.Constant, "T_AMPERSAND", Integer.valueOf("22"), extensionId);  /* & (T_) */
		// The comparison operators use the consecutive block 113 through 121, from == through >=,
		// and T_INSTANCEOF continues the run at 122 further down.
		variableService.set(VariableScope.Constant, "T_IS_EQUAL", Integer.valueOf("113"), extensionId);  /* == (T_) */
		variableService.set(VariableScope.Constant, "T_IS_NOT_EQUAL", Integer.valueOf("114"), extensionId);  /* != (T_) */
		variableService.set(VariableScope.Constant, "T_SHR_EQUAL", Integer.valueOf("115"), extensionId);  /* <> (T_) */
		variableService.set(VariableScope.Constant, "T_IS_IDENTICAL", Integer.valueOf("116"), extensionId);  /* === (T_) */
		variableService.set(VariableScope.Constant, "T_IS_NOT_IDENTICAL", Integer.valueOf("117"), extensionId);  /* !== (T_) */
		variableService.set(VariableScope.Constant, "T_LT", Integer.valueOf("118"), extensionId);  /* < (T_) */
		variableService.set(VariableScope.Constant, "T_IS_SMALLER_OR_EQUAL", Integer.valueOf("119"), extensionId);  /* <= (T_) */
		variableService.set(VariableScope.Constant, "T_GT", Integer.valueOf("120"), extensionId);  /* > (T_) */
		variableService.set(VariableScope.Constant, "T_IS_GREATER_OR_EQUAL", Integer.valueOf("121"), extensionId);  /* >= (T_) */
		variableService.set(VariableScope.Constant, "T_SL", Integer.valueOf("30"), extensionId);  /* << (T_) */
		variableService.set(VariableScope.Constant, "T_SR", Integer.valueOf("31"), extensionId);  /* >> (T_) */
		variableService.set(VariableScope.Constant, "T_PLUS", Integer.valueOf("2"), extensionId);  /* + (T_) */
		variableService.set(VariableScope.Constant, "T_MINUS", Integer.valueOf("3"), extensionId);  /* - (T_) */
		variableService.set(VariableScope.Constant, "T_PERIOD", Integer.valueOf("32"), extensionId);  /* . (T_) */
		variableService.set(VariableScope.Constant, "T_ASTERISK", Integer.valueOf("23"), extensionId);  /* * (T_) */
		variableService.set(VariableScope.Constant, "T_SLASH", Integer.valueOf("24"), extensionId);  /* / (T_) */
		variableService.set(VariableScope.Constant, "T_PERCENT", Integer.valueOf("25"), extensionId);  /* % (T_) */
		variableService.set(VariableScope.Constant, "T_EXCLAMATION", Integer.valueOf("49"), extensionId);  /* ! (T_) */
		variableService.set(VariableScope.Constant, "T_INSTANCEOF", Integer.valueOf("122"), extensionId);  /* instanceof (T_) */
		variableService.set(VariableScope.Constant, "T_TILDE", Integer.valueOf("50"), extensionId);  /* ~ (T_) */
		variableService.set(VariableScope.Constant, "T_INC", Integer.valueOf("4"), extensionId);  /* ++ (T_) */
		variableService.set(VariableScope.Constant, "T_DEC", Integer.valueOf("5"), extensionId);  /* -- (T_) */
		// The casts take 51 through 58 in listed order, so T_FLOAT_CAST at 58 is a separate id
		// from T_DOUBLE_CAST at 52.
		variableService.set(VariableScope.Constant, "T_INT_CAST", Integer.valueOf("51"), extensionId);  /* (int) (T_) */
		variableService.set(VariableScope.Constant, "T_DOUBLE_CAST", Integer.valueOf("52"), extensionId);  /* (double) (T_) */
		variableService.set(VariableScope.Constant, "T_STRING_CAST", Integer.valueOf("53"), extensionId);  /* (string) (T_) */
		variableService.set(VariableScope.Constant, "T_ARRAY_CAST", Integer.valueOf("54"), extensionId);  /* (array) (T_) */
		variableService.set(VariableScope.Constant, "T_OBJECT_CAST", Integer.valueOf("55"), extensionId);  /* (object) (T_) */
		variableService.set(VariableScope.Constant, "T_BOOL_CAST", Integer.valueOf("56"), extensionId);  /* (bool) (T_) */
		variableService.set(VariableScope.Constant, "T_UNSET_CAST", Integer.valueOf("57"), extensionId);  /* (unset) (T_) */
		variableService.set(VariableScope.Constant, "T_FLOAT_CAST", Integer.valueOf("58"), extensionId);  /* (float) (T_) */
		variableService.set(VariableScope.Constant, "T_AT_MARK", Integer.valueOf("59"), extensionId);  /* @ (T_) */
		variableService.set(VariableScope.Constant, "T_BRACKET_OPEN", Integer.valueOf("80"), extensionId);  /* [ (T_) */
		variableService.set(VariableScope.Constant, "T_NEW", Integer.valueOf("33"), extensionId);  /* T_NEW */
		variableService.set(VariableScope.Constant, "T_CLONE", Integer.valueOf("60"), extensionId);  /* T_CLONE */
		variableService.set(VariableScope.Constant, "T_EXIT", Integer.valueOf("61"), extensionId);  /* T_EXIT */
		variableService.set(VariableScope.Constant, "T_DIE", Integer.valueOf("62"), extensionId);  /* T_DIE */
		// Most opening control-flow keywords sit between 81 and 92 (T_WHILE at 74 is an
		// exception). The closing and continuation forms, such as T_ELSEIF 123, T_ENDIF 125 and
		// T_ENDSWITCH 131, sit between 123 and 131.
		variableService.set(VariableScope.Constant, "T_IF", Integer.valueOf("81"), extensionId);  /* T_IF */
		variableService.set(VariableScope.Constant, "T_ELSEIF", Integer.valueOf("123"), extensionId);  /* T_ELSEIF */
		variableService.set(VariableScope.Constant, "T_ELSE", Integer.valueOf("124"), extensionId);  /* T_ELSE */
		variableService.set(VariableScope.Constant, "T_ENDIF", Integer.valueOf("125"), extensionId);  /* T_ENDIF */
		variableService.set(VariableScope.Constant, "T_LNUMBER", Integer.valueOf("26"), extensionId);  /* T_LNUMBER */
		variableService.set(VariableScope.Constant, "T_DNUMBER", Integer.valueOf("27"), extensionId);  /* T_DNUMBER */
		variableService.set(VariableScope.Constant, "T_STRING", Integer.valueOf("7"), extensionId);  /* T_STRING */
		variableService.set(VariableScope.Constant, "T_STRING_VARNAME", Integer.valueOf("63"), extensionId);  /* T_STRING_VARNAME */
		variableService.set(VariableScope.Constant, "T_VARIABLE", Integer.valueOf("1"), extensionId);  /* T_VARIABLE */
		variableService.set(VariableScope.Constant, "T_NUM_STRING", Integer.valueOf("126"), extensionId);  /* T_NUM_STRING */
		variableService.set(VariableScope.Constant, "T_INLINE_HTML", Integer.valueOf("82"), extensionId);  /* T_INLINE_HTML */
		variableService.set(VariableScope.Constant, "T_CHARACTER", Integer.valueOf("145"), extensionId);  /* T_CHARACTER */
		variableService.set(VariableScope.Constant, "T_BAD_CHARACTER", Integer.valueOf("146"), extensionId);  /* T_BAD_CHARACTER */
		variableService.set(VariableScope.Constant, "T_ENCAPSED_AND_WHITESPACE", Integer.valueOf("68"), extensionId);  /* T_ENCAPSED_AND_WHITESPACE */
		variableService.set(VariableScope.Constant, "T_CONSTANT_ENCAPSED_STRING", Integer.valueOf("71"), extensionId);  /* T_CONSTANT_ENCAPSED_STRING */
		variableService.set(VariableScope.Constant, "T_ECHO", Integer.valueOf("83"), extensionId);  /* T_ECHO */
		variableService.set(VariableScope.Constant, "T_DO", Integer.valueOf("84"), extensionId);  /* T_DO */
		variableService.set(VariableScope.Constant, "T_WHILE", Integer.valueOf("74"), extensionId);  /* T_WHILE */
		variableService.set(VariableScope.Constant, "T_ENDWHILE", Integer.valueOf("127"), extensionId);  /* T_ENDWHILE */
		variableService.set(VariableScope.Constant, "T_FOR", Integer.valueOf("85"), extensionId);  /* T_FOR */
		variableService.set(VariableScope.Constant, "T_ENDFOR", Integer.valueOf("128"), extensionId);  /* T_ENDFOR */
		variableService.set(VariableScope.Constant, "T_FOREACH", Integer.valueOf("86"), extensionId);  /* T_FOREACH */
		variableService.set(VariableScope.Constant, "T_ENDFOREACH", Integer.valueOf("129"), extensionId);  /* T_ENDFOREACH */
		variableService.set(VariableScope.Constant, "T_DECLARE", Integer.valueOf("87"), extensionId);  /* T_DECLARE */
		variableService.set(VariableScope.Constant, "T_ENDDECLARE", Integer.valueOf("130"), extensionId);  /* T_ENDDECLARE */
		variableService.set(VariableScope.Constant, "T_AS", Integer.valueOf("101"), extensionId);  /* T_AS */
		variableService.set(VariableScope.Constant, "T_SWITCH", Integer.valueOf("88"), extensionId);  /* T_SWITCH */
		variableService.set(VariableScope.Constant, "T_ENDSWITCH", Integer.valueOf("131"), extensionId);  /* T_ENDSWITCH */
		variableService.set(VariableScope.Constant, "T_CASE", Integer.valueOf("102"), extensionId);  /* T_CASE */
		variableService.set(VariableScope.Constant, "T_DEFAULT", Integer.valueOf("103"), extensionId);  /* T_DEFAULT */
		variableService.set(VariableScope.Constant, "T_BREAK", Integer.valueOf("89"), extensionId);  /* T_BREAK */
		variableService.set(VariableScope.Constant, "T_CONTINUE", Integer.valueOf("90"), extensionId);  /* T_CONTINUE */
		variableService.set(VariableScope.Constant, "T_FUNCTION", Integer.valueOf("104"), extensionId);  /* T_FUNCTION */
		variableService.set(VariableScope.Constant, "T_CONST", Integer.valueOf("132"), extensionId);  /* T_CONST */
		variableService.set(VariableScope.Constant, "T_RETURN", Integer.valueOf("91"), extensionId);  /* T_RETURN */
		variableService.set(VariableScope.Constant, "T_TRY", Integer.valueOf("92"), extensionId);  /* T_TRY */
		variableService.set(VariableScope.Constant, "T_CATCH", Integer.valueOf("133"), extensionId);  /* T_CATCH */
		variableService.set(VariableScope.Constant, "T_THROW", Integer.valueOf("93"), extensionId);  /* T_THROW */
		variableService.set(VariableScope.Constant, "T_USE", Integer.valueOf("94"), extensionId);  /* T_USE */
		variableService.set(VariableScope.Constant, "T_GLOBAL", Integer.valueOf("95"), extensionId);  /* T_GLOBAL */
		variableService.set(VariableScope.Constant, "T_STATIC", Integer.valueOf("72"), extensionId);  /* T_STATIC */
		variableService.set(VariableScope.Constant, "T_ABSTRACT", Integer.valueOf("96"), extensionId);  /* T_ABSTRACT */
		variableService.set(VariableScope.Constant, "T_FINAL", Integer.valueOf("97"), extensionId);  /* T_FINAL */
		variableService.set(VariableScope.Constant, "T_PRIVATE", Integer.valueOf("105"), extensionId);  /* T_PRIVATE */
		variableService.set(VariableScope.Constant, "T_PROTECTED", Integer.valueOf("106"), extensionId);  /* T_PROTECTED */
		variableService.set(VariableScope.Constant, "T_PUBLIC", Integer.valueOf("107"), extensionId);  /* T_PUBLIC */
		variableService.set(VariableScope.Constant, "T_VAR", Integer.valueOf("134"), extensionId);  /* T_VAR */
		variableService.set(VariableScope.Constant, "T_UNSET", Integer.valueOf("98"), extensionId);  /* T_UNSET */
		variableService.set(VariableScope.Constant, "T_ISSET", Integer.valueOf("64"), extensionId);  /* T_ISSET */
		variableService.set(VariableScope.Constant, "T_EMPTY", Integer.valueOf("65"), extensionId);  /* T_EMPTY */
		variableService.set(VariableScope.Constant, "T_HALT_COMPILER", Integer.valueOf("135"), extensionId);  /* T_HALT_COMPILER */
		variableService.set(VariableScope.Constant, "T_CLASS", Integer.valueOf("108"), extensionId);  /* T_CLASS */
		variableService.set(VariableScope.Constant, "T_INTERFACE", Integer.valueOf("136"), extensionId);  /* T_INTERFACE */
		variableService.set(VariableScope.Constant, "T_EXTENDS", Integer.valueOf("137"), extensionId);  /* T_EXTENDS */
		variableService.set(VariableScope.Constant, "T_IMPLEMENTS", Integer.valueOf("138"), extensionId);  /* T_IMPLEMENTS */
		variableService.set(VariableScope.Constant, "T_OBJECT_OPERATOR", Integer.valueOf("109"), extensionId);  /* -> (T_) */
		variableService.set(VariableScope.Constant, "T_DOUBLE_ARROW", Integer.valueOf("139"), extensionId);  /* => (T_) */
		variableService.set(VariableScope.Constant, "T_LIST", Integer.valueOf("34"), extensionId);  /* T_LIST */
		variableService.set(VariableScope.Constant, "T_ARRAY", Integer.valueOf("28"), extensionId);  /* T_ARRAY */
		variableService.set(VariableScope.Constant, "T_CLASS_C", Integer.valueOf("35"), extensionId);  /* T_CLASS_C */
		variableService.set(VariableScope.Constant, "T_METHOD_C", Integer.valueOf("36"), extensionId);  /* T_METHOD_C */
		// T_METHOD is an alias that shares 36 with T_METHOD_C, so both constants compare equal to
		// the same token id. The same pattern repeats for T_FUNC with 37, T_LINE with 38 and
		// T_FILE with 39. token_name rewrites the _C name to the short alias for 38 and 39, but
		// not for 36 and 37, where it returns whatever name getTokenName gives.
		variableService.set(VariableScope.Constant, "T_METHOD", Integer.valueOf("36"), extensionId);  /* T_METHOD_C */
		variableService.set(VariableScope.Constant, "T_FUNC_C", Integer.valueOf("37"), extensionId);  /* T_FUNC_C */
		variableService.set(VariableScope.Constant, "T_FUNC", Integer.valueOf("37"), extensionId);  /* T_FUNC_C */
		variableService.set(VariableScope.Constant, "T_LINE_C", Integer.valueOf("38"), extensionId);  /* T_LINE_C */
		variableService.set(VariableScope.Constant, "T_LINE", Integer.valueOf("38"), extensionId);  /* T_LINE_C */
		variableService.set(VariableScope.Constant, "T_FILE_C", Integer.valueOf("39"), extensionId);  /* T_FILE_C */
		variableService.set(VariableScope.Constant, "T_FILE", Integer.valueOf("39"), extensionId);  /* T_FILE_C */
		variableService.set(VariableScope.Constant, "T_COMMENT", Integer.valueOf("147"), extensionId);  /* T_COMMENT */
		variableService.set(VariableScope.Constant, "T_DOC_COMMENT", Integer.valueOf("140"), extensionId);  /* T_DOC_COMMENT */
		variableService.set(VariableScope.Constant, "T_OPEN_TAG", Integer.valueOf("148"), extensionId);  /* T_OPEN_TAG */
		variableService.set(VariableScope.Constant, "T_OPEN_TAG_WITH_ECHO", Integer.valueOf("149"), extensionId);  /* T_OPEN_TAG_WITH_ECHO */
		variableService.set(VariableScope.Constant, "T_CLOSE_TAG", Integer.valueOf("150"), extensionId);  /* T_CLOSE_TAG */
		variableService.set(VariableScope.Constant, "T_WHITESPACE", Integer.valueOf("151"), extensionId);  /* T_WHITESPACE */
		variableService.set(VariableScope.Constant, "T_START_HEREDOC", Integer.valueOf("141"), extensionId);  /* T_START_HEREDOC */
		variableService.set(VariableScope.Constant, "T_END_HEREDOC", Integer.valueOf("142"), extensionId);  /* T_END_HEREDOC */
		variableService.set(VariableScope.Constant, "T_DOLLAR_OPEN_CURLY_BRACES", Integer.valueOf("6"), extensionId);  /* T_DOLLAR_OPEN_CURLY_BRACES */
		variableService.set(VariableScope.Constant, "T_CURLY_OPEN", Integer.valueOf("9"), extensionId);  /* T_CURLY_OPEN */
		variableService.set(VariableScope.Constant, "T_PAAMAYIM_NEKUDOTAYIM", Integer.valueOf("143"), extensionId);  /* T_PAAMAYIM_NEKUDOTAYIM */
		// T_DOUBLE_COLON shares 143 with T_PAAMAYIM_NEKUDOTAYIM, and token_name reports that id as
		// T_DOUBLE_COLON. Likewise, T_SEMI_COLON and T_SEMICOLON just below both hold 66, so a
		// script may use either spelling.
		variableService.set(VariableScope.Constant, "T_DOUBLE_COLON", Integer.valueOf("143"), extensionId);  /* T_PAAMAYIM_NEKUDOTAYIM */
		variableService.set(VariableScope.Constant, "T_SEMI_COLON", Integer.valueOf("66"), extensionId);  /* ; (T_) */
		variableService.set(VariableScope.Constant, "T_SEMICOLON", Integer.valueOf("66"), extensionId);  /* ; (T_) */
		variableService.set(VariableScope.Constant, "T_LPAR", Integer.valueOf("29"), extensionId);  /* ((T_) */
		variableService.set(VariableScope.Constant, "T_RPAR", Integer.valueOf("99"), extensionId);  /* ) (T_) */
		variableService.set(VariableScope.Constant, "T_CURLY_CLOSE", Integer.valueOf("100"), extensionId);  /* } (T_) */
		variableService.set(VariableScope.Constant, "T_BRACKET_CLOSE", Integer.valueOf("144"), extensionId);  /* ] (T_) */
		variableService.set(VariableScope.Constant, "T_DOUBLE_QUOTE", Integer.valueOf("75"), extensionId);  /* " (T_) */
		variableService.set(VariableScope.Constant, "T_SINGLE_QUOTE", Integer.valueOf("76"), extensionId);  /* ' (T_) */
		variableService.set(VariableScope.Constant, "T_BACK_QUOTE", Integer.valueOf("40"), extensionId);  /* ` (T_) */
		variableService.set(VariableScope.Constant, "T_DOLLAR", Integer.valueOf("8"), extensionId);  /* $ (T_) */
		// T_BINARY and T_LOWER_BINARY close the block with 41 and 42. A new token needs its own
		// set call here with an id not already in use, unless it is meant as an alias of an
		// existing one.
		variableService.set(VariableScope.Constant, "T_BINARY", Integer.valueOf("41"), extensionId);  /* T_BINARY */
		variableService.set(VariableScope.Constant, "T_LOWER_BINARY", Integer.valueOf("42"), extensionId);  /* T_LOWER_BINARY */
		
	}

	/**
	 * token_get_all( string $source );
	 * 
	 * This function parses a given PHP source data passed to source into PHP 
	 * language tokens, and returns an array consisting these tokens. 
	 * 
	 * Each token value by default is its own string value in the tokens array,
	 * but if it is a multi-character token, it returns an array instead, comprising 
	 * the following elements: 
	 *  index 0. - The Token ID 
	 *  index 1. - The token value 
	 *  index 2. - The line number of the token is present at
	 * 
	 * @param runtimeContext current runtime context
	 */

	@XAPICool
	@XAPIFunction("token_get_all")
	@XAPIArguments(
			ArgumentNames = {"source"},   
			MandatoryArguments = 1,
			MaximumArguments = 1,
			StrictChecking = XAPIStrictChecking.NONE,
			DefaultPassSemantics = XAPIPassSemantics.ByValue
			)
			public void tokenGetAll(
					RuntimeContext runtimeContext 
					)
	{

		// "s" asks parseArguments for one string argument, which is why index 0 of the result is
		// cast to XAPIString below. Changing the specifier without changing that cast would raise
		// a ClassCastException.
		final String ARGUMENTS_SPECIFIER = "s";
		final int SOURCE_ARGUMENT = 0;

		// Services are fetched on each call through the base class instead of being cached in
		// fields, so the class itself holds no fields between calls.
		RuntimeServices runtimeServices = getRuntimeServices();
		InvocationService invocationService = runtimeServices.getInvocationService();
		// The argument count comes from the live call, so parseArguments checks what the script
		// actually passed against the specifier. The last flag is false in both functions.
		Object[] arguments = invocationService.parseArguments(runtimeContext,   
				runtimeContext.countArguments(),
				ARGUMENTS_SPECIFIER,
				false
				);

		// A null array is treated as failed argument parsing. The function then returns PHP null
		// and never reaches the tokenizer.
		if (arguments == null){
			runtimeContext.setReturnValue(null);
			return;
		}

		// getString gives the Java string, which is then encoded with the environment service
		// because getTokens takes a byte array rather than characters.
		String scriptStr = ((XAPIString)arguments[SOURCE_ARGUMENT]).getString();
		// encodeScriptString runs before the try block, so an exception thrown here is not turned
		// into an empty array and reaches the caller.
		byte[] scriptBytes = runtimeServices.getEnvironmentService().encodeScriptString(scriptStr);    		

		try {
			// The token array is built in one call and set as the return value unchanged. Nothing
			// here inspects, filters or renumbers its elements.
			XAPIArray returnArray = invocationService.getTokens(runtimeContext, scriptBytes);
			runtimeContext.setReturnValue(returnArray);
		}
		catch(XAPIException exc){ // empty array returned if code is invalid e.g. <?=/ 
			// A fresh empty array is returned rather than null or false, so the script gets an
			// array back on this path as well as on success.
			XAPIArray emptyArray = runtimeContext.createArray();
			runtimeContext.setReturnValue(emptyArray);
		}
	}

	/**
	 * token_name( int $token )
	 * 
	 * Given a valid PHP token identifier, this function will return its name as a string.
	 * 
	 * @param runtimeContext current runtime context
	 */

	@XAPICool
	@XAPIFunction("token_name")
	@XAPIArguments(
			ArgumentNames = {"token"},   
			MandatoryArguments = 1,
			MaximumArguments = 1,
			StrictChecking = XAPIStrictChecking.NONE,
			DefaultPassSemantics = XAPIPassSemantics.ByValue
			)
			public void tokenName(
					RuntimeContext runtimeContext  
					)

	{

		// "l" asks for one integer argument. The parsed array serves only as a success check,
		// because the value itself is read again below.
		final String ARGUMENTS_SPECIFIER = "l";
		RuntimeServices runtimeServices = getRuntimeServices();
		InvocationService invocationService = runtimeServices.getInvocationService();
		Object[] arguments = invocationService.parseArguments(runtimeContext,   
				runtimeContext.countArguments(),
				ARGUMENTS_SPECIFIER,
				false
				);

		// This follows the same failure rule as token_get_all: a null array from parseArguments
		// gives PHP null and skips the lookup.
		if (arguments == null){
			runtimeContext.setReturnValue(null);
			return;
		}

		// The id is read straight from the call with getIntegerArgument(0) and turned into a name
		// by getTokenName. The checks below call equals on the result, so that lookup must return
		// a non-null string. For example, a lookup that yields "T_LINE_C" reaches the script as
		// "T_LINE", matching the alias constant that holds 38.
		String retVal = invocationService.getTokenName(runtimeContext.getIntegerArgument(0));
		// An empty name is the only case mapped to "UNKNOWN". Every other name passes through
		// unchanged, apart from the three rewrites below.
		if(retVal.equals("")){
			retVal = "UNKNOWN";
		}
		else if (retVal.equals("T_LINE_C")){
			retVal = "T_LINE";
		}
		else if (retVal.equals("T_FILE_C")){
			retVal = "T_FILE";
		}
		else if (retVal.equals("T_PAAMAYIM_NEKUDOTAYIM")){
			retVal = "T_DOUBLE_COLON";
		}
		
		// Every path that gets past the null check ends here, so the script receives a PHP string:
		// the looked-up name, one of the three aliases, or "UNKNOWN".
		runtimeContext.setReturnValue(retVal);

	}

}
