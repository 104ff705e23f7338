package com.ibm.p8.utilities.log;

import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.logging.SAPIRecord;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * 
 * An extension of java.util.logging.Formatter class and is used for formatting log
 * records into a single line which presents the record in a nicer format than the regular formatter
 * 
 */
public class P8Formatter extends Formatter {
	
	/**
	 * Formatter for the default DateTime Format based on the current Locale
	 */
	private DateFormat aDateFormatter = DateFormat.getDateTimeInstance();

	/**
	 * Format the given LogRecord.
	 */
	public String format(LogRecord record) {

		String comp = "Not provided";
		if (record instanceof SAPIRecord) {
			comp = ((SAPIRecord) record).getComponent().name();
		}

		
		Date currentDateTime = new Date(record.getMillis());

		String dt = aDateFormatter.format(currentDateTime);
		String msg = formatMessage(record);
		
		String levelStr;
		// Compared by identity against the SAPILevel constant; that level prints as "EXC" instead
		// of its name.
		if(record.getLevel()==SAPILevel.UNEXPECTED_EXCEPTION)
			levelStr = "EXC";
		else
			levelStr = record.getLevel().getName();

		int threadId = record.getThreadID();

		java.util.Formatter formatter = new java.util.Formatter();

		// Left-justified minimum widths keep the columns aligned for short values; longer values
		// widen the line instead of being cut.
		formatter.format("%-10s : %-15s : %-6d : %-12s: %s", dt, comp, threadId, levelStr, msg);

		
		//Append the stack trace of the throwable associated
		// with the log record, if any
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if (record.getThrown() != null) {
			PrintStream ps = new PrintStream(baos);
			record.getThrown().printStackTrace(ps);
		}

		// Without a throwable the buffer is empty, so the line still ends with a space before the
		// newline.
		return formatter.toString() + " " + baos.toString() + "\n";
	}

}
