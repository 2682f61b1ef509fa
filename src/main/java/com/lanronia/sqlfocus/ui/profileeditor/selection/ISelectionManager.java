package com.lanronia.sqlfocus.ui.profileeditor.selection;

import com.lanronia.sqlfocus.core.statistic.IIsolation;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.DataTableType;

import java.util.Collection;
import java.util.List;

/**
 * The implementing class manages selection
 */
public interface ISelectionManager {
	//	SELECTION EVENTS
	/**
	 * Register a listener to be notified of row selections.
	 * @param listener
	 */
	public void registerRowListener(IRowSelectionListener listener);

	/**
	 * Unregister a listener to no longer receive notifications of row selections.
	 * @param listener
	 */
	public void unregisterRowListener(IRowSelectionListener listener);

	/**
	 * Register a selector for a specific session
	 * @param sessionId the session id
	 * @param selector the selector to register
	 */
	public void registerSelector(String sessionId, ISelector selector);
	
	/**
	 * Register the primary chart in the top tab.
	 * @param sessionId the ID for the session
	 * @param selector the chart selector
	 */
	public void registerChartSelector(String sessionId, ISelector selector);
	
	/**
	 * Register the selector of the detail window.
	 * @param sessionId the ID for the session
	 * @param selector the detail selector
	 */
	public void registerDetailSelector(String sessionId, ISelector selector);

	/**
	 * Unregister a selector for a specific session. Clears any incoming/outgoing row selection.
	 * The chart will continue to stay un-dimmed to allow for consistent selections when multiple
	 * sessions are launched on the same chart or when the session is re-opened
	 * @param sessionId
	 */
	public void unregisterSession(String sessionId);

	/**
	 * Unregister a selector for a specific session. Clears any incoming/outgoing row selection.
	 * The chart will continue to stay un-dimmed to allow for consistent selections when multiple
	 * sessions are launched on the same chart or when the session is re-opened
	 * @param sessionId
	 * @param selector
	 */
	public void unregisterSelector(String sessionId, ISelector selector);

	//  SELECTION NOTIFICATIONS
	/**
	 * Order selection managers to refresh/redraw all their charts and tables
	 * @param sessionId the ID for the session
	 */
	public void refresh(String sessionId);
	
	/**
	 * Order selection managers to refresh/redraw all their charts and tables
	 * @param sessionId the ID for the session
	 */
	public void refresh(String sessionId, boolean doChartRefresh);

	/**
	 * Respond to an "outside" row selection notification from a table
	 * (from registered IRowSelectionListener objects)
	 * or a chart (RowSelectionEvent is null).
	 * <br><br>
	 * Create a data request, notify tables of selection,
	 * and dim the chart with the row selection.
	 * @param event describes new selection and the type of rows selected
	 */
	public void rowSelect(RowSelectionEvent event);

	/**
	 * Respond to an "outside" row deselection notification from a table (from
	 * registered IRowSelectionListener objects). Forward deselection to all other
	 * table listeners.
	 * @param sender the tab making the deselect call
	 * @param sessionId The String ID of the session to deselect
	 */
	public void rowDeselect(ISelector sender, String sessionId);

	/**
	 * "Filter selection" from clicking "Filter" in the top tab. The selected intervals will be
	 * passed to all selectors (top tab).
	 * @param sessionId the ID for the session
	 * @param isolations
	 */
	public void filterSelect(String sessionId, Collection<IIsolation> isolations);
	
	/**
	 * Notification of a chart selection from the quadrant chart so line/bar charts can replicate the selection
	 * @param sessionId the ID for the session
	 * @param start
	 * @param end
	 */
	public void chartSelect(String sessionId, Long start, Long end);

	/**
	 * Notification of the time interval chosen in the Analyze Period combobox.
	 * @param sessionId the ID for the session
	 * @param start
	 * @param end
	 */
	public void timeIntervalSelect(String sessionId, Long start, Long end);
	//	ATTRIBUTES

	public boolean isPartialSession();

	public long getStartTime();

	public long getEndTime();

	/**
	 * Returns the isolations selected for one session, keyed by the same session ID used when
	 * registering selectors.
	 */
	public List<IIsolation> getSelectionIsolations(String sessionId);

	/**
	 * Get the table selector of a session for a specific table type
	 * @param sessionID the ID for the session
	 * @param tableType the table type
	 * @return the selector
	 */
	public ISelector getSelector(String sessionID, DataTableType tableType);
}
