package com.lanronia.sqlfocus.ui.profileeditor.selection;

import com.lanronia.sqlfocus.core.datamodeling.IDataModelReceiver;
import com.lanronia.sqlfocus.core.statistic.IIsolation;

import java.util.List;

/**
 * Every selector is also an IDataModelReceiver, so it receives data model updates.
 * createDataRequest(List) is the non-deprecated way to request data.
 */
public interface ISelector extends IDataModelReceiver {
	/**
	 * Clear all selection from graphs/tables
	 */
	public void deselect();

	/**
	 * Forces an internal re-selection of a particular IIsolation.
	 * @param selection IIsolation to be selected
	 */
	public void setSelection(Object selection);

	/**
	 * Request data for the selected rows on a score card
	 * @param values the list of IIsolations to request data for
	 * @param request indicates the type of data needed
	 * @deprecated use {@link #createDataRequest(List)}
	 */
	@SuppressWarnings("javadoc")
	@Deprecated
	public void createDataRequest(List<IIsolation> values, boolean request);
	
	/**
	 * Request data for the selected rows on a score card
	 * @param values the list of IIsolations to request data for
	 */
	public void createDataRequest(List<IIsolation> values);


	/**
	 * Whether the targets of an update have constraints based on this selection.
	 * @return
	 */
	public boolean checkForSpecificIsolations();
}
