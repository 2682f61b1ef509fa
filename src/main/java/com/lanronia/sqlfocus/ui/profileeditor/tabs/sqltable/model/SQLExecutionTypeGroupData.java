package com.lanronia.sqlfocus.ui.profileeditor.tabs.sqltable.model;

import com.lanronia.sqlfocus.core.statistic.StatisticEnum;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.sqltable.EnumStatementTypeGroup;

/**
 * Implementation of the SQLExecutionTimeData concept. This element represents a
 * SQL Statement Type element.
 *
 */
public class SQLExecutionTypeGroupData extends SQLExecutionBaseData {

	private EnumStatementTypeGroup type;

	/**
	 * Creates a SQL Statement Type execution data element based on the
	 * specified SQLStatementType.
	 * 
	 * @param parent
	 *            the parent for this execution data
	 * @param type
	 *            the {@link EnumStatementTypeGroup} type that will represent
	 *            this execution data
	 */
	public SQLExecutionTypeGroupData(ISQLExecutionData parent, EnumStatementTypeGroup type) {
		super(parent);

		if (this.parent != null) {
			// Two groups with the same display name under one parent share a key, so the later
			// replaces the earlier.
			this.parent.addChild(type.getDisplayName(), this);
		}

		this.type = type;
	}

	/**
	 * Retrieves the SQL Statement Type
	 * 
	 * @return the SQL Statement Type ({@link EnumStatementTypeGroup})
	 */
	public EnumStatementTypeGroup getType() {
		return type;
	}

	@Override
	public boolean hasValues() {
		// A statement type group carries no values, only its display name.
		return false;
	}

	@Override
	public String getText(StatisticEnum statistic) {
		// SQL_TEXT shows the group name; every other column is empty.
		return (statistic == StatisticEnum.SQL_TEXT) ? type.getDisplayName() : "";
	}

}
