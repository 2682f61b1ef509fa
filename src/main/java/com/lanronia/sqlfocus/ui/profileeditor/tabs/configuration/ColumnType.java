package com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration;

/**
 * Different types of columns in a result table.
 *
 */
public enum ColumnType {

	/**
	 * Tree column
	 */
	TREE,

	/**
	 * Simple column
	 */
	SIMPLE,

	/**
	 * Column with bar chart
	 */
	BARS,

	/**
	 * Column representing another part of the result set
	 */
	GRID;

}
