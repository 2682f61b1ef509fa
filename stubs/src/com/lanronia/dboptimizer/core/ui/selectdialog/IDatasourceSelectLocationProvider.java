/*
 * Stand-in for the optimizer's popup location provider.
 */
package com.lanronia.dboptimizer.core.ui.selectdialog;

import org.eclipse.swt.graphics.Point;

public interface IDatasourceSelectLocationProvider {
	/** Where the popup opens, in display coordinates. */
	Point getLocation(Point initialSize);
}
