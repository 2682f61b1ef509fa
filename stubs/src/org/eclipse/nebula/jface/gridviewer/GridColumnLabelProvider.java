/*
 * Stand-in for the Nebula Grid viewers' column label provider.
 */
package org.eclipse.nebula.jface.gridviewer;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class GridColumnLabelProvider extends ColumnLabelProvider {
}
