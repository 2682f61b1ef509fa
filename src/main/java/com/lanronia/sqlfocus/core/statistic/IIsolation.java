/*
 * Declares the read side of a filter condition, made of a statistic, a comparison and an operand;
 * Isolation implements it and compares conditions by the operand's text.
 */
package com.lanronia.sqlfocus.core.statistic;

/**
 * A condition on a statistic that restricts the samples a request reads.
 */
public interface IIsolation {

	StatisticEnum getStatistic();

	IsolationType getType();

	/** The value compared with: a value, a List for IN, or a StatisticEnum naming another column. */
	Object getValue();
}
