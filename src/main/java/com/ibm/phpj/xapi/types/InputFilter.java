/*
 * Defines a single-method contract that turns a list of string arrays into another list.
 */
package com.ibm.phpj.xapi.types;

import java.util.List;

public interface InputFilter {
	List<String[]> filter(List<String[]> input);
}
