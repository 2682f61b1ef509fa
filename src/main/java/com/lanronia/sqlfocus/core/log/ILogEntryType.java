/*
 * Describes an entry kind by a name plus an ordered map from field to kind, and is comparable so
 * that types can be sorted.
 */
package com.lanronia.sqlfocus.core.log;

import java.util.Map;

/**
 * A kind of log entry and its fields.
 */
public interface ILogEntryType extends Comparable<ILogEntryType> {

	String getEntryType();

	/** The fields, in column order. */
	Map<String, FieldType> getMetadata();
}
