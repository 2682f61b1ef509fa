/*
 * Keeps one registered tab folder per session and, as a row listener, turns a detail row selection
 * in an IDataTable into a switch to the tab showing that table type, passing on the event's
 * selection data.
 */
package com.lanronia.sqlfocus.ui.profileeditor;

import com.lanronia.sqlfocus.ui.profileeditor.selection.IRowSelectionListener;
import com.lanronia.sqlfocus.ui.profileeditor.selection.ISelector;
import com.lanronia.sqlfocus.ui.profileeditor.selection.RowSelectionEvent;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.IDataTable;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles internal selections within the tab folders
 *
 */
public final class TabFolderSelectionTrigger implements IRowSelectionListener {
	public static final TabFolderSelectionTrigger INSTANCE = new TabFolderSelectionTrigger();
	/**
	 * A later registration for the same session replaces the earlier folder, and sessionClosed
	 * removes it.
	 */
	private Map<String, ProfileTabFolder> tabFolders = new HashMap<String, ProfileTabFolder>();

	private TabFolderSelectionTrigger() {

	}

	@Override
	public void rowDeselect(ISelector source, String sessionId) {
		// ignore
	}

	@Override
	public void rowSelect(RowSelectionEvent event) {
		ProfileTabFolder tabFolder = tabFolders.get(event.getSessionId());
		// Synthetic events from the selection manager's refresh have no selector and are not
		// detail selections, so they are ignored here.
		if (event.isDetailSelection() && tabFolder != null && event.getSelector() instanceof IDataTable) {
			IDataTable table = (IDataTable)event.getSelector();
			tabFolder.setSelection(table.getConfiguration().getType(), event.getSelectionData());
		}		
	}

	@Override
	public void sessionClosed(String sessionId) {
		tabFolders.remove(sessionId);
	}

	public void registerProfileTabFolder(ProfileTabFolder tabFolder) {
		tabFolders.put(tabFolder.getSessionId(), tabFolder);
	}

}
