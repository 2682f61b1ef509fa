/*
 * Names the value kinds a statistic can have; the statistics files name them exactly, and the
 * display formatting switches on them.
 */
package com.lanronia.sqlfocus.core.statistic;

/**
 * The kind of value a statistic has: NUMBER, BIGINT and INTERVAL (ms) are Long, FLOAT is Double
 * and TEXT is String.
 */
public enum DataType {
	NUMBER, BIGINT, INTERVAL, FLOAT, TEXT
}
