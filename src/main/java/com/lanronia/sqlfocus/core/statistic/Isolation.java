/*
 * Holds one immutable filter condition and defines equality so that conditions from any IIsolation
 * implementation can be compared and put in hash sets, as StatisticUtils does when it compares
 * collections.
 */
package com.lanronia.sqlfocus.core.statistic;

import java.util.Objects;

/**
 * A condition on a statistic. Two isolations are equal when their statistic and type are, and
 * their values are as text.
 */
public class Isolation implements IIsolation {
	private final StatisticEnum statistic;
	private final IsolationType type;
	private final Object value;

	public Isolation(StatisticEnum statistic, IsolationType type, Object value) {
		this.statistic = statistic;
		this.type = type;
		this.value = value;
	}

	public StatisticEnum getStatistic() {
		return statistic;
	}

	public IsolationType getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}

	@Override
	public boolean equals(Object o) {
		// Accepts any IIsolation, not only this class, so an Isolation can equal a condition built
		// by another implementation.
		if (!(o instanceof IIsolation)) {
			return false;
		}
		IIsolation other = (IIsolation) o;
		// Values match by their toString, so the Long 5 and the String "5" are equal; statistic
		// and type are enums and are compared by identity.
		return statistic == other.getStatistic() && type == other.getType()
				&& Objects.equals(value == null ? null : value.toString(), other.getValue() == null ? null : other.getValue().toString());
	}

	@Override
	public int hashCode() {
		// Hashes the value's text, as equals compares it, so equal isolations land in the same
		// hash bucket.
		return Objects.hash(statistic, type, value == null ? null : value.toString());
	}

	@Override
	public String toString() {
		return statistic + " " + type + " " + value;
	}
}
