package com.lanronia.sqlfocus.ui.profileeditor.tabs.sqltable.model;

import com.lanronia.sqlfocus.core.datamodeling.IDataResult;
import com.lanronia.sqlfocus.core.datamodeling.IValuedData;
import com.lanronia.sqlfocus.core.statistic.IStatistic;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;

import java.util.Collection;

/**
 * The interface that represents an generic execution data element (SQL text, QueryPlan, SQL Statement Type).
 * It implements {@link IValuedData} interface to provide statistics values for SQL Text generic level.
 *
 */
public interface ISQLExecutionData extends IValuedData {

	/**
	 * Retrieves the SQL Text {@link StatisticEnum}.
	 * 
	 * @return the SQL Text {@link StatisticEnum}.
	 */
	public StatisticEnum getSQLTextStatistic();

	/**
	 * Retrieves the parent of this execution data (the SQL Statement Type
	 * parent)
	 * 
	 * @return the parent of this execution data
	 */
	public ISQLExecutionData getParent();

	/**
	 * Retrieves the children of this execution data. It may have the children
	 * of QueryPlan type (children of SQL Text parents)
	 * 
	 * @return the children of this execution data
	 */
	public Collection<ISQLExecutionData> getChildren();

	/**
	 * Retrieves the child denoted with the given key.
	 * 
	 * @param key
	 *            the key that represents the denoted child to be retrieved
	 * @return the child denoted with the given key
	 */
	public ISQLExecutionData getChild(String key);

	/**
	 * All the values this execution data may have directly. The values could be
	 * the complete set of values (SQL Text execution data) or only the values
	 * that adapt to the scope (i.e. QueryPlan or SQL Statement) execution data.
	 * 
	 * @return all the values this execution data has directly
	 */
	public IDataResult getValues();

	/**
	 * Determines if this execution data has children (e.g. QueryPlans).
	 * 
	 * @return true if this execution data has children (e.g. QueryPlans),
	 *         false, otherwise
	 */
	public boolean hasChildren();

	/**
	 * Registers data under key. In SQLExecutionBaseData an existing key is replaced, and that
	 * child keeps its original place in the iteration order.
	 */
	public void addChild(String key, ISQLExecutionData data);

	/**
	 * Removing a key that is not present leaves the children unchanged in SQLExecutionBaseData.
	 */
	public void removeChild(String key);

	public void removeAllChildren();

	/**
	 * Re-parents this element. SQLExecutionBaseData does nothing here; SQLExecutionData sets the
	 * new parent and registers itself there under its current SQL text value.
	 */
	public void move(ISQLExecutionData newParent);

	/**
	 * Retrieves the text for the provided statistic in this execution data.
	 * 
	 * @param statistic
	 *            the statistic to which the returned text corresponds.
	 * @return this text for the provided statistic in this execution data
	 */
	public String getText(StatisticEnum statistic);

	/**
	 * Sums the values of the given data to the values of this data.
	 * 
	 * @param newValues
	 *            the values to be added to the current values of this data
	 */
	public void addValueToParent(IDataResult newValues);

	/**
	 * Appends text to the current text of statistic; SQLExecutionBaseData ignores the call.
	 */
	public void appendChildText(IStatistic statistic, String text);
}
