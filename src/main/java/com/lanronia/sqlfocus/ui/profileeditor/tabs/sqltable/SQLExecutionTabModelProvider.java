/*
 * Builds the tree shown in the SQL execution tab from a collection of profiling results. getModel
 * files each result under its statement-type group, then under nested nodes for subject text,
 * predicate, remainder and statement id, ending in one leaf per result; at each level it reuses a
 * node already found under the upper-cased text. It then collapses chains of single children,
 * rewrites leaf labels and, unless the preference allows them, drops UNKNOWN rows. Last, it copies
 * non-quantitative statistics up to a parent wherever all its children agree.
 */
package com.lanronia.sqlfocus.ui.profileeditor.tabs.sqltable;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.sqlfocus.core.datamodeling.IDataResult;
import com.lanronia.sqlfocus.core.statistic.IStatistic;
import com.lanronia.sqlfocus.core.statistic.IStatisticProvider;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;
import com.lanronia.sqlfocus.ui.FocusUIUtils;
import com.lanronia.sqlfocus.ui.SQLFocusUIPlugin;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.sqltable.model.ISQLExecutionData;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.sqltable.model.SQLExecutionBaseData;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.sqltable.model.SQLExecutionData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;

public class SQLExecutionTabModelProvider {

    private IStatisticProvider statisticProvider;

    public static final String ATTR_PROFILE_UNKNOWN_DATA = "ATTR_PROFILE_UNKNOWN_DATA"; //$NON-NLS-1$
    public static final boolean DEFAULT_ATTR_PROFILE_UNKNOWN_DATA = false;

    /**
     * Read once from the plugin's instance-scope preferences in the constructor (default false),
     * so a later preference change only affects providers created afterwards.
     */
    private boolean showUnknownData;
    
    /**
     * The statistics that name the subject, predicate and remainder levels of the tree;
     * adaptTextualStatistics never copies these up from children.
     */
    private static final List<StatisticEnum> ANALYSIS_STATISTICS_LIST = new ArrayList<StatisticEnum>();
    
    static {
        ANALYSIS_STATISTICS_LIST.add(StatisticEnum.SUBJECT_SQL_TEXT);
        ANALYSIS_STATISTICS_LIST.add(StatisticEnum.PREDICATE_SQL_TEXT);
        ANALYSIS_STATISTICS_LIST.add(StatisticEnum.REMAINDER_SQL_TEXT);
    }

    public SQLExecutionTabModelProvider(IStatisticProvider statisticProvider) {
        super();
        this.statisticProvider = statisticProvider;
        
        final IEclipsePreferences preferences = new InstanceScope().getNode(SQLFocusUIPlugin.PLUGIN_ID);
        this.showUnknownData = preferences.getBoolean(ATTR_PROFILE_UNKNOWN_DATA, DEFAULT_ATTR_PROFILE_UNKNOWN_DATA);
    }

