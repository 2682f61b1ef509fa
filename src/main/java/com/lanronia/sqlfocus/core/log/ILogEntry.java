/*
 * Gives read access to one parsed event: its type and each field's value by name.
 */
package com.lanronia.sqlfocus.core.log;

/**
 * One logged event.
 */
public interface ILogEntry {

	ILogEntryType getLogEntryType();

	/** The field's value: Long for times and durations, String for text. */
	Object getData(String field);
}
