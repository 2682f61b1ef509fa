/*
 * Tells a JFace viewer when two grid elements are the same SQL execution node by content rather
 * than identity. Nodes with children match by their SQL text. Leaves match by an identifying
 * statistic, chosen once per server type. Anything else matches by its own equality.
 */
package com.lanronia.sqlfocus.ui.profileeditor.tabs.sqltable;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.sqltable.model.ISQLExecutionData;

import java.util.Objects;

import org.eclipse.jface.viewers.IElementComparer;

public class SQLExecutionGridElementComparer implements IElementComparer {

	/**
	 * SQL_ID on Oracle and SQL Server, SQL_HASH_VALUE on every other server type.
	 */
	private final StatisticEnum sqlStatId;
	
	public SQLExecutionGridElementComparer(EnumServerType serverType) {
	    if (serverType == EnumServerType.ORACLE || serverType == EnumServerType.SQLSERVER) {
            sqlStatId = StatisticEnum.SQL_ID;
	    } else {
	        sqlStatId = StatisticEnum.SQL_HASH_VALUE;
	    }
	}

	@Override
	public boolean equals(Object elem1, Object elem2) {
		if (elem1 == elem2) {
			return true;
		}

		// Handle the possibility of either of the arguments being null
		if (elem1 == null) {
			if (elem2 == null) {
				return true;
			} else {
				return false;
			}
		} else if (elem2 == null) {
			return false;
		}
		
		if (elem1 instanceof ISQLExecutionData && elem2 instanceof ISQLExecutionData)
			return equalsExecutionData((ISQLExecutionData)elem1, (ISQLExecutionData)elem2);
		else
			// For everything else use the built-in equality
			return elem1.equals(elem2);
	}

	@Override
	public int hashCode(Object elem) {
		// A null element, or a leaf whose identifying value is missing, hashes to 0 because
		// Objects.hashCode maps null to 0.
		if (elem != null) {
			if (elem instanceof ISQLExecutionData) {
				ISQLExecutionData data = (ISQLExecutionData) elem;
				if (data.hasChildren()) {
					return data.getText(StatisticEnum.SQL_TEXT).hashCode();
				} else {
					return Objects.hashCode(data.getValue(sqlStatId));
				}
			}
			return elem.hashCode();
		} else {
			return 0;
		} 
	}
	
	/**
	 * Cases are tried in order: two roots (no parent) always match; two nodes without values match
	 * on SQL text; two grouping nodes match on SQL text only if they use the same text statistic;
	 * two leaves match only if both identifying values are non-null and equal. Any other pairing
	 * is unequal.
	 */
	public boolean equalsExecutionData(ISQLExecutionData val1, ISQLExecutionData val2) {
	    if (val1.getParent() == null && val2.getParent() == null) {
	        return true;
	    } else if (!(val1.hasValues()) && !(val2.hasValues())) {
	        return (val1.getText(StatisticEnum.SQL_TEXT).equals(val2.getText(StatisticEnum.SQL_TEXT)));
	    } else if (val1.hasChildren() && val2.hasChildren()) {
	        if (val1.getSQLTextStatistic() == val2.getSQLTextStatistic()) {
                return (val1.getText(StatisticEnum.SQL_TEXT).equals(val2.getText(StatisticEnum.SQL_TEXT)));
            }
	    } else if (!(val1.hasChildren()) && !(val2.hasChildren())) {
	        Object val1Val = val1.getValue(sqlStatId);
            Object val2Val = val2.getValue(sqlStatId);
	        if (val1Val != null && val2Val != null) {
	            return (val1Val.equals(val2Val));
	        }
	    }
	    return false;
	}
}
