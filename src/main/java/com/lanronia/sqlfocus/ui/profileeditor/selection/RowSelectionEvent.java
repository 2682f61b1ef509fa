/*
 * Carries one selection notification from a selector to its listeners: the selector that made it,
 * the session, whether it came from a detail table, the chosen isolations, an untyped payload, a
 * label and a key. The constructors chain inward (single isolation, then list, then list plus
 * table map) until they reach the one that takes a ready SelectionIsolations. Every field is
 * final, but the SelectionIsolations held here can still be changed by whoever has it.
 */
package com.lanronia.sqlfocus.ui.profileeditor.selection;

import com.lanronia.sqlfocus.core.statistic.IIsolation;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.DataTableType;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

final public class RowSelectionEvent {
	private final ISelector selector;
	private final String sessionId;
	private final boolean isDetailSelection;
	private final SelectionIsolations isolations;
	private final Object selectionData;
	private final String label;
	private final int key;

	public RowSelectionEvent(ISelector selector, String sessionId, boolean isDetailSelection, IIsolation isolation, Object selectionData, String label, int key){
		// Arrays.asList gives a fixed-size one-element list, so adding to the generic isolations
		// of this event throws UnsupportedOperationException; a null isolation becomes a list
		// holding null.
		this(selector, sessionId, isDetailSelection, Arrays.asList(new IIsolation[]{isolation}), selectionData, label, key);
	}

	public RowSelectionEvent(ISelector selector, String sessionId, boolean isDetailSelection, List<IIsolation> isolations, Object selectionData, String label, int key){
		// With a null table map, getTableSpecificIsolations on this event returns an empty list
		// for every table type.
		this(selector, sessionId, isDetailSelection, isolations, null, selectionData, label, key);
	}
	
	private RowSelectionEvent(ISelector selector, String sessionId, boolean isDetailSelection, List<IIsolation> genericIsolations, Map<DataTableType, List<IIsolation>> tableIsolations, Object selectionData, String label, int key){
		// The list and map are stored by reference, so later changes to them show through the
		// event.
		this(selector, sessionId, isDetailSelection, new SelectionIsolations(genericIsolations, tableIsolations), selectionData, label, key);
	}
	
	/**
	 * @param selector
	 * @param sessionId the ID for the session
	 * @param isolations
	 * @param selectionData
	 * @param label
	 * @param key
	 */
	public RowSelectionEvent(ISelector selector, String sessionId, boolean isDetailSelection, SelectionIsolations isolations, Object selectionData, String label, int key) {
		super();
		this.selector = selector;
		this.sessionId = sessionId;
		this.isDetailSelection = isDetailSelection;
		this.isolations = isolations;
		this.selectionData = selectionData;
		this.label = label;
		this.key = key;
	}

	/**
	 * @return the selector
	 */
	public ISelector getSelector() {
		return selector;
	}

	/**
	 * @return the ID for the session
	 */
	public String getSessionId() {
		return sessionId;
	}
	
	/**
	 * @return the isDetailSelection
	 */
	public boolean isDetailSelection() {
		return isDetailSelection;
	}

	/**
	 * @return the isolations
	 */
	public SelectionIsolations getIsolations() {
		return isolations;
	}

	/**
	 * @return the selectionData
	 */
	public Object getSelectionData() {
		return selectionData;
	}

	/**
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * @return the key
	 */
	public int getKey() {
		return key;
	}
}