    /**
     * Results without SQL_TEXT are skipped. Level texts that are filled in or cleaned are written
     * back into each result's own value map, so the caller's results are changed.
     */
    public ISQLExecutionData getModel(Collection<IDataResult> resultSet) {
        ISQLExecutionData root = new SQLExecutionBaseData();
        
        OrganizeStatements.createTypeGroups(root);
        
        // organize the executed statements into a tree by SQL_TYPE
        for (IDataResult data : resultSet) {
        	if (data.getValue(StatisticEnum.SQL_TEXT) == null)
        		continue;
        	
        	// Add the SQL statement to the SQL_TYPE branch of the tree
        	ISQLExecutionData parent = root.getChild(EnumStatementTypeGroup.getGroupName(data.getValue(StatisticEnum.SQL_TYPE)));
        	
        	// Now drill down and assign the SQL statement to its correct sub branch
        	// of the tree.
        	
        	// Each level of the tree represents a progressively less human recognizable 
        	// representation of the SQL text.
        	
        	//SUBJECT_SQL_TEXT or SQL_TEXT
        	ISQLExecutionData parentStatText = null;
            // Without a subject text, the cleaned SQL text is used and stored as the result's
            // SUBJECT_SQL_TEXT, so the node created below carries it.
            Object subjectText = data.getValue(StatisticEnum.SUBJECT_SQL_TEXT);
            String displayStmt = null;
        	if (subjectText == null) {
        		Object sqlText = data.getValue(StatisticEnum.SQL_TEXT);
        		displayStmt = FocusUIUtils.cleanStatement(sqlText.toString());
        		data.getValues().put(StatisticEnum.SUBJECT_SQL_TEXT, displayStmt);
        	} else {
        		displayStmt = subjectText.toString();
        	}
        	// A hit on the upper-cased text merges this result into the existing node through
        	// addValueToParent; a miss creates a new child for it. The predicate, remainder and id
        	// levels repeat this pattern.
        	parentStatText = parent.getChild(displayStmt.toUpperCase());
        	if (parentStatText != null) {
        	    parentStatText.addValueToParent(data);
            } else {
            	parentStatText = new SQLExecutionData(parent, data, StatisticEnum.SUBJECT_SQL_TEXT, statisticProvider);
            }
        	parent = parentStatText;
         
        	//PREDICATE_SQL_TEXT
        	parentStatText = null;
        	// A missing predicate, and below a missing remainder, falls back to a fixed message so
        	// that such results share one node; the value is stored into the result only when a
        	// new node is created.
        	Object predicateText = data.getValue(StatisticEnum.PREDICATE_SQL_TEXT);
        	if (predicateText == null) {
        		predicateText = Messages.SQL_Text_No_Predicate;
        	}
        	displayStmt = predicateText.toString();
        	parentStatText = parent.getChild(displayStmt.toUpperCase());
        	if (parentStatText != null) {
        	    parentStatText.addValueToParent(data);
            } else {
        	    data.getValues().put(StatisticEnum.PREDICATE_SQL_TEXT, predicateText);
        		parentStatText = new SQLExecutionData(parent, data, StatisticEnum.PREDICATE_SQL_TEXT, statisticProvider);
        	}
        	parent = parentStatText;
        	
        	//REMAINDER_SQL_TEXT
        	parentStatText = null;
        	Object remainderText = data.getValue(StatisticEnum.REMAINDER_SQL_TEXT);
        	if (remainderText == null) {
        		remainderText = Messages.SQL_Text_No_Remainder;
        	}
        	displayStmt = remainderText.toString();
        	parentStatText = parent.getChild(displayStmt.toUpperCase());
        	if (parentStatText != null) {
        	    parentStatText.addValueToParent(data);
            } else {
            	data.getValues().put(StatisticEnum.REMAINDER_SQL_TEXT, remainderText);
        		parentStatText = new SQLExecutionData(parent, data, StatisticEnum.REMAINDER_SQL_TEXT, statisticProvider);
        	}
        	parent = parentStatText;
        	
        	//SQL_ID or SQL_HASH_VALUE
        	parentStatText = null;
        	// A null id skips the lookup, so every result without an id gets a new node of its own
        	// at this level.
        	Object sqlIdObj = data.getValue(StatisticEnum.SQL_ID);
        	displayStmt = null;
        	if (sqlIdObj != null) {
        		displayStmt = sqlIdObj.toString();
        		parentStatText = parent.getChild(displayStmt.toUpperCase());
        	}
        	if (parentStatText != null) {
        	    parentStatText.addValueToParent(data);
            } else {
            	data.getValues().put(StatisticEnum.SQL_ID, sqlIdObj);
            	StatisticEnum sqlIdStat;
				// Same server-type rule as the grid comparer: SQL_ID for SQL Server and Oracle,
				// SQL_HASH_VALUE elsewhere.
				if (statisticProvider.getServerType() == EnumServerType.SQLSERVER || statisticProvider.getServerType() == EnumServerType.ORACLE) {
            	    sqlIdStat = StatisticEnum.SQL_ID;
            	} else {
            	    sqlIdStat = StatisticEnum.SQL_HASH_VALUE;
            	}
				parentStatText = new SQLExecutionData(parent, data, sqlIdStat, statisticProvider);
        	}
        	parent = parentStatText;
        	
        	//SQL_TEXT
        	Object formattedSql = FocusUIUtils.cleanStatement(data.getValue(StatisticEnum.SQL_TEXT).toString());
    		// No lookup at the last level: each result becomes its own leaf holding its cleaned
    		// SQL text.
    		data.getValues().put(StatisticEnum.SQL_TEXT, formattedSql);
    		new SQLExecutionData(parent, data, StatisticEnum.SQL_TEXT, statisticProvider);
        }
        
        // Post-processing runs on the finished tree: empty groups go first, then collapsing, then
        // labels starting at the type groups, and parent statistics last, from children in their
        // final shape.
        OrganizeStatements.removeEmptyGroups(root);
        removeParentsWithNoSiblings(root);
        
        for (ISQLExecutionData sqlData: root.getChildren()) {
        	adaptDisplayedText(sqlData);
        }
        
        // update parent statistic values based on children
        adaptTextualStatistics(root);
        return root;
    }
    
