/*
 * Collects shared UI helpers: normalising SQL statement text, resolving the configured repository
 * datasources from preferences, picking statement-type icons, sharing one FormColors instance and
 * adding text sorters to table columns. Repository lookups keep a static cache keyed by the raw
 * preference string, and repositoryIsRegistered reads through that cache. The shared FormColors is
 * reference-counted in static fields, so each getAndRegisterFormColorsConsumer call must be paired
 * with one unregisterFormColorsConsumer call.
 */
package com.lanronia.sqlfocus.ui;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.sqlfocus.ui.icons.ETIconManager;
import com.lanronia.sqlfocus.ui.icons.ETSharedImageEnum;
import com.lanronia.sqlfocus.ui.preferences.RepositoryPreferences;
import com.lanronia.sqlfocus.ui.preferences.RepositoryTableColumnSorter;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.sqltable.EnumStatementTypeGroup;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.idera.sql.utils.StringUtils;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.forms.FormColors;

/**
 *
 *	Utility methods class for any common UI methods.
 */
public final class FocusUIUtils {
	private static final String SPACE = " ";
	private static final String SEMICOLON = ";";

	private FocusUIUtils() {
	}

	/**
	 * Turns all whitespace into single spaces, trims, then drops one trailing semicolon, e.g.
	 * "SELECT *\n\tFROM t ;  " becomes "SELECT * FROM t ;", then "SELECT * FROM t". Only one
	 * semicolon is removed, and a null statement throws NullPointerException.
	 */
	public static String cleanStatement(final String statement) {
		String st = statement.replaceAll("\\s", SPACE);
		st = st.replaceAll(" {2,}", SPACE);

		st = st.trim();

		if (st.endsWith(SEMICOLON))
			st = st.substring(0, st.length() - 1);

		return st.trim();
	}

	/**
	 * Shared instance handed to every registered consumer; it is null while the count is zero.
	 */
	private static FormColors formColors;
	private static int formColorsConsumers = 0;

	/**
	 * Cache key: the raw preference string that produced cachedDataSources.
	 */
	private static String previousDatasourceIDs;
	private static ArrayList<IETDatasource> cachedDataSources;

	/**
	 * Caches the resolved list by the raw ';'-separated ID string. When that string is unchanged,
	 * each caller gets its own copy of the cached list. IDs that no longer resolve are left out.
	 */
	public static ArrayList<IETDatasource> getRepositoriesFromPreferenceStore() {
		ArrayList<IETDatasource> result = new ArrayList<IETDatasource>();

		String datasourceIds = RepositoryPreferences.getRepositoryPreferenceStore().get(
			RepositoryPreferences.PROFILE_REPOSITORY_DATASOURCE, null);

		// An unset or empty preference returns an empty list and leaves the cache untouched.
		if (StringUtils.isEmpty(datasourceIds)) return result;

		// The cache is used only after a non-empty string has been resolved once and the
		// preference still matches it exactly.
		if (!StringUtils.isEmpty(previousDatasourceIDs) && datasourceIds.equals(previousDatasourceIDs)) return new ArrayList<IETDatasource>(cachedDataSources);

		// The key is stored before resolving, so IDs that resolve to nothing stay left out until
		// the string changes.
		previousDatasourceIDs = datasourceIds;
		String[] datasources = datasourceIds.split(";");

		for (String uniqueID : datasources) {
			IETDatasource datasource = ETConfigurationManager.getDatasourcebyID(uniqueID);
			if (datasource != null) result.add(datasource);
		}

		cachedDataSources = new ArrayList<IETDatasource>(result);

		return new ArrayList<IETDatasource>(cachedDataSources);
	}

	/**
	 * Maps the four DML groups to their icons and any other group to the code icon; a null type
	 * throws NullPointerException at the switch.
	 */
	public static Image getStatementTypeImage(final EnumStatementTypeGroup type) {
		switch (type) {
		case DELETE: return ETIconManager.getSharedCachedImage(ETSharedImageEnum.EMPTY_DELETE);
		case INSERT: return ETIconManager.getSharedCachedImage(ETSharedImageEnum.EMPTY_INSERT);
		case SELECT: return ETIconManager.getSharedCachedImage(ETSharedImageEnum.EMPTY_SELECT);
		case UPDATE: return ETIconManager.getSharedCachedImage(ETSharedImageEnum.EMPTY_UPDATE);
		default: return ETIconManager.getSharedCachedImage(ETSharedImageEnum.CODE);
		}
	}

	/**
	 * DELETE, INSERT and UPDATE are looked up by their display name as the image key, while SELECT
	 * and any other group use enum keys.
	 */
	public static Image getStatementTypeTextImage(final EnumStatementTypeGroup type) {
		switch (type) {
		case DELETE:
		case INSERT:
		case UPDATE: return ETIconManager.getSharedCachedImage(type.getDisplayName());
		case SELECT: return ETIconManager.getSharedCachedImage(ETSharedImageEnum.SELECT);
		default: return ETIconManager.getSharedCachedImage(ETSharedImageEnum.CODE);
		}
	}

	/**
	 * Creates the colors lazily on the default display; each call adds one consumer.
	 */
	public static FormColors getAndRegisterFormColorsConsumer() {
		if (formColors == null)
			formColors = new FormColors(Display.getDefault());

		formColorsConsumers++;
		return formColors;
	}

	/**
	 * Disposes and clears the shared colors when the last consumer leaves, so the next register
	 * call creates a fresh instance.
	 */
	public static void unregisterFormColorsConsumer() {
		formColorsConsumers--;
		if (formColorsConsumers == 0) {
			formColors.dispose();
			formColors = null;
		}
	}

	/**
	 * Compares unique identifiers exactly and case-sensitively against the cached repository list.
	 */
	public static boolean repositoryIsRegistered(final String datasourceId) {
		for (IETDatasource datasource : getRepositoriesFromPreferenceStore())
			if (datasource.getUniqueIdentifier().equals(datasourceId))
				return true;

		return false;
	}

	/**
	 * Gives each column a sorter that compares the label provider's text for that column.
	 */
	public static void addRepositoryTableSorter(final TableViewer tableViewer, final Table table) {
		for (int i = table.getColumnCount() - 1; i >= 0; i--) {
			// Copies the loop index into a final local so the anonymous sorter can capture it.
			final int colIdx = i;
			new RepositoryTableColumnSorter(tableViewer, table.getColumn(i)) {
				@Override
				protected int doCompare(final Viewer v, final Object e1, final Object e2) {
					ITableLabelProvider lp = (ITableLabelProvider) tableViewer.getLabelProvider();
					String t1 = lp.getColumnText(e1, colIdx);
					String t2 = lp.getColumnText(e2, colIdx);
					// Plain String ordering is case-sensitive, so "Zeta" sorts before "alpha".
					return t1.compareTo(t2);
				}
			};
		}
	}
}
