/*
 * Turns a click on a row of the SQL statement tree into a row selection that other views can
 * filter on. A leaf row yields a selection isolated on the statement's id statistic, plus, on
 * Oracle, the same isolation for the bind variable table; a row with children clears the selection
 * instead.
 */
package com.lanronia.sqlfocus.ui.profileeditor.tabs.sqltable;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.sqlfocus.core.statistic.IIsolation;
import com.lanronia.sqlfocus.core.statistic.Isolation;
import com.lanronia.sqlfocus.core.statistic.IsolationType;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;
import com.lanronia.sqlfocus.ui.profileeditor.selection.ISelectionManager;
import com.lanronia.sqlfocus.ui.profileeditor.selection.ISelector;
import com.lanronia.sqlfocus.ui.profileeditor.selection.RowSelectionEvent;
import com.lanronia.sqlfocus.ui.profileeditor.selection.SelectionIsolations;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.DataTableType;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.IDataTableConfiguration;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.sqltable.model.ISQLExecutionData;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Composite;

public class OracleSQLStatementExecutionGridTreeViewer extends SQLStatementExecutionGridTreeViewer {
    
    public OracleSQLStatementExecutionGridTreeViewer(Composite parent, ISelector selector, IDataTableConfiguration tableConfig,
            ISelectionManager selectionManager, String sessionId, boolean detailTab) {
        super(parent, selector, tableConfig, selectionManager, sessionId, detailTab);
    }
    
    @Override
    protected void handleSelection(ISQLExecutionData data, int columnIndex){
        // Only leaf rows, which have no children, are selectable; group rows take the deselect
        // branch.
        if(data.getChildren().size() == 0)
        {
            // SQL Server and Oracle rows are matched by SQL_ID, every other server type by
            // SQL_HASH_VALUE.
            StatisticEnum idStatistic = 
                statisticProvider.getServerType() == EnumServerType.SQLSERVER
                || statisticProvider.getServerType() == EnumServerType.ORACLE
                    ? StatisticEnum.SQL_ID :
                StatisticEnum.SQL_HASH_VALUE;
            Object sqlText = data.getValue(StatisticEnum.SQL_TEXT);
            // Text longer than 100 characters is cut to its first 99 plus "...", so a 150
            // character statement gives 102 characters; text of exactly 100 is kept whole and null
            // text becomes empty.
            String displayName = 
                    NLS.bind(Messages.SQLExecutionTab_1, sqlText == null ? "" : 
                        sqlText.toString().length() > 100 ? sqlText.toString().substring(0,99) + "...": sqlText.toString());

            SelectionIsolations selection = new SelectionIsolations();
            // The isolation tests for equality with this row's value of the chosen id statistic.
            IIsolation sqlIdIsolation = new Isolation(idStatistic, IsolationType.EQUALS, data.getValue(idStatistic));
            selection.addGenericIsolation(sqlIdIsolation);
            
            List<IIsolation> isolations = new ArrayList<IIsolation>();
            // On Oracle the bind variable table is also isolated by the statement id
            if (statisticProvider.getServerType() == EnumServerType.ORACLE) {
                isolations.add(sqlIdIsolation);
                selection.addTableIsolations(DataTableType.BIND_VAR, isolations);
            }
            
            // The event carries the row itself and the clicked column along with the display name.
            selectionManager.rowSelect(new RowSelectionEvent(selector, sessionId, detailTable, 
                                        selection, data, displayName, columnIndex));
        }
        else
            selectionManager.rowDeselect(selector, sessionId);
    }
}
