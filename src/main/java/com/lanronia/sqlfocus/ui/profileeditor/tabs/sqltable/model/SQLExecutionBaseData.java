/*
 * Holds the tree links shared by execution data nodes: a parent reference and children kept under
 * string keys. Its value and text methods return empty defaults (null, false, an empty string or
 * no action), which SQLExecutionData and SQLExecutionTypeGroupData override. Those subclasses
 * register themselves by calling addChild on their parent while being constructed.
 */
package com.lanronia.sqlfocus.ui.profileeditor.tabs.sqltable.model;

import com.lanronia.sqlfocus.core.datamodeling.IDataResult;
import com.lanronia.sqlfocus.core.statistic.IStatistic;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A base model implementation for the SQL Execution Data.
 * 
 */
public class SQLExecutionBaseData implements ISQLExecutionData {

	/**
	 * A LinkedHashMap keeps children in insertion order, so getChildren walks them in the order
	 * they were added; adding under an existing key replaces the earlier child but keeps its
	 * original position.
	 */
	protected Map<String, ISQLExecutionData> children;

	protected ISQLExecutionData parent;

	/**
	 * A node built this way has no parent, so getParent returns null, as for a tree root.
	 */
	public SQLExecutionBaseData() {
		this.children = new LinkedHashMap<String, ISQLExecutionData>();
	}

	public SQLExecutionBaseData(ISQLExecutionData parent) {
		this.parent = parent;
		this.children = new LinkedHashMap<String, ISQLExecutionData>();
	}

	@Override
	public Collection<ISQLExecutionData> getChildren() {
		// The returned collection is a live view of the map, so later addChild, removeChild or
		// removeAllChildren calls show up in it.
		return children.values();
	}

	@Override
	public ISQLExecutionData getChild(String key) {
		return children.get(key);
	}

	@Override
	public ISQLExecutionData getParent() {
		return parent;
	}

	@Override
	public boolean hasChildren() {
		return !children.isEmpty();
	}

	@Override
	public Object getValue(StatisticEnum key) {
		return null;
	}

	@Override
	public boolean containsKey(StatisticEnum key) {
		return false;
	}

	@Override
	public IDataResult getValues() {
		return null;
	}

	@Override
	public boolean hasValues() {
		return true;
	}

	@Override
	public void addChild(String key, ISQLExecutionData data) {
		children.put(key, data);
	}

	@Override
	public void removeChild(String key) {
		children.remove(key);

	}

	@Override
	public void removeAllChildren() {
		children.clear();
	}

	@Override
	public void move(ISQLExecutionData newParent) {
	}

	@Override
	public String getText(StatisticEnum statistic) {
		return "";
	}

	@Override
	public void addValueToParent(IDataResult newValues) {
	}

	@Override
	public void appendChildText(IStatistic statistic, String text) {
	}

	@Override
	public StatisticEnum getSQLTextStatistic() {
		return null;
	}

	public void setSQLTextStatistic(StatisticEnum sqlStatistic) {
	}
}
