/*
 * Result row as readers see it: values per statistic, child rows that form a tree, and a clone
 * detached from the original.
 */
package com.lanronia.sqlfocus.core.datamodeling;

import com.lanronia.sqlfocus.core.statistic.StatisticEnum;

import java.util.Collection;
import java.util.Map;

/**
 * One row of a request's result, with its child rows.
 */
public interface IDataResult extends IValuedData {

	/** The values, which may be changed and may hold null. */
	Map<StatisticEnum, Object> getValues();

	Collection<? extends IDataResult> getChildren();

	/** A copy whose values and children may be changed without changing this row. */
	IDataResult clone();
}
