/*
 * Orders rows of the SQL execution grid tree by the column set as the sort column, which must be
 * set before the viewer sorts. compare reads that column's configuration to choose values and
 * compares them numerically or as label text. It then flips the sign by the column's sort
 * direction. A pair where either row lacks values compares as equal.
 */
package com.lanronia.sqlfocus.ui.profileeditor.tabs.sqltable;

import com.lanronia.sqlfocus.core.statistic.DataType;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.ColumnType;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.IColumnConfiguration;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.sqltable.model.ISQLExecutionData;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.swt.SWT;

public class SQLExecutionTabSorter extends ViewerSorter {

    private GridColumn sortColumn;
    
    public void setSortColumn(GridColumn sortColumn) {
        this.sortColumn = sortColumn;
    }
    
    public GridColumn getSortColumn() {
        return sortColumn;
    }
    
    @Override
    public int compare(Viewer viewer, Object e1, Object e2) {
        // Every element must be ISQLExecutionData and the viewer a
        // SQLStatementExecutionGridTreeViewer, otherwise the casts throw.
        ISQLExecutionData element1 = (ISQLExecutionData) e1;
        ISQLExecutionData element2 = (ISQLExecutionData) e2;
        
        if (element1.hasValues() && element2.hasValues()) {

            SQLStatementExecutionGridTreeViewer gridViewer = (SQLStatementExecutionGridTreeViewer)viewer;
            int sortColumnIndex = gridViewer.getGrid().indexOf(sortColumn);
            int sortStyle = sortColumn.getSort();
            
            IColumnConfiguration columnConfig = (IColumnConfiguration) sortColumn.getData();

            DataType type = gridViewer.getStatistic(columnConfig.getMainStatistic()).getType();
            
            Object value1;
            Object value2;
            // Bar columns always compare TOTAL_TIME; text columns compare the text their label
            // provider shows; others compare the raw value of the column's main statistic.
            if (columnConfig.getType() == ColumnType.BARS) {
            	value1 = element1.getValue(StatisticEnum.TOTAL_TIME);
            	value2 = element2.getValue(StatisticEnum.TOTAL_TIME);
            } else if (type == DataType.TEXT) { // text data type
                SQLExecutionColumnLabelProvider lp = gridViewer.getLabelProvider(sortColumnIndex);
                value1 = lp.getText(element1);
                value2 = lp.getText(element2);
            } else {
            	value1 = element1.getValue(columnConfig.getMainStatistic());
            	value2 = element2.getValue(columnConfig.getMainStatistic());
            }
            
            int result = 0;
            // FLOAT statistics compare as Double and every other non-text type as Long; a missing
            // value sorts before a present one.
            if (value1 != null && value2 != null) {
                result = (type == DataType.TEXT ? 
                        super.compare(viewer, value1, value2) 
                        : (type == DataType.FLOAT 
                                ? ((Double)value1).compareTo((Double)value2)
                                : ((Long)value1).compareTo((Long)value2)));
            } else if (value1 != null) {
                result = 1;
            } else if (value2 != null) {
                result = -1;
            }
            
            // SWT.UP negates the result: for values 5 and 3 compareTo gives 1, so -1 is returned
            // and 5 comes before 3.
            return sortStyle == SWT.UP ? -result : result;
            
        } else {
            return 0;
        }
    }
}
