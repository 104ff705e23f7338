/*
 * Stateless backing object attached to each EmptyIterator instance.
 */
package com.ibm.p8.library.spl;

public class EmptyIteratorObject 
	{
		}
