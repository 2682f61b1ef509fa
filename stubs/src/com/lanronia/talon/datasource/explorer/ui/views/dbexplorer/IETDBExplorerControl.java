/*
 * Stand-in for the tools platform's explorer control: the explorer view's tree.
 */
package com.lanronia.talon.datasource.explorer.ui.views.dbexplorer;

import org.eclipse.core.runtime.IAdaptable;

public interface IETDBExplorerControl extends IAdaptable {
	void refreshNode(Object node, boolean deep);
}
