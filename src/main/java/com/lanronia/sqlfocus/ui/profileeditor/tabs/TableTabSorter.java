/*
 * Orders result rows by the column the user last clicked, keeping one direction flag per column
 * index. setSortColumn must be called before compare, because compare reads the column's
 * IColumnConfiguration from the grid column data and the current SWT sort direction from that
 * column. Bar columns sort by the sum of their float statistics, and other columns sort by their
 * main statistic. That statistic is compared as text, double or long according to its data type.
 */
package com.lanronia.sqlfocus.ui.profileeditor.tabs;

import com.lanronia.sqlfocus.core.datamodeling.IDataResult;
import com.lanronia.sqlfocus.core.statistic.DataType;
import com.lanronia.sqlfocus.core.statistic.IStatisticProvider;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.ColumnType;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.IColumnConfiguration;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.swt.SWT;

/**
 * Comparator for the result tables.
 *
 */
public class TableTabSorter extends ViewerSorter {

	/**
	 * Column to sort.
	 */
	private GridColumn sortColumn;

	/**
	 * One flag per column index, false at start; the constructor fixes the length, so every
	 * columnIndex given to setSortColumn must be below it.
	 */
	private boolean[] columnSortOrder;

	private IStatisticProvider statisticProvider;

	/**
	 * C'tor
	 *
	 * @param statisticProvider
	 * 		The statistic provider
	 * @param numberOfColumns
	 */
	public TableTabSorter(IStatisticProvider statisticProvider, int numberOfColumns) {
		this.statisticProvider = statisticProvider;

		this.columnSortOrder = new boolean[numberOfColumns];
	}

	/**
	 * @param col
	 *
	 */
	public void setSortColumn(GridColumn col, int columnIndex) {
		// The flag is flipped before the direction is set, so the first click on a column gives
		// SWT.UP. Returning to a column continues from that column's own last state.
		this.columnSortOrder[columnIndex] = !(this.columnSortOrder[columnIndex]);

		if (!col.equals(this.sortColumn)) {
			if (this.sortColumn != null) {
				// Clears the arrow on the previously sorted column so only one header shows a
				// direction.
				this.sortColumn.setSort(SWT.NONE);
			}
			this.sortColumn = col;
		}
		col.setSort(this.columnSortOrder[columnIndex] ? SWT.UP : SWT.DOWN);
	}

	/**
	 * @return sort column
	 */
	public GridColumn getSortColumn() {
		return this.sortColumn;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.jface.viewers.ViewerSorter#compare(org.eclipse.jface.viewers.Viewer,
	 *      java.lang.Object, java.lang.Object)
	 */
	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		IColumnConfiguration columnConfig = (IColumnConfiguration) this.sortColumn.getData();

		// bar chart => float value: sum
		// else: main stat
		Object val1;
		Object val2;
		DataType dataType;

		if (columnConfig.getType() == ColumnType.BARS) {
			dataType = DataType.FLOAT;

			double d1 = 0.0;
			double d2 = 0.0;
			// double
			for (StatisticEnum statisticEnum : columnConfig.getStatistics()) {
				if (this.statisticProvider.getStatistic(statisticEnum).getType().equals(DataType.FLOAT)) {
					Double value1 = (Double) ((IDataResult) e1).getValue(statisticEnum);
					Double value2 = (Double) ((IDataResult) e2).getValue(statisticEnum);

					// A missing value counts as zero. Statistics whose type is not FLOAT are left
					// out of the sum.
					d1 += (value1 == null) ? 0 : value1;
					d2 += (value2 == null) ? 0 : value2;
				}
			}
			val1 = d1;
			val2 = d2;
		}
		else {
			StatisticEnum statistic = columnConfig.getMainStatistic();

			dataType = this.statisticProvider.getStatistic(statistic).getType();

			val1 = ((IDataResult) e1).getValue(statistic);
			val2 = ((IDataResult) e2).getValue(statistic);
		}

		int result = 0;
		if (val1 != null && val2 != null) {
			if (dataType == DataType.TEXT) {
				result = super.compare(viewer, val1, val2);
			}
			else if (dataType == DataType.FLOAT) {
				result = ((Double) val1).compareTo((Double) val2);
			}
			else {
				result = ((Long) val1).compareTo((Long) val2);
			}
		}
		else if (val1 != null) {
			// A present value ranks above a missing one, and two missing values compare equal.
			result = 1;
		}
		else if (val2 != null) {
			result = -1;
		}

		if (this.sortColumn.getSort() == SWT.UP) {
			// SWT.UP reverses the natural order: for values 3.0 and 5.0 the result -1 becomes 1,
			// so larger values come first.
			return -result;
		}

		return result;
	}

}
