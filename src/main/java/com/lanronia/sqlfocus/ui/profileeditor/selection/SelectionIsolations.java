/*
 * Holds the isolations of one selection: a generic list for all tables, plus optional lists keyed
 * by table type. Lookups by table type fall back to an empty list, and the mutators write into
 * whatever list and map the instance was built with.
 */
package com.lanronia.sqlfocus.ui.profileeditor.selection;

import com.lanronia.sqlfocus.core.statistic.IIsolation;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.DataTableType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectionIsolations {
	private final List<IIsolation> genericIsolations;
	private final Map<DataTableType, List<IIsolation>> tableIsolations;

	public SelectionIsolations() {
		// Start with empty collections rather than nulls
		this.genericIsolations = new ArrayList<IIsolation>();
		this.tableIsolations = new HashMap<DataTableType, List<IIsolation>>();
	}

	public SelectionIsolations(List<IIsolation> isolations, Map<DataTableType, List<IIsolation>> tableIsolations) {
		this.genericIsolations = isolations;
		this.tableIsolations = tableIsolations;
	}
	
	public void addTableIsolations(DataTableType tableType, List<IIsolation> isolations){
		// Replaces any list already stored for the type; needs a non-null map, which the
		// two-argument constructor does not ensure.
		this.tableIsolations.put(tableType, isolations);
	}

	public void setGenericIsolations(List<IIsolation> isolations) {
		// Appends rather than replaces: calling it twice with [a] leaves [a, a].
		this.genericIsolations.addAll(isolations);
	}
	
	public void addGenericIsolation(IIsolation isolation){
		this.genericIsolations.add(isolation);
	}

	/**
	 * @return the isolations
	 */
	public List<IIsolation> getGenericIsolations() {
		// Returns the live list, so callers' changes alter this selection.
		return genericIsolations;
	}

	/**
	 * @return the isolations
	 */
	public List<IIsolation> getTableSpecificIsolations(DataTableType tableType) {
		// A null map, or a map without the type, yields an empty list.
		if(tableIsolations != null && tableIsolations.get(tableType) != null){
			return tableIsolations.get(tableType);
		}else{
			// The shared empty list is immutable, so callers must not add to it.
			return Collections.emptyList();
		}
	}
}
