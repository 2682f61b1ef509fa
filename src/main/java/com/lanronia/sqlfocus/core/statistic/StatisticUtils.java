/*
 * Offers helpers that compare collections of isolations by content and pull one statistic's values
 * out of a data model as text.
 */
package com.lanronia.sqlfocus.core.statistic;

import com.lanronia.sqlfocus.core.datamodeling.IDataModel;
import com.lanronia.sqlfocus.core.datamodeling.IDataResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Rules over isolations and results.
 */
public class StatisticUtils {

	/**
	 * Whether the two collections hold the same isolations, compared as sets: the same statistic,
	 * type and value as text. A null collection counts as empty.
	 */
	public static boolean areIsolationsEqual(Collection<IIsolation> a, Collection<IIsolation> b) {
		// Order and duplicates are ignored: the list [A, A, B] equals the list [B, A].
		return normalize(a).equals(normalize(b));
	}

	/**
	 * Copies every entry into an Isolation, so set membership uses Isolation's text-based equals
	 * and hashCode whatever class the caller passed; null entries are dropped.
	 */
	private static Set<Isolation> normalize(Collection<IIsolation> isolations) {
		Set<Isolation> set = new HashSet<Isolation>();
		if (isolations != null) {
			for (IIsolation isolation : isolations) {
				if (isolation != null) {
					set.add(new Isolation(isolation.getStatistic(), isolation.getType(), isolation.getValue()));
				}
			}
		}
		return set;
	}

	/** The values of the statistic in the model's results, as text, in result order; null stays null. */
	public static List<String> getList(IDataModel model, StatisticEnum statistic) {
		List<String> values = new ArrayList<String>();
		// Adds one entry per result, so the list's indexes line up with the model's results even
		// where values are null.
		for (IDataResult result : model.getResults()) {
			Object value = result.getValue(statistic);
			values.add(value == null ? null : value.toString());
		}
		return values;
	}
}
