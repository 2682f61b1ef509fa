/*
 * Lists the comparisons an isolation can apply; IN compares against a List value.
 */
package com.lanronia.sqlfocus.core.statistic;

/**
 * How an isolation compares a statistic with its value.
 */
public enum IsolationType {
	EQUALS, NOT_EQUALS, GT, GTE, LT, LTE, IN, NULL, NOT_NULL, LIKE
}
