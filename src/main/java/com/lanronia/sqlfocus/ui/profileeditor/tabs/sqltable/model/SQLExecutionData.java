package com.lanronia.sqlfocus.ui.profileeditor.tabs.sqltable.model;

import com.lanronia.sqlfocus.core.datamodeling.IDataResult;
import com.lanronia.sqlfocus.core.statistic.DataType;
import com.lanronia.sqlfocus.core.statistic.IStatistic;
import com.lanronia.sqlfocus.core.statistic.IStatisticProvider;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.sqltable.Messages;

/**
 * Implementation of the SQLExecutionTimeData concept. This element could
 * represent a SQL Text with it respective row values, or a QueryPlan,
 * depending of the type of the parent of this data.
 *
 */
public class SQLExecutionData extends SQLExecutionBaseData {

	private IDataResult result;
	private StatisticEnum sqlStatistic;
	private IStatisticProvider statisticProvider;

	/**
	 * Creates a new SQL Text Execution Data based on the given arguments.
	 * 
	 * @param parent
	 *            the SQL parent
	 * @param result
	 *            the SQL Text execution data values
	 * @param statistic
	 *            the SQL Text {@link StatisticEnum}.
	 * @param statisticProvider
	 *            the reference to the statistic provider
	 */
	public SQLExecutionData(ISQLExecutionData parent, IDataResult result, StatisticEnum statistic,
			IStatisticProvider statisticProvider) {
		super(parent);
		sqlStatistic = statistic;
		// Later writes by adaptData, appendChildText and addValueToParent go into this clone's
		// value map.
		this.result = result.clone();
		this.statisticProvider = statisticProvider;

		// Runs last because adaptData reads sqlStatistic and result; without a parent the element
		// is registered nowhere.
		if (this.parent != null) {
			adaptData(statisticProvider);
		}
	}

	@Override
	public StatisticEnum getSQLTextStatistic() {
		return sqlStatistic;
	}

	@Override
	public void setSQLTextStatistic(StatisticEnum sqlStatistic) {
		this.sqlStatistic = sqlStatistic;
	}

	@Override
	public Object getValue(StatisticEnum key) {
		return result.getValue(key);
	}

	@Override
	public boolean containsKey(StatisticEnum key) {
		return result.containsKey(key);
	}

	@Override
	public IDataResult getValues() {
		return result;
	}

	@Override
	public void appendChildText(IStatistic statistic, String text) {
		// getText redirects SQL_TEXT to the SQL text statistic, so that value is read but stored
		// back under SQL_TEXT; a missing value counts as empty text.
		result.getValues().put(statistic.getEnum(), getText(statistic.getEnum()) + text);
	}

	@Override
	public void addValueToParent(IDataResult newValues) {
		// Sums only quantitative statistics present on both sides, e.g. 5 + 7 gives 12; keys
		// absent here are not added. NUMBER, BIGINT and INTERVAL values must be Long, FLOAT values
		// Double; other types stay unchanged.
		for (StatisticEnum stat : newValues.getValues().keySet()) {
			IStatistic statistic = statisticProvider.getStatistic(stat);

			if (statistic.isQuantitative()) {
				if ((result.getValue(stat) != null) && (newValues.getValue(stat) != null)) {
					if ((statistic.getType() == DataType.NUMBER) || (statistic.getType() == DataType.BIGINT)
							|| (statistic.getType() == DataType.INTERVAL)) {
						long val = (Long) result.getValue(stat);
						long newVal = (Long) newValues.getValue(stat);
						result.getValues().put(stat, val + newVal);
					} else if (statistic.getType() == DataType.FLOAT) {
						Double val = (Double) result.getValue(stat);
						Double newVal = (Double) newValues.getValue(stat);
						result.getValues().put(stat, val + newVal);
					}
				}
			}
		}
	}

	@Override
	public String getText(StatisticEnum stat) {
		// SQL_TEXT reads the configured statistic instead, e.g. SQL_ID.
		StatisticEnum statId = stat == StatisticEnum.SQL_TEXT ? getSQLTextStatistic() : stat;

		Object value = getValue(statId);
		String text = (value == null) ? "" : value.toString();

		/* hide generic messages when only one QueryPlan is available */
		if (stat == StatisticEnum.SQL_TEXT) {
			// Needs a non-null parent.
			if (parent.getChildren().size() == 1) {
				if (text.equalsIgnoreCase(Messages.SQL_Text_No_Predicate)
						|| text.equalsIgnoreCase(Messages.SQL_Text_No_Remainder)) {
					text = "";
				}
			}
		}

		return text;
	}

	@Override
	public void move(ISQLExecutionData newParent) {
		parent = newParent;
		// The SQL text value must be non-null.
		parent.addChild(getValue(getSQLTextStatistic()).toString(), this);
	}

	private void adaptData(IStatisticProvider provider) {
		String key = result.getValue(sqlStatistic).toString();

		/* SQL text, SQL ID or SQL hash value doesn't have to be uppercase */
		if ((sqlStatistic != StatisticEnum.SQL_TEXT) && (sqlStatistic != StatisticEnum.SQL_ID)
				&& (sqlStatistic != StatisticEnum.SQL_HASH_VALUE)) {
			// "abc" becomes "ABC" in both key and stored value, so keys differing only in case
			// collide and the later child replaces the earlier.
			key = key.toUpperCase();
			/* change the key to uppercase */
			result.getValues().put(sqlStatistic, key);
		}

		parent.addChild(key, this);
	}
}
