package com.lanronia.sqlfocus.ui.profileeditor.selection;

/**
 * Implemented by tables that mirror one another's selection. sessionClosed carries only the
 * session ID, so listeners must match their own state by that ID.
 */
public interface IRowSelectionListener {
	/**
	 * Notification that a table row has been selected. Listeners should replicate the selection on
	 * their own tables.
	 * @param event describes the type of rows to be selected (individual Sessions or Isolations)
	 */
	public void rowSelect(RowSelectionEvent event);

	/**
	 * Notification that a table row has been deselected. Listeners should clear the selection from
	 * all of their tables.
	 * @param selector the tab that is currently creating the selection.
	 * @param sessionId the ID for the session
	 */
	public void rowDeselect(ISelector selector, String sessionId);

	/**
	 * Notification that a session has been closed.
	 * @param sessionID the ID for the session
	 */
	public void sessionClosed(String sessionID);
}
