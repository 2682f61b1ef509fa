/*
 * Flattens a data model's result tree into one row list in depth-first order, each row followed by
 * all of its descendants, so a flat table still shows the grouping. Any input that is not an
 * IDataModel gives no rows.
 */
package com.lanronia.sqlfocus.ui.profileeditor.tabs;

import com.lanronia.sqlfocus.core.datamodeling.IDataModel;
import com.lanronia.sqlfocus.core.datamodeling.IDataResult;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * The rows of a data table: the model's results, each grouping row followed by its children.
 */
public class GridDataTableContentProvider implements IStructuredContentProvider {

	public Object[] getElements(Object inputElement) {
		List<IDataResult> rows = new ArrayList<IDataResult>();
		if (inputElement instanceof IDataModel) {
			add(((IDataModel) inputElement).getResults(), rows);
		}
		return rows.toArray();
	}

	private static void add(Iterable<? extends IDataResult> results, List<IDataResult> rows) {
		for (IDataResult result : results) {
			rows.add(result);
			// Results A (with children A1 and A2) and B give the rows A, A1, A2, B.
			add(result.getChildren(), rows);
		}
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	public void dispose() {
	}
}