    /**
     * This method performs a depth first traversal of the SQL execution data
     * model and removes nodes that are not an actual collection of SQL statements. 
     * In other words a parent node that is the sole child of a collection of SQL
     * statements. 
     */
    private void removeParentsWithNoSiblings(ISQLExecutionData grandParent) {
    	// The copy tracks which children still need checking. The outer loop repeats passes over
    	// the live children until every one has failed the collapse test, so a node keeps
    	// collapsing while it has exactly one child.
    	Collection<ISQLExecutionData> parents = new ArrayList<ISQLExecutionData>(grandParent.getChildren());
    	
    	while (!parents.isEmpty()) {
    		for (ISQLExecutionData parent : grandParent.getChildren()) {
        		// A valued node with one child takes over that child's children, keyed by their
        		// display value. It appends the child's SQL text to its own when the child had
        		// children, then drops the child. A sole childless child is just removed, leaving
        		// the node a leaf. Example: A over B over C, with C over D and E, becomes A over D
        		// and E after two passes; A fails the test on the third.
        		if (parent.hasValues() && parent.getChildren().size() == 1) {
        			ISQLExecutionData child = parent.getChildren().iterator().next();
        			if (child.getChildren().size() > 0) {
        				parent.appendChildText(getStatistic(parent.getSQLTextStatistic()), child.getText(StatisticEnum.SQL_TEXT));
        			}
        			for (ISQLExecutionData node : child.getChildren()) {
        				parent.addChild(node.getValue(node.getSQLTextStatistic()).toString(), node);
        			}
        			parent.removeChild(child.getValue(child.getSQLTextStatistic()).toString());
        		} else {
        			parents.remove(parent);
        		}
        	}
    	}
    	// Recursion runs only after this level is settled, into the children that remain.
    	for (ISQLExecutionData parent : grandParent.getChildren()) {
    		removeParentsWithNoSiblings(parent);
    	}
    }
    
