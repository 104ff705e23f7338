package com.ibm.p8.engine.core.array;

import com.ibm.p8.engine.core.CompareType;
import com.ibm.p8.engine.core.Invocable;
import com.ibm.p8.engine.core.Operators;
import com.ibm.p8.engine.core.PHPCallback;
import com.ibm.p8.engine.core.ThreadLocalRuntime;
import com.ibm.p8.engine.core.object.PHPMethod;
import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.xapi.LocaleService;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Comparator for array nodes that implements the various compare methods
 * supported by PHP.
 */
public class SortComparator implements Comparator<ArrayNode> {

	private PHPCallback callbackValue;
	private int sortFlags;

	private Collator collator = null;

	public SortComparator(PHPCallback callback, int sort_flags)
	{
		this.sortFlags = sort_flags;

		if (callback != null)
		{
			// mark the sort as using a user-defined callback
			this.sortFlags |= SortFlags.SORT_CALLBACK;
			this.callbackValue = callback;
		}
	}


	private static final int FIRST_ARGUMENT_LESS  =  -1;
	private static final int SECOND_ARGUMENT_LESS =   1;
	private static final int ARGUMENTS_EQUAL      =   0;

	public int compare(ArrayNode x, ArrayNode y)
	{
		PHPValue xData, yData;
		// SORT_USING_KEY selects keys over values. Boxed keys let integer and string keys go through
		// the same PHPValue comparisons as values.
		if ((sortFlags & SortFlags.SORT_USING_KEY) != 0)
		{ // if sorting by KEY
			xData = x.getBoxedKey(); yData = y.getBoxedKey();
		}
		else // sorting by VALUE
		{
			xData = x.getValue(); yData = y.getValue();
		}
		if (callbackValue != null)
		{
			PHPMethod phpMethod = callbackValue.getMethodToInvoke();
			Invocable method = null;
			if (phpMethod != null)
			{
				method = phpMethod.getMethodBody();
			}
			// When the callback's method body is unknown or takes the argument by reference, a
			// non-reference operand is cloned into a fresh reference. The callback can then write
			// through it without touching the stored value.
			if (method == null || method.getParameterPassSemantics(0) == XAPIPassSemantics.ByReference)
			{
				if (!xData.isEffectiveReference())
				{
					xData = xData.clone().newReference();
					xData.incReferences();
				}
			}
			if (method == null || method.getParameterPassSemantics(1) == XAPIPassSemantics.ByReference)
			{
				if (!yData.isEffectiveReference())
				{
					yData = yData.clone().newReference();
					yData.incReferences();
				}
			}
			PHPValue returnValue = callbackValue.invoke(new PHPValue[]{xData, yData});
			// Only the sign of the callback's integer result is kept, e.g. 42 gives 1 and -7 gives
			// -1. This path returns before the SORT_DESCENDING bit is applied.
			long rv = returnValue.getInt();
			if (rv < 0)
			{
				return FIRST_ARGUMENT_LESS;
			}
			else if (rv == 0)
			{
				return ARGUMENTS_EQUAL;
			}
			return SECOND_ARGUMENT_LESS;
		}
		else
		{
			int returnValue = 0;
			// The low 11 bits hold the compare mode, and bits from 0x800 up are options. Mode 0
			// and any unlisted mode fall back to the generic PHP compare.
			switch (sortFlags & SortFlags.SORT_TYPE_MASK)
			{
			case SortFlags.SORT_NUMERIC:
				double xNum = xData.getDouble ();
				double yNum = yData.getDouble ();
				if (xNum < yNum)
				{
					returnValue = FIRST_ARGUMENT_LESS;
				}
				else if (xNum > yNum)
				{
					returnValue = SECOND_ARGUMENT_LESS;
				}
				else
				{
					returnValue = ARGUMENTS_EQUAL;
				}
				break;
			case SortFlags.SORT_STRING:
				if (xData.getType() != PHPValue.Types.PHPTYPE_STRING)
				{
					xData = PHPString.create(xData.getJavaStringForOutput());
				}

				if (yData.getType() != PHPValue.Types.PHPTYPE_STRING)
				{
					yData = PHPString.create(yData.getJavaStringForOutput());
				}
				returnValue = Operators.compareStrings(xData, yData);
				break;
			case SortFlags.SORT_LOCALE_STRING:
			{
				// The collator is built on the first locale compare and reused for the rest of
				// this comparator's life, so a later collate setting is not picked up.
				if (collator == null)
				{
					// Get any collate setting from our environment
					LocaleService ls = ThreadLocalRuntime.getRuntimeInterpreter ().getRuntimeServices ().getLocaleService ();
					String lc_collate = ls.getCollate ();
					Locale locale = ls.getLocale (lc_collate);

					// Create a collator for this comparator
					collator = Collator.getInstance (locale);
				}
				String xString = xData.getJavaString();
				String yString = yData.getJavaString();

				returnValue = collator.compare (xString, yString);
				break;
			}
			case SortFlags.SORT_NAT_CASE_SENSITIVE:
				returnValue = Operators.compareStringsNatural (xData.getJavaStringForOutput(), yData.getJavaStringForOutput(), false);
				break;
			case SortFlags.SORT_NAT_CASE_INSENSITIVE:
				returnValue = Operators.compareStringsNatural (xData.getJavaStringForOutput(), yData.getJavaStringForOutput(), true);
				break;
			default:
				returnValue = Operators.compare (xData, yData, CompareType.COMPARE_EQUAL);
				break;
			}
			// descending order
			if ((sortFlags & SortFlags.SORT_DESCENDING) != 0)
			{
				returnValue = - returnValue;
			}
			return returnValue;
		}
	}
}
