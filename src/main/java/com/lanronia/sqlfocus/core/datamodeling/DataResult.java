/*
 * Mutable result row: values keyed by statistic in the order they were put, plus child rows that
 * form a tree, such as wait classes over their events. put returns the row so builders can chain
 * calls, and clone copies the whole tree so a copy can be edited on its own.
 */
package com.lanronia.sqlfocus.core.datamodeling;

import com.lanronia.sqlfocus.core.statistic.StatisticEnum;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A result row.
 */
public class DataResult implements IDataResult, Cloneable {
	private Map<StatisticEnum, Object> values = new LinkedHashMap<StatisticEnum, Object>();
	private List<DataResult> children = new ArrayList<DataResult>();

	public Object getValue(StatisticEnum statistic) {
		return values.get(statistic);
	}

	public boolean containsKey(StatisticEnum statistic) {
		return values.containsKey(statistic);
	}

	public boolean hasValues() {
		return !values.isEmpty();
	}

	public Map<StatisticEnum, Object> getValues() {
		return values;
	}

	public List<DataResult> getChildren() {
		return children;
	}

	/** Sets a value, for chaining. */
	public DataResult put(StatisticEnum statistic, Object value) {
		values.put(statistic, value);
		return this;
	}

	@Override
	public DataResult clone() {
		try {
			DataResult copy = (DataResult) super.clone();
			// The map is new, but the value objects in it are shared with the original; children
			// are cloned recursively.
			copy.values = new LinkedHashMap<StatisticEnum, Object>(values);
			copy.children = new ArrayList<DataResult>();
			for (DataResult child : children) {
				copy.children.add(child.clone());
			}
			return copy;
		} catch (CloneNotSupportedException e) {
			// Cannot happen, since the class implements Cloneable.
			throw new IllegalStateException(e);
		}
	}

	/** The values, in the order they were set. */
	@Override
	public String toString() {
		return values.toString();
	}
}