    private void adaptDisplayedText(ISQLExecutionData parent) {
    	final String UNKNOWN = "UNKNOWN"; //$NON-NLS-1$
    	// One placeholder message for Sybase and another for every other server type.
    	String placeholder = statisticProvider.getServerType() != EnumServerType.SYBASE ? Messages.SQLExecutionTabModelProvider_0 : Messages.SQLExecutionTabModelProvider_1;
    	// Hidden rows are collected and removed after the loop, since the loop is iterating that
    	// same child collection.
    	List<ISQLExecutionData> removeList = new ArrayList<ISQLExecutionData>();
		for (ISQLExecutionData child : parent.getChildren()) {
			// When unknown data is hidden, a node whose SQL text or subject text is exactly
			// UNKNOWN is dropped with its whole subtree, before any recursion into it.
			if ((child.getValue(StatisticEnum.SQL_TEXT).toString().equals(UNKNOWN) ||
					child.getValue(StatisticEnum.SUBJECT_SQL_TEXT).toString().equals(UNKNOWN)) && !showUnknownData) {
				// If we are hiding unknown data, go ahead and bail here
				removeList.add(child);
				continue;
			}
			if (child.getChildren().size() == 0) {
				if (child.getSQLTextStatistic() == StatisticEnum.SQL_ID) {
					Object sqlIdValue = child.getValue(StatisticEnum.SQL_ID);
					String sqlId = sqlIdValue == null ? null : sqlIdValue.toString();
					String text = placeholder;
					// An id of "0" shows the placeholder; any other id shows "[id] cleaned text",
					// for example "[42] SELECT ...", and a row without an id the cleaned text.
					if (!"0".equals(sqlId)) { //$NON-NLS-1$
						text = new StringBuilder().append(sqlId == null ? "" : "[" + sqlId + "] ").append(FocusUIUtils.cleanStatement(child.getValue(StatisticEnum.SQL_TEXT).toString())).toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					}
						child.getValues().getValues().put(StatisticEnum.SQL_TEXT, text);
						((SQLExecutionBaseData)child).setSQLTextStatistic(StatisticEnum.SQL_TEXT);
				} else if (child.getSQLTextStatistic() != StatisticEnum.SQL_TEXT) {
					// Any other leaf not already labelled by SQL_TEXT, such as one identified by
					// SQL_HASH_VALUE, shows its cleaned SQL text instead.
					String text = FocusUIUtils.cleanStatement(child.getValue(StatisticEnum.SQL_TEXT).toString());
					child.getValues().getValues().put(StatisticEnum.SQL_TEXT, text);
					((SQLExecutionBaseData)child).setSQLTextStatistic(StatisticEnum.SQL_TEXT);
				}
				// On non-Sybase servers, a label equal to the Sybase placeholder is replaced by
				// this server's placeholder.
				if (statisticProvider.getServerType() != EnumServerType.SYBASE && child.getValues().getValues().get(StatisticEnum.SQL_TEXT).equals(Messages.SQLExecutionTabModelProvider_1)) {
					child.getValues().getValues().put(StatisticEnum.SQL_TEXT, placeholder);
				}
			} else {
				adaptDisplayedText(child);
			}
		}
		for (ISQLExecutionData child : removeList) {
			parent.getChildren().remove(child);
		}
	}
    
    /**
     * Post-order: children are settled first, so values agreed at a lower level can propagate
     * further up.
     */
    private void adaptTextualStatistics(ISQLExecutionData parent) {
        if (parent.hasChildren()) {
            for (ISQLExecutionData child : parent.getChildren()) {
                adaptTextualStatistics(child);
            }
            if (parent.getValues() != null) {
                List<ISQLExecutionData> cList = new ArrayList<ISQLExecutionData>(
                        parent.getChildren());
                for (StatisticEnum stat : parent.getValues().getValues().keySet()) {
                    // Example: children holding a, a, a set the parent to a; a, a, b set it to
                    // null; if the first child holds null the parent keeps its current value,
                    // whatever the others hold.
                    if (!getStatistic(stat).isQuantitative() && !ANALYSIS_STATISTICS_LIST.contains(stat)) {
                        boolean statValuesAreEqual = true;
                        Object cValue0 = cList.get(0).getValue(stat);
						if (cValue0 != null) { // do not search when everything is null
							for (int i = 1; i < parent.getChildren().size(); i++) {
								Object cValue = cList.get(i).getValue(stat);
								if (!cValue0.equals(cValue)) {
									statValuesAreEqual = false;
									break;
								}
							}
							if (statValuesAreEqual) {
								parent.getValues().getValues().put(stat, cValue0);
							} else {
								parent.getValues().getValues().put(stat, null);
							}
						}
                    }
                }
            }
        }
    }

	private IStatistic getStatistic(StatisticEnum statisticEnum) {
		return statisticProvider.getStatistic(statisticEnum);
	}
}
