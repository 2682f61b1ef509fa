/*
 * Stand-in for the optimizer's toolbar control contribution, which can resize its tool item after
 * its control's content changed.
 */
package com.lanronia.dboptimizer.core.ui.forms.widgets;

import org.eclipse.jface.action.ControlContribution;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public abstract class ETControlContribution extends ControlContribution {
	private ToolItem toolItem;

	protected ETControlContribution(String id) {
		super(id);
	}

	/** Finds the tool item that holds the control, as the toolbar is filled. */
	@Override
	protected int computeWidth(Control control) {
		for (ToolItem item : ((ToolBar) control.getParent()).getItems()) {
			if (item.getControl() == control) {
				toolItem = item;
			}
		}
		return super.computeWidth(control);
	}

	/** The control, or null before the toolbar is filled. */
	public Control getControl() {
		return toolItem == null ? null : toolItem.getControl();
	}

	/** Fits the tool item to its control's content. */
	public void updateWidth() {
		Control control = getControl();
		if (control != null && !control.isDisposed()) {
			toolItem.setWidth(control.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
		}
	}
}
