/*
 * Names a tab by id and keeps its isolations. The isolation list is created on the first
 * addIsolation call, so getIsolations returns null until then.
 */
package com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.elements;

import java.util.ArrayList;
import java.util.List;

public class DTab {

	private String id;
	private List<DIsolation> isolations;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<DIsolation> getIsolations() {
		return isolations;
	}
	
	public void addIsolation(DIsolation isolation) {
		if (isolations == null) {
			isolations = new ArrayList<DIsolation>();
		}
		
		isolations.add(isolation);
	}
}
